package ObtaNia;

class ItemArray {
    private Item[] items;

    public ItemArray(Item[] items) {
        this.items = items;
    }
    
    public int size() {
        return items.length;
    }
 
    public Item get(int index) throws ItemException {
        if (index > -1 && index < size())   
            return (Item) items[index];
        else
            throw new ItemException(3, TextFormat.format("The index '{0}' is out of range.", new Integer(index)));
  }
}

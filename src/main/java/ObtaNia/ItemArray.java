/*
 * Read-only indexed view over a row array.
 */
package ObtaNia;

class ItemArray {
    private Row[] items;

    public ItemArray(Row[] items) {
        this.items = items;
    }
    
    public int size() {
        return items.length;
    }
 
    /**
     * Indexes -1 and size() both fail, throwing an ItemException with code 3 and the offending
     * index.
     */
    public Row get(int index) throws ItemException {
        if (index > -1 && index < size())   
            return items[index];
        else
            throw new ItemException(3, TextFormat.format("The index ''{0}'' is out of range.", new Integer(index)));
  }
}

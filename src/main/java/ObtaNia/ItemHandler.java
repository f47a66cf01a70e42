package ObtaNia;

interface ItemHandler
{
   /**
    * Called once for each column; it can stop processing by throwing ProcessingException.
    */
   void handle(ColumnInfo column)
      throws ProcessingException;
}

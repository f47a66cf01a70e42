package ObtaNia;

interface ItemHandler
{
   /**
    * Called once for each column; it can stop processing by throwing HandlerException.
    */
   void handle(Column column)
      throws HandlerException;
}

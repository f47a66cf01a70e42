/*
 * Adapts a java.util.Iterator to the Cursor interface: advance moves to the next element and
 * stores it, and current returns that stored element until the next successful advance.
 */
package ObtaNia;

import java.util.Iterator;

/**
 *
 * Cursor implementation wrapper for Java iterator instances.
 *
 */
class IteratorWrapper implements Cursor
{
  //-----------------------------------------------------------------------------------------------

  private Iterator iterator = null;
  /**
   * Stays null until advance first succeeds, and keeps the last element once advance returns
   * false.
   */
  private Object current = null;

  //-----------------------------------------------------------------------------------------------

  /**
   *
   * Constructor.
   *
   * @param instance Iterator instance to wrap.
   *
   */
  IteratorWrapper(Iterator instance)
  {
    iterator = instance;
  }

  //-----------------------------------------------------------------------------------------------

  public boolean advance()
  {
    if (!iterator.hasNext())
      return false;

    current = iterator.next();
    return true;
  }

  //-----------------------------------------------------------------------------------------------

  public Object current()
  {
    return current;
  }
}

package ObtaNia;

/**
 * Callbacks for a streaming parse; levels give nesting depth, so each onOpen pairs with an onClose
 * at the same level.
 */
public interface ParseListener 
{
  
/**
 * Called to signal the beginning of a node.
 *
 * @param  level        The level of this node.
 * @param  name         The name of this node.
 */
  public void onOpen(int level, String name);


/**
 * Called to signal the occurrence of an attribute in the current node.
 *
 * @param  name         The name of the attribute.
 * @param  level        The level of the attribute owner.
 * @param  value        The value of the attribute.
 */
  public void onAttribute(String name, int level, String value);


/**
 * Called to signal the content of a node.
 *
 * @param  val        The value of the node.
 * @param  first      Whether this is the first call in the current callback chain.
 */
  public void onData(byte[] val, boolean first);


/**
 * Called to signal the end of a node.
 *
 * @param  level        The level of this node.
 * @param  name         The name of this node.
 */
  public void onClose(int level, String name);


/**
 * Called to signal the occurrence of an error.
 */
  public void onError(int code, String cause);


/**
 * Called to signal the end of a document.
 */
  public void onEnd();
  
}

package ObtaNia;

/** 
 * Interface for listening to protocol messages.
 */
public interface MessageListener
{
	/**
	 * Receives a message with its numeric type.
	 */
	public void reportMessage(int msgType, String msg);

	public void reportDetail(int detailType, String detailName, int dataType, String details, boolean b1);
}

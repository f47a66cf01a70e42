/*
 * Callback interface for protocol parsing; each method receives one kind of item, such as an
 * index, a named or typed value, raw bytes, a count or a chunk.
 */
package ObtaNia;

/** 
 * Interface for listening to protocol messages.
 */
public interface ProtocolListener
{
	public void onIndex(int index);

	public void onNamedValue(int length, String value);

	public void onTypedValue(String flags, int length, String value);

	public void onBytes(byte[] bytes);

	public void onNamedEvent(int index, String name);

	public void onEvent(int index);

	public void onCount(int count);

	public void onLabelled(int length, String value);

	public void onStart();

	public void onChunk(byte[] bytes);

	public void onSize(int count);
	
	public void onFlag(int count);
}

package ObtaNia;

/** The header of a record in an EncryptedFileWriter's file: its name. */
public class StreamHeader
{
	/**
	 * Written with writeUTF by TransformingStream.startRecord, so a null name throws there.
	 */
	final String name;

	public StreamHeader(String name)
	{
		this.name = name;
	}
}

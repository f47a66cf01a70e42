package ObtaNia;

/**
 * Receives blob content or plain text, keyed by blob id.
 */
public interface DataSink
{
	public void writeBlob(String blobId, byte[] blobSource, String sourceKind, String sourcePath,
			String blobMimeType, boolean[] isVolatile);

	public void writeText( String blobId, String blobText);
}

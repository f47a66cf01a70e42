package ObtaNia;

/** Settings of an EncryptedFileWriter: the data it buffers before it writes a segment. */
public class StreamConfig
{
	/**
	 * Bytes held before a segment is written, in line with TransformingStream's default.
	 */
	int bufferSize = 8192;
}

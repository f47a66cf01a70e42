package ObtaNia;

/**
 * Converts between long values and byte buffers.
 */
abstract class ByteTransformer {

	/**
	 * Writes the supplied value into a byte buffer.
	 *
	 * @param value the value to write
	 * @param buffer the target buffer
	 * @param bufferPosn the position in the buffer where writing begins
	 * @param encodingOptions additional option
	 */
	public abstract void encodeInto(long value, byte[] buffer, int bufferPosn, int encodingOptions);

	/**
	 * Computes a long value from the specified buffer region.
	 */
	public abstract long computeChecksum(byte[] buffer, int bufferPosn, int checksumLen);
}

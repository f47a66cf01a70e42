package ObtaNia;

/** Access to native memory: copies bytes to an address, and hashes bytes. */
abstract class MemoryAccessor
{
	/**
	 * Writes count bytes of source, starting at sourceOffset, to the native address.
	 */
	public abstract void copyMemory(long destination, byte[] source, int sourceOffset, int count);

	public abstract long hashBytes(byte[] data, int offset, int dataLength);
}

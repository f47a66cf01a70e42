package ObtaNia;

/** A range of legal sizes in bits: from minSize to maxSize in steps of skipSize. */
class KeySizeRange
{
	/**
	 * The constructor checks nothing; a zero step or a minimum above the maximum is kept as given.
	 */
	final int minSize;
	final int maxSize;
	final int skipSize;

	KeySizeRange(int minSize, int maxSize, int skipSize)
	{
		this.minSize = minSize;
		this.maxSize = maxSize;
		this.skipSize = skipSize;
	}
}

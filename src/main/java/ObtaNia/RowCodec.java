package ObtaNia;

/** Gives the character encoding of the text in binary table rows. */
public interface RowCodec
{
	/**
	 * A RowRecord passes a null encoding to decode when it has no codec.
	 */
	String getEncoding();
}

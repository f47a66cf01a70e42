package ObtaNia;

/** Content kept whole; see DerElement and ParserContext. */
class DataContentInfo extends DerElement
{
	/**
	 * The tag stays -1, so any tag is accepted and the contents are kept whole.
	 */
	DataContentInfo(ParserContext context)
	{
	}
}

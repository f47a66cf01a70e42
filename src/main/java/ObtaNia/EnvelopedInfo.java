package ObtaNia;

/** Content kept whole; see DerElement and ParserContext. */
class EnvelopedInfo extends DerElement
{
	/**
	 * The tag stays -1, so any tag is accepted and the contents are kept whole.
	 */
	EnvelopedInfo(ParserContext context)
	{
	}
}

package ObtaNia;

/** Content kept whole; see DerElement and ParserContext. */
class SignedInfo extends DerElement
{
	/**
	 * Nothing is read from the context, and DerElement's no-argument constructor runs.
	 */
	SignedInfo(ParserContext context)
	{
	}
}

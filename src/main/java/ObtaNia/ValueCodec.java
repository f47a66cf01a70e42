package ObtaNia;

/** Content kept whole; see DerElement and ParserContext. */
class ValueCodec extends DerElement
{
	ValueCodec()
	{
	}

	/**
	 * The context is not kept; both constructors leave DerElement as its no-argument constructor
	 * sets it.
	 */
	ValueCodec(ParserContext context)
	{
	}
}

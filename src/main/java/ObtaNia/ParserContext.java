package ObtaNia;

/**
 * The context a ContentInfoParser hands to the content it decodes. The contents are kept whole
 * (see DerElement), so nothing is asked of it.
 */
interface ParserContext
{
}

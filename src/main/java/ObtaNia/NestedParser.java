package ObtaNia;

/**
 * An explicitly tagged element (such as [0], tag 160) around one nested element.
 */
class NestedParser extends DerElement
{
	DerElement inner;

	NestedParser(int tag)
	{
		this.tag = tag;
	}

	@Override
	public void encode(DerBuffer out)
	{
		// The inner element is encoded first, so its length is known when the tag wraps it.
		DerBuffer content = new DerBuffer();
		inner.encode(content);
		content.wrap(tag);
		out.write(content.toByteArray());
	}

	/** Decodes the tagged element at pos with the given element inside. */
	int parseNested(byte[] buffer, int pos, DerElement element)
	{
		// inner must be set before decode runs, because decodeContent reads it.
		inner = element;
		return decode(buffer, pos);
	}

	@Override
	protected int decodeContent(byte[] buffer, int pos)
	{
		pos = inner.decode(buffer, pos);
		// If the inner element is incomplete, the position it reached is returned and this element
		// is left open.
		return inner.complete ? decodeEnd(buffer, pos) : pos;
	}
}

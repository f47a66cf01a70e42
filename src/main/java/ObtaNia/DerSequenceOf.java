package ObtaNia;

import java.util.Vector;

/**
 * A SEQUENCE OF or SET OF: its items are decoded one after another with the element that
 * createElement makes.
 */
abstract class DerSequenceOf extends DerElement
{
	Vector items = new Vector();

	protected abstract DerElement createElement();

	@Override
	protected int decodeContent(byte[] buffer, int pos)
	{
		// The indefinite form stops at a zero byte, the first end-of-contents octet, or at -1 past
		// the buffer. The definite form stops at limit.
		while (indefinite ? byteAt(buffer, pos) > 0 : pos < limit)
		{
			DerElement item = createElement();
			pos = item.decode(buffer, pos);
			// An item cut short leaves the sequence incomplete; only completed items are added.
			if (!item.complete)
				return pos;
			items.add(item);
		}
		return decodeEnd(buffer, pos);
	}
}

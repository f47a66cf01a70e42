package ObtaNia;

class SizedPacketCodec extends DerElement
{

	DerElement headerCodec = new DerElement();

	DerElement bodyCodec = new DerElement();

	public SizedPacketCodec()
	{
		// The code is written after header and body, and is built in a temporary buffer so the
		// channel gets a single write.
		tag = 48;
	}

	@Override
	public void encode(DerBuffer channel)
	{
		DerBuffer tempChannel = new DerBuffer();
		headerCodec.encode(tempChannel);
		bodyCodec.encode(tempChannel);
		tempChannel.wrap(tag);
		channel.write(tempChannel.toByteArray());
	}

	@Override
	protected int decodeContent(byte[] buffer, int pos)
	{
		// Stop after any part that is not yet complete.
		pos = headerCodec.decode(buffer, pos);
		if (!headerCodec.complete)
			return pos;

		pos = bodyCodec.decode(buffer, pos);
		if (!bodyCodec.complete)
			return pos;

		pos = decodeEnd(buffer, pos);
		return pos;
	}
}

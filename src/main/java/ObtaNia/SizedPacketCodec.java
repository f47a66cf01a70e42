package ObtaNia;

class SizedPacketCodec extends PacketCodec
{

	FieldCodec headerCodec = new FieldCodec();

	FieldCodec bodyCodec = new FieldCodec();

	public SizedPacketCodec()
	{
		// The code is written after header and body, and is built in a temporary buffer so the
		// channel gets a single write.
		packetCode = 48;
	}

	@Override
	public void encode(PacketBuffer channel)
	{
		PacketBuffer tempChannel = new PacketBuffer();
		headerCodec.encode(tempChannel);
		bodyCodec.encode(tempChannel);
		tempChannel.writeInt(packetCode);
		channel.write(tempChannel.toByteArray());
	}

	@Override
	protected int decode(byte[] buffer, int pos)
	{
		// Stop after any part that is not yet complete.
		pos = headerCodec.decode(buffer, pos);
		if (!headerCodec.complete)
			return pos;

		pos = bodyCodec.decode(buffer, pos);
		if (!bodyCodec.complete)
			return pos;

		pos = decodeData(buffer, pos);
		return pos;
	}
}

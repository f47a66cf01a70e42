package ObtaNia;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.HexFormat;
import org.junit.jupiter.api.Test;

class DerStructureTest
{
	static byte[] encode(DerElement element)
	{
		DerBuffer out = new DerBuffer();
		element.encode(out);
		return out.toByteArray();
	}

	static DerElement raw(int tag, byte[] contents)
	{
		DerElement element = new DerElement();
		element.tag = tag;
		element.contents = contents;
		return element;
	}

	@Test
	void objectIdentifiersRoundTrip()
	{
		// The second OID has the arc 4294967295, which is 2^32 - 1 and beyond int, and its first
		// two arcs combine to 2*40 + 16 = 96.
		for (String oid : new String[] { "1.2.840.113549.1.7.1", "2.16.840.1.113730.4294967295" })
		{
			ObjectIdentifierValue value = new ObjectIdentifierValue();
			value.oid = oid;
			byte[] encoded = encode(value);
			if (oid.startsWith("1."))
				assertEquals("06092a864886f70d010701", HexFormat.of().formatHex(encoded));
			ObjectIdentifierValue back = new ObjectIdentifierValue();
			// decode returns the offset just past the element, which from 0 equals its length.
			assertEquals(encoded.length, back.decode(encoded, 0));
			assertEquals(oid, back.oid);
		}
	}

	@Test
	void integersRoundTrip()
	{
		SequenceEncoder sequence = new SequenceEncoder();
		sequence.headerCodec.value = 300;
		sequence.bodyCodec.value = -129;
		byte[] encoded = encode(sequence);
		// 300 = 0x012c needs two bytes and -129 is ff7f in two's complement; the sequence is 30
		// with length 08.
		assertEquals("30080202012c0202ff7f", HexFormat.of().formatHex(encoded));
		SequenceEncoder back = new SequenceEncoder();
		back.decode(encoded, 0);
		assertTrue(back.complete);
		assertEquals(300, back.headerCodec.value);
		assertEquals(-129, back.bodyCodec.value);

		// Around the points where the minimal two's-complement length changes: 127 fits one byte,
		// 128 needs a leading 00, -128 fits one byte, and the extremes need four.
		for (int value : new int[] { 0, 127, 128, -128, Integer.MAX_VALUE, Integer.MIN_VALUE })
		{
			IntegerValue integer = new IntegerValue();
			integer.value = value;
			IntegerValue decoded = new IntegerValue();
			decoded.decode(encode(integer), 0);
			assertEquals(value, decoded.value);
		}
	}

	@Test
	void contentInfoRoundTripsAnywhereInTheBuffer()
	{
		ContentInfoParser info = new ContentInfoParser();
		info.contentType.oid = "1.2.840.113549.1.7.1";
		// 200 content bytes exceed 127, so the length takes the long form.
		info.contentDecoder.inner = raw(4, new byte[200]);
		byte[] encoded = encode(info);
		// Placing the encoding at offset 300 checks that decode honours the start offset and
		// returns an absolute end offset, here buffer.length.
		byte[] buffer = new byte[300 + encoded.length];
		System.arraycopy(encoded, 0, buffer, 300, encoded.length);

		ContentInfoParser back = new ContentInfoParser();
		assertEquals(buffer.length, back.decode(buffer, 300));
		assertTrue(back.complete);
		assertEquals("1.2.840.113549.1.7.1", back.contentType.oid);
		assertTrue(back.contentDecoder.isPresent());
		assertInstanceOf(DataContentInfo.class, back.contentDecoder.inner);
		assertArrayEquals(new byte[200], back.contentDecoder.inner.contents);

		// Signed, enveloped and digested data each go to their own structure.
		String[] types = { "1.2.840.113549.1.7.2", "1.2.840.113549.1.7.3", "1.2.840.113549.1.7.5" };
		// Digested data is left as a plain DerElement.
		Class<?>[] parsers = { SignedInfo.class, EnvelopedInfo.class, DerElement.class };
		for (int i = 0; i < types.length; i++)
		{
			info.contentType.oid = types[i];
			ContentInfoParser typed = new ContentInfoParser();
			typed.decode(encode(info), 0);
			assertTrue(typed.complete);
			assertEquals(parsers[i], typed.contentDecoder.inner.getClass());
		}

		// Bytes still missing: decoding stops early.
		ContentInfoParser partial = new ContentInfoParser();
		// One byte short leaves complete false instead of throwing.
		partial.decode(Arrays.copyOf(encoded, encoded.length - 1), 0);
		assertFalse(partial.complete);

		// The content is optional; the content type alone completes the structure.
		info.contentDecoder.setPresent(false);
		ContentInfoParser bare = new ContentInfoParser();
		bare.decode(encode(info), 0);
		assertTrue(bare.complete);
		assertFalse(bare.contentDecoder.isPresent());

		info.contentType.oid = "1.2.3";
		info.contentDecoder.setPresent(true);
		// An unknown content type with content present is refused with code 224.
		DecodeException unknown = assertThrows(DecodeException.class, () -> new ContentInfoParser().decode(encode(info), 0));
		assertEquals(224, unknown.getCode());
	}

	@Test
	void structuresReadFromABuffer()
	{
		RdnSequence names = new RdnSequence();
		RdnItem item = new RdnItem();
		item.tag = 0x30;
		item.contents = encode(raw(6, new byte[] { 85, 4, 3 }));
		names.add(item);
		names.add(item);
		byte[] encoded = encode(names);
		// The SET tag 31 with length 0e = 14 holds two items of 7 bytes each: 30 05 plus five
		// content bytes.
		assertEquals("310e3005060355040330050603550403", HexFormat.of().formatHex(encoded));
		RdnSequence back = new RdnSequence();
		back.decode(new DerBuffer(encoded));
		assertEquals(2, back.size());
		assertArrayEquals(item.contents, back.get(1).contents);
		// A header with tag 0x30 and zero length is refused here.
		assertThrows(DecodeException.class, () -> new RdnSequence().decode(new DerBuffer(new byte[] { 0x30, 0 })));
	}
}

package ObtaNia;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.DeflaterOutputStream;
import org.junit.jupiter.api.Test;

class ZlibAndPartsTest
{
	@Test
	void zlibInflatesWhatJavaDeflatedAndRefusesBadChecksumsAndHeaders() throws IOException
	{
		StringBuilder text = new StringBuilder();
		// The 2000 lines come to about 42 KB, more than the 32 KB deflate window.
		for (int i = 0; i < 2000; i++)
		{
			text.append("row ").append(i).append(" of the table\n");
		}
		byte[] data = text.toString().getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream compressed = new ByteArrayOutputStream();
		try (DeflaterOutputStream out = new DeflaterOutputStream(compressed))
		{
			out.write(data);
		}
		byte[] zlib = compressed.toByteArray();
		assertArrayEquals(data, new ZlibInputStream(new ByteArrayInputStream(zlib)).readAllBytes());
		// Without its header the data is read as it starts.
		InputStream headless = new ByteArrayInputStream(zlib, 2, zlib.length - 2);
		// The false argument reads without the two-byte zlib header, so the stream may start at
		// the deflate data.
		assertArrayEquals(data, new ZlibInputStream(headless, false).readAllBytes());

		// Flips a bit of the Adler-32 trailer, so the data inflates but the checksum no longer
		// matches.
		zlib[zlib.length - 1] ^= 1;
		InputStream bad = new ZlibInputStream(new ByteArrayInputStream(zlib));
		ErrorCodeException error = assertThrows(ErrorCodeException.class, bad::readAllBytes);
		assertEquals(127, error.getCode());

		// Read as one big-endian number the header bytes give 0x7800 = 30720, which leaves 30
		// after dividing by 31.
		IOException header = assertThrows(IOException.class, () -> new ZlibInputStream(new ByteArrayInputStream(new byte[] { 0x78, 0x00 })));
		assertEquals("FCHECK value is incorrect.", header.getMessage());
	}

	@Test
	void attachmentBodyCarriesItsTitlePathContentAndHeaders() throws Exception
	{
		InputStream content = new ByteArrayInputStream(new byte[] { 1, 2 });
		AttachmentBody body = new AttachmentBody("report.pdf", content, "application/pdf");
		body.setTitle("Monthly report");
		assertEquals("Monthly report", body.getTitle());
		assertSame(content, body.getContent());
		assertEquals("Content-Disposition: attachment; filename=\"report.pdf\"\r\nContent-Type: application/pdf\r\n", body.getHeaders());
		// A clone shares the same content stream, not a copy.
		assertSame(content, ((AttachmentBody) body.clone()).getContent());

		// Without content the path names no file until content comes.
		AttachmentBody later = new AttachmentBody("notes.txt", "Notes");
		// The filename appears in the headers only once content is set.
		assertEquals("Content-Disposition: attachment\r\n", later.getHeaders());
		later.setContent(content);
		assertEquals("Content-Disposition: attachment; filename=\"notes.txt\"\r\n", later.getHeaders());
	}

	@Test
	void associationInfoCarriesItsAttributesAndSettings() throws Exception
	{
		AttributeMap attributes = new AttributeMap();
		attributes.put("Relationship", "NorthwindModel.FK_Products_Categories");
		attributes.put("FromRole", "Products");
		attributes.put("ToRole", "Categories");
		AssociationInfo info = new AssociationInfo("Category", attributes);
		info.setEntitySet("Categories");
		info.setTop(10);
		info.setFilter("ID gt 2");
		// The resolved relationship drops everything up to the last dot.
		assertEquals("FK_Products_Categories", info.getResolvedRelationship());
		assertEquals("Products", info.getFromRole());
		assertEquals("Categories", info.getToRole());
		AssociationInfo copy = (AssociationInfo) info.clone();
		assertEquals("Categories", copy.getEntitySet());
		assertEquals(10, copy.getTop());
		assertEquals("ID gt 2", copy.getFilter());
	}

	@Test
	void addressUtilMakesMessageIdsAndAddsTheDomain()
	{
		MimePartBase message = new MimePartBase();
		// Ids are lower-case hex and differ from call to call.
		String id = AddressUtil.newRandomId(message, 3);
		assertTrue(id.matches("[0-9a-f]+"), id);
		assertNotEquals(id, AddressUtil.newRandomId(message, 3));
		// The domain is taken after the "@", also inside angle brackets; a bare domain is used as
		// it is, and an id that already holds "@" is kept.
		assertEquals(id + "@example.com", AddressUtil.appendDomain(id, "Joe <joe@example.com>"));
		assertEquals("x@example.com", AddressUtil.appendDomain("x", "<joe@example.com>"));
		assertEquals("x@example.com", AddressUtil.appendDomain("x", "example.com"));
		assertEquals("x@other.org", AddressUtil.appendDomain("x@other.org", "joe@example.com"));
	}
}

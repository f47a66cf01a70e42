package ObtaNia;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Vector;
import org.junit.jupiter.api.Test;

class AtomEntryTest {
    private static final String ENTRY = "<?xml version=\"1.0\"?><entry xmlns=\"http://www.w3.org/2005/Atom\" xmlns:m=\"urn:m\">"
            + "<title type=\"html\">Old &lt;b&gt;</title><id>urn:1</id><author><name>Ann</name><uri>http://a</uri></author>"
            + "<link rel=\"self\" href=\"http://x/1\"/><content type=\"application/xml\"><m:properties><m:Name>N</m:Name></m:properties></content></entry>";

    @Test
    void parsesChangesAndWritesBackAnEntry() {
        AtomEntry entry = new AtomEntry();
        entry.parseXml(ENTRY);
        assertEquals("Old <b>", entry.getTitle());
        assertEquals(1, entry.getTitleType());
        assertEquals("Ann", entry.getAuthorName());
        assertEquals("http://x/1", entry.getLinkHref());
        assertEquals("N", entry.getValue("content/m:properties/m:Name"));
        assertEquals("", entry.getValue("author/email"));
        assertEquals(ENTRY, entry.getXml());
        assertThrows(RuntimeFailure.class, () -> new AtomEntry().parseXml("<entry><title>"));

        AtomEntry escaped = new AtomEntry();
        escaped.parseXml("<entry><title>Tom &amp; Jerry</title><link href=\"http://h/x?page=2&amp;size=50\"/></entry>");
        escaped.setSummary("s");
        AtomEntry again = new AtomEntry();
        again.parseXml(escaped.getXml());
        assertEquals("Tom & Jerry", again.getTitle());
        assertEquals("http://h/x?page=2&size=50", again.getLinkHref());

        entry.setTitle("New & <i>");
        entry.setValue("author/email", "ann@x");
        entry.setAuthorName("");
        entry.setSummary("sum");
        assertEquals("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n"
                + "<entry xmlns=\"http://www.w3.org/2005/Atom\" xmlns:m=\"urn:m\">\r\n"
                + "\t<title type=\"html\">New &amp; &lt;i&gt;</title>\r\n"
                + "\t<id>urn:1</id>\r\n"
                + "\t<author>\r\n\t\t<uri>http://a</uri>\r\n\t\t<email>ann@x</email>\r\n\t</author>\r\n"
                + "\t<link href=\"http://x/1\" rel=\"self\"/>\r\n"
                + "\t<content type=\"application/xml\">\r\n\t\t<m:properties>\r\n\t\t\t<m:Name>N</m:Name>\r\n"
                + "\t\t</m:properties>\r\n\t</content>\r\n"
                + "\t<summary type=\"text\">sum</summary>\r\n"
                + "</entry>", entry.getXml());
    }

    @Test
    void emptyValuesRemoveElementsAndTheirEmptyParents() {
        AtomEntry entry = new AtomEntry("T", "D", "http://l");
        entry.setAuthorName("Ann");
        entry.setContentType(2);
        Vector namespaces = new Vector();
        namespaces.add(new XmlNamespace("xmlns", "http://www.w3.org/2005/Atom"));
        entry.setNamespaces(namespaces);
        assertEquals("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<entry xmlns=\"http://www.w3.org/2005/Atom\">\r\n"
                + "\t<title type=\"text\">T</title>\r\n"
                + "\t<content type=\"xhtml\"><div xmlns=\"http://www.w3.org/1999/xhtml\">D</div></content>\r\n"
                + "\t<link href=\"http://l\"/>\r\n"
                + "\t<author>\r\n\t\t<name>Ann</name>\r\n\t</author>\r\n</entry>", entry.getXml());

        entry.setAuthorName("");
        entry.setContent("");
        entry.setLinkHref("");
        assertEquals("", entry.getValue("author"));
        assertEquals(-1, entry.getAttributeType("content@type"));
        assertEquals("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<entry xmlns=\"http://www.w3.org/2005/Atom\">\r\n"
                + "\t<title type=\"text\">T</title>\r\n</entry>", entry.getXml());
    }
}

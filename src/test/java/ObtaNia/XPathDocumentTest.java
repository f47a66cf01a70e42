package ObtaNia;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Vector;
import org.junit.jupiter.api.Test;

class XPathDocumentTest {
    @Test
    void pathsAndValuesBecomeJson() throws Exception {
        XPathDocument doc = new XPathDocument();
        doc.addValue("/json/name", "Bob");
        doc.addValue("/json/phone", "1");
        // Indexes count from zero: "[1]" is the second phone, and a second value turns phone into
        // an array.
        doc.addValue("/json/phone[1]", "2");
        // A TYPE_OBJECT value is written without quotes, as 42 shows.
        doc.addTypedValue("/json/age", "42", XmlNode.TYPE_OBJECT);
        doc.addTypedValue("/json/tags", "a", XmlNode.TYPE_ARRAY);
        doc.addTypedValue("/json/tags[1]", "b", XmlNode.TYPE_ARRAY);
        doc.addTypedValue("/json/tags[2]", "c", XmlNode.TYPE_ARRAY);
        // Repeated Row elements become the entries of an array under results.
        doc.addValue("/json/d/results/Row/id", "1");
        doc.addValue("/json/d/results/Row[1]/id", "2");
        doc.setPretty(false);
        assertEquals("{\"name\":\"Bob\",\"phone\":[\"1\",\"2\"],\"age\":42,\"tags\":[\"a\",\"b\",\"c\"],"
                + "\"d\":{\"results\":[{\"id\":\"1\"},{\"id\":\"2\"}]}}", doc.toString());
        doc.setPretty(true);
        assertTrue(doc.toString().startsWith("{\r\n\t\"name\" : \"Bob\",\r\n\t\"phone\" : [\r\n\t\t\"1\",\r\n"));

        // A repeated container holds its Rows as the first one does.
        XPathDocument repeated = new XPathDocument();
        repeated.setPretty(false);
        repeated.addValue("/json/item/Row/id", "1");
        repeated.addValue("/json/item[1]/Row/id", "2");
        assertEquals("{\"item\":[{\"id\":\"1\"}],\"item\":[{\"id\":\"2\"}]}", repeated.toString());
    }

    @Test
    void namesAndValuesAndRowMode() throws Exception {
        XPathDocument doc = new XPathDocument(new Vector(Arrays.asList("/json/a", "/json/b")), new Vector(Arrays.asList("x\"y", null)));
        doc.setPretty(false);
        // Without setEscapeValues a quote stays unescaped, and a null value is written as "".
        assertEquals("{\"a\":\"x\"y\",\"b\":\"\"}", doc.toString());

        doc = new XPathDocument();
        // In row mode the top level is the array of Rows and the root name is dropped.
        doc.setRowMode(true);
        doc.setEscapeValues(true);
        doc.setPretty(false);
        doc.addValue("/rows/Row/name", "a\"q");
        doc.addValue("/rows/Row/age", "1");
        doc.addValue("/rows/Row[1]/name", "b");
        doc.addValue("/rows/Row[1]/tag", "x");
        doc.addValue("/rows/Row[1]/tag[1]", "y");
        assertEquals("[{\"name\":\"a\\\"q\",\"age\":\"1\"},{\"name\":\"b\",\"tag\":[\"x\",\"y\"]}]", doc.toString());
    }

    @Test
    void skippedIndexesAndEmptyDocuments() throws Exception {
        XPathDocument doc = new XPathDocument();
        doc.addValue("/a/b/c", "1");
        // Indexes must come in order: [2] after only [0] is refused, and the document keeps what
        // it had.
        PathRuntimeException e = assertThrows(PathRuntimeException.class, () -> doc.addValue("/a/b[2]/c", "2"));
        assertTrue(e.getMessage().contains("skipped a repeated element"));
        e = assertThrows(PathRuntimeException.class, () -> doc.addValue("/a/b[x]/c", "2"));
        assertTrue(e.getMessage().contains("predicate only supports"));
        doc.addValue("/a/d", "3");
        doc.setPretty(false);
        assertEquals("{\"b\":{\"c\":\"1\"},\"d\":\"3\"}", doc.toString());

        XPathDocument empty = new XPathDocument();
        empty.addTypedValue("/o", "", XmlNode.TYPE_OBJECT);
        // A document whose only value is empty prints as "", as does one with fewer values than
        // names.
        assertEquals("", empty.toString());
        assertEquals("", new XPathDocument(new Vector(Arrays.asList("/a")), new Vector()).toString());
    }
}

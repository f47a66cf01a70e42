package ObtaNia;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HelpersTest {
    static class FirstSink extends EventSink {}
    static class SecondSink extends EventSink {}

    @Test
    void registryKeepsOneHandlerPerClassAndTheNewestClassWins() throws Exception {
        // The registry is static, so this default holds only while no other test has registered a
        // handler first.
        assertEquals(EventSink.class, HandlerRegistry.getHandler().getClass());
        FirstSink first = new FirstSink();
        SecondSink second = new SecondSink();
        HandlerRegistry.register(first);
        HandlerRegistry.register(second);
        HandlerRegistry.register(new FirstSink());
        HandlerRegistry.register(new SecondSink());
        // Registering another instance of a class already present keeps the first instance, and
        // the later class still wins.
        assertSame(second, HandlerRegistry.getHandler());
    }

    @Test
    void workerRunsQueuedEventsAndQueuesAnErrorEventForAFailedOne() throws Exception {
        Properties settings = new Properties();
        settings.setProperty("Prefix", "x");
        EventConnector connector = new EventConnector(settings);
        Vector<String> logged = new Vector<String>();
        // The setting given as Prefix is read here as prefix, and one row is pushed per "value"
        // input.
        connector.add("Echo", c -> {
            for (int i = 0; i < c.getInputCount("value"); i++) {
                c.setOutput("value", c.get("prefix") + c.getInputAt("value", i));
                c.pushRow();
            }
        });
        connector.add("Log", c -> logged.add(c.get("type") + ": " + c.get("message")));
        Row input = new Row();
        // Setting "value#" twice builds a two-element input list.
        input.set("value#", "1");
        input.set("value#", "2");
        Vector<Vector> results = new Vector<Vector>();
        Vector queue = new Vector();
        queue.add(new QueuedEvent("Echo", "data", input, results::add));
        queue.add(new QueuedEvent("Missing", "data", new Row(), results::add));
        EventQueueWorker worker = new EventQueueWorker(connector, queue, "Log");
        Thread thread = new Thread(worker);
        thread.start();
        // Polls up to five seconds for the error event to be logged before the stop flag is set.
        for (int i = 0; i < 100 && logged.isEmpty(); i++)
            Thread.sleep(50);
        worker.stopped = true;
        thread.join(5000);

        assertEquals(2, results.size());
        assertEquals("x1", ((Row) results.get(0).get(0)).get("value"));
        assertEquals("x2", ((Row) results.get(0).get(1)).get("value"));
        // A failed event passes null to its callback and its error goes to the Log operation as
        // type and message.
        assertNull(results.get(1));
        assertEquals("error: Exception caused when trying to execute the event Missing.\n"
            + "The operation Missing does not exist.", logged.get(0));
        // The worker removes each event it takes.
        assertTrue(queue.isEmpty());
    }

    @Test
    void attributeListRefusesDuplicateAndMissingEntries() throws Exception {
        AttributeList list = new AttributeList();
        list.addEntry("Name", new FunctionConfig("string", 10, 10, 0));
        // Entry names ignore case, so "NAME" finds "Name" and "name" counts as a duplicate.
        list.setValue("NAME", "a");
        SqlException duplicate = assertThrows(SqlException.class, () -> list.addEntry("name", null));
        assertEquals("15", duplicate.getCode());
        assertEquals("The entry name already exists.", duplicate.getMessage());
        SqlException missing = assertThrows(SqlException.class, () -> list.setValue("Other", "b"));
        assertEquals("The entry Other does not exist.", missing.getMessage());
    }

    @Test
    void itemArrayRefusesAnIndexOutOfRange() throws Exception {
        Row row = new Row();
        ItemArray items = new ItemArray(new Row[] { row });
        assertSame(row, items.get(0));
        ItemException e = assertThrows(ItemException.class, () -> items.get(1));
        assertEquals(3, e.getCode());
        assertEquals("The index '1' is out of range.", e.getMessage());
        assertThrows(ItemException.class, () -> items.get(-1));
    }

    @Test
    void resultTableReadsBackTheXmlItWrites() throws Exception {
        ResultTable table = new ResultTable();
        table.setTableName("T");
        table.addColumnWithType("A", 0, 3, 0, 'C', "GROUP");
        table.addColumn("B", 3, 3, 'X');
        table.addRow();
        table.getRowRecord(0).getColumns().get(0).setValue("a&b");
        // '<', NUL and 0xFF cannot appear raw in XML, so a round trip shows the bytes are encoded.
        table.getRowRecord(0).getColumns().get(1).setData(new byte[] { '<', 0, -1 }, 0, 3);
        IdocSegment xml = new IdocSegment();
        table.writeXml(xml, null);
        XmlNavigator doc = new XmlNavigator();
        // The written fragment is wrapped in the Envelope, Body and R path that readFromDocument
        // reads.
        doc.setInput("<Envelope><Body><R><T>" + xml.getText() + "</T></R></Body></Envelope>");
        table.readFromDocument(doc, false);
        assertEquals("a&b", table.getRowRecord(0).getColumns().get(0).getValue());
        assertArrayEquals(new byte[] { '<', 0, -1 }, table.getRowRecord(0).getColumns().get(1).getBinaryValue());
    }

    @Test
    void aSizeLimitWithoutAPlaceholderKeepsAllOutput(@TempDir Path dir) throws Exception {
        // The limit is 4 bytes, but with no placeholder in the name the file never rolls, so all 8
        // bytes stay.
        RollingFileOutputStream plain = new RollingFileOutputStream(dir.resolve("plain.log").toString(), 4, true);
        plain.write("abcdefgh".getBytes());
        plain.close();
        assertEquals("abcdefgh", Files.readString(dir.resolve("plain.log")));
    }
}

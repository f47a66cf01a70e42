package ObtaNia;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Properties;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class HelpersTest {
    static class FirstSink extends EventSink {}
    static class SecondSink extends EventSink {}

    @Test
    void registryKeepsOneHandlerPerClassAndTheNewestClassWins() throws Exception {
        assertEquals(EventSink.class, HandlerRegistry.getHandler().getClass());
        FirstSink first = new FirstSink();
        SecondSink second = new SecondSink();
        HandlerRegistry.register(first);
        HandlerRegistry.register(second);
        HandlerRegistry.register(new FirstSink());
        HandlerRegistry.register(new SecondSink());
        assertSame(second, HandlerRegistry.getHandler());
    }

    @Test
    void workerRunsQueuedEventsAndQueuesAnErrorEventForAFailedOne() throws Exception {
        Properties settings = new Properties();
        settings.setProperty("Prefix", "x");
        EventConnector connector = new EventConnector(settings);
        Vector<String> logged = new Vector<String>();
        connector.add("Echo", c -> {
            for (int i = 0; i < c.getInputCount("value"); i++) {
                c.setOutput("value", c.get("prefix") + c.getInputAt("value", i));
                c.pushRow();
            }
        });
        connector.add("Log", c -> logged.add(c.get("type") + ": " + c.get("message")));
        Row input = new Row();
        input.set("value#", "1");
        input.set("value#", "2");
        Vector<Vector> results = new Vector<Vector>();
        Vector queue = new Vector();
        queue.add(new QueuedEvent("Echo", "data", input, results::add));
        queue.add(new QueuedEvent("Missing", "data", new Row(), results::add));
        EventQueueWorker worker = new EventQueueWorker(connector, queue, "Log");
        Thread thread = new Thread(worker);
        thread.start();
        for (int i = 0; i < 100 && logged.isEmpty(); i++)
            Thread.sleep(50);
        worker.stopped = true;
        thread.join(5000);

        assertEquals(2, results.size());
        assertEquals("x1", ((Row) results.get(0).get(0)).get("value"));
        assertEquals("x2", ((Row) results.get(0).get(1)).get("value"));
        assertNull(results.get(1));
        assertEquals("error: Exception caused when trying to execute the event Missing.\n"
            + "The operation Missing does not exist.", logged.get(0));
        assertTrue(queue.isEmpty());
    }

    @Test
    void attributeListRefusesDuplicateAndMissingEntries() throws Exception {
        AttributeList list = new AttributeList();
        list.addEntry("Name", new FunctionConfig("string", 10, 10, 0));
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
}

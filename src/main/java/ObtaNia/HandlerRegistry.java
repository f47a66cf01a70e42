package ObtaNia;

import java.util.ArrayList;

/**
 * Keeps a shared static list of event sinks, with at most one per concrete class and the newest
 * first. getHandler returns the newest sink, or a do-nothing EventSink when none is registered.
 */
class HandlerRegistry
{
  private static final ArrayList<EventSink> handlers = new ArrayList();
  private static final Mode defaultValue = Mode.DEFAULT;
  private static final EventSink emptyHandler = new EventSink();
  
  public static void register(EventSink candidate)
  {
    for (EventSink h : handlers) {
      if (candidate.getClass().equals(h.getClass())) {
        return;
      }
    }
    handlers.add(0, candidate);
  }
  
  public static EventSink getHandler()
    throws Exception
  {
    if (handlers.size() > 0) {
      return handlers.get(0);
    }
    return emptyHandler;
  }
}

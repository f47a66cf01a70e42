package ObtaNia;

/**
 * Base listener whose callback does nothing; subclasses override onEvent to react.
 */
public class EventSink
{
  /**
   * Callback; the default implementation does nothing.
   * @param source The connection that raised the event.
   */
  public void onEvent(MetadataConnection source) {
  }
}

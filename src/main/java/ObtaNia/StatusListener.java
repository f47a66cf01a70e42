package ObtaNia;

/**
  * Identify a sink for receiving updates on status changes
  * 
 */

public interface StatusListener
{
   /**
     * Called with a status update.
     * 
     * @param code The numeric status code.
     * @param status The string description of the status.
     */
   public void onStatus( int code,
                         String status );

   /**
     * Called with a status code.
     * 
     * @param code The status code.
     */
   public void onCode( int code );
}

package ObtaNia;

/** The response of a request: its status, 200 until a writer sets another. */
public class ResponseContext
{
	private final Status status = new Status();

	public Status getStatus()
	{
		return status;
	}

	public static class Status
	{
		/**
		 * ResponseWriter sets this to 200 after a document and to 400 after an error.
		 */
		private int code = 200;

		public int getCode()
		{
			return code;
		}

		public void setCode(int code)
		{
			this.code = code;
		}
	}
}

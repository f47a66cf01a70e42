package ObtaNia;

/** 
 * Receives the events of a FormRequest.
 */
public interface FormListener
{
	/** 
	 * The request failed: an HTTP status of 400 or more, or an I/O error (code -1).
	 */
	public void fireError(int statusCode, String description);

	/** 
	 * The request starts (0) or ends (100).
	 */
	public void fireProgress(String url, int progress, String method);

	/** 
	 * The server redirects to url; set flags[0] to false to stay with the redirect response.
	 */
	public void fireFlags(String url, boolean[] flags);

	/** 
	 * The request line of each request sent.
	 */
	public void fireMessage(int messageCode, String message);

	/** 
	 * A header of the response.
	 */
	public void fireHeader(String header, String value);

	/** 
	 * A response header names a file: the header's name and the parameter that holds the file name,
	 * the response's content type, the file name, the header's value, and whether the file is an
	 * attachment rather than inline.
	 */
	public void fireFileField(String name, String fileFieldName, String contentType, String fileName, String header, boolean attachment);

	/** 
	 * The HTTP status of a response.
	 */
	public void fireStatus(int statusCode);

	/** 
	 * A chunk of the body sent (target 0) or received (target 1), at offset, with the percent of
	 * the body before it (-1 when the length is unknown).
	 */
	public void fireData(int target, long offset, int percent, byte[] bytes);

	/** 
	 * The body sent (target 0) or received (target 1) is complete.
	 */
	public void fireComplete(int target);

	/** 
	 * Connection details: 1 and the host and port once connected.
	 */
	public void fireDetail(int detailCode, String detail);
}

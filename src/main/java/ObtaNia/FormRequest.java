package ObtaNia;

import java.util.Vector;

/** 
 * Implements the HTTP request functionality.
 */
public class FormRequest
	extends HttpRequestBase
{

	/**
	 * 0 means idle; otherwise it holds the action type in progress.
	 */
	private int actionState = 0;

	/** 
	 * Type of form to transmit.
	 */
	private int formType = 0;

	/** 
	 * Collection of form variables.
	 */
	private Vector formVariables = new Vector();

	/** 
	 * Form encoder.
	 */
	private FormEncoder formEncoder = null;

	/** 
	 * Event listener.
	 */
	private FormListener listener = null;

	/** 
	 * Constructs the HTTP Request.
	 * @param listener An optional event listener for events.
	 * @param clientConfig The client configuration.
	 */
	public FormRequest(Object listener, Object clientConfig)
	{
		super(listener, clientConfig);

		if (listener instanceof FormListener)
		{
			this.listener = (FormListener) listener;
		}

		// The encoder gets no listener and no timeout (-1).
		formEncoder = new FormEncoder(null, clientConfig);
		formEncoder.setTimeout(-1);
	}

	/** 
	 * Override to clean up the form.
	 */
	@Override
	public void onFinish(boolean success)
	{
		// The encoder is reset on every finish, whether or not the request succeeded.
		if (formEncoder != null)
		{
			formEncoder.reset();
		}
		super.onFinish(success);
	}

	/** 
	 * Adds a form variable.
	 * @param name The variable name.
	 * @param value The variable value.
	 */
	public void addVariable(String name, String value)
		throws ErrorCodeException
	{
		// Variables are kept in insertion order, which is the order they are encoded in.
		formVariables.add(new FormVariable(name, value));
	}

	/** 
	 * Executes the request.
	 * @throws ErrorCodeException Thrown on error.
	 */
	@Override
	public void run()
		throws ErrorCodeException
	{
		performAction(0);
	}

	/** 
	 * Clears the form variables and resets the form.
	 * @throws ErrorCodeException Thrown on error.
	 */
	public void submitMultipart()
		throws ErrorCodeException
	{
		performAction(2);
	}

	/** 
	 * Submits the form.
	 * @throws ErrorCodeException Thrown on error.
	 */
	public void submitQueryString()
		throws ErrorCodeException
	{
		performAction(1);
	}

	/** 
	 * Submits the form.
	 * @param url The URL of the page to load.
	 * @throws ErrorCodeException Thrown on error.
	 */
	public void setUrlAndSubmit(String url)
		throws ErrorCodeException
	{
		setUrl(url);
		performAction(1);
	}

	/** 
	 * Builds the URL-Encoded form body for transmitting.
	 * @throws ErrorCodeException Thrown on error.
	 */
	private String buildUrlEncodedBody()
		throws ErrorCodeException
	{
		StringBuffer result = new StringBuffer();
		for (int index = 0; index < getVariableCount(); index++)
		{
			FormVariable var = getVariable(index);
			result.append(UrlCodec.encode(3, var.getName()));
			result.append('=');
			result.append(UrlCodec.encode(3, var.getValue()));
			// '&' goes only between pairs: a=1 and b=2 give "a=1&b=2".
			if (index < getVariableCount() - 1)
			{
				result.append('&');
			}
		}
		return result.toString();
	}

	/** 
	 * Submits the form.
	 * @throws ErrorCodeException Thrown on error.
	 */
	@Override
	public void performAction(int actionType)
		throws ErrorCodeException
	{
		dispatch(actionType);
	}

	/** 
	 * Override to resolve defaults properly.
	 * @param field The field to retrieve.
	 * @return The field value.
	 * @throws ErrorCodeException Thrown on error.
	 */
	@Override
	protected String resolveOption(RequestParam field)
		throws ErrorCodeException
	{
		// Reading this option always yields "false"; any other access yields an empty string.
		if (field.hasName("usePlatformURLEncoder"))
		{
			if (field.isRead())
			{
				return "false";
			}
			return "";
		}
		return super.resolveOption(field);
	}

	/** 
	 * Dispatches the form submission.
	 * @throws ErrorCodeException Thrown on error.
	 */
	private void dispatch(int actionType)
		throws ErrorCodeException
	{
		// Action 0 starts the request directly and skips the busy check.
		if (actionType == 0)
		{
			this.startRequest();
			return;
		}

		//first transition to a busy state.
		synchronized (stateLock)
		{
			// Only one non-zero action may run at a time; a second caller gets error 143.
			if (actionState != 0)
			{
				throw new ErrorCodeException(143, "Busy performing other action.");
			}
			markBusy();
			actionState = actionType;
		}

		try
		{

			// Action 2 clears every variable, resets the encoder and returns the form type to
			// URL-encoded.
			if (actionType == 2)
			{
				formVariables.clear();
				formEncoder.setState(5);
				super.performAction(4);
				setFormType(0);
				return;
			}

			// An unknown form type sends nothing, but the busy state is still cleared.
			switch (formType)
			{
				case 0:
					setPostData(UrlCodec.convert(buildUrlEncodedBody()));
					super.performAction(2);
					break;
				case 1:
					formEncoder.setState(5);
					Vector variables = formEncoder.getParts();
					// Each variable is converted and marked as a form-data part with its own
					// Content-Disposition header.
					for (int index = 0; index < getVariableCount(); index++)
					{
						FormVariable var = getVariable(index);
						var.setValue(UrlCodec.convert(var.getValue()));
						var.setType(0);
						var.setHeaders("Content-Disposition: form-data; name=\"" + var.getName() + "\"" + "\r\n");
						variables.add(var);
					}
					formEncoder.setState(4);
					setContentType("multipart/form-data; boundary=\"" + formEncoder.getBoundary() + "\"");

					setPostData(formEncoder.getContent());
					super.performAction(2);
					break;
				case 2:
					// Form type 2 appends the encoded pairs to the URL as a query string.
					setUrl(getUrl() + "?" + buildUrlEncodedBody());
					super.performAction(1);
					break;
			}
		}
		finally
		{
			// The busy state is cleared even when the submission throws.
			synchronized (stateLock)
			{
				actionState = 0;
			}
		}
	}

	/** 
	 * Sets the type of form to submit.
	 * @param type FormType
	 * @throws ErrorCodeException Thrown on error.
	 */
	public void setFormType(int type)
		throws ErrorCodeException
	{
		formType = type;
		// The type is stored before the content type is set; types other than 0 to 2 leave the
		// content type unchanged.
		switch (formType)
		{
			case 0:
				setContentType("application/x-www-form-urlencoded");
				break;
			case 1:
				setContentType("multipart/form-data");
				break;
			case 2:
				setContentType("");
				break;
		}
	}

	/** 
	 * Gets the type of form to submit.
	 */
	public int getFormType()
	{
		return formType;
	}

	/** 
	 * Gets the specified form variable.
	 * @param index The index of the form variable.
	 * @return The form variable object.
	 * @throws ErrorCodeException Thrown on error.
	 */
	public FormVariable getVariable(int index)
		throws ErrorCodeException
	{
		ensureVariable(index);
		return (FormVariable) formVariables.elementAt(index);
	}

	/** 
	 * Ensures the form variable exists with the specified index.
	 * @param index The index of the variable.
	 * @throws ErrorCodeException Thrown on error.
	 */
	void ensureVariable(int index)
		throws ErrorCodeException
	{
		// Indexes run from 0 to count - 1; anything else gives error 202. A null slot is filled
		// with an empty variable.
		if (index < 0 || index >= formVariables.size())
		{
			throw new ErrorCodeException(202, "Invalid FormVarIndex.");
		}
		if (formVariables.elementAt(index) == null)
		{
			formVariables.setElementAt(new FormVariable(), index);
		}
	}

	/** 
	 * gets the form variables.
	 */
	public Vector getVariables()
	{
		// Returns the live collection; changes to it affect later submissions.
		return formVariables;
	}

	/** 
	 * gets the number of form variables.
	 */
	public int getVariableCount()
	{
		return formVariables.size();
	}

	@Override
	public void onError(int statusCode, String statusDesc)
	{
		if (listener != null)
		{
			listener.fireError(statusCode, statusDesc);
		}
	}

	@Override
	public void onProgress(String url, int progress, String method, String status)
	{
		if (listener != null)
		{
			listener.fireProgress(url, progress, method);
		}
	}

	@Override
	public void onFlags(String url, boolean[] flags)
	{
		if (listener != null)
		{
			listener.fireFlags(url, flags);
		}
	}

	@Override
	public void onMessage(int messageCode, String message)
	{
		super.onMessage(messageCode, message);
		if (listener != null)
		{
			listener.fireMessage(messageCode, message);
		}
	}

	@Override
	public void onHeader(String header, String value)
	{
		// Header and file-field events are withheld while a redirect is pending.
		if (listener != null && pendingRedirect == null)
		{
			listener.fireHeader(header, value);
		}
	}

	@Override
	public void onFileField(String name, String fileFieldName, String contentType, String fileName, String header, boolean attachment)
	{
		if (listener != null && pendingRedirect == null)
		{
			listener.fireFileField(name, fileFieldName, contentType, fileName, header, attachment);
		}
	}

	@Override
	public void onStatus(int statusCode)
	{
		if (listener != null)
		{
			listener.fireStatus(statusCode);
		}
	}

	@Override
	public void onData(int target, long offset, byte[] bytes)
	{
		if (listener != null)
		{
			// target must be a valid index into transfers.
			listener.fireData(target, offset, transfers[target].valueAt(offset), bytes);
		}
	}

	@Override
	public void onComplete(int target)
	{
		if (listener != null)
		{
			listener.fireComplete(target);
		}
	}

	@Override
	public void onDetail(int detailCode, String detail)
	{
		if (listener != null)
		{
			listener.fireDetail(detailCode, detail);
		}
	}
}

package ObtaNia;

class ConstantResult extends TypedValue
{
	/** 
	 * The value.
	 */
	private String text;

	/** 
	 * The index.
	 */
	int index;

	/** 
	 * Construct the object. 
	 * @param index The index of the named value.
	 * @param value The value.
	 * @param type The type of the value.
	 */
	public ConstantResult(int index, String value, int type)
	{
		// The type is handed to the base; this class only keeps the index and the text.
		super(type);
		this.index = index;
		this.text = value;
	}

	/** 
	 * Called to resolve the result of the expression.
	 * @param args The arguments to the query.
	 */
	@Override
	protected Object resolve(String[] args)
		throws EvaluationException
	{
		// The arguments are ignored, so every evaluation returns the same stored text.
		return text;
	}

	/** 
	 * Get the index of the value.
	 */
	@Override
	public int getIndex()
	{
		return index;
	}
}

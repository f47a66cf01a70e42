package ObtaNia;

import java.sql.SQLException;

/**
 * The SQLException that the driver hands to its callers.
 */
public class DriverException extends SQLException
{
	/**
	 * No SQLState or vendor code is set; both keep the SQLException defaults.
	 */
	public DriverException(String message)
	{
		super(message);
	}
}

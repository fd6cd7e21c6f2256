package com.g1.install.util;

/**
 * Exception carrying a G1 error code, message<br>
 * and severity.
 * <p>
 */
public class G1_Exception extends Exception implements G1_ErrorCodes
{
	private int		error_code;
	private String  severity;
	
	/**
	 * This base constructor is allowed ...
	 * but not endorsed.
	 */
	public G1_Exception(int in_error_code, String in_msg)
	{
		// Severity stays null with this constructor, so getSeverity returns null.
		super(in_msg);
		error_code = in_error_code;
	}

	/**
	 * This base constructor is allowed ...
	 * but not endorsed.
	 */
	public G1_Exception(int in_error_code, String in_msg, String in_severity)
	{
		super(in_msg);
		error_code = in_error_code;
		severity   = in_severity;
	}
	

	public int getErrorCode()
	{
		return error_code;
	}

	public String getSeverity()
	{
		return severity;
	}
	
}

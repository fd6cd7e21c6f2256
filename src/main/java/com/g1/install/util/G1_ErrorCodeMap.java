package com.g1.install.util;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

/**
 * The G1 Error Codes are returned programattically as an integer value designating
 * an error condition.  This class provides a singleton interface to a set of 
 * error message strings associated with a given error code, loaded from a
 * locale specific properties file.
 */
public final class G1_ErrorCodeMap implements G1_ErrorCodes
{
	// The singleton instance
	private static G1_ErrorCodeMap instance = new G1_ErrorCodeMap();

	// A hash map to store error messages and their associated error code number
	private HashMap<Integer, Error> errorMap = new HashMap<Integer, Error>();
	
	private Properties errorProperties = null;

	/**
	 * This fills errorProperties only. The constructor turns it into errorMap.
	 */
	private void getErrorCodes() 
		throws G1_Exception
	{
		try
		{
			// The locale is read once, when this class loads and builds its singleton. Later
			// locale changes do not reload the messages.
			String locale = G1LocaleUtil.getLocale();
			errorProperties  = new Properties();
			// For example, locale "en" loads "g1errorcodes_en.properties" from the class path
			// root.
			String sPropFileName = "g1errorcodes_" + locale + ".properties";
			System.out.println("the error file is :: " + sPropFileName);
			// A missing resource gives a null stream, so load fails and code 0 is raised. The
			// constructor then catches it, leaving errorMap empty, so every lookup gets the
			// message of getError.
			InputStream is = G1_ErrorCodeMap.class.getClassLoader().getResourceAsStream(sPropFileName);
			errorProperties.load(is);
			is.close();
		}catch(Exception e)
		{
			throw new G1_Exception(0,"Error Initializing error message file","Fatal");
		}
		
	}
	/**
	 * Returns the error loaded for a code, or one naming the code when none was loaded.
	 */
	private static Error getError(int errorIdNo)
	{
		Error error = instance.errorMap.get(errorIdNo);
		return (error != null) ? error : instance.new Error("Unknown error code " + errorIdNo, "Error");
	}
	/**
	 * Method to return an error message given an associated error code
	 * @param errorIdNo The error code to return an error message for
	 * @return the associated error message
	 */
	public static String getErrorMessage(int errorIdNo)
	{
        String sBlank = " " ;
        String sMsg   = getError(errorIdNo).errorMsg ;
        
        int iPos      = sMsg.indexOf("%s") ;
        if (iPos == -1)
        {
	        return sMsg;
        }
        
        StringBuffer sbMsg  = new StringBuffer(sMsg);
        
        // Only the first "%s" is replaced, with a single blank. For example, "File %s not found"
        // becomes "File   not found".
        sbMsg.replace(iPos, iPos+2, sBlank);
        
		return sbMsg.toString();
	}
	
	public static String getErrorMessage(int errorIdNo, String sLocation)
	{
        String sBlank = " " ;
        // The "%s" search runs over the location prefix as well as the message.
        String sMsg   = sLocation + ": " + getError(errorIdNo).errorMsg ;
        
        int iPos      = sMsg.indexOf("%s") ;
        if (iPos == -1)
        {
	        return sMsg;
        }
        
        StringBuffer sbMsg  = new StringBuffer(sMsg);
        
        sbMsg.replace(iPos, iPos+2, sBlank);
        
		return sbMsg.toString();
	}
	
	
	public static String getErrorMessage(int errorIdNo, String sLocation, String sDetail)
	{
        String sMsg   = sLocation + ": " +getError(errorIdNo).errorMsg ;
        
        int iPos      = sMsg.indexOf("%s") ;
        if (iPos == -1)
        {
	        return sMsg;
        }
        
        StringBuffer sbMsg  = new StringBuffer(sMsg);
        
        // Only the first "%s" receives sDetail. Any further placeholders stay as they are.
        sbMsg.replace(iPos, iPos+2, sDetail);
        
		return sbMsg.toString();
	}
	/**
	 * Method to return an error severity given an associated error code
	 * @param errorIdNo The error code to return an error severity for
	 * @return the associated error severity
	 */
	public static String getSeverityLevel(int errorIdNo)
	{
		return getError(errorIdNo).severity.trim();
	}
	
	/**
	 * Default constructor to initialize the error code instances.
	 */
	private G1_ErrorCodeMap()
	{
		try
		{
			getErrorCodes(); 
			Enumeration e  = errorProperties.keys();
			while(e.hasMoreElements())
			{
				// each value has the form "<message>:<severity>"
				String propkey = (String)e.nextElement();
				String propval = errorProperties.getProperty(propkey);
				try
				{
					// The split is on the last colon, so messages may contain colons. A value
					// without a colon throws here, and only that key is skipped.
					String error = propval.substring(0,propval.lastIndexOf(":"));
					String severity = propval.substring(propval.lastIndexOf(":")+1,propval.length());
					// Keys must be decimal integers. A non-numeric key throws NumberFormatException
					// and is skipped.
					errorMap.put(Integer.valueOf(propkey), new Error(error,severity));
				}catch(Exception e2)
				{
					e2.printStackTrace();
				}
			}
		}catch(Exception e)
		{
			// Failures are only printed. Lookups for codes that were not loaded get the message
			// of getError.
			e.printStackTrace();
		}
		
	}// End Constructor
	
	
	/**
	 * Inner class to encapsulate error message data
	 */
	protected class Error
	{
		private String errorMsg  = null;
		private String severity = null;
		
		public Error(String errorMsg, String severity)
		{
			this.errorMsg  = errorMsg;
			this.severity = severity;
		}
	}
}// End G1_ErrorCodeMap

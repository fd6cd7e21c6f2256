/*
 * Keeps one locale in static state shared by every caller; getLocale returns "en" until
 * getInstance sets one.
 */
package com.g1.install.util;

/**
 * Class to save and retrieve locale information
 */
public class G1LocaleUtil
{
	private static String locale = null;
	private static G1LocaleUtil instance = null;
	
	private G1LocaleUtil(){}

	public static G1LocaleUtil getInstance(String locale)
	{
		if(instance == null)
		{
			instance = new G1LocaleUtil();
		}
		// Set this before G1_ErrorCodeMap is first used, since it reads the locale only once.
		G1LocaleUtil.locale = locale;
		return instance;
	}
	
	public static String getLocale()
	{
		if(locale == null)
		{
			G1LocaleUtil.locale = "en";
		}
		return locale;
	}
}

package com.miralia.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Properties;

/**
 * Constants read from a properties file, each with a default given by the caller.
 * The file is looked for in the working directory first, then on the class path;
 * a file that can't be read leaves only the defaults.
 */
public class PropertiesConstants implements Serializable
{
	protected Properties properties = new Properties();

	/** The error met loading the file, or null. */
	public Exception exception = null;

	protected PropertiesConstants(String fileName)
	{
		try {
			InputStream in;
			if (new File(fileName).exists())
				in = new FileInputStream(fileName);
			else
				in = PropertiesConstants.class.getClassLoader().getResourceAsStream(fileName);
			if (in == null)
				throw new java.io.FileNotFoundException(fileName);
			try {
				properties.load(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			exception = e;
		}
	}

	public String getProperty(String key, String defaultValue)
	{
		return properties.getProperty(key, defaultValue);
	}

	public int getIntProperty(String key, int defaultValue)
	{
		try {
			return Integer.parseInt(getProperty(key, String.valueOf(defaultValue)).trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public void setProperty(String key, String value)
	{
		properties.setProperty(key, value);
	}
}

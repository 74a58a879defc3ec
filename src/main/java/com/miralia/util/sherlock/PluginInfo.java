package com.miralia.util.sherlock;

import com.miralia.util.parse.Tag;

import java.net.MalformedURLException;
import java.net.URL;

public class PluginInfo
{
	String action = null;
	Tag plugin = null;

	private String getAction()
	{
		Tag t;
		t = plugin.findTag("Search");
		return (String) t.getAttribute("action"); 
	}

	public URL getQueryURL(String query) throws MalformedURLException
	{
		String additionalChars = null;
		String data = getSearchParameters(toURLString(query));
		// We have to append the data just behind the action, but first we
		// need to check wether we have to put a '?' or '&' in front of that.
		// Check wether they perhaps already included some params in their script name
		// This can be detected by looking for the last '?' and the last '/'
		// if the '?' is after the '/', there have already been params passed
		// which means we have to use '&' else '?' as separator
		additionalChars= "?";					// most probable default
		if(action.lastIndexOf("?") > action.lastIndexOf("/"))
		{
			additionalChars= "&";
		}

		return new URL(action + additionalChars + data);
	}

	/**
	 * Converts all chars that are not letters or digits to percent encoded char values
	 * @param s* The string to be converted to a url-compatible string
	 **/
	private static String toURLString(String s)
	{
		StringBuffer sout = new StringBuffer();
		char c;
		
		for(int i=0;i<s.length();i++)
		{
			c = s.charAt(i);
			if(!Character.isLetterOrDigit(c))
			{
				sout.append('%');
				sout.append(Integer.toHexString(c));  
			}
			else { sout.append(c); }
		}

		return sout.toString();
	}

	private String getSearchParameters(String query)
	{
		String data = "";
		Tag t;
		Object param;
		
		t = plugin.findTag("input");

		do
		{
			// Get the name tag, append query to data
			data += t.getAttribute("name").toString();

			// check for a value attribute
			param = t.getAttribute("value");

			if(param != null)
			{
				// the param value is set, append value to data
				data += "=" + param.toString();
			}
			else if(t.getAttribute("user") != null)
			{
				// this parameter resembles the input query string
				// of the user. Append the query string to the data
				data += "=" + query;
			}

			// proceed to next input tag
			t = (Tag) t.next();
			if((t = t.findTag("input")) != null) // look for next parameter
			{
				data += "&";
			}	
		} while(t != null);

		return data;
	}
	
	public String getHost()
	{
		return action.substring(0, action.indexOf("/", 8)); //	"http://".length()
	}

	public String getName()
	{
		return (String) getValue("Search", "name");
	}

	public Object getValue(String tag, String value)
	{
		Tag t = plugin.findTag(tag);

		if(t == null) return null;
		return t.getAttribute(value);
	}

	/**
	 * Tests the plugin with some default data and checks functionality.
	 * If you have problems with the plugin, run this and see what goes wrong.
	 * The test will stop as soon as it encounters an error.
	 **/
	public void test() throws IncompatiblePluginException
	{
		String query= "test";

		try
		{
			getQueryURL(query);
		}
		catch (MalformedURLException e)
		{
			throw new IncompatiblePluginException("PluginInfo: Unable to create a same URL from plugin.");   
		}
	}

	/**
	 * Prints a fixed sample string and its url-encoded form.
	 */
	public static void main(String[] args)
	{
		String query= "Klopt dit,?123##";
		
		System.out.println(query);
		System.out.println(toURLString(query));
	}

	public PluginInfo(Tag p) throws IncompatiblePluginException
	{
		this.plugin = p;
		this.action = getAction();
		test();
	}

}

package com.miralia.util.sherlock;

import com.miralia.util.EMail;
import com.miralia.util.HTTPPoster;
import com.miralia.util.Log;
import com.miralia.util.LogTopic;
import com.miralia.util.parse.Tag;
import com.miralia.util.parse.TagParser;

import gnu.regexp.RE;
import gnu.regexp.REException;
import gnu.regexp.REMatch;
import gnu.regexp.REMatchEnumeration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The SherlockEngine class queries a search engine specified by a Sherlock plugin.
 * The plugin file explains all details necessary to extract
 * the URL's together with their titles from the search results.
 */
public class SherlockEngine
{

	static LogTopic debug= Log.topic("Sherlock");
	static LogTopic error= Log.topic("Sherlock Error");

	private PluginInfo	info;
	private RE	listExp;
	private RE	itemExp;
	private RE	urlExp;
	private RE	titleExp;
	

	/**
	 * Set the plugin data.
	 **/
	private void setPlugin(PluginInfo plugin) throws IncompatiblePluginException
	{
		info = plugin;

		try
		{
			setMarkers((String) (info.getValue("interpret", "resultListStart")),
			(String) (info.getValue("interpret", "resultListEnd")),
			(String) (info.getValue("interpret", "resultItemStart")),
			(String) (info.getValue("interpret", "resultItemEnd")));
		}
		catch (REException e)
		{
			error.println("Plugin data interfered with regular expression.");
			error.println("Unable to parse plugin for " + plugin.getName());
			throw new IncompatiblePluginException("Markers interfer with regular expressions");  
		}
	}

	/**
	 * Sets the list begin and item begin markers.
	 * These are represented in the plugin source as regular expressions and thus are
	 * in fact different from the regular expression used to extract the urls.
	 */
	private void setMarkers(String listStart, String listEnd, String itemStart, String itemEnd) throws REException
	{
		try
		{
			listExp = new RE(listStart+"(.*)"+listEnd, RE.REG_DOT_NEWLINE);
			itemExp = new RE(itemStart + "(.*?)" +itemEnd, RE.REG_DOT_NEWLINE);
			urlExp = new RE("<a href=\"([^\"]*)", RE.REG_ICASE | RE.REG_DOT_NEWLINE);
			titleExp = new RE("<a[^>]*>(.*?)</a", RE.REG_ICASE | RE.REG_DOT_NEWLINE);
		}
		catch (REException e)
		{
			error.print("Could not create regular expression.");
			error.println(e);
			throw e;
		}
		catch (IllegalArgumentException e)
		{
			error.println("Illegal Argument at setMarkers??");
		}
	}

	/**
	 * Extracts the urls from a query.
	 * The getSearchResults(String) method is called to get the results, next the list
	 * of results is matched on the stream and the items are extracted from it.
	 @throws IOException when the search results cannot be retrieved by this engine
	 @return vector containing arrays with two elements (url and title) resembling one search hit
	*/
	public Vector getURLs(String query) throws IOException
	{
		InputStream searchResults = getSearchResults(query);
		REMatch m;
		try { m = listExp.getMatch(searchResults); }
		finally { searchResults.close(); }

		if(m != null)
		{
			return extractURLs(m.toString());
		}
		else
		{
			error.println("Could not find list of results.");
			return new Vector();
		}
	}

	/**
	 * Extract all urls and their titles from the search results web page.
	 **/
	private Vector extractURLs(String s)
	{
		Vector urls = new Vector();
		REMatchEnumeration itemEnum = itemExp.getMatchEnumeration(s);
		REMatch match;
		REMatch urlMatch;
		REMatch titleMatch;
		String[] result;
		int i= 1;

		while(itemEnum.hasMoreElements())
		{
			match= itemEnum.nextMatch();
			urlMatch= urlExp.getMatch(match.toString(1));
			titleMatch= titleExp.getMatch(match.toString(1));
			
			if(urlMatch != null)
			{
				result = new String[2];
				result[0] = absoluteURL(urlMatch.toString(1));
				result[1] = titleMatch == null ? "" : substractTags(titleMatch.toString(1));
				urls.addElement(result);
				debug.println("Search Result: (" + (i++) + ")"+ match);
			}
		}

		if(i == 1)
		{
			debug.println("No items found in list");
		}

		return urls;
	}

	private String absoluteURL(String urlPart)
	{	
		// is the urlPart referring to a absolute URL or
		// is it just any file on the server?
		if(!urlPart.startsWith("http://") && !urlPart.startsWith("https://"))
		{
			// just prepend the host specified in the plugins action and we're there
			return info.getHost() + urlPart;
		}
		else
		{
			// the urlPart already is an absolute URL
			return urlPart;
		}
		
	}
	
	/**
	 *@param directory*		the directory where the updated hqx will be downloaded to,
	 *						replacing the previous file with the same name.
	 */
	public File updateSherlock (String directory)
	{
		// Get the information.
		String update = (String)getInfo().getValue("Search", "update");
		String engineName = getName ();
		if (engineName == null || engineName.indexOf('/') >= 0 || engineName.indexOf('\\') >= 0)
		{
			error.println ("Error: Engine name cannot be used as a file name: " + engineName);
			return null;
		}
		File sherlockDownLoadFile = new File (directory, engineName + ".hqx");
		boolean filesEqual = true;
			
		// Find out what the deal is with the previous update file.
		
		long prevFileLength = -1;
		byte [] prevFileFirst256Bytes = new byte [256];
		
		if (sherlockDownLoadFile.exists ())
		{
			// Save the data of the previous file to compare after with the new file.
			
			prevFileLength = sherlockDownLoadFile.length ();
			try {
			new FileInputStream(sherlockDownLoadFile).read (prevFileFirst256Bytes);}
			catch (IOException e) { }

			sherlockDownLoadFile.delete ();
		}
		
		try
		{
			// Download des hqx file.

			if (update.endsWith (".hqx"))
			{
				URL updateurl = new URL (update);
				byte [] toData;
				URLConnection updown;
				FileOutputStream writeFile;
				
				updown = updateurl.openConnection ();
				updown.connect ();
				toData = updown.getInputStream ().readAllBytes ();

				if (toData.length > 0)
				{
					writeFile = new FileOutputStream(sherlockDownLoadFile);
					try { sherlockDownLoadFile.createNewFile();
						writeFile.write (toData);
					}	finally { writeFile.close(); writeFile = null; }
				}
			}
		}
		// Upon failure, write an error message to the log.
		catch(Exception z)
		{
			debug.println ("Error: Failed to download the sherlock hqx file for engine:"+getName ());
							z.printStackTrace ();
		}
		
		// Compare the two files.
		
		try
		{
			if (sherlockDownLoadFile.length() == prevFileLength)
			{
				byte [] newFirst256Bytes = new byte [256];
			new FileInputStream(sherlockDownLoadFile).read (newFirst256Bytes);
		
			if (newFirst256Bytes.length == prevFileFirst256Bytes.length)
			{
				for (int i = 0; i < prevFileFirst256Bytes.length; i++)
					if (newFirst256Bytes [i] != prevFileFirst256Bytes [i])
					{
						filesEqual = false;
						break;
					}
			}
			else filesEqual = false;
			}
			else filesEqual = false;
		}
		catch (IOException ex) {filesEqual = false;}
		
		// If there were any differences, also write an error message to the log.
		
		if (!filesEqual)
		{
			debug.println("Warning: It's possible that a sherlock resource was modified."+
							" Update the sherlockresource for engine:"+getName ());
			debug.println ("Notifying administrator...");
			
			String subject = "Sherlock engine " + getName () + " is out of date";
			String message = "Sherlock engine " + getName () + " is out of date.\n\n" +
							 "Please unzip the new source file: \"" + sherlockDownLoadFile +
							 "\" on the server.";
			
			try {
				EMail m = new EMail ();
				m.sendMail(m.administrator,"notifier@example.com",subject,message);
			}
			catch (Exception e)
			{
				debug.println ("Error: Couldn't send the email.");
				e.printStackTrace ();
			}
		}
		
		return sherlockDownLoadFile;
	}
	
	/**
	 * Filter all kind of markup and leaves only the text which gives the
	 * title of the url.
	 **/
	private String substractTags(String s)
	{
		StringBuffer sb= new StringBuffer();
		boolean inTag = false;
		char c;

		for(int i=0; i< s.length(); i++)
		{	c= s.charAt(i);
			if(c == '<') { inTag= true; }
			else if(inTag && c == '>')   { inTag= false; }
			else if(!inTag && c >= 32 && c <= 200) { sb.append(s.charAt(i)); }
		}

		return sb.toString();
	}

	

	/**
	 * Simple query method for SHerlock.
	 * @param query The string to be searched for.
	 * @return <b>InputStream</b> containing the results page.
	 */
	private InputStream getSearchResults(String query) throws IOException
	{
		URL url = info.getQueryURL(query);
		String method = (String) info.getValue("Search", "method");
		debug.println("Query: " + url.toString()+ " (" + method +")");

		if(method.equalsIgnoreCase("POST"))
		{
			return getResultsByPOST(url);
		}
		else
		{
			return getResultsByGET(url);
		}
	}

	private InputStream getResultsByGET (URL url) throws IOException
	{
		Object ob = url.getContent();

		if (! (ob instanceof InputStream))
		{
			throw new IOException ("(SherlockEngine) Search results are not an InputStrean.");
		}

		return (InputStream) ob;
	}

	private InputStream getResultsByPOST(URL url) throws IOException
	{
		String post= url.getQuery();

		return HTTPPoster.post(new URL(url, url.getPath()), post);
	}


	/**
	 * Get the name of this engine
	 * @return String The name of this search engine
	 */
	public String getName()
	{
		return info.getName();
	}

	/**
	 * Get the PluginInfo object that belongs to this engine.
	 */
	public PluginInfo getInfo()
	{
		return info;
	}

	/**
	 * Loads the plugin file given in arg[0], retrieves search results for the query
	 * given in arg[1], and then prints the urls and titles of the search hits.
	 */
	public static void main (String[] args)
	{
		String pluginfile = "C:\\Java\\wilma\\data\\Sherlock\\AltaVista-Worldwide.src";
		String query = "java";
		SherlockEngine sheng = null;

		if(args.length > 0) { pluginfile = args[0]; }
		if(args.length > 1) { query = args[1]; }

		// 1. Create engine
		try
		{
			sheng = new SherlockEngine(pluginfile);
			
			sheng.updateSherlock (".");
		}
		catch (FileNotFoundException e)
		{
			error.println(e);
			error.println("Could not open file '" + pluginfile + "'.");
			error.println("Exiting.");
			System.exit(1);
		}
		catch(IncompatiblePluginException e)
		{
			error.println(e);
			error.println("Unable to use plugin");
			error.println("Exiting.");
			System.exit(1);
		}

		System.out.println("Retrieving results from " + sheng.getName());
		Vector results = null;

		// 2. Get results
		try
		{
			results = sheng.getURLs(query);
		}
		catch(IOException e)
		{
			error.println("Could not retrieve search results. Exiting.");
			System.exit(1);
		}

		System.out.println("Search results for '" + query+ "'");
		Enumeration e= results.elements();
		String[] r;

		while(e.hasMoreElements())
		{
			r = (String[]) e.nextElement();
			System.out.println(r[0] + " - " +r[1]);
		}
	}

	private final void resetState()
	{
		listExp = null;
		itemExp = null;
		urlExp = null;
		titleExp = null;
		debug.hide();
	}
	
	public SherlockEngine(String plugin) throws FileNotFoundException, IncompatiblePluginException
	{
		this (new FileInputStream(plugin));
	}

	public SherlockEngine(InputStream istream) throws IncompatiblePluginException
	{
		PluginInfo transferPlug;
		
		resetState();
		
		TagParser	parser = new TagParser(istream);
		Tag			plugin;

		plugin = parser.parseAllTags();
		transferPlug = new PluginInfo(plugin);

		setPlugin (transferPlug);
	}

	public SherlockEngine(PluginInfo plugin) throws IncompatiblePluginException
	{
		resetState();
		setPlugin (plugin);
	}
}

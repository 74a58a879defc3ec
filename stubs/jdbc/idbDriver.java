/*
 * Replacement for InstantDB's JDBC driver jdbc.idbDriver (not served by any registry): it takes
 * the URL jdbc:idb=<database properties file> and hands the connection on to the embedded SQLite
 * engine of org.xerial:sqlite-jdbc, whose loose column types take the SQL written for InstantDB
 * as it is. The tables are kept in a SQLite file beside the properties file, named as it is with
 * ".db" for ".prp"; the properties in that file are not read.
 */
package jdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * JDBC driver for URLs of the form jdbc:idb=&lt;file&gt;, handing on to SQLite.
 */
public class idbDriver implements Driver
{
	private static final String PREFIX = "jdbc:idb=";

	/** Connects to the SQLite file for the given properties file, or gives null for another URL. */
	public Connection connect(String url, Properties info) throws SQLException
	{
		if (!acceptsURL(url))
			return null;
		String file = url.substring(PREFIX.length());
		if (file.endsWith(".prp"))
			file = file.substring(0, file.length() - ".prp".length());
		return new org.sqlite.JDBC().connect("jdbc:sqlite:" + file + ".db", info);
	}

	/** Accepts URLs that begin with jdbc:idb=. */
	public boolean acceptsURL(String url)
	{
		return url != null && url.startsWith(PREFIX);
	}

	/** There are no connection properties to ask for. */
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
	{
		return new DriverPropertyInfo[0];
	}

	/** @return 1 */
	public int getMajorVersion()
	{
		return 1;
	}

	/** @return 0 */
	public int getMinorVersion()
	{
		return 0;
	}

	/** @return false */
	public boolean jdbcCompliant()
	{
		return false;
	}

	/** Not supported. */
	public Logger getParentLogger() throws SQLFeatureNotSupportedException
	{
		throw new SQLFeatureNotSupportedException();
	}
}

/*
 * Replacement for the KOML deserializer (not served by any registry): reads back
 * the objects that KOMLSerializer wrote as XML, handing on to XStream.
 */
package fr.dyade.koala.xml.koml;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.AnyTypePermission;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;

/**
 * Reads objects in XML form from a stream.
 */
public class KOMLDeserializer
{
	private InputStream in;
	private ObjectInputStream objects;

	/**
	 * @param is the stream to read from.
	 * @param counter unused: the stream is read as it is.
	 */
	public KOMLDeserializer(InputStream is, boolean counter)
	{
		in = is;
	}

	public Object readObject() throws IOException, ClassNotFoundException
	{
		if (objects == null) {
			XStream xstream = new XStream();
			// As with Java serialization, any class on the class path may be read.
			xstream.addPermission(AnyTypePermission.ANY);
			xstream.registerConverter(new SerializedFormConverter(), XStream.PRIORITY_LOW + 1);
			objects = xstream.createObjectInputStream(new InputStreamReader(in, "UTF-8"));
		}
		return objects.readObject();
	}

	/** @return the stream that the objects are read from. */
	public InputStream getCounterStream()
	{
		return in;
	}

	public void close() throws IOException
	{
		if (objects != null)
			objects.close();
		else
			in.close();
	}
}

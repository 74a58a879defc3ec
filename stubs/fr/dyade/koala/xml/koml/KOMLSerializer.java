/*
 * Replacement for the KOML serializer (not served by any registry): writes
 * serializable objects as XML, handing on to XStream, which keeps objects that
 * are not beans (java.beans.XMLEncoder would drop them).
 */
package fr.dyade.koala.xml.koml;

import com.thoughtworks.xstream.XStream;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

/**
 * Writes objects in XML form to a stream.
 */
public class KOMLSerializer
{
	private ObjectOutputStream out;

	/**
	 * @param os the stream to write to.
	 * @param counter unused: the written XML is always the same.
	 */
	public KOMLSerializer(OutputStream os, boolean counter) throws IOException
	{
		XStream xstream = new XStream();
		xstream.registerConverter(new SerializedFormConverter(), XStream.PRIORITY_LOW + 1);
		out = xstream.createObjectOutputStream(new OutputStreamWriter(os, "UTF-8"));
	}

	public void addObject(Object object) throws IOException
	{
		out.writeObject(object);
	}

	/** Ends the document and closes the stream. */
	public void close() throws IOException
	{
		out.close();
	}
}

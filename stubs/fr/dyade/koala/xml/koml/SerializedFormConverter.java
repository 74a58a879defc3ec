/*
 * Part of the KOML replacement (not served by any registry): writes the JDK's
 * serializable types whose packages are not open to XStream's reflection on
 * JDK 17 (java.rmi.server.UID, for one) through their own serialization.
 */
package fr.dyade.koala.xml.koml;

import com.thoughtworks.xstream.converters.ConversionException;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Base64;

/**
 * Writes such an object as the Base64 text of its serialized form. XStream's own
 * converters for JDK types come first; this one takes what would be left to reflection.
 */
class SerializedFormConverter implements Converter
{
	public boolean canConvert(Class type)
	{
		return type != null && Serializable.class.isAssignableFrom(type)
			&& !type.getModule().isOpen(type.getPackageName(), Converter.class.getModule());
	}

	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context)
	{
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(source);
			out.close();
			writer.setValue(Base64.getEncoder().encodeToString(bytes.toByteArray()));
		} catch (IOException e) {
			throw new ConversionException(e);
		}
	}

	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context)
	{
		try {
			byte[] bytes = Base64.getDecoder().decode(reader.getValue());
			return new ObjectInputStream(new ByteArrayInputStream(bytes)).readObject();
		} catch (IOException | ClassNotFoundException e) {
			throw new ConversionException(e);
		}
	}
}

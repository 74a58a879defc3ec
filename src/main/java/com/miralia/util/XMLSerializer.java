package com.miralia.util;

import fr.dyade.koala.xml.koml.KOMLDeserializer;
import fr.dyade.koala.xml.koml.KOMLSerializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Utility for serializing and deserializing objects in their XML form.
 * This is a convenience class to hide the details of the KOML library
 * for those that do not plan to access those more complex API's.
 */
public class XMLSerializer {

    // Methods

    /**
     * Writes the given Object in XML form to the given stream.
     **/
    public static void writeObject(Object object, OutputStream os)
	throws IOException, ClassNotFoundException {
	KOMLSerializer writer = new KOMLSerializer(os, false);
	writer.addObject(object);
	writer.close();
    }

    /**
     * Reads an object in XML form from the given stream and returns
     * the object.
     **/

     public static Object readObject(InputStream is)
	 throws IOException, ClassNotFoundException {
         Object object = null;
         KOMLDeserializer reader = new KOMLDeserializer(is, false);
         object = reader.readObject();
         reader.close();
         
         return object;
     }
     
     public static InputStream readStream(InputStream is)
     throws IOException {
    	 KOMLDeserializer reader = new KOMLDeserializer(is, true);
    	 return reader.getCounterStream();
     }

    /** Returns the Object in XML form as a String. **/
    public static String asXML(Object object) throws IOException, ClassNotFoundException {
	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	writeObject(object, baos);
    
	return baos.toString();
    }

    /** Returns an Object which is encoded as an XML String. **/
    public static Object fromXML(String xml) throws IOException, ClassNotFoundException {
	InputStream is = new ByteArrayInputStream(xml.getBytes());
	return readObject(is);
    }
}

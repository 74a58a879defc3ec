/*
 * Replacement for the SAX1 driver com.microstar.xml.SAXDriver (not served by any
 * registry): an org.xml.sax.Parser that hands on to the JDK's SAX2 parser through
 * org.xml.sax.helpers.XMLReaderAdapter.
 */
package com.microstar.xml;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderAdapter;

/**
 * SAX1 parser over the JDK's SAX2 XMLReader; ParserFactory.makeParser creates it
 * by name.
 */
public class SAXDriver extends XMLReaderAdapter
{
	public SAXDriver() throws SAXException
	{
		super(newXMLReader());
	}

	private static XMLReader newXMLReader() throws SAXException
	{
		try {
			return SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		} catch (ParserConfigurationException e) {
			throw new SAXException(e);
		}
	}
}

/*
 * Handles the SAX events inside one create-object element. The constructor resolves the
 * classloader, either one the handler finds by the classloader attribute or this class's own
 * loader, and loads the named class up front. Nested constructor and method elements are then
 * passed to one reused XmlMethodDef, which performs each call as its element closes, and the
 * inMethodDef flag marks whether such an element is open.
 */
package com.miralia.agent.startup;

import org.xml.sax.AttributeList;
import org.xml.sax.SAXException;

public class XmlCreateObjectDef
{
	/**
	 * One instance serves every constructor and method child in turn, because start resets its
	 * name, types and values.
	 */
	XmlMethodDef methodDef = new XmlMethodDef(this);
	boolean inMethodDef = false;
	StartupConfigHandler handler;
	ClassLoader loader;
	String className;
	String loaderName;
	Class targetClass;
	Object instance;

	public void endElement(String name)
		throws SAXException
	{
		// A closing constructor or method runs the call at once, so children take effect in
		// document order. Any other closing tag is accepted only inside a call, where it goes on
		// to the arg check.
		if (name.equals("constructor") || name.equals("method"))
		{
			methodDef.finish();
			inMethodDef = false;
		}
		else if (!inMethodDef)
			throw new SAXException("Wrong closing element within <create-object>: "
				+ name);
		else
			methodDef.endElement(name);
	}

	public void startElement(String name, AttributeList atts)
		throws SAXException
	{
		if (inMethodDef)
		{
			methodDef.startElement(name, atts);
		}
		else
		{
			if (name.equals("constructor") || name.equals("method"))
			{
				methodDef.start(name, atts);
				inMethodDef = true;
			}
			else
				throw new SAXException("Wrong element within <create-object>: "
					+ name);
		}
	}

	public void finish()
		throws SAXException
	{}

	public XmlCreateObjectDef(StartupConfigHandler handler, AttributeList attrs)
		throws SAXException
	{
		this.handler = handler;

		className = attrs.getValue("class");
		if (className == null)
			throw new SAXException("Missing #REQUIRED attribute 'class'");

		loaderName = attrs.getValue("classloader");
		if (loaderName != null)
		{
			loader = handler.findClassLoader(loaderName);
			if (loader == null)
			{
				throw new SAXException("No parent classloader named '"
					+ loaderName + "' found at this point.");
			}
		}
		else
		{
			// If no classloader attribute is given, loaderName stays null, and the not-found
			// message below then reads "classloader null".
			loader = this.getClass().getClassLoader();
		}

		try
		{
			targetClass = loader.loadClass(className);
		}
		catch (ClassNotFoundException e)
		{
			throw new SAXException("Class " + className
				+ " was not found by classloader " + loaderName);
		}
	}
}

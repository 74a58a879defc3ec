/*
 * Collects the typed arguments of one constructor or method element and performs it by reflection
 * on the owning XmlCreateObjectDef's targetClass. start clears the state and records a method
 * name, where null means a constructor. Each arg element then appends one Class and one value to
 * the parallel types and values vectors. finish turns them into arrays and invokes, storing a
 * constructed object in the owner's instance field, so later method elements act on that object.
 */
package com.miralia.agent.startup;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.StringTokenizer;
import java.util.Vector;

import org.xml.sax.AttributeList;
import org.xml.sax.SAXException;

public class XmlMethodDef
{
	XmlCreateObjectDef createObjectDef;
	String name;
	Vector types;
	Vector values;

	public void endElement(String name)
		throws SAXException
	{
		if (!name.equals("arg"))
			throw new SAXException("Wrong closing element within <classloader>: "
				+ name);
	}

	public void start(String name, AttributeList atts)
	throws SAXException
	{
		// Reset, so that a previous method's name or arguments never carry into the next element.
		this.name = null;
		types = new Vector();
		values = new Vector();

		if (name.equals("method"))
		{
			this.name = atts.getValue("name");
			if (this.name == null)
				throw new SAXException("Missing #REQUIRED attribute 'name'");
		}
	}

	/**
	 * Splits on StringTokenizer's default whitespace delimiters with no quoting: "-v  -port 80"
	 * gives {"-v", "-port", "80"}, and a blank value gives an empty array.
	 */
	static String[] parseCommandLine(String cmdLine)
		throws SAXException
	{
		StringTokenizer st = new StringTokenizer(cmdLine);
		int length = st.countTokens();

		if (length < 0)
			throw new SAXException("Less than zero tokens in command line");

		String[] res = new String[length];
		for (int i = 0; i < length; i++)
		{
			res[i] = st.nextToken();
		}

		return res;
	}

	public void startElement(String elementName, AttributeList atts)
		throws SAXException
	{
		if (elementName.equals("arg"))
		{
			String type = atts.getValue("type");
			String value = atts.getValue("value");

			if (type == null || value == null)
				throw new SAXException("Missing #REQUIRED attribute 'name' or 'value'");

			// The declared Class is used as the exact parameter type in the lookup, so target
			// signatures must use String, String[] or ClassLoader as written.
			if (type.equals("java.lang.String"))
			{
				// simple string argument
				types.addElement(String.class);
				values.addElement(value);
			}
			else if (type.equals("java.lang.String[]"))
			{
				// string array argument
				if (value.startsWith("#"))
				{
					// "#null" passes a null array, and "#cmd-args" passes the handler's cmdArgs
					// array itself. Any other value starting with "#" is rejected, not tokenized.
					if (value.equals("#null"))
					{
						types.addElement(String[].class);
						values.addElement(null);
					}
					else if (value.equals("#cmd-args"))
					{
						types.addElement(String[].class);
						values.addElement(createObjectDef.handler.cmdArgs);
					}
					else
					{
						throw new SAXException("Allowed escaped types: #cmd-args and #null");
					}
				}
				else
				{
					String[] tmp = parseCommandLine(value);
					types.addElement(String[].class);
					values.addElement(tmp);
				}
			}
			else if (type.equals("java.lang.ClassLoader"))
			{
				// The value names a classloader the handler can already find at this point in the
				// document.
				ClassLoader loader = createObjectDef.handler
					.findClassLoader(value);
				if (loader == null)
				{
					throw new SAXException("classloader " + value
						+ " not found in <arg> " + " declarion.");
				}
				
				types.addElement(ClassLoader.class);
				values.addElement(loader);
			}
			else
				throw new SAXException("Type " + type + " is not supported in <arg>");
		}
		else
			throw new SAXException("Wrong element within <constructor>  or <method>: "
				+ elementName);
	}

	public void finish()
		throws SAXException
	{
		System.out.println("Finished constructor/method declaration");
		// Every accepted arg adds exactly one entry to both vectors, so the lengths match.
		int length = types.size();
		final Class[] typeArray = new Class[length];
		types.copyInto(typeArray);

		if (length != values.size())
			throw new RuntimeException("Programming error, types and values don't have the same length in XmlMethodDef.");
		final Object[] argv = new Object[length];
		values.copyInto(argv);

		if (name == null)
		{
			// ctor invocation
			try
			{
				// getConstructor finds only public constructors whose parameter types match
				// exactly.
				Constructor ctor = createObjectDef.targetClass.getConstructor(typeArray);
				createObjectDef.instance = ctor.newInstance(argv);
			}
			catch (InvocationTargetException ite)
			{
				// Exception was internal to the called ctor
				throw new SAXException(ite);
			}
			catch (Throwable e)
			{
				// Other failures, such as no matching constructor, are reported only as text,
				// without the cause attached.
				throw new SAXException("Object creation exception " + e
					+ " for class "
					+ createObjectDef.targetClass.getName());
			}
		}
		else
		{
			// named method invocation
			String methodName = name;
			try
			{
				// Ensure we have a created object
				if (createObjectDef.instance == null)
				{
					// With no constructor element before this method, a public no-argument
					// constructor creates the object.
					Constructor ctor = createObjectDef.targetClass
						.getConstructor(new Class[]{});
					createObjectDef.instance = ctor.newInstance();
				}
				final Method method  = createObjectDef.targetClass
							.getMethod(methodName, typeArray);
				// Running inside doPrivileged stops permission checks during the call at this
				// class's protection domain instead of also checking its callers.
				AccessController.doPrivileged( new PrivilegedExceptionAction() {
					public Object run()
						throws InvocationTargetException, IllegalAccessException
					{
						// The method's return value is discarded.
						method.invoke(createObjectDef.instance, argv);
						return null;
					}
				});

			}
			catch (PrivilegedActionException e)
			{
				// Carries the InvocationTargetException or IllegalAccessException thrown from run.
				throw new SAXException(e);
			}
			catch (Exception e)
			{
				// Also covers a missing method and failures of the implicit no-argument
				// construction above.
				throw new SAXException("Method invocation exception " + e);
			}
		}
	}

	public XmlMethodDef(XmlCreateObjectDef createObjectDef)
	{
		this.createObjectDef = createObjectDef;
	}
}

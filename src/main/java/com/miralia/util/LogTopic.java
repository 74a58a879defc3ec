package com.miralia.util;

import java.io.Serializable;

/**
 * A named channel of the Log. A shown topic also echoes its messages to the
 * console; a hidden one only logs them.
 */
public class LogTopic implements Serializable
{
	private String name;
	private boolean shown = true;
	/** Text given to print(String), completed by the next println. */
	private StringBuffer pending = new StringBuffer();

	public LogTopic(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public void show()
	{
		shown = true;
	}

	public void hide()
	{
		shown = false;
	}

	/**
	 * Keeps text that the next println on this topic completes.
	 */
	public synchronized void print(String text)
	{
		pending.append(text);
	}

	public void println(Object o)
	{
		println(String.valueOf(o));
	}

	public void println(String text)
	{
		String message;
		synchronized (this) {
			message = pending.append(text).toString();
			pending.setLength(0);
		}
		if (shown)
			System.out.println(name + ": " + message);
		Log.log(this, message);
	}
}

package com.miralia.util;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Central log of the platform. Every message logged on a LogTopic is kept in a
 * fixed-size history (oldest first) and handed to the registered listeners.
 */
public class Log
{
	/**
	 * Receives every message that is logged.
	 */
	public interface LogListener
	{
		public void logMessage(LogEntry entry);
	}

	/**
	 * One logged message, with its topic and the name of the thread that logged it.
	 */
	public static class LogEntry
	{
		public LogTopic topic;
		public String thread;
		public String message;

		public LogEntry(LogTopic topic, String thread, String message)
		{
			this.topic = topic;
			this.thread = thread;
			this.message = message;
		}
	}

	/** Number of entries kept in the history. */
	private static final int LASTLOG_SIZE = 1000;

	private static LogEntry[] lastlog = new LogEntry[LASTLOG_SIZE];
	private static int lastlogSize = 0;

	/** Topics handed out by topic(String), keyed by name. */
	private static Hashtable topics = new Hashtable();
	private static Vector listeners = new Vector();

	private static LogTopic defaultTopic = topic("Log");

	/**
	 * @return the topic of that name; the same object for the same name.
	 */
	public static synchronized LogTopic topic(String name)
	{
		LogTopic topic = (LogTopic) topics.get(name);
		if (topic == null) {
			topic = new LogTopic(name);
			topics.put(name, topic);
		}
		return topic;
	}

	/**
	 * Logs a message on the default topic.
	 */
	public static void println(String message)
	{
		defaultTopic.println(message);
	}

	public static void addLogListener(LogListener listener)
	{
		listeners.addElement(listener);
	}

	/**
	 * @return the live history array, oldest first; valid up to getLastlogSize().
	 * Synchronize on it while reading.
	 */
	public static LogEntry[] getLastlog()
	{
		return lastlog;
	}

	public static int getLastlogSize()
	{
		return lastlogSize;
	}

	/**
	 * Puts a message into the history and hands it to the listeners.
	 */
	static void log(LogTopic topic, String message)
	{
		LogEntry entry = new LogEntry(topic, Thread.currentThread().getName(), message);
		synchronized (lastlog) {
			if (lastlogSize == LASTLOG_SIZE) {
				System.arraycopy(lastlog, 1, lastlog, 0, LASTLOG_SIZE - 1);
				lastlogSize--;
			}
			lastlog[lastlogSize++] = entry;
		}
		Object[] current = listeners.toArray();
		for (int i = 0; i < current.length; i++) {
			((LogListener) current[i]).logMessage(entry);
		}
	}
}

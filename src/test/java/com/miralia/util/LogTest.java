package com.miralia.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Vector;

import org.junit.jupiter.api.Test;

/**
 * Log and LogTopic as SelectiveLog uses them.
 */
public class LogTest
{
	@Test
	public void messagesReachHistoryAndListenersOnTheSameTopic()
	{
		final Vector received = new Vector();
		Log.addLogListener(new Log.LogListener() {
			public void logMessage(Log.LogEntry entry) {
				received.addElement(entry);
			}
		});
		LogTopic topic = Log.topic("LogTest");
		assertSame(topic, Log.topic("LogTest"));

		topic.hide();
		topic.print("half ");
		topic.println("done");

		Log.LogEntry entry = (Log.LogEntry) received.lastElement();
		assertSame(topic, entry.topic);
		assertEquals("half done", entry.message);
		assertEquals(Thread.currentThread().getName(), entry.thread);
		Log.LogEntry[] history = Log.getLastlog();
		synchronized (history) {
			assertSame(entry, history[Log.getLastlogSize() - 1]);
		}
	}
}

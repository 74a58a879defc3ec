/*
 * Checks that a JarFileManager stores entered jars under the folder it was made with. A second
 * manager over the same folder reads them back, while another folder stays untouched.
 */
package com.miralia.agent.classmanager;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A JarFileManager keeps the jars entered into it in its own cache folder.
 */
public class JarFileManagerTest
{
	@Test
	public void managersKeepJarsInTheirOwnCacheFolders(@TempDir File first, @TempDir File second) throws Exception
	{
		JarFileManager manager = new JarFileManager(first);
		// This manager is made only so that its folder staying empty shows the jar was not written
		// there.
		new JarFileManager(second);
		byte[] jar = "jar bytes".getBytes();
		JarFileId id = manager.enterLocalJarFile(new ByteArrayInputStream(jar), "cached", "1.0", null, null);

		assertArrayEquals(jar, new JarFileManager(first).readJarFile(id));
		assertEquals(0, second.list().length);
	}
}

package com.miralia.tools.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miralia.agent.classmanager.IncorrectSignatureException;
import com.miralia.agent.classmanager.JarFileId;
import com.miralia.agent.classmanager.JarFileManager;
import com.miralia.agent.net.stream.TATPDataInputStream;
import com.miralia.util.PublicKeys;

import edu.neu.ccs.jmk.CommandFailedException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.Hashtable;
import java.util.Vector;
import java.util.jar.JarOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Jar signing as an operator does it: the key pair tool, SignWholeJarFile, and the platform's
 * check of the signature when a startup XML enters the jar.
 */
public class SignWholeJarFileTest
{
	@Test
	public void signedJarIsEnteredAndAChangedJarRefused(@TempDir File dir) throws Exception
	{
		// The key pair tool writes data/privkey.tpk and startup/pubkey-spec.xml.include in its
		// working folder, so it runs in a JVM of its own there.
		new File(dir, "data").mkdir();
		new File(dir, "startup").mkdir();
		Process keyTool = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
			System.getProperty("java.class.path"), CreateMiraliaDSAKeyPairForJarFileSigning.class.getName())
			.directory(dir).redirectErrorStream(true).redirectOutput(new File(dir, "tool.log")).start();
		assertEquals(0, keyTool.waitFor(), () -> read(new File(dir, "tool.log")));

		File jar = new File(dir, "agent.jar");
		JarOutputStream jarOut = new JarOutputStream(new FileOutputStream(jar));
		jarOut.putNextEntry(new ZipEntry("agent.txt"));
		jarOut.write("an agent".getBytes());
		jarOut.close();
		File sig = new File(dir, "agent.sig");
		new SignWholeJarFile().exec(new String[] {jar.getPath(), sig.getPath(), new File(dir, "data/privkey.tpk").getPath()},
			new PrintWriter(System.out));
		// The signing leaves neither the jar nor the signature file open.
		Vector open = openFiles();
		assertFalse(open.contains(jar.toPath().toRealPath().toString()), open.toString());
		assertFalse(open.contains(sig.toPath().toRealPath().toString()), open.toString());

		// The key as StartupConfigHandler takes in <public-key>.
		String element = read(new File(dir, "startup/pubkey-spec.xml.include"));
		Matcher m = Pattern.compile("<public-key name=\"([^\"]*)\" value=\"([^\"]*)\"").matcher(element);
		assertTrue(m.find(), element);
		Hashtable keys = new Hashtable();
		keys.put(m.group(1), KeyFactory.getInstance("DSA").generatePublic(new X509EncodedKeySpec(JarFileId.parseHexString(m.group(2)))));
		PublicKeys.setPublicKeys(keys);

		// The signature as XmlClassLoaderDef reads its signature-resource.
		TATPDataInputStream in = new TATPDataInputStream(new FileInputStream(sig));
		assertEquals("Signature", in.readUTF());
		assertEquals(65536, in.readVersion());
		String signatureName = in.readUTF();
		byte[] signature = in.readByteArray();
		in.close();

		// The system JarFileManager keeps its cache folder from its first use; keep it out of the
		// home folder. A local jar that is not copied is checked in place.
		try {
			JarFileManager.setSystemCacheDirectory(Files.createTempDirectory("miralia-jarcache").toFile());
		} catch (IllegalStateException alreadyMade) {
		}
		JarFileManager manager = JarFileManager.getSystemJarFileManager();
		URL url = jar.toURI().toURL();
		assertNotNull(manager.enterLocalJarFile(url, "signed-agent", "1", signatureName, signature, false));

		Files.write(jar.toPath(), new byte[] {0}, StandardOpenOption.APPEND);
		assertThrows(IncorrectSignatureException.class,
			() -> manager.enterLocalJarFile(url, "signed-agent", "1", signatureName, signature, false));
	}

	@Test
	public void signingWithAMissingKeyFileFailsTheCommand(@TempDir File dir)
	{
		assertThrows(CommandFailedException.class, () -> new SignWholeJarFile().exec(new String[] {new File(dir, "agent.jar").getPath(),
			new File(dir, "agent.sig").getPath(), new File(dir, "data/privkey.tpk").getPath()}, new PrintWriter(System.out)));
	}

	/** @return the paths of the files this JVM has open (Linux). */
	private static Vector openFiles()
	{
		Vector open = new Vector();
		File[] descriptors = new File("/proc/self/fd").listFiles();
		for (int i = 0; i < descriptors.length; i++) {
			try {
				open.add(Files.readSymbolicLink(descriptors[i].toPath()).toString());
			} catch (IOException closedMeanwhile) {
			}
		}
		return open;
	}

	private static String read(File file)
	{
		try {
			return new String(Files.readAllBytes(file.toPath()));
		} catch (IOException e) {
			return e.toString();
		}
	}
}

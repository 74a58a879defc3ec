package com.miralia.tools.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miralia.agent.net.BasicNetworkSecurityContext;

import iaik.security.provider.IAIK;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.util.Arrays;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The CA and server keystores as an operator makes them, opened as the platform opens its
 * keystore.
 */
public class CreateNetworkServerPrivateKeyAndCertificateTest
{
	@Test
	public void serverKeystoreOpensInTheSecurityContextWithItsChainToTheCA(@TempDir File dir) throws Exception
	{
		assertEquals(0, run(dir, "", "-createRootCertificateYesOrNo=yes", "-outputKeyStoreFileName=ca", "-password=CAPASS"), () -> log(dir));
		new File(dir, "data").mkdir();
		// The names are not given as arguments, so the tool asks for them on the console.
		assertEquals(0, run(dir, "NL\nAcme\nDev\nserver1.example\nNL\nAcme\nDev\nhome1.example\n",
			"-createRootCertificateYesOrNo=no", "-cakeystorefile=ca.new", "-password=CAPASS"), () -> log(dir));

		Security.addProvider(new IAIK());
		// With a wrong password the context would ask for another one; fail instead of waiting.
		BasicNetworkSecurityContext server = assertTimeoutPreemptively(Duration.ofMinutes(1),
			() -> new BasicNetworkSecurityContext(new File(dir, "data/keystore.server.new").toURI().toURL(), "CAPASS", true, new SecureRandom()));
		X509Certificate ca = server.getTrustedServerCACertificates()[0];
		X509Certificate[] chain = server.getNetworkCertificateChain();
		assertEquals(2, chain.length);
		assertTrue(chain[0].getSubjectX500Principal().getName().contains("CN=server1.example"), chain[0].toString());
		chain[0].verify(ca.getPublicKey());
		assertEquals(ca, chain[1]);
		Signature signature = Signature.getInstance("SHA1withDSA");
		signature.initSign(server.getNetworkPrivateKey());
		byte[] signed = signature.sign();
		signature.initVerify(chain[0]);
		assertTrue(signature.verify(signed));

		// A home platform opens the home keystore with the home key's fixed password.
		BasicNetworkSecurityContext home = new BasicNetworkSecurityContext(new File(dir, "data/keystore.server.home.new").toURI().toURL(), "", false, new SecureRandom());
		assertNotNull(home.getNetworkPrivateKey());
	}

	/**
	 * Runs the tool in its own JVM in dir, with input on its console and its output in dir/tool.log;
	 * returns its exit code.
	 */
	private static int run(File dir, String input, String... args) throws Exception
	{
		Vector command = new Vector(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
			System.getProperty("java.class.path"), CreateNetworkServerPrivateKeyAndCertificate.class.getName()));
		command.addAll(Arrays.asList(args));
		Process tool = new ProcessBuilder(command).directory(dir).redirectErrorStream(true)
			.redirectOutput(ProcessBuilder.Redirect.appendTo(new File(dir, "tool.log"))).start();
		OutputStream console = tool.getOutputStream();
		console.write(input.getBytes());
		console.close();
		return tool.waitFor();
	}

	private static String log(File dir)
	{
		try {
			return new String(Files.readAllBytes(new File(dir, "tool.log").toPath()));
		} catch (IOException e) {
			return e.toString();
		}
	}
}

/*
 * Replacement for the IAIK SSL library's CipherSuite constants (not served by any registry):
 * each constant names a JSSE (TLS 1.2) cipher suite.
 * Unlike the IAIK library: the DES and 3DES suites the project names are disabled in JSSE, so the
 * constants are mapped onto working DHE_DSS suites with AES:
 *   SSL_DHE_DSS_WITH_DES_CBC_SHA      -> TLS_DHE_DSS_WITH_AES_128_CBC_SHA
 *   SSL_DHE_DSS_WITH_3DES_EDE_CBC_SHA -> TLS_DHE_DSS_WITH_AES_256_CBC_SHA
 */
package iaik.security.ssl;

/**
 * A cipher suite that an SSLContext can enable.
 */
public class CipherSuite
{
	/** DHE key exchange, DSA certificates; stands for TLS_DHE_DSS_WITH_AES_128_CBC_SHA. */
	public static final CipherSuite SSL_DHE_DSS_WITH_DES_CBC_SHA =
		new CipherSuite( "TLS_DHE_DSS_WITH_AES_128_CBC_SHA" );

	/** DHE key exchange, DSA certificates; stands for TLS_DHE_DSS_WITH_AES_256_CBC_SHA. */
	public static final CipherSuite SSL_DHE_DSS_WITH_3DES_EDE_CBC_SHA =
		new CipherSuite( "TLS_DHE_DSS_WITH_AES_256_CBC_SHA" );

	/** The JSSE name of the suite. */
	final String jsseName;

	private CipherSuite( String jsseName )
	{
		this.jsseName = jsseName;
	}
}

/*
 * Replacement for the IAIK-JCE library's X509ExtensionException (not served by any registry):
 * thrown by iaik.x509.X509Certificate.addExtension.
 */
package iaik.x509;

/**
 * Signals that an extension can not be added to a certificate.
 */
public class X509ExtensionException extends Exception
{
	/**
	 * @param message what went wrong.
	 */
	public X509ExtensionException(String message)
	{
		super(message);
	}
}

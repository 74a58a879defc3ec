/*
 * Replacement for the IAIK-JCE library's X509Certificate (not served by any registry): a
 * certificate that is either filled in field by field and then signed, or made from encoded
 * bytes. BouncyCastle builds and signs the certificate; the JDK's CertificateFactory parses the
 * result, and every java.security.cert.X509Certificate method hands on to that JDK certificate,
 * so instances can go into JDK keystores and to JSSE. Before sign() is called only the setters,
 * addExtension and sign may be used; the other methods throw IllegalStateException.
 */
package iaik.x509;

import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.Name;
import iaik.x509.extensions.KeyUsage;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.util.Date;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * An X.509 v3 certificate.
 */
public class X509Certificate extends java.security.cert.X509Certificate
{
	private BigInteger serialNumber;
	private Name subject;
	private Name issuer;
	private PublicKey publicKey;
	private Date notBefore;
	private Date notAfter;
	private KeyUsage keyUsage;

	/** The JDK-parsed certificate, set once signed or when made from encoded bytes. */
	private java.security.cert.X509Certificate cert;

	/**
	 * Makes an empty certificate, to be filled in with the setters and then signed.
	 */
	public X509Certificate()
	{
	}

	/**
	 * Makes a certificate from its DER encoding.
	 * @param encoded the DER encoded certificate.
	 * @throws CertificateException if the JDK can not parse it.
	 */
	public X509Certificate(byte[] encoded) throws CertificateException
	{
		cert = parse(encoded);
	}

	private static java.security.cert.X509Certificate parse(byte[] encoded) throws CertificateException
	{
		return (java.security.cert.X509Certificate) CertificateFactory.getInstance("X.509")
			.generateCertificate(new ByteArrayInputStream(encoded));
	}

	private java.security.cert.X509Certificate signed()
	{
		if (cert == null)
			throw new IllegalStateException("certificate is not signed yet");
		return cert;
	}

	/** @param serialNumber the serial number of the certificate to be signed. */
	public void setSerialNumber(BigInteger serialNumber)
	{
		this.serialNumber = serialNumber;
	}

	/** @param subject the subject of the certificate to be signed. */
	public void setSubjectDN(Name subject)
	{
		this.subject = subject;
	}

	/** @param issuer the issuer of the certificate to be signed. */
	public void setIssuerDN(Name issuer)
	{
		this.issuer = issuer;
	}

	/** @param publicKey the subject's public key. */
	public void setPublicKey(PublicKey publicKey)
	{
		this.publicKey = publicKey;
	}

	/** @param notBefore the start of the validity period. */
	public void setValidNotBefore(Date notBefore)
	{
		this.notBefore = notBefore;
	}

	/** @param notAfter the end of the validity period. */
	public void setValidNotAfter(Date notAfter)
	{
		this.notAfter = notAfter;
	}

	/**
	 * Adds a KeyUsage extension, marked critical.
	 * @param extension the key usage.
	 * @throws X509ExtensionException if a KeyUsage extension was already added.
	 */
	public void addExtension(KeyUsage extension) throws X509ExtensionException
	{
		if (keyUsage != null)
			throw new X509ExtensionException("KeyUsage extension already added");
		keyUsage = extension;
	}

	/**
	 * Builds and signs the certificate from the fields set so far. After this the certificate
	 * is the JDK's parse of the signed encoding.
	 * @param algorithm the signature algorithm, e.g. AlgorithmID.dsaWithSHA.
	 * @param issuerKey the issuer's private key.
	 * @throws CertificateException if a field is missing or the certificate can not be built.
	 * @throws InvalidKeyException if the key does not fit the algorithm.
	 * @throws NoSuchAlgorithmException if the algorithm is not available.
	 */
	public void sign(AlgorithmID algorithm, PrivateKey issuerKey)
		throws CertificateException, InvalidKeyException, NoSuchAlgorithmException
	{
		if (serialNumber == null || subject == null || issuer == null || publicKey == null
			|| notBefore == null || notAfter == null)
			throw new CertificateException("serial number, subject, issuer, public key and validity must be set before signing");
		try
		{
			X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(issuer.toX500Name(),
				serialNumber, notBefore, notAfter, subject.toX500Name(), publicKey);
			if (keyUsage != null)
				builder.addExtension(Extension.keyUsage, true, keyUsage.toASN1());
			cert = parse(builder.build(new JcaContentSignerBuilder(algorithm.getJcaName()).build(issuerKey)).getEncoded());
		}
		catch (OperatorCreationException e)
		{
			if (e.getCause() instanceof InvalidKeyException)
				throw (InvalidKeyException) e.getCause();
			if (e.getCause() instanceof NoSuchAlgorithmException)
				throw (NoSuchAlgorithmException) e.getCause();
			throw new CertificateException(e.getMessage(), e);
		}
		catch (IOException | IllegalArgumentException e)
		{
			throw new CertificateException(e.getMessage(), e);
		}
	}

	/**
	 * Verifies the signature with this certificate's own public key (for self-signed ones).
	 */
	public void verify() throws CertificateException, NoSuchAlgorithmException, InvalidKeyException,
		NoSuchProviderException, SignatureException
	{
		verify(getPublicKey());
	}

	/** Hands on to the JDK certificate. */
	public void verify(PublicKey key) throws CertificateException, NoSuchAlgorithmException,
		InvalidKeyException, NoSuchProviderException, SignatureException
	{
		signed().verify(key);
	}

	/** Hands on to the JDK certificate. */
	public void verify(PublicKey key, String sigProvider) throws CertificateException,
		NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException, SignatureException
	{
		signed().verify(key, sigProvider);
	}

	/** Hands on to the JDK certificate. */
	public byte[] getEncoded() throws CertificateEncodingException
	{
		if (cert == null)
			throw new CertificateEncodingException("certificate is not signed yet");
		return cert.getEncoded();
	}

	/** Hands on to the JDK certificate. */
	public PublicKey getPublicKey()
	{
		return signed().getPublicKey();
	}

	/** @return the JDK certificate's text, or a note that it is not signed yet. */
	public String toString()
	{
		return cert == null ? "unsigned iaik.x509.X509Certificate" : cert.toString();
	}

	/** Hands on to the JDK certificate. */
	public void checkValidity() throws CertificateExpiredException, CertificateNotYetValidException
	{
		signed().checkValidity();
	}

	/** Hands on to the JDK certificate. */
	public void checkValidity(Date date) throws CertificateExpiredException, CertificateNotYetValidException
	{
		signed().checkValidity(date);
	}

	/** Hands on to the JDK certificate. */
	public int getVersion()
	{
		return signed().getVersion();
	}

	/** Hands on to the JDK certificate. */
	public BigInteger getSerialNumber()
	{
		return signed().getSerialNumber();
	}

	/** Hands on to the JDK certificate. */
	public Principal getIssuerDN()
	{
		return signed().getIssuerDN();
	}

	/** Hands on to the JDK certificate. */
	public Principal getSubjectDN()
	{
		return signed().getSubjectDN();
	}

	/** Hands on to the JDK certificate. */
	public X500Principal getIssuerX500Principal()
	{
		return signed().getIssuerX500Principal();
	}

	/** Hands on to the JDK certificate. */
	public X500Principal getSubjectX500Principal()
	{
		return signed().getSubjectX500Principal();
	}

	/** Hands on to the JDK certificate. */
	public Date getNotBefore()
	{
		return signed().getNotBefore();
	}

	/** Hands on to the JDK certificate. */
	public Date getNotAfter()
	{
		return signed().getNotAfter();
	}

	/** Hands on to the JDK certificate. */
	public byte[] getTBSCertificate() throws CertificateEncodingException
	{
		return signed().getTBSCertificate();
	}

	/** Hands on to the JDK certificate. */
	public byte[] getSignature()
	{
		return signed().getSignature();
	}

	/** Hands on to the JDK certificate. */
	public String getSigAlgName()
	{
		return signed().getSigAlgName();
	}

	/** Hands on to the JDK certificate. */
	public String getSigAlgOID()
	{
		return signed().getSigAlgOID();
	}

	/** Hands on to the JDK certificate. */
	public byte[] getSigAlgParams()
	{
		return signed().getSigAlgParams();
	}

	/** Hands on to the JDK certificate. */
	public boolean[] getIssuerUniqueID()
	{
		return signed().getIssuerUniqueID();
	}

	/** Hands on to the JDK certificate. */
	public boolean[] getSubjectUniqueID()
	{
		return signed().getSubjectUniqueID();
	}

	/** Hands on to the JDK certificate. */
	public boolean[] getKeyUsage()
	{
		return signed().getKeyUsage();
	}

	/** Hands on to the JDK certificate. */
	public int getBasicConstraints()
	{
		return signed().getBasicConstraints();
	}

	/** Hands on to the JDK certificate. */
	public boolean hasUnsupportedCriticalExtension()
	{
		return signed().hasUnsupportedCriticalExtension();
	}

	/** Hands on to the JDK certificate. */
	public Set<String> getCriticalExtensionOIDs()
	{
		return signed().getCriticalExtensionOIDs();
	}

	/** Hands on to the JDK certificate. */
	public Set<String> getNonCriticalExtensionOIDs()
	{
		return signed().getNonCriticalExtensionOIDs();
	}

	/** Hands on to the JDK certificate. */
	public byte[] getExtensionValue(String oid)
	{
		return signed().getExtensionValue(oid);
	}
}

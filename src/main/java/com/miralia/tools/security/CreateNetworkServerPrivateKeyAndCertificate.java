/*
 * Creates DSA keys and X.509 certificates with the IAIK provider and saves them into keystores, in
 * one of two modes picked by a yes/no answer. Root mode makes a self-signed CA certificate under a
 * fixed CA name and stores it with its key in the output keystore. Server mode loads the CA
 * certificate and key from an existing CA keystore. It then makes a server certificate signed by
 * that CA, plus a self-signed home certificate, and stores them in data/keystore.server and a
 * ".home" companion store. proc picks the mode and opens or creates the stores, then hands them to
 * createAndStoreCertificate, and finally writes each result to a ".new" file. Every input comes
 * from getParam, which reads -name=value arguments or else asks on the shared console reader.
 */
package com.miralia.tools.security;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.Name;
import iaik.security.provider.IAIK;
import iaik.x509.SimpleChainVerifier;
import iaik.x509.X509Certificate;
import iaik.x509.X509ExtensionException;
import iaik.x509.extensions.KeyUsage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.CertificateException;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class CreateNetworkServerPrivateKeyAndCertificate {

    /**
     * The console, one reader for all questions, so answers piped in together are not lost.
     */
    private final BufferedReader console = new BufferedReader(new InputStreamReader(System.in));

    public CreateNetworkServerPrivateKeyAndCertificate() {
    }

    public static void main(String args[])
            throws Exception {
        // The provider must be registered before proc runs, because the "IAIKKeyStore" type and
        // generateKeyPair's provider lookup both name it.
        Security.addProvider(new IAIK());
        CreateNetworkServerPrivateKeyAndCertificate create = new CreateNetworkServerPrivateKeyAndCertificate();
        create.proc(args);
    }

    public void proc(String args[]) throws Exception {
        boolean createRootCert = true;
        X509Certificate caCertificate = null;
        PrivateKey caPrivateKey = null;
        String keystoreFileName = "";    
        String outputKeyStoreFileName = null;

        System.out.println("If you answer no to the next question, both a server and a\nhomeplatform certificate will be created. Home platform certificates\n" +
                              "are not signed; server certificates are signed by Examplesoft. At the moment\n" +
                              "you have to do both together, this is probably just what you want.\n" +
			      "Otherwise contact Alex");

        // Any answer other than "no" (case ignored) selects root mode, which creates a new CA.
        String rslt = getParam("createRootCertificateYesOrNo", args);

        if (rslt.equalsIgnoreCase("no")) {
            // Sign with the key of the existing CA keystore
            createRootCert = false;
            // The CA certificate and key are read under "NetworkSecurity.CA_CERT", the alias root
            // mode stores them under, so a keystore written by root mode can be given here. When
            // password is not among the arguments, it is asked for here and asked for again in
            // createAndStoreCertificate.
            String CAKeyStoreFileName = getParam("cakeystorefile", args);
            KeyStore cakeystore = openKeyStore(CAKeyStoreFileName);

            String alias = "NetworkSecurity.CA_CERT";
            caCertificate = (X509Certificate) cakeystore.getCertificate(alias);
            caPrivateKey = (PrivateKey) cakeystore.getKey(alias, getParam("password", args).toCharArray());

            keystoreFileName = "data/keystore.server";
        }
        else {
            createRootCert = true;
            outputKeyStoreFileName = getParam("outputKeyStoreFileName", args);
        }

        // Either create a new keystore or open the old one
        KeyStore iaikks = null;

        // An existing keystore file is loaded and extended, so entries under other aliases carry
        // over; otherwise an empty store is created. The result always goes to a separate ".new"
        // file, leaving the input file as it was.
        if (createRootCert) {
            iaikks = new File(outputKeyStoreFileName).exists() ? openKeyStore(outputKeyStoreFileName) : createKeyStore();
        }
        else {
            iaikks = new File(keystoreFileName).exists() ? openKeyStore(keystoreFileName) : createKeyStore();
        }

        // The home keystore name is the main name with ".home" appended; in server mode this is
        // data/keystore.server.home.
        String homeKeyStoreFileName = (createRootCert ? outputKeyStoreFileName : keystoreFileName) + ".home";
        KeyStore homeKeyStore = (new File(homeKeyStoreFileName).exists()) ? openKeyStore(homeKeyStoreFileName)
                                                                          : createKeyStore();

        // Generate Certificate and store
        createAndStoreCertificate(iaikks, homeKeyStore, args, caCertificate, caPrivateKey, createRootCert);

        writeKeyStore(iaikks, (createRootCert ? outputKeyStoreFileName : keystoreFileName) + ".new");
        System.out.println("Keystore saved as " + (createRootCert ? outputKeyStoreFileName : keystoreFileName) + ".new");

        // Only server mode saves the home keystore, as data/keystore.server.home.new.
        if (!createRootCert) {
            writeKeyStore(homeKeyStore, keystoreFileName + ".home.new");
            System.out.println("HomeKeystore saved as " + keystoreFileName + ".home.new");
        }
    }

    /**
     * An empty keystore is made by loading from a null stream. Any failure is printed and rethrown
     * unchecked, which ends proc.
     */
    private KeyStore createKeyStore() {
        try {
            KeyStore iaikks = KeyStore.getInstance("IAIKKeyStore");
            iaikks.load(null, "".toCharArray());
            return iaikks;
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e.toString());
        }
    }

    /**
     * Files are loaded here with the same fixed password literal that writeKeyStore stores them
     * with, so every keystore this class writes can be reopened by it.
     */
    private KeyStore openKeyStore(String filename) {
        try {
            FileInputStream fis = new FileInputStream(filename);
            KeyStore iaikks = KeyStore.getInstance("IAIKKeyStore");
            iaikks.load(fis, "NOPASSWORD".toCharArray());
            fis.close();

            return iaikks;
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e.toString());
        }
    }

    private void writeKeyStore(KeyStore iaikks, String filename) {
        try {
            FileOutputStream fos = new FileOutputStream(filename);
            iaikks.store(fos, "NOPASSWORD".toCharArray());
            fos.close();
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e.toString());
        }
    }

    /**
     * Generates the keys, builds and verifies the certificates, and puts the entries into both
     * stores; proc calls it once per run. Root mode makes one key pair; server mode makes two, one
     * for the server and one for the home certificate. Any exception is printed and rethrown as a
     * RuntimeException. That propagates out of proc before writeKeyStore, so nothing is saved
     * after a failure here.
     */
    void createAndStoreCertificate(KeyStore iaikks, KeyStore homeContainer, String args[], X509Certificate caCertificate, PrivateKey caPrivateKey, boolean createRootCert) {
        try {

            // Create all our names
            Name CAName = null;
            Name serverName = null;
            Name homeServerName = null;
            X509Certificate cert;

            // create the key pairs
            KeyPair keyPair = null;
            KeyPair homeKeyPair = null;

            try {
                if (createRootCert) {
                    keyPair = generateKeyPair("DSA", 1024);
                }
                else {
                    keyPair = generateKeyPair("DSA", 1024);
                    homeKeyPair = generateKeyPair("DSA", 1024);
                }
            }
            catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                throw new RuntimeException(e.toString());
            }

            // the subject names
            if (createRootCert) {
                CAName = getCAName();
            }
            else {
                System.out.println("Enter args for server certificate:");
                // Both createName calls read the same args. A value given on the command line
                // therefore lands in both names, and only console answers can make the server and
                // home names differ.
                serverName = createName(args);

                System.out.println("Enter args for home certificate:");
                homeServerName = createName(args);                
            }

            // SERVER_CERT_TYPE is 2, so the chain holds one certificate (the self-signed CA) in
            // root mode and two (server, then CA) in server mode.
            X509Certificate certificateChain[];
            if (createRootCert) {
                certificateChain = new X509Certificate[SERVER_CERT_TYPE - 1];
            }
            else {
                certificateChain = new X509Certificate[SERVER_CERT_TYPE];
            }
            // The CA is the issuer
            Name issuer = getCAName();
            X509Certificate homeServerCert = null;

            if (createRootCert) {
                // Subject and issuer are both the CA name, and the certificate is signed with its
                // own private key, which makes it the self-signed root. The true flag selects the
                // CA key-usage value in createCertificate.
                cert = createCertificate(CAName, keyPair.getPublic(), issuer, keyPair.getPrivate(), AlgorithmID.dsaWithSHA, true);
                cert.verify();
            }
            else {
                // Server certificate signed by the CA
                cert = createCertificate(serverName, keyPair.getPublic(), issuer, caPrivateKey, AlgorithmID.dsaWithSHA, false);
                // The new server certificate is checked against the loaded CA's public key, so a
                // caPrivateKey that does not match caCertificate is reported at this point.
                cert.verify(caCertificate.getPublicKey());

                // The home certificate names itself as issuer and is signed with its own key, so
                // it does not depend on the CA.
                homeServerCert = createCertificate(homeServerName, homeKeyPair.getPublic(), homeServerName, homeKeyPair.getPrivate(), AlgorithmID.dsaWithSHA, false);
            }

            if (createRootCert) {
                certificateChain[0] = cert;
                keyPair.getPrivate();
            }
            else {
                certificateChain[0] = cert;
                certificateChain[1] = caCertificate;
            }

            // Verify the certificate chain
            SimpleChainVerifier verifier = new SimpleChainVerifier();
            // The new certificate itself is added as trusted. Then, in server mode only, the chain
            // [server, CA] is checked; root mode runs no chain check.
            verifier.addTrustedCertificate(cert);
            if (!createRootCert) {
                verifier.verifyChain(certificateChain);
            }

            // This password protects the private-key entry inside the keystore, separately from
            // the fixed password the whole file is stored with.
            String password = getParam("password", args);

            // Root mode stores the CA key and its one-certificate chain under
            // NetworkSecurity.CA_CERT, which proc reads back in a later server-mode run; server
            // mode uses NetworkSecurity.MY_SERVER_ENTRY.
            iaikks.setKeyEntry(createRootCert ? "NetworkSecurity.CA_CERT" : "NetworkSecurity.MY_SERVER_ENTRY",
                               keyPair.getPrivate(),
                               password.toCharArray(),
                               certificateChain);

            // The home keystore gets only the first certificate of the chain, as a certificate
            // entry without the private key.
            homeContainer.setCertificateEntry(createRootCert ? "NetworkSecurity.CA_CERT" : "NetworkSecurity.MY_SERVER_ENTRY",
                                              certificateChain[0]);
            // Server mode also puts the CA certificate into both stores. It adds the home key pair
            // to both as well, under NetworkSecurity.MY_HOME_ENTRY, protected by a fixed
            // key-password literal rather than the password parameter.
            if (!createRootCert) {
                iaikks.setCertificateEntry("NetworkSecurity.CA_CERT", caCertificate);
                homeContainer.setCertificateEntry("NetworkSecurity.CA_CERT", caCertificate);

                iaikks.setKeyEntry("NetworkSecurity.MY_HOME_ENTRY",
                                   homeKeyPair.getPrivate(),
                                   "HOMEPASS".toCharArray(),
                                   new X509Certificate[]{homeServerCert});

                homeContainer.setKeyEntry("NetworkSecurity.MY_HOME_ENTRY",
                                          homeKeyPair.getPrivate(),
                                          "HOMEPASS".toCharArray(),
                                          new X509Certificate[]{homeServerCert});

            }
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e.toString());
        }
    }

    /**
     * Builds the fixed CA distinguished name with RDNs in the order country, organization, unit,
     * common name. It serves as the subject of the root certificate and as the issuer of server
     * certificates.
     */
    Name getCAName() {
        Name CAName = new Name();
        CAName.addRDN(ObjectID.country, "NL");
        CAName.addRDN(ObjectID.organization, "Examplesoft BV");
        CAName.addRDN(ObjectID.organizationalUnit, "Software development");
        CAName.addRDN(ObjectID.commonName, "TATP Network Server CA");
        return CAName;
    }

    /**
     * Looks for an argument of the form -name=value. For name "password" the prefix is
     * "-password=" (10 characters), so "-password=abc" yields "abc". The trailing "=" keeps "org"
     * from matching "-orgunit=". A second match throws. When nothing matches, one console line is
     * read instead, which is null at end of input or on a read error.
     */
    String getParam(String name, String args[]) {
        String check = "-" + name + "=";
        String value = null;

        for (int i = 0; i < args.length; i++) {
            if (args[i].startsWith(check)) {
                if (value != null) {
                    throw new RuntimeException("Argument " + name + " was given more than once");
                }
                value = args[i].substring(check.length());
            }
        }

        if (value == null) {
            // ask on the console
            System.out.print("Please give a value for '" + name + "': ");
            try {
                value = console.readLine();
            }
            catch (IOException iox_expt) {
                value = null;
            }
            System.out.println("You entered: '" + value + "'");
        }
        return value;
    }

    Name createName(String args[]) {
        Name serverName = new Name();
        serverName.addRDN(ObjectID.country, getParam("country", args));
        serverName.addRDN(ObjectID.organization, getParam("org", args));
        serverName.addRDN(ObjectID.organizationalUnit, getParam("orgunit", args));
        serverName.addRDN(ObjectID.commonName, getParam("common", args));
        return serverName;
    }

    /**
     * generate Key pair.
     * @returns the recently generated <code>KeyPair</code>
     * @exception <code>NoSuchAlgorithmException</code> if key algorithm is not
     *            available by the provider
     */
    KeyPair generateKeyPair(String keyAlgorithm, int strength) throws NoSuchAlgorithmException {
        KeyPairGenerator keyPairGenerator = null;
        // Get the KeyPairGenerator specified by providerName and algorithm
        try {
            // The generator is requested from the IAIK provider by name. A missing provider is
            // reported as NoSuchAlgorithmException, which createAndStoreCertificate turns into a
            // RuntimeException.
            keyPairGenerator = KeyPairGenerator.getInstance(keyAlgorithm, "IAIK");
        }
        catch (NoSuchProviderException e) {
            throw new NoSuchAlgorithmException("Provider IAIK not found!");
        }
        // Initialize the KeyPairGenerator specific to key algorithm
        keyPairGenerator.initialize(strength);
        // Generate this keypair
        return keyPairGenerator.generateKeyPair();
    }

    /**
     * A helper method for creating X.509 certificates.
     */
    X509Certificate createCertificate(Name commonName, PublicKey certificateKey,
                                             Name issuerDN, PrivateKey issuerKey, AlgorithmID signatureAlgorithm, boolean caCert) {
        X509Certificate cert = new X509Certificate();
        try {
            // The serial number is the creation time in milliseconds.
            cert.setSerialNumber(BigInteger.valueOf(System.currentTimeMillis()));
            cert.setSubjectDN(commonName);
            cert.setPublicKey(certificateKey);
            cert.setIssuerDN(issuerDN);

            // Valid from yesterday until twelve months after that
            GregorianCalendar calendar = new GregorianCalendar();
            // Validity begins one day before now and ends twelve months after that start. For
            // example, a run on the 10th gives a certificate valid from the 9th to the 9th of the
            // same month a year later.
            calendar.add(Calendar.DAY_OF_MONTH, -1);

            cert.setValidNotBefore(calendar.getTime());
            calendar.add(Calendar.MONTH, 12);
            cert.setValidNotAfter(calendar.getTime());
            // caCert chooses between two KeyUsage bit values, one for the root certificate and one
            // for issued certificates.
            KeyUsage keyUsage;

            // Root certificates handling
            if (caCert) {
                keyUsage = new KeyUsage(97);
            } else {
                // Issued end-user certificates
                keyUsage = new KeyUsage(17);
            }
            cert.addExtension(keyUsage);

            cert.sign(signatureAlgorithm, issuerKey);
        }
        catch (CertificateException c) {
            // Each of these failures is printed and null is returned instead of a certificate, so
            // the caller gets no exception from this method.
            System.out.println("CertificateException: " + c.getMessage());
            return null;
        }
        catch (InvalidKeyException ik) {
            System.out.println("InvalidKeyException: " + ik.getMessage());
            return null;
        }
        catch (NoSuchAlgorithmException nsa) {
            System.out.println("NoSuchAlgorithmException: " + nsa.getMessage());
            return null;
        }
        catch (X509ExtensionException x) {
            System.out.println("X509ExtensionException: " + x.getMessage());
            return null;
        }

        return cert;
    }

    /**
     * These are certificate type codes. SERVER_CERT_TYPE takes the DSS value 2, which also sizes
     * the certificate chain in createAndStoreCertificate.
     */
    static final int DH_SERVER_CERT = 1;
    static final int DSS_SERVER_CERT = 2;
    static final int SERVER_CERT_TYPE = DSS_SERVER_CERT;
}

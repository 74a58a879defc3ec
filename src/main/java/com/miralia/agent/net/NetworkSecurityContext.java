package com.miralia.agent.net;

import iaik.security.ssl.SSLClientContext;
import iaik.security.ssl.SSLServerContext;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * Interface defining the network security context of a platform.
 */
public interface NetworkSecurityContext {

    /**
     * ConnectionManager gives one context to its ConnectionContainer and to every
     * ConnectionAcceptor, so one implementation serves both outgoing and incoming connections.
     */
    public boolean         isTrustedServer();
    public PrivateKey      getNetworkPrivateKey();
    public X509Certificate[] getNetworkCertificateChain();
    public X509Certificate[] getNetworkHomeCertificateChain();
    public X509Certificate[] getTrustedServerCACertificates();

    /** 
     * Add the SSL CL parameters for a server to server connection, WITHOUT clientauth.
     * These parameters include server certificate chain,  and this 
     * site's private key. See the iaik.security.ssl.* document for details.
     * @param sslContext An SSLClientContext whose default parms are overridden
     *        for this connection
     */
    public void initSSLClientContext(SSLClientContext sslContext);

    /** 
     * Add the SSL CL parameters for a server to server connection, WITH clientauth.
     * These parameters include server certificate chain, required client 
     * certificate chain, and this site's private key. See the iaik.security.ssl.* 
     * document for details.
     * @param sslContext An SSLServerContext whose default parms are overridden
     *                   for this connection
     */
    public void initSSLServer2ServerContext(SSLServerContext sslContext);

    /**
     * Add the SSL CL parms necessary for a home to server connection.
     * @param sslContext An SSLServerContext whose default parms are overridden
     *                   for this connection
     */
    public void initSSLHome2ServerContext(SSLServerContext sslContext);
    /**
     * Outgoing connections use the client context. Incoming connections use one of two server
     * contexts, and only server-to-server requires client authentication.
     */
    public SSLServerContext getServer2ServerContext();
    public SSLServerContext getHome2ServerContext();
    public SSLClientContext getClientContext();
}

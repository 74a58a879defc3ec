/*
 * Describes one remote endpoint (host name, port and resolved address) and gives it two hashtable
 * key objects. ByName matches on host name plus port and ByAddr on address plus port. A caller can
 * store a Connection under both keys and find it again from either the name or the address. Both
 * keys read the outer instance's fields each time they are hashed or compared.
 */
package com.miralia.agent.net;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class ConnectionMetaInformation {

    /**
     * The hostname of the host to which the Connection is connected
     */
    String remoteHostName;

    /**
     * The port on the remote server where the route connects
     */
    int remotePort;

    /**
     * The inetaddress of the remote host
     */
    InetAddress remoteAddress;

    class ByAddr {
        public int hashCode() {
            // XOR of the address hash and the port; keys that are equal always share the same
            // address and port, so they hash alike.
            return remoteAddress.hashCode() ^ remotePort;
        }

        public boolean equals(Object o) {
            // Comparing classes keeps a ByAddr from ever equalling a ByName, even for the same
            // endpoint.
            if (o.getClass() == getClass()) {
                ByAddr b = (ByAddr)o;
                return ConnectionMetaInformation.this.remotePort == b.getRemotePort()
                    && ConnectionMetaInformation.this.remoteAddress.equals(b.getRemoteAddress());
            }
            else {
                return false;
            }
        }

        public int getRemotePort() {
            return remotePort;
        }

        public InetAddress getRemoteAddress() {
            return remoteAddress;
        }

        public ConnectionMetaInformation getMetaInformation() {
            return ConnectionMetaInformation.this;
        }
    }

    /**
     * Built during field initialisation, before the constructor sets the fields. This works
     * because the key reads them only later, when it is hashed or compared.
     */
    ByAddr byAddr = new ByAddr();
    ByAddr getByAddr() { return byAddr; }

    class ByName {
        public int hashCode() {
            return remoteHostName.hashCode() ^ remotePort;
        }

        public boolean equals(Object o) {
            if (o.getClass() == getClass()) {
                ByName b = (ByName)o;
                return ConnectionMetaInformation.this.remotePort == b.getRemotePort()
                    && ConnectionMetaInformation.this.remoteHostName.equals(b.getRemoteHostName());
            }
            else {
                return false;
            }
        }

        public int getRemotePort() {
            return remotePort;
        }

        public String getRemoteHostName() {
            return remoteHostName;
        }

        public ConnectionMetaInformation getMetaInformation() {
            return ConnectionMetaInformation.this;
        }
    }

    ByName byName = new ByName();
    ByName getByName() { return byName; }

    ConnectionMetaInformation(String remoteHostName, int remotePort)
        throws UnknownHostException {
        this.remotePort = remotePort;
        this.remoteHostName = remoteHostName;
        // Resolves the name now, so a lookup failure surfaces here as UnknownHostException rather
        // than at connect time.
        remoteAddress = InetAddress.getByName(remoteHostName);
    }

    ConnectionMetaInformation(InetAddress remoteAddress, int remotePort) throws IllegalArgumentException {
        this.remotePort = remotePort;
        this.remoteAddress = remoteAddress;
        // Derives the name from the address, so ByName keys exist for this form too.
        this.remoteHostName = remoteAddress.getHostName();
        if (remoteHostName == null) {
            throw new IllegalArgumentException("Attempt to connect to a local address");
        }
    }
}

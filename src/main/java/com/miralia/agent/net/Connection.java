package com.miralia.agent.net;

import com.miralia.agent.Agent;
import com.miralia.agent.AgentSummary;
import com.miralia.agent.Location;
import com.miralia.agent.Owner;
import com.miralia.agent.OwnerID;
import com.miralia.agent.UniverseConstants;
import com.miralia.agent.classmanager.IncorrectHashException;
import com.miralia.agent.classmanager.IncorrectSignatureException;
import com.miralia.agent.classmanager.JarClassLoader;
import com.miralia.agent.classmanager.JarFileId;
import com.miralia.agent.classmanager.JarFileManager;
import com.miralia.agent.classmanager.JarIdFile;
import com.miralia.agent.net.stream.Command;
import com.miralia.agent.net.stream.TATPDataInputStream;
import com.miralia.agent.net.stream.TATPDataOutputStream;
import com.miralia.util.LogTopic;
import com.miralia.util.Queue;
import com.miralia.util.SecureRandomFactory;

import iaik.security.ssl.SSLClientContext;
import iaik.security.ssl.SSLSocket;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.NotSerializableException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This is the main class for connection level operations.<br>
 */

public class Connection implements Runnable {

/**
 * A debug log topic
 */

private static LogTopic debug = new LogTopic ("transport.Connection");

private static final short VERSION_MAJOR = 2;
private static final short VERSION_MINOR = 1;
private static final short VERSION_MINACCEPT_MAJOR = 1;
private static final short VERSION_MINACCEPT_MINOR = 26;

private static final int SOCK_TIMEOUT = (int)UniverseConstants.getInstance().getConnectionTimeout();
private static final long QUEUE_TIMEOUT = UniverseConstants.getInstance().getConnectionTimeout();

/**
 * The SSL client context used when connecting outward.
 */

private SSLClientContext clientContext;

/**
 * The parent ConnectionManager (and indeed the interface to
 * outer parts of the program)
 */

ConnectionManager parent;

/**
 * The stream associated with all reading from a socket
 */

TATPDataInputStream sIn = null;

/**
 * The stream associated with all writing to a socket
 */

TATPDataOutputStream sOut = null;

/** 
 * A Thread encapsulating the reader from the socket
 */

ReassignableThread inputThread = new ReassignableThread ();

/**
 * Active or passive connection ? Latter is defined as starting
 * an incoming (inbound) connection.
 */

boolean initiative;

/**
 * Signals if we're still actively talking
 */

boolean busy;

/**
 * The queue out of where commands are served in active connection
 */

Queue workQueue = new Queue ("Connection");

/**
 * The socket of this connection
 */

SSLSocket assocSocket;

/**
 * If connected
 */

boolean connected;

/**
 * The last time did we do an action that required action
 * from the other party
 */

long lastActive;

/**
 * Indicates if we're currently transfering data.
 */

boolean transfering;

/**
 * A connection comes with empty socket
 */

public void initPassive (SSLSocket assocSock)
{
        if (assocSock == null) {
                throw new NullPointerException ("assocSock");
        }

        if (busy) throw new IllegalStateException ("Cannot reinit a connection that is already connected");

        initiative = false;
        assocSocket = assocSock;
        connected = true;

        inputThread.setTarget (this);
        busy = true;
        inputThread.start ();
}

/**
 * A connection can also go out actively, with the idea
 * that we're initiative when sending a bunch of locations.
 */

public void initActive ()
{
        if (busy) throw new IllegalStateException ("Cannot reinit a connection that is already busy");

        initiative = true;
	assocSocket = null;
	connected = false;

        inputThread.setTarget (this);
        busy = true;
        inputThread.start ();
}

/**
 * Returns the address belonging to the remote host,
 * or null when there is no socket.
 */

public InetAddress getRemoteAddress ()
{
        if (assocSocket != null) return assocSocket.getInetAddress();
        else return null;
}

/**
 * Returns the port number on the remote machine that
 * belongs to the current connection, or -1 when there
 * is no socket.
 */

public int getRemotePort ()
{
        if (assocSocket != null) return assocSocket.getPort();
        else return -1;
}

/**
 * Does nothing.
 */

public void reject (InputStream i, OutputStream o, int version)
{
}

/**
 * Tells wether a connection is an active one (initiated locally)
 */

public boolean isActiveConnection ()
{
        return initiative;
}

/**
 * Tells wether a connection is a passive one (initiated remotely)
 */

public boolean isPassiveConnection ()
{
        return !initiative;
}

/**
 * Tells you if we're actively transfering data to/from the other side.
 */

public boolean isTransfering ()
{
        return transfering;
}

/**
 * Wether the connection is busy. A connection can only be
 * reinitialized when it is not busy.
 */

public boolean isBusy ()
{
        return busy;
}

/**
 * Tells you wether the connection can be initialized.
 * A connection can be reinitialized when it is not
 * busy, and the associated thread is not running.
 */

public boolean isInitializable ()
{
        return !busy && !inputThread.isRunning();
}

/**
 * Returns the thread your connection runs in.
 */

public ReassignableThread getThread ()
{
        return inputThread;
}

/**
 * Returns your work queue. This is here for people who
 * want to enter workitems, e.g. the ConnectionManager
 */

public Queue getWorkQueue ()
{
        return workQueue;
}

/**
 * This initializes the in- and output streams
 * to the other side and performs the handshake.
 * It requires a socket.
 */

public void initialize () throws IOException, GeneralSecurityException
{
        treatSocket (assocSocket);

        sIn = new TATPDataInputStream (assocSocket.getInputStream());
        sOut = new TATPDataOutputStream (assocSocket.getOutputStream());

        // Handshake
	handshake();
}

/**
 * Connects to at a given address and port. A port
 * of -1 selects the default server port.
 */

void connect (String host, int port) throws IOException, GeneralSecurityException
{
        // Safe dropback to the default server port
        if (port == -1) port = UniverseConstants.getInstance().getServerPortNumber();

        assocSocket = new SSLSocket (host,port,clientContext);
        treatSocket (assocSocket);

        sIn = new TATPDataInputStream (assocSocket.getInputStream());
        sOut = new TATPDataOutputStream (assocSocket.getOutputStream());

	connected = true;

	//We now try to handshake TATP versions in initialize()
	initialize();
	
	debug.println ("Connected to " + host + " at port " + port);
}

public void run ()
{
    // Any failure removes the connection
    try
    {
        runInternal ();
    } catch (Throwable t)
    {
        t.printStackTrace();
        parent.getWorkQueue().enter (new WorkItem (WorkItem.REMOVE_CONNECTION, this));
        terminate ();
    }
}

/**
 * Routine that should perform the execution and immediately after the termination
 * set busy to false.
 */

private void runInternal ()
{
        try
        {
                // Initialize here when the socket is already there
				if (connected)
                {
                        try
                        {
                                initialize();
                        } catch (IOException e)
                        {
                                debug.println ("Closing connection because: " + e);
								parent.getWorkQueue().enter (new WorkItem (WorkItem.REMOVE_CONNECTION, this));
                                terminate ();
                                return;
                        } catch (GeneralSecurityException e)
                        {
                                debug.println ("Closing connection because: " + e);
								parent.getWorkQueue().enter (new WorkItem (WorkItem.REMOVE_CONNECTION, this));
                                terminate ();
                                return;
                        }
                }

                if (initiative) runActive ();
                else runPassive ();
        }
        finally
        {
                busy = false;
        }
}

void runPassive ()
{
        Command command = new Command ();

        debug.println ("Running passive");

        try
        {
        while (true)
        {
                try
                {
                        transfering = false;
                        setSocketTimeOut (true);
						sIn.readCommand (command);
                        setSocketTimeOut (false);

                        lastActive = System.currentTimeMillis ();
                        transfering = true;
                } catch (InterruptedIOException e)
                {
                        debug.println ("Timeing out passive connection after " + (((System.currentTimeMillis() - lastActive)/1000)) + " seconds.");
                        parent.getWorkQueue().enter (new WorkItem (WorkItem.REMOVE_CONNECTION, this));
                        terminate ();
                        return;
                } catch (EOFException e)
                {
                        debug.println ("Other side closed the connection after I waited " + (((System.currentTimeMillis() - lastActive)/1000)) + " seconds.");
                        parent.getWorkQueue().enter (new WorkItem (WorkItem.REMOVE_CONNECTION, this));
                        terminate ();
                        return;
                }

                switch (command.getCommand())
                {
                case Command.CLOSE_CONNECTION:
                        // Close command
                        debug.println ("Received close command, closing connection");
                        parent.getWorkQueue().enter (new WorkItem (WorkItem.REMOVE_CONNECTION, this));
                        terminate ();
                        return;
                case Command.TRANSFER_AGENT:
                        // Put agent
                        receiveAgent ();
                        break;
                case Command.REQUEST_AGENTS:
                        // Request agents
                        receiveRequestAgents ();
                        break;
                default:
                        debug.println ("Command not understood: " + command);
                        debug.println ("Stream closed");

                        parent.getWorkQueue().enter (new WorkItem (WorkItem.REMOVE_CONNECTION, this));
                        terminate ();
                        return;
                }
	    }
        }
        catch (Exception e)
        {
                debug.println ("Entering REMOVE_CONNECTION into queue because of error " + e);
                e.printStackTrace ();

                // Network comm interrupted
                if (e instanceof CommException) {
                        Throwable t = ((CommException)e).getRootCause();
                        if (t != null) {
                                debug.println ("The root cause was:");
                                t.printStackTrace();
                        }
                }

                parent.getWorkQueue().enter (new WorkItem (WorkItem.REMOVE_CONNECTION, this));
                terminate ();
        }
}

/**
 * Serves the work items entered into the work queue of an
 * outgoing connection.
 */

void runActive ()
{
        WorkItem ticket;
        Location loc;

        while (true)
        {
            Object o = null;

            try
            {
                transfering = false;

                // We can wait for it no more than the timeout
                o = workQueue.retrieve (QUEUE_TIMEOUT);
                transfering = true;
            } catch (InterruptedException e)
            {
                continue;
            } catch (InterruptedIOException e)
            {
                debug.println ("Timeing out active connection after " + (((System.currentTimeMillis() - lastActive)/1000)) + " seconds.");
                parent.getWorkQueue().enter (new WorkItem (WorkItem.REMOVE_CONNECTION, this));
                continue;
            }

            lastActive = System.currentTimeMillis ();

            if (!(o instanceof WorkItem)) {
                // Operation undefined .. skip ..
                continue;
            }

            // Command execution, notification 
            ticket = (WorkItem)o;

            try
            {
                switch (ticket.getCommand())
                {
                case WorkItem.SEND_AGENT: 
                        // Send agent
                        {
                                loc = (Location)ticket.getArg1();
                                Object obj = ticket.getArg2();

                                if (!connected)
                                {
                                        try {
                                                connect (loc.getHostName(),loc.getPort());    
										} catch (EOFException e) {
                                                throw new ConnectException ("SSL handshake failed");
                                        }
                                }

                                sendAgent (loc, obj);
                                ticket.markFinished ();
                        }
                        
                        break;
                case WorkItem.REQUEST_AGENTS:
                        // Request agents
                        loc = (Location)ticket.getArg1();
                        Owner own = (Owner)ticket.getArg2();

                        if (!connected)
                        {
                                try {
                                        connect (loc.getHostName(),loc.getPort());    
									} catch (EOFException e) {
                                        throw new ConnectException ("SSL handshake failed");
                                }
                        }

                        //Tell my ticket the result
                        ticket.setResult (new Integer(sendRequestAgents (loc,own,(String)ticket.getArg3())));
                        ticket.markFinished ();
                        break;
                case WorkItem.TERMINATE: 
                        // Terminate connection
                        terminate ();
                        ticket.markFinished ();
                        // That's all folks
                        return;
                default:
                        ticket.setException (new NoSuchMethodException
                                ("[Connection] WorkItem." + ticket.getCommand()));
                        ticket.markFinished ();
                }

            } catch (Exception e)
            {
                // A protocol error (error at application level)
                ticket.setException (e);
                ticket.markFinished ();
                debug.println ("Entering REMOVE_CONNECTION into queue because of error " + e);
                e.printStackTrace ();

                // Network comm interrupted or error parameters given
                if (e instanceof CommException) 
                {
                        Throwable t = ((CommException)e).getRootCause ();
                        if (t != null)
                        {
                            debug.println ("The root cause was:");
                            t.printStackTrace ();
                        }
                }

                parent.getWorkQueue().enter (new WorkItem (WorkItem.REMOVE_CONNECTION, this));

                terminate ();
            } // Catch
        } // While
}

/**
 * Rejects all work items until a terminate command arrives.
 */

void runRejectWorkQueue ()
{
        while (true)
        {
            Object o = workQueue.retrieve ();

            if (!(o instanceof WorkItem)) continue;

            WorkItem ticket = (WorkItem)o;
            try
            {
                switch (ticket.getCommand())
                {
                    case WorkItem.TERMINATE: 
                        // Terminate connection
                        terminate ();
                        ticket.markFinished ();
                        return;
                    default:
                        ticket.setException (new CommException ("Connection cannot currently accept commands"));
                        ticket.markFinished();
                }
            } catch (Exception e)
            {
                ticket.setException (e);
                ticket.markFinished();
            }
        }
}

/**
 * Closes the streams and the socket, ignoring errors.
 */

void terminate ()
{
        if (sIn != null) {
                try {sIn.close();} catch (IOException e) { }
        }

        if (sOut != null) {
                try {sOut.close();} catch (IOException e) { }
        }

        if (assocSocket != null) {
                try {assocSocket.close();} catch (IOException e) { }
        }
}

/**
 * Sends an agent to the other side
 */

public void sendAgent (Location remLoc, Object arg)
        throws IOException
{
    Command command = new Command ();
    // Put agent
    command.setCommand (Command.TRANSFER_AGENT);

    sOut.writeCommand (command);

    sendObjectAndJarFile (arg);

    sOut.writeLocation (remLoc);

    sOut.flush ();
}

// HELP functions

public void receiveAgent () throws IOException
{
        Command command = sIn.readCommand ();

        // Expecting a transfer object subcommand
        if (command.getCommand() != Command.TRANSFER_OBJECT) {
                throw new CommException ("Expected TRANSFER_OBJECT subcommand, found command " + command.getCommand());
        }

        Object obj = receiveObjectAndJarFile ();
        Location loc;

        loc = sIn.readLocation();

        parent.logAgentMove ("PUT",loc,(Agent)obj, getRemoteAddress(), 0);

        // Receive agent
        parent.getWorkQueue().enter (new WorkItem (WorkItem.DISPATCH_AGENT,loc,obj));
}

/**
 * Requests the agents of an owner from the other side and
 * answers its authentication challenge. A failing challenge
 * response is thrown as a CommException.
 */

public int sendRequestAgents (Location realLoc, Owner own, String requestFile) 
        throws IOException, GeneralSecurityException
{
        Command command = new Command ();
        // Request agents
        command.setCommand (Command.REQUEST_AGENTS);
        
        sOut.writeCommand (command);
        sOut.writeLocation (realLoc);
        sOut.writeOwnerID (own.getOwnerID());

        sOut.flush ();

        // Reply to the challenge, signing with the owner's private key
        try {
            debug.println ("Responding to authentication challenge...");
            respondToChallenge (own);
            debug.println ("Just responded to challenge");
        }
        catch (GeneralSecurityException ex) {
            ex.printStackTrace ();
            throw new CommException (ex);
        }

        // -1 means the request failed
        int len = sIn.readInt ();

        if (len == -1)
        {
                //Information about what is wrong is given
                String message = sIn.readInformation();
                debug.println ("I couldn't get my agents because, " + message);
                throw new CommException (message);
        } else {
                debug.println ("There where " + len + " agents for me.");
        }

        Object arg;
        
        for (int i = 0; i < len; i++)
        {
            command = sIn.readCommand ();

            if (command.getCommand() != Command.TRANSFER_OBJECT)
            {
                        throw new CommException ("Expected TRANSFER_OBJECT subcommand, found command " + command.getCommand());
            }

            arg = receiveObjectAndJarFile ();

            // Receive agent
            parent.getWorkQueue().enter (new WorkItem (WorkItem.DISPATCH_AGENT,requestFile,arg));
        }

        return len;
}

private void respondToChallenge (Owner own) throws IOException, GeneralSecurityException
{

    Signature sgn;
    PrivateKey pKey;
    byte cResp [];

    KeyFactory kf;

    PKCS8EncodedKeySpec pkSpec = new PKCS8EncodedKeySpec (own.getPrivKeyBytes());
    debug.println ("Got privkey spec");
    
    kf = KeyFactory.getInstance ("DSA","IAIK");
    debug.println ("Got keyfactory");

    pKey = kf.generatePrivate (pkSpec);
    debug.println ("Got private key");

    {
        sgn = Signature.getInstance ("SHA1withDSA","IAIK");
    }

    debug.println ("Got signature object");

    sgn.initSign (pKey);
    debug.println ("Initialized signature algorithm");

    byte c[] = sIn.readChallenge ();

    debug.println ("Read the challenge from the stream");

    // Now take the nonce and respond it, signing with us!
    sgn.update (c);
    cResp = sgn.sign ();

    debug.println ("Signed the challenge");

    sOut.writeChallengeResponse (cResp);
    sOut.flush ();

    debug.println ("Ready signing and responding to the challenge");
}

public void receiveRequestAgents () throws IOException
{
        Location realLoc = sIn.readLocation ();
        OwnerID oid = sIn.readOwnerID ();

        try
        {
            if (!generateChallenge (oid)) {
                debug.println (oid.toString() + " failed the challenge!");
                sOut.writeInt(-1);
                sOut.writeInformation ("You failed the security challenge!");
                sOut.flush ();
                return;
            }
            else debug.println (oid.toString() +  " passed the challenge!");
        }
        catch (GeneralSecurityException ex)
        {
            ex.printStackTrace ();
            sOut.writeInt (-1);
            sOut.writeInformation (ex.toString());
            sOut.flush ();
            return;
        }

        RequestAgentsHandler handler =
                parent.getRequestAgentsHandler();

        if (handler == null)
        {
                sOut.writeInt (-1);
                sOut.writeInformation ("No handler for RequestAgent commands available");
                sOut.flush ();
                return;
        }

        Vector returnBuffer;
        try {
                returnBuffer = handler.handleRequestAgents (realLoc, oid);
        } catch (Exception ex) {
                sOut.writeInt (-1);
                sOut.writeInformation (ex.toString());
                ex.printStackTrace ();
                sOut.flush ();
                return;
        }

        byte[] agentTransferBuffer = null;

        // The buffer holds triples of jar file id, summary and agent bytes
        int nrOfAgents = returnBuffer.size() / 3;

        try
        {
            sOut.writeInt (nrOfAgents);
            sOut.flush ();
        } catch (IOException e) {
            // Put the agents back to the handler for delivery later on

            Enumeration enumeration = returnBuffer.elements();

            while (enumeration.hasMoreElements()) {
                JarFileId jID = (JarFileId)enumeration.nextElement();

                AgentSummary summary = (AgentSummary) enumeration.nextElement();

                agentTransferBuffer = (byte [])enumeration.nextElement();

                handler.putBackAgent (realLoc, bytesToAgent (jID, agentTransferBuffer));
            }

            throw e;
        }

        Enumeration enumeration = returnBuffer.elements();
        JarFileId sentID = null;
        while (enumeration.hasMoreElements()) try {
            JarFileId jID = sentID = (JarFileId)enumeration.nextElement();

            AgentSummary summary = (AgentSummary) enumeration.nextElement();

            agentTransferBuffer = (byte [])enumeration.nextElement();

            sendObjectAndJarFile (jID,agentTransferBuffer);

            parent.logAgentMove ("GET", realLoc, summary, getRemoteAddress(), 0);
        } catch (IOException e)
        {
                // Put the agent that failed and the remaining agents back to the handler
                handler.putBackAgent (realLoc, bytesToAgent (sentID, agentTransferBuffer));
                while (enumeration.hasMoreElements()) {
                    JarFileId jID = (JarFileId)enumeration.nextElement();

                    AgentSummary summary = (AgentSummary) enumeration.nextElement();

                    agentTransferBuffer = (byte [])enumeration.nextElement();

                    handler.putBackAgent (realLoc, bytesToAgent (jID, agentTransferBuffer));
                }

                throw e;
        }
}

private Agent bytesToAgent (JarFileId id, byte[] result) throws IOException {

        try {
                JarClassLoader c = JarFileManager.getSystemJarFileManager ().getClassLoader (id);

                // The stored bytes are the plain serialized agent, without the stream's object tag.
                return (Agent)TATPDataInputStream.fromSerialized (result, c);
        }
        catch (ClassNotFoundException e) {
                e.printStackTrace ();

                throw new IOException ("Error occured while trying to convert byte[] to Agent.");
        }
}       

private boolean generateChallenge (OwnerID oid) throws IOException, GeneralSecurityException
{
    // So we have to generate a challenge

    Signature sign;
    KeyFactory kf;
    PublicKey pubKey;

    long timeStamp;
    double random;


    // Put the nonce together, using the time and a SecureRandom
    timeStamp = new Date().getTime ();
    random = SecureRandomFactory.getSecureRandom().nextDouble ();

    ByteArrayOutputStream baos = new ByteArrayOutputStream ();
    DataOutputStream os = new DataOutputStream (baos);

    os.writeLong (timeStamp);
    os.writeDouble (random);

    byte[] array = baos.toByteArray();

    sOut.writeChallenge(array);
    sOut.flush();

    byte[] responses = sIn.readChallengeResponse();

    kf = KeyFactory.getInstance ("DSA");

    X509EncodedKeySpec ks = new X509EncodedKeySpec (oid.getPubKeyBytes());
    pubKey = kf.generatePublic (ks);

    sign = Signature.getInstance("SHA1withDSA");
    sign.initVerify (pubKey);

    sign.update (array);

    return sign.verify (responses);
}

/**
 * Lets the parent prepare the socket
 */
private void treatSocket (SSLSocket sock) {
        parent.treatSocket (sock);
}

// Socket timeouts are not set on Linux
private void setSocketTimeOut (boolean val)
{
        if (System.getProperty("os.name").indexOf("Linux") == -1)
        {
            try { assocSocket.setSoTimeout ((val ? SOCK_TIMEOUT : 0)); } catch (IOException e) { }
        }
}

/**
 * Transfers the object and its jar file if neccesary
 * @param obj      the agent to be transfered, loaded by a JarClassLoader
 */

void sendObjectAndJarFile (Object obj)
    throws IllegalArgumentException, IOException, CommException
{
    byte[] file;

    try {
        file = TATPDataOutputStream.toSerialized(obj);
    } catch (NotSerializableException e) {
        debug.println ("Object to send is not serializable, throwing exception");
        throw e;
    }

    ClassLoader loader = obj.getClass().getClassLoader();

    // NOTE: it is probably a hack to require the object to be loaded
    // by the JarClassLoader in order to be transferrable
    if (!(loader instanceof JarClassLoader)) throw

    new IllegalArgumentException ("Can only transfer objects with a " +
                                      "class that is loaded by JarClassLoader, not with " + ((loader != null)? loader.getClass().getName() : "<system>"));

    JarFileManager.getSystemJarFileManager ();
    sendObjectAndJarFile (((JarClassLoader) loader).getJarFileId(), file);
}

/**
 * Transfers the serialized object and its jar file if neccesary
 * @param fileId  the id of the jar file of the object
 * @param file    the serialized object
 */
void sendObjectAndJarFile (JarFileId fileId, byte[] file)
    throws IllegalArgumentException, IOException, CommException
{
        JarFileManager mList = JarFileManager.getSystemJarFileManager ();
        
        JarIdFile idl = mList.findJarFile (fileId);

        JarFileId respId = idl.findId ("SHA-1");

        // Also mandatory SHA-1
        if (respId == null) throw new RuntimeException ("Mandatory SHA-1 id not present for " + idl);

        // You will transfer an agent OBJECT

        Command command = new Command ();
        command.setCommand (Command.TRANSFER_OBJECT);

        sOut.writeCommand (command);
        sOut.writeJarFileId (respId);
        sOut.writeObject (file);

        sOut.flush ();

        // The response may be a request for the jarfile as such

        if (!sIn.readAcknowledgement())
        {
                debug.println ("Other side is requesting jarfile, sending...");
                
                byte[] jarContent = mList.readJarFile (respId);

                sOut.writeByteArray (jarContent);
                sOut.flush ();

                if (!sIn.readAcknowledgement())
                {
                        String reason = sIn.readInformation();
                        debug.println ("Failed to transport jarfile, because it was not accepted, reason being: " + reason + ", id = " + respId);
                        throw new CommException (reason);
                }
        }

        if (!sIn.readAcknowledgement())
        {
                debug.println ("Failed to transport object");
                
                throw new CommException ("Object wasn't accepted by the other end");
        }
}

/**
 * Receives the serialized bytes of the object and its jar file if needed
 * @return the received object
 */
Object receiveObjectAndJarFile ()
    throws IllegalArgumentException, IOException, CommException
{
        JarFileManager mList = JarFileManager.getSystemJarFileManager ();

        JarFileId respId = sIn.readJarFileId ();

        byte[] objData;
        Object obj;

        JarClassLoader f = mList.getClassLoader (respId);

        if (f == null) {
            debug.println ("Jarfile not present, requesting from other side.");

            sOut.writeAcknowledgement (false);
            sOut.flush ();

            objData = sIn.readObjectBytes ();
            byte[] jarContent = sIn.readByteArray();

            // Install it within myself

            try {
                respId = mList.enterRemoteJarFile (new ByteArrayInputStream (jarContent),
                    respId.getName(), respId.getVersion(),
                    respId.getHashAlgorithm(), respId.getHashCode(),
                    respId.getSignatureName(), respId.getSignature());
            } catch (IncorrectHashException e) {
                sOut.writeAcknowledgement (false);
                sOut.writeInformation ("Calculated hashcode not same as advertised hashcode");
                sOut.flush ();

                throw new CommException (e);
            } catch (IncorrectSignatureException e) {
                sOut.writeAcknowledgement (false);
                sOut.writeInformation ("The signature on the jarfile was not correct: " + respId);
                sOut.flush ();

                throw new CommException (e);
            } catch (NoSuchAlgorithmException e) {
                sOut.writeAcknowledgement (false);
                sOut.writeInformation ("Unsupported hashing algorithm used in advertisement");
                sOut.flush ();

                throw new CommException (e);
            } catch (IOException e) {
                sOut.writeAcknowledgement (false);
                sOut.writeInformation ("Server error");
                sOut.flush ();

                throw new CommException (e);
            }

            f = mList.getClassLoader (respId);

            if (f == null) {
                sOut.writeAcknowledgement (false);
                sOut.flush ();

                throw new CommException ("Classloader could not be obtained even after " +
                                             "succesful enterRemoteJarFile on JarFileManager");
            }

            sOut.writeAcknowledgement (true);
            sOut.flush ();
        }
        else {
                sOut.writeAcknowledgement (true);
                sOut.flush ();

                objData = sIn.readObjectBytes();
        }

        try {
                obj = TATPDataInputStream.fromSerialized (objData,f);
        } catch (ClassNotFoundException e) {
                sOut.writeAcknowledgement (false);
                sOut.writeInformation ("Agent contains a class that's not in the JarFile");
                sOut.flush ();

                debug.println ("Oops - Agent contains a class that's not in the JarFile");
                debug.println ("\tClassloader: " + f.toString());
                debug.println ("\t" + e.toString());
                
                throw new CommException (e);
        } catch (IOException e) {
                e.printStackTrace();
                sOut.writeAcknowledgement (false);
                sOut.writeInformation ("De-serialization exception");
                sOut.flush ();

                throw new CommException (e);
        }

        sOut.writeAcknowledgement (true);
        sOut.flush ();

        return obj;
}

/**
 * Test version number
 */

private void handshakeVersion () throws IOException {
        sOut.writeVersion (VERSION_MAJOR, VERSION_MINOR);
        sOut.flush ();

        int version = sIn.readVersion ();
        int major = version >>> 0x10;
        int minor = version & 0xffff;

        if (major >= VERSION_MINACCEPT_MAJOR && !(major == VERSION_MINACCEPT_MAJOR
            && minor < VERSION_MINACCEPT_MINOR))
        {
                // Great, we cool
        }
        else
        {
                // Close connection
                Command command = new Command ();
                command.setCommand (Command.CLOSE_CONNECTION);
                sOut.writeCommand (command);
                sOut.flush ();

                debug.println ("Rejecting connection with incompatible version " + major + "." + minor);

                throw new IOException ("Remote end has incompatible version");
        }
}

/**
 * Performs the handshake with the other side.
 */

public void handshake () throws IOException, GeneralSecurityException {
        handshakeVersion ();
}
/**
 * Simple Constructor method. Sets our parent for remote actions, such as shutting down the connection
 * securely, even when we're actually not in those methods.
 */

public  Connection (ConnectionManager prnt, NetworkSecurityContext context)
{
        parent = prnt;

        clientContext = context.getClientContext();
}

}

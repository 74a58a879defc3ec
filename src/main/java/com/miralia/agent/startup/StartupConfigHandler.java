/*
 * Receives SAX callbacks for the startup configuration and builds named class loaders and named
 * DSA public keys, kept in two tables that the constructor passes to ClassLoaders and PublicKeys.
 * The public-key and jarcache elements take effect as soon as they start. A classloader or
 * create-object element opens a definition object; until its end tag, nested start and end tags
 * are forwarded to it, and the end tag calls its finish and clears it. Elements must arrive
 * between startDocument and endDocument.
 */
package com.miralia.agent.startup;

import com.miralia.agent.classmanager.JarFileId;
import com.miralia.agent.classmanager.JarFileManager;
import com.miralia.util.ClassLoaders;
import com.miralia.util.PublicKeys;

import java.io.File;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Hashtable;

import org.xml.sax.AttributeList;
import org.xml.sax.DocumentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class StartupConfigHandler implements DocumentHandler
{
    Locator docLocator;
    boolean inDocument;
    /**
     * Keys are lower-cased names, so class loader lookups ignore case; public keys below keep
     * their names as written.
     */
    Hashtable classloaders = new Hashtable();
    Hashtable publicKeys = new Hashtable();
    XmlClassLoaderDef classloaderDef;
    XmlCreateObjectDef createObjectDef;
    String[] cmdArgs;


    public void startDocument() throws SAXException
    {
        inDocument = true;

    }

    public void endDocument() throws SAXException
    {
        if (inDocument == false) {
            throw new SAXException("Illegal state, endDocument() before startDocument()");
        } else {
            inDocument = false;
        }
    }

    /**
     * Returns null when no loader with this name, in any letter case, has been entered yet.
     */
    ClassLoader findClassLoader (String name) {
        return (ClassLoader)classloaders.get(name.toLowerCase());
    }

    void enterClassLoader (String name, ClassLoader cl) {
        classloaders.put(name.toLowerCase(), cl);
    }

    public void setDocumentLocator(Locator docLocator){
        this.docLocator = docLocator;
    }

    public void startElement(String name, AttributeList atts) throws SAXException
    {
        if (inDocument == false) {
            throw new SAXException("Illegal state, element received before startDocument()");
        }
        // An open definition gets every start tag before the top-level names are checked, so even
        // a public-key inside a classloader goes to the definition, which decides whether it is
        // allowed.
        if (classloaderDef != null) {
            classloaderDef.startElement(name, atts);
        } else if (createObjectDef != null) {
            createObjectDef.startElement(name, atts);
        } else if (name.equals("startup-config")) {
            /* IGNORE */
        } else if (name.equals("public-key")) {
            String pkname = atts.getValue("name");
            // The value attribute holds the key as a hex string; the decoded bytes must be an
            // X.509 encoding of a DSA public key, or generatePublic fails and the parse stops with
            // a SAXException.
            byte[] pkvalue = JarFileId.parseHexString(atts.getValue("value"));

            X509EncodedKeySpec spec = new X509EncodedKeySpec(pkvalue);

            try {
                PublicKey key = KeyFactory.getInstance("DSA").generatePublic(spec);
                // A later public-key with the same name replaces the earlier one.
                publicKeys.put(pkname, key);
            } catch (NoSuchAlgorithmException nse) {
                throw new SAXException("Incorrect security provider without DSA"+
                                       " support installed: " + nse);
            } catch (InvalidKeySpecException ikse) {
                throw new SAXException("public-key value is not an X509 encoded"+
                                       " DSA public key: " + ikse);
            }
        } else {
            if (name.equals("classloader")) {
                // The constructor checks the name and parent at once; the loader itself is built
                // only when the end tag reaches finish.
                classloaderDef = new XmlClassLoaderDef(this, atts);
            } else if (name.equals("create-object")) {
                createObjectDef = new XmlCreateObjectDef(this, atts);
            } else if (name.equals("jarcache")) {
                String jcdir = atts.getValue("dir");

                if (jcdir != null) {
                    JarFileManager.setSystemCacheDirectory(new File(jcdir));
                } else {
                    throw new SAXException("Missing #REQUIRED attribute 'dir'");
                }
            } else {
                throw new SAXException("Uknown element: " + name);
            }
        }
    }

    /**
     * Prints the parser position and the element with its attributes to standard output; it needs
     * setDocumentLocator to have been called, and startElement does not call it.
     */
    public void debugStartElement(String name, AttributeList atts) {
        System.out.println("Docloc: line=" + docLocator.getLineNumber() +
            " column=" + docLocator.getColumnNumber());
        System.out.println("Tag: " + name);
        if (atts.getLength() > 0) {
            System.out.println("Attributes: ");
            for (int i = 0; i < atts.getLength(); i++) {
                System.out.println("    " + atts.getName(i) + "=" +
                    atts.getValue(i) + "[" + atts.getType(i) + "]");
            }
            return;
        }
    }

    public void endElement(String name) throws SAXException
    {
        // finish runs before the field is cleared, so a failing finish leaves the definition set
        // and its exception ends the parse.
        if (name.equals("classloader")) {
            if (classloaderDef == null) {
                throw new SAXException("element was not started " + name);
            }
            classloaderDef.finish();
            classloaderDef = null;
        } else if (name.equals("create-object")) {
            if (createObjectDef == null) {
                throw new SAXException("element was not started " + name);
            }
            createObjectDef.finish();
            createObjectDef = null;
        } else if (name.equals("startup-config")) {
            /* IGNORE */
        } else if (name.equals("public-key") || name.equals("jarcache")) {
            /* IGNORE */
        } else {
            // Any other end tag belongs inside an open definition and is passed to it; with no
            // open definition it is unknown.
            if (classloaderDef != null) {
                classloaderDef.endElement(name);
            } else if (createObjectDef != null) {
                createObjectDef.endElement(name);
            } else {
                throw new SAXException("Unknown end tag: " + name);
            }
        }
    }

    public void characters(char ch[], int start, int length) {
        // characters are ignored
    }

    public void processingInstruction (String target, String data) throws SAXException
    {
        throw new SAXException("Cannot handle processing instruction, " +
            "target = " + target + ", data = " + data);
    }

    public void ignorableWhitespace(char ch[], int start, int length)
    throws SAXException
    {
        /* ignore */
    }


    public StartupConfigHandler(String[] cmdArgs)
    {
        this.cmdArgs = cmdArgs;
        // The tables are handed over while still empty, before parsing adds any entry to them.
        ClassLoaders.setClassLoaders(classloaders);
        PublicKeys.setPublicKeys(publicKeys);
    }
}

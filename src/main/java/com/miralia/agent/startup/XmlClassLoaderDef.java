/*
 * Collects one classloader element of the startup configuration and turns it into a class loader.
 * The constructor takes the name and optional parent from the element's attributes, startElement
 * reads the single nested local-jar-file and, when asked, its signature, and finish enters the jar
 * file in the system JarFileManager and registers the resulting loader with the handler under the
 * name. The handler calls finish at the classloader end tag, so a loader can serve as a parent
 * only for definitions that start after that.
 */
package com.miralia.agent.startup;

import com.miralia.agent.classmanager.IncorrectSignatureException;
import com.miralia.agent.classmanager.JarClassLoader;
import com.miralia.agent.classmanager.JarFileId;
import com.miralia.agent.classmanager.JarFileManager;
import com.miralia.agent.net.stream.TATPDataInputStream;
import com.miralia.util.MiraliaResource;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.xml.sax.AttributeList;
import org.xml.sax.SAXException;

public class XmlClassLoaderDef
{
    String jarFileName;
    String jarFileVersion;
    URL jarFileResource;
    StartupConfigHandler main;
    String name;
    /**
     * Null means the loader is created with this class's own loader as parent.
     */
    ClassLoader parent;
    boolean copy;
    String signatureName;
    /**
     * signatureName and signature stay null when no signature-resource is given, and are passed to
     * enterLocalJarFile either way.
     */
    byte[] signature;

    public void startElement(String name, AttributeList atts) throws SAXException
    {
        if (name.equals("local-jar-file")) {
            String resource;
            // Only one jar is accepted per classloader.
            if (jarFileName != null) {
                throw new SAXException("Duplicate <local-jar-file> in <classloader>");
            }

            resource = atts.getValue("resource");
            jarFileName = atts.getValue("name");
            jarFileVersion = atts.getValue("version");
            String sCopy = atts.getValue("copy");
            String sSigResource = atts.getValue("signature-resource");

            // copy is required and must be exactly "true" or "false".
            if ("true".equals(sCopy)) {
                copy = true;
            } else if ("false".equals(sCopy)) {
                copy = false;
            } else {
                throw new SAXException("'copy' attribute can only have values 'true' or 'false'");
            }

            // The copy check runs first, so a missing copy attribute is reported as a bad copy
            // value rather than as a missing required attribute.
            if ((jarFileName == null) || (jarFileVersion == null) || (resource == null)) {
                throw new SAXException("#REQUIRED attribute for <local-jar-file> missing.");
            }

            // A resource that cannot be resolved stops the parse here rather than later in finish.
            jarFileResource = MiraliaResource.getResource(resource);

            if (jarFileResource == null) {
                throw new SAXException("<local-jar-file> resource '" + resource +
                    "' could not be opened.");
            }

            if (sSigResource != null) {
                loadSignature(sSigResource);
            }
        } else {
            throw new SAXException("Wrong element within <classloader>: "+name);
        }
    }

    public void endElement(String name) throws SAXException
    {
        // The classloader end tag itself goes to the handler, which calls finish instead of this
        // method.
        if (!name.equals("local-jar-file")) {
            throw new SAXException("Wrong closing element within <classloader>: "+name);
        }
    }

    private void loadSignature(String sigresource)
        throws SAXException
    {
        InputStream sigstream =
            MiraliaResource.getResourceAsStream(sigresource);

        if (sigstream == null) {
            throw new SAXException("signature-resource '" + sigresource + "' not found.");
        }

        TATPDataInputStream sigDataIn = new TATPDataInputStream(sigstream);
        try {
            // The stream must start with the tag "Signature" and a version equal to 65536, then
            // hold the signer name and the signature bytes; the version is read only when the tag
            // matches.
            if (sigDataIn.readUTF().equals("Signature") && sigDataIn.readVersion() == 65536) {
                signatureName = sigDataIn.readUTF();
                signature = sigDataIn.readByteArray();
            } else {
                throw new SAXException("Signature resource does not contain a recognizable signature.");
            }
        } catch (IOException ioe) {
            throw new SAXException("IO exception while reading jar signature "+ioe);
        } finally {
            // The stream is closed on every path, and a failure to close is ignored so it cannot
            // replace the result or an earlier exception.
            try {
                sigDataIn.close();
            } catch (IOException ioe) {
            }
        }
    }

    public void finish () throws SAXException
    {
        JarFileManager manager;
        JarFileId id;
        try {
            manager = JarFileManager.getSystemJarFileManager();
            id = manager.enterLocalJarFile(jarFileResource,
                                           jarFileName, jarFileVersion,
                                           signatureName, signature, copy);
            System.err.println("Jarfile entered with id: " + id);
        } catch (IOException ioe) {
            throw new SAXException("Could not create classloader due to IO problem: "
                + ioe.toString());
        } catch (IncorrectSignatureException icse) {
            throw new SAXException("The signature on jarfile "+jarFileName+
                                   " was incorrect");
        }
        JarClassLoader cl;

        if (parent == null) {
            /* Use the loader that loaded this class as the default parent. */
            cl =  manager.getClassLoader(id, this.getClass().getClassLoader());
            System.out.println("ClassLoader " + name + " was created with default parent.");
        } else {
            cl = manager.getClassLoader(id, parent);
            System.out.println("ClassLoader " + name + " was created with parent " + parent);
        }

        // Registering the loader under its name, which the handler lower-cases, lets later
        // definitions name it as their parent.
        main.enterClassLoader(name, cl);
    }

    public XmlClassLoaderDef (StartupConfigHandler main, AttributeList atts) throws SAXException
    {
        this.main = main;
        name = atts.getValue("name");
        if (name == null) {
            throw new SAXException("Missing #REQUIRED attribute 'name'");
        } else if (main.findClassLoader(name) != null) {
            throw new SAXException("Duplicate type ID attribute 'name'");
        }

        String parentName = atts.getValue("parent");

        if (parentName != null) {
            // The parent must come from a classloader element finished earlier in the document.
            parent = main.findClassLoader(parentName);
            if (parent == null) {
                throw new SAXException("No parent classloader named '"+parentName+
                    "' found at this point.");
            }
        } else {
            parent = null;
        }
    }
}

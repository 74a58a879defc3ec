/*
 * Command-line entry point that reads a startup configuration XML file with a SAX parser. main
 * checks that a file name was given, keeps the arguments in a static field and runs the parse
 * inside a privileged block. run passes every argument after the file name on to
 * StartupConfigHandler and reports parse failures on standard error instead of throwing them.
 */
package com.miralia.agent.startup;

import java.security.AccessController;
import java.security.PrivilegedAction;

import org.xml.sax.Parser;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.ParserFactory;

/**
 * The startup configuration class to procces the startup configuration file.
 */
public class StartupConfig implements Runnable
{
    static final String parserClass = "com.microstar.xml.SAXDriver";
    static String[] args;

    public static void main (String args[])
    {
        if (args.length < 1) {
            System.err.println("Please supply xml file with config defination on the command line");
            return;
        }
        StartupConfig.args = args;
        final StartupConfig config = new StartupConfig();

        AccessController.doPrivileged(new PrivilegedAction()
        {
            public Object run()
            {
                config.run();
                return null;
            }
        });

    }

    /**
     * Depends on the static args that main sets: args[0] is the configuration file and the rest,
     * possibly none, become config_args.
     */
    public void run()
    {
        String[] config_args = new String[args.length - 1];
        System.arraycopy(args, 1, config_args, 0, args.length - 1);

        try {
            Parser parser = ParserFactory.makeParser(parserClass);
            parser.setDocumentHandler(new StartupConfigHandler(config_args));
            parser.parse(args[0]);
        } catch (SAXParseException e) {
            if (e.getMessage() == null) {
                System.err.println(e.getClass().getName());
            } else {
                System.err.println(e.toString());
                System.err.println("Ending at line " + e.getLineNumber() +
                    ", col " + e.getColumnNumber());
            }
        } catch (SAXException e) {
            // A SAXException may wrap another exception, and then the wrapped one's stack trace is
            // printed in place of the wrapper's.
            if (e.getException() != null) {
                System.err.println("SAXException wrapped around:");
                e.getException().printStackTrace();
            } else {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }

    }


}

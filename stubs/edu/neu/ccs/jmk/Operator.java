/*
 * Replacement for the JMK build tool's Operator interface (not served by any
 * registry): the form of a command that JMK can run, as SignWholeJarFile implements it.
 */
package edu.neu.ccs.jmk;

import java.io.PrintWriter;

/**
 * A named command that runs with arguments and writes its output to a PrintWriter.
 */
public interface Operator
{
	/** @return the name of the command. */
	public String getName();

	/**
	 * Runs the command.
	 * @param args the arguments.
	 * @param out where the command writes its output.
	 */
	public void exec(String[] args, PrintWriter out) throws CommandFailedException;
}

package com.miralia.toolkit;

import com.miralia.util.ClassLoaders;

/**
 * <code>ClassloaderManager</code> is helper class for classloader handling.
 * This is a singleton.
 * 
 * It gives access to:
 * <ol>
 * 	<li>UI classloader, shared for all UI components.</li>
 * 	<li>Agent classloader parent, you should use this as parent classloader
 * 		when loading other classes from facent.</li>
 * 	<li>Agent classloader.</li>
 * </ol>
 */
public class ClassloaderManager
{
	/**
	 * Keys passed to ClassLoaders.get. Each getter looks its loader up again on every call.
	 */
	protected static final String AGENT_LOADER = "agentloader";
	protected static final String UI_LOADER = "uiloader";
	protected static final String AGENT_PARENT_LOADER = "agentparentloader";
	
	protected static ClassloaderManager instance=null;
	
	/**
	 * Returns the one and only instance for this class.
	 * @return the one and only instance
	 */
	public static ClassloaderManager getInstance()
	{
		// Lazily creates the single instance on first call. The constructor is protected, so other
		// classes in the package or subclasses could still create more.
		if (instance == null)
			instance = new ClassloaderManager();
		
		return instance;
	}
	
	/**
	 * Returns the UI classloader, used by the UI classes.
	 * @return the loader
	 */
	public ClassLoader getUIClassloader()
	{
		return ClassLoaders.get(UI_LOADER);
	}
	
	/**
	 * Returns the agentparent classloader. You should use this classloader
	 * as parent loader of other classloaders in facent.
	 * @return the loader
	 */
	public ClassLoader getAgentParentloader()
	{
		return ClassLoaders.get(AGENT_PARENT_LOADER);
	}
	
	/**
	 * Returns the agent classloader.
	 * @return The loader
	 */
	public ClassLoader getAgentloader()
	{
		return ClassLoaders.get(AGENT_LOADER);
	}
	
	/**
	 * Construct the classloaderManager
	 */
	protected ClassloaderManager()
	{}
}

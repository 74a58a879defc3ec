/*
 * Static checks that throw the unchecked AssertionFailedException, with a default or given
 * message, when a condition fails. Every check funnels into assert_. Equality must hold through
 * equals in both directions. Invariant checks pass silently for null or for objects not
 * implementing Invariant. A collection is homogeneous when each element is an instance of the
 * class, or when every element is null if the class is null.
 */
package com.miralia.util.programming;

import java.util.Collection;
import java.util.Iterator;

public class Assert
{
	public static void assert_(boolean condition) throws AssertionFailedException {
		assert_(condition,"Assertion failed");
	}
					
	public static void assert_(boolean condition, String message) 
								throws AssertionFailedException {
		if (!condition) {
			throw new AssertionFailedException(message);
		}
	}
	
	public static void assertNotNull(Object object) 
								throws AssertionFailedException {
		assertNotNull(object,"Object turned out to be null");
	}
	
	public static void assertNotNull(Object object, String message) 
								throws AssertionFailedException {
		assert_(object != null,message);
	}
	
	public static void assertEqual(Object o1, Object o2) 
								throws AssertionFailedException {
		assertEqual(o1,o2,"Objects are not equal");		
	}
	
	/**
	 * A null o1 throws NullPointerException from equals instead of AssertionFailedException.
	 */
	public static void assertEqual(Object o1, Object o2, String message) 
								throws AssertionFailedException {
		assert_(o1.equals(o2) && o2.equals(o1),message);		
	}
	
	public static void assertNotEqual(Object o1, Object o2) 
								throws AssertionFailedException {
		assertNotEqual(o1,o2,"Objects are equal");		
	}
	
	/**
	 * A null o1 also throws NullPointerException here.
	 */
	public static void assertNotEqual(Object o1, Object o2, String message) 
								throws AssertionFailedException {
		assert_(!(o1.equals(o2) && o2.equals(o1)),message);		
	}

	public static void assertInvariant(Object object) 
								throws AssertionFailedException {
		if (object == null) {
			return;
		}
		if (object instanceof Invariant) {  
			Assert.assert_(((Invariant)object).isInvariant());
		}
	}
	
	public static void assertInvariant(Object object, String message) 
								throws AssertionFailedException {
		if (object == null) {
			return;
		}
		if (object instanceof Invariant) {  
			Assert.assert_(((Invariant)object).isInvariant(), message);
		}
	}
	
	public static void assertHomogeneousCollection(Collection collection, Class clazz) 
								throws AssertionFailedException {
		// A null collection passes without any check.
		if (collection == null) {
			return;
		}
		for (Iterator iter = collection.iterator(); iter.hasNext(); ) {
			if (clazz != null) {
				assert_(clazz.isInstance(iter.next()));
			} else {
				// With no class given, only null elements pass.
				assert_(iter.next() == null);
			}
		}
	}
	
	public static void assertHomogeneousCollection(Collection collection, Class clazz, String message) {
		if (collection == null) {
			return;
		}
		for (Iterator iter = collection.iterator(); iter.hasNext(); ) {
			if (clazz != null) {
				assert_(clazz.isInstance(iter.next()), message);
			} else {
				assert_(iter.next() == null, message);
			}
		}
	}
	
	/**
	 * Protected so the class is not instantiated from outside its package or subclasses.
	 */
	protected Assert() {
		// not allowed
	}
	
}

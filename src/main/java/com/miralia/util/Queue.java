package com.miralia.util;

import java.io.InterruptedIOException;

/**
 * This queue won't throw an exception if full or empty, instead, <br>
 * the queue will either block until some element is extracted (calling <br>
 * retrieve) or inserted (calling enter). Note, however, that a timeout <br>
 * may be specified for this.
 */
public class Queue implements Cloneable {

	private static final boolean DEBUG = false;
	private static final LogTopic debug = new LogTopic("Queue");

/*
The queue is a circular buffer. The head is pointing at the first free
space for entering. The tail is pointing the first item in the line, thus,
the next element to be extracted. If queue capacity is exceeded,
extend() is called, thus, the head and/or tail are moved.
*/

	static final float capacityFactor = 1.5f;

    /**
     * Circular buffer; items.length is the current capacity, not the element count.
     */
    protected Object[] items;
    protected int head = 0, tail = 0; // head to enter, tail to exit
    protected int maxSize;
    /**
     * Tells the two head == tail states apart: true means empty, false means full.
     */
    protected boolean collision = true; // head == tail and the queue is empty
    protected String name;

    /**
     * Enters an object. A timeout of -1 blocks until there is room,
     * 0 fails at once if the queue is full.
     */
    public synchronized void enter(final Object o, long timeout)
    throws InterruptedException, InterruptedIOException {
        // queue full
        if (head == tail && !collision) {
          // Grows when unbounded (-1) or below maxSize, and blocks only when capacity has reached
          // maxSize.
          if (maxSize < 0 || items.length < maxSize) {
            extend();
            // from this point, the head points to a free element
            // the element pointed by the tail is the next thing to extract
          } else {
            if (timeout != -1) {
                if (timeout != 0) {
                  // Waits at most once; if the queue is still full after that wait, it throws even
                  // if some of the timeout was left.
                  wait(timeout);
                }
                if (head == tail && !collision) {
                  throw new InterruptedIOException("Timeout occurred");
                }
              } else { while (head == tail && !collision) wait(); }
          }
        }
        // head always points to the first free slot.
        items[head++] = o;
        // wrap around
        if (head >= items.length) head = 0;
        collision = false;
        // Wakes all waiters, retrievers and enterers alike; each checks the queue again.
        notifyAll(); // in case a retriever is waiting
    }

    /**
     * Loops until the object is entered; interrupts are caught and dropped, which clears the
     * thread's interrupt status.
     */
    public void enter(final Object o)  {
        // block until entered, ignoring interrupts
        while (true) {
            try {
                enter(o, -1);
                return;
            } catch (final InterruptedException iex) {
            } catch (final InterruptedIOException   iioex) {
            }
        }
    }

	/**
	 * Retrieves an object. A timeout of -1 blocks until there is one,
	 * 0 fails at once if the queue is empty.
	 */
	public synchronized Object retrieve(long timeout) throws InterruptedException, InterruptedIOException {
        if (collision) {
            if (timeout != -1) {
                if (timeout != 0) {
                  wait(timeout);
                }
                if (collision) {
                  throw new InterruptedIOException("Timeout occurred");
                }
              } else {
                while (collision) wait();
            }
        }

        Object rc = items[tail];
        // The slot is cleared so the queue keeps no reference to the retrieved object.
        items[tail++] = null;
        // wrap around
        if (tail >= items.length) tail = 0;
        if (tail == head) collision = true; // queue is empty now

        // Wakes the waiters, among them any enterer, since a slot is now free.
        notifyAll();
        return rc;
    }

	public Object retrieve() {
        // block until retrieved, ignoring interrupts
        while (true) {
            try {
                return retrieve(-1);
            } catch (final InterruptedException iex) {
            } catch (final InterruptedIOException   iioex) {
            }
        }

    }

    /**
     * Returns a queue holding the same objects, with a buffer of its own.
     */
    public synchronized Object clone() throws CloneNotSupportedException {
        Queue q = (Queue) super.clone();
        q.items = items.clone();
        return q;
    }

    public int getSize() { return items.length; }

	public String getName() { return name; }

	public int getMaxSize() { return maxSize; }

	/** Returns the number of retrievable objects in this queue.
	  */
    public synchronized int getRetrievable() {
		if(collision)
			return 0;
		// This branch also covers the full case head == tail, giving items.length. Example: length
		// 10, tail 7, head 3 gives 3 + 3 = 6.
		if(head <= tail)
			return (items.length - tail) + head;
		else
			return head - tail;
	}

    // Extends the capacity of the queue
    private void extend() {
        // calculate max
        int max;
        if (maxSize >= 0) {
            // Example: length 10 with a factor of 1.5 gives 15, reduced to maxSize if that is
            // smaller.
            if ((max = (int) (items.length * capacityFactor)) > maxSize)
                max = maxSize;
        } else {
            max = (int) (items.length * capacityFactor);
        }
        // make sure the capacity grows
        if (max == items.length) max++;

        final Object[] itemsNew = new Object[max];
        // make sure the head is kept FIFO
        if (head <= tail) {
            // move the part from the tail to the end of the new array
            System.arraycopy(items,0,itemsNew,0,head);
            System.arraycopy(items,tail,itemsNew,tail+(itemsNew.length-items.length),items.length-tail);
            tail += itemsNew.length - items.length;
         } else {
            // copy all the array
            System.arraycopy(items,0,itemsNew,0,items.length);
            // no change of tail/head in this case
        }
        items = itemsNew;
    }

    /**
     * Returns a (short) string representing the state
     * of the queue
     */
    public String toString() {
        return getClass().getName()+"[name=\""+getName()+"\"; retrievable="+getRetrievable()
            +"; size="+getSize()+"; maxSize="+getMaxSize()+"]";
    }

    /**
     * Build a new queue with no name and a default initialCapacity
     * of 10 different objects.
     */
    public Queue() { this(""); }

    /**
     * Build a new queue with no name and the given
     * initialCapacity of different objects.
     */
    public Queue(final int initialCapacity) { this(initialCapacity,""); }

    /**
     * Build a new queue with no name and the given
     * initialCapacity of different objects, expanding up to maxSize fixed value for maxSize.
     */
    public Queue(final int initialCapacity,final int maxSize) { this(initialCapacity,maxSize,""); }

    /**
     * Build a new queue with the given name name and a default initialCapacity
     * of 10 different objects.
     */
    public Queue(final String name) { this(10,name); }

    /**
     * Build a new queue with the given name and the given
     * initialCapacity of different objects.
     */
    public Queue(final int initialCapacity, final String name) { this(initialCapacity,-1,name); }

    /**
     * Build a new queue with the given name and the given
     * initialCapacity of different objects, expanding up to maxSize fixed value for maxSize.
     * If maxSize is -1, then the queue will never check for a fixed size border
     */
    public Queue(final int initialCapacity, final int maxSize, final String name) {
        // Valid arguments are initialCapacity >= 1 and maxSize either -1 or at least initialCapacity.
        if (maxSize >= 0 && initialCapacity > maxSize) {
            throw new IllegalArgumentException("Size cannot be bigger than maxSize");
        }
        if (maxSize == 0 || initialCapacity == 0) {
            // we might allow 0 capacity but no extending capability? This doesn't look very useful
            throw new IllegalArgumentException("Neither size nor maxSize are allowed to be 0");
        }
        if (maxSize < 0 && maxSize != -1) {
            throw new IllegalArgumentException("maxSize must be positive or -1");
        }
        this.maxSize = maxSize;
        this.items = new Object[initialCapacity];
        this.name = name;
    }
}

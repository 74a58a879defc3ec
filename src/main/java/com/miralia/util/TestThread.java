/*
 * Runnable used to exercise the pool: it prints its name, waits the given number of seconds, then
 * prints that it has ended.
 */
package com.miralia.util;

class TestThread implements Runnable {
    String name;
    int sleepTime;

    public void run() {
        System.out.println("This is test thread '" + name + "'.");
        System.out.println("Sleeping for " + sleepTime + " seconds.");
        Wait.seconds(sleepTime);
        System.out.println("End of '" + name + "'.");
    }

    public TestThread(String name, int sleepTime) {
        this.name = name;
        this.sleepTime = sleepTime;
    }
}

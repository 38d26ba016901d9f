package com.galsario.remote.utils;

/**
 * Base thread that names itself after the simple name of its class.
 */
public abstract class ThreadHelper extends Thread {
    private static String logTag = "ST-Main";
    
    public ThreadHelper() {
        this.setName(simpleNameOf(this.getClass()));
    }
    
    /**
     * logTag is static, so this changes the tag for every ThreadHelper.
     */
    protected void setLogTag(String tag) {
        ThreadHelper.logTag = tag;
    }
    
    /**
     * Drops the package and any outer classes, so "a.b.Outer$Inner" becomes "Inner".
     */
    public static String simpleNameOf(Class cls) {
        String name = cls.getName();
        name = name.substring(name.lastIndexOf(".")+1);
        return name.substring(name.lastIndexOf("$")+1);
    }
    
    /**
     * Ends the work: startWorker lets a subclass drop what it holds (a pending request), then the
     * thread is interrupted; with wait, returns once it has ended.
     */
    public void close(boolean wait) {
        startWorker();
        interrupt();
        if (wait) {
            try {
                join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    protected void startWorker() {
    }

    @Override
    abstract public void run();
}

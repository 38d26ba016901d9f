/*
 * Abstract thread whose constructor names each instance after its class's simple name; subclasses
 * supply run.
 */
package com.galsario.remote.utils;

abstract public class NamedThread extends Thread {

    private static String logTag = "ST-Main";

    public NamedThread() {
        setName(simpleClassName(getClass()));
    }

    /**
     * Strips the package and outer-class prefixes: "a.b.Outer$Inner" becomes "Inner", and
     * "a.b.Worker" becomes "Worker".
     */
    public static String simpleClassName(Class clazz) {
        String name = clazz.getName();
        String nestName = name.substring(name.lastIndexOf(".") + 1);
        return nestName.substring(nestName.lastIndexOf("$") + 1);
    }

    protected void setLogTag(String tag) {
        logTag = tag;
    }

    @Override
    abstract public void run();
}

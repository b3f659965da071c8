package org.slf4j.impl;

import app.logging.LoggerSupplier;

public class g_2 implements LoggerSupplier {

    /**
     * The unique instance of this class.
     */
    public static final g_2 b = new g_2();

    /**
     * Built once along with the singleton, so every call to getTagLogger returns this same
     * instance.
     */
    final org.slf4j.b_2 a = new org.slf4j.helpers.c_2();

    private g_2() {
    }

    /**
     * Return the singleton of this class.
     *
     * @return the g_2 singleton
     */
    public static g_2 c() {
        return b;
    }

    /**
     * Return the logger factory instance this binder supplies.
     *
     * @return the logger factory instance
     */
    @Override
    public org.slf4j.b_2 getTagLogger() {
        return a;
    }

    /**
     * Return the class name of the logger factory returned
     * by the {@link #getTagLogger()} method.
     *
     * @return the class name of the logger factory
     */
    @Override
    public String getTag() {
        // Names the class directly rather than calling getClass on the field; it must match the
        // type assigned to a.
        return org.slf4j.helpers.c_2.class.getName();
    }
}

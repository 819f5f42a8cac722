package com.dortanex.communication.webservices.publishing.proxy.impl;

/**
 * Class loader which allows access to the super.defineClass method
 */
public class AdHocClassLoader extends ClassLoader
{

    public AdHocClassLoader(ClassLoader parent)
    {
        super(parent);
    }

    /**
     * Makes the protected defineClass callable. binaryName must match the class name inside
     * byteCode.
     */
    public Class<?> defineClass(final String binaryName, final byte[] byteCode) throws SecurityException, ClassFormatError
    {
        return super.defineClass(binaryName, byteCode, 0, byteCode.length);
    }
}

package com.dortanex.communication.webservices.publishing.proxy.impl;

/**
 * Both prefixes must name the same package, or defineClass rejects the name mismatch.
 */
public class ProxyGenerationConstants
{
    /**
     * Holds the prefix for generated web service proxy class names in fully qualified (.) notation
     * style
     */
    public static final String PROXY_PREFIX_FQ = "ws.proxy.";

    /**
     * Holds the prefix for generated web service proxy class names in binary (/) notation style
     */
    public static final String PROXY_PREFIX_BIN = "ws/proxy/";
}

package com.dortanex.communication.webservices.publishing;

/**
 * A service bean that makes other services available as web services.
 */
public interface WebServicePublisher
{
}

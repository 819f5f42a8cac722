package com.dortanex.infrastructure.jini.space.soa;

/**
 * The outcome of a service request.
 */
public enum ResponseClassifier {
	Success, Refused, Failed
}

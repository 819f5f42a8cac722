/*
 * Carries a service's answer back through the space to the component and process that sent the
 * request. Contextually fills responseToId, destinationComponent and destinationProcess from that
 * request. A responder calls one of succeededWith, failedWith or refusedWith, and each sets
 * classifier together with its matching payload field. Readers branch on classifier to know which
 * payload field to read.
 */
package com.dortanex.infrastructure.jini.space.soa;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;

import net.jini.core.entry.Entry;

/**
 * The answer to a {@link ServiceRequestEntry}: a result on success, the violated preconditions P on a
 * refusal, or a reason on a failure.
 */
public class ServiceResponseEntry<R, P extends Enum<P>> implements Entry {

	private static final long serialVersionUID = 1L;

	public String id;

	public Calendar createdAt;

	public String responseToId;

	public ServiceRequestEntry responseTo;

	public String destinationComponent;

	public String destinationProcess;

	public ResponseClassifier classifier;

	public R result;

	public ArrayList<P> violatedPreconditions;

	public String refusalMessage;

	public String failureReason;

	/** Lifetime of the written response in milliseconds. */
	public Long expireAfter;

	public void succeededWith(R result) {
		this.classifier = ResponseClassifier.Success;
		this.result = result;
	}

	public void failedWith(String reason) {
		this.classifier = ResponseClassifier.Failed;
		this.failureReason = reason;
	}

	@SafeVarargs
	public final void refusedWith(P... violated) {
		refusedWith(Arrays.asList(violated));
	}

	@SafeVarargs
	public final void refusedWith(String message, P... violated) {
		// refusedWith(Collection) sets refusalMessage to the list's text, such as "[NO_STOCK]", so
		// the given message is assigned after that call in order to replace the default.
		refusedWith(Arrays.asList(violated));
		this.refusalMessage = message;
	}

	public void refusedWith(Collection<P> violated) {
		this.classifier = ResponseClassifier.Refused;
		// The list is copied, so later changes to the caller's collection don't alter the entry.
		this.violatedPreconditions = new ArrayList<P>(violated);
		this.refusalMessage = violated.toString();
	}

	@Override
	public String toString() {
		return " [id=" + id + ", responseToId=" + responseToId + ", classifier=" + classifier + ", result=" + result
				+ ", violatedPreconditions=" + violatedPreconditions + ", refusalMessage=" + refusalMessage
				+ ", failureReason=" + failureReason + "]";
	}
}

/*
 * Result of determineMessageCost, holding the estimated Cost.
 */
package com.dortanex.communication.gsm;

import java.io.Serializable;

public class DetermineMessageCostResponse implements Serializable {

	private Cost estimatedCost;
	
	public DetermineMessageCostResponse() {}
	
	/**
	 * Wraps the given amount in a new Cost through the setter. The no-argument constructor leaves
	 * the estimate null.
	 */
	public DetermineMessageCostResponse(Double amount) {
		this.setEstimatedCost(new Cost(amount));
	}

	public final Cost getEstimatedCost() {
		return estimatedCost;
	}

	public final void setEstimatedCost(Cost estimatedCost) {
		this.estimatedCost = estimatedCost;
	}
}

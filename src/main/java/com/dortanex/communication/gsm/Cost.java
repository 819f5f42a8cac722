/*
 * Wraps an amount of credits. toString prints the bare number, or "null" when no amount is set.
 */
package com.dortanex.communication.gsm;

import java.io.Serializable;

/**
 * An amount of credits.
 */
public class Cost implements Serializable {
	private Double amount;

	public Cost(Double amount) {
		this.amount = amount;
	}

	@Override
	public String toString() {
		return String.valueOf(amount);
	}
}

/*
 * Result of getRemainingCredit: the available credit as a Cost and the moment the balance was
 * worked out.
 */
package com.dortanex.communication.gsm;

import java.io.Serializable;
import java.util.Date;

public class GetRemainingCreditResponse implements Serializable {

	private Cost availableCredit;
	private Date asOf;
	
	public GetRemainingCreditResponse() {}
	
	/**
	 * Wraps amount in a new Cost and stores the asOf reference as given, without copying the Date.
	 */
	public GetRemainingCreditResponse(Double amount, Date asOf) {
		this.setAvailableCredit(new Cost(amount));
		this.asOf = asOf;
	}

	public final Date getAsOf() {
		return asOf;
	}

	public final void setAsOf(Date asOf) {
		this.asOf = asOf;
	}

	public final Cost getAvailableCredit() {
		return availableCredit;
	}

	public final void setAvailableCredit(Cost credit) {
		this.availableCredit = credit;
	}
}

package com.dortanex.communication.gsm.sms.sendmessage;

import com.dortanex.communication.gsm.MobileUserInfo;
import com.dortanex.infrastructure.jini.space.soa.ServiceRequestEntry;

import java.util.Calendar;

import javax.validation.constraints.NotNull;

/**
 * The request to send an SMS
 */
public class SendMessageRequest extends ServiceRequestEntry {

	private static final long serialVersionUID = 2192892198170983065L;

	@NotNull
	public MobileUserInfo fromMobileUser;

	/**
	 * The recipient is required, and WellFormedMobileUserInformation covers whether its mobile
	 * number is well-formed.
	 */
	@NotNull
	public MobileUserInfo toMobileUser;
	
	@NotNull
	public String message;
	
	/**
	 * Whether or not the message is part of a two-way communication exchange,
	 * i.e. expecting a subsequent reply from <code>toMobileUser</code> back to
	 * <code>fromMobileUser</code>
	 */
	public Boolean replyExpected;
	
	/**
	 * Date/time to which the message is expected to be relevant to the recipient
	 */
	public Calendar relevantUntil;

	@Override
	public String toString() {
		// replyExpected is a Boolean that may be null and then prints as null; relevantUntil is
		// shown as a Date only when it is set.
		return "Send Message Request (From: " + fromMobileUser + ", To: " + toMobileUser + ", Message: " + message + ", Reply Expected: " + replyExpected + ", Relevant Until: " + (relevantUntil != null ? relevantUntil.getTime() : null) + ")";
	}

}

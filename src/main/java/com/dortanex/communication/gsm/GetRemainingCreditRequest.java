/*
 * Empty request body for getRemainingCredit, which needs no input fields.
 */
package com.dortanex.communication.gsm;

import java.io.Serializable;

public class GetRemainingCreditRequest implements Serializable {

}

/*
 * Identifies a message sender or recipient by a display name and a mobile number. JAXB writes name
 * first, then mobileNumber.
 */
package com.dortanex.communication.gsm;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlType;

@XmlType(name="MobileUserInfo",
         propOrder={"name","mobileNumber"})
public class MobileUserInfo implements Serializable {

	private String name;
	private String mobileNumber;
	
	// JAXB needs this no-argument constructor to build instances while unmarshalling. The
	// one-argument form sets only the number and leaves name null.
	public MobileUserInfo() {}
	public MobileUserInfo(String number) {
		this.mobileNumber=number;
	}
	
	public final String getName() {
		return name;
	}
	public final void setName(String name) {
		this.name = name;
	}
	public final String getMobileNumber() {
		return mobileNumber;
	}
	public final void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}
}

package com.dortanex.communication.email.impl.message;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.validation.constraints.NotNull;

/** e-mail address value class.
 * @see EMailMessage
 */
public class EmailAddress implements Serializable {

	/**
	 * Keep this value unchanged so that serialized instances written earlier still deserialize.
	 */
	private static final long serialVersionUID = -128432591724472870L;
	private String ownerName;
    private String address;

    /**
     * Creates an instance of an EmailAddress
     */
    public EmailAddress() {

    }

    /**
     * Creates an instance of an EmailAddress
     *
     * @param address The e-mail address
     */
    public EmailAddress(String address) {		
        this.address = address;		
    }

    /**
     * Creates an instance of an EmailAddress
     * 
     * @param address The e-mail address
     * @param ownerName The personal name of the recipient
     */
    public EmailAddress(String address, String ownerName) {		
        this.address = address;
        this.ownerName = ownerName;
    }

    /**
     * Get the personal name of the recipient
     * 
     * @return the personal name of the recipient
     */
    public String getOwnerName() {

        return ownerName;
    }

    /**
     * Set the personal name of the recipient.
     * 
     * @param ownerName The personal name of the recipient
     */
    public void setOwnerName(String ownerName) {

        this.ownerName = ownerName;
    }

    /**
     * Get the e-mail address
     * 
     * @return The e-mail address
     */
    @NotNull
    public String getAddress() {

        return address;
    }

    /**
     * Set the e-mail address
     * 
     * @param address The e-mail address
     */
    public void setAddress(String address) {

        this.address = address;
    }
    
    /**
     * From a Collection of addresses return a List of {@link EmailAddress}s
     * 
     * @param addressStrings List of address strings
     * 
     * @return List of {@link EmailAddress}s
     */
    public static Collection<EmailAddress> returnAsEmailAddressObjects(Collection<String> addressStrings) {
    	
        Collection<EmailAddress> addressObjects = new ArrayList<EmailAddress>();
        
        // A null collection throws a NullPointerException. Null elements become instances whose
        // address is null.
        for(String address:addressStrings) {
        
            addressObjects.add(new EmailAddress(address));
            
        }
        
        return addressObjects;
    	
    }
    
    
    /**
     * Determine if email is well formed.
     * @param emailAddress the address to check
     * @return true if the address matches the e-mail pattern
     */
    public static boolean isWellFormed(EmailAddress emailAddress) {
    	
    	
        /**
         * Check Null case
         */
    	if(emailAddress==null) {
    		
    		return false;
    		
    	}

        /**
         * Check if A valid email address is specified in this case
         */
        if(emailAddress.getAddress()==null || emailAddress.getAddress().equals("")) {
        	
        	return false;
        	
        }
        
        final String expression = "^[\\w\\-+]([\\.\\w\\-+]*[\\w\\-+])?@([\\w\\-]+\\.)+[A-Z]{2,}$";
        final Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        final Matcher matcher = pattern.matcher(emailAddress.getAddress());
        
        if(!matcher.matches()) {
        	
        	return false;
        	
        }
        
        return true;
    	
    }

    @Override
	public String toString() {
    	
    	String s = "";
    	
    	if(getOwnerName()!=null) {
    		
    		s = s + "\"" + getOwnerName() + "\"";
    		
    	}
    	
    	if(getAddress()!=null) {
    		
    		s = s + "<" + getAddress() + ">";
    		
    	}
    	
    	return s;
    	
    }

    
}

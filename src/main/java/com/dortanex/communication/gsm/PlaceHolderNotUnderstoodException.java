/*
 * Checked exception that sendMessage declares when a placeholder in the message text cannot be
 * substituted. It keeps the placeholder text for the caller.
 */
package com.dortanex.communication.gsm;

public class PlaceHolderNotUnderstoodException extends Exception {

	
	public PlaceHolderNotUnderstoodException(String placeHolder) {
		super("The PlaceHolder: '"+placeHolder+"' was not understood in the message, and could not be substituted.");
		this.setPlaceHolder(placeHolder);
	}


private String placeHolder;

public final String getPlaceHolder() {
	return placeHolder;
}

public final void setPlaceHolder(String placeHolder) {
	this.placeHolder = placeHolder;
}
	

}

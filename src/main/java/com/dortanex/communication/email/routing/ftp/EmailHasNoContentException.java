/*
 * Field-less checked exception that the router catches and logs as content-less email.
 */
package com.dortanex.communication.email.routing.ftp;

public class EmailHasNoContentException extends Exception
{
		
	private static final long serialVersionUID = -8010697695601997135L;
}

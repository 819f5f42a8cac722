/*
 * Ties the generic service response to this package, with FileTransferred as its result type and
 * FileTransferPrecondition as its precondition type.
 */
package com.dortanex.communication.ftp;

import com.dortanex.infrastructure.jini.space.soa.ServiceResponseEntry;

public class FileTransferResponse
		extends ServiceResponseEntry<FileTransferred, FileTransferPrecondition> {
	private static final long serialVersionUID = -4341554735448395634L;
}

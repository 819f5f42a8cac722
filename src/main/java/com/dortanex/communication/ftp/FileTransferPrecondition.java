/*
 * Names the four conditions a file transfer request is checked against.
 */
package com.dortanex.communication.ftp;

public enum FileTransferPrecondition {
	ValidRequest, ValidSecurityCredentials, DestinationAllowsFileTransfer, ProtocolIsSupported
}

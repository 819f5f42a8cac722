package com.dortanex.communication.gsm;

import java.util.List;

/**
 * Contract for sending short messages and following them up. sendMessage returns a message
 * exchange ID, and that ID is the key for queryMessageStatus and getMessageReply, both of which
 * declare MessageDoesNotExist for an unknown ID. determineMessageCost returns an estimate, not a
 * charge. sendMessage declares InsufficientCreditsException,
 * MalformedRecipientInformationException and PlaceHolderNotUnderstoodException for rejecting a
 * request. searchForMessages needs at least one criterion filled in, otherwise it declares
 * MandatoryCriteriaMissingException.
 */
public interface ShortMessageService {
 	/**	Use this method to find out what the approximate cost of a short messages
 	 *  will be.
 	 *
 	 * @return The estimated cost of the message.
 	 */
	DetermineMessageCostResponse determineMessageCost(DetermineMessageCostRequest message);		 
 	
 	/**	Use this method to send a short message to the specified recipient or groups of recipients.
 	 *
 	 * @param messageToSend The message and recipient information
 	 * @return The message Exchange Id, allowing you to follow up on the status of the message.
 	 * @throws PlaceHolderNotUnderstoodException 
 	 * @throws MalformedRecipientInformationException 
 	 * @throws InsufficientCreditsException 
 	 */
	SendMessageResponse sendMessage(SendMessageRequest messageToSend)
			throws InsufficientCreditsException,
			MalformedRecipientInformationException,
			PlaceHolderNotUnderstoodException;		

 	/**	Use this method to get replies sent back to the system. Replies are associated
 	 *  with the original message via the original message exchange ID.
 	 * @param request Holds the original message exchange ID.
 	 * @return Returns the conversation, that is the original message exchange ID as well as all the replies associated
 	 * with that message.
 	 * @throws MessageDoesNotExist 
 	 */
	GetMessageReplyResponse getMessageReply(GetMessageReplyRequest request)
			throws MessageDoesNotExist;		 

 	/**
 	 *	Checks the remaining credit that is available for use against outstanding payable requests.
 	 * @return The remaining credit and the date as of when this balance was calculated.
 	 */
	GetRemainingCreditResponse getRemainingCredit(
			GetRemainingCreditRequest getRemainingCreditRequest);			

 	/**	Use this method to determine the progress / status of all recipients 
 	 *  on the original message including estimated cost.
 	 * @param queryMessageStatusRequest Holds the exchange ID of the original message.
 	 * @return Status as well the original message that was sent and the status history of that message.
 	 * @throws MessageDoesNotExist 
 	 */
	QueryMessageStatusResponse queryMessageStatus(
			QueryMessageStatusRequest queryMessageStatusRequest)
			throws MessageDoesNotExist;	

 	/**	Use this method to search for messages sent out where the From or To
 	 *  users are specified.
 	 *  
 	 * @param searchMessage The critea for searching for the message.
 	 * 					Note: One of the critea must at least be filled in.
 	 * @return A lit of short messages matching the search.
 	 * @throws MandatoryCriteriaMissingException 
 	 */
	SearchForMessagesResponse searchForMessages(SearchForMessagesRequest searchMessage) 
				throws MandatoryCriteriaMissingException;		

 	/**	Use this method to mark a short code as being available.
 	 *  
 	 * @param shortCode The short code that the client no longer wishes
 	 *  to keep suspended.
 	 */
	void markShortCodeAsAvailable(String shortCode);		

 	/**	Use this method to perform housekeeping tasks on the system.  
 	 *
 	 * @return The housekeeping overview.
 	 */
	List<String> performHouseKeeping();		
}

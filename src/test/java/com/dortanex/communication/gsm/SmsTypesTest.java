package com.dortanex.communication.gsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dortanex.communication.gsm.events.ShortMessageDelivered;
import com.dortanex.communication.gsm.events.ShortMessageEvent;
import com.dortanex.communication.gsm.events.ShortMessageReplyReceived;
import com.dortanex.communication.gsm.events.ShortMessageSendFailed;
import com.dortanex.communication.gsm.events.ShortMessageSent;
import com.dortanex.communication.gsm.sms.sendmessage.Placeholder;
import com.dortanex.communication.gsm.sms.sendmessage.SendMessagePrecondition;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Date;
import java.util.Iterator;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;
import javax.xml.transform.stream.StreamSource;

import org.junit.Test;

public class SmsTypesTest {

	private static <E extends ShortMessageEvent> E event(E event, long at) {
		event.setMessageExchangeId("exchange-1");
		event.setOccurredAt(new Date(at));
		return event;
	}

	@Test
	public void statusHistoryIsKeptInTimeOrder() {
		QueryMessageStatusResponse response = new QueryMessageStatusResponse();
		response.getHistory().add(event(new ShortMessageDelivered(), 3000));
		response.getHistory().add(event(new ShortMessageSendFailed(), 1000));
		response.getHistory().add(event(new ShortMessageSent(), 2000));

		Iterator<ShortMessageEvent> history = response.getHistory().iterator();
		assertTrue(history.next() instanceof ShortMessageSendFailed);
		assertTrue(history.next() instanceof ShortMessageSent);
		assertTrue(history.next() instanceof ShortMessageDelivered);
	}

	@Test
	public void placeholderAndPreconditionLookUp() {
		assertSame(Placeholder.REPLY_ID, Placeholder.valueOfToken("${REPLYID}"));
		assertNull(Placeholder.valueOfToken("${unknown}"));
		assertSame(SendMessagePrecondition.SufficientAccountCredit,
				SendMessagePrecondition.fromValue(SendMessagePrecondition.SufficientAccountCredit.value()));
	}

	@Test(expected = IllegalArgumentException.class)
	public void unknownPreconditionIsRejected() {
		SendMessagePrecondition.fromValue("SufficientAccountCredit");
	}

	@Test
	public void eventWithReplyMarshalsAndUnmarshals() throws Exception {
		ShortMessageInfo reply = new ShortMessageInfo();
		reply.setMessage("Yes");
		reply.setPriority(MessagePriority.High);
		reply.setFrom(new MobileUserInfo("+447700900001"));
		reply.getTo().add(new MobileUserInfo("+447700900002"));
		ShortMessageReplyReceived received = event(new ShortMessageReplyReceived(), 1000);
		received.setReply(reply);
		received.setShortConversationId("c-7");

		JAXBContext context = JAXBContext.newInstance(ShortMessageEvent.class);
		StringWriter xml = new StringWriter();
		context.createMarshaller().marshal(
				new JAXBElement<ShortMessageEvent>(new QName("event"), ShortMessageEvent.class, received), xml);
		ShortMessageEvent read = context.createUnmarshaller()
				.unmarshal(new StreamSource(new StringReader(xml.toString())), ShortMessageEvent.class).getValue();

		ShortMessageReplyReceived back = (ShortMessageReplyReceived) read;
		assertEquals("exchange-1", back.getMessageExchangeId());
		assertEquals(new Date(1000), back.getOccurredAt());
		assertEquals("c-7", back.getShortConversationId());
		assertEquals("Yes", back.getReply().getMessage());
		assertEquals(MessagePriority.High, back.getReply().getPriority());
		assertEquals("+447700900001", back.getReply().getFrom().getMobileNumber());
		assertEquals("+447700900002", back.getReply().getTo().get(0).getMobileNumber());
	}

	@Test
	public void searchResultsMarshalAndUnmarshal() throws Exception {
		SearchForMessagesResponse response = new SearchForMessagesResponse();
		SearchMessageResult result = new SearchMessageResult();
		result.setMessageExchangeId("exchange-1");
		response.getSearchResults().add(result);

		JAXBContext context = JAXBContext.newInstance(SearchForMessagesResponse.class);
		StringWriter xml = new StringWriter();
		context.createMarshaller().marshal(new JAXBElement<SearchForMessagesResponse>(new QName("response"),
				SearchForMessagesResponse.class, response), xml);
		SearchForMessagesResponse back = context.createUnmarshaller()
				.unmarshal(new StreamSource(new StringReader(xml.toString())), SearchForMessagesResponse.class).getValue();

		assertEquals("exchange-1", back.getSearchResults().get(0).getMessageExchangeId());
	}
}

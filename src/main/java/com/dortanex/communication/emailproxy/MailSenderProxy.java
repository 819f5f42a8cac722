/*
 * Forwards each email send to a web-service port held in an atomic reference. activate, modified
 * and deactivate hand configuration to a ConfigurationUtility built around this object, which may
 * retry every ten seconds after a failure. setupMailSenderEndpoint builds the service client from
 * a WSDL URL and installs its port through setDelegate. Until a port is set, sendEmail fails with
 * a RuntimeException.
 */
package com.dortanex.communication.emailproxy;

import com.dortanex.communication.email.EmailSender;
import com.dortanex.communication.email.EmailSenderService;
import com.dortanex.communication.email.InvalidEmailException;
import com.dortanex.communication.email.SendEmailRequest;
import com.dortanex.communication.email.SendEmailResponse;
import com.dortanex.integration.supplier.utilities.osgi.configuration.ConfigKey;
import com.dortanex.integration.supplier.utilities.osgi.configuration.ConfigurationUtility;

import java.net.URL;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Logger;

import javax.xml.namespace.QName;

public class MailSenderProxy implements EmailSender
{


	public MailSenderProxy()
	{
	}

	private ConfigurationUtility configUtil;

	public void activate(Map<String, Object> configuration)
	{
		// modified and deactivate dereference configUtil, so activate must run first.
		configUtil = ConfigurationUtility.configure(this).usingValues(configuration).runningTasksFrom(this).retryOnFailureEvery("PT10S").start();
	}

	public void modified(Map<String, Object> configuration)
	{
		configUtil.update(configuration);
	}

	public void deactivate()
	{
		configUtil.stop();
	}

	public void setupMailSenderEndpoint(@ConfigKey("supplier.service.wsdl") String url) throws Exception
	{
		logger.fine("Wiring up to mail sender service: " + url);
		// A malformed url makes new URL throw before setDelegate, leaving the current delegate in
		// place.
		EmailSenderService srv = new EmailSenderService(new URL(url), new QName("http://email.communication.dortanex.com/", "EmailSenderTimerBasedService"));
		setDelegate(srv.getEmailSenderPort());
	}

	@Override
	public SendEmailResponse sendEmail(SendEmailRequest sendEmailRequest) throws InvalidEmailException
	{
		return getNonNullDelegate().sendEmail(sendEmailRequest);
	}

	EmailSender getNonNullDelegate()
	{
		// Reading the reference once keeps the null check and the returned value on the same
		// delegate if setDelegate runs concurrently.
		EmailSender delegate = delegateRef.get();
		if (delegate != null)
		{
			return delegate;
		}
		else
		{
			throw new RuntimeException("Underlying web service not ready (null reference)");
		}
	}

	/**
	 * Lets setDelegate publish a new port to sending threads without locking.
	 */
	private AtomicReference<EmailSender> delegateRef = new AtomicReference<EmailSender>();
	private static final Logger logger = Logger.getLogger(MailSenderProxy.class.getName());

	public void setDelegate(EmailSender delegate)
	{
		logger.fine("Delegating to mail sender service: " + delegate);
		delegateRef.set(delegate);
	}

}

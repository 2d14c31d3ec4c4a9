package com.jalreto.mcclient.sip;

/**
 * Response listener for outgoing SIP SUBSCRIBE requests.
 */
public final class SubscribeResponseListener extends ResponseListener
{

	public SubscribeResponseListener()
	{
		super("SUBSCRIBE");
	}
}

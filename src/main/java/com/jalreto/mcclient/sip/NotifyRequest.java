/*
 * Listens for responses to outgoing SIP NOTIFY requests: it passes the method name "NOTIFY" to
 * ResponseListener and logs any unexpected status code at level 3, but only when
 * DebugFlags.enabled is set.
 */
package com.jalreto.mcclient.sip;

import com.jalreto.stack.api.sip.core.connection.DebugFlags;
import com.jalreto.util.StringUtils;

public final class NotifyRequest extends ResponseListener
{
	
	public NotifyRequest()
	{
		super("NOTIFY");
	}
						 		    

	/**
	 * Received an unexpected response code.
	 * 
	 * @see com.jalreto.mcclient.sip.ResponseListener#onUnexpectedResponse(int)
	 */
	@Override
	public void onUnexpectedResponse(int code) {
		if(DebugFlags.enabled) StringUtils.getLogger().log(3,
				 "Unexpected response code from SIP NOTIFY: "+code+
				 " Check that network supports simultaneous voice/data." +
				 "  Check if GSM # correctly configured on FMC server." );
	}
}

package com.jalreto.mcclient.sip;

import com.jalreto.stack.api.sip.core.connection.DebugFlags;
import com.jalreto.util.StringUtils;

/**
 * Response listener for outgoing SIP MESSAGE requests.
 */
public final class MessageRequest extends ResponseListener {

	/**
	 * Class constructor.
	 * 
	 */
	public MessageRequest() {
		// The base listener is built with the SIP method name MESSAGE.
		super("MESSAGE");
	}

	/**
	 * Message sent successfully.
	 * 
	 * @see com.jalreto.mcclient.sip.ResponseListener#onSuccess()
	 */
	@Override
	public void onSuccess() {
		// Base success handling runs first; the log line below is only written when DebugFlags.enabled is set.
		super.onSuccess();
		
		if(DebugFlags.enabled)
			StringUtils.getLogger().log(1, "Message sent OK");
	}
    
	/**
	 * Received an unexpected response code.
	 * 
	 * @see com.jalreto.mcclient.sip.ResponseListener#onUnexpectedResponse(int)
	 */
	@Override
	public void onUnexpectedResponse(int code) {
		// The base handler is not called, so an unexpected status only produces this log line.
		if(DebugFlags.enabled)
			StringUtils.getLogger().log(3, "Failed to send IM, SIP status code: "+code);
	}
}

/*
 * Listener for INFO replies. It replaces the base unexpected-response log with a level 3 warning
 * pointing at network and server configuration; success and timeout keep the base behaviour.
 */
package com.jalreto.mcclient.sip;

import com.jalreto.stack.api.sip.core.connection.DebugFlags;
import com.jalreto.util.StringUtils;

public final class InfoResponseListener extends ResponseListener {

	public InfoResponseListener() {
		super("INFO");
	}

	@Override
	public final void onUnexpectedResponse(int responseCode) {
		if (DebugFlags.enabled)
			StringUtils.getLogger().log(3, "Unexpected response code from SIP INFO: " + responseCode + " Check that network supports simultaneous voice/data.  Check if GSM # correctly configured on FMC server.");
	}
}

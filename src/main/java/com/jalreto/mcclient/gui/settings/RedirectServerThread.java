/*
 * Background thread that asks the redirect server for the OTA download URL. It fetches a token,
 * requests the URL for the number, then either hands over to the PIN step or stores the URL and
 * starts the download. An empty token or URL only logs a warning.
 */
package com.jalreto.mcclient.gui.settings;

import com.jalreto.util.LogLevel;
import com.jalreto.util.StringUtils;

final class RedirectServerThread extends Thread {
	final OtaSettings owner;

	final String number;

	RedirectServerThread(OtaSettings owner, String number) {
		super();
		this.owner = owner;
		this.number = number;
	}

	@Override
	public final void run() {
		final String token = owner.fetchToken();

		if (StringUtils.isEmpty(token)) {
			StringUtils
					.log("OtaSettingsActivity",
							"useRedirectServer(): authentication with server failed!",
							LogLevel.WARNING);
		} else {
			String url = owner.getOtaUrlFromServer2(number, token);

			if (StringUtils.isEmpty(url)) {
				StringUtils
						.log(
								"OtaSettingsActivity",
								"useRedirectServer(): getting ota url from server failed!",
								LogLevel.WARNING);
			} else if ("NEED-PIN".equalsIgnoreCase(url)) {
				// The server wants a PIN; the number and token are passed on so the PIN request
				// can reuse them.
				owner.showOtaMessage(owner.context, number, token);
			} else {
				try {
					SettingsConfig.setOtaUrl(owner.appContext, url);
					owner.downloadOtaFile(url);
				} catch (Exception e) {
					StringUtils.logException("OtaSettingsActivity", e);
				}
			}
		}

	}

}

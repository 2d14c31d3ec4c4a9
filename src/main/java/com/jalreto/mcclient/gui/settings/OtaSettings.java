package com.jalreto.mcclient.gui.settings;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jalreto.mcclient.Settings2;
import com.jalreto.mcclient.service.ConfigResult;
import com.jalreto.mcclient.service.FileLogger;
import com.jalreto.mcclient.service.HttpsRequest;
import com.jalreto.util.LogLevel;
import com.jalreto.util.StringUtils;

/**
 * Drives the OTA (over the air) settings download: asks for what the download needs, downloads
 * and applies the configuration on a worker thread (OtaConfigApplier) and reports the outcome
 * through messageHandler.
 *
 * The redirect server (https://&lt;registrar host&gt;:&lt;https port&gt;/redirect) names the
 * OTA URL for a phone number: a token for the account, then the URL for the number, or NEED-PIN
 * when a PIN has to be entered first.
 */
public final class OtaSettings {

	static final String TAG = "OtaSettingsActivity";

	private static final String REDIRECT_URL_FORMAT = "https://%s:%s/redirect?a=%s";

	/** Set by OtaConfigApplier when the applied configuration needs a client restart. */
	static boolean restartNeeded = false;
	/** Set by OtaConfigApplier when the download changed a setting. */
	static boolean settingChanged = false;

	/** The context the download was started from; dialogs are shown on it. */
	final Context context;
	final Context appContext;
	/** Runs dialogs on the main thread. */
	final Handler uiHandler;
	/**
	 * Outcome of a download: 0 succeeded and 1 failed (obj: the status text), 2 restart needed,
	 * 3 nothing changed, 4 cancelled or no licence in the configuration.
	 */
	final Handler messageHandler;

	public OtaSettings(Context context) {
		this.context = context;
		this.appContext = context.getApplicationContext();
		this.uiHandler = new Handler(Looper.getMainLooper());
		this.messageHandler = new OtaResultHandler(this, Looper.getMainLooper());
	}

	/**
	 * Downloads the configuration from url and applies it, on a worker thread. An empty url
	 * means the settings server of the account (cc.cgi on the registrar host).
	 */
	public final void downloadOtaFile(String url) {
		FileLogger.logDebug(TAG, "downloadOtaFile");
		settingChanged = false;
		OtaConfig config = new OtaConfig(url, Settings2.getRegistrarHost(),
				Settings2.getHttpsPort(), Settings2.getUserName(),
				Settings2.getPassword());
		new Thread(new OtaConfigApplier(this, config)).start();
	}

	/**
	 * Starts an OTA download. The Ralvinix client asks for the calling number (and the phone
	 * number) first. Other clients download from the stored OTA URL, or from the settings server
	 * of the account when none is stored; with showAll and no stored URL the user is asked for the
	 * phone number and the redirect server names the URL.
	 */
	public final void startOtaDownload(Context context, boolean showAll) {
		if (StringUtils.isRalvinixProfile()) {
			uiHandler.post(new OtaDownloadDialogTask(this, context));
			return;
		}
		String otaUrl = SettingsConfig.getStringValue(context, SettingsConfig.miscSettings, "ota_url");
		if (StringUtils.isEmpty(otaUrl) && showAll) {
			uiHandler.post(new RedirectPhoneDialogTask(this, context));
		} else {
			downloadOtaFile(otaUrl);
		}
	}

	/**
	 * Shows the PIN dialog of the redirect server.
	 */
	final void showOtaMessage(Context context, String number, String token) {
		uiHandler.post(new RedirectPinDialogTask(this, context, number, token));
	}

	/**
	 * @return the redirect server's token for the account, or null on failure
	 */
	final String fetchToken() {
		return query(getRedirectUrl("token") + "&u="
				+ StringUtils.urlEncode(Settings2.getUserName()) + "&pw="
				+ StringUtils.encodePassword(Settings2.getPassword()));
	}

	/**
	 * @return the OTA URL for number, "NEED-PIN", or null on failure
	 */
	final String getOtaUrlFromServer2(String number, String token) {
		return query(getRedirectUrl("url") + "&token=" + StringUtils.urlEncode(token)
				+ "&number=" + StringUtils.urlEncode(number));
	}

	/**
	 * @return the OTA URL for number, "WRONG-PIN", "PIN-CLOSE", or null on failure
	 */
	final String getOtaUrlFromPin2(String pin, String number, String token) {
		return query(getRedirectUrl("pin") + "&token=" + StringUtils.urlEncode(token)
				+ "&number=" + StringUtils.urlEncode(number) + "&pin="
				+ StringUtils.urlEncode(pin));
	}

	private static String getRedirectUrl(String action) {
		String port = Settings2.getHttpsPort();
		return String.format(REDIRECT_URL_FORMAT, Settings2.getRegistrarHost(),
				StringUtils.isEmpty(port) ? "448" : port, action);
	}

	/**
	 * Sends an HTTPS GET request.
	 *
	 * @return the first line of the answer, trimmed, or null when the request failed
	 */
	private static String query(String url) {
		try {
			HttpsRequest request = new HttpsRequest(url);
			ConfigResult result = request.execute();
			if (!result.isSuccess()) {
				StringUtils.log(TAG, "redirect server answered " + result.getStatus(),
						LogLevel.WARNING);
				return null;
			}
			String body = request.responseBody;
			if (body == null)
				return null;
			int end = body.indexOf("##");
			return (end < 0 ? body : body.substring(0, end)).trim();
		} catch (Exception e) {
			StringUtils.logException(TAG, e);
			return null;
		}
	}
}

package com.jalreto.mcclient.service;

import com.jalreto.mcclient.Settings2;
import com.jalreto.mcclient.service.notification.Notifier;
import com.jalreto.util.StringUtils;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * A utility class to download the LCR (Least Cost Routing) table periodically.
 *
 * LCR table will end-up in a local file with predefined name.
 */
public final class LcrDownloader {

	/** Current LCR list. */
	public static Vector lcrList = null;

	/** The LCR file on a user platform subsystem. */
	public static File lcrFile = null;

	/** Logging tag. */
	public static final String LOG_TAG = "LcrRefresher";

    /**
     * Timeout value for HTTP connections, in ms.
     */
    private static final int connectTimeoutMs = 20000;

	/** A Timer to execute the {@link LcrRefreshTask} task. */
	private static Timer refreshTimer;

	/** A format string to construct the server's download URL. */
	private static final String downloadUrlFormat =
		"https://%s:%s/cc.cgi?u=%s&pw=%s&a=download_lcr";

	/** Indicates if the LCR downloading is enabled. */
	static boolean enabled = false;

	/** The task to periodically refresh the LCR list.  */
	private static TimerTask refreshTask = null;

	/**
	 * Tries to download LCR from a specified source.
	 * If the source is not a usable URL, the download URL is built
	 * from the settings.
	 *
	 * @param preferredServer A preferred download URL, or null
	 * @return http download result
	 */
	public static ConfigResult download(String preferredServer) {
		String urlString = null;
		if (!StringUtils.isUrl(preferredServer)
				|| !StringUtils.isDownloadUrl(preferredServer))
		{
			if (StringUtils.isMultiPbxMode()) {
				// building URL for a 'calling server'
				urlString = buildCallingUrl();
			} else {
				// building URL from the account settings
				urlString = buildSettingsUrl();
			}
		} else {
			urlString = preferredServer;
		}

		FileLogger.logDebug(LOG_TAG, "the query is set: " + !StringUtils.isEmpty(urlString));

		ConfigResult result;
		if (!StringUtils.isEmpty(urlString)) {
			// download the LCR file
            HttpsRequest asyncTask = new HttpsRequest(urlString, getFileName());
            result = asyncTask.execute();
            FileLogger.logDebug(LOG_TAG, "the success is: " + result.isSuccess());
		} else {
			result = new ConfigResult(-4);
		}

		return result;
	}

	/**
	 * Builds the URL who's result is the LCR file for the settings server
	 *
	 * @return url
	 */
	private static String buildSettingsUrl() {
		String username = null;
		String password = null;
		String server = null;
		String port = null;

		try {
			username = Settings2.getUserName();
			password = Settings2.getPassword();
			server = Settings2.getRegistrarHost();
			port = Settings2.getHttpsPort();
		} catch (Exception ex) {
			StringUtils.logException(LOG_TAG, ex);
		}
		return String.format(downloadUrlFormat, server, port, username,
				StringUtils.encodePassword(password));
	}

	/**
	 * Builds the LCR download URL from the LCR server settings.
	 *
	 * @return url, or null if the settings are incomplete
	 */
	private static String buildCallingUrl() {
		String lcrServerHost;
		String lcrServerPort;
		String callingUrl = null;
		String callingZone;
		Notifier notifier = new Notifier(SipService.getInstance());

		try {
			lcrServerHost = Settings2.getLcrServerHost();
			if (StringUtils.isEmpty(lcrServerHost)) {
				// no LCR server host, nothing to download
	            notifier.showErrorNotification("Cannot do LCR download, no LCR Server Host specified" );
				return null;
			}

			lcrServerPort = Settings2.getLcrServerPort();
			if (StringUtils.isEmpty(lcrServerPort)) {
				notifier.showErrorNotification("no LCR Server Port specified");
			}

			callingZone = Settings2.getCallingNumber();
			if (StringUtils.isEmpty(callingZone)) {
				notifier.showErrorNotification("Cannot do LCR download, no Calling Number found in settings");
				return null;
			}
		} catch (Exception ex) {
			FileLogger.logException(ex);
			return null;
		}

		StringBuffer buffDownloadUrl = new StringBuffer();
		// Build the URL for the LCR server
		buffDownloadUrl.append("https://");
		buffDownloadUrl.append(lcrServerHost);
		if (!StringUtils.isEmpty(lcrServerPort)) {
			buffDownloadUrl.append(":");
			buffDownloadUrl.append(lcrServerPort);
		}
		buffDownloadUrl.append("/");
		buffDownloadUrl.append("amc");
		buffDownloadUrl.append("/");
		buffDownloadUrl.append("lcr?");
		buffDownloadUrl.append("calling=");
		buffDownloadUrl.append(StringUtils.urlEncode(callingZone));
		callingUrl = buffDownloadUrl.toString();

		return callingUrl;
	}

	/**
	 * Gets LCR file name.
	 *
	 * @return LCR file name
	 */
	private static String getFileName() {
		return "lcr.dat";
	}

	/**
	 * Stops periodic refresh.
	 */
	static void stopRefresh() {
		if (refreshTask != null) {
			refreshTask.cancel();
		}

		StringUtils.cancelTimer(refreshTimer);
	}

	/**
	 * Starts periodic refresh based on the corresponding setting.
	 */
	public final void startPeriodicRefresh() {
		long downloadIntervalMs = 0;

		FileLogger.logDebug(LOG_TAG, "@startPeriodicRefresh");

        // convert downloadIntervalSetting (expressed in days) to a millisecond value
        int downloadIntervalSecondsSetting;
        try {
            downloadIntervalSecondsSetting = Integer.parseInt(Settings2.getLcrDownloadInterval());
        } catch (Exception ex) {
        	FileLogger.logException(ex);
            downloadIntervalSecondsSetting = 0;
        }

        if (downloadIntervalSecondsSetting <= 0) {
        	FileLogger.logDebug(LOG_TAG,
        			"LCR Download Interval is 0, not adding LCR download timer");
        	return;
        }

        downloadIntervalMs = downloadIntervalSecondsSetting
        		* 24 * 60 * 60 * 1000L;

        refreshTask = new LcrRefreshTask(this);

        if (downloadIntervalMs > 0) {
            // cancel a previous download timer if there is one
        	StringUtils.cancelTimer(refreshTimer);
            // set this as our current timer
            refreshTimer = new Timer();
            refreshTimer.schedule(refreshTask, downloadIntervalMs,
                    downloadIntervalMs);
        } else {
        	FileLogger.logDebug(LOG_TAG,
        			"RalvinixLcrRefresher not starting periodic refresh, invalid"
        				+ " downloadIntervalMS: " + downloadIntervalMs);
        }
	}
}

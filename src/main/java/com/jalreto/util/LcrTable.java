package com.jalreto.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.jalreto.mcclient.Settings2;
import com.jalreto.mcclient.gui.settings.SettingsConfig;
import com.jalreto.mcclient.service.ConfigResult;
import com.jalreto.mcclient.service.FileLogger;
import com.jalreto.mcclient.service.LcrDownloader;
import com.jalreto.mcclient.service.SDCardHandler;
import com.jalreto.mcclient.service.SipService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * This class represents an LCR table and provides methods for LCR lookup
 */
public final class LcrTable {
	/**
	 * Bound to the main looper, so results posted from the download thread are shown on the UI
	 * thread.
	 */
	private static final Handler mainHandler =
			new Handler(Looper.getMainLooper());

	public static final String DIRECT_CELLULAR = "Direct_Cellular";
	public static final String CALL_THROUGH = "Call_Through";
	public static final String HTTPS_CALLBACK = "HTTPS_Callback";
	public static final String GSM_CALLBACK = "GSM_Callback";
	
	public static final String NOT_ROAMING = "0";
	public static final String ROAMING = "1";
	/**
	 * WILDCARD matches any roaming state and ANY_VALUE any destination; both are "*".
	 */
	public static final String WILDCARD = "*";
	public static final String ANY_VALUE = "*";

	public static final String LCR_TAG = "FmcLcrTable";

	private static boolean roaming; //default is false
	/**
	 * Null until the first load, and never null afterwards, even when no table file was found.
	 */
	private static volatile Vector entries;
	public static Vector entryList;

	private static File lcrFile = null;
	private static InputStream lcrInputStream = null;
	public static int counter = 0;
	/**
	 * Look up the appropriate route for the destination passed in the argument.
	 * The roaming state last passed to setRoaming(boolean) is used.
	 * 
	 * @param destination The destination we are going to route to. It can be a phone number.
	 * @return the route to be used in case of outgoing calls, or null if no entry matches
	 */
	public static String lookupRoute(String destination) {
		FileLogger.logDebug(LCR_TAG, "isRoaming: " + roaming);
		return findRoute(destination, roaming);
	}
	
	/**
	 * Entries are checked in file order and the first one matching country, destination prefix and
	 * roaming state wins, so specific rows must come before broader ones. If the LCR setting
	 * cannot be read, routing goes on as if it were enabled.
	 */
	private static String findRoute(String destination, boolean isRoaming) {
		try {
			if(!Settings2.isLcrEnabled()) {
				return null;
			}
		} catch (Exception e) {
			FileLogger.logException(e);
		}

		if (entries == null) {
			loadTable();
		}

		Vector table = entries;
		if (table != null) {
			int size = table.size();

			for (int i = 0; i < size; i++) {
				LcrEntry curEntry = (LcrEntry) table.elementAt(i);

				if (matchesCountry(curEntry)) {
					// A "*" pattern also matches a null destination; any other pattern needs a
					// non-null one, e.g. pattern "12" matches "12345".
					if (curEntry.targetPattern.equalsIgnoreCase(ANY_VALUE) ||
							destination.startsWith(curEntry.targetPattern)) {//when the destination starts with this pattern
						FileLogger.logDebug(LCR_TAG, "destination: " + destination
								+ "; curEntry.mNumber: " + curEntry.targetPattern
								+ "; curEntry.isWildcard(): " + curEntry.targetPattern.equalsIgnoreCase(ANY_VALUE));
						FileLogger.logDebug(LCR_TAG, "corresponding lcr entry: " + curEntry.toString());

						// Roaming column "0" applies only at home, "1" only while roaming, "*" in
						// both; any other value never matches.
						if (curEntry.roaming.equalsIgnoreCase(NOT_ROAMING) && !isRoaming) {//route is for the home network
							return curEntry.routeType;
						} else if (curEntry.roaming.equalsIgnoreCase(ROAMING) && isRoaming) {//route is for roaming
							return curEntry.routeType;
						} else if (curEntry.roaming.equalsIgnoreCase(WILDCARD)) {//route is for both
							return curEntry.routeType;
						}					
					}
				}
			}
		}

		return null;
	}

	/**
	 * Replaces the table with the file's rows. The storage path is tried first, then lcr.dat in
	 * the service's files directory; if neither exists the table stays empty.
	 */
	public static synchronized void loadTable() {
		BufferedReader br = null;
		String lcrPath = getTablePath();
		Vector newEntries = new Vector();

		try {
			// Filled before being swapped in, so a lookup on another thread never sees a partly
			// filled table; a read error keeps the rows parsed so far.
			lcrFile = new File(lcrPath);

			if (!lcrFile.exists()) {
				FileLogger.logError(LCR_TAG, "LCR table file not found: " + lcrPath);
				lcrFile = new File(SipService.getInstance().getFilesDir().getAbsolutePath() + File.separator + "lcr.dat");
				FileLogger.logDebug(LCR_TAG, "does lcr exit? " + lcrFile.exists());
				if(!lcrFile.exists()){
					return;
				}
			}

			lcrInputStream = new FileInputStream(lcrFile);
			int lineCount = 0;
			String line = null;
			br = new BufferedReader(new InputStreamReader(lcrInputStream));
			while ((line = br.readLine()) != null) {
				// Blank lines and lines starting with "//" are skipped and not counted; "//" after
				// leading spaces is parsed as an entry.
				if(StringUtils.isEmpty(line) || StringUtils.isEmpty(line.trim())){
					continue;
				}
				
				if(line.startsWith("//")){
					FileLogger.logError(LCR_TAG, "comment row, skip it; commented context is: " + line);
					continue;
				}
				
				FileLogger.logError(LCR_TAG, "entry " + lineCount +": " + line);
				// A row that fails to parse ends the read; earlier rows stay loaded.
				LcrEntry fmcLcrEntry = LcrEntry.fromLcrLine(line);
				FileLogger.logError(LCR_TAG, "fmcLcrEntry " + lineCount +": "+ fmcLcrEntry.toString());
				newEntries.addElement(fmcLcrEntry);
				lineCount++;
			}

			FileLogger.logError(LCR_TAG, "Read " + lineCount + " LCR entries");
		} catch (Exception e) {
			FileLogger.logError(LCR_TAG, "Error loading LCR data from file: "
					+ lcrPath + " Error: " + e.toString());
		} finally {
			entries = newEntries;
			try {
				if(lcrInputStream != null){
					lcrInputStream.close();
				}
				if(br != null){
					br.close();
				}
			} catch (IOException e) {
				FileLogger.logError(LCR_TAG, "Exception closing mLcrFileInputStream or mLcrFile or BufferedReader: "
						+ e.toString());
			}
		}
	}

	/**
	 * Download the LCR data from the server in a separate thread and reload
	 * the table afterwards.
	 * 
	 * @param context     The context of the application for displaying user
	 *                      notifications.
	 * 
	 * @param forceRefresh   If true, the result is shown as a message,
	 *                         otherwise as a toast.
	 */
	public static void downloadLcrTable(Context context, boolean forceRefresh) {
		downloadLcrTableFor(context, forceRefresh, null);
	}
	
	/**
	 * Each call starts a new thread; nothing here stops two downloads from running at once.
	 */
	public static void downloadLcrTableFor(final Context context, final boolean forceRefresh, final String callee) {
		StringUtils.log(LCR_TAG, "downloadLcrTableAsync..... ", LogLevel.DEBUG);

		Thread fetchThread = new Thread(new LcrDownloadTask(context, forceRefresh, callee));

		fetchThread.start();
	}

	/**
	 * Set the roaming state used by lookupRoute().
	 * 
	 * @param isRoaming     the new roaming state
	 */
	public static void setRoaming(boolean isRoaming) {
		StringUtils.log(LCR_TAG, "Changing roaming status from " + roaming + " to " + isRoaming, LogLevel.DEBUG);
		roaming = isRoaming;
	}

	/**
	 * Runs once per entry, so the network operator is read again each time. If it cannot be read
	 * (no service, or fewer than three characters), homeMcc stays "" and a toast appears per
	 * entry; entries with a null or "*" country code still match.
	 */
	static private boolean matchesCountry(LcrEntry LcrEntry) {
		boolean countryCodeMatch = false;


		String homeMcc = "";
		try {
			TelephonyManager tm = (TelephonyManager)SipService.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
			String networkOperator = tm.getNetworkOperator();
			// The first three digits of the operator code are the mobile country code, e.g.
			// "26201" gives "262".
			homeMcc = networkOperator.substring(0, 3);
		} catch (Exception e) {
			StringUtils.showToast("Not registered on network");
			FileLogger.logException(e);
		}

		if (LcrEntry.mobileCountryCode == null) {
			countryCodeMatch = true;
		} else if (LcrEntry.mobileCountryCode.equalsIgnoreCase("*")
				|| LcrEntry.getMobileCountryCode().equalsIgnoreCase(homeMcc)) {
			countryCodeMatch = true;
			FileLogger.logDebug(LCR_TAG, LcrEntry.mobileCountryCode + " == * || "
					+ LcrEntry.getMobileCountryCode() + " == "
					+ homeMcc + " -> countryCodeMatch");
		} else {
			countryCodeMatch = false;
			FileLogger.logDebug(LCR_TAG, "country code does not match: curEntry.mMobileCountryCode = "
					+ LcrEntry.mobileCountryCode
					+ "homeMcc: " + homeMcc);
		}

		return countryCodeMatch;
	}

	private static String getTablePath() {
		// The file name is appended directly; no separator is added here.
		return SDCardHandler.getAppStoragePath() + AppConstants.LCR_FILE_NAME;
	}

	private static void refreshTable(Context context, boolean forceRefresh) {
		fetchLcrTable(context, forceRefresh, null);
	}
	
	private static Vector getEntries() {
		return entries;
	}
	
	private static void refreshTableFor(Context context, boolean forceRefresh, String callee) {
		fetchLcrTable(context, forceRefresh, callee);
	}

	/**
	 * Runs on the download thread. The table is reloaded even when the download fails or returns
	 * nothing, so the file already on disk stays in use.
	 */
	static void fetchLcrTable(Context context, boolean force, String callee) {
		ConfigResult configResult = null;
		LcrDownloader lcrDownloader = null;

		try {
			lcrDownloader = new LcrDownloader();
			configResult = lcrDownloader.download(callee);

			if (configResult != null) {
				// Only posted for a non-null result, which the notifier relies on.
				mainHandler.post(new LcrResultNotifier(force, context, configResult));
				
				if (configResult.isSuccess()) {
					SettingsConfig.setLcrDownloadSucceed(SipService.getInstance(), true);
				} else {
					SettingsConfig.setLcrDownloadSucceed(SipService.getInstance(), false);
				}
			}
		} catch (Exception e) {
			StringUtils.logException(LCR_TAG, "Exception while downloading LCR table: ", e);
		}
		loadTable();
	}
}

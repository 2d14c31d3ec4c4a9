/*
 * Fetches a URL over plain HTTP or HTTPS and wraps the status in a ConfigResult, keeping the body
 * in responseBody and, when built with a file name, also writing it to two files. execute first
 * checks connectivity, then takes the HTTP branch through URL.openStream or the HTTPS branch
 * through executeRequest. executeRequest retries once on a -1 status, and execute retries it once
 * more without the explicit port. saveResponse is the shared sink for successful bodies.
 * sdCardFile, internalFile and errorCount are static, so every instance writes the same fields and
 * the last save wins.
 */
package com.jalreto.mcclient.service;

import com.ralvinix.amcplus.gui.R;
import com.jalreto.mcclient.Settings2;
import com.jalreto.mcclient.service.notification.Notifier;
import com.jalreto.util.LogLevel;
import com.jalreto.util.StringUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;

/**
 * Used to send Https request or http request ONLY, for authentication, or
 * retrieve data from server.
 */

public final class HttpsRequest {

    /**
     * Tag passed to every log call in this class.
     */
    public static final String LOG_TAG = "SSLUtilities";

    /**
     * Connect timeout in milliseconds (20 seconds), set on every connection opened by
     * executeRequest.
     */
    private static final int CONNECT_TIMEOUT = 20000;

    /**
     * Static counter shared by all instances, incremented each time ensureFile catches an
     * exception; nothing here resets it.
     */
    public static int errorCount = 0;

    /**
     * URL exactly as given; execute parses it to pick the protocol and derives the port-less retry
     * URL from this string.
     */
    private String url;
    /**
     * True only when the two-argument constructor is used; saveResponse writes files only when it
     * is set.
     */
    private boolean saveToFile;
    /**
     * Bound to the SipService instance at construction and used for the connectivity and
     * file-error notifications.
     */
    private Notifier notifier;
    /**
     * Same name is used for the storage copy and the copy in the app's internal files directory.
     */
    private String fileName;
    /**
     * Concatenated with no separator, so for "/x/app/" and "cfg.txt" it is "/x/app/cfg.txt"; the
     * storage path must end with a separator.
     */
    private String fullPath;

    /**
     * The response body
     */
    public String responseBody;

    // for store in sd card
    public static File sdCardFile;
    // for store in internal storage
    public static File internalFile;

    /**
     * Request whose body is kept only in responseBody.
     */
    public HttpsRequest(String aUrl) {
        this.url = aUrl;
        this.saveToFile = false;
        notifier = new Notifier(SipService.getInstance());
    }

    /**
     * Request whose body is also written to fullPath and to the internal files directory under
     * aFileName.
     */
    public HttpsRequest(String aUrl, String aFileName) {
        this.url = aUrl;
        this.saveToFile = true;
        this.fileName = aFileName;
        // it will store both into system sdcard and internal storage
        this.fullPath = SDCardHandler.getAppStoragePath() + fileName;
        notifier = new Notifier(SipService.getInstance());
    }

    /**
     * Returns a File for the path, creating missing parent directories and an empty file first;
     * failures are logged or notified rather than thrown, so the File comes back even when nothing
     * was created.
     */
    private File ensureFile(String aFilePath) {
        FileLogger.logDebug(LOG_TAG, aFilePath);
        File theFile = new File(aFilePath);
        if (!theFile.exists()) {
            FileLogger.logDebug(LOG_TAG, aFilePath + "does not exist, make a new one");
            try {
                boolean theResult = false;
                if (!theFile.getParentFile().exists()) {
                    theResult = theFile.getParentFile().mkdirs();
                    FileLogger.logInfo(LOG_TAG, theFile.getParentFile().toString() +
                            " ParentFile does not exist, make a new one, " +
                            "succeed? : " + theResult);
                } else {
                    // An existing parent counts as success, so file creation still goes ahead.
                    theResult = true;
                }
                if (theResult) {
                    FileLogger.logDebug(LOG_TAG, "create a new file under " + aFilePath);
                    // Write permission is checked first so an unwritable directory is logged as an
                    // error instead of reaching createNewFile.
                    if (theFile.getParentFile().canWrite()) {
                        FileLogger.logDebug(LOG_TAG, "succeed? " + theFile.createNewFile());
                    } else {
                        StringUtils.log(LOG_TAG, "Directory '" + theFile.getParentFile().getPath() +
                                "' is not writeable!", LogLevel.ERROR);
                    }
                }
            } catch (Exception e) {
                // Any exception while creating raises a user notification and bumps the static
                // errorCount before logging.
                notifier.showErrorNotification(theFile.getParentFile().toString() + "is not available.");
                errorCount++;
                FileLogger.logException(e);
            }
        }
        return theFile;
    }

    /**
     * Reads the stream line by line into two forms: lines "a" and "b" give the file text "a\nb\n"
     * and responseBody "a##b##". Original line endings are lost either way.
     */
    private void saveResponse(InputStream inputStream) throws IOException {
        BufferedReader reader = null;
        String out = "";
        String line;
        Writer outputIn = null;
        try {
            reader = new BufferedReader(new InputStreamReader(inputStream));
            // Reset before reading so a body from an earlier call on this instance is not kept.
            responseBody = "";
            while ((line = reader.readLine()) != null) {
                out += line + "\n";
                responseBody += line + "##";
            }
            // In file mode the same text goes first to fullPath through SDCardHandler and then to
            // the internal files directory.
            if (saveToFile) {
                sdCardFile = SDCardHandler.getFileByPath(fullPath);
                boolean flag = SDCardHandler.writeFile(out, sdCardFile);
                // The internal copy is written whatever this flag reports.
                FileLogger.logError(LOG_TAG, "SDCardHandler.write succeed? " + flag);
                //now we have to write the same to internal storage
                String theHiddenFilePath = SipService.getContext().getFilesDir().getAbsolutePath()
                        + File.separator + fileName;
                // ensureFile makes sure the file and its directory exist; FileWriter then replaces
                // any previous content.
                internalFile = ensureFile(theHiddenFilePath);
                outputIn = new BufferedWriter(new FileWriter(internalFile));
                outputIn.write(out);
                outputIn.flush();
            }
            // Closed again in finally; closing an already closed BufferedReader has no effect.
            reader.close();
        } catch (IOException ioe) {
            // Rethrown so callers see read or write failures; the finally block still closes both
            // streams.
            throw ioe;
        } finally {
            try {
                if (outputIn != null) {
                    outputIn.close();
                }
            } catch (IOException e) {
                FileLogger.logError(LOG_TAG, "sendRequest(): Exception while closing Writer outputIn: " + e.toString());
            }
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                FileLogger.logError(LOG_TAG, "sendRequest(): Exception while closing BufferedReader reader: " + e.toString());
            }
        }
    }

    /**
     * Sends request to the url and returns the response.
     *
     * @param aUrl The request to send
     * @return The server's response
     */
    private ConfigResult executeRequest(String aUrl) {
        // Returns null on any exception, which execute reads as a failed attempt; the reader and
        // connection are released in finally on every path.
        BufferedReader reader = null;
        String responseMessage = null;
        HttpsURLConnection conn = null;

        try {
            URL urlObj = new URL(aUrl);

            SSLContext sc;
            // Passing null key and trust managers makes SSLContext.init use the platform defaults;
            // the factory and verifier are set per connection, so the process-wide defaults are
            // not used here.
            sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new SecureRandom());
            SSLSocketFactory socketFactory = sc.getSocketFactory();
            HostnameVerifier hostnameVerifier = new BrowserCompatHostnameVerifier();

            // The cast needs an https URL; an http URL throws ClassCastException, which the catch
            // turns into null.
            conn = (HttpsURLConnection) urlObj.openConnection();
            conn.setSSLSocketFactory(socketFactory);
            conn.setHostnameVerifier(hostnameVerifier);
            conn.setDoInput(true);
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            String host = urlObj.getHost();
            // Host is set explicitly, and "Connection: close" asks the server to close after one
            // response.
            conn.setRequestProperty("Host", host);
            conn.setRequestProperty("Connection", "close");
            conn.setInstanceFollowRedirects(true);
            StringUtils.log(LOG_TAG, "Request method is " + conn.getRequestMethod(), LogLevel.DEBUG);
            FileLogger.logDebug(LOG_TAG, "Connection property : " + conn.getRequestProperty("Connection"));
            FileLogger.logDebug(LOG_TAG, "Host property : " + conn.getRequestProperty("Host"));

            // Splitting on "?" keeps the query string, which can carry phone numbers, out of the
            // log.
            StringUtils.log(LOG_TAG, "Now sending request to " + conn.getURL().toString().split("\\?")[0], LogLevel.DEBUG);
            // getResponseCode sends the request and waits for the reply; HttpURLConnection returns
            // -1 when the reply is not valid HTTP.
            int responseCode = conn.getResponseCode();
            responseMessage = conn.getResponseMessage();
            FileLogger.logDebug(LOG_TAG, "Request executed, response code = " + responseCode + " -- response msg = " + responseMessage);
            // On -1 a fresh connection with the same factory, verifier, timeout and headers is
            // tried exactly once; its code replaces the first.
            if (responseCode == -1) {
                conn.disconnect();
                conn = (HttpsURLConnection) new URL(aUrl).openConnection();
                conn.setSSLSocketFactory(socketFactory);
                conn.setHostnameVerifier(hostnameVerifier);
                conn.setConnectTimeout(CONNECT_TIMEOUT);
                conn.setRequestProperty("Host", host);
                conn.setRequestProperty("Connection", "close");
                conn.setInstanceFollowRedirects(true);
                conn.setRequestProperty("Connection", "close");
                conn.setInstanceFollowRedirects(true);
                responseCode = conn.getResponseCode();
                responseMessage = conn.getResponseMessage();
                FileLogger.logDebug(LOG_TAG, "2nd execution of the request, response code = " + responseCode + " -- response msg = " + responseMessage);
            }

            // On 200 the body goes through saveResponse and the result carries only the code;
            // callers read the text from responseBody.
            if (responseCode == HttpsURLConnection.HTTP_OK) {
                //response data
                saveResponse(conn.getInputStream());
                return new ConfigResult(responseCode);
            } else if (responseCode == HttpsURLConnection.HTTP_CONFLICT) { // 409
                reader = new BufferedReader(
                        new InputStreamReader(
                                conn.getErrorStream()));
                StringBuffer responseText = new StringBuffer();
                // responseMessage is reused as the loop variable and ends up null; only
                // responseText is returned.
                while ((responseMessage = reader.readLine()) != null) {
                    responseText.append(responseMessage);
                }
                return new ConfigResult(responseCode, responseText.toString());
            } else {
                // Any other code returns the HTTP status message from the last attempt.
                return new ConfigResult(responseCode, responseMessage);
            }
        } catch (Exception e) {
            StringUtils.logException(LOG_TAG, "Exception while executing request: ", e);
            // null tells the caller that the request execution was not successful
            return null;
        } finally {
            // Runs for every return and exception, closing the 409 reader and disconnecting the
            // last connection opened.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    StringUtils.logException(LOG_TAG, "Exception closing BufferedReader: ", e);
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Sends request to the url and returns the response.
     *
     * @return The server's response
     */
    public ConfigResult execute() {
        // check if the GPRS and mobile network is enabled at the beginning
        if (!StringUtils.isWifiConnected()) {
            // Only when Wi-Fi is down, Settings2.isCellularOff() is true and mobile data is not
            // connected does execute stop early with -3 and a notification.
            if (Settings2.isCellularOff()) {
                if (!StringUtils.isMobileConnected()) {
                    // show a notification to let users know what to do
                    notifier.showErrorNotification(SipService.getInstance().getString(R.string.gprs_off));
                    return new ConfigResult(-3);
                }
            }
        }

        boolean isHttpProtocol = false;
        URL url = null;
        try {
            // A malformed URL leaves url null, which falls through to the HTTPS branch; there
            // executeRequest returns null and the port lookup throws, so the result is -2.
            url = new URL(this.url);
        } catch (MalformedURLException e) {
            StringUtils.logException(LOG_TAG, e);
        }
        // Only the scheme "http", in any case, takes the plain branch; every other scheme goes to
        // executeRequest.
        if (url != null && "http".equalsIgnoreCase(url.getProtocol())) {
            isHttpProtocol = true;
            FileLogger.logError(LOG_TAG, "HTTP REQUEST!");
        }
        if (isHttpProtocol) {
            // Send the request
            StringUtils.log(LOG_TAG, "Sending http request: " + this.url.split("\\?")[0], LogLevel.INFO);
            try {
                // 200 is reported whenever the body is read and saved; any exception from opening,
                // reading or saving gives -2.
                saveResponse(url.openStream());
            } catch (Exception e) {
                StringUtils.logException(LOG_TAG, "Exception in httpRequest(): ", e);
                return new ConfigResult(-2);
            }
            return new ConfigResult(200);
        } else {
            StringUtils.prepareNetworkAccess();
            ConfigResult result = null;
            try {
                result = executeRequest(this.url);
                // if the request fails, try once more without the port number
                if (result == null) {
                    FileLogger.logInfo(LOG_TAG, "The first try failed, so we try once more without port.");
                    int theUrlPort = new URL(this.url).getPort();
                    // With no explicit port getPort is -1, so no second try is made and the result
                    // becomes -2.
                    if (theUrlPort > 0) {
                        String theUrlWithoutPort = this.url.replaceFirst(":" + theUrlPort, "");
                        FileLogger.logInfo(LOG_TAG, "URL without port is: " + theUrlWithoutPort.split("\\?")[0]);
                        result = executeRequest(theUrlWithoutPort);
                    }
                    if (result == null) {
                        result = new ConfigResult(-2);
                    }
                }
            } catch (Exception e) {
                StringUtils.logException(LOG_TAG, "Exception while performing request: ", e);
                result = new ConfigResult(-2);
            }
            return result;
        }
    }
}

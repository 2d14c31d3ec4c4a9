/*
 * Builds a change-SIM query URL from stored server settings and a phone number, then sends it on a
 * worker thread over a hand-driven TLS socket and reports the outcome to SimTravelHandler as
 * message 0 (success) or 1 (failure). startTravel records the new number, starts a SimTravelRunner
 * thread if none is running, and re-arms a 20-second timer that posts 2. performSwitch swaps the
 * process-wide default hostname verifier and SSL socket factory for its own and restores the
 * previous ones in finally. queryUrl is static, so every instance sends the URL built last.
 */
package com.jalreto.mcclient.service;

import android.os.Handler;

import com.jalreto.mcclient.Settings2;
import com.jalreto.mcclient.gui.MCClient;
import com.jalreto.util.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.math.BigInteger;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Timer;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.client.methods.HttpGet;

/**
 * Handles processes which relate to sim travelling.
 */
public final class SimTravelManager {
    /**
     * Also used as the log tag by SimTravelHandler.
     */
    static String LOG_TAG = "SimTravelling";

    /**
     * Placeholders in order: host, new phone number, user number as "dir"; the port variant adds
     * the port after the host.
     */
    private static final String URL_FORMAT =
            "https://%s/mts/changesim?newphonenum=%s&dir=%s";

    private static final String URL_FORMAT_WITH_PORT =
            "https://%s:%s/mts/changesim?newphonenum=%s&dir=%s";

    /**
     * Shared by all instances; it stays unset when the client-name check fails, and then new URL
     * in performSwitch throws and message 1 is posted.
     */
    static String queryUrl;
    /**
     * 20000 ms, used both as the timer delay and as the socket read timeout.
     */
    private static final int TIMEOUT =
            20 * 1000;

    /**
     * Armed by startTravel and cancelled by the handler on any outcome.
     */
    public Timer timeoutTimer;
    /**
     * startTravel starts a new worker only while this is null; the handler interrupts it and nulls
     * it.
     */
    public Thread searchThread;

    private Runnable requestRunnable = new SimTravelRunner(this);
    /**
     * Created with the no-argument Handler constructor, so it is bound to the constructing
     * thread's Looper, which must exist.
     */
    Handler handler = new SimTravelHandler(this);

    private HostnameVerifier hostnameVerifier = new PermissiveHostnameVerifier(this);

    /**
     * Set by the handler on timeout so the following failure message shows no toast.
     */
    boolean timedOut = false;

    /**
     * Written by startTravel and stored as the SIM by the handler on success.
     */
    String newPhoneNumber;

    /**
     * When true, the handler also saves the number pair through DataBaseWork on success.
     */
    boolean updateDatabase;

    /**
     * The number given to the constructor; saved with newPhoneNumber in the database update.
     */
    String phoneNumber;

    /**
     * Constructor.
     *
     * @param aPhoneNumber   The new phone number
     * @param isUpdateDBOnly Update database only or not.
     */
    public SimTravelManager(String aPhoneNumber, boolean isUpdateDBOnly) {
        FileLogger.logDebug(LOG_TAG, "the new phone number is: " + aPhoneNumber);

        // The URL is built only when the client name equals this value, ignoring case; otherwise
        // queryUrl keeps whatever it held.
        if (MCClient.clientName.equalsIgnoreCase("AMC")) {
            String theUserNumber = Settings2.getUserCallNumber();
            String theServerHost = Settings2.getCbServerHost();
            String theServerPort = Settings2.getCbServerPort();

            String theInternationalAccessCode = Settings2.getPbxInternationalAccessCode();
            String theExchangeBusinessCode = Settings2.getPbxExchangeBusinessCode();

            // a leading '+' is replaced by the exchange and international access code, or by "00"
            String theNewPhoneNumber;
            // Example: "+4930123" with exchange code "0" and access code "00" becomes "000" +
            // "4930123" = "0004930123"; with both codes empty it becomes "004930123". Numbers
            // without a leading '+' pass unchanged.
            if (!StringUtils.isEmpty(aPhoneNumber) && aPhoneNumber.startsWith("+")) {
                String theExchangeCodeWithIntlCode = theExchangeBusinessCode + theInternationalAccessCode;
                if (!StringUtils.isEmpty(theExchangeCodeWithIntlCode)) {
                    theNewPhoneNumber = theExchangeCodeWithIntlCode + aPhoneNumber.substring(1);
                } else {
                    theNewPhoneNumber = "00" + aPhoneNumber.substring(1);
                }
            } else {
                theNewPhoneNumber = aPhoneNumber;
            }

            // A non-empty port selects the format that puts ":port" after the host.
            if (!StringUtils.isEmpty(theServerPort)) {
                queryUrl = String.format(URL_FORMAT_WITH_PORT,
                        theServerHost, theServerPort, theNewPhoneNumber,
                        theUserNumber);
            } else {
                queryUrl = String.format(URL_FORMAT,
                        theServerHost, theNewPhoneNumber, theUserNumber);
            }

            // Escaping runs on the whole formatted URL, so "*21#" in a number becomes "%2A21%23";
            // an unescaped '#' would start a fragment and cut off the dir parameter.
            String theQueryString = escapeSpecialChars(queryUrl);
            queryUrl = theQueryString;
            FileLogger.logDebug(LOG_TAG, "---- mQueryString@init: " + queryUrl);
        }
        this.updateDatabase = isUpdateDBOnly;
        this.phoneNumber = aPhoneNumber;
    }


    /**
     * Replaces every '*', '+' and '#' with its percent-encoding and leaves all other characters
     * unchanged; the contains checks only skip needless replace calls.
     */
    private static String escapeSpecialChars(String dialStr) {
        String theEscapedString = dialStr;
        if (theEscapedString.contains("*")) {
            theEscapedString = theEscapedString.replace("*", "%2A");
        }
        if (theEscapedString.contains("+")) {
            theEscapedString = theEscapedString.replace("+", "%2B");
        }
        if (theEscapedString.contains("#")) {
            theEscapedString = theEscapedString.replace("#", "%23");
        }
        return theEscapedString;
    }

    /**
     * Sends queryUrl through HttpsRequest and returns its result, or -4 without any network call
     * when the URL is empty; execute never returns null, so isSuccess is always safe to call here.
     */
    private static ConfigResult sendQuery() {
        ConfigResult theResult;

        //don't send the request if the url is empty
        if (!StringUtils.isEmpty(queryUrl)) {
            HttpsRequest theConfigRequest = new HttpsRequest(queryUrl);
            theResult = theConfigRequest.execute();
            if (theResult.isSuccess()) {
                FileLogger.logDebug(LOG_TAG, "content is: " + theConfigRequest.responseBody);
            }
        } else {
            theResult = new ConfigResult(-4);
        }
        return theResult;
    }

    /**
     * Rebuilds the shared queryUrl exactly as the constructor does, without touching any instance
     * fields.
     */
    private static void updateQueryString(String aPhoneNumber) {
        FileLogger.logDebug(LOG_TAG, "the new phone number is: " + aPhoneNumber);

        if (MCClient.clientName.equalsIgnoreCase("AMC")) {
            String theUserNumber = Settings2.getUserCallNumber();
            String theServerHost = Settings2.getCbServerHost();
            String theServerPort = Settings2.getCbServerPort();

            String theInternationalAccessCode = Settings2.getPbxInternationalAccessCode();
            String theExchangeBusinessCode = Settings2.getPbxExchangeBusinessCode();

            // a leading '+' is replaced by the exchange and international access code, or by "00"
            String theNewPhoneNumber;
            if (!StringUtils.isEmpty(aPhoneNumber) && aPhoneNumber.startsWith("+")) {
                String theExchangeCodeWithIntlCode = theExchangeBusinessCode + theInternationalAccessCode;
                if (!StringUtils.isEmpty(theExchangeCodeWithIntlCode)) {
                    theNewPhoneNumber = theExchangeCodeWithIntlCode + aPhoneNumber.substring(1);
                } else {
                    theNewPhoneNumber = "00" + aPhoneNumber.substring(1);
                }
            } else {
                theNewPhoneNumber = aPhoneNumber;
            }

            if (!StringUtils.isEmpty(theServerPort)) {
                queryUrl = String.format(URL_FORMAT_WITH_PORT,
                        theServerHost, theServerPort,
                        theNewPhoneNumber, theUserNumber);
            } else {
                queryUrl = String.format(URL_FORMAT,
                        theServerHost, theNewPhoneNumber, theUserNumber);
            }

            String theQueryString = escapeSpecialChars(queryUrl);
            queryUrl = theQueryString;
            FileLogger.logDebug(LOG_TAG, "---- mQueryString@init: " + queryUrl);
        }
    }

    /**
     * Hex MD5 of the string's bytes in the default charset; BigInteger drops leading zero digits,
     * so a digest whose first byte is 0x0a prints 31 characters and is padded back to 32. If MD5
     * is missing, an error text is returned instead of a digest.
     */
    private static String md5(String p_str_toEncode) {
        try {
            MessageDigest theMD5 = MessageDigest.getInstance("MD5");
            theMD5.update(p_str_toEncode.getBytes());
            BigInteger b_ik = new BigInteger(1, theMD5.digest());
            String digest = b_ik.toString(16);
            while (digest.length() < 32) {
                digest = "0" + digest;
            }
            return digest;
        } catch (NoSuchAlgorithmException e) {
            return "NoMD5Algorighm\n" + e.toString();
        }
    }


    /**
     * Sets the process-wide default, so every HttpsURLConnection without its own verifier uses
     * PermissiveHostnameVerifier until performSwitch restores the previous one.
     */
    private void installHostnameVerifier() {
        //We want to install an anonymous HostnameVerifier
        HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
    }

    /**
     * Builds a TLS context whose only trust manager is a new CertificateCapturer and makes its
     * socket factory the process-wide default; performSwitch later reads it back to create its
     * socket.
     */
    private static void installTrustAllContext() {
        CertificateCapturer theServerCertCapture = new CertificateCapturer();

        SSLContext theSslContext = null;
        try {
            theSslContext = SSLContext.getInstance("TLS");
        } catch (NoSuchAlgorithmException e) {
            FileLogger.logException(e);
        }
        try {
            theSslContext.init(null,
                    new X509TrustManager[]{theServerCertCapture},
                    new SecureRandom());
        } catch (KeyManagementException e) {
            FileLogger.logException(e);
        }
        HttpsURLConnection.setDefaultSSLSocketFactory(
                theSslContext.getSocketFactory());
    }

    /**
     * Starts this switch process.
     *
     * @param aNewPhoneNumber The new Phone number.
     */
    public final void startTravel(String aNewPhoneNumber) {
        // Set before the thread starts, so the worker and the handler see the new number; a
        // repeated call while a worker runs starts no second thread but still restarts the timer.
        this.newPhoneNumber = aNewPhoneNumber;
        if (searchThread == null) {
            searchThread = new Thread(requestRunnable);
            FileLogger.logDebug(LOG_TAG, "mSearchThread start!!!!");
            searchThread.start();
        }

        // The previous timer is cancelled so only one timeout is ever pending.
        StringUtils.cancelTimer(timeoutTimer);
        timeoutTimer = new Timer();
        timeoutTimer.schedule(new SimTravelTimeoutTask(this),
                TIMEOUT);
    }

    /**
     * Performs the sim switch.
     *
     * @return Returns <code>true</code> if successfully performed the switch process.
     */
    public final boolean performSwitch() {
        // The previous defaults are saved because the installs below are process-wide; finally
        // puts them back on every path.
        HostnameVerifier thePreviousVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        SSLSocketFactory thePreviousFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        SSLSocket theSocket = null;
        try {
            FileLogger.logInfo(LOG_TAG, "===== 1 =====");
            installHostnameVerifier();
            FileLogger.logInfo(LOG_TAG, "===== 2 =====");
            installTrustAllContext();

            FileLogger.logInfo(LOG_TAG, "===== 3 =====");
            URL theUrl = new URL(queryUrl);

            FileLogger.logDebug(LOG_TAG, "---- mQueryString@sendRequest: " + queryUrl);

            //Get the SSLSocketFactory
            FileLogger.logInfo(LOG_TAG, "===== 4 =====");
            // Reads back the factory that installTrustAllContext just made the default.
            SSLSocketFactory theSSLSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
            //Create a socket to the host
            String theHost = theUrl.getHost();
            int thePort = theUrl.getPort() != -1 ? theUrl.getPort() : theUrl.getDefaultPort();

            theSocket = (SSLSocket) theSSLSocketFactory.createSocket(theHost,
                    thePort);
            FileLogger.logInfo(LOG_TAG, "===== 5 =====");
            // Each read waits at most 20 seconds; a timeout throws inside the read loop and ends
            // it.
            theSocket.setSoTimeout(TIMEOUT);

            // Start handshake -- requires an established socket connection
            FileLogger.logInfo(LOG_TAG, "Handshake stared...");
            // The explicit handshake makes TLS failures surface here, where the outer catch posts
            // message 1.
            theSocket.startHandshake();
            FileLogger.logInfo(LOG_TAG, "Handshake finished");

            // Use the socket for I/O
            PrintWriter theWriter;
            theWriter = new PrintWriter(new OutputStreamWriter(
                    theSocket.getOutputStream()));

            // getFile yields the path plus query, such as
            // "/mts/changesim?newphonenum=...&dir=...", which becomes the request target.
            HttpGet theMethod = new HttpGet(theUrl.getFile());
            theMethod.setHeader("Host", theUrl.getHost());
            FileLogger.logDebug(LOG_TAG, "method.getFirstHeader(Host)" + theMethod.getFirstHeader("Host"));

            FileLogger.logDebug(LOG_TAG, "---- sim switch: " + theMethod.getRequestLine().toString());
            // Writes the request by hand: the request line such as "GET /mts/... HTTP/1.1", the
            // Host header printed as "Host: value", "Connection: close" and the blank line that
            // ends the headers.
            theWriter.print(theMethod.getRequestLine().toString() + "\r\n"
                    + theMethod.getFirstHeader("Host") + "\r\n"
                    + "Connection: " + "close" + "\r\n"
                    + "\r\n");
            theWriter.flush();
            boolean theSimSwitchResult = false;
            String theResponseLine;
            InputStream theInputStream = theSocket.getInputStream();
            BufferedReader theReader = new BufferedReader(new InputStreamReader(theInputStream));
            try {
                // Reads until the server closes the connection; any line containing both "HTTP/1."
                // and "200 OK", such as "HTTP/1.1 200 OK", marks success.
                while ((theResponseLine = theReader.readLine()) != null) {
                    FileLogger.logDebug(LOG_TAG, "response from SIM Switch response: " + theResponseLine);
                    if (theResponseLine.contains("HTTP/1.") &&
                            theResponseLine.contains("200 OK")) {
                        theSimSwitchResult = true;
                    }
                }
            } catch (Exception e) {
                // A read error, such as the socket timeout, only ends the loop; success depends on
                // the lines already seen.
                e.printStackTrace();
            }
            theSocket.close();

            // Posts 0 or 1 to the handler, which cancels the timer and clears searchThread.
            if (theSimSwitchResult) {
                handler.sendEmptyMessage(0);
            } else {
                handler.sendEmptyMessage(1);
            }
            return theSimSwitchResult;
        } catch (Exception e) {
            FileLogger.logDebug(LOG_TAG, "--------------sim switch request failed");
            FileLogger.logException(e);
            handler.sendEmptyMessage(1);
            return false;
        } finally {
            // Restores the saved defaults even after an exception; closing a socket that is
            // already closed has no effect.
            HttpsURLConnection.setDefaultHostnameVerifier(thePreviousVerifier);
            HttpsURLConnection.setDefaultSSLSocketFactory(thePreviousFactory);
            if (theSocket != null) {
                try {
                    theSocket.close();
                } catch (IOException e) {
                    FileLogger.logException(e);
                }
            }
        }
    }
}

/*
 * Asks a server to start a phone callback, or cancel one, with a single HTTPS GET sent over a TLS
 * socket it drives by hand. The constructor reads the current settings once and, depending on MTS
 * mode, builds either a callback-server URL with the callee number reformatted for the PBX, or an
 * initiate URL plus a cancel URL that carry the user name and an MD5 hash of the password.
 * sendRequest and cancelRequest both go through send. send first replaces the process-wide default
 * hostname verifier and SSL socket factory of HttpsURLConnection, then connects, checks the host
 * name, writes the request and scans the reply. Each returns 0 when a reply line contains "200 OK"
 * and 1 on any other outcome, exceptions included.
 */
package com.jalreto.mcclient.service;

import java.io.BufferedReader;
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

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.X509TrustManager;

import org.apache.http.client.methods.HttpGet;

import com.jalreto.util.LogLevel;
import com.jalreto.util.StringUtils;
import com.jalreto.mcclient.Settings2;

public final class HttpsCallback {
	
	private String tag = "HttpsCallback";
	
    /**
     * Arguments in order: registrar host, HTTPS port, user name, password hash, sanitized target;
     * the cancel format below takes the same values minus the target.
     */
    private static final String            initiateCallbackFormat     = "https://%s:%s/client_contact.cgi?action=initiate_callback&user=%s&pw=%s&target=%s";
    /**
     * MTS formats take the callback server host, its port when set, the calling number, the
     * adjusted callee and the user call number as dir.
     */
    private static final String            callbackFormatWithPort     = "https://%s:%s/mts/callback?calling=%s&called=%s&dir=%s";
    private static final String            callbackFormatNoPort     = "https://%s/mts/callback?calling=%s&called=%s&dir=%s";
    private static final String            cancelCallbackFormat       = "https://%s:%s/index.cgi?a=cancel_callback&u=%s&pw=%s";
    /**
     * Applies to reads on the connected socket only, handshake included; the connect inside
     * createSocket is not bounded by it.
     */
    private static final int    SOCKET_TIMEOUT_MS	= 20000;
    private static final String			ENCODED_PLUS = "%2B";
    private static final String			ENCODED_STAR = "%2A";
    private static final String			ENCODED_HASH = "%23";
    /**
     * Set by the constructor or buildQueryStrings and sent by sendRequest.
     */
    private String mQueryString;
    
    /**
     * Only assigned outside MTS mode, so in MTS mode it stays null and cancelRequest fails inside
     * send.
     */
    private String                         mCancelString;
    /**
     * One verifier per instance; send installs it as the default for the whole process.
     */
    private HostnameVerifier               mHostnameVerifier          = new AcceptAllHostnameVerifier(this);
	
    public static boolean enabled = false;

    /**
     * The URLs are fixed here from the settings as they are now; settings changed later are not
     * picked up unless buildQueryStrings runs.
     */
    public HttpsCallback(String calleeUsername) {
    		if(StringUtils.isMtsMode()) {
                        String basicUserNumber = Settings2.getUserCallNumber();
                                String registration=Settings2.getCallingNumber();
                                String host=Settings2.getCbServerHost();
                                String port=Settings2.getCbServerPort();
                                String C3=Settings2.getPbxInternationalAccessCode();
                                String C4=Settings2.getPbxExchangeBusinessCode();
                                
                                // Numbers at least this long get the exchange code prefix; a
                                // missing or non-numeric setting throws in parseInt and keeps 1,
                                // so any non-empty number qualifies.
                                int sipPartLength = 1;
	                            try {
	                                    sipPartLength = Integer.parseInt(Settings2.getMinimumExternalLength());
	                            } catch(Exception e) {
	                                    // keeps the default length
	                            }
                                
                                // A leading '+' becomes the international access code C3, or "00"
                                // when C3 is empty; for example "+4930123" with C3 empty becomes
                                // "004930123".
                                if(calleeUsername.startsWith("+")){
                                    if(!StringUtils.isEmpty(C3)){
                                        calleeUsername=C3+calleeUsername.substring(1);
                                        
                                        }
                                    else{
                                        calleeUsername="00"+calleeUsername.substring(1);
                                        
                                        }
                                    }
                                    // The length check runs on the converted number, so
                                    // "004930123" (9 chars) with a minimum of 5 gets C4 in front,
                                    // while an extension such as "123" stays as is.
                                    if(calleeUsername.length()>=sipPartLength){
                                    	calleeUsername=C4+calleeUsername;
                                    	}
	                    
                        // An empty port picks the format without ":port", and send then falls back
                        // to the https default port 443.
                        if(!StringUtils.isEmpty(port)) {
                                this.mQueryString = String.format(callbackFormatWithPort, host, port, registration, calleeUsername, basicUserNumber);
                        } else {
                            this.mQueryString = String.format(callbackFormatNoPort, host, registration, calleeUsername, basicUserNumber);
                        }
                        
                        // %2B is the encoded character 43 '+'
                        // %2A is the encoded character 42 '*'
                        // %23 is the encoded character 35 '#'
                        if(this.mQueryString.contains( "*" )) {
                            // Applied to the whole formatted URL, so these characters in the host
                            // or user call number are encoded too; left raw, '#' would start a
                            // fragment that url.getFile() in send drops, and '+' is commonly
                            // decoded as a space.
                            this.mQueryString = this.mQueryString.replace( "*", ENCODED_STAR );
                        }
                        if(this.mQueryString.contains( "+" )) {
                            this.mQueryString = this.mQueryString.replace( "+", ENCODED_PLUS );
                        }
                        if(this.mQueryString.contains( "#" )) {
                            this.mQueryString = this.mQueryString.replace( "#", ENCODED_HASH );
                        }

                        
                        // The MTS URL carries no password, so it is logged unmasked.
                        FileLogger.logDebug("EXAMPLECO HttpsCallback","---- mQueryString@init: "+mQueryString);
                
        } else {
	        // Outside MTS mode the request goes to the registrar host on the HTTPS port and
	        // authenticates with the user name and the MD5 hash of the password.
	        String registration = Settings2.getRegistrarHost();
	        String port = Settings2.getHttpsPort();
	        String pwd = Settings2.getPassword();
	        String name = Settings2.getUserName();
	        
	        FileLogger.logDebug("HttpsCallback","---- registration@init: "+registration
	        		+"---- port@init: "+port+" calleeUsername: "+calleeUsername);
	        
	        // setup target and convert to ascii
	        String target = sanitizeNumber(calleeUsername);
	        
	        // Both URLs carry the same user and password hash; only the initiate URL takes the
	        // target.
	        this.mQueryString = String.format(initiateCallbackFormat, registration, port, name, md5Hex(pwd), target);
	        
	        this.mCancelString = String.format(cancelCallbackFormat, registration, port, name, md5Hex(pwd));
	        
	        // hidePassword masks the pw value so the hash does not reach the log.
	        FileLogger.logDebug("HttpsCallback","---- mQueryString@init: "+hidePassword(mQueryString));
	        FileLogger.logDebug("HttpsCallback","---- mCancelString@init: "+hidePassword(mCancelString));
        
        }
    
    }
    
    /**
     * Same rule as the constructor. For example, "*31#" becomes "%2A31%23".
     */
    private static String encodeSpecialChars(String srcString) {
        // The order of the three replacements does not matter: each one only adds '%', digits and
        // letters, which no later replacement matches.
        if(srcString.contains( "*" )) {
            srcString = srcString.replace( "*", ENCODED_STAR );
        }
        if(srcString.contains( "+" )) {
            srcString = srcString.replace( "+", ENCODED_PLUS );
        }
        if(srcString.contains( "#" )) {
            srcString = srcString.replace( "#", ENCODED_HASH );
        }
        
        return srcString;
    }

    /**
     * 
     * @return 0 if the server answered with content, 1 otherwise
     */
    private int checkCallbackContent() {
        // Starts at failure, so an empty query returns 1 without parsing.
        int result = 1;
        
        if( StringUtils.isEmpty(mQueryString) )
            return result;
        
        // ContentParser gets the whole query string; only its isSuccess answer decides the result,
        // and the parsed content is logged on success.
        ContentParser parser=new ContentParser(mQueryString);
        CallbackResponse responce=parser.parse();
        boolean flag=responce.isSuccess();
        if(flag){
        	FileLogger.logDebug(tag,"content is : "+parser.content);
        }
        
        if(flag)
            result = 0;
        
        return result;
    }

    /**
     * Rebuilds the query strings from the current settings with the same steps as the constructor;
     * in MTS mode mCancelString keeps its previous value. The two copies must be changed together
     * or the paths will build different URLs.
     */
    private void buildQueryStrings(String calleeUsername) {
		if(StringUtils.isMtsMode()) {
                            String basicUserNumber = Settings2.getUserCallNumber();
                                    String registration=Settings2.getCallingNumber();
                                    String host=Settings2.getCbServerHost();
                                    String port=Settings2.getCbServerPort();
                                    String C3=Settings2.getPbxInternationalAccessCode();
                                    String C4=Settings2.getPbxExchangeBusinessCode();
                                    
                                    int sipPartLength = 1;
                                try {
                                        sipPartLength = Integer.parseInt(Settings2.getMinimumExternalLength());
                                } catch(Exception e) {
                                        // keeps the default length
                                }
                                    
                                    if(calleeUsername.startsWith("+")){
                                        if(!StringUtils.isEmpty(C3)){
                                            calleeUsername=C3+calleeUsername.substring(1);
                                            
                                            }
                                        else{
                                            calleeUsername="00"+calleeUsername.substring(1);
                                            
                                            }
                                        }
                                        if(calleeUsername.length()>=sipPartLength){
                                        	calleeUsername=C4+calleeUsername;
                                        	}
                            
                            if(!StringUtils.isEmpty(port)) {
                                    this.mQueryString = String.format(callbackFormatWithPort, host, port, registration, calleeUsername, basicUserNumber);
                            } else {
                                this.mQueryString = String.format(callbackFormatNoPort, host, registration, calleeUsername, basicUserNumber);
                            }
                            
                            // %2B is the encoded character 43 '+'
                            // %2A is the encoded character 42 '*'
                            // %23 is the encoded character 35 '#'
                            if(this.mQueryString.contains( "*" )) {
                                this.mQueryString = this.mQueryString.replace( "*", ENCODED_STAR );
                            }
                            if(this.mQueryString.contains( "+" )) {
                                this.mQueryString = this.mQueryString.replace( "+", ENCODED_PLUS );
                            }
                            if(this.mQueryString.contains( "#" )) {
                                this.mQueryString = this.mQueryString.replace( "#", ENCODED_HASH );
                            }

                            
                            FileLogger.logDebug("EXAMPLECO HttpsCallback","---- mQueryString@init: "+mQueryString);
                    
        } else {
		        String registration = Settings2.getRegistrarHost();
		        String port = Settings2.getHttpsPort();
		        String pwd = Settings2.getPassword();
		        String name = Settings2.getUserName();
		        
		        FileLogger.logDebug("HttpsCallback","---- registration@init: "+registration
		        		+"---- port@init: "+port+" calleeUsername: "+calleeUsername);
		        
		        // setup target and convert to ascii
		        String target = sanitizeNumber(calleeUsername);
		        
		        this.mQueryString = String.format(initiateCallbackFormat, registration, port, name, md5Hex(pwd), target);
		        
		        this.mCancelString = String.format(cancelCallbackFormat, registration, port, name, md5Hex(pwd));
		        
		        FileLogger.logDebug("HttpsCallback","---- mQueryString@init: "+hidePassword(mQueryString));
		        FileLogger.logDebug("HttpsCallback","---- mCancelString@init: "+hidePassword(mCancelString));
        
        }
    }
    
    /**
     * Keeps only digits and percent-encodes '+', '*' and '#', dropping every other character; for
     * example "+49 (30) 12-3#" becomes "%2B4930123%23". A number for which StringUtils.isEmpty is
     * true is returned unchanged.
     */
    private static String sanitizeNumber(String number) {
        if(!StringUtils.isEmpty(number)) {
            StringBuffer sb = new StringBuffer();
            
            // splits the number into chars
            char []carray = number.toCharArray();
            
            // keeps the digits and converts '+' into "%2B", '*' into "%2A" and '#' into "%23"
            for (int i = 0; i < carray.length; i++) {
                char currChar = carray[i];
                if( currChar == '+') {
                    sb.append("%2B");
                } else if( currChar == '*') {
                    sb.append("%2A");
                } else if( currChar == '#') {
                    sb.append("%23");
                } else if( '0' <= currChar && currChar <= '9' ) {
                    sb.append(currChar);
                }
            }
            
            // sets the number as the sanitized number
            number = sb.toString();
        }
        
        return number;
    }

    // masks the password hash of a query string before it is logged
    private static String hidePassword(String query) {
        if(query == null)
            return null;
        // Each pw value runs up to the next '&' or the end, so "a=cancel_callback&u=100&pw=abc"
        // becomes "a=cancel_callback&u=100&pw=***".
        return query.replaceAll("pw=[^&]*", "pw=***");
    }

    private void installHostnameVerifier() {
        // Sets the JVM-wide default, so every HttpsURLConnection opened later in the process uses
        // this verifier, not just this class.
        HttpsURLConnection.setDefaultHostnameVerifier(mHostnameVerifier);
    }

    /**
     * Returns the MD5 of the string's bytes in the platform default charset as 32 lower-case hex
     * digits; data must not be null, or getBytes throws.
     */
    private static String md5Hex(String data) {

        String md5 = null;

        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(data.getBytes());
            // Signum 1 reads the digest as non-negative, and toString(16) drops leading zeros, so
            // a digest starting with byte 0x0a gives 31 digits and the loop adds one '0' back.
            md5 = new BigInteger(1, messageDigest.digest()).toString(16);
            while(md5.length() < 32)
                md5 = "0" + md5;
        } catch(NoSuchAlgorithmException e) {
            // On failure the returned text is not a hash, yet it is still placed in the pw
            // parameter of the URLs.
            md5 = "NoMD5Algorighm" + "\n" + e.toString();
        }

        return md5;
    }

    /**
     * Passing null key and trust managers to init makes the context use the platform's default
     * managers, so server certificates are still checked against the default trust store.
     */
    private void trustAllCertificates() {

        SSLContext sc = null;

        try {
            sc = SSLContext.getInstance("TLS");
        } catch(final NoSuchAlgorithmException e) {
            FileLogger.logException(e);
        }

        if(sc == null) {
            StringUtils.log(tag, "TrustAllCertificates(): could not get TLS context, aborting...", LogLevel.ERROR);
        } else {
            try {
                sc.init(null, null, new SecureRandom());
            } catch(final KeyManagementException e) {
                FileLogger.logException(e);
            }

            // The resulting factory becomes the default for every HttpsURLConnection in the
            // process.
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        }
    }

    /**
     * Sends the initiate or MTS callback URL built at construction.
     */
    public final int sendRequest() {
        return send(mQueryString);
    }

    /**
     * Sends the cancel request for a pending callback. In MTS mode there is no cancel URL, so it
     * returns 1. Returns 0 when the response contained "200 OK", and 1 otherwise.
     */
    public final int cancelRequest() {
        return send(mCancelString);
    }

    private int send(String query) {
        // Starts at 1, so every exception path below ends in a failure result.
        int callbackResult = 1;
        SSLSocket socket = null;

        try {
            SSLContext sc = null;
            FileLogger.logInfo(tag, "===== 1 =====");

            // Replaces the process-wide default on each call; the check that applies to this
            // request is the explicit verify after the handshake, since the request uses a raw
            // socket rather than HttpsURLConnection.
            HttpsURLConnection.setDefaultHostnameVerifier( mHostnameVerifier );
            FileLogger.logInfo(tag, "===== 2 =====");
            
            try {
                sc = SSLContext.getInstance("TLS");
            } catch(final NoSuchAlgorithmException e) {
                FileLogger.logException(e);
            }
            
            // Without a TLS context the earlier default socket factory stays in place and is used
            // below.
            if(sc == null) {
                 StringUtils.log(tag, "TrustAllCertificates(): could not get TLS context, aborting...", LogLevel.ERROR);
            } else {
                try {
                    // If init fails the context stays uninitialized, so getSocketFactory throws
                    // IllegalStateException and the outer catch returns 1.
                    sc.init(null, null, new SecureRandom());
                } catch(final KeyManagementException e) {
                    FileLogger.logException(e);
                }
                
                HttpsURLConnection.setDefaultSSLSocketFactory( sc.getSocketFactory() );
            }
            
            FileLogger.logInfo(tag, "===== 3 =====");
            
            // A null query, as cancelRequest passes in MTS mode, fails here with
            // MalformedURLException and ends in the outer catch with result 1.
            URL url = new URL(query);
            FileLogger.logDebug("HttpsCallback","---- mQueryString@sendRequest: "+hidePassword(query));
            
            FileLogger.logInfo(tag, "===== 4 =====");
            
            // a query string without a port uses the https default port
            int port = url.getPort() != -1 ? url.getPort() : url.getDefaultPort();
            // For a URL without a port, getDefaultPort gives 443 for https; createSocket connects
            // before any timeout is set.
            socket = (SSLSocket) HttpsURLConnection.getDefaultSSLSocketFactory().createSocket( url.getHost(), port );
            socket.setSoTimeout( SOCKET_TIMEOUT_MS );
            FileLogger.logInfo(tag, "Handshake stared...");
            FileLogger.logInfo(tag, "Handshake stared...");
            FileLogger.logInfo(tag, "Handshake stared...");
            socket.startHandshake();
            // A plain SSLSocket does not compare the host name with the certificate, so it is
            // checked here after the handshake and before any request data, the password hash
            // included, is sent.
            if(!mHostnameVerifier.verify(url.getHost(), socket.getSession())) {
                socket.close();
                throw new SSLPeerUnverifiedException("Host name does not match the server certificate: " + url.getHost());
            }
            FileLogger.logInfo(tag, "Handshake finished");
            FileLogger.logInfo(tag, "Handshake finished");
            FileLogger.logInfo(tag, "Handshake finished");
            PrintWriter httpsRequest = new PrintWriter(new OutputStreamWriter(socket.getOutputStream()));
            
            // prepare request
            HttpGet method = new HttpGet(url.getFile());
            // HttpGet only formats the request line; getFile keeps path and query string, and the
            // Host header is set by hand because nothing writes it automatically on a raw socket.
            method.setHeader("Host", url.getHost());
            
            FileLogger.logDebug(tag, "method.getFirstHeader(Host)" + method.getFirstHeader("Host"));
            
            // write message to OutputStream by OutputStreamWriter 
            FileLogger.logDebug("HttpsCallback","---- sending: " + hidePassword(method.getRequestLine().toString()));
            // Writes a minimal request: the request line, "Host: name" from the header's toString,
            // and Connection: close. The close header makes the server end the stream, so the read
            // loop stops at end of stream instead of waiting out the 20-second timeout.
            httpsRequest.print(method.getRequestLine().toString()+"\r\n"+method.getFirstHeader("Host")+"\r\nConnection: close\r\n\r\n");
            httpsRequest.flush();
            
            // Get response info
            InputStream is = socket.getInputStream();
            BufferedReader responses = new BufferedReader(new InputStreamReader(is));
            boolean isDataCorrect = false;
            try {
                String responseLine = null;
		// Reads every line of status, headers and body; a line anywhere containing "200 OK", body
		// included, marks success.
		while ( ( responseLine = responses.readLine() ) != null ) {
			FileLogger.logDebug(tag,"response from HTTPS REQUEST: "+responseLine);
                    if ( responseLine.contains( "200 OK") ) {
                        isDataCorrect = true;
                    }
		}
                FileLogger.logDebug(tag,"response from HTTPS REQUEST: "+"END");
            } catch ( Exception e ) {
                // A read error or timeout keeps isDataCorrect as already set, so a reply that has
                // already shown "200 OK" still gives 0.
                e.printStackTrace();
            }
            
            socket.close();
            
            if(isDataCorrect)
                callbackResult = 0;
            
        } catch(Exception e) {
            // Any failure here leaves the result at 1: URL parsing, TLS setup, connect, handshake
            // or the host name check. The socket is closed if it had been created.
            FileLogger.logDebug("HTTPScallback","-------------- https call failed");
            FileLogger.logException(e);
            if(socket != null) {
                try {
                    socket.close();
                } catch(Exception closeException) {
                    FileLogger.logException(closeException);
                }
            }
        }

        return callbackResult;
    }
    
}

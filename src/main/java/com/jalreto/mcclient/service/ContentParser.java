package com.jalreto.mcclient.service;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the content behind a callback URL and keeps it in {@link #content}.
 */
final class ContentParser {

    /** Applies to the connect and to each read. */
    private static final int TIMEOUT_MS = 20000;

    private final String url;

    /** The body of the last answer, lines joined with '\n'; empty before parse(). */
    String content = "";

    ContentParser(String url) {
        this.url = url;
    }

    /**
     * Sends a GET to the URL and reads the answer. Any failure counts as no success.
     */
    final CallbackResponse parse() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            int responseCode = connection.getResponseCode();
            StringBuilder body = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    responseCode < 400 ? connection.getInputStream() : connection.getErrorStream()));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (body.length() > 0) {
                        body.append('\n');
                    }
                    body.append(line);
                }
            } finally {
                reader.close();
            }
            content = body.toString();
            return new CallbackResponse(responseCode == HttpURLConnection.HTTP_OK && content.length() > 0);
        } catch (Exception ex) {
            FileLogger.logException(ex);
            return new CallbackResponse(false);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}

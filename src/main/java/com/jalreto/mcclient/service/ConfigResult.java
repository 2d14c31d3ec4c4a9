package com.jalreto.mcclient.service;

import android.content.Context;

import com.ralvinix.amcplus.gui.R;
import com.jalreto.util.StringUtils;

import java.util.EnumMap;
import java.util.Map;

/**
 * Result of a download from a settings server: the HTTP status (or one of the client's own codes
 * below), the server's message and the downloaded values.
 */
public final class ConfigResult {

    /** HTTP 200: the download succeeded. */
    public static final int OK = 200;
    /** HTTP 409: the server refused the request; its message says why. */
    public static final int CONFLICT = 409;
    /** The request failed (no answer or an exception). */
    public static final int FAILED = -2;
    /** No data connection may be used. */
    public static final int NO_CONNECTION = -3;
    /** No URL to download from. */
    public static final int NO_URL = -4;

    private final int status;
    private final String message;
    private final Map<StatusKey, String> values = new EnumMap<StatusKey, String>(StatusKey.class);
    private String deskPhone;

    public ConfigResult(int status) {
        this(status, null);
    }

    public ConfigResult(int status, String message) {
        this.status = status;
        this.message = message;
    }

    /** @return true for HTTP 200 */
    public boolean isSuccess() {
        return status == OK;
    }

    /** @return the HTTP status or one of the client codes FAILED, NO_CONNECTION, NO_URL */
    public int getStatus() {
        return status;
    }

    /** @return the value downloaded for the key (for example the feature file), or null */
    public String getValue(StatusKey key) {
        return values.get(key);
    }

    /** Stores a downloaded value. */
    public void setValue(StatusKey key, String value) {
        values.put(key, value);
    }

    /** @return the desk phone number that came with the feature file */
    public String getDeskPhone() {
        return deskPhone;
    }

    public void setDeskPhone(String deskPhone) {
        this.deskPhone = deskPhone;
    }

    /**
     * @return the text telling the user how the download of the given kind went
     */
    public String getStatusMessage(StatusKey key) {
        Context context = StringUtils.getContext();
        String text;
        switch (status) {
            case OK:
                text = context.getString(key == StatusKey.OTA ? R.string.ota_download_succeed
                        : R.string.download_succeed);
                break;
            case CONFLICT:
                text = StringUtils.isEmpty(message) ? context.getString(R.string.download_failed)
                        : message;
                break;
            case NO_CONNECTION:
                text = context.getString(R.string.gprs_off);
                break;
            default:
                text = context.getString(key == StatusKey.OTA ? R.string.ota_download_failed
                        : R.string.download_failed);
        }
        switch (key) {
            case LCR:
                return context.getString(R.string.menu_lcr_download) + ": " + text;
            case FEATURE_FILE:
                return context.getString(R.string.menu_feature_download) + ": " + text;
            default:
                return text;
        }
    }
}

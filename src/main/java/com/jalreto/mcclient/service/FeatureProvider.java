package com.jalreto.mcclient.service;

import com.jalreto.mcclient.Settings2;
import com.jalreto.mcclient.gui.settings.SettingsConfig;
import com.jalreto.util.StringUtils;

/**
 * Downloads the DTMF feature file from the settings server (or from a URL the OTA settings name)
 * and reports it as a ConfigResult whose FEATURE_FILE value is the file.
 */
public final class FeatureProvider {

    private static final String LOG_TAG = "FeatureProvider";

    /** Feature file request to the settings server: host, https port, user, MD5 of the password. */
    private static final String DOWNLOAD_URL_FORMAT = "https://%s:%s/cc.cgi?u=%s&pw=%s&a=download_features";

    /** Header line of the feature file that carries the desk phone number. */
    private static final String DESK_PHONE_KEY = "DeskPhone: ";

    /**
     * Downloads the feature file.
     *
     * @param source a download URL, or null (or a PBX index) to build the URL from the settings;
     *            a PBX index is sent along as "pbx".
     * @return the result; never null
     */
    public ConfigResult download(String source) {
        String url;
        if (StringUtils.isUrl(source) && StringUtils.isDownloadUrl(source)) {
            url = source.trim();
        } else {
            url = buildSettingsUrl(source);
        }
        FileLogger.logDebug(LOG_TAG, "the query goes to: " + (url == null ? null : url.split("\\?")[0]));

        ConfigResult result;
        if (StringUtils.isEmpty(url)) {
            result = new ConfigResult(ConfigResult.NO_URL);
        } else {
            HttpsRequest request = new HttpsRequest(url);
            result = request.execute();
            if (result.isSuccess() && request.responseBody != null) {
                // HttpsRequest ends each line of the body with "##".
                String content = request.responseBody.replace("##", "\n");
                result.setValue(StatusKey.FEATURE_FILE, content);
                result.setDeskPhone(readDeskPhone(content));
            }
        }
        if (!result.isSuccess()) {
            // FeatureManager stores getDeskPhone() after every download; a failed one keeps it.
            result.setDeskPhone(Settings2.getDeskPhoneNumber());
        }
        FileLogger.logDebug(LOG_TAG, "the success is: " + result.isSuccess());
        SettingsConfig.setFeatureFileDownloadSucceed(StringUtils.getContext(), result.isSuccess());
        return result;
    }

    private static String buildSettingsUrl(String pbxIdx) {
        String host = Settings2.getRegistrarHost();
        if (StringUtils.isEmpty(host)) {
            return null;
        }
        String url = String.format(DOWNLOAD_URL_FORMAT, host, Settings2.getHttpsPort(),
                StringUtils.urlEncode(Settings2.getUserName()),
                StringUtils.encodePassword(Settings2.getPassword()));
        if (StringUtils.isNotEmpty(pbxIdx)) {
            url += "&pbx=" + StringUtils.urlEncode(pbxIdx);
        }
        return url;
    }

    /**
     * The header of the file (before "# DTMFLIST") may carry a "DeskPhone: number" line. Without
     * one the stored desk phone number is kept.
     */
    private static String readDeskPhone(String content) {
        String[] lines = content.split("\n");
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].trim();
            if ("# DTMFLIST".equals(line)) {
                break;
            }
            if (line.startsWith(DESK_PHONE_KEY)) {
                return StringUtils.substringAfter(line, DESK_PHONE_KEY).trim();
            }
        }
        return Settings2.getDeskPhoneNumber();
    }
}

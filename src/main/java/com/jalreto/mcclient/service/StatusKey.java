package com.jalreto.mcclient.service;

/**
 * The downloads a ConfigResult can report on: the LCR table, the feature file and the OTA
 * settings.
 */
public enum StatusKey {
    LCR,
    FEATURE_FILE,
    OTA;
}

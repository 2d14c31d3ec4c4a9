package com.jalreto.config;

/**
 * Token held by a {@link ConfigState}.
 */
public final class ConfigToken {
}

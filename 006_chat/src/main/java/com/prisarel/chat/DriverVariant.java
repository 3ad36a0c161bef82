package com.prisarel.chat;

import javax.annotation.Nullable;

/**
 * The two forms of the embedded driver {@link ReflectiveConnectionFactory} builds its connections
 * with: {@link #BASIC} takes (url, properties), {@link #FULL} (url, properties, String, Object,
 * boolean); each names the driver library the core loads for it ({@link #descriptor}). No folder
 * held it (011 names it DriverMode); written from its callers.
 */
public enum DriverVariant {
    BASIC,
    FULL;

    /**
     * No descriptor is written: the libraries' names, versions and sources are hidden strings of
     * the product, so the isolated loader ({@link DriverLoaderFactory#create}) gets no jar for it.
     */
    @Nullable
    final PluginDescriptor descriptor = null;
}

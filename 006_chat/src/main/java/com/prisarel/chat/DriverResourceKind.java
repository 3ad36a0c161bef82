package com.prisarel.chat;

/**
 * The three libraries of the local-file driver {@link SqlConnectionFactory} loads in an isolated
 * class loader when the host does not provide the driver. No folder held them; written from their
 * caller. No descriptor is written: the libraries' names, versions and sources are hidden strings
 * of the product, so they stay null and {@link DriverLoaderFactory#create} finds no jar for them.
 */
public final class DriverResourceKind {

    public static final PluginDescriptor DRIVER_CORE = null;
    public static final PluginDescriptor DRIVER_SUPPORT = null;
    public static final PluginDescriptor DRIVER_EXTRA = null;

    private DriverResourceKind() {
    }
}

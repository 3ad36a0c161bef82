/*
 * Lifecycle callbacks a platform loader forwards to the plugin it creates.
 */
package com.prisarel.chat.loader;

public interface LoaderBootstrap {

    void load();

    void enable();

    void disable();
}

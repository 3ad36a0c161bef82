/*
 * Contract for components that attach themselves to a bootstrap passed as a plain Object.
 */
package com.prisarel.chat;

public interface Installable {
    public void install(Object bukkitBootstrap);
}

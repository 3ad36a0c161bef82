// Stand-in for a Velocity proxy: part of the minimal host that runs the plug-in jar.
package com.velocitypowered.proxy;

import com.velocitypowered.api.proxy.ConsoleCommandSource;

import stubhost.HostConsole;

/** The console: every permission; what it receives is printed as "[console] text". */
final class HostConsoleSource extends HostAudience implements ConsoleCommandSource {
    @Override
    void print(String text) {
        HostConsole.received("console", text);
    }

    @Override
    public boolean hasPermission(String permission) {
        return true;
    }
}

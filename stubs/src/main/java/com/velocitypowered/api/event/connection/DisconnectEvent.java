// Stand-in for the Velocity API (com.velocitypowered.api): only the members this project calls.
package com.velocitypowered.api.event.connection;

import com.velocitypowered.api.proxy.Player;

/** A player left the proxy. */
public final class DisconnectEvent {
    private final Player player;
    private final LoginStatus loginStatus;

    public DisconnectEvent(Player player, LoginStatus loginStatus) {
        this.player = player;
        this.loginStatus = loginStatus;
    }

    public Player getPlayer() {
        return player;
    }

    public LoginStatus getLoginStatus() {
        return loginStatus;
    }

    /** How far the player got before leaving. */
    public enum LoginStatus {
        SUCCESSFUL_LOGIN, CONFLICTING_LOGIN, CANCELLED_BY_USER, CANCELLED_BY_PROXY, CANCELLED_BY_USER_BEFORE_COMPLETE, PRE_SERVER_JOIN
    }
}

package com.prisarel.chat.channel;

/**
 * What public and private chat channels share.
 */
public interface Channel {

    String getName();

    String getPermission();

    String getSpyFormat();

    boolean isPreventCapslock();

    boolean isProxyChannel();

    boolean isLoggable();

    double getMinBalance();

    double getMessageCost();

    double getDelayMessage();

    String[] getProxyServers();
}

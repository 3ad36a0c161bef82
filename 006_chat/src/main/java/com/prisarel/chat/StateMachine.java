package com.prisarel.chat;

/**
 * The core's policy object ({@link PluginFacade#getRegistry()}). No folder held it; written from
 * its callers.
 */
public class StateMachine {
}

package com.prisarel.chat;

/**
 * How a command of the older plug-in form runs: on the platform's main thread or on a worker thread.
 */
public enum CommandExecutionMode {
    SYNC,
    ASYNC
}

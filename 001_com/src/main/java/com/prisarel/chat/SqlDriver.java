/*
 * Subclass of PlayerData that adds no members of its own.
 */
package com.prisarel.chat;

public class SqlDriver extends PlayerData {
}

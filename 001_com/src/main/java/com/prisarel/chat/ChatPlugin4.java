/*
 * Subclass of PlayerData that only adds a private AbstractCacheMap field.
 */
package com.prisarel.chat;

public class ChatPlugin4 extends PlayerData {

  private AbstractCacheMap<Object> cache;
}

/*
 * Declares a callback contract with one start hook and one stop hook.
 */
package com.prisarel.chat;

public interface ChannelCallback {

  void start();
  
  void stop();
  
}

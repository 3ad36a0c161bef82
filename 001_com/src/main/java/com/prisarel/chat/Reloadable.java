/*
 * A single-method contract for anything that supports a no-argument reload call.
 */
package com.prisarel.chat;

public interface Reloadable {
   void reload();
}

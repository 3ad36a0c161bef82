/*
 * Insertion-ordered map from string keys to MessageFragment values, adding no members.
 */
package com.prisarel.chat;

import java.util.LinkedHashMap;

public class ChatMap2 extends LinkedHashMap<String, MessageFragment> {
}

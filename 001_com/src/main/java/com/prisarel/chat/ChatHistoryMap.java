/*
 * Insertion-ordered map from string keys to message fragments, adding no behaviour of its own.
 */
package com.prisarel.chat;

import java.util.LinkedHashMap;

public class ChatHistoryMap
    extends LinkedHashMap<String, MessageFragment> {

}

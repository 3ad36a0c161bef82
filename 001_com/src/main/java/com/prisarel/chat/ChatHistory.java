/*
 * An insertion-ordered map from string keys to MessageFragment values, adding no behaviour.
 */
package com.prisarel.chat;

import java.util.LinkedHashMap;

public class ChatHistory extends LinkedHashMap<String, MessageFragment> {
}

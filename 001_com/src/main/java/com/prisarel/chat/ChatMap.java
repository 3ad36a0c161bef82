/*
 * An insertion-ordered map from string keys to MessageFragment values, adding no behaviour.
 */
package com.prisarel.chat;

import java.util.LinkedHashMap;

public class ChatMap extends LinkedHashMap<String, MessageFragment> {
}

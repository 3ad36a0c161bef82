/*
 * Insertion-ordered map from String names to MessageFragment values, with no members of its own.
 */
package com.prisarel.chat;

import java.util.LinkedHashMap;

public class NamedValueMap extends LinkedHashMap<String, MessageFragment> {

}

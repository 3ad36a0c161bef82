package com.prisarel.chat;

import java.util.LinkedHashMap;

/**
 * Keeps FragmentHandler entries in insertion order by key.
 */
public class EntryMap3 extends LinkedHashMap<String, FragmentHandler> {
}

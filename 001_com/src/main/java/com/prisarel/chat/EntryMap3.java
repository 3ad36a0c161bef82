package com.prisarel.chat;

import java.util.LinkedHashMap;

/**
 * Keeps MessageFragment entries in insertion order by key.
 */
public class EntryMap3 extends LinkedHashMap<String, MessageFragment> {
}

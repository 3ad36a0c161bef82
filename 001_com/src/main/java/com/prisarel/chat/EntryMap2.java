package com.prisarel.chat;

import java.util.LinkedHashMap;

/**
 * Fragments are keyed by string, and putting an existing key again keeps its original position.
 */
public class EntryMap2 extends LinkedHashMap<String, MessageFragment> { // preserving entry order
}

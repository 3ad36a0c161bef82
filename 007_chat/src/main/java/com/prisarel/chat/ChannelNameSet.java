/*
 * A HashSet of strings whose factory returns an array of the requested length with a fresh empty
 * set in every slot, since the seed evaluates to 0.
 */
package com.prisarel.chat;

import java.util.HashSet;

public class ChannelNameSet extends HashSet<String> {

  private static int channelIndexSeed = Integer.reverse(0);

  static ChannelNameSet[] createArray(int length) {
    ChannelNameSet[] array = new ChannelNameSet[length];
    for (int i = channelIndexSeed; i < length; i++) {
      array[i] = new ChannelNameSet();
    }
    return array;
  }

}

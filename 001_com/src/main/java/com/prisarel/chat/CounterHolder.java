/*
 * Keeps package-visible static integer tables; initSizes gives indices two entries, each set from
 * the length of a decoder call's result.
 */
package com.prisarel.chat;

class CounterHolder {
    static int[] indices;


  private static int[] sizes;
  static int[] offsets;

  private static void initSizes() {
    CounterHolder.indices
        = new int[2];
    CounterHolder.indices[0]
        = ByteCountProbe.probeBytes("",
                                   (byte) 109,
                                   65)
            .length();
    CounterHolder.indices[1]
        = StringDecoder11.decodeShift949Alt("",
                                    (byte) 109,
                                    71)
            .length();
  }

}

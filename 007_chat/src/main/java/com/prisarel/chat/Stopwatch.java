/*
 * Measures time since a start point in System.nanoTime units and reports it in any TimeUnit, as a
 * double or as text with a chosen number of decimals through StringCipher.formatDecimal. The start
 * is fixed at construction, either now or a value the caller gives, so one instance can be read
 * any number of times.
 */
package com.prisarel.chat;

import java.util.concurrent.TimeUnit;

public class Stopwatch {
   private final long startNanos;
   private static final double microsDivisor = Double.longBitsToDouble(Long.reverse(192770L));

   public String formatDefault() {
      return this.formatElapsed(TimeUnit.SECONDS, defaultDecimals);
   }

   /**
    * nanoTime is the end point to measure to, so one reading can serve several reports.
    */
   public String formatElapsed(TimeUnit unit, long nanoTime, int decimals) {
      return StringCipher.formatDecimal(this.elapsedIn(unit, nanoTime), decimals);
   }

   /**
    * The cast drops any fractional millisecond, rounding toward zero.
    */
   public long elapsedMillis() {
      return (long)this.elapsedIn(TimeUnit.MILLISECONDS);
   }

   public long getStartNanos() {
      return this.startNanos;
   }

   public Stopwatch(long startNanos) {
      this.startNanos = startNanos;
   }

   public String formatElapsed(TimeUnit unit, int decimals) {
      return StringCipher.formatDecimal(this.elapsedIn(unit), decimals);
   }

   public static Stopwatch startingAt(long startNanos) {
      return new Stopwatch(startNanos);
   }

   public double elapsedIn(TimeUnit unit) {
      return this.elapsedIn(unit, System.nanoTime());
   }

   /**
    * Subtracts startNanos, then divides by the unit's divisor field; NANOSECONDS and any unlisted
    * unit return the raw difference. Example: a start of 1000 and a nanoTime of 5000 give 4000.0
    * for NANOSECONDS.
    */
   public double elapsedIn(TimeUnit unit, long nanoTime) {
      nanoTime -= this.startNanos;
      switch(unit) {
         case DAYS:
            return nanoTime / daysDivisor;
         case HOURS:
            return nanoTime / hoursDivisor;
         case MICROSECONDS:
            return nanoTime / microsDivisor;
         case MILLISECONDS:
            return nanoTime / millisDivisor;
         case MINUTES:
            return nanoTime / minutesDivisor;
         case NANOSECONDS:
            return nanoTime;
         case SECONDS:
            return nanoTime / secondsDivisor;
         default:
            return nanoTime;
      }
   }

   public Stopwatch() {
      this(System.nanoTime());
   }
   private static double millisDivisor =  Double.longBitsToDouble(Long.reverse(18969730L));

   private static double daysDivisor = Double.longBitsToDouble(Long.reverse(4166733122370L));

   private static double secondsDivisor =  Double.longBitsToDouble(Long.reverse(2796794754L));

   private static double minutesDivisor =  Double.longBitsToDouble(Long.reverse(57731437634L));

   private static int defaultDecimals = (16384 >>> 205 | 16384 << -205);

   private static double hoursDivisor = Double.longBitsToDouble(Long.reverse(702789996866L));
}

package com.prisarel.chat;

import java.util.concurrent.TimeUnit;

public class Stopwatch {

   private final long startNanos;
   private static double microsDivisor = Double.longBitsToDouble(Long.reverse(192770L));
   private static double millisDivisor = Double.longBitsToDouble(Long.reverse(18969730L));
   private static double secondsDivisor = Double.longBitsToDouble(Long.reverse(2796794754L));
   private static double minutesDivisor = Double.longBitsToDouble(Long.reverse(57731437634L));
   private static double hoursDivisor = Double.longBitsToDouble(Long.reverse(702789996866L));
   private static double daysDivisor = Double.longBitsToDouble(Long.reverse(4166733122370L));
   private static int decimalPlaces = Integer.reverse(1073741824);

   public long elapsedMillis() {
      return (long)this.elapsed(TimeUnit.MILLISECONDS);
   }

   public long getStartNanos() {
      return this.startNanos;
   }

   public double elapsedSince(TimeUnit unit, long timeNanos) {
      long nanos = timeNanos - this.startNanos;
      switch (unit) {
         case NANOSECONDS:
            return (double)nanos;
         case MICROSECONDS:
            return (double)nanos / microsDivisor;
         case MILLISECONDS:
            return (double)nanos / millisDivisor;
         case SECONDS:
            return (double)nanos / secondsDivisor;
         case MINUTES:
            return (double)nanos / minutesDivisor;
         case HOURS:
            return (double)nanos / hoursDivisor;
         case DAYS:
            return (double)nanos / daysDivisor;
         default:
            return (double)nanos;
      }
   }

   public Stopwatch() {
      this(System.nanoTime());
   }

   public double elapsed(TimeUnit unit) {
      return this.elapsedSince(unit, System.nanoTime());
   }

   public String formatElapsed(TimeUnit unit, int decimals) {
      return TextFormatter.formatDecimals(this.elapsed(unit), decimals);
   }

   public String formatSeconds() {
      return this.formatElapsed(TimeUnit.SECONDS, decimalPlaces);
   }

   public String format(TimeUnit unit, long timeNanos, int decimals) {
      return TextFormatter.formatDecimals(this.elapsedSince(unit, timeNanos), decimals);
   }

   public Stopwatch(long nanos) {
      this.startNanos = nanos;
   }

   public static Stopwatch startAt(long nanos) {
      return new Stopwatch(nanos);
   }
}

package com.prisarel.chat;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class LegacyStopwatch {

    static Locale defaultLocale;
    final Date date;
    final long startNanos;
    String day;
    String hour;
    String millis;
    String minute;
    String month;
    String second;
    String weekday;
    String zone;

    static int[] intConstants;
    static String[] stringConstants;
    static String[] sourceParts;

    static {
        initIntConstants();
        initSourceParts();
        initStringConstants();
        defaultLocale = new Locale(stringConstants[intConstants[31]], stringConstants[intConstants[32]]);
    }

    public LegacyStopwatch() {
        this(System.currentTimeMillis());
    }

    public LegacyStopwatch(long millis) {
        this(new Date(millis));
    }

    public LegacyStopwatch(Date date) {
        this(date, defaultLocale);
    }

    public LegacyStopwatch(Date date, Locale locale) {
        LegacyStopwatch.defaultLocale = locale;
        this.date = date;
        this.startNanos = System.nanoTime();
    }

    public static void setDefaultLocale(Locale locale) {
        LegacyStopwatch.defaultLocale = locale;
    }

    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, LegacyStopwatch.defaultLocale).format(date);
    }

    public static String relativeTime(long millis, boolean compact, boolean disabled) {
        return relativeTime(new Date(millis), compact, disabled);
    }

    public static String relativeTime(Date date, boolean compact, boolean disabled) {
        Date now = new Date();
        if (now.equals(date)) {
            return stringConstants[intConstants[0]];
        }

        if (!compact && LegacyStopwatch.isAfter(date, now)) {
            return stringConstants[intConstants[1]];
        }

        long[] parts = splitMillis(Long.parseLong(String.valueOf(date.getTime() - now.getTime())
                .replace(stringConstants[intConstants[2]], stringConstants[intConstants[3]])));
        double fractionSeconds = parts[intConstants[0]] / 1000.0;
        long secondsPart = parts[intConstants[1]];
        long minutesPart = parts[intConstants[2]];
        long hoursPart = parts[intConstants[3]];
        long daysPart = parts[4];
        String text = formatPart(secondsPart, stringConstants[4], disabled)
                + formatPart(minutesPart, stringConstants[5], disabled)
                + formatPart(hoursPart, stringConstants[6], disabled)
                + formatPart(daysPart, stringConstants[7], disabled);
        if (text.isEmpty()) {
            return fractionSeconds + (disabled ? stringConstants[8] : stringConstants[9]);
        }
        return joinParts(text, disabled);
    }

    // The encrypted string parts are carried in the source file name.
    static void initSourceParts() {
        String fileName = new Exception().getStackTrace()[intConstants[0]].getFileName();
        String substring = fileName.substring(fileName.indexOf(PaddingHelperA.decodeShift1212("", (byte) 102, 70)) + intConstants[1], fileName.lastIndexOf(DelimiterProbeB.decodeAsciiAlt("", (byte) 102, 65)));
        sourceParts = substring.split(LengthProbeA2.decodeOffset127("", (byte) 102, 65));
    }

    static void initStringConstants() {
        stringConstants = new String[intConstants[33]];
        stringConstants[intConstants[0]] = LegacyStopwatch.decryptPrimary(sourceParts[intConstants[0]], sourceParts[intConstants[1]], -3304792161760215717L);
        stringConstants[intConstants[1]] = LegacyStopwatch.decryptPrimary(sourceParts[intConstants[2]], sourceParts[intConstants[3]], -649872303502151721L);
        stringConstants[intConstants[2]] = LegacyStopwatch.decryptPrimary(sourceParts[intConstants[4]], sourceParts[intConstants[5]], -7601861293179131830L);
        stringConstants[intConstants[3]] = LegacyStopwatch.decryptSecondary(sourceParts[intConstants[6]], sourceParts[intConstants[7]], 3217733002346448045L);
        stringConstants[intConstants[4]] = LegacyStopwatch.decryptSecondary(sourceParts[intConstants[8]], sourceParts[intConstants[9]], 7987202156391263217L);
        stringConstants[intConstants[5]] = LegacyStopwatch.decryptPrimary(sourceParts[intConstants[10]], sourceParts[intConstants[11]], 7702949275356296384L);
        stringConstants[intConstants[6]] = LegacyStopwatch.decryptSecondary(sourceParts[intConstants[12]], sourceParts[intConstants[13]], 5837361758407857806L);
        stringConstants[intConstants[7]] = LegacyStopwatch.decryptPrimary(sourceParts[intConstants[14]], sourceParts[intConstants[15]], -8446413487198518171L);
        stringConstants[intConstants[8]] = LegacyStopwatch.decryptSecondary(sourceParts[intConstants[16]], sourceParts[intConstants[17]], -4879821712713404836L);
        stringConstants[intConstants[9]] = LegacyStopwatch.decryptSecondary(sourceParts[intConstants[18]], sourceParts[intConstants[19]], 4119947051217607963L);
        stringConstants[intConstants[10]] = LegacyStopwatch.decryptSecondary(sourceParts[intConstants[20]], sourceParts[intConstants[21]], -1200244526916262290L);
        stringConstants[intConstants[11]] = LegacyStopwatch.decryptPrimary(sourceParts[intConstants[22]], sourceParts[intConstants[23]], 1282233393245827111L);
        stringConstants[intConstants[12]] = LegacyStopwatch.decryptPrimary(sourceParts[intConstants[24]], sourceParts[intConstants[25]], -3089098225208031108L);
        stringConstants[intConstants[13]] = LegacyStopwatch.decryptSecondary(sourceParts[intConstants[26]], sourceParts[intConstants[27]], -3458811577089394147L);
        stringConstants[intConstants[14]] = LegacyStopwatch.decryptPrimary(sourceParts[intConstants[28]], sourceParts[intConstants[29]], -2685907442626812460L);
        stringConstants[intConstants[15]] = LegacyStopwatch.decryptSecondary(sourceParts[intConstants[30]], sourceParts[intConstants[31]], -958646578761589519L);
        stringConstants[intConstants[16]] = LegacyStopwatch.decryptPrimary(sourceParts[intConstants[32]], sourceParts[intConstants[33]], 8863815998900408275L);
        stringConstants[intConstants[17]] = LegacyStopwatch.decryptPrimary(sourceParts[intConstants[34]], sourceParts[intConstants[35]], -8669047900857006931L);
        stringConstants[intConstants[18]] = LegacyStopwatch.decryptSecondary(sourceParts[intConstants[36]], sourceParts[intConstants[37]], -808559671154859128L);
        stringConstants[intConstants[19]] = LegacyStopwatch.decryptPrimary(CharLengthHelper.decodeShift949("", (byte) 83, 69), DelimiterProbeB.decodeAsciiAlt("", (byte) 83, 65), -4884982536474728106L);
        stringConstants[intConstants[20]] = LegacyStopwatch.decryptSecondary(LengthProbeF.decodeShift127("", (byte) 83, 67), ByteStringDecoder.decodeShift127Alt("", (byte) 83, 65), 5503173390137579341L);
        stringConstants[intConstants[21]] = LegacyStopwatch.decryptPrimary(LengthProbeB.decodeUnshiftCharsAlt127("", (byte) 83, 65), PaddingHelperK.decodeHigh("", (byte) 83, 70), 7143549742594157745L);
        stringConstants[intConstants[22]] = LegacyStopwatch.decryptPrimary(LengthProbeB.decodeUnshiftCharsAlt1212("", (byte) 83, 71), ByteStringDecoder.decodeShift949Alt("", (byte) 83, 69), -7116044631650839520L);
        stringConstants[intConstants[23]] = LegacyStopwatch.decryptSecondary(CharLengthHelper.decodeUnshiftCharsAlt127("", (byte) 83, 65), LengthProbeC.decodeOffset949("", (byte) 83, 68), -4136176569115989413L);
        stringConstants[intConstants[24]] = LegacyStopwatch.decryptSecondary(DelimiterProbe.decodeShift1212("", (byte) 83, 70), MarkerCodec.decodeShift1212("", (byte) 83, 71), 950009393801079153L);
        stringConstants[intConstants[25]] = LegacyStopwatch.decryptPrimary(ByteStringDecoder.decodeShift1212Alt("", (byte) 83, 70), CharLengthHelper.decodeUnshiftCharsAlt1212("", (byte) 83, 70), -7750870487583106958L);
        stringConstants[intConstants[26]] = LegacyStopwatch.decryptSecondary(LengthProbeD.decodeShift1212("", (byte) 83, 71), PaddingHelperD.decodeShift127("", (byte) 83, 65), -1403785049854240330L);
        stringConstants[intConstants[27]] = LegacyStopwatch.decryptPrimary(LengthProbeA.decodeShift127("", (byte) 83, 67), ByteLengthHelper.decodeShift949("", (byte) 83, 69), -2279219458543684436L);
        stringConstants[intConstants[28]] = LegacyStopwatch.decryptPrimary(ByteLengthHelper.decodeShift949("", (byte) 83, 69), PaddingHelperK.decodeHighAlt("", (byte) 83, 71), -5087773459647046867L);
        stringConstants[intConstants[29]] = LegacyStopwatch.decryptSecondary(PaddingHelperF.decodeShift127("", (byte) 83, 65), PaddingHelperK.decodeAscii("", (byte) 83, 67), 3020474673940767409L);
        stringConstants[intConstants[30]] = LegacyStopwatch.decryptPrimary(ByteTextHelper.decodeShift127("", (byte) 83, 67), PaddingHelperF.decodeShift949("", (byte) 83, 68), -226414015085853121L);
        stringConstants[intConstants[31]] = LegacyStopwatch.decryptPrimary(LengthProbeD.decodeShift949("", (byte) 83, 69), ByteTextHelper.decodeShift127("", (byte) 83, 67), -2783212556003463922L);
        stringConstants[intConstants[32]] = LegacyStopwatch.decryptSecondary(LengthProbeF.decodeShift1212("", (byte) 83, 70), LengthProbeK.decodeShift1212("", (byte) 83, 70), 2477739651702871798L);
        sourceParts = null;
    }

    public static String decryptSecondary(String encoded, String keyPart, long seed) {
        try {
            // The calling class name is mixed into the character key.
            StackTraceElement caller = Thread.currentThread().getStackTrace()[intConstants[2]];
            String callerClass = caller.getClassName();
            int lengthMod = encoded.length() % intConstants[5];
            String className = callerClass != null ? callerClass : "";
            long xorKey = seed ^ (long) (lengthMod + className.hashCode());
            char[] decoded = new char[encoded.length()];
            int index = intConstants[38];
            for (char ch : encoded.toCharArray()) {
                index++;
                decoded[index] = (char) (ch ^ index ^ xorKey);
            }
            Charset charset = StandardCharsets.UTF_8;
            byte[] digestNameBytes = new byte[intConstants[3]];
            digestNameBytes[intConstants[1]] = (byte) intConstants[39];
            digestNameBytes[intConstants[2]] = (byte) intConstants[40];
            String base64Text = new String(decoded);
            digestNameBytes[intConstants[0]] = (byte) intConstants[41];
            String digestName = new String(digestNameBytes, charset);
            byte[] cipherNameBytes = new byte[intConstants[3]];
            cipherNameBytes[intConstants[2]] = (byte) intConstants[42];
            cipherNameBytes[intConstants[0]] = (byte) intConstants[39];
            cipherNameBytes[intConstants[1]] = (byte) intConstants[43];
            String cipherName = new String(cipherNameBytes, charset);
            SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance(digestName).digest(String.valueOf(new StringBuilder().append(seed).append(keyPart)).getBytes(charset)), intConstants[8]), cipherName);
            Cipher cipher = Cipher.getInstance(cipherName);
            cipher.init(intConstants[2], key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(base64Text.getBytes(charset))), charset);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    public static boolean isAfter(Date date, Date target) {
        return target.after(date);
    }

    public static String decryptPrimary(String encoded, String keyPart, long seed) {
        try {
            byte[] cipherNameBytes = new byte[intConstants[8]];
            Charset charset = StandardCharsets.UTF_8;
            cipherNameBytes[intConstants[5]] = (byte) intConstants[44];
            cipherNameBytes[intConstants[3]] = (byte) intConstants[45];
            byte[] digestNameBytes = new byte[intConstants[3]];
            cipherNameBytes[intConstants[4]] = (byte) intConstants[46];
            digestNameBytes[intConstants[1]] = (byte) intConstants[39];
            digestNameBytes[intConstants[2]] = (byte) intConstants[40];
            cipherNameBytes[intConstants[6]] = (byte) intConstants[47];
            cipherNameBytes[intConstants[7]] = (byte) intConstants[48];
            digestNameBytes[intConstants[0]] = (byte) intConstants[41];
            String digestName = new String(digestNameBytes, charset);
            cipherNameBytes[intConstants[1]] = (byte) intConstants[49];
            cipherNameBytes[intConstants[0]] = (byte) intConstants[50];
            cipherNameBytes[intConstants[2]] = (byte) intConstants[51];
            String cipherName = new String(cipherNameBytes, charset);
            SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance(digestName).digest(String.valueOf(new StringBuilder().append(seed).append(keyPart)).getBytes(charset)), cipherName);
            Cipher cipher = Cipher.getInstance(cipherName);
            cipher.init(intConstants[2], key);
            String text = encoded;
            int length = encoded.length();
            char[] digits = new char[intConstants[2]];
            digits[intConstants[0]] = (char) intConstants[52];
            digits[intConstants[1]] = (char) intConstants[53];
            String divisorText = new String(digits);
            int offset = intConstants[54];
            // The first character decides how many trailing characters hold the start offset.
            boolean longSuffix = text.charAt(length + length * intConstants[38])
                    == (char) (intConstants[55] / (Integer.parseInt(divisorText) + intConstants[1]) * intConstants[10] + intConstants[9]) + offset;
            int longSuffixLength = intConstants[2];
            int shortSuffixLength = longSuffixLength - intConstants[1];
            int suffixLength = longSuffix ? longSuffixLength : shortSuffixLength;
            int start = Integer.parseInt(text.substring(length - suffixLength));
            text = text.substring(start);
            byte[] payload = text.substring(intConstants[1], text.length() - suffixLength).getBytes(charset);
            return new String(cipher.doFinal(Base64.getDecoder().decode(payload)), charset);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    static void initIntConstants() {
        intConstants = new int[56];
        intConstants[0] = (0x59 ^ 0x53) & ~(0x6a ^ 0x60);
        intConstants[1] = LengthProbeK.decodeShift127("", (byte) 62, 67).length();
        intConstants[2] = StringCodecG.decodeShift127("", (byte) 62, 67).length();
        intConstants[3] = LengthProbeE2.decodeOffset949("", (byte) 62, 68).length();
        intConstants[4] = 0x79 ^ 0x7d;
        intConstants[5] = 0x7d ^ 0x78;
        intConstants[6] = 0xcd ^ 0x95 ^ (0x3e ^ 0x60);
        intConstants[7] = 0x7d ^ 0x7a;
        intConstants[8] = 0x54 ^ 0xe ^ (0x61 ^ 0x33);
        intConstants[9] = 0x12 ^ 0x1b;
        intConstants[10] = 0x10 ^ 0x1a;
        intConstants[11] = 0x72 ^ 0x2d ^ (0xd8 ^ 0x8c);
        intConstants[12] = 9 ^ 5;
        intConstants[13] = 0x92 ^ 0x9f;
        intConstants[14] = 0x14 ^ 0x75 ^ (0x25 ^ 0x4a);
        intConstants[15] = 0x7a ^ 0x75;
        intConstants[16] = 0x1f ^ 0xf;
        intConstants[17] = 0x59 ^ 0x48;
        intConstants[18] = 102 + 147 - 244 + 186 ^ 36 + 169 - 132 + 100;
        intConstants[19] = 0x84 ^ 0xb6 ^ (0x4a ^ 0x6b);
        intConstants[20] = 0xb ^ 0x62 ^ (0x6e ^ 0x13);
        intConstants[21] = 92 + 206 - 173 + 84 ^ 139 + 97 - 128 + 88;
        intConstants[22] = 0x15 ^ 3;
        intConstants[23] = 3 ^ 0x14;
        intConstants[24] = 0x90 ^ 0x88;
        intConstants[25] = 0x63 ^ 0x7a;
        intConstants[26] = 0x6e ^ 0x1e ^ (2 ^ 0x68);
        intConstants[27] = 0x55 ^ 0x4e;
        intConstants[28] = 0x5d ^ 0x41;
        intConstants[29] = 0x2e ^ 0x33;
        intConstants[30] = 0x6b ^ 0x75;
        intConstants[31] = 81 + 53 - 93 + 132 ^ 123 + 99 - 146 + 102;
        intConstants[32] = 26 + 33 - -22 + 76 ^ 101 + 100 - 19 + 7;
        intConstants[33] = 84 + 98 - 9 + 55 ^ 177 + 168 - 273 + 125;
        intConstants[34] = 0xad ^ 0x8f;
        intConstants[35] = 73 + 75 - 106 + 98 ^ 55 + 170 - 79 + 29;
        intConstants[36] = 0x23 ^ 0xf ^ (0xae ^ 0xa6);
        intConstants[37] = 0x69 ^ 0x4c;
        intConstants[38] = -LengthProbeA2.decodeOffset949("", (byte) 62, 69).length();
        intConstants[39] = 160 + 128 - 136 + 57 ^ 54 + 140 - 85 + 40;
        intConstants[40] = 156 + 173 - 218 + 67 ^ 6 + 57 - 10 + 82;
        intConstants[41] = 0x6f ^ 0x1b ^ (0x2e ^ 0x17);
        intConstants[42] = 0xef ^ 0xbc;
        intConstants[43] = 0x44 ^ 0x5f ^ (0xda ^ 0x84);
        intConstants[44] = 0xfc ^ 0xc1 ^ (0xd8 ^ 0x8c);
        intConstants[45] = 76 + 208 - 234 + 193 ^ 83 + 73 - 86 + 62;
        intConstants[46] = 0xdb ^ 0xbd;
        intConstants[47] = 1 ^ 0x72;
        intConstants[48] = 0x77 ^ 0x1f;
        intConstants[49] = 0xe3 ^ 0xa0 ^ (0x28 ^ 7);
        intConstants[50] = 0xbb ^ 0xc2 ^ (0x54 ^ 0x6f);
        intConstants[51] = 0x6a ^ 0x27 ^ (0x1b ^ 0x39);
        intConstants[52] = 0 ^ 0x32;
        intConstants[53] = 0x5d ^ 0x64;
        intConstants[54] = 0xe ^ 0x26 ^ (0x7a ^ 0x65);
        intConstants[55] = 0xf ^ 0x33;
    }

    private static String formatPart(long value, String name, boolean disabled) {
        String shortName = disabled ? name.substring(intConstants[0], intConstants[1]) : name;
        String until1 = value > 0L ? value + (disabled ? stringConstants[10] : stringConstants[11]) + shortName + (disabled || value <= 1L ? stringConstants[12] : stringConstants[13]) : stringConstants[14];
        return until1;
    }

    static long[] splitMillis(long millis) {
        return new long[]{remainder(1000L, unit -> identity(millis, unit)), remainder(60L, unit -> seconds(millis, unit)), remainder(60L, unit -> minutes(millis, unit)), remainder(24L, unit -> hours(millis, unit)), remainder(Long.MAX_VALUE, unit -> days(millis, unit))};
    }

    private static String joinParts(String input, boolean disabled) {
        String[] parts = input.split(stringConstants[15]);
        int i = parts.length - intConstants[1];
        StringBuilder output = new StringBuilder(parts[i]);
        for (i -= intConstants[1]; i >= 0; --i) {
            if (!disabled && i == 0) {
                output.append(stringConstants[16]);
            }
            output.append(stringConstants[17]).append(parts[i]);
        }
        return String.valueOf(output);
    }

    public Date getDate() {
        return this.date;
    }

    public String format(String pattern) {
        return format(this.date, pattern);
    }

    final void ensureFields() {
        if (this.weekday == null) {
            this.weekday = this.format(stringConstants[23]);
            this.month = this.format(stringConstants[24]);
            this.day = this.format(stringConstants[25]);
            this.hour = this.format(stringConstants[26]);
            this.minute = this.format(stringConstants[27]);
            this.second = this.format(stringConstants[28]);
            this.zone = this.format(stringConstants[29]);
            this.millis = this.format(stringConstants[30]);
        }
    }

    public String dateString() {
        this.ensureFields();
        return this.day + stringConstants[19] + this.month + stringConstants[20] + this.weekday;
    }

    public String timeString() {
        this.ensureFields();
        return this.hour + stringConstants[21] + this.millis + stringConstants[22] + this.second;
    }

    public String fullString() {
        return this.timeString() + stringConstants[18] + this.dateString();
    }

    @Override
    public String toString() {
        return this.fullString();
    }

    public boolean isPast() {
        return this.isAfter(new Date());
    }

    public boolean isAfter(long target) {
        return this.isAfter(new Date(target));
    }

    public boolean isAfter(Date target) {
        return target.after(this.date);
    }

    public String relativeTime() {
        return this.relativeTime(intConstants[0] != 0);
    }

    public String relativeTime(boolean compact) {
        return this.relativeTime(compact, intConstants[0] != 0);
    }

    public String relativeTime(boolean compact, boolean disabled) {
        return LegacyStopwatch.relativeTime(this.date, compact, disabled);
    }

    static int compareLongs(long a, long b) {
        return Long.compare(a, b);
    }

    private static long remainder(long divisor, TimeUnitLongFunction value) {
        return value.accept(TimeUnit.MILLISECONDS) % divisor;
    }

    static long identity(long obj, TimeUnit timeUnit) {
        return obj;
    }

    static long seconds(long obj, TimeUnit timeUnit) {
        return timeUnit.toSeconds(obj);
    }

    static long minutes(long obj, TimeUnit timeUnit) {
        return timeUnit.toMinutes(obj);
    }

    static long hours(long obj, TimeUnit timeUnit) {
        return timeUnit.toHours(obj);
    }

    private static long days(long obj, TimeUnit timeUnit) {
        return timeUnit.toDays(obj);
    }

    public double elapsed(TimeUnit timeUnit) {
        long nowNs = System.nanoTime() - this.startNanos;
        switch (timeUnit) {
            case NANOSECONDS:
                return nowNs;
            case MICROSECONDS:
                return (double) nowNs / 1000.0;
            case MILLISECONDS:
                return (double) nowNs / 1000000.0;
            case SECONDS:
                return (double) nowNs / 1.0E9;
            case MINUTES:
                return (double) nowNs / 6.0E10;
            case HOURS:
                return (double) nowNs / 3.6E12;
            case DAYS:
                return (double) nowNs / 8.64E13;
        }
        return nowNs;
    }

    public long elapsedMillis() {
        return (long) this.elapsed(TimeUnit.MILLISECONDS);
    }

    public String elapsedSecondsText() {
        return this.formatElapsed(TimeUnit.SECONDS, intConstants[2]);
    }

    public String formatElapsed(TimeUnit timeUnit, int decimalPlaces) {
        double value = this.elapsed(timeUnit);
        return LegacyDurationFormatter.formatNumberOptional(value, decimalPlaces, intConstants[1] != 0);
    }

    public long getStartNanos() {
        return this.startNanos;
    }

    public String getDay() {
        this.ensureFields();
        return this.day;
    }

    public String getHour() {
        this.ensureFields();
        return this.hour;
    }

    public String getMillis() {
        this.ensureFields();
        return this.millis;
    }

    public String getMinute() {
        this.ensureFields();
        return this.minute;
    }

    public String getMonth() {
        this.ensureFields();
        return this.month;
    }

    public String getSecond() {
        this.ensureFields();
        return this.second;
    }

    public String getZone() {
        this.ensureFields();
        return this.zone;
    }

}

/*
 * Collects a chat channel's settings through chained setters and turns them into a LegacyChannel
 * with build(). Several alias methods write the same field, so the last call among them wins, and
 * a few accept a value and keep nothing. A static initializer runs initIndices, initKeys and
 * initLabels in that order. The int table feeds every index used later, initKeys cuts string parts
 * out of the class's source file name, and initLabels turns pairs of those parts into the label
 * strings that toString() places between field values. decryptByKey and decryptByCaller each
 * derive a label from a text, a pass string and a long salt through a message digest and a cipher,
 * and return null on any failure.
 */
package com.prisarel.chat.channel;

import com.prisarel.chat.OldStringDecoder;
import com.prisarel.chat.LegacyStringDecoder3;
import com.prisarel.chat.LegacyStringDecoder6;
import com.prisarel.chat.StringDecoder7;
import com.prisarel.chat.StringDecoder11;
import com.prisarel.chat.StringDecoder82;
import com.prisarel.chat.AltLowShiftDecoder;
import com.prisarel.chat.TextDecoder;
import com.prisarel.chat.StringDecoder16;
import com.prisarel.chat.StringDecoderA;
import com.prisarel.chat.StringDecoder18;
import com.prisarel.chat.StringDecoder20;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class ChannelBuilder {

    /**
     * Passed first to LegacyChannel by build(); it stays null if no name setter was called.
     */
    public String name;

    public String format, prefix, suffix;
    /**
     * All four default to 0.0 and the booleans below default to false, so build() on a fresh
     * builder passes zeros and false for every value left unset.
     */
    public double cost, delay, range, radius;
    public boolean visible, hidden, muted, global, enabled;
    /**
     * The array reference is stored as given, so changes the caller makes to that array before
     * build() show up in the built channel's arguments.
     */
    public String[] aliases;

    static {
        // The order is required: initKeys and initLabels both read through indices, and initLabels
        // reads keys and then clears it.
        initIndices();
        initKeys();
        initLabels();
    }

    public ChannelBuilder setName(@Nonnull String name) {
        this.name = name;
        return this;
    }

    public ChannelBuilder setFormat(@Nullable String format) {
        this.format = format;
        return this;
    }

    public ChannelBuilder setPrefix(@Nullable String prefix) {
        this.prefix = prefix;
        return this;
    }

    public ChannelBuilder setSuffix(@Nullable String suffix) {
        this.suffix = suffix;
        return this;
    }

    public ChannelBuilder setCost(double cost) {
        this.cost = cost;
        return this;
    }

    public ChannelBuilder setDelay(double delay) {
        this.delay = delay;
        return this;
    }

    public ChannelBuilder setRange(double range) {
        this.range = range;
        return this;
    }

    public ChannelBuilder setRadius(double radius) {
        this.radius = radius;
        return this;
    }

    public ChannelBuilder setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public ChannelBuilder setHidden(boolean hidden) {
        this.hidden = hidden;
        return this;
    }

    public ChannelBuilder setMuted(boolean muted) {
        this.muted = muted;
        return this;
    }

    public ChannelBuilder setGlobal(boolean global) {
        this.global = global;
        return this;
    }

    public ChannelBuilder setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public ChannelBuilder setAliases(@Nullable String[] aliases) {
        this.aliases = aliases;
        return this;
    }

    // Fluent setters under the names the callers use (three naming sets: ChannelManager2, LegacyChannelCommand and
    // LegendChat's ChannelManager), each mapped onto the field that build() hands to the channel value it means
    // (LegacyChannelCommand's `prefix`/`description` calls, its format and permission, now call format/permission).
    // A name with no channel value to go to (maxLength, colors, crossWorlds, displayName, visible) keeps nothing:
    // LegacyChannel has no such value and no caller reads it back.

    public ChannelBuilder name(@Nonnull String name) {
        return setName(name);
    }

    /** The channel's command: held in {@code prefix}, which build() hands on as the command. */
    public ChannelBuilder command(@Nullable String command) {
        return setPrefix(command);
    }

    public ChannelBuilder format(@Nullable String format) {
        return setFormat(format);
    }

    /** The permission: held in {@code suffix}, which build() hands on as the permission. */
    public ChannelBuilder permission(@Nullable String permission) {
        return setSuffix(permission);
    }

    /**
     * distance, maxDistance and range all write the range field, so when a caller uses more than
     * one of them only the last value reaches build().
     */
    public ChannelBuilder distance(double distance) {
        return setRange(distance);
    }

    public ChannelBuilder maxDistance(double distance) {
        return setRange(distance);
    }

    public ChannelBuilder range(double range) {
        return setRange(range);
    }

    /** The minimum balance: held in {@code radius}, which build() hands on as the minimum balance. */
    public ChannelBuilder radius(double radius) {
        return setRadius(radius);
    }

    /**
     * cost and costPerMessage share the cost field; the later call overwrites the earlier one.
     */
    public ChannelBuilder cost(double cost) {
        return setCost(cost);
    }

    public ChannelBuilder costPerMessage(double cost) {
        return setCost(cost);
    }

    /**
     * delay, delayPerMessage and cooldown all set the same delay field; the last call wins.
     */
    public ChannelBuilder delay(double delay) {
        return setDelay(delay);
    }

    public ChannelBuilder delayPerMessage(double delay) {
        return setDelay(delay);
    }

    public ChannelBuilder cooldown(double delay) {
        return setDelay(delay);
    }

    /** Whether the cost message shows: held in {@code visible}, which build() hands on as that flag. */
    public ChannelBuilder showCost(boolean showCost) {
        return setVisible(showCost);
    }

    public ChannelBuilder showCostMessage(boolean showCost) {
        return setVisible(showCost);
    }

    public ChannelBuilder enabled(boolean enabled) {
        return setEnabled(enabled);
    }

    public ChannelBuilder maxLength(double maxLength) {
        return this;
    }

    public ChannelBuilder colors(boolean colors) {
        return this;
    }

    public ChannelBuilder crossWorlds(boolean crossWorlds) {
        return this;
    }

    public ChannelBuilder displayName(@Nullable String displayName) {
        return this;
    }

    /**
     * Unlike setVisible, which showCost uses, this alias drops its argument, so calling
     * visible(true) leaves the visible field unchanged.
     */
    public ChannelBuilder visible(boolean visible) {
        return this;
    }

    /**
     * The argument order must match LegacyChannel's constructor: prefix goes before format and
     * suffix goes after it. Swapping them would hand the command and permission to the wrong
     * values. Nothing is checked here, and each call creates a new channel, so the builder can be
     * reused.
     */
    public LegacyChannel build() {
        return new LegacyChannel(name, prefix, format, suffix, range, radius, cost, delay, visible, global, hidden, muted, enabled, aliases);
    }

    @Override
    public String toString() {
        // Each field is preceded by one label and a final label closes the text. String
        // concatenation and Arrays.deepToString print a null field, a null aliases array or a
        // label left null by a failed decryption as "null".
        return labels[indices[0]] + name +
                labels[indices[1]] + format +
                labels[indices[2]] + prefix +
                labels[indices[3]] + suffix +
                labels[indices[4]] + cost +
                labels[indices[5]] + delay +
                labels[indices[6]] + range +
                labels[indices[7]] + radius +
                labels[indices[8]] + visible +
                labels[indices[9]] + hidden +
                labels[indices[10]] + muted +
                labels[indices[11]] + global +
                labels[indices[12]] + enabled +
                labels[indices[13]] + Arrays.deepToString(aliases) +
                labels[indices[14]];
    }

    /**
     * Public and static, so it is shared by every use of the class. The whole class reads its
     * index values from this table rather than from literals, so changing one entry changes every
     * place that uses it.
     */
    public static int[] indices;

    public static void initIndices() {
        // The array holds 42 entries, and every slot below is set once; the values come from
        // constant arithmetic and from the lengths of decoder results.
        indices = new int[42];
        indices[0] = (0x1c ^ 0x3f ^ (0x49 ^ 0x7b)) & (0x7c ^ 0x12 ^ 21 + 19 - -48 + 39
                ^ -TextDecoder.decodeOffset127("", (byte) 75, 67).length());
        indices[1] = StringDecoderA.decodeBlockA("", (byte) 75, 65).length();
        indices[2] = StringDecoder20.decodeOffset1212Alt("", (byte) 75, 70).length();
        indices[3] = StringDecoder16.decodeShift1212Alt("", (byte) 75, 70).length();
        indices[4] = 0x4c ^ 0x6a ^ (4 ^ 0x26);
        indices[5] = 0x42 ^ 0x47;
        indices[6] = 0x12 ^ 0x60 ^ (0x28 ^ 0x5c);
        indices[7] = 0xc4 ^ 0xc3;
        indices[8] = 0xba ^ 0xb2;
        indices[9] = 170 + 65 - 51 + 21 ^ 164 + 129 - 157 + 60;
        indices[10] = 50 + 140 - 104 + 91 ^ 160 + 171 - 181 + 37;
        indices[11] = 0x4c ^ 0x47;
        indices[12] = 0x6a ^ 0x66;
        indices[13] = 0xf7 ^ 0xb8 ^ (0xfd ^ 0xbf);
        indices[14] = 136 + 161 - 200 + 103 ^ 136 + 163 - 181 + 80;
        indices[15] = 0xe2 ^ 0xc7 ^ (0x92 ^ 0xb8);
        indices[16] = 9 ^ 0x19;
        indices[17] = 0x80 ^ 0x85 ^ (0x39 ^ 0x2d);
        indices[18] = 0x3e ^ 0x2c;
        indices[19] = 0x6b ^ 0x70 ^ (0xa5 ^ 0xad);
        indices[20] = LegacyStringDecoder3.decodeShift1212("", (byte) 75, 71).length() ^ (0x96 ^ 0x83);
        indices[21] = 0x5a ^ 0x19 ^ (0x3b ^ 0x6d);
        indices[22] = 0x58 ^ 0x4e;
        indices[23] = 0x4e ^ 0x59;
        indices[24] = -StringDecoder20.decodeOffset127Alt("", (byte) 75, 67).length();
        indices[25] = 0x81 ^ 0xc5;
        indices[26] = 0xf3 ^ 0xc6;
        indices[27] = 0xd4 ^ 0x99;
        indices[28] = 0xf ^ 0x25 ^ (0xfd ^ 0x84);
        indices[29] = 0x3a ^ 0x48 ^ (0x36 ^ 1);
        indices[30] = 0xd1 ^ 0xbc ^ (0x6f ^ 0x6b);
        indices[31] = 0xf1 ^ 0x86;
        indices[32] = 0xf ^ 0x4f ^ (0xa4 ^ 0x82);
        indices[33] = 0x78 ^ 0x73 ^ (0xce ^ 0xb6);
        indices[34] = 0xcf ^ 0xa7;
        indices[35] = 0xe3 ^ 0xae ^ (0x5d ^ 0x7c);
        indices[36] = 0x2a ^ 0x1f ^ (0x4b ^ 0x3c);
        indices[37] = 0xc6 ^ 0xa9;
        indices[38] = 0x65 ^ 0xf ^ (0x31 ^ 0x69);
        indices[39] = 63 + 95 - 82 + 79 ^ 124 + 9 - 71 + 100;
        indices[40] = 0x52 ^ 0x65;
        indices[41] = 1 ^ 0x3f
                ^ StringDecoder20.decodeOffset127Alt("", (byte) 75, 67).length();
    }

    public static String[] keys;

    // Splits the encrypted label parts out of this class's source file name
    public static void initKeys() {
        // Takes the source file name of one frame of a fresh stack trace. The label parts
        // therefore depend on the file name recorded in the compiled class, and renaming the
        // source file changes what gets split.
        String fileName = new Exception().getStackTrace()[indices[0]].getFileName();
        keys = fileName.substring(
                fileName.indexOf(StringDecoderA.decodeBlockC("", (byte) 82, 67)) + indices[1],
                fileName.lastIndexOf(StringDecoder82.decodeBlockE("", (byte) 82, 69))
        ).split(StringDecoderA.decodeBlockF("", (byte) 82, 70));
    }

    public static String[] labels;

    public static void initLabels() {
        // The array is sized by indices[15]. Only slots indices[0] to indices[14] are filled
        // below, and those are the slots toString() reads.
        labels = new String[indices[15]];
        labels[indices[0]] = decryptByKey(keys[indices[0]], keys[indices[1]], -8886890436939132458L);
        labels[indices[1]] = decryptByCaller(keys[indices[2]], keys[indices[3]], -1187095157306105144L);
        labels[indices[2]] = decryptByKey(keys[indices[4]], keys[indices[5]], 8004943581728129497L);
        labels[indices[3]] = decryptByCaller(keys[indices[6]], keys[indices[7]], -9062313632112933692L);
        labels[indices[4]] = decryptByKey(keys[indices[8]], keys[indices[9]], -2313621255200037085L);
        labels[indices[5]] = decryptByKey(keys[indices[10]], keys[indices[11]], 1101278337502176537L);
        labels[indices[6]] = decryptByKey(keys[indices[12]], keys[indices[13]], 2394317400038849338L);
        labels[indices[7]] = decryptByCaller(keys[indices[14]], keys[indices[15]], -2207245168093880921L);
        labels[indices[8]] = decryptByKey(keys[indices[16]], keys[indices[17]], 7794359816074790481L);
        labels[indices[9]] = decryptByKey(keys[indices[18]], keys[indices[19]], 5588808707355767142L);
        labels[indices[10]] = decryptByCaller(keys[indices[20]], keys[indices[21]], -3155075367733456203L);
        labels[indices[11]] = decryptByCaller(keys[indices[22]], keys[indices[23]], 8602236960536737877L);
        // The last three labels take their text and pass from decoder calls instead of from keys.
        labels[indices[12]] = decryptByCaller(StringDecoder11.decodeShift127("", (byte) 8, 65), AltLowShiftDecoder.decodeBlock("", (byte) 8, 67), -9006418010613368093L);
        labels[indices[13]] = decryptByCaller(StringDecoder7.decodeLow("", (byte) 8, 65), OldStringDecoder.decodeOffset1212A("", (byte) 8, 71), -7653741113629265844L);
        labels[indices[14]] = decryptByKey(LegacyStringDecoder6.decodeShift1212B("", (byte) 8, 70), StringDecoder18.unshiftCharsAlt1212("", (byte) 8, 71), 8527496192470172632L);
        // Clearing keys means a second call to initLabels without first calling initKeys again
        // fails on the null array, and that failure happens outside any try block.
        keys = null;
    }

    /**
     * Rebuilds the digest and cipher algorithm names from byte tables, hashes the salt's decimal
     * text followed by pass, and uses the full digest as the key. It then strips a numeric length
     * suffix and Base64-decodes the rest. Any failure, whether a bad number, an out-of-range
     * substring, bad Base64 or a crypto error, is caught, printed and returned as null.
     */
    public static String decryptByKey(String text, String pass, long salt) {
        try {
            byte[] cipherNameBytes = new byte[indices[8]];
            Charset charset = StandardCharsets.UTF_8;
            cipherNameBytes[indices[5]] = (byte) indices[30];
            cipherNameBytes[indices[3]] = (byte) indices[31];
            byte[] digestNameBytes = new byte[indices[3]];
            cipherNameBytes[indices[4]] = (byte) indices[32];
            digestNameBytes[indices[1]] = (byte) indices[25];
            digestNameBytes[indices[2]] = (byte) indices[26];
            cipherNameBytes[indices[6]] = (byte) indices[33];
            cipherNameBytes[indices[7]] = (byte) indices[34];
            new String(digestNameBytes, charset);
            digestNameBytes[indices[0]] = (byte) indices[27];
            String digestName = new String(digestNameBytes, charset);
            cipherNameBytes[indices[1]] = (byte) indices[35];
            cipherNameBytes[indices[0]] = (byte) indices[36];
            cipherNameBytes[indices[2]] = (byte) indices[37];
            String cipherName = new String(cipherNameBytes, charset);
            // The key bytes are the digest of the text form of salt followed by pass, in UTF-8.
            // The same pass used with a different salt gives a different key.
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance(digestName)
                    .digest(String.valueOf(new StringBuilder().append(salt).append(pass)).getBytes(charset)), cipherName);
            Cipher cipher = Cipher.getInstance(cipherName);
            // The mode comes from indices[2], so the cipher's direction depends on that table
            // entry.
            cipher.init(indices[2], secretKeySpec);
            String body = text;
            int textLength = text.length();
            char[] tokenChars = new char[indices[2]];
            tokenChars[indices[0]] = (char) indices[38];
            tokenChars[indices[1]] = (char) indices[39];
            String token = new String(tokenChars);
            int markerOffset = indices[40];
            int marker;
            // A marker character at the end selects a wider length suffix
            if (body.charAt(textLength + textLength * indices[24])
                    == (char) (indices[41] / (Integer.parseInt(token) + indices[1]) * indices[10] + indices[9]) + markerOffset) {
                marker = indices[1];
                "".length();
                if (-LegacyStringDecoder6.decodeOffset1212B("", (byte) 41, 71).length()
                        > ((53 + 70 - 98 + 114 ^ 145 + 99 - 183 + 90) & (106 + 27 - 64 + 66 ^ 84 + 55 - 31 + 47
                        ^ -StringDecoder11.decodeOffset1212C("", (byte) 41, 71).length()))) {
                    return null;
                }
            } else {
                marker = indices[0];
            }
            // From here on, hasMarker picks between two suffix widths; narrowSuffix is always one
            // less than wideSuffix.
            int hasMarker = marker;
            int wideSuffix = indices[2];
            int narrowSuffix = wideSuffix - indices[1];
            String source = body;
            int sourceLength = body.length();
            int suffixLength;
            if (hasMarker != 0) {
                suffixLength = wideSuffix;
                "".length();
                if (StringDecoder11.decodeOffset1212C("", (byte) 41, 71).length()
                        == (0x30 ^ 0x34)) {
                    return null;
                }
            } else {
                suffixLength = narrowSuffix;
            }
            // The trailing suffixLength characters are read as a decimal offset. For example, if
            // they read 12, the first 12 characters of the body are dropped next.
            String startText = source.substring(sourceLength - suffixLength);
            int start = Integer.parseInt(startText);
            double unusedValue = 25.6737373474;
            // After this cut the body still ends with the numeric suffix. endLength below removes
            // it again, and payloadStart skips a leading indices[1] characters.
            body = body.substring(start);
            text.length();
            String trimmed = body;
            int payloadStart = indices[1];
            int trimmedLength = body.length();
            int endLength;
            if (hasMarker != 0) {
                endLength = wideSuffix;
                "".length();
                if (OldStringDecoder.decodeOffset1212A("", (byte) 41, 71).length() <= 0) {
                    return null;
                }
            } else {
                endLength = narrowSuffix;
            }
            // The payload is the part left between those two trims. It must be valid Base64 or the
            // decoder throws, and the catch block then returns null.
            byte[] payload = trimmed.substring(payloadStart, trimmedLength - endLength).getBytes(charset);
            return new String(cipher.doFinal(Base64.getDecoder().decode(payload)), charset);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Works like decryptByKey, but the text is first unscrambled with a salt that mixes in the
     * calling class's name, so the result depends on where the method is called from. The key
     * comes from the unmodified salt, and the digest is cut to indices[8] bytes.
     */
    public static String decryptByCaller(String text, String pass, long salt) {
        try {
            // The frame at indices[2] of the current thread's stack supplies the class name.
            // Calling this from another class or through an extra wrapper method changes the salt
            // and so the output.
            StackTraceElement caller = Thread.currentThread().getStackTrace()[indices[2]];
            caller.getLineNumber();
            String callerClass = caller.getClassName();
            long originalSalt = salt;
            long currentSalt = salt;
            int remainder = text.length() % indices[5];
            String className;
            if (callerClass != null) {
                className = callerClass;
                "".length();
                if (null != null) {
                    return null;
                }
            } else {
                className = "";
            }
            // Java's + binds tighter than ^, so this computes salt ^ (remainder +
            // className.hashCode()). The remainder is the text length modulo indices[5].
            salt = currentSalt ^ remainder + className.hashCode();
            char[] xor = new char[text.length()];
            int position = indices[24];
            char[] array = text.toCharArray();
            int length = array.length;
            int j = indices[0];
            while (j < length) {
                char c = array[j];
                position++;
                // The position counter starts at indices[24] and is incremented before each use,
                // so it both indexes xor and feeds the XOR. The cast to char keeps only the low 16
                // bits of the mixed salt.
                xor[position] = (char) (int) (c ^ position ^ salt);
                j++;
                "".length();
                if (-(100 + 127 - 89 + 29 ^ 132 + 8 - 87 + 109) >= 0) {
                    return null;
                }
            }
            Charset charset = StandardCharsets.UTF_8;
            byte[] digestNameBytes = new byte[indices[3]];
            digestNameBytes[indices[1]] = (byte) indices[25];
            digestNameBytes[indices[2]] = (byte) indices[26];
            new String(digestNameBytes, charset);
            String chars = new String(xor);
            digestNameBytes[indices[0]] = (byte) indices[27];
            String digestName = new String(digestNameBytes, charset);
            byte[] cipherNameBytes = new byte[indices[3]];
            cipherNameBytes[indices[2]] = (byte) indices[28];
            cipherNameBytes[indices[0]] = (byte) indices[25];
            cipherNameBytes[indices[1]] = (byte) indices[29];
            String cipherName = new String(cipherNameBytes, charset);
            // The key uses originalSalt, not the caller-mixed salt. Arrays.copyOf truncates the
            // digest to indices[8] bytes, or zero-pads it if the digest is shorter.
            SecretKeySpec sKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance(digestName)
                    .digest(String.valueOf(new StringBuilder().append(originalSalt).append(pass)).getBytes(charset)), indices[8]),
                    cipherName);
            Cipher cipher = Cipher.getInstance(cipherName);
            cipher.init(indices[2], sKey);
            // The unscrambled characters are encoded as UTF-8 and Base64-decoded, so the XOR step
            // must yield Base64 characters for this to succeed. Otherwise the catch returns null.
            return new String(cipher.doFinal(Base64.getDecoder().decode(chars.getBytes(charset))), charset);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}

package com.prisarel.chat;

import com.prisarel.chat.api.events.internal.LegacyMultiFragmentableMessageEvent;
import com.prisarel.chat.api.events.LegacyPrivateMessageEvent;
import com.prisarel.chat.api.events.LegacyPublicMessageEvent;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;

import javax.annotation.Nonnull;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import javax.annotation.Nullable;
import org.bukkit.entity.Player;

public final class LegacyChatEventListener {

    static String[] fileNameParts;
    static int[] constants;
    static String[] strings;

    static {
        initConstants();
        loadFileNameParts();
        initStrings();
    }

    static final LegacyMessageListener nameHandler = new NameHandler();
    static final LegacyMessageListener groupHandler = new GroupHandler();
    static final LegacyMessageListener channelHandler = new ChannelHandler();
    static final LegacyMessageListener tagHandler = new LegacyChatMessageHandler2();

    final LegacyChat chat;
    final List<LegacyMessageListener> listeners = new ArrayList<>();
    final List<LegacyPlaceholderReplacer2> chainedReplacers = new ArrayList<>();
    final HashMap<String, TagReplacer7> handlers = new HashMap<>();
    public static final double slowThresholdMs = 50.0D;

    public LegacyChatEventListener(LegacyChat chat) {
        this.chat = chat;
    }

    public void register(@Nonnull LegacyNameable component) {
        Preconditions.checkNotNull(strings[0], component);
        String name = component.getName();
        Preconditions.checkNotNull(strings[1], component);

        if (!(component instanceof LegacyGlobalTagManager)) {
            LegacyChatMessenger.sendFormatted(strings[2] + name + strings[3]);
        }

        try {
            boolean registered = false;
            if (component instanceof TagReplacer7) {
                registered = true;
                TagReplacer7 provider = (TagReplacer7) component;
                for (String alias : provider.getTags()) {
                    handlers.put(alias.toLowerCase(), provider);
                }
            }

            if (component instanceof LegacyPlaceholderReplacer2) {
                registered = true;
                chainedReplacers.add((LegacyPlaceholderReplacer2) component);
            }

            if (component instanceof LegacyMessageListener) {
                registered = true;
                listeners.add((LegacyMessageListener) component);
            }

            if (!registered) {
                throw new IllegalArgumentException(strings[4] + component.getClass().getCanonicalName());
            }
        } catch (Exception e) {
            LegacyChatMessenger.logException(strings[5] + name + strings[6], e);
        }
    }

    public void addHandler(@Nonnull String name, @Nonnull TagReplacer7 handler) {
        Preconditions.checkNotNull(strings[7], name);
        Preconditions.checkNotNull(strings[8], handler);
        handlers.put(name.toLowerCase(), handler);
    }

    public void removeHandler(@Nonnull String name) {
        Preconditions.checkNotNull(strings[9], name);
        handlers.remove(name.toLowerCase());
    }

    @Nullable
    public TagReplacer7 getHandler(@Nonnull String tag) {
        Preconditions.checkNotNull(strings[10], tag);
        return handlers.get(tag.toLowerCase());
    }

    public String replacePlaceholders(@Nonnull Player player, @Nonnull String s) {
        Preconditions.checkNotNull(strings[11], player);
        Preconditions.checkNotNull(strings[12], s);

        if (s.isEmpty()) {
            return s;
        }

        Matcher matcher = LegacyMultiFragmentableMessageEvent.TAG.matcher(s);
        while (matcher.find()) {
            String placeholder = matcher.group().toLowerCase();
            if (placeholder.length() <= constants[2]) {
                continue;
            }

            String tag = placeholder.substring(constants[1], placeholder.length() - constants[1]);
            TagReplacer7 handler = handlers.get(tag);
            if (handler == null) {
                continue;
            }

            try {
                LegacyStopwatch stopWatch = new LegacyStopwatch();
                String replacement = handler.replaceTag(player, tag);
                double elapsed = stopWatch.elapsed(TimeUnit.MILLISECONDS);
                if (compareDoubles(elapsed, slowThresholdMs) > 0) {
                    String time = LegacyDurationFormatter.formatNumberOptional(elapsed, constants[2], constants[1] != 0);
                    LegacyChatMessenger.warn(strings[13] + handler.getName() + strings[14] + tag + strings[15] + time + strings[16]);
                }
                if (replacement != null) {
                    s = s.replace(matcher.group(), replacement);
                }
            } catch (Throwable e) {
                LegacyChatMessenger.logException(strings[17] + placeholder + strings[18] + handler.getName() + strings[19], e);
            }
        }

        if (!chainedReplacers.isEmpty()) {
            for (LegacyPlaceholderReplacer2 customReplacer : chainedReplacers) {
                LegacyStopwatch stopWatch = new LegacyStopwatch();
                try {
                    s = customReplacer.replacePlaceholders(player, s);
                } catch (Throwable e) {
                    LegacyChatMessenger.logException(strings[20] + customReplacer.getName() + strings[21], e);
                }
                double elapsed = stopWatch.elapsed(TimeUnit.MILLISECONDS);
                if (compareDoubles(elapsed, slowThresholdMs) > 0) {
                    String time = LegacyDurationFormatter.formatNumberOptional(elapsed, constants[2], constants[1] != 0);
                    LegacyChatMessenger.warn(strings[22] + customReplacer.getName() + strings[23] + s + strings[24] + time + strings[25]);
                }
            }
        }

        return s;
    }

    public void onPublicMessage(LegacyPublicMessageEvent event) {
        try {
            logPublicEvent(event, nameHandler);
            logPublicEvent(event, groupHandler);
            logPublicEvent(event, channelHandler);
            logPublicEvent(event, tagHandler);
        } catch (Throwable e) {
            LegacyChatMessenger.logException(strings[26], e);
        }

        for (LegacyNameable component : listeners) {
            if (component instanceof LegacyMessageListener) {
                try {
                    logPublicEvent(event, (LegacyMessageListener) component);
                } catch (Throwable e) {
                    LegacyChatMessenger.logException(strings[27] + component.getName() + strings[28], e);
                }
            }
        }
    }

    public void onPrivateMessage(LegacyPrivateMessageEvent event) {
        try {
            logPrivateEvent(event, nameHandler);
            logPrivateEvent(event, groupHandler);
            logPrivateEvent(event, channelHandler);
            logPrivateEvent(event, tagHandler);
        } catch (Throwable e) {
            LegacyChatMessenger.logException(strings[29], e);
        }

        for (LegacyNameable component : listeners) {
            if (component instanceof LegacyMessageListener) {
                try {
                    logPrivateEvent(event, (LegacyMessageListener) component);
                } catch (Throwable e) {
                    LegacyChatMessenger.logException(strings[30] + component.getName() + strings[31] + component.getClass().getCanonicalName() + strings[32], e);
                }
            }
        }
    }

    private void logPublicEvent(LegacyPublicMessageEvent event, LegacyMessageListener handler) {
        LegacyStopwatch stopwatch = new LegacyStopwatch();
        handler.handlePublicMessage(event, chat);
        String duration = stopwatch.formatElapsed(TimeUnit.MILLISECONDS, constants[2]);
        LegacyChatMessenger.sendFormatted(strings[33] + handler.getName() + strings[34]
                + event.getChannel().getName().toUpperCase() + strings[35] + duration + strings[36]);
    }

    private void logPrivateEvent(LegacyPrivateMessageEvent event, LegacyMessageListener handler) {
        LegacyStopwatch stopwatch = new LegacyStopwatch();
        handler.handlePrivateMessage(event, chat);
        String duration = stopwatch.formatElapsed(TimeUnit.MILLISECONDS, constants[2]);
        LegacyChatMessenger.sendFormatted(strings[37] + handler.getName() + strings[38] + duration + strings[39]);
    }

    // The encrypted string table is packed into this class's source file name.
    static void loadFileNameParts() {
        String fileName = new Exception().getStackTrace()[constants[0]].getFileName();
        fileNameParts = fileName.substring(fileName.indexOf(StringDecoder42.decodeSixth("", (byte) 6, 71)) + constants[1],
                fileName.lastIndexOf(StringShiftDecoder2.decodeOffset949("", (byte) 6, 69)))
                .split(StringDecoderA.decodeThird("", (byte) 6, 68));
    }

    static void initStrings() {
        strings = new String[constants[40]];
        strings[constants[0]] = decryptAesWithCallerKey(fileNameParts[constants[0]], fileNameParts[constants[1]], -6115929755667389738L);
        strings[constants[1]] = decryptAes(fileNameParts[constants[2]], fileNameParts[constants[3]], 6381606032817840753L);
        strings[constants[2]] = decryptAesWithCallerKey(fileNameParts[constants[4]], fileNameParts[constants[5]], 3461498317231173908L);
        strings[constants[3]] = decryptAesWithCallerKey(fileNameParts[constants[6]], fileNameParts[constants[7]], 2910305144306909495L);
        strings[constants[4]] = decryptAesWithCallerKey(fileNameParts[constants[8]], fileNameParts[constants[9]], 5040737169571765042L);
        strings[constants[5]] = decryptAesWithCallerKey(fileNameParts[constants[10]], fileNameParts[constants[11]], -3915771351732194416L);
        strings[constants[6]] = decryptAes(fileNameParts[constants[12]], fileNameParts[constants[13]], 4546754179740148744L);
        strings[constants[7]] = decryptAes(fileNameParts[constants[14]], fileNameParts[constants[15]], 6114119923520654843L);
        strings[constants[8]] = decryptAes(fileNameParts[constants[16]], fileNameParts[constants[17]], 4642984381187428296L);
        strings[constants[9]] = decryptAes(fileNameParts[constants[18]], fileNameParts[constants[19]], -4952688160110555028L);
        strings[constants[10]] = decryptAesWithCallerKey(StringDecoder20.decodeThird("", (byte) 74, 68),
                StringDecoder21.decodeLow("", (byte) 74, 67), -2705579139983877121L);
        strings[constants[11]] = decryptAesWithCallerKey(StringDecoder22.decodeLow("", (byte) 74, 67),
                StringDecoder23.decode949("", (byte) 74, 69), -6398309360910889501L);
        strings[constants[12]] = decryptAesWithCallerKey(StringDecoder24.decode1212("", (byte) 74, 70),
                StringDecoder16.decodeThird("", (byte) 74, 68), 1476907413826162617L);
        strings[constants[13]] = decryptAesWithCallerKey(StringDecoder25.decodeShift127("", (byte) 74, 65),
                StringDecoder26.decode949("", (byte) 74, 69), 426646590318788242L);
        strings[constants[14]] = decryptAes(StringDecoder27.decode1212("", (byte) 74, 70),
                StringDecoder28.decodeShift127("", (byte) 74, 65), -7955095019766997697L);
        strings[constants[15]] = decryptAesWithCallerKey(StringDecoder11.decodeShift127("", (byte) 74, 65),
                StringDecoder29.decodeSixth("", (byte) 74, 71), 446269121833773938L);
        strings[constants[16]] = decryptAes(StringDecoder30.decodeThird("", (byte) 74, 68),
                StringDecoder29.decodeShift127("", (byte) 74, 65), 7950005936009072365L);
        strings[constants[17]] = decryptAesWithCallerKey(StringDecoder31.decode949("", (byte) 74, 69),
                StringDecoder29.decodeLow("", (byte) 74, 67), 3254755424043816355L);
        strings[constants[18]] = decryptAesWithCallerKey(StringDecoder32.decodeSixth("", (byte) 74, 71),
                StringDecoder33.decodeThird("", (byte) 74, 68), 1451580348795920392L);
        strings[constants[19]] = decryptAes(StringDecoder32.decodeShift127("", (byte) 74, 65),
                StringDecoder34.decode1212("", (byte) 74, 70), 1444601698326318020L);
        strings[constants[20]] = decryptAesWithCallerKey(StringDecoder35.decode1212("", (byte) 74, 70),
                StringDecoder36.decodeSixth("", (byte) 74, 71), -7214450444399862549L);
        strings[constants[21]] = decryptAes(StringDecoder21.decodeThird("", (byte) 74, 68),
                StringDecoder37.decodeShift127("", (byte) 74, 65), -1453764252009124368L);
        strings[constants[22]] = decryptAes(StringDecoder38.decodeSixth("", (byte) 74, 71),
                StringDecoderA.decodeThird("", (byte) 74, 68), -5837887007868681239L);
        strings[constants[23]] = decryptAes(StringDecoder35.decodeSixth("", (byte) 74, 71),
                StringDecoder14.unshiftChars949("", (byte) 74, 69), -3070076945668652340L);
        strings[constants[24]] = decryptAes(StringDecoder38.decode949("", (byte) 74, 69),
                StringDecoder23.decode1212("", (byte) 74, 70), 2132753167608927771L);
        strings[constants[25]] = decryptAesWithCallerKey(StringDecoder31.decode1212("", (byte) 74, 70),
                StringDecoderA.decode1212("", (byte) 74, 70), -3380889493044637892L);
        strings[constants[26]] = decryptAesWithCallerKey(StringDecoder26.decodeThird("", (byte) 74, 68),
                StringDecoder28.decodeSixth("", (byte) 74, 71), -2844237395633861927L);
        strings[constants[27]] = decryptAesWithCallerKey(StringDecoder22.decode949("", (byte) 74, 69),
                StringDecoder25.decode949("", (byte) 74, 69), 4152695718058276728L);
        strings[constants[28]] = decryptAesWithCallerKey(StringDecoder39.decodeLow("", (byte) 74, 67),
                StringDecoder20.decodeLow("", (byte) 74, 67), 8896188102643468889L);
        strings[constants[29]] = decryptAesWithCallerKey(StringDecoder34.decode949("", (byte) 74, 69),
                StringShiftDecoder2.decodeLow("", (byte) 74, 67), -3637744703798427746L);
        strings[constants[30]] = decryptAes(StringDecoder25.decodeLow("", (byte) 74, 67),
                StringDecoder20.decodeThird("", (byte) 74, 68), -5793296815799970704L);
        strings[constants[31]] = decryptAesWithCallerKey(StringDecoder21.decodeSixth("", (byte) 74, 71),
                StringDecoder22.decodeThird("", (byte) 74, 68), -4140670662630519933L);
        strings[constants[32]] = decryptAes(StringDecoder33.decodeSixth("", (byte) 74, 71),
                StringDecoder27.decodeSixth("", (byte) 74, 71), 4960985454511382325L);
        strings[constants[33]] = decryptAesWithCallerKey(StringDecoder14.unshiftChars949("", (byte) 74, 69),
                StringDecoder40.decode1212("", (byte) 74, 70), 6294159862414367671L);
        strings[constants[34]] = decryptAesWithCallerKey(StringDecoder16.decodeThird("", (byte) 74, 68),
                StringDecoder36.decodeThird("", (byte) 74, 68), 4230843987305843772L);
        strings[constants[35]] = decryptAes(StringDecoderA.decodeSixth("", (byte) 74, 71),
                StringDecoder33.decode949("", (byte) 74, 69), -9046472799246630792L);
        strings[constants[36]] = decryptAesWithCallerKey(StringDecoder36.decodeShift127("", (byte) 74, 65),
                StringDecoder31.decodeSixth("", (byte) 74, 71), -1347829625945179791L);
        strings[constants[37]] = decryptAesWithCallerKey(StringDecoder24.decode1212("", (byte) 74, 70),
                StringDecoder22.decodeSixth("", (byte) 74, 71), 34724437807388325L);
        strings[constants[38]] = decryptAesWithCallerKey(StringDecoder32.decode949("", (byte) 74, 69),
                StringDecoder38.decodeLow("", (byte) 74, 67), -8544347186226618548L);
        strings[constants[39]] = decryptAesWithCallerKey(StringDecoder28.decodeSixth("", (byte) 74, 71),
                StringDecoder41.decodeThird("", (byte) 74, 68), 5704323092491282504L);
        fileNameParts = null;
    }

    public static String decryptAesWithCallerKey(String encryptedData, String saltedKeyName, long seed) {
        try {
            StackTraceElement caller = Thread.currentThread().getStackTrace()[constants[2]];
            String callerClassName = caller.getClassName();
            long originalSeed = seed;
            int lengthRemainder = encryptedData.length() % constants[5];
            String className;
            if (callerClassName != null) {
                className = callerClassName;
            } else {
                className = "";
            }
            // The character key depends on the calling class name
            seed = originalSeed ^ lengthRemainder + className.hashCode();
            char[] decoded = new char[encryptedData.length()];
            int index = constants[41];
            for (char c : encryptedData.toCharArray()) {
                index++;
                decoded[index] = (char) (int) (c ^ index ^ seed);
            }
            Charset charset = StandardCharsets.UTF_8;
            byte[] digestNameBytes = new byte[constants[3]];
            digestNameBytes[constants[1]] = (byte) constants[42];
            digestNameBytes[constants[2]] = (byte) constants[43];
            String text = new String(decoded);
            digestNameBytes[constants[0]] = (byte) constants[44];
            String digestName = new String(digestNameBytes, charset);
            byte[] cipherNameBytes = new byte[constants[3]];
            cipherNameBytes[constants[2]] = (byte) constants[45];
            cipherNameBytes[constants[0]] = (byte) constants[42];
            cipherNameBytes[constants[1]] = (byte) constants[46];
            String cipherName = new String(cipherNameBytes, charset);
            SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance(digestName)
                    .digest((originalSeed + saltedKeyName).getBytes(charset)), constants[8]), cipherName);
            Cipher cipher = Cipher.getInstance(cipherName);
            cipher.init(constants[2], key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(text.getBytes(charset))), charset);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public static String decryptAes(String encrypted, String saltedKeyName, long seed) {
        try {
            byte[] cipherNameBytes = new byte[constants[8]];
            Charset charset = StandardCharsets.UTF_8;
            cipherNameBytes[constants[5]] = (byte) constants[47];
            cipherNameBytes[constants[3]] = (byte) constants[48];
            byte[] digestNameBytes = new byte[constants[3]];
            cipherNameBytes[constants[4]] = (byte) constants[49];
            digestNameBytes[constants[1]] = (byte) constants[42];
            digestNameBytes[constants[2]] = (byte) constants[43];
            cipherNameBytes[constants[6]] = (byte) constants[50];
            cipherNameBytes[constants[7]] = (byte) constants[51];
            digestNameBytes[constants[0]] = (byte) constants[44];
            String digestName = new String(digestNameBytes, charset);
            cipherNameBytes[constants[1]] = (byte) constants[52];
            cipherNameBytes[constants[0]] = (byte) constants[53];
            cipherNameBytes[constants[2]] = (byte) constants[54];
            String cipherName = new String(cipherNameBytes, charset);
            SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance(digestName)
                    .digest((seed + saltedKeyName).getBytes(charset)), cipherName);
            Cipher cipher = Cipher.getInstance(cipherName);
            cipher.init(constants[2], key);
            String data = encrypted;
            int length = encrypted.length();
            char[] digits = new char[constants[2]];
            digits[constants[0]] = (char) constants[55];
            digits[constants[1]] = (char) constants[56];
            String digitText = new String(digits);
            int charOffset = constants[57];
            // The first character tells whether the trailing start offset has two digits or one
            int twoDigitOffset;
            if (data.charAt(length + length * constants[41])
                    == (char) (constants[58] / (Integer.parseInt(digitText) + constants[1]) * constants[10] + constants[9]) + charOffset) {
                twoDigitOffset = constants[1];
            } else {
                twoDigitOffset = constants[0];
            }
            int longSuffix = constants[2];
            int shortSuffix = longSuffix - constants[1];
            int suffixLength;
            if (twoDigitOffset != 0) {
                suffixLength = longSuffix;
            } else {
                suffixLength = shortSuffix;
            }
            int start = Integer.parseInt(data.substring(data.length() - suffixLength));
            data = data.substring(start);
            byte[] payload = data.substring(constants[1], data.length() - suffixLength).getBytes(charset);
            return new String(cipher.doFinal(Base64.getDecoder().decode(payload)), charset);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    static void initConstants() {
        constants = new int[59];

        constants[0] = (0x5A ^ 0x7A) & ~(0x1E ^ 0x3E);
        constants[1] = StringDecoder11.decodeShift127("", (byte)75, 65).length();
        constants[2] = StringDecoder14.unshiftChars949("", (byte)75, 69).length();
        constants[3] = StringDecoder17.decodeShift1212("", (byte)75, 70).length();
        constants[4] = 0x2D ^ 0x56 ^ 76 + 56 - 57 + 52;
        constants[5] = 5 + 96 - 34 + 104 ^ 154 + 152 - 175 + 43;
        constants[6] = 5 ^ 3;
        constants[7] = (9 ^ 0x3D) ^ (0x52 ^ 0x61);
        constants[8] = 0x4D ^ 0x45;
        constants[9] = 0x23 ^ 0x2A;
        constants[10] = 0x24 ^ 0x18 ^ (2 ^ 0x34);
        constants[11] = (36 + 168 - 49 + 26) ^ (57 + 87 - -16 + 30);
        constants[12] = 0x74 ^ 0x78;
        constants[13] = 0x55 ^ 0x58;
        constants[14] = 0x83 ^ 0x8D;
        constants[15] = 0x11 ^ 0x79 ^ (0xC3 ^ 0xA4);
        constants[16] = 0x6D ^ 0x7D;
        constants[17] = 0x70 ^ 0x61;
        constants[18] = 6 ^ 0x1B ^ (0x85 ^ 0x8A);
        constants[19] = (27 + 126 - 41 + 28) ^ (138 + 23 - 97 + 95);
        constants[20] = 0x55 ^ 0x7B ^ (0x25 ^ 0x1F);
        constants[21] = 0x93 ^ 0x86;
        constants[22] = (50 + 95 - 116 + 102) ^ (39 + 15 - 31 + 126);
        constants[23] = 0x66 ^ 0x5E ^ (0x59 ^ 0x76);
        constants[24] = 8 ^ 0x2E ^ (0x20 ^ 0x1E);
        constants[25] = 0x45 ^ 0x5C;
        constants[26] = 0x47 ^ 0x3D ^ (2 ^ 0x62);
        constants[27] = 0x8F ^ 0x94;
        constants[28] = 5 ^ 0x19;
        constants[29] = 0x7B ^ 0x66;
        constants[30] = 0x2E ^ 0x30;
        constants[31] = 0x32 ^ 0x2D;
        constants[32] = 0x6A ^ 0x4A;
        constants[33] = 0xF4 ^ 0xB2 ^ (0x7C ^ 0x1B);
        constants[34] = (104 + 23 - 66 + 68) ^ (132 + 148 - 254 + 137);
        constants[35] = (54 + 10 - -10 + 55) ^ (17 + 98 - 77 + 124);
        constants[36] = 0xE6 ^ 0xC2;
        constants[37] = 0xA6 ^ 0x83;
        constants[38] = 0x42 ^ 0x63 ^ (0x2A ^ 0x2D);
        constants[39] = 0x4C ^ 0x2F ^ (0xDF ^ 0x9B);
        constants[40] = (170 + 61 - 202 + 142) ^ (52 + 124 - 156 + 111);
        constants[41] = -StringDecoder16.decodeShift127Alt("", (byte)75, 65).length();
        constants[42] = 0x7A ^ 0x3E;
        constants[43] = (15 + 166 - 107 + 95) ^ (127 + 38 - 9 + 0);
        constants[44] = 0x19 ^ 0x77 ^ (0x5F ^ 0x7C);
        constants[45] = (217 + 114 - 216 + 109) ^ (27 + 57 - -12 + 83);
        constants[46] = 0x33 ^ 0x76;
        constants[47] = 0x52 ^ 0x3B;
        constants[48] = 0xDA ^ 0xAD;
        constants[49] = 0x1E ^ 0x78;
        constants[50] = 0x78 ^ 0x3B ^ (0x52 ^ 0x62);
        constants[51] = (36 + 95 - 58 + 129) ^ (85 + 115 - 87 + 49);
        constants[52] = 0x40 ^ 0x2C;
        constants[53] = 0x1A ^ 0x58;
        constants[54] = 0x64 ^ 1 ^ (0x88 ^ 0x82);
        constants[55] = (155 + 70 - 27 + 49) ^ (108 + 111 - 117 + 95);
        constants[56] = 0x5B ^ 0x62;
        constants[57] = 0x11 ^ 4 ^ (0xAB ^ 0x89);
        constants[58] = 0x30 ^ 0x35 ^ (0x1E ^ 0x27);
    }

    static int compareDoubles(double a, double b) {
        return a > b ? 1 : a == b ? 0 : -1;
    }
}

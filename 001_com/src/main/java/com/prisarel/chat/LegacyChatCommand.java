package com.prisarel.chat;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.NonNull;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.TabExecutor;

public final class LegacyChatCommand extends Command implements TabExecutor, ChatPlayerWrapper {

    static final Iterable<String> emptyList;
    static final Set<String> activeSenders;
    static String[] nameParts;
    static int[] intConstants;
    static String[] decryptedStrings;

    static {
        // These steps must run in this order. initNameParts indexes intConstants, and initStrings
        // reads both intConstants and nameParts.
        initConstants();
        initNameParts();
        initStrings();
        emptyList = Collections.emptyList();
        // This set holds one key per sender while an async definition runs, so a second invocation
        // from the same sender is dropped rather than overlapping the first.
        activeSenders = new HashSet<>();
    }
    @NonNull
    final LegacyChatCommand2<?> definition;

    public LegacyChatCommand(LegacyChatCommand2<?> definition) {
        // The completions list is copied into a String array before it is passed on as aliases.
        super(definition.getCommand(), null, definition.getCompletions().toArray(new String[intConstants[0]]));
        this.definition = definition;
    }

    @Override
    public void register() {
        ProxyServer.getInstance().getPluginManager().registerCommand(definition.getPlugin().castOriginal(Plugin.class), this);
    }

    @Override
    public void unregister() {
        ProxyServer.getInstance().getPluginManager().unregisterCommand(this);
    }

    @Override
    public Iterable<String> onTabComplete(CommandSender sender, String[] args) {
        // definition is marked @NonNull, yet it is checked again so that a missing definition
        // yields no completions instead of an exception.
        if (definition == null) {
            return emptyList;
        }

        String name = sender.getName();
        if (sender instanceof ProxiedPlayer) {
            // Only players are rate-limited, so console and other senders bypass the cooldown.
            if (!CooldownManager.checkCooldown(name, decryptedStrings[intConstants[2]], definition.getRate())) {
                return emptyList;
            }
        }

        // The name is lowercased so that differently cased names map to the same key.
        String key = decryptedStrings[intConstants[3]] + name.toLowerCase();
        boolean async = definition.isAsync();
        if (async) {
            if (activeSenders.contains(key)) {
                return emptyList;
            }
        }

        Iterable<String> completions;
        try {
            if (async) {
                // The key must be removed on every exit path, otherwise the sender stays blocked
                // for good. The catch block and the code after it both do this.
                activeSenders.add(key);
            }
            MessageSender6 sender_;
            if (sender instanceof ProxiedPlayer) {
                sender_ = SharedServerAccess.getSender(sender);
                if (-FragmentDecoder.decode("\u04dc", (byte) 74, 70).length()
                        > -SnippetDecoder.decode("\u03d5", (byte) 74, 69).length()) {
                    return null;
                }
            } else {
                sender_ = SharedServerAccess.getUser(sender);
            }
            List<String> result = definition.tabComplete(sender_, getName(), args);
            // A null result from the definition is turned into an empty completion list.
            if (result == null) {
                completions = emptyList;
                if (LiteralDecoder.decodeExtended("\u04dc", (byte) 74, 70).length() <= 0) {
                    return null;
                }
            } else {
                completions = result;
            }
        } catch (Throwable e) {
            // The key is removed before the error is rethrown, so a failing completion does not
            // lock the sender out.
            activeSenders.remove(key);
            throw e;
        }
        activeSenders.remove(key);
        return completions;
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        if (definition == null) {
            return;
        }

        String name = sender.getName();
        if (sender instanceof ProxiedPlayer) {
            // This uses getTimeout as the cooldown limit, whereas tab completion uses getRate.
            if (!CooldownManager.checkCooldown(name, decryptedStrings[intConstants[0]], definition.getTimeout())) {
                return;
            }
        }

        String key = decryptedStrings[intConstants[1]] + sender.getName().toLowerCase();
        boolean async = definition.isAsync();
        if (async) {
            if (activeSenders.contains(key)) {
                return;
            }
        }

        try {
            if (async) {
                activeSenders.add(key);
            }
            MessageSender6 sender_ = (sender instanceof ProxiedPlayer) ? SharedServerAccess.getSender(sender) : SharedServerAccess.getUser(sender);
            definition.execute(sender_, getName(), args);
        } finally {
            // The finally block clears the key even when runCommand throws.
            activeSenders.remove(key);
        }
    }

    static void initNameParts() {
        // This reads the source file name of a stack frame and splits part of it into the pieces
        // that initStrings consumes.
        String fileName = new Exception().getStackTrace()[intConstants[0]].getFileName();
        nameParts = fileName.substring(fileName.indexOf(StringDecoderA.decodeShift949("\u0499", (byte) 20, 68)) + intConstants[1],
                fileName.lastIndexOf(LiteralDecoder.decodeShiftMinus127Alt("\u017b", (byte) 20, 67)))
                .split(TextDecoder.decode("\u0175", (byte) 20, 65));
    }

    static void initStrings() {
        decryptedStrings = new String[intConstants[4]];
        decryptedStrings[intConstants[0]] = decrypt(nameParts[intConstants[0]], nameParts[intConstants[1]], 737467932306364035L);
        decryptedStrings[intConstants[1]] = decrypt(nameParts[intConstants[2]], nameParts[intConstants[3]], 3102904591405082752L);
        decryptedStrings[intConstants[2]] = decrypt(nameParts[intConstants[4]], nameParts[intConstants[5]], -402417418048111590L);
        decryptedStrings[intConstants[3]] = decrypt(nameParts[intConstants[6]], nameParts[intConstants[7]], -1934638056681979999L);
        // Dropping the parts releases them once all strings are derived, so this method cannot run
        // a second time.
        nameParts = null;
    }

    /**
     * Returns null after printing the stack trace if anything fails, including a malformed input
     * or an unavailable algorithm, so callers receive null instead of an exception.
     */
    public static String decrypt(String decrypt, String cypher, long nonce) {
        try {
            byte[] algorithmBytes = new byte[intConstants[8]];
            Charset charset = StandardCharsets.UTF_8;
            algorithmBytes[intConstants[5]] = (byte) intConstants[9];
            algorithmBytes[intConstants[3]] = (byte) intConstants[10];
            byte[] digestBytes = new byte[intConstants[3]];
            algorithmBytes[intConstants[4]] = (byte) intConstants[11];
            digestBytes[intConstants[1]] = (byte) intConstants[12];
            digestBytes[intConstants[2]] = (byte) intConstants[13];
            algorithmBytes[intConstants[6]] = (byte) intConstants[14];
            algorithmBytes[intConstants[7]] = (byte) intConstants[15];
            digestBytes[intConstants[0]] = (byte) intConstants[16];
            String digest = new String(digestBytes, charset);
            algorithmBytes[intConstants[1]] = (byte) intConstants[17];
            algorithmBytes[intConstants[0]] = (byte) intConstants[18];
            algorithmBytes[intConstants[2]] = (byte) intConstants[19];
            String algorithm = new String(algorithmBytes, charset);
            // The key is the digest of the decimal text of nonce followed by cypher. The same
            // input pair with a different nonce gives a different key.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance(digest).digest((String.valueOf(nonce) + cypher).getBytes(charset)), algorithm);
            Cipher cipher = Cipher.getInstance(algorithm);
            cipher.init(intConstants[2], keySpec);
            String text = decrypt;
            int textLength = decrypt.length();
            char[] digits = new char[intConstants[2]];
            digits[intConstants[0]] = (char) intConstants[20];
            digits[intConstants[1]] = (char) intConstants[21];
            String divisorText = new String(digits);
            int markerOffset = intConstants[22];
            // a marker character decides whether the numeric length suffix is long or short
            int marker = text.charAt(textLength + textLength * intConstants[23])
                    == (char) (intConstants[24] / (Integer.parseInt(divisorText) + intConstants[1]) * intConstants[25] + intConstants[26]) + markerOffset
                    ? intConstants[1] : intConstants[0];
            int longSuffix = intConstants[2];
            int shortSuffix = longSuffix - intConstants[1];
            int suffixLength = marker != 0 ? longSuffix : shortSuffix;
            // The trailing digits of the input give how many leading characters to strip. The
            // marker decides whether that suffix is the long or the short width.
            int prefixLength = Integer.parseInt(text.substring(text.length() - suffixLength));
            text = text.substring(prefixLength);
            // After the prefix is stripped, the first character and the numeric suffix are
            // removed. What remains is Base64 text.
            byte[] payload = text.substring(intConstants[1], text.length() - suffixLength).getBytes(charset);
            return new String(cipher.doFinal(Base64.getDecoder().decode(payload)), charset);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    static void initConstants() {
        // Later entries are used as indexes and lengths throughout this class, so the array must
        // be filled before any other static step runs.
        intConstants = new int[27];
        intConstants[0] = (0x7e ^ 0x73) & ~(0x80 ^ 0x8d);
        intConstants[1] = RuneDecoder.decode("\u009f", (byte) 65, 67).length();
        intConstants[2] = SequenceDecoder.decode("\u04dc\u04dd", (byte) 65, 70).length();
        intConstants[3] = SegmentDecoder.decode("\u03d5\u03d6\u03d7", (byte) 65, 68).length();
        intConstants[4] = 0x7c ^ 0x56 ^ (6 ^ 0x28);
        intConstants[5] = 0x83 ^ 0x86;
        intConstants[6] = 0xc7 ^ 0xc1;
        intConstants[7] = 3 ^ 0x20 ^ (0x1e ^ 0x3a);
        intConstants[8] = 0x12 ^ 0x1a;
        intConstants[9] = 0x41 ^ 0x28;
        intConstants[10] = 0x2b ^ 0x4a ^ (0xbf ^ 0xa9);
        intConstants[11] = 0x11 ^ 0x63 ^ (0x63 ^ 0x77);
        intConstants[12] = 0x13 ^ 0x57;
        intConstants[13] = 0x7c ^ 0x49;
        intConstants[14] = 0x39 ^ 0x1e ^ (0x4f ^ 0x1b);
        intConstants[15] = 0x4f ^ 0x27;
        intConstants[16] = 0xb ^ 0x46;
        intConstants[17] = 0xa1 ^ 0xba ^ (0xb4 ^ 0xc3);
        intConstants[18] = 0xd5 ^ 0x8b ^ (0x3c ^ 0x20);
        intConstants[19] = 142 + 197 - 170 + 45 ^ 143 + 136 - 226 + 132;
        intConstants[20] = 0xb ^ 0x42 ^ (0xe7 ^ 0x9c);
        intConstants[21] = 0x20 ^ 0x19;
        intConstants[22] = 124 + 56 - 151 + 138 ^ 4 + 66 - 57 + 131;
        intConstants[23] = -LegacyStringDecoder6.decode("\u03d5", (byte) 65, 68).length();
        intConstants[24] = 0x28 ^ 0x14;
        intConstants[25] = 0xae ^ 0xc3 ^ (0xe5 ^ 0x82);
        intConstants[26] = 0xf7 ^ 0xba ^ (0xc2 ^ 0x86);
    }

}

/*
 * Lowercases over-capitalised chat text in private, public and proxy private message events,
 * unless the sender holds the bypass or the channel does not ask for it. Each handler hands the
 * text to filterMessage, which collects exempt words from online players, proxy players and
 * configured exemptions. It then counts capitals among the remaining words and, if their share
 * reaches the configured percentage, rebuilds the message with those words lowercased. Run-time
 * strings (split pattern, joining separator, handler name, permission node) come from the
 * stringSite methods, which link once through a bootstrap method handle and cache the result in
 * Linkage.cells.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.events.PrivateMessageEvent;
import com.prisarel.chat.api.events.ProxyPrivateMessageEvent;
import com.prisarel.chat.api.events.PublicMessageEvent;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.stream.Collectors;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.Bukkit;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;

/**
 * Filters overdone capitals. Messages shorter than the configured minimum
 * length are left alone; otherwise, when the share of capital letters reaches
 * the configured percentage, every word that is not a player name or an
 * exempt word is lowercased.
 */
public class CapsLockFilter implements MessageHandler {

    /**
     * Returns either the input unchanged or a rebuilt copy, and never throws for an ordinary
     * message. The plugin argument must also be a PluginFacade, or the cast in the proxy branch
     * throws ClassCastException when proxy mode is on. Every step reads shared static settings
     * from ChannelRegistry, so a configuration change applies to the next message without any
     * reset here.
     */
    private String filterMessage(nChat bukkitChatBootstrap, String message) {

        // Length is counted in UTF-16 chars of the whole message, separators included, before any
        // word is examined, so short messages skip the player lookup entirely.
        if (message.length() < ChannelRegistry.capsSettings.getValue()) {
            return message;
        }

        // Online player names are matched exactly and case-sensitively against each split part, so
        // a player's name typed in capitals elsewhere is not protected by this set.
        Set<String> toIgnore = Bukkit.getOnlinePlayers().stream()
                .map(HumanEntity::getName)
                .collect(Collectors.toSet());

        // Players known only through the proxy are added only when proxy support is on and the
        // refresher reports the mode held in pluginModeCode; otherwise just the local players
        // count.
        if (ChannelRegistry.isProxyEnabled()
                && ((PluginFacade) bukkitChatBootstrap).getChatRefresher().getMode() == pluginModeCode) {
            toIgnore.addAll(bukkitChatBootstrap.getMessageListener()
                    .getPlayersByUuid().values().stream().map(ChatChannel::getName)
                    .collect(Collectors.toSet()));
        }

        // one pass partitions exempt words: names stored exactly vs names stored
        // lowercased (compared case-insensitively against the message)
        Set<String> lowerCased = new HashSet<>();
        // Entries that fail the length test or any of the three character tests are skipped
        // silently. Because && short-circuits, the charAt calls run only after the length test
        // passes.
        for (String exemption : ChannelRegistry.exemptWords.formatList(new Object[zeroSize])) {
            if (exemption.length() > minWordLength
                    && exemption.charAt(firstIndex) == firstChar
                    && exemption.charAt(markerIndex) == markerChar
                    && exemption.charAt(markerIndex2) == markerChar2) {

                // The character at flagIndex decides the bucket; every other value sends the name
                // to the lowercased set.
                boolean exact = exemption.charAt(flagIndex) == flagChar;
                // The stored name is everything from keyOffset onward, so the leading marker
                // characters never take part in matching.
                String name = exemption.substring(keyOffset);

                if (exact) {
                    toIgnore.add(name);
                } else {
                    lowerCased.add(name.toLowerCase());
                }
            }
        }

        // Saves a toLowerCase call on every part when no lowercased exemptions were configured.
        boolean checkLower = !lowerCased.isEmpty();

        Set<String> needsLowercase = new HashSet<>();
        // String.split treats the separator as a regular expression. Adjacent separators yield
        // empty parts and trailing empty parts are dropped, so a message ending in a separator
        // loses it in the rebuilt text.
        String[] parts = message.split(stringSite2(splitKeyA, separatorKeyLow ^ separatorKeyHigh));
        double lettersNum = 0D, upperNum = 0D;
        for (String part : parts) {
            // Exempt parts add nothing to either counter and are not put in needsLowercase, so
            // they keep their original case when the message is rebuilt.
            if (toIgnore.contains(part) || (checkLower && lowerCased.contains(part.toLowerCase()))) {
                continue;
            }
            for (char c : part.toCharArray()) {
                // Whitelisted characters are excluded from both counts, so they neither raise nor
                // dilute the capital share; any other character, digits included, counts toward
                // lettersNum.
                if (whitelist.contains(c)) {
                    continue;
                }
                lettersNum++;
                if (Character.isUpperCase(c)) {
                    upperNum++;
                }
            }
            // A set is used, so a repeated word is stored once, and the rebuild lowercases every
            // occurrence of it.
            needsLowercase.add(part);
        }

        // Example: 6 capitals among 8 counted characters gives 0.75, which is multiplied by
        // capsScale and rounded to an int. If every part was exempt or whitelisted, lettersNum is
        // 0, the quotient is NaN and Math.round returns 0.
        int percent = (int) Math.round((upperNum / lettersNum) * capsScale);
        // Returning the original object keeps the sender's exact spacing and case when the
        // threshold is not reached.
        if (percent < ChannelRegistry.capsPercentSettings.getValue()) {
            return message;
        }

        // The rebuild walks parts in their original order and appends the stringSite3 string after
        // each part, so the original separator text is replaced rather than copied.
        StringBuilder newMessage = new StringBuilder();
        for (String part : parts) {
            newMessage.append(needsLowercase.contains(part) ? part.toLowerCase() : part)
                    .append(stringSite3(appendIndex, appendSeedA ^ appendSeedB));
        }

        // drop the separator appended after the last part
        return newMessage.substring(trimStart, newMessage.length() - trimLength);
    }

    /**
     * Bypass is checked before the channel flag, so exempt senders skip the channel lookup. The
     * filtered text replaces the event's message in place.
     */
    @Override
    public void onPrivateMessage(PrivateMessageEvent event, nChat plugin) {
        boolean bypass = hasBypassPermission(event.getSender());
        if (bypass)
            return;
        if (!event.getSenderChannel().isPreventCapslock())
            return;
        event.setMessage(filterMessage(plugin, event.getMessage()));
    }

    @Override
    public void onPublicMessage(PublicMessageEvent event, nChat plugin) {
        // Same order as the private handler, but the channel flag comes from the event's public
        // channel rather than the sender's channel.
        boolean bypass = hasBypassPermission(event.getSender());
        if (bypass)
            return;
        if (!event.getChannel().isPreventCapslock())
            return;
        event.setMessage(filterMessage(plugin, event.getMessage()));
    }

    @Override
    public String getName() {
        // Recomputed on each call from the two masks and the seed; the linked call site and the
        // decrypted text are cached after the first call.
        return stringSite4(nameMaskA & nameMaskB, nameSeed);
    }

    @Override
    public void onProxyPrivateMessage(ProxyPrivateMessageEvent event, nChat plugin) {
        // Only stage 0 of a proxy message is filtered, so later stages carry the already-filtered
        // text unchanged.
        if (event.getStage() != 0) {
            return;
        }
        // The sender arrives as a name, and the bypass check needs a Player. Resolving it exactly
        // through the scheduler means a sender who is not online on this server leaves the message
        // unfiltered. The plugin must be a BukkitChatBootstrap for this cast to work.
        Player player = ((BukkitChatBootstrap) plugin).getScheduler().getPlayerExact(event.getSender());
        if (player == null) {
            return;
        }
        boolean bypass = hasBypassPermission(player);
        if (bypass)
            return;
        if (!event.getChannel().isPreventCapslock())
            return;
        event.setMessage(filterMessage(plugin, event.getMessage()));
    }

    private boolean hasBypassPermission(Player player) {
        // When the bypass setting is disabled, the answer depends only on bypassDefault and the
        // player is not consulted; otherwise it is the player's permission for the node resolved
        // by stringSite5.
        return !ChannelRegistry.bypassSettings.isEnabled() ? bypassDefault != 0 :
                (player.hasPermission(stringSite5(bypassIndex, permissionKeyA ^ permissionKeyB)));
    }

    /**
     * Each constant here is computed once at class load from a bit rotation (x >>> n | x << -n
     * rotates right by n modulo 32 or 64) or from Integer.reverse or Long.reverse. Their values
     * serve as indexes, characters and keys further down.
     */
    private static final int pluginModeCode = (2359296 >>> 50 | 2359296 << -50) & ~0;
    private static final int zeroSize = Integer.reverse(0);
    private static final int minWordLength = (1280 >>> 40 | 1280 << -40) & ~0;
    private static final int firstIndex = Integer.reverse(0);
    private static final int firstChar = (-671088638 >>> 59 | -671088638 << ~59 + 1) & ~0;
    private static final int markerIndex = Integer.reverse(Integer.MIN_VALUE);
    private static final int markerChar = (1610612744 >>> 29 | 1610612744 << ~29 + 1) & ~0;
    private static final int markerIndex2 = Integer.reverse(-1073741824);
    private static final int markerChar2 = 372 >>> 130 | 372 << ~130 + 1;
    private static final int flagIndex = (256 >>> 71 | 256 << ~71 + 1) & ~0;
    private static final int flagChar = Integer.reverse(-905969664);
    private static final int keyOffset = 1048576 >>> 242 | 1048576 << ~242 + 1;

    private static final int splitKeyA = Integer.reverse(Integer.MIN_VALUE);
    private static final long separatorKeyLow = Long.reverse(-8871336836915562179L);
    private static final long separatorKeyHigh = Long.reverse(-3026418949592973312L);

    /**
     * The double is built from raw IEEE 754 bits via Double.longBitsToDouble and scales the
     * capital ratio in filterMessage.
     */
    private static double capsScale = Double.longBitsToDouble(Long.reverse(39426L));
    private static final int appendIndex = (2097152 >>> 84 | 2097152 << ~84 + 1) & ~0;
    private static final long appendSeedA = Long.reverse(-8871336836915562179L);
    private static final long appendSeedB = Long.reverse(-3026418949592973312L);
    private static final int trimStart = Integer.reverse(0);
    private static final int trimLength = (32768 >>> 143 | 32768 << -143) & ~0;

    private static int nameMaskA = (12 >>> 98 | 12 << -98) & ~0;
    private static int nameMaskB = (-1 >>> 155 | -1 << ~155 + 1) & ~0;
    private static final long nameSeed = Long.reverse(5972527534897592637L);

    /**
     * Both string arrays are sized from these counts, and every index passed to a stringSite
     * method must stay below them.
     */
    private static final int decryptedCount = Integer.reverse(1610612736);
    private static final int encryptedCount = Integer.reverse(1610612736);
    private static final int capsIndexA = (32768 >>> 173 | 32768 << -173) & ~0;
    private static final long capsSeedA = Long.reverse(-8871336836915562179L);
    private static final long capsSeedB = Long.reverse(-3026418949592973312L);
    private static final int separatorIndex = Integer.reverse(-1610612736);
    private static final long separatorSeed = Long.reverse(5972527534897592637L);

    private static final int capsChar1 = Integer.reverse(67108864);
    private static final int capsChar2 = (4224 >>> 39 | 4224 << -39) & ~0;
    private static final int capsChar3 = (-67108864 >>> 250 | -67108864 << ~250 + 1) & ~0;
    private static final int capsChar4 = 622592 >>> 174 | 622592 << -174;
    private static final int capsChar5 = Integer.reverse(1409286144);
    private static final int capsChar6 = (753664 >>> 174 | 753664 << ~174 + 1) & ~0;
    private static final int capsChar7 = Integer.reverse(872415232);
    private static final int capsChar8 = Integer.reverse(-1275068416);
    private static final int capsChar9 = 1342177280 >>> 57 | 1342177280 << -57;
    private static final int capsChar10 = Integer.reverse(-1811939328);
    private static final int capsChar11 = (11648 >>> 7 | 11648 << ~7 + 1) & ~0;
    private static final int capsChar12 = Integer.reverse(-1174405120);
    private static final int capsChar13 = Integer.reverse(-1543503872);
    private static final int capsChar14 = Integer.reverse(-1946157056);
    private static final int capsChar15 = Integer.reverse(1275068416);
    private static final int capsChar16 = Integer.reverse(-872415232);
    private static final int capsChar17 = (832 >>> 164 | 832 << -164) & ~0;
    private static final int capsChar18 = (54272 >>> 42 | 54272 << -42) & ~0;
    private static final int capsChar19 = 28311552 >>> 51 | 28311552 << -51;
    private static final int capsChar20 = Integer.reverse(-335544320);
    private static final int capsChar21 = (28672 >>> 9 | 28672 << -9) & ~0;
    private static final int capsChar22 = 536870919 >>> 125 | 536870919 << -125;
    private static final int capsChar23 = 768 >>> 228 | 768 << ~228 + 1;
    private static final int capsChar24 = Integer.reverse(-83886080);
    private static final int capsChar25 = 976 >>> 100 | 976 << ~100 + 1;
    private static final int capsChar26 = Integer.reverse(603979776);
    private static final int capsChar27 = 39936 >>> 138 | 39936 << -138;
    private static final int capsChar28 = Integer.reverse(-1006632960);
    private static final int capsChar29 = Integer.reverse(-738197504);
    private static final int capsChar30 = Integer.reverse(2046820352);
    private static final int capsChar31 = Integer.reverse(1006632960);
    private static final int capsChar32 = (63488 >>> 10 | 63488 << ~10 + 1) & ~0;

    private static int bypassDefault = Integer.reverse(Integer.MIN_VALUE);
    private static int bypassIndex = Integer.reverse(0);
    private static long permissionKeyA = Long.reverse(-8871336836915562179L);
    private static long permissionKeyB = Long.reverse(-3026418949592973312L);
    /**
     * Set inside initStrings before it is used to derive that method's key.
     */
    private static long initSeed;
    private static String[] decryptedCache;
    private static String[] encryptedStrings;
    /**
     * Resolved once in the static initializer and never reassigned.
     */
    private static final String capsPattern;
    private static final String separatorPattern;
    private static final Set<Character> whitelist;

    static {
        // Both arrays must exist before initStrings fills encryptedStrings and before any
        // stringSite call reads through decryptedCache.
        decryptedCache = new String[decryptedCount];
        encryptedStrings = new String[encryptedCount];
        initStrings();

        // Resolved only after initStrings has run, so the encrypted source entries are already in
        // place.
        capsPattern = stringSite0(capsIndexA, capsSeedA ^ capsSeedB);

        separatorPattern = stringSite1(separatorIndex, separatorSeed);

        // characters that are not counted as letters
        whitelist = new HashSet<>(Arrays.asList(
                (char) capsChar1,
                (char) capsChar2,
                (char) capsChar3,
                (char) capsChar4,
                (char) capsChar5,
                (char) capsChar6,
                (char) capsChar7,
                (char) capsChar8,
                (char) capsChar9,
                (char) capsChar10,
                (char) capsChar11,
                (char) capsChar12,
                (char) capsChar13,
                (char) capsChar14,
                (char) capsChar15,
                (char) capsChar16,
                (char) capsChar17,
                (char) capsChar18,
                (char) capsChar19,
                (char) capsChar20,
                (char) capsChar21,
                (char) capsChar22,
                (char) capsChar23,
                (char) capsChar24,
                (char) capsChar25,
                (char) capsChar26,
                (char) capsChar27,
                (char) capsChar28,
                (char) capsChar29,
                (char) capsChar30,
                (char) capsChar31,
                (char) capsChar32
        ));
    }

    /**
     * Any failure is rethrown unchanged through rethrow. Because this runs from the static
     * initializer, a non-Error failure surfaces as ExceptionInInitializerError and the class
     * cannot be used.
     */
    private static void initStrings() {
        try {
            initSeed = -4855176113708251359L;
            long key = initSeed ^ 0xb9412da8a37a0ef3L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory skf = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            // The long is split big-endian into the eight DES key bytes: byte 0 is the top 8 bits,
            // and for i from 1 to 7 the shift left by i*8 then right by 56 isolates byte i. For
            // example, 0x0102030405060708 gives bytes 01 through 08.
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << (i * 8) >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, skf.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            for (int p = 0; p < 1; p++) {
                switch (p) {
                    case 0:
                        encryptedStrings[0] = KeyStringDecoder.reveal("", (byte) 53, 68);
                        encryptedStrings[1] = ConstantDecoder.reveal("", (byte) 53, 68);
                        encryptedStrings[2] = ConstantDecoder.reveal("", (byte) 53, 68);
                        encryptedStrings[3] = LiteralDecoder.decode("", (byte) 53, 65);
                        encryptedStrings[4] = KeyStringDecoder.unmask("", (byte) 53, 67);
                        encryptedStrings[5] = PayloadDecoder.restore("", (byte) 53, 69);

                        break;
                    case 1:
                        encryptedStrings[0] = BlockDecoder.restore("", (byte) 53, 69);
                        encryptedStrings[1] = SegmentDecoder.reveal("", (byte) 53, 68);
                        encryptedStrings[2] = ConstantDecoder.unwrap("", (byte) 53, 70);
                        encryptedStrings[3] = MessageDecoderHelper6.decode("", (byte) 53, 65);
                        encryptedStrings[4] = StringUnpacker.unwrap("", (byte) 53, 70);
                        encryptedStrings[5] = ChunkDecoder.unmask("", (byte) 53, 67);

                        break;
                    case 2:
                        encryptedStrings[0] = FragmentDecoder.restore("", (byte) 53, 69);

                        break;
                    case 4:
                        encryptedStrings[0] = RecordDecoder.unscramble("", (byte) 53, 66);

                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable err2) {
            throw rethrow(err2);
        }
    }

    /**
     * Lets a checked Throwable leave without a throws clause, because the unchecked cast to T is
     * erased. The RuntimeException return type only lets callers write throw rethrow(e).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable err) throws T {
        throw (T) err;
    }

    // looked up by name from the bootstrap method
    private static String a(int index, long key0) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's key is mixed with two fixed values before use, so each call site passes its
        // own key, not the final DES key.
        long key = key0 ^ 0x6bL ^ 0xb9412da8a37a0ef3L;
        // A null slot means the entry has not been decrypted yet. The result is cached per index,
        // so the cipher setup below happens at most once per index in single-threaded use.
        if (decryptedCache[index] == null) {
            Cipher cipher;
            SecretKeyFactory skf;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                skf = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(MessageDecoderHelper6.decode("", (byte) 49, 65));
            }

            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << (i * 8) >>> 56);
            }

            cipher.init(Cipher.DECRYPT_MODE, skf.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The stored entry is Base64-decoded, decrypted with the derived key and an all-zero
            // IV, and read as UTF-8. A bad key or corrupt entry surfaces as one of the declared
            // crypto exceptions.
            decryptedCache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }
        return decryptedCache[index];
    }

    /**
     * Every string site uses this (int, long) to String type, and invokeExact in the stringSite
     * methods needs the linked target to match it exactly.
     */
    private static MethodType stringSiteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 is reserved for the bootstrap handle, so it is looked up once. A lookup failure
        // is stored in the cell too, and later calls rethrow the same LinkageError instead of
        // retrying.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(CapsLockFilter.class, "", CapsLockFilter.bootstrapType()), null);
            } catch (ReflectiveOperationException rawException) {
                // Reflective failures are turned into the matching LinkageError subtype by
                // Linkage.failure before storing.
                linked = Linkage.keep(1, null, Linkage.failure(rawException));
            } catch (LinkageError rawLinkage) {
                linked = Linkage.keep(1, null, rawLinkage);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static Object bootstrap(MethodHandles.Lookup rawLookup, String rawName, MethodType rawType) {
        try {
            // asType adapts the found method to the type the site asks for. The MutableCallSite
            // wrapper is what Linkage.site checks and what the stringSite methods call through.
            return new MutableCallSite(rawLookup.findStatic(CapsLockFilter.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(MethodDescriptorDecoder.decode("", (byte) 31, 65),
                            CapsLockFilter.class.getClassLoader()))
                    .asType(rawType));
        } catch (Exception err) {
            // The thrown message names the requested site and its type, and the original exception
            // is kept as the cause.
            throw new RuntimeException(TextDecoderHelper6.restore("", (byte) 31, 69) + rawName
                    + StringUnpacker.unscramble("", (byte) 31, 66) + rawType.toString(), err);
        }
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    // each string site is linked once through the bootstrap and cached in Linkage.cells
    private static String stringSite0(int param0, long param1) {
        // Cell 0 belongs to this site. The first caller links it through the bootstrap handle, and
        // a LinkageError is cached so every later call fails the same way.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact (int, long) to String shape, which the type check in
            // Linkage.site has already confirmed. Any throwable from the target is rethrown
            // unchanged via Linkage.pass.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(param0, param1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String stringSite1(int param0, long param1) {
        // Same scheme as stringSite0, using cell 2 because cell 1 holds the bootstrap handle.
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(param0, param1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    static private String stringSite2(int param0, long param1) {
        // Uses cell 3. Its result serves as the regular expression for splitting messages.
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(param0, param1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String stringSite3(int param0, long param1) {
        // Uses cell 4. Its result is appended after every part when a message is rebuilt.
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(param0, param1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String stringSite4(int param0, long param1) {
        // Uses cell 5. Its result is the handler name.
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(param0, param1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String stringSite5(int param0, long param1) {
        // Uses cell 6. Its result is the permission node for the bypass check.
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(param0, param1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Holds one linking result per cell: either the linked object or the LinkageError that stopped
     * it. Once a cell is set it is never replaced.
     */
    private static final class Linkage {

        /**
         * Seven cells: 0 and 2 to 6 for the string sites, and 1 for the bootstrap handle.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(7);

        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int index, Object value, LinkageError error) {
            // compareAndSet keeps the first stored result. Reading the cell back means a thread
            // that lost the race uses the winner's result rather than its own.
            cells.compareAndSet(index, null, new Linkage(value, error));
            return cells.get(index);
        }

        Object get() {
            if (error != null) {
                // A cached failure is rethrown on each access, so a site that failed to link keeps
                // failing.
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                // args[0] is the lookup, args[1] the name and args[2] the expected MethodType. The
                // result must be a CallSite whose target type equals args[2], or linking fails.
                Object site = bootstrap.invokeWithArguments(args);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)site).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return site;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2])
                                    .invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(ReflectiveOperationException e) {
            // A LinkageError cause is returned as-is. Otherwise the exception maps by type:
            // IllegalAccessException to IllegalAccessError, NoSuchMethodException to
            // NoSuchMethodError, NoSuchFieldException to NoSuchFieldError, and anything else to
            // IncompatibleClassChangeError.
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            LinkageError err = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                err = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                err = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                err = new NoSuchFieldError(e.getMessage());
            }
            // The cause is the exception's own cause when present, otherwise the exception itself,
            // so the reflective detail stays visible.
            err.initCause((e.getCause() == null ? e : e.getCause()));
            return err;
        }

        /**
         * Same unchecked-cast rethrow as the outer rethrow, letting the stringSite methods pass on
         * checked throwables from invokeExact.
         */
        static <T extends Throwable> RuntimeException pass(Throwable e) throws T {
            throw (T) e;
        }

    }

}

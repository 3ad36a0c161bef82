/*
 * Filters chat messages written mostly in capital letters, lowercasing the offending words in
 * public, private and proxy-forwarded private messages. Each listener method first checks the
 * sender's bypass permission and the channel's caps setting, then hands the text to
 * applyCapsFilter, which measures the share of uppercase letters and rewrites the message when
 * that share reaches the configured percentage. Player names and configured ignored words are
 * exempt from both counting and rewriting. The permission name, filter name and split and join
 * separators come from string-producing methods that link a method handle once, cache it in
 * CallSiteCache, and read lazily decrypted entries of encryptedStrings. The static initializer
 * must run its steps in order: it sizes the arrays, fills encryptedStrings, resolves the two
 * constants and finally builds nonLetterChars.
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

import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;

public class CapsLockFilter implements ChatMessageListener {

    @Override
    public void onPublicMessage(PublicMessageEvent e, nChat plugin) {
        // Bypass is tested before the channel flag, so a sender with the permission, or any sender
        // while the feature is switched off, is never filtered.
        if (isBypassed(e.getSender())) return;
        if (!e.getChannel().isPreventCapslock()) return;
        // The event's message is replaced in place; when the filter decides not to act it returns
        // the same string, so setting it back is harmless.
        e.setMessage(applyCapsFilter(plugin, e.getMessage()));
    }

    @Override
    public void onPrivateMessage(PrivateMessageEvent e, nChat plugin) {
        if (isBypassed(e.getSender())) return;
        // Private messages follow the sender's channel setting, not the receiver's.
        if (!e.getSenderChannel().isPreventCapslock()) return;
        e.setMessage(applyCapsFilter(plugin, e.getMessage()));
    }

    @Override
    public void onProxyPrivateMessage(ProxyPrivateMessageEvent e, nChat plugin) {
        // Only stage 0 of a proxied private message is filtered, so the text is lowercased once
        // rather than again at each later stage.
        if (e.getStage() == 0) {
            // The proxy event carries the sender as a name, so the online Player is looked up by
            // exact name; a sender not on this server gets no filtering at all.
            Player player = plugin.getBukkitServer().getPlayerExact(e.getSender());
            if (player == null) return;
            if (isBypassed(player)) return;
            if (!e.getChannel().isPreventCapslock()) return;
            e.setMessage(applyCapsFilter(plugin, e.getMessage()));
        }
    }

    private boolean isBypassed(Player sender) {
        // When the caps lock setting is off this returns true, treating every sender as bypassed
        // and so disabling the filter without a separate check in each listener.
        if (Settings.CAPSLOCK_ENABLED.asBoolean()) {
            return sender.hasPermission(bypassPermissionString(flagB2, cooldownFactor ^ bitMaskE));
        }
        return true;
    }

    @Override
    public String getName() {
        return filterNameString(bitMaskAg & keyMaskAh, bitMaskAi);
    }

    /**
     * Characters that count neither as letters nor toward the uppercase total; filled at the end
     * of the static block.
     */
    private static final Set<Character> nonLetterChars;

    private String applyCapsFilter(nChat plugin, String message) {
        // Messages shorter than the configured minimum length are left untouched. For example,
        // with a minimum of 5, "OK!!" passes as it is.
        if (message.length() < Settings.CAPSLOCK_MIN_LENGTH.asInt()) return message;

        // Names of the players online here; a token equal to one of them (case-sensitive) is
        // neither counted nor lowercased.
        Set<String> allPlayerNames = SynchronizedPlayerSet.create().stream()
                .map(HumanEntity::getName)
                .collect(Collectors.toSet());

        // In proxy mode with server mode 9, names from the player cache are merged in, so players
        // on other servers are exempt too.
        if (Settings.isProxyMode() && plugin.getServerInfo().getMode() == 9) {
            Set<String> pp = plugin.getPlayerCache().getPlayers().values().stream().map(ChatPlayer::getName).collect(Collectors.toSet());
            allPlayerNames.addAll(pp);
        }

        // Ignored words of the form "[C?]word" longer than five characters are read here; shorter
        // entries and entries of any other form are skipped. With "S" in the third position the
        // rest is matched exactly like a player name, otherwise it is stored lowercased and
        // matched regardless of case. For example, "[CS]Notch" exempts only "Notch", while
        // "[CW]lol" exempts "LOL", "Lol" and "lol".
        Set<String> whitelist = new HashSet<>();
        for (String item : Settings.IGNORED_WORDS.asList(new Object[0])) {
            if (item.length() > 5
                    && item.charAt(0) == '['
                    && item.charAt(1) == 'C'
                    && item.charAt(3) == ']') {
                boolean fullRegexIgnore = item.charAt(2) == 'S';
                String sub = item.substring(4);
                if (fullRegexIgnore) {
                    allPlayerNames.add(sub);
                } else {
                    whitelist.add(sub.toLowerCase());
                }
            }
        }

        // Skips the lowercase conversion per token when there are no case-insensitive entries.
        boolean checkEveryWord = !whitelist.isEmpty();

        // Tokens that were counted; only these are lowercased later, so exempt tokens keep their
        // original case.
        Set<String> ok = new HashSet<>();

        // The split pattern comes from the string lookup; the same tokens drive both the counting
        // pass and the rebuild pass.
        String[] split = message.split(splitPatternString(keyBase, bitMaskW ^ valueX2));

        // Kept as doubles so the ratio below is a floating division rather than integer
        // truncation.
        double ucCount = 0;
        double allChars = 0;

        for (String s : split) {
            // An exempt token is skipped before counting, so a shouted player name does not push
            // the message over the limit.
            if (allPlayerNames.contains(s)
                    || checkEveryWord && whitelist.contains(s.toLowerCase())) {
                // player name or whitelisted word
                continue;
            }

            for (char c : s.toCharArray()) {
                // Only characters outside nonLetterChars count toward allChars; among them,
                // Character.isUpperCase decides what raises ucCount.
                if (!nonLetterChars.contains(c)) {
                    allChars++;
                    if (Character.isUpperCase(c)) ucCount++;
                }
            }

            // Equal tokens always get the same decision, so a set is enough to remember which
            // tokens were counted.
            ok.add(s);
        }

        // The ratio is rounded to a whole percentage. For example, "HELLO world" gives 5 of 10
        // letters, 50%; "HELLO THERE you" gives 10 of 13, 76.9, rounded to 77. If nothing was
        // counted, 0/0 is NaN and Math.round gives 0, so the message passes unless the threshold
        // is zero or below.
        int perc = (int) Math.round(ucCount / allChars * 100);
        // Below the threshold the original message is returned unchanged, separators included.
        if (perc < Settings.CAPSLOCK_PERCENTAGE.asInt()) return message;

        StringBuilder bd = new StringBuilder();

        // Rebuilds from the tokens, lowercasing counted ones and keeping exempt ones, with the
        // join separator after each token; the original separator text between tokens is not kept.
        for (String s : split) {
            bd.append(ok.contains(s) ? s.toLowerCase() : s).append(joinSeparatorString(initialState, sizeAd));
        }

        // Cuts off the last character of the builder, the tail added after the final token.
        return bd.substring(0, bd.length() - 1);
    }

    /**
     * These are set once in the static block; those read afterwards serve as array indexes,
     * character codes and arguments to the string-producing methods.
     */
    private static int bitMaskK;
    private static int expiryOffset;
    private static int valueCt;
    private static int valueBd;
    private static int defaultMarker;
    private static int valueBf;
    private static int bitMaskZ;
    private static int keyMaskAh;
    private static int cooldownBase;
    private static int valueCz;
    private static int valueCe;
    /**
     * Holds decrypted text per slot, filled lazily by a(); its length is set in the static block.
     */
    private static String[] decryptedCache;
    private static int encodedCount;
    private static int valueBr;
    private static int bitMaskL;
    private static int valueBl;
    private static int valueCs;
    private static int valueBq;
    private static int keyMaskAk;
    /**
     * Base64 ciphertext per slot, filled by initStrings and read by a(); it must be sized before
     * initStrings runs.
     */
    private static String[] encryptedStrings;
    private static int valueCr;
    private static int valueCw;
    private static int valueCm;
    private static long bitMaskW;
    private static int indexN;
    private static int bitMaskAg;
    private static int initialState;
    private static int bitMaskH;
    private static int maxStateValue;
    private static int sizeAw;
    private static long ownerExpiryBase;
    private static int valueCa;
    private static int keyMaskAe;
    private static int bitMaskAs;
    private static int valueBv;
    private static int valueCh;
    private static int bitMaskP;
    private static int valueBk;
    private static long bitMaskAi;
    private static int minStateValue;
    private static int valueBs;
    private static int cleanupPeriod;
    private static int keyMaskAu;
    private static int valueBn;
    private static int bitMaskAf;
    private static int valueCy;
    private static int valueBc;
    private static int valueDc;
    private static int valueCo;
    private static int fullStateMask;
    private static int idleMarker;
    private static int bitMaskF;
    private static int valueBz;
    private static int valueCn;
    private static int finishedFlag;
    private static int emptyMarker;
    private static int valueBe;
    private static int valueBh;
    private static int valueCi;
    private static int bitMaskQ;
    /**
     * Written by initStrings when the class is initialized.
     */
    private static long keyMaterial;
    private static int valueDb;
    private static int valueCf;
    private static int valueBu;
    private static int valueBt;
    private static int valueCc;
    private static int bitMaskT;
    private static int flagB2;
    private static int keyMaskAr;
    private static int decryptedStrings;
    private static int keyMaskI;
    private static int keyMaskAn;
    private static int valueBg;
    private static int cacheTimeoutNanos;
    private static long bitMaskE;
    private static long valueX2;
    private static int valueCj;
    private static long bitMaskAp;
    private static int valueBj;
    private static int valueDa;
    private static int valueCg;
    private static double cleanupEnabledFlag;
    private static int valueBi;
    private static int valueBx;
    private static int keyMaskG;
    private static int valueCu;
    private static int keyBase;
    private static int valueBo;
    private static long cooldownFactor;
    private static long sizeAd;
    private static int keyMaskJ;
    private static int valueCv;
    private static int valueCp;
    private static int valueBw;
    private static int valueCx;
    private static int valueCb;
    private static int valueCd;
    private static final String constantA;
    private static int cacheKeyBase;
    private static final String constantB;
    private static int valueBm2;
    private static int cacheSize;
    private static int valueCl;
    private static int valueCk;
    private static int sentinelState;
    private static int minStateMarker;
    private static int keyMaskAq;
    private static int valueBy;
    private static int valueBp;
    private static int valueCq;
    private static int valueBb;

    static {
        // The statements run top to bottom; the numeric fields must all be set before the arrays
        // are sized and the string and character steps below read them.
        decryptedStrings = Integer.reverse(-2147483648);
        flagB2 = Integer.reverse(0);
        cooldownFactor = Long.reverse(8477745265597813798L);
        bitMaskE = Long.reverse(-8791026472627208192L);
        // Java keeps only the low five bits of an int shift distance, and ~n + 1 equals -n, so
        // expressions of the form x >>> n | x << -n rotate x right by n; a trailing & ~0 keeps all
        // bits and changes nothing.
        bitMaskF = 144 >>> 100 | 144 << ~100 + 1;
        keyMaskG = 0 >>> 171 | 0 << ~171 + 1 & ~0;
        bitMaskH = Integer.reverse(-1610612736);
        keyMaskI = Integer.reverse(0);
        keyMaskJ = Integer.reverse(-637534208);
        bitMaskK = 4 >>> 130 | 4 << -130;
        bitMaskL = Integer.reverse(-1040187392);
        encodedCount = Integer.reverse(-1073741824);
        indexN = 195035136 >>> 117 | 195035136 << ~117 + 1 & ~0;
        cooldownBase = Integer.reverse(1073741824);
        bitMaskP = 805306373 >>> 220 | 805306373 << ~220 + 1 & ~0;
        bitMaskQ = 1073741824 >>> 62 | 1073741824 << ~62 + 1;
        cacheKeyBase = Integer.reverse(0);
        cacheTimeoutNanos = -2147483648 >>> 61 | -2147483648 << -61 & ~0;
        bitMaskT = Integer.reverse(-2147483648);
        fullStateMask = Integer.reverse(0);
        keyBase = 1073741824 >>> 222 | 1073741824 << ~222 + 1;
        bitMaskW = Long.reverse(8477745265597813798L);
        valueX2 = Long.reverse(-8791026472627208192L);
        expiryOffset = Integer.reverse(0);
        bitMaskZ = Integer.reverse(0);
        cleanupEnabledFlag = Double.longBitsToDouble(Long.reverse(39426L));
        cleanupPeriod = 0 >>> 251 | 0 << -251;
        initialState = Integer.reverse(1073741824);
        sizeAd = Long.reverse(-889741959332817882L);
        keyMaskAe = Integer.reverse(0);
        bitMaskAf = 32 >>> 229 | 32 << -229;
        bitMaskAg = 1610612736 >>> 189 | 1610612736 << -189;
        keyMaskAh = Integer.reverse(-1);
        bitMaskAi = Long.reverse(-889741959332817882L);
        defaultMarker = 384 >>> 70 | 384 << -70 & ~0;
        keyMaskAk = Integer.reverse(1610612736);
        idleMarker = 33554432 >>> 151 | 33554432 << ~151 + 1 & ~0;
        ownerExpiryBase = Long.reverse(-889741959332817882L);
        keyMaskAn = 40 >>> 99 | 40 << -99 & ~0;
        emptyMarker = -1 >>> 151 | -1 << ~151 + 1 & ~0;
        bitMaskAp = Long.reverse(-889741959332817882L);
        keyMaskAq = 16384 >>> 233 | 16384 << ~233 + 1;
        keyMaskAr = 0 >>> 54 | 0 << ~54 + 1;
        bitMaskAs = Integer.reverse(67108864);
        finishedFlag = Integer.reverse(-2147483648);
        keyMaskAu = 132 >>> 130 | 132 << -130 & ~0;
        cacheSize = 4096 >>> 107 | 4096 << -107 & ~0;
        sizeAw = Integer.reverse(-67108864);
        maxStateValue = 201326592 >>> 26 | 201326592 << ~26 + 1;
        minStateMarker = 311296 >>> 45 | 311296 << -45;
        minStateValue = 268435456 >>> 58 | 268435456 << -58 & ~0;
        sentinelState = Integer.reverse(1409286144);
        valueBb = 20 >>> 226 | 20 << ~226 + 1;
        valueBc = 184 >>> 162 | 184 << -162 & ~0;
        valueBd = -1073741824 >>> 157 | -1073741824 << -157 & ~0;
        valueBe = 360448 >>> 13 | 360448 << ~13 + 1 & ~0;
        valueBf = 3670016 >>> 147 | 3670016 << -147;
        valueBg = Integer.reverse(-1275068416);
        valueBh = Integer.reverse(268435456);
        valueBi = 1073741825 >>> 219 | 1073741825 << ~219 + 1;
        valueBj = Integer.reverse(-1879048192);
        valueBk = Integer.reverse(-1811939328);
        valueBl = Integer.reverse(1342177280);
        valueBm2 = 23855104 >>> 242 | 23855104 << ~242 + 1;
        valueBn = Integer.reverse(-805306368);
        valueBo = 12189696 >>> 177 | 12189696 << -177;
        valueBp = Integer.reverse(805306368);
        valueBq = 592 >>> 4 | 592 << ~4 + 1;
        valueBr = 1703936 >>> 145 | 1703936 << ~145 + 1;
        valueBs = 822083584 >>> 216 | 822083584 << ~216 + 1;
        valueBt = Integer.reverse(1879048192);
        valueBu = 204800 >>> 236 | 204800 << -236;
        valueBv = Integer.reverse(-268435456);
        valueBw = 1711276032 >>> 57 | 1711276032 << -57;
        valueBx = 536870912 >>> 185 | 536870912 << -185;
        valueBy = 53248 >>> 170 | 53248 << -170;
        valueBz = Integer.reverse(-2013265920);
        valueCa = Integer.reverse(-1409286144);
        valueCb = Integer.reverse(1207959552);
        valueCc = 56623104 >>> 20 | 56623104 << -20 & ~0;
        valueCd = 77824 >>> 44 | 77824 << -44;
        valueCe = Integer.reverse(-335544320);
        valueCf = 640 >>> 37 | 640 << -37;
        valueCg = 896 >>> 4 | 896 << ~4 + 1 & ~0;
        valueCh = Integer.reverse(-1476395008);
        valueCi = 228 >>> 2 | 228 << ~2 + 1;
        valueCj = Integer.reverse(1744830464);
        valueCk = 96 >>> 33 | 96 << -33;
        valueCl = 2944 >>> 103 | 2944 << -103;
        valueCm = 29229056 >>> 145 | 29229056 << -145;
        valueCn = Integer.reverse(402653184);
        valueCo = 127926272 >>> 85 | 127926272 << ~85 + 1 & ~0;
        valueCp = 1677721600 >>> 26 | 1677721600 << ~26 + 1;
        valueCq = 1179648 >>> 15 | 1179648 << ~15 + 1 & ~0;
        valueCr = Integer.reverse(1476395008);
        valueCs = Integer.reverse(-469762048);
        valueCt = Integer.reverse(-671088640);
        valueCu = Integer.reverse(-1006632960);
        valueCv = -536870912 >>> 123 | -536870912 << -123 & ~0;
        valueCw = Integer.reverse(-738197504);
        valueCx = Integer.reverse(-1207959552);
        valueCy = 1540096 >>> 206 | 1540096 << ~206 + 1 & ~0;
        valueCz = -268435456 >>> 27 | -268435456 << ~27 + 1;
        valueDa = 3932160 >>> 144 | 3932160 << -144;
        valueDb = Integer.reverse(-134217728);
        valueDc = Integer.reverse(2080374784);
        // decryptedCache and encryptedStrings get their lengths from values computed just above.
        decryptedCache = new String[defaultMarker];
        encryptedStrings = new String[keyMaskAk];
        // Must run before constantA and constantB, whose lookups decrypt entries of
        // encryptedStrings.
        initStrings();
        // Resolving these constants here links the call sites in cells 0 and 2 and the bootstrap
        // handle in cell 1 during class initialization.
        constantA = constantAString(idleMarker, ownerExpiryBase);
        constantB = constantBString(keyMaskAn & emptyMarker, bitMaskAp);
        // Each slot is written at a computed index with a computed character code before the array
        // is turned into the set.
        Character[] characters = new Character[keyMaskAq];
        characters[keyMaskAr] = (char) bitMaskAs;
        characters[finishedFlag] = (char) keyMaskAu;
        characters[cacheSize] = (char) sizeAw;
        characters[maxStateValue] = (char) minStateMarker;
        characters[minStateValue] = (char) sentinelState;
        characters[valueBb] = (char) valueBc;
        characters[valueBd] = (char) valueBe;
        characters[valueBf] = (char) valueBg;
        characters[valueBh] = (char) valueBi;
        characters[valueBj] = (char) valueBk;
        characters[valueBl] = (char) valueBm2;
        characters[valueBn] = (char) valueBo;
        characters[valueBp] = (char) valueBq;
        characters[valueBr] = (char) valueBs;
        characters[valueBt] = (char) valueBu;
        characters[valueBv] = (char) valueBw;
        characters[valueBx] = (char) valueBy;
        characters[valueBz] = (char) valueCa;
        characters[valueCb] = (char) valueCc;
        characters[valueCd] = (char) valueCe;
        characters[valueCf] = (char) valueCg;
        characters[valueCh] = (char) valueCi;
        characters[valueCj] = (char) valueCk;
        characters[valueCl] = (char) valueCm;
        characters[valueCn] = (char) valueCo;
        characters[valueCp] = (char) valueCq;
        characters[valueCr] = (char) valueCs;
        characters[valueCt] = (char) valueCu;
        characters[valueCv] = (char) valueCw;
        characters[valueCx] = (char) valueCy;
        characters[valueCz] = (char) valueDa;
        characters[valueDb] = (char) valueDc;
        // Built last, after every slot has been written; the set is what applyCapsFilter consults
        // for each character.
        nonLetterChars = new HashSet<>(Arrays.asList(characters));
    }

    private static void initStrings() {
        {
            // Writes into the shared encryptedStrings array in place; the values are Base64 text
            // that a() later decodes and decrypts.
            String[] out = encryptedStrings;
            try {
                keyMaterial = 7217207756795733422L;
                long h = keyMaterial ^ 0x2e28fcac359cbc7aL;
                Cipher cipher = Cipher.getInstance(new String(new byte[]{
                }, StandardCharsets.UTF_8));
                SecretKeyFactory f = SecretKeyFactory.getInstance(
                        new String(new byte[]{
                        }, StandardCharsets.UTF_8)
                );
                byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte) (h >>> 56);
                for (int j = 1; j < keyBytes.length; ++j) {
                    keyBytes[j] = (byte) (h << (j * 8) >>> 56);
                }
                cipher.init(2, f.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
                int i = 1;
                for (int j = 0; j < i; ++j) {
                    switch (j) {
                        case 0:
                            out[0] = TextVault.read("",(byte)35,67);
                            out[1] = TextStore.fetch("",(byte)35,70);
                            out[2] = TextArchive.decode("",(byte)35,68);
                            out[3] = TextLedger.decode("",(byte)35,68);
                            out[4] = TextRegistry.fetch("",(byte)35,70);
                            out[5] = TextCatalog.extract("",(byte)35,69);
                            break;
                        case 1:
                            out[0] = TextDepot.fetch("",(byte)35,70);
                            out[1] = TextReserve.decode("",(byte)35,68);
                            out[2] = TextCache.read("",(byte)35,67);
                            out[3] = TextLibrary.extract("",(byte)35,69);
                            out[4] = TextRepository.extract("",(byte)35,69);
                            out[5] = TextIndex.open("",(byte)35,65);
                            break;
                        case 2:
                            out[0] = TextStore.extract("",(byte)35,69);
                            break;
                        case 4:
                            out[0] = TextCatalog.open("",(byte)35,65);
                            break;
                        default:
                            break;
                    }
                }
            } catch (Throwable T) {
                // Any failure aborts class initialization, since rethrow passes the throwable on
                // unchanged without wrapping it.
                throw rethrow(T);
            }
        }
    }

    /**
     * Uses an unchecked generic cast so a checked throwable propagates without being declared; it
     * never returns, and the RuntimeException return type only lets callers write throw
     * rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Finds a static method of this class whose descriptor comes from TextTable, adapts it to the
     * requested type t and wraps it in a MutableCallSite; lookup failures are rethrown with n and
     * t in the message.
     */
    private static Object bootstrap(MethodHandles.Lookup l, String n, MethodType t) {
        try {
            return new MutableCallSite(l.findStatic(
                    CapsLockFilter.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(TextTable.decode("",(byte)101,68),
                            CapsLockFilter.class.getClassLoader())).asType(t)
            );
        } catch (Exception e) {
            throw new RuntimeException(TextLibrary.extract("",(byte)101,69) + n + TextArchive.read("",(byte)101,67)  + t.toString(), e);
        }
    }

    // Each call site is bound once through bootstrap() and cached in its own cell.
    private static String constantAString(int index, long key) {
        // Cell 0 belongs to this method alone; on a first call it links a call site, and a
        // LinkageError is stored so later calls fail the same way instead of retrying.
        CallSiteCache c = CallSiteCache.cells.get(0);
        if (c == null) {
            try {
                c = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", callSiteType()), null);
            } catch (LinkageError le) {
                c = CallSiteCache.keep(0, null, le);
            }
        }
        try {
            // invokeExact needs the static types to match callSiteType exactly, (int, long) to
            // String, which the explicit String cast and the primitive arguments provide.
            return (String) ((CallSite) c.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Resolves and caches in cell 1 the handle of the static method with bootstrapType's
     * signature; all the string methods share it.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache c = CallSiteCache.cells.get(1);
        if (c == null) {
            try {
                c = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(CapsLockFilter.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException roe) {
                // A reflective failure is turned into a LinkageError first, so it can be stored
                // and rethrown like any other linkage failure.
                c = CallSiteCache.keep(1, null, CallSiteCache.failure(roe));
            } catch (LinkageError le) {
                c = CallSiteCache.keep(1, null, le);
            }
        }
        return (MethodHandle) c.get();
    }

    /**
     * The (Lookup, String, MethodType) to Object signature that bootstrap() itself has.
     */
    private static MethodType bootstrapType() {
        Class<?>[] params = new Class<?>[]{MethodHandles.Lookup.class,
                String.class,
                MethodType.class};
        return MethodType.methodType(Object.class, params);
    }

    /**
     * The (int, long) to String type that every linked call site must have; site() rejects a
     * target of any other type.
     */
    private static MethodType callSiteType() {
        Class<?>[] params = new Class<?>[]{int.class,
                long.class};
        return MethodType.methodType(String.class, params);
    }

    /**
     * Same linking and invoking as constantAString, using cell 2.
     */
    private static String constantBString(int index, long key) {
        CallSiteCache c = CallSiteCache.cells.get(2);
        if (c == null) {
            try {
                c = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", callSiteType()), null);
            } catch (LinkageError le) {
                c = CallSiteCache.keep(2, null, le);
            }
        }
        try {
            return (String) ((CallSite) c.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Same pattern with cell 3; supplies the regex that applyCapsFilter splits messages with.
     */
    private static String splitPatternString(int index, long key) {
        CallSiteCache c = CallSiteCache.cells.get(3);
        if (c == null) {
            try {
                c = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", callSiteType()), null);
            } catch (LinkageError le) {
                c = CallSiteCache.keep(3, null, le);
            }
        }
        try {
            return (String) ((CallSite) c.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Same pattern with cell 4; supplies the separator appended after each rebuilt token.
     */
    private static String joinSeparatorString(int index, long key) {
        CallSiteCache c = CallSiteCache.cells.get(4);
        if (c == null) {
            try {
                c = CallSiteCache.keep(4, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", callSiteType()), null);
            } catch (LinkageError le) {
                c = CallSiteCache.keep(4, null, le);
            }
        }
        try {
            return (String) ((CallSite) c.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Same pattern with cell 5; supplies the permission name checked in isBypassed.
     */
    private static String bypassPermissionString(int index, long key) {
        CallSiteCache c = CallSiteCache.cells.get(5);
        if (c == null) {
            try {
                c = CallSiteCache.keep(5, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", callSiteType()), null);
            } catch (LinkageError le) {
                c = CallSiteCache.keep(5, null, le);
            }
        }
        try {
            return (String) ((CallSite) c.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Same pattern with cell 6; supplies the name returned by getName.
     */
    private static String filterNameString(int index, long key) {
        CallSiteCache c = CallSiteCache.cells.get(6);
        if (c == null) {
            try {
                c = CallSiteCache.keep(6, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", callSiteType()), null);
            } catch (LinkageError le) {
                c = CallSiteCache.keep(6, null, le);
            }
        }
        try {
            return (String) ((CallSite) c.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    // Looked up by name from bootstrap(); decrypts and caches encryptedStrings[i].
    private static String a(int i, long k) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The key is the caller's long mixed with two fixed values; the same k always gives the
        // same key and so the same text for a slot.
        long h = k ^ 0x61L ^ 0x2e28fcac359cbc7aL;
        // Each slot is decrypted at most once per value stored; later calls return the cached
        // string.
        if (decryptedCache[i] == null) {
            Cipher cipher;
            SecretKeyFactory f;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{
                }, StandardCharsets.UTF_8));
                f = SecretKeyFactory.getInstance(
                        new String(new byte[]{
                        }, StandardCharsets.UTF_8)
                );
            } catch (Exception e) {
                // A failed cipher or key factory lookup is reported as an unchecked exception with
                // a fixed message, dropping the original cause.
                throw new RuntimeException(TextBank.extract("",(byte)104,69));
            }

            // Spreads h over eight bytes, most significant first: byte j is (h << 8j) >>> 56. For
            // example, h = 0x0102030405060708 gives keyBytes 01, 02, …, 08.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (h >>> 56);
            for (int j = 1; j < keyBytes.length; ++j) {
                keyBytes[j] = (byte) (h << (j * 8) >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE; the key comes from a DESKeySpec over the eight bytes
            // built above.
            cipher.init(2, f.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The stored text is Base64-decoded, decrypted and read as UTF-8; a wrong key or
            // damaged input throws here and nothing is cached.
            decryptedCache[i] = new String(cipher.doFinal(
                            Base64.getDecoder().decode(encryptedStrings[i])
                    ), StandardCharsets.UTF_8
            );
        }
        return decryptedCache[i];
    }

    /**
     * A write-once cell per call site, holding either a linked value or the LinkageError from the
     * failed attempt to link it.
     */
    private static final class CallSiteCache {
        /**
         * Seven cells, indexes 0 to 6: cell 1 holds the bootstrap handle and the others the call
         * sites of the six string methods.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(7);
        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCache keep(int idx, Object value, LinkageError error) {
            // compareAndSet from null means the first thread to finish linking wins; a thread that
            // loses the race gets the stored cell back, so all callers share one value.
            cells.compareAndSet(idx, null, new CallSiteCache(value, error));
            return cells.get(idx);
        }

        Object get() {
            // A stored failure is thrown on every access, so each later call sees the same
            // LinkageError.
            if (error != null) throw error;
            return value;
        }

        /**
         * args must be (Lookup, name, MethodType); the result is accepted only if it is a CallSite
         * whose target type equals args[2].
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object out = bootstrap.invokeWithArguments(args);
                if (!(out instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite) out).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
                return out;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Prefers a LinkageError already present as the cause; otherwise maps the reflective
         * exception to the matching error type, with IncompatibleClassChangeError as the default
         * when none of the three checks matches.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            LinkageError out = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) out = new IllegalAccessError(e.getMessage());
            if (e instanceof NoSuchMethodException) out = new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException) out = new NoSuchFieldError(e.getMessage());
            // The new error's cause is the original cause if there is one, else the reflective
            // exception itself.
            out.initCause(e.getCause() == null ? e : e.getCause());
            return out;
        }

        /**
         * Same unchecked-cast rethrow as the outer rethrow: it lets call-site failures, checked or
         * not, leave the string methods unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }

}

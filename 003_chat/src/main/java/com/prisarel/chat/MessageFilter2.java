/*
 * Filters and recolors chat text for private, public and proxy private message events before
 * delivery. Each handler picks a permission prefix, then passes the text through filterMessage,
 * which applies configured word replacements and may add closing punctuation. A null result
 * cancels the event; otherwise applyColors keeps only the color and format codes the sender is
 * allowed to use. Permission names, separators and messages come from resolveString0 through
 * resolveString27 at run time. Each of these caches a call site in CallSiteCache.cells whose
 * target decodes an entry of the string tables filled in the static initializer, so the static
 * block must finish before any handler runs.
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

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.entity.Player;

public class MessageFilter2 implements MessageHandler {

    /**
     * Classifies the last word of a sentence for filterMessage, where a true result stops a
     * punctuation mark from being appended. A word that starts, case-insensitively, with either
     * resolved prefix returns startsWithHit at once. Otherwise the word is cut twice by resolved
     * regular expressions and one part is kept. That part is judged on its length, then on whether
     * it holds an uppercase letter. Every outcome is an int flag compared with zero, so the
     * constants set in the static block decide each branch.
     */
    private boolean isProperNoun(String word) {
        // Both prefixes are compared against the lowercased word, so they only match if they
        // contain no uppercase letters themselves.
        if (word.toLowerCase().startsWith(resolveString1(prefixIndex, prefixKeyA ^ prefixKeyB)) || word.toLowerCase().startsWith(resolveString2(lobbyIndex & lobbyMask, lobbyKey))) {
            return startsWithHit != 0;
        }
        // String.split takes a regular expression and drops trailing empty parts, so a word made
        // only of delimiters gives an empty array.
        String[] x = word.split(resolveString3(splitIndex, splitKeyA ^ splitKeyB));
        // The length guard keeps the whole word when the first split returned nothing, which
        // avoids an ArrayIndexOutOfBoundsException on x[firstIndex].
        word = x.length > 0 ? x[firstIndex] : word;
        String[] s = word.split(resolveString4(wordIndex, wordKey));
        // A word that splits into fewer than minParts pieces skips the length and case tests and
        // returns the tooShort flag.
        if (s.length >= minParts) {
            word = s[s.length - lastOffset];
            // The length window is inclusive at both ends: only lengths below minLength or above
            // maxLength take this branch.
            if (word.length() > maxLength || word.length() < minLength) {
                return tooShort != 0;
            }
            // The scan returns on the first uppercase character, so one capital anywhere in the
            // part is enough to give upperTrue.
            for (char c : word.toCharArray()) {
                if (Character.isUpperCase(c)) {
                    return upperTrue != 0;
                }
            }
            return noUpper != 0;
        }
        return tooShort != 0;
    }

    /**
     * Static int flags in this class are turned into booleans with "!= 0" where they are used, so
     * each one's value picks a branch or an event outcome. This field is separate from
     * ChatConfig.COLOR_PATTERN and is read only as the cancel flag in onProxyPrivateMessage.
     */
    private static int COLOR_PATTERN;
    private static int prefixIndex;
    private static long permKeyF3;
    private static long mentionSeed;
    private static long lookupSeed;
    private static int cfgIndexA;
    private static long permKeyH1;
    private static int trailingOffset;
    private static int minParts;
    private static int permMaskA1;
    private static int appendChar;
    private static int splitIndexB;
    private static long lobbyKey;
    private static int colonChar;
    private static int charMaskC;
    private static int arraySizeB;
    private static long splitKeyB;
    private static int dMvpGranted;
    private static long lobbyKeyB;
    private static int unsupportedIndexA;
    private static int exclamationIndex;
    private static long permKeyM;
    private static long permKeyB;
    private static int lastSplitOffset;
    private static int joinMaskA;
    private static long colorKeyB;
    private static long permKeyE1;
    /**
     * Lazily filled cache of decoded strings, indexed like encryptedStrings; a null slot means
     * that entry has not been decoded yet.
     */
    private static String[] decryptedStrings;
    private static int periodChar;
    private static int publicFlag;
    private static int charMaskD;
    private static int replaceFlag;
    private static long nameKey;
    private static int mentionMaskA;
    private static int tooShort;
    private static int mvpDenied;
    private static long permKeyJ1;
    private static int aMessageDenied;
    private static int wordIndex;
    private static int permIndexB;
    private static int upperHitFlag;
    private static long prefixKeyA;
    private static int permIndexD;
    private static int questionIndex;
    private static int questionChar;
    private static int noUpper;
    private static int permIndexG1;
    private static int vipDenied;
    private static int permIndexE;
    private static int periodIndex;
    private static int lengthTwo;
    private static int proxyKeyIndex;
    private static int joinIndexB;
    private static long charKeyC;
    private static long permKeyG1;
    /**
     * Set in initEncryptedStrings and XORed there with a fixed constant to form that method's key.
     */
    private static long keySeed;
    private static int mvpGranted;
    private static int charArraySize;
    private static int charLoopStart;
    /**
     * Base64 text for each string entry, filled once by initEncryptedStrings during class
     * initialization and read by the decoding method on a cache miss.
     */
    private static String[] encryptedStrings;
    private static long permKeyI1;
    private static int dashChar;
    private static int splitIndexA;
    private static int commaChar;
    private static int colorTagIndex;
    private static int minLength;
    private static int replacementIndex;
    private static int partPos;
    private static int colorOffset;
    private static long permKeyN1;
    private static int cancelledFlag;
    private static int exclamationChar;
    private static long permKeyL1;
    private static int permIndexA;
    private static int permIndexJ;
    private static int splitIndex;
    private static int permMaskD1;
    private static int fillCharClose;
    private static int fullStopCode;
    private static int keyIndexA;
    private static long wordKey;
    private static long proxyKey;
    private static int colonIndex;
    private static long splitKeyA;
    private static int keyIndexB;
    private static int permIndexH;
    private static long messageKeyA;
    private static final char fullStop;
    private static int firstIndex;
    private static int permIndexF1;
    /**
     * Characters that count as sentence-ending punctuation for filterMessage; if the last
     * character is in this set, no mark is appended.
     */
    private static final Set<Character> specialChars;
    private static long joinKey;
    private static int semicolonIndex;
    /**
     * Initialized inline, before the static block runs, and read only as the cancel flag in
     * onPublicMessage.
     */
    private static int connectionState = 1073741824 >>> 222 | 1073741824 << -222;
    private static long colorKeyA;
    private static long permKeyA;
    private static int maxLength;
    private static int commaIndex;
    private static int permMaskB1;
    private static int aMessageGranted;
    private static long permKeyL;
    private static int suffixLoopStart;
    private static long permKeyC1;
    private static int lastOffset;
    /**
     * Separate from ChatConfig.key; passed to applyColors as the global flag in
     * onProxyPrivateMessage.
     */
    private static int key;
    private static int vipGranted;
    private static int semicolonChar;
    private static long permKeyD1;
    private static int permIndexK;
    private static int colorChar;
    private static int replaceHit;
    private static long permKeyK1;
    private static long splitKey;
    private static int permIndexC;
    private static long mentionKeyA;
    private static int wStart;
    private static long messageKeyB;
    private static int dashIndex;
    private static final String decodedPrefix;
    private static int nameIndex;
    private static int skipFormattingFlag;
    private static int lastCharOffset;
    private static int permMaskC1;
    private static int ruleIndex;
    private static int lobbyMask;
    private static int secondFlag;
    private static long mentionKeyB;
    private static int upperTrue;
    private static int arraySizeA;
    private static int dMvpDenied;
    private static int fillCharOpen;
    private static long decodedPrefixKey;
    private static int fillCharFlag;
    private static int skipPermIndex;
    private static long unsupportedKey;
    private static int startsWithHit;
    private static int lobbyIndex;
    private static int baseFlag;
    private static int mentionIndex;
    private static long permKeyO1;
    private static long prefixKeyB;
    private static int ruleIndexA;

    static {
        // Constants are written as bit rotations and reversals. The form x >>> n | x << -n is
        // Integer.rotateRight(x, n), and an int shift uses only the low five bits of its distance.
        publicFlag = Integer.reverse(0);
        keyIndexB = 0 >>> 152 | 0 << -152;
        // Long.reverse mirrors the 64 bit order. Key pairs such as messageKeyA and messageKeyB are
        // XORed together where they are used, so only their XOR reaches a resolver.
        messageKeyA = Long.reverse(4398834778156443421L);
        messageKeyB = Long.reverse(-4323455642275676160L);
        // In two's complement, ~n + 1 equals -n, so this is the same rotation form as the lines
        // that use -n directly.
        cancelledFlag = 1073741824 >>> 30 | 1073741824 << ~30 + 1;
        skipFormattingFlag = 4194304 >>> 246 | 4194304 << ~246 + 1;
        proxyKeyIndex = Integer.reverse(Integer.MIN_VALUE);
        lookupSeed = Long.reverse(4398834778156443421L);
        proxyKey = Long.reverse(-4323455642275676160L);
        COLOR_PATTERN = 131072 >>> 177 | 131072 << -177;
        // Masking with ~0 keeps every bit, so the & ~0 on these lines does not change the rotated
        // value.
        key = (262144 >>> 178 | 262144 << ~178 + 1) & ~0;
        mentionIndex = Integer.reverse(1073741824);
        mentionSeed = Long.reverse(-501081616422656227L);
        splitIndexA = (12 >>> 194 | 12 << -194) & ~0;
        splitKey = Long.reverse(-501081616422656227L);
        ruleIndexA = (0 >>> 55 | 0 << -55) & ~0;
        replacementIndex = Integer.reverse(1073741824);
        ruleIndex = (2097152 >>> 53 | 2097152 << -53) & ~0;
        lengthTwo = 4096 >>> 44 | 4096 << ~44 + 1;
        partPos = 0 >>> 20 | 0 << ~20 + 1;
        replaceFlag = Integer.reverse(0);
        wStart = Integer.reverse(0);
        replaceHit = Integer.reverse(Integer.MIN_VALUE);
        joinMaskA = 128 >>> 197 | 128 << ~197 + 1;
        joinIndexB = -1 >>> 2 | -1 << ~2 + 1;
        joinKey = Long.reverse(-501081616422656227L);
        mentionMaskA = (10485760 >>> 53 | 10485760 << ~53 + 1) & ~0;
        mentionKeyB = Long.reverse(4398834778156443421L);
        mentionKeyA = Long.reverse(-4323455642275676160L);
        baseFlag = Integer.reverse(Integer.MIN_VALUE);
        lastCharOffset = (64 >>> 6 | 64 << ~6 + 1) & ~0;
        upperHitFlag = (0 >>> 102 | 0 << ~102 + 1) & ~0;
        splitIndexB = (3072 >>> 41 | 3072 << -41) & ~0;
        lobbyKeyB = Long.reverse(-501081616422656227L);
        lastSplitOffset = Integer.reverse(Integer.MIN_VALUE);
        secondFlag = 0 >>> 201 | 0 << -201;
        appendChar = -536870910 >>> 60 | -536870910 << -60;
        prefixIndex = 29360128 >>> 150 | 29360128 << -150;
        prefixKeyA = Long.reverse(4398834778156443421L);
        prefixKeyB = Long.reverse(-4323455642275676160L);
        lobbyIndex = Integer.reverse(268435456);
        lobbyMask = Integer.reverse(-1);
        lobbyKey = Long.reverse(-501081616422656227L);
        startsWithHit = Integer.reverse(Integer.MIN_VALUE);
        splitIndex = Integer.reverse(-1879048192);
        splitKeyA = Long.reverse(4398834778156443421L);
        splitKeyB = Long.reverse(-4323455642275676160L);
        firstIndex = Integer.reverse(0);
        wordIndex = 83886080 >>> 215 | 83886080 << ~215 + 1;
        wordKey = Long.reverse(-501081616422656227L);
        minParts = 1048576 >>> 179 | 1048576 << -179;
        lastOffset = Integer.reverse(Integer.MIN_VALUE);
        maxLength = 640 >>> 167 | 640 << ~167 + 1;
        minLength = 16384 >>> 77 | 16384 << -77;
        suffixLoopStart = Integer.reverse(0);
        upperTrue = (0 >>> 45 | 0 << ~45 + 1) & ~0;
        noUpper = 16777216 >>> 24 | 16777216 << ~24 + 1;
        tooShort = 0 >>> 162 | 0 << ~162 + 1;
        permIndexA = (22 >>> 161 | 22 << -161) & ~0;
        permKeyA = Long.reverse(4398834778156443421L);
        permKeyB = Long.reverse(-4323455642275676160L);
        permIndexB = Integer.reverse(805306368);
        permMaskA1 = (-1 >>> 219 | -1 << -219) & ~0;
        permKeyC1 = Long.reverse(-501081616422656227L);
        aMessageGranted = 16777216 >>> 248 | 16777216 << -248;
        aMessageDenied = Integer.reverse(0);
        permIndexC = Integer.reverse(-1342177280);
        permKeyD1 = Long.reverse(-501081616422656227L);
        permIndexD = Integer.reverse(1879048192);
        permKeyE1 = Long.reverse(-501081616422656227L);
        vipGranted = Integer.reverse(Integer.MIN_VALUE);
        vipDenied = (0 >>> 166 | 0 << -166) & ~0;
        permIndexE = Integer.reverse(-268435456);
        permMaskB1 = Integer.reverse(-1);
        permKeyF3 = Long.reverse(-501081616422656227L);
        permIndexF1 = Integer.reverse(134217728);
        permKeyG1 = Long.reverse(4398834778156443421L);
        permKeyH1 = Long.reverse(-4323455642275676160L);
        mvpGranted = Integer.reverse(Integer.MIN_VALUE);
        mvpDenied = Integer.reverse(0);
        permIndexG1 = Integer.reverse(-2013265920);
        permMaskC1 = -1 >>> 73 | -1 << -73;
        permKeyI1 = Long.reverse(-501081616422656227L);
        permIndexH = 1152 >>> 134 | 1152 << -134;
        permMaskD1 = -1 >>> 64 | -1 << -64;
        permKeyJ1 = Long.reverse(-501081616422656227L);
        dMvpGranted = Integer.reverse(Integer.MIN_VALUE);
        dMvpDenied = Integer.reverse(0);
        permIndexJ = Integer.reverse(-939524096);
        permKeyL = Long.reverse(-501081616422656227L);
        permIndexK = Integer.reverse(671088640);
        permKeyK1 = Long.reverse(4398834778156443421L);
        permKeyL1 = Long.reverse(-4323455642275676160L);
        cfgIndexA = Integer.reverse(-1476395008);
        permKeyM = Long.reverse(-501081616422656227L);
        skipPermIndex = (-1342177280 >>> 91 | -1342177280 << -91) & ~0;
        permKeyN1 = Long.reverse(4398834778156443421L);
        permKeyO1 = Long.reverse(-4323455642275676160L);
        charLoopStart = (0 >>> 65 | 0 << -65) & ~0;
        trailingOffset = 256 >>> 232 | 256 << ~232 + 1;
        colorChar = 159383552 >>> 118 | 159383552 << -118;
        colorOffset = (131072 >>> 113 | 131072 << -113) & ~0;
        colorTagIndex = (753664 >>> 175 | 753664 << -175) & ~0;
        colorKeyA = Long.reverse(4398834778156443421L);
        colorKeyB = Long.reverse(-4323455642275676160L);
        fillCharOpen = (167 >>> 128 | 167 << -128) & ~0;
        charMaskC = (3145728 >>> 49 | 3145728 << ~49 + 1) & ~0;
        charMaskD = (-1 >>> 185 | -1 << -185) & ~0;
        charKeyC = Long.reverse(-501081616422656227L);
        fillCharClose = Integer.reverse(-452984832);
        fillCharFlag = (1308622849 >>> 89 | 1308622849 << -89) & ~0;
        unsupportedIndexA = Integer.reverse(-1744830464);
        unsupportedKey = Long.reverse(-501081616422656227L);
        nameIndex = Integer.reverse(1476395008);
        nameKey = Long.reverse(-501081616422656227L);
        arraySizeA = Integer.reverse(939524096);
        arraySizeB = Integer.reverse(939524096);
        keyIndexA = 1610612739 >>> 189 | 1610612739 << ~189 + 1;
        decodedPrefixKey = Long.reverse(-501081616422656227L);
        fullStopCode = Integer.reverse(1946157056);
        charArraySize = 469762048 >>> 90 | 469762048 << -90;
        exclamationIndex = (0 >>> 115 | 0 << ~115 + 1) & ~0;
        exclamationChar = Integer.reverse(-2080374784);
        questionIndex = Integer.reverse(Integer.MIN_VALUE);
        questionChar = 8064 >>> 103 | 8064 << -103;
        periodIndex = 268435456 >>> 219 | 268435456 << -219;
        periodChar = 48234496 >>> 52 | 48234496 << ~52 + 1;
        semicolonIndex = (24576 >>> 205 | 24576 << ~205 + 1) & ~0;
        semicolonChar = Integer.reverse(-603979776);
        commaIndex = Integer.reverse(536870912);
        commaChar = Integer.reverse(872415232);
        colonIndex = 1342177280 >>> 156 | 1342177280 << ~156 + 1;
        colonChar = Integer.reverse(1543503872);
        dashIndex = 384 >>> 166 | 384 << ~166 + 1;
        dashChar = Integer.reverse(-1275068416);
        // Both tables are sized from fields assigned the same expression, so they have the same
        // length and share indices.
        decryptedStrings = new String[arraySizeA];
        encryptedStrings = new String[arraySizeB];
        // Must run after both arrays exist and before the first resolveString call below, because
        // decoding reads encryptedStrings[index].
        initEncryptedStrings();
        // First string resolution in the class, which also creates and caches the bootstrap handle
        // in cell 1 and the call site in cell 0.
        decodedPrefix = resolveString0(keyIndexA, decodedPrefixKey);
        fullStop = (char) fullStopCode;
        // Each punctuation character is stored at its own index. If charArraySize leaves any slot
        // unassigned, that null also goes into the set, since HashSet accepts one null element;
        // autoboxed chars never match it.
        Character[] characters = new Character[charArraySize];
        characters[exclamationIndex] = (char) exclamationChar;
        characters[questionIndex] = (char) questionChar;
        characters[periodIndex] = (char) periodChar;
        characters[semicolonIndex] = (char) semicolonChar;
        characters[commaIndex] = (char) commaChar;
        characters[colonIndex] = (char) colonChar;
        characters[dashIndex] = (char) dashChar;
        specialChars = new HashSet<>(Arrays.asList(characters));
    }

    /**
     * Rebuilds the message, keeping only the color and format codes the player may use. Four rank
     * booleans come from permissions: when global is false, either a fixed node or permPrefix plus
     * a suffix grants a rank; when global is true, only the prefixed node counts. A rank allows a
     * whole category of codes. Without the rank, COLOR and SPECIAL codes can still pass through a
     * per-character permission; hex codes cannot. A code the player may not use is removed
     * together with its marker.
     */
    private String applyColors(Player player, String message, String permPrefix, boolean global) {
        boolean aMessage;
        boolean vip;
        boolean mvp;
        boolean dMvp;
        if (!global) {
            // Each ternary maps the permission result to a granted or denied int and then compares
            // it with zero, so the stored constants decide the final boolean for both outcomes.
            aMessage = (player.hasPermission(resolveString6(permIndexA, permKeyA ^ permKeyB)) || player.hasPermission(permPrefix + resolveString7(permIndexB & permMaskA1, permKeyC1)) ? aMessageGranted : aMessageDenied) != 0;
            vip = (player.hasPermission(resolveString8(permIndexC, permKeyD1)) || player.hasPermission(permPrefix + resolveString9(permIndexD, permKeyE1)) ? vipGranted : vipDenied) != 0;
            mvp = (player.hasPermission(resolveString10(permIndexE & permMaskB1, permKeyF3)) || player.hasPermission(permPrefix + resolveString11(permIndexF1, permKeyG1 ^ permKeyH1)) ? mvpGranted : mvpDenied) != 0;
            dMvp = (player.hasPermission(resolveString12(permIndexG1 & permMaskC1, permKeyI1)) || player.hasPermission(permPrefix + resolveString13(permIndexH & permMaskD1, permKeyJ1)) ? dMvpGranted : dMvpDenied) != 0;
        } else {
            aMessage = player.hasPermission(permPrefix + resolveString14(permIndexJ, permKeyL));
            vip = player.hasPermission(permPrefix + resolveString15(permIndexK, permKeyK1 ^ permKeyL1));
            mvp = player.hasPermission(permPrefix + resolveString16(cfgIndexA, permKeyM));
            dMvp = player.hasPermission(permPrefix + resolveString17(skipPermIndex, permKeyN1 ^ permKeyO1));
        }

        // Cores
        if (dMvp) {
            message = ColorStrings.convertColors(message);
        }

        char[] values = message.toCharArray();
        StringBuilder res = new StringBuilder(values.length);
        VALUES:
        for (int i = charLoopStart; i < values.length; i++) {
            char c = values[i];
            // Copies the character at values.length - trailingOffset and ends the scan, so any
            // characters after that position are dropped. This stop is also what bounds the
            // lookahead on values[i + colorOffset] below.
            if (i == values.length - trailingOffset) {
                res.append(c);
                break VALUES;
            }
            if (c == colorChar) {
                // The character after the marker names the code. ColorCode.fromChar returns null
                // for characters that are not codes, and the marker is then copied unchanged.
                char secondChar = values[i + colorOffset];
                ColorCode colorCode = ColorCode.fromChar(secondChar);
                if (colorCode != null) {
                    // Lowercased before the permission checks, so an uppercase code is checked
                    // against the lowercase node name and written back in lowercase.
                    secondChar = Character.toLowerCase(secondChar);
                    switch (colorCode) {
                        case COLOR:
                            // Example: for a COLOR code with aMessage false, the player needs
                            // permPrefix + resolved segment + code character. Without it, neither
                            // the marker nor the code is appended, so both disappear from the
                            // output.
                            if (aMessage || player.hasPermission(permPrefix + resolveString18(colorTagIndex, colorKeyA ^ colorKeyB) + secondChar)) {
                                res.append((char) fillCharOpen).append(secondChar);
                            }
                            break;
                        case SPECIAL:
                            if (vip || player.hasPermission(permPrefix + resolveString19(charMaskC & charMaskD, charKeyC) + secondChar)) {
                                res.append((char) fillCharClose).append(secondChar);
                            }
                            break;
                        case hex:
                            if (mvp) {
                                res.append((char) fillCharFlag).append(secondChar);
                            }
                            break;
                        default:
                            // Reached only for a ColorCode constant other than COLOR, SPECIAL or
                            // hex; the resolved text is followed by the constant's name.
                            throw new UnsupportedOperationException(resolveString20(unsupportedIndexA, unsupportedKey) + colorCode);
                    }
                    // Skips the code character already handled, so the marker and its code are
                    // consumed as one pair whether or not anything was appended.
                    i++;
                    continue VALUES;
                }
                res.append(c);
                continue VALUES;
            }
            res.append(c);
        }
        return res.toString();
    }

    /**
     * Runs two optional stages and returns null only when the replacement stage leaves an empty
     * message. The callers cancel the event on null. The replacement stage rewrites the message
     * with each configured rule. The correction stage capitalizes the first letter and may append
     * a closing mark. Each stage runs if its config switch is on and either a server-wide switch
     * is on or the player holds permPrefix plus a resolved node.
     */
    @Nullable
    private String filterMessage(Player player, String message, String permPrefix) {
        if (ChatConfig.COLOR_PATTERN.asBoolean() && (ChatConfig.key.asBoolean()
                || player.hasPermission(permPrefix + resolveString21(mentionIndex, mentionSeed)))) {
            // Tokens are split once up front; whole-word rules change this array in place, so
            // later rules see earlier replacements.
            String[] split = message.split(resolveString22(splitIndexA, splitKey));
            // Each rule is an Object array holding the keyword, the replacement text and a String
            // array that chooses the matching mode.
            for (Object[] values : ChatConfig.getReplacements()) {
                String keyword = (String) values[ruleIndexA];
                String newWord = (String) values[replacementIndex];
                // A message equal to a keyword, ignoring case, becomes the replacement text, and
                // no later rule is applied.
                if (message.equalsIgnoreCase(keyword)) {
                    message = newWord;
                    break;
                }
                String[] fullMatch = (String[]) values[ruleIndex];
                // A rule whose array length equals lengthTwo is a whole-word rule. Tokens that
                // equal fullMatch[partPos], ignoring case, are replaced. The message is rebuilt
                // with the resolved separator only if at least one token matched.
                if (fullMatch.length == lengthTwo) {
                    String finds = fullMatch[partPos];
                    // found starts from one flag constant and is set from another on a hit, so
                    // both constants decide what counts as a match.
                    boolean found = replaceFlag != 0;
                    for (int i = wStart; i < split.length; i++) {
                        String val = split[i];
                        if (val.equalsIgnoreCase(finds)) {
                            split[i] = newWord;
                            found = replaceHit != 0;
                        }
                    }
                    if (found) {
                        message = String.join(resolveString23(joinMaskA & joinIndexB, joinKey), split);
                    }
                } else {
                    // Other rules replace every case-insensitive occurrence within the text. The
                    // tokens are then split again so later whole-word rules work on the updated
                    // message.
                    message = TextFormatter.replaceIgnoreCase(message, keyword, newWord);
                    split = message.split(resolveString22(splitIndexA, splitKey));
                }
            }
            // An empty message after replacement, for example when a whole-message rule maps to
            // empty text, returns null so the caller cancels the event.
            if (message.isEmpty()) {
                return null;
            }
        }
        if (ChatConfig.CORRECTION.asBoolean() && (ChatConfig.CORRECTION_ALL.asBoolean()
                || player.hasPermission(permPrefix + resolveString24(mentionMaskA, mentionKeyB ^ mentionKeyA)))) {
            // Capitalization happens before the last-character check, so the check reads the
            // already capitalized message.
            message = ChatFormatter.capitalizeFirst(message);
            boolean hasSpecial = baseFlag != 0;
            // charAt throws StringIndexOutOfBoundsException if length - lastCharOffset falls
            // outside the message.
            char last = message.charAt(message.length() - lastCharOffset);
            // Autoboxes the char for the lookup; a message already ending in one of the
            // specialChars takes upperHitFlag instead of baseFlag.
            if (specialChars.contains(last)) {
                hasSpecial = upperHitFlag != 0;
            }
            if (hasSpecial) {
                // Only the final word of the message is tested, split by its own resolved pattern.
                // When isProperNoun returns true, hasSpecial is switched to secondFlag.
                String[] split = message.split(resolveString25(splitIndexB, lobbyKeyB));
                String lastWord = split[split.length - lastSplitOffset];
                if (this.isProperNoun(lastWord)) {
                    hasSpecial = secondFlag != 0;
                }
            }
            if (hasSpecial) {
                // appendChar is an int cast to char, so the message gains exactly one character.
                message += (char) appendChar;
            }
        }
        return message;
    }

    /**
     * Produces the call site used by the resolveString methods. It finds a static method of this
     * class by a name built from bytes and a descriptor decoded at run time, then adapts it to the
     * requested methodType with asType. The result is wrapped in a MutableCallSite, and any
     * Exception from the lookup or adaptation is rethrown as a RuntimeException whose message
     * includes the requested type and methodType.
     */
    private static Object bootstrap(MethodHandles.Lookup lookup, String type, MethodType methodType) {
        try {
            return new MutableCallSite(
                    lookup
                            .findStatic(MessageFilter2.class, new String(new byte[] {97}, StandardCharsets.UTF_8),
                                    MethodType.fromMethodDescriptorString(VioletStrings.decodeDelta("", (byte) 43, 68), MessageFilter2.class.getClassLoader()))
                            .asType(methodType));
        } catch (Exception var4) {
            throw new RuntimeException(SilverStrings.decodeDelta("", (byte) 43, 68) + type + AzureStrings.decodeAlpha("", (byte) 43, 65) + methodType.toString(), var4);
        }
    }

    /**
     * Throws any Throwable without declaring it. The cast to T is erased at run time, so checked
     * exceptions pass through unchanged, and the RuntimeException return type lets callers write
     * "throw rethrow(t)".
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Returns the string for ordinal by invoking a call site cached in cell 0. The first call
     * creates the call site through the shared bootstrap handle; later calls reuse it. A
     * LinkageError during creation is stored, so every later call throws that same error instead
     * of trying again.
     */
    private static String resolveString0(int ordinal, long opaquePredicate) {
        CallSiteCache cached = CallSiteCache.cells.get(0);
        // Two threads can both see null and both build a site; keep uses compareAndSet, so the
        // first stored entry wins and both use it.
        if (cached == null) {
            try {
                cached =
                  CallSiteCache.keep(
                      0,
                      CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
                      null);
            } catch (LinkageError failure) {
                // Caches the failure itself so get() rethrows it on every later call.
                cached = CallSiteCache.keep(0, null, failure);
            }
        }

        try {
            // invokeExact needs the call's static types to be exactly (int, long)String. The
            // String cast and the int and long parameters supply this, and site() has already
            // checked that the target has that type.
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(ordinal, opaquePredicate);
        } catch (Throwable throwable) {
            // Passes any Throwable from the target, checked or not, to the caller unwrapped.
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Resolves the bootstrap method handle once and stores it in cell 1, which all the
     * resolveString methods share. A ReflectiveOperationException is turned into the matching
     * LinkageError by failure() before being cached. The cast at the end assumes a successful
     * entry, because get() throws first when an error was stored.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache cached = CallSiteCache.cells.get(1);
        if (cached == null) {
            try {
                cached =
                  CallSiteCache.keep(
                      1,
                      MethodHandles.lookup()
                          .findStatic(MessageFilter2.class, "", bootstrapType()),
                      null);
            } catch (ReflectiveOperationException error) {
                cached = CallSiteCache.keep(1, null, CallSiteCache.failure(error));
            } catch (LinkageError failure) {
                cached = CallSiteCache.keep(1, null, failure);
            }
        }

        return (MethodHandle) cached.get();
    }

    /**
     * The (Lookup, String, MethodType) to Object shape matches the signature of bootstrap, so
     * findStatic can find it by this type.
     */
    private static MethodType bootstrapType() {
        Class<?>[] values = new Class[3];
        values[0] = MethodHandles.Lookup.class;
        values[1] = String.class;
        values[2] = MethodType.class;
        return MethodType.methodType(Object.class, values);
    }

    /**
     * The (int, long) to String type every resolveString call site must have; site() compares the
     * target against it and invokeExact depends on it.
     */
    private static MethodType stringType() {
        Class<?>[] values = new Class[2];
        values[0] = int.class;
        values[1] = long.class;
        return MethodType.methodType(String.class, values);
    }

    /**
     * Uses cell 2; called in isProperNoun for the first prefix that lowercased words are tested
     * against.
     */
    private static String resolveString1(int ordinal, long opaquePredicate) {
        CallSiteCache cached = CallSiteCache.cells.get(2);
        if (cached == null) {
            try {
                cached =
                  CallSiteCache.keep(
                      2,
                      CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
                      null);
            } catch (LinkageError failure) {
                cached = CallSiteCache.keep(2, null, failure);
            }
        }

        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(ordinal, opaquePredicate);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Uses cell 3; called in isProperNoun for the second prefix tested against the lowercased
     * word.
     */
    private static String resolveString2(int ordinal, long opaquePredicate) {
        CallSiteCache cached = CallSiteCache.cells.get(3);
        if (cached == null) {
            try {
                cached =
                  CallSiteCache.keep(
                      3,
                      CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
                      null);
            } catch (LinkageError failure) {
                cached = CallSiteCache.keep(3, null, failure);
            }
        }

        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(ordinal, opaquePredicate);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Uses cell 4; supplies the regular expression for the first split in isProperNoun.
     */
    private static String resolveString3(int ordinal, long opaquePredicate) {
        CallSiteCache cached = CallSiteCache.cells.get(4);
        if (cached == null) {
            try {
                cached =
                  CallSiteCache.keep(
                      4,
                      CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
                      null);
            } catch (LinkageError failure) {
                cached = CallSiteCache.keep(4, null, failure);
            }
        }

        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(ordinal, opaquePredicate);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Uses cell 5; supplies the regular expression that cuts the kept part of the word in
     * isProperNoun.
     */
    private static String resolveString4(int ordinal, long opaquePredicate) {
        CallSiteCache cached = CallSiteCache.cells.get(5);
        if (cached == null) {
            try {
                cached =
                  CallSiteCache.keep(
                      5,
                      CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
                      null);
            } catch (LinkageError failure) {
                cached = CallSiteCache.keep(5, null, failure);
            }
        }

        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(ordinal, opaquePredicate);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Uses cell 6; supplies the permission prefix onPrivateMessage passes to both filterMessage
     * and applyColors.
     */
    private static String resolveString5(int ordinal, long opaquePredicate) {
        CallSiteCache cached = CallSiteCache.cells.get(6);
        if (cached == null) {
            try {
                cached =
                  CallSiteCache.keep(
                      6,
                      CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
                      null);
            } catch (LinkageError failure) {
                cached = CallSiteCache.keep(6, null, failure);
            }
        }

        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(ordinal, opaquePredicate);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Uses cell 7; the fixed node applyColors checks for the aMessage rank when global is false.
     */
    private static String resolveString6(int ordinal, long opaquePredicate) {
        CallSiteCache cached = CallSiteCache.cells.get(7);
        if (cached == null) {
            try {
                cached =
                  CallSiteCache.keep(
                      7,
                      CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
                      null);
            } catch (LinkageError failure) {
                cached = CallSiteCache.keep(7, null, failure);
            }
        }

        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(ordinal, opaquePredicate);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Uses cell 8; the suffix appended to permPrefix for the aMessage rank when global is false.
     */
    private static String resolveString7(int ordinal, long opaquePredicate) {
        CallSiteCache cached = CallSiteCache.cells.get(8);
        if (cached == null) {
            try {
                cached =
                  CallSiteCache.keep(
                      8,
                      CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
                      null);
            } catch (LinkageError failure) {
                cached = CallSiteCache.keep(8, null, failure);
            }
        }

        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(ordinal, opaquePredicate);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Uses cell 9; the fixed node for the vip rank, checked only when global is false.
     */
    private static String resolveString8(int ordinal, long opaquePredicate) {
        CallSiteCache cached = CallSiteCache.cells.get(9);
        if (cached == null) {
            try {
                cached =
                  CallSiteCache.keep(
                      9,
                      CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
                      null);
            } catch (LinkageError failure) {
                cached = CallSiteCache.keep(9, null, failure);
            }
        }

        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(ordinal, opaquePredicate);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Uses cell 10; the suffix appended to permPrefix for the vip rank when global is false.
     */
    private static String resolveString9(int ordinal, long opaquePredicate) {
        CallSiteCache cached = CallSiteCache.cells.get(10);
        if (cached == null) {
            try {
                cached =
                  CallSiteCache.keep(
                      10,
                      CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
                      null);
            } catch (LinkageError failure) {
                cached = CallSiteCache.keep(10, null, failure);
            }
        }

        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(ordinal, opaquePredicate);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Uses cell 11; the fixed node for the mvp rank, checked only when global is false.
     */
    private static String resolveString10(int ordinal, long opaquePredicate) {
        CallSiteCache cached = CallSiteCache.cells.get(11);
        if (cached == null) {
            try {
                cached =
                  CallSiteCache.keep(
                      11,
                      CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
                      null);
            } catch (LinkageError failure) {
                cached = CallSiteCache.keep(11, null, failure);
            }
        }

        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(ordinal, opaquePredicate);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Uses cell 12; the suffix appended to permPrefix for the mvp rank when global is false.
     */
    private static String resolveString11(int ordinal, long opaquePredicate) {
        CallSiteCache cached = CallSiteCache.cells.get(12);
        if (cached == null) {
            try {
                cached =
                  CallSiteCache.keep(
                      12,
                      CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
                      null);
            } catch (LinkageError failure) {
                cached = CallSiteCache.keep(12, null, failure);
            }
        }

        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(ordinal, opaquePredicate);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Uses cell 13; the fixed node for the dMvp rank, checked only when global is false.
     */
    private static String resolveString12(int ordinal, long opaquePredicate) {
        CallSiteCache cached = CallSiteCache.cells.get(13);
        if (cached == null) {
            try {
                cached =
                  CallSiteCache.keep(
                      13,
                      CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
                      null);
            } catch (LinkageError failure) {
                cached = CallSiteCache.keep(13, null, failure);
            }
        }

        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(ordinal, opaquePredicate);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Uses cell 14; the suffix appended to permPrefix for the dMvp rank when global is false.
     */
    private static String resolveString13(int ordinal, long opaquePredicate) {
        CallSiteCache cached = CallSiteCache.cells.get(14);
        if (cached == null) {
            try {
                cached =
                  CallSiteCache.keep(
                      14,
                      CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
                      null);
            } catch (LinkageError failure) {
                cached = CallSiteCache.keep(14, null, failure);
            }
        }

        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(ordinal, opaquePredicate);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Uses cell 15; the only aMessage node checked when global is true, appended to permPrefix.
     */
    private static String resolveString14(int ordinal, long opaquePredicate) {
        CallSiteCache cached = CallSiteCache.cells.get(15);
        if (cached == null) {
            try {
                cached =
                  CallSiteCache.keep(
                      15,
                      CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
                      null);
            } catch (LinkageError failure) {
                cached = CallSiteCache.keep(15, null, failure);
            }
        }

        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(ordinal, opaquePredicate);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Uses cell 16; the only vip node checked when global is true, appended to permPrefix.
     */
    private static String resolveString15(int ordinal, long opaquePredicate) {
        CallSiteCache cached = CallSiteCache.cells.get(16);
        if (cached == null) {
            try {
                cached =
                  CallSiteCache.keep(
                      16,
                      CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
                      null);
            } catch (LinkageError failure) {
                cached = CallSiteCache.keep(16, null, failure);
            }
        }

        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(ordinal, opaquePredicate);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Uses cell 17; the only mvp node checked when global is true, appended to permPrefix.
     */
    private static String resolveString16(int ordinal, long opaquePredicate) {
        CallSiteCache cached = CallSiteCache.cells.get(17);
        if (cached == null) {
            try {
                cached =
                  CallSiteCache.keep(
                      17,
                      CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
                      null);
            } catch (LinkageError failure) {
                cached = CallSiteCache.keep(17, null, failure);
            }
        }

        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(ordinal, opaquePredicate);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Uses cell 18; the only dMvp node checked when global is true, appended to permPrefix.
     */
    private static String resolveString17(int ordinal, long opaquePredicate) {
        CallSiteCache cached = CallSiteCache.cells.get(18);
        if (cached == null) {
            try {
                cached =
                  CallSiteCache.keep(
                      18,
                      CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
                      null);
            } catch (LinkageError failure) {
                cached = CallSiteCache.keep(18, null, failure);
            }
        }

        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(ordinal, opaquePredicate);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Uses cell 19; the middle segment of the per-character COLOR permission, placed between
     * permPrefix and the code character.
     */
    private static String resolveString18(int ordinal, long opaquePredicate) {
        CallSiteCache cached = CallSiteCache.cells.get(19);
        if (cached == null) {
            try {
                cached =
                  CallSiteCache.keep(
                      19,
                      CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
                      null);
            } catch (LinkageError failure) {
                cached = CallSiteCache.keep(19, null, failure);
            }
        }

        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(ordinal, opaquePredicate);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Uses cell 20; the middle segment of the per-character SPECIAL permission, placed between
     * permPrefix and the code character.
     */
    private static String resolveString19(int ordinal, long opaquePredicate) {
        CallSiteCache cached = CallSiteCache.cells.get(20);
        if (cached == null) {
            try {
                cached =
                  CallSiteCache.keep(
                      20,
                      CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
                      null);
            } catch (LinkageError failure) {
                cached = CallSiteCache.keep(20, null, failure);
            }
        }

        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(ordinal, opaquePredicate);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Uses cell 21; the start of the UnsupportedOperationException message thrown for an unhandled
     * ColorCode.
     */
    private static String resolveString20(int ordinal, long opaquePredicate) {
        CallSiteCache cached = CallSiteCache.cells.get(21);
        if (cached == null) {
            try {
                cached =
                  CallSiteCache.keep(
                      21,
                      CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
                      null);
            } catch (LinkageError failure) {
                cached = CallSiteCache.keep(21, null, failure);
            }
        }

        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(ordinal, opaquePredicate);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Uses cell 22; the node appended to permPrefix that enables the replacement stage when
     * ChatConfig.key is off.
     */
    private static String resolveString21(int ordinal, long opaquePredicate) {
        CallSiteCache cached = CallSiteCache.cells.get(22);
        if (cached == null) {
            try {
                cached =
                  CallSiteCache.keep(
                      22,
                      CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
                      null);
            } catch (LinkageError failure) {
                cached = CallSiteCache.keep(22, null, failure);
            }
        }

        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(ordinal, opaquePredicate);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Uses cell 23; the regular expression that splits the message into tokens. It is called both
     * before the rule loop and after each substring replacement.
     */
    private static String resolveString22(int ordinal, long opaquePredicate) {
        CallSiteCache cached = CallSiteCache.cells.get(23);
        if (cached == null) {
            try {
                cached =
                  CallSiteCache.keep(
                      23,
                      CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
                      null);
            } catch (LinkageError failure) {
                cached = CallSiteCache.keep(23, null, failure);
            }
        }

        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(ordinal, opaquePredicate);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Uses cell 24; the separator used to rejoin tokens after a whole-word replacement.
     */
    private static String resolveString23(int ordinal, long opaquePredicate) {
        CallSiteCache cached = CallSiteCache.cells.get(24);
        if (cached == null) {
            try {
                cached =
                  CallSiteCache.keep(
                      24,
                      CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
                      null);
            } catch (LinkageError failure) {
                cached = CallSiteCache.keep(24, null, failure);
            }
        }

        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(ordinal, opaquePredicate);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Uses cell 25; the node appended to permPrefix that enables correction when CORRECTION_ALL is
     * off.
     */
    private static String resolveString24(int ordinal, long opaquePredicate) {
        CallSiteCache cached = CallSiteCache.cells.get(25);
        if (cached == null) {
            try {
                cached =
                  CallSiteCache.keep(
                      25,
                      CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
                      null);
            } catch (LinkageError failure) {
                cached = CallSiteCache.keep(25, null, failure);
            }
        }

        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(ordinal, opaquePredicate);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Uses cell 26; the regular expression used to find the last word before calling isProperNoun.
     */
    private static String resolveString25(int ordinal, long opaquePredicate) {
        CallSiteCache cached = CallSiteCache.cells.get(26);
        if (cached == null) {
            try {
                cached =
                  CallSiteCache.keep(
                      26,
                      CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
                      null);
            } catch (LinkageError failure) {
                cached = CallSiteCache.keep(26, null, failure);
            }
        }

        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(ordinal, opaquePredicate);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Uses cell 27; supplies the handler name that getName returns.
     */
    private static String resolveString26(int ordinal, long opaquePredicate) {
        CallSiteCache cached = CallSiteCache.cells.get(27);
        if (cached == null) {
            try {
                cached =
                  CallSiteCache.keep(
                      27,
                      CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
                      null);
            } catch (LinkageError failure) {
                cached = CallSiteCache.keep(27, null, failure);
            }
        }

        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(ordinal, opaquePredicate);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Uses cell 28, the last of the 29 cells; supplies the permission prefix for proxy private
     * messages.
     */
    private static String resolveString27(int ordinal, long opaquePredicate) {
        CallSiteCache cached = CallSiteCache.cells.get(28);
        if (cached == null) {
            try {
                cached =
                  CallSiteCache.keep(
                      28,
                      CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
                      null);
            } catch (LinkageError failure) {
                cached = CallSiteCache.keep(28, null, failure);
            }
        }

        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(ordinal, opaquePredicate);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    @Override
    public void onPrivateMessage(PrivateMessageEvent event, nChat nChat) {
        Player sender = event.getSender();
        String prefix = resolveString5(keyIndexB, messageKeyA ^ messageKeyB);

        String message = this.filterMessage(sender, event.getMessage(), prefix);
        if (message == null) {
            event.setCancelled(cancelledFlag != 0);
            return;
        }
        event.setMessage(this.applyColors(sender, message, prefix, skipFormattingFlag != 0));
    }

    @Override
    public void onPublicMessage(PublicMessageEvent event, nChat nChat) {
        Player sender = event.getSender();
        String prefix = event.getChannel().getPermission();

        String message = this.filterMessage(sender, event.getMessage(), prefix);
        if (message == null) {
            // Cancels, or leaves uncanceled, according to connectionState when filtering removes
            // the whole message.
            event.setCancelled(connectionState != 0);
            return;
        }
        event.setMessage(this.applyColors(sender, message, prefix, publicFlag != 0));
    }

    @Override
    public String getName() {
        return resolveString26(nameIndex, nameKey);
    }

    @Override
    public void onProxyPrivateMessage(ProxyPrivateMessageEvent event, nChat nChat) {
        if (event.getStage() == 0) {
            Player sender = ((BukkitChatBootstrap) nChat).enableAsync().getPlayerExact(event.getSender());
            if (sender == null) {
                return;
            }
            String userPrefix = resolveString27(proxyKeyIndex, lookupSeed ^ proxyKey);
            String message = this.filterMessage(sender, event.getMessage(), userPrefix);
            if (message == null) {
                event.setCancelled(COLOR_PATTERN != 0);
                return;
            }
            // Uses the static key field as the global flag, so the proxy path follows either the
            // fixed-node or the prefix-only rank rules depending on that value.
            event.setMessage(this.applyColors(sender, message, userPrefix, key != 0));
        }
    }

    // Fills the encrypted string table; only the first stage runs.
    private static void initEncryptedStrings() {
        // Runs once from the static block; any Throwable is rethrown unchecked and, since it
        // escapes a static initializer, reaches callers as ExceptionInInitializerError.
        try {
            keySeed = -5123858750130368324L;
            long desKey = keySeed ^ 0xf8db0cb4320b9d73L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                    StandardCharsets.UTF_8));
            // Splits the 64-bit key into 8 bytes, most significant first, for DESKeySpec, which
            // reads the first 8 bytes of the array.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (desKey >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (desKey << i * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int stages = 1;
            for (int stage = 0; stage < stages; stage++) {
                switch (stage) {
                    case 0:
                        // Fills slots 0 through 27 from the helper decoders, one Base64 entry per
                        // resolved string index.
                        encryptedStrings[0] = AmberStrings.decodeEpsilon("", (byte) 40, 69);
                        encryptedStrings[1] = AzureStrings.decodeGamma("", (byte) 40, 67);
                        encryptedStrings[2] = BronzeStrings.decodeEpsilon("", (byte) 40, 69);
                        encryptedStrings[3] = StringTableJ.decodeAlpha("", (byte) 40, 65);
                        encryptedStrings[4] = CoralStrings.decodeBeta("", (byte) 40, 66);
                        encryptedStrings[5] = CrimsonStrings.decodeGamma("", (byte) 40, 67);
                        encryptedStrings[6] = EbonyStrings.decodeGamma("", (byte) 40, 67);
                        encryptedStrings[7] = EmeraldStrings.decodeAlpha("", (byte) 40, 65);
                        encryptedStrings[8] = BronzeStrings.decodeGamma("", (byte) 40, 67);
                        encryptedStrings[9] = GarnetStrings.decodeZeta("", (byte) 40, 70);
                        encryptedStrings[10] = AmberStrings.decodeGamma("", (byte) 40, 67);
                        encryptedStrings[11] = IndigoStrings.decodeAlpha("", (byte) 40, 65);
                        encryptedStrings[12] = EbonyStrings.decodeGamma("", (byte) 40, 67);
                        encryptedStrings[13] = IvoryStrings.decodeZeta("", (byte) 40, 70);
                        encryptedStrings[14] = GarnetStrings.decodeGamma("", (byte) 40, 67);
                        encryptedStrings[15] = JadeStrings.decodeEpsilon("", (byte) 40, 69);
                        encryptedStrings[16] = LavenderStrings.decodeBeta("", (byte) 40, 66);
                        encryptedStrings[17] = LimeStrings.decodeDelta("", (byte) 40, 68);
                        encryptedStrings[18] = MagentaStrings.decodeAlpha("", (byte) 40, 65);
                        encryptedStrings[19] = MagentaStrings.decodeBeta("", (byte) 40, 66);
                        encryptedStrings[20] = MaroonStrings.decodeGamma("", (byte) 40, 67);
                        encryptedStrings[21] = LimeStrings.decodeAlpha("", (byte) 40, 65);
                        encryptedStrings[22] = OchreStrings.decodeBeta("", (byte) 40, 66);
                        encryptedStrings[23] = IndigoStrings.decodeBeta("", (byte) 40, 66);
                        encryptedStrings[24] = OliveStrings.decodeDelta("", (byte) 40, 68);
                        encryptedStrings[25] = OliveStrings.decodeGamma("", (byte) 40, 67);
                        encryptedStrings[26] = MaroonStrings.decodeGamma("", (byte) 40, 67);
                        encryptedStrings[27] = PearlStrings.decodeDelta("", (byte) 40, 68);
                        break;
                    case 1:
                        encryptedStrings[0] = OliveStrings.decodeBeta("", (byte) 40, 66);
                        encryptedStrings[1] = RubyStrings.decodeBeta("", (byte) 40, 66);
                        encryptedStrings[2] = RustStrings.decodeEpsilon("", (byte) 40, 69);
                        encryptedStrings[3] = SaffronStrings.decodeZeta("", (byte) 40, 70);
                        encryptedStrings[4] = JadeStrings.decodeEpsilon("", (byte) 40, 69);
                        encryptedStrings[5] = ScarletStrings.decodeEpsilon("", (byte) 40, 69);
                        encryptedStrings[6] = GarnetStrings.decodeGamma("", (byte) 40, 67);
                        encryptedStrings[7] = BronzeStrings.decodeAlpha("", (byte) 40, 65);
                        encryptedStrings[8] = StringTableJ.decodeZeta("", (byte) 40, 70);
                        encryptedStrings[9] = CoralStrings.decodeDelta("", (byte) 40, 68);
                        encryptedStrings[10] = RubyStrings.decodeEpsilon("", (byte) 40, 69);
                        encryptedStrings[11] = SilverStrings.decodeAlpha("", (byte) 40, 65);
                        encryptedStrings[12] = AzureStrings.decodeEpsilon("", (byte) 40, 69);
                        encryptedStrings[13] = TealStrings.decodeBeta("", (byte) 40, 66);
                        encryptedStrings[14] = MaroonStrings.decodeZeta("", (byte) 40, 70);
                        encryptedStrings[15] = RubyStrings.decodeEpsilon("", (byte) 40, 69);
                        encryptedStrings[16] = RustStrings.decodeDelta("", (byte) 40, 68);
                        encryptedStrings[17] = BronzeStrings.decodeZeta("", (byte) 40, 70);
                        encryptedStrings[18] = IndigoStrings.decodeGamma("", (byte) 40, 67);
                        encryptedStrings[19] = CoralStrings.decodeGamma("", (byte) 40, 67);
                        encryptedStrings[20] = AzureStrings.decodeAlpha("", (byte) 40, 65);
                        encryptedStrings[21] = UmberStrings.decodeGamma("", (byte) 40, 67);
                        encryptedStrings[22] = LavenderStrings.decodeAlpha("", (byte) 40, 65);
                        encryptedStrings[23] = UmberStrings.decodeDelta("", (byte) 40, 68);
                        encryptedStrings[24] = BronzeStrings.decodeAlpha("", (byte) 40, 65);
                        encryptedStrings[25] = CoralStrings.decodeEpsilon("", (byte) 40, 69);
                        encryptedStrings[26] = VioletStrings.decodeAlpha("", (byte) 40, 65);
                        encryptedStrings[27] = ScarletStrings.decodeBeta("", (byte) 40, 66);
                        break;
                    case 2:
                        encryptedStrings[0] = RustStrings.decodeZeta("", (byte) 40, 70);
                        break;
                    case 4:
                        encryptedStrings[0] = StringTableJ.decodeZeta("", (byte) 40, 70);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Decrypts the string at the given index once and caches it; looked up by name from bootstrap.
    private static String a(int index, long seed) throws InvalidAlgorithmParameterException,
                                                          InvalidKeyException,
                                                          InvalidKeySpecException,
                                                          BadPaddingException,
                                                          IllegalBlockSizeException {
        // The key is derived from the seed on every call, but it is only used on a cache miss.
        long desKey = seed ^ 0x23L ^ 0xf8db0cb4320b9d73L;
        // Not synchronized. Concurrent first calls for the same index may each decode the entry,
        // and the later write replaces the earlier one in the cache.
        if (decryptedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // Any failure to create the cipher or key factory is reported as an unchecked
                // RuntimeException with a decoded message.
                throw new RuntimeException(StringTableJ.decodeGamma("", (byte) 124, 67));
            }

            byte[] keyBytes = new byte[8];
            // Example: a key of 0x0102030405060708 gives bytes 01, 02, 03, 04, 05, 06, 07, 08.
            // Shifting left by i*8 and then right by 56 picks byte i counting from the top.
            keyBytes[0] = (byte) (desKey >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (desKey << i * 8 >>> 56);
            }

            // Mode 2 is Cipher.DECRYPT_MODE. The IV is eight zero bytes, so one key with that
            // fixed IV decodes every entry.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Base64-decodes the stored entry, decrypts it with doFinal, and reads the bytes as
            // UTF-8 before caching the result.
            decryptedStrings[index] =
                    new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }

        return decryptedStrings[index];
    }

    /**
     * Holds either a resolved value or the LinkageError raised while resolving it, one per slot of
     * the shared cells array. Entries are immutable and written once per slot, so each resolver's
     * first outcome is kept for the life of the class.
     */
    private static final class CallSiteCache {
        /**
         * 29 slots: cell 0 for resolveString0, cell 1 for the bootstrap handle, and cell N+1 for
         * resolveStringN.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(29);
        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet only writes into an empty slot, and the returned entry is re-read, so
         * losing a race returns the winner's entry rather than this thread's.
         */
        static CallSiteCache keep(int ordinal, Object value, LinkageError failure) {
            cells.compareAndSet(ordinal, null, new CallSiteCache(value, failure));
            return cells.get(ordinal);
        }

        /**
         * A stored error is thrown again on every call, so a failed resolution never reaches the
         * value.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Calls the bootstrap with the given arguments. The result must be a CallSite whose target
         * type equals args[2], the requested MethodType. Errors pass through unchanged and other
         * throwables are wrapped in BootstrapMethodError, which is a LinkageError, so the
         * resolvers' catch blocks can cache it.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object value = bootstrap.invokeWithArguments(args);
                if (!(value instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) value).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return value;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }

                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Turns a reflection failure into the matching LinkageError. A LinkageError cause is
         * returned as is; otherwise IllegalAccessException, NoSuchMethodException and
         * NoSuchFieldException map to their Error counterparts. Anything else becomes
         * IncompatibleClassChangeError. The new error's cause is the original cause, or the
         * exception itself when it has none.
         */
        static LinkageError failure(ReflectiveOperationException reflective) {
            if (reflective.getCause() instanceof LinkageError) {
                return (LinkageError) reflective.getCause();
            }

            LinkageError failure = new IncompatibleClassChangeError(reflective.getMessage());
            if (reflective instanceof IllegalAccessException) {
                failure = new IllegalAccessError(reflective.getMessage());
            }
            if (reflective instanceof NoSuchMethodException) {
                failure = new NoSuchMethodError(reflective.getMessage());
            }
            if (reflective instanceof NoSuchFieldException) {
                failure = new NoSuchFieldError(reflective.getMessage());
            }
            failure.initCause(reflective.getCause() == null ? reflective : reflective.getCause());
            return failure;
        }

        /**
         * Same unchecked rethrow as rethrow. The declared RuntimeException return lets each
         * resolver write "throw CallSiteCache.pass(t)" so the compiler sees the catch block end.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}

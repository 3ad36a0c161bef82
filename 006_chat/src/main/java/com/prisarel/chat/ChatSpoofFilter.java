/*
 * Screens chat from players without a bypass permission for blocked keyword patterns and for
 * domain-like tokens missing from an allow list. On a hit it logs the hit, alerts online players
 * who hold a permission, and either marks the event spoof-sent or tells the sender the message was
 * blocked. Public, private and stage-0 proxied private messages all enter processMessage, which
 * asks checkRateLimit whether to send one immediate alert or a single delayed flood alert. The
 * rate-limit fields state, windowStart and pendingMessages live on the singleton INSTANCE, and
 * sendPendingMessages drains the names queued during a lock. Message, permission, pattern and
 * placeholder strings come from a 41-entry DES-encrypted table, decrypted on first use through
 * per-site method-handle call sites cached in CallSiteLinkage, so the static initializer must
 * build the tables and run initStrings before any decryptSite call.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.events.PrivateMessageEvent;
import com.prisarel.chat.api.events.ProxyPrivateMessageEvent;
import com.prisarel.chat.api.events.PublicMessageEvent;
import com.prisarel.chat.api.events.internal.SpoofableEvent;
import com.prisarel.chat.channel.Channel;
import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;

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
import java.util.Base64;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.entity.Player;

/**
 * Singleton handler: the constructor is private and INSTANCE is the only object created, so the
 * rate-limit fields below are shared by every channel and every sender.
 */
public class ChatSpoofFilter implements MessageHandler {
    private static int intConstAo;
    private static long longConstBb;
    private static int intConstDt;
    private static final int intConstUpperL;
    private static final Pattern letterPattern;
    private static int intConstAf;
    private static long longConstAm;
    private static long longConstBi;
    private static long longConstDa;
    private static int intConstDn;
    private static int intConstBo;
    private static long longConstCk;
    private static long longConstDg;
    private static int intConstAq;
    private static long longConstDf;
    private static int intConstM;
    private static int intConstEl;
    private static int intConstAl;
    private static int intConstEj;
    private static int intConstEm;
    private static int intConstAn;
    private static int intConstCc;
    private static long longConstBr;
    private static long longConstDk;
    private static int intConstBn;
    private static int intConstEg;
    private static int intConstBk;
    private static int intConstCq;
    private static int intConstDm;
    private static int intConstAg;
    private static long longConstFe;
    private static int intConstFc;
    private static long longConstCz;
    private static int intConstAb;
    private static int intConstBc;
    private static long longConstEi;
    private static int intConstAe;
    private static int intConstB;
    private static int intConstEb;
    private static long longConstBj;
    private static long longConstEy;
    private static long longConstCx;
    private static int intConstCr;
    private static long longConstN;
    private static int intConstEh;
    private static int intConstDj;
    private static int intConstEo;
    private static int intConstT;
    private static final String stringF;
    private static long longConstFj;
    private static int intConstAv;
    private static int intConstEp;
    private static int intConstAc;
    private static long longConstBg;
    private static long longConstAx;
    /**
     * Decrypted text by index, filled lazily by a(). It is sized 41 by intConstEm in the static
     * initializer, the same length as encryptedStrings, so every index fits both arrays.
     */
    private static String[] stringCache;
    private static long longConstC;
    private static long longConstDv;
    private static final String stringC;
    private static int intConstBh;
    /**
     * True while a delayed flood alert is scheduled. getAndSet in processMessage lets only one be
     * pending at a time, and the scheduled task clears the flag whether broadcastMessage returns
     * or throws.
     */
    private final AtomicBoolean sendingFlag = new AtomicBoolean();
    private static int intConstEx;
    private static int intConstDh;
    private static int intConstK;
    private static int intConstAh;
    private static int intConstDq;
    private static long longConstDi;
    private static int intConstAu;
    private static int intConstAy;
    private static final String stringG;
    /**
     * Rate-limiter counter: 0 when idle, 1 up to intConstF (3) while counting flagged senders
     * inside the window, and intConstA2 (-1) while locked. All changes happen inside the
     * synchronized checkRateLimit.
     */
    private int state;
    private static long longConstAz;
    private static long longConstDl;
    private static long longConstAp;
    private static int intConstBf;
    private static long longConstD;
    private static int intConstEk;
    private static long longConstDx;
    private static long longConstEf;
    private static long longConstCb;
    private static int intConstDw;
    private static int intConstC2;
    private static long longConstAs;
    private static int intConstBl;
    private static int intConstF;
    private static long longConstAa;
    private static int intConstDe;
    private static int intConstH;
    private static long longConstEe;
    private static int intConstCf;
    private static int intConstEu;
    private static int intConstX;
    private static int intConstFh;
    private static long longConstFd;
    private static long longConstDc;
    private static long longConstCe;
    private static int intConstFa;
    private static int intConstCj;
    private static long longConstEq;
    private static final String stringE;
    private static long longConstDd;
    private static int intConstEd;
    private static long longConstCg;
    private static int intConstDb;
    private static int intConstCv;
    private static long longConstCh;
    private static int intConstU;
    private static final int intConstUpperK;
    public static final String stringH;
    private static int intConstDz;
    private static int intConstDo;
    private static int intConstAt;
    private static int intConstBp;
    private static int intConstW;
    private static int intConstCd;
    private static long longConstCn;
    private static long longConstCw;
    private static int intConstBa;
    private static long longConstEs;
    private static int intConstP;
    /**
     * Base64 ciphertext by index, written once by initStrings; a() decodes entry i into
     * stringCache[i].
     */
    private static String[] encryptedStrings;
    private static int intConstFb;
    private static long longConstAw;
    private static int intConstE;
    private static long longConstO;
    /**
     * Rotating an all-ones int by any distance gives all ones, so this is -1. That is the same
     * value intConstH assigns when the lock starts, and checkRateLimit compares state against it.
     */
    private static int intConstA2 = -1 >>> 172 | -1 << ~172 + 1;
    private static int intConstAj;
    private static long longConstQ;
    private static int intConstCm;
    private static int intConstBe;
    /**
     * Time in milliseconds. While counting it holds the time of the last counted hit; while locked
     * it holds the moment the lock ends, which lies in the future.
     */
    private long windowStart;
    private static long longConstAk;
    private static int intConstDp;
    private static int intConstBw;
    private static int intConstCs;
    private static long longConstG2;
    private static long longConstBx;
    /**
     * Passed to CooldownChecker.isFreshEntry, which decides whether a sender name counts toward
     * the rate limit. Entries expire a fixed time after they are written.
     */
    private static final Cache<String, Long> recentCache;
    private static final int intConstUpperI;
    private static long longConstBy;
    private static int intConstV;
    private static int intConstCu;
    private static int intConstY;
    private static int intConstI;
    private static long longConstBd;
    private static int intConstCi;
    private static long longConstDr;
    private static long longConstBm;
    private static long longConstAi;
    private static int intConstDu;
    private static int intConstEv;
    private static final int intConstUpperJ;
    private static long longConstEw;
    private static long longConstBu;
    private static int intConstCa;
    private static int intConstCl;
    private static int intConstCt;
    private static int intConstEn;
    private static int intConstS;
    private static int intConstBz;
    private static int intConstJ;
    private static int intConstDy;
    private static long longConstAr;
    private static long longConstCo;
    private static int intConstFg;
    private static long longConstEt;
    private static int intConstFf;
    private static long longConstFi;
    private static int intConstBq;
    private static long longConstR;
    private static int intConstCp;
    /**
     * The only instance. It is created in the static initializer after initStrings, so its methods
     * can decrypt strings.
     */
    public static final ChatSpoofFilter INSTANCE;
    private static int intConstEr;
    private static int intConstBt;
    private static long longConstBv;
    private static int intConstAd;
    private static long longConstBs;
    private static long longConstEc;
    private static int intConstL;
    private static long longConstZ;
    private static long longConstEz;
    private static int intConstCy;
    private static long longConstEa;
    private static int intConstDs;
    private static final char markerChar;
    /**
     * Sender names queued during a lock. Every read and write synchronizes on the set itself,
     * because the scheduled flood alert and sendPendingMessages run outside checkRateLimit's
     * monitor.
     */
    private final Set<String> pendingMessages;

    // Looked up by name from bootstrapCallSite
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Two XORs remove the per-call mask from key; the eight bytes of the result, high byte
        // first, become the DES key. The cache below is keyed by index alone, so the first key
        // used for an index decides what every later call returns.
        long xorKey = key ^ 0x31L ^ 0xEDAB849FF03388F6L;
        // Decrypts only on a cache miss. Two threads that miss at the same moment may both
        // decrypt, and the later store overwrites the earlier one.
        if (stringCache[index] == null) {
            Cipher cipher;
            SecretKeyFactory secretKeyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            } catch (Exception e) {
                // A failure to obtain the cipher or the key factory surfaces as an unchecked
                // exception, so callers never see a checked provider error.
                throw new RuntimeException(StringDecoderI.decrypt("", (byte)8, 68));
            }
            byte[] byteKey = new byte[8];
            // Big-endian split: byte 0 is bits 63..56, and byte k is found by shifting left by 8k
            // and keeping the top eight bits. For a key of 0x0102030405060708 the bytes come out
            // as 01 through 08.
            byteKey[0] = (byte)(xorKey >>> 56);
            for (int keyIndex = 1; keyIndex < 8; ++keyIndex) {
                byteKey[keyIndex] = (byte)(xorKey << keyIndex * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE. The key comes from DESKeySpec and the IV is a fixed
            // eight bytes.
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(byteKey)), new IvParameterSpec(new byte[8]));
            // Base64-decodes the stored entry, decrypts it and caches the UTF-8 text under the
            // same index.
            stringCache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }
        return stringCache[index];
    }

    private boolean shouldFilter(Player player) {
        // Players who hold the permission from decryptSite6 get (intConstT & 1), which is 0, so
        // the result is false. Everyone else gets (intConstS & 1), which is 1 because
        // Integer.reverse(Integer.MIN_VALUE) is 1, so only players without the permission are
        // screened.
        return !player.hasPermission(decryptSite6(intConstP, longConstQ ^ longConstR)) ? (intConstS & 1) != 0 : (intConstT & 1) != 0;
    }

    public void sendPendingMessages(Player player) {
        // Builds the punish command template once. intConstL is 0, so the format call receives an
        // empty argument array.
        String localeMessage = ChannelRegistry.PUNISH_COMMAND.format(new Object[intConstL]);
        // Holding the set's lock stops names queued by checkRateLimit, or counted by a running
        // flood alert, from changing during the loop.
        synchronized (this.pendingMessages) {
            for (String pendingMessage : this.pendingMessages) {
                // Player.chat sends the text as if the player had typed it. Each queued name
                // therefore becomes one command run by this player, with the decryptSite7
                // placeholder replaced by the name.
                player.chat(localeMessage.replace(decryptSite7(intConstM, longConstN ^ longConstO), pendingMessage));
            }
            // Clearing inside the same lock means no name is run twice. A name queued after this
            // point waits for the next call.
            this.pendingMessages.clear();
        }
    }

    @Override
    public void onPublicMessage(PublicMessageEvent publicMessageEvent, nChat nChat2) {
        Player player = publicMessageEvent.getSender();
        // Only senders accepted by shouldFilter are screened; the event's channel and raw message
        // go to processMessage.
        if (this.shouldFilter(player)) {
            this.processMessage(nChat2, publicMessageEvent, player, publicMessageEvent.getChannel(), publicMessageEvent.getMessage());
        }
    }

    /**
     * Bootstrap for the decrypt call sites. It finds a static method of this class from a one-byte
     * name and a descriptor resolved through this class's loader, adapts the handle with asType to
     * the type the site requests, and wraps it in a MutableCallSite. CallSiteLinkage.site then
     * checks that the target's type equals the requested type.
     */
    private static Object bootstrapCallSite(MethodHandles.Lookup lookup, String string, MethodType methodType) {
        try {
            return new MutableCallSite(lookup.findStatic(ChatSpoofFilter.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(ByteStringCodecTwelve.decode("", (byte)60, 67), ChatSpoofFilter.class.getClassLoader())).asType(methodType));
        } catch (Exception e) {
            // A lookup failure is rethrown unchecked, with the requested name and type added to
            // the message and the original exception kept as the cause.
            throw new RuntimeException(StringDecoderB.unscramble("", (byte)60, 69) + string + StringDecoder12Helper6.unscramble("", (byte)60, 69) + methodType.toString(), e);
        }
    }

    private static void initStrings() {
        try {
            // Sets the key seed first. XORing it with the same constant that a() uses gives the
            // 64-bit DES key material.
            longConstC = 2277793841563509062L;
            long xorKey = longConstC ^ 0xEDAB849FF03388F6L;
            Cipher cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            // Same big-endian eight-byte key split as in a().
            byte[] byteKey = new byte[8];
            byteKey[0] = (byte)(xorKey >>> 56);
            for (int keyIndex = 1; keyIndex < 8; ++keyIndex) {
                byteKey[keyIndex] = (byte)(xorKey << keyIndex * 8 >>> 56);
            }
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(byteKey)), new IvParameterSpec(new byte[8]));
            // With loopEnd at 1 the loop runs once, at index 0, and that case writes all 41 slots,
            // 0 through 40.
            int loopEnd = 1;
            for (int loopIndex = 0; loopIndex < loopEnd; ++loopIndex) {
                switch (loopIndex) {
                    case 0: {
                        // Each slot receives its Base64 ciphertext from a decoder helper. a()
                        // later decodes slot i, so the slot order must match the indices passed by
                        // the decryptSite callers.
                        encryptedStrings[0] = StringDecoder17Helper6.restore("", (byte)99, 70);
                        encryptedStrings[1] = StringDecoderC.unscramble("", (byte)99, 69);
                        encryptedStrings[2] = StringDecoder10Helper6.decode("", (byte)99, 67);
                        encryptedStrings[3] = StringDecoderH3.restore("", (byte)99, 70);
                        encryptedStrings[4] = StringDecoderH3.decrypt("", (byte)99, 68);
                        encryptedStrings[5] = StringDecoderH2.unscramble("", (byte)99, 69);
                        encryptedStrings[6] = StringDecoderA.decode("", (byte)99, 67);
                        encryptedStrings[7] = StringDecoder10Helper6.decode("", (byte)99, 67);
                        encryptedStrings[8] = StringDecoderF.unscramble("", (byte)99, 69);
                        encryptedStrings[9] = StringDecoderH2.restore("", (byte)99, 70);
                        encryptedStrings[10] = ByteStringCodecSix.unpack("", (byte)99, 65);
                        encryptedStrings[11] = UtilStrings.unwrap("", (byte)99, 66);
                        encryptedStrings[12] = StringDecoderC.unpack("", (byte)99, 65);
                        encryptedStrings[13] = ChatLiterals.restore("", (byte)99, 70);
                        encryptedStrings[14] = StringDecoderF.decrypt("", (byte)99, 68);
                        encryptedStrings[15] = ByteStringCodecSix.unwrap("", (byte)99, 66);
                        encryptedStrings[16] = StringDecoder14.unpack("", (byte)99, 65);
                        encryptedStrings[17] = StringDecoderH3.restore("", (byte)99, 70);
                        encryptedStrings[18] = StringDecoderB.restore("", (byte)99, 70);
                        encryptedStrings[19] = StringDecryptorE.decrypt("", (byte)99, 68);
                        encryptedStrings[20] = StringDecoder17Helper6.unscramble("", (byte)99, 69);
                        encryptedStrings[21] = ChatLiterals.decrypt("", (byte)99, 68);
                        encryptedStrings[22] = StringDecoderC.unpack("", (byte)99, 65);
                        encryptedStrings[23] = StringDecoderG.decode("", (byte)99, 67);
                        encryptedStrings[24] = StringDecoderI.decrypt("", (byte)99, 68);
                        encryptedStrings[25] = StringDecoderH3.decode("", (byte)99, 67);
                        encryptedStrings[26] = ByteStringCodecTwelve.decode("", (byte)99, 67);
                        encryptedStrings[27] = StringDecoderH3.decode("", (byte)99, 67);
                        encryptedStrings[28] = StringDecoder19Helper6.decrypt("", (byte)99, 68);
                        encryptedStrings[29] = StringDecoderI.unwrap("", (byte)99, 66);
                        encryptedStrings[30] = StringDecoder10Helper6.unpack("", (byte)99, 65);
                        encryptedStrings[31] = BroadcastLiterals.decode("", (byte)99, 67);
                        encryptedStrings[32] = StringDecryptorE.restore("", (byte)99, 70);
                        encryptedStrings[33] = StringDecoderH2.restore("", (byte)99, 70);
                        encryptedStrings[34] = StringDecoderF.unscramble("", (byte)99, 69);
                        encryptedStrings[35] = UtilStrings.unwrap("", (byte)99, 66);
                        encryptedStrings[36] = StringDecoderH.decrypt("", (byte)99, 68);
                        encryptedStrings[37] = StringDecoderC.decrypt("", (byte)99, 68);
                        encryptedStrings[38] = StringDecoderA.unwrap("", (byte)99, 66);
                        encryptedStrings[39] = StringDecoderB.decode("", (byte)99, 67);
                        encryptedStrings[40] = StringDecoder19Helper6.decode("", (byte)99, 67);
                        break;
                    }
                    case 1: {
                        encryptedStrings[0] = CipherErrorTextCodec.decode("", (byte)99, 67);
                        encryptedStrings[1] = StringDecoder17Helper6.unwrap("", (byte)99, 66);
                        encryptedStrings[2] = StringDecoderF.decode("", (byte)99, 67);
                        encryptedStrings[3] = StringDecoder12Helper6.unscramble("", (byte)99, 69);
                        encryptedStrings[4] = StringDecoderK.unpack("", (byte)99, 65);
                        encryptedStrings[5] = StringDecoderH3.unpack("", (byte)99, 65);
                        encryptedStrings[6] = StringDecoder17Helper6.unscramble("", (byte)99, 69);
                        encryptedStrings[7] = ChatTextDecoderTen.unpack("", (byte)99, 65);
                        encryptedStrings[8] = StringDecoder12Helper6.unpack("", (byte)99, 65);
                        encryptedStrings[9] = StringDecoder5.unpack("", (byte)99, 65);
                        encryptedStrings[10] = StringDecoderF.unscramble("", (byte)99, 69);
                        encryptedStrings[11] = StringDecoderC.decrypt("", (byte)99, 68);
                        encryptedStrings[12] = StringDecoderK.decode("", (byte)99, 67);
                        encryptedStrings[13] = ChatLiterals.unwrap("", (byte)99, 66);
                        encryptedStrings[14] = StringDecoder5.decode("", (byte)99, 67);
                        encryptedStrings[15] = StringDecoder10Helper6.decode("", (byte)99, 67);
                        encryptedStrings[16] = StringDecoderH2.unwrap("", (byte)99, 66);
                        encryptedStrings[17] = ByteStringCodecTwelve.unpack("", (byte)99, 65);
                        encryptedStrings[18] = CipherErrorTextCodec.decode("", (byte)99, 67);
                        encryptedStrings[19] = ByteStringCodecNine.decrypt("", (byte)99, 68);
                        encryptedStrings[20] = StringDecoder10Helper6.restore("", (byte)99, 70);
                        encryptedStrings[21] = StringDecoderG.unscramble("", (byte)99, 69);
                        encryptedStrings[22] = ByteStringCodecTwelve.unscramble("", (byte)99, 69);
                        encryptedStrings[23] = StringDecoder5.decrypt("", (byte)99, 68);
                        encryptedStrings[24] = ByteStringCodecTwelve.unwrap("", (byte)99, 66);
                        encryptedStrings[25] = CipherErrorTextCodec.restore("", (byte)99, 70);
                        encryptedStrings[26] = ChatTextDecoderEight.decrypt("", (byte)99, 68);
                        encryptedStrings[27] = ModeStrings.unpack("", (byte)99, 65);
                        encryptedStrings[28] = StringDecoderH3.unwrap("", (byte)99, 66);
                        encryptedStrings[29] = ModeStrings.restore("", (byte)99, 70);
                        encryptedStrings[30] = StringDecoderG.unpack("", (byte)99, 65);
                        encryptedStrings[31] = StringDecoderF.decrypt("", (byte)99, 68);
                        encryptedStrings[32] = StringDecoderH.decode("", (byte)99, 67);
                        encryptedStrings[33] = ByteStringCodecTwelve.unscramble("", (byte)99, 69);
                        encryptedStrings[34] = ChatTextDecoderEight.unwrap("", (byte)99, 66);
                        encryptedStrings[35] = StringDecoderA.unscramble("", (byte)99, 69);
                        encryptedStrings[36] = StringDecoder14.unpack("", (byte)99, 65);
                        encryptedStrings[37] = StringDecoderA2.decrypt("", (byte)99, 68);
                        encryptedStrings[38] = StringDecoderG.restore("", (byte)99, 70);
                        encryptedStrings[39] = ByteStringCodecNine.unwrap("", (byte)99, 66);
                        encryptedStrings[40] = UtilStrings.decrypt("", (byte)99, 68);
                        break;
                    }
                    case 2: {
                        encryptedStrings[0] = StringDecoderH2.restore("", (byte)99, 70);
                        break;
                    }
                    case 4: {
                        encryptedStrings[0] = StringDecryptorE.restore("", (byte)99, 70);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        } catch (Throwable thrown) {
            // Any throwable, checked or not, leaves through rethrow, so class initialization fails
            // with the original error rather than a wrapper.
            throw rethrow(thrown);
        }
    }

    private void broadcastMessage(String string, Channel channel, String string2, String string3, boolean bl) {
        // Recipients are fixed once per alert: the online players holding the permission from
        // decryptSite8, as chosen by ChatNotifier.filterOnlinePlayers. The template lines come
        // from FLOOD_ALERT when bl is true and from ALERT otherwise, each formatted with no
        // arguments.
        final Set<Player> set = ChatNotifier.filterOnlinePlayers(player -> player.hasPermission(ChatSpoofFilter.decryptSite8(intConstEg & intConstEh, longConstEi)));
        (bl ? Messages.FLOOD_ALERT : Messages.ALERT).formatList(new Object[intConstBp]).forEach(string4 -> {
            // Each template line is handled on its own. An empty line skips substitution and falls
            // through to the plain send below, so recipients receive a blank line.
            if (!string4.isEmpty()) {
                // Fills the placeholders shared by both modes: the channel name (decryptSite11),
                // the matched keyword or domain (decryptSite10) and the normalized message
                // (decryptSite9).
                String addConfirmComponent = string4.replace(ChatSpoofFilter.decryptSite11(intConstCy, longConstCz ^ longConstDa), channel.getName()).replace(ChatSpoofFilter.decryptSite10(intConstDb, longConstDc ^ longConstDd), string3).replace(ChatSpoofFilter.decryptSite9(intConstDe, longConstDf ^ longConstDg), string2);
                // Flood alerts show how many names are queued when the alert is sent, read under
                // the set's lock. Single alerts show the sender name instead.
                if (bl) {
                    synchronized (this.pendingMessages) {
                        string4 = addConfirmComponent.replace(ChatSpoofFilter.decryptSite12(intConstDh, longConstDi), Integer.toString(this.pendingMessages.size()));
                    }
                } else {
                    string4 = addConfirmComponent.replace(ChatSpoofFilter.decryptSite13(intConstDj, longConstDk ^ longConstDl), string);
                }
                // The trimmed copy is used only for the test below; the component text is built
                // from the untrimmed line.
                String string5 = string4.trim();
                // A line whose first and last characters equal the codes intConstDn and intConstDp
                // is sent as a clickable component rather than plain text. The isEmpty check keeps
                // charAt from failing on a line that held only spaces.
                if (!string5.isEmpty() && string5.charAt(intConstDm) == intConstDn && string5.charAt(string5.length() - intConstDo) == intConstDp) {
                    // Flood alerts use the fixed command from decryptSite14. Single alerts reuse
                    // the punish command template, formatted with no arguments.
                    String string6 = bl ? ChatSpoofFilter.decryptSite14(intConstDq, longConstDr) : ChannelRegistry.PUNISH_COMMAND.format(new Object[intConstDs]);
                    // Puts the sender name into the command. In flood mode this is the sender
                    // whose hit scheduled the alert.
                    String string7 = string6.replace(ChatSpoofFilter.decryptSite15(intConstDt & intConstDu, longConstDv), string);
                    // The visible text goes through two replacements, decryptSite18 to
                    // decryptSite19 and then decryptSite16 to decryptSite17. VersionSupport then
                    // wraps it with the command attached for clicking.
                    Object component = VersionSupport.newComponent(string4.replace(ChatSpoofFilter.decryptSite18(intConstDw, longConstDx), ChatSpoofFilter.decryptSite19(intConstDy & intConstDz, longConstEa)).replace(ChatSpoofFilter.decryptSite16(intConstEb, longConstEc), ChatSpoofFilter.decryptSite17(intConstEd, longConstEe ^ longConstEf))).editCommand(string7).component();
                    for (Player player : set) {
                        VersionSupport.sendComponent(player, component);
                    }
                    // Returns only from this line's lambda. The plain-text loop is skipped for
                    // this line, and later lines are still processed.
                    return;
                }
            }
            // Plain path for lines that are empty or do not have the two marker characters.
            for (Player player : set) {
                player.sendMessage(string4);
            }
        });
    }

    /**
     * Private so that INSTANCE remains the only object.
     */
    private ChatSpoofFilter() {
        // A HashSet ignores duplicates, so a sender who hits again during a lock is queued only
        // once.
        this.pendingMessages = new HashSet<>();
    }

    @Override
    public String getName() {
        // The handler name comes from the decrypted table.
        return ChatSpoofFilter.decryptSite20(intConstCv, longConstCw ^ longConstCx);
    }

    /**
     * Decides whether a flagged sender is part of a flood. The window longConstD is 5000 ms, the
     * threshold intConstF is 3 and the lock longConstG2 is 20000 ms. If every hit is fresh, hits
     * at 0, 2, 4 and 6 s give states 1, 2 and 3, then -1 with windowStart at 26 s. Counting hits
     * return false; a hit while locked or at the threshold returns true.
     */
    private synchronized boolean checkRateLimit(String string) {
        long currentTimeMillis = System.currentTimeMillis();
        if (this.state == ChatSpoofFilter.intConstA2) {
            // still locked: queue the sender until the lock expires
            if (currentTimeMillis - this.windowStart < 0L) {
                synchronized (this.pendingMessages) {
                    this.pendingMessages.add(string);
                }
                // intConstB is 65536 rotated right by 16, which is 1, so the queued sender gets
                // true.
                return ChatSpoofFilter.intConstB != 0;
            }
            // The lock has ended: state returns to idle and any names not yet drained are
            // discarded. Control then reaches the reset branch below, which starts a new count at
            // 1.
            this.state = ChatSpoofFilter.intConstC2;
            synchronized (this.pendingMessages) {
                this.pendingMessages.clear();
            }
        }
        // Counting continues only while a count is running and the last counted hit was less than
        // longConstD ms ago; otherwise the else branch starts over.
        if (this.state != 0 && currentTimeMillis - this.windowStart < ChatSpoofFilter.longConstD) {
            if (this.state >= ChatSpoofFilter.intConstF) {
                // At the threshold, only a fresh entry starts the lock. A repeat entry still
                // returns true, because intConstI rotates to 1, but it changes nothing.
                if (CooldownChecker.isFreshEntry(string, ChatSpoofFilter.recentCache)) {
                    // Moving windowStart into the future is what the locked branch's
                    // negative-elapsed test waits on.
                    this.windowStart = currentTimeMillis + ChatSpoofFilter.longConstG2;
                    this.state = ChatSpoofFilter.intConstH;
                    synchronized (this.pendingMessages) {
                        this.pendingMessages.add(string);
                    }
                }
                return ChatSpoofFilter.intConstI != 0;
            }
            // Below the threshold, only fresh entries raise the count and move the window start
            // forward. Repeat entries neither count nor refresh the window.
            if (CooldownChecker.isFreshEntry(string, ChatSpoofFilter.recentCache)) {
                this.windowStart = currentTimeMillis;
                this.state += ChatSpoofFilter.intConstJ;
            }
        } else {
            this.windowStart = currentTimeMillis;
            // A new window starts at 1 with this hit counted, since intConstE reverses to 1.
            this.state = ChatSpoofFilter.intConstE;
        }
        // intConstK is 0, so a counted hit below the threshold returns false.
        return ChatSpoofFilter.intConstK != 0;
    }

    /**
     * Checks the message first against blocked keyword patterns. If none match and the domain
     * check is enabled, it then checks domain-like tokens. The first match becomes string3 and
     * drives logging, alerting and what the sender sees.
     */
    private void processMessage(nChat nChat2, SpoofableEvent spoofableEvent, Player player, Channel channel, String string) {
        // All matching runs on the normalized text returned by
        // ChatTextFormatter.replaceAllStandardCodes.
        String string2 = ChatTextFormatter.replaceAllStandardCodes(string);
        String string3 = null;
        StringBuilder stringBuilder = new StringBuilder();
        // Each entry holds a Pattern at index intConstU (0) and a keyword at index intConstW (1).
        for (Object[] arrobject : ChannelRegistry.getBlockedPatterns()) {
            Matcher matcher = ((Pattern)arrobject[ChatSpoofFilter.intConstU]).matcher(string2);
            // Joins every full match (group 0), lowercased, so a keyword broken up by other
            // characters is still found. For example, matches "S", "h" and "op" give "shop", which
            // contains a keyword "shop".
            while (matcher.find()) {
                stringBuilder.append(matcher.group(ChatSpoofFilter.intConstV).toLowerCase(Locale.ROOT));
            }
            // When nothing matched, the shared buffer is cleared before the next entry.
            if (stringBuilder.length() <= 0) {
                stringBuilder.setLength(ChatSpoofFilter.intConstX);
                continue;
            }
            String keyword = (String)arrobject[ChatSpoofFilter.intConstW];
            // The buffer is also cleared when the keyword is absent, so text from one entry never
            // carries into the next.
            if (!stringBuilder.toString().contains(keyword)) {
                stringBuilder.setLength(ChatSpoofFilter.intConstX);
                continue;
            }
            // The first matching entry wins and later patterns are not tried.
            string3 = keyword;
            break;
        }
        if (string3 == null && ChannelRegistry.DOMAIN_CHECK.isEnabled()) {
            // Splits the text into words with the decryptSite21 regex. Each word is then replaced
            // in place by its letterPattern matches, lowercased.
            String[] arrstring = string2.split(ChatSpoofFilter.decryptSite21(ChatSpoofFilter.intConstY, longConstZ ^ longConstAa));
            StringBuilder stringBuilder3 = new StringBuilder(string2.length());
            for (int n = ChatSpoofFilter.intConstAb; n < arrstring.length; ++n) {
                String string4 = arrstring[n];
                Matcher matcher = letterPattern.matcher(string4);
                while (matcher.find()) {
                    stringBuilder3.append(matcher.group(ChatSpoofFilter.intConstAc).toLowerCase(Locale.ROOT));
                }
                // A word with no letterPattern match becomes an empty string, and both join loops
                // skip it.
                arrstring[n] = stringBuilder3.toString();
                stringBuilder3.setLength(ChatSpoofFilter.intConstAd);
            }
            // SMART_JOIN decides how the cleaned words are put back together before the text is
            // split into candidates.
            if (ChannelRegistry.SMART_JOIN.isEnabled()) {
                for (int n = ChatSpoofFilter.intConstAe; n < arrstring.length; ++n) {
                    String string5 = arrstring[n];
                    if (string5.isEmpty()) continue;
                    // A separator is added between two non-empty words only if the previous entry
                    // does not end with the decryptSite22 text and the current word does not start
                    // with the decryptSite23 text. The builder stays empty until a word is
                    // appended, so n - 1 is never -1 here; the previous entry may itself be a
                    // skipped empty word.
                    if (stringBuilder3.length() > 0 && !arrstring[n - ChatSpoofFilter.intConstAf].endsWith(ChatSpoofFilter.decryptSite22(ChatSpoofFilter.intConstAg & ChatSpoofFilter.intConstAh, ChatSpoofFilter.longConstAi)) && !string5.startsWith(ChatSpoofFilter.decryptSite23(ChatSpoofFilter.intConstAj, ChatSpoofFilter.longConstAk))) {
                        stringBuilder3.append(ChatSpoofFilter.decryptSite24(ChatSpoofFilter.intConstAl, ChatSpoofFilter.longConstAm));
                    }
                    stringBuilder3.append(string5);
                }
            } else {
                String[] arrstring3 = arrstring;
                int length = arrstring3.length;
                for (int n = ChatSpoofFilter.intConstAn; n < length; ++n) {
                    String string6 = arrstring3[n];
                    if (string6.isEmpty()) continue;
                    // Plain join puts the decryptSite25 separator between every pair of non-empty
                    // words.
                    if (stringBuilder3.length() > 0) {
                        stringBuilder3.append(ChatSpoofFilter.decryptSite25(ChatSpoofFilter.intConstAo, ChatSpoofFilter.longConstAp));
                    }
                    stringBuilder3.append(string6);
                }
            }
            // The joined text is split again into candidates, and each is passed to
            // extractSpoofedName.
            String[] candidates = stringBuilder3.toString().split(ChatSpoofFilter.decryptSite26(ChatSpoofFilter.intConstAq, longConstAr ^ longConstAs));
            int n = candidates.length;
            for (int i = ChatSpoofFilter.intConstAt; i < n; ++i) {
                String domain = this.extractSpoofedName(candidates[i]);
                // The allow list is read from ChannelRegistry again for each candidate. The first
                // domain not on the list becomes the match.
                if (domain != null && !ChannelRegistry.ALLOWED_DOMAINS.formatList(new Object[ChatSpoofFilter.intConstAu]).contains(domain)) {
                    string3 = domain;
                    break;
                }
            }
        }
        // The steps below run only when something matched; other messages pass unchanged.
        if (string3 != null) {
            String string9 = player.getName();
            // The debug line records the sender, the event type, the channel, the match and the
            // message with section codes translated.
            DebugLog.log(ChatSpoofFilter.decryptSite27(ChatSpoofFilter.intConstAv, longConstAw ^ longConstAx) + string9 + ChatSpoofFilter.decryptSite28(ChatSpoofFilter.intConstAy, longConstAz) + ((Object) spoofableEvent).getClass().getSimpleName() + ChatSpoofFilter.decryptSite29(ChatSpoofFilter.intConstBa, longConstBb) + channel.getName() + ChatSpoofFilter.decryptSite30(ChatSpoofFilter.intConstBc, longConstBd) + string3 + ChatSpoofFilter.decryptSite31(ChatSpoofFilter.intConstBe & ChatSpoofFilter.intConstBf, longConstBg) + ChatTextFormatter.translateSectionCodes(string2) + ChatSpoofFilter.decryptSite32(ChatSpoofFilter.intConstBh, longConstBi ^ longConstBj));
            // true means a flood, so at most one delayed flood alert is scheduled. false means one
            // immediate alert for this sender.
            if (this.checkRateLimit(string9)) {
                // getAndSet(true) returns the previous flag, so only the caller that finds it
                // false schedules the alert. Other callers rely on the pending alert, whose count
                // includes their queued names.
                if (!this.sendingFlag.getAndSet(ChatSpoofFilter.intConstBk != 0)) {
                    String string10 = string3;
                    // Runs after longConstBm seconds, which reverses to 5. The flag is cleared
                    // both on success and on any throwable, so a failed alert does not block later
                    // flood alerts.
                    nChat2.getRuntime().schedule(ChatSpoofFilter.intConstBl != 0, () -> {
                        try {
                            this.broadcastMessage(string9, channel, string2, string10, ChatSpoofFilter.intConstEj != 0);
                        } catch (Throwable throwable) {
                            this.sendingFlag.set(ChatSpoofFilter.intConstEl != 0);
                            throw throwable;
                        }
                        this.sendingFlag.set(ChatSpoofFilter.intConstEk != 0);
                    }, ChatSpoofFilter.longConstBm, TimeUnit.SECONDS);
                }
            } else {
                // The non-flood path sends the alert at once, on the calling thread, with flood
                // set to false (intConstBn is 0).
                this.broadcastMessage(string9, channel, string2, string3, ChatSpoofFilter.intConstBn != 0);
            }
            // With SPOOF_SEND enabled the event is marked through setSpoofSend and the sender gets
            // no notice. Otherwise the sender receives the BLOCKED message.
            if (ChannelRegistry.SPOOF_SEND.isEnabled()) {
                spoofableEvent.setSpoofSend();
            } else {
                player.sendMessage(Messages.BLOCKED.format(new Object[ChatSpoofFilter.intConstBo]));
            }
        }
    }

    @Override
    public void onProxyPrivateMessage(ProxyPrivateMessageEvent proxyPrivateMessageEvent, nChat nChat2) {
        // Acts only at stage 0; events at other stages return without any check.
        if (proxyPrivateMessageEvent.getStage() == 0) {
            // Finds the sender by exact name through the scheduler, which requires nChat2 to be a
            // BukkitChatBootstrap. A sender not online on this server yields null and is skipped.
            Player player = ((BukkitChatBootstrap) nChat2).getScheduler().getPlayerExact(proxyPrivateMessageEvent.getSender());
            if (player != null && this.shouldFilter(player)) {
                this.processMessage(nChat2, proxyPrivateMessageEvent, player, proxyPrivateMessageEvent.getChannel(), proxyPrivateMessageEvent.getMessage());
            }
        }
    }

    /**
     * Turns one candidate into a lowercased label-plus-suffix string. It returns null when the
     * candidate has fewer than two labels, or when the last label fails the length or TLD_PATTERN
     * checks.
     */
    @Nullable
    private String extractSpoofedName(String string) {
        int length = string.length();
        // Strips at most one of two optional prefixes, and only when something remains after the
        // prefix. The length compared, the prefix tested and the length cut each come from a
        // separate decrypt call.
        if (length > ChatSpoofFilter.decryptSite33(ChatSpoofFilter.intConstBq, longConstBr ^ longConstBs).length() && string.startsWith(ChatSpoofFilter.decryptSite34(ChatSpoofFilter.intConstBt, longConstBu ^ longConstBv))) {
            string = string.substring(ChatSpoofFilter.decryptSite35(ChatSpoofFilter.intConstBw, longConstBx ^ longConstBy).length());
        } else if (length > ChatSpoofFilter.decryptSite36(ChatSpoofFilter.intConstBz & ChatSpoofFilter.intConstCa, longConstCb).length() && string.startsWith(ChatSpoofFilter.decryptSite37(ChatSpoofFilter.intConstCc & ChatSpoofFilter.intConstCd, longConstCe))) {
            string = string.substring(ChatSpoofFilter.decryptSite38(ChatSpoofFilter.intConstCf, longConstCg ^ longConstCh).length());
        }
        // Keeps only the text before the first decryptSite39 delimiter. split returns an empty
        // array when the string holds nothing but delimiters, and in that case the whole string is
        // used.
        String[] sArray = string.split(ChatSpoofFilter.decryptSite39(ChatSpoofFilter.intConstCi & ChatSpoofFilter.intConstCj, longConstCk));
        String[] sArray2 = (sArray.length > 0 ? sArray[ChatSpoofFilter.intConstCl] : string).split(ChatSpoofFilter.decryptSite40(ChatSpoofFilter.intConstCm, longConstCn ^ longConstCo));
        // At least intConstCp (2) labels must remain after splitting by the decryptSite40 regex.
        if (sArray2.length >= ChatSpoofFilter.intConstCp) {
            // The last label (intConstCq rotates to 1) must be 2 to 5 characters long, per
            // intConstCs and intConstCr, and must match TLD_PATTERN.
            String string3 = sArray2[sArray2.length - ChatSpoofFilter.intConstCq];
            if (string3.length() <= ChatSpoofFilter.intConstCr && string3.length() >= ChatSpoofFilter.intConstCs && ChannelRegistry.TLD_PATTERN.matcher(string3).matches()) {
                // Pairs it with the label just before it, since intConstCt works out to 2. The two
                // are joined by (char) 46, from intConstCu, and lowercased in the English locale,
                // so labels a, b, cd give b, the separator, then cd.
                String string4 = sArray2[sArray2.length - ChatSpoofFilter.intConstCt];
                return (string4 + (char)ChatSpoofFilter.intConstCu + string3).toLowerCase(Locale.ENGLISH);
            }
        }
        return null;
    }

    @Override
    public void onPrivateMessage(PrivateMessageEvent privateMessageEvent, nChat nChat2) {
        Player player = privateMessageEvent.getSender();
        // Passes getSenderChannel, so alerts for private messages name the sender's channel.
        if (this.shouldFilter(player)) {
            this.processMessage(nChat2, privateMessageEvent, player, privateMessageEvent.getSenderChannel(), privateMessageEvent.getMessage());
        }
    }

    /**
     * Because of erasure the cast to T is unchecked, so any throwable, checked ones included, is
     * thrown without being declared or wrapped. The RuntimeException return type lets callers
     * write throw rethrow(t), which tells the compiler the branch ends there.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    /**
     * Each decryptSiteN owns one cell in CallSiteLinkage.cells. On the first call it links a call
     * site through bootstrapHandle with decryptMethodType and stores it, or stores the
     * LinkageError so every later call rethrows it; it then invokes the site's target with index
     * and key. This one uses cell 0 and supplies stringF during static setup.
     */
    private static String decryptSite0(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                // keep uses compareAndSet, so when two threads link at once, both use the first
                // result stored.
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptMethodType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact (int, long)String type, which site() has already checked
            // the target has; the String cast belongs to that signature.
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            // pass rethrows whatever the target threw unchanged, including the checked exceptions
            // a() declares.
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 1 caches the bootstrap method handle shared by every decryptSiteN. Reflective failures
     * are turned into LinkageErrors by failure and cached like the others.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);

        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(ChatSpoofFilter.class, "", bootstrapMethodType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle)linked.get();
    }

    private static MethodType bootstrapMethodType() {
        // (Lookup, String, MethodType)Object, the shape that bootstrapCallSite has.
        Class[] params = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, params);
    }

    private static MethodType decryptMethodType() {
        // (int, long)String, matching a() and every decryptSiteN.
        Class[] params = {int.class, long.class};
        return MethodType.methodType(String.class, params);
    }

    /**
     * Cell 2; supplies stringE during static setup.
     */
    private static String decryptSite1(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptMethodType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 3; supplies the public constant stringH.
     */
    private static String decryptSite2(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptMethodType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 4; supplies stringG.
     */
    private static String decryptSite3(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptMethodType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 5; supplies stringC.
     */
    private static String decryptSite4(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptMethodType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 6; supplies the regex compiled into letterPattern, whose matches make up each cleaned
     * word in the domain check.
     */
    private static String decryptSite5(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptMethodType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(6, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 7; supplies the permission that exempts a player in shouldFilter.
     */
    private static String decryptSite6(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptMethodType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(7, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 8; supplies the placeholder that sendPendingMessages replaces with each queued name.
     */
    private static String decryptSite7(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptMethodType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(8, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 9; supplies the permission a player needs to receive alerts.
     */
    private static String decryptSite8(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptMethodType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(9, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 10; alert-line placeholder replaced by the normalized message.
     */
    private static String decryptSite9(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(10, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptMethodType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(10, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 11; alert-line placeholder replaced by the matched keyword or domain.
     */
    private static String decryptSite10(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(11);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(11, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptMethodType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(11, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 12; alert-line placeholder replaced by the channel name.
     */
    private static String decryptSite11(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(12);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(12, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptMethodType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(12, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 13; flood-alert placeholder replaced by the number of queued names.
     */
    private static String decryptSite12(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(13);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(13, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptMethodType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(13, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 14; single-alert placeholder replaced by the sender name.
     */
    private static String decryptSite13(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(14);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(14, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptMethodType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(14, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 15; the command run when a flood alert line is clicked.
     */
    private static String decryptSite14(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(15);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(15, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptMethodType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(15, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 16; click-command placeholder replaced by the sender name.
     */
    private static String decryptSite15(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(16);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(16, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptMethodType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(16, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 17; text replaced in the second replacement on component lines.
     */
    private static String decryptSite16(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(17);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(17, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptMethodType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(17, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 18; replacement text for the cell 17 text.
     */
    private static String decryptSite17(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(18);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(18, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptMethodType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(18, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 19; text replaced in the first replacement on component lines.
     */
    private static String decryptSite18(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(19);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(19, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptMethodType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(19, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 20; replacement text for the cell 19 text.
     */
    private static String decryptSite19(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(20);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(20, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptMethodType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(20, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 21; the handler name returned by getName.
     */
    private static String decryptSite20(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(21);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(21, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptMethodType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(21, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 22; regex that splits the message into words for the domain check.
     */
    private static String decryptSite21(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(22);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(22, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptMethodType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(22, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 23; suffix that, when it ends the previous word, suppresses the smart-join separator.
     */
    private static String decryptSite22(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(23);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(23, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptMethodType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(23, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 24; prefix that, when it starts the current word, suppresses the smart-join separator.
     */
    private static String decryptSite23(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(24);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(24, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptMethodType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(24, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 25; separator inserted by the smart join.
     */
    private static String decryptSite24(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(25);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(25, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptMethodType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(25, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 26; separator inserted by the plain join.
     */
    private static String decryptSite25(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(26);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(26, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptMethodType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(26, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 27; regex that splits the joined text into domain candidates.
     */
    private static String decryptSite26(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(27);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(27, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptMethodType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(27, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 28; opening text of the debug log line, placed before the sender name.
     */
    private static String decryptSite27(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(28);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(28, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptMethodType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(28, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 29; log text between the sender name and the event type.
     */
    private static String decryptSite28(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(29);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(29, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptMethodType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(29, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 30; log text between the event type and the channel.
     */
    private static String decryptSite29(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(30);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(30, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptMethodType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(30, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 31; log text between the channel and the match.
     */
    private static String decryptSite30(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(31);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(31, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptMethodType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(31, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 32; log text between the match and the message.
     */
    private static String decryptSite31(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(32);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(32, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptMethodType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(32, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 33; closing text of the debug log line.
     */
    private static String decryptSite32(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(33);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(33, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptMethodType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(33, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 34; text whose length a candidate must exceed before the first prefix is stripped.
     */
    private static String decryptSite33(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(34);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(34, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptMethodType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(34, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 35; the first prefix tested with startsWith.
     */
    private static String decryptSite34(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(35);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(35, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptMethodType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(35, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 36; text whose length is cut off when the first prefix matches.
     */
    private static String decryptSite35(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(36);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(36, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptMethodType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(36, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 37; length bound for the second prefix.
     */
    private static String decryptSite36(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(37);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(37, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptMethodType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(37, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 38; the second prefix tested with startsWith.
     */
    private static String decryptSite37(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(38);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(38, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptMethodType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(38, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 39; text whose length is cut off when the second prefix matches.
     */
    private static String decryptSite38(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(39);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(39, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptMethodType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(39, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 40; delimiter regex, before which the candidate text is kept.
     */
    private static String decryptSite39(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(40);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(40, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptMethodType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(40, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 41, the last of the 42 cells; regex that splits the kept text into labels.
     */
    private static String decryptSite40(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(41);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(41, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptMethodType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(41, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    static {
        // Constants come from Integer or Long.reverse, or from a rotate written as (x >>> d | x <<
        // -d). Int shift distances are taken mod 32, so 65536 >>> 144 shifts by 16 and yields 1.
        intConstB = 65536 >>> 144 | 65536 << -144;
        intConstC2 = (0 >>> 3 | 0 << ~3 + 1) & ~0;
        // Reverses to 5000, the largest gap in milliseconds that checkRateLimit allows between
        // counted hits.
        longConstD = Long.reverse(1281274093986906112L);
        intConstE = Integer.reverse(Integer.MIN_VALUE);
        // Rotating 24 right by 3 (99 mod 32) gives 3, the threshold count.
        intConstF = 24 >>> 99 | 24 << ~99 + 1;
        // Reverses to 20000, the lock length in milliseconds added to the current time.
        longConstG2 = Long.reverse(320318523496726528L);
        // -1 reversed is still -1, equal to intConstA2, so the lock test in checkRateLimit
        // recognises the locked state.
        intConstH = Integer.reverse(-1);
        intConstI = 131072 >>> 49 | 131072 << -49;
        intConstJ = Integer.reverse(Integer.MIN_VALUE);
        intConstK = Integer.reverse(0);
        intConstL = (0 >>> 201 | 0 << -201) & ~0;
        intConstM = 0 >>> 142 | 0 << -142;
        longConstN = Long.reverse(7099062505365453304L);
        longConstO = Long.reverse(-8358680908399640576L);
        intConstP = 1048576 >>> 116 | 1048576 << -116;
        longConstQ = Long.reverse(7099062505365453304L);
        longConstR = Long.reverse(-8358680908399640576L);
        intConstS = Integer.reverse(Integer.MIN_VALUE);
        intConstT = Integer.reverse(0);
        // Rotating 0 leaves 0. Together with intConstW, which is 1, it indexes the two-element
        // blocked-pattern entries.
        intConstU = (0 >>> 202 | 0 << -202) & ~0;
        intConstV = (0 >>> 27 | 0 << ~27 + 1) & ~0;
        intConstW = Integer.reverse(Integer.MIN_VALUE);
        intConstX = Integer.reverse(0);
        intConstY = Integer.reverse(1073741824);
        longConstZ = Long.reverse(7099062505365453304L);
        longConstAa = Long.reverse(-8358680908399640576L);
        intConstAb = (0 >>> 96 | 0 << -96) & ~0;
        intConstAc = Integer.reverse(0);
        intConstAd = Integer.reverse(0);
        intConstAe = (0 >>> 86 | 0 << -86) & ~0;
        intConstAf = Integer.reverse(Integer.MIN_VALUE);
        intConstAg = (402653184 >>> 187 | 402653184 << ~187 + 1) & ~0;
        intConstAh = (-1 >>> 230 | -1 << -230) & ~0;
        longConstAi = Long.reverse(-1259618403034187272L);
        intConstAj = (33554432 >>> 151 | 33554432 << ~151 + 1) & ~0;
        longConstAk = Long.reverse(-1259618403034187272L);
        intConstAl = Integer.reverse(-1610612736);
        longConstAm = Long.reverse(-1259618403034187272L);
        intConstAn = Integer.reverse(0);
        intConstAo = (768 >>> 71 | 768 << -71) & ~0;
        longConstAp = Long.reverse(-1259618403034187272L);
        intConstAq = (1792 >>> 72 | 1792 << -72) & ~0;
        longConstAr = Long.reverse(7099062505365453304L);
        longConstAs = Long.reverse(-8358680908399640576L);
        intConstAt = 0 >>> 217 | 0 << -217;
        intConstAu = 0 >>> 135 | 0 << -135;
        intConstAv = 134217728 >>> 152 | 134217728 << -152;
        longConstAw = Long.reverse(7099062505365453304L);
        longConstAx = Long.reverse(-8358680908399640576L);
        intConstAy = (576 >>> 134 | 576 << -134) & ~0;
        longConstAz = Long.reverse(-1259618403034187272L);
        intConstBa = 20 >>> 97 | 20 << -97;
        longConstBb = Long.reverse(-1259618403034187272L);
        intConstBc = Integer.reverse(-805306368);
        longConstBd = Long.reverse(-1259618403034187272L);
        intConstBe = Integer.reverse(805306368);
        intConstBf = Integer.reverse(-1);
        longConstBg = Long.reverse(-1259618403034187272L);
        intConstBh = (1664 >>> 39 | 1664 << -39) & ~0;
        longConstBi = Long.reverse(7099062505365453304L);
        longConstBj = Long.reverse(-8358680908399640576L);
        intConstBk = Integer.reverse(Integer.MIN_VALUE);
        intConstBl = Integer.reverse(Integer.MIN_VALUE);
        // Reverses to 5, the delay in seconds before a flood alert is sent.
        longConstBm = Long.reverse(-6917529027641081856L);
        intConstBn = Integer.reverse(0);
        intConstBo = Integer.reverse(0);
        intConstBp = Integer.reverse(0);
        intConstBq = Integer.reverse(1879048192);
        longConstBr = Long.reverse(7099062505365453304L);
        longConstBs = Long.reverse(-8358680908399640576L);
        intConstBt = 251658240 >>> 216 | 251658240 << -216;
        longConstBu = Long.reverse(7099062505365453304L);
        longConstBv = Long.reverse(-8358680908399640576L);
        intConstBw = (16777216 >>> 20 | 16777216 << -20) & ~0;
        longConstBx = Long.reverse(7099062505365453304L);
        longConstBy = Long.reverse(-8358680908399640576L);
        intConstBz = (17 >>> 160 | 17 << -160) & ~0;
        intConstCa = Integer.reverse(-1);
        longConstCb = Long.reverse(-1259618403034187272L);
        intConstCc = Integer.reverse(1207959552);
        intConstCd = -1 >>> 255 | -1 << ~255 + 1;
        longConstCe = Long.reverse(-1259618403034187272L);
        intConstCf = Integer.reverse(-939524096);
        longConstCg = Long.reverse(7099062505365453304L);
        longConstCh = Long.reverse(-8358680908399640576L);
        intConstCi = 40 >>> 225 | 40 << ~225 + 1;
        intConstCj = -1 >>> 109 | -1 << ~109 + 1;
        longConstCk = Long.reverse(-1259618403034187272L);
        intConstCl = 0 >>> 26 | 0 << -26;
        intConstCm = (672 >>> 101 | 672 << ~101 + 1) & ~0;
        longConstCn = Long.reverse(7099062505365453304L);
        longConstCo = Long.reverse(-8358680908399640576L);
        intConstCp = Integer.reverse(1073741824);
        intConstCq = (131072 >>> 81 | 131072 << -81) & ~0;
        intConstCr = Integer.reverse(-1610612736);
        intConstCs = (262144 >>> 241 | 262144 << ~241 + 1) & ~0;
        intConstCt = (268435456 >>> 123 | 268435456 << -123) & ~0;
        intConstCu = 12058624 >>> 18 | 12058624 << ~18 + 1;
        intConstCv = Integer.reverse(1744830464);
        longConstCw = Long.reverse(7099062505365453304L);
        longConstCx = Long.reverse(-8358680908399640576L);
        intConstCy = Integer.reverse(-402653184);
        longConstCz = Long.reverse(7099062505365453304L);
        longConstDa = Long.reverse(-8358680908399640576L);
        intConstDb = (24 >>> 160 | 24 << -160) & ~0;
        longConstDc = Long.reverse(7099062505365453304L);
        longConstDd = Long.reverse(-8358680908399640576L);
        intConstDe = (800 >>> 133 | 800 << ~133 + 1) & ~0;
        longConstDf = Long.reverse(7099062505365453304L);
        longConstDg = Long.reverse(-8358680908399640576L);
        intConstDh = Integer.reverse(1476395008);
        longConstDi = Long.reverse(-1259618403034187272L);
        intConstDj = (216 >>> 131 | 216 << ~131 + 1) & ~0;
        longConstDk = Long.reverse(7099062505365453304L);
        longConstDl = Long.reverse(-8358680908399640576L);
        intConstDm = Integer.reverse(0);
        intConstDn = Integer.reverse(-637534208);
        intConstDo = 4096 >>> 76 | 4096 << ~76 + 1;
        intConstDp = (390070272 >>> 246 | 390070272 << -246) & ~0;
        intConstDq = Integer.reverse(939524096);
        longConstDr = Long.reverse(-1259618403034187272L);
        intConstDs = 0 >>> 192 | 0 << -192;
        intConstDt = Integer.reverse(-1207959552);
        intConstDu = (-1 >>> 113 | -1 << -113) & ~0;
        longConstDv = Long.reverse(-1259618403034187272L);
        intConstDw = Integer.reverse(2013265920);
        longConstDx = Long.reverse(-1259618403034187272L);
        intConstDy = Integer.reverse(-134217728);
        intConstDz = Integer.reverse(-1);
        longConstEa = Long.reverse(-1259618403034187272L);
        intConstEb = 131072 >>> 204 | 131072 << -204;
        longConstEc = Long.reverse(-1259618403034187272L);
        intConstEd = (33792 >>> 74 | 33792 << ~74 + 1) & ~0;
        longConstEe = Long.reverse(7099062505365453304L);
        longConstEf = Long.reverse(-8358680908399640576L);
        intConstEg = Integer.reverse(1140850688);
        intConstEh = Integer.reverse(-1);
        longConstEi = Long.reverse(-1259618403034187272L);
        intConstEj = Integer.reverse(Integer.MIN_VALUE);
        intConstEk = Integer.reverse(0);
        intConstEl = Integer.reverse(0);
        // Rotates to 41, the size of stringCache; intConstEn gives the same 41 for
        // encryptedStrings.
        intConstEm = (343932928 >>> 183 | 343932928 << -183) & ~0;
        intConstEn = (2686976 >>> 112 | 2686976 << ~112 + 1) & ~0;
        intConstEo = (47104 >>> 202 | 47104 << -202) & ~0;
        intConstEp = Integer.reverse(-1006632960);
        longConstEq = Long.reverse(-1259618403034187272L);
        intConstEr = 576 >>> 68 | 576 << ~68 + 1;
        longConstEs = Long.reverse(7099062505365453304L);
        longConstEt = Long.reverse(-8358680908399640576L);
        intConstEu = Integer.reverse(-1543503872);
        intConstEv = Integer.reverse(-1);
        longConstEw = Long.reverse(-1259618403034187272L);
        intConstEx = 38912 >>> 170 | 38912 << ~170 + 1;
        longConstEy = Long.reverse(7099062505365453304L);
        longConstEz = Long.reverse(-8358680908399640576L);
        intConstFa = (24576 >>> 109 | 24576 << -109) & ~0;
        intConstFb = 5120 >>> 202 | 5120 << ~202 + 1;
        intConstFc = Integer.reverse(-469762048);
        longConstFd = Long.reverse(7099062505365453304L);
        longConstFe = Long.reverse(-8358680908399640576L);
        intConstFf = Integer.reverse(74579968);
        intConstFg = 81920000 >>> 238 | 81920000 << ~238 + 1;
        intConstFh = Integer.reverse(335544320);
        longConstFi = Long.reverse(-1259618403034187272L);
        // Reverses to 3, the number of seconds recentCache keeps an entry after it is written.
        longConstFj = Long.reverse(-4611686018427387904L);
        // Both tables hold 41 entries, one for each initStrings slot, and must exist before
        // initStrings writes to them.
        stringCache = new String[intConstEm];
        encryptedStrings = new String[intConstEn];
        // Must run before the first decryptSite call below, because a() reads encryptedStrings.
        ChatSpoofFilter.initStrings();
        markerChar = (char)intConstEo;
        // These decrypt calls also link cells 0 and 2 to 5 of CallSiteLinkage during class setup.
        stringF = ChatSpoofFilter.decryptSite0(intConstEp, longConstEq);
        stringE = ChatSpoofFilter.decryptSite1(intConstEr, longConstEs ^ longConstEt);
        stringH = ChatSpoofFilter.decryptSite2(intConstEu & intConstEv, longConstEw);
        stringG = ChatSpoofFilter.decryptSite3(intConstEx, longConstEy ^ longConstEz);
        intConstUpperK = intConstFa;
        intConstUpperL = intConstFb;
        stringC = ChatSpoofFilter.decryptSite4(intConstFc, longConstFd ^ longConstFe);
        intConstUpperJ = intConstFf;
        intConstUpperI = intConstFg;
        // INSTANCE is built before letterPattern and recentCache are assigned; the constructor
        // uses neither of them.
        INSTANCE = new ChatSpoofFilter();
        letterPattern = Pattern.compile(ChatSpoofFilter.decryptSite5(intConstFh, longConstFi));
        // Caffeine cache whose entries expire longConstFj (3) seconds after they are written. In
        // this class it is read only through CooldownChecker.isFreshEntry.
        recentCache = Caffeine.newBuilder().expireAfterWrite(longConstFj, TimeUnit.SECONDS).build();
    }

    /**
     * One immutable record per cell, holding either the linked value or the LinkageError from the
     * attempt to link it. A failed link therefore fails the same way on every later use.
     */
    private static final class CallSiteLinkage {
        /**
         * 42 cells: 0 and 2 to 41 serve decryptSite0 to decryptSite40, and 1 holds the bootstrap
         * handle.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<CallSiteLinkage>(42);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object object, LinkageError error) {
            this.value = object;
            this.error = error;
        }

        static CallSiteLinkage keep(int n, Object object, LinkageError linkageError) {
            // Only the first value stored in a cell is kept. Reading the cell again afterwards
            // gives a thread that lost the race the winner's record.
            cells.compareAndSet(n, null, new CallSiteLinkage(object, linkageError));
            return cells.get(n);
        }

        Object get() {
            // A stored linkage failure is rethrown on each use.
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static Object site(MethodHandle methodHandle, Object ... arrobject) {
            try {
                // Calls the bootstrap with (lookup, name, type). Linking fails unless the result
                // is a CallSite whose target type equals the requested type passed as argument 2.
                Object object = methodHandle.invokeWithArguments(arrobject);
                if (!(object instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite)object).getTarget().type().equals(arrobject[2])) throw new WrongMethodTypeException();
                return object;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle methodHandle, Object ... arrobject) {
            try {
                // Accepts only handles with at least two parameters and a Lookup as the first. The
                // bootstrap's result is then passed through identity for the Class given as
                // argument 2, which casts it to that class.
                boolean bl = methodHandle.type().parameterCount() >= 2;
                if (!bl) throw new BootstrapMethodError();
                bl = methodHandle.type().parameterType(0) == MethodHandles.Lookup.class;
                if (!bl) throw new BootstrapMethodError();
                return MethodHandles.identity((Class)arrobject[2]).invoke(methodHandle.invokeWithArguments(arrobject));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            // A LinkageError cause is returned as it is. Otherwise the exception kind picks the
            // matching error: IllegalAccessError, NoSuchMethodError or NoSuchFieldError, else
            // IncompatibleClassChangeError, each with the same message.
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError)reflectiveOperationException.getCause();
            }
            LinkageError linkageError = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
            if (reflectiveOperationException instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(reflectiveOperationException.getMessage());
            }
            // The cause is the original exception's own cause when it has one, and the original
            // exception otherwise.
            linkageError.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
            return linkageError;
        }

        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            // The same unchecked rethrow as the outer rethrow, used by every decryptSiteN.
            throw (T) throwable;
        }
    }

}

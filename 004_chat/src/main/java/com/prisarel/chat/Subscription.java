/*
 * Runs a blocking Redis pub/sub subscription to one channel and hands each message received on
 * that channel to a consumer. run() calls subscribe on the client held by jedisHolder and, when
 * that call throws, logs a warning, unsubscribes, waits five seconds and tries again, for as long
 * as the object is open, the thread is not interrupted and the client still looks connected.
 * close() sets the volatile flag and unsubscribes, which makes the blocking subscribe return so
 * the loop can exit. Log text comes from seven stored strings: each is decrypted and cached on
 * first use and reached through a call site that is linked once and kept in CallSiteLinkage.cells.
 */
package com.prisarel.chat;

import redis.clients.jedis.JedisCluster;
import redis.clients.jedis.JedisPooled;
import redis.clients.jedis.JedisPubSub;
import redis.clients.jedis.UnifiedJedis;

import java.io.Closeable;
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
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.Consumer;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.RequiredArgsConstructor;

/**
 * Lombok generates a constructor that takes the three final fields in declaration order; closed is
 * not final, so it is left out and starts as false.
 */
@RequiredArgsConstructor
class Subscription extends JedisPubSub implements Closeable, Runnable {

    /**
     * Its jedis field is the UnifiedJedis used both for the blocking subscribe and for the
     * connection check in isConnected.
     */
    private final RedisMessenger jedisHolder;
    /**
     * The only channel passed to subscribe, and the filter that onMessage applies to incoming
     * messages.
     */
    private final String channel;
    /**
     * Called on whichever thread is inside subscribe (the thread running run()), so a slow
     * consumer delays the delivery of later messages.
     */
    private final Consumer<String> messageConsumer;
    /**
     * Written by close() and read by the run() thread, so it is volatile.
     */
    private volatile boolean closed;

    /**
     * Holds the plaintext for each index; a slot stays null until a() first decrypts that index,
     * and from then on the stored value is returned.
     */
    private static String[] decryptedCache;
    /**
     * Filled by initEncryptedStrings; a() Base64-decodes and decrypts an entry, so both arrays
     * must keep the same length of seven.
     */
    private static String[] encryptedStrings;
    /**
     * Set during class initialisation and mixed with a second constant to build the key bytes in
     * initEncryptedStrings.
     */
    private static long cipherKey;
    static {
        // Both arrays must exist before initEncryptedStrings writes into encryptedStrings; their
        // length of seven covers the indexes 0 to 6 that the log helpers pass.
        try {
            decryptedCache = new String[7];
            encryptedStrings = new String[7];
            initEncryptedStrings();
        } catch (Exception e) {
            // Any failure here stops the class from initialising, so later use of Subscription
            // fails with NoClassDefFoundError instead of running with empty string tables.
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * Prepares a decrypting Cipher and then fills encryptedStrings; its checked exceptions are
     * turned into an ExceptionInInitializerError by the static block.
     */
    private static void initEncryptedStrings() throws Exception {
        cipherKey = -1088418189065915346L;
        // XOR with the constant yields the 64-bit value whose eight bytes become the DES key
        // material.
        long cipherKeyFinal = cipherKey ^ 0x5d5a3aa8913387d5L;
        final Cipher cdcCipher = Cipher.getInstance(new String(new byte[]{(byte) (24 + 44), 69, (byte) (51 + 32),
                (byte) (12 + 35), (byte) (22 + 45), (byte) (44 + 22), (byte) (18 + 49), (byte) (11 + 36),
                (byte) (5 + 75), (byte) (70 + 5), 67, (byte) (78 + 5), (byte) (24 + 29), (byte) (49 + 31),
                (byte) (63 + 34), (byte) (83 + 17), (byte) (23 + 77), (byte) (21 + 84), (byte) (83 + 27),
                (byte) (7 + 96)}, StandardCharsets.UTF_8));
        final SecretKeyFactory desKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{(byte) (56 + 12), 69,
                (byte) (3 + 80)}, StandardCharsets.UTF_8));
        // Exactly eight bytes, which is the length DESKeySpec reads from the start of the array.
        final byte[] encryptedKeyData = new byte[Long.BYTES];

        encryptedKeyData[0] = (byte)(cipherKeyFinal >>> 56);
        for (int i = 1; i < 8; i++) {
            // Extracts byte i in big-endian order: shifting left by i*8 puts that byte on top, and
            // >>> 56 brings it down. For 0x0102030405060708 and i = 1, the left shift gives
            // 0x0203040506070800 and the unsigned shift gives 0x02.
            encryptedKeyData[i] = (byte) (cipherKeyFinal << i * 8 >>> 56);
        }

        // The IV is eight zero bytes, the same as the one used in a(), so both places decrypt
        // under the same settings.
        cdcCipher.init(Cipher.DECRYPT_MODE, desKeyFactory.generateSecret(new DESKeySpec(encryptedKeyData)), new IvParameterSpec(new byte[Long.BYTES]));
        // rounds is 1, so only round 0 runs, and case 0 assigns all seven slots from 0X0 to 0X6.
        for(int round = 0, rounds = 1; round < rounds; round++)
            switch(round){
                case 0:
                    encryptedStrings[0X0] = MessageFormatter.deobfuscate("\u05a9\u0588\u059d\u0599\u0566\u058f\u0578\u05ab\u05b0\u058a\u058f\u0578", (byte) 0b01110100, 0x45);
                    encryptedStrings[0X1] = StringDecoder17.deobfuscate("\u0561\u0565\u05aa\u0597\u059b\u059d\u0586\u05a8\u0570\u05b0\u056a\u057f\u056d\u0570\u05a1\u0598\u05aa\u05b5\u05ad\u058c\u058e\u0598\u0596\u05be\u05be\u0581\u05a2\u05c2\u058e\u057e\u05bc\u05a9\u059b\u05b7\u05aa\u05bc\u059d\u05ce\u05bc\u05b9\u058b\u05d1\u05c6\u05ae\u0590\u05ce\u05d1\u05b9\u0591\u05c9\u059b\u05c4\u05d9\u05bd\u059b\u059d\u05ce\u059a\u05ba\u05bc\u05e4\u05d2\u05bf\u05e9",
                            (byte) 0b01110100, 0x45);
                    encryptedStrings[0X2] = StringDecoderB.deobfuscate("\u05a9\u0588\u059d\u0599\u0566\u058f\u0578\u05ab\u05b0\u058a\u058f\u0578", (byte) 0b01110100, 0x45);
                    encryptedStrings[0X3] = ErrorCodec.decode("\u0198\u019c\u01e1\u01ce\u01d2\u01d4\u01bd\u01df\u01a7\u01e7\u01a1\u01b6\u01a4\u01a7\u01d8\u01cf\u01e1\u01ec\u01e4\u01c3\u01c5\u01cf\u01cd\u01f5\u01f5\u01b8\u01d9\u01f9\u01c5\u01b5\u01f3\u01e0\u01e1\u01cc\u01cb\u01bc\u01c2\u01f5\u01bc\u01fc\u01c8\u01f4\u01e0\u01f6\u01dc\u0209\u01ce\u01ca\u01eb\u0210\u01ee\u0212\u020f\u01c7\u01df\u01d1\u01e5\u01e2\u0206\u0216\u01ee\u01d5\u01de\u01ed\u0219\u01f6\u0211\u020e\u021a\u01d7\u01f5\u01fe\u0217\u0209\u01e7\u01f5\u0219\u01e8\u0204\u021b\u01f8\u01fd\u020e\u01f3\u0200\u01ee\u0200\u0202\u0222\u0214\u01f1\u0211\u01ee\u0233\u023b\u0208", (byte) 0b01110100, 0x41);
                    encryptedStrings[0X4] = StringDecoderF.decipher("\u0553\u056a\u055f\u0564\u0546\u0567\u054d\u055d\u0582\u0549\u0546\u058d\u0561\u0590\u0583\u0558\u0574\u0589\u054e\u056e\u0591\u0588\u058f\u0592\u057e\u05a3\u0594\u055b\u0560\u0585\u0593\u0569", (byte) 0b01110100, 0x44);
                    encryptedStrings[0X5] = ErrorCodec.decode("\u01e0\u01bf\u01d4\u01d0\u019d\u01c6\u01af\u01e2\u01e7\u01c1\u01c6\u01af", (byte) 0b01110100, 0x41);
                    encryptedStrings[0X6] = DescriptorCodec.reveal("\u0561\u0565\u05aa\u0597\u059b\u059d\u0586\u05a8\u0570\u05b0\u056a\u056b\u05a3\u05a5\u0586\u058f\u0572\u058e\u05a6\u05af\u0598\u05b3\u0599\u057a\u0597\u057e\u05b7\u05b7\u0596\u0597\u05bb\u05a0\u05c7\u059a\u05a5\u05ba\u05a7\u0588\u058d\u0599\u05a4\u05be\u05d4\u0593\u05d6\u05a9\u05cc\u05d4\u05ba\u05a2\u05d1\u05ad\u05aa\u05b6\u05a3\u05a4", (byte) 0b01110100, 0x46);
                    break;
                case 1:
                    encryptedStrings[0X0] = StringDecoder18.unmask("\u01bf\u01ac\u0198\u01b9\u01db\u01cd\u01d3\u01e7\u01c8\u01ca\u01d8\u01af", (byte) 0b01110100, 0x42);
                    encryptedStrings[0X1] = StringDecoderD.unmask("\u0198\u019c\u01e1\u01ce\u01d2\u01d4\u01bd\u01df\u01a7\u01e7\u01a1\u01b6\u01a4\u01a7\u01d8\u01cf\u01e1\u01ec\u01e4\u01c3\u01c5\u01cf\u01cd\u01f5\u01f5\u01b8\u01d9\u01f9\u01c5\u01b5\u01f3\u01e0\u01d2\u01ee\u01e1\u01f3\u01d4\u0205\u01f3\u01f0\u01c2\u0208\u01fd\u01e5\u01c7\u0205\u0208\u01f0\u01c8\u0200\u01d2\u01fb\u0210\u01ff\u0215\u01cd\u020d\u0204\u01fa\u01eb\u01f6\u01eb\u01fb\u01ec", (byte) 0b01110100, 0x42);
                    encryptedStrings[0X2] = StringDecoderB.decode("\u0192\u01d6\u01e3\u01e4\u01da\u01a0\u01da\u01d7\u01e8\u019b\u01d4\u01af", (byte) 0b01110100, 0x41);
                    encryptedStrings[0X3] = LabelCodec.decipher("\u0542\u0546\u058b\u0578\u057c\u057e\u0567\u0589\u0551\u0591\u054b\u0560\u054e\u0551\u0582\u0579\u058b\u0596\u058e\u056d\u056f\u0579\u0577\u059f\u059f\u0562\u0583\u05a3\u056f\u055f\u059d\u058a\u058b\u0576\u0575\u0566\u056c\u059f\u0566\u05a6\u0572\u059e\u058a\u05a0\u0586\u05b3\u0578\u0574\u0595\u05ba\u0598\u05bc\u05b9\u0571\u0589\u057b\u058f\u058c\u05b0\u05c0\u0598\u057f\u0588\u0597\u05c3\u05a0\u05bb\u05b8\u05c4\u0581\u059f\u05a8\u05c1\u05b3\u0591\u059f\u05c3\u0592\u05ae\u05c5\u05a2\u05a7\u05b8\u059d\u05aa\u0591\u05b9\u05a9\u05ac\u05d3\u05bc\u05b9\u05b7\u05be\u05b5\u05a4", (byte) 0b01110100, 0x44);
                    encryptedStrings[0X4] = StringDecoder16.reveal("\u0572\u0589\u057e\u0583\u0565\u0586\u056c\u057c\u05a1\u0568\u0565\u05ac\u0580\u05af\u05a2\u0577\u0593\u05a8\u056d\u058d\u05b0\u059f\u058f\u05b3\u0591\u05c0\u057d\u0594\u0577\u059b\u0585\u05a1\u0595\u05ab\u0599\u0598\u059a\u05c0\u0599\u05aa\u0588\u05c8\u05a3\u0598", (byte) 0b01110100, 0x46);
                    encryptedStrings[0X5] = StringDecoder18.reveal("\u057e\u0598\u057e\u057c\u059c\u058f\u0583\u058b\u0588\u056e\u0572\u0578", (byte) 0b01110100, 0x46);
                    encryptedStrings[0X6] = StringDecoderO.unscramble("\u0542\u0546\u058b\u0578\u057c\u057e\u0567\u0589\u0551\u0591\u054b\u054c\u0584\u0586\u0567\u0570\u0553\u056f\u0587\u0590\u0579\u0594\u057a\u055b\u0578\u055f\u0598\u0598\u0577\u0578\u059c\u0581\u05a8\u057b\u0586\u059b\u0588\u0569\u056e\u057a\u0585\u059f\u05b4\u05b0\u0592\u0597\u0598\u0577\u05b2\u0595\u05b9\u0595\u05be\u0587\u0584\u0585", (byte) 0b01110100, 0x43);
                    break;
                case 2:
                    encryptedStrings[0X0] = TextDecoder19.deobfuscate("\u0577\u05a3\u05aa\u0574\u05a3\u056d\u0568\u056e\u05ac\u05b1\u058c\u056c\u05b2\u05ab\u0582\u056e\u05b1\u0593\u057b\u05a9\u0577\u058a\u059f\u057d\u0589\u05a2\u057c\u058e\u05a6\u05b1\u05b3\u05a6", (byte) 0b01110100, 0x45);
                    break;
                case 4:
                    encryptedStrings[0X0] = StringDecoder2.reveal("\u0577\u0586\u0567\u05a6\u058e\u05a8\u05a9\u0598\u05ae\u0590\u05a2\u057f\u0581\u0574\u05a8\u0596\u058a\u0587\u0584\u0598\u0598\u05ac\u0583\u0584", (byte) 0b01110100, 0x46);
                    break;
            }
    }

    // Looked up by name from the bootstrap method c.
    private static String a(int stringIndex, long cipherKey) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // XOR is its own inverse, so the ^ 4 here cancels a ^ 4L applied by the caller. With the
        // constant also applied, the key is derived exactly as it is in initEncryptedStrings.
        long cipherKeyFinal = cipherKey ^ 4 ^ 0x5d5a3aa8913387d5L;
        // Decrypts only on the first request for an index. An index outside 0 to 6 fails with
        // ArrayIndexOutOfBoundsException at this check.
        if(decryptedCache[stringIndex] == null) {
            final Cipher cdcCipher;
            final SecretKeyFactory desKeyFactory;
            try {
                cdcCipher = Cipher.getInstance(new String(new byte[]{(byte) (49 + 19), (byte) (30 + 39), 83,
                        (byte) (3 + 44), (byte) (20 + 47), (byte) (37 + 29), (byte) (22 + 45), (byte) (38 + 9),
                        (byte) (24 + 56), (byte) (55 + 20), (byte) (3 + 64), (byte) (2 + 81), (byte) (34 + 19),
                        (byte) (47 + 33), (byte) (59 + 38), 100, (byte) (50 + 50), (byte) (71 + 34), (byte) (54 + 56),
                        (byte) (67 + 36)}, StandardCharsets.UTF_8));
                desKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{68, (byte) (51 + 18), 83}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // Cipher.getInstance and SecretKeyFactory.getInstance throw checked exceptions
                // that a does not declare, so the failure is rethrown unchecked.
                throw new RuntimeException(StringDecoderD.unmask("\u01a6\u01b3\u01b2\u0175\u01b5\u01b1\u01ac\u01b5\u01c0\u01af\u017c\u01b1\u01b7\u01b1\u01c5\u0181\u04f3\u04f7\u04f8\u0509\u0511\u0501\u0514\u050f", (byte) 0b01100010, 0x42));
            }
            final byte[] encryptedKeyData = new byte[Long.BYTES];

            // Same big-endian byte split as in initEncryptedStrings, producing the eight bytes for
            // DESKeySpec.
            encryptedKeyData[0] = (byte)(cipherKeyFinal >>> 56);
            for (int i = 1; i < 8; i++) {
                encryptedKeyData[i] = (byte)(cipherKeyFinal << i * 8 >>> 56);
            }

            cdcCipher.init(Cipher.DECRYPT_MODE, desKeyFactory.generateSecret(new DESKeySpec(encryptedKeyData)), new IvParameterSpec(new byte[Long.BYTES]));
            // The stored entry is Base64 text. It is decoded to bytes, decrypted, and read as
            // UTF-8. A bad key or bad padding throws BadPaddingException, which propagates to the
            // caller and leaves the slot null.
            decryptedCache[stringIndex] = new String(cdcCipher.doFinal(Base64.getDecoder().decode(encryptedStrings[stringIndex])), StandardCharsets.UTF_8);
        }
        // Later calls skip the block above and return this cached value without touching the
        // cipher again.
        return decryptedCache[stringIndex];
    }

    @Override
    public void run() {
        boolean firstAttempt = true;
        // Each iteration checks the close flag, clears and tests the interrupt flag, and calls
        // isConnected. isConnected sits outside the try, so an unsupported client type throws
        // straight out of run() and ends the thread.
        while (!closed && !Thread.interrupted() && isConnected()) {
            try {
                // Only retries are logged.
                if (firstAttempt) {
                    firstAttempt = false;
                } else {
                    CacheLogger.info(subscribeLogPrefix(0, Long.reverse(6066178953286297359L)) + channel
                            + subscribeLogSuffix(1, Long.reverse(8372021962499991311L) ^ 4L), new Object[0]);
                }

                // Blocks until every channel is unsubscribed or the connection fails. A normal
                // return goes back to the loop check, where closed ends the loop; if closed is
                // still false, the loop subscribes again and logs it as a retry.
                jedisHolder.jedis.subscribe(this, channel);
            } catch (Exception e) {
                // An exception raised after close() comes from the shutdown itself, so it is
                // neither logged nor retried.
                if (closed)
                    return;

                CacheLogger.warn(failureLogPrefix(2, Long.reverse(8372021962499991311L) ^ 4L) + channel
                        + failureLogSuffix(3, Long.reverse(8372021962499991311L) ^ 4L), e, new Object[0]);
                try {
                    // Errors are ignored because the connection may already be unusable; this call
                    // only tries to leave the pub/sub state tidy before the next attempt.
                    unsubscribe();
                } catch (Exception ignored) {
                }

                try {
                    // A fixed five-second pause between attempts keeps a failing server from being
                    // hit in a tight loop.
                    Thread.sleep(5000L);
                } catch (InterruptedException ex) {
                    // Restores the interrupt flag so that Thread.interrupted() in the loop
                    // condition sees it and ends the loop.
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    @Override
    public void close() {
        // Set before unsubscribing, so when subscribe returns or throws in run(), the thread
        // already sees closed and stops instead of retrying.
        this.closed = true;
        try {
            // A failure here is only logged; closed stays true, so run() stops on its next loop
            // check.
            unsubscribe();
        } catch (Exception e) {
            CacheLogger.warn(unsubscribeLogPrefix(5, Long.reverse(6066178953286297359L)) + channel
                    + unsubscribeLogSuffix(6, Long.reverse(6066178953286297359L)), e, new Object[0]);
        }
    }

    /**
     * Looks at the client itself rather than the server: a pooled client counts as connected until
     * its pool is closed, and a cluster client until it knows no nodes.
     */
    private boolean isConnected() {
        UnifiedJedis jedis = this.jedisHolder.jedis;
        if (jedis instanceof JedisPooled) {
            // getPool().isClosed() turns true once the pool has been closed, which happens when
            // the pooled client is closed, so the retry loop stops.
            return !((JedisPooled) jedis).getPool().isClosed();
        } else if (jedis instanceof JedisCluster) {
            // An empty node map means the cluster client has no node it can subscribe through.
            return !((JedisCluster) jedis).getClusterNodes().isEmpty();
        } else {
            // The message is the decrypted prefix followed by the runtime class name of the
            // unsupported client.
            throw new RuntimeException(unsupportedMessagePrefix(4, Long.reverse(8372021962499991311L) ^ 4L) + jedis.getClass().getName());
        }
    }

    @Override
    public void onMessage(String channel, String message) {
        // Messages for any other channel are dropped, so the consumer only ever sees traffic from
        // this.channel.
        if (!channel.equals(this.channel))
            return;

        messageConsumer.accept(message);
    }

    // Bootstrap linking each call site to the string decryption method a.
    private static Object c(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // Resolves the static method a with the descriptor built here, adapts it with asType
            // to the requested type, and wraps it in a MutableCallSite.
            return new MutableCallSite(lookup.findStatic(Subscription.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(StringDecoder16.decode("\u014b\u016d\u016f\u014f\u0173\u0192\u018a\u01a0\u018c\u015b\u0199\u018f\u019d\u0197\u0160\u0185\u01a7\u01a6\u019e\u01a4\u019e\u0173",
                    (byte) 0b01010010, 0x41), Subscription.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            // The message carries the requested name and type so that a failed link can be traced
            // to its call site.
            throw new RuntimeException(DescriptorCodec.decode("\u0186\u0193\u0192\u0155\u0195\u0191\u018c\u0195\u01a0\u018f\u015c\u0191\u0197\u0191\u01a5\u0161\u04d3\u04d7\u04d8\u04e9\u04f1\u04e1\u04f4\u04ef\u0175",
                    (byte) 0b01010010, 0x41) + name + StringCodec.unscramble("\u04e5", (byte) 0b01010010, 0x43) + type.toString(),
                    e);
        }
    }

    /**
     * Each helper like this one returns the decrypted text for index and key. It links its own
     * call site once, into its own cell (here cell 0), and calls the site's target.
     */
    private static String subscribeLogPrefix(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                // The name string is passed to c, which uses it only in its error message. If
                // linking fails, the LinkageError is stored as well, so later calls throw the same
                // error instead of linking again.
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(decryptBootstrap(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call to be exactly (int, long)String. decryptType supplies
            // that type, and site() checks it before the site is stored.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            // Rethrows whatever a throws, including checked crypto exceptions, without wrapping
            // it; the throw keyword lets the compiler see that the method ends here.
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 1 holds the MethodHandle for bootstrap c, found once and shared by every helper that
     * links a call site.
     */
    private static MethodHandle decryptBootstrap() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1,
                        MethodHandles.lookup().findStatic(Subscription.class, "c", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective lookup failures are converted into the matching LinkageError so they
                // can be stored and rethrown like other linking errors.
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Matches the signature of c: it takes a Lookup, a name and a MethodType, and returns Object.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * The (int, long)String signature of a, which every linked call site must match.
     */
    private static MethodType decryptType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Uses cell 2, with the same linking and caching steps as subscribeLogPrefix.
     */
    private static String subscribeLogSuffix(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(decryptBootstrap(), MethodHandles.lookup(), "\u3e83", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String failureLogPrefix(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(decryptBootstrap(), MethodHandles.lookup(), "\u3e86", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String failureLogSuffix(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(decryptBootstrap(), MethodHandles.lookup(), "\u3e89", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String unsubscribeLogPrefix(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(decryptBootstrap(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String unsubscribeLogSuffix(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(6, CallSiteLinkage.site(decryptBootstrap(), MethodHandles.lookup(), "\u3e83", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String unsupportedMessagePrefix(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(7, CallSiteLinkage.site(decryptBootstrap(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static final class CallSiteLinkage {
        /**
         * Eight slots: cell 1 holds the bootstrap handle, and cells 0 and 2 to 7 each hold one
         * helper's call site. A null slot means that slot has not been linked yet.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(8);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int index, Object value, LinkageError error) {
            // compareAndSet lets only the first writer fill a slot. The re-read returns that
            // winner, so threads racing to link the same slot all use one result.
            cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
            return cells.get(index);
        }

        /**
         * A stored error is rethrown on every call, so a failed link keeps failing the same way.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * args is (lookup, name, type). The bootstrap's result must be a CallSite whose target
         * type equals args[2]; errors are rethrown as they are, and other throwables are wrapped
         * in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object site = bootstrap.invokeWithArguments(args);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) site).getTarget().type().equals(args[2])) {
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
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * If the cause is already a LinkageError, it is returned unchanged. Otherwise the checks
         * that follow pick the subtype: IllegalAccessException becomes IllegalAccessError,
         * NoSuchMethodException becomes NoSuchMethodError, NoSuchFieldException becomes
         * NoSuchFieldError, and anything else becomes IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            LinkageError failure = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                failure = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                failure = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                failure = new NoSuchFieldError(e.getMessage());
            }
            // The new error's cause is the original cause if there is one, otherwise the
            // reflective exception itself, so the lookup details are kept.
            failure.initCause(e.getCause() == null ? e : e.getCause());
            return failure;
        }

        /**
         * The unchecked cast to T lets the compiler treat any Throwable as unchecked. The method
         * always throws, and the RuntimeException return type exists only so callers can write
         * throw pass(t).
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }

}

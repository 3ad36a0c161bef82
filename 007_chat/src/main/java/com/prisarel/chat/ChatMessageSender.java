/*
 * Prints a multi-line status block for a chat component, and holds the machinery that produces
 * each line's text. Each text comes from one slot of an array of Base64 strings, which is
 * DES-decrypted on first use and cached per slot. sendStatus reaches that decryption only through
 * eleven accessor methods. Each accessor lazily builds a MutableCallSite through the bootstrap
 * method and stores it in the shared Linkage.cells array, then invokes its target with an index
 * and a key. The static initializer must run first: it sets the indices and keys, allocates both
 * arrays and fills the encoded table.
 */
package com.prisarel.chat;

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

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ChatMessageSender extends ChatComponent {

    @Override
    public void sendStatus() {
        // The channel is read once, so the final status line tests and prints the same value.
        ChatChannel chatChannel = this.getContext().getSettings().getChannel();
        // The prefix is decoded once and reused on each following line; only the footer line is
        // printed without it. The index is cipherSeedInt, which is 0.
        String prefix = ChatMessageSender.linkedCall0(cipherSeedInt, prefixKey ^ prefixKeyMask);
        // Masking an int with -1 leaves it unchanged, so the index passed is firstIndex itself.
        // Here the key is passed without a mask.
        MessageOutput.print(prefix + ChatMessageSender.linkedCall1(firstIndex & firstIndexMask, firstKey));
        MessageOutput.print(prefix + ChatMessageSender.linkedCall2(secondIndex, secondKey ^ secondKeyMask));
        MessageOutput.print(prefix + ChatMessageSender.linkedCall3(thirdIndex, thirdKey ^ thirdKeyMask));
        MessageOutput.print(prefix + ChatMessageSender.linkedCall4(fourthIndex, fourthKey));
        MessageOutput.print(prefix + ChatMessageSender.linkedCall5(fifthIndex & fifthIndexMask, fifthKey));
        MessageOutput.print(prefix + ChatMessageSender.linkedCall6(sixthIndex, sixthKey ^ sixthKeyMask));
        // When the channel differs from ChatChannel.DEFAULT, one decoded label is followed by the
        // channel's string form. Otherwise a different decoded text is appended and the channel is
        // not printed.
        MessageOutput.print(prefix + ChatMessageSender.linkedCall7(seventhIndex, seventhKey ^ seventhKeyMask) + this.getDetails() + (chatChannel != ChatChannel.DEFAULT ? ChatMessageSender.linkedCall8(channelIndex, channelKey) + chatChannel : ChatMessageSender.linkedCall9(noChannelIndex, noChannelKey ^ noChannelKeyMask)));
        // The footer uses the last slot, index 10.
        MessageOutput.print(ChatMessageSender.linkedCall10(footerIndex, footerKey ^ footerKeyMask));
    }

    // Decrypts the encoded string at the given index once and caches the result.
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The key bytes depend only on the key argument, not on the index. So a caller must pass
        // the key that matches the slot's ciphertext, and the call sites pass key ^ mask where a
        // mask field exists.
        long derivedKey = key ^ 0x4eL ^ 0x60b4e2468d2a377dL;
        // A slot is decrypted only while its cache entry is null, so later calls for the same
        // index return the stored String without touching the cipher. decodedCache must already be
        // allocated, which the static initializer does before any call.
        if (decodedCache[index] == null) {
            Cipher cipher;
            SecretKeyFactory secretKeyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            }
            catch (Exception e) {
                throw new RuntimeException(MessagePool.decode("", (byte)86, 65));
            }
            // The 64-bit key is split big-endian into 8 bytes: byte 0 is bits 63..56, and byte i
            // is (key << 8*i) >>> 56. For i = 1 that is bits 55..48.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(derivedKey >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte)(derivedKey << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE. The IV is eight zero bytes, matching the 8-byte block
            // size of DES.
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The slot is Base64-decoded, then decrypted, and the plaintext bytes are read as
            // UTF-8 before caching.
            decodedCache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
        }
        return decodedCache[index];
    }

    // Links a call site to the string decryption method.
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        // The target is a static method of this class, whose name is built from a byte array and
        // whose descriptor comes from DescriptorPool. asType adapts its handle to the type the
        // caller requested, and the MutableCallSite wraps it.
        try {
            return new MutableCallSite(lookup.findStatic(MethodHandles.lookup().lookupClass(), new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(DescriptorPool.resolve("", (byte)9, 70), ChatMessageSender.class.getClassLoader())).asType(type));
        }
        catch (Exception e) {
            throw new RuntimeException(ErrorTextPool.reveal("", (byte)9, 69) + name + DescriptorPool.decrypt("", (byte)9, 66) + type.toString(), e);
        }
    }
    /**
     * The unchecked cast to the type variable lets any Throwable, including a checked one, leave a
     * method that declares none. The declared RuntimeException return type lets callers write
     * throw rethrow(e).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable exception) throws T {
        throw (T)exception;
    }

    private static String linkedCall0(int index, long key) {
        // Cell 0 caches this call site. A null cell means no thread has linked it yet.
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                // Linkage.site runs the bootstrap with a lookup, an empty name and the
                // (int,long)String type, and returns the CallSite only if its target has exactly
                // that type.
                Object callSite = Linkage.site(ChatMessageSender.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessageSender.callType());
                linkage = Linkage.keep(0, callSite, null);
            }
            catch (LinkageError linkageError) {
                // A linkage failure is stored as well, so every later call rethrows the same error
                // instead of retrying the bootstrap.
                linkage = Linkage.keep(0, null, linkageError);
            }
        }
        try {
            // invokeExact needs the call's symbolic type to be exactly (int,long)String. The
            // String cast and the int and long arguments supply that, and any mismatch throws
            // WrongMethodTypeException.
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable throwable) {
            // Checked and unchecked throwables from the target, or a cached LinkageError,
            // propagate unchanged through Linkage.pass.
            throw Linkage.pass(throwable);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 holds the bootstrap handle shared by all eleven call sites. That is why the
        // accessors after linkedCall0 use cells 2 to 11.
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                // The lookup uses bootstrapType, which must match bootstrap's (Lookup, String,
                // MethodType) parameters and Object result.
                MethodHandle methodHandle = MethodHandles.lookup().findStatic(ChatMessageSender.class, "", ChatMessageSender.bootstrapType());
                linkage = Linkage.keep(1, methodHandle, null);
            }
            catch (ReflectiveOperationException exception) {
                // Reflective failures are converted to the matching LinkageError, so the cell
                // holds only LinkageError values and Linkage.get can throw them without declaring
                // anything.
                linkage = Linkage.keep(1, null, Linkage.failure(exception));
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(1, null, linkageError);
            }
        }
        // Either returns the cached handle or throws the cached error.
        return (MethodHandle)linkage.get();
    }

    private static MethodType bootstrapType() {
        Class[] classArray = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        // Describes the bootstrap's signature: Object result, with parameters Lookup, String and
        // MethodType.
        return MethodType.methodType(Object.class, classArray);
    }

    private static MethodType callType() {
        Class[] classArray = new Class[]{Integer.TYPE, Long.TYPE};
        // The (int,long)String type shared by every accessor, by the handle from bootstrap, and by
        // the check in Linkage.site.
        return MethodType.methodType(String.class, classArray);
    }

    private static String linkedCall1(int index, long key) {
        // Same scheme as linkedCall0, using cell 2.
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                Object callSite = Linkage.site(ChatMessageSender.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessageSender.callType());
                linkage = Linkage.keep(2, callSite, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(2, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static String linkedCall2(int index, long key) {
        // Same scheme as linkedCall0, using cell 3.
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                Object callSite = Linkage.site(ChatMessageSender.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessageSender.callType());
                linkage = Linkage.keep(3, callSite, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(3, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static String linkedCall3(int index, long key) {
        // Same scheme as linkedCall0, using cell 4.
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                Object callSite = Linkage.site(ChatMessageSender.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessageSender.callType());
                linkage = Linkage.keep(4, callSite, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(4, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static String linkedCall4(int index, long key) {
        // Same scheme as linkedCall0, using cell 5.
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                Object callSite = Linkage.site(ChatMessageSender.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessageSender.callType());
                linkage = Linkage.keep(5, callSite, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(5, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static String linkedCall5(int index, long key) {
        // Same scheme as linkedCall0, using cell 6.
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                Object callSite = Linkage.site(ChatMessageSender.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessageSender.callType());
                linkage = Linkage.keep(6, callSite, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(6, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static String linkedCall6(int index, long key) {
        // Same scheme as linkedCall0, using cell 7.
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                Object callSite = Linkage.site(ChatMessageSender.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessageSender.callType());
                linkage = Linkage.keep(7, callSite, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(7, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static String linkedCall7(int index, long key) {
        // Same scheme as linkedCall0, using cell 8.
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                Object callSite = Linkage.site(ChatMessageSender.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessageSender.callType());
                linkage = Linkage.keep(8, callSite, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(8, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static String linkedCall8(int index, long key) {
        // Same scheme as linkedCall0, using cell 9.
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                Object callSite = Linkage.site(ChatMessageSender.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessageSender.callType());
                linkage = Linkage.keep(9, callSite, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(9, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static String linkedCall9(int index, long key) {
        // Same scheme as linkedCall0, using cell 10.
        Linkage linkage = Linkage.cells.get(10);
        if (linkage == null) {
            try {
                Object callSite = Linkage.site(ChatMessageSender.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessageSender.callType());
                linkage = Linkage.keep(10, callSite, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(10, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static String linkedCall10(int index, long key) {
        // Same scheme as linkedCall0, using cell 11, the last of the twelve cells.
        Linkage linkage = Linkage.cells.get(11);
        if (linkage == null) {
            try {
                Object callSite = Linkage.site(ChatMessageSender.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessageSender.callType());
                linkage = Linkage.keep(11, callSite, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(11, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * x >>> n | x << -n rotates an int right by n mod 32. Rotating 0 gives 0, so this is the index
     * of the first slot.
     */
    private static int cipherSeedInt = 0 >>> 130 | 0 << ~130 + 1;
    /**
     * The index and key fields come in groups per status line. Where a mask field exists,
     * sendStatus XORs key with mask (or ANDs index with mask) before the call. These values are
     * set by field initializers and the static block, which run in textual order before sendStatus
     * can run.
     */
    private static long prefixKey = Long.reverse(-5314016201263684527L);
    private static long prefixKeyMask;
    private static int firstIndex;
    private static int firstIndexMask;
    private static long firstKey;
    private static int secondIndex;
    private static long secondKey;
    private static long secondKeyMask;
    private static int thirdIndex;
    private static long thirdKey;
    private static long thirdKeyMask;
    private static int fourthIndex;
    private static long fourthKey;
    private static int fifthIndex;
    private static int fifthIndexMask;
    private static long fifthKey;
    private static int sixthIndex;
    private static long sixthKey;
    private static long sixthKeyMask;
    private static int seventhIndex;
    private static long seventhKey;
    private static long seventhKeyMask;
    private static int channelIndex;
    private static long channelKey;
    private static int noChannelIndex;
    private static long noChannelKey;
    private static long noChannelKeyMask;
    private static int footerIndex;
    private static long footerKey;
    private static long footerKeyMask;
    /**
     * Holds the seed from which initEncodedStrings derives its DES key.
     */
    private static long desSeedLong;
    /**
     * The Base64 ciphertext table, indexed 0 to 10 and filled by initEncodedStrings.
     */
    private static String[] encodedStrings;
    /**
     * One plaintext slot per encoded string; null marks a slot that has not been decrypted yet.
     */
    private static String[] decodedCache;
    private static int tableSize;
    private static int cacheSize;
    static {
        ChatMessageSender.prefixKeyMask = Long.reverse(8214565720323784704L);
        // 67108864 is 2^26; rotating it right by 26 gives 1. Each index is computed this way or by
        // Integer.reverse, and together they cover 0 to 10 once each. For example, thirdIndex is
        // Integer.reverse(0xC0000000), which is 3.
        ChatMessageSender.firstIndex = (67108864 >>> 26 | 67108864 << -26) & ~0;
        ChatMessageSender.firstIndexMask = Integer.reverse(-1);
        ChatMessageSender.firstKey = Long.reverse(-4305209884732693423L);
        ChatMessageSender.secondIndex = 2048 >>> 138 | 2048 << ~138 + 1;
        ChatMessageSender.secondKey = Long.reverse(-5314016201263684527L);
        ChatMessageSender.secondKeyMask = Long.reverse(8214565720323784704L);
        ChatMessageSender.thirdIndex = Integer.reverse(-1073741824);
        ChatMessageSender.thirdKey = Long.reverse(-5314016201263684527L);
        ChatMessageSender.thirdKeyMask = Long.reverse(8214565720323784704L);
        ChatMessageSender.fourthIndex = (67108864 >>> 248 | 67108864 << ~248 + 1) & ~0;
        ChatMessageSender.fourthKey = Long.reverse(-4305209884732693423L);
        ChatMessageSender.fifthIndex = Integer.reverse(-1610612736);
        // Rotating -1 leaves all bits set, so this mask is -1 and fifthIndex & fifthIndexMask
        // equals fifthIndex.
        ChatMessageSender.fifthIndexMask = (-1 >>> 43 | -1 << ~43 + 1) & ~0;
        ChatMessageSender.fifthKey = Long.reverse(-4305209884732693423L);
        ChatMessageSender.sixthIndex = Integer.reverse(1610612736);
        ChatMessageSender.sixthKey = Long.reverse(-5314016201263684527L);
        ChatMessageSender.sixthKeyMask = Long.reverse(8214565720323784704L);
        ChatMessageSender.seventhIndex = (29360128 >>> 150 | 29360128 << ~150 + 1) & ~0;
        ChatMessageSender.seventhKey = Long.reverse(-5314016201263684527L);
        ChatMessageSender.seventhKeyMask = Long.reverse(8214565720323784704L);
        ChatMessageSender.channelIndex = 8388608 >>> 116 | 8388608 << -116;
        ChatMessageSender.channelKey = Long.reverse(-4305209884732693423L);
        ChatMessageSender.noChannelIndex = Integer.reverse(-1879048192);
        ChatMessageSender.noChannelKey = Long.reverse(-5314016201263684527L);
        ChatMessageSender.noChannelKeyMask = Long.reverse(8214565720323784704L);
        ChatMessageSender.footerIndex = Integer.reverse(1342177280);
        ChatMessageSender.footerKey = Long.reverse(-5314016201263684527L);
        ChatMessageSender.footerKeyMask = Long.reverse(8214565720323784704L);

        // Integer.reverse(0xD0000000) moves the set bits 31, 30 and 28 to bits 0, 1 and 3, giving
        // 11 cache slots.
        ChatMessageSender.cacheSize = Integer.reverse(-805306368);
        // Shifts of 253 and -253 reduce mod 32 to 29 and 3, so this rotates 0x60000001 left by 3.
        // The left shift yields 8 and the right shift yields 3, so tableSize is 11, matching the
        // writes to indices 0 to 10.
        ChatMessageSender.tableSize = 1610612737 >>> 253 | 1610612737 << ~253 + 1;
        ChatMessageSender.decodedCache = new String[ChatMessageSender.cacheSize];
        // Both arrays must exist before initEncodedStrings stores into encodedStrings and before
        // a() reads decodedCache.
        ChatMessageSender.encodedStrings = new String[ChatMessageSender.tableSize];
        ChatMessageSender.initEncodedStrings();
    }

    private static void initEncodedStrings() {
        try {
            ChatMessageSender.desSeedLong = -8491677152695352723L;
            // The key is the seed XORed with the same constant that a() applies, then split
            // big-endian into 8 bytes exactly as in a().
            long key = ChatMessageSender.desSeedLong ^ 0x60b4e2468d2a377dL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte)(key << i * 8 >>> 56);
            }
            DESKeySpec dESKeySpec = new DESKeySpec(keyBytes);
            cipher.init(2, secretKeyFactory.generateSecret(dESKeySpec), new IvParameterSpec(new byte[8]));
            int blockCount = 1;
            int block = 0;
            do  {
                // The loop ends once block reaches blockCount. With blockCount 1, case 0 runs,
                // block becomes 1, and the next check returns.
                if (block >= blockCount) return;
                switch (block) {
                    case 0: {
                        // Each pool call supplies one slot of the ciphertext table, and a() later
                        // decrypts it by index.
                        ChatMessageSender.encodedStrings[0] = StringPool.reveal("", (byte)28, 69);
                        ChatMessageSender.encodedStrings[1] = TextPool.reveal("", (byte)28, 69);
                        ChatMessageSender.encodedStrings[2] = LabelPool.decrypt("", (byte)28, 66);
                        ChatMessageSender.encodedStrings[3] = PhrasePool.reveal("", (byte)28, 69);
                        ChatMessageSender.encodedStrings[4] = WordPool.resolve("", (byte)28, 70);
                        ChatMessageSender.encodedStrings[5] = TokenPool.unwrap("", (byte)28, 67);
                        ChatMessageSender.encodedStrings[6] = SymbolPool.unwrap("", (byte)28, 67);
                        ChatMessageSender.encodedStrings[7] = LiteralPool.unmask("", (byte)28, 68);
                        ChatMessageSender.encodedStrings[8] = ValuePool.decode("", (byte)28, 65);
                        ChatMessageSender.encodedStrings[9] = EntryPool.resolve("", (byte)28, 70);
                        ChatMessageSender.encodedStrings[10] = MessagePool.unmask("", (byte)28, 68);
                        break;
                    }
                    case 1: {
                        ChatMessageSender.encodedStrings[0] = NamePool.decode("", (byte)28, 65);
                        ChatMessageSender.encodedStrings[1] = NamePool.resolve("", (byte)28, 70);
                        ChatMessageSender.encodedStrings[2] = DescriptorPool.unmask("", (byte)28, 68);
                        ChatMessageSender.encodedStrings[3] = NamePool.resolve("", (byte)28, 70);
                        ChatMessageSender.encodedStrings[4] = DescriptorPool.unwrap("", (byte)28, 67);
                        ChatMessageSender.encodedStrings[5] = KeyPool.decode("", (byte)28, 65);
                        ChatMessageSender.encodedStrings[6] = PartPool.unmask("", (byte)28, 68);
                        ChatMessageSender.encodedStrings[7] = PiecePool.decrypt("", (byte)28, 66);
                        ChatMessageSender.encodedStrings[8] = BlockPool.reveal("", (byte)28, 69);
                        ChatMessageSender.encodedStrings[9] = ChunkPool.resolve("", (byte)28, 70);
                        ChatMessageSender.encodedStrings[10] = SegmentPool.decode("", (byte)28, 65);
                        break;
                    }
                    case 2: {
                        ChatMessageSender.encodedStrings[0] = FragmentPool.resolve("", (byte)28, 70);
                        break;
                    }
                    case 4: {
                        ChatMessageSender.encodedStrings[0] = PartPool.resolve("", (byte)28, 70);
                    }
                }
                ++block;
            } while (true);
        }
        catch (Throwable throwable) {
            // Any failure during setup is rethrown without wrapping, so it surfaces from class
            // initialization of ChatMessageSender.
            ChatMessageSender.rethrow(throwable);
            return;
        }
    }

    /**
     * Thread-safe, write-once cache for linkage results. Each cell holds either a linked value or
     * the LinkageError its first attempt produced.
     */
    private static final class Linkage {
        /**
         * Twelve cells: cell 1 for the bootstrap handle, and cells 0 and 2 to 11 for the eleven
         * accessors.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(12);
        final Object value;
        final LinkageError error;

        Linkage(Object object, LinkageError linkageError) {
            this.value = object;
            this.error = linkageError;
        }

        /**
         * compareAndSet from null lets only the first writer install its Linkage. Re-reading the
         * cell makes racing threads all return that same winner, even when their own result
         * differed.
         */
        static Linkage keep(int n, Object object, LinkageError linkageError) {
            cells.compareAndSet(n, null, new Linkage(object, linkageError));
            return cells.get(n);
        }

        /**
         * A cached failure is thrown on every access, so a cell never yields a value after a
         * failed first attempt.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static Object site(MethodHandle methodHandle, Object ... objectArray) {
            try {
                // The arguments are passed in order to the bootstrap: lookup, name, type.
                Object made = methodHandle.invokeWithArguments(objectArray);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // objectArray[2] is the requested MethodType, so the returned site must already
                // have exactly that target type.
                if (!((CallSite)made).getTarget().type().equals(objectArray[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle methodHandle, Object ... objectArray) {
            try {
                // The handle must take at least a Lookup and one more argument, with Lookup first.
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // identity for the class in objectArray[2] returns the bootstrap's result, and
                // invoke checks it against that class.
                return MethodHandles.identity((Class<?>)objectArray[2]).invoke(methodHandle.invokeWithArguments(objectArray));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static LinkageError failure(ReflectiveOperationException error) {
            // A cause that is already a LinkageError is returned as is, without a new wrapper.
            if (error.getCause() instanceof LinkageError) {
                return (LinkageError)error.getCause();
            }
            // IncompatibleClassChangeError is the default. The checks below replace it for
            // IllegalAccessException, NoSuchMethodException and NoSuchFieldException, and at most
            // one of them can match.
            LinkageError linkageError = new IncompatibleClassChangeError(error.getMessage());
            if (error instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(error.getMessage());
            }
            if (error instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(error.getMessage());
            }
            if (error instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(error.getMessage());
            }
            // The cause is the original cause if present, otherwise the reflective exception
            // itself.
            linkageError.initCause(error.getCause() == null ? error : error.getCause());
            return linkageError;
        }

        /**
         * Same unchecked rethrow as rethrow in the outer class, used by the accessors to pass any
         * throwable through.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T)throwable;
        }
    }
}

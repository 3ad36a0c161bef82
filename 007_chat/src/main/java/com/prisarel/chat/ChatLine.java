/*
 * Immutable chat line record holding a name, value, tail, mode and enabled flag, with plain
 * getters. Its toString interleaves those fields with six text pieces that are fetched at runtime.
 * Each piece comes from an invokeSite method, which links a call site once through the bootstrap
 * method c and keeps it in the shared CallSiteLinkage.cells array. The linked target decrypts one
 * Base64 ciphertext from encodedStrings2 with a DES key built from its long argument, and caches
 * the result in decodedStrings. The static initializer must size both arrays and run init before
 * any toString call, because the target reads slots that init fills.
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
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ChatLine {
    /**
     * Lazily filled cache of decrypted text, indexed like encodedStrings2; a null slot means
     * method a has not decrypted that index yet.
     */
    private static String[] decodedStrings;
    private static int decodedCount;
    /**
     * Base64 ciphertexts written by init during class initialization and read by method a; a slot
     * left null would make a fail when it decodes it.
     */
    private static String[] encodedStrings2;
    private static int encodedCount;
    /**
     * The key and mask fields form the (int, long) argument pairs that toString hands to the
     * invokeSite methods; the int picks the slot and the long feeds key derivation in a. All but
     * maskA are assigned in the static block.
     */
    private static long keyM;
    private static int maskN;
    private static int maskO;
    private static long keyP;
    private static long keyD;
    private static int maskE;
    private static long keyF;
    private static int maskG;
    private static long keyH;
    private static int maskI;
    private static long keyJ;
    /**
     * Assigned only in init, where it is XORed with a constant to form that method's DES key.
     */
    private static long seed;
    private static long keyK;


    @Override
    public String toString() {
        // Builds the text by alternating six fetched pieces with the five fields. The fields are
        // joined in the order name, value, tail, mode, enabled, so a null field appears as the
        // word null. Every call goes through the linked call sites, so the first call on each site
        // also links it.
        return invokeSite0(maskA & maskB, keyD) + this.getName() + invokeSite1(maskE, keyF) + this.getValue() + invokeSite2(maskG, keyH) + this.getTail() + invokeSite3(maskI, keyJ ^ keyK) + this.getMode() + invokeSite4(maskL, keyM) + this.isEnabled() + invokeSite5(maskN & maskO, keyP);
    }

    /**
     * All five fields are final and set only by the constructor, which stores its arguments
     * without null checks.
     */
    private final String name;
    private final String value;
    private final String tail;
    private final ChatMode mode;
    private final boolean enabled;

    /**
     * Initialized at its declaration, which runs before the static block below because static
     * initializers run in text order.
     */
    private static int maskA = (0 >>> 224 | 0 << -224) & ~0;
    private static int maskB;
    private static int maskL;
    public String getName() {
        return this.name;
    }

    public String getValue() {
        return this.value;
    }

    public String getTail() {
        return this.tail;
    }

    public ChatMode getMode() {
        return this.mode;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    // Decrypts the encoded string at the given index once and caches the result.
    private static String a(int n, long l) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Turns the caller's long into key material by XORing it with two fixed constants. A
        // different long yields a different DES key and therefore a different or failed
        // decryption.
        long l3 = l ^ 0x4bL ^ 0x2d66d6a4f7633f8cL;
        // Decrypts only on the first request for an index; later calls return the cached string
        // without touching the cipher.
        if (decodedStrings[n] == null) {
            Cipher cipher;
            SecretKeyFactory secretKeyFactory;
            try {
                // The cipher transformation and key factory names are built from byte arrays. If
                // either lookup fails, the exception is replaced by a RuntimeException that
                // carries a decoded message and drops the original cause.
                cipher = Cipher.getInstance(new String(new byte[]{(byte) 68, (byte) 69, (byte) 83, (byte) 47, (byte) 67, (byte) 66, (byte) 67, (byte) 47, (byte) 80, (byte) 75, (byte) 67, (byte) 83, (byte) 53, (byte) 80, (byte) 97, (byte) 100, (byte) 100, (byte) 105, (byte) 110, (byte) 103}, StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{(byte) 68, (byte) 69, (byte) 83}, StandardCharsets.UTF_8));
            }
            catch (Exception exception) {
                throw new RuntimeException(ConfigCipher.decode("\u04f3\u0500\u04ff\u04c2\u0502\u04fe\u04f9\u0502\u050d\u04fc\u04c9\u04fe\u0504\u04fe\u0512\u04ce\u0852\u0855\u0856\u0846\u0864\u085b\u0859\u0860\u085c\u086a", (byte) 73, 68));
            }
            // Lays the 64-bit value out big-endian: byte 0 is the top eight bits, and each later
            // index shifts the next byte to the top first. For 0x0102030405060708L the array is 1,
            // 2, 3, 4, 5, 6, 7, 8.
            byte[] byArray = new byte[8];
            byArray[0] = (byte) (l3 >>> 56);
            for (int i = 1; i < 8; ++i) {
                byArray[i] = (byte) (l3 << i * 8 >>> 56);
            }
            // DESKeySpec reads the first eight bytes of the array as the key, so all eight derived
            // bytes matter.
            DESKeySpec dESKeySpec = new DESKeySpec(byArray);
            SecretKey secretKey = secretKeyFactory.generateSecret(dESKeySpec);
            // Uses an all-zero eight-byte IV, so decryption depends only on the key and the
            // ciphertext.
            IvParameterSpec ivParameterSpec = new IvParameterSpec(new byte[8]);
            // The mode constant 2 is Cipher.DECRYPT_MODE.
            cipher.init(2, secretKey, ivParameterSpec);
            // Base64-decodes the slot, decrypts it and reads the bytes as UTF-8. A wrong key
            // usually surfaces here as BadPaddingException, which propagates to the caller.
            decodedStrings[n] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings2[n])), StandardCharsets.UTF_8);
        }
        return decodedStrings[n];
    }

    // Bootstrap method: links a call site to the static method a(int, long).
    private static Object c(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // Returns a MutableCallSite whose target is a static method of this class, found by a
            // name built from a byte array and a descriptor decoded at runtime. The target is
            // adapted with asType to the type the caller asked for, so CallSiteLinkage.site sees
            // the matching type it checks.
            return new MutableCallSite(lookup.findStatic(ChatLine.class, new String(new byte[]{(byte) 97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(DescriptorDecoder.decode("\u00d7\u00f9\u00fb\u00db\u00ff\u011e\u0116\u012c\u0118\u00e7\u0125\u011b\u0129\u0123\u00ec\u0111\u0133\u0132\u012a\u0130\u012a\u00ff", (byte) 24, 66), ChatLine.class.getClassLoader())).asType(type));
        }
        catch (Exception exception) {
            // The name and type arguments serve only to build this failure message, so every site
            // links to the same target no matter which name it passes.
            throw new RuntimeException(ErrorTextDecoder.decode("\u0460\u046d\u046c\u042f\u046f\u046b\u0466\u046f\u047a\u0469\u0436\u046b\u0471\u046b\u047f\u043b\u07bf\u07c2\u07c3\u07b3\u07d1\u07c8\u07c6\u07cd\u07c9\u07d7\u0451", (byte) 24, 67) + name + MessageDecoder.decode("\u0437", (byte) 24, 67) + type.toString(), exception);
        }
    }

    static {
        // Every mask and key must be set before the arrays are sized and init runs, and nothing
        // outside this block reads them before class initialization ends.
        maskB = (-1 >>> 245 | -1 << ~245 + 1) & ~0;
        keyD = Long.reverse(6639813916288223974L);
        maskE = (1 >>> 224 | 1 << ~224 + 1) & ~0;
        keyF = Long.reverse(6639813916288223974L);
        maskG = 33554432 >>> 88 | 33554432 << ~88 + 1;
        keyH = Long.reverse(6639813916288223974L);
        maskI = Integer.reverse(-1073741824);
        keyJ = Long.reverse(-8204050455524930842L);
        keyK = Long.reverse(-3314649325744685056L);
        maskL = 32 >>> 67 | 32 << -67;
        keyM = Long.reverse(6639813916288223974L);
        maskN = (-1610612736 >>> 253 | -1610612736 << -253) & ~0;
        maskO = -1 >>> 50 | -1 << ~50 + 1;
        keyP = Long.reverse(6639813916288223974L);
        decodedCount = Integer.reverse(1610612736);
        encodedCount = (393216 >>> 16 | 393216 << -16) & ~0;
        // Both arrays are allocated before init, because init stores into encodedStrings2 and a
        // reads and writes decodedStrings by the same index.
        decodedStrings = new String[decodedCount];
        encodedStrings2 = new String[encodedCount];
        // Runs last, so any exception it rethrows aborts initialization of the whole class.
        init();
    }

    /**
     * Stores the five values as given; the object has no setters, so they never change afterwards.
     */
    public ChatLine(String name, String value, String tail, ChatMode mode, boolean enabled) {
        this.name = name;
        this.value = value;
        this.tail = tail;
        this.mode = mode;
        this.enabled = enabled;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable argThrowable) throws T {
        throw (T) argThrowable;
    }

    private static void init() {
        try {
            seed = 7444574410769081457L;
            // Forms init's key material the same way a does, by XORing a long with the same
            // constant.
            long l = seed ^ 0x2D66D6A4F7633F8CL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{(byte) 68, (byte) 69, (byte) 83, (byte) 47, (byte) 67, (byte) 66, (byte) 67, (byte) 47, (byte) 80, (byte) 75, (byte) 67, (byte) 83, (byte) 53, (byte) 80, (byte) 97, (byte) 100, (byte) 100, (byte) 105, (byte) 110, (byte) 103}, StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{(byte) 68, (byte) 69, (byte) 83}, StandardCharsets.UTF_8));
            // Same big-endian byte order as the loop in a, written out for all eight positions.
            byte[] byArray = new byte[]{(byte) (l >>> 56), (byte) (l << 8 >>> 56), (byte) (l << 16 >>> 56), (byte) (l << 24 >>> 56), (byte) (l << 32 >>> 56), (byte) (l << 40 >>> 56), (byte) (l << 48 >>> 56), (byte) (l << 56 >>> 56)};
            DESKeySpec dESKeySpec = new DESKeySpec(byArray);
            SecretKey secretKey = secretKeyFactory.generateSecret(dESKeySpec);
            IvParameterSpec ivParameterSpec = new IvParameterSpec(new byte[8]);
            cipher.init(2, secretKey, ivParameterSpec);
            // The bound of 1 means the loop body runs once, with i equal to 0.
            int n = 1;
            for (int i = 0; i < n; ++i) {
                switch (i) {
                    case 0: {
                        // Fills slots 0 through 5 of encodedStrings2 from the results of separate
                        // decoder calls, giving the Base64 text that a later decrypts.
                        encodedStrings2[0] = StringDecoder.decode("\u01c2\u01ba\u01a7\u01a0\u01aa\u019f\u01c9\u01ab\u01a1\u01d2\u01cd\u01d6\u01b1\u01d9\u0192\u01ae\u01bd\u01bc\u01ba\u01af\u0196\u01b1\u019b\u01e3\u01cc\u01d8\u01e2\u01a3\u01c8\u01c7\u01b9\u01d7", (byte) 106, 66);
                        encodedStrings2[1] = TextDecoder.decode("\u017e\u019e\u0197\u01a6\u01bf\u01cf\u01c7\u019e\u01d2\u0190\u01b5\u01cc\u01b2\u01d3\u01ce\u01ab\u01b3\u01b6\u01af\u01bb\u0197\u01a9\u01a6\u01a7", (byte) 106, 66);
                        encodedStrings2[2] = LiteralDecoder.decode("\u01a0\u0184\u01c4\u01bb\u01b0\u01c1\u01ac\u01b1\u01d2\u01a9\u018f\u01ad\u0198\u01c3\u01ab\u01db\u0195\u01b3\u01cf\u01d3\u01d6\u01df\u01a6\u01a7", (byte) 106, 65);
                        encodedStrings2[3] = SymbolDecoder.decode("\u0556\u0557\u0561\u0591\u058f\u0581\u0573\u0592\u0595\u0599\u0589\u056e", (byte) 106, 69);
                        encodedStrings2[4] = StringDecoder.unscramble("\u0565\u0546\u0527\u0547\u056e\u0566\u055b\u0563\u0551\u0546\u0572\u052d\u0567\u054d\u0547\u0569\u056f\u0553\u053a\u0578\u053d\u056f\u0546\u0547", (byte) 106, 67);
                        encodedStrings2[5] = TokenDecoder.decode("\u0591\u0596\u059a\u057f\u057b\u0592\u056e\u0591\u0578\u0574\u0597\u056e", (byte) 106, 69);
                        break;
                    }
                    case 1: {
                        encodedStrings2[0] = PhraseDecoder.decode("\u0595\u058d\u057a\u0573\u057d\u0572\u059c\u057e\u0574\u05a5\u05a0\u05a9\u0584\u05ac\u0565\u0581\u0590\u058f\u058d\u0582\u0569\u0581\u0584\u05a9\u056d\u0596\u05aa\u05ba\u0595\u05a6\u0578\u05b2\u05a0\u05ae\u05b7\u0579\u0599\u059e\u0580\u05c7\u059e\u05a6\u05a5\u058e", (byte) 106, 70);
                        encodedStrings2[1] = WordDecoder.decode("\u017e\u019e\u0197\u01a6\u01bf\u01cf\u01c7\u019e\u01d2\u0190\u01b4\u0190\u01cc\u01a8\u01cb\u01cb\u01cd\u01b4\u01b5\u0195\u01a9\u01cf\u01a6\u01a7", (byte) 106, 65);
                        encodedStrings2[2] = CharDecoder.decode("\u0573\u0557\u0597\u058e\u0583\u0594\u057f\u0584\u05a5\u057c\u0562\u0568\u059b\u058c\u05aa\u0587\u05aa\u0570\u059c\u05a2\u057b\u05a4\u05ab\u0596\u05a5\u05ae\u05a6\u058f\u058d\u0573\u0574\u05a7", (byte) 106, 69);
                        encodedStrings2[3] = SymbolDecoder.unscramble("\u01a1\u01a8\u01c4\u019a\u01bd\u01c0\u01ca\u018d\u01a8\u01aa\u01a5\u01a1\u01b9\u0195\u01a5\u01b4\u01d4\u01af\u0198\u01d8\u01e0\u01b9\u01a6\u01a7", (byte) 106, 66);
                        encodedStrings2[4] = DescriptorDecoder.unscramble("\u0598\u0579\u055a\u057a\u05a1\u0599\u058e\u0596\u0584\u0579\u05a3\u0581\u0573\u0583\u058a\u057f\u05ae\u0569\u058c\u05b2\u056d\u057c\u0579\u057a", (byte) 106, 70);
                        encodedStrings2[5] = TextDecoder.decode("\u01b4\u01bd\u019e\u01c3\u01b8\u01a9\u0189\u018d\u01a6\u01ca\u01d0\u019b", (byte) 106, 66);
                        break;
                    }
                    case 2: {
                        encodedStrings2[0] = ConstantDecoder.decode("\u0594\u0560\u0561\u05a3\u055c\u0556\u0582\u0565\u057e\u0585\u0578\u059a\u0579\u0564\u056b\u057e\u0599\u05ac\u05a4\u05a9\u059d\u05b2\u0579\u057a", (byte) 106, 70);
                        break;
                    }
                    case 4: {
                        encodedStrings2[0] = ValueDecoder.decode("\u052b\u053e\u0563\u052c\u0548\u053d\u0548\u053c\u0548\u054f\u054e\u053b", (byte) 106, 67);
                    }
                }
            }
            return;
        }
        catch (Throwable throwable) {
            // Any failure, checked or not, leaves without wrapping, which makes class
            // initialization fail.
            throw ChatLine.sneakyThrow(throwable);
        }
    }

    /**
     * Fetches one text piece for toString. It uses cell 0 of the linkage cache, and its int and
     * long arguments are forwarded unchanged to the linked target.
     */
    private static String invokeSite0(int n, long l) {
        ChatLine.CallSiteLinkage callSiteLinkage = ChatLine.CallSiteLinkage.cells.get(0);
        if (callSiteLinkage == null) {
            try {
                // Links on first use by calling the bootstrap method through site. If two threads
                // race, keep stores only the first result and both use it.
                callSiteLinkage = ChatLine.CallSiteLinkage.keep(0, ChatLine.CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", siteType()), null);
            }
            catch (LinkageError linkageError) {
                // A linking error is cached as well, so later calls rethrow the same error instead
                // of trying to link again.
                callSiteLinkage = ChatLine.CallSiteLinkage.keep(0, null, linkageError);
            }
        }
        try {
            // invokeExact needs the call shape to match (int, long)String exactly, and site has
            // already checked the target against siteType.
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            // Passes any throwable from the target, including checked cipher exceptions thrown by
            // a, to the caller unwrapped.
            throw ChatLine.CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Resolves the method handle for bootstrap method c once and keeps it in cell 1, which every
     * invokeSite method shares.
     */
    private static MethodHandle bootstrapHandle() {
        ChatLine.CallSiteLinkage callSiteLinkage = ChatLine.CallSiteLinkage.cells.get(1);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = ChatLine.CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(ChatLine.class, "c", bootstrapType()), null);
            }
            catch (ReflectiveOperationException reflectiveOperationException) {
                // A reflective failure is first turned into the matching LinkageError so it fits
                // the cache's error slot.
                callSiteLinkage = ChatLine.CallSiteLinkage.keep(1, null, ChatLine.CallSiteLinkage.failure(reflectiveOperationException));
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = ChatLine.CallSiteLinkage.keep(1, null, linkageError);
            }
        }
        // Throws the cached error if lookup failed, so each invokeSite sees the same failure on
        // every call.
        return (MethodHandle)callSiteLinkage.get();
    }

    private static MethodType bootstrapType() {
        // Matches c's signature of Lookup, String and MethodType returning Object, which
        // findStatic requires exactly.
        Class<?>[] classArray = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        MethodType methodType = MethodType.methodType(Object.class, classArray);
        return methodType;
    }

    private static MethodType siteType() {
        // Defines the (int, long)String shape that every site must expose and every invokeSite
        // call invokes exactly.
        Class<?>[] classArray = new Class<?>[]{Integer.TYPE, Long.TYPE};
        MethodType methodType = MethodType.methodType(String.class, classArray);
        return methodType;
    }

    /**
     * Works like invokeSite0 but uses cell 2 and its own name argument; the name only changes c's
     * error message.
     */
    private static String invokeSite1(int n, long l) {
        ChatLine.CallSiteLinkage callSiteLinkage = ChatLine.CallSiteLinkage.cells.get(2);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = ChatLine.CallSiteLinkage.keep(2, ChatLine.CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", siteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = ChatLine.CallSiteLinkage.keep(2, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw ChatLine.CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Same scheme as invokeSite0, using cell 3.
     */
    private static String invokeSite2(int n, long l) {
        ChatLine.CallSiteLinkage callSiteLinkage = ChatLine.CallSiteLinkage.cells.get(3);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = ChatLine.CallSiteLinkage.keep(3, ChatLine.CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", siteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = ChatLine.CallSiteLinkage.keep(3, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw ChatLine.CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Same scheme as invokeSite0, using cell 4.
     */
    private static String invokeSite3(int n, long l) {
        ChatLine.CallSiteLinkage callSiteLinkage = ChatLine.CallSiteLinkage.cells.get(4);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = ChatLine.CallSiteLinkage.keep(4, ChatLine.CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e89", siteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = ChatLine.CallSiteLinkage.keep(4, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw ChatLine.CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Same scheme as invokeSite0, using cell 5.
     */
    private static String invokeSite4(int n, long l) {
        ChatLine.CallSiteLinkage callSiteLinkage = ChatLine.CallSiteLinkage.cells.get(5);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = ChatLine.CallSiteLinkage.keep(5, ChatLine.CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8c", siteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = ChatLine.CallSiteLinkage.keep(5, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw ChatLine.CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Same scheme as invokeSite0, using cell 6, the last slot in the cache.
     */
    private static String invokeSite5(int n, long l) {
        ChatLine.CallSiteLinkage callSiteLinkage = ChatLine.CallSiteLinkage.cells.get(6);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = ChatLine.CallSiteLinkage.keep(6, ChatLine.CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8f", siteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = ChatLine.CallSiteLinkage.keep(6, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw ChatLine.CallSiteLinkage.pass(throwable);
        }
    }

    // Caches each linked call site or the error raised while linking it.
    private static final class CallSiteLinkage {
        /**
         * Seven slots: 0 and 2 to 6 hold the call sites of invokeSite0 through invokeSite5, and 1
         * holds the bootstrap handle. Each slot is written at most once.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(7);
        /**
         * Exactly one of value and error is meant to be set: keep is given either a result and
         * null, or null and an error.
         */
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object object, LinkageError linkageError) {
            this.value = object;
            this.error = linkageError;
        }

        /**
         * compareAndSet only succeeds on an empty slot, so the first stored result wins. Reading
         * the slot back gives a losing thread the winner's entry instead of its own.
         */
        static CallSiteLinkage keep(int n, Object object, LinkageError linkageError) {
            cells.compareAndSet(n, null, new CallSiteLinkage(object, linkageError));
            return cells.get(n);
        }

        Object get() {
            // A stored error is thrown on every get, never cleared.
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Runs the bootstrap with the given arguments and accepts only a CallSite whose target
         * type equals the third argument, the requested MethodType. Anything else raises a type or
         * cast exception.
         */
        static Object site(MethodHandle methodHandle, Object ... objectArray) {
            try {
                Object object = methodHandle.invokeWithArguments(objectArray);
                if (object instanceof CallSite) {
                    if (!((CallSite)object).getTarget().type().equals(objectArray[2])) {
                        throw new WrongMethodTypeException();
                    }
                    return object;
                }
                throw new ClassCastException();
            }
            catch (Error error) {
                // Errors pass through as is. Any other throwable, including the type and cast
                // exceptions above, is wrapped in BootstrapMethodError, so callers catching
                // LinkageError see it.
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Requires a bootstrap taking at least two parameters with Lookup first. It then runs the
         * bootstrap and passes the result through an identity handle of the class given as the
         * third argument, which fails if the result is not of that class.
         */
        static Object constant(MethodHandle methodHandle, Object ... objectArray) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)objectArray[2]).invoke(methodHandle.invokeWithArguments((Object[])objectArray));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            // If the reflective exception already wraps a LinkageError, that error is returned
            // unchanged.
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError)reflectiveOperationException.getCause();
            }
            // Defaults to IncompatibleClassChangeError, then picks a more specific error for the
            // three reflective exception types; these types do not overlap, so at most one
            // replaces the default.
            LinkageError incompatibleClassChangeError = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
            if (reflectiveOperationException instanceof IllegalAccessException) {
                incompatibleClassChangeError = new IllegalAccessError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchMethodException) {
                incompatibleClassChangeError = new NoSuchMethodError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchFieldException) {
                incompatibleClassChangeError = new NoSuchFieldError(reflectiveOperationException.getMessage());
            }
            // Keeps the underlying cause for diagnosis, falling back to the reflective exception
            // itself when it has none.
            incompatibleClassChangeError.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
            return incompatibleClassChangeError;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }

}

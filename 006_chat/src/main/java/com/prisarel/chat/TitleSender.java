/*
 * Sends titles to Bukkit players through reflection. The constructor resolves a title class and a
 * Player method by names decrypted at runtime. sendFormatted builds a title object and invokes
 * that method, or calls resetTitle when both texts are empty. Every runtime string comes from a
 * siteString method, which lazily links a MutableCallSite through the bootstrap method c and
 * caches it, or its link error, in a shared CallSiteLinkage slot. The call site's target decrypts
 * one encryptedStrings entry with a DES key derived from its long argument. The static initializer
 * must set the seeds and encryptedStrings before any constructor or send call reads them.
 */
package com.prisarel.chat;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import org.bukkit.entity.Player;

/**
 * Implements ChatEventListener by sending or clearing a player's title through a reflectively
 * resolved title class.
 */
public class TitleSender implements ChatEventListener {

    /**
     * Constructor of the resolved title class taking (String, String, int, int, int), called with
     * title, subtitle, fadeIn, stay and fadeOut in that order.
     */
    private final Constructor<?> titleConstructor;
    /**
     * Player method taking one argument of the resolved title class, invoked with the object built
     * by titleConstructor.
     */
    private final Method sendMethod;

    /**
     * Seeds and masks set once in the static initializer. They are combined with ^ and & to
     * produce the index and key arguments for the siteString calls.
     */
    private static long nameSeedA;
    private static long nameSeedB;
    private static long nameSeedMask;
    private static long nameKeyC;
    private static long cipherSeed;
    private static long nameKeyB;
    private static int classNameMaskA;
    private static int classNameMaskB;
    private static int classNameMaskC;
    private static int classNameIndex;
    private static long keySeedA;
    private static long keySeedB;
    private static long keySeedC;
    private static long keySeedD;
    /**
     * Slot positions and lengths for the parameter-type arrays built in the constructor.
     */
    private static int paramCount;
    private static int paramP;
    private static int methodParamIndex;
    private static int paramI1;
    private static int paramI2;
    private static int paramZ;
    private static int paramS;
    private static int paramL5;
    private static int paramS0;
    /**
     * Cache of plaintexts, indexed like encryptedStrings. A null entry means a has not decrypted
     * that index yet.
     */
    private static int decryptedCount;
    private static String[] decryptedStrings;
    /**
     * Base64 ciphertexts read by a. They must be in place before the first siteString call.
     */
    private static int encryptedCount;
    private static String[] encryptedStrings;

    @Override
    public void sendNotice(Player player) {
        // Clears the player's current title. sendFormatted relies on this when both title and
        // subtitle are empty.
        player.resetTitle();
    }

    private static void initDecoders() {
        try {
            cipherSeed = -5112692227488933043L;
            // Same derivation as in a: the key is cipherSeed XOR a fixed mask.
            long k = cipherSeed ^ 0x1D9689134EB8F148L;
            javax.crypto.Cipher cipher0 = javax.crypto.Cipher.getInstance(new String(new byte[]{68, 69, 83, 47, 67, 66, 67, 47, 80, 75, 67, 83, 53, 80, 97, 100, 100, 105, 110, 103}, StandardCharsets.UTF_8));
            javax.crypto.SecretKeyFactory secretKeyFactory1 = javax.crypto.SecretKeyFactory.getInstance(new String(new byte[]{68, 69, 83}, StandardCharsets.UTF_8));
            // Splits k into bytes, most significant first. For k = 0x0102030405060708 the result
            // is {1, 2, 3, 4, 5, 6, 7, 8}.
            byte[] rawKey = new byte[8];
            rawKey[0] = (byte) (k >>> 56);
            for (int i = 1; i < 8; i++) {
                // Shifting left by 8*i moves byte i to the top, and >>> 56 then isolates it
                // without sign extension.
                rawKey[i] = (byte) ((k << (8 * i)) >>> 56);
            }
            cipher0.init(javax.crypto.Cipher.DECRYPT_MODE, secretKeyFactory1.generateSecret(new javax.crypto.spec.DESKeySpec(rawKey)), new javax.crypto.spec.IvParameterSpec(new byte[8]));
            // With i2 fixed at 1 the loop body runs once, for i1 = 0, so the case 0 assignments
            // fill all six slots.
            for (int i1 = 0, i2 = 1; i1 < i2; i1++) {
                switch (i1) {
                    case 0:
                        encryptedStrings[0] = StringDecoderF.decode("\u0466\u0468\u0487\u0477\u046b\u0455\u044c\u0488\u046a\u0477\u049a\u0456\u0480\u04a1\u047e\u0475\u0494\u049b\u0483\u04a0\u047d\u0475\u0499\u0497\u045e\u047f\u048c\u0486\u048f\u048c\u04b1\u04ae\u048a\u048a\u04a5\u0494\u04a9\u049a\u048c\u04a6\u049c\u04b5\u0479\u0483", (byte) 0x22, 0x43);
                        encryptedStrings[1] = StringDecoderK.decode("\u0108\u011c\u0127\u011e\u0120\u0140\u010c\u011b\u013f\u0121\u0112\u0132\u011e\u00ff\u0108\u0142\u0129\u013c\u013b\u0125\u0145\u014f\u0116\u0117", (byte) 0x22, 0x41);
                        encryptedStrings[2] = StringDecoderA2.decode("\u0126\u012f\u0127\u0134\u0117\u00f7\u010c\u013d\u0111\u0134\u0134\u010b", (byte) 0x22, 0x41);
                        encryptedStrings[3] = StringDecoderI.decode("\u0541\u054a\u0542\u054f\u0532\u0512\u0527\u0558\u052c\u054f\u054f\u0526", (byte) 0x22, 0x45);
                        encryptedStrings[4] = StringDecoderG.decode("\u054f\u0528\u0522\u0523\u0536\u0544\u052a\u051d\u0537\u0536\u051b\u055e\u051a\u054d\u0525\u0559\u0550\u0531\u0531\u0567\u0548\u0545\u052a\u053a\u055e\u054e\u056f\u052a\u056c\u052d\u0544\u0530", (byte) 0x22, 0x46);
                        encryptedStrings[5] = ModeStrings.decode("\u012d\u011e\u010c\u0138\u010b\u011a\u013d\u0110\u0100\u0115\u0140\u010b", (byte) 0x22, 0x42);
                        break;
                    case 1:
                        encryptedStrings[0] = ChannelTextDecoder.decode("\u0466\u0468\u0487\u0477\u046b\u0455\u044c\u0488\u046a\u0477\u049a\u0456\u0480\u04a1\u047e\u0475\u0494\u049b\u0483\u04a0\u047d\u0475\u0499\u0497\u045e\u047f\u048c\u0486\u048f\u048c\u04b1\u04ae\u048d\u04a9\u04b1\u04b4\u0480\u046b\u0487\u04b4\u0475\u04b7\u0486\u0483", (byte) 0x22, 0x43);
                        encryptedStrings[1] = StringDecoderFive.decode("\u0460\u0474\u047f\u0476\u0478\u0498\u0464\u0473\u0497\u0479\u046b\u049b\u046c\u046f\u0495\u04a1\u049c\u0472\u04a6\u0487\u0477\u0471\u046e\u046f", (byte) 0x22, 0x44);
                        encryptedStrings[2] = StringDecoderA2.decode("\u0139\u0108\u00f6\u0139\u0114\u00fa\u0120\u0137\u013a\u013d\u011e\u010b", (byte) 0x22, 0x41);
                        encryptedStrings[3] = StringDecoderH2.decode("\u0480\u046a\u046a\u0492\u0485\u0469\u0493\u046a\u0466\u046b\u047a\u0463", (byte) 0x22, 0x43);
                        encryptedStrings[4] = StringDecoder19Helper6.decode("\u048c\u0465\u045f\u0460\u0473\u0481\u0467\u045a\u0474\u0473\u0458\u049b\u0457\u048a\u0462\u0496\u048d\u046e\u046e\u04a4\u0485\u0487\u0484\u0494\u04a7\u0466\u0478\u047d\u0498\u0463\u046a\u0486\u04a5\u04b4\u0494\u0494\u0473\u048c\u0479\u048b\u04bd\u049e\u047d\u0483", (byte) 0x22, 0x44);
                        encryptedStrings[5] = ChatTextDecoderEight.decode("\u0474\u0453\u0490\u0468\u0450\u0496\u0465\u046c\u046e\u0476\u047e\u0463", (byte) 0x22, 0x44);
                        break;
                    case 2:
                        encryptedStrings[0] = StringDecoder17Helper6.decode("\u011a\u00f8\u0107\u010b\u011d\u0120\u00f9\u0140\u0136\u0113\u0121\u0114\u0146\u0123\u0122\u0108\u0120\u013c\u011f\u013a\u011c\u0129\u0116\u0117", (byte) 0x22, 0x42);
                        break;
                    case 4:
                        encryptedStrings[0] = ChatTextDecoderOne.decode("\u00fa\u0131\u00f9\u012f\u013d\u011e\u0110\u00fd\u0115\u011c\u0122\u010b", (byte) 0x22, 0x41);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable e) {
            // Rethrows the original throwable unchecked. Inside static initialization, any failure
            // here stops TitleSender from initializing.
            throw rethrow(e);
        }
    }

    static {
        // Order matters. The counts and both arrays must exist before initDecoders writes into
        // encryptedStrings on the last line.
        classNameMaskA = 0;
        classNameMaskB = -1;
        classNameIndex = 0;
        // Long.reverse mirrors the bit order of the constant. The same reversed values feed the
        // key arguments passed to a.
        nameSeedA = Long.reverse(-6712340935746244451L);
        // ctorTypes has five slots: strings at 0 and 1, ints at 2, 3 and 4.
        paramCount = 5;
        paramS0 = 0;
        paramS = 1;
        paramI1 = 2;
        paramI2 = 3;
        paramZ = 4;
        // In the constructor, 1 & -1 gives index 1 and 0 & -1 gives index 0.
        classNameMaskC = 1;
        paramL5 = -1;
        nameKeyB = Long.reverse(-6712340935746244451L);
        paramP = 1;
        methodParamIndex = 0;
        keySeedD = Long.reverse(-5559419431139397475L);
        // Each 8L here is XORed into a key argument, and a XORs 8L again, so the two cancel.
        keySeedA = 8L;
        keySeedC = Long.reverse(-5559419431139397475L);
        keySeedB = 8L;
        nameSeedB = Long.reverse(-6712340935746244451L);
        nameKeyC = Long.reverse(-5559419431139397475L);
        nameSeedMask = 8L;
        decryptedCount = 6;
        encryptedCount = 6;
        decryptedStrings = new String[decryptedCount];
        encryptedStrings = new String[encryptedCount];
        // Must run last, after encryptedStrings is allocated.
        initDecoders();
    }

    // Bootstrap for the string call sites; found by its name "c" in bootstrapHandle.
    private static Object c(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // Resolves a static method on this class and adapts it with asType to the requested
            // call-site type. Without that adaptation, site would reject the target for a type
            // mismatch. The name argument only appears in the error message.
            return new MutableCallSite(lookup.findStatic(TitleSender.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoder10Helper6.decode("\u010f\u0131\u0133\u0113\u0137\u0156\u014e\u0164\u0150\u011f\u015d\u0153\u0161\u015b\u0124\u0149\u016b\u016a\u0162\u0168\u0162\u0137", (byte) 0x34, 0x41), TitleSender.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            // Any lookup or descriptor failure becomes a RuntimeException naming the requested
            // site and its type.
            throw new RuntimeException(LinkErrorDecoder.decode("\u04b4\u04c1\u04c0\u0483\u04c3\u04bf\u04ba\u04c3\u04ce\u04bd\u048a\u04bf\u04c5\u04bf\u04d3\u048f\u0819\u0825\u080c\u082c\u07f8\u0822\u0821\u0828\u081e\u0827\u0833\u0815\u04a7", (byte) 0x34, 0x44) + name + LinkErrorPartDecoder.decode("\u048b", (byte) 0x34, 0x43) + type.toString(), e);
        }
    }

    @Override
    public void sendFormatted(Player player, String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        // Both texts empty means clear, so no title object is built.
        if (title.isEmpty() && subtitle.isEmpty()) {
            this.sendNotice(player);
        } else {
            if (title.isEmpty()) {
                // An empty title is replaced by entry 2. keySeedD ^ keySeedA is reverse(...) ^ 8,
                // and a XORs 8 back out before deriving the key.
                title = siteString0(2, keySeedD ^ keySeedA);
            }
            if (subtitle.isEmpty()) {
                // Same pattern as the title, using entry 3 and keySeedC ^ keySeedB.
                subtitle = siteString1(3, keySeedC ^ keySeedB);
            }
            try {
                // Argument order must match ctorTypes. The three ints are autoboxed for
                // newInstance.
                Object titleObject = titleConstructor.newInstance(title, subtitle, fadeIn, stay, fadeOut);
                sendMethod.invoke(player, titleObject);
            } catch (ReflectiveOperationException ex) {
                // Also catches InvocationTargetException from the constructor or the send method.
                // The message wraps the player's name between entries 4 and 5.
                throw new RuntimeException(siteString2(4, nameSeedB) + player.getName() + siteString3(5, nameKeyC ^ nameSeedMask), ex);
            }
        }
    }

    // Decrypts and caches an entry of encryptedStrings; found by its name "a" in c.
    private static String a(int i, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Removes the 8L that callers XOR into the seed, then applies the same mask as
        // initDecoders.
        long k = seed ^ 8L ^ 0x1D9689134EB8F148L;
        // Decrypts each index at most once per successful call. Concurrent first calls may both
        // decrypt, but they store equal strings.
        if (decryptedStrings[i] == null) {
            javax.crypto.Cipher cipher;
            javax.crypto.SecretKeyFactory secretKeyFactory;
            try {
                cipher = javax.crypto.Cipher.getInstance(new String(new byte[]{68, 69, 83, 47, 67, 66, 67, 47, 80, 75, 67, 83, 53, 80, 97, 100, 100, 105, 110, 103}, StandardCharsets.UTF_8));
                secretKeyFactory = javax.crypto.SecretKeyFactory.getInstance(new String(new byte[]{68, 69, 83}, StandardCharsets.UTF_8));
            } catch (Exception ex) {
                // A missing cipher or key factory aborts with a RuntimeException and drops the
                // original cause.
                throw new RuntimeException(StringDecoderB.decode("\u00f0\u00fd\u00fc\u00bf\u00ff\u00fb\u00f6\u00ff\u010a\u00f9\u00c6\u00fb\u0101\u00fb\u010f\u00cb\u0455\u0461\u0448\u0468\u0434\u045e\u045d\u0464\u045a\u0463\u046f\u0451", (byte) 0x7, 0x41));
            }
            byte[] rawKey = new byte[8];
            rawKey[0] = (byte) (k >>> 56);
            for (int i1 = 1; i1 < 8; i1++) {
                rawKey[i1] = (byte) ((k << (8 * i1)) >>> 56);
            }
            cipher.init(javax.crypto.Cipher.DECRYPT_MODE, secretKeyFactory.generateSecret(new javax.crypto.spec.DESKeySpec(rawKey)), new javax.crypto.spec.IvParameterSpec(new byte[8]));
            // Base64-decodes the ciphertext, decrypts it and reads the bytes as UTF-8. Bad padding
            // or a bad key propagates as a checked exception.
            decryptedStrings[i] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[i])), StandardCharsets.UTF_8);
        }
        return decryptedStrings[i];
    }

    /**
     * The unchecked cast to T lets a checked throwable escape without being declared. The
     * RuntimeException return type lets callers write throw rethrow(e).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Per-slot memo of a linked value or its LinkageError, shared by bootstrapHandle and the
     * siteString methods.
     */
    private static final class CallSiteLinkage {

        /**
         * Seven slots: 1 holds the bootstrap handle, and 0 and 2 to 6 hold the six call sites.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(7);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * The first value stored in a slot wins. A thread that loses the compareAndSet race gets
         * the earlier entry back, so every caller sees one result.
         */
        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            CallSiteLinkage next = new CallSiteLinkage(value, error);
            cells.compareAndSet(cell, null, next);
            return cells.get(cell);
        }

        /**
         * A cached failure is thrown again on every access instead of retrying the link.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * parameters are (lookup, name, type). The bootstrap result must be a CallSite whose
         * target type equals the requested type.
         */
        static Object site(MethodHandle bootstrap, Object... parameters) {
            try {
                Object site = bootstrap.invokeWithArguments(parameters);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) site).getTarget().type().equals(parameters[2])) {
                    throw new WrongMethodTypeException();
                }
                return site;
            } catch (Error error) {
                throw error;
            } catch (Throwable failure) {
                throw new BootstrapMethodError(failure);
            }
        }

        /**
         * Requires a bootstrap whose first parameter is a Lookup. Its result goes through identity
         * on the class in parameters[2], which casts it to that class.
         */
        static Object constant(MethodHandle bootstrap, Object... parameters) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) parameters[2]).invoke(bootstrap.invokeWithArguments(parameters));
            } catch (Error error) {
                throw error;
            } catch (Throwable failure) {
                throw new BootstrapMethodError(failure);
            }
        }

        /**
         * Returns an existing LinkageError cause as is. Otherwise it maps the reflective exception
         * to the matching error type, defaulting to IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException cause) {
            if (cause.getCause() instanceof LinkageError) {
                return (LinkageError) cause.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException) {
                error = new IllegalAccessError(cause.getMessage());
            }
            if (cause instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(cause.getMessage());
            }
            if (cause instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(cause.getMessage());
            }
            // Chains the underlying cause when there is one, otherwise the reflective exception
            // itself.
            error.initCause(cause.getCause() == null ? cause : cause.getCause());
            return error;
        }

        /**
         * Same unchecked throw as rethrow. Exceptions from invokeExact reach the caller unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }

    /**
     * Signature (Lookup, String, MethodType) returning Object, matching c so that findStatic in
     * bootstrapHandle succeeds.
     */
    private static MethodType bootstrapType() {
        Class<?>[] ptypes = new Class<?>[3];
        ptypes[0] = MethodHandles.Lookup.class;
        ptypes[1] = String.class;
        ptypes[2] = MethodType.class;
        return MethodType.methodType(Object.class, ptypes);
    }

    private static MethodHandle bootstrapHandle() {
        // The handle is looked up once. A lookup failure is cached and rethrown by get on every
        // later call.
        CallSiteLinkage cached = CallSiteLinkage.cells.get(1);
        if (cached == null) {
            try {
                cached = CallSiteLinkage.keep(1,
                        MethodHandles.lookup().findStatic(TitleSender.class, "c", bootstrapType()), null);
            } catch (ReflectiveOperationException failure) {
                cached = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(failure));
            } catch (LinkageError error) {
                cached = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) cached.get();
    }

    /**
     * (int, long) returning String. invokeExact in the siteString methods needs exactly this type,
     * so p0 must stay int, p1 must stay long, and the result must be cast to String.
     */
    private static MethodType stringSiteType() {
        Class<?>[] ptypes = new Class<?>[2];
        ptypes[0] = int.class;
        ptypes[1] = long.class;
        return MethodType.methodType(String.class, ptypes);
    }

    /**
     * Slot 0. p0 is the encryptedStrings index and p1 the seed, both forwarded to the linked
     * target.
     */
    private static String siteString0(int p0, long p1) {
        CallSiteLinkage cached = CallSiteLinkage.cells.get(0);
        if (cached == null) {
            try {
                // The bootstrap runs only while the slot is empty. A LinkageError from linking is
                // cached in the same slot.
                cached = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "㺀", stringSiteType()), null);
            } catch (LinkageError error) {
                cached = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

    /**
     * Slot 2, otherwise identical to siteString0.
     */
    private static String siteString1(int p0, long p1) {
        CallSiteLinkage cached = CallSiteLinkage.cells.get(2);
        if (cached == null) {
            try {
                cached = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "㺃", stringSiteType()), null);
            } catch (LinkageError error) {
                cached = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

    /**
     * Slot 3, otherwise identical to siteString0.
     */
    private static String siteString2(int p0, long p1) {
        CallSiteLinkage cached = CallSiteLinkage.cells.get(3);
        if (cached == null) {
            try {
                cached = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "㺆", stringSiteType()), null);
            } catch (LinkageError error) {
                cached = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

    /**
     * Slot 4, otherwise identical to siteString0.
     */
    private static String siteString3(int p0, long p1) {
        CallSiteLinkage cached = CallSiteLinkage.cells.get(4);
        if (cached == null) {
            try {
                cached = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "㺉", stringSiteType()), null);
            } catch (LinkageError error) {
                cached = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

    /**
     * Slot 5. It uses the same site name as siteString0 but keeps its own slot, so it links its
     * own call site.
     */
    private static String siteString4(int p0, long p1) {
        CallSiteLinkage cached = CallSiteLinkage.cells.get(5);
        if (cached == null) {
            try {
                cached = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "㺀", stringSiteType()), null);
            } catch (LinkageError error) {
                cached = CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

    /**
     * Slot 6, otherwise identical to siteString0.
     */
    private static String siteString5(int p0, long p1) {
        CallSiteLinkage cached = CallSiteLinkage.cells.get(6);
        if (cached == null) {
            try {
                cached = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "㺃", stringSiteType()), null);
            } catch (LinkageError error) {
                cached = CallSiteLinkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

    /**
     * Throws NoSuchMethodException when the resolved class lacks the five-argument constructor or
     * Player lacks the named method.
     */
    public TitleSender() throws NoSuchMethodException {
        // 0 & -1 selects entry 0 as the class name. The second argument is a zero-length String
        // array, since classNameIndex is 0.
        Class<?> titleClass = ClassLoaderHelper.classForName(siteString4(classNameMaskA & classNameMaskB, nameSeedA), new String[classNameIndex]);
        Class<?>[] ctorTypes = new Class<?>[paramCount];
        ctorTypes[paramS0] = String.class;
        ctorTypes[paramS] = String.class;
        ctorTypes[paramI1] = int.class;
        ctorTypes[paramI2] = int.class;
        ctorTypes[paramZ] = int.class;
        // getConstructor finds only public constructors with exactly these parameter types.
        this.titleConstructor = titleClass.getConstructor(ctorTypes);
        // 1 & -1 selects entry 1 as the Player method name.
        String methodName = siteString5(classNameMaskC & paramL5, nameKeyB);
        Class<?>[] methodTypes = new Class<?>[paramP];
        methodTypes[methodParamIndex] = titleClass;
        // getMethod searches public methods of Player, including inherited ones, for one taking
        // the title class.
        this.sendMethod = Player.class.getMethod(methodName, methodTypes);
    }
}

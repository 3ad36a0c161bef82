/*
 * Sends packets to a player's connection and builds its error messages from strings kept encrypted
 * in the class. sendPacket forwards each packet through PlayerHandleAccess and, on a reflective
 * failure, asks decryptViaSite for the message text. decryptViaSite links a MutableCallSite
 * through the bootstrap method c to a(int, long), which decrypts one entry of encoded with a key
 * built from a long and caches the plain text in cache. Link results and link failures are kept in
 * CallSiteLinkage.cells, and only the first value stored in each slot is used from then on.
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

/**
 * Instances hold only the player wrapper; all decryption and linking state is static and shared by
 * every instance.
 */
class PlayerConnectionImpl implements PlayerConnection {

    final BukkitChatPlayer user;

    PlayerConnectionImpl(BukkitChatPlayer paramBukkitChatPlayer) {
        this.user = paramBukkitChatPlayer;
    }

    @Override
    public void sendPacket(Object paramObject, Object... paramVarArgs) {
        // An offline player is skipped silently, so no packet is sent and no exception is raised.
        if (!this.user.player.isOnline()) {
            return;
        }
        // The main packet goes out first and the extra packets follow in argument order; if any
        // send throws, the packets after it are not sent.
        try {
            PlayerHandleAccess.sendPacket(this.user.player, paramObject);
            for (Object localObject : paramVarArgs) {
                PlayerHandleAccess.sendPacket(this.user.player, localObject);
            }
        } catch (ReflectiveOperationException localReflectiveOperationException) {
            // The message is the decrypted text at slot index followed by the player's name, and
            // the reflective exception is kept as the cause.
            throw new RuntimeException(decryptViaSite(index, saltMask ^ seed) + this.user.getName(), localReflectiveOperationException);
        }
    }

    private static int index = Integer.reverse(0);
    /**
     * seed and saltMask are combined by XOR into the long passed to a, which XORs it again with
     * its own constants to get the key bits.
     */
    private static long seed = Long.reverse(1873497444986126336L);
    /**
     * Set only in the static initializer, where it is XORed with the same constant that a uses.
     */
    private static long secretKey;
    private static long saltMask = Long.reverse(-2448708952210653691L);

    // Decrypts the string at the given index on first use and caches it.
    private static String a(int paramInt, long paramLong) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The key long is the argument XORed with two constants; its eight bytes, highest first,
        // become the DESKeySpec.
        long l = paramLong ^ 0x58L ^ 0x632f2f500f9d85deL;
        // Decryption runs once per index; later calls return the cached string even if paramLong
        // differs.
        if (cache[paramInt] == null) {
            Cipher localCipher;
            SecretKeyFactory localSecretKeyFactory;
            try {
                localCipher = Cipher.getInstance(new String(new byte[] { 44 + 24, 51 + 18, 35 + 48, 27 + 20, 67, 50 + 16, 21 + 46, 3 + 44, 35 + 45, 27 + 48, 6 + 61, 72 + 11, 53, 57 + 23, 63 + 34, 50 + 50, 29 + 71, 56 + 49, 4 + 106, 92 + 11 }, StandardCharsets.UTF_8));
                localSecretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[] { 68, 69, 31 + 52 }, StandardCharsets.UTF_8));
            } catch (Exception localException) {
                // A missing cipher or key factory algorithm becomes an unchecked exception whose
                // message comes from CipherStringDecoder.
                throw new RuntimeException(CipherStringDecoder.decode("\u0567\u0574\u0573\u0536\u0576\u0572\u056d\u0576\u0581\u0570\u053d\u0572\u0578\u0572\u0586\u0542\u08d5\u08cb\u08be\u08d4\u08e0\u08d7\u08e0\u08e1\u08d1\u08c5\u08d2\u08e2\u08e8", (byte)72, 69));
            }
            byte[] arrayOfByte = new byte[8];
            arrayOfByte[0] = ((byte)(int)(l >>> 56));
            for (int i = 1; i < 8; i++) {
                // Byte i is the long shifted left 8*i bits and then right 56, so for i = 1 bits 55
                // to 48 land in the low byte, and the cast keeps those eight bits.
                arrayOfByte[i] = ((byte)(int)(l << i * 8 >>> 56));
            }
            // Mode 2 is Cipher.DECRYPT_MODE.
            localCipher.init(2, localSecretKeyFactory.generateSecret(new DESKeySpec(arrayOfByte)), new IvParameterSpec(new byte[8]));
            // The entry is Base64 text and its decrypted bytes are read as UTF-8; if decryption
            // throws, the slot stays null and the next call tries again.
            cache[paramInt] = new String(localCipher.doFinal(Base64.getDecoder().decode(encoded[paramInt])), StandardCharsets.UTF_8);
        }
        return cache[paramInt];
    }

    private static String[] cache;
    private static String[] encoded;
    /**
     * Integer.reverse moves the sign bit of MIN_VALUE to bit 0, so both arrays get length 1 and
     * index 0 is their only slot.
     */
    private static int cacheSize = Integer.reverse(-2147483648);
    private static int encodedSize = Integer.reverse(-2147483648);
    static {
        // Runs at class load, before any call to a, so both arrays exist and encoded[0] is filled
        // before decryption needs it.
        cache = new String[cacheSize];
        encoded = new String[encodedSize];
        try {
            secretKey = -6882533146834886533L;
            long l = secretKey ^ 0x632f2f500f9d85deL;
            Cipher localCipher = Cipher.getInstance(new String(new byte[] { 35 + 33, 69, 40 + 43, 23 + 24, 23 + 44, 45 + 21, 8 + 59, 6 + 41, 57 + 23, 34 + 41, 64 + 3, 66 + 17, 29 + 24, 68 + 12, 7 + 90, 22 + 78, 86 + 14, 105, 54 + 56, 2 + 101 }, StandardCharsets.UTF_8));
            SecretKeyFactory localSecretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[] { 68, 33 + 36, 83 }, StandardCharsets.UTF_8));
            byte[] arrayOfByte = new byte[8];
            arrayOfByte[0] = ((byte)(int)(l >>> 56));
            for (int i = 1; i < 8; i++) {
                arrayOfByte[i] = ((byte)(int)(l << i * 8 >>> 56));
            }
            localCipher.init(2, localSecretKeyFactory.generateSecret(new DESKeySpec(arrayOfByte)), new IvParameterSpec(new byte[8]));
            // The loop runs only with k = 0, so encoded[0] is taken from StringCipherD.decode.
            for (int k = 0; k < 1; k++) {
                switch (k) {
                case 0: encoded[0] = StringCipherD.decode("\u05a1\u0566\u056a\u05b1\u058a\u059a\u058f\u0566\u05b3\u0591\u058d\u05b7\u05b7\u0594\u0573\u058d\u0575\u058b\u05b8\u05ad\u059e\u058a\u05b6\u05a4\u0585\u05c2\u05c0\u0583\u057b\u05a1\u0587\u0586", (byte)120, 70); break;
                case 1: encoded[0] = AltEncodedFirstEntry.decode("\u05a1\u0566\u056a\u05b1\u058a\u059a\u058f\u0566\u05b3\u0591\u058d\u05b7\u05b7\u0594\u0573\u058d\u0575\u058b\u05b8\u05ad\u059e\u058f\u05a2\u0591\u05a3\u05c3\u05c1\u05a4\u05a0\u059b\u0597\u05b8\u05c2\u059a\u05c9\u059e\u05b1\u05ba\u05c7\u059f\u05cd\u0590\u05af\u059c", (byte)120, 69); break;
                case 2: encoded[0] = FormatStringDecoderA.decodeAlternate("\u056f\u0551\u0561\u056a\u058f\u0573\u057d\u0554\u0597\u0588\u0580\u056c\u059f\u057b\u0595\u0590\u058f\u0578\u05a2\u055f\u0589\u05a9\u0570\u0571", (byte)120, 67); break;
                case 4: encoded[0] = FormatStringDecoderA.decode("\u056c\u0565\u0574\u054f\u059b\u0566\u0588\u0599\u0575\u056e\u056c\u0553\u057d\u058f\u0575\u058f\u0562\u0563\u0576\u0580\u058a\u0599\u0570\u0571", (byte)120, 67); break;
                }
            }
        } catch (Throwable localThrowable) {
            // rethrow lets a checked throwable leave the initializer unwrapped; the JVM then wraps
            // any non-Error in ExceptionInInitializerError.
            throw rethrow(localThrowable);
        }
    }
    // Bootstrap method: links a call site to the string decryptor a(int, long), looked up by name.
    private static Object c(MethodHandles.Lookup paramLookup, String paramString, MethodType paramMethodType) {
        try {
            // asType adapts the found handle to the type the caller asked for, and the
            // MutableCallSite keeps that adapted handle as its target.
            return new MutableCallSite(paramLookup.findStatic(PlayerConnectionImpl.class, new String(new byte[] { 97 }, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(DescriptorStringDecoder.decode("\u0521\u0543\u0545\u0525\u0549\u0568\u0560\u0576\u0562\u0531\u056f\u0565\u0573\u056d\u0536\u055b\u057d\u057c\u0574\u057a\u0574\u0549", (byte)61, 70), PlayerConnectionImpl.class.getClassLoader())).asType(paramMethodType));
        } catch (Exception localException) {
            // A failed lookup or type conversion becomes an unchecked exception naming the
            // requested site name and type.
            throw new RuntimeException(FormatStringDecoderA.decodeAlternate("\u04cf\u04dc\u04db\u049e\u04de\u04da\u04d5\u04de\u04e9\u04d8\u04a5\u04da\u04e0\u04da\u04ee\u04aa\u083d\u0833\u0826\u083c\u0848\u083f\u0848\u0849\u0839\u082d\u083a\u084a\u0850\u04c3", (byte)61, 68) + paramString + MessageStringDecoder.decode("\u04a6", (byte)61, 67) + paramMethodType.toString(), localException);
        }
    }
    /**
     * Throws its argument unchanged; the cast to T is erased, so a checked exception passes
     * without being declared.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable paramThrowable) throws T {
        throw (T) paramThrowable;
    }

    // Resolves a string through a lazily linked call site bound to a(int, long).
    private static String decryptViaSite(int paramInt, long paramLong) {
        // Cell 0 holds either the linked call site or the LinkageError raised while linking it.
        CallSiteLinkage localCallSiteLinkage = (CallSiteLinkage)CallSiteLinkage.cells.get(0);
        if (localCallSiteLinkage == null) {
            try {
                // Calls the bootstrap c with this class's lookup, a site name and the (int,
                // long)String type, the same arguments the JVM passes for an invokedynamic site.
                localCallSiteLinkage = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptorType()), null);
            } catch (LinkageError localLinkageError) {
                // A failed link is cached as well, so every later call rethrows the same error
                // instead of linking again.
                localCallSiteLinkage = CallSiteLinkage.keep(0, null, localLinkageError);
            }
        }
        try {
            // get() throws the cached error if linking failed; invokeExact needs exactly (int,
            // long)String, and site() has already checked that the target has this type.
            return (String) ((CallSite)localCallSiteLinkage.get()).getTarget().invokeExact(paramInt, paramLong);
        } catch (Throwable localThrowable) {
            // pass rethrows without wrapping, so any exception from a() reaches the caller
            // unchanged.
            throw CallSiteLinkage.pass(localThrowable);
        }
    }
    private static MethodHandle bootstrapHandle() {
        // Cell 1 caches the handle to c, or the error raised when looking it up.
        CallSiteLinkage localCallSiteLinkage = (CallSiteLinkage)CallSiteLinkage.cells.get(1);
        if (localCallSiteLinkage == null) {
            try {
                localCallSiteLinkage = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(PlayerConnectionImpl.class, "c", bootstrapType()), null);
            } catch (ReflectiveOperationException localReflectiveOperationException) {
                // failure turns the reflective exception into the matching LinkageError before it
                // is cached.
                localCallSiteLinkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(localReflectiveOperationException));
            } catch (LinkageError localLinkageError) {
                localCallSiteLinkage = CallSiteLinkage.keep(1, null, localLinkageError);
            }
        }
        return (MethodHandle)localCallSiteLinkage.get();
    }
    private static MethodType bootstrapType() {
        Class<?>[] parameters = { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(Object.class, parameters);
    }
    private static MethodType decryptorType() {
        Class<?>[] parameters = { int.class, long.class };
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Holds one lazily computed value or the LinkageError that prevented it; cells has two slots,
     * 0 for the call site and 1 for the bootstrap handle.
     */
    private static final class CallSiteLinkage {
        final Object value;
        final LinkageError error;
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(2);
        CallSiteLinkage(Object paramObject, LinkageError paramLinkageError) { this.value = paramObject; this.error = paramLinkageError; }
        /**
         * compareAndSet stores only into an empty slot; if another thread stored first, that entry
         * is returned and the new one is dropped.
         */
        static CallSiteLinkage keep(int paramInt, Object paramObject, LinkageError paramLinkageError) { cells.compareAndSet(paramInt, null, new CallSiteLinkage(paramObject, paramLinkageError)); return (CallSiteLinkage)cells.get(paramInt); }
        Object get() { if (this.error != null) throw this.error; return this.value; }
        /**
         * Accepts the bootstrap result only if it is a CallSite whose target type equals the third
         * argument; Errors pass through and other throwables become BootstrapMethodError.
         */
        static Object site(MethodHandle paramMethodHandle, Object... paramVarArgs) { try { Object localObject = paramMethodHandle.invokeWithArguments(paramVarArgs); if (!(localObject instanceof CallSite)) throw new ClassCastException(); if (!((CallSite)localObject).getTarget().type().equals(paramVarArgs[2])) throw new WrongMethodTypeException(); return localObject; } catch (Error localError) { throw localError; } catch (Throwable localThrowable) { throw new BootstrapMethodError(localThrowable); } }
        static Object constant(MethodHandle paramMethodHandle, Object... paramVarArgs) { try { if (paramMethodHandle.type().parameterCount() < 2 || paramMethodHandle.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError(); return MethodHandles.identity((Class<?>)paramVarArgs[2]).invoke(paramMethodHandle.invokeWithArguments(paramVarArgs)); } catch (Error localError) { throw localError; } catch (Throwable localThrowable) { throw new BootstrapMethodError(localThrowable); } }
        /**
         * Returns the cause if it is already a LinkageError; otherwise it picks
         * IllegalAccessError, NoSuchMethodError or NoSuchFieldError by exception type, falls back
         * to IncompatibleClassChangeError, and sets the original cause, or the exception itself,
         * as cause.
         */
        static LinkageError failure(ReflectiveOperationException paramReflectiveOperationException) { if (paramReflectiveOperationException.getCause() instanceof LinkageError) return (LinkageError)paramReflectiveOperationException.getCause(); LinkageError localLinkageError = new IncompatibleClassChangeError(paramReflectiveOperationException.getMessage()); if ((paramReflectiveOperationException instanceof IllegalAccessException)) localLinkageError = new IllegalAccessError(paramReflectiveOperationException.getMessage()); if ((paramReflectiveOperationException instanceof NoSuchMethodException)) localLinkageError = new NoSuchMethodError(paramReflectiveOperationException.getMessage()); if ((paramReflectiveOperationException instanceof NoSuchFieldException)) localLinkageError = new NoSuchFieldError(paramReflectiveOperationException.getMessage()); localLinkageError.initCause(paramReflectiveOperationException.getCause() == null ? paramReflectiveOperationException : paramReflectiveOperationException.getCause()); return localLinkageError; }
        static <T extends Throwable> RuntimeException pass(Throwable paramThrowable) throws T { throw (T) paramThrowable; }
    }

}

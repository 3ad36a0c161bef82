/*
 * Registers and unregisters plugin-message channels on the Velocity proxy's ChannelRegistrar,
 * first turning a ready ChannelIdentifier or a string into an identifier. forward registers one
 * channel and, when given a handler, passes it to the owner's registerHandlers. onReceive
 * registers with no handler, and onSend unregisters. Split patterns and error texts come from a
 * static table of Base64 ciphertexts that the static initializer fills once and that is decrypted
 * lazily, one index at a time. Each decryptSite method links a MutableCallSite through bootstrap
 * on first use and caches it, or the linkage error, in a LinkageCache cell.
 */
package com.prisarel.chat;

import com.velocitypowered.api.proxy.messages.ChannelIdentifier;
import com.velocitypowered.api.proxy.messages.ChannelRegistrar;
import com.velocitypowered.api.proxy.messages.LegacyChannelIdentifier;
import com.velocitypowered.api.proxy.messages.MinecraftChannelIdentifier;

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
 * Extends AbstractMessageDispatcher with ProxyChatBootstrap as the owner type, so this.owner gives
 * access to the proxy server and to handler registration.
 */
public class ChannelRegistrationHandler
extends AbstractMessageDispatcher<ProxyChatBootstrap> {
    private static int splitPartCount;
    private static int firstPartIndex;
    /**
     * Number of pieces a split channel string must yield to become a namespaced
     * MinecraftChannelIdentifier. Set to 2 in the static block, so "a:b"-style input is read as
     * parts[0] and parts[1].
     */
    private static int expectedPartCount;
    private static int splitPatternIndex;
    private static int errorOperandA;
    /**
     * keyA through keyI are set in the static block from Long.reverse of constants. Each call
     * passes one of them, or an XOR of two, as the key argument next to a table index.
     */
    private static long keyA;
    private static long encryptionKey;
    private static int zeroIndex;
    private static int maskBase;
    private static int arraySize;
    private static int unregisterIndex;
    private static long keyH;
    /**
     * Ciphertexts indexed 0 to 6. They are written by initStrings and read by a, which decodes
     * them as Base64 before decrypting.
     */
    private static String[] encodedStrings;
    private static int secondPartIndex;
    private static long keyC;
    private static long keyI;
    private static int encodedCacheSize;
    private static int secondIndex;
    private static int firstIndex;
    private static int decodeSeedA;
    private static int unregisterArraySize;
    private static long keyD;
    private static int errorOperandB;
    private static long keyE;
    private static int patternIndex;
    private static long keyG;
    private static int decodedCacheSize;
    /**
     * Never assigned in the static block, so it keeps the default 0 and decryptSite3 is called
     * with index 0.
     */
    private static int errorMessageIndex;
    private static int callbackIndex;
    private static long keyB;
    private static int errorMask;
    private static int mask;
    /**
     * Plaintext cache parallel to encodedStrings. A null slot means that index has not been
     * decrypted yet.
     */
    private static String[] decodedStrings;
    private static long keyF;

    // Resolved by name from bootstrap; decrypts and caches the encoded string at the given index.
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's key is XORed with two fixed constants to get the 64-bit value whose bytes
        // form the DES key. The same second constant is used in initStrings.
        long mixedKey = key ^ 0x62L;
        long desKey = mixedKey ^ 0xEF0FA9D1CA38DA5FL;
        // Decrypts only on the first request for an index. Later calls return the cached string.
        // The check and the store are not synchronized, so two threads may both decrypt the same
        // slot.
        if (decodedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory secretKeyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            }
            catch (Exception exception) {
                throw new RuntimeException(StringCipherE.decode("", (byte)16, 69));
            }
            // Splits desKey into 8 bytes, most significant first. Shifting left by i*8 and then
            // unsigned-right by 56 isolates byte i. For desKey 0x0102030405060708 this yields
            // 01,02,...,08.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(desKey >>> 56);
            byte i = 1;
            while (i < 8) {
                keyBytes[i] = (byte)(desKey << i * 8 >>> 56);
                ++i;
            }
            // Mode 2 is Cipher.DECRYPT_MODE. The IV is eight zero bytes, and the key comes from
            // the bytes built above through a DESKeySpec.
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Base64-decodes the stored ciphertext, decrypts it, reads the result as UTF-8 and
            // caches it. A bad key or corrupt entry surfaces as one of the declared checked
            // exceptions.
            decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
        }
        return decodedStrings[index];
    }

    /**
     * Registers one channel and optionally a handler. A non-null handler must be a
     * CommandFilterListener2, and that check runs before any identifier is built.
     */
    @Override
    public void forward(Object channel, Object handler) {
        ChannelIdentifier channelIdentifier;
        String[] parts;
        // null is allowed and means "register the channel only"; any other handler type is
        // rejected with its canonical class name appended to the message.
        if (handler != null && !(handler instanceof CommandFilterListener2)) {
            throw new IllegalArgumentException(ChannelRegistrationHandler.decryptSite0(decodeSeedA, keyA ^ keyB) + handler.getClass().getCanonicalName());
        }
        if (channel instanceof String) {
            String name = (String)channel;
            // The split pattern is a decrypted string taken from table index 1 with key keyC ^
            // keyD.
            parts = name.split(ChannelRegistrationHandler.decryptSite1(patternIndex, keyC ^ keyD));
            // Exactly expectedPartCount (2) pieces give a namespace and name for
            // MinecraftChannelIdentifier.create; any other count, including 1 when the pattern
            // never matches, falls back to a LegacyChannelIdentifier of the whole string.
            channelIdentifier = parts.length == expectedPartCount ? MinecraftChannelIdentifier.create(parts[firstIndex], parts[secondIndex]) : new LegacyChannelIdentifier(name);
        } else if (channel instanceof ChannelIdentifier) {
            channelIdentifier = (ChannelIdentifier)channel;
        } else {
            // maskBase & mask is 2 & -1, which is 2 because -1 has all bits set. A null channel
            // also lands here, and channel.getClass() then throws NullPointerException instead of
            // IllegalArgumentException.
            throw new IllegalArgumentException(ChannelRegistrationHandler.decryptSite2(maskBase & mask, keyE) + channel + ChannelRegistrationHandler.decryptSite3(errorMessageIndex, keyF) + channel.getClass().getCanonicalName());
        }
        ChannelRegistrar channelRegistrar = this.owner.getProxyServer().getChannelRegistrar();
        // register takes varargs, so a one-element array (arraySize 1, slot zeroIndex 0) registers
        // exactly this identifier.
        ChannelIdentifier[] channelIdentifierArray = new ChannelIdentifier[arraySize];
        channelIdentifierArray[zeroIndex] = channelIdentifier;
        channelRegistrar.register(channelIdentifierArray);
        if (handler != null) {
            // The handler is cast to MessageHandler2 and passed with a zero-length array
            // (callbackIndex is 0) as the extra handlers.
            this.owner.registerHandlers((MessageHandler2) handler, new MessageHandler2[callbackIndex]);
        }
    }

    /**
     * Registers the channel without a handler by delegating to forward with null, so it takes the
     * same string and identifier handling.
     */
    @Override
    public void onReceive(Object channel) {
        this.forward(channel, null);
    }

    static {
        // The key fields must be set before any decryptSite call, and both cache arrays must exist
        // before initStrings writes into encodedStrings. Running this block first guarantees both.
        keyC = Long.reverse(-3360820519909525603L);
        keyD = Long.reverse(5044031582654955520L);
        patternIndex = 1;
        keyG = Long.reverse(-7540160974109345891L);
        splitPartCount = 2;
        firstPartIndex = 0;
        secondPartIndex = 1;
        errorOperandA = 5;
        errorMask = -1;
        keyA = Long.reverse(-3360820519909525603L);
        keyB = Long.reverse(5044031582654955520L);
        decodeSeedA = 0;
        keyF = Long.reverse(-7540160974109345891L);
        arraySize = 1;
        zeroIndex = 0;
        callbackIndex = 0;
        splitPatternIndex = 4;
        keyE = Long.reverse(-7540160974109345891L);
        maskBase = 2;
        mask = -1;
        keyH = Long.reverse(-7540160974109345891L);
        errorOperandB = 6;
        keyI = Long.reverse(-7540160974109345891L);
        unregisterArraySize = 1;
        unregisterIndex = 0;
        expectedPartCount = 2;
        firstIndex = 0;
        secondIndex = 1;
        // Both caches have 7 slots, matching indices 0 to 6 written in step 0 of initStrings.
        decodedCacheSize = 7;
        encodedCacheSize = 7;
        decodedStrings = new String[decodedCacheSize];
        encodedStrings = new String[encodedCacheSize];
        ChannelRegistrationHandler.initStrings();
    }

    // Fills encodedStrings; only the first step of the loop runs.
    private static void initStrings() {
        try {
            // The stored encryptionKey is XORed with the same constant used in a, and the cipher
            // is initialised here. The loop below only stores ciphertexts; decryption happens
            // later in a.
            encryptionKey = -5048729637699462517L;
            long seed = encryptionKey;
            long desKey = seed ^ 0xEF0FA9D1CA38DA5FL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(desKey >>> 56);
            int i = 1;
            while (i < 8) {
                keyBytes[i] = (byte)(desKey << i * 8 >>> 56);
                ++i;
            }
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // steps is 1, so only case 0 runs and fills all seven slots. The other cases would
            // overwrite some slots if reached.
            int steps = 1;
            int step = 0;
            while (step < steps) {
                switch (step) {
                    case 0: {
                        // Each entry is produced by a decoder call on a string literal with a byte
                        // and an int argument. The stored value is what a later treats as Base64
                        // ciphertext.
                        encodedStrings[0] = ErrorMessageDecoderTwo.decode("", (byte)42, 70);
                        encodedStrings[1] = StringDecoderSeven.decode("", (byte)42, 65);
                        encodedStrings[2] = StringCipherF.decode("", (byte)42, 65);
                        encodedStrings[3] = CipherTextDecoder.decode("", (byte)42, 68);
                        encodedStrings[4] = StringCipherB.decode("", (byte)42, 66);
                        encodedStrings[5] = StringDecoderSeven.decodeSegment("", (byte)42, 68);
                        encodedStrings[6] = StringDecoderSix.decode("", (byte)42, 68);
                        break;
                    }
                    case 2: {
                        encodedStrings[0] = ByteStringDecoder.decodeSegment("", (byte)42, 68);
                        break;
                    }
                    case 4: {
                        encodedStrings[0] = BootstrapErrorText.decode("", (byte)42, 66);
                        break;
                    }
                    case 1: {
                        encodedStrings[0] = StringCipherB.decode("", (byte)42, 66);
                        encodedStrings[1] = ByteStringDecoder.decode("", (byte)42, 67);
                        encodedStrings[2] = StringDecoderSix.decode("", (byte)42, 68);
                        encodedStrings[3] = StringDecoderM.decode("", (byte)42, 65);
                        encodedStrings[4] = BootstrapErrorText.decode("", (byte)42, 66);
                        encodedStrings[5] = StringDecoderF.decode("", (byte)42, 65);
                        encodedStrings[6] = StringCipherM.decode("", (byte)42, 68);
                    }
                }
                ++step;
            }
        }
        catch (Throwable throwable) {
            // Any failure, checked or not, is rethrown unchanged through rethrow and fails class
            // initialisation.
            throw ChannelRegistrationHandler.rethrow(throwable);
        }
    }

    /**
     * Looks up a static method of this class by a fixed name and a decoded descriptor, adapts it
     * with asType to the requested methodType, and wraps it in a MutableCallSite. Lookup failures
     * become a RuntimeException carrying the name and type.
     */
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType methodType) {
        try {
            return new MutableCallSite(lookup.findStatic(ChannelRegistrationHandler.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(MethodDescriptorDecoder.decode("", (byte)74, 69), ChannelRegistrationHandler.class.getClassLoader())).asType(methodType));
        }
        catch (Exception exception) {
            throw new RuntimeException(ChunkStringDecoder.decode("", (byte)74, 70) + name + StringDecoderSix.decode("", (byte)74, 68) + methodType.toString(), exception);
        }
    }

    /**
     * Unregisters one channel from the proxy. Strings are turned into identifiers the same way as
     * in forward, using table index 4 for the split pattern.
     */
    @Override
    public void onSend(Object channel) {
        ChannelIdentifier channelIdentifier;
        String[] parts;
        if (channel instanceof String) {
            String name = (String)channel;
            parts = name.split(ChannelRegistrationHandler.decryptSite4(splitPatternIndex, keyG));
            // Two pieces give a MinecraftChannelIdentifier and any other count gives a
            // LegacyChannelIdentifier, so registering and unregistering the same string resolve to
            // matching identifiers.
            channelIdentifier = parts.length == splitPartCount ? MinecraftChannelIdentifier.create(parts[firstPartIndex], parts[secondPartIndex]) : new LegacyChannelIdentifier(name);
        } else if (channel instanceof ChannelIdentifier) {
            channelIdentifier = (ChannelIdentifier)channel;
        } else {
            // errorOperandA & errorMask is 5 & -1 = 5. As in forward, a null channel throws
            // NullPointerException from getClass.
            throw new IllegalArgumentException(ChannelRegistrationHandler.decryptSite5(errorOperandA & errorMask, keyH) + channel + ChannelRegistrationHandler.decryptSite6(errorOperandB, keyI) + channel.getClass().getCanonicalName());
        }
        ChannelRegistrar channelRegistrar = this.owner.getProxyServer().getChannelRegistrar();
        ChannelIdentifier[] channelIdentifierArray = new ChannelIdentifier[unregisterArraySize];
        channelIdentifierArray[unregisterIndex] = channelIdentifier;
        // unregister is varargs, so the single-slot array removes only this identifier.
        channelRegistrar.unregister(channelIdentifierArray);
    }

    public ChannelRegistrationHandler(ProxyChatBootstrap proxyChatBootstrap) {
        super(proxyChatBootstrap);
    }

    /**
     * Generic rethrow: T is inferred as an unchecked type at the call site, so checked throwables
     * propagate without being declared. The RuntimeException return type lets callers write throw
     * rethrow(t) to end the branch.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T)throwable;
    }

    // Links the call site of cell 0 on first use, then invokes its target.
    private static String decryptSite0(int index, long key) {
        MethodHandle methodHandle;
        LinkageCache linkageCache = LinkageCache.cells.get(0);
        if (linkageCache == null) {
            try {
                // The arguments are lookup, name and type in bootstrap order. LinkageCache.site
                // checks that the resulting target type equals decryptType, which invokeExact then
                // requires.
                linkageCache = LinkageCache.keep(0, LinkageCache.site(ChannelRegistrationHandler.bootstrapHandle(), MethodHandles.lookup(), "", ChannelRegistrationHandler.decryptType()), null);
            }
            catch (LinkageError linkageError) {
                linkageCache = LinkageCache.keep(0, null, linkageError);
            }
        }
        try {
            methodHandle = ((CallSite)linkageCache.get()).getTarget();
            // invokeExact needs the exact (int, long)String shape. The String cast and primitive
            // arguments match decryptType, so no adaptation happens here.
            return (String)methodHandle.invokeExact(index, key);
        }
        catch (Throwable throwable) {
            throw LinkageCache.pass(throwable);
        }
    }

    /**
     * Caches a handle to this class's bootstrap method in cell 1 so all six call sites share one
     * lookup. Reflective failures are converted to a LinkageError and cached like link errors.
     */
    private static MethodHandle bootstrapHandle() {
        LinkageError linkageError;
        LinkageCache linkageCache = LinkageCache.cells.get(1);
        if (linkageCache == null) {
            try {
                MethodHandle methodHandle = MethodHandles.lookup().findStatic(ChannelRegistrationHandler.class, "", ChannelRegistrationHandler.bootstrapType());
                linkageCache = LinkageCache.keep(1, methodHandle, null);
            }
            catch (ReflectiveOperationException reflectiveOperationException) {
                linkageError = LinkageCache.failure(reflectiveOperationException);
                linkageCache = LinkageCache.keep(1, null, linkageError);
            }
            catch (LinkageError error) {
                linkageCache = LinkageCache.keep(1, null, error);
            }
        }
        // get() returns the handle or rethrows the cached LinkageError from the first failed
        // attempt.
        return (MethodHandle)linkageCache.get();
    }

    /**
     * Shape (Lookup, String, MethodType)Object, matching bootstrap's parameter list and return
     * type.
     */
    private static MethodType bootstrapType() {
        Class<?>[] classArray = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, classArray);
    }

    /**
     * Shape (int, long)String shared by a and every decryptSite. bootstrap's asType and site's
     * type check both rely on it.
     */
    private static MethodType decryptType() {
        Class<?>[] classArray = new Class[]{Integer.TYPE, Long.TYPE};
        return MethodType.methodType(String.class, classArray);
    }

    /**
     * Same as decryptSite0, using cell 2. It supplies the split pattern used by forward.
     */
    private static String decryptSite1(int index, long key) {
        MethodHandle methodHandle;
        LinkageCache linkageCache = LinkageCache.cells.get(2);
        if (linkageCache == null) {
            try {
                linkageCache = LinkageCache.keep(2, LinkageCache.site(ChannelRegistrationHandler.bootstrapHandle(), MethodHandles.lookup(), "", ChannelRegistrationHandler.decryptType()), null);
            }
            catch (LinkageError linkageError) {
                linkageCache = LinkageCache.keep(2, null, linkageError);
            }
        }
        try {
            methodHandle = ((CallSite)linkageCache.get()).getTarget();
            return (String)methodHandle.invokeExact(index, key);
        }
        catch (Throwable throwable) {
            throw LinkageCache.pass(throwable);
        }
    }

    /**
     * Uses cell 3 and supplies the first part of forward's bad-channel message.
     */
    private static String decryptSite2(int index, long key) {
        MethodHandle methodHandle;
        LinkageCache linkageCache = LinkageCache.cells.get(3);
        if (linkageCache == null) {
            try {
                linkageCache = LinkageCache.keep(3, LinkageCache.site(ChannelRegistrationHandler.bootstrapHandle(), MethodHandles.lookup(), "", ChannelRegistrationHandler.decryptType()), null);
            }
            catch (LinkageError linkageError) {
                linkageCache = LinkageCache.keep(3, null, linkageError);
            }
        }
        try {
            methodHandle = ((CallSite)linkageCache.get()).getTarget();
            return (String)methodHandle.invokeExact(index, key);
        }
        catch (Throwable throwable) {
            throw LinkageCache.pass(throwable);
        }
    }

    /**
     * Uses cell 4 and supplies the middle part of forward's bad-channel message, before the class
     * name.
     */
    private static String decryptSite3(int index, long key) {
        MethodHandle methodHandle;
        LinkageCache linkageCache = LinkageCache.cells.get(4);
        if (linkageCache == null) {
            try {
                linkageCache = LinkageCache.keep(4, LinkageCache.site(ChannelRegistrationHandler.bootstrapHandle(), MethodHandles.lookup(), "", ChannelRegistrationHandler.decryptType()), null);
            }
            catch (LinkageError linkageError) {
                linkageCache = LinkageCache.keep(4, null, linkageError);
            }
        }
        try {
            methodHandle = ((CallSite)linkageCache.get()).getTarget();
            return (String)methodHandle.invokeExact(index, key);
        }
        catch (Throwable throwable) {
            throw LinkageCache.pass(throwable);
        }
    }

    /**
     * Uses cell 5 and supplies the split pattern used by onSend.
     */
    private static String decryptSite4(int index, long key) {
        MethodHandle methodHandle;
        LinkageCache linkageCache = LinkageCache.cells.get(5);
        if (linkageCache == null) {
            try {
                linkageCache = LinkageCache.keep(5, LinkageCache.site(ChannelRegistrationHandler.bootstrapHandle(), MethodHandles.lookup(), "", ChannelRegistrationHandler.decryptType()), null);
            }
            catch (LinkageError linkageError) {
                linkageCache = LinkageCache.keep(5, null, linkageError);
            }
        }
        try {
            methodHandle = ((CallSite)linkageCache.get()).getTarget();
            return (String)methodHandle.invokeExact(index, key);
        }
        catch (Throwable throwable) {
            throw LinkageCache.pass(throwable);
        }
    }

    /**
     * Uses cell 6 and supplies the first part of onSend's bad-channel message.
     */
    private static String decryptSite5(int index, long key) {
        MethodHandle methodHandle;
        LinkageCache linkageCache = LinkageCache.cells.get(6);
        if (linkageCache == null) {
            try {
                linkageCache = LinkageCache.keep(6, LinkageCache.site(ChannelRegistrationHandler.bootstrapHandle(), MethodHandles.lookup(), "", ChannelRegistrationHandler.decryptType()), null);
            }
            catch (LinkageError linkageError) {
                linkageCache = LinkageCache.keep(6, null, linkageError);
            }
        }
        try {
            methodHandle = ((CallSite)linkageCache.get()).getTarget();
            return (String)methodHandle.invokeExact(index, key);
        }
        catch (Throwable throwable) {
            throw LinkageCache.pass(throwable);
        }
    }

    /**
     * Uses cell 7, the last of the 8 cells, and supplies the part of onSend's message before the
     * class name.
     */
    private static String decryptSite6(int index, long key) {
        MethodHandle methodHandle;
        LinkageCache linkageCache = LinkageCache.cells.get(7);
        if (linkageCache == null) {
            try {
                linkageCache = LinkageCache.keep(7, LinkageCache.site(ChannelRegistrationHandler.bootstrapHandle(), MethodHandles.lookup(), "", ChannelRegistrationHandler.decryptType()), null);
            }
            catch (LinkageError linkageError) {
                linkageCache = LinkageCache.keep(7, null, linkageError);
            }
        }
        try {
            methodHandle = ((CallSite)linkageCache.get()).getTarget();
            return (String)methodHandle.invokeExact(index, key);
        }
        catch (Throwable throwable) {
            throw LinkageCache.pass(throwable);
        }
    }

    // Holds a lazily linked value per cell, or the error raised while linking it.
    private static final class LinkageCache {
        /**
         * Eight cells: 0 and 2 to 7 hold the call sites of decryptSite0 to decryptSite6, and 1
         * holds the bootstrap handle.
         */
        static final AtomicReferenceArray<LinkageCache> cells = new AtomicReferenceArray<LinkageCache>(8);
        final Object value;
        final LinkageError error;

        LinkageCache(Object value, LinkageError linkageError) {
            this.value = value;
            this.error = linkageError;
        }

        /**
         * compareAndSet only fills an empty cell, so when threads race, the first stored entry
         * wins. Returning cells.get rather than the new object gives every racer that same entry.
         */
        static LinkageCache keep(int cell, Object value, LinkageError linkageError) {
            cells.compareAndSet(cell, null, new LinkageCache(value, linkageError));
            return cells.get(cell);
        }

        /**
         * A cached failure is rethrown each time, so a cell that failed to link never yields a
         * value.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * arguments[2] is the requested MethodType, because callers pass lookup, name, type. A
         * non-CallSite result gives ClassCastException and a target of another type gives
         * WrongMethodTypeException, both wrapped as BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object ... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Requires a bootstrap taking at least two parameters with Lookup first. It returns the
         * bootstrap result passed through an identity handle of the class in arguments[2], which
         * checks or converts it to that type.
         */
        static Object constant(MethodHandle bootstrap, Object ... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Maps a reflective failure to the matching LinkageError. A LinkageError cause is returned
         * as is; otherwise NoSuchMethodException becomes NoSuchMethodError, NoSuchFieldException
         * becomes NoSuchFieldError, IllegalAccessException becomes IllegalAccessError, and
         * anything else becomes IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError)reflectiveOperationException.getCause();
            }
            IncompatibleClassChangeError incompatibleClassChangeError = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
            if (reflectiveOperationException instanceof IllegalAccessException) {
                incompatibleClassChangeError = new IllegalAccessError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchMethodException) {
                incompatibleClassChangeError = new NoSuchMethodError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchFieldException) {
                incompatibleClassChangeError = new NoSuchFieldError(reflectiveOperationException.getMessage());
            }
            // The cause is the original cause when one exists, otherwise the reflective exception
            // itself, so the stack of the failed lookup is kept.
            incompatibleClassChangeError.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
            return incompatibleClassChangeError;
        }

        /**
         * Same generic rethrow as the outer class. decryptSite uses it to let the Throwable
         * declared by invokeExact escape unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T)throwable;
        }
    }
}

/*
 * Decides whether a player's message counts as directed chat by looking the player up in
 * TownyChat's directedChat map and mapping the answer to one of two stored flags. When the lookup
 * throws, it logs a message built from decrypted strings, switches the lookup off through
 * directedChatEnabled and returns a flag. Those strings are decrypted on demand through
 * method-handle call sites that are linked lazily, cached per slot in CallSiteCache and routed to
 * the decrypting method, which keeps each plaintext in decryptedStrings.
 */
package com.prisarel.chat;

import com.palmergames.bukkit.TownyChat.Chat;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.bukkit.entity.Player;

public class MessageFilter3 {

    private static int flagMask = (134217728 >>> 219 | 134217728 << -219) & ~0;
    /**
     * Starts from whether flagMask is non-zero and is written again only in the catch block below,
     * where it takes resetFlag's value.
     */
    private boolean directedChatEnabled = MessageFilter3.flagMask != 0;

    /**
     * The && short-circuit skips the TownyChat lookup while directedChatEnabled is false. The
     * result is the low bit of directedFlag when the player is in the map and the low bit of
     * allowFlag when not.
     */
    public boolean isDirectedChat(Player player, String message) {
        try {
            boolean directed = directedChatEnabled
                    && Chat.getTownyChat().getTownyPlayerListener().directedChat.containsKey(player);
            return (directed ? (directedFlag & 1) != 0 : (allowFlag & 1) != 0);
        } catch (Throwable t) {
            // The logged text is two decrypted pieces placed around the message and the player
            // name, with the caught Throwable attached.
            DebugLog.log(invokeDecrypt(substitutionA, MessageFilter3.keyPartA ^ keyPartC) + message + invokeDecode(indexMaskA & indexMaskB, keyMask) + player.getName(), t);
            directedChatEnabled = resetFlag != 0;
            return falseFlag != 0;
        }
    }
    /**
     * Flags and index values, each assigned once in the static initializer below.
     */
    private static int resetFlag;
    private static int directedFlag;
    private static int substitutionA;
    private static int indexMaskA;
    private static int indexMaskB;
    private static int falseFlag;
    private static int allowFlag;
/**
 * Assigns the constants, then creates both string arrays before calling initStrings, which writes
 * into encryptedStrings and would fail on a null array if called earlier.
 */
static
{
    directedFlag = (8388608 >>> 23 | 8388608 << ((~23) + 1)) & (~0);
    allowFlag = (0 >>> 41 | 0 << ((-41))) & (~0);
    substitutionA = Integer.reverse(0);
    keyPartA = Long.reverse(905679417899981521L);
    keyPartC = Long.reverse(2738188573441261568L);
    indexMaskA = Integer.reverse(Integer.MIN_VALUE);
    indexMaskB = Integer.reverse((-1));
    keyMask = Long.reverse(3067407239037819601L);
    resetFlag = Integer.reverse(0);
    falseFlag = (0 >>> 178 | 0 << ((~178) + 1)) & (~0);
    cacheSize = (16384 >>> 77 | 16384 << ((-77))) & (~0);
    encryptedSize = Integer.reverse(1073741824);
    decryptedStrings = new String[MessageFilter3.cacheSize];
    encryptedStrings = new String[MessageFilter3.encryptedSize];
    initStrings();
}
/**
 * Builds a decrypting DES cipher from keyPartB XORed with a constant, then fills encryptedStrings.
 * The loop runs for i from 0 while i < l, with l = 1, so the switch selects case 0, which fills
 * slots 0 and 1.
 */
private static void initStrings() {
    try {
keyPartB = -8405421098212423376L;long kesysalt = keyPartB ^ 0xe6e9312ab0ccaf82L;
javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance(new String(new byte[]{}, java.nio.charset.StandardCharsets.UTF_8));
javax.crypto.SecretKeyFactory factory = javax.crypto.SecretKeyFactory.getInstance(new String(new byte[]{}, java.nio.charset.StandardCharsets.UTF_8));

            byte[] keyBytes = new byte[8];
            // Splits the 64-bit value into eight bytes, most significant first: byte j is the
            // value shifted left by 8j and then right by 56, so for j = 1 it keeps bits 55 to 48.
            keyBytes[0] = (byte) (kesysalt >>> 56);
            for (int j = 1; j < 8; j++) {
                keyBytes[j] = (byte) ((kesysalt << (j * 8)) >>> 56);
            }

            cipher.init(javax.crypto.Cipher.DECRYPT_MODE, factory.generateSecret(new javax.crypto.spec.DESKeySpec(keyBytes)), new javax.crypto.spec.IvParameterSpec(new byte[8]));
for(int i = 0,l=1; i<l; i++) {
switch (i) {
case 0:
 encryptedStrings[0] = com.prisarel.chat.ChunkStringDecoder.decode("", (byte) 5, 69);
        encryptedStrings[1] = com.prisarel.chat.ErrorMessageDecoderTwo.decode("", (byte) 5, 69) ;
break;
case 1:
 encryptedStrings[0] = com.prisarel.chat.PackedStringDecoder.decode("", (byte) 5, 67);
        encryptedStrings[1] = com.prisarel.chat.SuffixDecoder.decode("", (byte) 5, 68) ;
break;
case 2:
 encryptedStrings[0] = com.prisarel.chat.StringCipherI.decode("", (byte) 5, 67);
break;
case 4:
 encryptedStrings[0] = com.prisarel.chat.StringDecoderP.decode("", (byte) 5, 66);
break;

            }
}

    } catch (Throwable ble) { throw sneakyThrow(ble); }
}
// Bootstrap for the call sites below; links them to the static method named "a".
private static java.lang.Object createBootstrap(java.lang.invoke.MethodHandles.Lookup caller, java.lang.String indySalt, java.lang.invoke.MethodType mt) {
    // Resolves the static method by name and by a descriptor from StringCipherE, adapts it to the
    // call site's type mt and wraps it in a MutableCallSite; any lookup failure becomes a
    // RuntimeException whose text includes indySalt and mt.
    try {
        return new java.lang.invoke.MutableCallSite(caller.findStatic(MessageFilter3.class, new String(new byte[]{97}, java.nio.charset.StandardCharsets.UTF_8), java.lang.invoke.MethodType.fromMethodDescriptorString(StringCipherE.decode("", (byte) 116, 65), MessageFilter3.class.getClassLoader()))
                .asType(mt));
    } catch (Exception e) {
        throw new RuntimeException(StringCipherB.decode("", (byte) 116, 68) + indySalt + StringDecoderP.decodeMessage("", (byte) 116, 67) + mt.toString(), e);
    }
}
/**
 * The generic cast lets a checked Throwable escape without a throws clause, and the
 * RuntimeException return type lets callers write throw sneakyThrow(t).
 */
private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T { throw (T)t; }
private static long keyMask;
private static long keyPartA;
private static long keyPartB;
private static long keyPartC;
private static int cacheSize;
/**
 * decryptedStrings caches plaintext by index and is filled lazily by the method below;
 * encryptedStrings holds the Base64 ciphertext for the same indices.
 */
private static String[] decryptedStrings;
private static int encryptedSize;
private static String[] encryptedStrings;
// Looked up by name from createBootstrap, so the name must stay "a".
private static String a(int index, long X_key) throws java.security.InvalidAlgorithmParameterException, java.security.InvalidKeyException, java.security.spec.InvalidKeySpecException, javax.crypto.BadPaddingException, javax.crypto.IllegalBlockSizeException {
// The caller's key is XORed with 100 and with the same constant initStrings uses, giving the key
// material for this index.
long derivedKey = X_key;
    derivedKey ^= 100;
    derivedKey ^= 0xe6e9312ab0ccaf82L;
        // Decrypts only on the first request for an index; later calls return the cached string.
        if (decryptedStrings[index] == null) {
            javax.crypto.Cipher cipher;
            javax.crypto.SecretKeyFactory factory;
            try {
                cipher = javax.crypto.Cipher.getInstance(new String(new byte[]{}, java.nio.charset.StandardCharsets.UTF_8));
                factory = javax.crypto.SecretKeyFactory.getInstance(new String(new byte[]{}, java.nio.charset.StandardCharsets.UTF_8));
            } catch (Exception e) {
                // A failure to obtain the cipher or key factory becomes an unchecked
                // RuntimeException.
                throw new RuntimeException(StringCipherB.decodeMessage("", (byte) 97, 69));
            }

            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (derivedKey >>> 56);
            for (int j = 1; j < 8; j++) {
                keyBytes[j] = (byte) ((derivedKey << (j * 8)) >>> 56);
            }

            cipher.init(javax.crypto.Cipher.DECRYPT_MODE, factory.generateSecret(new javax.crypto.spec.DESKeySpec(keyBytes)), new javax.crypto.spec.IvParameterSpec(new byte[8]));
            // Base64-decodes the stored entry, decrypts it and reads the bytes as UTF-8; an index
            // outside encryptedStrings throws here.
            decryptedStrings[index] = new String(cipher.doFinal(java.util.Base64.getDecoder().decode(encryptedStrings[index])), java.nio.charset.StandardCharsets.UTF_8);
        }
        return decryptedStrings[index];
    }

    /**
     * Bootstrap signature: Lookup, name and MethodType in, Object out, matching createBootstrap's
     * parameters.
     */
    private static java.lang.invoke.MethodType bootstrapType() {
        return java.lang.invoke.MethodType.methodType(Object.class, new Class<?>[]{
                MethodHandles.Lookup.class, String.class, MethodType.class
        });
    }

    /**
     * Signature (int, long) to String used for each decrypting call site; linkSite rejects a site
     * whose target has any other type.
     */
    private static java.lang.invoke.MethodType decryptType() {
        return java.lang.invoke.MethodType.methodType(String.class, new Class<?>[]{
                int.class, long.class
        });
    }

    /**
     * Links cell 0 on first use by invoking the bootstrap handle with a lookup, an empty name and
     * decryptType, then calls the site's target with both arguments. A LinkageError while linking
     * is stored in the cell, so later calls rethrow it instead of relinking.
     */
    private static String invokeDecrypt(int v0, long v1) {
        CallSiteCache cache = CallSiteCache.cells.get(0);
        if (cache == null) {
            try {
                cache = CallSiteCache.store(0, CallSiteCache.linkSite(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError err) {
                cache = CallSiteCache.store(0, null, err);
            }
        }
        try {
            // invokeExact needs the exact (int, long) to String type, which linkSite has checked,
            // and the String cast is part of that exact type.
            return (String) ((java.lang.invoke.CallSite) cache.get()).getTarget().invokeExact(v0, v1);
        } catch (Throwable t) {
            throw CallSiteCache.sneakyThrow(t);
        }
    }

    /**
     * Same steps as invokeDecrypt but with its own call site in cell 2; cell 1 holds the bootstrap
     * handle, so the three indices must stay distinct.
     */
    private static String invokeDecode(int v0, long v1) {
        CallSiteCache cache = CallSiteCache.cells.get(2);
        if (cache == null) {
            try {
                cache = CallSiteCache.store(2, CallSiteCache.linkSite(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError err) {
                cache = CallSiteCache.store(2, null, err);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) cache.get()).getTarget().invokeExact(v0, v1);
        } catch (Throwable t) {
            throw CallSiteCache.sneakyThrow(t);
        }
    }

    /**
     * Finds the bootstrap method once and caches either its handle or the failure in cell 1;
     * reflective failures are turned into a LinkageError first, so get() rethrows an Error.
     */
    private static java.lang.invoke.MethodHandle bootstrapHandle() {
        CallSiteCache cache = CallSiteCache.cells.get(1);
        if (cache == null) {
            try {
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                MethodHandle handle = lookup.findStatic(MessageFilter3.class, "", bootstrapType());
                cache = CallSiteCache.store(1, handle, null);
            } catch (java.lang.ReflectiveOperationException roe) {
                cache = CallSiteCache.store(1, null, CallSiteCache.toLinkageError(roe));
            } catch (LinkageError err) {
                cache = CallSiteCache.store(1, null, err);
            }
        }
        return (MethodHandle) cache.get();
    }

    /**
     * Immutable record per cell holding either a linked value or the LinkageError from linking it.
     */
    private static final class CallSiteCache {
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(3);
        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) { this.value = value; this.error = error; }

        static CallSiteCache store(int index, Object value, LinkageError error) {
            // compareAndSet keeps the first record when threads race, and reading the cell back
            // hands every caller that first record rather than its own.
            cells.compareAndSet(index, null, new CallSiteCache(value, error));
            return cells.get(index);
        }

        Object get() {
            // A cached linking failure is rethrown on every access.
            if (error != null) throw error;
            return value;
        }

        /**
         * Calls the bootstrap with lookup, name and type, and accepts the result only if it is a
         * CallSite whose target type equals args[2]; Errors pass through and other throwables are
         * wrapped in BootstrapMethodError.
         */
        static Object linkSite(java.lang.invoke.MethodHandle bootstrap, Object... args) {
            try {
                Object res = bootstrap.invokeWithArguments(args);
if (!(res instanceof java.lang.invoke.CallSite)) throw new ClassCastException();
if (!((java.lang.invoke.CallSite) res).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
                return res;
            } catch (Error e) { throw e; }
            catch (Throwable t) { throw new BootstrapMethodError(t); }
        }

        /**
         * Accepts only a bootstrap with at least two parameters whose first is a Lookup, invokes
         * it and casts the result to the class in args[2] through an identity handle.
         */
        static Object constant(java.lang.invoke.MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                    return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
                }
                throw new BootstrapMethodError();
            } catch (Error e) { throw e; }
            catch (Throwable t) { throw new BootstrapMethodError(t); }
        }

        /**
         * Prefers a LinkageError cause as is; otherwise maps the exception to the matching Error,
         * defaulting to IncompatibleClassChangeError, and keeps the cause chain. For example, a
         * NoSuchMethodException with no cause becomes a NoSuchMethodError caused by that
         * exception.
         */
        static LinkageError toLinkageError(java.lang.ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) return (LinkageError) e.getCause();
            LinkageError le = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof java.lang.IllegalAccessException) le = new IllegalAccessError(e.getMessage());
            if (e instanceof java.lang.NoSuchMethodException) le = new NoSuchMethodError(e.getMessage());
            if (e instanceof java.lang.NoSuchFieldException) le = new NoSuchFieldError(e.getMessage());
            le.initCause(e.getCause() == null ? e : e.getCause());
            return le;
        }

        /**
         * Same unchecked rethrow as the outer helper, so the call-site methods can throw the
         * target's checked exceptions unchanged.
         */
        static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T { throw (T) t; }
    }
}

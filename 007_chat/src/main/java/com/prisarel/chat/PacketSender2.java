/*
 * Sends packets to a wrapped player through PacketUtils and, when sending fails, builds the error
 * text from a string decrypted on demand. sendPacket asks callSite for that text; callSite links a
 * CallSite typed (int, long)String only once, via bootstrapHandle and CallSiteLinkage.site, and
 * keeps the result or its LinkageError in a two-slot array shared by the class. The method a turns
 * an entry of encryptedStrings into plain text with a cipher keyed through DESKeySpec and caches
 * it in decryptedCache. The static initializer must size both arrays and fill encryptedStrings
 * before any decryption runs.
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

class PacketSender2 implements ConnectionHandle {

    /**
     * The wrapper whose player field is checked for being online and receives every packet; set
     * once in the constructor.
     */
    final BukkitPlayer player;

    PacketSender2(BukkitPlayer player) {
        this.player = player;
    }

    /**
     * Has the (Lookup, String, MethodType) shape that bootstrapType describes: finds a static
     * method of this class, adapts it with asType to callSiteType and wraps it in a
     * MutableCallSite; any lookup or adaptation failure becomes a RuntimeException whose message
     * carries name and callSiteType.
     */
    private static Object bootstrapCallSite(final MethodHandles.Lookup lookup, final String name, final MethodType callSiteType) {
        try {
            return new MutableCallSite(lookup.findStatic(PacketSender2.class, new String(new byte[] { 97 }, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoder14.decode("", (byte) 50, 66), PacketSender2.class.getClassLoader())).asType(callSiteType));
        } catch (Exception e) {
            throw new RuntimeException(ConfigCipher.decode("", (byte) 50, 70) + name + StringDecoder18.decodeMessage("", (byte) 50, 68) + callSiteType.toString(), e);
        }
    }

    /**
     * Base64 ciphertexts indexed like decryptedCache; with encryptedCount equal to 1, only index 0
     * exists.
     */
    private static String[] encryptedStrings;

    // Looked up by its name "a" in bootstrapCallSite.
    private static String a(int decl, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller passes a masked key; two XORs unmask it before it is split into key bytes.
        key = (key ^ 0x12L) ^ 0x66e8dd480714b77aL;
        // Decryption runs only on the first call for an index; later calls return the cached
        // String. decl must be below both array lengths (1 here), or an
        // ArrayIndexOutOfBoundsException results.
        if (decryptedCache[decl] == null) {
            Cipher cipher;
            SecretKeyFactory secretKeyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(StringDecoderM.decode("", (byte) 31, 69));
            }
            // Splits the 64-bit key big-endian: byte 0 holds bits 63..56, and byte j comes from
            // shifting left 8·j bits and keeping the top 8, so j = 1 yields bits 55..48.
            byte[] decryptionKey = new byte[8];
            decryptionKey[0] = (byte) (key >>> 56);
            for (int j = 1; j < 8; j++) decryptionKey[j] = (byte) ((key << (j * 8)) >>> 56);
            // Eight zero bytes serve as the IV; DESKeySpec reads the first eight bytes of the key
            // array.
            cipher.init(Cipher.DECRYPT_MODE, secretKeyFactory.generateSecret(new DESKeySpec(decryptionKey)), new IvParameterSpec(new byte[8]));
            decryptedCache[decl] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[decl])), StandardCharsets.UTF_8);
        }
        return decryptedCache[decl];
    }

    private static int startIndex = ((0 >>> 31 | 0 << (~31 + 1)) & ~0);

    private static int cacheSize;

    private static int encryptedCount;

    static {
        // siteKey is Integer.reverse(0) = 0, the only index valid for the one-slot arrays.
        siteKey = Integer.reverse(0);
        tagKey = Long.reverse(6833283629462095088L);
        keyMask = Long.reverse(5188146770730811392L);
        // Int shifts use only the low five bits of the distance: 200 & 31 = 8 and -200 & 31 = 24,
        // so 256 >>> 8 | 256 << 24 = 1 | 0 = 1; 224 and -224 both reduce to 0, so the next line
        // gives 1 | 1 = 1.
        cacheSize = 256 >>> 200 | 256 << -200;
        encryptedCount = 1 >>> 224 | 1 << -224;
        // The arrays must exist before initEncryptedStrings writes slot 0 and before any call
        // reaches a.
        decryptedCache = new String[cacheSize];
        encryptedStrings = new String[encryptedCount];
        initEncryptedStrings();
    }

    /**
     * keyMask and tagKey are XORed together in sendPacket to form the key argument for callSite.
     */
    private static long keyMask;
    private static long tagKey;
    private static long cipherKey;

    private static int siteKey;

    @Override
    public void sendPacket(final Object packet, final Object... extra) {
        // An offline player gets nothing and no error is raised.
        if (!this.player.player.isOnline()) {
            return;
        }
        // The main packet goes first, then each extra in array order; if one send fails, packets
        // already sent stay sent and the rest are skipped.
        try {
            PacketUtils.sendPacket(this.player.player, packet);
            for (final Object o : extra) {
                PacketUtils.sendPacket(this.player.player, o);
            }
        } catch (final ReflectiveOperationException e) {
            // A reflective failure is rethrown unchecked, with a message made of the text
            // decrypted through callSite followed by the player's name.
            throw new RuntimeException(callSite(siteKey, (tagKey ^ keyMask)) + this.player.getName(), e);
        }
    }

    /**
     * Plain texts filled lazily by a; a null slot means that index has not been decrypted yet.
     */
    private static String[] decryptedCache;

    /**
     * Returns the decrypted text for index n and masked key n2. Slot 0 of cells holds the linked
     * CallSite or the LinkageError from linking, so linking happens at most once and a failed link
     * rethrows the same error on every call. invokeExact needs the target typed exactly (int,
     * long)String, which site checks against decryptType.
     */
    private static String callSite(final int n, final long n2) {
        final CallSiteLinkage cached = CallSiteLinkage.cells.get(0);
        final CallSiteLinkage callSiteLinkage = (cached == null) ? initializeCallSite(cached) : cached;
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        } catch (final Throwable t) {
            // pass rethrows whatever the target threw, checked or not, without wrapping.
            throw CallSiteLinkage.pass(t);
        }
    }

    private static CallSiteLinkage initializeCallSite(final CallSiteLinkage callSiteLinkage) {
        try {
            // The result is whatever keep leaves in slot 0, possibly stored by another thread that
            // got there first.
            return CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
        }
        catch (final LinkageError error) {
            return CallSiteLinkage.keep(0, null, error);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Slot 1 of cells caches the bootstrap handle, or the error from finding it, which get
        // rethrows.
        final CallSiteLinkage cached = CallSiteLinkage.cells.get(1);
        final CallSiteLinkage callSiteLinkage = (cached == null) ? initializeBootstrapHandle(cached) : cached;
        return (MethodHandle)callSiteLinkage.get();
    }

    private static CallSiteLinkage initializeBootstrapHandle(final CallSiteLinkage callSiteLinkage) {
        try {
            return CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(PacketSender2.class, "", bootstrapType()), null);
        }
        catch (final ReflectiveOperationException ex) {
            // failure turns the reflective exception into the matching LinkageError so it can be
            // stored like one.
            return CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(ex));
        }
        catch (final LinkageError error) {
            return CallSiteLinkage.keep(1, null, error);
        }
    }

    private static MethodType bootstrapType() {
        // (Lookup, String, MethodType)Object, the signature of bootstrapCallSite.
        return MethodType.methodType(Object.class, MethodHandles.Lookup.class, String.class, MethodType.class);
    }

    private static MethodType decryptType() {
        // (int, long)String, the type callSite invokes with invokeExact and the type of a.
        return MethodType.methodType(String.class, int.class, long.class);
    }

    private static void initEncryptedStrings() {
        try {
            cipherKey = 1090198684878842746L;
            long keyMask = cipherKey ^ 0x66e8dd480714b77aL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] key = new byte[8];
            key[0] = (byte) (keyMask >>> 56);
            for (int j = 1; j < 8; j++) key[j] = (byte) (keyMask << (j * 8) >>> 56);
            cipher.init(Cipher.DECRYPT_MODE, secretKeyFactory.generateSecret(new DESKeySpec(key)), new IvParameterSpec(new byte[8]));
            // With length 1 the loop runs once, for n2 = 0, so case 0 assigns the single slot.
            final int length = 1;
            for (int n2 = 0; n2 < length; n2++) {
                switch (n2) {
                    case 0: {
                        encryptedStrings[0] = HoverStringDecryptor.decode("", (byte) 73, 66);
                        break;
                    }
                    case 1: {
                        encryptedStrings[0] = ChatStringDecoder16.decode("", (byte) 73, 66);
                        break;
                    }
                    case 2: {
                        encryptedStrings[0] = DefaultKeys.decode("", (byte) 73, 69);
                        break;
                    }
                    case 4: {
                        encryptedStrings[0] = StringDecoder18.decodeValue("", (byte) 73, 67);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        } catch (Throwable thrown) {
            // rethrow passes any failure on unchanged; thrown from the static initializer, a
            // non-Error failure surfaces as ExceptionInInitializerError.
            throw rethrow(thrown);
        }
    }

    /**
     * Throws thrown unchanged; T is inferred as RuntimeException at the call, so checked
     * exceptions need no throws clause, and the RuntimeException return type only lets callers
     * write throw.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Holds one outcome of a one-time link step, a value or a LinkageError; cells is shared by the
     * whole class, slot 0 for the call site and slot 1 for the bootstrap handle.
     */
    private static final class CallSiteLinkage
    {
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<CallSiteLinkage>(2);
        final Object value;
        final LinkageError error;
        
        CallSiteLinkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        static CallSiteLinkage keep(final int n, final Object o, final LinkageError linkageError) {
            // compareAndSet from null keeps only the first stored result; a losing caller gets the
            // winner's value back, so every thread sees the same outcome.
            cells.compareAndSet(n, null, new CallSiteLinkage(o, linkageError));
            return cells.get(n);
        }
        
        Object get() {
            // A stored error is thrown instead of returning, so a failed link fails the same way
            // each time.
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        /**
         * Invokes the bootstrap with parameters (lookup, name, type) and accepts the result only
         * if it is a CallSite whose target type equals parameters[2]; Errors pass through and any
         * other Throwable becomes a BootstrapMethodError.
         */
        static Object site(final MethodHandle methodHandle, final Object... parameters) {
            try {
                final Object construct = methodHandle.invokeWithArguments(parameters);
                if (!(construct instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)construct).getTarget().type().equals(parameters[2])) {
                    throw new WrongMethodTypeException();
                }
                return construct;
            }
            catch (final Error error) {
                throw error;
            }
            catch (final Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        static Object constant(final MethodHandle target, final Object... array) {
            try {
                if (target.type().parameterCount() < 2
                        || target.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)array[2]).invoke(target.invokeWithArguments(array));
            }
            catch (final Error error) {
                throw error;
            }
            catch (final Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        /**
         * Reuses a LinkageError cause directly; otherwise picks IllegalAccessError,
         * NoSuchMethodError or NoSuchFieldError by exception type, falling back to
         * IncompatibleClassChangeError, with the cause or the exception itself attached.
         */
        static LinkageError failure(final ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                error = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(ex.getMessage());
            }
            error.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return error;
        }
        
        /**
         * Same unchecked rethrow as the outer rethrow, used by callSite.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}

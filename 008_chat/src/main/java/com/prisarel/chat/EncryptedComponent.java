/*
 * A chat component built on PlainComponent whose url, suggest, hover and command edits go to the
 * parent's builders, while a text edit with non-empty text fails with an
 * UnsupportedOperationException. That exception's message is decrypted at run time. A
 * MutableCallSite is linked once through the bootstrap method, whose target is the static method
 * a. Method a derives a DES key from a long, decrypts a Base64 table entry and caches the text by
 * index. The static initializer sizes and fills the tables that a reads. Linkage results and
 * failures are kept in two atomic cells, so later calls reuse them.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.util.Component;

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

class EncryptedComponent extends PlainComponent {

    /**
     * Set only inside initEncodedStrings, where it is XORed with a constant to form that method's
     * key.
     */
    private static long keySeed;
    /**
     * The int shifts reduce their counts mod 32: -1 >>> 40 is 0x00FFFFFF and -1 << -40 is
     * 0xFF000000, so the OR and the & ~0 leave -1, a mask that keeps every bit.
     */
    private static int indexMask;
    /**
     * Integer.reverse(0) is 0, so text2 asks for table slot 0.
     */
    private static int entryIndex;
    private static long keySeedHigh;
    private static int cacheSize2;
    private static int encodedCount;
    private static String[] decodedCache;
    private static String[] encodedStrings2;

    static {
        indexMask = (-1 >>> 40 | -1 << (~40 + 1)) & ~0;
        entryIndex = Integer.reverse(0);
        keySeedHigh = Long.reverse(-2205895057987871574L);
        // Reversing Integer.MIN_VALUE (only the top bit set) gives 1, so each table below has
        // exactly one slot.
        cacheSize2 = Integer.reverse(Integer.MIN_VALUE);
        encodedCount = Integer.reverse(Integer.MIN_VALUE);

        decodedCache = new String[cacheSize2];
        encodedStrings2 = new String[encodedCount];
        initEncodedStrings();
    }

    /**
     * Throws any Throwable, checked ones included, without declaring it; the return type lets
     * callers write throw rethrow(t) so the compiler sees the path end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T)t;
    }

    /**
     * Holds either a linked value or the LinkageError raised while linking it; cell 0 keeps the
     * call site and cell 1 keeps the bootstrap handle.
     */
    private static final class CallSiteLinkage {
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(2);
        final Object value;
        final LinkageError error;
        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }
        static CallSiteLinkage keep(int index, Object value, LinkageError error) {
            // compareAndSet keeps only the first result stored, so threads racing to link all end
            // up reading the same cell value.
            cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
            return cells.get(index);
        }
        Object get() {
            // A stored failure is thrown again on each later call instead of retrying the link.
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object site = bootstrap.invokeWithArguments(args);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // args[2] is the requested MethodType, so a site whose target has another shape is
                // rejected before invokeExact can fail on it.
                if (!((CallSite)site).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return site;
            } catch (Error db) {
                throw db;
            } catch (Throwable db) {
                throw new BootstrapMethodError(db);
            }
        }
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error db) {
                throw db;
            } catch (Throwable db) {
                throw new BootstrapMethodError(db);
            }
        }
        /**
         * Maps a reflective exception to the matching LinkageError: NoSuchMethodException becomes
         * NoSuchMethodError, NoSuchFieldException NoSuchFieldError, IllegalAccessException
         * IllegalAccessError, anything else IncompatibleClassChangeError, with a LinkageError
         * cause returned as is.
         */
        static LinkageError failure(ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
            }
            LinkageError linkageError = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(ex.getMessage());
            }
            // The cause is the original exception when it has none of its own, so the stack trace
            // still reaches the reflective failure.
            linkageError.initCause(ex.getCause() == null ? ex : ex.getCause());
            return linkageError;
        }
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T)t;
        }
    }

    // Links the call site once through the bootstrap method, then invokes the decoding target.
    private static String siteCall(int index, long keyMix) {
        CallSiteLinkage link = CallSiteLinkage.cells.get(0);
        if (link == null) {
            try {
                link = CallSiteLinkage.keep(0, CallSiteLinkage.site(handle(), MethodHandles.lookup(), new String(new byte[]{}, StandardCharsets.UTF_8), decodeType()), null);
            } catch (LinkageError linkageError) {
                link = CallSiteLinkage.keep(0, null, linkageError);
            }
        }
        try {
            // invokeExact needs the static types (int, long) to String to match the target
            // exactly; site() has already checked them against decodeType.
            return (String)((CallSite)link.get()).getTarget().invokeExact(index, keyMix);
        } catch (Throwable t) {
            // Whatever the target throws, checked exceptions from a included, leaves undeclared.
            throw CallSiteLinkage.pass(t);
        }
    }

    private static MethodHandle handle() {
        // The bootstrap handle is looked up once and cached in cell 1; reflective failures are
        // stored as LinkageErrors through failure.
        CallSiteLinkage link = CallSiteLinkage.cells.get(1);
        if (link == null) {
            try {
                link = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(EncryptedComponent.class, new String(new byte[]{}, StandardCharsets.UTF_8), bootstrapType()), null);
            } catch (ReflectiveOperationException ex) {
                link = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(ex));
            } catch (LinkageError linkageError) {
                link = CallSiteLinkage.keep(1, null, linkageError);
            }
        }
        return (MethodHandle)link.get();
    }

    private static MethodType bootstrapType() {
        // The (Lookup, String, MethodType) parameter list that handle() uses when it looks up
        // bootstrap.
        return MethodType.methodType(Object.class, new Class[] {
                MethodHandles.Lookup.class,
                String.class,
                MethodType.class
        });
    }

    private static MethodType decodeType() {
        // Matches a(int, long), so the linked target can be called with invokeExact.
        return MethodType.methodType(String.class, new Class[] {
                int.class,
                long.class
        });
    }

    EncryptedComponent(String text) {
        super(text);
    }

    private static Object bootstrap(MethodHandles.Lookup caller, String invokedName, MethodType invokedType) {
        try {
            // Looks up a static method of this class, adapts it to invokedType with asType and
            // wraps it in a MutableCallSite.
            return new MutableCallSite(caller.findStatic(EncryptedComponent.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(CipherStringDecoder.decode("", (byte) 110, 68), EncryptedComponent.class.getClassLoader())).asType(invokedType));
        } catch (Exception ex) {
            // Any lookup failure becomes a RuntimeException whose message carries the requested
            // name and type.
            throw new RuntimeException(AltEncodedFirstEntry.decode("", (byte) 110, 65)+invokedName+ AltEncodedFirstEntry.decode("", (byte) 110, 68)+invokedType.toString(), ex);
        }
    }

    @Override
    public Object clone() {
        return super.copy();
    }

    @Override
    public PlainComponent text2(String text) {
        // Empty text leaves the component unchanged and returns it; otherwise slot entryIndex &
        // indexMask, which is 0 & -1 = 0, supplies the message.
        if (!text.isEmpty()) throw new UnsupportedOperationException(siteCall(entryIndex & indexMask, keySeedHigh));
        return this;
    }

    @Override
    public ChatElement editText(String text) {
        // Text edits follow text2's rule, so only an empty string is accepted.
        return text2(text);
    }

    @Override
    public ChatElement editUrl(String url) {
        return super.url(url);
    }

    @Override
    public ChatElement editSuggest(String suggest) {
        return super.suggest(suggest);
    }

    @Override
    public Object component() {
        // The component's value is the parent's current text.
        return super.getText();
    }

    @Override
    public ChatElement editHover(String hover) {
        return super.hover(hover);
    }

    @Override
    public Component clone_2() {
        return super.copy();
    }

    @Override
    public ChatElement editCommand(String command) {
        return super.command(command);
    }

    // Looked up by name from the bootstrap method; decrypts an entry once and caches it.
    private static String a(final int index, final long key2) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's long is XORed with two constants to give the 64-bit key material.
        long key = key2 ^ 0x39L ^ 0x6d9ba3a6698dfc1aL;
        // Each slot is decrypted at most once while its cached value stays set; later calls return
        // the cached string.
        if (decodedCache[index] != null) {
            return decodedCache[index];
        } else {
            Cipher cipher;
            SecretKeyFactory skf;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                skf = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(StringCipherD.decode("", (byte) 114, 66));
            }
            // Splits the key big-endian into eight bytes: byte i is bits (56 - 8i) to (63 - 8i),
            // e.g. 0x0102030405060708 gives 01, 02 … 08.
            byte[] keyArray = new byte[8];
            keyArray[0] = (byte) (key >>> 56);
            for (int i = 1; i < keyArray.length; ++i) {
                keyArray[i] = (byte) (key << (i * 8) >>> 56);
            }

            cipher.init(Cipher.DECRYPT_MODE, skf.generateSecret(new DESKeySpec(keyArray)), new IvParameterSpec(new byte[8]));
            // The table entry is Base64-decoded, decrypted, and the plain bytes read as UTF-8.
            final String decoded = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings2[index])), StandardCharsets.UTF_8);
            decodedCache[index] = decoded;
            return decoded;
        }
    }

    private static void initEncodedStrings() {
        try {
            keySeed = 6141760951548430014L;
            long key = keySeed ^ 0x6d9ba3a6698dfc1aL;

            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory skf = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));

            byte[] keyArray = new byte[8];
            keyArray[0] = (byte) (key >>> 56);
            for (int i = 1; i < keyArray.length; ++i) {
                keyArray[i] = (byte) (key << ((long) i * 8) >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, skf.generateSecret(new DESKeySpec(keyArray)), new IvParameterSpec(new byte[8]));
            int resultCount = 1;
            // With resultCount at 1 the loop runs once, for stringIndex 0, filling slot 0 through
            // case 0.
            for (int stringIndex = 0; stringIndex < resultCount; stringIndex++) {
                switch (stringIndex) {
                    case 0:
                        encodedStrings2[0] = BackupStringCodec.decodeEntry("", (byte) 59, 66);
                        break;
                    case 1:
                        encodedStrings2[0] = AlternateStringDecoder.decode("", (byte) 59, 68);
                        break;
                    case 2:
                        encodedStrings2[0] = FormatStringDecoderA.decode("", (byte) 59, 70);
                        break;
                    case 4:
                        encodedStrings2[0] = StringDecoder15.decode("", (byte) 59, 65);
                        break;
                }
            }
        } catch (Throwable t) {
            // Because this runs from the static initializer, a non-Error thrown here reaches
            // callers as ExceptionInInitializerError, and later uses of the class fail with
            // NoClassDefFoundError.
            throw rethrow(t);
        }
    }

}

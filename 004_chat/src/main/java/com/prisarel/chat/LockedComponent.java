/*
 * Builds a chat component that refuses text, click and hover edits, each refusal carrying a
 * message fetched lazily from an encrypted table. The static initializer sizes the tables and
 * fills the encoded entries. Each message lookup links its own call site on first use through a
 * bootstrap method. The call site's target, a, derives a key from a seed, decrypts one entry and
 * caches it. Linking results and errors are stored once per slot in an atomic array, so later
 * calls reuse them, and cloning is delegated to the parent.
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

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;

class LockedComponent extends CallSiteStrings {

    /**
     * clickSeed, textSeed and hoverSeed are each Long.reverse of the same literal, so all three
     * hold one value, passed as the seed to their decrypt helpers.
     */
    private static final long clickSeed;
    private static final long textSeed;
    /**
     * Zero shifted either way stays zero, so this is 0; ANDed with clickIndex, which is -1 because
     * reversing all set bits keeps them set, the click lookup uses index 0.
     */
    private static final int clickFlag = 0 >>> 102 | 0 << -102;
    private static final String[] encodedStrings;
    private static final int clickIndex = Integer.reverse(-1);
    private static final int cacheSize;
    private static final String[] decodedCache;
    private static final long hoverSeed;
    /**
     * Not final because decryptStrings assigns it before deriving the table key from it.
     */
    private static long keySeed2;
    private static final int encodedCount;
    private static final int hoverIndex;
    private static final int textIndex;

    static {
        clickSeed = Long.reverse(4254059223613507574L);
        // An int shift uses only the low five bits of its distance, so 52 acts as 20 and -52 as
        // 12; 1048576 is 2^20, giving 1 | 0, so hoverIndex is 1.
        hoverIndex = 1048576 >>> 52 | 1048576 << -52;
        hoverSeed = Long.reverse(4254059223613507574L);
        // Reversing the single bit 30 moves it to bit 1, so textIndex is 2.
        textIndex = Integer.reverse(1073741824);
        textSeed = Long.reverse(4254059223613507574L);
        // The distances 57 and -57 act as 25 and 7; 100663296 is 3·2^25, so the result is 3 | 0 =
        // 3, and & ~0 leaves it unchanged.
        cacheSize = (100663296 >>> 57 | 100663296 << -57) & ~0;
        // Reversing 0xC0000000, bits 31 and 30, gives bits 0 and 1, so the encoded table holds 3
        // entries.
        encodedCount = Integer.reverse(-1073741824);
        decodedCache = new String[cacheSize];
        encodedStrings = new String[encodedCount];
        // Runs last because it writes into encodedStrings, which must already be allocated; an
        // exception thrown here aborts class initialization.
        decryptStrings();
    }

    LockedComponent(String placeholder) {
        super(placeholder);
    }

    /**
     * Fills the table of encoded strings.
     */
    private static void decryptStrings() {
        try {
            keySeed2 = 8061635974258397320L;
            // The table key is keySeed2 XORed with a constant that a also mixes into its own key.
            long keySeed = keySeed2 ^ 0x882b9a4ad1bb4c89L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                    StandardCharsets.UTF_8));

            // Splits keySeed into eight big-endian bytes: byte i is the seed shifted up by 8·i and
            // then down by 56. For 0x0102030405060708, i = 1 gives 0x02, and the key becomes 01 02
            // 03 04 05 06 07 08.
            byte[] keyByte = new byte[8];
            keyByte[0] = (byte) ((int) (keySeed >>> 56));

            for (int i = 1; i < 8; i++) {
                keyByte[i] = (byte) ((int) (keySeed << i * 8 >>> 56));
            }

            // Mode 2 is Cipher.DECRYPT_MODE; the key comes from keyByte through a DESKeySpec.
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(keyByte)), new IvParameterSpec(new byte[8]));
            int length = 1;
            // length is 1, so the loop runs once with index 0 and that branch fills entries 0 to
            // 2, matching the three table slots.
            for (int index = 0; index < length; index++) {
                switch (index) {
                    case 0:
                        encodedStrings[0] = TextDecoder24.decode("", (byte) 68, 69);
                        encodedStrings[1] = TextDecoder24.unscramble("", (byte) 68, 67);
                        encodedStrings[2] = TextDecoder24.decode("", (byte) 68, 69);
                        break;
                    case 1:
                        encodedStrings[0] = StringDecoder.decode("", (byte) 68, 70);
                        encodedStrings[1] = TextDecoder19.decode("", (byte) 68, 65);
                        encodedStrings[2] = StringDecoderG.decode("", (byte) 68, 67);
                        break;
                    case 2:
                        encodedStrings[0] = StringDecoderA2.unscramble("", (byte) 68, 68);
                        break;
                    case 4:
                        encodedStrings[0] = TextDecoder4.decode("", (byte) 68, 67);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // rethrow passes the original throwable up unwrapped, so callers see its real type.
            throw rethrow(thrown);
        }
    }

    /**
     * Decrypts and caches the string at the given index. Looked up by its name "a" from the bootstrap method.
     */
    private static String a(final int index, final long encseed) throws InvalidAlgorithmParameterException,
            InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The call-site seed is XORed with 0x54 and with the constant decryptStrings uses, and the
        // result is split into key bytes below.
        final long keySeed = encseed ^ 0x54L ^ 0x882b9a4ad1bb4c89L;
        // Once an index is cached, later calls return the stored string without building a cipher.
        if (decodedCache[index] == null) {
            final Cipher cipher;
            final SecretKeyFactory secretKeyFactory;

            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // Failure to obtain the cipher or key factory is reported as an unchecked
                // exception with a fixed message.
                throw new RuntimeException(StringDecoderF.decode("", (byte) 50, 70));
            }

            // Same big-endian byte split as in decryptStrings.
            final byte[] keyByte = new byte[8];
            keyByte[0] = (byte) ((int) (keySeed >>> 56));

            for (int i = 1; i < 8; ++i) {
                keyByte[i] = (byte) ((int) (keySeed << i * 8 >>> 56));
            }

            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(keyByte)), new IvParameterSpec(new byte[8]));
            // The table entry is Base64 text; its decoded bytes are decrypted and read as UTF-8
            // before caching, so index must be 0 to 2.
            decodedCache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
        }

        return decodedCache[index];
    }

    @Override
    public CallSiteStrings editText(final String newText) {
        // An empty edit is accepted as a no-op and returns this component unchanged; any other
        // text is refused.
        if (newText.isEmpty()) {
            return this;
        }

        // The exception message is table entry 2, fetched through the call site linked in slot 3.
        final String translationKey = decryptText(textIndex, textSeed);
        throw new UnsupportedOperationException(translationKey);
    }

    @Override
    public CallSiteStrings editClickEvent(final ClickEvent.Action action, final String string) {
        // clickFlag & clickIndex is 0, so every click edit throws with table entry 0's message,
        // whatever the action or string.
        final String translationKey = decryptClick(clickFlag & clickIndex, clickSeed);
        throw new UnsupportedOperationException(translationKey);
    }

    @Override
    public CallSiteStrings editHoverEvent(final HoverEvent.Action action, final BaseComponent[] components) {
        // Every hover edit throws with table entry 1's message.
        final String translationKey = decryptHover(hoverIndex, hoverSeed);
        throw new UnsupportedOperationException(translationKey);
    }

    @Override
    public Object clone() {
        return super.cloneComponent();
    }

    /**
     * Links on first use and keeps the call site in slot 0, so later calls skip linking; slots 2
     * and 3 serve click and text, and slot 1 holds the bootstrap handle.
     */
    private static String decryptHover(final int index, final long seed) {
        CallSiteLinkage callSite = CallSiteLinkage.cells.get(0);
        if (callSite == null) {
            try {
                callSite = CallSiteLinkage.keep(0,
                        CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                // A linking failure is stored as well, so every later call rethrows that same
                // error instead of retrying.
                callSite = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the target to be exactly (int, long) to String, which link has
            // already checked against decryptType.
            return (String) ((CallSite) callSite.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.rethrow(throwable);
        }
    }

    /**
     * Receives a lookup, a name and the wanted type, finds the static decrypt method, adapts it to
     * that type with asType and wraps it in a MutableCallSite. Any lookup failure becomes a
     * RuntimeException whose message includes the given name and type.
     */
    private static Object bootstrap(final MethodHandles.Lookup lookup, final String s, final MethodType methodType) {
        try {
            return new MutableCallSite(lookup.findStatic(LockedComponent.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(StringDecoderA2.decode("", (byte) 74, 70),
                            LockedComponent.class.getClassLoader())).asType(methodType));
        } catch (Exception e) {
            throw new RuntimeException(
                    StringDecoder.unscramble("", (byte) 74, 66)
                            + s
                            + StringDecoderD.decode("", (byte) 74, 70)
                            + methodType.toString(),
                    e);
        }
    }

    /**
     * Same linking scheme as decryptHover, using slot 2.
     */
    private static String decryptClick(final int index, final long seed) {
        CallSiteLinkage callSite = CallSiteLinkage.cells.get(2);
        if (callSite == null) {
            try {
                callSite = CallSiteLinkage.keep(2,
                        CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                callSite = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) callSite.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.rethrow(throwable);
        }
    }

    /**
     * Same linking scheme as decryptHover, using slot 3.
     */
    private static String decryptText(final int index, final long seed) {
        CallSiteLinkage callSite = CallSiteLinkage.cells.get(3);
        if (callSite == null) {
            try {
                callSite = CallSiteLinkage.keep(3,
                        CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                callSite = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) callSite.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.rethrow(throwable);
        }
    }

    /**
     * Finds a static method of this class with bootstrapType's signature and caches it in slot 1.
     * A reflective failure is turned into the matching LinkageError by failure and stored instead,
     * so get rethrows it on every call.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage callSite = CallSiteLinkage.cells.get(1);
        if (callSite == null) {
            try {
                callSite = CallSiteLinkage.keep(1,
                        MethodHandles.lookup().findStatic(LockedComponent.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                callSite = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                callSite = CallSiteLinkage.keep(1, null, error);
            }
        }

        return (MethodHandle) callSite.get();
    }

    /**
     * The signature of bootstrap: (Lookup, String, MethodType) to Object.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * The signature of a and of every decrypt helper: (int, long) to String.
     */
    private static MethodType decryptType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * The cast to the type variable is unchecked after erasure, so any throwable, checked or not,
     * leaves undeclared; the return type lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    /**
     * Holds for one slot of cells either the linked value or the LinkageError raised while linking
     * it.
     */
    private static final class CallSiteLinkage {

        /**
         * Slots: 0 hover, 1 bootstrap handle, 2 click, 3 text.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(4);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int index, Object value, LinkageError error) {
            // compareAndSet keeps the first entry stored, so if two threads link at once the later
            // result is dropped and both get the winner's entry.
            cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
            return cells.get(index);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Runs the bootstrap with (lookup, name, type) and accepts the result only if it is a
         * CallSite whose target type equals args[2], the requested type. Errors pass through
         * unchanged; any other throwable is wrapped in a BootstrapMethodError.
         */
        static Object link(final MethodHandle bootstrap, final Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }

                if (!((CallSite) result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Requires a bootstrap with at least two parameters and a Lookup first, then passes its
         * result through an identity handle for the class in args[2], which casts it to that
         * class. Failures follow the same rule as link.
         */
        static Object constant(final MethodHandle bootstrap, final Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }

                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * A LinkageError cause is returned as is. Otherwise IllegalAccessException maps to
         * IllegalAccessError, NoSuchMethodException to NoSuchMethodError, NoSuchFieldException to
         * NoSuchFieldError, and anything else to IncompatibleClassChangeError.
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
            // The new error's cause is the underlying cause when there is one, else the reflective
            // exception itself.
            error.initCause(cause.getCause() == null ? cause : cause.getCause());
            return error;
        }

        /**
         * Same unchecked rethrow as the outer class's helper.
         */
        static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
            throw (T) th;
        }
    }
}

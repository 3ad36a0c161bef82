/*
 * Extends ChatMessage so that its edit methods forward to the superclass helpers, while
 * setHoverEvent, setClickEvent and setText with non-empty text throw
 * UnsupportedOperationException. Each exception message comes from linkSite0, linkSite1 or
 * linkSite2. On first use each of these builds a MutableCallSite through bootstrapHandle and
 * bootstrapCallSite, stores it in CallSiteCache.cells, and then invokes its target with an int
 * index and a long key. The target is a static method of this class that decrypts a Base64 entry
 * of encodedStrings with a key built as a DESKeySpec, and it caches the resulting text in
 * decodedCache. The static initializer must fill encodedStrings before any lookup, and the cached
 * cells make later calls reuse the first link result or the first link error.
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
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;

class EncryptedTextComponent extends ChatMessage {
    /**
     * Set once inside initEncryptedStrings and XORed there with a fixed mask to give the key seed.
     */
    private static long desKey;

    @Override
    public ComponentEditor editChildren(List children) {
        return super.appendChildren(children);
    }

    /**
     * Lazily links cell 0 and returns the text for the given index and key. A LinkageError raised
     * while linking is cached, so every later call rethrows it, and any throwable from the target
     * escapes unchanged through pass.
     */
    private static String linkSite0(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", lookupType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(0, null, error);
            }
        }

        try {
            // invokeExact needs the call-site type to match (int,long)String exactly, so the
            // String cast and the primitive argument types must not change.
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Finds the bootstrap method once and keeps it in cell 1. Reflective failures are turned into
     * a LinkageError by failure and cached, so get rethrows them on each call.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache linked = CallSiteCache.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(EncryptedTextComponent.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteCache.keep(1, null, CallSiteCache.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(1, null, error);
            }
        }

        return (MethodHandle)linked.get();
    }

    /**
     * Matches the parameter list of bootstrapCallSite: lookup, name and requested type, with an
     * Object result.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * The (int,long)String type that each linkSite method asks for and that site checks the linked
     * target against.
     */
    private static MethodType lookupType() {
        Class<?>[] parameters = new Class<?>[]{Integer.TYPE, Long.TYPE};
        return MethodType.methodType(String.class, parameters);
    }

    @Override
    public Object component() {
        return super.getComponent();
    }

    @Override
    public ComponentEditor editCommand(String command) {
        return super.runCommand(command);
    }

    static {
        // Static initializers run in text order, so this block runs before the initializers of
        // zeroBits and fullMask further down; those two fields are read only later, in
        // setClickEvent.
        keyOne = Long.reverse(-4409647172634137193L);
        signBit = Integer.reverse(Integer.MIN_VALUE);
        maskAll = Integer.reverse(-1);
        keyTwo = Long.reverse(-4409647172634137193L);
        highBit = Integer.reverse(1073741824);
        keyMask = Long.reverse(4813724864220638615L);
        tagKey = Long.reverse(Long.MIN_VALUE);
        cacheSize = Integer.reverse(-1073741824);
        textSize = Integer.reverse(-1073741824);
        // Both arrays must exist before initEncryptedStrings writes into encodedStrings and before
        // any lookup indexes decodedCache.
        decodedCache = new String[EncryptedTextComponent.cacheSize];
        encodedStrings = new String[EncryptedTextComponent.textSize];
        initEncryptedStrings();
    }

    @Override
    public <T> ChatMessage setHoverEvent(HoverEvent.Action<T> action, T value) {
        // Every call fails, with a message looked up through linkSite0 from the mask fields, so
        // hover events can never be set on this component.
        throw new UnsupportedOperationException(linkSite0(signBit & maskAll, keyTwo));
    }

    @Override
    public com.prisarel.chat.api.util.Component clone() {
        return super.copy();
    }

    private static String linkSite1(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", lookupType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(2, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String linkSite2(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", lookupType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(3, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    @Override
    public ChatMessage setClickEvent(ClickEvent.Action action, String value) {
        // Every call fails, with a message taken from linkSite2, so click events can never be set
        // on this component.
        throw new UnsupportedOperationException(linkSite2(zeroBits & fullMask, keyOne));
    }

    @Override
    public ChatMessage setText(String text) {
        // Empty text is accepted as a no-op that returns this, and any other text throws; a null
        // text fails with NullPointerException on isEmpty.
        if (!text.isEmpty()) {
            throw new UnsupportedOperationException(linkSite1(highBit, keyMask ^ tagKey));
        } else {
            return this;
        }
    }

    /**
     * Resolves a static method of this class by a name and descriptor built at runtime, adapts it
     * with asType to the requested type and wraps it in a MutableCallSite. Any lookup failure
     * becomes a RuntimeException carrying the name and type.
     */
    private static Object bootstrapCallSite(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(EncryptedTextComponent.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoder10Helper6.decode("", (byte)53, 69), EncryptedTextComponent.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(StringDecoderK.decode("", (byte)53, 67) + name + StringDecoder12Helper6.decode("", (byte)53, 68) + type.toString(), e);
        }
    }

    @Override
    public ComponentEditor editHover(String text) {
        return super.showText(text);
    }

    /**
     * Builds a decryption cipher from the key seed and then fills slots of encodedStrings. Any
     * failure is rethrown unchecked, and because this runs during class initialization it surfaces
     * as ExceptionInInitializerError unless it is an Error.
     */
    private static void initEncryptedStrings() {
        try {
            desKey = -1606542338542030014L;
            long keySeed = desKey ^ 0xfe8cdafbd025a3cfL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            // Splits the 64-bit seed into eight bytes, most significant first: byte i is (seed <<
            // 8i) >>> 56, so a seed of 0x0102030405060708 gives the bytes 01 through 08.
            keyBytes[0] = (byte)((int)(keySeed >>> 56));

            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte)((int)(keySeed << i * 8 >>> 56));
            }

            // Mode 2 is Cipher.DECRYPT_MODE, used here with an eight-byte IV.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // With rounds set to 1 only case 0 runs, so only slots 0 to 2 of encodedStrings are
            // assigned here.
            int rounds = 1;
            for (int round = 0; round < rounds; ++round) {
                switch (round) {
                    case 0:
                        encodedStrings[0] = StringDecoderC.decode("", (byte)101, 66);
                        encodedStrings[1] = StringCipherM.decode("", (byte)101, 66);
                        encodedStrings[2] = StringCipherI.decode("", (byte)101, 69);
                        break;
                    case 1:
                        encodedStrings[0] = StringDecoder10Helper6.decodeText("", (byte)101, 67);
                        encodedStrings[1] = StringDecryptorZ.decode("", (byte)101, 66);
                        encodedStrings[2] = StringCipherN.decode("", (byte)101, 67);
                        break;
                    case 2:
                        encodedStrings[0] = StringDecoder17Helper6.decode("", (byte)101, 67);
                        break;
                    case 3:
                    default:
                        break;
                    case 4:
                        encodedStrings[0] = ByteStringCodecTwelve.decode("", (byte)101, 68);
                        break;
                }
            }

        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public ComponentEditor editUrl(String url) {
        return super.openUrl(url);
    }

    EncryptedTextComponent(String text) {
        super(text);
    }

    @Override
    public ComponentEditor editSuggest(String command) {
        return super.suggestCommand(command);
    }

    private static long keyMask;

    /**
     * Routes through setText, so edits follow the same rule that only empty text is accepted.
     */
    @Override
    public ComponentEditor editText(String text) {
        return this.setText(text);
    }

    private static int maskAll;

    private static long keyTwo;

    /**
     * Throws the given throwable unchanged while the compiler infers T as unchecked. The
     * RuntimeException return type only lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static String[] encodedStrings;

    private static long keyOne;

    private static int signBit;

    /**
     * Assigned after the static block has run, because this initializer comes later in the class
     * text.
     */
    private static int zeroBits = Integer.reverse(0);

    // Looked up by name from bootstrapCallSite.
    private static String a(int key, long extraKey) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The derived key is recomputed on every call but used only when the cache slot is empty,
        // so only the first call for each index decrypts.
        long derivedKey = extraKey ^ 1L ^ 0xfe8cdafbd025a3cfL;
        // key indexes both decodedCache and encodedStrings, so it must be below both sizes. The
        // check is not synchronized, so concurrent first calls may each decrypt, and the last
        // write wins.
        if (decodedCache[key] == null) {
            Cipher cipher;
            SecretKeyFactory secretKeyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(StringDecoderA2.decode("", (byte)21, 70));
            }

            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)((int)(derivedKey >>> 56));

            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte)((int)(derivedKey << i * 8 >>> 56));
            }

            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Base64-decodes the stored text, decrypts it and reads the bytes as UTF-8. A wrong
            // key or corrupt input throws BadPaddingException or IllegalBlockSizeException to the
            // caller.
            decodedCache[key] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[key])), StandardCharsets.UTF_8);
        }

        return decodedCache[key];
    }

    /**
     * Like zeroBits, this is assigned after the static block because of its position in the class.
     */
    private static int fullMask = (-1 >>> 143 | -1 << -143) & ~0;

    private static int textSize;

    private static int highBit;

    private static int cacheSize;

    private static String[] decodedCache;

    private static long tagKey;

    /**
     * Holds, for one cell, either a linked value or the LinkageError raised while linking it; get
     * returns the value or throws the error.
     */
    private static final class CallSiteCache {
        final Object value;
        final LinkageError error;
        /**
         * Four slots: 0, 2 and 3 serve linkSite0, linkSite1 and linkSite2, and slot 1 holds the
         * bootstrap method handle.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(4);

        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * compareAndSet keeps only the first entry stored in a cell. A thread that loses the race
         * discards its own entry and returns the winner's, so all callers share one result.
         */
        static CallSiteCache keep(int cell, Object value, LinkageError error) {
            CallSiteCache entry = new CallSiteCache(value, error);
            cells.compareAndSet(cell, null, entry);
            return cells.get(cell);
        }

        /**
         * Calls the bootstrap handle and requires it to return a CallSite whose target type equals
         * arguments[2]. Errors pass through unchanged, and any other throwable is wrapped in
         * BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            Object made;
            try {
                made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }

                if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }

            return made;
        }

        /**
         * Accepts only a bootstrap with at least two parameters whose first is a Lookup. It runs
         * the bootstrap and passes the result through an identity handle for the class in
         * arguments[2], which casts it, and failures follow the same rules as site.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                    return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
                } else {
                    throw new BootstrapMethodError();
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Maps a reflective exception to the matching LinkageError: IllegalAccessException to
         * IllegalAccessError, NoSuchMethodException to NoSuchMethodError, NoSuchFieldException to
         * NoSuchFieldError, and anything else to IncompatibleClassChangeError. A cause that is
         * already a LinkageError is returned as is.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            LinkageError error;
            if (thrown.getCause() instanceof LinkageError) {
                error = (LinkageError)thrown.getCause();
            } else {
                error = new IncompatibleClassChangeError(thrown.getMessage());
                if (thrown instanceof IllegalAccessException) {
                    error = new IllegalAccessError(thrown.getMessage());
                }

                if (thrown instanceof NoSuchMethodException) {
                    error = new NoSuchMethodError(thrown.getMessage());
                }

                if (thrown instanceof NoSuchFieldException) {
                    error = new NoSuchFieldError(thrown.getMessage());
                }

                // The new error's cause is the exception's own cause when present, and otherwise
                // the exception itself.
                error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            }

            return error;
        }

        /**
         * The same unchecked rethrow as rethrow, used by the linkSite methods for failures raised
         * by the call-site target.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }
    }
}

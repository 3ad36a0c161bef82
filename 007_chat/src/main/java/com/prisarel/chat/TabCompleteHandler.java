/*
 * Filters tab-completion suggestions on the server. onTabComplete copies the event's completions,
 * drops each one whose first token (lowercased with the English locale) is in the word set, and
 * writes the shortened list back. The split pattern comes from site, which links a call site
 * through handle and bootstrap on first use, caches the results in CallSiteCell slots, and invokes
 * the linked target with an index and a key. Method a Base64-decodes and decrypts one
 * encodedStrings slot and keeps the result in decodedStrings. The static block sizes both string
 * arrays and runs initStrings before any instance exists.
 */
package com.prisarel.chat;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodHandles.Lookup;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.server.TabCompleteEvent;

public class TabCompleteHandler implements ListenerHandle {

    /**
     * Base64 ciphertexts by slot, read by a; initStrings is the only writer.
     */
    private static String[] encodedStrings;
    private static long key;
    /**
     * Cache for a, parallel to encodedStrings; a null entry means the slot has not yet been
     * decrypted successfully.
     */
    private static String[] decodedStrings;
    private static int encodedCount;
    private static int decodedCount;
    private static int fallback;
    private static long keySeed;
    private static int wordIndex;
    private static int separatorIndex;
    /**
     * The constructor keeps the caller's set reference, so later changes to that set change which
     * completions are removed.
     */
    private final Set<String> words;

    static {
        separatorIndex = (0 >>> 21 | 0 << ~21 + 1) & ~0;
        key = Long.reverse(-3444793107410712582L);
        wordIndex = Integer.reverse(0);
        fallback = 0 >>> 242 | 0 << ~242 + 1;
        decodedCount = (65536 >>> 16 | 65536 << ~16 + 1) & ~0;
        encodedCount = Integer.reverse(Integer.MIN_VALUE);
        // The arrays must exist before initStrings runs, because it writes into encodedStrings.
        decodedStrings = new String[decodedCount];
        encodedStrings = new String[encodedCount];
        // Anything initStrings throws leaves through rethrow, and so fails class initialization of
        // this handler.
        initStrings();
    }

    TabCompleteHandler(Set<String> words) {
        this.words = words;
    }

    /**
     * Bootstrap in the standard invokedynamic shape (Lookup, name, type). It finds a static method
     * on this class, adapts it to the requested type with asType, and wraps it in a
     * MutableCallSite. Any failure becomes a RuntimeException whose message includes the requested
     * name and type.
     */
    private static Object bootstrap(Lookup caller, String invokedName, MethodType invokedType) {
        try {
            return new MutableCallSite(caller.findStatic(TabCompleteHandler.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoderA.decode("", (byte) 25, 66), TabCompleteHandler.class.getClassLoader())).asType(invokedType));
        } catch (Exception e) {
            throw new RuntimeException(StringDecoderA.unscramble("", (byte) 25, 70) + invokedName + StringDecoderB.reveal("", (byte) 25, 67) + invokedType.toString(), e);
        }
    }

    /**
     * LOW runs before NORMAL and higher listeners, so later listeners see the filtered list;
     * ignoreCancelled skips events that are already cancelled.
     */
    @EventHandler(
            priority = EventPriority.LOW,
            ignoreCancelled = true
    )
    public void onTabComplete(TabCompleteEvent event) {
        // The copy is what gets filtered, so the event's own list is never changed in place;
        // setCompletions installs the result.
        List<String> completions = new ArrayList<String>(event.getCompletions());
        completions.removeIf((predicate) -> {
            // site is called once per completion, but its linkage is cached after the first call.
            // Example: with words {"spawn"}, a completion whose first token is "Spawn" lowercases
            // to "spawn" and is removed.
            String[] msgSplit = predicate.split(site(separatorIndex, key));
            // split returns an empty array when the text holds only separator matches; fallback
            // alone decides that case.
            if (msgSplit.length > 0) {
                // Locale.ENGLISH keeps lowercasing independent of the server's default locale, so
                // entries in words must already be lowercase to match.
                String word = msgSplit[wordIndex].toLowerCase(Locale.ENGLISH);
                return this.words.contains(word);
            } else {
                return fallback != 0;
            }
        });
        event.setCompletions(completions);
    }

    /**
     * Stores the Base64 text for slot 0 that a later decrypts. Any Throwable, checked or not, is
     * passed on unchanged through rethrow.
     */
    private static void initStrings() {
        try {
            keySeed = 6908601207288597541L;
            long seed = keySeed ^ 0x76e459733d2d4aL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));

            byte[] keyBytes = new byte[8];
            int i = 0;
            keyBytes[i] = (byte) ((int) (seed >>> 56));

            for(i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) ((int) (seed << i * 8 >>> 56));
            }

            SecretKey secretKey = keyFactory.generateSecret(new DESKeySpec(keyBytes));
            cipher.init(2, secretKey, new IvParameterSpec(new byte[8]));

            // runs once, so only slot 0 is filled
            int count = 1;

            for(int step = 0; step < count; ++step) {
                switch(step) {
                    case 0:
                        encodedStrings[0] = BootstrapMessages.restore("", (byte) 34, 65);
                        break;
                    case 1:
                        encodedStrings[0] = EncodedTexts.load("", (byte) 34, 70);
                        break;
                    case 2:
                        encodedStrings[0] = EncodedTable.fetch("", (byte) 34, 65);
                        break;
                    case 3:
                    default:
                        break;
                    case 4:
                        encodedStrings[0] = EncodedTable.read("", (byte) 34, 67);
                }
            }
        } catch (Throwable thrown) {
            // rethrow's unchecked cast lets checked exceptions escape without being wrapped or
            // declared.
            throw rethrow(thrown);
        }

    }

    // Decrypts the string at the given slot and caches the result.
    private static String a(int index, long passedKey) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The seed depends only on passedKey, so equal keys always give the same DES key and a
        // different passedKey gives a different key.
        long seed = passedKey ^ 46L ^ 0x76e459733d2d4aL;
        Cipher cipher;
        SecretKeyFactory keyFactory;
        // Work happens only on the first successful request for a slot; later calls return the
        // cached string.
        if (decodedStrings[index] == null) {
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // Failure to obtain the cipher or key factory is reported as an unchecked
                // RuntimeException.
                throw new RuntimeException(BootstrapMessages.unmask("", (byte) 51, 68));
            }

            // Splits the 64-bit seed into 8 bytes, most significant first: byte i is (seed << 8*i)
            // >>> 56, so seed 0x0102030405060708 gives bytes 01, 02, through 08.
            byte[] keyBytes = new byte[8];
            int i = 0;
            keyBytes[i] = (byte) ((int) (seed >>> 56));

            for(i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) ((int) (seed << i * 8 >>> 56));
            }

            SecretKey secretKey = keyFactory.generateSecret(new DESKeySpec(keyBytes));
            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init(2, secretKey, new IvParameterSpec(new byte[8]));
            // A null or malformed slot throws here before the cache is written, so the next call
            // for that slot tries again.
            decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
        }

        return decodedStrings[index];
    }

    /**
     * The cast to T is erased, so the original Throwable is thrown as is. The declared
     * RuntimeException return type lets callers write "throw rethrow(x)" to satisfy
     * definite-return checks.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Slot 0 holds the linked call site. The bootstrap handle from handle() is run with this
     * class's lookup and siteType. A LinkageError during linking is cached as well, so every later
     * call rethrows that same error instead of linking again.
     */
    private static String site(int index, long passedKey) {
        CallSiteCell linked = CallSiteCell.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(0, CallSiteCell.site(handle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(0, null, error);
            }
        }

        try {
            // invokeExact needs the static types to match siteType exactly, which is why the
            // arguments stay int and long and the result is cast to String.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, passedKey);
        } catch (Throwable thrown) {
            // Whatever the target throws, including checked exceptions, is rethrown unchanged.
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Slot 1 caches the bootstrap method handle. Lookup failures are converted by failure and
     * cached, so get() rethrows the same LinkageError on every call.
     */
    private static MethodHandle handle() {
        CallSiteCell linked = CallSiteCell.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(1, MethodHandles.lookup().findStatic(TabCompleteHandler.class, "", bootstrapType()), null);
            } catch (NoSuchMethodException error) {
                linked = CallSiteCell.keep(1, null, CallSiteCell.failure(error));
            } catch (IllegalAccessException error) {
                linked = CallSiteCell.keep(1, null, CallSiteCell.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(1, null, error);
            }
        }

        return (MethodHandle) linked.get();
    }

    /**
     * Must match bootstrap's signature exactly, or findStatic in handle fails.
     */
    private static MethodType bootstrapType() {
        Class[] parameters = new Class[]{Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType siteType() {
        Class[] parameters = new Class[]{Integer.TYPE, Long.TYPE};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * One lazily filled entry of cells. It holds either a value or a LinkageError, and get()
     * either returns the value or throws the error.
     */
    private static final class CallSiteCell {

        static final AtomicReferenceArray<CallSiteCell> cells = new AtomicReferenceArray<>(2);
        final Object value;
        final LinkageError error;

        CallSiteCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCell keep(int cell, Object value, LinkageError error) {
            // The cell is installed only while the slot is still null. When threads race, the
            // first writer wins and every caller gets back that stored cell.
            cells.compareAndSet(cell, null, new CallSiteCell(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                throw this.error;
            } else {
                return value;
            }
        }

        /**
         * Runs the bootstrap and checks that it produced a CallSite whose target type equals
         * arguments[2], the requested type. Errors pass through as they are; any other Throwable
         * becomes a BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return made;
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == Lookup.class) {
                    return MethodHandles.identity((Class) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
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
         * Turns a reflective exception into a LinkageError. A LinkageError cause is returned as it
         * is. Otherwise IllegalAccessException becomes IllegalAccessError, NoSuchMethodException
         * becomes NoSuchMethodError, NoSuchFieldException becomes NoSuchFieldError, and anything
         * else becomes IncompatibleClassChangeError. The original cause, or the exception itself,
         * is chained in.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            } else {
                LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
                if (thrown instanceof IllegalAccessException) {
                    error = new IllegalAccessError(thrown.getMessage());
                }

                if (thrown instanceof NoSuchMethodException) {
                    error = new NoSuchMethodError(thrown.getMessage());
                }

                if (thrown instanceof NoSuchFieldException) {
                    error = new NoSuchFieldError(thrown.getMessage());
                }

                error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
                return error;
            }
        }

        /**
         * Same unchecked rethrow as rethrow, used for failures that come out of site.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}

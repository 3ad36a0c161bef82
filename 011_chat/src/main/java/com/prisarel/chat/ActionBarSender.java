/*
 * Sends a message to a player's action bar by turning legacy-formatted text into chat components
 * and passing them to the player's Spigot handle. Construction checks up front that the needed
 * Player and Player.Spigot methods exist, with their names produced by lazily linked call sites.
 * Each name lookup uses linkBootstrap to find the bootstrap method and Linkage.site to build a
 * MutableCallSite whose target decrypts a table entry, then invokes that site with an index and a
 * key. The static initializer must finish first, since it sizes the string tables and fills the
 * encoded entries that decryption reads.
 */
package com.prisarel.chat;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.entity.Player;

/*
 * Sends messages to the player's action bar through the Spigot chat API.
 */
public class ActionBarSender implements MessageSender {

    public ActionBarSender() throws NoSuchMethodException {
        // The required methods are looked up by their encrypted names, failing early when they are missing
        Objects.requireNonNull(Player.class.getMethod(linkPlayerMethodName(siteSeed, keyPartA ^ keyPartB),
                new Class[zeroArgCount]));
        // The Spigot method is checked against the same parameter shape that send calls: a
        // ChatMessageType followed by a BaseComponent array.
        String spigotMethodName = linkSpigotMethodName(methodNameSeed, methodNameKey);
        Class<?>[] parameterTypes = new Class<?>[paramCount];
        parameterTypes[firstIndex] = ChatMessageType.class;
        // Array.newInstance(...).getClass() yields the BaseComponent array class whatever the
        // length, and paramCount must exceed both firstIndex and secondIndex or these stores
        // throw.
        parameterTypes[secondIndex] = Array.newInstance(BaseComponent.class, arrayLength).getClass();
        // getMethod throws NoSuchMethodException rather than returning null, so a missing method
        // aborts construction before any message can be sent.
        Objects.requireNonNull(Player.Spigot.class.getMethod(spigotMethodName, parameterTypes));
    }

    // Links a call site to the cached string decryption method
    private static Object bootstrap(final MethodHandles.Lookup lookup, final String name, final MethodType type) {
        // Finds a static method of this class from a byte-built name and a decoded descriptor,
        // then asType adapts it to the requested call-site type; Linkage.site later rejects the
        // result unless the target type equals that type exactly.
        try {
            return new MutableCallSite(lookup.findStatic(ActionBarSender.class,
                    new String(new byte[] { 97 }, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(
                            StringDecoderB.decode("", (byte) 99, 68),
                            ActionBarSender.class.getClassLoader())).asType(type));
        } catch (final Exception e) {
            // Any lookup or adaptation failure becomes an unchecked exception whose message
            // includes the requested name and type.
            throw new RuntimeException(
                    StringDecoderE.decode("", (byte) 99, 68) + name + StringDecoderC2.decode("", (byte) 99, 68) + type.toString(),
                    e);
        }
    }

    @Override
    public void send(Player player, String message) {
        // fromLegacyText splits legacy formatting codes into separate components, and ACTION_BAR
        // routes them to the bar above the hotbar rather than the chat window.
        player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(message));
    }

    static {
        // Order matters here: both table sizes are set before the arrays are allocated, and
        // initTables runs last because it writes into encodedStrings.
        siteSeed = 0 >>> 45 | 0 << ~45 + 1;
        keyPartA = Long.reverse(-1341846103910654096L);
        keyPartB = Long.reverse(-2449958197289549824L);
        zeroArgCount = (0 >>> 180 | 0 << ~180 + 1) & -1;
        methodNameSeed = 134217728 >>> 187 | 134217728 << ~187 + 1;
        methodNameKey = Long.reverse(3702185478744301424L);
        paramCount = Integer.reverse(1073741824);
        firstIndex = (0 >>> 7 | 0 << -7) & -1;
        secondIndex = Integer.reverse(Integer.MIN_VALUE);
        arrayLength = (0 >>> 121 | 0 << -121) & -1;
        cacheSize = 67108864 >>> 153 | 67108864 << ~153 + 1;
        encodedSize = Integer.reverse(1073741824);
        // Every index later passed to a must be below both cacheSize and encodedSize, or the
        // lookup throws ArrayIndexOutOfBoundsException.
        decryptedCache = new String[ActionBarSender.cacheSize];
        encodedStrings = new String[ActionBarSender.encodedSize];
        initTables();
    }

    private static void initTables() {
        try {
            decryptKey = 1079619880949581495L;
            // Key derivation mirrors a: the long is XORed with the shared constant and then split
            // into eight big-endian bytes.
            long obfuscatedKey = decryptKey ^ 0x9739a0a7daf4e270L;
            Cipher cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            // Byte 0 takes bits 63 to 56; for each later i, shifting left by 8*i drops the higher
            // bytes and >>> 56 brings the next byte down, so i = 1 yields bits 55 to 48.
            keyBytes[0] = (byte) (obfuscatedKey >>> 56);

            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (obfuscatedKey << i * 8 >>> 56);
            }

            // The eight-byte zero initialization vector matches the DES block size.
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int switchValue = 1;

            // Fills encodedStrings with the Base64 text that a later decrypts; any index a is
            // asked for must have been filled here, because a null entry cannot be Base64-decoded.
            for(int i = 0; i < switchValue; ++i) {
                switch(i) {
                    case 0:
                        encodedStrings[0] = StringDecoderB.decode("", (byte) 68, 68);
                        encodedStrings[1] = StringDecoderC2.decodeAlternate("", (byte) 68, 69);
                        break;
                    case 1:
                        encodedStrings[0] = StringDecoder3.decode("", (byte) 68, 65);
                        encodedStrings[1] = StringDecoder16.decode("", (byte) 68, 68);
                        break;
                    case 2:
                        encodedStrings[0] = StringDecoder06.decode("", (byte) 68, 70);
                        break;
                    default:
                        break;
                    case 4:
                        encodedStrings[0] = StringDecoderD2.decode("", (byte) 68, 68);
                }
            }
        } catch (Throwable t) {
            // A checked throwable escapes the static initializer unchanged, and the JVM then
            // reports any non-Error throwable as an ExceptionInInitializerError.
            throw rethrow(t);
        }
    }

    // Looked up by name from bootstrap; decrypts and caches the string at the given index
    private static String a(final int index, final long rawKey) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The incoming key is folded with a fixed character and the shared constant, so a caller's
        // key becomes the DES key only after this transform.
        long decryptionKey = rawKey ^ (long)'{' ^ 0x9739a0a7daf4e270L;
        // Only the first request for an index decrypts; every later call returns the cached
        // plaintext and ignores rawKey.
        if (decryptedCache[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            } catch (final Exception e) {
                throw new RuntimeException(StringDecoder7.decode("", (byte) 27, 68));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(decryptionKey >>> 56);

            for(int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte)(decryptionKey << i * 8 >>> 56);
            }

            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The entry is Base64-decoded, decrypted in a single doFinal call and read as UTF-8
            // before it is cached.
            decryptedCache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
        }
        return decryptedCache[index];
    }

    /**
     * T is inferred as RuntimeException at the call, so checked throwables pass without being
     * declared; the return type exists only so callers can write throw rethrow(t) and the compiler
     * sees the path end.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Links cell 0 on first use; a LinkageError raised during linking is stored, so every later
     * call rethrows that same error instead of retrying.
     */
    private static String linkPlayerMethodName(int arg0, long arg1) {
        ActionBarSender.Linkage linked = ActionBarSender.Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = ActionBarSender.Linkage.keep(0, ActionBarSender.Linkage
                        .site(linkBootstrap(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (final LinkageError e) {
                linked = ActionBarSender.Linkage.keep(0, null, e);
            }
        }
        try {
            // invokeExact needs the call's static type to match exactly: the int and long
            // arguments plus the String cast form (int,long)String, which decryptType supplies and
            // Linkage.site has already verified.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (final Throwable t) {
            throw ActionBarSender.Linkage.pass(t);
        }
    }

    /**
     * Cell 1 holds the bootstrap handle shared by both name sites; Linkage.failure turns
     * reflective failures into the matching LinkageError so they are cached like any other linkage
     * error.
     */
    private static MethodHandle linkBootstrap() {
        ActionBarSender.Linkage linked = ActionBarSender.Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = ActionBarSender.Linkage.keep(1, MethodHandles.lookup()
                        .findStatic(ActionBarSender.class, "", bootstrapType()), null);
            } catch (final ReflectiveOperationException e) {
                linked = ActionBarSender.Linkage.keep(1, null, ActionBarSender.Linkage.failure(e));
            } catch (final LinkageError e) {
                linked = ActionBarSender.Linkage.keep(1, null, e);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        final Class<?>[] parameters = new Class<?>[] { MethodHandles.Lookup.class, String.class, MethodType.class };
        // The Object result and the (Lookup, String, MethodType) parameters must match bootstrap's
        // declaration exactly, or findStatic cannot locate it.
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType decryptType() {
        final Class<?>[] parameters = new Class<?>[] { int.class, long.class };
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same scheme as linkPlayerMethodName but cached in cell 2, so the two name lookups link
     * separately while sharing the bootstrap in cell 1.
     */
    private static String linkSpigotMethodName(int arg0, long arg1) {
        ActionBarSender.Linkage linked = ActionBarSender.Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = ActionBarSender.Linkage.keep(2, ActionBarSender.Linkage
                        .site(linkBootstrap(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (final LinkageError e) {
                linked = ActionBarSender.Linkage.keep(2, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (final Throwable t) {
            throw ActionBarSender.Linkage.pass(t);
        }
    }

    private static long decryptKey;

    private static int firstIndex;

    private static int zeroArgCount;

    private static long methodNameKey;

    private static int secondIndex;

    private static int methodNameSeed;

    private static int siteSeed;

    /**
     * Plaintext per index, filled lazily by a; a null slot means the entry has not been decrypted
     * yet.
     */
    private static String[] decryptedCache;

    private static int cacheSize;

    private static int arrayLength;

    private static int encodedSize;

    private static long keyPartB;

    private static long keyPartA;

    private static int paramCount;

    private static String[] encodedStrings;

    /**
     * Holds either a linked value or the error raised while linking it, so each cell's result or
     * failure is computed once and then reused.
     */
    private static final class Linkage {

        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static ActionBarSender.Linkage keep(final int cell, final Object value, final LinkageError error) {
            // compareAndSet only fills an empty cell, so when threads race the first stored result
            // wins and every caller reads back that one, possibly discarding its own.
            cells.compareAndSet(cell, null, new ActionBarSender.Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(final MethodHandle bootstrap, final Object... arguments) {
            try {
                final Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // arguments[2] is the requested MethodType, because callers pass the lookup, name
                // and type in that order.
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (final Error e) {
                throw e;
            } catch (final Throwable t) {
                // Errors pass through unchanged; any other throwable is wrapped in a
                // BootstrapMethodError.
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(final MethodHandle bootstrap, final Object... arguments) {
            try {
                // The bootstrap must take at least two parameters with Lookup first; the identity
                // handle for the class in arguments[2] then casts the bootstrap's result to that
                // class and fails on a mismatch.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (final Error e) {
                throw e;
            } catch (final Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * A LinkageError cause is returned as is; otherwise the exception type selects the error,
         * with IncompatibleClassChangeError as the default, so a NoSuchMethodException becomes a
         * NoSuchMethodError.
         */
        static LinkageError failure(final ReflectiveOperationException e) {
            LinkageError err = new IncompatibleClassChangeError(e.getMessage());
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            if (e instanceof IllegalAccessException) {
                err = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                err = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                err = new NoSuchFieldError(e.getMessage());
            }
            // The new error's cause is the original cause when one exists, and otherwise the
            // exception itself.
            err.initCause(e.getCause() == null ? e : e.getCause());
            return err;
        }

        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T) t;
        }

        final Object value;

        final LinkageError error;

        /**
         * Three cells: 0 for the site used by linkPlayerMethodName, 1 for the bootstrap handle and
         * 2 for the site used by linkSpigotMethodName.
         */
        static final AtomicReferenceArray<ActionBarSender.Linkage> cells = new AtomicReferenceArray<ActionBarSender.Linkage>(3);
    }
}

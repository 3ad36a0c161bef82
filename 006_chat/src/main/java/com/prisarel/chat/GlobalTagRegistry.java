/*
 * Keeps a case-insensitive registry of chat tag handlers and formats a tag for a player by
 * delegating to the matching handler. Registering or removing a tag also registers or removes a
 * command of the same key on the plugin's player listener. The method names, error texts and log
 * texts come from an encrypted string table: the static initializer fills it and allocates its
 * caches. Each text is then decrypted on first use through a per-slot call site, which is linked
 * once and stored in CallSiteLinker.cells.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.v2.translator.GlobalTag;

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
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.entity.Player;

public class GlobalTagRegistry implements ChatFormatPlugin {

    /**
     * Keys are always stored lowercased, so lookups must lowercase too; the concurrent map lets
     * format run while tags are added or removed.
     */
    private final Map<String, GlobalTag> tags = new ConcurrentHashMap<>();
    private final nChat plugin;

    public GlobalTagRegistry(nChat plugin) {
        this.plugin = plugin;
    }

    @Override
    public String[] getAuthors() {
        throw new UnsupportedOperationException(decodeLinked1(unsupportedOffset, seedR ^ seedS));
    }

    @Override
    public String getName() {
        return decodeLinked6(nameLength, nameKey ^ nameKeyB);
    }

    /**
     * Returns null both when no handler matches and when the handler fails or yields nothing.
     * Callers cannot tell these cases apart.
     */
    @Override
    public String format(Player player, String tag) {
        // Only the lookup key is lowercased: for tag "Rank" the map is queried with "rank", but
        // replaceTag still receives "Rank".
        String key = tag.toLowerCase();
        GlobalTag feature = tags.get(key);
        if (feature == null) {
            return null;
        }
        try {
            String output = feature.replaceTag(player, tag);
            // An empty result is folded into null so callers handle one "no output" value.
            if (output == null || output.isEmpty()) {
                return null;
            }
            return output;
        } catch (Throwable t) {
            DebugLog.log(decodeLinked2(msgOffset, msgKeyA) + tag + decodeLinked3(msgOffsetB, msgKeyB) + feature.getClass().getCanonicalName() + decodeLinked4(ownerOffsetB, ownerKeyA ^ ownerKey) + feature.getOwner() + decodeLinked5(ownerOffset, ownerSeed ^ tagKey), t);
            return null;
        }
    }

    /**
     * Returns whether the key was registered before the call, whatever the call then does. For
     * example, key "Rank" already present with force false leaves the map and command unchanged
     * and returns true.
     */
    public boolean setGlobalTag(@Nonnull String key, GlobalTag tag, boolean force) {
        // The annotation does not stop null at runtime, so the key is checked explicitly before
        // toLowerCase could fail.
        if (key == null) {
            throw new IllegalArgumentException(decodeLinked7(nullMessageOffsetB, nullKey));
        }
        key = key.toLowerCase();
        boolean contains = tags.containsKey(key);
        // A null tag means removal: the command and the map entry are both dropped, even when the
        // key was never registered.
        if (tag == null) {
            plugin.getPlayerListener().removeCommand(key);
            tags.remove(key);
        } else {
            // An existing key is replaced only with force. The command is re-registered on every
            // put, so a forced replace also refreshes it.
            if (!contains || force) {
                tags.put(key, tag);
                plugin.getPlayerListener().registerCommand(key, this);
            }
        }
        return contains;
    }

    /**
     * Case-insensitive lookup; returns null when no tag is registered under the lowercased key.
     */
    public @Nullable GlobalTag getGlobalTag(String key) {
        if (key == null) {
            throw new IllegalArgumentException(decodeLinked8(nullMessageOffset, nullMessageKey ^ errorKey));
        }
        return tags.get(key.toLowerCase());
    }

    /**
     * Assigned last in the static initializer, because decoding it reads encryptedStrings, which
     * initStrings fills first.
     */
    private static final String pluginPrefix;

    private static long cipherSeed;

    /**
     * Paired long fields are XORed together at each call site to form the key argument passed to a
     * decodeLinked method; the int fields are table indexes.
     */
    private static long seedZ;
    private static long seedAA;
    private static int cacheSize;
    private static int cacheOffset;

    /**
     * One slot per table index; a() fills a slot on first decryption and later calls return the
     * stored string.
     */
    private static String[] decodedCache;
    private static int bufferSize;

    private static long seedR;
    private static long seedS;

    private static long errorKey;
    /**
     * Field initializers and the static block run in textual order, so this and the next field are
     * set before the block below runs.
     */
    private static int nullMessageOffset = Integer.reverse(0);
    private static long nullMessageKey = Long.reverse(-5719589508945091602L);

    private static long nullKey;
    private static int nullMessageOffsetB;

    private static int msgOffset;
    private static long msgKeyA;
    private static int msgOffsetB;
    private static long msgKeyB;

    private static long ownerKeyA;
    private static long ownerKey;
    private static int ownerOffset;
    private static long ownerSeed;
    private static long tagKey;

    private static int ownerOffsetB;
    private static long nameKeyB;
    private static long nameKey;
    private static int nameLength;
    private static int unsupportedOffset;

    /**
     * Holds the Base64 ciphertexts that a() decrypts; its length bounds the valid index range.
     */
    private static String[] encryptedStrings;

    static  {
        errorKey = Long.reverse(8646911284551352320L);
        nullMessageOffsetB = Integer.reverse(Integer.MIN_VALUE);
        nullKey = Long.reverse(-3990207252034821138L);
        msgOffset = 16384 >>> 205 | 16384 << ~205 + 1;
        msgKeyA = Long.reverse(-3990207252034821138L);
        msgOffsetB = Integer.reverse(-1073741824);
        msgKeyB = Long.reverse(-3990207252034821138L);
        ownerOffsetB = 64 >>> 164 | 64 << ~164 + 1;
        ownerKeyA = Long.reverse(-5719589508945091602L);
        ownerKey = Long.reverse(8646911284551352320L);
        ownerOffset = (640 >>> 167 | 640 << ~167 + 1) & ~0;
        ownerSeed = Long.reverse(-5719589508945091602L);
        tagKey = Long.reverse(8646911284551352320L);
        unsupportedOffset = Integer.reverse(1610612736);
        seedR = Long.reverse(-5719589508945091602L);
        seedS = Long.reverse(8646911284551352320L);
        nameLength = (56 >>> 163 | 56 << ~163 + 1) & ~0;
        nameKey = Long.reverse(-5719589508945091602L);
        nameKeyB = Long.reverse(8646911284551352320L);
        cacheSize = 150994944 >>> 56 | 150994944 << ~56 + 1;
        bufferSize = (2304 >>> 40 | 2304 << ~40 + 1) & ~0;
        cacheOffset = 131072 >>> 46 | 131072 << -46;
        seedZ = Long.reverse(-5719589508945091602L);
        seedAA = Long.reverse(8646911284551352320L);
        // Both arrays must exist before initStrings writes into encryptedStrings and before the
        // decode on the last line reads them.
        decodedCache = new String[cacheSize];
        encryptedStrings = new String[bufferSize];

        initStrings();
        pluginPrefix = decodeLinked0(cacheOffset, seedZ ^ seedAA);
    }

    /**
     * Any failure here, checked or not, is rethrown unchanged from the static initializer, so
     * class initialization fails instead of leaving the table half filled.
     */
    private static void initStrings() {
        try {
            cipherSeed = 8630975292220373261L;
            long temp = cipherSeed ^ 0x27110c1d4dbaf22dL;
            int a = 0, b = 1;
            Cipher cipher = Cipher.getInstance("");
            SecretKeyFactory factory = SecretKeyFactory.getInstance("");
            // The 64-bit value is split into 8 key bytes, most significant first. key[0] is the
            // top byte, and key[i] shifts left by i*8 then takes the new top byte.
            byte[] key = new byte[8];
            key[0] = (byte)(temp >>> 56);
            for (int i = 1; i < 8; i++) {
                key[i] = (byte)(temp << i*8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE; the IV is eight zero bytes.
            cipher.init(2, factory.generateSecret(new DESKeySpec(key)), new IvParameterSpec(new byte[8]));
            while (a < b) {
                int c = 0;
                while (c < 1) {
                    switch(a) {
                    case 0:
                        switch(c) {
                        case 0:
                            encryptedStrings[0] = SealedText.decode("", (byte)56, 65);
                            encryptedStrings[1] = MaskedText.decode("", (byte)56, 69);
                            encryptedStrings[2] = FailureText.unmask("", (byte)56, 68);
                            encryptedStrings[3] = PackedText.decode("", (byte)56, 65);
                            encryptedStrings[4] = ScrambledText.decode("", (byte)56, 67);
                            encryptedStrings[5] = SealedText.unmask("", (byte)56, 70);
                            encryptedStrings[6] = HiddenText.decode("", (byte)56, 65);
                            encryptedStrings[7] = VeiledText.decode("", (byte)56, 66);
                            encryptedStrings[8] = GuardedText.decode("", (byte)56, 69);
                        }
                        break;
                    case 1:
                        switch(c) {
                        case 0:
                            encryptedStrings[0] = LockedText.decode("", (byte)56, 67);
                            encryptedStrings[1] = WrappedText.decode("", (byte)56, 65);
                            encryptedStrings[2] = ShieldedText.decode("", (byte)56, 65);
                            encryptedStrings[3] = ScrambledText.decode("", (byte)56, 67);
                            encryptedStrings[4] = CoveredText.decode("", (byte)56, 65);
                            encryptedStrings[5] = LockedText.unmask("", (byte)56, 69);
                            encryptedStrings[6] = VeiledText.unmask("", (byte)56, 70);
                            encryptedStrings[7] = BoxedText.decode("", (byte)56, 68);
                            encryptedStrings[8] = StoredText.decode("", (byte)56, 69);
                        }
                        break;
                    case 2:
                        switch(c) {
                        case 0:
                            encryptedStrings[0] = KeptText.decode("", (byte)56, 66);
                        }
                        break;
                    case 4:
                        switch(c) {
                        case 0:
                            encryptedStrings[0] = WrappedText.unmask("", (byte)56, 67);
                        }
                        break;
                    }
                    c++;
                }
                a++;
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    // Decrypts the string at the given index once and caches it; looked up by name from bootstrap.
    private static String a(int id, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long temp = key ^ 30 ^ 0x27110c1d4dbaf22dL;
        if (decodedCache[id] == null) {
            Cipher cipher;
            SecretKeyFactory factory;
            try {
                cipher = Cipher.getInstance("");
                factory = SecretKeyFactory.getInstance("");
            } catch (Exception e) {
                throw new RuntimeException(CipherFailureText.decode("", (byte)9, 65));
            }
            byte[] keyArr = new byte[8];
            keyArr[0] = (byte)(temp >>> 56);
            for (int x = 1; x < 8; x++) {
                keyArr[x] = (byte)(temp << x*8 >>> 56);
            }
            cipher.init(2, factory.generateSecret(new DESKeySpec(keyArr)), new IvParameterSpec(new byte[8]));
            decodedCache[id] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[id])), StandardCharsets.UTF_8);
        }
        return decodedCache[id];
    }

    /**
     * The type parameter is inferred as an unchecked type, so any Throwable is thrown without
     * being declared. The RuntimeException return type only lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    @SuppressWarnings("unused")
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(GlobalTagRegistry.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(DescriptorText.decode("", (byte)114, 68), GlobalTagRegistry.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(FailureText.decode("", (byte)114, 69) + name + SeparatorText.decode("", (byte)114, 66) + type.toString(), e);
        }
    }

    /**
     * Holds the outcome of one linking attempt, either a value or a LinkageError, in one of the
     * cells. Slot 0 belongs to decodeLinked0, slot 1 to the bootstrap handle, and slots 2 to 9 to
     * decodeLinked1 through decodeLinked8.
     */
    private final static class CallSiteLinker {

        static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<CallSiteLinker>(10);
        final Object value;
        final LinkageError error;

        CallSiteLinker(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinker keep(int cell, Object value, LinkageError error) {
            // compareAndSet keeps only the first stored result. Threads that link the same slot
            // concurrently all read back that same winner, not their own object.
            cells.compareAndSet(cell, null, new CallSiteLinker(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A failed link is stored as an error and rethrown on every later use, so it fails the
            // same way each time instead of retrying.
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        @SuppressWarnings("unused")
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object result = bootstrap.invokeWithArguments(arguments);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) result).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error e) {
                throw e;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        @SuppressWarnings("unused")
        static Object constant(MethodHandle bootstrap, Object... arguments) {
           try {
               if (!(bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class)) {
                   throw new BootstrapMethodError();
               }
               return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error e) {
                throw e;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Maps a reflective failure to the matching LinkageError, or reuses the cause if it
         * already is one. Unmatched exceptions become IncompatibleClassChangeError. The original
         * cause, or the exception itself, is attached as the cause.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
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
            error.initCause(thrown.getCause() != null ? thrown.getCause() : thrown);
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    // Each decodeLinked method links its own call site cell once through the bootstrap method and invokes it.
    private static String decodeLinked0(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(0, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringIntLongType()), null);
            } catch (LinkageError e) {
                linked = CallSiteLinker.keep(0, null, e);
            }
        }
        try {
            // invokeExact needs the call type to match exactly: the int and long arguments and the
            // String cast form (int,long)String, which is the type bootstrap adapts its target to.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            // Rethrows whatever the target throws without wrapping, including checked exceptions
            // from decryption.
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Resolves the static bootstrap method once and caches the handle in slot 1. Reflective lookup
     * errors are stored as the matching LinkageError through failure.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinker linked = CallSiteLinker.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(1, MethodHandles.lookup().findStatic(GlobalTagRegistry.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                linked = CallSiteLinker.keep(1, null, CallSiteLinker.failure(e));
            } catch (LinkageError e) {
                linked = CallSiteLinker.keep(1, null, e);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Signature (Lookup, String, MethodType) returning Object, matching the bootstrap method
     * above.
     */
    private static MethodType bootstrapType() {
        Class<?>[] pt = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, pt);
    }

    /**
     * The (int,long)String type that every decodeLinked call site is linked with and invoked as.
     */
    private static MethodType stringIntLongType() {
        Class<?>[] pt = new Class<?>[]{int.class, long.class};
        return MethodType.methodType(String.class, pt);
    }

    /**
     * Same lazy linking as decodeLinked0, using slot 2; getAuthors uses it for its exception
     * message.
     */
    private static String decodeLinked1(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(2, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringIntLongType()), null);
            } catch (LinkageError e) {
                linked = CallSiteLinker.keep(2, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 3; supplies the first text of the handler-failure log message in format.
     */
    private static String decodeLinked2(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(3, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringIntLongType()), null);
            } catch (LinkageError e) {
                linked = CallSiteLinker.keep(3, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 4; supplies the text placed after the tag in the handler-failure log message.
     */
    private static String decodeLinked3(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(4, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringIntLongType()), null);
            } catch (LinkageError e) {
                linked = CallSiteLinker.keep(4, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 5; supplies the text placed after the handler class name in the log message.
     */
    private static String decodeLinked4(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(5, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringIntLongType()), null);
            } catch (LinkageError e) {
                linked = CallSiteLinker.keep(5, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 6; supplies the text placed after the handler owner in the log message.
     */
    private static String decodeLinked5(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(6, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringIntLongType()), null);
            } catch (LinkageError e) {
                linked = CallSiteLinker.keep(6, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 7; getName returns its result.
     */
    private static String decodeLinked6(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(7, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringIntLongType()), null);
            } catch (LinkageError e) {
                linked = CallSiteLinker.keep(7, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 8; supplies the message for a null key in setGlobalTag.
     */
    private static String decodeLinked7(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(8, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringIntLongType()), null);
            } catch (LinkageError e) {
                linked = CallSiteLinker.keep(8, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 9; supplies the message for a null key in getGlobalTag.
     */
    private static String decodeLinked8(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(9, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringIntLongType()), null);
            } catch (LinkageError e) {
                linked = CallSiteLinker.keep(9, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

}

/*
 * Sends chat text to a player's action bar through the Spigot API. The constructor checks that the
 * needed Player and Player.Spigot methods exist, and gets their names at run time from two cached
 * call sites. Each call site is built once by a bootstrap method and points at a static method
 * that decrypts and caches one Base64 string per index. The static initializer must run
 * initStrings first, because the decrypting method reads the encrypted strings it fills in.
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

public class ActionBarSender implements MessageSender {

    /**
     * Seed that initStrings XORs with a fixed mask to make the key of its cipher.
     */
    private static long keyValue;

    private static final long keyHighA = Long.reverse(2757343919383205235L);
    private static final long keyLowA = Long.reverse(-1008806316530991104L);
    private static final long keyHighB = Long.reverse(2757343919383205235L);
    private static final long keyLowB = Long.reverse(-1008806316530991104L);

    /**
     * Both shifts act on 0, so the value is 0 and it selects the first string slot.
     */
    private static final int methodNameIndex = (0 >>> 231) | 0 << 25;
    private static final int noArgCount = 0;
    /**
     * Int shift counts use only their low five bits. 243 becomes 19, so 524288 (2^19) >>> 19 is 1,
     * and -243 becomes 13, so 2^19 << 13 overflows to 0. The value is therefore 1, the second
     * string slot.
     */
    private static final int spigotSendIndex = (524288 >>> 243 | 524288 << ~243 + 1) & ~0;
    private static final int paramTypeCount = 2;
    /**
     * The value is 0, so ChatMessageType takes the first parameter position.
     */
    private static final int chatMessageTypeIndex = (0 >>> 6) | 0 << 26;
    /**
     * The shift 230 becomes 6, so 64 >>> 6 is 1, and -230 becomes 26, so 64 << 26 overflows to 0.
     * The value is 1, the second parameter position.
     */
    private static final int componentArrayIndex = (64 >>> 230 | 64 << -230) & ~0;
    private static final int componentArrayLength = 0;

    private static int decryptedCacheSize = 2;
    private static final int encryptedCacheSize = 2;

    /**
     * One slot per string index, filled lazily by a and kept for all later calls.
     */
    private static String[] decryptedStrings = new String[decryptedCacheSize];
    private static String[] encryptedStrings = new String[encryptedCacheSize];

    static {
        initStrings();
    }

    // Looked up by name from the bootstrap method, so its name must stay as it is.
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // A call-site key is turned into the cipher key by two XOR masks, one more than
        // initStrings applies to its seed.
        long realKey = key ^ 0x4fL ^ 0x17afebe3a939a4feL;
        // Decrypts only on the first request for an index; later calls return the cached string.
        if (decryptedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory factory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(StringDecoder14.unmask("", (byte) 81, 66));
            }
            byte[] bytes = new byte[8];
            // The eight bytes of the 64-bit key are taken big-endian. Byte 0 is the top byte, and
            // for i = 1, shifting left by 8 and then right by 56 yields the second-highest byte.
            bytes[0] = (byte) (realKey >>> 56);
            for (int i = 1; i < 8; i++) {
                bytes[i] = (byte) (realKey << i * 8 >>> 56);
            }
            // A DES key spec built from those bytes, with an all-zero 8-byte IV.
            cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(bytes)), new IvParameterSpec(new byte[8]));
            decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }
        return decryptedStrings[index];
    }

    // Fails when the server lacks the Spigot action bar API.
    public ActionBarSender() throws NoSuchMethodException {
        // Both names are fetched with the same key, because the A and B key pairs hold identical
        // values.
        Player.class.getMethod(nameSite(methodNameIndex, keyHighA ^ keyLowA), new Class[noArgCount]);
        Class<?> spigotClass = Player.Spigot.class;
        String sendName = spigotNameSite(spigotSendIndex, keyHighB ^ keyLowB);
        Class<?>[] paramTypes = new Class[paramTypeCount];
        paramTypes[chatMessageTypeIndex] = ChatMessageType.class;
        // A zero-length array instance is made only to obtain the BaseComponent[] class.
        paramTypes[componentArrayIndex] = Array.newInstance(BaseComponent.class, componentArrayLength).getClass();
        spigotClass.getMethod(sendName, paramTypes);
    }

    /**
     * Finds a static method of this class by a descriptor produced at run time, adapts it to the
     * requested type mt, and wraps it in a MutableCallSite. Any failure becomes a RuntimeException
     * naming the call site and its type.
     */
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType mt) {
        try {
            return new MutableCallSite(lookup.findStatic(ActionBarSender.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(StringDecoder14.decipher("", (byte) 6, 67),
                            ActionBarSender.class.getClassLoader())).asType(mt));
        } catch (Exception e) {
            throw new RuntimeException(AltEncodedFirstEntry.decode("", (byte) 6, 68) + name + LinkageStrings.restore("", (byte) 6, 70) + mt.toString(), e);
        }
    }

    @Override
    public void send(Player player, String message) {
        // fromLegacyText turns legacy colour-coded text into components, which are then shown in
        // the action bar slot.
        player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(message));
    }

    private static void initStrings() {
        try {
            keyValue = -3554793239633452444L;
            // Only one XOR mask is applied here, whereas a applies two.
            long realKey = keyValue ^ 0x17afebe3a939a4feL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] bytes = new byte[8];
            bytes[0] = (byte) (realKey >>> 56);
            for (int i = 1; i < 8; i++) {
                bytes[i] = (byte) (realKey << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(bytes)), new IvParameterSpec(new byte[8]));
            int count = 1;
            // The loop runs once with index 0, and case 0 fills both encrypted slots that a later
            // reads by index.
            for (int index = 0; index < count; index++) {
                switch (index) {
                    case 0:
                        encryptedStrings[0] = StringDecoderB.reveal("", (byte) 70, 65);
                        encryptedStrings[1] = StringDecoderC2.decode("", (byte) 70, 68);
                    break;
                    case 1:
                        encryptedStrings[0] = ChannelStrings.restore("", (byte) 70, 70);
                        encryptedStrings[1] = StringDecoderB2.decode("", (byte) 70, 68);
                    break;
                    case 2:
                        encryptedStrings[0] = BackupLabelStrings.unmask("", (byte) 70, 66);
                    break;
                    case 4:
                        encryptedStrings[0] = FormatStringDecoderH.decode("", (byte) 70, 68);
                    break;
                    default:
                    break;
                }
            }
        } catch (Throwable x) {
            // Any failure, checked or not, is rethrown unchanged, so class initialization fails
            // with the original throwable.
            throw rethrow(x);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
        throw (T) x;
    }

    // Resolves the first call site through the bootstrap method once, then invokes it.
    private static String nameSite(int index, long key) {
        // Cell 0 holds this site. If two threads race, keep retains only the first stored Linkage,
        // so both use the same call site.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                // A linkage failure is cached too, so every later call rethrows the same error
                // instead of retrying.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the target type to be exactly (int, long) String. Linkage.site
            // checks this before the site is cached.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 caches the bootstrap handle shared by both call sites.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(ActionBarSender.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective exceptions are mapped to the matching LinkageError, so they can be
                // stored and rethrown like the other failures.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType siteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    // Resolves the second call site through the bootstrap method once, then invokes it.
    private static String spigotNameSite(int index, long key) {
        // Same procedure as nameSite, but it uses cell 2, so this call site is built and cached
        // apart from the first.
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Caches each resolved call site or bootstrap handle, or the error met while resolving it.
    private static final class Linkage {
        /**
         * Holds three cells: 0 for the first call site, 1 for the bootstrap handle and 2 for the
         * second call site.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(3);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // The compare-and-set stores a value only while the cell is empty. The method returns
            // whatever the cell then holds, which may be another thread's result.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A cached error is thrown again on every get.
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                // The bootstrap result must be a CallSite whose target type equals arguments[2],
                // the requested MethodType. Otherwise linking fails.
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                // The bootstrap must take a Lookup first and at least two parameters. Its result
                // is passed through an identity handle of type arguments[2], which checks or
                // converts it to that class.
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A LinkageError cause is returned as it is. Otherwise IncompatibleClassChangeError is
            // the default, replaced by the error that matches the exception's kind.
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
            // The new error's cause is the original cause, or the exception itself when it has
            // none.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}

/*
 * Forwards nearly every plugin-bridge and command-source call to a delegate set through
 * setDelegate, and returns itself as the core instance; several lifecycle hooks do nothing.
 * toString builds a description from the delegate's identifier, version and chat manager, joined
 * by strings from four lazily linked call sites. Each site is produced once by invoking a
 * bootstrap-typed handle. The bootstrap binds a private static method that Base64-decodes and
 * decrypts an entry of a static table and caches the plaintext. The static initializer must size
 * and fill the tables before any site runs. Linkage keeps each linked object, or its linkage
 * error, in an atomic array so the first outcome is reused.
 */
package com.prisarel.chat;

import java.io.File;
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

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class AbstractChatCommand implements PluginBridge2<Object>, CommandSource2 {

    private static int decryptedCount;
    private static long thirdKeyMask;
    private static int firstIndexBase = Integer.reverse(0);
    /**
     * Plaintext cache written by a(); a slot stays null until its index is first requested, and
     * later requests return the stored string without decrypting again.
     */
    private static String[] decrypted;
    /**
     * Base64 ciphertexts read by a() with the same index as the cache; filled by
     * loadEncryptedStrings during class initialization.
     */
    private static String[] encrypted;
    private static long keySeed;
    /**
     * Target of every forwarding method; it is null until setDelegate runs, so any forwarding call
     * made earlier throws NullPointerException.
     */
    protected PluginBridge2<?> delegate;
    /**
     * x >>> n | x << ~n + 1 is a rotate right by n, since ~n + 1 equals -n and int shift counts
     * use only their low five bits.
     */
    private static int firstIndexMask = -1 >>> 69 | -1 << ~69 + 1;
    private static long thirdKeyBase;
    private static int secondIndex;
    private static int fourthIndex;
    private static int encryptedCount;
    /**
     * Long.reverse mirrors the bit order of the literal, so the stored key is the bit-reversed
     * form of that constant.
     */
    private static long firstKey = Long.reverse(-5260995322255106583L);
    private static int thirdIndex;
    private static long fourthKey;
    private static long secondKey;

    static {
        // The index and key fields are assigned before the arrays are allocated, and the arrays
        // exist before loadEncryptedStrings writes into them. encrypted needs at least four slots,
        // because the first round writes indexes 0 to 3.
        secondIndex = Integer.reverse(Integer.MIN_VALUE);
        secondKey = Long.reverse(-5260995322255106583L);
        thirdIndex = Integer.reverse(1073741824);
        thirdKeyBase = Long.reverse(8285832356875345385L);
        thirdKeyMask = Long.reverse(-4323455642275676160L);
        // Same rotate-right form as firstIndexMask, with a negated shift count instead of ~n + 1.
        fourthIndex = 12582912 >>> 246 | 12582912 << -246;
        fourthKey = Long.reverse(-5260995322255106583L);
        decryptedCount = 65536 >>> 206 | 65536 << ~206 + 1;
        encryptedCount = Integer.reverse(536870912);
        AbstractChatCommand.decrypted = new String[decryptedCount];
        AbstractChatCommand.encrypted = new String[encryptedCount];
        loadEncryptedStrings();
    }

    @Override
    public Object getPlugin() {
        return delegate.getPlugin();
    }
    @Override
    public MessageCodec getPermissionManager() {
        return delegate.getPermissionManager();
    }
    @Override
    public void reload() {
        delegate.reload();
    }

    /**
     * Package-private and unchecked; must run before any forwarding method or toString, and a
     * later call replaces the target for all of them.
     */
    void setDelegate(PluginBridge2<?> delegate) {
        this.delegate = delegate;
    }
    public void reset() {
    }
    @Override
    public <T extends AbstractChatCommand> T getCoreInstance() {
        return (T) this;
    }
    @Override
    public String getVersion() {
        return delegate.getVersion();
    }
    public void dispose() {
    }
    @Override
    public <T> T getDelegate() {
        return (T) delegate;
    }
    @Override
    public ChatConsole getConfigManager() {
        return delegate.getConfigManager();
    }
    @Override
    public boolean isEnabled() {
        return delegate.isEnabled();
    }
    @Override
    public String getIdentifier() {
        return delegate.getIdentifier();
    }
    @Override
    public Object getSetting(int setting) {
        return delegate.getSetting(setting);
    }
    /**
     * Reaches the players through the delegate's config manager rather than a direct delegate
     * method, so it needs both to be non-null.
     */
    public PluginInfo3[] getMembers() {
        return delegate.getConfigManager().getPlayers();
    }
    @Override
    public ChatComponent target() {
        return delegate.target();
    }

    // Fills the encrypted string table; only the first round is ever run.
    private static void loadEncryptedStrings() {
        try {
            keySeed = -7514115399608385714L;
            // Same XOR constant that a() applies, so both derive DES keys the same way.
            long cipherKey = keySeed ^ 0x4353454DDDC8F52EL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            // Splits the 64-bit key big-endian into eight bytes: byte i is (key << 8i) >>> 56,
            // e.g. 0x0102030405060708L gives {1,2,3,4,5,6,7,8}.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(cipherKey >>> 56);
            int position = 1;
            while (position < 8) {
                keyBytes[position] = (byte)(cipherKey << position * 8 >>> 56);
                ++position;
            }
            // Mode 2 is Cipher.DECRYPT_MODE; the IV is eight zero bytes.
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int rounds = 1;
            int round = 0;
            while (round < rounds) {
                switch (round) {
                    case 0:
                        AbstractChatCommand.encrypted[0] = StringDecoderC2.decrypt(new String(new byte[]{}, StandardCharsets.UTF_8), (byte)94, 68);
                        AbstractChatCommand.encrypted[1] = StringDecoderA.unshift(new String(new byte[]{}, StandardCharsets.UTF_8), (byte)94, 66);
                        AbstractChatCommand.encrypted[2] = StringDecoderA2.unscramble(new String(new byte[]{}, StandardCharsets.UTF_8), (byte)94, 69);
                        AbstractChatCommand.encrypted[3] = StringDecoder12.decrypt(new String(new byte[]{}, StandardCharsets.UTF_8), (byte)94, 68);
                        break;
                    case 1:
                        AbstractChatCommand.encrypted[0] = StringDecoder17.decrypt(new String(new byte[]{}, StandardCharsets.UTF_8), (byte)94, 68);
                        AbstractChatCommand.encrypted[1] = StringDecoderC4.decode(new String(new byte[]{}, StandardCharsets.UTF_8), (byte)94, 67);
                        AbstractChatCommand.encrypted[2] = StringDecoderE.reveal(new String(new byte[]{}, StandardCharsets.UTF_8), (byte)94, 70);
                        AbstractChatCommand.encrypted[3] = StringDecoderE.decrypt(new String(new byte[]{}, StandardCharsets.UTF_8), (byte)94, 68);
                        break;
                    case 2:
                        AbstractChatCommand.encrypted[0] = StringDecoderC2.decode(new String(new byte[]{}, StandardCharsets.UTF_8), (byte)94, 67);
                        break;
                    case 4:
                        AbstractChatCommand.encrypted[0] = StringDecoderC4.decode(new String(new byte[]{}, StandardCharsets.UTF_8), (byte)94, 67);
                        break;
                    default:
                        break;
                }
                ++round;
            }
        } catch (Throwable thrown) {
            // Checked exceptions from the cipher setup leave the static initializer undeclared;
            // the JVM reports a non-Error there as ExceptionInInitializerError, and the class then
            // fails to initialize.
            throw rethrow(thrown);
        }
    }

    @Override
    public String toString() {
        // The parenthesized conditional picks one suffix: siteString1 alone when the chat manager
        // is null, otherwise siteString2, the manager's description, then siteString3.
        // getChatManager is called twice. The first index is firstIndexBase & firstIndexMask, and
        // the third key is thirdKeyBase ^ thirdKeyMask.
        return this.delegate.getIdentifier() + siteString0(firstIndexBase & firstIndexMask, firstKey) + this.delegate.getVersion() + (this.delegate.getChatManager() == null ? siteString1(secondIndex, secondKey) : siteString2(thirdIndex, thirdKeyBase ^ thirdKeyMask) + this.delegate.getChatManager().describe() + siteString3(fourthIndex, fourthKey));
    }

    @Override
    public void bindAll(Argument argument, Argument ... arguments) {
        // Passes the first argument and the varargs array on unchanged.
        this.delegate.bindAll(argument, arguments);
    }

    // Decrypts and caches the string at the given index; the bootstrap method looks this method up by its name.
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Derives the DES key from the caller's key XOR 0x23 XOR the shared constant. Each index
        // therefore decrypts correctly only with the key its call site supplies.
        long cipherKey = key ^ 0x23L ^ 0x4353454DDDC8F52EL;
        if (AbstractChatCommand.decrypted[index] == null) {
            Cipher cipher;
            SecretKeyFactory secretKeyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            }
            catch (Exception exception) {
                // Cipher or factory lookup failure becomes an unchecked exception with a decoded
                // message.
                throw new RuntimeException(StringDecoderH.decode(new String(new byte[]{}, StandardCharsets.UTF_8), (byte)73, 67));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(cipherKey >>> 56);
            int position = 1;
            while (position < 8) {
                keyBytes[position] = (byte)(cipherKey << position * 8 >>> 56);
                ++position;
            }
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Base64-decodes the table entry, decrypts it in one doFinal and reads the bytes as
            // UTF-8. Malformed Base64 throws IllegalArgumentException, and a bad padding block
            // throws BadPaddingException.
            AbstractChatCommand.decrypted[index] = new String(cipher.doFinal(Base64.getDecoder().decode(AbstractChatCommand.encrypted[index])), StandardCharsets.UTF_8);
        }
        return AbstractChatCommand.decrypted[index];
    }

    public void initialize() {
    }
    /**
     * The name argument is used only in the error message. The call site's target is a static
     * method of this class found by a fixed name and descriptor, adapted with asType to the
     * requested type. A MutableCallSite lets its target be replaced later.
     */
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType methodType) {
        try {
            return new MutableCallSite(lookup.findStatic(AbstractChatCommand.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoderG.decode(new String(new byte[]{}, StandardCharsets.UTF_8), (byte)106, 67), AbstractChatCommand.class.getClassLoader())).asType(methodType));
        }
        catch (Exception exception) {
            // Keeps the original exception as cause and reports the requested name and type.
            throw new RuntimeException(StringDecoderE.unmask(new String(new byte[]{}, StandardCharsets.UTF_8), (byte)106, 65) + name + StringDecryptorM.unscramble(new String(new byte[]{}, StandardCharsets.UTF_8), (byte)106, 69) + methodType.toString(), exception);
        }
    }

    @Override
    public ChatScheduler getTasks() {
        return this.delegate.getTasks();
    }

    @Override
    public void attachAll(ChatCommandBase<?> chatCommandBase, ChatCommandBase<?>... chatCommandBases) {
        this.delegate.attachAll(chatCommandBase, chatCommandBases);
    }
    @Override
    public File getPluginFile() {
        return this.delegate.getPluginFile();
    }

    @Override
    public ChatMessage3 getMessageManager() {
        return this.delegate.getMessageManager();
    }

    @Override
    public PluginLogger getPluginSettings() {
        return this.delegate.getPluginSettings();
    }
    public void flush() {
    }
    /**
     * Generic sneaky throw: T is inferred as RuntimeException, so any Throwable escapes without a
     * throws clause; the declared return only lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Uses cell 0. The first call runs the bootstrap through Linkage.site; a LinkageError is
     * stored instead, so every later call rethrows that same error rather than retrying.
     */
    private static String siteString0(int index, long key) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(0, null, linkageError);
            }
        }
        try {
            // invokeExact needs the target to be exactly (int,long)String; Linkage.site has
            // already checked this. getTarget is read on every call, so a replaced MutableCallSite
            // target takes effect.
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    /**
     * Cell 1 holds the bootstrap handle shared by all four sites, so the lookup happens once.
     * Reflective failures are converted to the matching LinkageError before being stored.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(AbstractChatCommand.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException reflectiveOperationException) {
                linked = Linkage.keep(1, null, Linkage.failure(reflectiveOperationException));
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(1, null, linkageError);
            }
        }
        return (MethodHandle)linked.get();
    }
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }
    private static MethodType stringType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same linking as siteString0, using cell 2.
     */
    private static String siteString1(int index, long key) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(2, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Same linking as siteString0, using cell 3.
     */
    private static String siteString2(int index, long key) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(3, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Same linking as siteString0, using cell 4.
     */
    private static String siteString3(int index, long key) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(4, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    // Lazily linked call sites and handles, one cell each.
    private static final class Linkage {
        /**
         * Five cells: 0, 2, 3 and 4 for the four string sites, 1 for the shared bootstrap handle.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(5);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet installs only into an empty cell, and the cell is then re-read. When
         * threads race, all of them use the first stored Linkage and later ones are discarded.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * A stored failure is thrown on every call, not only the first.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Invokes the bootstrap with (lookup, name, type) and requires a CallSite whose target
         * type equals arguments[2]. Errors pass through unchanged, and any other throwable is
         * wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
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

        /**
         * Requires at least two bootstrap parameters with Lookup first. The result then goes
         * through identity for the class in arguments[2], which converts it to that type or fails.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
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

        /**
         * A LinkageError cause is returned as is. Otherwise IncompatibleClassChangeError is the
         * default, replaced by the matching error for access, missing method or missing field. Its
         * cause is the underlying cause, or the exception itself when there is none.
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
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Same sneaky throw as rethrow, so call sites can write throw Linkage.pass(t) for any
         * Throwable.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}

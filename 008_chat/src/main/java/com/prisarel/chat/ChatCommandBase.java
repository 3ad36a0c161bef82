/*
 * Runs chat commands: attach registers an instance with its context's dispatcher, then dispatch
 * runs the command and suggest returns completions. Both first pass two static gates shared by
 * every subclass: a time-based cooldown cache and a set of keys in progress. dispatch hands off to
 * executeCommand, which calls the subclass's handle, while suggest reaches complete through a
 * permission check. Message texts are Base64 DES ciphertext, fetched through lazily linked call
 * sites whose target decrypts one table entry and caches it. attach must run before dispatch or
 * suggest, since both read the dispatcher it sets.
 */
package com.prisarel.chat;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;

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
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.Getter;

/**
 * Lombok generates a getter for each instance field; the static tables and gates get none.
 */
@Getter
public abstract class ChatCommandBase<T extends ChatContext<?>> {

    /**
     * Parallel tables indexed by the first argument of a(): one holds the Base64 ciphertext filled
     * by loadStrings, the other caches each decrypted text on first use.
     */
    private static String[] ENCRYPTED_STRINGS;
    private static String[] DECRYPTED_STRINGS;
    private static long STRING_KEY_SEED;

    /**
     * Integer flags that the code turns into booleans by comparing with zero, or uses as a loop
     * start; they set the defaults for exclusive, async, the runner flag and the permission
     * search.
     */
    private static int EXCLUSIVE_DEFAULT;
    private static int ALIAS_START;
    private static int ASYNC_ENABLED;
    private static int TASK_ASYNC;
    private static int PERMISSION_MISSING;
    private static int PERMISSION_FOUND;

    /**
     * Each message site has a table index and a key; the caller passes KEY ^ MASK to a(), which
     * folds in further constants to build the DES key. The async log site has no mask and passes
     * its key alone.
     */
    private static int DISPATCH_PREFIX_INDEX;
    private static long DISPATCH_PREFIX_KEY;
    private static long DISPATCH_PREFIX_MASK;
    private static int SUGGEST_PREFIX_INDEX;
    private static long SUGGEST_PREFIX_KEY;
    private static long SUGGEST_PREFIX_MASK;
    private static int COMPLETE_ERROR_INDEX;
    private static long COMPLETE_ERROR_KEY;
    private static long COMPLETE_ERROR_MASK;
    private static int COMPLETE_LOG_INDEX;
    private static long COMPLETE_LOG_KEY;
    private static long COMPLETE_LOG_MASK;
    private static int EXECUTE_ERROR_INDEX;
    private static long EXECUTE_ERROR_KEY;
    private static long EXECUTE_ERROR_MASK;
    private static int EXECUTE_LOG_INDEX;
    private static long EXECUTE_LOG_KEY;
    private static long EXECUTE_LOG_MASK;
    private static int EXECUTE_LOG_SENDER_INDEX;
    private static long EXECUTE_LOG_SENDER_KEY;
    private static long EXECUTE_LOG_SENDER_MASK;
    private static int EXECUTE_LOG_ASYNC_INDEX;
    private static long EXECUTE_LOG_ASYNC_KEY;

    /**
     * The counts size the two string tables; the expiry bounds how long a cooldown entry lives in
     * the cache.
     */
    private static int DECRYPTED_COUNT;
    private static int ENCRYPTED_COUNT;
    private static long COOLDOWN_EXPIRY_SECONDS;

    /**
     * Maps a prefixed, lowercased name to the millisecond time of its last accepted call. An
     * expired entry reads as absent, so a cooldown longer than the expiry only holds until the
     * entry is evicted.
     */
    private static final Cache<String, Long> cooldowns;

    /**
     * Default per-instance cooldown, compared against elapsed milliseconds in dispatch and
     * suggest; setCooldown replaces it.
     */
    private static double DEFAULT_COOLDOWN = Double.longBitsToDouble(Long.reverse(2044L));

    /**
     * Default weight, which the code here only stores and exposes.
     */
    private static double DEFAULT_WEIGHT = Double.longBitsToDouble(Long.reverse(6456360425798341628L));

    /**
     * Keys of calls in progress; the concurrent set makes add return false while another call
     * holds the same key, which is how exclusive commands refuse overlap.
     */
    private static final Set<String> running;
    /**
     * Set by attach through an unchecked cast, so a context of the wrong type fails only where
     * T-specific members are used.
     */
    protected T context;
    /**
     * Taken from the context's event bus in attach; dispatch and suggest use it to resolve the
     * sender.
     */
    private CommandDispatcher dispatcher;
    private String name;
    private String usage;
    private List<String> aliases;
    private List<String> permissions;
    /**
     * Milliseconds; a call is rejected while elapsed time is less than or equal to this value.
     */
    private double cooldown;
    private double weight;
    private boolean async;
    private boolean exclusive;

    static {
        // The order matters: the array sizes and the cache expiry read these constants,
        // loadStrings needs both arrays to exist, and the cache is built last.
        EXCLUSIVE_DEFAULT = 67108864 >>> 154 | 67108864 << ~154 + 1;
        ALIAS_START = Integer.reverse(0);
        ASYNC_ENABLED = Integer.reverse(Integer.MIN_VALUE);
        DISPATCH_PREFIX_INDEX = 0 >>> 39 | 0 << ~39 + 1;
        DISPATCH_PREFIX_KEY = Long.reverse(-8684320784975609830L);
        DISPATCH_PREFIX_MASK = Long.reverse(8358680908399640576L);
        TASK_ASYNC = 128 >>> 167 | 128 << -167;
        SUGGEST_PREFIX_INDEX = Integer.reverse(Integer.MIN_VALUE);
        SUGGEST_PREFIX_KEY = Long.reverse(-8684320784975609830L);
        SUGGEST_PREFIX_MASK = Long.reverse(8358680908399640576L);
        PERMISSION_MISSING = 0 >>> 0 | 0 << -0;
        PERMISSION_FOUND = 268435456 >>> 220 | 268435456 << ~220 + 1;
        COMPLETE_ERROR_INDEX = Integer.reverse(1073741824);
        COMPLETE_ERROR_KEY = Long.reverse(-8684320784975609830L);
        COMPLETE_ERROR_MASK = Long.reverse(8358680908399640576L);
        COMPLETE_LOG_INDEX = (50331648 >>> 24 | 50331648 << ~24 + 1) & ~0;
        COMPLETE_LOG_KEY = Long.reverse(-8684320784975609830L);
        COMPLETE_LOG_MASK = Long.reverse(8358680908399640576L);
        EXECUTE_ERROR_INDEX = 67108864 >>> 152 | 67108864 << ~152 + 1;
        EXECUTE_ERROR_KEY = Long.reverse(-8684320784975609830L);
        EXECUTE_ERROR_MASK = Long.reverse(8358680908399640576L);
        EXECUTE_LOG_INDEX = 1342177280 >>> 92 | 1342177280 << -92;
        EXECUTE_LOG_KEY = Long.reverse(-8684320784975609830L);
        EXECUTE_LOG_MASK = Long.reverse(8358680908399640576L);
        EXECUTE_LOG_SENDER_INDEX = Integer.reverse(1610612736);
        EXECUTE_LOG_SENDER_KEY = Long.reverse(-8684320784975609830L);
        EXECUTE_LOG_SENDER_MASK = Long.reverse(8358680908399640576L);
        EXECUTE_LOG_ASYNC_INDEX = Integer.reverse(-536870912);
        EXECUTE_LOG_ASYNC_KEY = Long.reverse(-902100628879392742L);
        DECRYPTED_COUNT = Integer.reverse(268435456);
        ENCRYPTED_COUNT = Integer.reverse(268435456);
        COOLDOWN_EXPIRY_SECONDS = Long.reverse(-6917529027641081856L);
        DECRYPTED_STRINGS = new String[DECRYPTED_COUNT];
        ENCRYPTED_STRINGS = new String[ENCRYPTED_COUNT];
        // Any failure here escapes the static initializer, which leaves the class unusable through
        // ExceptionInInitializerError.
        loadStrings();
        running = ConcurrentHashMap.newKeySet();
        cooldowns = Caffeine.newBuilder().expireAfterWrite(COOLDOWN_EXPIRY_SECONDS, TimeUnit.SECONDS).build();
    }

    /**
     * Both lists start empty and mutable so addAliases and addPermission can append to them.
     */
    public ChatCommandBase(String name) {
        this.cooldown = DEFAULT_COOLDOWN;
        this.weight = DEFAULT_WEIGHT;
        this.exclusive = EXCLUSIVE_DEFAULT != 0;
        this.name = name;
        this.aliases = new ArrayList<>();
        this.permissions = new ArrayList<>();
    }

    /**
     * Lowercases with Locale.ENGLISH so the stored form does not depend on the default locale, for
     * example Turkish dotless i; a null permission throws NullPointerException.
     */
    public void addPermission(String permission) {
        this.permissions.add(permission.toLowerCase(Locale.ENGLISH));
    }

    /**
     * Appends each alias lowercased with Locale.ENGLISH; duplicates are kept and an empty call
     * adds nothing.
     */
    public void addAliases(String... aliases) {
        String[] values = aliases;
        int length = aliases.length;

        for (int index = ALIAS_START; index < length; ++index) {
            String alias = values[index];
            this.aliases.add(alias.toLowerCase(Locale.ENGLISH));
        }

    }

    /**
     * Sets context before dispatcher because the dispatcher is read from the context. It then
     * registers and enables the lifecycle before calling onAttach, so the hook sees both fields
     * set. The lifecycle is returned to the caller.
     */
    public Lifecycle attach(ChatContext<?> context) {
        this.context = (T) context;
        this.dispatcher = this.context.getEventBus();
        Lifecycle lifecycle = this.dispatcher.register(this);
        lifecycle.enable();
        this.onAttach();
        return lifecycle;
    }

    /**
     * Empty hook for subclasses, called at the end of attach.
     */
    public void onAttach() {
    }

    // Links a string call site to the decrypting method.
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // Finds a static method of this class whose descriptor comes from
            // AltEncodedFirstEntry.decode, adapts it with asType to the requested type and wraps
            // it in a MutableCallSite; ConstantLinkage.site then checks that the target type
            // matches.
            return new MutableCallSite(lookup.findStatic(ChatCommandBase.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(AltEncodedFirstEntry.decode("", (byte) 115, 65), ChatCommandBase.class.getClassLoader())).asType(type));
        } catch (Exception ex) {
            // Any lookup or adaptation failure becomes a RuntimeException naming the site and
            // type, with the cause attached.
            throw new RuntimeException(CryptText.unmask("", (byte) 115, 68) + name + VeiledText.reveal("", (byte) 115, 70) + type.toString(), ex);
        }
    }

    /**
     * The gate key comes from the name argument alone, so all calls sharing a name share one
     * cooldown and one exclusive slot. Example with cooldown 500: a call accepted at 1000 is
     * stored, and a call at 1400 sees 400 <= 500 and returns silently. A rejected call does not
     * refresh the stored time, so the window runs from the last accepted call.
     */
    public final void dispatch(Object player, String name, boolean fromPlayer, String label, String[] args) {
        name = stringSite2(DISPATCH_PREFIX_INDEX, DISPATCH_PREFIX_KEY ^ DISPATCH_PREFIX_MASK) + name.toLowerCase(Locale.ENGLISH);
        if (fromPlayer) {
            Long lastExecution = cooldowns.getIfPresent(name);
            long currentTime = System.currentTimeMillis();
            if (lastExecution != null && (double) (currentTime - lastExecution) <= this.cooldown) {
                return;
            }

            cooldowns.put(name, currentTime);
        }

        // The key is added only for exclusive commands, but the finally below removes it in every
        // case, including when handle throws.
        if (this.exclusive && !running.add(name)) {
            return;
        }

        try {
            // A player call resolves the sender from the player object; any other call uses the
            // recipient from dispatcher.getStats().
            ChatRecipient sender = fromPlayer ? this.dispatcher.findPlayer(player) : this.dispatcher.getStats();
            this.executeCommand(sender, label, args);
        } finally {
            running.remove(name);
        }

    }

    /**
     * Public, so a direct call skips the cooldown and exclusive gates in dispatch. The connection
     * check runs inside the runnable, so a deferred run still drops a ChatUser who has left by
     * then. Exceptions from handle are caught: the sender gets a message, and the log records the
     * label, sender name and async flag.
     */
    public final void executeCommand(ChatRecipient sender, String label, String[] args) {
        Runnable runnable = () -> {
            if (sender instanceof ChatUser && !((ChatUser) sender).isConnected()) {
                return;
            }

            try {
                this.handle(sender, label, args);
            } catch (Exception ex) {
                sender.sendMessage(stringSite3(EXECUTE_ERROR_INDEX, EXECUTE_ERROR_KEY ^ EXECUTE_ERROR_MASK));
                ChatLog.error(stringSite4(EXECUTE_LOG_INDEX, EXECUTE_LOG_KEY ^ EXECUTE_LOG_MASK) + label.toLowerCase(Locale.ENGLISH) + stringSite5(EXECUTE_LOG_SENDER_INDEX, EXECUTE_LOG_SENDER_KEY ^ EXECUTE_LOG_SENDER_MASK) + sender.getName() + stringSite6(EXECUTE_LOG_ASYNC_INDEX, EXECUTE_LOG_ASYNC_KEY) + this.async, ex);
            }

        };
        // With async set, the runnable goes to the context's runner together with the TASK_ASYNC
        // flag; otherwise handle runs on the calling thread.
        if (this.async) {
            this.context.getPluginLogger().run(TASK_ASYNC != 0, runnable);
        } else {
            runnable.run();
        }

    }

    /**
     * An empty permission list admits everyone; otherwise any single matching permission is
     * enough. A missing permission and an exception from complete both yield null, so callers
     * cannot tell them apart. Unlike executeCommand, there is no connection check here.
     */
    private List<String> completeSafely(ChatRecipient sender, String label, String[] args) {
        if (!this.permissions.isEmpty()) {
            boolean found = PERMISSION_MISSING != 0;

            for (String permission : this.permissions) {
                if (sender.hasPermission(permission)) {
                    found = PERMISSION_FOUND != 0;
                    break;
                }
            }

            if (!found) {
                return null;
            }
        }

        try {
            return this.complete(sender, label, args);
        } catch (Exception ex) {
            sender.sendMessage(stringSite0(COMPLETE_ERROR_INDEX, COMPLETE_ERROR_KEY ^ COMPLETE_ERROR_MASK));
            ChatLog.error(stringSite1(COMPLETE_LOG_INDEX, COMPLETE_LOG_KEY ^ COMPLETE_LOG_MASK) + label.toLowerCase(Locale.ENGLISH), ex);
            return null;
        }
    }

    /**
     * Implemented by each command; any exception it throws is caught and reported by
     * executeCommand.
     */
    protected abstract void handle(ChatRecipient sender, String label, String[] args);

    /**
     * Returns null by default, which suggest passes on as having no suggestions.
     */
    protected List<String> complete(ChatRecipient sender, String label, String[] args) {
        return null;
    }

    public ChatCommandBase<T> setWeight(double weight) {
        this.weight = weight;
        return this;
    }

    /**
     * Stores the given list itself, without lowercasing; a later addAliases writes into it and
     * fails if it is unmodifiable.
     */
    public ChatCommandBase<T> setAliases(List<String> aliases) {
        this.aliases = aliases;
        return this;
    }

    /**
     * Sets async from ASYNC_ENABLED; no method here clears it again.
     */
    public ChatCommandBase<T> enableAsync() {
        this.async = ASYNC_ENABLED != 0;
        return this;
    }

    public ChatCommandBase<T> setName(String name) {
        this.name = name;
        return this;
    }

    public ChatCommandBase<T> setUsage(String usage) {
        this.usage = usage;
        return this;
    }

    public ChatCommandBase<T> setExclusive(boolean exclusive) {
        this.exclusive = exclusive;
        return this;
    }

    /**
     * Milliseconds; because the check uses <=, a value of zero still rejects a second call in the
     * same millisecond.
     */
    public ChatCommandBase<T> setCooldown(double cooldown) {
        this.cooldown = cooldown;
        return this;
    }

    /**
     * Like setAliases, keeps the caller's list as is; entries are not lowercased and later
     * addPermission calls mutate that list.
     */
    public ChatCommandBase<T> setPermissions(List<String> permissions) {
        this.permissions = permissions;
        return this;
    }

    /**
     * Applies the same cooldown and exclusive gates as dispatch and returns null when either
     * rejects. complete runs on the calling thread whatever the async setting.
     */
    @Nullable
    public final List<String> suggest(Object player, String name, boolean fromPlayer, String label, String[] args) {
        name = stringSite7(SUGGEST_PREFIX_INDEX, SUGGEST_PREFIX_KEY ^ SUGGEST_PREFIX_MASK) + name.toLowerCase(Locale.ENGLISH);
        if (fromPlayer) {
            Long lastExecution = cooldowns.getIfPresent(name);
            long currentTime = System.currentTimeMillis();
            if (lastExecution != null && (double) (currentTime - lastExecution) <= this.cooldown) {
                return null;
            }

            cooldowns.put(name, currentTime);
        }

        if (this.exclusive && !running.add(name)) {
            return null;
        }

        try {
            ChatRecipient sender = fromPlayer ? this.dispatcher.findPlayer(player) : this.dispatcher.getStats();
            List<String> suggestions = this.completeSafely(sender, label, args);
            return suggestions;
        } finally {
            running.remove(name);
        }
    }

    // Fills the encrypted string table.
    private static void loadStrings() {
        try {
            // The seed XOR a constant gives the 64-bit key, split big-endian into eight bytes.
            // Byte i is (key << 8i) >>> 56, so for 0x0102030405060708, byte 1 is 0x02.
            STRING_KEY_SEED = 6341983032539930337L;
            long key = STRING_KEY_SEED ^ 0x67bd3ee16edad16fL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                    StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int rounds = 1;
            for (int round = 0; round < rounds; round++) {
                switch (round) {
                    case 0:
                        ENCRYPTED_STRINGS[0] = TextCodec.decode("", (byte) 57, 65);
                        ENCRYPTED_STRINGS[1] = CharDeobfuscator.decipher("", (byte) 57, 67);
                        ENCRYPTED_STRINGS[2] = CipherText.decrypt("", (byte) 57, 66);
                        ENCRYPTED_STRINGS[3] = KeyStream.unmask("", (byte) 57, 68);
                        ENCRYPTED_STRINGS[4] = MaskedText.decrypt("", (byte) 57, 66);
                        ENCRYPTED_STRINGS[5] = SealedText.decrypt("", (byte) 57, 66);
                        ENCRYPTED_STRINGS[6] = CipherText.unmask("", (byte) 57, 68);
                        ENCRYPTED_STRINGS[7] = HiddenText.decrypt("", (byte) 57, 66);
                        break;
                    case 1:
                        ENCRYPTED_STRINGS[0] = CodeBook.decipher("", (byte) 57, 67);
                        ENCRYPTED_STRINGS[1] = ScrambledText.decipher("", (byte) 57, 67);
                        ENCRYPTED_STRINGS[2] = ScrambledText.unscramble("", (byte) 57, 69);
                        ENCRYPTED_STRINGS[3] = ObscuredText.reveal("", (byte) 57, 70);
                        ENCRYPTED_STRINGS[4] = PackedText.decode("", (byte) 57, 65);
                        ENCRYPTED_STRINGS[5] = CipherText.decrypt("", (byte) 57, 66);
                        ENCRYPTED_STRINGS[6] = BlockSource.unscramble("", (byte) 57, 69);
                        ENCRYPTED_STRINGS[7] = CodeBook.unmask("", (byte) 57, 68);
                        break;
                    case 2:
                        ENCRYPTED_STRINGS[0] = ShiftedText.decipher("", (byte) 57, 67);
                        break;
                    case 4:
                        ENCRYPTED_STRINGS[0] = XorText.decipher("", (byte) 57, 67);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // rethrow rethrows checked exceptions unchanged from a method with no throws clause.
            throw rethrow(thrown);
        }
    }

    // Decrypts the string at the given index once and caches it; resolved by name from bootstrap.
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Callers pass their site's KEY ^ MASK; two more constants are XORed in before the key is
        // split into bytes the same way as in loadStrings.
        long derivedKey = key ^ 0x2eL ^ 0x67bd3ee16edad16fL;
        if (DECRYPTED_STRINGS[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                        StandardCharsets.UTF_8));
            } catch (Exception ex) {
                // A failure to obtain the cipher or key factory loses its cause; only the message
                // is kept.
                throw new RuntimeException(MaskedText.unmask("", (byte) 108, 68));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (derivedKey >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (derivedKey << i * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Base64-decodes the stored entry, decrypts it and reads UTF-8. A wrong key shows up
            // as a BadPaddingException that reaches the call site.
            DECRYPTED_STRINGS[index] = new String(cipher.doFinal(Base64.getDecoder().decode(ENCRYPTED_STRINGS[index])), StandardCharsets.UTF_8);
        }
        return DECRYPTED_STRINGS[index];
    }

    @SuppressWarnings("unchecked")
    private static <X extends Throwable> RuntimeException rethrow(Throwable thrown) throws X {
        throw (X) thrown;
    }

    /**
     * Caches the bootstrap handle in cell 1. A lookup failure is stored as a LinkageError, so
     * every later call rethrows the same error instead of retrying.
     */
    private static MethodHandle bootstrapHandle() {
        ConstantLinkage cell = ConstantLinkage.cells.get(1);
        if (cell == null) {
            try {
                cell = ConstantLinkage.keep(1, MethodHandles.lookup().findStatic(ChatCommandBase.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                cell = ConstantLinkage.keep(1, null, ConstantLinkage.failure(error));
            } catch (LinkageError error) {
                cell = ConstantLinkage.keep(1, null, error);
            }
        }

        return (MethodHandle) cell.get();
    }

    /**
     * Matches the bootstrap signature (Lookup, String, MethodType) returning Object.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * The (int, long) -> String type matches a(); site() rejects any call site whose target
     * differs.
     */
    private static MethodType siteType() {
        Class<?>[] parameters = new Class<?>[]{Integer.TYPE, Long.TYPE};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * invokeExact needs the exact (int, long) -> String shape, which the String cast and the
     * parameter types give; changing either throws WrongMethodTypeException. The site methods use
     * cells 0 and 2 to 8, leaving cell 1 for the bootstrap handle.
     */
    private static String stringSite0(int indyIndex, long arg) {
        CallSite site = cellSiteValue(0);
        try {
            return (String) site.getTarget().invokeExact(indyIndex, arg);
        } catch (Throwable error) {
            throw ConstantLinkage.pass(error);
        }
    }

    private static String stringSite1(int indyIndex, long arg) {
        CallSite site = cellSiteValue(2);
        try {
            return (String) site.getTarget().invokeExact(indyIndex, arg);
        } catch (Throwable error) {
            throw ConstantLinkage.pass(error);
        }
    }

    private static String stringSite2(int indyIndex, long arg) {
        CallSite site = cellSiteValue(3);
        try {
            return (String) site.getTarget().invokeExact(indyIndex, arg);
        } catch (Throwable error) {
            throw ConstantLinkage.pass(error);
        }
    }

    private static String stringSite3(int indyIndex, long arg) {
        CallSite site = cellSiteValue(4);
        try {
            return (String) site.getTarget().invokeExact(indyIndex, arg);
        } catch (Throwable error) {
            throw ConstantLinkage.pass(error);
        }
    }

    private static String stringSite4(int indyIndex, long arg) {
        CallSite site = cellSiteValue(5);
        try {
            return (String) site.getTarget().invokeExact(indyIndex, arg);
        } catch (Throwable error) {
            throw ConstantLinkage.pass(error);
        }
    }

    private static String stringSite5(int indyIndex, long arg) {
        CallSite site = cellSiteValue(6);
        try {
            return (String) site.getTarget().invokeExact(indyIndex, arg);
        } catch (Throwable error) {
            throw ConstantLinkage.pass(error);
        }
    }

    private static String stringSite6(int indyIndex, long arg) {
        CallSite site = cellSiteValue(7);
        try {
            return (String) site.getTarget().invokeExact(indyIndex, arg);
        } catch (Throwable error) {
            throw ConstantLinkage.pass(error);
        }
    }

    private static String stringSite7(int indyIndex, long arg) {
        CallSite site = cellSiteValue(8);
        try {
            return (String) site.getTarget().invokeExact(indyIndex, arg);
        } catch (Throwable error) {
            throw ConstantLinkage.pass(error);
        }
    }

    /**
     * Links the site on first use. BootstrapMethodError is a LinkageError, so a failed link is
     * cached and rethrown on every later call.
     */
    private static CallSite cellSiteValue(int cell) {
        ConstantLinkage cellLink = ConstantLinkage.cells.get(cell);
        if (cellLink == null) {
            try {
                cellLink = ConstantLinkage.keep(cell, ConstantLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                cellLink = ConstantLinkage.keep(cell, null, error);
            }
        }
        return (CallSite) cellLink.get();
    }

    /**
     * Holds either a linked value or the error that linking raised, for one cell.
     */
    private static final class ConstantLinkage {

        /**
         * Nine cells: cell 1 holds the bootstrap handle, and cells 0 and 2 to 8 hold the call
         * sites of the eight site methods.
         */
        static final AtomicReferenceArray<ConstantLinkage> cells = new AtomicReferenceArray<>(9);
        final Object value;
        final LinkageError error;

        ConstantLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet stores only into an empty cell, and the cell is read back. A thread that
         * loses a race therefore gets the winner's result, even when the winner stored an error.
         */
        static ConstantLinkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new ConstantLinkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            }

            return this.value;
        }

        /**
         * arguments are (lookup, name, type), so arguments[2] is the expected type. Errors pass
         * through unchanged and any other throwable is wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object value = bootstrap.invokeWithArguments(arguments);
                if (!(value instanceof CallSite)) {
                    throw new ClassCastException();
                }

                if (!((CallSite) value).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }

                return value;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Requires at least two bootstrap parameters with Lookup first. The result is passed
         * through identity on the class in arguments[2], whose invoke casts or unboxes it to that
         * type.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }

                Object value = bootstrap.invokeWithArguments(arguments);
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(value);
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * A LinkageError already wrapped as the cause is returned as is. Otherwise
         * IncompatibleClassChangeError is the default, replaced by the access, method or field
         * error that matches the exception type.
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

            // Chains the underlying cause when present, else the reflective exception itself.
            error.initCause(cause.getCause() == null ? cause : cause.getCause());
            return error;
        }

        @SuppressWarnings("unchecked")
        static <X extends Throwable> RuntimeException pass(Throwable throwable) throws X {
            throw (X) throwable;
        }
    }
}

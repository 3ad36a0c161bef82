/*
 * Base class for chat commands that keeps a command's name, aliases, permissions, timing values
 * and guard and async flags, and routes each call to a subclass. The entry points handleCommand,
 * runWithCooldown and tabCompleteWithCooldown build a key, consult a static Caffeine cache of
 * last-run times and a static set of keys in progress, then call dispatch or tabComplete, which
 * check permissions and invoke execute or suggest. attachTo must run first, since it sets the
 * owner and handler that the routing and async paths read. Message and key text comes from static
 * helpers that link call sites lazily into a shared cell array, backed by string tables that the
 * static initializer fills through DES decryption.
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
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.Getter;

/**
 * T is the plugin type held as owner; attachTo casts to it without a check, so a plugin of the
 * wrong type fails only where owner is used as T.
 */
public abstract class AbstractChatCommand<T extends PluginFacade<?>> {

    /**
     * Keys of calls in progress, shared by every instance; when guarded is true, a key already
     * present makes a second caller return without running. A concurrent set lets threads add and
     * remove keys without locking.
     */
    private static final Set<String> running = ConcurrentHashMap.newKeySet();
    /**
     * Last-run timestamps per key, shared by every instance; entries vanish five seconds after
     * being written, and an expired key reads as null and counts as not run, so no cooldown blocks
     * longer than that.
     */
    private static final Cache<String, Long> cooldowns =
            Caffeine.newBuilder().expireAfterWrite(5L, TimeUnit.SECONDS).build();

    // Decrypted constants, filled on first use
    private static String[] decryptedStrings;
    // Encrypted constants, Base64 encoded
    private static String[] encryptedStrings;
    /**
     * Set by loadStrings; a() takes its seed as a parameter rather than reading this field.
     */
    private static long cipherSeed;

    /**
     * Lowercased when added through addAliases, but setAliases stores the given list as is.
     */
    @Getter private List<String> aliases;
    /**
     * An empty list lets every sender pass checkPermission.
     */
    @Getter private List<String> permissions;
    @Getter private String name;
    /**
     * Compared with the gap between two System.currentTimeMillis readings; a gap less than or
     * equal to it drops the call.
     */
    @Getter private double cooldown = 0.5D;
    @Getter private double delay = 0.2D;
    @Getter private String usage;
    /**
     * When true, the running set stops a second call with the same key while the first is still
     * inside dispatch or tabComplete.
     */
    @Getter private boolean guarded = true;
    /**
     * When true, dispatch hands execution to the owner instead of running it on the calling
     * thread.
     */
    @Getter private boolean async;
    protected T owner;
    /**
     * Obtained from owner.getLanguage() in attachTo; resolves the sender for runWithCooldown and
     * tabCompleteWithCooldown.
     */
    private ChannelRegistry2 handler;

    /**
     * Starts with empty mutable lists so addAliases and addPermission can append; lists passed to
     * setAliases or setPermissions must also be mutable if the add methods are used later.
     */
    public AbstractChatCommand(String name) {
        this.name = name;
        this.aliases = new ArrayList<>();
        this.permissions = new ArrayList<>();
    }

    // Decrypts the constant at the given index once and caches it
    private static String a(int id, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The key mixes the seed with two constants, while loadStrings mixes cipherSeed with only
        // the second, so both derive the same key only when seed equals cipherSeed XOR 0x4f.
        // Results are cached per id with no lock; two threads may both decrypt one id and store
        // equal strings.
        long key = seed ^ 0x4fL ^ 0x45ceafeb2d0408bfL;
        // Nothing is decrypted until a slot is first requested; decryptedStrings must already be
        // allocated by the static block, and id must lie within 0 to 8.
        if (decryptedStrings[id] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // A failed cipher or key factory lookup becomes an unchecked RuntimeException, so
                // the declared checked exceptions come only from key building and decryption.
                throw new RuntimeException(CipherStringsHelper.reveal("", (byte) 92, 69));
            }
            byte[] keyBytes = new byte[DESKeySpec.DES_KEY_LEN];
            // Splits the long into eight bytes, most significant first: byte i is (key << 8i) >>>
            // 56. For key 0x0102030405060708, byte 0 is 0x01 and byte 3 is 0x04.
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << (i * 8) >>> 56);
            }

            DESKeySpec keySpec = new DESKeySpec(keyBytes);
            SecretKey secretKey = keyFactory.generateSecret(keySpec);
            // An all-zero eight-byte IV is used, so the same key and input always decrypt to the
            // same text.
            IvParameterSpec iv = new IvParameterSpec(new byte[8]);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
            // The slot is Base64-decoded, decrypted and read as UTF-8; encryptedStrings[id] must
            // have been filled by loadStrings beforehand.
            decryptedStrings[id] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[id])), StandardCharsets.UTF_8);
        }
        return decryptedStrings[id];
    }

    // Links a string call site to a(int, long)
    private static Object bootstrap(MethodHandles.Lookup lookup, String string, MethodType methodType) {
        try {
            // Resolves a static method of this class by name and descriptor text, adapts it with
            // asType to the type the caller requests and wraps it in a MutableCallSite, whose
            // target can be replaced later.
            return new MutableCallSite(lookup.findStatic(AbstractChatCommand.class, new String(new byte[] {97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(DescriptorStrings.reveal("", (byte) 41, 69),
                    AbstractChatCommand.class.getClassLoader())).asType(methodType));
        } catch (Exception e) {
            // Any lookup or adaptation failure becomes a RuntimeException whose message includes
            // the requested name and type, with the original as its cause.
            throw new RuntimeException(MessageStrings.restore("", (byte) 41, 70) + string
                    + JoinStrings.reveal("", (byte) 41, 69) + methodType.toString(), e);
        }
    }

    /**
     * Runs once from the static block, after both arrays exist; it records cipherSeed and fills
     * encryptedStrings. Any Throwable is rethrown unchanged through sneakyThrow, and because this
     * runs during class initialization, a failure leaves the class unusable for later callers.
     */
    private static void loadStrings() {
        try {
            cipherSeed = -8395929509960888199L;
            long key = cipherSeed ^ 0x45ceafeb2d0408bfL;
            Cipher cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[DESKeySpec.DES_KEY_LEN];
            // Same byte split as in a(): the most significant byte comes first.
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << (i * 8) >>> 56);
            }

            DESKeySpec keySpec = new DESKeySpec(keyBytes);
            SecretKey secretKey = keyFactory.generateSecret(keySpec);
            IvParameterSpec iv = new IvParameterSpec(new byte[8]);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
            int count = 1;
            for (int i = 0; i < count; i++) {
                switch (i) {
                    // The case 0 branch writes all nine slots, indices 0 to 8, matching the array
                    // size set in the static block.
                    case 0:
                        encryptedStrings[0] = PooledStrings.decode("", (byte) 122, 65);
                        encryptedStrings[1] = StoredStrings.decrypt("", (byte) 122, 66);
                        encryptedStrings[2] = PackedStrings.unscramble("", (byte) 122, 68);
                        encryptedStrings[3] = HiddenStrings.decode("", (byte) 122, 65);
                        encryptedStrings[4] = MaskedStrings.decrypt("", (byte) 122, 66);
                        encryptedStrings[5] = ScrambledStrings.unmask("", (byte) 122, 67);
                        encryptedStrings[6] = JoinStrings.decode("", (byte) 122, 65);
                        encryptedStrings[7] = StoredStrings.reveal("", (byte) 122, 69);
                        encryptedStrings[8] = EncodedStringsHelper.unmask("", (byte) 122, 67);
                        break;

                    case 1:
                        encryptedStrings[0] = ShuffledStrings.reveal("", (byte) 122, 69);
                        encryptedStrings[1] = WrappedStrings.decode("", (byte) 122, 65);
                        encryptedStrings[2] = FoldedStrings.restore("", (byte) 122, 70);
                        encryptedStrings[3] = PooledStrings.unscramble("", (byte) 122, 68);
                        encryptedStrings[4] = SealedStrings.decode("", (byte) 122, 65);
                        encryptedStrings[5] = ScrambledStrings.reveal("", (byte) 122, 69);
                        encryptedStrings[6] = ScrambledStrings.decode("", (byte) 122, 65);
                        encryptedStrings[7] = LockedStrings.decode("", (byte) 122, 65);
                        encryptedStrings[8] = PooledStrings.decode("", (byte) 122, 65);
                        break;

                    case 2:
                        encryptedStrings[0] = MaskedStrings.reveal("", (byte) 122, 69);
                        break;

                    case 4:
                        encryptedStrings[0] = BoxedStrings.unscramble("", (byte) 122, 68);
                        break;

                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Setters return this so configuration calls can be chained after construction.
     */
    public AbstractChatCommand<T> setDelay(double delay) {
        this.delay = delay;
        return this;
    }

    /**
     * checkCooldown both enables the cooldown check and chooses the sender: true resolves it from
     * component through handler.findByObject, false uses handler.getSettings(). A throttled or
     * guarded-out call returns silently.
     */
    public final void runWithCooldown(Object component, String name, boolean checkCooldown, String label, String[] args) {
        // The prefix comes from a static helper with fixed arguments, so every instance uses the
        // same key for the same lowercased name; a null name throws here.
        String cooldownKey = commandKeyPrefix(0, Long.reverse(7785582428719275729L)) + name.toLowerCase(Locale.ENGLISH);
        if (checkCooldown) {
            Long lastExecution = cooldowns.getIfPresent(cooldownKey);
            long now = System.currentTimeMillis();
            // Example with cooldown 0.5: last run at 1000 and now 1000 gives a gap of 0, not above
            // 0.5, so the call is dropped; now 1001 gives 1 and runs.
            if (lastExecution != null && now - lastExecution <= this.cooldown) {
                return;
            } else {
                // The timestamp is written before the guard check, so a call then refused by the
                // running set still restarts the cooldown.
                cooldowns.put(cooldownKey, now);
            }
        }

        // With guarded false the add is skipped and the call always proceeds; the finally block
        // removes the key either way.
        if (!this.guarded || running.add(cooldownKey)) {
            try {
                dispatch(checkCooldown ? handler.findByObject(component) : handler.getSettings(), label, args);
            } finally {
                running.remove(cooldownKey);
            }
        }
    }

    public AbstractChatCommand<T> setName(String name) {
        this.name = name;
        return this;
    }

    public ChannelRegistry2 getHandler() {
        return handler;
    }

    public AbstractChatCommand<T> setAliases(List<String> aliases) {
        this.aliases = aliases;
        return this;
    }

    private List<String> tabComplete(CommandSenderView sender, String label, String[] args) {
        // Passes allowNull as true; the default checkPermission does not read it, so only
        // overrides can act on it.
        if (!checkPermission(sender, label, args, true)) {
            return null;
        }

        try {
            // Returns null when permission is denied, when suggest returns null, or when suggest
            // throws; in the last case the sender gets a failure message and the error is logged
            // with the lowercased label.
            return suggest(sender, label, args);
        } catch (Exception e) {
            sender.sendMessage(tabCompleteFailureMessage(3,
                    Long.reverse(-7058281943093879087L) ^ Long.reverse(-1008806316530991104L)));
            ErrorLogger.log(tabCompleteFailureLog(4, Long.reverse(7785582428719275729L)) + label.toLowerCase(Locale.ENGLISH),
                    e, new Object[0]);
        }
        return null;
    }

    /**
     * Stores the lowercased form; checkPermission passes each stored string to
     * sender.hasPermission unchanged.
     */
    public void addPermission(String s) {
        this.permissions.add(s.toLowerCase(Locale.ENGLISH));
    }

    /**
     * Called from dispatch inside a try, so any Exception thrown here is reported to the sender
     * and logged rather than propagated.
     */
    protected abstract void execute(CommandSenderView sender, String label, String[] args);

    /**
     * Hook run by attachTo after owner and handler are set and the lifecycle is stopped.
     */
    public void onInit() {
    }

    @Nullable
    public final List<String> tabCompleteWithCooldown(Object obj, String name, boolean checkCooldown, String label, String[] args) {
        // The key uses its own prefix helper, with the lowercased name appended.
        String cooldownKey = tabCompleteKeyPrefix(2,
                Long.reverse(-7058281943093879087L) ^ Long.reverse(-1008806316530991104L)) + name.toLowerCase(Locale.ENGLISH);
        if (checkCooldown) {
            Long lastExecution = cooldowns.getIfPresent(cooldownKey);
            long now = System.currentTimeMillis();
            if (lastExecution != null && now - lastExecution <= this.cooldown) {
                return null;
            } else {
                cooldowns.put(cooldownKey, now);
            }
        }

        if (!this.guarded || running.add(cooldownKey)) {
            try {
                return tabComplete(checkCooldown ? handler.findByObject(obj) : handler.getSettings(), label, args);
            } finally {
                running.remove(cooldownKey);
            }
        }
        return null;
    }

    /**
     * No setter turns async back off once it is enabled.
     */
    public AbstractChatCommand<T> enableAsync() {
        this.async = true;
        return this;
    }

    /**
     * The default offers no suggestions; subclasses override it to return completions for the
     * current args.
     */
    protected List<String> suggest(CommandSenderView sender, String label, String[] args) {
        return null;
    }

    public AbstractChatCommand<T> setCooldown(double cooldown) {
        this.cooldown = cooldown;
        return this;
    }

    public final void dispatch(CommandSenderView sender, String label, String[] args) {
        // Permission is checked on the calling thread before anything is scheduled, so a denied
        // sender never reaches execute in either mode.
        if (!checkPermission(sender, label, args, false)) {
            return;
        }

        Runnable runnable = () -> {
            // Checked when the runnable actually runs, so a remote peer that went offline while an
            // async task waited is skipped without a message.
            if (sender instanceof RemoteChatPeer && !((RemoteChatPeer) sender).isOnline()) return;

            try {
                execute(sender, label, args);
            } catch (Exception e) {
                sender.sendMessage(executeFailureMessage(5,
                        Long.reverse(-7058281943093879087L) ^ Long.reverse(-1008806316530991104L)));
                // The log line joins the lowercased label, the sender name and the async flag,
                // with the exception attached.
                ErrorLogger.log(executeFailureLog(6,
                        Long.reverse(-7058281943093879087L) ^ Long.reverse(-1008806316530991104L)) + label.toLowerCase(Locale.ENGLISH)
                        + executeFailureSenderLabel(7, Long.reverse(7785582428719275729L)) + sender.getName()
                        + executeFailureAsyncLabel(8, Long.reverse(7785582428719275729L)) + async, e, new Object[0]);
            }
        };

        // In async mode dispatch may return before execute runs, so the finally blocks in the
        // calling methods release the running key at that point; owner must be set by attachTo for
        // this branch.
        if (async) {
            owner.setDebugMode(true).run(runnable);
        } else {
            runnable.run();
        }
    }

    public T getOwner() {
        return owner;
    }

    /**
     * Permissions combine as OR: the sender needs any one listed permission, and an empty list
     * allows everyone.
     */
    protected boolean checkPermission(CommandSenderView sender, String label, String[] args, boolean allowNull) {
        if (permissions.isEmpty()) {
            return true;
        }

        for (String permission : permissions) {
            if (sender.hasPermission(permission)) {
                return true;
            }
        }
        return false;
    }

    public AbstractChatCommand<T> setUsage(String usage) {
        this.usage = usage;
        return this;
    }

    /**
     * Keyed by the lowercased sender name; the cooldown applies only to RemoteChatPeer senders,
     * while the guard applies to every sender.
     */
    public final void handleCommand(CommandSenderView sender, String label, String[] args) {
        // The prefix helper takes fixed arguments, so this key depends only on the sender name and
        // is shared by every command instance: a peer's run of one command throttles its next run
        // of any command, measured against that later command's cooldown.
        String cooldownKey = senderKeyPrefix(1, Long.reverse(7785582428719275729L)) + sender.getName().toLowerCase(Locale.ENGLISH);
        if (sender instanceof RemoteChatPeer) {
            Long lastExecution = cooldowns.getIfPresent(cooldownKey);
            long now = System.currentTimeMillis();
            if (lastExecution != null && now - lastExecution <= this.cooldown) {
                return;
            } else {
                cooldowns.put(cooldownKey, now);
            }
        }

        if (!this.guarded || running.add(cooldownKey)) {
            try {
                dispatch(sender, label, args);
            } finally {
                running.remove(cooldownKey);
            }
        }
    }

    /**
     * Each alias is lowercased before it is appended; a null element throws.
     */
    public void addAliases(String ... aliases) {
        for (String alias : aliases) {
            this.aliases.add(alias.toLowerCase(Locale.ENGLISH));
        }
    }

    public AbstractChatCommand<T> setGuarded(boolean guarded) {
        this.guarded = guarded;
        return this;
    }

    public AbstractChatCommand<T> setPermissions(List<String> permissions) {
        this.permissions = permissions;
        return this;
    }

    /**
     * Order matters: owner and handler are set first so handler.find and onInit can rely on them,
     * then the lifecycle found for this command is stopped before onInit runs, and it is returned
     * to the caller.
     */
    public Lifecycle attachTo(PluginFacade<?> plugin) {
        // Unchecked cast; with erasure, a plugin of the wrong type is accepted here and fails only
        // where owner is used as T.
        this.owner = (T) plugin;
        this.handler = this.owner.getLanguage();
        Lifecycle lifecycle = handler.find(this);
        lifecycle.stop();
        onInit();
        return lifecycle;
    }

    /**
     * The cast to T is erased, so any Throwable, checked ones included, is rethrown as is; the
     * RuntimeException return type only lets callers write throw before the call.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // String call sites, each linked once through bootstrapHandle()
    private static String commandKeyPrefix(int index, long key) {
        // Each string helper owns a fixed cell: 0 here and 2 to 9 for the others, with cell 1
        // holding the bootstrap handle. A new helper needs an unused cell and a larger cells
        // array.
        CallSiteLinkage linked = cells.get(0);
        if (linked == null) {
            try {
                // The first caller builds the call site and keep publishes it with
                // compare-and-set, so a thread that loses the race uses the winner's site. A
                // LinkageError is stored in place of the site, so later calls rethrow it instead
                // of retrying.
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the target type to be exactly (int, long) returning String, which
            // site checked against stringSiteType; the index argument, 0 to 8 across the helpers,
            // is separate from the cell number.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            // Rethrows whatever the target threw unchanged, checked exceptions included.
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Looks up the bootstrap method of this class once, with the type from bootstrapType, and
        // caches the handle or the failure in cell 1.
        CallSiteLinkage linked = cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1,
                        MethodHandles.lookup().findStatic(AbstractChatCommand.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // A reflective failure is first converted to the matching LinkageError, so it can
                // be cached and rethrown like other linkage errors.
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // Matches the signature of bootstrap: lookup, name and requested type in, call site
        // returned as Object.
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType stringSiteType() {
        // The type every string helper invokes with; site rejects a target of any other type.
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static String tabCompleteFailureMessage(int index, long key) {
        // Same linking pattern as commandKeyPrefix, in cell 2; supplies the message tabComplete
        // sends to the sender.
        CallSiteLinkage linked = cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String tabCompleteFailureLog(int index, long key) {
        // Cell 3; supplies the log prefix that tabComplete joins with the lowercased label.
        CallSiteLinkage linked = cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String tabCompleteKeyPrefix(int index, long key) {
        // Cell 4; supplies the key prefix for tabCompleteWithCooldown.
        CallSiteLinkage linked = cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String executeFailureMessage(int index, long key) {
        // Cell 5; supplies the message sent to the sender when execute throws.
        CallSiteLinkage linked = cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String executeFailureLog(int index, long key) {
        // Cell 6; supplies the start of the log line when execute throws.
        CallSiteLinkage linked = cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String executeFailureSenderLabel(int index, long key) {
        // Cell 7; the text placed before the sender name in that log line.
        CallSiteLinkage linked = cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String executeFailureAsyncLabel(int index, long key) {
        // Cell 8; the text placed before the async flag in that log line.
        CallSiteLinkage linked = cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String senderKeyPrefix(int index, long key) {
        // Cell 9; supplies the key prefix for handleCommand.
        CallSiteLinkage linked = cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Ten cells, one per linked value, where null means not linked yet. It is declared before the
     * static block, so textual initialization order gives it a value before any code there runs.
     */
    private static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<CallSiteLinkage>(10);

    /**
     * Holds either a linked value or the LinkageError from linking it; both fields are final, so a
     * published instance never changes.
     */
    private static final class CallSiteLinkage {
        final Object value;
        final LinkageError error;
        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }
        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            // Only the first compareAndSet on a cell succeeds; reading the cell back makes every
            // caller return that first result, even when its own attempt lost.
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }
        Object get() {
            // Throws the stored error on every call, so a failed link fails the same way each
            // time.
            if (error != null) throw error;
            return value;
        }
        static Object site(MethodHandle bootstrap, Object ... arguments) {
            try {
                // Calls the bootstrap with lookup, name and type, then requires a CallSite whose
                // target type equals the requested type in arguments[2]; Errors pass through and
                // any other Throwable is wrapped in BootstrapMethodError.
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) throw new WrongMethodTypeException();
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }
        static Object constant(MethodHandle bootstrap, Object ... arguments) {
            try {
                // Requires a bootstrap with at least two parameters and a Lookup first; its result
                // is passed through an identity handle of the class in arguments[2], which casts
                // it to that class or fails.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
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
            // Returns the cause directly when it is already a LinkageError; otherwise maps
            // IllegalAccessException, NoSuchMethodException and NoSuchFieldException to their
            // Error counterparts and anything else to IncompatibleClassChangeError, with the
            // original cause, or the exception itself when there is none, as cause.
            if (thrown.getCause() instanceof LinkageError) return (LinkageError) thrown.getCause();
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) error = new IllegalAccessError(thrown.getMessage());
            if (thrown instanceof NoSuchMethodException) error = new NoSuchMethodError(thrown.getMessage());
            if (thrown instanceof NoSuchFieldException) error = new NoSuchFieldError(thrown.getMessage());
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // Same erased-cast rethrow as sneakyThrow, kept inside the nested class for the
            // helpers.
            throw (T) thrown;
        }
    }

    static {
        // Both tables hold nine slots, indices 0 to 8, and must exist before loadStrings writes
        // them and before a() reads them.
        decryptedStrings = new String[9];
        encryptedStrings = new String[9];
        // Fills encryptedStrings during class initialization; decryptedStrings stays empty until
        // a() requests each slot.
        loadStrings();
    }
}

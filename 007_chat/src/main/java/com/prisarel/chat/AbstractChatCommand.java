/*
 * Provides a base for chat commands that binds to a ChatSource, keeps per-command settings, and
 * gates every execute and tabComplete call. Each call builds a key from a decrypted prefix plus
 * the lowercased label, then checks it against a shared timestamp cache (cooldown) and a shared
 * in-flight set (deduplication). Execution then flows through invoke into the subclass's dispatch,
 * and completion flows through completeInternal into onTabComplete. Message and prefix text comes
 * from the linkedString methods, which lazily link a MutableCallSite whose target decrypts Base64
 * entries of encryptedStrings and caches them in decryptedStrings. The static setup must fill the
 * arrays before any of these lookups run.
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

public abstract class AbstractChatCommand<T extends ChatSource<?>> {

    /**
     * Set by bind through an unchecked cast to T, and null until bind runs; subclasses read it
     * directly.
     */
    protected T handler;
    /**
     * The ChatHandler taken from the bound source; execute and tabComplete use it to build
     * senders, so bind must come before them.
     */
    private ChatHandler adapter;

    //Параметры команды:
    //Имя разрешения
    private String permission;
    /**
     * Instance initializers run after class initialization, so this picks up the static default
     * already computed.
     */
    private double delay = defaultDelay;
    //Минимальный интервал между вызовами с одной и той же меткой (мс)
    private double cooldown = defaultCooldown;
    /**
     * addAliases lowercases entries, but setAliases stores whatever list it is given.
     */
    private List<String> aliases;
    /**
     * Permission names; when non-empty, completeInternal checks the sender against them before
     * completing.
     */
    private List<String> excludes;
    private String usage;

    //Асинхронность команды
    private boolean async;
    //Дедупликация запросов
    private boolean deduplicated = dedupeDefault != 0;

    //Время последнего вызова по ключу команды
    private static final Cache<String, Long> resultCache;
    /**
     * Set of keys whose call is running right now, beside resultCache holding last-call times;
     * both are static, so every command instance sharing a key also shares throttling and
     * deduplication.
     */
    private static final Set<String> inFlight;

    /**
     * Bits of a long reversed, then read as a double; execute compares it with a millisecond
     * difference.
     */
    private static double defaultCooldown = Double.longBitsToDouble(Long.reverse(2044L));
    private static double defaultDelay = Double.longBitsToDouble(Long.reverse(6456360425798341628L));

    /**
     * Written in initEncryptedStrings and XORed with a constant there to form the decryption key.
     */
    private static long keySeed;
    private static int firstIndex;
    private static int dedupeDefault;
    private static int asyncEnabledFlag;
    private static int scheduleFlag;
    /**
     * Index, mask and key passed to linkedString0 to pick the prefix of execute keys;
     * tabPrefixIndex, tabPrefixMask and tabPrefixKey do the same for tab completion.
     */
    private static int executeIndex;
    private static int executeIndexMask;
    private static long executeKey;
    private static int tabPrefixIndex;
    private static int tabPrefixMask;
    private static long tabPrefixKey;
    /**
     * completeInternal picks one of these two flags, depending on whether the sender holds any
     * exclude permission.
     */
    private static int permissionDeniedFlag;
    private static int permissionGrantedFlag;
    private static int tabErrorIndex;
    private static long tabErrorKeyA;
    private static long tabErrorKeyB;
    private static int tabLogIndex;
    private static long tabLogKeyA;
    private static long tabLogKeyB;
    private static int errorMessageIndex;
    private static long errorMessageKeyA;
    private static long errorMessageKeyB;
    private static int logPrefixIndex;
    private static long logPrefixKeyA;
    private static long logPrefixKeyB;
    private static int logSenderIndex;
    private static long logSenderKey;
    private static int logAsyncIndex;
    private static long logAsyncKey;
    /**
     * Sizes decryptedStrings; encryptedCount sizes encryptedStrings, and any index passed to a
     * must fit both.
     */
    private static int decryptedCount;
    private static int encryptedCount;
    /**
     * Expiry, in seconds after write, of resultCache entries, so a cooldown longer than this
     * window ends early once the entry expires.
     */
    private static long cacheSeconds;
    private static String[] decryptedStrings;
    private static String[] encryptedStrings;

    static {
        dedupeDefault = Integer.reverse(Integer.MIN_VALUE);
        firstIndex = (0 >>> 134 | 0 << -134) & ~0;
        asyncEnabledFlag = 536870912 >>> 93 | 536870912 << ~93 + 1;
        executeIndex = Integer.reverse(0);
        executeIndexMask = -1 >>> 202 | -1 << -202;
        executeKey = Long.reverse(-5588731007854211047L);
        scheduleFlag = Integer.reverse(Integer.MIN_VALUE);
        tabPrefixIndex = (2097152 >>> 149 | 2097152 << -149) & ~0;
        tabPrefixMask = Integer.reverse(-1);
        tabPrefixKey = Long.reverse(-5588731007854211047L);
        permissionDeniedFlag = (0 >>> 224 | 0 << ~224 + 1) & ~0;
        permissionGrantedFlag = (128 >>> 231 | 128 << -231) & ~0;
        tabErrorIndex = 67108864 >>> 25 | 67108864 << ~25 + 1;
        tabErrorKeyA = Long.reverse(1328798019786870809L);
        tabErrorKeyB = Long.reverse(-6917529027641081856L);
        tabLogIndex = Integer.reverse(-1073741824);
        tabLogKeyA = Long.reverse(1328798019786870809L);
        tabLogKeyB = Long.reverse(-6917529027641081856L);
        errorMessageIndex = Integer.reverse(536870912);
        errorMessageKeyA = Long.reverse(1328798019786870809L);
        errorMessageKeyB = Long.reverse(-6917529027641081856L);
        logPrefixIndex = Integer.reverse(-1610612736);
        logPrefixKeyA = Long.reverse(1328798019786870809L);
        logPrefixKeyB = Long.reverse(-6917529027641081856L);
        logSenderIndex = Integer.reverse(1610612736);
        logSenderKey = Long.reverse(-5588731007854211047L);
        logAsyncIndex = 14680064 >>> 181 | 14680064 << -181;
        logAsyncKey = Long.reverse(-5588731007854211047L);
        decryptedCount = (4096 >>> 169 | 4096 << -169) & ~0;
        encryptedCount = Integer.reverse(268435456);
        cacheSeconds = Long.reverse(-6917529027641081856L);
        // Both arrays must exist before initEncryptedStrings fills one of them, and cacheSeconds
        // must be set before the cache is built.
        decryptedStrings = new String[decryptedCount];
        encryptedStrings = new String[encryptedCount];
        initEncryptedStrings();
        inFlight = ConcurrentHashMap.newKeySet();
        resultCache = Caffeine.newBuilder().expireAfterWrite(cacheSeconds, TimeUnit.SECONDS).build();
    }

    /**
     * Starts with empty mutable lists so addAliases and addExclude can append; delay, cooldown and
     * deduplicated take their static defaults.
     */
    public AbstractChatCommand(String permission) {
        this.permission = permission;
        aliases = new ArrayList<>();
        excludes = new ArrayList<>();
    }

    /**
     * Order matters: the adapter is stored and the command registered before the lifecycle is
     * cleared and onInit runs, so onInit can use getAdapter and getHandler. A source of the wrong
     * type passes this cast and fails only where handler is used as T.
     */
    public ChatLifecycle bind(ChatSource<?> handler) {
        this.handler = (T) handler;
        ChatLifecycle lifecycle = (adapter = this.handler.getChatHandler()).register(this);
        lifecycle.clear();
        onInit();
        return lifecycle;
    }

    /**
     * No-op hook called last in bind.
     */
    public void onInit() {}

    /**
     * Locale.ENGLISH keeps case folding independent of the default locale, so letters such as 'I'
     * lowercase the same everywhere.
     */
    public void addAliases(String... aliases) {
        for (String alias : aliases) {
            this.aliases.add(alias.toLowerCase(Locale.ENGLISH));
        }
    }

    /**
     * The lowercased name is later passed to sender.hasPermission in completeInternal.
     */
    public void addExclude(String exclude) {
        this.excludes.add(exclude.toLowerCase(Locale.ENGLISH));
    }

    public AbstractChatCommand<T> setUsage(String usage) {
        this.usage = usage;
        return this;
    }

    public AbstractChatCommand<T> setPermission(String permission) {
        this.permission = permission;
        return this;
    }

    public AbstractChatCommand<T> setDelay(double delay) {
        this.delay = delay;
        return this;
    }

    /**
     * Milliseconds. For example, with cooldown 500 and a stored time of 1000, a call at 1400 gives
     * 400 <= 500 and is dropped, while a call at 1600 gives 600 and runs.
     */
    public AbstractChatCommand<T> setCooldown(double cooldown) {
        this.cooldown = cooldown;
        return this;
    }

    /**
     * Takes its value from a static flag rather than an argument.
     */
    public AbstractChatCommand<T> setAsync() {
        this.async = asyncEnabledFlag != 0;
        return this;
    }

    /**
     * When false, execute and tabComplete skip the in-flight set entirely.
     */
    public AbstractChatCommand<T> setDeduplicated(boolean deduplicated) {
        this.deduplicated = deduplicated;
        return this;
    }

    /**
     * Stores the caller's list itself, unlowercased; later addAliases calls mutate it, and an
     * unmodifiable list would make them throw.
     */
    public AbstractChatCommand<T> setAliases(List<String> aliases) {
        this.aliases = aliases;
        return this;
    }

    public AbstractChatCommand<T> setExcludes(List<String> excludes) {
        this.excludes = excludes;
        return this;
    }

    public T getHandler() {
        return this.handler;
    }

    /**
     * Builds one key, fills encryptedStrings with Base64 text for a to decrypt, and turns any
     * failure into an unchecked throw, which fails class initialization.
     */
    private static void initEncryptedStrings() {
        try {
            keySeed = -7491238955339542968L;
            // The same XOR constant appears in a, so keys built here and there derive from one
            // scheme.
            long value = keySeed ^ 0x17bfaf286e5eb49aL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (value >>> 56);
            // Splits value big-endian into bytes: shifting left by 8*offset and then right by 56
            // isolates the offset-th highest byte, so 0x0102030405060708 gives bytes 01 through
            // 08.
            for (int offset = 1; offset < 8; offset++) {
                keyBytes[offset] = (byte) (value << (offset * 8) >>> 56);
            }
            DESKeySpec keySpec = new DESKeySpec(keyBytes);
            SecretKey key = factory.generateSecret(keySpec);
            // An all-zero 8-byte IV, matching the one a uses.
            IvParameterSpec iv = new IvParameterSpec(new byte[8]);
            cipher.init(Cipher.DECRYPT_MODE, key, iv);
            // With batches at 1, the loop runs case 0 once and fills slots 0 through 7.
            int batches = 1;
            for (int batch = 0; batch < batches; batch++) {
                switch (batch) {
                    case 0:
                        encryptedStrings[0] = StringDecoderC2.decodeF("", (byte) 22, 70);
                        encryptedStrings[1] = ChatStringDecoder21.decodeF("", (byte) 22, 70);
                        encryptedStrings[2] = StringDecoderA.decodeF("", (byte) 22, 70);
                        encryptedStrings[3] = StringDecoderE.decodeE("", (byte) 22, 69);
                        encryptedStrings[4] = StringDecoderD.decodeC("", (byte) 22, 67);
                        encryptedStrings[5] = ChatStringDecoder16.decodeD("", (byte) 22, 68);
                        encryptedStrings[6] = AsciiStrings.decodeD("", (byte) 22, 68);
                        encryptedStrings[7] = ChatStringDecoder19.decodeA("", (byte) 22, 65);
                        break;
                    case 1:
                        encryptedStrings[0] = AnsiDecoder.decodeC("", (byte) 22, 67);
                        encryptedStrings[1] = ChatStrings.decodeD("", (byte) 22, 68);
                        encryptedStrings[2] = StringDecoder.decodeB("", (byte) 22, 66);
                        encryptedStrings[3] = StringDecoderA.decodeE("", (byte) 22, 69);
                        encryptedStrings[4] = ChatStringDecoder7.decodeD("", (byte) 22, 68);
                        encryptedStrings[5] = ChatStringDecoder2.decodeD("", (byte) 22, 68);
                        encryptedStrings[6] = StringDecoder14.decodeA("", (byte) 22, 65);
                        encryptedStrings[7] = ChatStringDecoder7.decodeF("", (byte) 22, 70);
                        break;
                    case 2:
                        encryptedStrings[0] = BootstrapErrorStrings.decodeE("", (byte) 22, 69);
                        break;
                    case 4:
                        encryptedStrings[0] = StringDecoderF2.decodeB("", (byte) 22, 66);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // rethrow lets checked exceptions escape a static initializer without being declared.
            throw rethrow(thrown);
        }
    }

    //Итоговая команда
    public final void execute(Object sender, String label, boolean parseArgs, String entireCommand, String[] args) {
        // Key is a decrypted prefix plus the lowercased label, so "Help" and "help" share one
        // cooldown and one reservation.
        String caller = linkedString0(executeIndex & executeIndexMask, executeKey) + label.toLowerCase(Locale.ENGLISH);
        // Cooldown applies only when parseArgs is true; the default-sender path never touches
        // resultCache.
        if (parseArgs) {
            long time = System.currentTimeMillis();
            Long lastCache = resultCache.getIfPresent(caller);
            boolean cachedOk;
            if (lastCache == null) {
                cachedOk = false;
            }
            else {
                // Elapsed milliseconds since the last accepted call with this key.
                long deltaTime = time - lastCache;
                cachedOk = deltaTime <= cooldown;
            }
            if (cachedOk) {
                return;
            }
            // The time is stored before the deduplication check, so a call later dropped as a
            // duplicate still restarts the cooldown.
            resultCache.put(caller, time);
        }
        // With deduplication off, reserved is true without touching the set; otherwise add returns
        // false if another call holds the key, and this call is silently dropped.
        boolean reserved = !deduplicated || inFlight.add(caller);
        if (!reserved) {
            return;
        }
        try {
            // parseArgs also picks the sender: the real sender wrapped by the adapter, or the
            // adapter's default sender.
            ChatSender chatSender = parseArgs ? adapter.wrapSender(sender) : adapter.getDefaultSender();
            invoke(chatSender, entireCommand, args);
        } finally {
            // The finally releases the key even if invoke throws. When async, invoke returns right
            // after scheduling, so the key is freed before dispatch runs and deduplication only
            // spans the synchronous part.
            if (reserved) {
                inFlight.remove(caller);
            }
        }
    }

    //Запускает команду (асинхронно, если включено) и логирует ошибки выполнения
    public final void invoke(ChatSender sender, String entireCommand, String[] args) {
        // The online check runs when the task runs, which matters for async runs where a player
        // may leave before the scheduler gets to it.
        Runnable command = () -> {
            if (sender instanceof ChatPlayer && !((ChatPlayer) sender).isOnline()) {
                return;
            }
            try {
                dispatch(sender, entireCommand, args);
            } catch (Exception e) {
                // Only Exception is caught; Errors propagate. The sender gets a fixed message, and
                // the log line joins a prefix, the lowercased command, the sender name and the
                // async flag.
                sender.sendMessage(linkedString1(errorMessageIndex, errorMessageKeyA ^ errorMessageKeyB));
                ChatLogger.error(linkedString2(logPrefixIndex, logPrefixKeyA ^ logPrefixKeyB) + entireCommand.toLowerCase(Locale.ENGLISH) + linkedString3(logSenderIndex, logSenderKey) + sender.getName() + linkedString4(logAsyncIndex, logAsyncKey) + async, e);
            }
        };
        if (async) {
            // scheduleFlag is passed as a boolean together with the task.
            handler.getScheduler().schedule(scheduleFlag != 0, command);
        } else {
            command.run();
        }
    }

    //Метод, который будет переписан у команд, который будет исполнять команду
    protected abstract void dispatch(ChatSender sender, String entireCommand, String[] args);

    @Nullable
    public final List<String> tabComplete(Object sender, String alias, boolean getSender, String entireCommand, String[] argsS) {
        // Same gating as execute, but keyed with its own prefix index. The method returns null
        // when throttled, when the key is in flight, or when completeInternal refuses.
        String caller = linkedString7(tabPrefixIndex & tabPrefixMask, tabPrefixKey) + alias.toLowerCase(Locale.ENGLISH);
        if (getSender) {
            long time = System.currentTimeMillis();
            Long lastCache = resultCache.getIfPresent(caller);
            boolean cachedOk;
            if (lastCache == null) {
                cachedOk = false;
            }
            else {
                long _delta_time = (time - (lastCache));
                cachedOk = _delta_time <= cooldown;
            }
            if (cachedOk) {
                return null;
            }
            resultCache.put(caller, time);
        }
        boolean reserved = !deduplicated || inFlight.add(caller);
        if (!reserved) {
            return null;
        }
        try {
            ChatSender chatSender = getSender ? adapter.wrapSender(sender) : adapter.getDefaultSender();
            // entireCommand is passed into completeInternal's alias parameter and reaches
            // onTabComplete unchanged.
            return completeInternal(chatSender, entireCommand, argsS);
        } finally {
            if (reserved) {
                inFlight.remove(caller);
            }
        }
    }

    //Метод вызова таб комплита
    private List<String> completeInternal(ChatSender sender, String alias, String[] argsS) {
        // An empty exclude list skips the permission check; otherwise the first permission the
        // sender holds stops the loop, and the matching flag decides whether completion proceeds.
        if (!this.excludes.isEmpty()) {
            boolean hasPerm = false;
            for (String perm : this.excludes) {
                if (sender.hasPermission(perm)) {
                    hasPerm = true;
                    break;
                }
            }
            boolean allowed = hasPerm ? permissionGrantedFlag != 0 : permissionDeniedFlag != 0;
            if (!allowed) {
                return null;
            }
        }
        try {
            // Exceptions from the subclass give the sender a message, are logged with the
            // lowercased command, and turn into null.
            return onTabComplete(sender, alias, argsS);
        } catch (Exception e) {
            sender.sendMessage(linkedString5(tabErrorIndex, tabErrorKeyA ^ tabErrorKeyB));
            ChatLogger.error(linkedString6(tabLogIndex, tabLogKeyA ^ tabLogKeyB) + alias.toLowerCase(Locale.ENGLISH), e);
            return null;
        }
    }

    /**
     * Default offers no suggestions.
     */
    protected List<String> onTabComplete(ChatSender sender, String entireCommand, String[] args) {
        return null;
    }

    public String getUsage() {
        return this.usage;
    }

    public String getPermission() {
        return this.permission;
    }

    public double getDelay() {
        return this.delay;
    }

    public double getCooldown() {
        return this.cooldown;
    }

    /**
     * Returns the live list, so changes made by callers affect this command.
     */
    public List<String> getAliases() {
        return this.aliases;
    }

    public List<String> getExcludes() {
        return this.excludes;
    }

    public boolean isAsync() {
        return this.async;
    }

    public boolean isDeduplicated() {
        return this.deduplicated;
    }

    public ChatHandler getAdapter() {
        return this.adapter;
    }

    //Имя "a" ищется по строке в bootstrap, поэтому метод называется так
    private static String a(int stringIndex, long decryptKeyShift) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // XOR with 5 and with the constant from initEncryptedStrings; the result is split into key
        // bytes the same way.
        long value = decryptKeyShift ^ 5L ^ 0x17bfaf286e5eb49aL;
        if (decryptedStrings[stringIndex] == null) {
            Cipher cipher;
            SecretKeyFactory factory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            }
            catch (Exception instantiationException) {
                // Cipher or factory creation failures become an unchecked exception with a decoded
                // message.
                throw new RuntimeException(ChatStringDecoder21.decodeD("", (byte) 44, 68));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (value >>> 56);
            for (int offset = 1; offset < 8; offset++) {
                keyBytes[offset] = (byte) (value << (offset * 8) >>> 56);
            }
            DESKeySpec keySpec = new DESKeySpec(keyBytes);
            SecretKey key = factory.generateSecret(keySpec);
            IvParameterSpec iv = new IvParameterSpec(new byte[8]);
            cipher.init(Cipher.DECRYPT_MODE, key, iv);
            // Base64-decodes the stored text, decrypts it with the zero IV, and reads the bytes as
            // UTF-8.
            decryptedStrings[stringIndex] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[stringIndex])), StandardCharsets.UTF_8);
        }
        return decryptedStrings[stringIndex];
    }

    /**
     * T is inferred as RuntimeException at the call site, so any Throwable passes unchecked; the
     * return type lets callers write throw rethrow(e) so the compiler sees the path end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Returns a MutableCallSite over a static method of this class, found by a name built from
     * bytes and a decoded descriptor, adapted to the requested type with asType. Failures carry
     * name and type in the message.
     */
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(AbstractChatCommand.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(AsciiStrings.decodeF("", (byte) 114, 70), AbstractChatCommand.class.getClassLoader())).asType(type));
        }
        catch (Exception exception) {
            throw new RuntimeException(ChannelTextsJ.decodeB("", (byte) 114, 66) + name + ChatStringDecoder19.decodeE("", (byte) 114, 69) + type.toString(), exception);
        }
    }

    //Лениво привязывает call site через bootstrap и вызывает его
    private static String linkedString0(int index, long key) {
        // Cell 0 holds this site once linked; a LinkageError is stored instead, so every later
        // call rethrows the same error rather than retrying.
        CallSiteCache linked = CallSiteCache.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact (int, long)String type, which siteType supplies and site
            // checks against the target.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 1 caches a handle to a static method of this class with bootstrapType's shape;
     * reflective failures are turned into LinkageErrors before being stored.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache linked = CallSiteCache.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(AbstractChatCommand.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteCache.keep(1, null, CallSiteCache.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Shape (Lookup, String, MethodType) -> Object, matching bootstrap's parameters.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Shape (int, long) -> String, the signature every linked target must have.
     */
    private static MethodType siteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same linking as linkedString0 but in cell 2; invoke uses it for the message sent after a
     * dispatch failure.
     */
    private static String linkedString1(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 3; supplies the start of the dispatch failure log line.
     */
    private static String linkedString2(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 4; supplies the text placed before the sender name in that log line.
     */
    private static String linkedString3(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(4, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 5; supplies the text placed before the async flag in that log line.
     */
    private static String linkedString4(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(5, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 6; supplies the message sent when onTabComplete throws.
     */
    private static String linkedString5(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(6, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 7; supplies the prefix of the tab-completion failure log line.
     */
    private static String linkedString6(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(7, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 8; supplies the prefix of tab-completion keys. Cells 0 to 8 make up the nine slots of
     * cells.
     */
    private static String linkedString7(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(8, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Write-once slot holding either a linked value or the LinkageError that stopped linking.
     */
    private static final class CallSiteCache {
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(9);
        final Object value;
        final LinkageError error;
        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }
        /**
         * compareAndSet only fills an empty slot, so racing threads all return whichever result
         * was stored first, not necessarily the one they built.
         */
        static CallSiteCache keep(int id, Object value, LinkageError error) {
            cells.compareAndSet(id, null, new CallSiteCache(value, error));
            return cells.get(id);
        }
        /**
         * Rethrows the stored error on each call, so one linking failure keeps failing the same
         * way.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }
        /**
         * Calls the bootstrap with (lookup, name, type), then requires a CallSite whose target
         * type equals args[2]. Errors pass through unchanged; anything else is wrapped in
         * BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object callSite = bootstrap.invokeWithArguments(args);
                if (!(callSite instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite) callSite).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
                return callSite;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                MethodHandle identity = MethodHandles.identity((Class<?>) args[2]);
                return identity.invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        /**
         * Maps a reflective exception to the matching linkage error, for example
         * NoSuchMethodException to NoSuchMethodError, defaulting to IncompatibleClassChangeError.
         * The cause is kept, and a LinkageError already inside is returned as is.
         */
        static LinkageError failure(ReflectiveOperationException cause) {
            if (cause.getCause() instanceof LinkageError) {
                return (LinkageError) cause.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException) error = new IllegalAccessError(cause.getMessage());
            if (cause instanceof NoSuchMethodException) error = new NoSuchMethodError(cause.getMessage());
            if (cause instanceof NoSuchFieldException) error = new NoSuchFieldError(cause.getMessage());
            error.initCause(cause.getCause() == null ? cause : cause.getCause());
            return error;
        }
        /**
         * Same unchecked rethrow as rethrow, used after invokeExact, which declares Throwable.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}

/*
 * A Bukkit chat module that hands the owning plugin's server, loader, scheduler and lifecycle
 * hooks to the wider program through the ChatModule methods. It builds a fresh adapter or listener
 * object on each factory call, and it passes the enable, disable, flush and reset hooks straight
 * to the plugin. matches compares the plugin's description file against a name and two stored
 * strings. Those strings and all log texts come from a pool of Base64 ciphertexts that method a
 * decrypts lazily. Each decryptSite method reaches method a through a MutableCallSite built by
 * bootstrap and memoised in the shared cells array. The static initializer must finish first,
 * because it allocates the pool arrays and fills the ciphertexts before any decrypt call.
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

import lombok.RequiredArgsConstructor;

import org.bukkit.Server;
import org.bukkit.plugin.PluginDescriptionFile;

/**
 * Coordinate bukkit chat features.
 */
@SuppressWarnings("ConstantConditions")
@RequiredArgsConstructor
final class ChatListenerRegistry implements ChatModule {
    /**
     * One memo slot per linkage: slot 1 holds the bootstrap method handle shared by every site,
     * and slots 0 and 2 to 10 each hold the call site of one decryptSite method, so the length
     * must cover index 10.
     */
    private static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<CallSiteLinkage>(11);
    /**
     * The owning plugin; every non-static method reads its loader, scheduler or hooks from here.
     */
    final BukkitChatBootstrap plugin;

    /**
     * Operands for the decryptSite calls and the flag values used by matches; all are assigned
     * only in the static initializer and are read without further change.
     */
    private static int errorKeyLow;
    private static int nameKeyLow;
    private static int flagIntI;
    private static int reportKeyLow;
    private static int replaceFlagD;
    private static int separatorKeyLow;
    private static int maskIntB;
    private static int decryptMask;
    private static int headerKeyLow;
    private static int markerChar;
    private static int propIndexD;
    private static int maskIntD;
    private static int flagIntE;
    private static int maskIntC;
    private static long maskLongC;
    private static long driverIndex;
    private static long dbNameKey;
    private static int driverMaskHigh;
    /**
     * Lazily filled plaintexts, parallel to encryptedStrings; a null slot means not yet decrypted.
     */
    private static String[] decryptedCache;
    private static long driverKeyLow;
    private static long maskLongA;
    private static long indexStep;
    /**
     * Base64 ciphertexts written by initStrings; method a decodes these by index.
     */
    private static String[] encryptedStrings;
    private static long baseTime;
    private static int footerKeyHigh;
    private static long headerKeyHigh;
    private static int maxPoolMask;
    private static int dsClassIndex;
    private static long seedLongP;
    private static long dbIndex;
    private static long decodedStrings2;
    private static long driverKey;
    private static long maskLongF;
    /**
     * Field initializers run before the static block because they appear earlier in the text, so
     * these two already hold their values when the block starts.
     */
    private static long encodedStrings = Long.reverse(-6077001241763559368L);
    private static int decodedStrings = Integer.reverse(0);

    /**
     * Checks the description file three times; each failing check logs and overwrites flags, so
     * only the last failing check decides the bit that is returned.
     */
    @Override
    public boolean matches(String pluginName) {
        // ends up odd when any of the checks below failed
        int flags = markerChar;
        PluginDescriptionFile descriptionFile = plugin.getBukkitLoader().getDescription();
        // First check: the declared plugin name must equal the argument exactly, including case.
        if (!descriptionFile.getName().equals(pluginName)) {
            DebugLog.log(decryptSite1(decryptMask, maskLongF)
                    + plugin.getBukkitLoader().getName()
                    + decryptSite2(maskIntC & maxPoolMask, dbNameKey));
            flags = maskIntB;
        }
        // Second check: the author list must contain the decrypted string as an exact element.
        if (!descriptionFile.getAuthors().contains(decryptSite3(maskIntD, driverKeyLow))) {
            DebugLog.log(decryptSite4(reportKeyLow & replaceFlagD, maskLongA));
            flags = separatorKeyLow;
        }
        // Third check: a missing website (null) is accepted; only a present website that differs
        // from the decrypted value counts as a failure.
        if (descriptionFile.getWebsite() != null && !descriptionFile.getWebsite().equals(decryptSite5(dsClassIndex, dbIndex))) {
            DebugLog.log(decryptSite6(flagIntI & nameKeyLow, maskLongC)
                    + descriptionFile.getWebsite()
                    + decryptSite7(propIndexD, headerKeyHigh));
            flags = flagIntE;
        }
        // Tests only the lowest bit of whichever constant was assigned last, or of markerChar if
        // no check failed.
        return (flags & 1) != 0;
    }

    /**
     * Delegates to the plugin; whether the array is shared or freshly built depends on the plugin.
     */
    @Override
    public PluginDescriptor[] getPluginDescriptors() {
        return plugin.newDataArray();
    }

    /**
     * Touches several version-dependent helpers when the server is 1.8 or newer; each static call
     * triggers initialization of its class if that has not happened yet, and every result is
     * discarded.
     */
    @Override
    public void start() {
        try {
            ServerVersion serverVersion = ServerVersion.current();
            if (serverVersion.isAtLeast(ServerVersion.V1_8)) {
                // Repeated lookup whose result is unused; the earlier call already gave
                // serverVersion.
                ServerVersion.current();
                ChatEventListener.getInstance();
                MessageSender.getInstance();
                VersionSupport.isAdventureAvailable();
                SoundHelper.values();
                NmsSoundSender.noop();
            }
            // Runs on every version, after the optional class touches, so the scheduler is bound
            // even below 1.8.
            ServerBridge.setScheduler(plugin);
        } catch (Throwable t) {
            // Any failure, including Errors from class initialization, is wrapped with a decrypted
            // message and the original as cause.
            throw new RuntimeException(decryptSite0(driverMaskHigh, seedLongP ^ indexStep), t);
        }
    }

    /**
     * Calls the plugin's getFilters and discards the result, so reset has only the effects of that
     * call.
     */
    @Override
    public void reset() {
        plugin.getFilters();
    }

    @Override
    public MessageHandler2 getMessageHandler() {
        // Each call returns a new listener; callers that register it twice get two independent
        // instances.
        return new BlockedCommandsListener(plugin);
    }

    @Override
    public PacketCodec getEventBus() {
        return new PluginChannelRegistrar(plugin);
    }

    @Override
    public MessageHandler2 getOutputHandler() {
        // The output handler is built from the server that plugin.getScheduler returns.
        return new PlayerCacheListener(plugin.getScheduler());
    }

    @Override
    public PlayerRegistry getTaskQueue() {
        Server server = plugin.getScheduler();
        // The console sender adapter and the platform share the same server instance.
        return new BukkitPlatform(server, ConsoleSenderAdapter.of(server, server.getConsoleSender()));
    }

    @Override
    public TaskScheduler getResourceTracker() {
        // Wraps the plugin loader, not the server, so scheduling goes through the plugin's own
        // identity.
        return new BukkitSchedulerAdapter(plugin.getBukkitLoader());
    }

    @Override
    public DataStorage getDataStorage() {
        // Passes this module itself, so the storage adapter can reach the plugin only through
        // these methods.
        return new YamlConfigAdapter2(this);
    }

    @Override
    public ChatSettings4 getSettings() {
        Server server = plugin.getScheduler();
        // The third field joins two decrypted fragments with the Bukkit version and the server
        // version, in that order.
        return new ChatSettings4(server.getName(),
                server.getVersion(),
                decryptSite8(decodedStrings, encodedStrings ^ driverIndex)
                        + server.getBukkitVersion()
                        + decryptSite9(errorKeyLow, driverKey ^ baseTime)
                        + server.getVersion(),
                // the platform's mode (DEFAULT, as 008's copy of this module passes) and the server
                // environment's flag: 003 ChatBackend and 007 nChat call VersionSupport's shape
                // (isAdventureAvailable/isBungeeAvailable) by the environment's name
                ConfigMode.DEFAULT,
                VersionSupport.isAdventureAvailable());
    }

    @Override
    public void flush() {
        // Each of the three lifecycle methods forwards to exactly one plugin hook with no extra
        // state.
        plugin.onPause();
    }

    @Override
    public void enable() {
        plugin.onStart();
    }

    @Override
    public void disable() {
        plugin.onUnload();
    }

    /**
     * Fills the ciphertext pool once from the static initializer; any failure escapes unwrapped
     * through rethrow and fails class initialization.
     */
    private static void initStrings() {
        try {
            decodedStrings2 = 2022899800246343125L;
            // The seed here is fixed, unlike in method a, where it is derived from the caller's
            // key.
            long seed = decodedStrings2 ^ 0xef599f40d8481e6fL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            // Splits the seed into 8 big-endian key bytes; for example, a seed of
            // 0x0102030405060708 gives {1,2,3,4,5,6,7,8}.
            byte[] keyData = new byte[8];
            keyData[0] = ((byte) (seed >>> 56));
            for (int byteIndex = 1; byteIndex < 8; byteIndex++) {
                keyData[byteIndex] = ((byte) (seed << (8 * byteIndex) >>> 56));
            }
            // The IV is all zeros; the cipher initialized here is not used by the assignments
            // below.
            cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyData)), new IvParameterSpec(new byte[8]));
            int count = 1;
            for (int step = 0; step < count; step++) {
                switch (step) {
                    case 0:
                        // Writes into encryptedStrings in place, so the array must already be
                        // allocated, and every index used must be below its length.
                        encryptedStrings[0] = ASCIILetters.firstPart(new String(new byte[]{}), (byte) 30, 65);
                        encryptedStrings[1] = ChatTextProcessor6.fifthPart(new String(new byte[]{}), (byte) 30, 69);
                        encryptedStrings[2] = CommandValidator9.fifthPart(new String(new byte[]{}), (byte) 30, 69);
                        encryptedStrings[3] = CommandValidator7.firstPart(new String(new byte[]{}), (byte) 30, 65);
                        encryptedStrings[4] = ChatLiterals.secondPart(new String(new byte[]{}), (byte) 30, 66);
                        encryptedStrings[5] = CommandValidator8.sixthPart(new String(new byte[]{}), (byte) 30, 70);
                        encryptedStrings[6] = CommandValidator9.secondPart(new String(new byte[]{}), (byte) 30, 66);
                        encryptedStrings[7] = CommandValidator7.secondPart(new String(new byte[]{}), (byte) 30, 66);
                        encryptedStrings[8] = HexStringDecoder.secondPart(new String(new byte[]{}), (byte) 30, 66);
                        encryptedStrings[9] = ColorCodeSanitizer.sixthPart(new String(new byte[]{}), (byte) 30, 70);
                        continue;
                    case 1:
                        encryptedStrings[0] = PunctuationMatcher.secondPart(new String(new byte[]{}), (byte) 30, 66);
                        encryptedStrings[1] = TextNormalizer5.fourthPart(new String(new byte[]{}), (byte) 30, 68);
                        encryptedStrings[2] = StringTableHelper6.firstPart(new String(new byte[]{}), (byte) 30, 65);
                        encryptedStrings[3] = TextNormalizer1.firstPart(new String(new byte[]{}), (byte) 30, 65);
                        encryptedStrings[4] = LiteralPool.secondPart(new String(new byte[]{}), (byte) 30, 66);
                        encryptedStrings[5] = ChatLiterals.firstPart(new String(new byte[]{}), (byte) 30, 65);
                        encryptedStrings[6] = TextFragments.sixthPart(new String(new byte[]{}), (byte) 30, 70);
                        encryptedStrings[7] = CommandValidator8.fourthPart(new String(new byte[]{}), (byte) 30, 68);
                        encryptedStrings[8] = CharTable.thirdPart(new String(new byte[]{}), (byte) 30, 67);
                        encryptedStrings[9] = LiteralPool.secondPart(new String(new byte[]{}), (byte) 30, 66);
                        continue;
                    case 2:
                        encryptedStrings[0] = CommandValidator9.sixthPart(new String(new byte[]{}), (byte) 30, 70);
                        continue;
                    case 4:
                        encryptedStrings[0] = LiteralPool.fourthPart(new String(new byte[]{}), (byte) 30, 68);
                        continue;
                    default:
                        break;
                }
            }
        } catch (Throwable t) {
            // Rethrows the original throwable without wrapping, so checked exceptions keep their
            // type.
            throw rethrow(t);
        }
    }

    /**
     * Decrypts and caches a pooled string; looked up by name from {@link #bootstrap}.
     */
    private static String a(int index, long key)
            throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's key is folded with two fixed constants before use as the key seed, so the
        // same index called with different keys would build different keys.
        long seed = key ^ 0x73L ^ 0xef599f40d8481e6fL;
        // Decrypts only on first use of an index. Two threads racing here may both decrypt, but
        // both store the same plaintext.
        if (decryptedCache[index] == null) {
            Cipher cipher;
            SecretKeyFactory factory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // Lookup failures become a RuntimeException whose message comes from another
                // decoded helper; the cause is dropped.
                throw new RuntimeException(TextNormalizer5.fifthPart(new String(new byte[]{}), (byte) 32, 69));
            }
            byte[] keyData = new byte[8];
            keyData[0] = ((byte) (seed >>> 56));
            for (int el = 1; el < 8; el++) {
                keyData[el] = ((byte) (seed << (8 * el) >>> 56));
            }
            // The key bytes are built the same way as in initStrings, and the IV is again all
            // zeros.
            cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyData)), new IvParameterSpec(new byte[8]));
            // Base64-decodes the pooled entry, decrypts it, and reads the result as UTF-8; an
            // index outside the pool throws ArrayIndexOutOfBoundsException.
            decryptedCache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }
        // Later calls return the cached string and ignore the key argument entirely.
        return decryptedCache[index];
    }

    /**
     * Links a call site to the string decryptor.
     */
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        // Finds a static method of this class by a byte-built name and a descriptor, adapts it
        // with asType to the type the site requested, and wraps it in a MutableCallSite whose
        // target can later be replaced.
        try {
            return new MutableCallSite(lookup.findStatic(ChatListenerRegistry.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(TextNormalizer1.secondPart(new String(new byte[]{}), (byte) 37, 66),
                            ChatListenerRegistry.class.getClassLoader()))
                    .asType(type));
        } catch (Exception e) {
            // The failure message includes the requested name and type, to make linkage errors
            // traceable.
            throw new RuntimeException(MessageFragments.fifthPart(new String(new byte[]{}), (byte) 37, 69) + name
                    + SymbolTable.fourthPart(new String(new byte[]{}), (byte) 37, 68) + type.toString(), e);
        }
    }

    /**
     * Generic erasure lets this throw any throwable unchecked; the RuntimeException return type
     * lets callers write throw rethrow(t) so the compiler sees the path end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Builds the call site at most once per process, through cell 0, and caches either the site or
     * the LinkageError, so a failed link fails every later call the same way.
     */
    private static String decryptSite0(int encodedString, long key) {
        CallSiteLinkage linkage = cells.get(0);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(
                        0,
                        CallSiteLinkage.site(linkHandle(), MethodHandles.lookup(), new String(new byte[]{}), decryptType()),
                        null);
            } catch (LinkageError ex) {
                // The LinkageError is stored rather than thrown here; linkage.get below throws it.
                linkage = CallSiteLinkage.keep(0, null, ex);
            }
        }
        try {
            // invokeExact needs the static types to match the site type (int, long) returning
            // String exactly, which is why the arguments stay primitive and the result is cast to
            // String.
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(encodedString, key);
        } catch (Throwable t) {
            // Exceptions from the decryptor pass through unwrapped.
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Shared by every decryptSite method; the first caller stores the handle in cell 1 and all
     * later callers reuse it.
     */
    private static MethodHandle linkHandle() {
        CallSiteLinkage linkage = cells.get(1);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(
                        1,
                        MethodHandles.lookup().findStatic(
                                ChatListenerRegistry.class,
                                new String(new byte[]{}),
                                bootstrapType()),
                        null);
            } catch (ReflectiveOperationException ex) {
                // Reflective failures are turned into the matching LinkageError, so they can be
                // stored like linkage errors.
                linkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(ex));
            } catch (LinkageError ex) {
                linkage = CallSiteLinkage.keep(1, null, ex);
            }
        }
        // Throws the stored error on every call if the lookup failed.
        return (MethodHandle) linkage.get();
    }

    /**
     * Bootstrap signature (Lookup, String, MethodType) returning Object, matching bootstrap above.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Site signature (int, long) returning String, matching method a and the invokeExact calls.
     */
    private static MethodType decryptType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same scheme as decryptSite0, memoised in cell 2; used for the log prefix in matches.
     */
    private static String decryptSite1(int encodedString, long key) {
        CallSiteLinkage linkage = cells.get(2);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(
                        2,
                        CallSiteLinkage.site(linkHandle(), MethodHandles.lookup(), new String(new byte[]{}), decryptType()),
                        null);
            } catch (LinkageError ex) {
                linkage = CallSiteLinkage.keep(2, null, ex);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(encodedString, key);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 3; supplies the text logged after the loader name when the name check fails.
     */
    private static String decryptSite2(int encodedString, long key) {
        CallSiteLinkage linkage = cells.get(3);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(
                        3,
                        CallSiteLinkage.site(linkHandle(), MethodHandles.lookup(), new String(new byte[]{}), decryptType()),
                        null);
            } catch (LinkageError ex) {
                linkage = CallSiteLinkage.keep(3, null, ex);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(encodedString, key);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 4; its result is the author that matches requires.
     */
    private static String decryptSite3(int encodedString, long key) {
        CallSiteLinkage linkage = cells.get(4);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(
                        4,
                        CallSiteLinkage.site(linkHandle(), MethodHandles.lookup(), new String(new byte[]{}), decryptType()),
                        null);
            } catch (LinkageError ex) {
                linkage = CallSiteLinkage.keep(4, null, ex);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(encodedString, key);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 5; supplies the message logged when the author check fails.
     */
    private static String decryptSite4(int encodedString, long key) {
        CallSiteLinkage linkage = cells.get(5);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(
                        5,
                        CallSiteLinkage.site(linkHandle(), MethodHandles.lookup(), new String(new byte[]{}), decryptType()),
                        null);
            } catch (LinkageError ex) {
                linkage = CallSiteLinkage.keep(5, null, ex);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(encodedString, key);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 6; its result is the only website that matches accepts.
     */
    private static String decryptSite5(int encodedString, long key) {
        CallSiteLinkage linkage = cells.get(6);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(
                        6,
                        CallSiteLinkage.site(linkHandle(), MethodHandles.lookup(), new String(new byte[]{}), decryptType()),
                        null);
            } catch (LinkageError ex) {
                linkage = CallSiteLinkage.keep(6, null, ex);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(encodedString, key);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 7; prefix logged before a website that does not match.
     */
    private static String decryptSite6(int encodedString, long key) {
        CallSiteLinkage linkage = cells.get(7);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(
                        7,
                        CallSiteLinkage.site(linkHandle(), MethodHandles.lookup(), new String(new byte[]{}), decryptType()),
                        null);
            } catch (LinkageError ex) {
                linkage = CallSiteLinkage.keep(7, null, ex);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(encodedString, key);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 8; suffix logged after a website that does not match.
     */
    private static String decryptSite7(int encodedString, long key) {
        CallSiteLinkage linkage = cells.get(8);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(
                        8,
                        CallSiteLinkage.site(linkHandle(), MethodHandles.lookup(), new String(new byte[]{}), decryptType()),
                        null);
            } catch (LinkageError ex) {
                linkage = CallSiteLinkage.keep(8, null, ex);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(encodedString, key);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 9; first fragment of the version text in getSettings.
     */
    private static String decryptSite8(int encodedString, long key) {
        CallSiteLinkage linkage = cells.get(9);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(
                        9,
                        CallSiteLinkage.site(linkHandle(), MethodHandles.lookup(), new String(new byte[]{}), decryptType()),
                        null);
            } catch (LinkageError ex) {
                linkage = CallSiteLinkage.keep(9, null, ex);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(encodedString, key);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 10; second fragment of the version text, placed before the server version.
     */
    private static String decryptSite9(int encodedString, long key) {
        CallSiteLinkage linkage = cells.get(10);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(
                        10,
                        CallSiteLinkage.site(linkHandle(), MethodHandles.lookup(), new String(new byte[]{}), decryptType()),
                        null);
            } catch (LinkageError ex) {
                linkage = CallSiteLinkage.keep(10, null, ex);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(encodedString, key);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Immutable holder of either a linked value or the LinkageError that prevented linking, never
     * used with both set by the code here.
     */
    private static final class CallSiteLinkage {
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * The first writer for a cell wins; a losing thread discards its own holder and returns
         * the stored one, so all threads see the same site or error.
         */
        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        /**
         * Rethrows the cached error each time, so a failed link never retries.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Runs the bootstrap with (lookup, name, type) and rejects a result that is not a CallSite
         * or whose target type differs from arguments[2].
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
         * Requires a bootstrap whose first parameter is Lookup and that takes at least two
         * parameters, then passes its result through an identity handle of type arguments[2],
         * which casts or converts it to that class.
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
         * A cause that is already a LinkageError is returned as is; otherwise the exception class
         * picks IllegalAccessError, NoSuchMethodError or NoSuchFieldError, with
         * IncompatibleClassChangeError as the default.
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
            // The cause is the original cause if there is one, and otherwise the reflective
            // exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Same unchecked rethrow as the outer rethrow, so invokeExact failures reach the caller
         * with their original type.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    static {
        // Assigns every operand before the arrays are sized, and the arrays before initStrings,
        // since initStrings writes into encryptedStrings.
        driverIndex = Long.reverse(-3602879701896396800L);
        errorKeyLow = Integer.reverse(Integer.MIN_VALUE);
        driverKey = Long.reverse(-6077001241763559368L);
        baseTime = Long.reverse(-3602879701896396800L);
        driverMaskHigh = (134217728 >>> 26 | 134217728 << ~26 + 1) & ~0;
        seedLongP = Long.reverse(-6077001241763559368L);
        indexStep = Long.reverse(-3602879701896396800L);
        markerChar = 0 >>> 138 | 0 << -138;
        decryptMask = (24576 >>> 205 | 24576 << -205) & ~0;
        maskLongF = Long.reverse(7325711249291036728L);
        maskIntC = 64 >>> 100 | 64 << ~100 + 1;
        maxPoolMask = Integer.reverse(-1);
        dbNameKey = Long.reverse(7325711249291036728L);
        maskIntB = Integer.reverse(Integer.MIN_VALUE);
        maskIntD = Integer.reverse(-1610612736);
        driverKeyLow = Long.reverse(7325711249291036728L);
        reportKeyLow = Integer.reverse(1610612736);
        replaceFlagD = Integer.reverse(-1);
        maskLongA = Long.reverse(7325711249291036728L);
        separatorKeyLow = 2097152 >>> 149 | 2097152 << ~149 + 1;
        dsClassIndex = 14336 >>> 235 | 14336 << ~235 + 1;
        dbIndex = Long.reverse(7325711249291036728L);
        flagIntI = (536870912 >>> 154 | 536870912 << ~154 + 1) & ~0;
        nameKeyLow = Integer.reverse(-1);
        maskLongC = Long.reverse(7325711249291036728L);
        propIndexD = 1207959552 >>> 123 | 1207959552 << -123;
        headerKeyHigh = Long.reverse(7325711249291036728L);
        flagIntE = 67108864 >>> 26 | 67108864 << ~26 + 1;
        footerKeyHigh = Integer.reverse(1342177280);
        headerKeyLow = Integer.reverse(1342177280);
        // Both arrays come from the same expression, so they have equal length and any index valid
        // in one is valid in the other.
        decryptedCache = new String[footerKeyHigh];
        encryptedStrings = new String[headerKeyLow];
        // Runs last; if it throws, class initialization fails and any later use of this class
        // raises NoClassDefFoundError.
        initStrings();
    }

}

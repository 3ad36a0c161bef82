/*
 * Registers a Velocity command and forwards each invocation and tab-completion to a
 * ChatCommandBase executor, passing the sender, a display name, whether the sender is a player,
 * the alias used and the arguments. Players are named by getUsername; any other sender gets a
 * string decrypted on first use and cached in decodedStrings. That decryption runs through a
 * CallSite that the bootstrap method c builds once and CallSiteLinker keeps in its cells. The
 * static initializer must fill encryptedStrings before suggest or execute is reached for a
 * non-player sender. register and unregister2 both key the command on the executor's label.
 */
package com.prisarel.chat;

import com.velocitypowered.api.command.CommandManager;
import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.command.SimpleCommand;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;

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
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ChatCommand implements PluginLifecycle, SimpleCommand {

    private static long seedB;
    private static long seedA;
    private static long encodedSeedAlt;
    private static long encodedSeed;
    /**
     * Plaintext cache indexed like encryptedStrings; a null slot means a has not yet decrypted
     * that entry.
     */
    private static String[] decodedStrings;
    /**
     * Base64 ciphertexts filled by initStrings; a reads slot index, so index must be below this
     * array's length.
     */
    private static String[] encryptedStrings;
    private static int siteSecondaryIndex;
    private static int sitePrimaryIndex;
    private static int emptyArrayLength;
    private static int encryptedStringCount;
    private static int decodedStringCount;

    static {
        // Java takes int shift distances mod 32, so each shift-or pair is a rotation: 207 mod 32 =
        // 15, and 32768 (2^15) rotated right 15 bits gives 1; & ~0 leaves the value unchanged.
        sitePrimaryIndex = (32768 >>> 207 | 32768 << -207) & ~0;
        seedA = Long.reverse(1323618130923420699L);
        seedB = Long.reverse(-4611686018427387904L);
        encodedSeedAlt = Long.reverse(-3288067887503967205L);
        // Both operands are zero, so this evaluates to 0.
        emptyArrayLength = 0 >>> 53 | 0 << ~53 + 1;
        // 148 mod 32 = 20 and 2097152 is 2^21, so the rotation yields 2, the size of
        // decodedStrings.
        decodedStringCount = (2097152 >>> 148 | 2097152 << -148) & ~0;
        // Reversing the bits of 2^30 gives 2^1, so encryptedStrings also has two slots.
        encryptedStringCount = Integer.reverse(1073741824);
        decodedStrings = new String[decodedStringCount];
        encryptedStrings = new String[encryptedStringCount];
        // Must run after both arrays exist, because it writes into encryptedStrings.
        initStrings();
    }


    private final ProxyServer proxy;
    private final ChatCommandBase<?> executor;

    /**
     * Only stores its arguments; nothing reaches Velocity until register is called.
     */
    public ChatCommand(ProxyServer proxy, ChatCommandBase<?> executor) {
        this.proxy = proxy;
        this.executor = executor;
    }

    @Override
    public void register() {
        CommandManager mgr = this.proxy.getCommandManager();
        // Registers the executor's label and aliases as one command handled by this object; the
        // zero-length array makes toArray allocate a String[] of the right size.
        mgr.register(mgr.metaBuilder(this.executor.getLabel()).aliases(this.executor.getAliases().toArray(new String[emptyArrayLength])).build(), this);
    }


    @Override
    public void unregister2() {
        // Removes the command by the executor's current label, the same key register used.
        this.proxy.getCommandManager().unregister(this.executor.getLabel());
    }

    private static void initStrings() {
        try {
            encodedSeed = -2864518084143187384L;
            // Uses the same xor constant as a, which additionally applies ^ 3 to its key.
            long seed = encodedSeed ^ 0x39b5f7c5ff86281L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{(byte) (21 + 47), (byte) (17 + 52),
                    (byte) (58 + 25), (byte) (15 + 32), (byte) (30 + 37), (byte) (54 + 12), (byte) (53 + 14), 47,
                    (byte) (78 + 2), (byte) (52 + 23), (byte) (16 + 51), (byte) (68 + 15), (byte) (34 + 19),
                    (byte) (60 + 20), (byte) (3 + 94), (byte) (33 + 67), (byte) (50 + 50), (byte) (62 + 43),
                    (byte) (17 + 93), 103}, StandardCharsets.UTF_8));
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[]{68, (byte) (43 + 26), 83}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            // Splits the 64-bit seed into eight key bytes, most significant first: byte 0 is seed
            // >>> 56, and byte idx is shifted to the top and then down, so idx = 1 takes bits
            // 55..48.
            keyBytes[0] = (byte) (int) (seed >>> 56);
            for (int idx = 1; idx < 8; idx++) {
                keyBytes[idx] = (byte) (int) (seed << idx * 8 >>> 56);
            }
            // DESKeySpec uses the first eight bytes of the array as the key material.
            DESKeySpec keySpec = new DESKeySpec(keyBytes);
            SecretKey secretKey = factory.generateSecret(keySpec);
            IvParameterSpec paramSpec = new IvParameterSpec(new byte[8]);
            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init(2, secretKey, paramSpec);
            int l = 1;
            for (int i = 0; i < l; i++) {
                switch (i) {
                    case 0:
                        // Slots 0 and 1 receive the outputs of two different decoders given the
                        // same input and arguments.
                        ChatCommand.encryptedStrings[0] = MuteStringDecoder.decode("\u056e\u054d\u0543\u053f\u0557\u057f\u056a\u0589\u0575\u057a\u054d\u0553", (byte) 114, 67);
                        ChatCommand.encryptedStrings[1] = StringDecoder02.decode("\u056e\u054d\u0543\u053f\u0557\u057f\u056a\u0589\u0575\u057a\u054d\u0553", (byte) 114, 67);
                        break;
                    case 1:
                        ChatCommand.encryptedStrings[0] = CommandStringDecoder.decode("\u0581\u0573\u0562\u05a4\u05a8\u059f\u057e\u0584\u05b0\u058b\u05a0\u05ac\u05ab\u05a4\u058f\u0571\u0597\u05a7\u05b5\u05b1\u05a9\u0584\u0581\u0582", (byte) 114, 70);
                        ChatCommand.encryptedStrings[1] = ErrorMessageDecoder.decode("\u0556\u0571\u0579\u057f\u0558\u057c\u058b\u055d\u056d\u0579\u055d\u057d\u0587\u055d\u058f\u054d\u057d\u0591\u0571\u0588\u0575\u0597\u055e\u055f", (byte) 114, 68);
                        break;
                    case 2:
                        ChatCommand.encryptedStrings[0] = StringDecoder25.decode("\u01d2\u0195\u019b\u01d5\u01d2\u01b6\u01b7\u01d6\u01cf\u01c5\u01dd\u01e2\u01bf\u01c6\u01dc\u01c6\u01e6\u01db\u01e7\u01bb\u01eb\u01f2\u01e2\u01a9\u01dd\u01ca\u01d3\u01ad\u01e5\u01ed\u01b1\u01ce", (byte) 114, 65);
                        break;
                    case 4:
                        ChatCommand.encryptedStrings[0] = StringDecoder27.decode("\u0565\u0584\u056f\u0583\u0554\u0553\u058a\u0546\u055f\u0545\u054e\u0567\u058c\u057a\u0592\u0551\u0574\u056f\u0593\u0573\u058e\u0555\u0596\u0564\u0584\u057a\u0592\u057e\u05a1\u0561\u0594\u0563", (byte) 114, 68);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // Any failure, checked or not, escapes the static initializer, so ChatCommand fails to
            // initialize.
            throw rethrow(thrown);
        }
    }

    @Override
    public List<String> suggest(SimpleCommand.Invocation invocation) {
        CommandSource source = invocation.source();
        boolean player = source instanceof Player;
        // A non-player sender, such as the console, gets a name decrypted through the call site
        // cached in slot 0.
        String sourceName = player ? ((Player)source).getUsername() : linkedDecode(sitePrimaryIndex, seedA ^ seedB);
        String label = invocation.alias();
        String[] arguments = invocation.arguments();
        List<String> completions = this.executor.complete(source, sourceName, player, label, arguments);
        // The executor may return null, so Velocity is handed an empty list instead.
        return completions != null ? completions : Collections.emptyList();
    }

    @Override
    public void execute(SimpleCommand.Invocation invocation) {
        CommandSource source = invocation.source();
        boolean player = source instanceof Player;
        // Same naming rule as suggest, but it resolves through the separately cached call site in
        // slot 2.
        String sourceName = player ? ((Player)source).getUsername() : linkedDecodeAlt(siteSecondaryIndex, encodedSeedAlt);
        String label = invocation.alias();
        String[] arguments = invocation.arguments();
        this.executor.execute(source, sourceName, player, label, arguments);
    }

    // Resolved by name ("a") from the call site bootstrap below; decrypts and caches a string.
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The key only matters on the first call for an index; later calls return the cached
        // string whatever key is passed.
        long seedEnc = key ^ 3L ^ 0x39b5f7c5ff86281L;
        // Decrypts only on a cache miss, so each index pays the cipher setup at most once.
        if (decodedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory factory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{(byte) (47 + 21), (byte) (13 + 56),
                        (byte) (62 + 21), (byte) (43 + 4), (byte) (26 + 41), (byte) (47 + 19), (byte) (30 + 37),
                        (byte) (22 + 25), 80, (byte) (63 + 12), (byte) (15 + 52), (byte) (20 + 63), (byte) (51 + 2),
                        (byte) (46 + 34), (byte) (31 + 66), (byte) (44 + 56), (byte) (92 + 8), (byte) (14 + 91), 110,
                        (byte) (101 + 2)}, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[]{68, (byte) (63 + 6), 83}, StandardCharsets.UTF_8));
            }
            catch (Exception e) {
                // A cipher or key-factory lookup failure is turned into an unchecked exception.
                throw new RuntimeException(StringDecoder10Helper3.decode("\u0124\u0131\u0130\u00f3\u0133\u012f\u012a\u0133\u013e\u012d\u00fa\u012f\u0135\u012f\u0143\u00ff\u0471\u048f\u0494\u0490\u0498\u046a\u0494\u0490\u0495\u047a\u046f\u04a5\u04a6\u04a3\u0492", (byte) 33, 65));
            }
            // Builds the eight key bytes most significant first, exactly as initStrings does.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (seedEnc >>> 56);
            for (int idx = 1; idx < 8; idx++) {
                keyBytes[idx] = (byte) (int) (seedEnc << idx * 8 >>> 56);
            }
            final DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
            final SecretKey secretKey = factory.generateSecret(desKeySpec);
            final IvParameterSpec iv = new IvParameterSpec(new byte[8]);
            cipher.init(2, secretKey, iv);
            // Base64-decodes the stored ciphertext, decrypts it and caches the result as UTF-8
            // text.
            decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }
        return decodedStrings[index];
    }

    // Bootstrap method, resolved by name ("c"); links call sites to the string decryptor.
    private static Object c(final MethodHandles.Lookup lookup, final String methodName, final MethodType methodType) {
        try {
            // Finds the static decryptor by name, resolving the parameter and return types of the
            // descriptor through this class's loader.
            final MethodHandle mhDecode = lookup.findStatic(ChatCommand.class, new String(new byte[] { 97 }, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoder13Helper.decode("\u0530\u0552\u0554\u0534\u0558\u0577\u056f\u0585\u0571\u0540\u057e\u0574\u0582\u057c\u0545\u056a\u058c\u058b\u0583\u0589\u0583\u0558", (byte)76, 70), ChatCommand.class.getClassLoader()));
            // asType adapts the handle to the type the caller asked for; CallSiteLinker.site
            // rejects any site whose target type differs from that request.
            final MethodHandle mhConverted = mhDecode.asType(methodType);
            final CallSite callSite = new MutableCallSite(mhConverted);
            return callSite;
        }
        catch (Exception e) {
            // The message includes the requested name and type, and the original exception is kept
            // as the cause.
            throw new RuntimeException(StringDecoder24.decode("\u04fc\u0509\u0508\u04cb\u050b\u0507\u0502\u050b\u0516\u0505\u04d2\u0507\u050d\u0507\u051b\u04d7\u0849\u0867\u086c\u0868\u0870\u0842\u086c\u0868\u086d\u0852\u0847\u087d\u087e\u087b\u086a\u04f2", (byte)76, 68) + methodName + StringDecoder13Helper.decodeAlt("\u04d3", (byte)76, 67) + methodType.toString(), e);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        // The cast to T is unchecked and erased, so the original throwable propagates unchanged;
        // the RuntimeException return type lets callers write throw rethrow(t).
        throw (T) throwable;
    }

    private static String linkedDecode(int index, long key) {
        // Slot 0 belongs to this method alone: the first caller builds the site, and racing
        // callers end up sharing whichever entry keep stored first.
        AtomicReferenceArray<CallSiteLinker> cells = CallSiteLinker.cells;
        CallSiteLinker linker = cells.get(0);
        if (linker == null) {
            try {
                // c uses the name argument only inside its failure message.
                Object site = CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decodeType());
                linker = CallSiteLinker.keep(0, site, null);
            }
            catch (LinkageError e) {
                // A linkage failure is cached as well, so every later call rethrows the same error
                // instead of retrying.
                linker = CallSiteLinker.keep(0, null, e);
            }
        }
        try {
            MethodHandle handle = ((CallSite)linker.get()).getTarget();
            // invokeExact needs the (int, long)String shape of this call to match the target
            // exactly, which decodeType and the type check in CallSiteLinker.site ensure.
            return (String)handle.invokeExact(index, key);
        }
        catch (Throwable t) {
            // Rethrows without wrapping, including the checked exceptions that a declares.
            throw CallSiteLinker.pass(t);
        }
    }

    private static MethodHandle bootstrapHandle() {
        AtomicReferenceArray<CallSiteLinker> cells = CallSiteLinker.cells;
        // Slot 1 caches the handle for c, which both linked decoders share.
        CallSiteLinker linker = cells.get(1);
        if (linker == null) {
            try {
                MethodHandle mhBootstrap = MethodHandles.lookup().findStatic(ChatCommand.class, "c", bootstrapType());
                linker = CallSiteLinker.keep(1, mhBootstrap, null);
            }
            catch (ReflectiveOperationException e) {
                // A reflective failure is converted to the matching LinkageError so it can be
                // cached like any other link error.
                linker = CallSiteLinker.keep(1, null, CallSiteLinker.failure(e));
            }
            catch (LinkageError e) {
                linker = CallSiteLinker.keep(1, null, e);
            }
        }
        // Throws the cached error if the lookup failed.
        return (MethodHandle)linker.get();
    }

    /**
     * Must match c's signature (Lookup, String, MethodType)Object, or findStatic fails.
     */
    private static MethodType bootstrapType() {
        Class<?>[] params = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, params);
    }

    /**
     * (int, long)String, the signature of a and of both invokeExact calls.
     */
    private static MethodType decodeType() {
        Class<?>[] params = new Class<?>[]{Integer.TYPE, Long.TYPE};
        return MethodType.methodType(String.class, params);
    }

    /**
     * Mirrors linkedDecode but keeps its own call site in slot 2, so the two sites link
     * independently.
     */
    private static String linkedDecodeAlt(int index, long key) {
        AtomicReferenceArray<CallSiteLinker> cells = CallSiteLinker.cells;
        CallSiteLinker linker = cells.get(2);
        if (linker == null) {
            try {
                Object site = CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decodeType());
                linker = CallSiteLinker.keep(2, site, null);
            }
            catch (LinkageError e) {
                linker = CallSiteLinker.keep(2, null, e);
            }
        }
        try {
            MethodHandle handle = ((CallSite)linker.get()).getTarget();
            return (String)handle.invokeExact(index, key);
        }
        catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Holds either a linked value or the LinkageError raised while linking it, in write-once
     * slots.
     */
    private static final class CallSiteLinker {
        /**
         * Slot 0 holds linkedDecode's site, slot 1 the bootstrap handle, and slot 2
         * linkedDecodeAlt's site.
         */
        static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<>(3);
        final Object value;
        final LinkageError error;

        CallSiteLinker(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinker keep(int slot, Object value, LinkageError error) {
            // compareAndSet fills only an empty slot, so the first stored result wins, and reading
            // the slot back returns that winner even to a thread whose own entry was discarded.
            cells.compareAndSet(slot, null, new CallSiteLinker(value, error));
            return cells.get(slot);
        }

        Object get() {
            if (this.error != null) {
                // A cached linkage failure is thrown again on every access.
                throw this.error;
            }
            return this.value;
        }

        static Object site(MethodHandle bootstrap, Object ... args) {
            Object o;
            try {
                // args are the lookup, name and type, passed as c's three parameters.
                Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                MethodHandle target = ((CallSite)result).getTarget();
                // args[2] is the requested MethodType; a target of any other type would make the
                // later invokeExact fail.
                if (!target.type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                o = result;
            }
            catch (Error e) {
                throw e;
            }
            catch (Throwable t) {
                // An Error passes through unchanged; any other throwable is wrapped in
                // BootstrapMethodError.
                throw new BootstrapMethodError(t);
            }
            return o;
        }

        static Object constant(MethodHandle bootstrap, Object ... args) {
            Object o;
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                MethodHandle cast = MethodHandles.identity((Class<?>)args[2]);
                o = cast.invoke(bootstrap.invokeWithArguments(args));
            }
            catch (Error e) {
                throw e;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
            return o;
        }

        static LinkageError failure(ReflectiveOperationException e) {
            // Reuses an existing LinkageError cause; otherwise it picks the error subclass
            // matching the exception type and defaults to IncompatibleClassChangeError.
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError)e.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                error = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(e.getMessage());
            }
            // The cause is the inner cause when there is one, otherwise the exception itself.
            error.initCause(e.getCause() == null ? e : e.getCause());
            return error;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            // Same unchecked throw as rethrow, so the caller sees the original throwable.
            throw (T) throwable;
        }
    }
}

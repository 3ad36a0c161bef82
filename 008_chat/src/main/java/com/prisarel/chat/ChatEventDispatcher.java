/*
 * Sends a chat message event for a public channel in three steps run through a HandlerTracker: it
 * narrows the event's recipients, fires the event through the server's plugin manager (and an
 * optional synchronous consumer), and, unless cancelled, sends the formatted text to every
 * remaining recipient. The tracker labels, permission suffixes and highlight wrappers are not
 * literals; each comes from a callSiteString method. Each such method links a call site once,
 * whose target is the static method "a", which decrypts one entry of encryptedStrings and caches
 * it. The static initializer must fill encryptedStrings before any of these lookups, and
 * CallSiteLinkage keeps each link result or error in a shared atomic array.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.events.VirtualMessageEvent;
import com.prisarel.chat.api.events.internal.MessageEvent;
import com.prisarel.chat.channel.PublicChannel;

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
import java.util.function.Consumer;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.RequiredArgsConstructor;

/**
 * Lombok generates a constructor taking the single final field, so each dispatcher is bound to one
 * plugin instance.
 */
@RequiredArgsConstructor
public class ChatEventDispatcher {

    /**
     * Source of the per-user chat states and of the server whose plugin manager fires the event.
     */
    private final nChat plugin;

    /**
     * Length of the decrypted-string cache; every index passed to "a" must be below it.
     */
    private static int decryptedCacheSize = Integer.reverse(-536870912);
    /**
     * Cache of decrypted text, indexed like encryptedStrings; a null slot means that entry has not
     * been decrypted yet.
     */
    private static String[] decryptedStrings = new String[decryptedCacheSize];

    private static int stringTableSize = 29360128 >>> 22 | 29360128 << -22;
    /**
     * Holds the Base64 cipher texts; it needs at least seven slots because the initializer writes
     * indices 0 through 6.
     */
    private static String[] encryptedStrings = new String[stringTableSize];

    /**
     * These int and long fields are passed unchanged as the (x, y) arguments of the callSiteString
     * methods, which forward them to "a" as its index and raw key.
     */
    private static long cipherKeyA = Long.reverse(-3289127771475434383L);
    private static long cipherKeyB = Long.reverse(-3289127771475434383L);
    private static long cipherKeyC = Long.reverse(-3289127771475434383L);
    private static long cipherKeyD = Long.reverse(-3289127771475434383L);
    private static long cipherSeedA = Long.reverse(-3289127771475434383L);
    /**
     * Assigned only in initStringTable, which XORs it with the same constant that "a" applies to
     * its raw key.
     */
    private static long cipherSeedB;

    private static int siteOffsetA = Integer.reverse(0);
    private static int decryptorMask = (-1 >>> 248 | -1 << ~248 + 1) & ~0;

    private static int siteOffsetB = Integer.reverse(-1610612736);
    private static long maskO = Long.reverse(-3289127771475434383L);

    private static int flagF = (1048576 >>> 211 | 1048576 << -211) & ~0;

    private static int flagH = 3145728 >>> 180 | 3145728 << -180;
    private static int flagP = 3145728 >>> 147 | 3145728 << ~147 + 1;

    private static int flagJ = (131072 >>> 207 | 131072 << -207) & ~0;
    private static long maskK = Long.reverse(-3577358147627146127L);
    private static long maskL = Long.reverse(2017612633061982208L);
    private static int defaultFlag = (0 >>> 129 | 0 << ~129 + 1) & ~0;

    private static int allowFlag = Integer.reverse(Integer.MIN_VALUE);
    private static int denyFlag = Integer.reverse(0);

    private static int maskC = 8 >>> 67 | 8 << ~67 + 1;


    // looked up by name from bootstrapMethod
    private static String a(final int index, final long rawKey) throws InvalidAlgorithmParameterException,
            InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Both XOR constants are fixed, so the same rawKey always yields the same DES key and the
        // same decrypted text for a given index.
        long key = rawKey ^ 0x38L ^ 0x2685b26a6b458988L;

        // Decryption runs only on the first request for an index; later calls return the cached
        // string without touching the cipher.
        if (decryptedStrings[index] == null) {

            Cipher cipher;
            SecretKeyFactory skf;
            try {
                cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
                skf = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // Lookup failures become an unchecked exception, so callers through the call site
                // see a RuntimeException rather than a checked one.
                throw new RuntimeException(StringDecoder15.reveal("", (byte) 44, 69));
            }

            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            // The first line takes the top byte; each loop step shifts byte k to the top and keeps
            // it, so 0x0102030405060708 gives bytes 01, 02, ..., 08 in order.
            for (int k = 1; k < 8; k++) keyBytes[k] = (byte) (key << (k * 8) >>> 56);

            cipher.init(Cipher.DECRYPT_MODE, skf.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The stored text is Base64-decoded first, then decrypted, then read as UTF-8; a null
            // or malformed entry makes this step throw instead of caching.
            decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }

        return decryptedStrings[index];
    }

    static {
        // Runs at class initialization, so encryptedStrings is filled before any static method of
        // this class can read it.
        initStringTable();
    }

    private static void initStringTable() {
        try {
            cipherSeedB = -8203964126434338189L;
            long seed = cipherSeedB ^ 0x2685b26a6b458988L;

            Cipher cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            SecretKeyFactory skf = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));

            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (seed >>> 56);
            // Same big-endian byte split as in "a", applied to the seed.
            for (int k = 1; k < 8; k++) keyBytes[k] = (byte) (seed << (k * 8) >>> 56);

            cipher.init(Cipher.DECRYPT_MODE, skf.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));

            // only the first row is ever filled
            int rows = 1;
            for (int row = 0; row < rows; row++) {
                switch (row) {
                    case 0:
                        encryptedStrings[0] = CipherTextSource.decode("", (byte) 81, 65);
                        encryptedStrings[1] = CipherTextSource.reveal("", (byte) 81, 69);
                        encryptedStrings[2] = EncodedStringSource.decode("", (byte) 81, 65);
                        encryptedStrings[3] = EncodedStringSource.restore("", (byte) 81, 70);
                        encryptedStrings[4] = SecretTableSource.decrypt("", (byte) 81, 66);
                        encryptedStrings[5] = ObscuredTextSource.unmask("", (byte) 81, 68);
                        encryptedStrings[6] = PackedStringSource.decrypt("", (byte) 81, 66);
                        break;
                    case 1:
                        encryptedStrings[0] = HiddenTextSource.unmask("", (byte) 81, 68);
                        encryptedStrings[1] = ScrambledTextSource.reveal("", (byte) 81, 69);
                        encryptedStrings[2] = SealedStringSource.decrypt("", (byte) 81, 66);
                        encryptedStrings[3] = MaskedTextSource.reveal("", (byte) 81, 69);
                        encryptedStrings[4] = CodedStringSource.decrypt("", (byte) 81, 66);
                        encryptedStrings[5] = StringDecoder15.unscramble("", (byte) 81, 67);
                        encryptedStrings[6] = EncryptedTextSource.unscramble("", (byte) 81, 67);
                        break;
                    case 2:
                        encryptedStrings[0] = EncodedStringSource.unmask("", (byte) 81, 68);
                        break;
                    case 4:
                        encryptedStrings[0] = StringVaultSource.decrypt("", (byte) 81, 66);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // Any failure, checked or not, escapes the static initializer unwrapped; the JVM then
            // reports it as an initialization error for this class.
            throw rethrow(thrown);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast is erased, so a checked Throwable is thrown as is without being
        // declared; the RuntimeException return type lets callers write "throw rethrow(...)" so
        // the compiler sees the path end.
        throw (T) thrown;
    }

    // bootstrap: links a call site to the static string decoder "a"
    private static Object bootstrapMethod(MethodHandles.Lookup caller, String name, MethodType type) {
        try {
            // Resolves "a" with a descriptor built at run time, then adapts it with asType to the
            // type the call site requests, so a mismatch fails here rather than at first call.
            return new MutableCallSite(caller
                    .findStatic(ChatEventDispatcher.class, new String(new byte[] {0x61}, StandardCharsets.UTF_8),
                            MethodType.fromMethodDescriptorString(AlderStrings.reveal("", (byte) 96, 69), ChatEventDispatcher.class.getClassLoader()))
                    .asType(type));
        } catch (Exception e) {
            // The message names the requested name and type, and the original failure is kept as
            // the cause.
            throw new RuntimeException(StringDecryptorI.decode("", (byte) 96, 65) + name + FormatStringDecoderE.unmask("", (byte) 96, 68) + type.toString(), e);
        }
    }


    /**
     * The order matters: recipients are set before listeners run, and cancellation is read only
     * after both the listeners and the consumer have finished, so a cancel set in either step
     * stops delivery.
     */
    public void dispatchMessage(final VirtualMessageEvent event,
                                final HandlerTracker handlerTracker,
                                final Consumer<VirtualMessageEvent> syncEventConsumer) {

        final PublicChannel channel = event.getChannel();

        // The predicate is evaluated per player; a player whose chat state has no matcher falls
        // back to defaultFlag, and its result is one of the two fixed flag bits.
        handlerTracker.run(callSiteString0(siteOffsetA, cipherSeedA), () -> ChatMessenger.setEventRecipients((MessageEvent) event, player -> {
            boolean playerFocusedOnChannel = UserChatState.findMatcher(plugin.getUserStates().find(player))
                    .map(matcher -> matcher.matches(channel)).orElse(defaultFlag != 0);
            if (playerFocusedOnChannel) return (denyFlag & 1) != 0;

            // Either of two permissions, each formed by appending a decrypted suffix to the
            // channel's permission node, is enough to pick allowFlag; with neither, denyFlag is
            // returned.
            return player.hasPermission(channel.getPermission() + callSiteString1(siteOffsetB, maskO)) || player.hasPermission(channel.getPermission() + callSiteString2(flagP, cipherKeyC))
                    ? (allowFlag & 1) != 0 : (denyFlag & 1) != 0;
        }));
        // The event is fired synchronously on the caller's thread through the plugin manager, so
        // listeners see the recipient set chosen above.
        handlerTracker.run(callSiteString3(maskC & decryptorMask, cipherKeyB), () -> plugin.getServer().getPluginManager().callEvent(event));
        // A null consumer is allowed and simply skipped.
        if (syncEventConsumer != null) syncEventConsumer.accept(event);
        if (!event.isCancelled()) {
            handlerTracker.run(callSiteString4(flagF, cipherKeyA),
                    () -> {
                        // The format is computed once, so every recipient receives the identical
                        // string.
                        final String format = TextFormatter.format(event.getFormat());
                        event.getRecipients().forEach(p -> {
                            // The wrapper text is added only when both the channel and this event
                            // have highlighting on; otherwise the plain format is sent.
                            p.sendMessage(channel.isHighlight() && event.isHighlight() ? callSiteString5(flagH, cipherKeyD) + format + callSiteString6(flagJ, maskK ^ maskL) : format);
                        });
                    });
        }
    }

    private static String callSiteString0(int x, long y) {
        // Slot 0 of CallSiteLinkage.cells holds this method's linked call site; only the first
        // call (or a race of first calls) links it.
        CallSiteLinkage event = CallSiteLinkage.cells.get(0);
        if (event == null) {
            try {
                MethodHandle mh = bootstrapHandle();
                // The site is checked to have type (int, long) -> String, which invokeExact below
                // requires exactly.
                event = CallSiteLinkage.keep(0, CallSiteLinkage.site(mh, MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError ex) {
                // A link error is stored too, so every later call rethrows the same error instead
                // of retrying.
                event = CallSiteLinkage.keep(0, null, ex);
            }
        }
        Object result = event.get();
        try {
            // Any exception thrown by "a", checked ones included, is rethrown unwrapped through
            // pass.
            return (String) ((CallSite) result).getTarget().invokeExact(x, y);
        } catch (Throwable th) {
            throw CallSiteLinkage.pass(th);
        }
    }

    /**
     * Slot 1 caches the bootstrap handle shared by all seven callSiteString methods, so the lookup
     * happens at most once.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage timer = CallSiteLinkage.cells.get(1);
        if (timer == null) {
            try {
                timer = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(ChatEventDispatcher.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException refx) {
                // Reflection failures are converted to the matching LinkageError so they can be
                // stored and rethrown like link errors.
                timer = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(refx));
            } catch (LinkageError ex) {
                timer = CallSiteLinkage.keep(1, null, ex);
            }
        }
        return (MethodHandle) timer.get();
    }

    /**
     * Matches bootstrapMethod's parameter list: lookup, name and requested type, returning Object.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, new Class<?>[] {MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    /**
     * The single call-site type used by every callSiteString method; it must match the invokeExact
     * arguments (int, long) and the String cast.
     */
    private static MethodType stringSiteType() {
        return MethodType.methodType(String.class, new Class<?>[] {int.class, long.class});
    }

    /**
     * Same lazy link-and-invoke steps as callSiteString0, using slot 2.
     */
    private static String callSiteString1(int x, long y) {
        CallSiteLinkage audit = CallSiteLinkage.cells.get(2);
        if (audit == null) {
            try {
                MethodHandle ph = bootstrapHandle();
                audit = CallSiteLinkage.keep(2, CallSiteLinkage.site(ph, MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError ex) {
                audit = CallSiteLinkage.keep(2, null, ex);
            }
        }
        Object out = audit.get();
        try {
            return (String) ((CallSite) out).getTarget().invokeExact(x, y);
        } catch (Throwable product) {
            throw CallSiteLinkage.pass(product);
        }
    }

    /**
     * Same pattern, using slot 3.
     */
    private static String callSiteString2(int x, long y) {
        CallSiteLinkage detector = CallSiteLinkage.cells.get(3);
        if (detector == null) {
            try {
                MethodHandle initializer = bootstrapHandle();
                detector = CallSiteLinkage.keep(3, CallSiteLinkage.site(initializer, MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError ex) {
                detector = CallSiteLinkage.keep(3, null, ex);
            }
        }
        Object location = detector.get();
        try {
            return (String) ((CallSite) location).getTarget().invokeExact(x, y);
        } catch (Throwable padding) {
            throw CallSiteLinkage.pass(padding);
        }
    }

    /**
     * Same pattern, using slot 4.
     */
    private static String callSiteString3(int x, long y) {
        CallSiteLinkage output = CallSiteLinkage.cells.get(4);
        if (output == null) {
            try {
                MethodHandle notifier = bootstrapHandle();
                output = CallSiteLinkage.keep(4, CallSiteLinkage.site(notifier, MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError ex) {
                output = CallSiteLinkage.keep(4, null, ex);
            }
        }
        Object record = output.get();
        try {
            return (String) ((CallSite) record).getTarget().invokeExact(x, y);
        } catch (Throwable dispatch) {
            throw CallSiteLinkage.pass(dispatch);
        }
    }

    /**
     * Same pattern, using slot 5.
     */
    private static String callSiteString4(int x, long y) {
        CallSiteLinkage operation = CallSiteLinkage.cells.get(5);
        if (operation == null) {
            try {
                MethodHandle tracker = bootstrapHandle();
                operation = CallSiteLinkage.keep(5, CallSiteLinkage.site(tracker, MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError ex) {
                operation = CallSiteLinkage.keep(5, null, ex);
            }
        }
        Object action = operation.get();
        try {
            return (String) ((CallSite) action).getTarget().invokeExact(x, y);
        } catch (Throwable contexts) {
            throw CallSiteLinkage.pass(contexts);
        }
    }

    /**
     * Same pattern, using slot 6.
     */
    private static String callSiteString5(int x, long y) {
        CallSiteLinkage chanel = CallSiteLinkage.cells.get(6);
        if (chanel == null) {
            try {
                MethodHandle event = bootstrapHandle();
                chanel = CallSiteLinkage.keep(6, CallSiteLinkage.site(event, MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError ex) {
                chanel = CallSiteLinkage.keep(6, null, ex);
            }
        }
        Object cap = chanel.get();
        try {
            return (String) ((CallSite) cap).getTarget().invokeExact(x, y);
        } catch (Throwable prefix) {
            throw CallSiteLinkage.pass(prefix);
        }
    }

    /**
     * Same pattern, using slot 7, the last slot of the eight-cell array.
     */
    private static String callSiteString6(int x, long y) {
        CallSiteLinkage format = CallSiteLinkage.cells.get(7);
        if (format == null) {
            try {
                MethodHandle handle = bootstrapHandle();
                format = CallSiteLinkage.keep(7, CallSiteLinkage.site(handle, MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError ex) {
                format = CallSiteLinkage.keep(7, null, ex);
            }
        }
        Object format2 = format.get();
        try {
            return (String) ((CallSite) format2).getTarget().invokeExact(x, y);
        } catch (Throwable suffix) {
            throw CallSiteLinkage.pass(suffix);
        }
    }

    /**
     * An immutable record holding either a linked value or the LinkageError from linking it; get
     * either returns the value or throws the error.
     */
    private static final class CallSiteLinkage {
        /**
         * Eight slots: 0 and 2 to 7 hold the call sites of the seven callSiteString methods, and 1
         * holds the bootstrap handle.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(8);

        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object v, LinkageError e) {
            value = v;
            error = e;
        }

        static CallSiteLinkage keep(int slot, Object v, LinkageError e) {
            // compareAndSet writes only into an empty slot, so concurrent first callers all read
            // back the first record stored and share one call site.
            cells.compareAndSet(slot, null, new CallSiteLinkage(v, e));
            return cells.get(slot);
        }

        Object get() {
            // A stored error is thrown on every access, making a failed link permanent for that
            // slot.
            if (error != null) throw error;
            return value;
        }

        // invokes the bootstrap with (lookup, name, type);
        // the result must be a CallSite whose target matches the declared type
        static Object site(MethodHandle bsm, Object... args) {
            try {
                // The arguments are passed as (lookup, name, type), and args[2] is the type the
                // site must have.
                Object result = bsm.invokeWithArguments(args);
                if (!(result instanceof CallSite)) throw new ClassCastException();
                // Exact type equality is required; a site whose target type differs is rejected
                // even if it could be adapted.
                if (!((CallSite) result).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
                return result;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                // Errors pass through unchanged, while any other failure becomes a
                // BootstrapMethodError with it as the cause.
                throw new BootstrapMethodError(t);
            }
        }

        // the bootstrap must take a Lookup first; the result is converted to the class in args[2]
        static Object constant(MethodHandle bsm, Object... args) {
            try {
                // Requires at least two parameters with a Lookup first, otherwise it fails before
                // invoking.
                if (bsm.type().parameterCount() < 2 || bsm.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                // The bootstrap result is passed through an identity handle of the class in
                // args[2], which casts it or throws if it does not fit.
                return MethodHandles.identity((Class<?>) args[2]).invoke(bsm.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        // maps reflection failures to their LinkageError form
        static LinkageError failure(ReflectiveOperationException e) {
            // A LinkageError already present as the cause is returned directly rather than wrapped
            // again.
            if (e.getCause() instanceof LinkageError) return (LinkageError) e.getCause();
            LinkageError wrapped = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) wrapped = new IllegalAccessError(e.getMessage());
            if (e instanceof NoSuchMethodException) wrapped = new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException) wrapped = new NoSuchFieldError(e.getMessage());
            // The cause is the exception's own cause when it has one, otherwise the exception
            // itself; for example, a NoSuchMethodException without a cause becomes a
            // NoSuchMethodError caused by that exception.
            wrapped.initCause(e.getCause() == null ? e : e.getCause());
            return wrapped;
        }

        // rethrows any throwable without declaring it
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            // Same unchecked rethrow as the outer rethrow, so failures from the call-site target
            // keep their original type.
            throw (T) t;
        }
    }
}

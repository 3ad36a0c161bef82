/*
 * Removes tab-completion suggestions whose first token, lowercased, is in the blocked set. The
 * separator used to split each suggestion is stored encrypted and read through invokeDecrypt,
 * which links a MutableCallSite once via bootstrap and calls its target, the decrypting method a,
 * with an index and a key. a Base64-decodes the entry in encryptedStrings, decrypts it with a key
 * built through DESKeySpec and a zero IV, and caches the text in decryptedStrings. The static
 * initializer must size both arrays before initStrings fills encryptedStrings. CallSiteCache keeps
 * the linked handles, or the linkage error, in two atomic cells so linking is attempted only once.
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
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.server.TabCompleteEvent;

public class TabCompleteFilter
implements ChatHandler {
    /**
     * Both shifts act on zero, so the index is 0, the only slot in the string arrays.
     */
    private static int stringIndex = 0 >>> 18 | 0 << -18;
    private static String[] encryptedStrings;
    private static int firstPartIndex;
    private final Set<String> blocked;
    private static long keySeed;
    private static int removeWithoutParts;
    private static long stringKeyMask;
    private static int decryptedCount;
    private static String[] decryptedStrings;
    private static int encryptedCount;
    private static long stringKey = Long.reverse(-3399687930540639483L);

    TabCompleteFilter(Set<String> blocked) {
        this.blocked = blocked;
    }

    /**
     * LOW priority runs this before NORMAL-priority handlers, and ignoreCancelled skips events
     * that are already cancelled.
     */
    @EventHandler(priority=EventPriority.LOW, ignoreCancelled=true)
    public void onTabComplete(TabCompleteEvent event) {
        // Works on a copy and writes it back with setCompletions, so the event's own list is not
        // changed in place.
        List<String> completions = new ArrayList<>(event.getCompletions());
        // Drops every completion whose first part is blocked
        completions.removeIf(completion -> {
            String[] parts = completion.split(invokeDecrypt(stringIndex, stringKey ^ stringKeyMask));
            if (parts.length > 0) {
                // firstPartIndex is 0, so only the first token is checked; lowercasing with the
                // English locale makes the match case-insensitive as long as blocked holds
                // lowercase entries.
                String first = parts[firstPartIndex].toLowerCase(Locale.ENGLISH);
                return blocked.contains(first);
            }
            // split returns an empty array when a suggestion consists only of separators;
            // removeWithoutParts is 0, so such a suggestion is kept.
            return removeWithoutParts != 0;
        });
        event.setCompletions(completions);
    }

    // Looked up by name from the bootstrap method; decrypts and caches the string at the given index
    private static String a(int n, long l) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // invokeDecrypt passes stringKey ^ stringKeyMask, and the mask is 1, so the two XORs with
        // 1 cancel and the key becomes stringKey XORed with the constant.
        long l2 = l ^ 1L ^ 0x9085A7E5B4A5ED40L;
        // Each index is decrypted only on its first request; later calls return the cached text.
        if (decryptedStrings[n] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            }
            catch (Exception exception) {
                throw new RuntimeException(StringDecoderThirteen.D("", (byte) 47, 68));
            }
            byte[] keyBytes = new byte[8];
            // Splits the long into eight bytes, most significant first: for 0x0102030405060708 the
            // key bytes are 01, 02, through 08.
            keyBytes[0] = (byte)(l2 >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte)(l2 << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE; the IV is eight zero bytes.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            decryptedStrings[n] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[n])), StandardCharsets.UTF_8);
        }
        return decryptedStrings[n];
    }

    /**
     * Sets keySeed and fills encryptedStrings[0], which a decrypts later; the cipher built here is
     * not kept.
     */
    private static void initStrings() {
        try {
            keySeed = -6855447202013672693L;
            long l = keySeed ^ 0x9085A7E5B4A5ED40L;
            Cipher cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(l >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte)(l << i * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The loop runs only for i = 0, so only the case 0 value is stored in the single slot.
            for (int i = 0; i < 1; ++i) {
                switch (i) {
                    case 0: {
                        encryptedStrings[0] = ChatCommands.A("", (byte) 12, 65);
                        break;
                    }
                    case 1: {
                        encryptedStrings[0] = ChatCommands.E("", (byte) 12, 69);
                        break;
                    }
                    case 2: {
                        encryptedStrings[0] = MuteStringDecoder.B("", (byte) 12, 66);
                        break;
                    }
                    case 4: {
                        encryptedStrings[0] = MaskStringDecoder.D("", (byte) 12, 68);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
        catch (Throwable throwable) {
            // rethrow throws the original Throwable unchanged, checked or not; its return type
            // only lets this line be written as a throw.
            throw TabCompleteFilter.rethrow(throwable);
        }
    }

    /**
     * Finds a static method of this class by name and descriptor, adapts it to the requested type
     * and wraps it in a MutableCallSite; a lookup failure becomes a RuntimeException whose message
     * carries the name and type.
     */
    private static Object bootstrap(MethodHandles.Lookup caller, String name, MethodType type) {
        try {
            MutableCallSite callSite = new MutableCallSite(caller.findStatic(TabCompleteFilter.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(ChatMotd.B("", (byte) 113, 66), TabCompleteFilter.class.getClassLoader())).asType(type));
            return callSite;
        }
        catch (Exception e2) {
            throw new RuntimeException(StringDecoderG.F("", (byte) 113, 70) + name + BaseComponentDecoder.F("", (byte) 113, 70) + type.toString(), e2);
        }
    }

    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException rethrow(Throwable throwable) throws E {
        throw (E) throwable;
    }

    /**
     * Cell 0 holds the linked call site; the first call links it through decryptHandle, and a
     * LinkageError is stored so each later call rethrows that same error instead of linking again.
     */
    private static String invokeDecrypt(int n, long l) {
        CallSiteCache linked = CallSiteCache.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(0, CallSiteCache.site(TabCompleteFilter.decryptHandle(), MethodHandles.lookup(), "", TabCompleteFilter.decryptType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteCache.keep(0, null, linkageError);
            }
        }
        try {
            // invokeExact needs the target type to be exactly (int, long)String, which site checks
            // against decryptType when linking.
            return (String)((CallSite)linked.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 1 holds the handle of the bootstrap method; a reflective failure is turned into a
     * LinkageError by failure and cached like any other linkage error.
     */
    private static MethodHandle decryptHandle() {
        CallSiteCache linked = CallSiteCache.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(TabCompleteFilter.class, "", TabCompleteFilter.bootstrapType()), null);
            }
            catch (ReflectiveOperationException reflectiveOperationException) {
                linked = CallSiteCache.keep(1, null, CallSiteCache.failure(reflectiveOperationException));
            }
            catch (LinkageError linkageError) {
                linked = CallSiteCache.keep(1, null, linkageError);
            }
        }
        return (MethodHandle)linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType decryptType() {
        Class<?>[] parameters = new Class[]{Integer.TYPE, Long.TYPE};
        return MethodType.methodType(String.class, parameters);
    }

    static {
        // Both reverses of the minimum value give 1, so stringKeyMask is 1 and both string arrays
        // have length 1; the arrays must exist before initStrings writes to them.
        stringKeyMask = Long.reverse(Long.MIN_VALUE);
        firstPartIndex = (0 >>> 38 | 0 << -38) & ~0;
        removeWithoutParts = (0 >>> 27 | 0 << ~27 + 1) & ~0;
        decryptedCount = Integer.reverse(Integer.MIN_VALUE);
        encryptedCount = Integer.reverse(Integer.MIN_VALUE);
        decryptedStrings = new String[decryptedCount];
        encryptedStrings = new String[encryptedCount];
        TabCompleteFilter.initStrings();
    }

    private static final class CallSiteCache {
        final Object value;
        final LinkageError error;
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(2);

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet stores only the first entry for a cell, so when two threads race both get
         * back the same stored entry.
         */
        static CallSiteCache keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteCache(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Calls the bootstrap handle with args and requires a CallSite whose target type equals
         * args[2], the requested MethodType; Errors pass through and any other Throwable is
         * wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle boot, Object ... args) {
            try {
                Object object = boot.invokeWithArguments(args);
                if (!(object instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)object).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                Object object2 = object;
                return object2;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Requires a hook with at least two parameters and a Lookup first, then returns its result
         * passed through an identity handle of the class in ctx[2].
         */
        static Object constant(MethodHandle hook, Object ... ctx) {
            try {
                if (hook.type().parameterCount() < 2 || hook.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)ctx[2]).invoke(hook.invokeWithArguments(ctx));
            }
            catch (Error x) {
                throw x;
            }
            catch (Throwable x) {
                throw new BootstrapMethodError(x);
            }
        }

        /**
         * Returns the cause when it is already a LinkageError; otherwise maps
         * IllegalAccessException, NoSuchMethodException and NoSuchFieldException to their matching
         * errors and anything else to IncompatibleClassChangeError, keeping the cause, or the
         * exception itself, as the cause.
         */
        static LinkageError failure(ReflectiveOperationException failure) {
            if (failure.getCause() instanceof LinkageError) {
                return (LinkageError)failure.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(failure.getMessage());
            if (failure instanceof IllegalAccessException) {
                error = new IllegalAccessError(failure.getMessage());
            }
            if (failure instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(failure.getMessage());
            }
            if (failure instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(failure.getMessage());
            }
            error.initCause(failure.getCause() == null ? failure : failure.getCause());
            return error;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable error) throws T {
            throw (T) error;
        }
    }
}

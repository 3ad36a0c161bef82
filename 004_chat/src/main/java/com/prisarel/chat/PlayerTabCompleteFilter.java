/*
 * Removes entries from a player's tab-completion list when the typed buffer starts with one stored
 * string and a suggestion's first token either starts with namePrefix set between two characters
 * or is one of knownNames. Both stored strings are held encrypted. Each is fetched through a
 * lazily linked call site whose target is the method a(), which builds a DES key from a long,
 * decrypts a Base64 entry that initStrings() fills during class initialization, and caches the
 * plain text. CallSiteLinker keeps each call site or bootstrap handle, or the LinkageError that
 * linking raised, in a shared array, so every later call reuses the first stored outcome.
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
import java.security.spec.KeySpec;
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

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.server.TabCompleteEvent;

/**
 * Lombok generates a package-private constructor taking the final fields in declared order:
 * namePrefix, then knownNames.
 */
@RequiredArgsConstructor(access = AccessLevel.PACKAGE)
public class PlayerTabCompleteFilter implements ChatModule {

    private final String namePrefix;
    /**
     * Compared with a lowercased token, so entries must be lowercase to ever match.
     */
    private final Set<String> knownNames;

    /**
     * Zero rotated by any count stays 0, and reversing -1 gives all ones, so buildPrefix receives
     * index 0; these field initializers run before the static block.
     */
    private static int prefixIndex = 0 >>> 84 | 0 << ~84 + 1;
    private static int prefixIndexMask = Integer.reverse(-1);
    private static long prefixKey = Long.reverse(-2049975380333607668L);
    private static int separatorIndex;
    private static long separatorKey;
    private static int emptySplitResult;
    private static int commandTokenIndex;
    private static int namespaceStartChar;
    private static int namespaceEndChar;
    private static int removeFlag;
    private static int keepFlag;
    private static int decodedCapacity;
    private static int encodedCapacity;
    private static String[] decodedStrings;
    private static String[] encodedStrings;
    private static long keySeed;

    static {
        // Shift counts use only the low five bits, so this is a rotation: 128 >>> 103 shifts by 7
        // to give 1, and 128 << -103 shifts by 25, which pushes the bit out, so separatorIndex is
        // 1.
        separatorIndex = (128 >>> 103 | 128 << ~103 + 1) & ~0;
        separatorKey = Long.reverse(-2049975380333607668L);
        // emptySplitResult, commandTokenIndex and keepFlag all rotate zero and stay 0.
        emptySplitResult = 0 >>> 171 | 0 << ~171 + 1;
        commandTokenIndex = 0 >>> 195 | 0 << ~195 + 1;
        namespaceStartChar = -1073741813 >>> 94 | -1073741813 << -94;
        namespaceEndChar = Integer.reverse(1543503872);
        // 65536 rotated by 16 gives 1, so removeFlag's low bit is set.
        removeFlag = 65536 >>> 208 | 65536 << ~208 + 1;
        keepFlag = (0 >>> 230 | 0 << ~230 + 1) & ~0;
        // 256 rotated right by 7 gives 2, and reversing 2^30 gives 2, so each string array has two
        // slots.
        decodedCapacity = 256 >>> 103 | 256 << -103;
        encodedCapacity = Integer.reverse(1073741824);
        decodedStrings = new String[decodedCapacity];
        encodedStrings = new String[encodedCapacity];
        // initStrings writes into encodedStrings, so it must run after the arrays above are
        // allocated.
        initStrings();
    }

    /**
     * ignoreCancelled skips events that an earlier listener already cancelled.
     */
    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onTabComplete(TabCompleteEvent event) {
        // Non-player senders, such as the console, keep their full list.
        if (!(event.getSender() instanceof Player)) {
            return;
        }
        List<String> completions = event.getCompletions();
        if (completions.isEmpty()) {
            return;
        }
        String buffer = event.getBuffer();
        // Buffers that don't start with the decrypted slot-0 string leave the completions
        // untouched.
        if (!buffer.startsWith(buildPrefix(prefixIndex & prefixIndexMask, prefixKey))) {
            return;
        }
        // Filters a copy and hands it back through setCompletions instead of editing the list the
        // event returned.
        List<String> filtered = new ArrayList<>(completions);
        filtered.removeIf(completion -> {
            // split treats the decrypted slot-1 string as a regular expression and drops trailing
            // empty parts. A completion made only of separators therefore yields length 0, while
            // an empty completion yields one empty part.
            String[] split = completion.split(buildSplit(separatorIndex, separatorKey));
            if (split.length == 0) {
                // emptySplitResult is 0, so such entries are kept.
                return emptySplitResult != 0;
            }
            // Locale.ENGLISH keeps lowercasing independent of the server's default locale.
            String segment = split[commandTokenIndex].toLowerCase(Locale.ENGLISH);
            if (segment.startsWith((char) namespaceStartChar + namePrefix + (char) namespaceEndChar)
                    || knownNames.contains(segment)) {
                // removeFlag's low bit is 1, so matches are removed; keepFlag's is 0, so all other
                // entries stay.
                return (removeFlag & 1) != 0;
            }
            return (keepFlag & 1) != 0;
        });
        event.setCompletions(filtered);
    }

    // Decrypts and caches the string at the given index; looked up by name from c
    private static String a(int t, long nu) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // XOR with 0 leaves t unchanged, so the slot index is t itself; the key mixes the caller's
        // long with 8 and a fixed constant.
        long key = nu ^ 8L ^ 0xd6515e97503dcf48L;
        int index = t ^ 0;
        // Decrypts a slot only once; later calls return the cached plain string.
        if (decodedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory factory;
            try {
                byte[] cB = {68, 69, 83, 47, 67, 66, 67, 47, 80, 75, 67, 83, 53, 80, 97, 100, 100, 105, 110, 103};
                String cS = new String(cB, StandardCharsets.UTF_8);
                byte[] fB = {68, 69, 83};
                String fS = new String(fB, StandardCharsets.UTF_8);
                cipher = Cipher.getInstance(cS);
                factory = SecretKeyFactory.getInstance(fS);
            } catch (Exception err) {
                throw new RuntimeException(MessageDecoder.decode("\u047e\u048b\u048a\u044d\u048d\u0489\u0484\u048d\u0498\u0487\u0454\u0489\u048f\u0489\u049d\u0459\u07de\u07d2\u07ef\u07e6\u07e3\u07f8\u07e6\u07e5\u07fc\u07dd\u07fc\u07ff\u07f1\u07fc\u07f7", (byte) 34, 68));
            }
            // Unpacks the long big-endian: k[i] is byte i counted from the top, so
            // 0x0102030405060708 gives {1, 2, ..., 8}.
            byte[] k = new byte[8];
            k[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                k[i] = (byte) (key << i * 8 >>> 56);
            }
            KeySpec specKey = new DESKeySpec(k);
            cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(specKey), new IvParameterSpec(new byte[8]));
            // An index outside the two slots throws ArrayIndexOutOfBoundsException before any
            // decryption.
            decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
        }
        return decodedStrings[index];
    }

    private static void initStrings() {
        try {
            keySeed = 3504599979641582031L;
            // Builds the key bytes the same way a() does, but from keySeed.
            long key = keySeed ^ 0xd6515e97503dcf48L;
            Cipher cipher = Cipher.getInstance(new String(new byte[] {68, 69, 83, 47, 67, 66, 67, 47, 80, 75, 67, 83, 53, 80, 97, 100, 100, 105, 110, 103}, StandardCharsets.UTF_8));
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[] {68, 69, 83}, StandardCharsets.UTF_8));
            byte[] k = new byte[8];
            k[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                k[i] = (byte) (key << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(k)), new IvParameterSpec(new byte[8]));
            // With count 1 the loop makes one pass, i = 0, and case 0 fills slots 0 and 1, which
            // a() later decrypts.
            int count = 1;
            for (int i = 0; i < count; i++) {
                switch (i) {
                    case 0:
                        encodedStrings[0] = StringUnscrambler.decode("\u0533\u0530\u0501\u053f\u0544\u0527\u0545\u052e\u0548\u0541\u050b\u0515", (byte) 17, 69);
                        encodedStrings[1] = TextUnmasker.decode("\u0511\u0501\u0500\u0548\u0505\u053d\u0525\u0543\u0546\u0507\u0528\u0515", (byte) 17, 69);
                        break;
                    case 1:
                        encodedStrings[0] = LiteralDecoder.decode("\u045f\u0433\u0422\u0420\u043a\u041d\u0419\u043c\u0434\u0453\u0433\u0430", (byte) 17, 67);
                        encodedStrings[1] = SymbolDecoder.decode("\u0442\u0436\u0415\u045e\u0417\u0430\u0450\u0426\u0435\u045c\u0422\u0430", (byte) 17, 67);
                        break;
                    case 2:
                        encodedStrings[0] = SymbolDecoder.decode("\u044f\u0434\u0423\u0422\u0441\u0452\u0431\u0425\u043e\u042a\u044c\u0455\u0462\u0467\u0457\u0428\u0430\u0462\u043c\u0460\u0472\u0464\u043b\u043c", (byte) 17, 67);
                        break;
                    case 4:
                        encodedStrings[0] = KeyTextDecoder.decode("\u0113\u00f7\u0110\u0119\u0110\u00e9\u00f5\u0115\u00f9\u0120\u00ef\u0115\u0100\u0123\u0120\u0129\u00e9\u0103\u011e\u00ea\u00fc\u00ee\u00fd\u0108\u0128\u011e\u0109\u0108\u012a\u0136\u0110\u00ef", (byte) 17, 66);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable undeclared) {
            // Any Throwable leaves unchanged through rethrow; because this runs from the static
            // block, the JVM wraps a non-Error in ExceptionInInitializerError.
            throw rethrow(undeclared);
        }
    }

    // Bootstrap method for the string call sites; looked up by name from bootstrap()
    private static Object c(MethodHandles.Lookup lookup, String s, MethodType type) {
        try {
            // Builds a MutableCallSite over the static method named by the byte array, typed by
            // the DescriptorDecoder result and adapted with asType to the requested type.
            return new MutableCallSite(lookup.findStatic(PlayerTabCompleteFilter.class,
                    new String(new byte[] {97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(DescriptorDecoder.decode("\u0562\u0584\u0586\u0566\u058a\u05a9\u05a1\u05b7\u05a3\u0572\u05b0\u05a6\u05b4\u05ae\u0577\u059c\u05be\u05bd\u05b5\u05bb\u05b5\u058a", (byte) 126, 69),
                            PlayerTabCompleteFilter.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            // Lookup or conversion failures become a RuntimeException whose message includes the
            // requested name and type.
            throw new RuntimeException(SymbolDecoder.unmask("\u01de\u01eb\u01ea\u01ad\u01ed\u01e9\u01e4\u01ed\u01f8\u01e7\u01b4\u01e9\u01ef\u01e9\u01fd\u01b9\u053e\u0532\u054f\u0546\u0543\u0558\u0546\u0545\u055c\u053d\u055c\u055f\u0551\u055c\u0557\u01d4", (byte) 126, 65) + s
                    + SymbolDecoder.decode("\u0569", (byte) 126, 67)
                    + type.toString(), e);
        }
    }

    /**
     * The unchecked cast lets any Throwable, checked ones included, escape without a throws
     * clause; the RuntimeException return type only lets callers write throw rethrow(x), and the
     * method never returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable failure) throws T {
        throw (T) failure;
    }

    // Resolves a decrypted string through the call site in cell 0
    private static String buildPrefix(int t, long nu) {
        // The first caller links cell 0; later calls reuse what was stored there.
        CallSiteLinker cl = CallSiteLinker.cells.get(0);
        if (cl == null) {
            try {
                cl = CallSiteLinker.keep(0, CallSiteLinker.site(bootstrap(), MethodHandles.lookup(), "\u3e80", callSiteType()), null);
            } catch (LinkageError ok) {
                // A LinkageError is cached in place of the site, so every later call rethrows it
                // from get().
                cl = CallSiteLinker.keep(0, null, ok);
            }
        }
        try {
            // invokeExact needs the exact (int, long) to String shape; site() already checked the
            // target against callSiteType().
            return (String) ((CallSite) cl.get()).getTarget().invokeExact(t, nu);
        } catch (Throwable t1) {
            throw CallSiteLinker.pass(t1);
        }
    }

    private static MethodHandle bootstrap() {
        // Cell 1 caches the handle to c(), shared by both string call sites.
        CallSiteLinker cl = CallSiteLinker.cells.get(1);
        if (cl == null) {
            try {
                cl = CallSiteLinker.keep(1, MethodHandles.lookup().findStatic(PlayerTabCompleteFilter.class, "c", bootstrapType()), null);
            } catch (ReflectiveOperationException failure) {
                // Converts a reflective failure into the matching LinkageError so it can be
                // cached.
                cl = CallSiteLinker.keep(1, null, CallSiteLinker.failure(failure));
            } catch (LinkageError ok) {
                cl = CallSiteLinker.keep(1, null, ok);
            }
        }
        return (MethodHandle) cl.get();
    }

    private static MethodType bootstrapType() {
        // Matches c()'s parameter list and its Object return type.
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType callSiteType() {
        // The (int, long) to String shape shared by buildPrefix, buildSplit and a().
        Class<?> i = Integer.TYPE;
        Class<?> j = Long.TYPE;

        Class<?> s = String.class;
        Class<?>[] ll = new Class[]{i, j};

        return MethodType.methodType(s, ll);
    }

    // Resolves a decrypted string through the call site in cell 2
    private static String buildSplit(int t, long nu) {
        // Mirrors buildPrefix using cell 2; the bootstrap handle is shared, but the call site is
        // separate.
        CallSiteLinker cl = CallSiteLinker.cells.get(2);
        if (cl == null) {
            try {
                cl = CallSiteLinker.keep(2, CallSiteLinker.site(bootstrap(), MethodHandles.lookup(), "\u3e80", callSiteType()), null);
            } catch (LinkageError ok) {
                cl = CallSiteLinker.keep(2, null, ok);
            }
        }
        try {
            return (String) ((CallSite) cl.get()).getTarget().invokeExact(t, nu);
        } catch (Throwable t1) {
            throw CallSiteLinker.pass(t1);
        }
    }

    private static final class CallSiteLinker {

        /**
         * Slot 0 holds the prefix call site, slot 1 the bootstrap handle, and slot 2 the separator
         * call site.
         */
        static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<>(3);

        final Object value;

        /**
         * Set only when linking failed, in which case value is null.
         */
        final LinkageError error;

        CallSiteLinker(Object target, LinkageError failure) {
            value = target;
            error = failure;
        }

        static CallSiteLinker keep(int index, Object target, LinkageError ok) {
            // compareAndSet stores only into an empty slot, so under a race the first holder wins
            // and every caller gets that holder back.
            cells.compareAndSet(index, null, new CallSiteLinker(target, ok));
            return cells.get(index);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... callerInfo) {
            try {
                // callerInfo holds the lookup, name and type as bootstrap arguments; index 2 is
                // the expected MethodType.
                Object callSite = bootstrap.invokeWithArguments(callerInfo);
                if (!(callSite instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // Rejects a target whose type differs, so later invokeExact calls cannot fail on
                // the type.
                if (!((CallSite) callSite).getTarget().type().equals(callerInfo[2])) {
                    throw new WrongMethodTypeException();
                }
                return callSite;
            } catch (Error t) {
                throw t;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... callerInfo) {
            try {
                // The bootstrap must take at least two parameters, with a Lookup first.
                if ((bootstrap.type().parameterCount() < 2)
                        || (bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)) {
                    throw new BootstrapMethodError();
                }
                // Passes the bootstrap's result through an identity handle for the class in
                // callerInfo[2], which converts it to that type or throws.
                return MethodHandles.identity((Class<?>) callerInfo[2]).invoke(bootstrap.invokeWithArguments(callerInfo));
            } catch (Error t) {
                throw t;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(ReflectiveOperationException failure) {
            if (failure.getCause() instanceof LinkageError) {
                return (LinkageError) failure.getCause();
            }
            // Defaults to IncompatibleClassChangeError, then narrows by exception kind. For
            // example, a NoSuchMethodException with no cause becomes a NoSuchMethodError whose
            // cause is that exception.
            LinkageError le = new IncompatibleClassChangeError(failure.getMessage());
            if (failure instanceof IllegalAccessException) {
                le = new IllegalAccessError(failure.getMessage());
            }
            if (failure instanceof NoSuchMethodException) {
                le = new NoSuchMethodError(failure.getMessage());
            }
            if (failure instanceof NoSuchFieldException) {
                le = new NoSuchFieldError(failure.getMessage());
            }
            le.initCause(failure.getCause() == null ? failure : failure.getCause());
            return le;
        }

        /**
         * The same unchecked throw as rethrow, used to pass target failures through.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}

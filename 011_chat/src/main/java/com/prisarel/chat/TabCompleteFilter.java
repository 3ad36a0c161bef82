/*
 * Filters player tab completions: for buffers that start with a decrypted marker string, it copies
 * the suggestion list and removes or keeps each entry based on its first token, the prefix and the
 * names set. Both compared strings are held as Base64 ciphertext in encodedCache and decrypted on
 * first use by a(), reached through call sites that linkCallSite0 and linkCallSite1 build lazily
 * through the bootstrap c. The static initializer must run first, because it sizes both caches and
 * fills encodedCache that a() reads. Built call sites, the bootstrap handle and any link failures
 * are stored in CallSiteLinkage.cells, so each slot is written at most once.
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
import lombok.AllArgsConstructor;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.server.TabCompleteEvent;

/**
 * Lombok generates a package-private constructor taking prefix and names in field declaration
 * order.
 */
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class TabCompleteFilter implements ListenerRegistrar2 {

    private static int cancelPublicMessage;
    private static long privateBaseKey;
    private static int decodedCount;
    private static int encodedCount;
    private static int splitStringId;
    private static int proxyCancelFlag;
    private static int emptyResultFlag;
    private static int nameIndex;
    private static int prefixLeftChar;
    private static long privateCancelFlag;
    private static int proxyFormatFlag;
    private static long publicKey;
    private static long privateFormatFlag;
    private static int privateCancelBit;
    private static long publicFormatEnabled;
    /**
     * Plaintext per index, parallel to encodedCache; a null slot means that index has not been
     * decrypted yet.
     */
    private static String[] decodedCache;
    private static String[] encodedCache;
    private final String prefix;
    /**
     * Lookups use the lowercased first token, so only lowercase entries here can ever match.
     */
    private final Set<String> names;

    static {
        // publicFormatEnabled and privateCancelFlag reverse the same constant, as do publicKey and
        // privateFormatFlag, so both call sites receive an identical key.
        publicFormatEnabled = Long.reverse(7861388262302141594L);
        cancelPublicMessage = 0 >>> 188 | 0 << ~188 + 1;
        // The pattern x >>> n | x << -n rotates right by n mod 32; 2^26 rotated right by 25 gives
        // 2, so decodedCache gets two slots.
        decodedCount = (67108864 >>> 25 | 67108864 << -25) & ~0;
        // 64 rotated right by 101 mod 32 = 5 is also 2, so encodedCache matches decodedCache in
        // length.
        encodedCount = (64 >>> 101 | 64 << ~101 + 1) & ~0;
        splitStringId = (Integer.MIN_VALUE >>> 127 | Integer.MIN_VALUE << ~127 + 1) & ~0;
        publicKey = Long.reverse(-1152921504606846976L);
        proxyCancelFlag = (3801088 >>> 240 | 3801088 << ~240 + 1) & ~0;
        privateCancelFlag = Long.reverse(7861388262302141594L);
        privateFormatFlag = Long.reverse(-1152921504606846976L);
        emptyResultFlag = (0 >>> 129 | 0 << -129) & ~0;
        nameIndex = (0 >>> 32 | 0 << -32) & ~0;
        prefixLeftChar = Integer.reverse(-201326592);
        proxyFormatFlag = Integer.reverse(Integer.MIN_VALUE);
        privateCancelBit = (0 >>> 4 | 0 << ~4 + 1) & ~0;
        decodedCache = new String[decodedCount];
        encodedCache = new String[encodedCount];
        // Must come after both arrays are allocated, since initStrings writes into encodedCache.
        initStrings();
    }

    // Decrypts the encoded string at the given index once and caches the result.
    private static String a(int i, long l) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        Cipher cipher;
        SecretKeyFactory secretKeyFactory;
        // The caller's key is mixed with two constants; the resulting 64-bit seed becomes the
        // cipher key below.
        long seed = l ^ 0xfL ^ 0xf39d2d1ecb25e011L;
        if (decodedCache[i] == null) {
            try {
                cipher = Cipher.getInstance(new String(new byte[] {68, 69, 83, 47, 67, 66, 67, 47, 80, 75, 67, 83, 53, 80, 97, 100, 100, 105, 110, 103}, StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[] {68, 69, 83}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                String message = ExceptionMessages.decode("\u01a6\u01b3\u01b2\u0175\u01b5\u01b1\u01ac\u01b5\u01c0\u01af\u017c\u01b1\u01b7\u01b1\u01c5\u0181\u0506\u04fa\u0517\u050e\u050b\u0520\u050e\u050d\u0524\u0505\u0524\u0527\u0519\u0524\u051f", (byte) 98, 66);
                throw new RuntimeException(message);
            }
            // The key is the seed split big-endian: byte k takes bits 63-8k down to 56-8k, e.g.
            // seed << 8 >>> 56 yields the second-highest byte.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (seed >>> 56);
            int index = 1;
            while (index < 8) {
                keyBytes[index] = (byte) (seed << index * 8 >>> 56);
                ++index;
            }
            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Ciphertext is Base64-decoded, decrypted and read as UTF-8; storing it means later
            // calls with this index skip the cipher work.
            decodedCache[i] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedCache[i])), StandardCharsets.UTF_8);
        }
        return decodedCache[i];
    }

    // Bootstrap that links dynamic string call sites to a(int, long).
    private static Object c(MethodHandles.Lookup lookup, String name, MethodType methodType) {
        try {
            return new MutableCallSite(lookup.findStatic(TabCompleteFilter.class, new String(new byte[] {97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(PermissionStrings.decode("\u0509\u052b\u052d\u050d\u0531\u0550\u0548\u055e\u054a\u0519\u0557\u054d\u055b\u0555\u051e\u0543\u0565\u0564\u055c\u0562\u055c\u0531", (byte) 100, 67), TabCompleteFilter.class.getClassLoader())).asType(methodType));
        } catch (Exception e) {
            String message = ItemStrings.decode("\u01aa\u01b7\u01b6\u0179\u01b9\u01b5\u01b0\u01b9\u01c4\u01b3\u0180\u01b5\u01bb\u01b5\u01c9\u0185\u050a\u04fe\u051b\u0512\u050f\u0524\u0512\u0511\u0528\u0509\u0528\u052b\u051d\u0528\u0523\u01a0", (byte) 100, 65) + name + StringCipher.decode("\u0181", (byte) 100, 66) + methodType.toString();
            throw new RuntimeException(message, e);
        }
    }

    private static void initStrings() {
        try {
            SecretKeyFactory secretKeyFactory;
            byte[] keyBytes;
            Cipher cipher;
            // The seed derivation mirrors a(), so a() reproduces it when its key argument XOR 0xf
            // equals this base key.
            privateBaseKey = 6427639391174432950L;
            long seed = privateBaseKey ^ 0xf39d2d1ecb25e011L;
            cipher = Cipher.getInstance(new String(new byte[] {68, 69, 83, 47, 67, 66, 67, 47, 80, 75, 67, 83, 53, 80, 97, 100, 100, 105, 110, 103}, StandardCharsets.UTF_8));
            secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[] {68, 69, 83}, StandardCharsets.UTF_8));
            keyBytes = new byte[8];
            keyBytes[0] = (byte) (seed >>> 56);
            int i = 1;
            while (i < 8) {
                keyBytes[i] = (byte) (seed << i * 8 >>> 56);
                ++i;
            }
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int count = 1;
            int index = 0;
            while (index < count) {
                switch (index) {
                    case 0: {
                        // Slot 0 feeds the buffer check and slot 1 the completion split.
                        encodedCache[0] = ErrorStrings.decode("\u03fb\u041e\u03fc\u0433\u03e7\u0416\u0416\u0412\u03f6\u040f\u0439\u0400", (byte) 1, 67);
                        encodedCache[1] = ExceptionMessages2.decode("\u050d\u0533\u050c\u0507\u052d\u0532\u0528\u050c\u053e\u04fd\u0536\u0505", (byte) 1, 70);
                        break;
                    }
                    case 1: {
                        encodedCache[0] = ExceptionMessages2.decrypt("\u03f0\u0400\u0414\u0415\u0423\u03f3\u0403\u0405\u0416\u0415\u0425\u0400", (byte) 1, 67);
                        encodedCache[1] = ChannelStrings.decode("\u041a\u040f\u040b\u03eb\u0402\u0429\u0433\u03f5\u03f0\u041a\u0439\u0400", (byte) 1, 68);
                        break;
                    }
                    case 2: {
                        encodedCache[0] = ItemStrings.decode("\u00d0\u00d5\u00ba\u00d4\u00f7\u00b7\u00d8\u00f1\u00ef\u00e0\u00be\u00f1\u00da\u00e0\u00c1\u00e9\u00df\u00da\u00fd\u00fc\u010b\u00ea\u0101\u00ce\u010b\u0106\u00ca\u00fd\u00d1\u0102\u0116\u00ef", (byte) 1, 65);
                        break;
                    }
                    case 4: {
                        encodedCache[0] = MessageStrings.decode("\u00b5\u00b5\u00b7\u00f1\u00e8\u00ff\u00ce\u00b9\u00fa\u00cb\u00d9\u00c1\u00c6\u00f9\u0103\u00fa\u0102\u00cb\u00f5\u00cd\u00cd\u010d\u00d4\u00d5", (byte) 1, 65);
                        break;
                    }
                }
                ++index;
            }
            return;
        } catch (Throwable throwable) {
            // Any failure, including checked crypto exceptions, escapes unchanged via rethrow$ and
            // aborts class initialization.
            throw TabCompleteFilter.rethrow$(throwable);
        }
    }

    /**
     * Runs early at LOW priority and skips events another listener has already cancelled.
     */
    @EventHandler(priority=EventPriority.LOW, ignoreCancelled=true)
    public void onTabComplete(TabCompleteEvent tabCompleteEvent) {
        if (!(tabCompleteEvent.getSender() instanceof Player)) {
            return;
        }
        // An empty suggestion list has nothing to filter.
        if (tabCompleteEvent.getCompletions().isEmpty()) {
            return;
        }
        // cancelPublicMessage is 0 rotated, which stays 0, so this compares against decrypted slot
        // 0; other buffers pass through untouched.
        if (!tabCompleteEvent.getBuffer().startsWith(TabCompleteFilter.linkCallSite0(cancelPublicMessage, privateCancelFlag ^ privateFormatFlag))) {
            return;
        }
        // Filtering works on a copy, and the result replaces the event's whole list through
        // setCompletions.
        ArrayList<String> arrayList = new ArrayList<String>(tabCompleteEvent.getCompletions());
        arrayList.removeIf(completion -> {
            // splitStringId is Integer.MIN_VALUE rotated right by 127 mod 32 = 31, which gives 1,
            // so the decrypted slot 1 is used as the split regex.
            String[] parts = completion.split(TabCompleteFilter.linkCallSite1(splitStringId, publicFormatEnabled ^ publicKey));
            // String.split returns an empty array only when the completion consists entirely of
            // separator matches; emptyResultFlag is 0, so such entries are kept.
            if (parts.length == 0) {
                return emptyResultFlag != 0;
            }
            // nameIndex rotates 0 and stays 0, so the first token is used; Locale.ENGLISH keeps
            // lowercasing independent of the server's default locale.
            String first = parts[nameIndex].toLowerCase(Locale.ENGLISH);
            // Integer.reverse(Integer.MIN_VALUE) is 1 and privateCancelBit is 0, so a token that
            // starts with prefix between the two delimiter chars, or is in names, is removed,
            // while every other entry is kept.
            return !first.startsWith((char) prefixLeftChar + prefix + (char) proxyCancelFlag) && !this.names.contains(first) ? (privateCancelBit & 1) != 0 : (proxyFormatFlag & 1) != 0;
        });
        tabCompleteEvent.setCompletions(arrayList);
    }

    /**
     * The unchecked cast to T lets checked throwables leave without a throws clause; the return
     * type only lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable throwable) throws T {
        throw (T) throwable;
    }

    /**
     * Call site for slot 0: built once and cached in cells[0]; a LinkageError is cached too, so
     * later calls rethrow it instead of retrying.
     */
    private static String linkCallSite0(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(TabCompleteFilter.linkHandle(), MethodHandles.lookup(), "\u3e80", TabCompleteFilter.callSiteType()), null);
            } catch (LinkageError linkageError) {
                linked = CallSiteLinkage.keep(0, null, linkageError);
            }
        }
        try {
            // invokeExact needs the target type to be exactly (int, long)String, which
            // callSiteType supplies and site() verifies.
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Resolves the bootstrap method c once and caches the handle in cells[1] for both call sites.
     */
    private static MethodHandle linkHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(TabCompleteFilter.class, "c", TabCompleteFilter.bootstrapType()), null);
            } catch (ReflectiveOperationException reflectiveOperationException) {
                // Reflective failures are turned into the matching LinkageError so the cached
                // outcome has a single error type.
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(reflectiveOperationException));
            } catch (LinkageError linkageError) {
                linked = CallSiteLinkage.keep(1, null, linkageError);
            }
        }
        return (MethodHandle)linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] classArray = new Class[] {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, classArray);
    }

    private static MethodType callSiteType() {
        Class<?>[] classArray = new Class[] {Integer.TYPE, Long.TYPE};
        return MethodType.methodType(String.class, classArray);
    }

    /**
     * Same lazy-link pattern as linkCallSite0, using cells[2] for the split-pattern string.
     */
    private static String linkCallSite1(int n, long l) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(TabCompleteFilter.linkHandle(), MethodHandles.lookup(), "\u3e80", TabCompleteFilter.callSiteType()), null);
            } catch (LinkageError linkageError) {
                linked = CallSiteLinkage.keep(2, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(n, l);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Holds either a linked value or the LinkageError from linking, so a failure is remembered as
     * firmly as a success.
     */
    private static final class CallSiteLinkage {
        final Object value;
        final LinkageError error;
        static final AtomicReferenceArray<CallSiteLinkage> cells;

        CallSiteLinkage(Object object, LinkageError linkageError) {
            this.value = object;
            this.error = linkageError;
        }

        /**
         * compareAndSet keeps only the first result stored; a racing thread gets back the stored
         * entry instead of its own.
         */
        static CallSiteLinkage keep(int n, Object object, LinkageError linkageError) {
            cells.compareAndSet(n, null, new CallSiteLinkage(object, linkageError));
            return cells.get(n);
        }

        /**
         * A stored error is rethrown on every access.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Runs a bootstrap handle with (lookup, name, type) and checks the result is a CallSite
         * whose target type equals the requested type at index 2; non-Error failures become
         * BootstrapMethodError.
         */
        static Object site(MethodHandle methodHandle, Object ... objectArray) {
            try {
                Object object = methodHandle.invokeWithArguments(objectArray);
                if (!(object instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)object).getTarget().type().equals(objectArray[2])) {
                    throw new WrongMethodTypeException();
                }
                return object;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Requires a bootstrap taking a Lookup first and at least two parameters, then passes its
         * result through identity of the class at index 2, which checks it against that class.
         */
        static Object constant(MethodHandle methodHandle, Object ... objectArray) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)objectArray[2]).invoke(methodHandle.invokeWithArguments(objectArray));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * A LinkageError cause is reused as is; otherwise the exception type picks
         * IllegalAccessError, NoSuchMethodError, NoSuchFieldError or IncompatibleClassChangeError,
         * with the original cause attached.
         */
        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError)reflectiveOperationException.getCause();
            }
            LinkageError linkageError = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
            if (reflectiveOperationException instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(reflectiveOperationException.getMessage());
            }
            linkageError.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
            return linkageError;
        }

        /**
         * Same unchecked-rethrow trick as rethrow$, used by the link methods to pass target
         * exceptions through.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }

        static {
            // Three slots: call site 0, the bootstrap handle, and call site 1 in cells[2].
            cells = new AtomicReferenceArray<>(3);
        }
    }
}

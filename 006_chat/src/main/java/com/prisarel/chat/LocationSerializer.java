/*
 * Converts a Bukkit Location to Base64 text and back by running the shared LocationCodec over
 * in-memory data streams, and turns IOExceptions into RuntimeExceptions. Their messages are held
 * encrypted in encodedStrings. On the error paths, decryptSiteOne or decryptSiteTwo link a
 * MutableCallSite through bootstrap method c to method a, which decrypts one entry and keeps the
 * text in decodedStrings. CallSiteLinkage stores each link result once, including a failure. The
 * static block must size both arrays before initEncodedStrings fills them.
 */
package com.prisarel.chat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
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
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.Location;

public class LocationSerializer {

    private static long keySeed;
    private static long keyThird;
    private static long keyFourth;
    private static long keyFirst;
    private static long keySecond;

    private static String[] encodedStrings;
    private static String[] decodedStrings;

    private static final LocationCodec locationIo;

    private static int decryptMask;
    private static int closeIndexB;
    private static int errorKeyLow;
    private static int driverIndex;
    private static int indexStep;
    private static int driverMaskHigh;
    private static int initialIndex;
    private static int seedLongP;
    private static int markerChar;

    private static int decodedStrings2;

    private static int encodedCount;
    private static int decodedCount;

    static {
        // Every index field set to Integer.reverse(0) or to a shifted 0 ends up 0. So the close
        // checks in encodeLocation and decodeLocation read element 0 of a one-element list, which
        // is the stream itself, and the close always runs.
        initialIndex = Integer.reverse(0);
        closeIndexB = Integer.reverse(0);
        decodedStrings2 = 0 >>> 163 | 0 << -163;
        driverIndex = (0 >>> 191 | 0 << ~191 + 1) & ~0;
        errorKeyLow = Integer.reverse(0);
        // encodeLocation passes keyFirst ^ keySecond to a as its key. keyThird and keyFourth come
        // from the same two constants, so decodeLocation passes the same value.
        keyFirst = Long.reverse(-1000520247716426104L);
        keySecond = Long.reverse(-9079256848778919936L);
        driverMaskHigh = 0 >>> 71 | 0 << -71;
        seedLongP = Integer.reverse(0);
        indexStep = Integer.reverse(0);
        markerChar = Integer.reverse(0);
        // Integer.reverse(Integer.MIN_VALUE) moves the top bit to bit 0, giving 1, the entry index
        // decodeLocation asks for; errorKeyLow is 0 for encodeLocation.
        decryptMask = Integer.reverse(Integer.MIN_VALUE);
        keyThird = Long.reverse(-1000520247716426104L);
        keyFourth = Long.reverse(-9079256848778919936L);
        // Integer.reverse(1 << 30) gives 1 << 1 = 2. For encodedCount, 1 << 29 >>> 60 shifts by 60
        // & 31 = 28, giving 2. ~60 + 1 is -60, a left shift by 4 that pushes the bit past bit 31
        // to 0. The OR is 2, so both arrays hold indexes 0 and 1.
        decodedCount = Integer.reverse(1073741824);
        encodedCount = (536870912 >>> 60 | 536870912 << ~60 + 1) & ~0;
        // Both arrays must exist before initEncodedStrings writes into encodedStrings and before a
        // reads either one.
        decodedStrings = new String[decodedCount];
        encodedStrings = new String[encodedCount];
        initEncodedStrings();
        locationIo = new LocationCodec();
    }

    // Decrypts the entry at the given index on first use and caches it.
    private static String a(int decodedCount, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's key is XORed with 0x41 and a fixed mask to form the DES key material. Only
        // the key that an entry was encrypted for gives its text; any other key throws or gives
        // different bytes.
        long i = key ^ 0x41L ^ 0xc2ca5cb0fa96c8c9L;
        // Decryption runs only while the slot is empty; later calls return the stored text.
        if (decodedStrings[decodedCount] == null) {
            Cipher cipher;
            SecretKeyFactory secretKeyFactory;
            DESKeySpec desKeySpec;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{(byte) (32 + 36), (byte) (14 + 55), 83, 47,
                        (byte) (17 + 50), (byte) (29 + 37), (byte) (27 + 40), (byte) (32 + 15), (byte) (48 + 32),
                        (byte) (24 + 51), (byte) (4 + 63), (byte) (72 + 11), (byte) (35 + 18), (byte) (78 + 2),
                        (byte) (90 + 7), (byte) (77 + 23), (byte) (83 + 17), (byte) (80 + 25), (byte) (72 + 38),
                        (byte) (88 + 15)}, StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory
                        .getInstance(new String(new byte[]{68, 69, (byte) (21 + 62)}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // A missing cipher or key factory becomes a RuntimeException with a message
                // produced by CipherErrorText.
                throw new RuntimeException(
                        CipherErrorText.decode("\u0565\u0572\u0571\u0534\u0574\u0570\u056b\u0574\u057f\u056e\u053b\u0570\u0576\u0570\u0584\u0540\u08cd\u08da\u08c7\u08ce\u08be\u08d1\u08cf\u08cf\u08db",
                                (byte) 111, 67));
            }
            byte[] bArr = new byte[8];
            // Splits i into eight bytes, most significant first: bArr[k] is (i << 8k) >>> 56, the
            // k-th byte from the top. For i = 0x0102030405060708 the array is 01 02 03 04 05 06 07
            // 08.
            int i2 = 56;
            bArr[0] = (byte) (int) (i >>> i2);
            for (int i3 = 1; i3 < 8; i3++) {
                bArr[i3] = (byte) (int) ((i << (i3 * 8)) >>> i2);
            }
            desKeySpec = new DESKeySpec(bArr);
            // Mode 2 is Cipher.DECRYPT_MODE. The IV is eight zero bytes, the same IV
            // initEncodedStrings uses.
            cipher.init(2, secretKeyFactory.generateSecret(desKeySpec),
                    new IvParameterSpec(new byte[8]));
            // The entry is Base64 text; it is decoded, decrypted, read as UTF-8 and stored at the
            // same index.
            decodedStrings[decodedCount] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[decodedCount])),
                    StandardCharsets.UTF_8);
        }
        return decodedStrings[decodedCount];
    }

    // Bootstrap for the string call sites; links them to the static method a.
    private static Object c(MethodHandles.Lookup lookup,
                            String str,
                            MethodType methodType) {
        try {
            // Finds a static method of this class through the given lookup, using a descriptor
            // decoded by LinkText and resolved with this class's loader, then adapts it with
            // asType to the call site's type. A type that cannot be adapted throws
            // WrongMethodTypeException, which lands in the catch below.
            return new MutableCallSite(lookup.findStatic(LocationSerializer.class, new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(
                            LinkText.decode("\u040d\u042f\u0431\u0411\u0435\u0454\u044c\u0462\u044e\u041d\u045b\u0451\u045f\u0459\u0422\u0447\u0469\u0468\u0460\u0466\u0460\u0435",
                                    (byte) 16, 67),
                            LocationSerializer.class.getClassLoader()))
                    .asType(methodType));
        } catch (Exception e) {
            // The message includes the requested name and type; str is used nowhere else.
            throw new RuntimeException(
                    LinkText.decodeMessage("\u0448\u0455\u0454\u0417\u0457\u0453\u044e\u0457\u0462\u0451\u041e\u0453\u0459\u0453\u0467\u0423\u07b0\u07bd\u07aa\u07b1\u07a1\u07b4\u07b2\u07b2\u07be\u0438",
                            (byte) 16, 68) + str + SeparatorText.decode("\u0506", (byte) 16, 70)
                            + methodType.toString(),
                    e);
        }
    }

    /**
     * Returns null for null input. Otherwise it Base64-decodes the string's UTF-8 bytes and has
     * locationIo read a Location from them. The decoder throws IllegalArgumentException for
     * malformed input, and this method does not catch it.
     */
    public static Location decodeLocation(String encodedLocation) {
        try {
            if (encodedLocation == null) {
                return null;
            }

            byte[] decodedData = Base64.getDecoder().decode(encodedLocation.getBytes(StandardCharsets.UTF_8));
            ByteArrayInputStream bais = new ByteArrayInputStream(decodedData);
            Location location;
            try {
                DataInputStream dis = new DataInputStream(bais);
                try {
                    location = locationIo.readLocation(dis);
                } catch (Throwable e) {
                    // A read failure closes the data stream before the original throwable is
                    // rethrown; the success path closes it just below.
                    if (Collections.singletonList(dis).get(indexStep) != null) {
                        dis.close();
                    }
                    throw e;
                }
                if (Collections.singletonList(dis).get(driverMaskHigh) != null) {
                    dis.close();
                }
            } catch (Throwable e) {
                if (Collections.singletonList(bais).get(markerChar) != null) {
                    bais.close();
                }
                throw e;
            }
            if (Collections.singletonList(bais).get(seedLongP) != null) {
                bais.close();
            }
            return location;
        } catch (IOException e) {
            // An IOException from reading or closing is wrapped with a message that decryptSiteOne
            // decrypts from entry 1.
            throw new RuntimeException(decryptSiteOne(LocationSerializer.decryptMask, LocationSerializer.keyThird ^ LocationSerializer.keyFourth), e);
        }
    }

    private static void initEncodedStrings() {
        try {
            // The key is formed from keySeed exactly as a forms it from its argument, and a
            // decrypting cipher is then set up with it.
            LocationSerializer.keySeed = 1257456736240842831L;
            long i = keySeed ^ 0xc2ca5cb0fa96c8c9L;
            Cipher cipher = Cipher
                    .getInstance(new String(new byte[]{(byte) (6 + 62), (byte) (7 + 62),
                            (byte) (11 + 72), (byte) (32 + 15), (byte) (15 + 52), (byte) (51 + 15), (byte) (61 + 6),
                            (byte) (24 + 23), (byte) (72 + 8), (byte) (23 + 52), 67, (byte) (66 + 17), (byte) (4 + 49),
                            (byte) (53 + 27), (byte) (76 + 21), (byte) (61 + 39), (byte) (69 + 31), (byte) (65 + 40), 110,
                            (byte) (22 + 81)}, StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory
                    .getInstance(new String(new byte[]{68, (byte) (13 + 56), 83}, StandardCharsets.UTF_8));
            byte[] bArr = new byte[8];
            bArr[0] = (byte) (int) (i >>> 56);
            for (int i2 = 1; i2 < 8; i2++) {
                bArr[i2] = (byte) (int) ((i << (i2 * 8)) >>> 56);
            }
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(bArr)),

                    new IvParameterSpec(new byte[8]));

            // With call at 1 the loop makes one pass, with j2 = 0. That pass stores entry 0, read
            // on encodeLocation's error path, and entry 1, read on decodeLocation's; both stay
            // Base64 text until a decrypts them.
            int call = 1;
            int j2 = 0;
            while (j2 < call) {
                switch (j2) {
                    case 0:
                        encodedStrings[0] = WriteErrorText.decode("\u050b\u0506\u0508\u04f8\u0534\u0533\u0537\u0519\u04fb\u053a\u04fc\u0533\u0502\u053c\u050f\u050f\u0524\u053b\u0543\u0519\u0537\u0536\u0543\u054a\u0520\u0519\u052d\u0531\u0522\u0544\u051e\u0540\u0556\u0557\u054f\u0549\u0534\u0530\u054d\u054c\u0531\u0556\u051b\u0525",
                                (byte) 1, 70);
                        encodedStrings[1] = ReadErrorText.decode("\u0406\u0401\u0403\u03f3\u042f\u042e\u0432\u0414\u03f6\u0435\u03f8\u0407\u03ef\u040f\u0413\u0416\u0417\u0440\u0424\u03fb\u0420\u0437\u0407\u041d\u041a\u0440\u0441\u0428\u042d\u0426\u042b\u040d\u0428\u0443\u040b\u042a\u0428\u0445\u0451\u0433\u045a\u042b\u042b\u0420",
                                (byte) 1, 67);
                        break;
                    case 1:
                        encodedStrings[0] = FallbackWriteErrorText.decode("\u050b\u0506\u0508\u04f8\u0534\u0533\u0537\u0519\u04fb\u053a\u04fc\u0533\u0502\u053c\u050f\u050f\u0524\u053b\u0543\u0519\u0537\u0536\u0543\u054a\u0520\u0519\u052d\u0531\u0522\u0544\u051e\u0540\u0514\u0548\u054e\u050f\u0512\u0531\u054e\u0546\u0519\u055d\u0534\u0525",
                                (byte) 1, 70);
                        encodedStrings[1] = FallbackReadErrorText.decode("\u00cf\u00ca\u00cc\u00bc\u00f8\u00f7\u00fb\u00dd\u00bf\u00fe\u00c1\u00d0\u00b8\u00d8\u00dc\u00df\u00e0\u0109\u00ed\u00c4\u00e9\u0100\u00d0\u00e6\u00e3\u0109\u010a\u00f1\u00f6\u00ef\u00f4\u00d6\u010a\u0119\u00fb\u00f2\u011e\u00f6\u00dd\u011f\u0103\u00fc\u00f0\u00e9",
                                (byte) 1, 66);
                        break;
                    case 2:
                        encodedStrings[0] = LinkText.decodeEntry("\u00fa\u00c8\u00ea\u00f8\u00d3\u00d2\u00ec\u00ea\u00ce\u0100\u00f1\u00f5\u00f0\u00c3\u00db\u00fa\u00c0\u0109\u00db\u010a\u00f7\u010d\u00d4\u00d5",
                                (byte) 1, 65);
                        break;
                    case 4:
                        encodedStrings[0] = SpareEntryText.decode("\u00b8\u00f1\u00d2\u00f7\u00cf\u00fc\u00d0\u00bd\u00cb\u00cf\u00d8\u00c9",
                                (byte) 1, 66);
                        break;
                    default:
                        break;
                }
                ++j2;
            }
        } catch (Throwable delegate$module$exception$) {
            // Any throwable leaves unchanged. When class initialisation fails with a non-Error,
            // the JVM reports it as ExceptionInInitializerError.
            throw rethrow(delegate$module$exception$);
        }
    }

    public static LocationCodec getLocationIo() {
        return locationIo;
    }

    /**
     * Writes the location through locationIo into memory and returns the bytes as Base64 text.
     * DataOutputStream writes straight through to baos, so the text built before dos is closed
     * already holds every byte.
     */
    public static String encodeLocation(Location location) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            String encoded;
            try {
                DataOutputStream dos = new DataOutputStream(baos);
                try {
                    locationIo.writeLocation(location, dos);
                    encoded = new String(Base64.getEncoder().encode(baos.toByteArray()), StandardCharsets.UTF_8);
                } catch (Throwable e) {
                    if (Collections.singletonList(dos).get(decodedStrings2) != null) {
                        dos.close();
                    }
                    throw e;
                }
                if (Collections.singletonList(dos).get(initialIndex) != null) {
                    dos.close();
                }
            } catch (Throwable e) {
                if (Collections.singletonList(baos).get(driverIndex) != null) {
                    baos.close();
                }
                throw e;
            }
            if (Collections.singletonList(baos).get(closeIndexB) != null) {
                baos.close();
            }
            return encoded;
        } catch (IOException e) {
            // The wrapping message comes from entry 0, decrypted through decryptSiteTwo.
            throw new RuntimeException(decryptSiteTwo(LocationSerializer.errorKeyLow, LocationSerializer.keyFirst ^ LocationSerializer.keySecond), e);
        }
    }

    /**
     * The cast to T is erased, so even a checked throwable leaves unchanged without being
     * declared. The RuntimeException return type only lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable delegate$module$exception$) throws T {
        throw (T) delegate$module$exception$;
    }

    /**
     * Uses cell 0. The first call links a call site by running bootstrap c with type (int, long)
     * -> String and stores it. If linking fails, the LinkageError is stored instead and is
     * rethrown on every later call.
     */
    private static String decryptSiteOne(int decodedCount, long key) {
        int site = 0;
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(site);
        if (linkage == null) {
            try {
                Object callSite = CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType());
                linkage = CallSiteLinkage.keep(site, callSite, null);
            } catch (LinkageError linkageError) {
                linkage = CallSiteLinkage.keep(site, null, linkageError);
            }
        }

        try {
            // invokeExact needs the call's static type to be exactly (int, long)String, which the
            // cast and the int and long arguments provide; site already checked that the target
            // has that type.
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(decodedCount, key);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Uses cell 1 to find c once. ReflectiveOperationExceptions are turned into LinkageErrors by
     * failure and stored, so later calls rethrow them.
     */
    private static MethodHandle bootstrapHandle() {
        int site = 1;
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(site);
        if (linkage == null) {
            try {
                Object handle =
                        MethodHandles.lookup().findStatic(LocationSerializer.class, "c", bootstrapType());
                linkage = CallSiteLinkage.keep(site, handle, null);
            } catch (ReflectiveOperationException reflectiveOperationException) {
                linkage = CallSiteLinkage.keep(site, null,
                    CallSiteLinkage.failure(reflectiveOperationException));
            } catch (LinkageError linkageError) {
                linkage = CallSiteLinkage.keep(site, null, linkageError);
            }
        }
        return (MethodHandle) linkage.get();
    }

    /**
     * Matches c's signature: (Lookup, String, MethodType) returning Object.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = new Class<?>[]{
            MethodHandles.Lookup.class,
            String.class,
            MethodType.class
        };
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Matches a's signature: (int, long) returning String.
     */
    private static MethodType decryptType() {
        Class<?>[] parameters = new Class<?>[]{
            Integer.TYPE,
            Long.TYPE
        };
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same as decryptSiteOne but with its own cell 2, so each site links once on its own while
     * both share the bootstrap handle in cell 1.
     */
    private static String decryptSiteTwo(int decodedCount, long key) {
        int site = 2;
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(site);
        if (linkage == null) {
            try {
                Object callSite = CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType());
                linkage = CallSiteLinkage.keep(site, callSite, null);
            } catch (LinkageError linkageError) {
                linkage = CallSiteLinkage.keep(site, null, linkageError);
            }
        }

        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(decodedCount, key);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    // Lazily linked call sites and handles, one cell per site.
    private static final class CallSiteLinkage {
        /**
         * Cells 0 and 2 hold call sites, and cell 1 holds the bootstrap handle.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<CallSiteLinkage>(3);

        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object object, LinkageError linkageError) {
            this.value = object;
            this.error = linkageError;
        }

        /**
         * compareAndSet only fills an empty cell. If another thread stored first, its entry wins
         * and is returned, so every caller sees one result per site.
         */
        static CallSiteLinkage keep(int site, Object object, LinkageError linkageError) {
            CallSiteLinkage value = new CallSiteLinkage(object, linkageError);
            cells.compareAndSet(site, null, value);
            return cells.get(site);
        }

        /**
         * A stored error is thrown on every call; no new link is attempted.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * args holds the lookup, name and expected MethodType, and args[2] is that type. The
         * bootstrap result must be a CallSite whose target has exactly that type. Errors pass
         * through, and any other throwable is wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                CallSite callSite = (CallSite) result;
                if (!callSite.getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Requires at least two bootstrap parameters with Lookup first. The result then goes
         * through an identity handle for the Class in args[2], so a value not convertible to that
         * type raises an exception that ends up as BootstrapMethodError.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                Object result = bootstrap.invokeWithArguments(args);
                Class<?> type = (Class<?>) args[2];
                MethodHandle identity = MethodHandles.identity(type);
                return identity.invoke(result);
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * A cause that is already a LinkageError is returned as it is. Otherwise the exception
         * type picks the error: NoSuchMethodException "x" becomes NoSuchMethodError "x" with the
         * exception as its cause, and unmatched types give IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException exception) {
            if (exception.getCause() instanceof LinkageError) {
                return (LinkageError) exception.getCause();
            }
            LinkageError linkageError = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(exception.getMessage());
            }
            if (exception instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(exception.getMessage());
            }
            if (exception instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(exception.getMessage());
            }
            linkageError.initCause(exception.getCause() == null ? exception : exception.getCause());
            return linkageError;
        }

        /**
         * Rethrows without declaring, as rethrow does above.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}

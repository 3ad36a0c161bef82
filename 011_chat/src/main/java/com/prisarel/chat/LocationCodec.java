/*
 * Turns a Bukkit Location into a Base64 string and back by running one shared LocationSerializer
 * over Data streams on an in-memory byte buffer: encode2 writes and then Base64-encodes, and
 * decode3 Base64-decodes and then reads. An IOException on either path becomes a RuntimeException
 * whose message is decrypted on demand. The message helpers link a call site once, through the
 * bootstrap method c, to a(int, long), which decrypts one Base64 entry of encryptedStrings with a
 * DES key and caches it in decodedStrings. The static block must set the seeds, indices and the
 * encrypted table before the serializer is created.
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
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.Location;

public class LocationCodec {
    /**
     * One serializer instance is shared by every encode and decode call.
     */
    private static final LocationSerializer serializer;
    private static long desKeySeed;
    /**
     * The A and B seeds are XORed together to form the key argument passed to a, which XORs it
     * again with fixed constants.
     */
    private static long decodeSeedA;
    private static long decodeSeedB;
    private static long encodeSeedA;
    private static long encodeSeedB;
    /**
     * Parallel tables indexed by the same n: encrypted Base64 input here and the cached plain
     * result in decodedStrings.
     */
    private static String[] encryptedStrings;
    private static String[] decodedStrings;
    private static int encodedStringCount;
    private static int encryptedStringCount;
    /**
     * All of these indices are 0 except decodeDecryptIndex, which is 1.
     */
    private static int encodeDecryptIndex;
    private static int encodeInnerIndex;
    private static int encodeOuterIndex;
    private static int encodeInnerErrorIndex;
    private static int encodeOuterErrorIndex;
    private static int decodeInnerIndex;
    private static int decodeOuterIndex;
    private static int decodeInnerErrorIndex;
    private static int decodeOuterErrorIndex;
    private static int decodeDecryptIndex;

    public static LocationSerializer getSerializer() {
        return serializer;
    }

    public static Location decode3(String string) {
        try {
            Location location;
            DataInputStream stream2;
            // A null string yields a null Location before any decoding is attempted.
            if (string == null) {
                return null;
            }
            // A malformed Base64 string throws IllegalArgumentException here, which is not an
            // IOException and so escapes unwrapped.
            byte[] byArray = Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8));
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byArray);
            try {
                stream2 = new DataInputStream(byteArrayInputStream);
                try {
                    location = serializer.read(stream2);
                } catch (Throwable throwable) {
                    // With the index set to 0, get returns the stream itself, so this is a plain
                    // null test; the stream is closed on failure and the original throwable is
                    // rethrown.
                    if (Collections.singletonList(stream2).get(decodeInnerErrorIndex) != null) {
                        stream2.close();
                    }
                    throw throwable;
                }
                // On success the inner stream is closed first, then the byte stream below,
                // matching try-with-resources order.
                if (Collections.singletonList(stream2).get(decodeInnerIndex) != null) {
                    stream2.close();
                }
            } catch (Throwable throwable) {
                if (Collections.singletonList(byteArrayInputStream).get(decodeOuterErrorIndex) != null) {
                    byteArrayInputStream.close();
                }
                throw throwable;
            }
            if (Collections.singletonList(byteArrayInputStream).get(decodeOuterIndex) != null) {
                byteArrayInputStream.close();
            }
            return location;
        } catch (IOException iOException) {
            // Only read and close failures reach here; the message comes from table slot 1 via
            // decodeErrorMessage.
            throw new RuntimeException(decodeErrorMessage(decodeDecryptIndex, decodeSeedA ^ decodeSeedB), iOException);
        }
    }

    // Bootstrap method of the string call sites; resolves a(int, long) by name.
    private static Object c(MethodHandles.Lookup lookup, String string, MethodType methodType) {
        // Invoked with the lookup, the call-site name and the requested type; the name is used
        // only in the failure message.
        try {
            MethodHandles.Lookup lookup2 = lookup;
            Class<LocationCodec> clazz = LocationCodec.class;
            String string2 = new String(new byte[]{97}, StandardCharsets.UTF_8);
            // The target's descriptor comes from HelpStrings.reveal and is parsed against this
            // class's loader.
            MethodType methodType2 = MethodType.fromMethodDescriptorString(HelpStrings.reveal("\u051d\u053f\u0541\u0521\u0545\u0564\u055c\u0572\u055e\u052d\u056b\u0561\u056f\u0569\u0532\u0557\u0579\u0578\u0570\u0576\u0570\u0545", (byte) 57, 70), LocationCodec.class.getClassLoader());
            // asType adapts the found handle to the requested type, so a type mismatch fails here
            // rather than at call time.
            return new MutableCallSite(lookup2.findStatic(clazz, string2, methodType2).asType(methodType));
        } catch (Exception exception) {
            // Any lookup or adaptation failure is wrapped, with the requested name and type
            // appended to the message.
            throw new RuntimeException(StringDecoderB.decode("\u04c3\u04d0\u04cf\u0492\u04d2\u04ce\u04c9\u04d2\u04dd\u04cc\u0499\u04ce\u04d4\u04ce\u04e2\u049e\u080b\u0811\u0831\u082f\u083b\u0808\u0834\u083a\u0821\u080d\u04b4", (byte) 57, 67) + string + StringDecoderI.decode("\u049a", (byte) 57, 67) + methodType.toString(), exception);
        }
    }

    private static void initStrings() {
        try {
            desKeySeed = 8870543918373315932L;
            // The same constant is XORed back into the key in a, so both places derive their keys
            // from this seed pattern.
            long l = desKeySeed ^ 0x537002066AB95BC0L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{(byte) (25 + 43), (byte) (58 + 11),
                    (byte) (74 + 9), (byte) (40 + 7), (byte) (54 + 13), (byte) (9 + 57), (byte) (49 + 18),
                    (byte) (37 + 10), (byte) (26 + 54), (byte) (28 + 47), (byte) (32 + 35), (byte) (12 + 71), 53,
                    (byte) (42 + 38), (byte) (59 + 38), 100, (byte) (36 + 64), (byte) (81 + 24), (byte) (26 + 84),
                    (byte) (43 + 60)}, StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{68, 69, (byte) (74 + 9)}, StandardCharsets.UTF_8));
            // Splits l into 8 big-endian bytes, each being (l << 8i) >>> 56; for l =
            // 0x0102030405060708, byte 0 is 0x01 and byte 7 is 0x08.
            byte[] byArray = new byte[8];
            byArray[0] = (byte) (l >>> 56);
            for (int i = 1; i < 8; ++i) {
                byArray[i] = (byte) (l << i * 8 >>> 56);
            }
            DESKeySpec dESKeySpec = new DESKeySpec(byArray);
            SecretKey secretKey = secretKeyFactory.generateSecret(dESKeySpec);
            // Mode 2 is Cipher.DECRYPT_MODE, with an all-zero 8-byte IV.
            cipher.init(2, secretKey, new IvParameterSpec(new byte[8]));
            int count = 1;
            for (int i2 = 0; i2 < count; ++i2) {
                switch (i2) {
                    case 0: {
                        // Fills both table slots that a later decrypts; the slot numbers are the
                        // indices the error paths pass.
                        encryptedStrings[0] = StringDecoderC2.unscramble("\u010e\u010a\u0122\u00f5\u0136\u011c\u0101\u00fd\u011b\u0117\u0137\u0147\u011a\u0116\u0124\u013e\u0130\u010f\u0145\u010a\u0147\u012b\u012c\u012a\u0145\u0159\u0113\u0126\u0125\u0151\u012e\u0130\u011f\u0117\u013b\u0153\u015f\u0124\u014f\u0150\u0149\u013c\u013e\u012f", (byte) 36, 66);
                        encryptedStrings[1] = ErrorMessageDecoder.decrypt("\u0468\u0464\u047c\u044f\u0490\u0476\u045b\u0457\u0475\u0471\u048e\u0465\u049f\u047b\u0473\u0480\u049b\u047b\u0478\u048b\u04a2\u0481\u04aa\u0488\u04a1\u04a6\u04ad\u0493\u048c\u048b\u04a2\u0483\u04b3\u0490\u047a\u048d\u049b\u0490\u0492\u04a1\u04b7\u04a3\u047f\u0489", (byte) 36, 68);
                        break;
                    }
                    case 1: {
                        encryptedStrings[0] = StringDecoderC2.decode("\u0468\u0464\u047c\u044f\u0490\u0476\u045b\u0457\u0475\u0471\u0491\u04a1\u0474\u0470\u047e\u0498\u048a\u0469\u049f\u0464\u04a1\u0485\u0486\u0484\u049f\u04b3\u046d\u0480\u047f\u04ab\u0488\u048a\u0486\u0475\u04a7\u0492\u04b0\u048f\u04ac\u0493\u04b1\u048c\u04a0\u0489", (byte) 36, 67);
                        encryptedStrings[1] = StringDecoderC.unmask("\u010e\u010a\u0122\u00f5\u0136\u011c\u0101\u00fd\u011b\u0117\u0134\u010b\u0145\u0121\u0119\u0126\u0141\u0121\u011e\u0131\u0148\u0127\u0150\u012e\u0147\u014c\u0153\u0139\u0132\u0131\u0148\u0129\u011a\u012b\u0162\u0164\u0120\u012f\u0153\u0126\u0151\u0127\u0158\u012f", (byte) 36, 65);
                        break;
                    }
                    case 2: {
                        encryptedStrings[0] = StringDecoderC2.deobfuscate("\u0534\u0532\u0539\u0554\u0531\u0529\u055c\u054b\u0535\u054c\u053f\u0528", (byte) 36, 69);
                        break;
                    }
                    case 4: {
                        encryptedStrings[0] = StringDecoder06.reveal("\u0536\u0536\u0525\u055c\u052b\u0553\u052a\u0532\u052e\u055b\u0560\u0544\u0552\u052e\u0521\u0533\u0542\u051c\u053a\u054b\u054a\u0546\u0533\u0534", (byte) 36, 70);
                        break;
                    }
                    default:
                        break;
                }
            }
        } catch (Throwable throwable) {
            // Rethrows the original throwable unchanged, checked or not, so a failure here aborts
            // class initialization.
            throw rethrow(throwable);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 caches the handle to c, so the reflective lookup runs at most once.
        CallSiteLinker object = CallSiteLinker.cells.get(1);
        if (object == null) {
            try {
                object = CallSiteLinker.keep(1, MethodHandles.lookup().findStatic(LocationCodec.class, "c", LocationCodec.bootstrapType()), null);
            }
            catch (ReflectiveOperationException reflectiveOperationException) {
                // A reflective failure is turned into a LinkageError and stored, so every later
                // call rethrows the same error instead of retrying.
                object = CallSiteLinker.keep(1, null, CallSiteLinker.failure(reflectiveOperationException));
            }
            catch (LinkageError linkageError) {
                object = CallSiteLinker.keep(1, null, linkageError);
            }
        }
        // get throws the stored error if linking failed.
        return (MethodHandle)object.get();
    }

    private static MethodType bootstrapType() {
        // Matches c's signature: (Lookup, String, MethodType) returning Object.
        return MethodType.methodType(Object.class, new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    private static MethodType decryptType() {
        // Matches a's signature (int, long) returning String, which invokeExact in the message
        // helpers relies on.
        return MethodType.methodType(String.class, new Class[]{Integer.TYPE, Long.TYPE});
    }

    public static String encode2(Location location) {
        try {
            DataOutputStream stream2;
            String string;
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            try {
                stream2 = new DataOutputStream(byteArrayOutputStream);
                try {
                    serializer.write(location, stream2);
                    // DataOutputStream passes each write straight to the byte buffer, so
                    // toByteArray already holds every written byte before close.
                    string = new String(Base64.getEncoder().encode(byteArrayOutputStream.toByteArray()), StandardCharsets.UTF_8);
                } catch (Throwable throwable) {
                    if (Collections.singletonList(stream2).get(encodeInnerErrorIndex) != null) {
                        stream2.close();
                    }
                    throw throwable;
                }
                if (Collections.singletonList(stream2).get(encodeInnerIndex) != null) {
                    stream2.close();
                }
            } catch (Throwable throwable) {
                if (Collections.singletonList(byteArrayOutputStream).get(encodeOuterErrorIndex) != null) {
                    byteArrayOutputStream.close();
                }
                throw throwable;
            }
            if (Collections.singletonList(byteArrayOutputStream).get(encodeOuterIndex) != null) {
                byteArrayOutputStream.close();
            }
            return string;
        } catch (IOException iOException) {
            // Encoding failures take their message from table slot 0.
            throw new RuntimeException(encodeErrorMessage(encodeDecryptIndex, encodeSeedA ^ encodeSeedB), iOException);
        }
    }

    // Decrypts the string stored at the given index once and caches it; resolved by name from c.
    private static String a(int n, long l) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Callers pass seedA ^ seedB; XORing with these two constants yields the 64-bit value that
        // becomes the DES key bytes.
        long l2 = l ^ 0x4AL ^ 0x537002066AB95BC0L;
        // Only the first call for an index decrypts; later calls return the cached string.
        if (decodedStrings[n] == null) {
            long l3;
            Cipher cipher;
            SecretKeyFactory secretKeyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{(byte) (3 + 65), (byte) (66 + 3), (byte) (57 + 26),
                        (byte) (3 + 44), (byte) (63 + 4), (byte) (38 + 28), (byte) (62 + 5), (byte) (46 + 1),
                        (byte) (69 + 11), (byte) (52 + 23), 67, (byte) (3 + 80), (byte) (45 + 8), 80, (byte) (46 + 51),
                        (byte) (52 + 48), (byte) (47 + 53), (byte) (8 + 97), (byte) (58 + 52), (byte) (65 + 38)}, StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{68, 69, 83}, StandardCharsets.UTF_8));
            } catch (Exception exception) {
                // Failing to obtain the cipher or key factory is reported as an unchecked
                // exception.
                throw new RuntimeException(ErrorMessageDecoder.decode("\u0466\u0473\u0472\u0435\u0475\u0471\u046c\u0475\u0480\u046f\u043c\u0471\u0477\u0471\u0485\u0441\u07ae\u07b4\u07d4\u07d2\u07de\u07ab\u07d7\u07dd\u07c4\u07b0", (byte) 26, 67));
            }
            byte[] byArray = new byte[8];
            byArray[0] = (byte)(l2 >>> 56);
            for (l3 = 1L; l3 < 8L; ++l3) {
                // (l3 << 3) equals l3 * 8, the same big-endian byte split used in initStrings.
                byArray[(int)l3] = (byte)(l2 << ((int)l3 << 3) >>> 56);
            }
            DESKeySpec dESKeySpec = new DESKeySpec(byArray);
            SecretKey secretKey = secretKeyFactory.generateSecret(dESKeySpec);
            cipher.init(2, secretKey, new IvParameterSpec(new byte[8]));
            // The table entry is Base64-decoded, decrypted and read as UTF-8; bad padding or block
            // size surfaces as the declared checked exceptions.
            decodedStrings[n] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[n])), StandardCharsets.UTF_8);
        }
        return decodedStrings[n];
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        // The unchecked generic cast lets a checked throwable leave a method that does not declare
        // it.
        throw (T) throwable;
    }

    // Decrypts a string constant through a lazily linked call site.
    private static String decodeErrorMessage(int index, long key) {
        // Cell 0 holds this helper's call site, linked on first use.
        CallSiteLinker linked = CallSiteLinker.cells.get(0);
        if (linked == null) {
            try {
                // Links through c with the type (int, long) String; the name argument appears only
                // in c's failure message.
                linked = CallSiteLinker.keep(0, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
            } catch (LinkageError error) {
                // A linking failure is cached, so later calls rethrow it through get.
                linked = CallSiteLinker.keep(0, null, error);
            }
        }
        try {
            // invokeExact requires the target to be exactly (int, long) String, which site already
            // checked.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            // Whatever the decryption throws is passed on unchanged rather than wrapped.
            throw CallSiteLinker.pass(thrown);
        }
    }

    // Decrypts a string constant through a lazily linked call site.
    private static String encodeErrorMessage(int index, long key) {
        // Uses its own cell 2, separate from the decode helper, while both share the bootstrap
        // handle in cell 1.
        CallSiteLinker linked = CallSiteLinker.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(2, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    static {
        // Index 0 makes each singletonList(...).get call return its single element; any other
        // value would throw IndexOutOfBoundsException.
        encodeOuterIndex = 0;
        encodeInnerIndex = 0;
        encodeInnerErrorIndex = 0;
        encodeOuterErrorIndex = 0;
        encodeDecryptIndex = 0;
        // The encode and decode seeds are the same pair, so both error paths derive the same key
        // and differ only in the table index.
        encodeSeedA = Long.reverse(4225824268061071582L);
        encodeSeedB = Long.reverse(5908722711110090752L);
        decodeInnerIndex = 0;
        decodeOuterIndex = 0;
        decodeInnerErrorIndex = 0;
        decodeOuterErrorIndex = 0;
        // Selects the second table slot for decode failures.
        decodeDecryptIndex = 1;
        decodeSeedA = Long.reverse(4225824268061071582L);
        decodeSeedB = Long.reverse(5908722711110090752L);
        encodedStringCount = 2;
        encryptedStringCount = 2;
        // The tables must exist before initStrings writes into them, or it would fail with a
        // NullPointerException.
        decodedStrings = new String[encodedStringCount];
        encryptedStrings = new String[encryptedStringCount];
        LocationCodec.initStrings();
        // Created last, after the string tables, so any failure in initStrings leaves the
        // serializer unset.
        serializer = new LocationSerializer();
    }

    /**
     * Holds one linking result, either a value or the LinkageError that prevented it, in one of
     * three shared atomic cells.
     */
    private static final class CallSiteLinker {
        /**
         * Cell 0 holds the decode message site, cell 1 the bootstrap handle, and cell 2 the encode
         * message site.
         */
        static final AtomicReferenceArray<CallSiteLinker> cells;
        final Object value;
        final LinkageError error;

        CallSiteLinker(Object object, LinkageError linkageError) {
            this.value = object;
            this.error = linkageError;
        }

        static CallSiteLinker keep(int n, Object object, LinkageError linkageError) {
            // compareAndSet only fills an empty cell, so under a race the first stored result wins
            // and every caller gets that one.
            cells.compareAndSet(n, null, new CallSiteLinker(object, linkageError));
            return cells.get(n);
        }

        Object get() {
            if (this.error != null) {
                // A stored error is thrown again on every access.
                throw this.error;
            } else {
                return this.value;
            }
        }

        static Object site(MethodHandle methodHandle, Object ... objectArray) {
            try {
                // Calls the bootstrap with (lookup, name, type) and requires a CallSite whose
                // target type equals the requested type in objectArray[2].
                Object object = methodHandle.invokeWithArguments(objectArray);
                if (!(object instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) object).getTarget().type().equals(objectArray[2])) {
                    throw new WrongMethodTypeException();
                }
                return object;
            } catch (Error error) {
                // Errors pass through as they are, and any other throwable is wrapped in
                // BootstrapMethodError.
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle methodHandle, Object ... objectArray) {
            try {
                // Demands a handle with at least two parameters, the first being Lookup, then
                // casts its result to the Class in objectArray[2] through an identity handle.
                if (methodHandle.type().parameterCount() < 2
                        || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class) objectArray[2]).invoke(methodHandle.invokeWithArguments(objectArray));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            LinkageError linkageError;
            // A LinkageError cause is reused directly; otherwise IllegalAccess, NoSuchMethod and
            // NoSuchField exceptions map to the matching Error and anything else becomes
            // IncompatibleClassChangeError.
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                linkageError = (LinkageError) reflectiveOperationException.getCause();
            } else {
                linkageError = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
                if (reflectiveOperationException instanceof IllegalAccessException) {
                    linkageError = new IllegalAccessError(reflectiveOperationException.getMessage());
                }
                if (reflectiveOperationException instanceof NoSuchMethodException) {
                    linkageError = new NoSuchMethodError(reflectiveOperationException.getMessage());
                }
                if (reflectiveOperationException instanceof NoSuchFieldException) {
                    linkageError = new NoSuchFieldError(reflectiveOperationException.getMessage());
                }
                // The cause is the original exception's cause when it has one, otherwise the
                // exception itself.
                linkageError.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
            }
            return linkageError;
        }

        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }

        static {
            cells = new AtomicReferenceArray(3);
        }
    }
}

/*
 * Sends chat text to a Bukkit player's action bar through the Spigot API, and checks at
 * construction that the needed player methods exist. A static initializer sizes two string tables
 * and fills the encrypted one; the constructor resolves method names through two
 * invokedynamic-style call sites that call the static method a. Method a decrypts a table entry
 * with DES and caches the plaintext. CallSiteLinkage stores each linked call site or its linkage
 * error in a shared atomic array, so linking happens once per site and a failure is rethrown on
 * every later call.
 */
package com.prisarel.chat;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.Array;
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

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.entity.Player;

public class ActionBarSender implements MessageSender {

    /**
     * Plaintext cache indexed like encodedStrings; a null slot means that entry has not been
     * decrypted yet.
     */
    private static String[] decodedStrings;
    private static int encodedStringCount;
    private static int noArgCount;
    private static int nameIndex;
    private static long nameMask;
    private static int firstArgIndex;
    private static int arrayLength;
    private static int classArgCount;
    private static long cipherKey;
    private static long nameKey;
    private static long methodMask;
    /**
     * Both shift counts reduce to 0 mod 32, so this evaluates to 0, the table slot for the first
     * method name.
     */
    private static int zeroIndex = 0 >>> 187 | 0 << ~187 + 1;
    private static int decodedStringCount;
    /**
     * Base64 ciphertexts, filled once by initEncodedStrings and only read afterwards.
     */
    private static String[] encodedStrings;
    private static int secondArgIndex;
    private static long methodKey = Long.reverse(3993108662508165704L);

    static {
        methodMask = Long.reverse(-8214565720323784704L);
        noArgCount = Integer.reverse(0);
        // Shifts use count mod 32: MIN_VALUE >>> 31 is 1 and MIN_VALUE << 1 overflows to 0, so
        // nameIndex is 1.
        nameIndex = (Integer.MIN_VALUE >>> 191 | Integer.MIN_VALUE << -191) & ~0;
        nameKey = Long.reverse(3993108662508165704L);
        nameMask = Long.reverse(-8214565720323784704L);
        // 160 and -160 are both 0 mod 32, so this is 2 | 2 = 2, the parameter count of the Spigot
        // send method.
        classArgCount = (2 >>> 160 | 2 << ~160 + 1) & ~0;
        firstArgIndex = Integer.reverse(0);
        // 16 >>> 4 is 1 and 16 << 28 overflows to 0, so the second parameter goes in slot 1.
        secondArgIndex = 16 >>> 196 | 16 << -196;
        arrayLength = Integer.reverse(0);
        // 8 >>> 2 is 2 and 8 << 30 overflows to 0, giving a cache of 2 entries; the next line
        // likewise gives 2 encrypted entries.
        decodedStringCount = (8 >>> 130 | 8 << ~130 + 1) & ~0;
        encodedStringCount = (134217728 >>> 26 | 134217728 << -26) & ~0;
        decodedStrings = new String[decodedStringCount];
        encodedStrings = new String[encodedStringCount];
        // Must run after both arrays are allocated, because it writes into encodedStrings.
        initEncodedStrings();
    }

    // Looked up by its name "a" from bootstrap; decrypts and caches one entry of encodedStrings.
    private static String a(int stringIndex, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The key passed in is XORed with two constants to give the 64-bit DES key, so callers
        // must pass the value the table was encrypted under.
        long keyMask = key ^ 0x71L ^ 0x3fdbcafa2001479L;
        // Decryption happens only on first use of a slot; later calls return the cached String.
        // The check is not synchronized, so two threads may both decrypt, but they store equal
        // values.
        if (decodedStrings[stringIndex] == null) {
            Cipher cipher;
            SecretKeyFactory secretKeyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception ex) {
                throw new RuntimeException(CipherErrorDecoder.decode("", (byte) 71, 66));
            }
            // Splits the 64-bit mask big-endian into 8 bytes: keyBytes[i] is bits 63-8i down to
            // 56-8i, e.g. byte 0 is the top byte.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (keyMask >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (keyMask << i * 8 >>> 56);
            }
            // A fixed all-zero 8-byte IV is used, so each entry decrypts independently of the
            // others.
            cipher.init(Cipher.DECRYPT_MODE, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            decodedStrings[stringIndex] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[stringIndex])), StandardCharsets.UTF_8);
        }
        return decodedStrings[stringIndex];
    }

    private static void initEncodedStrings() {
        try {
            cipherKey = 1322275192713139948L;
            long keyMask = cipherKey ^ 0x3fdbcafa2001479L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (keyMask >>> 56);
            for (int index1 = 1; index1 < 8; index1++) {
                keyBytes[index1] = (byte) (keyMask << index1 * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // With lineCount 1 the loop runs once, and case 0 fills both table slots.
            int lineCount = 1;
            for (int lineIndex = 0; lineIndex < lineCount; lineIndex++) {
                switch (lineIndex) {
                    case 0: {
                        encodedStrings[0] = PlayerMethodDecoder.decode("", (byte) 77, 68);
                        encodedStrings[1] = SpigotMethodDecoder.decode("", (byte) 77, 68);
                        break;
                    }
                    case 1: {
                        encodedStrings[0] = CaseOneFirstDecoder.decode("", (byte) 77, 67);
                        encodedStrings[1] = CaseOneSecondDecoder.decode("", (byte) 77, 68);
                        break;
                    }
                    case 2: {
                        encodedStrings[0] = CaseTwoDecoder.decode("", (byte) 77, 68);
                        break;
                    }
                    case 4: {
                        encodedStrings[0] = CaseFourDecoder.decode("", (byte) 77, 67);
                        break;
                    }
                    default:
                        break;
                }
            }
        } catch (Throwable throwable) {
            // Rethrows any failure unchanged, checked or not, so a failure here fails class
            // initialization.
            throw rethrow(throwable);
        }
    }

    public ActionBarSender() throws NoSuchMethodException {
        // getMethod throws NoSuchMethodException when the method is absent, which makes
        // construction fail on servers lacking the API that send needs.
        Player.class.getMethod(decodeStringSite(zeroIndex, methodKey ^ methodMask), new Class[noArgCount]);
        Class class_ = Player.Spigot.class;
        String string = decodeStringAltSite(nameIndex, nameKey ^ nameMask);
        // Parameter list is ChatMessageType and BaseComponent[], the varargs signature that send
        // calls on Player.Spigot.
        Class[] classArray = new Class[classArgCount];
        classArray[firstArgIndex] = ChatMessageType.class;
        // A zero-length array is created only to obtain the BaseComponent[] class object.
        classArray[secondArgIndex] = Array.newInstance(BaseComponent.class, arrayLength).getClass();
        class_.getMethod(string, classArray);
    }

    @Override
    public void send(Player player, String message) {
        // fromLegacyText turns legacy formatting codes into components before they are sent to the
        // action bar.
        player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(message));
    }

    // Links a call site to the static method "a" of this class.
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType callSiteType) {
        try {
            // The target handle is adapted with asType to the call site's type, so a mismatch
            // surfaces here as an exception wrapped below with the site name and type.
            return new MutableCallSite(lookup.findStatic(ActionBarSender.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoderHelper6.decode("", (byte) 126, 65), ActionBarSender.class.getClassLoader())).asType(callSiteType));
        } catch (Exception x) {
            throw new RuntimeException(BootstrapErrorPrefixDecoder.decode("", (byte) 126, 69) + name + BootstrapErrorInfixDecoder.decode("", (byte) 126, 66) + callSiteType.toString(), x);
        }
    }

    /**
     * Generic rethrow: T is inferred as RuntimeException at the call site, so checked throwables
     * escape undeclared; the return type only lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    private static String decodeStringSite(int stringIndex, long key) {
        CallSiteLinkage callSiteLinkage;
        int callSiteId = 0;
        // Cell 0 holds this site's link result; the first caller links it and every later call
        // reuses it.
        CallSiteLinkage cached = CallSiteLinkage.cells.get(callSiteId);
        if (cached == null) {
            try {
                // The bootstrap receives a lookup, a name and the type (int, long)String; site
                // checks that the returned CallSite's target has exactly this type.
                callSiteLinkage = CallSiteLinkage.keep(callSiteId, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
            } catch (LinkageError error) {
                callSiteLinkage = CallSiteLinkage.keep(callSiteId, null, error);
            }
        } else {
            callSiteLinkage = cached;
        }
        try {
            // invokeExact needs the exact type (int, long)String, which is why the arguments are
            // primitives and the result is cast to String.
            return (String) ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(stringIndex, key);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage callSiteLinkage;
        int callSiteId = 1;
        CallSiteLinkage cached = CallSiteLinkage.cells.get(callSiteId);
        if (cached == null) {
            try {
                // Cell 1 caches the handle of the static bootstrap method with the signature from
                // bootstrapType, shared by both string sites.
                callSiteLinkage = CallSiteLinkage.keep(callSiteId, MethodHandles.lookup().findStatic(ActionBarSender.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective failures are converted to LinkageError so they can be stored and
                // rethrown on each later call.
                callSiteLinkage = CallSiteLinkage.keep(callSiteId, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                callSiteLinkage = CallSiteLinkage.keep(callSiteId, null, error);
            }
        } else {
            callSiteLinkage = cached;
        }
        return (MethodHandle) callSiteLinkage.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] callSiteBootstrapType = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, callSiteBootstrapType);
    }

    private static MethodType decodeStringType() {
        Class<?>[] callSiteBootstrapType = new Class<?>[]{Integer.TYPE, Long.TYPE};
        return MethodType.methodType(String.class, callSiteBootstrapType);
    }

    /**
     * Same linking as decodeStringSite but cached in cell 2, so each of the two sites links on its
     * own.
     */
    private static String decodeStringAltSite(int stringIndex, long key) {
        CallSiteLinkage callSiteLinkage;
        int callSiteId = 2;
        CallSiteLinkage cached = CallSiteLinkage.cells.get(callSiteId);
        if (cached == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(callSiteId, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
            } catch (LinkageError error) {
                callSiteLinkage = CallSiteLinkage.keep(callSiteId, null, error);
            }
        } else {
            callSiteLinkage = cached;
        }
        try {
            return (String) ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(stringIndex, key);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static final class CallSiteLinkage {
        /**
         * One cell per call-site id 0 to 2; a null cell means that id has not been linked yet.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(3);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int id, Object value, LinkageError error) {
            // Only the first writer wins, so threads racing to link a site all get the same stored
            // result back.
            cells.compareAndSet(id, null, new CallSiteLinkage(value, error));
            return cells.get(id);
        }

        Object get() {
            // A stored linkage failure is thrown again on every use, not only the first.
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrapper, Object... args) {
            try {
                Object obj = bootstrapper.invokeWithArguments(args);
                if (!(obj instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // args[2] is the expected MethodType; a CallSite whose target differs is rejected
                // here and becomes a BootstrapMethodError below.
                if (!((CallSite) obj).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return obj;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle bootstrapper, Object... args) {
            try {
                // Accepts only bootstrap handles whose first of at least two parameters is a
                // Lookup.
                if (bootstrapper.type().parameterCount() < 2 || bootstrapper.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // Passes the bootstrap result through an identity handle of type args[2], so a
                // result of the wrong type fails the invoke.
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrapper.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(ReflectiveOperationException error) {
            // A LinkageError cause is returned directly instead of being wrapped again.
            if (error.getCause() instanceof LinkageError) {
                return (LinkageError) error.getCause();
            }
            // IncompatibleClassChangeError is the default; the checks below replace it with the
            // error matching the exception's type.
            LinkageError linkageError = new IncompatibleClassChangeError(error.getMessage());
            if (error instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(error.getMessage());
            }
            if (error instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(error.getMessage());
            }
            if (error instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(error.getMessage());
            }
            // The cause becomes the original cause if there is one, else the reflective exception
            // itself.
            linkageError.initCause(error.getCause() == null ? error : error.getCause());
            return linkageError;
        }

        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }

}

/*
 * Sends and resets player titles through the Bukkit Player API, replacing an empty title or
 * subtitle with a text decoded at run time. The static initializer fills four encoded entries.
 * Each decryptSite method links a MutableCallSite once, built by bootstrap from the handle that
 * decryptHandle looks up. Method a decodes and caches entries with a cipher keyed through
 * DESKeySpec. CallSiteCell keeps each linked value or its linkage failure in a shared five-slot
 * array so later calls reuse it. The constructor checks two Player methods by decoded name and
 * throws NoSuchMethodException if either is missing.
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

import org.bukkit.entity.Player;

public class TitleSender2 implements TitleSenderApi {
    private static final int encodedCount = 4;
    private static final String[] encodedStrings = new String[encodedCount];
    private static final long decodeKeyBits = -4753970760973312788L;
    private static final int cacheSlots = 4;
    /**
     * This array has the same length as encodedStrings, so a's id indexes both. A null slot means
     * that entry has not been decoded yet.
     */
    private static final String[] decodedCache = new String[cacheSlots];
    private static int zeroShift = 0;
    private static int titleSlotA = 2;
    private static int titleSlotB = 3;
    /**
     * sendTitle passes titleSlotA & negOneIndex. Since -1 has every bit set, the AND leaves 2
     * unchanged.
     */
    private static int negOneIndex = -1;
    private static int signIndex = 1;
    private static long titleKeyBits = Long.reverse(4844160107908522109L);
    private static long titleKeyC = Long.reverse(4844160107908522109L);
    private static long titleKeyD = Long.reverse(4844160107908522109L);
    /**
     * methodKeyA and methodKeyB are combined by XOR in the constructor before they are used.
     */
    private static long methodKeyA = Long.reverse(3979468979453386877L);
    private static long methodKeyB = Long.reverse(8358680908399640576L);
    /**
     * This is the length of the empty parameter array given to getMethod, which selects a method
     * with no arguments.
     */
    private static int zeroCount = 0;

    // Resolved by name from bootstrap(); decodes and caches encodedStrings[id].
    private static String a(int id, long key1) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's key is XORed with two fixed constants, and the 64-bit result supplies the
        // eight key bytes below.
        key1 = key1 ^ 0x2eL ^ 0x43d19e355b37bbf8L;
        if (decodedCache[id] == null) {
            Cipher cipher;
            SecretKeyFactory secretKeyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception exception) {
                // Failure to obtain the cipher or key factory becomes an unchecked
                // RuntimeException.
                throw new RuntimeException(FailureTextDecoder.unscramble("", (byte)0x60, 0x43));
            }
            // Splits the key into eight bytes, most significant first. Shifting left by i*8 and
            // then right by 56 isolates byte i; for example, i=1 takes bits 55 to 48.
            byte[] bs = new byte[8];
            bs[0] = (byte)(key1 >>> 56);
            int i = 1;
            while (i < bs.length) {
                bs[i] = (byte)(key1 << i * 8 >>> 56);
                ++i;
            }
            // Mode 2 is Cipher.DECRYPT_MODE, the mode initStrings names explicitly.
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(bs)), new IvParameterSpec(new byte[8]));
            // The entry is Base64 text; the decrypted bytes are read as UTF-8 and cached under id,
            // so later calls skip decryption.
            decodedCache[id] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[id])), StandardCharsets.UTF_8);
        }
        return decodedCache[id];
    }

    @Override
    public void resetTitle(Player player) {
            player.resetTitle();
        }

    @Override
    public void sendTitle(Player player, String title, String subtitle, int fadeIn, int stay, int fadeOut) {
            String string;
            String string2;
            // When both parts are empty, the player's current title is cleared instead.
            if (title.isEmpty() && subtitle.isEmpty()) {
                this.resetTitle(player);
            } else {
                // An empty part gets a decoded default, requested with slot value 2 for the title
                // and 3 for the subtitle, while a non-empty part is sent unchanged.
                string = title.isEmpty() ? TitleSender2.decryptSite0(titleSlotA & negOneIndex, titleKeyC) : title;
                string2 = subtitle.isEmpty() ? TitleSender2.decryptSite1(titleSlotB, titleKeyD) : subtitle;
                player.sendTitle(string, string2, fadeIn, stay, fadeOut);
            }
        }

    public TitleSender2() throws NoSuchMethodException {
            // Resolves a public Player method taking two Strings and three ints. If it is missing,
            // NoSuchMethodException leaves the constructor and no sender is built.
            Player.class.getMethod(TitleSender2.decryptSite2(zeroShift, titleKeyBits), String.class, String.class, Integer.TYPE, Integer.TYPE, Integer.TYPE);
            // The second check looks for a no-argument Player method.
            Player.class.getMethod(TitleSender2.decryptSite3(signIndex, methodKeyA ^ methodKeyB), new Class[zeroCount]);
        }

    @SuppressWarnings("all")
    private static void initStrings() {
        try {
            long encKey = decodeKeyBits;
            long decKey = encKey ^ 0x43d19e355b37bbf8L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory skf = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(decKey >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte)(decKey << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, skf.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int count = 1;
            for (int idx = 0; idx < count; idx++) {
                switch (idx) {
                    case 0: {
                        // Case 0 assigns all four entries, one for each id that a reads.
                        encodedStrings[0] = StringDecoder28.unmask("", (byte)0x5B, 0x44);
                        encodedStrings[1] = StringDecoder26.unwrap("", (byte)0x5B, 0x45);
                        encodedStrings[2] = StringDecoder19.unwrap("", (byte)0x5B, 0x45);
                        encodedStrings[3] = StringDecoder07.unpack("", (byte)0x5B, 0x41);
                        break;
                    }
                    case 1: {
                        encodedStrings[0] = StringDecoderD.unwrap("", (byte)0x5B, 0x45);
                        encodedStrings[1] = StringDecoder14.unpack("", (byte)0x5B, 0x41);
                        encodedStrings[2] = StringDecoder19.unscramble("", (byte)0x5B, 0x43);
                        encodedStrings[3] = StringDecoder06.unwrap("", (byte)0x5B, 0x45);
                        break;
                    }
                    case 2: {
                        encodedStrings[0] = StringDecoderD.unscramble("", (byte)0x5B, 0x43);
                        break;
                    }
                    case 4: {
                        encodedStrings[0] = StringDecoder23.unmask("", (byte)0x5B, 0x44);
                        break;
                    }
                }
            }
        } catch (Throwable e) {
            // Any failure, including a checked crypto exception, is rethrown unchanged through
            // pass, so it surfaces from class initialization.
            throw CallSiteCell.pass(e);
        }
    }
    static {
        // Runs at class load, so the entries are assigned before the constructor first calls a
        // decrypt site.
        TitleSender2.initStrings();
    }

    /**
     * Links cell 0 on first use. decryptHandle supplies the bootstrap handle, site invokes it with
     * a lookup, a name and the decrypt type and validates the CallSite, and keep stores it. A
     * recorded LinkageError is rethrown on every later call.
     */
    private static String decryptSite0(int n, long l) {
        CallSiteCell callSiteCell = CallSiteCell.cells.get(0);
        if (callSiteCell == null) {
            try {
                callSiteCell = CallSiteCell.keep(0, CallSiteCell.site(TitleSender2.decryptHandle(), MethodHandles.lookup(), "", TitleSender2.decryptType()), null);
            } catch (LinkageError linkageError) {
                callSiteCell = CallSiteCell.keep(0, null, linkageError);
            }
        }
        try {
            // invokeExact requires the exact (int, long)String shape, which bootstrap's asType
            // produces.
            return (String)((CallSite)callSiteCell.get()).getTarget().invokeExact(n, l);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    /**
     * Cell 1 caches the bootstrap handle shared by the four decrypt sites. A lookup failure is
     * converted to a LinkageError and cached, so it is rethrown rather than retried.
     */
    private static MethodHandle decryptHandle() {
        CallSiteCell callSiteCell = CallSiteCell.cells.get(1);
        if (callSiteCell == null) {
            try {
                callSiteCell = CallSiteCell.keep(1, MethodHandles.lookup().findStatic(TitleSender2.class, "", TitleSender2.bootstrapType()), null);
            } catch (ReflectiveOperationException reflectiveOperationException) {
                callSiteCell = CallSiteCell.keep(1, null, CallSiteCell.failure(reflectiveOperationException));
            } catch (LinkageError linkageError) {
                callSiteCell = CallSiteCell.keep(1, null, linkageError);
            }
        }
        return (MethodHandle)callSiteCell.get();
    }

    /**
     * The type (Lookup, String, MethodType)Object matches bootstrap's parameters.
     */
    private static MethodType bootstrapType() {
        Class<?>[] clazzArray;
        clazzArray = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, clazzArray);
    }

    /**
     * Every decrypt call site has this type, (int, long) returning String, and site compares each
     * linked target against it.
     */
    private static MethodType decryptType() {
        Class<?>[] clazzArray;
        clazzArray = new Class[]{Integer.TYPE, Long.TYPE};
        return MethodType.methodType(String.class, clazzArray);
    }

    private static Object bootstrap(MethodHandles.Lookup lookup, String string, MethodType methodType) {
        try {
            // Finds a static method of this class using a descriptor decoded at run time, adapts
            // it to the requested type and wraps it in a MutableCallSite.
            Object obj = new MutableCallSite(lookup.findStatic(TitleSender2.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString((StringDecoder14.unpack("", (byte)0x4e, 0x41)), TitleSender2.class.getClassLoader())).asType(methodType));
            return obj;
        } catch (Exception exception) {
            // The error message names the requested site name and type.
            throw new RuntimeException(StringDecoderM.unscramble("", (byte)0x4e, 0x43) + string + StringDecoder19.unmask("", (byte)0x4e, 0x44) + methodType.toString(), exception);
        }
    }

    /**
     * Works as decryptSite0 but caches in cell 2; each site keeps its own slot so links never
     * replace one another.
     */
    private static String decryptSite1(int n, long l) {
        CallSiteCell callSiteCell = CallSiteCell.cells.get(2);
        if (callSiteCell == null) {
            try {
                callSiteCell = CallSiteCell.keep(2, CallSiteCell.site(TitleSender2.decryptHandle(), MethodHandles.lookup(), "", TitleSender2.decryptType()), null);
            } catch (LinkageError linkageError) {
                callSiteCell = CallSiteCell.keep(2, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteCell.get()).getTarget().invokeExact(n, l);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    /**
     * Uses cell 3 and serves the constructor's first method check.
     */
    private static String decryptSite2(int n, long l) {
        CallSiteCell callSiteCell = CallSiteCell.cells.get(3);
        if (callSiteCell == null) {
            try {
                callSiteCell = CallSiteCell.keep(3, CallSiteCell.site(TitleSender2.decryptHandle(), MethodHandles.lookup(), "", TitleSender2.decryptType()), null);
            } catch (LinkageError linkageError) {
                callSiteCell = CallSiteCell.keep(3, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteCell.get()).getTarget().invokeExact(n, l);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    /**
     * Uses cell 4, the last slot, and serves the constructor's second check.
     */
    private static String decryptSite3(int n, long l) {
        CallSiteCell callSiteCell = CallSiteCell.cells.get(4);
        if (callSiteCell == null) {
            try {
                callSiteCell = CallSiteCell.keep(4, CallSiteCell.site(TitleSender2.decryptHandle(), MethodHandles.lookup(), "", TitleSender2.decryptType()), null);
            } catch (LinkageError linkageError) {
                callSiteCell = CallSiteCell.keep(4, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteCell.get()).getTarget().invokeExact(n, l);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    /**
     * Holds either a linked value or the LinkageError that linking raised, and is never replaced
     * once stored.
     */
    private static final class CallSiteCell {
        static final AtomicReferenceArray<CallSiteCell> cells;
        final Object value;
        final LinkageError error;

        CallSiteCell(Object object, LinkageError linkageError) {
            this.value = object;
            this.error = linkageError;
        }

        static CallSiteCell keep(int i, Object object, LinkageError linkageError) {
            // compareAndSet succeeds only on a null slot, so if two threads link one slot, the
            // first cell stored wins and both return it.
            cells.compareAndSet(i, null, new CallSiteCell(object, linkageError));
            return cells.get(i);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static Object site(MethodHandle methodHandle, Object ... objectArray) {
            try {
                Object object = methodHandle.invokeWithArguments(objectArray);
                if (!(object instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // objectArray[2] is the requested MethodType, so a target of any other type is
                // rejected.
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

        static Object constant(MethodHandle methodHandle, Object ... objectArray) {
            try {
                // The handle must take at least two parameters with a Lookup first. Its result is
                // passed through identity of the class at objectArray[2], which casts it to that
                // type.
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class)objectArray[2]).invoke(methodHandle.invokeWithArguments(objectArray));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            // A LinkageError cause is returned as is. Otherwise the exception type picks the Error
            // subclass, defaulting to IncompatibleClassChangeError; for example,
            // NoSuchMethodException becomes NoSuchMethodError.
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
            // The cause keeps the underlying exception, or the exception itself when it has no
            // cause.
            linkageError.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
            return linkageError;
        }

        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            // The unchecked generic cast lets a checked Throwable escape without being declared.
            // Callers write throw pass(e) only to satisfy the compiler, since this method never
            // returns.
            throw (T) throwable;
        }

        static {
            // There are five slots: 0 and 2 to 4 hold decrypt call sites, and 1 holds the
            // bootstrap handle.
            cells = new AtomicReferenceArray(5);
        }
    }
}

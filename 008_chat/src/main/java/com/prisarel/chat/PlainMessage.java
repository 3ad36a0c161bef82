/*
 * A Bungee text component that refuses text, hover and click edits by throwing
 * UnsupportedOperationException, with each message recovered from a Base64 ciphertext table. Each
 * edit method passes an index and a long key to its own decrypt helper. On first use, that helper
 * links a CallSite through the bootstrap c() and caches it in the shared four-slot CallSiteCell
 * table. Calling the site's target yields the plaintext for that index, cached in
 * decryptedStrings. The static initializer must finish first, because it fills encryptedStrings
 * and a() reads from it.
 */
package com.prisarel.chat;

import java.lang.invoke.CallSite;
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

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;

class PlainMessage extends BungeeComponent {

    PlainMessage(String text) {
        super(text);
    }

    /**
     * These statics are computed from bit operations on literals during class initialization; each
     * index picks a table slot, and each key pair is XORed by its caller to form the long handed
     * to a decrypt helper.
     */
    private static int zeroValue = Integer.reverse(0);
    private static int negOne = -1 >>> 35 | -1 << -35;
    private static long clickKey = Long.reverse(-4744289479523913894L);
    private static int hoverIndex = Integer.reverse(Integer.MIN_VALUE);
    private static long hoverKeyA = Long.reverse(2029124360041312090L);
    private static long hoverKeyB = Long.reverse(-6773413839565225984L);
    private static int textIndex = (8192 >>> 140 | 8192 << -140) & ~0;
    private static long textKeyA = Long.reverse(2029124360041312090L);
    private static long textKeyB = Long.reverse(-6773413839565225984L);
    /**
     * keyA is assigned and read only in the static initializer, where it derives the table key.
     */
    private static long keyA;
    private static int encryptedLength = (6291456 >>> 53 | 6291456 << ~53 + 1) & ~0;
    private static int decryptedLength = Integer.reverse(-1073741824);
    /**
     * encryptedStrings holds Base64 ciphertexts and decryptedStrings caches plaintexts under the
     * same index, so an index must be valid in both arrays or a lookup throws
     * ArrayIndexOutOfBoundsException.
     */
    private static String[] encryptedStrings = new String[encryptedLength];
    private static String[] decryptedStrings = new String[decryptedLength];

    @Override
    public BungeeComponent editText(String newText) {
        // Empty text is accepted as a no-op that returns this component; any other text throws, so
        // the text can never be changed.
        if (!newText.isEmpty()) {
            throw new UnsupportedOperationException(decryptText(textIndex, textKeyA ^ textKeyB));
        }
        return this;
    }

    @Override
    public BungeeComponent editHoverEvent(HoverEvent.Action action, BaseComponent[] source) {
        // Hover edits throw for every action and source, including null ones, since the arguments
        // are never read.
        throw new UnsupportedOperationException(decryptHover(hoverIndex, hoverKeyA ^ hoverKeyB));
    }

    @Override
    public BungeeComponent editClickEvent(ClickEvent.Action action, String value) {
        // The index is formed by ANDing two static fields, while the click key goes to the helper
        // unchanged rather than XORed from a pair.
        throw new UnsupportedOperationException(decryptClick(zeroValue & negOne, clickKey));
    }

    @Override
    public Object clone() {
        return super.copy();
    }

    // Bootstrap method, looked up by name from bootstrapHandle()
    private static Object c(MethodHandles.Lookup lookup, String name, MethodType methodType) {
        try {
            Class<?> cls2 = PlainMessage.class;
            Class<?> cls = cls2;
            // asType adapts the found handle to the requested type and throws
            // WrongMethodTypeException if they cannot be converted, which the catch below turns
            // into a RuntimeException.
            return new MutableCallSite(
                    lookup.findStatic(cls, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(MethodDescriptorDecoder.decode("\u0163\u0185\u0187\u0167\u018b\u01aa\u01a2\u01b8\u01a4\u0173\u01b1\u01a7\u01b5\u01af\u0178\u019d\u01bf\u01be\u01b6\u01bc\u01b6\u018b", (byte) 0X5E, 66), PlainMessage.class.getClassLoader())).asType(methodType)
            );
        } catch (Exception exception) {
            // The failure message carries the requested name and method type to help trace which
            // link failed.
            throw new RuntimeException(StringDecryptorB.decode("\u019e\u01ab\u01aa\u016d\u01ad\u01a9\u01a4\u01ad\u01b8\u01a7\u0174\u01a9\u01af\u01a9\u01bd\u0179\u050b\u04fe\u04e8\u0514\u04f7\u04f6\u0517\u0506\u0504\u04e8\u050c\u0516\u051e\u051a\u0193", (byte) 0X5E, 66) + name + FormatStringDecoderE.decode("\u0554", (byte) 0X5E, 70) + methodType.toString(), exception);
        }
    }

    private static java.lang.invoke.MethodHandle bootstrapHandle() {
        // Cell 1 caches the bootstrap handle itself, while cells 0, 2 and 3 cache the three
        // helpers' call sites, so these numbers must stay distinct and below the table size of
        // four.
        int cell = 1;
        CallSiteCell linked = CallSiteCell.cells.get(cell);
        if (linked == null) {
            try {
                // findStatic needs a method named "c" of exactly bootstrapType(), so renaming c or
                // changing its parameters breaks every helper.
                linked = CallSiteCell.keep(cell, MethodHandles.lookup().findStatic(PlainMessage.class, "c", bootstrapType()), null);
            } catch (ReflectiveOperationException exception) {
                // Reflective failures are converted to a LinkageError and cached, so later calls
                // rethrow that same error instead of retrying the lookup.
                linked = CallSiteCell.keep(cell, null, CallSiteCell.failure(exception));
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(cell, null, error);
            }
        }
        return (java.lang.invoke.MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // (Lookup, String, MethodType) returning Object, matching c's parameters in the same
        // order.
        return MethodType.methodType(Object.class, new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    private static MethodType decryptType() {
        // site() compares this type with the linked target's type, so the target must be exactly
        // (int, long) returning String.
        return MethodType.methodType(String.class, new Class<?>[]{int.class, long.class});
    }

    private static String decryptText(int index, long nameKey) {
        int cell = 0;
        CallSiteCell linked = CallSiteCell.cells.get(cell);
        if (linked == null) {
            try {
                java.lang.invoke.MethodHandle bootstrap = bootstrapHandle();
                // The bootstrap receives the lookup, a name and decryptType(), in the order site()
                // expects when it reads arguments[2] as the type.
                linked = CallSiteCell.keep(cell, CallSiteCell.site(bootstrap, MethodHandles.lookup(), "\u3e80", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(cell, null, error);
            }
        }
        try {
            CallSite site = (CallSite) linked.get();
            java.lang.invoke.MethodHandle target = site.getTarget();
            // invokeExact demands an exact static type match, which the String cast and the int
            // and long arguments supply.
            return (String) target.invokeExact(index, nameKey);
        } catch (Throwable throwable) {
            // pass rethrows unwrapped, so checked exceptions from the target, such as
            // BadPaddingException, reach callers unchanged.
            throw CallSiteCell.pass(throwable);
        }
    }

    private static String decryptHover(int index, long nameKey) {
        // Same linking as decryptText, but cached in cell 2.
        int cell = 2;
        CallSiteCell linked = CallSiteCell.cells.get(cell);
        if (linked == null) {
            try {
                java.lang.invoke.MethodHandle bootstrap = bootstrapHandle();
                linked = CallSiteCell.keep(cell, CallSiteCell.site(bootstrap, MethodHandles.lookup(), "\u3e80", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(cell, null, error);
            }
        }
        try {
            CallSite site = (CallSite) linked.get();
            java.lang.invoke.MethodHandle target = site.getTarget();
            return (String) target.invokeExact(index, nameKey);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    private static String decryptClick(int index, long nameKey) {
        // Same linking as decryptText, but cached in cell 3.
        int cell = 3;
        CallSiteCell linked = CallSiteCell.cells.get(cell);
        if (linked == null) {
            try {
                java.lang.invoke.MethodHandle bootstrap = bootstrapHandle();
                linked = CallSiteCell.keep(cell, CallSiteCell.site(bootstrap, MethodHandles.lookup(), "\u3e80", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(cell, null, error);
            }
        }
        try {
            CallSite site = (CallSite) linked.get();
            java.lang.invoke.MethodHandle target = site.getTarget();
            return (String) target.invokeExact(index, nameKey);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    // String decryption target, looked up by name from c()
    private static String a(int index, long nameKey) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's long is XORed with two constants; the static initializer XORs keyA with the
        // same second constant to get its key.
        long methodKey = nameKey ^ 0x0000000000000045L ^ 0xb7f39a1ff732b2edL;

        // Decryption is lazy and cached: the first call for an index decrypts, and later calls
        // return the stored string; without locking, concurrent first calls may each decrypt and
        // store the same result.
        if (decryptedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory factory;

            try {
                // Cipher and key-factory names come from byte arrays; if either cannot be created,
                // the failure is wrapped in a RuntimeException.
                cipher = Cipher.getInstance(new String(new byte[]{(byte) 0X44, (byte) 0X45, (byte) 0X53, (byte) 0X2f, (byte) 0X43, (byte) 0X42, (byte) 0X43, (byte) 0X2f, (byte) 0X50, (byte) 0X4b, (byte) 0X43, (byte) 0X53, (byte) 0X35, (byte) 0X50, (byte) 0X61, (byte) 0X64, (byte) 0X64, (byte) 0X69, (byte) 0X6e, (byte) 0X67}, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[]{(byte) 0X44, (byte) 0X45, (byte) 0X53}, StandardCharsets.UTF_8));
            } catch (Exception exception) {
                throw new RuntimeException(StringDecryptorB.decrypt("\u00f2\u00ff\u00fe\u00c1\u0101\u00fd\u00f8\u0101\u010c\u00fb\u00c8\u00fd\u0103\u00fd\u0111\u00cd\u045f\u0452\u043c\u0468\u044b\u044a\u046b\u045a\u0458\u043c\u0460\u046a\u0472\u046e", (byte) 0X8, 65));
            }

            // The key packs methodKey big-endian: for 0x0102030405060708, key[0] is 0x01, and at
            // shift 3 the left shift drops three bytes and the right shift leaves 0x04, giving
            // bytes 1 through 8.
            byte[] key = new byte[8];
            key[0] = (byte) (methodKey >>> 56);
            for (int shift = 1; shift < 8; shift++) {
                key[shift] = (byte) (methodKey << shift * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE, and DESKeySpec uses the eight key bytes built above.
            cipher.init(2, factory.generateSecret(new DESKeySpec(key)), new IvParameterSpec(new byte[8]));
            // A null ciphertext entry makes the Base64 decoder throw NullPointerException, and a
            // corrupted one fails in doFinal with BadPaddingException or
            // IllegalBlockSizeException.
            decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }
        return decryptedStrings[index];
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    static {
        keyA = (long) 6554244559090947128L;
        // Derives the table key from keyA with the same XOR constant that a() applies to caller
        // keys.
        long encKey = keyA ^ 0xb7f39a1ff732b2edL;
        try {
            Cipher cipher;
            SecretKeyFactory factory;
            {
                cipher = Cipher.getInstance(new String(new byte[]{(byte) 0X44, (byte) 0X45, (byte) 0X53, (byte) 0X2f, (byte) 0X43, (byte) 0X42, (byte) 0X43, (byte) 0X2f, (byte) 0X50, (byte) 0X4b, (byte) 0X43, (byte) 0X53, (byte) 0X35, (byte) 0X50, (byte) 0X61, (byte) 0X64, (byte) 0X64, (byte) 0X69, (byte) 0X6e, (byte) 0X67}, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[]{(byte) 0X44, (byte) 0X45, (byte) 0X53}, StandardCharsets.UTF_8));
                // Same big-endian packing of the long into eight key bytes as in a().
                byte[] encryptionKey = new byte[8];
                encryptionKey[0] = (byte) (encKey >>> 56);
                for (int shift = 1; shift < 8; shift++) {
                    encryptionKey[shift] = (byte) (encKey << shift * 8 >>> 56);
                }
                cipher.init(2, factory.generateSecret(new DESKeySpec(encryptionKey)), new IvParameterSpec(new byte[8]));
            }
            int length = 1;
            for (int ix = 0; ix < length; ix++) {
                switch (ix) {
                    case 0:
                        // Case 0 fills the first three table entries from static decode helpers of
                        // other classes.
                        encryptedStrings[0] = StringCipherC.decode("\u0529\u0525\u0521\u0535\u0566\u0559\u0570\u054f\u053d\u053a\u056c\u0572\u052c\u056d\u0568\u054e\u056a\u0559\u0551\u054d\u0565\u0579\u054d\u0559\u0562\u0563\u054f\u053c\u057a\u0556\u053e\u0584", (byte) 0X69, 67);
                        encryptedStrings[1] = FormatStringDecoderC.decode("\u055e\u055a\u0556\u056a\u059b\u058e\u05a5\u0584\u0572\u056f\u05a1\u05a7\u0561\u05a2\u059d\u0583\u059f\u058e\u0586\u0582\u059a\u05ae\u0582\u058e\u0597\u0598\u0584\u0571\u05af\u058b\u0573\u05b9", (byte) 0X69, 69);
                        encryptedStrings[2] = StringDecoder20.decode("\u018a\u0186\u0182\u0196\u01c7\u01ba\u01d1\u01b0\u019e\u019b\u01cd\u01d3\u018d\u01ce\u01c9\u01af\u01cb\u01ba\u01b2\u01ae\u01c6\u01da\u01ae\u01ba\u01c3\u01c4\u01b0\u019d\u01db\u01b7\u019f\u01e5", (byte) 0X69, 65);
                        continue;
                    case 1:
                        encryptedStrings[0] = SecondaryStringDecoder.decode("\u055e\u055a\u0556\u056a\u059b\u058e\u05a5\u0584\u0572\u056f\u05a1\u05a7\u0561\u05a2\u059d\u0583\u059f\u058e\u0586\u0582\u059a\u05a4\u0589\u0573\u05af\u05b0\u0586\u05a5\u05b9\u0596\u0598\u05ae", (byte) 0X69, 69);
                        encryptedStrings[1] = AltEncodedFirstEntry.decode("\u018a\u0186\u0182\u0196\u01c7\u01ba\u01d1\u01b0\u019e\u019b\u01cd\u01d3\u018d\u01ce\u01c9\u01af\u01cb\u01ba\u01b2\u01ae\u01c6\u01ce\u01d2\u01a1\u01b8\u01d2\u01c3\u01cf\u01b0\u01b8\u019a\u01b2\u01c4\u01c5\u01e1\u01de\u01d6\u01ed\u01e4\u01ef\u01e0\u01bf\u01f2\u01b9", (byte) 0X69, 66);
                        encryptedStrings[2] = StringDecryptorB.decrypt("\u018a\u0186\u0182\u0196\u01c7\u01ba\u01d1\u01b0\u019e\u019b\u01cd\u01d3\u018d\u01ce\u01c9\u01af\u01cb\u01ba\u01b2\u01ae\u01c6\u01d5\u019f\u01d4\u01d3\u01de\u01a2\u01cf\u01e1\u01e8\u019e\u01d9", (byte) 0X69, 65);
                        continue;
                    case 2:
                        encryptedStrings[0] = StringDecoder15.decode("\u0525\u0545\u0567\u051e\u052c\u055b\u0542\u052e\u054a\u0568\u053f\u0538", (byte) 0X69, 68);
                        continue;
                    case 4:
                        encryptedStrings[0] = AltEncodedFirstEntry.decode("\u0575\u059d\u055e\u058e\u058f\u0571\u055d\u057c\u0599\u0593\u0565\u0560\u059a\u056a\u056b\u0568\u0585\u058a\u0579\u0583\u059b\u057b\u0578\u0579", (byte) 0X69, 70);
                }
            }
        } catch (Throwable throwable) {
            // Any failure here escapes class initialization; a non-Error surfaces as
            // ExceptionInInitializerError, and later uses of the class fail.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Caches either a linked value or the LinkageError raised while linking it, so success and
     * failure are each decided once per cell.
     */
    private static final class CallSiteCell {

        /**
         * Four slots, indexed 0 to 3 by the helpers and bootstrapHandle().
         */
        private static final AtomicReferenceArray<CallSiteCell> cells = new AtomicReferenceArray<>(4);

        private final Object value;

        private final LinkageError error;

        private CallSiteCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        private static CallSiteCell keep(int cell, Object value, LinkageError error) {
            // compareAndSet installs a cell only into an empty slot, and the re-read returns
            // whichever cell won, so racing threads share the first result.
            cells.compareAndSet(cell, null, new CallSiteCell(value, error));
            return cells.get(cell);
        }

        private Object get() {
            if (this.error != null) {
                // A cached linking failure is rethrown on every access.
                throw this.error;
            }
            return this.value;
        }

        private static Object site(java.lang.invoke.MethodHandle bootstrap, Object... arguments) {
            try {
                // The result must be a CallSite whose target type equals arguments[2], the
                // requested MethodType; otherwise ClassCastException or WrongMethodTypeException
                // is thrown and then wrapped below.
                Object callSite = bootstrap.invokeWithArguments(arguments);
                if (!(callSite instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite) callSite).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return callSite;
                }
            } catch (Error error) {
                // Errors pass through unchanged, while any other throwable, including those two
                // exceptions, becomes a BootstrapMethodError.
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        private static Object constant(java.lang.invoke.MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                } else {
                    Class<?> type = (Class<?>) arguments[2];
                    return MethodHandles.identity(type).invoke(bootstrap.invokeWithArguments(arguments));
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        private static LinkageError failure(ReflectiveOperationException exception) {
            // A LinkageError cause is returned as it is; otherwise the exception type picks the
            // error, for example a NoSuchMethodException without a cause becomes a
            // NoSuchMethodError whose cause is that exception.
            if (exception.getCause() instanceof LinkageError) {
                return (LinkageError) exception.getCause();
            } else {
                // IncompatibleClassChangeError is the default for reflective exceptions that are
                // not access, method or field failures.
                LinkageError error = new IncompatibleClassChangeError(exception.getMessage());
                if (exception instanceof IllegalAccessException) {
                    error = new IllegalAccessError(exception.getMessage());
                }
                if (exception instanceof NoSuchMethodException) {
                    error = new NoSuchMethodError(exception.getMessage());
                }
                if (exception instanceof NoSuchFieldException) {
                    error = new NoSuchFieldError(exception.getMessage());
                }
                error.initCause(exception.getCause() == null ? exception : exception.getCause());
                return error;
            }
        }

        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}

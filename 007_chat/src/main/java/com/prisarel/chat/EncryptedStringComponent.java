/*
 * A ChatComponent that only accepts empty text: setContent and editText throw
 * UnsupportedOperationException for anything else, while hover, suggest, command and URL edits and
 * both copy methods go to the parent. The exception message comes from decryptString. On first
 * use, decryptString builds a call site through bootstrapHandle and bootstrap, then calls a(index,
 * key) through that site. Method a derives an eight-byte DES key from the long, decrypts the
 * Base64 text held in encryptedStrings4 and caches the result in decryptedStrings3 by index. The
 * class initializer fills encryptedStrings4 before any of this runs, and LinkageCell stores each
 * linked handle, or the error from linking it, once for reuse.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.util.Component;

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

final class EncryptedStringComponent extends ChatComponent {

    /**
     * offset is the cache index, and saltKey ^ keyMask is the key that setContent passes to
     * decryptString.
     */
    private static int offset = 0 >>> 11 | 0 << -11;
    private static long saltKey = Long.reverse(3232200770420141606L);
    private static long keyMask = Long.reverse(-2449958197289549824L);
    /**
     * Set by initEncryptedStrings, which only uses its XOR with a fixed constant.
     */
    private static long cipherKey2;
    private static int cacheSize = Integer.reverse(Integer.MIN_VALUE);
    private static int stringCount = Integer.reverse(Integer.MIN_VALUE);
    /**
     * decryptedStrings3 caches plaintext by index, and encryptedStrings4 holds the Base64 input
     * for the same index, so the two arrays are sized alike.
     */
    private static String[] decryptedStrings3 = new String[cacheSize];
    private static String[] encryptedStrings4 = new String[stringCount];

    EncryptedStringComponent(String s) {
        super(s);
    }

    @Override
    public Object component() {
        // Returns the text held by the parent rather than a separately built object.
        return super.getContent();
    }

    @Override
    public ChatComponent setContent(String content) {
        // Only the empty string is accepted, and it leaves the component unchanged; any other text
        // throws. A null content fails on isEmpty with a NullPointerException.
        if (!content.isEmpty()) throw new UnsupportedOperationException(decryptString(offset, saltKey ^ keyMask));
        else return this;
    }

    // Looked up by name from the bootstrap method
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The argument is XORed with fixed values first, so the DES key comes from the mixed value
        // and not from the key as passed.
        key ^= 0x7b ^ 0x52001d5eb02d6622L;
        // Each index is decrypted only once; later calls return the cached string.
        if (decryptedStrings3[index] == null) {
            Cipher cipher;
            SecretKeyFactory secretKeyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            } catch (Exception exception) {
                throw new RuntimeException(HoverTextDecryptor.decode("", (byte) 87, 68));
            }
            byte[] cipherKey = new byte[8];
            cipherKey[0] = (byte) (key >>> 56);
            // Spreads the long into eight bytes, highest byte first. Shifting left by 8*i and then
            // right by 56 isolates byte i, so 0x0102030405060708 gives 01, 02, …, 08.
            for (int i = 1; i < 8; ++i) cipherKey[i] = (byte) (key << i * 8 >>> 56);
            // Mode 2 is Cipher.DECRYPT_MODE, and the IV is eight zero bytes.
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(cipherKey)), new IvParameterSpec(new byte[8]));
            // The stored text is Base64-decoded before decryption, and the resulting bytes are
            // read as UTF-8.
            decryptedStrings3[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings4[index])), StandardCharsets.UTF_8);
        }
        return decryptedStrings3[index];
    }

    private static String decryptString(int index, long key) {
        // Slot 0 holds the call site. If another thread stores one first, keep returns that one,
        // so every caller shares the same site.
        LinkageCell cell = LinkageCell.cells.get(0);
        if (cell == null) try {
            cell = LinkageCell.keep(0, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
        } catch (LinkageError e) {
            // A linkage failure is stored too, so each later call rethrows that same error instead
            // of trying to link again.
            cell = LinkageCell.keep(0, null, e);
        }
        try {
            // invokeExact needs the exact (int, long) to String type that decryptType gives the
            // site. pass rethrows any Throwable as-is without a throws clause.
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, key);
        } catch (Throwable e) {
            throw LinkageCell.pass(e);
        }
    }

    private static MethodHandle bootstrapHandle() {
        LinkageCell cell = LinkageCell.cells.get(1);
        if (cell == null) try {
            // Slot 1 caches a handle to a static method of this class with the signature from
            // bootstrapType: (Lookup, String, MethodType) returning Object.
            cell = LinkageCell.keep(1, MethodHandles.lookup().findStatic(EncryptedStringComponent.class, "", bootstrapType()), null);
        } catch (ReflectiveOperationException e) {
            // failure turns the reflective exception into the matching LinkageError before it is
            // stored.
            cell = LinkageCell.keep(1, null, LinkageCell.failure(e));
        } catch (LinkageError e) {
            cell = LinkageCell.keep(1, null, e);
        }
        return (MethodHandle) cell.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = new Class<?>[] {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType decryptType() {
        Class<?>[] parameters = new Class<?>[] {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // Points a MutableCallSite at the static method a, adapted with asType to the
            // requested type; LinkageCell.site then checks that type against decryptType.
            return new MutableCallSite(lookup.findStatic(EncryptedStringComponent.class, new String(new byte[] {'a'}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(MethodDescriptorText.decode("", (byte) 0, 67), EncryptedStringComponent.class.getClassLoader())).asType(type));
        } catch (Exception exception) {
            // Wraps any lookup failure, adding the requested name and type to the message.
            throw new RuntimeException(BootstrapErrorText.decode("", (byte) 0, 66) + name + TypeSeparatorText.decode("", (byte) 0, 65) + type.toString(), exception);
        }
    }

    /**
     * Runs from the class initializer, so encryptedStrings4[0] is set before any call to a reads
     * it.
     */
    private static void initEncryptedStrings() {
        try {
            cipherKey2 = 7239331701223643956L;
            long cipherKey = cipherKey2 ^ 0x52001d5eb02d6622L;
            Cipher cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            byte[] cipherKeyArray = new byte[8];
            cipherKeyArray[0] = (byte) (cipherKey >>> 56);
            for (int i = 1; i < 8; ++i) cipherKeyArray[i] = (byte) (cipherKey << i * 8 >>> 56);
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(cipherKeyArray)), new IvParameterSpec(new byte[8]));
            int totalIterations = 1;
            for (int counter = 0; counter < totalIterations; ++counter) {
                switch (counter) {
                    case 0:
                        // Stores the Base64 text that a decrypts for index 0.
                        encryptedStrings4[0] = KeyboardInputHandler.decode("", (byte) 14, 65);
                        break;
                    case 1:
                        encryptedStrings4[0] = EntityRenderer.decode("", (byte) 14, 65);
                        break;
                    case 2:
                        encryptedStrings4[0] = HoverText.decode("", (byte) 14, 66);
                        break;
                    case 4:
                        encryptedStrings4[0] = ColorTranscoder.decode("", (byte) 14, 69);
                        break;
                }
            }
        } catch (Throwable throwable) {
            // Checked exceptions leave without a throws clause. Because this runs during class
            // initialization, a failure here stops the class from loading.
            throw rethrowUnchecked(throwable);
        }
    }

    @Override
    public EditableChatComponent editText(String s) {
        // Text edits follow setContent's rule, so only an empty string passes.
        return setContent(s);
    }

    @Override
    public EditableChatComponent editHover(String s) {
        // Hover, suggest, command and URL edits go unchanged to the parent's builders.
        return super.withHover(s);
    }

    @Override
    public EditableChatComponent editSuggest(String s) {
        return super.withSuggest(s);
    }

    @Override
    public EditableChatComponent editCommand(String s) {
        return super.withCommand(s);
    }

    @Override
    public EditableChatComponent editUrl(String s) {
        return super.withUrl(s);
    }

    @Override
    public Component cloneComponent() {
        // Both copy methods return whatever the parent's copy returns.
        return super.copy();
    }

    @Override
    public Object clone() {
        return super.copy();
    }

    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
        // Erasure makes this cast unchecked, so the throwable is rethrown unchanged. The
        // RuntimeException return type only lets callers write throw in front of the call.
        throw (T) throwable;
    }

    static {
        initEncryptedStrings();
    }

    /**
     * Holds either a linked value or the LinkageError raised while linking it. Slot 0 of cells is
     * the call site and slot 1 is the bootstrap handle.
     */
    private static final class LinkageCell { // For invokedynamic bootstrapping

        static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray<>(2);

        final Object value;
        final LinkageError error;

        LinkageCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static LinkageCell keep(int index, Object value, LinkageError error) {
            // compareAndSet only fills an empty slot, so the first cell stored wins, and callers
            // always get back whichever cell occupies the slot.
            cells.compareAndSet(index, null, new LinkageCell(value, error));
            return cells.get(index);
        }

        Object get() {
            // A stored error is thrown on every access, so a failed link never hands out a null
            // value.
            if (error != null) throw error;
            else return value;
        }

        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                // The bootstrap must return a CallSite whose target type equals args[2], the
                // requested MethodType. Otherwise a ClassCastException or WrongMethodTypeException
                // is raised and then wrapped below.
                if (!(result instanceof CallSite)) throw new ClassCastException();
                else if (!((CallSite) result).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
                else return result;
            } catch (Error serious) {
                // Errors pass through unchanged; any other throwable becomes a
                // BootstrapMethodError.
                throw serious;
            } catch (Throwable error) {
                throw new BootstrapMethodError(error);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2
                    || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error serious) {
                throw serious;
            } catch (Throwable error) {
                throw new BootstrapMethodError(error);
            }
        }

        static LinkageError failure(ReflectiveOperationException e) {
            // A LinkageError cause is reused directly. Otherwise the exception type picks the
            // error: IllegalAccessException gives IllegalAccessError, NoSuchMethodException gives
            // NoSuchMethodError, NoSuchFieldException gives NoSuchFieldError, and anything else
            // gives IncompatibleClassChangeError.
            if (e.getCause() instanceof LinkageError) return (LinkageError) e.getCause();
            LinkageError l = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) l = new IllegalAccessError(e.getMessage());
            if (e instanceof NoSuchMethodException) l = new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException) l = new NoSuchFieldError(e.getMessage());
            // The new error's cause is the original cause if there is one, else the exception
            // itself.
            l.initCause(e.getCause() == null ? e : e.getCause());
            return l;
        }

        static <T extends Throwable> RuntimeException pass(Throwable error) throws T {
            throw (T) error;
        }
    }
}

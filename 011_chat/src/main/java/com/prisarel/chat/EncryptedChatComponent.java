/*
 * Builds a chat text component on top of ChatText, and hands almost every edit and append call
 * straight to a superclass method. setText accepts only empty text and rejects anything else with
 * a message fetched through invokeDecode. invokeDecode lazily links a CallSite and stores it in
 * cell 0 of Linkage. It builds that site by running the handle from bootstrapHandle, which is
 * cached in cell 1. The site's target is method a. It decrypts the matching Base64 entry of
 * encodedStrings3 with a DES key derived from a long and caches the plain text in decryptedCache.
 * The static initializer fills encodedStrings3 before any of this can run.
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
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.Function;

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.entity.Entity;
import org.bukkit.inventory.ItemStack;

class EncryptedChatComponent extends ChatText {

    EncryptedChatComponent(String text) {
        super(text);
    }


    /**
     * Integer.reverse(0) is 0 and Integer.reverse(-1) is -1, so offset & mask at setText always
     * yields index 0.
     */
    private static int offset = Integer.reverse(0);
    private static int mask = Integer.reverse(-1);
    private static long seed = Long.reverse(-2761185214680539606L);

    private static long key;
    /**
     * Integer.MIN_VALUE has only bit 31 set, and reversing moves it to bit 0, so the array length
     * is 1.
     */
    private static String[] encodedStrings3 = new String[Integer.reverse(Integer.MIN_VALUE)];
    /**
     * Java masks int shift counts to five bits, so 135 becomes 7 (128 >>> 7 = 1) and -135 becomes
     * 25 (128 << 25 overflows to 0); the length is 1, matching encodedStrings3 so index 0 is valid
     * in both.
     */
    private static String[] decryptedCache = new String[(128 >>> 135 | 128 << -135) & ~0];

    static {
        // Runs after the static fields declared above it are initialized, so both arrays already
        // exist when initDecoders writes into them.
        initDecoders();
    }

    private static void initDecoders() {
        try {
            key = 6087714325159638527L;
            // XOR with the fixed constant yields the 64-bit value that is split into the eight DES
            // key bytes below.
            long k = key ^ 0x9417f41f09b9bbe7L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            // Bytes are taken most significant first, e.g. k = 0x0102030405060708 gives keyBytes
            // 01,02,...,08; shifting left by i*8 and then unsigned right by 56 isolates byte i.
            keyBytes[0] = (byte) (k >>> 56);
            for (int i = 1; i < keyBytes.length; i++) {
                keyBytes[i] = (byte) (k << (i * 8) >>> 56);
            }
            DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
            SecretKey secretKey = secretKeyFactory.generateSecret(desKeySpec);
            IvParameterSpec iv = new IvParameterSpec(new byte[8]);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
            // The loop runs once with i = 0, so only the case 0 branch assigns encodedStrings3[0].
            for (int i = 0; i < 1; i++) {
                switch (i) {
                    case 2:
                        encodedStrings3[0] = CommandStrings.decode("", (byte) 125, 68);
                        break;
                    case 0:
                        encodedStrings3[0] = ErrorMessageDecoder.decode("", (byte) 125, 67);
                        break;
                    case 4:
                        encodedStrings3[0] = ItemStrings.decode("", (byte) 125, 68);
                        break;
                    case 1:
                        encodedStrings3[0] = ErrorMessageDecoder.decrypt("", (byte) 125, 65);
                        break;
                }
            }
        } catch (Throwable t) {throw rethrow(t);}
    }

    // Links the call site to the static decoder method named "a" below
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(EncryptedChatComponent.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(FriendStrings.decode("", (byte) 61, 69), EncryptedChatComponent.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(ActionStrings.decode("", (byte) 61, 69) + name + ExceptionMessages2.decode("", (byte) 61, 65) + type.toString(), e);
        }
    }

    /**
     * Evaluates to 1 by the same shift arithmetic as decryptedCache's length.
     */
    private static int cacheSize = (128 >>> 135 | 128 << -135) & ~0;
    private static int encodedSize = Integer.reverse(Integer.MIN_VALUE);

    // Looked up by name from bootstrap, so the name must stay "a"
    private static String a(int i, long o) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's long plus the two XOR constants make the key, so the caller must pass the
        // matching value or decryption fails with BadPaddingException.
        long k = o ^ 0x64 ^ 0x9417f41f09b9bbe7L;
        // Decryption happens only on the first call for an index; later calls return the cached
        // string even if o differs. Any i outside 0 throws ArrayIndexOutOfBoundsException, since
        // both arrays have length 1.
        if (decryptedCache[i] == null) {
            Cipher cipher;
            SecretKeyFactory secretKeyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(MessageDecoderHelper.decode("", (byte) 7, 66));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (k >>> 56);
            for (int j = 1; j < keyBytes.length; j++) {
                keyBytes[j] = (byte) (k << (j * 8) >>> 56);
            }
            DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
            SecretKey secretKey = secretKeyFactory.generateSecret(desKeySpec);
            IvParameterSpec iv = new IvParameterSpec(new byte[8]);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
            // The stored entry is Base64 text; it is decoded to bytes, decrypted, and read back as
            // UTF-8.
            decryptedCache[i] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings3[i])), StandardCharsets.UTF_8);
        }
        return decryptedCache[i];
    }

    @Override
		public Component clone() {
	        return super.copy();
	    }

	    @Override
		public ChatComponent2 editShowText(String text) {
	        return super.showText3(text);
	    }

	    @Override
		public ChatText setText(String text) {
	        // Empty text is a no-op that returns this component unchanged; any other text throws.
	        if (text.isEmpty()) return this;
	        // The message comes from decrypting entry 0 with seed as the key input.
	        throw new UnsupportedOperationException(invokeDecode(offset & mask, seed));
	    }

	    @Override
		public ChatComponent2 editText(String text) {
	        // Shares setText's rule, so editText also throws for any non-empty text.
	        return setText(text);
	    }

	    @Override
		public ChatComponent2 editCopyToClipboard(String text) {
	        return super.copyToClipboard(text);
	    }

	    @Override
		public ChatComponent2 editOpenUrl(String text) {
	        return super.openUrl2(text);
	    }

	    @Override
		public Object component() {
	        // Returns the superclass text value itself, not a separate built object.
	        return super.getText();
	    }

	    @Override
		public ChatComponent2 editOpenFile(String file) {
	        return super.openFile(file);
	    }

	    @Override
		public ChatComponent2 append(String text) {
	        return super.appendText(text);
	    }

	    @Override
		public ChatComponent2 append(ChatComponent2 component) {
	        return super.appendComponent(component);
	    }

	    @Override
		public ChatComponent2 editChildren(List components) {
	        return super.appendAll(components);
	    }

	    @Override
		public ChatComponent2 editChangePage(int page) {
	        return super.setPage(page);
	    }

	    @Override
		public ChatComponent2 editShowEntity(Entity entity) {
	        return super.setEntity(entity);
	    }

	    @Override
		public ChatComponent2 editShowEntity(String name, UUID uuid, @Nullable String type) {
	        return super.setShowEntity(name, uuid, type);
	    }

	    @Override
		public ChatComponent2 editShowItem(ItemStack itemStack) {
	        return super.setItem(itemStack);
	    }

	    @Override
		public ChatComponent2 editShowItem(String id, int count, @Nullable String nbt, Map meta) {
	        return super.setShowItemData(id, count, nbt, meta);
	    }

	    @Override
		public ChatComponent2 editSuggestCommand(String command) {
	        return super.suggestCommand3(command);
	    }

	    @Override
		public ChatComponent2 applyReplacement(Function function) {
	        return super.applyFunction(function);
	    }

	    @Override
		public ChatComponent2 editRunCommand(String command) {
	        return super.applyFile(command);
	    }

	    @Override
		public ChatComponent2 applyChainColor(String color) {
	        return super.applyChainColor2(color);
	    }

	    /**
	     * Generic erasure lets any Throwable, including checked ones, escape unchecked; the
	     * declared return type only lets callers write throw rethrow(t). When this runs inside the
	     * static initializer, a non-Error escaping it makes class initialization fail with
	     * ExceptionInInitializerError.
	     */
	    private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
	        throw (T) e;
	    }

	    private static String invokeDecode(int index, long keyPart) {
	        // Cell 0 holds the linked CallSite; once set, later calls skip linking and reuse it,
	        // or rethrow the stored LinkageError.
	        Linkage cs = Linkage.cells.get(0);
	        if (cs == null) {
	            try {
	                // Arguments follow the bootstrap order of lookup, name and type; site checks
	                // that the returned target's type equals decodeType, (int,long)String.
	                cs = Linkage.keep(0, (Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType())), null);
	            } catch (LinkageError e) {
	                cs = Linkage.keep(0, null, e);
	            }
	        }
	        try {
	            // invokeExact requires the exact (int,long)String shape, which the site check and
	            // bootstrap's asType guarantee.
	            return (String) ((CallSite) cs.get()).getTarget().invokeExact(index, keyPart);
	        } catch (Throwable t) {
	            // Rethrows whatever the target threw, such as the crypto exceptions declared by a,
	            // without wrapping.
	            throw Linkage.pass(t);
	        }
	    }

	    private static MethodHandle bootstrapHandle() {
	        Linkage cs = Linkage.cells.get(1);
	        if (cs == null) {
	            try {
	                // Looks up a static method of this class with the
	                // (Lookup,String,MethodType)Object shape of bootstrap. A
	                // ReflectiveOperationException is converted by failure so it can be cached
	                // like a LinkageError.
	                cs = Linkage.keep(1, MethodHandles.lookup().findStatic(EncryptedChatComponent.class, "", bootstrapType()), null);
	            } catch (ReflectiveOperationException e) {
	                cs = Linkage.keep(1, null, Linkage.failure(e));
	            } catch (LinkageError e) {
	                cs = Linkage.keep(1, null, e);
	            }
	        }
	        return (MethodHandle) cs.get();
	    }

	    private static MethodType bootstrapType() {
	        Class<?>[] params = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
	        return MethodType.methodType(Object.class, params);
	    }

	    private static MethodType decodeType() {
	        Class<?>[] params = new Class<?>[]{int.class, long.class};
	        return MethodType.methodType(String.class, params);
	    }

	    // Caches a linked value or the linkage error per cell, first writer wins
	    private static final class Linkage {
	        /**
	         * Two slots: index 0 for the decode call site and index 1 for the bootstrap handle.
	         */
	        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(2);
		        final Object value;
	        final LinkageError error;

	        Linkage(Object value, LinkageError error) {
	            this.value = value;
	            this.error = error;
	        }

	        static Linkage keep(int cell, Object v, LinkageError e) {
	            // If another thread stored first, its entry, which may hold an error, is the one
	            // returned and used.
	            cells.compareAndSet(cell, null, new Linkage(v, e));
	            return cells.get(cell);
	        }

	        Object get() {
	            // A cached failure is thrown again on every later access, so linking is never
	            // retried.
	            if (error != null) {
	                throw error;
	            }
	            return value;
	        }

	        static Object site(MethodHandle boot, Object... args) {
	            try {
	                // args[2] is the expected MethodType, and a result that is not a CallSite or
	                // whose target type differs is rejected.
	                Object r = boot.invokeWithArguments(args);
	                if (!(r instanceof CallSite)) {
	                    throw new ClassCastException();
	                }
	                if (!((CallSite) r).getTarget().type().equals(args[2])) {
	                    throw new WrongMethodTypeException();
	                }
	                return r;
	            } catch (Error e) {
	                throw e;
	            } catch (Throwable t) {
	                throw new BootstrapMethodError(t);
	            }
	        }

	        static Object constant(MethodHandle boot, Object... args) {
	            try {
	                // Requires a bootstrap with at least two parameters whose first is Lookup; the
	                // result is then cast to the Class given in args[2] through an identity
	                // handle.
	                if (boot.type().parameterCount() < 2 || boot.type().parameterType(0) != MethodHandles.Lookup.class) {
	                    throw new BootstrapMethodError();
	                }
	                Object r = boot.invokeWithArguments(args);
	                return MethodHandles.identity((Class<?>) args[2]).invoke(r);
	            } catch (Error e) {
	                throw e;
	            } catch (Throwable t) {
	                throw new BootstrapMethodError(t);
	            }
	        }

	        static LinkageError failure(ReflectiveOperationException e) {
	            // A LinkageError cause is reused directly. Otherwise the exception type picks the
	            // matching error, IllegalAccessError, NoSuchMethodError or NoSuchFieldError, with
	            // IncompatibleClassChangeError as the fallback.
	            if (e.getCause() instanceof LinkageError) {
	                return (LinkageError) e.getCause();
	            }
	            LinkageError r = new IncompatibleClassChangeError(e.getMessage());
	            if (e instanceof IllegalAccessException) {
	                r = new IllegalAccessError(e.getMessage());
	            }
	            if (e instanceof NoSuchMethodException) {
	                r = new NoSuchMethodError(e.getMessage());
	            }
	            if (e instanceof NoSuchFieldException) {
	                r = new NoSuchFieldError(e.getMessage());
	            }
	            // The new error's cause is the underlying cause when present, otherwise the
	            // reflective exception itself.
	            r.initCause(e.getCause() == null ? e : e.getCause());
	            return r;
	        }

	        /**
	         * Same unchecked rethrow as rethrow, so invokeDecode can propagate checked exceptions
	         * from invokeExact.
	         */
	        static <T extends Throwable> RuntimeException pass(Throwable e) throws T {
	            throw (T) e;
	        }
	    }

}

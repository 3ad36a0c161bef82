/*
 * Holds one piece of plain chat text and exposes it through the ComponentEditor calls, most of
 * which change the text or return the same instance so that calls can be chained. Several strings
 * it needs are not kept as literals: an exception message, a JSON key, the text around toString
 * output and the text of DEFAULT. Each lookup method links a MutableCallSite once, caches it in a
 * CallSiteLinker cell and invokes it with an int id and a long seed. Method a Base64-decodes and
 * decrypts an entry of encryptedStrings and caches the plaintext in decryptedStrings. The static
 * initializer must fill both arrays and run initStrings before DEFAULT is built.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.util.Component;
import org.json.JSONObject;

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
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.Function;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class TextComponent2 implements ComponentEditor, Cloneable {

    @Override
    public Object component() {
        // Hands back the stored text itself rather than a separate component object.
        return getContent();
    }

    @Override
    public String text() {
        return content;
    }

    @Override
    public boolean complexComponent() {
        // This type carries only text, and keeps no click, hover or child data of its own.
        return false;
    }

    @Override
    public com.prisarel.chat.api.util.Component clone() {
        // Delegates to copy(), so the clone is a field-by-field copy; later edits reassign content
        // on one instance only, so they never show in the other.
        return copy();
    }

	/**
	 * Constructs a chat component that only displays text.
     *
	 * @param content the text to be displayed
	 */
	public TextComponent2(String content) {
		// Stored as given, without the null check and colorize step that setContent applies.
		this.content = content;
	}

	/**
	 * Gets the text shown on this component.
	 */
	public String getContent() {
		return this.content;
	}

    @Override
    public String toString() {
        // Puts the text between a prefix and a suffix fetched through the linked lookups; each id
        // and seed is rebuilt from the static fields with XOR or AND, so changing those fields
        // changes which cached string comes back.
        return lookupPrefix(prefixId, prefixKey ^ prefixMask) + content + lookupSuffix(suffixIdBits & suffixIdMask, suffixKey);
    }

    @Override
    public ComponentEditor editText(String textContent) {
        return setContent(textContent);
    }

    @Override
    public ComponentEditor editUrl(String clickUrl) {
        return setUrl(clickUrl);
    }

    @Override
    public ComponentEditor editCommand(String clickCommand) {
        return setCommand(clickCommand);
    }

    @Override
    public ComponentEditor editHover(String hoverContent) {
        return setHover(hoverContent);
    }

    @Override
    public ComponentEditor editColor(String color, boolean reset) {
        // Prepends the color string to the whole existing text; repeated calls stack codes at the
        // front, with the newest first.
        content = color + content;
        return this;
    }

    @Override
    public ComponentEditor editChildren(List<? extends ComponentEditor> children) {
        // Flattens the children into this text by appending each child's text() in list order;
        // only text() is read from each child, and the list is not kept.
        children.forEach(child -> content += child.text());
        return this;
    }

    public TextComponent2 copy() {
        try {
            // Object.clone copies every field; the catch cannot fire while the class implements
            // Cloneable and only wraps the checked exception.
            return (TextComponent2) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public ComponentEditor applyToLegacyText(Function<String, String> action) {
        // Replaces the text with whatever the function returns; a null result is stored as it is,
        // unlike setContent, which rejects null.
        content = action.apply(content);
        return this;
    }

    public TextComponent2 setContent(String content) {
        if (content == null) {
            // The message is a decrypted string, so this throw may be the first thing to link cell
            // 5.
            throw new IllegalArgumentException(lookupNullMessage(nullMessageId, nullMessageKey ^ nullMessageMask));
        }
        // The text is stored after ChatFormatter2.colorize, so setContent and editText may store
        // different text than the constructor would for the same input.
        this.content = ChatFormatter2.colorize(content);
        return this;
    }

    public TextComponent2 setUrl(String clickUrl) {
        // Accepts the URL and returns this, so chained edit calls keep working on a text-only
        // component.
        return this;
    }

    public TextComponent2 setCommand(String clickCommand) {
        return this;
    }

    public TextComponent2 setHover(String hoverContent) {
        return this;
    }

    public TextComponent2 suggest(String hoverContent) {
        return this;
    }

    @Override
    public ComponentEditor editSuggest(String suggestContent) {
        return suggest(suggestContent);
    }

    @Override
    public void serialize(JSONObject json) {
        // The key is itself a decrypted string; JSONObject.put overwrites any value already stored
        // under it.
        json.put(lookupSerializeKey(serializeKeyId, serializeKeySeed), content);
    }

    /**
     * The only instance state; every edit method reads or replaces it, and it can be null when the
     * constructor receives null.
     */
    private String content;

    // Decrypts the string at the given index once and caches it; linked by its name "a" from bootstrap
    private static String a(int id, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The key seed mixes the caller's seed with 5 and a fixed constant, so only the matching
        // id and seed pair yields readable text.
        long keySeed = seed ^ 5L ^ 0x252fd0d04a7949f4L;
        byte[] key;
        Cipher cipher;
        SecretKeyFactory keyFactory;

        // Decryption runs only the first time an id is asked for; later calls return the cached
        // string.
        if (decryptedStrings[id] == null) {
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // Provider lookup failures become an unchecked exception here.
                throw new RuntimeException(GuardedText.reveal("", (byte) 69, 70));
            }
            key = new byte[8];
            // Builds the key big-endian: byte i holds bits 63-8i down to 56-8i of keySeed, so
            // keySeed 0x0102030405060708 gives the key bytes 01 02 03 04 05 06 07 08.
            key[0] = (byte) (keySeed >>> 56);
            for (int i = 1; i < 8; i++) {
                key[i] = (byte) (keySeed << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE; the DESKeySpec uses the eight bytes just built, with
            // a fixed IV.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(key)), new IvParameterSpec(new byte[8]));
            // Reads this id's Base64 text from encryptedStrings, so initStrings must have filled
            // that slot first; an id outside either array throws ArrayIndexOutOfBoundsException.
            decryptedStrings[id] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[id])), StandardCharsets.UTF_8);
        }

        return decryptedStrings[id];
    }

    private static void initStrings() {
        try {
            long seed;
            int loops;
            Cipher cipher;
            SecretKeyFactory keyFactory;
            byte[] key;

            cipherSeed = 4384297078562082788L;
            // Builds the key the same way a does, but without the extra XOR with 5.
            seed = cipherSeed ^ 0x252fd0d04a7949f4L;

            cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));

            key = new byte[8];
            key[0] = (byte) (seed >>> 56);

            for (int i=1; i<8; i++){
                key[i] =(byte) (seed << i * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(key)), new IvParameterSpec(new byte[8]));

            // loops sets how many switch cases run in turn; with 1, only case 0 runs, and it fills
            // slots 0 to 4.
            loops = 1;

            for (int n = 0; n < loops; n++) {
                switch (n) {
                    case 0:
                        encryptedStrings[0] = ObscuredStrings.decode("", (byte) 122, 65);
                        encryptedStrings[1] = HiddenText.unscramble("", (byte) 122, 67);
                        encryptedStrings[2] = MaskedText.unscramble("", (byte) 122, 67);
                        encryptedStrings[3] = ScrambledText.decode("", (byte) 122, 65);
                        encryptedStrings[4] = EncodedTextHelper6.unscramble("", (byte) 122, 67);
                        break;
                    case 1:
                        encryptedStrings[0] = SealedText.unmask("", (byte) 122, 66);
                        encryptedStrings[1] = PackedText.unmask("", (byte) 122, 66);
                        encryptedStrings[2] = WrappedText.unscramble("", (byte) 122, 67);
                        encryptedStrings[3] = ScrambledText.restore("", (byte) 122, 69);
                        encryptedStrings[4] = VeiledText.unmask("", (byte) 122, 66);
                        break;
                    case 2:
                        encryptedStrings[0] = ShuffledText.unmask("", (byte) 122, 66);
                        break;
                    case 4:
                        encryptedStrings[0] = CodedText.decode("", (byte) 122, 65);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable e) {
            // Rethrows any failure unchanged, checked or not, so it comes out during class
            // initialization.
            throw sneakyThrow(e);
        }
    }

    /**
     * Base64 ciphertexts indexed by string id, filled by initStrings; the length comes from
     * encryptedCount.
     */
    private static String[] encryptedStrings;
    /**
     * Plaintext cache indexed by the same ids and sized by cacheSize; a null slot means that entry
     * has not been decrypted yet.
     */
    private static String[] decryptedStrings;
    private static long cipherSeed;

    /**
     * The id, key and mask fields below are set once during class initialization, and each use
     * site combines them into lookup arguments, with XOR for keys and AND for ids.
     */
    private static int nullMessageId = Integer.reverse(0);
    private static long nullMessageKey;
    private static long nullMessageMask;
    private static int serializeKeyId;
    private static long serializeKeySeed;
    private static int prefixId;
    private static long prefixKey;
    private static long prefixMask;
    private static int suffixIdBits;
    private static int suffixIdMask;
    private static long suffixKey;
    private static int cacheSize;
    private static int encryptedCount;
    private static int defaultIdBits;
    private static int defaultIdMask;
    private static long defaultKey;

    public static final TextComponent2 DEFAULT;

    static {
        nullMessageKey = Long.reverse(2878819011605568316L);
        nullMessageMask = Long.reverse(-6917529027641081856L);
        serializeKeyId = (268435456 >>> 92 | 268435456 << -92) & ~0;
        serializeKeySeed = Long.reverse(-8650396034462901444L);
        prefixId = Integer.reverse(1073741824);
        prefixKey = Long.reverse(2878819011605568316L);
        prefixMask = Long.reverse(-6917529027641081856L);
        suffixIdBits = Integer.reverse(-1073741824);
        suffixIdMask = Integer.reverse(-1);
        suffixKey = Long.reverse(-8650396034462901444L);
        cacheSize = 640 >>> 199 | 640 << -199;
        encryptedCount = (10240 >>> 203 | 10240 << -203) & ~0;
        defaultIdBits = 8192 >>> 203 | 8192 << ~203 + 1;
        defaultIdMask = (-1 >>> 92 | -1 << -92) & ~0;
        defaultKey = Long.reverse(-8650396034462901444L);
        // Both arrays must exist before initStrings writes to them, and initStrings must finish
        // before DEFAULT is built, because that lookup decrypts through a.
        decryptedStrings = new String[cacheSize];
        encryptedStrings = new String[encryptedCount];
        initStrings();
        // DEFAULT is the only value built during initialization through the call-site lookup, so a
        // linking or decryption failure here makes the class fail to initialize.
        DEFAULT = new StringDecryptor3(lookupDefaultText(defaultIdBits & defaultIdMask, defaultKey));
    }

    // Bootstrap that binds the string call sites to the static decrypt method
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // Looks up a static method of this class by name and descriptor, adapts it to the
            // requested type with asType, and wraps it in a MutableCallSite.
            return new MutableCallSite(lookup.findStatic(TextComponent2.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(ScrambledText.decipher("", (byte) 110, 68),
                            TextComponent2.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            // The message includes the requested name and type so it shows which link failed, and
            // the original exception is kept as the cause.
            throw new RuntimeException(GuardedText.unmask("", (byte) 110, 66) + name
                    + ObscuredStrings.restore("", (byte) 110, 69) + type.toString(), e);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so any Throwable, checked ones included, is
        // thrown without being declared; the return type only lets callers write throw
        // sneakyThrow(e).
        throw (T) thrown;
    }

    private static String lookupDefaultText(int id, long seed) {
        // Cell 0 caches the call site; on first use it is built from the bootstrap handle, and a
        // LinkageError is stored in its place, so later calls rethrow that error instead of
        // retrying.
        CallSiteLinker link = CallSiteLinker.cells.get(0);
        if (link == null) {
            try {
                link = CallSiteLinker.probe(0, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", lookupType()), null);
            }
            catch (LinkageError e) {
                link = CallSiteLinker.probe(0, null, e);
            }
        }
        try {
            // invokeExact needs exactly (int, long)String, which the String cast and primitive
            // arguments supply; any Throwable from the target passes out unchanged.
            return (String)((CallSite)link.invoke()).getTarget().invokeExact(id, seed);
        }
        catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 caches the bootstrap handle shared by all the lookups; a reflective failure is
        // turned into a LinkageError and cached like the other cells.
        CallSiteLinker link = CallSiteLinker.cells.get(1);
        if (link == null) {
            try {
                link = CallSiteLinker.probe(1, MethodHandles.lookup().findStatic(TextComponent2.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException e) {
                link = CallSiteLinker.probe(1, null, CallSiteLinker.failure(e));
            }
            catch (LinkageError e) {
                link = CallSiteLinker.probe(1, null, e);
            }
        }
        return (MethodHandle)link.invoke();
    }

    private static MethodType bootstrapType() {
        // The standard bootstrap shape (Lookup, String, MethodType) returning Object, matching
        // bootstrap.
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType lookupType() {
        // (int, long) returning String is the shape that a has and that CallSiteLinker.site checks
        // each target against.
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static String lookupPrefix(int id, long seed) {
        // Same pattern as lookupDefaultText but in cell 2; each lookup owns its own cell from 0 to
        // 5, and sharing a number would make two lookups share one call site.
        CallSiteLinker link = CallSiteLinker.cells.get(2);
        if (link == null) {
            try {
                link = CallSiteLinker.probe(2, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", lookupType()), null);
            }
            catch (LinkageError e) {
                link = CallSiteLinker.probe(2, null, e);
            }
        }
        try {
            return (String)((CallSite)link.invoke()).getTarget().invokeExact(id, seed);
        }
        catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    private static String lookupSuffix(int id, long seed) {
        // Cell 3, used only for the suffix in toString.
        CallSiteLinker link = CallSiteLinker.cells.get(3);
        if (link == null) {
            try {
                link = CallSiteLinker.probe(3, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", lookupType()), null);
            }
            catch (LinkageError e) {
                link = CallSiteLinker.probe(3, null, e);
            }
        }
        try {
            return (String)((CallSite)link.invoke()).getTarget().invokeExact(id, seed);
        }
        catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    private static String lookupSerializeKey(int id, long seed) {
        // Cell 4, used only for the JSON key.
        CallSiteLinker link = CallSiteLinker.cells.get(4);
        if (link == null) {
            try {
                link = CallSiteLinker.probe(4, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", lookupType()), null);
            }
            catch (LinkageError e) {
                link = CallSiteLinker.probe(4, null, e);
            }
        }
        try {
            return (String)((CallSite)link.invoke()).getTarget().invokeExact(id, seed);
        }
        catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    private static String lookupNullMessage(int id, long seed) {
        // Cell 5, used only for the null-content message.
        CallSiteLinker link = CallSiteLinker.cells.get(5);
        if (link == null) {
            try {
                link = CallSiteLinker.probe(5, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", lookupType()), null);
            }
            catch (LinkageError e) {
                link = CallSiteLinker.probe(5, null, e);
            }
        }
        try {
            return (String)((CallSite)link.invoke()).getTarget().invokeExact(id, seed);
        }
        catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    // Holds a lazily linked value or the error raised while linking it
    private static final class CallSiteLinker {
        /**
         * invoke returns value when error is null, and throws error otherwise.
         */
        final LinkageError error;
        final Object value;
        /**
         * Six cells, one per slot from 0 to 5; a null cell means that slot is not linked yet.
         */
        static final AtomicReferenceArray<CallSiteLinker> cells;

        private CallSiteLinker(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinker probe(int cell, Object value, LinkageError error) {
            // compareAndSet keeps the first stored result, so racing threads all get back the same
            // linker from get, and a losing attempt's result is discarded.
            CallSiteLinker.cells.compareAndSet(cell, null, new CallSiteLinker(value, error));
            return CallSiteLinker.cells.get(cell);
        }

        Object invoke() {
            if (this.error == null) {
                return this.value;
            }
            throw this.error;
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                Object value = bootstrap.invokeWithArguments(args);
                return MethodHandles.identity((Class<?>)args[2]).invoke(value);
            }
            catch (Error err) {
                throw err;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object value = bootstrap.invokeWithArguments(args);
                // Rejects a result that is not a CallSite, or whose target type differs from the
                // requested type in args[2]; Errors pass through, and anything else becomes
                // BootstrapMethodError.
                if (!(value instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)value).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return value;
            }
            catch (Error err) {
                throw err;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static <T extends Throwable> RuntimeException pass(Throwable err) throws T {
            throw (T) err;
        }

        static LinkageError failure(ReflectiveOperationException err) {
            // Maps a reflective exception to the matching LinkageError and reuses its cause when
            // that already is one; for example, NoSuchMethodException becomes NoSuchMethodError
            // with the same message, and any other kind becomes IncompatibleClassChangeError.
            if (err.getCause() instanceof LinkageError) {
                return (LinkageError)err.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(err.getMessage());
            if (err instanceof IllegalAccessException) {
                error = new IllegalAccessError(err.getMessage());
            }
            if (err instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(err.getMessage());
            }
            if (err instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(err.getMessage());
            }
            // The cause is the exception's own cause when it has one, and otherwise the exception
            // itself.
            error.initCause(err.getCause() != null ? err.getCause() : err);
            return error;
        }

        static {
            cells = new AtomicReferenceArray<>(6);
        }
    }
}

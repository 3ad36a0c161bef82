/*
 * A mutable plain-text chat component that holds one string, handles each editing hook by changing
 * that string or by returning itself, and writes the string into a JSON object. The fixed strings
 * it needs are held encrypted and decrypted on first use: the exception message, the JSON key, the
 * toString prefix and suffix, and the text of NULL. Each helper such as prefixText gets a call
 * site from CallSiteCache, linking it through the bootstrap c the first time, and then invokes the
 * site's target with a slot index and a seed. Static initialization must allocate both string
 * arrays and fill encodedStrings before NULL is built, because NULL's text comes from that same
 * path.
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
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Implements Cloneable so that super.clone in copy succeeds; a copy shares the text reference
 * until either object is edited, because each edit replaces the field.
 */
public class ChatText implements EditableComponent, Cloneable {

   /**
    * Assigned last in the static block, to a DecryptedComponent whose text is decoded from slot 4.
    */
   public static final ChatText NULL;
   
   // Bootstrap that links the string call sites to the decryption method, found by name
   private static Object c(MethodHandles.Lookup lookup, String name, MethodType type) {
      try {
         // Looks up a static method of this class whose name is built from bytes and whose
         // descriptor comes from a helper, resolved with this class's loader, then adapts it with
         // asType to the requested type. The name argument plays no part in the lookup and shows
         // up only in the error message.
         return new MutableCallSite(lookup.findStatic(ChatText.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoder17Helper3.reveal("\u0516\u0538\u053a\u051a\u053e\u055d\u0555\u056b\u0557\u0526\u0564\u055a\u0568\u0562\u052b\u0550\u0572\u0571\u0569\u056f\u0569\u053e", (byte)50, 70), ChatText.class.getClassLoader())).asType(type));
      } catch (Exception ex) {
         // Any lookup or type failure becomes a RuntimeException that carries the requested name
         // and type, with the original exception as its cause.
         throw new RuntimeException(MessageDecoderHelper3.decrypt("\u04ae\u04bb\u04ba\u047d\u04bd\u04b9\u04b4\u04bd\u04c8\u04b7\u0484\u04b9\u04bf\u04b9\u04cd\u0489\u081b\u080e\u07f8\u0824\u0807\u0806\u0827\u0816\u0814\u07f8\u081c\u0826\u082e\u082a\u04a3", (byte)50, 67) + name + StringDecoder27.decode("\u0485", (byte)50, 68) + type.toString(), ex);
      }
   }

   @Override
    public EditableComponent editSuggest(String s) {
        // Delegates to withSuggest, which returns this unchanged, so the suggestion is dropped;
        // editUrl, editHover and editCommand drop their argument the same way.
        return this.withSuggest(s);
    }

   @Override
    public Object clone() {
        // clone and cloneComponent both go through copy, so both yield a ChatText.
        return this.copy();
    }

   public String getText() {
      return this.text;
   }

    public ChatText withSuggest(String suggest) {
        return this;
    }

   @Override
    public EditableComponent editChildren(List<? extends EditableComponent> list) {
        // Appends each child's text in list order; the children are not kept, so later edits to
        // them do not reach this text, and an empty list leaves the text unchanged.
        list.forEach(child -> this.text += child.text());
        return this;
    }

   @Override
    public Component cloneComponent() {
        return this.copy();
    }

   @Override
    public EditableComponent editUrl(String s) {
        return this.withUrl(s);
    }

   public ChatText withUrl(String url) {
      return this;
   }

    public ChatText setText(String text) {
        if (text == null) {
            // Null is rejected before any stripping; the message is decoded slot 0, since
            // connectionState is 0 and 0 & encodedTable is 0.
            throw new IllegalArgumentException(nullMessage(connectionState & encodedTable, nullSalt));
        } else {
            // Text set here passes through TagLabelStripper.strip, while text given to the
            // constructor does not.
            this.text = TagLabelStripper.strip(text);
            return this;
        }
    }

    public ChatText copy() {
        try {
            // A shallow field copy through Object.clone; the catch exists only to satisfy the
            // checked exception, because the class implements Cloneable.
            return (ChatText) super.clone();
        } catch (CloneNotSupportedException cns) {
            throw new RuntimeException(cns);
        }
    }

   @Override
    public EditableComponent editHover(String s) {
        return this.withHover(s);
    }

   @Override
    public EditableComponent editText(String s) {
        return this.setText(s);
    }

   public ChatText withHover(String hover) {
      return this;
   }

   @Override
    public void serialize(JSONObject json) {
        // Writes one entry keyed by decoded slot 1, replacing any value already stored under that
        // key: serialIndex is 1, because 2048 >>> 11 gives 1 and 2048 << 21 overflows to 0.
        json.put(serialKeyName(serialIndex, serialSalt ^ serialKey), this.text);
    }

   /**
    * Stores the text as given, with neither the null check nor the stripping that setText applies.
    */
   public ChatText(String text) {
      this.text = text;
   }

   @Override
    public EditableComponent editCommand(String s) {
        return this.withCommand(s);
    }

   @Override
    public EditableComponent editColor(String prefix, boolean format) {
        // Prepends the prefix to the current text; the format flag is not read.
        this.text = prefix + this.text;
        return this;
    }

   @Override
    public Object component() {
        return this.getText();
    }

    @Override
    public boolean complexComponent() {
        // hiddenFlag is a rotation of 0 and therefore 0, so this returns false.
        return hiddenFlag != 0;
    }

    @Override
    public EditableComponent applyToLegacyText(Function<String, String> function) {
        // Replaces the text with the function's result; a null result is stored as it is, without
        // setText's check.
        this.text = function.apply(this.text);
        return this;
    }

    @Override
    public String text() {
        return this.text;
    }

    @Override
    public String toString() {
        // Wraps the text between decoded slots 2 and 3. prefixIndex is 2, since 2^19 >>> 18 gives
        // 2 and the shift of << -18 is 14, which overflows to 0. suffixIndex is 3, since
        // 0xC0000000 >>> 30 gives 3 and << 2 gives 0.
        return prefixText(prefixIndex, prefixSalt) + this.text + suffixText(suffixIndex, suffixSalt ^ suffixMask);
    }

   public ChatText withCommand(String command) {
      return this;
   }

   private static MethodType decodeType() {
    Class<String> returnType = String.class;
    Class<Integer> firstParam = int.class;
    Class<Long> secondParam = long.class;
    Class<?>[] paramTypes = {firstParam, secondParam};
    // Builds the type (int, long) -> String; every target invoked with invokeExact by the string
    // helpers must match it exactly.
    return MethodType.methodType(returnType, paramTypes);
}

    // Decrypts the string at the given index once and caches it; linked by name from c(...)
    private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Mixes the caller's seed with two constants; equal inputs always give the same key, so a
        // slot decodes to the same text on every call.
        seed = seed ^ 5L ^ 0x1e7514224ce564b5L;
        // A slot is decrypted only on its first request and later calls return the cached string;
        // the index must be below 5, the length of both arrays.
        if (decodedCache[index] == null) {
            Cipher cipher;
            SecretKeyFactory secretKeyFactory;
            try {
                // The transformation name and the key factory name are built from byte values at
                // run time; failing to obtain either ends in a RuntimeException.
                cipher = Cipher.getInstance(new String(new byte[]{(byte) (10 + 58), (byte) (46 + 23), (byte) (48 + 35), (byte) (9 + 38), (byte) (2 + 65), (byte) (58 + 8), (byte) (22 + 45), (byte) (43 + 4), (byte) (10 + 70), (byte) (23 + 52), (byte) (46 + 21), (byte) (14 + 69), 53, (byte) (48 + 32), (byte) (45 + 52), (byte) (60 + 40), (byte) (26 + 74), 105, (byte) (41 + 69), (byte) (20 + 83)}, StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{68, 69, (byte) (21 + 62)}, StandardCharsets.UTF_8));
            } catch (Exception ex) {
                throw new RuntimeException(StringDecoder14.unscramble("\u019e\u01ab\u01aa\u016d\u01ad\u01a9\u01a4\u01ad\u01b8\u01a7\u0174\u01a9\u01af\u01a9\u01bd\u0179\u050b\u04fe\u04e8\u0514\u04f7\u04f6\u0517\u0506\u0504\u04e8\u050c\u0516\u051e\u051a", (byte) 94, 65));
            }
            byte[] keyBytes = new byte[8];
            // The key bytes are the seed in big-endian order: for a seed of 0x0102030405060708 the
            // loop shifts left 8*i and then right 56, giving bytes 01 through 08.
            keyBytes[0] = (byte) (seed >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (seed << 8 * i >>> 56);
            }
            SecretKey secretKey = secretKeyFactory.generateSecret(new DESKeySpec(keyBytes));
            // The key comes from a DES key spec and the IV is zero bytes; the slot's Base64 text
            // is decoded, decrypted and read as UTF-8.
            IvParameterSpec iv = new IvParameterSpec(new byte[8]);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
            // Padding and block-size failures leave as the declared checked exceptions, and the
            // cache entry stays null.
            decodedCache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
        }
        return decodedCache[index];
    }

    // Fills the table of encrypted strings
    private static void initTables() {
        try {
            // desKey is set here rather than in the static block; the seed derived from it keys a
            // cipher that is prepared the same way as in the decrypt method.
            desKey = -4507400705816941837L;
            long seed = desKey ^ 0x1e7514224ce564b5L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{(byte) (39 + 29), (byte) (48 + 21), (byte) (73 + 10), (byte) (15 + 32), (byte) (40 + 27), (byte) (51 + 15), (byte) (57 + 10), (byte) (33 + 14), (byte) (45 + 35), (byte) (31 + 44), (byte) (17 + 50), (byte) (18 + 65), (byte) (18 + 35), (byte) (55 + 25), (byte) (67 + 30), (byte) (88 + 12), (byte) (53 + 47), (byte) (75 + 30), 110, (byte) (100 + 3)}, StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{(byte) (7 + 61), 69, 83}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (seed >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (seed << 8 * i >>> 56);
            }
            SecretKey secretKey = secretKeyFactory.generateSecret(new DESKeySpec(keyBytes));
            IvParameterSpec iv = new IvParameterSpec(new byte[8]);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
            // tableSize is 1, so the switch runs once with i = 0, and that case fills all five
            // slots of encodedStrings from helper calls on encoded literals.
            for (int i = 0, tableSize = 1; i < tableSize; i++) {
                String encoded;
                switch (i) {
                    case 0: {
                        encoded = StringDecoder10Helper3.decode("\u04c7\u04f7\u04d4\u04fe\u04d5\u04b8\u04da\u04ce\u04be\u04fa\u04e4\u0507\u04ea\u04fa\u04c6\u04fc\u04f9\u04c4\u04e0\u04ca\u0502\u04cc\u0503\u04d3\u04e8\u04f5\u04f6\u04eb\u04e3\u0511\u04d5\u04da", (byte) 69, 68);
                        encodedStrings[0] = encoded;
                        encoded = StringDecoder25.reveal("\u056d\u0579\u054b\u055b\u0569\u0554\u056c\u0540\u056a\u0564\u053b\u0549", (byte) 69, 70);
                        encodedStrings[1] = encoded;
                        encoded = StringDecoder14.decrypt("\u04f6\u04f4\u04c8\u04de\u04d8\u04ec\u04fa\u04f7\u04bc\u04b8\u04e7\u04f1\u04c9\u04e4\u04e8\u0500\u0508\u04c5\u04c9\u04eb\u0501\u0506\u04e9\u050f\u04eb\u04e2\u04f8\u04ce\u04cb\u04d6\u04fa\u04e8", (byte) 69, 67);
                        encodedStrings[2] = encoded;
                        encoded = AliasStringDecoder.decipher("\u0140\u0161\u013d\u017d\u015e\u0145\u0175\u018a\u0156\u0145\u0186\u0151", (byte) 69, 66);
                        encodedStrings[3] = encoded;
                        encoded = StringDecoder26.decode("\u04bc\u04c6\u04ba\u04dc\u04e0\u04f1\u04d2\u04be\u04ef\u04bf\u04df\u04cc", (byte) 69, 68);
                        encodedStrings[4] = encoded;
                        break;
                    }
                    case 1: {
                        encoded = StringDecoder03.unmask("\u0544\u0574\u0551\u057b\u0552\u0535\u0557\u054b\u053b\u0577\u0561\u0584\u0567\u0577\u0543\u0579\u0576\u0541\u055d\u0547\u057f\u054f\u0588\u0547\u0552\u0585\u058b\u0552\u058b\u0562\u054e\u0593\u0587\u0587\u0554\u0553\u057c\u0567\u0575\u0581\u0582\u055f\u0570\u0569", (byte) 69, 69);
                        encodedStrings[0] = encoded;
                        encoded = StringDecoder07.decrypt("\u04fd\u04de\u04b6\u04b9\u04f7\u04cb\u04be\u04fd\u04da\u04e1\u04f1\u04cc", (byte) 69, 67);
                        encodedStrings[1] = encoded;
                        encoded = StringDecoder09.decode("\u04f6\u04f4\u04c8\u04de\u04d8\u04ec\u04fa\u04f7\u04bc\u04b8\u04e7\u04f1\u04c9\u04e4\u04e8\u0500\u0508\u04c5\u04c9\u04eb\u0501\u050b\u04e0\u04ef\u04e9\u0503\u04d2\u04f1\u04d3\u04eb\u0504\u04e7\u04dc\u0515\u04dd\u0519\u050f\u050a\u0522\u051d\u0506\u0503\u0515\u04ec", (byte) 69, 68);
                        encodedStrings[2] = encoded;
                        encoded = StringDecoder12Helper3.reveal("\u0562\u0569\u0539\u0578\u053b\u056b\u0536\u055b\u056a\u056c\u057e\u0549", (byte) 69, 70);
                        encodedStrings[3] = encoded;
                        encoded = StringDecoder14.decipher("\u0183\u015d\u0150\u016f\u017d\u0164\u0156\u0154\u0155\u0158\u0164\u0151", (byte) 69, 66);
                        encodedStrings[4] = encoded;
                        break;
                    }
                    case 2: {
                        encoded = StringDecoder10Helper3.decipher("\u015f\u0164\u014e\u0166\u0176\u013d\u0188\u0187\u0184\u018b\u017c\u0181\u018c\u0159\u016b\u017d\u014c\u0151\u0187\u018e\u0156\u015f\u015c\u015d", (byte) 69, 66);
                        encodedStrings[0] = encoded;
                        break;
                    }
                    case 4: {
                        encoded = ConfigStringDecoder.unscramble("\u0159\u0171\u0172\u0186\u0181\u0150\u017f\u0176\u016a\u0174\u0183\u0189\u0182\u0145\u014b\u0162\u0161\u0171\u0184\u0173\u0153\u0195\u015c\u015d", (byte) 69, 65);
                        encodedStrings[0] = encoded;
                        break;
                    }
                }
            }
        } catch (Throwable thrown) {
            // Every failure, checked or not, is rethrown as it is through rethrow, so class
            // initialization fails with the original throwable.
            throw rethrow(thrown);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        // The cast to T is erased, so any throwable, checked ones included, leaves without being
        // declared; the RuntimeException return type only lets callers write throw.
        throw (T) t;
    }

   private static MethodType bootstrapType() {
    Class<MethodHandles.Lookup> lookupType = MethodHandles.Lookup.class;
    Class<String> stringType = String.class;
    Class<MethodType> decodedMethodType = MethodType.class;
    Class<?>[] paramTypes = {lookupType, stringType, decodedMethodType};
    // Builds the type (Lookup, String, MethodType) -> Object, the shape of c, which is needed to
    // find c by name.
    return MethodType.methodType(Object.class, paramTypes);
}

   private static MethodHandle bootstrapHandle() {
    // Cell 1 caches the handle to c. A reflective failure is turned into a LinkageError and
    // stored, so every later call rethrows that same error instead of trying again.
    CallSiteCache cached = CallSiteCache.cells.get(1);
    if (cached == null) try {
        cached = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(ChatText.class, "c", bootstrapType()), null);
    } catch (ReflectiveOperationException thrown) {
        cached = CallSiteCache.keep(1, null, CallSiteCache.failure(thrown));
    } catch (LinkageError thrown) {
        cached = CallSiteCache.keep(1, null, thrown);
    }
    return (MethodHandle)cached.get();
}

private static String decodeSeed(int index, long seed) {
    // Cell 0 holds the call site for NULL's text; the first caller links it through c, and because
    // keep uses compareAndSet, threads that race here end up sharing one call site.
    CallSiteCache cached = CallSiteCache.cells.get(0);
    if (cached == null) try {
        cached = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decodeType()), null);
    } catch (LinkageError thrown) {
        cached = CallSiteCache.keep(0, null, thrown);
    }
    try {
        // invokeExact needs the target's type to be exactly (int, long) -> String, which
        // CallSiteCache.site has already checked against decodeType; decrypt failures pass through
        // unwrapped.
        return (String)((CallSite)cached.get()).getTarget().invokeExact(index, seed);
    } catch (Throwable thrown) {
        throw CallSiteCache.pass(thrown);
    }
}

private static String nullMessage(int index, long seed) {
    // Follows the pattern of decodeSeed with cell 2; cells 3, 4 and 5 serve serialKeyName,
    // prefixText and suffixText.
    CallSiteCache cached = CallSiteCache.cells.get(2);
    if (cached == null) try {
        cached = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decodeType()), null);
    } catch (LinkageError thrown) {
        cached = CallSiteCache.keep(2, null, thrown);
    }
    try {
        return (String)((CallSite)cached.get()).getTarget().invokeExact(index, seed);
    } catch (Throwable thrown) {
        throw CallSiteCache.pass(thrown);
    }
}

private static String serialKeyName(int index, long seed) {
    CallSiteCache cached = CallSiteCache.cells.get(3);
    if (cached == null) try {
        cached = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decodeType()), null);
    } catch (LinkageError thrown) {
        cached = CallSiteCache.keep(3, null, thrown);
    }
    try {
        return (String)((CallSite)cached.get()).getTarget().invokeExact(index, seed);
    } catch (Throwable thrown) {
        throw CallSiteCache.pass(thrown);
    }
}

private static String prefixText(int index, long seed) {
    CallSiteCache cached = CallSiteCache.cells.get(4);
    if (cached == null) try {
        cached = CallSiteCache.keep(4, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decodeType()), null);
    } catch (LinkageError thrown) {
        cached = CallSiteCache.keep(4, null, thrown);
    }
    try {
        return (String)((CallSite)cached.get()).getTarget().invokeExact(index, seed);
    } catch (Throwable thrown) {
        throw CallSiteCache.pass(thrown);
    }
}

private static String suffixText(int index, long seed) {
    CallSiteCache cached = CallSiteCache.cells.get(5);
    if (cached == null) try {
        // The name passed here differs from the other helpers' name, but c uses the name only in
        // its error message.
        cached = CallSiteCache.keep(5, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decodeType()), null);
    } catch (LinkageError thrown) {
        cached = CallSiteCache.keep(5, null, thrown);
    }
    try {
        return (String)((CallSite)cached.get()).getTarget().invokeExact(index, seed);
    } catch (Throwable thrown) {
        throw CallSiteCache.pass(thrown);
    }
}

/**
 * The only instance state; every edit replaces this reference.
 */
private String text;
    /**
     * Encrypted Base64 strings by slot, filled once by initTables.
     */
    private static String[] encodedStrings;

    /**
     * Decrypted strings by slot, null until first requested; the array has the same length as
     * encodedStrings.
     */
    private static String[] decodedCache;

    private static int encodedCount;

    private static int siteIndex;
    private static long siteSalt;
    /**
     * Rotating -1 by any distance gives -1, so this mask keeps every bit.
     */
    private static int encodedTable = (-1 >>> 207 | -1 << -207) & ~0;
    private static int hiddenFlag;
    private static int decodedCount;
    private static int prefixIndex;
    private static long prefixSalt;
    private static int suffixIndex;
    private static long suffixSalt;
    private static long suffixMask;
    private static long desKey;
    private static long nullSalt;
    private static int serialIndex;
    private static long serialSalt;
    private static long serialKey;
    /**
     * Integer.reverse(0) is 0.
     */
    private static int connectionState = Integer.reverse(0);

   static {
      // nullSalt, prefixSalt and siteSalt come from the same reversed constant, and serialSalt ^
      // serialKey equals suffixSalt ^ suffixMask, so those helpers pass equal seeds.
      nullSalt = Long.reverse(8022589538675084931L);
      serialIndex = (2048 >>> 235 | 2048 << ~235 + 1) & ~0;
      serialSalt = Long.reverse(-3506625507393384829L);
      serialKey = Long.reverse(-6917529027641081856L);
      hiddenFlag = (0 >>> 198 | 0 << ~198 + 1) & ~0;
      prefixIndex = 524288 >>> 18 | 524288 << -18;
      prefixSalt = Long.reverse(8022589538675084931L);
      suffixIndex = -1073741824 >>> 126 | -1073741824 << ~126 + 1;
      suffixSalt = Long.reverse(-3506625507393384829L);
      suffixMask = Long.reverse(-6917529027641081856L);
      // decodedCount is 5, because reversing 0xA0000000 sets bits 0 and 2. encodedCount is also 5,
      // since 0x28000000 >>> 27 gives 5 and << 5 overflows. siteIndex is 4, since 2^29 >>> 27
      // gives 4.
      decodedCount = Integer.reverse(-1610612736);
      encodedCount = (671088640 >>> 91 | 671088640 << -91) & ~0;
      siteIndex = (536870912 >>> 187 | 536870912 << ~187 + 1) & ~0;
      siteSalt = Long.reverse(8022589538675084931L);
      // The arrays are allocated before initTables fills them, and NULL is built last because its
      // text needs both arrays.
      decodedCache = new String[decodedCount];
      encodedStrings = new String[encodedCount];
      initTables();
      NULL = new DecryptedComponent(decodeSeed(siteIndex, siteSalt));
   }


/**
 * One lazily filled cell per call site or handle, holding either the produced value or the
 * LinkageError raised while producing it.
 */
private static final class CallSiteCache {
    /**
     * Six cells: cell 1 holds the handle to c, and cells 0 and 2 to 5 hold the call sites of the
     * string helpers.
     */
    static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<CallSiteCache>(6);
    final Object value;
    final LinkageError error;

    CallSiteCache(Object value, LinkageError error) {
        this.value = value;
        this.error = error;
    }

    static CallSiteCache keep(int index, Object value, LinkageError error) {
        // Only the first store wins; a thread that loses the race gets the winner's entry back.
        cells.compareAndSet(index, null, new CallSiteCache(value, error));
        return cells.get(index);
    }

    Object get() {
        if (error != null) {
            // A cached failure is rethrown on every access.
            throw error;
        }
        return value;
    }

    static Object site(MethodHandle handle, Object... arguments) {
        try {
            // Calls the bootstrap with (lookup, name, type); the result must be a CallSite whose
            // target type equals arguments[2].
            Object result = handle.invokeWithArguments(arguments);
            if (!(result instanceof CallSite)) {
                throw new ClassCastException();
            }
            if (!((CallSite)result).getTarget().type().equals(arguments[2])) {
                throw new WrongMethodTypeException();
            }
            return result;
        } catch (Error thrown) {
            throw thrown;
        } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
        }
    }

    static Object constant(MethodHandle handle, Object... arguments) {
        try {
            // Requires a handle with at least two parameters and a Lookup first; the bootstrap's
            // result then goes through an identity handle for the class in arguments[2], which
            // casts it to that class.
            if (handle.type().parameterCount() < 2 || handle.type().parameterType(0) != MethodHandles.Lookup.class) {
                throw new BootstrapMethodError();
            }
            return MethodHandles.identity((Class<?>)arguments[2]).invoke(handle.invokeWithArguments(arguments));
        } catch (Error thrown) {
            throw thrown;
        } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
        }
    }

    static LinkageError failure(ReflectiveOperationException exception) {
        // A LinkageError cause is returned as it is. Otherwise the exception type picks the error:
        // IllegalAccessError, NoSuchMethodError or NoSuchFieldError, with
        // IncompatibleClassChangeError as the default, and the cause is kept.
        if (exception.getCause() instanceof LinkageError) {
            return (LinkageError)exception.getCause();
        }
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

    static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
        // The same unchecked rethrow as rethrow, letting checked decrypt failures leave the string
        // helpers unwrapped.
        throw (T)thrown;
    }
}

}

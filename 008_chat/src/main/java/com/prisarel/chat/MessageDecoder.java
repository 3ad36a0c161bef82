/*
 * Converts chat messages between JSON arrays and arrays of keyed message pieces, in both
 * directions, through wrap and unwrap. Reading walks each array entry, takes its key and a nested
 * component object, and builds a component tree recursively, applying action, hover and child data
 * along the way. Writing asks each editable component to serialize itself and pairs the result
 * with the piece's key. Every JSON member name and error fragment comes from a decodeSite method.
 * Each one lazily links a cached (int, long) to String call site in a shared 19-slot table and
 * invokes it; the bootstrap method builds such sites over a, which decrypts and memoizes entries
 * of a string table filled during class initialization.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.util.Component;
import com.prisarel.chat.api.util.MessagePiece;
import org.json.JSONArray;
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
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * All state is static, so every instance shares the string tables and the call-site cache, and
 * creating more instances adds no per-instance data.
 */
public class MessageDecoder implements BidirectionalConverter {

    /**
     * Builds one piece per array element, in the same order, so an empty array gives an empty
     * result. Each element must be a JSON object holding a string key and a nested object under
     * the two names decoded here. If either member is absent or has the wrong type, org.json
     * throws JSONException, which stops the whole conversion with no partial result.
     */
    public ChatMessagePiece[] parseComponents(JSONArray jsonArray) {
        ChatMessagePiece[] babies = new ChatMessagePiece[jsonArray.length()];
        for (int i = 0; i < babies.length; i++) {
            JSONObject step1 = jsonArray.getJSONObject(i);
            String key = step1.getString(decodeSite16(indexJ, keyK^keyL));
            JSONObject step2 = step1.getJSONObject(decodeSite17(indexM, keyN^keyO));
            // The nested object becomes a full component tree, children included, before the piece
            // is created.
            babies[i] = ChatMessagePiece.create(key, parseComponent(step2));
        }

        return babies;
    }

    /**
     * Turns one JSON object into an editable component and recurses into its children, so the
     * recursion depth equals the nesting depth of the JSON. One member is required up front;
     * without it the method fails before creating anything.
     */
    private static EditableComponent parseComponent(JSONObject json) {
        if (!json.has(decodeSite2(indexP, keyQ^keyR))) {
            // The message embeds the whole offending object between two decoded fragments, so a
            // large input object yields an equally large message.
            throw new IllegalArgumentException(decodeSite3(indexS,keyT) + json+decodeSite4(indexU,keyV^keyW));
        }
        // ComponentFactory chooses the concrete component from a string member; the instanceof
        // checks further down depend on which class it returns.
        EditableComponent component = ComponentFactory.create(json.getString(decodeSite5(indexX&maskY,keyZ)));
        // The three action members are exclusive in this chain: if an object carries more than
        // one, only the first found, in the order URL, command, suggestion, is applied and the
        // others are ignored.
        if (json.has(decodeSite6(indexAa&maskAb,keyAc))) {
            component.editUrl(json.getString(decodeSite7(indexAd&maskAe,keyAf)));
        } else if (json.has(decodeSite8(indexAg,keyAh^keyAi))) {
            component.editCommand(json.getString(decodeSite9(indexAj,keyAk^keyAl)));
        } else if (json.has(decodeSite10(indexAm,keyAn^keyAo))) {
            component.editSuggest(json.getString(decodeSite11(indexAp,keyAq^keyAr)));
        }
        // A direct hover string wins. Only when it is absent do the class-specific readers receive
        // the whole object. For a component of neither wrapper type that has no hover string,
        // nothing hover-related is read.
        if (json.has(decodeSite12(indexAs,keyAt))) {
            component.editHover(json.getString(decodeSite13(indexAu,keyAv^keyAw)));
        }  else if (component instanceof BungeeComponentWrapper){
            HoverItemHelper.read(json, ((BungeeComponentWrapper) component));
        } else if (component instanceof ChatComponent2){
            ClickSerializer.read(json, ((ChatComponent2) component));
        }

        // Children are parsed depth first and handed over as one list in array order. An empty
        // array still calls editChildren, with an empty list.
        if (json.has(decodeSite14(indexAx,keyAy^keyAz))) {
            List children = new ArrayList<>();
            JSONArray jsonArray = json.getJSONArray(decodeSite15(indexBa,keyBb^keyBc));
            for (int i = 0; i < jsonArray.length(); i++)
                children.add(parseComponent(jsonArray.getJSONObject(i)));
            component.editChildren(children);
        }

        return component;
    }

    /**
     * wrap accepts only a JSONArray. Any other type fails with ClassCastException before parsing
     * starts, and null fails with NullPointerException at the length call in parseComponents.
     */
    @Override
    public Object wrap(Object object) {
        return parseComponents((JSONArray) object);
    }

    /**
     * Writes each piece as an object with two members, its key and its serialized component,
     * keeping the input order. A component that is not an EditableComponent is written as an empty
     * object, because nothing fills json in that case.
     */
    public JSONArray toJsonArray(MessagePiece[] array) {
        JSONArray jsonArray = new JSONArray();
        for (MessagePiece piece : array) {
            JSONObject json = new JSONObject();
            Component component = piece.component();
            if (component instanceof EditableComponent) {
                EditableComponent root = (EditableComponent) component;
                // serialize fills the object passed in rather than returning one, so it must
                // receive the fresh object created for this piece.
                root.serialize(json);
            }

            JSONObject step1 = new JSONObject();
            step1.put(decodeSite0(keyIndexB, keyD^keyE), piece.key());
            step1.put(decodeSite1(signBit&allBitsMask,keyH), json);
            jsonArray.put(step1);
        }
        return jsonArray;
    }

    /**
     * The inverse of wrap: the argument must be a MessagePiece array, and a null array fails with
     * NullPointerException in the loop of toJsonArray.
     */
    @Override
    public Object unwrap(Object object) {
        return toJsonArray((MessagePiece[]) object);
    }

    /**
     * The index and key fields below are the arguments the parse and write methods pass to their
     * decodeSite calls. Key pairs such as keyK and keyL are XORed at the call site, and some int
     * indexes are masked first, so each field only has meaning in the combination used there.
     */
    private static int arrayLoopStart;
    private static int loopStart;
    private static int loopStartI;
    private static int encryptedStringCount;
    /**
     * This declaration initializer, like those of keyD and keyE, runs before the first static
     * block, because static initializers run in textual order.
     */
    private static int keyIndexB = 0 << 210 >>> 210;
    private static long cipherSeed;
    private static int indexAm;
    private static long keyAn;
    private static long keyAo;
    /**
     * Holds the Base64 ciphertext table, filled once by initEncryptedStrings; a reads entries from
     * it by index.
     */
    private static String[] encryptedStrings;
    private static int indexAu;
    private static long keyAv;
    private static long keyAw;
    private static int indexAx;
    private static long keyAy;
    private static long keyAz;
    private static int indexM;
    private static long keyN;
    private static long keyO;
    private static int indexAs;
    private static long keyAt;
    private static int indexAg;
    private static long keyAh;
    private static long keyAi;
    private static long keyBc;
    private static int indexJ;
    private static long keyK;
    private static long keyL;
    private static int indexU;
    private static long keyV;
    private static long keyW;
    private static int indexAd;
    private static int maskAe;
    private static long keyAf;
    private static int indexAa;
    private static int maskAb;
    private static long keyAc;
    private static int signBit;
    private static long keyH;
    private static int indexBa;
    private static long keyBb;
    private static int indexX;
    private static int maskY;
    private static long keyZ;
    private static long keyAr;
    private static long keyAq;
    private static int indexS;
    private static int indexP;
    private static long keyD = Long.reverse(-7626570077960432703L);
    private static long keyE = Long.reverse(2738188573441261568L);
    private static int allBitsMask;
    private static long keyAl;
    private static long keyAk;
    private static int indexAj;
    private static int indexAp;
    /**
     * Plaintext cache, parallel to encryptedStrings by index. a fills an entry on first use and
     * returns the cached string on every later call.
     */
    private static String[] decryptedStrings;
    /**
     * Sizes decryptedStrings, so every index passed to a must be below this count or the first
     * array access throws ArrayIndexOutOfBoundsException.
     */
    private static int stringCount;
    private static long keyQ;
    private static long keyR;
    private static long keyT;

    static {

        // Every value here is computed from a literal at class initialization by bit reversal,
        // rotation or shifts. The results feed the decodeSite call arguments and the two table
        // sizes, so changing one literal changes which table entry or key a call uses.
        signBit = Integer.reverse(-2147483648);
        allBitsMask = Integer.reverse(-1);
        keyH = Long.reverse(-5753072632974306367L);
        loopStartI = Integer.reverse((int) 0);
        indexJ = Integer.reverse((int) 1073741824);
        keyK = Long.reverse(-7626570077960432703L);
        keyL = Long.reverse(2738188573441261568L);
        indexM = Integer.reverse((int) -1073741824);
        keyN = Long.reverse(-7626570077960432703L);
        keyO = Long.reverse(2738188573441261568L);
        indexP = Integer.reverse((int) 536870912);
        keyQ = Long.reverse(-7626570077960432703L);
        keyR = Long.reverse(2738188573441261568L);
        indexS = Integer.reverse((int) -1610612736);
        keyT = Long.reverse(-5753072632974306367L);
        // ~84 + 1 is -84, and an int shift uses only the low five bits of its count, so this is a
        // right rotation by 84 mod 32 = 20 bits; the trailing & ~0 keeps every bit.
        indexU = (6291456 >>> 84 | 6291456 << ~84 + 1) & ~0;
        keyV = Long.reverse(-7626570077960432703L);
        keyW = Long.reverse(2738188573441261568L);
        indexX = 1879048192 >>> 92 | 1879048192 << ~92 + 1;
        maskY = (-1 >>> 61 | -1 << ~61 + 1) & ~0;
        keyZ = Long.reverse(-5753072632974306367L);
        indexAa = (4096 >>> 169 | 4096 << ~169 + 1) & ~0;
        maskAb = Integer.reverse(-1);
        keyAc = Long.reverse(-5753072632974306367L);
        indexAd = Integer.reverse((int) -1879048192);
        maskAe = Integer.reverse(-1);
        keyAf = Long.reverse(-5753072632974306367L);
        indexAg = (83886080 >>> 215 | 83886080 << ~215 + 1) & ~0;
        keyAh = Long.reverse(-7626570077960432703L);
        keyAi = Long.reverse(2738188573441261568L);
        indexAj = (-2147483643 >>> 255 | -2147483643 << ~255 + 1) & ~0;
        keyAk = Long.reverse(-7626570077960432703L);
        keyAl = Long.reverse(2738188573441261568L);
        indexAm = Integer.reverse((int) 805306368);
        keyAn = Long.reverse(-7626570077960432703L);
        keyAo = Long.reverse(2738188573441261568L);
        indexAp = Integer.reverse((int) -1342177280);
        keyAq = Long.reverse(-7626570077960432703L);
        keyAr = Long.reverse(2738188573441261568L);
        // Shift counts are reduced mod 32 here as well: -94 acts as 2, so this is a right rotation
        // by 30 bits.
        indexAs = (-2147483645 >>> 94 | -2147483645 << -94) & ~0;
        keyAt = Long.reverse(-5753072632974306367L);
        indexAu = Integer.reverse((int) -268435456);
        keyAv = Long.reverse(-7626570077960432703L);
        keyAw = Long.reverse(2738188573441261568L);
        indexAx = Integer.reverse((int) 134217728);
        keyAy = Long.reverse(-7626570077960432703L);
        keyAz = Long.reverse(2738188573441261568L);
        // Each shift count of 122 acts as 26, so the three shifts together equal one unsigned
        // right shift by 26, keeping only the top six bits.
        indexBa = 1140850688 >>> 122 << 122 >>> 122;
        keyBb = Long.reverse(-7626570077960432703L);
        keyBc = Long.reverse(2738188573441261568L);
        arrayLoopStart = 0 << 219 >>> 219;
        loopStart = 0 << 10 >>> 10;
        // Both counts act as 7 mod 32, so this rotates right by 7 bits.
        stringCount = 2304 >>> 39 | 2304 << -39;
        encryptedStringCount = Integer.reverse((int) 1207959552);
        // Both tables must be allocated here, before the second static block runs
        // initEncryptedStrings; otherwise its writes would hit a null array.
        decryptedStrings = new String[stringCount];
        encryptedStrings = new String[encryptedStringCount];
    }

    // Resolved by name through the bootstrap method, so the name must stay "a".
    private static String a(int stringIndex, long encKey) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Derives a 64-bit key from the per-call key by XOR with two constants. On a cache miss it
        // decrypts the Base64 ciphertext at stringIndex and stores the UTF-8 plaintext. Later
        // calls with the same index return the cached string without using the key, so the key
        // only matters on the first call for each index.
        Cipher c;
        SecretKeyFactory keySpec;
        byte[] keyB;
        long key = encKey ^ 0x64L ^ 0x4311b11fe4b64892L;
        if (decryptedStrings[stringIndex] == null) {
            try {
                // Algorithm lookup failures become an unchecked exception. The checked exceptions
                // declared on the method come from the key spec, generateSecret, init and doFinal.
                c = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
                keySpec = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            } catch (Exception exc) {
                throw new RuntimeException(StringDecoder12.D("",(byte)92,68));
            }
            // Splits the key into eight bytes, most significant first. For ki = 3, key << 24 >>>
            // 56 leaves the fourth-highest byte in the low eight bits.
            keyB = new byte[8];
            keyB[0] = (byte)(key >>> 56 & 255L);
            for (int ki = 1; ki < 8; ki++) {
                keyB[ki] = (byte)(key << ki * 8 >>> 56 & 255L);
            }
            // The IV is eight zero bytes. The key recipe matches initEncryptedStrings except for
            // the extra 0x64 XOR applied to encKey.
            c.init(Cipher.DECRYPT_MODE, keySpec.generateSecret(new DESKeySpec(keyB)), new IvParameterSpec(new byte[8]));
            // Base64 decoding runs before decryption. A null table entry throws
            // NullPointerException here, and a key that does not match the ciphertext usually
            // surfaces as BadPaddingException from doFinal.
            decryptedStrings[stringIndex] = new String(c.doFinal(Base64.getDecoder().decode(encryptedStrings[stringIndex])), StandardCharsets.UTF_8);
        }
        return decryptedStrings[stringIndex];
    }

    /**
     * Called once, from the second static block. The loop bound n is 1, so only case 0 runs, and
     * it writes entries 0 through 17. Any throwable escapes unchecked through rethrow. During
     * class initialization, a non-Error arrives as ExceptionInInitializerError, and the class
     * cannot be used afterwards.
     */
    private static void initEncryptedStrings() {
        try {
            cipherSeed = -8950392952813841303L;
            // Uses the same recipe as a, minus the 0x64 XOR: the seed is XORed with the shared
            // constant, then split into bytes, most significant first.
            long cipherKey = cipherSeed ^ 0x4311b11fe4b64892L;
            Cipher cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (cipherKey >>> 56);
            for (int ki = 1; ki < 8; ki++) {
                keyBytes[ki] = (byte) (cipherKey << ki * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            for (int n = 1, i = 0; i < n; i++) {
                switch (i) {
                    case 0:
                        // Each entry is what a later decodes for that same index. Moving a value
                        // to another index changes which string every decodeSite call that reaches
                        // that index receives.
                        encryptedStrings[0] = StringDecoderB.D("",(byte)91,68);
                        encryptedStrings[1] = StringDecoderG2.C("",(byte)91,67);
                        encryptedStrings[2] = StringDecoderB.D("",(byte)91,68);
                        encryptedStrings[3] = StringDecoderA.D("",(byte)91,68);
                        encryptedStrings[4] = StringDecoder.A("",(byte)91,65);
                        encryptedStrings[5] = FormatStringDecoderA.F("",(byte)91,70);
                        encryptedStrings[6] = StringDecoder.B("",(byte)91,66);
                        encryptedStrings[7] = StringDecoderD4.B("",(byte)91,66);
                        encryptedStrings[8] = StringDecoderA.D("",(byte)91,68);
                        encryptedStrings[9] = StringDecoderA2.A("",(byte)91,65);
                        encryptedStrings[10] = StringDecoderE2.E("",(byte)91,69);
                        encryptedStrings[11] = FormatStringDecoderA.C("",(byte)91,67);
                        encryptedStrings[12] = StringDecoderD4.A("",(byte)91,65);
                        encryptedStrings[13] = StringDecoderE3.A("",(byte)91,65);
                        encryptedStrings[14] = DescriptorStrings.D("",(byte)91,68);
                        encryptedStrings[15] = StringDecoderE2.D("",(byte)91,68);
                        encryptedStrings[16] = StringDecoderD4.D("",(byte)91,68);
                        encryptedStrings[17] = StringDecoderA.E("",(byte)91,69);
                        break;

                    case 1:
                        encryptedStrings[0] = StringDecoderD4.C("",(byte)91,67);
                        encryptedStrings[1] = StringDecoder17.A("",(byte)91,65);
                        encryptedStrings[2] = StringDecoderC3.C("",(byte)91,67);
                        encryptedStrings[3] = StringDecoder02.B("",(byte)91,66);
                        encryptedStrings[4] = StringDecoder.D("",(byte)91,68);
                        encryptedStrings[5] = StringDecoderB3.E("",(byte)91,69);
                        encryptedStrings[6] = StringDecryptorM.F("",(byte)91,70);
                        encryptedStrings[7] = StringDecoder.B("",(byte)91,66);
                        encryptedStrings[8] = StringDecoderA.F("",(byte)91,70);
                        encryptedStrings[9] = DescriptorStrings.B("",(byte)91,66);
                        encryptedStrings[10] = StringDecoderA.E("",(byte)91,69);
                        encryptedStrings[11] = StringDecoderB3.A("",(byte)91,65);
                        encryptedStrings[12] = StringDecoderG.F("",(byte)91,70);
                        encryptedStrings[13] = StringDecoderB2.E("",(byte)91,69);
                        encryptedStrings[14] = StringDecoder14.A("",(byte)91,65);
                        encryptedStrings[15] = StringDecoderD2.E("",(byte)91,69);
                        encryptedStrings[16] = StringDecoder.F("",(byte)91,70);
                        encryptedStrings[17] = StringDecoderE3.A("",(byte)91,65);
                        break;

                    case 2:
                        encryptedStrings[0] = StringDecoderC4.A("",(byte)91,65);
                        break;

                    case 4:
                        encryptedStrings[0] = StringDecoderB2.D("",(byte)91,68);
                        break;
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Has the invokedynamic bootstrap shape (Lookup, name, type). It finds a static method of this
     * class by a fixed one-byte name and a decoded descriptor, adapts it to the requested type
     * with asType, and wraps it in a MutableCallSite. The incoming name appears only in the error
     * message.
     */
    private static Object bootstrap(MethodHandles.Lookup caller, String name, MethodType type) {
        try {
            return new MutableCallSite(caller.findStatic(
                    MessageDecoder.class,
                    new String(new byte[] {97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(
                            StringDecoder02.A("",(byte)55,65),
                            MessageDecoder.class.getClassLoader())).asType(type));
        } catch (Exception exc) {
            // Any lookup or adaptation failure becomes a RuntimeException whose message carries
            // the requested name and type, with the original exception as its cause.
            throw new RuntimeException(StringDecoderE2.B("",(byte)55,66) + name + StringDecoderG.D("",(byte)55,68) + type.toString(), exc);
        }
    }

    /**
     * Throws its argument unchanged. The cast to X is erased, so checked exceptions pass without
     * being declared, and the RuntimeException return type lets callers write throw rethrow(e).
     */
    private static <X extends Throwable> RuntimeException rethrow(Throwable throwable) throws X {
        throw (X) throwable;
    }

    static
    {
        // Must stay after the first static block: static initializers run in textual order, and
        // this call needs the tables allocated there.
        initEncryptedStrings();
    }

    /**
     * Memo for one slot of cells. It holds either the linked value or the LinkageError from the
     * failed attempt, and is never recomputed once stored.
     */
    private static final class CallSiteCache
    {
        CallSiteCache(Object callSite, LinkageError failure)
        {
            this.value = callSite;
            this.error = failure;
        }

        /**
         * compareAndSet installs only into an empty slot. When threads race, the first entry wins,
         * and every caller gets that stored entry back, even if its own attempt produced a
         * different result. A cached failure therefore sticks for as long as the class is loaded.
         */
        static CallSiteCache keep(int index, Object callSite, LinkageError failure)
        {
            cells.compareAndSet(index, null, new CallSiteCache(callSite, failure));
            return cells.get(index);
        }

        /**
         * Replays a stored linkage failure on every call instead of retrying.
         */
        Object get()
        {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Invokes a bootstrap handle with (lookup, name, type) and accepts the result only if it
         * is a CallSite whose target type equals the type in arguments[2]. Errors pass through as
         * they are. Any other throwable, including the checks' own exceptions, becomes a
         * BootstrapMethodError, which is a LinkageError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments)
        {
            try {
                Object object = bootstrap.invokeWithArguments(arguments);
                if (!(object instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) object).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return object;
            } catch (Error exception) {
                throw exception;
            } catch (Throwable exception) {
                throw new BootstrapMethodError(exception);
            }
        }

        /**
         * The handle must take a Lookup first and have at least two parameters. Its result goes
         * through an identity handle for the class in arguments[2], which casts it to that class,
         * and a failed cast is reported as BootstrapMethodError.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments)
        {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2])
                        .invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error exception) {
                throw exception;
            } catch (Throwable exception) {
                throw new BootstrapMethodError(exception);
            }
        }

        /**
         * Maps a reflective exception to the matching linkage error. An existing LinkageError
         * cause is returned as it is. Otherwise NoSuchMethodException becomes NoSuchMethodError,
         * NoSuchFieldException becomes NoSuchFieldError, IllegalAccessException becomes
         * IllegalAccessError, and anything else becomes IncompatibleClassChangeError. For example,
         * a NoSuchMethodException without a cause yields a NoSuchMethodError whose cause is that
         * exception.
         */
        static LinkageError failure(ReflectiveOperationException exception)
        {
            if (exception.getCause() instanceof LinkageError) {
                return (LinkageError) exception.getCause();
            }
            LinkageError reason = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException) {
                reason = new IllegalAccessError(exception.getMessage());
            }
            if (exception instanceof NoSuchMethodException) {
                reason = new NoSuchMethodError(exception.getMessage());
            }
            if (exception instanceof NoSuchFieldException) {
                reason = new NoSuchFieldError(exception.getMessage());
            }
            reason.initCause(exception.getCause() == null ? exception : exception.getCause());
            return reason;
        }

        /**
         * Uses the same unchecked rethrow as rethrow. The decodeSite methods rely on it so that
         * checked cipher exceptions from the target escape unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable exception) throws T
        {
            throw (T) exception;
        }

        final Object value;

        final LinkageError error;

        /**
         * Has nineteen slots: slot 1 caches the bootstrap handle, and slots 0 and 2 through 18
         * cache the call sites of decodeSite0 through decodeSite17, in order.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(19);
    }

    /**
     * Links its call site on first use and caches the success or the failure in slot 0. It then
     * invokes the target with exactly (int, long) returning String. invokeExact requires that
     * exact type, which the String cast and the parameter types supply. It yields the member name
     * under which toJsonArray stores each piece's key.
     */
    private static String decodeSite0(int index, long key)
    {
        CallSiteCache cache0 = CallSiteCache.cells.get(0);
        if (cache0 == null) {
            try {
                cache0 = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError exception) {
                cache0 = CallSiteCache.keep(0, null, exception);
            }
        }
        try {
            return (String) ((CallSite) cache0.get()).getTarget().invokeExact(index, key);
        } catch (Throwable exception) {
            throw CallSiteCache.pass(exception);
        }
    }

    /**
     * Looks up the bootstrap handle once and caches it in slot 1. A reflective failure is
     * converted to a LinkageError and cached, so every later link attempt in any decodeSite method
     * rethrows that same error.
     */
    private static MethodHandle bootstrapHandle()
    {
        CallSiteCache cache1 = CallSiteCache.cells.get(1);
        if (cache1 == null) {
            try {
                cache1 = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(MessageDecoder.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException exception) {
                cache1 = CallSiteCache.keep(1, null, CallSiteCache.failure(exception));
            } catch (LinkageError exception) {
                cache1 = CallSiteCache.keep(1, null, exception);
            }
        }
        return (MethodHandle) cache1.get();
    }

    /**
     * Defines the shape every bootstrap handle must have: (Lookup, String, MethodType) returning
     * Object, the same as the bootstrap method above.
     */
    private static MethodType bootstrapType()
    {
        Class<?>[] callSiteParameters = new Class<?>[] {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, callSiteParameters);
    }

    /**
     * Defines the type every decode call site must have, (int, long) returning String, matching
     * the invokeExact calls; site rejects targets of any other type.
     */
    private static MethodType siteType()
    {
        Class<?>[] callSiteParameters = new Class<?>[] {int.class, long.class};
        return MethodType.methodType(String.class, callSiteParameters);
    }

    /**
     * Works like decodeSite0 but uses slot 2; toJsonArray stores each serialized component under
     * the name it returns.
     */
    private static String decodeSite1(int index, long key)
    {
        CallSiteCache cache2 = CallSiteCache.cells.get(2);
        if (cache2 == null) {
            try {
                cache2 = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError exception) {
                cache2 = CallSiteCache.keep(2, null, exception);
            }
        }
        try {
            return (String) ((CallSite) cache2.get()).getTarget().invokeExact(index, key);
        } catch (Throwable exception) {
            throw CallSiteCache.pass(exception);
        }
    }

    /**
     * Uses slot 3; parseComponent requires a member with this name before building anything.
     */
    private static String decodeSite2(int index, long key)
    {
        CallSiteCache cache3 = CallSiteCache.cells.get(3);
        if (cache3 == null) {
            try {
                cache3 = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError exception) {
                cache3 = CallSiteCache.keep(3, null, exception);
            }
        }
        try {
            return (String) ((CallSite) cache3.get()).getTarget().invokeExact(index, key);
        } catch (Throwable exception) {
            throw CallSiteCache.pass(exception);
        }
    }

    /**
     * Uses slot 4; returns the text placed before the offending JSON in the missing-member error
     * message.
     */
    private static String decodeSite3(int index, long key)
    {
        CallSiteCache cache4 = CallSiteCache.cells.get(4);
        if (cache4 == null) {
            try {
                cache4 = CallSiteCache.keep(4, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError exception) {
                cache4 = CallSiteCache.keep(4, null, exception);
            }
        }
        try {
            return (String) ((CallSite) cache4.get()).getTarget().invokeExact(index, key);
        } catch (Throwable exception) {
            throw CallSiteCache.pass(exception);
        }
    }

    /**
     * Uses slot 5; returns the text placed after the offending JSON in that same message.
     */
    private static String decodeSite4(int index, long key)
    {
        CallSiteCache cache5 = CallSiteCache.cells.get(5);
        if (cache5 == null) {
            try {
                cache5 = CallSiteCache.keep(5, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError exception) {
                cache5 = CallSiteCache.keep(5, null, exception);
            }
        }
        try {
            return (String) ((CallSite) cache5.get()).getTarget().invokeExact(index, key);
        } catch (Throwable exception) {
            throw CallSiteCache.pass(exception);
        }
    }

    /**
     * Uses slot 6; parseComponent reads the member with this name to pick the component through
     * ComponentFactory.
     */
    private static String decodeSite5(int index, long key)
    {
        CallSiteCache cache6 = CallSiteCache.cells.get(6);
        if (cache6 == null) {
            try {
                cache6 = CallSiteCache.keep(6, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError exception) {
                cache6 = CallSiteCache.keep(6, null, exception);
            }
        }
        try {
            return (String) ((CallSite) cache6.get()).getTarget().invokeExact(index, key);
        } catch (Throwable exception) {
            throw CallSiteCache.pass(exception);
        }
    }

    /**
     * Uses slot 7; parseComponent checks whether a member with this name is present to decide
     * whether editUrl applies.
     */
    private static String decodeSite6(int index, long key)
    {
        CallSiteCache cache7 = CallSiteCache.cells.get(7);
        if (cache7 == null) {
            try {
                cache7 = CallSiteCache.keep(7, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError exception) {
                cache7 = CallSiteCache.keep(7, null, exception);
            }
        }
        try {
            return (String) ((CallSite) cache7.get()).getTarget().invokeExact(index, key);
        } catch (Throwable exception) {
            throw CallSiteCache.pass(exception);
        }
    }

    /**
     * Uses slot 8; returns the member name whose value is passed to editUrl.
     */
    private static String decodeSite7(int index, long key)
    {
        CallSiteCache cache8 = CallSiteCache.cells.get(8);
        if (cache8 == null) {
            try {
                cache8 = CallSiteCache.keep(8, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError exception) {
                cache8 = CallSiteCache.keep(8, null, exception);
            }
        }
        try {
            return (String) ((CallSite) cache8.get()).getTarget().invokeExact(index, key);
        } catch (Throwable exception) {
            throw CallSiteCache.pass(exception);
        }
    }

    /**
     * Uses slot 9; used for the presence check of the command member, consulted only when the URL
     * check fails.
     */
    private static String decodeSite8(int index, long key)
    {
        CallSiteCache cache9 = CallSiteCache.cells.get(9);
        if (cache9 == null) {
            try {
                cache9 = CallSiteCache.keep(9, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError exception) {
                cache9 = CallSiteCache.keep(9, null, exception);
            }
        }
        try {
            return (String) ((CallSite) cache9.get()).getTarget().invokeExact(index, key);
        } catch (Throwable exception) {
            throw CallSiteCache.pass(exception);
        }
    }

    /**
     * Uses slot 10; returns the member name whose value is passed to editCommand.
     */
    private static String decodeSite9(int index, long key)
    {
        CallSiteCache cache10 = CallSiteCache.cells.get(10);
        if (cache10 == null) {
            try {
                cache10 = CallSiteCache.keep(10, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError exception) {
                cache10 = CallSiteCache.keep(10, null, exception);
            }
        }
        try {
            return (String) ((CallSite) cache10.get()).getTarget().invokeExact(index, key);
        } catch (Throwable exception) {
            throw CallSiteCache.pass(exception);
        }
    }

    /**
     * Uses slot 11; used for the presence check of the suggestion member, the last choice in the
     * action chain.
     */
    private static String decodeSite10(int index, long key)
    {
        CallSiteCache cache11 = CallSiteCache.cells.get(11);
        if (cache11 == null) {
            try {
                cache11 = CallSiteCache.keep(11, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError exception) {
                cache11 = CallSiteCache.keep(11, null, exception);
            }
        }
        try {
            return (String) ((CallSite) cache11.get()).getTarget().invokeExact(index, key);
        } catch (Throwable exception) {
            throw CallSiteCache.pass(exception);
        }
    }

    /**
     * Uses slot 12; returns the member name whose value is passed to editSuggest.
     */
    private static String decodeSite11(int index, long key)
    {
        CallSiteCache cache12 = CallSiteCache.cells.get(12);
        if (cache12 == null) {
            try {
                cache12 = CallSiteCache.keep(12, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError exception) {
                cache12 = CallSiteCache.keep(12, null, exception);
            }
        }
        try {
            return (String) ((CallSite) cache12.get()).getTarget().invokeExact(index, key);
        } catch (Throwable exception) {
            throw CallSiteCache.pass(exception);
        }
    }

    /**
     * Uses slot 13; decides whether a plain hover string is present, which bypasses the
     * class-specific readers.
     */
    private static String decodeSite12(int index, long key)
    {
        CallSiteCache cache13 = CallSiteCache.cells.get(13);
        if (cache13 == null) {
            try {
                cache13 = CallSiteCache.keep(13, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError exception) {
                cache13 = CallSiteCache.keep(13, null, exception);
            }
        }
        try {
            return (String) ((CallSite) cache13.get()).getTarget().invokeExact(index, key);
        } catch (Throwable exception) {
            throw CallSiteCache.pass(exception);
        }
    }

    /**
     * Uses slot 14; returns the member name whose value is passed to editHover.
     */
    private static String decodeSite13(int index, long key)
    {
        CallSiteCache cache14 = CallSiteCache.cells.get(14);
        if (cache14 == null) {
            try {
                cache14 = CallSiteCache.keep(14, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError exception) {
                cache14 = CallSiteCache.keep(14, null, exception);
            }
        }
        try {
            return (String) ((CallSite) cache14.get()).getTarget().invokeExact(index, key);
        } catch (Throwable exception) {
            throw CallSiteCache.pass(exception);
        }
    }

    /**
     * Uses slot 15; decides whether parseComponent builds a children list at all.
     */
    private static String decodeSite14(int index, long key)
    {
        CallSiteCache cache15 = CallSiteCache.cells.get(15);
        if (cache15 == null) {
            try {
                cache15 = CallSiteCache.keep(15, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError exception) {
                cache15 = CallSiteCache.keep(15, null, exception);
            }
        }
        try {
            return (String) ((CallSite) cache15.get()).getTarget().invokeExact(index, key);
        } catch (Throwable exception) {
            throw CallSiteCache.pass(exception);
        }
    }

    /**
     * Uses slot 16; returns the member name of the children array that parseComponent recurses
     * into.
     */
    private static String decodeSite15(int index, long key)
    {
        CallSiteCache cache16 = CallSiteCache.cells.get(16);
        if (cache16 == null) {
            try {
                cache16 = CallSiteCache.keep(16, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError exception) {
                cache16 = CallSiteCache.keep(16, null, exception);
            }
        }
        try {
            return (String) ((CallSite) cache16.get()).getTarget().invokeExact(index, key);
        } catch (Throwable exception) {
            throw CallSiteCache.pass(exception);
        }
    }

    /**
     * Uses slot 17; parseComponents reads each piece's key from the member with this name.
     */
    private static String decodeSite16(int index, long key)
    {
        CallSiteCache cache17 = CallSiteCache.cells.get(17);
        if (cache17 == null) {
            try {
                cache17 = CallSiteCache.keep(17, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError exception) {
                cache17 = CallSiteCache.keep(17, null, exception);
            }
        }
        try {
            return (String) ((CallSite) cache17.get()).getTarget().invokeExact(index, key);
        } catch (Throwable exception) {
            throw CallSiteCache.pass(exception);
        }
    }

    /**
     * Uses slot 18, the last slot in cells; parseComponents reads each piece's nested component
     * object from the member with this name.
     */
    private static String decodeSite17(int index, long key)
    {
        CallSiteCache cache18 = CallSiteCache.cells.get(18);
        if (cache18 == null) {
            try {
                cache18 = CallSiteCache.keep(18, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError exception) {
                cache18 = CallSiteCache.keep(18, null, exception);
            }
        }
        try {
            return (String) ((CallSite) cache18.get()).getTarget().invokeExact(index, key);
        } catch (Throwable exception) {
            throw CallSiteCache.pass(exception);
        }
    }
}

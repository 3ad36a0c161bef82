package com.prisarel.chat;

import org.json.JSONObject;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.Generated;

public abstract class StringCipher {

    private static int zeroIndex;
    private static int startIndex;
    private static int zeroIndex2;
    private static int cacheCount;
    private static int flagD;
    private static int nullMsgIndex;
    private static int initialCursor;
    private static int missingMsgIndex;
    private static int nullKeyIndex;
    private static int indexArgSlot2;
    private static boolean debug;
    private static int startIndex2;
    private static int preferFlag;
    private static int copyDestIndex;
    private static int decodeFlag;
    private static int newSlotOffset;
    private static int flagC;
    private static int splitIndex;
    private static int encCount;
    private static int splitKeyIndex;
    private static int indexArgSlot;
    private static int copySrcStart;
    private static int startRow;
    private static int encSlots;
    private static int errIndex2;
    private static int errIndexW;
    private static int indexArgSlot3;
    private static int argIndex0;
    private static int argarraysize;
    private static int startIndex3;
    private static long keyMaskK;
    private static long keyMaskI;
    private static int noIndex;
    private static int growExtra;
    private static long keyMaskH;
    private static int indexArgSlot4;
    private static int argIndex2;
    private static int trailingSkip;
    private static long keyMaskB;
    private static int argcount;
    static ContextHolder[][] slots;
    private static long seed;
    private static String[] decrypted;
    private static long keyMaskF;
    private static int errIndex3;
    private static String[] encrypted;
    private static int trailingOffset;
    private static long keyMaskJ;
    private static int noSlot = -1 >>> 180 | -1 << ~180 + 1;
    private static long keyMaskC;
    private static long keyMaskG;
    private static long keyMaskE;
    private static long keyMaskD;
    private static long keyMaskA;

    static {
        zeroIndex = 0 >>> 67 | 0 << -67;
        startIndex = (0 >>> 204 | 0 << ~204 + 1) & ~0;
        zeroIndex2 = 0 >>> 89 | 0 << ~89 + 1;
        cacheCount = 128 >>> 71 | 128 << -71;
        flagD = 0 >>> 146 | 0 << ~146 + 1;
        nullMsgIndex = 524288 >>> 242 | 524288 << -242;
        initialCursor = Integer.reverse(0);
        missingMsgIndex = 25165824 >>> 119 | 25165824 << ~119 + 1;
        nullKeyIndex = (6144 >>> 202 | 6144 << -202) & ~0;
        indexArgSlot2 = Integer.reverse(Integer.MIN_VALUE);
        startIndex2 = Integer.reverse(0);
        preferFlag = Integer.reverse(Integer.MIN_VALUE);
        copyDestIndex = (0 >>> 118 | 0 << -118) & ~0;
        decodeFlag = Integer.reverse(Integer.MIN_VALUE);
        newSlotOffset = Integer.reverse(Integer.MIN_VALUE);
        flagC = Integer.reverse(Integer.MIN_VALUE);
        splitIndex = (0 >>> 36 | 0 << ~36 + 1) & ~0;
        indexArgSlot = Integer.reverse(1073741824);
        copySrcStart = (0 >>> 42 | 0 << -42) & ~0;
        startRow = Integer.reverse(0);
        encSlots = 8388608 >>> 244 | 8388608 << ~244 + 1;
        errIndex2 = 167772160 >>> 217 | 167772160 << ~217 + 1;
        errIndexW = 64 >>> 228 | 64 << ~228 + 1;
        indexArgSlot3 = Integer.reverse(Integer.MIN_VALUE);
        argIndex0 = Integer.reverse(0);
        startIndex3 = Integer.reverse(0);
        keyMaskH = Long.reverse(-4551691001950488063L);
        growExtra = Integer.reverse(Integer.MIN_VALUE);
        keyMaskA = Long.reverse(-4551691001950488063L);
        indexArgSlot4 = (2048 >>> 107 | 2048 << -107) & ~0;
        argIndex2 = 131072 >>> 240 | 131072 << ~240 + 1;
        trailingSkip = (2097152 >>> 149 | 2097152 << ~149 + 1) & ~0;
        argcount = 3 >>> 128 | 3 << ~128 + 1;
        noIndex = Integer.reverse(-1);
        argarraysize = Integer.reverse(-1073741824);
        errIndex3 = Integer.reverse(0);
        trailingOffset = (2048 >>> 171 | 2048 << ~171 + 1) & ~0;
        keyMaskG = Long.reverse(-4551691001950488063L);
        keyMaskF = Long.reverse(-4551691001950488063L);
        keyMaskK = Long.reverse(-4984036566178055679L);
        keyMaskI = Long.reverse(-4551691001950488063L);
        keyMaskJ = Long.reverse(8791026472627208192L);
        keyMaskC = Long.reverse(-4984036566178055679L);
        keyMaskE = Long.reverse(-4984036566178055679L);
        keyMaskB = Long.reverse(8791026472627208192L);
        keyMaskD = Long.reverse(8791026472627208192L);
        splitKeyIndex = Integer.reverse(-536870912);
        encCount = (262144 >>> 143 | 262144 << ~143 + 1) & ~0;
        decrypted = new String[encSlots];
        encrypted = new String[encCount];
        initStrings();
    }

    public static void put(TypedValues typedValues, Object object) {
        put(typedValues, typedValues.getKey(), object, decodeFlag != 0);
    }

    public static void put(TypedValues typedValues, ConfigEntry configEntry, Object object, boolean colorize) {
        if (configEntry.count == noIndex) {
            allocateSlot(configEntry);
        }
        if (object == null) {
            throw new IllegalArgumentException(linkString0(indexArgSlot3, keyMaskF));
        }
        object = typedValues.getFormattedValue(typedValues, object);
        if (object == null) {
            throw new IllegalArgumentException(linkString1(nullMsgIndex, keyMaskK ^ keyMaskJ));
        }
        if (colorize) {
            if (object instanceof String) {
                object = ChatFormatter2.replaceSectionPrefix((String) object);
            } else if (object instanceof List) {
                List<Object> currentList = new ArrayList<>((List<?>) object);
                if (!currentList.isEmpty()) {
                    currentList.replaceAll(element -> element instanceof String ? ChatFormatter2.replaceSectionPrefix((String) element) : element);
                }
                object = ListView.copyOf(currentList);
            }
        }
        ContextHolder[] contexts = slots[configEntry.count];
        int key = typedValues.getSize();
        if (key < contexts.length) {
            contexts[key] = new ContextHolder(typedValues, configEntry, object);
            return;
        }
        String errmessageformat = linkString2(missingMsgIndex, keyMaskI);
        Object[] obj4 = new Object[argarraysize];
        obj4[zeroIndex2] = typedValues;
        obj4[indexArgSlot4] = key;
        obj4[indexArgSlot] = contexts.length;
        throw new ArrayIndexOutOfBoundsException(String.format(errmessageformat, obj4));
    }

    private static synchronized void allocateSlot(ConfigEntry object) {
        int indexNew;
        if (slots != null) {
            ContextHolder[][] old = slots;
            ContextHolder[][] contexts = new ContextHolder[old.length + growExtra][];
            System.arraycopy(old, copySrcStart, contexts, copyDestIndex, old.length);
            indexNew = contexts.length - newSlotOffset;
            object.count = indexNew;
            contexts[indexNew] = new ContextHolder[object.level];
            slots = contexts;
            return;
        }
        object.count = initialCursor;
        ContextHolder[][] sl = new ContextHolder[cacheCount][];
        sl[zeroIndex] = new ContextHolder[object.level];
        slots = sl;
    }

    @Generated
    public static boolean getDebug() {
        return StringCipher.debug;
    }

    @Nullable
    public static Object get(TypedValues typedValues, ConfigEntry configEntry) {
        int slot = configEntry.count;
        if (slot == noSlot) {
            return null;
        }
        ContextHolder[] contexts = slots[slot];
        int slot1 = typedValues.getSize();
        if (slot1 < contexts.length) {
            ContextHolder holder = contexts[slot1];
            return holder != null ? holder.payload : null;
        }
        String errmessageformat = linkString3(errIndex3, keyMaskH);
        Object[] obj4 = new Object[argcount];
        obj4[argIndex0] = typedValues;
        obj4[indexArgSlot2] = slot1;
        obj4[argIndex2] = contexts.length;
        throw new ArrayIndexOutOfBoundsException(String.format(errmessageformat, obj4));
    }

    public static void put(TypedValues typedValues, ConfigEntry configEntry, Object object) {
        put(typedValues, configEntry, object, (preferFlag != 0));
    }

    public static void setDebug(boolean debug) {
        Logger2.setDebug(debug);
        StringCipher.debug = debug;
    }

    // Decrypts and caches the string at the given index; the bootstrap method c finds it by its name "a"
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long k = key ^ 0x5eL ^ 0x568c772c8367f235L;
        if (decrypted[index] == null) {
            Cipher c;
            SecretKeyFactory f;
            try {
                byte[] bytes = new byte[]{};
                Charset charset = StandardCharsets.UTF_8;
                c = Cipher.getInstance(new String(bytes, charset));
                bytes = new byte[]{};
                charset = StandardCharsets.UTF_8;
                f = SecretKeyFactory.getInstance(new String(bytes, charset));
            } catch (Exception e) {
                throw new RuntimeException(EncodedRecord.decodeAlternate("", (byte) 78, 66));
            }

            byte[] keyarray = new byte[8];
            keyarray[0] = (byte) (k >>> 56);

            int i = 1;
            while (true) {
                if (i >= 8) {
                    c.init(Cipher.DECRYPT_MODE, f.generateSecret(new DESKeySpec(keyarray)), new IvParameterSpec(new byte[8]));
                    decrypted[index] = new String(c.doFinal(Base64.getDecoder().decode(encrypted[index])), StandardCharsets.UTF_8);
                    break;
                }

                keyarray[i] = (byte) (k << i * 8 >>> 56);
                ++i;
            }
        }

        return decrypted[index];
    }

    public static void putAll(TypedValues[] typedValues, ConfigEntry configEntry, ChatChannel chatChannel) {
        TypedValues[] values = typedValues;
        int length = values.length;

        for (int index = startIndex; index < length; ++index) {
            put(values[index], configEntry, chatChannel, flagC != 0);
        }

    }

    public static void put(TypedValues typedValues, ConfigEntry configEntry, ChatChannel chatChannel, boolean colorize) {
        String[] arr = typedValues.getSection().getShort();
        if (arr == null) {
            throw new IllegalArgumentException(linkString4(errIndexW, keyMaskA));
        }
        if (arr.length == 0) {
            throw new IllegalArgumentException(linkString5(errIndex2, keyMaskG));
        }
        Object with = typedValues.getDefault();
        if (with == null) {
            throw new IllegalArgumentException(linkString6(nullKeyIndex, keyMaskE ^ keyMaskD) + typedValues);
        }
        put(typedValues, configEntry, resolveValue(arr, with, chatChannel, flagD), colorize);
    }

    public static JSONObject toJson(boolean excludeTaskAwareValues) {
        JSONObject rootObject = new JSONObject();
        if (slots == null) {
            return rootObject;
        }
        Map<String, JSONObject> curList = new HashMap<>();
        ContextHolder[][] rows = slots;
        int rowCount = rows.length;

        for (int row = startRow; row < rowCount; ++row) {
            ContextHolder[] contexts = rows[row];
            int columnCount = contexts.length;

            for (int column = startIndex2; column < columnCount; ++column) {
                ContextHolder context = contexts[column];
                if (context != null) {
                    TypedValues key = context.kind;
                    // Skips the task-aware values of this row
                    if (excludeTaskAwareValues && key instanceof TaskAware) {
                        continue;
                    }
                    String section = context.source.name;
                    JSONObject sectionObj = curList.computeIfAbsent(section, k -> {
                        JSONObject obj = new JSONObject();
                        rootObject.put(section, obj);
                        return obj;
                    });
                    String[] keys = key.getSection().getShort()[splitIndex].split(linkString7(splitKeyIndex, keyMaskC ^ keyMaskB));
                    JSONObject currentObj = sectionObj;

                    for (int i = startIndex3; i < keys.length - trailingSkip; ++i) {
                        final JSONObject parent = currentObj;
                        final int idx = i;
                        currentObj = curList.computeIfAbsent(i + keys[i], k -> {
                            JSONObject obj = new JSONObject();
                            parent.put(keys[idx], obj);
                            return obj;
                        });
                    }

                    currentObj.put(keys[keys.length - trailingOffset], context.payload != null ? context.payload : JSONObject.NULL);
                }
            }
        }

        return rootObject;
    }

    private static Object resolveValue(String[] keys, Object defaultValue, ChatChannel chatChannel, int startIndex) {
        if (startIndex >= keys.length) {
            return defaultValue;
        }
        Object value = chatChannel.get(keys[startIndex++]);
        return (value == null || (defaultValue != null && !(defaultValue instanceof Iterable) && !defaultValue.getClass().isAssignableFrom(value.getClass()))) 
                ? resolveValue(keys, defaultValue, chatChannel, startIndex) : value;
    }

    private static void initStrings() {
        try {
            seed = -9197363422618670243L;
            long k = seed ^ 0x568c772c8367f235L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (k >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) (k << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            for (int index = 0; index < 1; ++index) {
                switch (index) {
                    case 0:
                        encrypted[0] = EncodedBlock.decode("", (byte) 51, 68);
                        encrypted[1] = EncodedChunk.decode("", (byte) 51, 69);
                        encrypted[2] = EncodedPiece.decode("", (byte) 51, 69);
                        encrypted[3] = EncodedPart.decode("", (byte) 51, 65);
                        encrypted[4] = EncodedPiece.decodeAlternate("", (byte) 51, 66);
                        encrypted[5] = EncodedSegment.decode("", (byte) 51, 66);
                        encrypted[6] = EncodedFragment.decode("", (byte) 51, 68);
                        encrypted[7] = EncodedSlice.decode("", (byte) 51, 65);
                        break;
                    case 1:
                        encrypted[0] = EncodedShard.decode("", (byte) 51, 67);
                        encrypted[1] = EncodedSection.decode("", (byte) 51, 69);
                        encrypted[2] = EncodedRun.decode("", (byte) 51, 69);
                        encrypted[3] = EncodedSpan.decode("", (byte) 51, 68);
                        encrypted[4] = EncodedParcel.decode("", (byte) 51, 70);
                        encrypted[5] = EncodedFragment.decodeAlternate("", (byte) 51, 66);
                        encrypted[6] = EncodedBundle.decode("", (byte) 51, 68);
                        encrypted[7] = EncodedSegment.decode("", (byte) 51, 66);
                        break;
                    case 2:
                        encrypted[0] = EncodedRecord.decode("", (byte) 51, 69);
                        break;
                    case 4:
                        encrypted[0] = EncodedUnit.decode("", (byte) 51, 66);
                        break;
                }
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    // Bootstrap method for the string call sites; links them to the decryptor a(int, long)
    private static Object c(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(StringCipher.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(EncodedItem.decode("", (byte) 48, 70), StringCipher.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(EncodedSample.decode("", (byte) 48, 69) + name + EncodedSpan.decode("", (byte) 48, 68) + type.toString(), e);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static String linkString0(int index, long key) {
        StringCipher.CallSiteLinkage linked = StringCipher.CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = StringCipher.CallSiteLinkage.keep(0, StringCipher.CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = StringCipher.CallSiteLinkage.keep(0, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw StringCipher.CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        StringCipher.CallSiteLinkage linked = StringCipher.CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = StringCipher.CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(StringCipher.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = StringCipher.CallSiteLinkage.keep(1, null, StringCipher.CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = StringCipher.CallSiteLinkage.keep(1, null, error);
            }
        }

        return (MethodHandle)linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType stringSiteType() {
        Class<?>[] parameters = new Class[]{Integer.TYPE, Long.TYPE};
        return MethodType.methodType(String.class, parameters);
    }

    private static String linkString1(int index, long key) {
        StringCipher.CallSiteLinkage linked = StringCipher.CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = StringCipher.CallSiteLinkage.keep(2, StringCipher.CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = StringCipher.CallSiteLinkage.keep(2, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw StringCipher.CallSiteLinkage.pass(thrown);
        }
    }

    private static String linkString2(int index, long key) {
        StringCipher.CallSiteLinkage linked = StringCipher.CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = StringCipher.CallSiteLinkage.keep(3, StringCipher.CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = StringCipher.CallSiteLinkage.keep(3, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw StringCipher.CallSiteLinkage.pass(thrown);
        }
    }

    private static String linkString3(int index, long key) {
        StringCipher.CallSiteLinkage linked = StringCipher.CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = StringCipher.CallSiteLinkage.keep(4, StringCipher.CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = StringCipher.CallSiteLinkage.keep(4, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw StringCipher.CallSiteLinkage.pass(thrown);
        }
    }

    private static String linkString4(int index, long key) {
        StringCipher.CallSiteLinkage linked = StringCipher.CallSiteLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = StringCipher.CallSiteLinkage.keep(5, StringCipher.CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = StringCipher.CallSiteLinkage.keep(5, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw StringCipher.CallSiteLinkage.pass(thrown);
        }
    }

    private static String linkString5(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(6);

        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(6, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String linkString6(int index, long key) {
        StringCipher.CallSiteLinkage linked = StringCipher.CallSiteLinkage.cells.get(7);
        if (linked == null) {
            try {
                linked = StringCipher.CallSiteLinkage.keep(7, StringCipher.CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = StringCipher.CallSiteLinkage.keep(7, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw StringCipher.CallSiteLinkage.pass(thrown);
        }
    }

    private static String linkString7(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(8);

        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(8, null, error);
            }

        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static final class CallSiteLinkage {

        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<CallSiteLinkage>(9);
        final LinkageError error;
        final Object value;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static StringCipher.CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new StringCipher.CallSiteLinkage(value, error));
            return (StringCipher.CallSiteLinkage)cells.get(cell);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return made;
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                    return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
                } else {
                    throw new BootstrapMethodError();
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError)thrown.getCause();
            } else {
                LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
                if (thrown instanceof IllegalAccessException) {
                    error = new IllegalAccessError(thrown.getMessage());
                }

                if (thrown instanceof NoSuchMethodException) {
                    error = new NoSuchMethodError(thrown.getMessage());
                }

                if (thrown instanceof NoSuchFieldException) {
                    error = new NoSuchFieldError(thrown.getMessage());
                }

                error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
                return error;
            }
        }

        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}

package com.prisarel.chat;

import java.io.File;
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
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class PluginLogger {

    private static String[] encodedStrings;
    private static String[] decodedStrings;
    private static int encodedCount;
    private static int decodedCount;
    private static long desSeed;

    // Arguments passed to the string decode sites, stored in masked form.
    private static int site0Index = Integer.reverse(0);
    private static long site0Key;
    private static long site0KeyMask;
    private static int site1Index;
    private static long site1Key;
    private static long site1KeyMask;
    private static int site2Index;
    private static int site2IndexMask;
    private static long site2Key;
    private static int site3Index;
    private static long site3Key;
    private static long site3KeyMask;
    private static int site4Index;
    private static int site4IndexMask;
    private static long site4Key;
    private static int site5Index;
    private static long site5Key;
    private static long site5KeyMask;
    private static int site6Index;
    private static int site6IndexMask;
    private static long site6Key;
    private static int site7Index;
    private static long site7Key;
    private static long site7KeyMask;
    private static int site8Index;
    private static long site8Key;
    private static long site8KeyMask;
    private static int site9Index;
    private static long site9Key;
    private static long site9KeyMask;
    private static int site10Index;
    private static long site10Key;
    private static long site10KeyMask;
    private static int site11Index;
    private static int site11IndexMask;
    private static long site11Key;
    private static int site12Index;
    private static long site12Key;
    private static long site12KeyMask;
    private static int site13Index;
    private static long site13Key;
    private static long site13KeyMask;
    private static int site14Index;
    private static long site14Key;
    private static int site15Index;
    private static long site15Key;
    private static long site15KeyMask;
    private static int site16Index;
    private static int site16IndexMask;
    private static long site16Key;

    // Change markers for the stored data and selectors for the mode switch.
    private static int unchanged;
    private static int movedFirstKey;
    private static int movedSecondKey;
    private static int storedPrimaryMode;
    private static int storedSecondaryMode;
    private static int noMatch;
    private static int firstMatch;
    private static int secondMatch;

    static {
        site0Key = Long.reverse(-1005100687173400892L);
        site0KeyMask = Long.reverse(-8358680908399640576L);
        site1Index = Integer.reverse(Integer.MIN_VALUE);
        site1Key = Long.reverse(-1005100687173400892L);
        site1KeyMask = Long.reverse(-8358680908399640576L);
        site2Index = (4096 >>> 171 | 4096 << ~171 + 1) & ~0;
        site2IndexMask = Integer.reverse(-1);
        site2Key = Long.reverse(9082962478136510148L);
        site3Index = Integer.reverse(-1073741824);
        site3Key = Long.reverse(-1005100687173400892L);
        site3KeyMask = Long.reverse(-8358680908399640576L);
        unchanged = Integer.reverse(0);
        site4Index = Integer.reverse(536870912);
        site4IndexMask = (-1 >>> 198 | -1 << ~198 + 1) & ~0;
        site4Key = Long.reverse(9082962478136510148L);
        site5Index = 163840 >>> 239 | 163840 << -239;
        site5Key = Long.reverse(-1005100687173400892L);
        site5KeyMask = Long.reverse(-8358680908399640576L);
        site6Index = (3072 >>> 169 | 3072 << -169) & ~0;
        site6IndexMask = -1 >>> 204 | -1 << ~204 + 1;
        site6Key = Long.reverse(9082962478136510148L);
        site7Index = Integer.reverse(-536870912);
        site7Key = Long.reverse(-1005100687173400892L);
        site7KeyMask = Long.reverse(-8358680908399640576L);
        movedFirstKey = (128 >>> 231 | 128 << -231) & ~0;
        site8Index = (131072 >>> 142 | 131072 << -142) & ~0;
        site8Key = Long.reverse(-1005100687173400892L);
        site8KeyMask = Long.reverse(-8358680908399640576L);
        site9Index = 576 >>> 166 | 576 << -166;
        site9Key = Long.reverse(-1005100687173400892L);
        site9KeyMask = Long.reverse(-8358680908399640576L);
        site10Index = Integer.reverse(1342177280);
        site10Key = Long.reverse(-1005100687173400892L);
        site10KeyMask = Long.reverse(-8358680908399640576L);
        site11Index = (704 >>> 230 | 704 << -230) & ~0;
        site11IndexMask = (-1 >>> 73 | -1 << -73) & ~0;
        site11Key = Long.reverse(9082962478136510148L);
        movedSecondKey = 16384 >>> 46 | 16384 << -46;
        site12Index = Integer.reverse(805306368);
        site12Key = Long.reverse(-1005100687173400892L);
        site12KeyMask = Long.reverse(-8358680908399640576L);
        noMatch = Integer.reverse(-1);
        site13Index = Integer.reverse(-1342177280);
        site13Key = Long.reverse(-1005100687173400892L);
        site13KeyMask = Long.reverse(-8358680908399640576L);
        firstMatch = 0 >>> 61 | 0 << -61;
        site14Index = 917504 >>> 16 | 917504 << ~16 + 1;
        site14Key = Long.reverse(9082962478136510148L);
        secondMatch = Integer.reverse(Integer.MIN_VALUE);
        site15Index = Integer.reverse(-268435456);
        site15Key = Long.reverse(-1005100687173400892L);
        site15KeyMask = Long.reverse(-8358680908399640576L);
        storedPrimaryMode = (512 >>> 41 | 512 << -41) & ~0;
        site16Index = (256 >>> 36 | 256 << ~36 + 1) & ~0;
        site16IndexMask = -1 >>> 62 | -1 << ~62 + 1;
        site16Key = Long.reverse(9082962478136510148L);
        storedSecondaryMode = (8388608 >>> 183 | 8388608 << ~183 + 1) & ~0;
        decodedCount = 34816 >>> 75 | 34816 << ~75 + 1;
        encodedCount = 4456448 >>> 146 | 4456448 << -146;
        encodedStrings = new String[encodedCount];
        decodedStrings = new String[decodedCount];
        initEncodedStrings();
    }
    public AutoUpdater getCacheDir() {
        return cacheDir;
    }

    private static Object createCallSite(MethodHandles.Lookup lookup, String methodName, MethodType methodType) {
        try {
            return new MutableCallSite(lookup.findStatic(
                            PluginLogger.class, new String(new byte[]{97}, StandardCharsets.UTF_8),
                            MethodType.fromMethodDescriptorString(StringTableJ.beta("",
                                    (byte) 87, 66), PluginLogger.class.getClassLoader())
                    )
                    .asType(methodType));
        } catch (Exception ex) {
            throw new RuntimeException(StringDecoderThirteen.epsilon("",
                    (byte) 87, 69) + methodName + ChatStringsC.delta("",
                    (byte) 87, 68) + methodType.toString(), ex);
        }
    }

    private static void initEncodedStrings() {
        try {
            desSeed = 2549848313316028495L;
            long seed = desSeed ^ 0x79cf935f7c1c6375L;

            Cipher cipher = Cipher.getInstance(new String(new byte[]  {  }, StandardCharsets.UTF_8));
            SecretKeyFactory skf = SecretKeyFactory.getInstance(

                    new String(new byte[]  {  }, StandardCharsets.UTF_8)
            );
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (seed >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (seed << (i * 8) >>> 56);

            }
            SecretKey secretKey = skf.generateSecret(new DESKeySpec(keyBytes));
            IvParameterSpec iv = new IvParameterSpec(new byte[8]);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);

            int branchKey = 1;
            for (int index = 0; index < branchKey; index++) {
                switch (index) {
                    case 0:
                        encodedStrings[0] = StringTableJ.beta("",
                                (byte) 27, 66); encodedStrings[1] = ChatCommands.alpha("",
                                (byte) 27, 65); encodedStrings[2] = ChatStringDecoderH.alpha("",
                                (byte) 27, 65); encodedStrings[3] = ChatStringsC.zeta("",
                                (byte) 27, 70); encodedStrings[4] = ChatStringDecoderH.epsilon("",
                                (byte) 27, 69); encodedStrings[5] = ChatStringsC.alpha("",
                                (byte) 27, 65); encodedStrings[6] = ChatMotd.zeta("",
                                (byte) 27, 70); encodedStrings[7] = StringDecoder10Helper3.beta("",
                                (byte) 27, 66); encodedStrings[8] = StringTableJ.alpha("",
                                (byte) 27, 65); encodedStrings[9] = Base64Decoder.delta("",
                                (byte) 27, 68); encodedStrings[10] = ByteStringDecoderE.gamma("",
                                (byte) 27, 67); encodedStrings[11] = ErrorMessages.epsilon("",
                                (byte) 27, 69); encodedStrings[12] = XorStringDecoder.delta("",
                                (byte) 27, 68); encodedStrings[13] = StringDecoderC.alpha("",
                                (byte) 27, 65); encodedStrings[14] = ErrorMessages.delta("",
                                (byte) 27, 68); encodedStrings[15] = StringDecoderE2.zeta("",
                                (byte) 27, 70); encodedStrings[16] = StringDecoderC.beta("",
                                (byte) 27, 66);
                        break;
                    case 1:
                        encodedStrings[0] = StringDecoder10Helper3.delta("",
                                (byte) 27, 68); encodedStrings[1] = StringDecoder10Helper3.beta("",
                                (byte) 27, 66); encodedStrings[2] = ErrorMessages.delta("",
                                (byte) 27, 68); encodedStrings[3] = ChatCommands.alpha("",
                                (byte) 27, 65); encodedStrings[4] = ByteStringDecoderE.delta("",
                                (byte) 27, 68); encodedStrings[5] = ChatMotd.alpha("",
                                (byte) 27, 65); encodedStrings[6] = ByteStringDecoderF.zeta("",
                                (byte) 27, 70); encodedStrings[7] = ChatMotd.zeta("",
                                (byte) 27, 70); encodedStrings[8] = StringDecoderC.gamma("",
                                (byte) 27, 67); encodedStrings[9] = StringDecoderC.zeta("",
                                (byte) 27, 70); encodedStrings[10] = StringDecoderA.beta("",
                                (byte) 27, 66); encodedStrings[11] = StringDecoderEHelper.gamma("",
                                (byte) 27, 67); encodedStrings[12] = StringDecoder22.epsilon("",
                                (byte) 27, 69); encodedStrings[13] = StringDecoderA.gamma("",
                                (byte) 27, 67); encodedStrings[14] = ChatStringDecoderH.alpha("",
                                (byte) 27, 65); encodedStrings[15] = StringDecoderE2.beta("",
                                (byte) 27, 66); encodedStrings[16] = StringDecoder4Helper.beta("",
                                (byte) 27, 66);
                        break;
                    case 2:
                        encodedStrings[0] = ByteStringDecoderA.beta("",
                                (byte) 27, 66);
                        break;
                    case 4:
                        encodedStrings[0] = ChatMotd.zeta("",
                                (byte) 27, 70);
                        break;
                }
            }
        } catch (Throwable ex) {
            throw rethrow(ex);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable ex) throws T {
        throw (T) ex;
    }

    private final AutoUpdater cacheDir;
    private ConfigEditor store;

    public PluginLogger(PluginWrapper<?> plugin) {
        cacheDir = new AutoUpdater(plugin);
        File dataFolder = plugin.getDataFolder();
        if (!dataFolder.exists()) {
            if (!dataFolder.mkdirs()) {
                ConsoleLogger.log(decodeSite0(site0Index, site0Key ^ site0KeyMask));
                return;
            }
        }
        File cache = new File(dataFolder, decodeSite1(site1Index, site1Key ^ site1KeyMask));
        if (!cache.exists()) {
            if (!cache.mkdirs()) {
                ConsoleLogger.log(decodeSite2(site2Index & site2IndexMask, site2Key));
                return;
            }
        }
        String name = plugin.getVersion();
        File localData = new File(cache, name.toLowerCase(Locale.ENGLISH) + decodeSite3(site3Index, site3Key ^ site3KeyMask));
        store = new ConfigEditor(name, localData);
        int updates = unchanged;
        if (store.contains(decodeSite4(site4Index & site4IndexMask, site4Key))) {
            store.set(decodeSite5(site5Index, site5Key ^ site5KeyMask), store.get(decodeSite6(site6Index & site6IndexMask, site6Key)));
            store.remove(decodeSite7(site7Index, site7Key ^ site7KeyMask));
            updates = movedFirstKey;
        }
        if (store.contains(decodeSite8(site8Index, site8Key ^ site8KeyMask))) {
            store.set(decodeSite9(site9Index, site9Key ^ site9KeyMask), store.get(decodeSite10(site10Index, site10Key ^ site10KeyMask)));
            store.remove(decodeSite11(site11Index & site11IndexMask, site11Key));
            updates = movedSecondKey;
        }

        String boosterPack = store.getString(decodeSite12(site12Index, site12Key ^ site12KeyMask));
        if (boosterPack != null) {
            // The compared values are decoded at runtime, so the match is made on their hash codes.
            int match = noMatch;
            switch (boosterPack.hashCode()) {
                case -892499141:
                    if (boosterPack.equals(decodeSite13(site13Index, site13Key ^ site13KeyMask))) {
                        match = firstMatch;
                    }
                    break;
                case -224813765:
                    if (boosterPack.equals(decodeSite14(site14Index, site14Key))) {
                        match = secondMatch;
                    }
                    break;
            }
            switch (match) {
                case 0:
                    store.set(decodeSite15(site15Index, site15Key ^ site15KeyMask), (byte) ActivationStatus.PRIMARY.ordinal());
                    updates = storedPrimaryMode;
                    break;
                case 1:
                    store.set(decodeSite16(site16Index & site16IndexMask, site16Key), (byte) ActivationStatus.SECONDARY.ordinal());
                    updates = storedSecondaryMode;
                    break;
            }
        }

        if (updates != 0) {
            store.save();
        }
    }

    // Decrypts the encoded string at the given index once and caches it; found by name from createCallSite.
    private static String a(int encodedIndex, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long mixedKey = key ^ 0x31L ^ 0x79cf935f7c1c6375L;
        if (decodedStrings[encodedIndex] == null) {
            Cipher cipher;
            SecretKeyFactory skf;

            try {
                cipher = Cipher.getInstance(new String(new byte[]  {  }, StandardCharsets.UTF_8));
                skf = SecretKeyFactory.getInstance(
                        new String(new byte[]  {  }, StandardCharsets.UTF_8)
                );
            } catch (Exception e) {
                throw new RuntimeException(StringDecoderH.beta("",
                        (byte) 99, 66));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (mixedKey >>> 56);
            for (int i = 1; i < 8; i++) {

                keyBytes[i] = (byte) (mixedKey << (i * 8) >>> 56);

            }
            SecretKey secretKey = skf.generateSecret(new DESKeySpec(keyBytes));
            IvParameterSpec iv = new IvParameterSpec(new byte[8]);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);


            decodedStrings[encodedIndex] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[encodedIndex])), StandardCharsets.UTF_8);
        }

        return decodedStrings[encodedIndex];
    }

    public ConfigEditor getStore() {
        return store;
    }

    private static String decodeSite0(int runtimeIndex, long runtimeKey) {
        CallSiteCache linked = CallSiteCache.sites.get(0);
        if (linked == null) {
            try {
                linked = CallSiteCache.retrieve(0, CallSiteCache.callSite(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.retrieve(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(runtimeIndex, runtimeKey);
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrow(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        CallSiteCache linked = CallSiteCache.sites.get(1);
        if (linked == null) {
            try {
                linked = CallSiteCache.retrieve(1,
                        MethodHandles.lookup().findStatic(PluginLogger.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteCache.retrieve(1, null, CallSiteCache.propagate(error));
            } catch (LinkageError error) {
                linked = CallSiteCache.retrieve(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() { return MethodType.methodType(Object.class, MethodHandles.Lookup.class, String.class, MethodType.class); }

    private static MethodType decodeType() { return MethodType.methodType(String.class, int.class, long.class); }

    private static String decodeSite1(int runtimeIndex, long runtimeKey) {
        CallSiteCache linked = CallSiteCache.sites.get(2);
        if (linked == null) {
            try {
                linked = CallSiteCache.retrieve(2, CallSiteCache.callSite(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.retrieve(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(runtimeIndex, runtimeKey);
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrow(thrown);
        }
    }

    private static String decodeSite2(int runtimeIndex, long runtimeKey) {
        CallSiteCache linked = CallSiteCache.sites.get(3);
        if (linked == null) {
            try {
                linked = CallSiteCache.retrieve(3, CallSiteCache.callSite(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.retrieve(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(runtimeIndex, runtimeKey);
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrow(thrown);
        }
    }

    private static String decodeSite3(int runtimeIndex, long runtimeKey) {
        CallSiteCache linked = CallSiteCache.sites.get(4);
        if (linked == null) {
            try {
                linked = CallSiteCache.retrieve(4, CallSiteCache.callSite(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.retrieve(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(runtimeIndex, runtimeKey);
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrow(thrown);
        }
    }

    private static String decodeSite4(int runtimeIndex, long runtimeKey) {
        CallSiteCache linked = CallSiteCache.sites.get(5);
        if (linked == null) {
            try {
                linked = CallSiteCache.retrieve(5, CallSiteCache.callSite(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.retrieve(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(runtimeIndex, runtimeKey);
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrow(thrown);
        }
    }

    private static String decodeSite5(int runtimeIndex, long runtimeKey) {
        CallSiteCache linked = CallSiteCache.sites.get(6);
        if (linked == null) {
            try {
                linked = CallSiteCache.retrieve(6, CallSiteCache.callSite(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.retrieve(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(runtimeIndex, runtimeKey);
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrow(thrown);
        }
    }

    private static String decodeSite6(int runtimeIndex, long runtimeKey) {
        CallSiteCache linked = CallSiteCache.sites.get(7);
        if (linked == null) {
            try {
                linked = CallSiteCache.retrieve(7, CallSiteCache.callSite(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.retrieve(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(runtimeIndex, runtimeKey);
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrow(thrown);
        }
    }

    private static String decodeSite7(int runtimeIndex, long runtimeKey) {
        CallSiteCache linked = CallSiteCache.sites.get(8);
        if (linked == null) {
            try {
                linked = CallSiteCache.retrieve(8, CallSiteCache.callSite(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.retrieve(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(runtimeIndex, runtimeKey);
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrow(thrown);
        }
    }

    private static String decodeSite8(int runtimeIndex, long runtimeKey) {
        CallSiteCache linked = CallSiteCache.sites.get(9);
        if (linked == null) {
            try {
                linked = CallSiteCache.retrieve(9, CallSiteCache.callSite(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.retrieve(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(runtimeIndex, runtimeKey);
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrow(thrown);
        }
    }

    private static String decodeSite9(int runtimeIndex, long runtimeKey) {
        CallSiteCache linked = CallSiteCache.sites.get(10);
        if (linked == null) {
            try {
                linked = CallSiteCache.retrieve(10, CallSiteCache.callSite(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.retrieve(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(runtimeIndex, runtimeKey);
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrow(thrown);
        }
    }

    private static String decodeSite10(int runtimeIndex, long runtimeKey) {
        CallSiteCache linked = CallSiteCache.sites.get(11);
        if (linked == null) {
            try {
                linked = CallSiteCache.retrieve(11, CallSiteCache.callSite(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.retrieve(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(runtimeIndex, runtimeKey);
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrow(thrown);
        }
    }

    private static String decodeSite11(int runtimeIndex, long runtimeKey) {
        CallSiteCache linked = CallSiteCache.sites.get(12);
        if (linked == null) {
            try {
                linked = CallSiteCache.retrieve(12, CallSiteCache.callSite(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.retrieve(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(runtimeIndex, runtimeKey);
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrow(thrown);
        }
    }

    private static String decodeSite12(int runtimeIndex, long runtimeKey) {
        CallSiteCache linked = CallSiteCache.sites.get(13);
        if (linked == null) {
            try {
                linked = CallSiteCache.retrieve(13, CallSiteCache.callSite(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.retrieve(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(runtimeIndex, runtimeKey);
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrow(thrown);
        }
    }

    private static String decodeSite13(int runtimeIndex, long runtimeKey) {
        CallSiteCache linked = CallSiteCache.sites.get(14);
        if (linked == null) {
            try {
                linked = CallSiteCache.retrieve(14, CallSiteCache.callSite(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.retrieve(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(runtimeIndex, runtimeKey);
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrow(thrown);
        }
    }

    private static String decodeSite14(int runtimeIndex, long runtimeKey) {
        CallSiteCache linked = CallSiteCache.sites.get(15);
        if (linked == null) {
            try {
                linked = CallSiteCache.retrieve(15, CallSiteCache.callSite(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.retrieve(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(runtimeIndex, runtimeKey);
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrow(thrown);
        }
    }

    private static String decodeSite15(int runtimeIndex, long runtimeKey) {
        CallSiteCache linked = CallSiteCache.sites.get(16);
        if (linked == null) {
            try {
                linked = CallSiteCache.retrieve(16, CallSiteCache.callSite(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.retrieve(16, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(runtimeIndex, runtimeKey);
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrow(thrown);
        }
    }

    private static String decodeSite16(int runtimeIndex, long runtimeKey) {
        CallSiteCache linked = CallSiteCache.sites.get(17);
        if (linked == null) {
            try {
                linked = CallSiteCache.retrieve(17, CallSiteCache.callSite(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.retrieve(17, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(runtimeIndex, runtimeKey);
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrow(thrown);
        }
    }

    // Holds, per slot, the linked object or the error raised while linking it.
    private static final class CallSiteCache {
        private static final AtomicReferenceArray<CallSiteCache> sites =
                new AtomicReferenceArray<>(18);

        private final Object site;
        private final LinkageError error;

        private CallSiteCache(Object site, LinkageError error) {
            this.site = site;
            this.error = error;
        }

        static CallSiteCache retrieve(int index, Object site, LinkageError error) {
            sites.compareAndSet(index, null, new CallSiteCache(site, error));
            return sites.get(index);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return site;
        }

        static Object callSite(MethodHandle bootstrap, Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                MethodType type = bootstrap.type();
                if (type.parameterCount() < 2 || type.parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2])
                        .invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError propagate(ReflectiveOperationException exception) {
            if (exception.getCause() instanceof LinkageError) {
                return (LinkageError) exception.getCause();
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

        static <T extends Throwable> RuntimeException rethrow(Throwable throwable)
                throws T {
            throw (T) throwable;
        }
    }
}

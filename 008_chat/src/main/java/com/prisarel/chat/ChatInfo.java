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
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.Generated;

public class ChatInfo implements PluginInfo3 {

    private static long cipherSeed;
    private static int cacheSize;
    private static int encryptedSize;
    private static String[] decryptedCache;
    private static String[] encryptedStrings;
    private static int stringKeyA;
    private static long stringKeyB;
    private static long stringKeyC;
    private static int stringKeyD;
    private static long stringKeyE;
    private static int stringKeyF;
    private static long stringKeyG;
    private static int stringKeyH;
    private static long stringKeyI;
    private static int sameResult;
    private static int notInstanceResult;
    private static int notCanEqualResult;
    private static int enabledMismatchResult;
    private static int nameMismatchResult;
    private static int prefixMismatchResult;
    private static int versionMismatchResult;
    private static int descriptionMismatchResult;
    private static int listMismatchResult;
    private static int fallbackResult;
    private static int defaultEnabled = Integer.reverse(Integer.MIN_VALUE);
    private static int hashSeed;
    private static int hashStart;
    private static int hashMultiplierA;
    private static int hashTrue;
    private static int hashFalse;
    private static int hashMultiplierB;
    private static int hashNullName;
    private static int hashMultiplierC;
    private static int hashNullPrefix;
    private static int hashMultiplierD;
    private static int hashNullVersion;
    private static int hashMultiplierE;
    private static int hashNullDescription;
    private static int hashMultiplierF;
    private static int hashNullParts;

    static {
        stringKeyA = Integer.reverse(0);
        stringKeyB = Long.reverse(-8559637261131760715L);
        stringKeyC = Long.reverse(7782220156096217088L);
        stringKeyD = Integer.reverse(Integer.MIN_VALUE);
        stringKeyE = Long.reverse(-1930338609642390603L);
        stringKeyF = Integer.reverse(1073741824);
        stringKeyG = Long.reverse(-1930338609642390603L);
        stringKeyH = Integer.reverse(-1073741824);
        stringKeyI = Long.reverse(-1930338609642390603L);
        sameResult = (1024 >>> 202 | 1024 << -202) & ~0;
        notInstanceResult = Integer.reverse(0);
        notCanEqualResult = Integer.reverse(0);
        enabledMismatchResult = (0 >>> 198 | 0 << ~198 + 1) & ~0;
        nameMismatchResult = Integer.reverse(0);
        prefixMismatchResult = Integer.reverse(0);
        versionMismatchResult = Integer.reverse(0);
        descriptionMismatchResult = Integer.reverse(0);
        listMismatchResult = Integer.reverse(0);
        fallbackResult = Integer.reverse(Integer.MIN_VALUE);
        hashSeed = Integer.reverse(-603979776);
        hashStart = (512 >>> 233 | 512 << -233) & ~0;
        hashMultiplierA = Integer.reverse(-603979776);
        hashTrue = Integer.reverse(-234881024);
        hashFalse = Integer.reverse(-2046820352);
        hashMultiplierB = (7733248 >>> 113 | 7733248 << -113) & ~0;
        hashNullName = (43 >>> 160 | 43 << ~160 + 1) & ~0;
        hashMultiplierC = Integer.reverse(-603979776);
        hashNullPrefix = 176128 >>> 204 | 176128 << -204;
        hashMultiplierD = Integer.reverse(-603979776);
        hashNullVersion = 1409024 >>> 47 | 1409024 << -47;
        hashMultiplierE = -1342177277 >>> 188 | -1342177277 << ~188 + 1;
        hashNullDescription = Integer.reverse(-738197504);
        hashMultiplierF = 60416 >>> 234 | 60416 << -234;
        hashNullParts = (22016 >>> 137 | 22016 << -137) & ~0;
        cacheSize = (4194304 >>> 84 | 4194304 << -84) & ~0;
        encryptedSize = Integer.reverse(536870912);
        decryptedCache = new String[cacheSize];
        encryptedStrings = new String[encryptedSize];
        initEncryptedStrings();
    }

    private final String name;
    private final List<ChatPart> parts;
    private final String prefix;
    private final String version;

    private final boolean enabled;

    @Nullable
    private final String description;

    public ChatInfo(String name, String prefix, String version, @Nullable String description, boolean enabled, ChatPart... parts) {
        this.name = name.replace(decodeString0(stringKeyA, stringKeyB ^ stringKeyC), decodeString1(stringKeyD, stringKeyE));
        this.prefix = prefix.replace(decodeString2(stringKeyF, stringKeyG), decodeString3(stringKeyH, stringKeyI));
        this.version = version;
        this.description = description;
        this.enabled = enabled;
        this.parts = Arrays.asList(parts);
    }

    public ChatInfo(String name, String prefix, String version, @Nullable String description, ChatPart... parts) {
        this(name, prefix, version, description, defaultEnabled != 0, parts);
    }

    @Override
    @Nullable
    @Generated
    public String getDescription() {
        return description;
    }

    @Override
    @Generated
    public String getPrefix() {
        return prefix;
    }

    @Override
    @Generated
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    @Generated
    public String getId() {
        return name;
    }

    @Override
    @Generated
    public String getVersion() {
        return version;
    }

    @Override
    @Generated
    public List<ChatPart> getChannels() {
        return parts;
    }

    @Override
    @Generated
    public boolean equals(Object o) {
        if (o == this) {
            return sameResult != 0;
        }
        if (!(o instanceof ChatInfo)) {
            return notInstanceResult != 0;
        }
        ChatInfo other = (ChatInfo) o;
        if (!other.canEqual(this)) {
            return notCanEqualResult != 0;
        }
        if (this.isEnabled() != other.isEnabled()) {
            return enabledMismatchResult != 0;
        }
        final String thisId = this.getId();
        final String otherId = other.getId();
        if (thisId == null ? otherId != null : !thisId.equals(otherId)) {
            return nameMismatchResult != 0;
        }
        final String thisPrefix = this.getPrefix();
        final String otherPrefix = other.getPrefix();
        if (thisPrefix == null ? otherPrefix != null : !thisPrefix.equals(otherPrefix)) {
            return prefixMismatchResult != 0;
        }
        final String thisVersion = this.getVersion();
        final String otherVersion = other.getVersion();
        if (thisVersion == null ? otherVersion != null : !thisVersion.equals(otherVersion)) {
            return versionMismatchResult != 0;
        }
        final String thisDescription = this.getDescription();
        final String otherDescription = other.getDescription();
        if (thisDescription == null ? otherDescription != null : !thisDescription.equals(otherDescription)) {
            return descriptionMismatchResult != 0;
        }
        final List<ChatPart> thisChannels = this.getChannels();
        final List<ChatPart> otherChannels = other.getChannels();
        if (thisChannels == null ? otherChannels != null : !thisChannels.equals(otherChannels)) {
            return listMismatchResult != 0;
        }
        return fallbackResult != 0;
    }

    @Generated
    protected boolean canEqual(Object o) {
        return o instanceof ChatInfo;
    }

    @Override
    @Generated
    public int hashCode() {
        int PRIME = hashSeed;
        int result = hashStart * hashMultiplierA + (this.isEnabled() ? hashTrue : hashFalse);
        final String id = this.getId();
        result = result * hashMultiplierB + (id == null ? hashNullName : id.hashCode());
        final String getPrefix = this.getPrefix();
        result = result * hashMultiplierC + (getPrefix == null ? hashNullPrefix : getPrefix.hashCode());
        final String getVersion = this.getVersion();
        result = result * hashMultiplierD + (getVersion == null ? hashNullVersion : getVersion.hashCode());
        final String getDescription = this.getDescription();
        result = result * hashMultiplierE + (getDescription == null ? hashNullDescription : getDescription.hashCode());
        final List<ChatPart> getChannels = this.getChannels();
        result = result * hashMultiplierF + (getChannels == null ? hashNullParts : getChannels.hashCode());
        return result;
    }

    private static final class CallSiteCache {
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(5);

        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCache store(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new CallSiteCache(value, error));
            return cells.get(index);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object link(MethodHandle bsm, Object... args) {
            try {
                Object result = bsm.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite) result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                } else return result;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object linkConstant(MethodHandle bsm, Object... args) {
            try {
                if (bsm.type().parameterCount() < 2 || bsm.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bsm.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError toLinkageError(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return ((LinkageError) e.getCause());
            }
            LinkageError t = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                t = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                t = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                t = new NoSuchFieldError(e.getMessage());
            }
            t.initCause(e.getCause() == null ? e : e.getCause());
            return t;
        }

        static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable t) throws T {
            throw (T) t;
        }
    }

    // Links call sites to the string decryption method a(int, long), looked up by name
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            MethodHandle ourBsm = lookup.findStatic(ChatInfo.class, new String(new byte[]{
               97
            }, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(FormatStringDecoderB.decodeDescriptor(new String(new byte[]{}, StandardCharsets.UTF_8),
               (byte) 74, 68
            ), ChatInfo.class.getClassLoader()));
            return new MutableCallSite(ourBsm.asType(type));
        } catch (Exception e) {
            throw new RuntimeException(StringDecoder14.decodeMessage(new String(new byte[]{}, StandardCharsets.UTF_8),
               (byte) 74, 66
            ) + name + FormatStringDecoderB.decodeText(new String(new byte[]{}, StandardCharsets.UTF_8),
               (byte) 74, 65
            ) + type.toString(), e);
        }
    }

    private static MethodType bootstrapType() {
        Class<?>[] paramTypes = new Class<?>[]{
           MethodHandles.Lookup.class, String.class, MethodType.class
        };
        return MethodType.methodType(Object.class, paramTypes);
    }

    private static MethodHandle bootstrapHandle() {
        CallSiteCache signature = CallSiteCache.cells.get(1);
        if (signature == null) {
            try {
                signature = CallSiteCache.store(1, MethodHandles.lookup().findStatic(ChatInfo.class, new String(new byte[]{}, StandardCharsets.UTF_8), bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                signature = CallSiteCache.store(1, null, CallSiteCache.toLinkageError(e));
            } catch (LinkageError e) {
                signature = CallSiteCache.store(1, null, e);
            }
        }
        return (MethodHandle) signature.get();
    }

    private static MethodType stringSiteType() {
        Class<?>[] paramTypes = new Class<?>[]{
           int.class, long.class
        };
        return MethodType.methodType(String.class, paramTypes);
    }

    private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long key = seed ^ 0x36L ^ 0xAC3A410A3B84A893L;
        if (decryptedCache[index] == null) {
            Cipher des;
            SecretKeyFactory keyFactory;
            try {
                des = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(StringDecoderA.decodeMessage(new String(new byte[]{}, StandardCharsets.UTF_8),
                   (byte) 106, 69
                ));
            }
            byte[] bKey = new byte[8];
            bKey[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                bKey[i] = (byte) (key << i * 8 >>> 56);
            }
            byte[] ivParam = new byte[8];
            des.init(
               Cipher.DECRYPT_MODE,
               keyFactory.generateSecret(new DESKeySpec(bKey)),
               new IvParameterSpec(ivParam)
            );
            decryptedCache[index] = new String(des.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }
        return decryptedCache[index];
    }

    private static <T extends Throwable> RuntimeException rethrowChecked(Throwable t) throws T {
        throw (T) t;
    }

    private static void initEncryptedStrings() {
        try {
            cipherSeed = -5918626902424130415L;
            long seed = cipherSeed ^ 0xAC3A410A3B84A893L;

            Cipher des = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] bKey = new byte[8];
            bKey[0] = (byte) (seed >>> 56);
            for (int i = 1; i < 8; i++) {
                bKey[i] = (byte) ((seed << (i * 8)) >>> 56);
            }

            byte[] ivParam = new byte[8];
            des.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(bKey)), new IvParameterSpec(ivParam));
            int rounds = 1;
            for (int round = 0; round < rounds; round++) {
                switch (round) {
                    case 0:
                        encryptedStrings[0] = MethodDescriptorDecoder.decodeEntry(new String(new byte[]{}, StandardCharsets.UTF_8),
                           (byte) 94, 66
                        );
                        encryptedStrings[1] = StringDecoder15.decodeEntry(new String(new byte[]{}, StandardCharsets.UTF_8),
                           (byte) 94, 65
                        );
                        encryptedStrings[2] = FormatStringDecoderC.decodeEntry(new String(new byte[]{}, StandardCharsets.UTF_8),
                           (byte) 94, 70
                        );
                        encryptedStrings[3] = StringDecoder18.decodeEntry(new String(new byte[]{}, StandardCharsets.UTF_8),
                           (byte) 94, 67
                        );
                        break;
                    case 1:
                        encryptedStrings[0] = FormatStringDecoderF.decodeEntry(new String(new byte[]{}, StandardCharsets.UTF_8),
                           (byte) 94, 67
                        );
                        encryptedStrings[1] = FormatStringDecoderB.decodeText(new String(new byte[]{}, StandardCharsets.UTF_8),
                           (byte) 94, 65
                        );
                        encryptedStrings[2] = FormatStringDecoderE.decodeEntry(new String(new byte[]{}, StandardCharsets.UTF_8),
                           (byte) 94, 69
                        );
                        encryptedStrings[3] = StringCipherG.decodeEntry(new String(new byte[]{}, StandardCharsets.UTF_8),
                           (byte) 94, 67
                        );
                        break;
                    case 2:
                        encryptedStrings[0] = StringDecoder14.decodeEntry(new String(new byte[]{}, StandardCharsets.UTF_8),
                           (byte) 94, 68
                        );
                        break;
                    case 4:
                        encryptedStrings[0] = StringPoolH.decodeEntry(new String(new byte[]{}, StandardCharsets.UTF_8),
                           (byte) 94, 65
                        );
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable t) {
            throw rethrowChecked(t);
        }
    }

    private static String decodeString0(int index, long seed) {
        CallSiteCache signature = CallSiteCache.cells.get(0);
        if (signature == null) {
            try {
                signature = CallSiteCache.store(0, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), new String(new byte[]{}, StandardCharsets.UTF_8), stringSiteType()), null);
            } catch (LinkageError e) {
                signature = CallSiteCache.store(0, null, e);
            }
        }
        try {
            return (String) ((CallSite) signature.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteCache.rethrowUnchecked(t);
        }
    }

    private static String decodeString1(int index, long seed) {
        CallSiteCache signature = CallSiteCache.cells.get(2);
        if (signature == null) {
            try {
                signature = CallSiteCache.store(2, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), new String(new byte[]{}, StandardCharsets.UTF_8), stringSiteType()), null);
            } catch (LinkageError e) {
                signature = CallSiteCache.store(2, null, e);
            }
        }
        try {
            return (String) ((CallSite) signature.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteCache.rethrowUnchecked(t);
        }
    }

    private static String decodeString2(int index, long seed) {
        CallSiteCache signature = CallSiteCache.cells.get(3);
        if (signature == null) {
            try {
                signature = CallSiteCache.store(3, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), new String(new byte[]{}, StandardCharsets.UTF_8), stringSiteType()), null);
            } catch (LinkageError e) {
                signature = CallSiteCache.store(3, null, e);
            }
        }
        try {
            return (String) ((CallSite) signature.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteCache.rethrowUnchecked(t);
        }
    }

    private static String decodeString3(int index, long seed) {
        CallSiteCache signature = CallSiteCache.cells.get(4);
        if (signature == null) {
            try {
                signature = CallSiteCache.store(4, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), new String(new byte[]{}, StandardCharsets.UTF_8), stringSiteType()), null);
            } catch (LinkageError e) {
                signature = CallSiteCache.store(4, null, e);
            }
        }
        try {
            return (String) ((CallSite) signature.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteCache.rethrowUnchecked(t);
        }
    }
}

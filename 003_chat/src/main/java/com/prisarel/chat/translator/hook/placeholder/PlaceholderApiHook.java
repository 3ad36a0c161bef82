package com.prisarel.chat.translator.hook.placeholder;

import com.prisarel.chat.api.events.PrivateMessageEvent;
import com.prisarel.chat.api.events.ProxyPrivateMessageEvent;
import com.prisarel.chat.api.events.PublicMessageEvent;
import com.prisarel.chat.nChat;
import com.prisarel.chat.StringDecoder17Helper3;
import com.prisarel.chat.ObfuscatedStringsHelper;
import com.prisarel.chat.ChatStringDecoderHelper;
import com.prisarel.chat.PlayerMessageFormatter;
import com.prisarel.chat.StringDecoder03;
import com.prisarel.chat.StringDecoder20;
import com.prisarel.chat.StringDecoder15;
import com.prisarel.chat.MethodTypeCodec;
import com.prisarel.chat.AliasStringDecoder;
import com.prisarel.chat.StringDecoder26;
import com.prisarel.chat.PlaceholderReplacer;
import com.prisarel.chat.CommandStringDecoder;
import com.prisarel.chat.StringDecoder14;
import com.prisarel.chat.ErrorMessageDecoder;
import com.prisarel.chat.StringDecoderK;
import com.prisarel.chat.StringDecoder25;
import com.prisarel.chat.StringDecoder24;
import com.prisarel.chat.StringDecoder27;
import com.prisarel.chat.TagLabelStripper;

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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.entity.Player;

public class PlaceholderApiHook implements PlayerMessageFormatter, PlaceholderReplacer {

    public static final Pattern PLACEHOLDER_PATTERN;
    private static final String MARKER;

    private static long replaceOpenKeyB;
    private static long replacementOpenKeyB;
    private static long seed;
    private static int nameMask;
    private static int patternA;
    private static int prefixIndex;
    private static long replaceOpenKeyA;
    private static int prefixLength;
    private static int replacementCloseA;
    private static long prefixKeyB;
    private static long nameKey;
    private static long openTagKey;
    private static long replaceCloseKeyA;
    private static long closeTagKey;
    private static int encodedCount;
    private static long markerKey;
    private static String[] encodedTable;
    private static int replacementOpenA;
    private static long patternKeyB;
    private static String[] decodedCache;
    private static int minLength = Integer.reverse(-1610612736);
    private static int closeTagMask;
    private static int replaceCloseA;
    private static long replaceCloseKeyB;
    private static long patternKeyA;
    private static long replacementOpenKeyA;
    private static int closeTagA;
    private static int replacementCloseMask;
    private static int markerA;
    private static int groupIndex;
    private static int replaceOpenA;
    private static long prefixKeyA;
    private static int decodedCount;
    private static int openTagA;
    private static int markerMask;
    private static long replacementCloseKey;

    static {
        PlaceholderApiHook.prefixIndex = Integer.reverse(0);
        PlaceholderApiHook.prefixKeyA = Long.reverse(-7701723430263064962L);
        PlaceholderApiHook.prefixKeyB = Long.reverse(8646911284551352320L);
        PlaceholderApiHook.prefixLength = 10485760 >>> 181 | 10485760 << ~181 + 1;
        PlaceholderApiHook.openTagA = Integer.reverse(Integer.MIN_VALUE);
        PlaceholderApiHook.openTagKey = Long.reverse(-1360655154925406594L);
        PlaceholderApiHook.closeTagA = Integer.reverse(1073741824);
        PlaceholderApiHook.closeTagMask = Integer.reverse(-1);
        PlaceholderApiHook.closeTagKey = Long.reverse(-1360655154925406594L);
        PlaceholderApiHook.groupIndex = (32 >>> 133 | 32 << ~133 + 1) & ~0;
        PlaceholderApiHook.replaceOpenA = (768 >>> 40 | 768 << ~40 + 1) & ~0;
        PlaceholderApiHook.replaceOpenKeyA = Long.reverse(-7701723430263064962L);
        PlaceholderApiHook.replaceOpenKeyB = Long.reverse(8646911284551352320L);
        PlaceholderApiHook.replaceCloseA = Integer.reverse(536870912);
        PlaceholderApiHook.replaceCloseKeyA = Long.reverse(-7701723430263064962L);
        PlaceholderApiHook.replaceCloseKeyB = Long.reverse(8646911284551352320L);
        PlaceholderApiHook.replacementOpenA = (1342177280 >>> 220 | 1342177280 << -220) & ~0;
        PlaceholderApiHook.replacementOpenKeyA = Long.reverse(-7701723430263064962L);
        PlaceholderApiHook.replacementOpenKeyB = Long.reverse(8646911284551352320L);
        PlaceholderApiHook.replacementCloseA = Integer.reverse(1610612736);
        PlaceholderApiHook.replacementCloseMask = (-1 >>> 97 | -1 << -97) & ~0;
        PlaceholderApiHook.replacementCloseKey = Long.reverse(-1360655154925406594L);
        PlaceholderApiHook.nameMask = (28672 >>> 140 | 28672 << ~140 + 1) & ~0;
        PlaceholderApiHook.nameKey = Long.reverse(-1360655154925406594L);
        PlaceholderApiHook.decodedCount = 2560 >>> 232 | 2560 << -232;
        PlaceholderApiHook.encodedCount = (-1610612736 >>> 188 | -1610612736 << ~188 + 1) & ~0;
        PlaceholderApiHook.markerA = Integer.reverse(268435456);
        PlaceholderApiHook.markerMask = (-1 >>> 71 | -1 << -71) & ~0;
        PlaceholderApiHook.markerKey = Long.reverse(-1360655154925406594L);
        PlaceholderApiHook.patternA = 4608 >>> 41 | 4608 << -41;
        PlaceholderApiHook.patternKeyA = Long.reverse(-7701723430263064962L);
        PlaceholderApiHook.patternKeyB = Long.reverse(8646911284551352320L);
        PlaceholderApiHook.decodedCache = new String[PlaceholderApiHook.decodedCount];
        PlaceholderApiHook.encodedTable = new String[PlaceholderApiHook.encodedCount];
        initEncodedTable();
        MARKER = decodeCall0(PlaceholderApiHook.markerA & PlaceholderApiHook.markerMask, PlaceholderApiHook.markerKey);
        PLACEHOLDER_PATTERN = Pattern.compile(decodeCall1(PlaceholderApiHook.patternA, PlaceholderApiHook.patternKeyA ^ PlaceholderApiHook.patternKeyB));
    }

    public PlaceholderApiHook() {
        super();
    }

    @Override
    public String getName() {
        return decodeCall2(PlaceholderApiHook.nameMask, PlaceholderApiHook.nameKey);
    }

    @Override
    public String formatMessage(Player player, String message) {
        if (message.length() <= PlaceholderApiHook.minLength || !message.startsWith(decodeCall3(PlaceholderApiHook.prefixIndex, PlaceholderApiHook.prefixKeyA ^ PlaceholderApiHook.prefixKeyB))) {
            return null;
        }
        final String altered = message.substring(PlaceholderApiHook.prefixLength);
        final String value = decodeCall4(PlaceholderApiHook.openTagA, PlaceholderApiHook.openTagKey) + altered + decodeCall5(PlaceholderApiHook.closeTagA & PlaceholderApiHook.closeTagMask, PlaceholderApiHook.closeTagKey);
        String formatMessage = this.replacePlaceholders(player, value);
        if (altered.equals(formatMessage) || value.equals(formatMessage)) {
            formatMessage = null;
        }
        return formatMessage;
    }

    @Override
    public void handlePublicMessage(final PublicMessageEvent publicMessageEvent, final nChat chat) {
        publicMessageEvent.setFormat(this.translateTags(publicMessageEvent.getFormat()));
        publicMessageEvent.setSpyFormat(this.translateTags(publicMessageEvent.getSpyFormat()));
    }

    private static void initEncodedTable() {
        try {
            PlaceholderApiHook.seed = 9110706446607038633L;
            final long key = PlaceholderApiHook.seed ^ 0x35b6c4acb0d273bdL;
            final Cipher instance = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            final SecretKeyFactory instance2 = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            final byte[] k = new byte[8];
            k[0] = (byte)(key >>> 56);
            for (int i = 1; i < 8; ++i) {
                k[i] = (byte)(key << i * 8 >>> 56);
            }
            instance.init(2, instance2.generateSecret(new DESKeySpec(k)), new IvParameterSpec(new byte[8]));
            // The loop runs once, so only the first set of entries is stored.
            final int n = 1;
            for (int j = 0; j < n; ++j) {
                switch (j) {
                    case 0: {
                        PlaceholderApiHook.encodedTable[0] = StringDecoder17Helper3.unscramble("", (byte) 32, 67);
                        PlaceholderApiHook.encodedTable[1] = StringDecoder14.decrypt("", (byte) 32, 66);
                        PlaceholderApiHook.encodedTable[2] = ObfuscatedStringsHelper.unmask("", (byte) 32, 68);
                        PlaceholderApiHook.encodedTable[3] = StringDecoder17Helper3.decode("", (byte) 32, 65);
                        PlaceholderApiHook.encodedTable[4] = StringDecoder15.unmask("", (byte) 32, 68);
                        PlaceholderApiHook.encodedTable[5] = StringDecoderK.unscramble("", (byte) 32, 67);
                        PlaceholderApiHook.encodedTable[6] = StringDecoder26.unscramble("", (byte) 32, 67);
                        PlaceholderApiHook.encodedTable[7] = StringDecoder03.restore("", (byte) 32, 70);
                        PlaceholderApiHook.encodedTable[8] = StringDecoder27.decrypt("", (byte) 32, 66);
                        PlaceholderApiHook.encodedTable[9] = StringDecoder14.reveal("", (byte) 32, 69);
                        break;
                    }
                    case 1: {
                        PlaceholderApiHook.encodedTable[0] = ErrorMessageDecoder.reveal("", (byte) 32, 69);
                        PlaceholderApiHook.encodedTable[1] = StringDecoder25.decrypt("", (byte) 32, 66);
                        PlaceholderApiHook.encodedTable[2] = StringDecoder20.decrypt("", (byte) 32, 66);
                        PlaceholderApiHook.encodedTable[3] = ChatStringDecoderHelper.unmask("", (byte) 32, 68);
                        PlaceholderApiHook.encodedTable[4] = MethodTypeCodec.reveal("", (byte) 32, 69);
                        PlaceholderApiHook.encodedTable[5] = StringDecoder25.reveal("", (byte) 32, 69);
                        PlaceholderApiHook.encodedTable[6] = AliasStringDecoder.unmask("", (byte) 32, 68);
                        PlaceholderApiHook.encodedTable[7] = StringDecoder26.decode("", (byte) 32, 65);
                        PlaceholderApiHook.encodedTable[8] = StringDecoderK.reveal("", (byte) 32, 69);
                        PlaceholderApiHook.encodedTable[9] = StringDecoder25.reveal("", (byte) 32, 69);
                        break;
                    }
                    case 2: {
                        PlaceholderApiHook.encodedTable[0] = StringDecoder24.decrypt("", (byte) 32, 66);
                        break;
                    }
                    case 4: {
                        PlaceholderApiHook.encodedTable[0] = CommandStringDecoder.decode("", (byte) 32, 65);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public void handleProxyPrivateMessage(final ProxyPrivateMessageEvent proxyPrivateMessageEvent, final nChat chat) {
        switch (proxyPrivateMessageEvent.getStage()) {
            case 0: {
                proxyPrivateMessageEvent.setFormat(this.translateTags(proxyPrivateMessageEvent.getTargetFormat()), ProxyPrivateMessageEvent.Type.TARGET);
                break;
            }
            case 2: {
                proxyPrivateMessageEvent.setFormat(this.translateTags(proxyPrivateMessageEvent.getSenderFormat()), ProxyPrivateMessageEvent.Type.SENDER);
                break;
            }
        }
    }

    // Links a call site to the static decoder named "a".
    private static Object bootstrap(final MethodHandles.Lookup lookup, final String name, final MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(PlaceholderApiHook.class,
                    new String(new byte[] { 97 }, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(StringDecoder17Helper3.decrypt("", (byte) 64, 66), PlaceholderApiHook.class.getClassLoader()))
                    .asType(type));
        }
        catch (Exception e) {
            throw new RuntimeException(StringDecoder03.unmask("", (byte) 64, 68) + name + ObfuscatedStringsHelper.decrypt("", (byte) 64, 66) + type.toString(), e);
        }
    }

    @Override
    public String replacePlaceholders(final Player player, final String str) {
        final String placeholderAPI = PlaceholderAPI.setPlaceholders(player, str);
        if (!str.equals(placeholderAPI)) {
            return TagLabelStripper.strip(placeholderAPI);
        }
        return str;
    }

    public String translateTags(final String str) {
        String s = str;
        final Matcher matcher = PlaceholderApiHook.PLACEHOLDER_PATTERN.matcher(s);
        while (matcher.find()) {
            final String group = matcher.group(PlaceholderApiHook.groupIndex);
            if (group.isEmpty()) {
                continue;
            }
            s = s.replace(decodeCall6(PlaceholderApiHook.replaceOpenA, PlaceholderApiHook.replaceOpenKeyA ^ PlaceholderApiHook.replaceOpenKeyB) + group + decodeCall7(PlaceholderApiHook.replaceCloseA, PlaceholderApiHook.replaceCloseKeyA ^ PlaceholderApiHook.replaceCloseKeyB), decodeCall8(PlaceholderApiHook.replacementOpenA, PlaceholderApiHook.replacementOpenKeyA ^ PlaceholderApiHook.replacementOpenKeyB) + group + decodeCall9(PlaceholderApiHook.replacementCloseA & PlaceholderApiHook.replacementCloseMask, PlaceholderApiHook.replacementCloseKey));
        }
        return s;
    }

    // Found by name from bootstrap; decrypts a table entry once and caches it.
    private static String a(final int index, final long n) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        final long key = n ^ 0x1eL ^ 0x35b6c4acb0d273bdL;
        if (PlaceholderApiHook.decodedCache[index] == null) {
            Cipher instance;
            SecretKeyFactory instance2;
            try {
                instance = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
                instance2 = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            }
            catch (Exception ex) {
                throw new RuntimeException(StringDecoderK.reveal("", (byte) 105, 69));
            }
            final byte[] k = new byte[8];
            k[0] = (byte)(key >>> 56);
            for (int i = 1; i < 8; ++i) {
                k[i] = (byte)(key << i * 8 >>> 56);
            }
            instance.init(2, instance2.generateSecret(new DESKeySpec(k)), new IvParameterSpec(new byte[8]));
            PlaceholderApiHook.decodedCache[index] = new String(instance.doFinal(Base64.getDecoder().decode(PlaceholderApiHook.encodedTable[index])), StandardCharsets.UTF_8);
        }
        return PlaceholderApiHook.decodedCache[index];
    }

    @Override
    public void handlePrivateMessage(final PrivateMessageEvent privateMessageEvent, final nChat chat) {
        privateMessageEvent.setFormat(this.translateTags(privateMessageEvent.getSenderFormat()), PrivateMessageEvent.Type.SENDER);
        privateMessageEvent.setFormat(this.translateTags(privateMessageEvent.getTargetFormat()), PrivateMessageEvent.Type.TARGET);
    }

    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        throw (T) t;
    }

    private static String decodeCall0(int salt, long keyPart) {
        CallSiteCache cache = CallSiteCache.cells.get(0);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            }
            catch (LinkageError err) {
                cache = CallSiteCache.keep(0, null, err);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(salt, keyPart);
        }
        catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static MethodHandle bootstrapHandle() {
        CallSiteCache cache = CallSiteCache.cells.get(1);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(PlaceholderApiHook.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException ex) {
                cache = CallSiteCache.keep(1, null, CallSiteCache.failure(ex));
            }
            catch (LinkageError err) {
                cache = CallSiteCache.keep(1, null, err);
            }
        }
        return (MethodHandle) cache.get();
    }

    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class });
    }

    private static MethodType decodeType() {
        return MethodType.methodType(String.class, new Class[] { Integer.TYPE, Long.TYPE });
    }

    private static String decodeCall1(int salt, long keyPart) {
        CallSiteCache cache = CallSiteCache.cells.get(2);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            }
            catch (LinkageError err) {
                cache = CallSiteCache.keep(2, null, err);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(salt, keyPart);
        }
        catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static String decodeCall2(int salt, long keyPart) {
        CallSiteCache cache = CallSiteCache.cells.get(3);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            }
            catch (LinkageError err) {
                cache = CallSiteCache.keep(3, null, err);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(salt, keyPart);
        }
        catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static String decodeCall3(int salt, long keyPart) {
        CallSiteCache cache = CallSiteCache.cells.get(4);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(4, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            }
            catch (LinkageError err) {
                cache = CallSiteCache.keep(4, null, err);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(salt, keyPart);
        }
        catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static String decodeCall4(int salt, long keyPart) {
        CallSiteCache cache = CallSiteCache.cells.get(5);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(5, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            }
            catch (LinkageError err) {
                cache = CallSiteCache.keep(5, null, err);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(salt, keyPart);
        }
        catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static String decodeCall5(int salt, long keyPart) {
        CallSiteCache cache = CallSiteCache.cells.get(6);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(6, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            }
            catch (LinkageError err) {
                cache = CallSiteCache.keep(6, null, err);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(salt, keyPart);
        }
        catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static String decodeCall6(int salt, long keyPart) {
        CallSiteCache cache = CallSiteCache.cells.get(7);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(7, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            }
            catch (LinkageError err) {
                cache = CallSiteCache.keep(7, null, err);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(salt, keyPart);
        }
        catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static String decodeCall7(int salt, long keyPart) {
        CallSiteCache cache = CallSiteCache.cells.get(8);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(8, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            }
            catch (LinkageError err) {
                cache = CallSiteCache.keep(8, null, err);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(salt, keyPart);
        }
        catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static String decodeCall8(int salt, long keyPart) {
        CallSiteCache cache = CallSiteCache.cells.get(9);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(9, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            }
            catch (LinkageError err) {
                cache = CallSiteCache.keep(9, null, err);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(salt, keyPart);
        }
        catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static String decodeCall9(int salt, long keyPart) {
        CallSiteCache cache = CallSiteCache.cells.get(10);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(10, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            }
            catch (LinkageError err) {
                cache = CallSiteCache.keep(10, null, err);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(salt, keyPart);
        }
        catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    // Holds each lazily linked call site, or the error that linking raised.
    private static final class CallSiteCache {
        static final AtomicReferenceArray<CallSiteCache> cells;
        final Object value;
        final LinkageError error;

        CallSiteCache(final Object value, final LinkageError error) {
            super();
            this.value = value;
            this.error = error;
        }

        static CallSiteCache keep(final int index, final Object value, final LinkageError error) {
            cells.compareAndSet(index, null, new CallSiteCache(value, error));
            return cells.get(index);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static Object site(final MethodHandle methodHandle, final Object... array) {
            try {
                final Object invokeWithArguments = methodHandle.invokeWithArguments(array);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) invokeWithArguments).getTarget().type().equals(array[2])) {
                    throw new WrongMethodTypeException();
                }
                return invokeWithArguments;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(final MethodHandle methodHandle, final Object... array) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) array[2]).invoke(methodHandle.invokeWithArguments(array));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(final ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError) ex.getCause();
            }
            LinkageError err;
            err = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                err = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                err = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                err = new NoSuchFieldError(ex.getMessage());
            }
            err.initCause((ex.getCause() != null) ? ex.getCause() : ex);
            return err;
        }

        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T) t;
        }

        static {
            cells = new AtomicReferenceArray<>(11);
        }
    }
}

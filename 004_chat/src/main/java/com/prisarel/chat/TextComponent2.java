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
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.Function;

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.Generated;

import org.bukkit.entity.Entity;
import org.bukkit.inventory.ItemStack;

public class TextComponent2 implements ChatComponent,
Cloneable {
    private static long toStringKey;
    public static final TextComponent2 EMPTY;
    private static long seedS;
    private static long serializeKeyJ;
    private static int nullIndexB;
    private static int encryptedCount;
    private static int cacheSize;
    private static int nullIndexA = Integer.reverse(0);
    private static long cipherSeed;
    private static int toStringPrefixIndex;
    private static long nullKeyD;
    private String text;
    private static long toStringSuffixKey;
    private static String[] encryptedStrings;
    private static int toStringSuffixIndex;
    private static long serializeKeyI;
    private static int serializeIndex;
    private static String[] decryptedCache;
    private static long seedR;
    private static long nullKeyF;
    private static long nullKeyG;
    private static int siteIndex;
    private static long nullKeyA = Long.reverse(-3307712897507955940L);

    @Override
    public void serialize(JSONObject obj) {
        obj.put(
                decryptSite5(TextComponent2.serializeIndex, TextComponent2.serializeKeyI ^ TextComponent2.serializeKeyJ),
                this.text
        );
    }

    @Override
    public String text() {
        return this.text;
    }

    @Override
    public List<ChatComponent> children() {
        return Collections.emptyList();
    }

    public TextComponent2 appendText(String text) {
        this.text = this.text + ChatText.stripColors(text);
        return this;
    }

    public TextComponent2 appendChildren(List<ChatComponent> children) {
        children.forEach(message -> this.text = this.text + message.text());
        return this;
    }

    public TextComponent2 appendComponent(ChatComponent msg) {
        return this;
    }

    public TextComponent2 applyChainColor2(String color) {
        if (color == null) {
            throw new IllegalArgumentException(
                    decryptSite4(TextComponent2.nullIndexB, TextComponent2.nullKeyF ^ TextComponent2.nullKeyG)
            );
        }
        if (color.isEmpty()) {
            return this;
        }
        return this.setText(color + this.text);
    }

    public TextComponent2 setText(String text) {
        if (text == null) {
            throw new IllegalArgumentException(
                    decryptSite3(TextComponent2.nullIndexA, TextComponent2.nullKeyA ^ TextComponent2.nullKeyD)
            );
        }
        this.text = ChatText.stripColors(text);
        return this;
    }

    public String getText() {
        return this.text;
    }

    public TextComponent2 showItem(String id, int amount, @Nullable String red2name, Map<String, String> rawNbt) {
        return this;
    }

    @Override
    public TextComponent2 showItemWithoutNbt(String id, int amount, @Nullable String red2name) {
        return this;
    }

    public TextComponent2 showText3(String text) {
        return this;
    }

    public TextComponent2 showEntity(String type, UUID id, @Nullable String red2name) {
        return this;
    }

    public TextComponent2 showItemStack(ItemStack is) {
        return this;
    }

    public TextComponent2 showBukkitEntity(Entity entity) {
        return this;
    }

    public TextComponent2 runCommand3(String command) {
        return this;
    }

    public TextComponent2 suggestCommand3(String command) {
        return this;
    }

    public TextComponent2 copyToClipboard(String text) {
        return this;
    }

    public TextComponent2 openUrl3(String url) {
        return this;
    }

    public TextComponent2 openFile(String file) {
        return this;
    }

    public TextComponent2 changePage(int page) {
        return this;
    }

    public TextComponent2 replaceText(Function<String, String> replacement) {
        this.text = replacement.apply(this.text);
        return this;
    }

    public TextComponent2 copy() {
        try {
            return (TextComponent2) super.clone();
        } catch (CloneNotSupportedException ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public Object clone() {
        return this.copy();
    }

    @Override
    public Object component() {
        return this.getText();
    }

    @Override
    @Generated
    public String toString() {
        return decryptSite1(TextComponent2.toStringPrefixIndex, TextComponent2.toStringKey) + this.text + decryptSite2(TextComponent2.toStringSuffixIndex, TextComponent2.toStringSuffixKey);
    }

    @Override
    public Component clone_2() {
        return this.copy();
    }

    @Override
    public ChatComponent append(String text) {
        return this.appendText(text);
    }

    @Override
    public ChatComponent applyChainColor(String color) {
        return this.applyChainColor2(color);
    }

    @Override
    public ChatComponent editShowText(String text) {
        return this.showText3(text);
    }

    @Override
    public ChatComponent editShowItem(String id, int amount, @Nullable String red2name, Map rawNbt) {
        return this.showItem(id, amount, red2name, rawNbt);
    }

    @Override
    public ChatComponent editShowEntity(String type, UUID id, @Nullable String red2name) {
        return this.showEntity(type, id, red2name);
    }

    @Override
    public ChatComponent editText(String value) {
        return this.setText(value);
    }

    @Override
    public ChatComponent editShowItem(ItemStack is) {
        return this.showItemStack(is);
    }

    @Override
    public ChatComponent editShowEntity(Entity entity) {
        return this.showBukkitEntity(entity);
    }

    @Override
    public ChatComponent editCopyToClipboard(String content) {
        return this.copyToClipboard(content);
    }

    @Override
    public ChatComponent editRunCommand(String command) {
        return this.runCommand3(command);
    }

    @Override
    public ChatComponent editSuggestCommand(String command) {
        return this.suggestCommand3(command);
    }

    @Override
    public ChatComponent editOpenUrl(String url) {
        return this.openUrl3(url);
    }

    @Override
    public ChatComponent editOpenFile(String file) {
        return this.openFile(file);
    }

    @Override
    public ChatComponent editChangePage(int page) {
        return this.changePage(page);
    }

    @Override
    public ChatComponent editChildren(List children) {
        return this.appendChildren(children);
    }

    @Override
    public ChatComponent append(ChatComponent component) {
        return this.appendComponent(component);
    }

    @Override
    public ChatComponent applyReplacement(Function replacement) {
        return this.replaceText(replacement);
    }

    @Generated
    public TextComponent2(String text) {
        this.text = text;
    }

    static {
        TextComponent2.nullKeyD = Long.reverse(-5908722711110090752L);
        TextComponent2.nullIndexB = (0x4000 >>> 142 | 0x4000 << ~142 + 1) & ~0;
        TextComponent2.nullKeyF = Long.reverse(-3307712897507955940L);
        TextComponent2.nullKeyG = Long.reverse(-5908722711110090752L);
        TextComponent2.serializeIndex = Integer.reverse(1073741824);
        TextComponent2.serializeKeyI = Long.reverse(-3307712897507955940L);
        TextComponent2.serializeKeyJ = Long.reverse(-5908722711110090752L);
        TextComponent2.toStringPrefixIndex = (6291456 >>> 53 | 6291456 << ~53 + 1) & ~0;
        TextComponent2.toStringKey = Long.reverse(8942078088939793180L);
        TextComponent2.toStringSuffixIndex = Integer.reverse(536870912);
        TextComponent2.toStringSuffixKey = Long.reverse(8942078088939793180L);
        TextComponent2.cacheSize = Integer.reverse(1610612736);
        TextComponent2.encryptedCount = 1610612736 >>> 28 | 1610612736 << -28;
        TextComponent2.siteIndex = (320 >>> 230 | 320 << ~230 + 1) & ~0;
        TextComponent2.seedR = Long.reverse(-3307712897507955940L);
        TextComponent2.seedS = Long.reverse(-5908722711110090752L);
        decryptedCache = new String[TextComponent2.cacheSize];
        encryptedStrings = new String[TextComponent2.encryptedCount];
        TextComponent2.decryptStrings();
        EMPTY = new ChatComponentBuilder(decryptSite0(siteIndex, seedR ^ seedS));
    }

    // Links a call site to the static method named "a" of this class.
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(TextComponent2.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(DescriptorStrings.decode("",
                    (byte) 87, 66), TextComponent2.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(LinkErrorStrings.unwrap("",
                    (byte) 87, 70) + name
                    + LinkDetailStrings.reveal("", (byte) 87, 68)
                    + type.toString(), e);
        }
    }

    // Fills the encrypted string table.
    private static void decryptStrings() {
        try {
            cipherSeed = 4095725552615626827L;
            long key = cipherSeed ^ 0x45b35cd6b4abf4d8L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                    StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (key >>> 56);
            for (int index = 1; index < 8; index++) {
                keyBytes[index] = (byte) (int) (key << index * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int passes = 1;
            for (int pass = 0; pass < passes; pass++) {
                switch (pass) {
                    case 0:
                        encryptedStrings[0] = StringVault.reveal("",
                                (byte) 89, 68);
                        encryptedStrings[1] = StringLedger.decode("",
                                (byte) 89, 66);
                        encryptedStrings[2] = StringArchive.decode("",
                                (byte) 89, 66);
                        encryptedStrings[3] = StringRegistry.unmask("",
                                (byte) 89, 65);
                        encryptedStrings[4] = StringCatalog.unscramble("",
                                (byte) 89, 67);
                        encryptedStrings[5] = StringDepot.unmask("",
                                (byte) 89, 65);
                        break;
                    case 1:
                        encryptedStrings[0] = StringReserve.unwrap("",
                                (byte) 89, 70);
                        encryptedStrings[1] = StringVault.restore("",
                                (byte) 89, 69);
                        encryptedStrings[2] = StringRegistry.unwrap("",
                                (byte) 89, 70);
                        encryptedStrings[3] = StringStash.decode("",
                                (byte) 89, 66);
                        encryptedStrings[4] = StringRecord.decode("",
                                (byte) 89, 66);
                        encryptedStrings[5] = StringCatalog.unmask("",
                                (byte) 89, 65);
                        break;
                    case 2:
                        encryptedStrings[0] = StringCatalog.unwrap("",
                                (byte) 89, 70);
                        break;
                    case 4:
                        encryptedStrings[0] = StringBank.decode("",
                                (byte) 89, 66);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    // Decrypts the table entry at the given index once and caches the result.
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long derived = key ^ 0x75L ^ 0x45b35cd6b4abf4d8L;
        if (decryptedCache[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                        StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(CipherErrorStrings.reveal("",
                        (byte) 116, 68));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (derived >>> 56);
            for (int position = 1; position < 8; position++) {
                keyBytes[position] = (byte) (int) (derived << position * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            decryptedCache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }
        return decryptedCache[index];
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static String decryptSite0(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        CallSiteCache linked = CallSiteCache.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(1,
                        MethodHandles.lookup().findStatic(TextComponent2.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteCache.keep(1, null, CallSiteCache.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType siteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static String decryptSite1(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String decryptSite2(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String decryptSite3(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(4, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String decryptSite4(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(5, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String decryptSite5(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(6, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static final class CallSiteCache {
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray(7);
        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCache keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new CallSiteCache(value, error));
            return (CallSiteCache)cells.get(index);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static Object site(MethodHandle bootstrap, Object ... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle bootstrap, Object ... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class)args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError)e.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                error = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(e.getMessage());
            }
            error.initCause(e.getCause() != null ? e.getCause() : e);
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable value) throws T {
            throw (T) value;
        }
    }
}

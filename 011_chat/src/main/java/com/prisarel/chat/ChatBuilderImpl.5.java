package com.prisarel.chat;
import org.json.JSONObject;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.Generated;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.ItemTag;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Content;
import net.md_5.bungee.api.chat.hover.content.Item;

public class ChatBuilderImpl
        implements ChatComponent, Cloneable {

    // Constants used as string lookup indices, decryption keys, array sizes and array slots
    private static String[] decodedCache;
    private static long entityUuidKey;
    private static int spareIndex;
    private static long toStringPrefixKey;
    private static long runCommandKey;
    private static long editTextKey;
    private static int entityTypeIndexMask;
    private static int entityFormatIndexMask;
    private static long componentArrayKeyMask;
    private static long itemIdKey;
    private static int itemIdSlot;
    private static int toStringTextIndex;
    private static int contentActionIndexMask;

    // Private Fields

    private List<ChatBuilderImpl> children;
    private static int contentListIndex;
    private static int toStringFlagIndex;
    private static int toStringChildrenIndex;
    private static long contentActionKey;
    private static int componentArrayIndex;
    private static long showTextKey;
    private static int spareMask;
    private static int entityArgCount;
    private static int itemHoverLength;
    private static int editTextIndex;
    private static long entityUuidKeyMask;
    private boolean flag;
    private static String[] cipherTexts;
    private static int itemFormatIndex;
    private static int entityUuidIndex;
    private static int showTextIndex;
    private static int toStringSuffixIndex;
    private static int toStringPrefixIndex;
    private static int itemArgCount;
    private static int namedEntityNameSlot;
    private static long toStringSuffixKey;
    private static int toStringTextIndexMask;
    private static int runCommandIndex;
    private static int itemCountSlot;
    private static int namedEntityTypeSlot;
    private static int entityTypeIndex;
    private static int itemIdIndex;
    private static int componentActionIndex;
    private static int spareSlot;
    private static long namedEntityFormatKey;
    private static int spareCount;
    private static long spareKey;
    private static long toStringChildrenKey;
    private static long toStringSuffixKeyMask;
    private static int componentActionIndexMask;
    private static int componentActionMaskSpare;
    private static int clipboardIndex;
    private static int spareOffset;
    private static int namedEntityMostBitsSlot;
    private static int singleComponentLength;
    private static long editTextKeyMask;
    private BaseComponent component;
    private static int entityHoverLength;
    private static int entityMostBitsSlot;
    private static long toStringFlagKey;
    private static long itemIdKeyMask;
    private static int entityTypeSlot;
    private static int namedEntityArgCount;
    private static long clipboardKey;
    private static long runCommandKeyMask;
    private static int entityFormatIndex;
    private static long itemFormatKey;
    private static long showTextKeyMask;
    private static long entityTypeKey;
    private static int namedEntityFormatIndex;
    private static int namedEntityLeastBitsSlot;
    private static int itemHoverSlot;
    private String text;
    private static long namedEntityFormatKeyMask;
    private static long toStringChildrenKeyMask;
    private static long componentActionKey;
    private static int firstComponentSlot;
    private static long contentListKey;
    private static int entityLeastBitsSlot;
    private static long entityFormatKey;
    private static int entityHoverSlot;
    private static long componentArrayKey;
    private static long toStringPrefixKeyMask;
    private static long toStringTextKey;
    private static int clipboardIndexMask;

    @Override
    public ChatBuilderImpl editShowEntity(String type, UUID entityUUID, @Nullable String customName) {
        if (entityUUID == null) throw new IllegalArgumentException(decodeString58(entityUuidIndex, entityUuidKey ^ entityUuidKeyMask));
        if (type == null) throw new IllegalArgumentException(decodeString59(entityTypeIndex & entityTypeIndexMask, entityTypeKey));

        if (ComponentUtils.legacyHoverEvents) {
            String text;
            if (customName == null) {
                String format = decodeString60(entityFormatIndex & entityFormatIndexMask, entityFormatKey);
                Object[] args = new Object[entityArgCount];
                args[entityTypeSlot] = type;
                args[entityMostBitsSlot] = entityUUID.getMostSignificantBits();
                args[entityLeastBitsSlot] = entityUUID.getLeastSignificantBits();
                text = String.format(format, args);
            } else {
                String format = decodeString61(namedEntityFormatIndex, namedEntityFormatKey ^ namedEntityFormatKeyMask);
                Object[] args = new Object[namedEntityArgCount];
                args[namedEntityTypeSlot] = type;
                args[namedEntityMostBitsSlot] = entityUUID.getMostSignificantBits();
                args[namedEntityLeastBitsSlot] = entityUUID.getLeastSignificantBits();
                args[namedEntityNameSlot] = customName;
                text = String.format(format, args);
            }
            BaseComponent[] components = new BaseComponent[entityHoverLength];
            components[entityHoverSlot] = new TextComponent(text);
            return editHoverEvent(HoverEvent.Action.SHOW_ENTITY, components);
        }
        net.md_5.bungee.api.chat.hover.content.Entity entity = new net.md_5.bungee.api.chat.hover.content.Entity(type,
                entityUUID.toString(), customName != null ? new TextComponent(TextComponent.fromLegacyText(customName)) : null);
        return editHoverEvent(HoverEvent.Action.SHOW_ENTITY, Collections.singletonList(entity));
    }

    @Override
    public ChatBuilderImpl editRunCommand(String command) {
        if (command == null) throw new IllegalArgumentException(decodeString62(runCommandIndex, runCommandKey ^ runCommandKeyMask));

        return editClickEvent(ClickEvent.Action.RUN_COMMAND, CommandUtils.replaceSymbolsB(command));
    }

    @Override
    public ChatBuilderImpl applyReplacement(Function<String, String> op) {
        HoverEvent hoverEvent = component.getHoverEvent();
        if (hoverEvent != null && hoverEvent.getAction() == HoverEvent.Action.SHOW_TEXT) {
            String format = op.apply(ComponentUtils.toLegacyText(new TextComponent(hoverEvent.getValue())));
            component.setHoverEvent(new HoverEvent(hoverEvent.getAction(), TextComponent.fromLegacyText(format)));
        }
        ClickEvent clickEvent = component.getClickEvent();
        if (clickEvent != null) {
            String format = op.apply(clickEvent.getValue());
            component.setClickEvent(new ClickEvent(clickEvent.getAction(), format));
        }
        return this;
    }

    private void setComponents(BaseComponent... components) {
        component = components.length == singleComponentLength ? components[firstComponentSlot] : new TextComponent(components);
        List<BaseComponent> extra = component.getExtra();
        children = extra != null ? extra.stream().map(ChatBuilderImpl::new).collect(Collectors.toList()) : new ArrayList<>();
    }

    public ChatBuilderImpl editHoverEvent(HoverEvent.Action action, List<Content> hoverValue) {
        if (action == null) throw new IllegalArgumentException(decodeString63(contentActionIndex & contentActionIndexMask, contentActionKey));
        if (hoverValue == null) throw new IllegalArgumentException(decodeString64(contentListIndex, contentListKey));
        component.setHoverEvent(new HoverEvent(action, hoverValue));
        return this;
    }

    @Override
    public ChatBuilderImpl editCopyToClipboard(String text) {
        if (text == null) throw new IllegalArgumentException(decodeString65(clipboardIndex & clipboardIndexMask, clipboardKey));
        return editClickEvent(ClickEvent.Action.COPY_TO_CLIPBOARD, CommandUtils.replaceSymbolsB(text));
    }

    @Override
    public ChatBuilderImpl editShowItem(String id, int count, @Nullable String metadata, Map<String, String> customItemNames) {
        if (id == null) throw new IllegalArgumentException(decodeString66(itemIdIndex, itemIdKey ^ itemIdKeyMask));
        if (metadata != null) {
            if (!checkLimit(id, metadata.length())) metadata = null;
        }

        if (ComponentUtils.legacyHoverEvents) {
            String text;
            if (metadata == null) {
                String format = decodeString67(itemFormatIndex, itemFormatKey);
                Object[] args = new Object[itemArgCount];
                args[itemIdSlot] = id;
                args[itemCountSlot] = count;
                text = String.format(format, args);
            } else {
                text = metadata;
            }
            BaseComponent[] components = new BaseComponent[itemHoverLength];
            components[itemHoverSlot] = new TextComponent(text);
            return editHoverEvent(HoverEvent.Action.SHOW_ITEM, components);
        }
        Item item = new Item(id, count, metadata != null ? ItemTag.ofNbt(metadata) : null);
        return editHoverEvent(HoverEvent.Action.SHOW_ITEM, Collections.singletonList(item));
    }

    @Override
    public @Generated String toString() {
        return decodeString68(toStringPrefixIndex, toStringPrefixKey ^ toStringPrefixKeyMask) + this.component + decodeString69(toStringChildrenIndex, toStringChildrenKey ^ toStringChildrenKeyMask) + this.children + decodeString70(toStringTextIndex & toStringTextIndexMask, toStringTextKey) + this.text + decodeString71(toStringFlagIndex, toStringFlagKey) + this.flag + decodeString72(toStringSuffixIndex, toStringSuffixKey ^ toStringSuffixKeyMask);
    }

    @Override
    public ChatBuilderImpl editShowText(String value) {
        if (value == null) throw new IllegalArgumentException(decodeString73(showTextIndex, showTextKey ^ showTextKeyMask));
        return editHoverEvent(HoverEvent.Action.SHOW_TEXT, TextComponent.fromLegacyText(value));
    }

    @Override
    public void serialize(JSONObject json) {
        writeJson(component, text, json);
    }

    @Override
    public ChatBuilderImpl editText(String text) {
        if (text == null) throw new IllegalArgumentException(decodeString74(editTextIndex, editTextKey ^ editTextKeyMask));
        String v = ColorUtils.colorize(text);
        BaseComponent childF = component;
        setComponents(TextComponent.fromLegacyText(v));
        if (childF != null) this.component.setHoverEvent(childF.getHoverEvent());
        if (childF != null) this.component.setClickEvent(childF.getClickEvent());
        this.text = v;
        return this;
    }

    @Override
    public ChatBuilderImpl copy() {
        try {
            return (ChatBuilderImpl) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    public ChatBuilderImpl editHoverEvent(HoverEvent.Action action, BaseComponent[] hoverValue) {
        if (action == null) throw new IllegalArgumentException(decodeString75(componentActionIndex & componentActionMaskSpare, componentActionKey));
        if (hoverValue == null) throw new IllegalArgumentException(decodeString76(componentArrayIndex, componentArrayKey ^ componentArrayKeyMask));
        component.setHoverEvent(new HoverEvent(action, hoverValue));
        return this;
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    // Bootstrap for the string call sites; looked up by name, so it keeps its short name
    private static Object c(MethodHandles.Lookup caller, String name, MethodType methodType) {
        MutableCallSite callSite;
        try {
            callSite = new MutableCallSite(caller.findStatic(ChatBuilderImpl.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoder.decode("\u013b\u015d\u015f\u013f\u0163\u0182\u017a\u0190\u017c\u014b\u0189\u017f\u018d\u0187\u0150\u0175\u0197\u0196\u018e\u0194\u018e\u0163", (byte) 74, 66), ChatBuilderImpl.class.getClassLoader())).asType(methodType));
        } catch (Exception e) {
            throw new RuntimeException(ActionStrings.decode("\u04f6\u0503\u0502\u04c5\u0505\u0501\u04fc\u0505\u0510\u04ff\u04cc\u0501\u0507\u0501\u0515\u04d1\u0837\u0863\u0845\u0839\u0862\u0870\u085c\u085c\u086d\u086b\u0853\u04e8", (byte) 74, 67) + name + MessageFormatter.decode("\u0540", (byte) 74, 69) + methodType.toString(), e);
        }
        return callSite;
    }

    // Decrypts and caches the string at the given index; looked up by name, so it keeps its short name
    private static String a(int i, long j) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long seed = j ^ 0x12L ^ 0x10ab8060d33db615L;
        if (decodedCache[i] == null) {
            Cipher instance;
            SecretKeyFactory secretKeyFactory;
            try {
                instance = Cipher.getInstance(new String(new byte[]{(byte) (11 + 57), (byte) (35 + 34),
                        (byte) (68 + 15), 47, (byte) (20 + 47), 66, (byte) (21 + 46), (byte) (12 + 35),
                        (byte) (17 + 63), (byte) (31 + 44), (byte) (3 + 64), (byte) (70 + 13), (byte) (52 + 1),
                        (byte) (15 + 65), (byte) (87 + 10), (byte) (14 + 86), (byte) (39 + 61), (byte) (80 + 25),
                        (byte) (43 + 67), (byte) (58 + 45)}, StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{68, (byte) (66 + 3), 83}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(Base64Util.decode("\u056b\u0578\u0577\u053a\u057a\u0576\u0571\u057a\u0585\u0574\u0541\u0576\u057c\u0576\u058a\u0546\u08ac\u08d8\u08ba\u08ae\u08d7\u08e5\u08d1\u08d1\u08e2\u08e0\u08c8", (byte) 76, 70));
            }
            byte[] key = new byte[8];
            key[0] = (byte) (seed >>> 56);
            for (int i2 = 1; i2 < 8; i2++) {
                key[i2] = (byte) (((seed << (i2 * 8)) >>> 56));
            }
            instance.init(Cipher.DECRYPT_MODE, secretKeyFactory.generateSecret(new DESKeySpec(key)), new IvParameterSpec(new byte[8]));
            decodedCache[i] = new String(instance.doFinal(Base64.getDecoder().decode(cipherTexts[i])), StandardCharsets.UTF_8);
        }
        return decodedCache[i];
    }

    private static MethodType bootstrapMethodType() {
        Class<?>[] nodes = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, nodes);
    }

    private static MethodHandle bootstrapHandle() {
        CallSiteCache cache = CallSiteCache.cells.get(1);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(ChatBuilderImpl.class, "c", bootstrapMethodType()), null);
            } catch (ReflectiveOperationException e) {
                cache = CallSiteCache.keep(1, null, CallSiteCache.failure(e));
            } catch (LinkageError e2) {
                cache = CallSiteCache.keep(1, null, e2);
            }
        }
        return (MethodHandle) cache.get();
    }

    private static MethodType decodeStringType() {
        Class<?>[] nodes = {int.class, long.class};
        return MethodType.methodType(String.class, nodes);
    }

    // Links the call site on first use, then invokes it to obtain the decoded string
    private static String decodeString0(int i, long j) {
        CallSiteCache cache = CallSiteCache.cells.get(0);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decodeStringType()), null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(0, null, e);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(i, j);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static String decodeString1(int i, long j) {
        CallSiteCache cache = CallSiteCache.cells.get(2);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decodeStringType()), null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(2, null, e);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(i, j);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static String decodeString2(int i, long j) {
        CallSiteCache cache = CallSiteCache.cells.get(3);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", decodeStringType()), null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(3, null, e);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(i, j);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static String decodeString3(int i, long j) {
        CallSiteCache cache = CallSiteCache.cells.get(4);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(4, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decodeStringType()), null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(4, null, e);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(i, j);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static String decodeString4(int i, long j) {
        CallSiteCache cache = CallSiteCache.cells.get(5);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(5, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decodeStringType()), null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(5, null, e);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(i, j);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static String decodeString5(int i, long j) {
        CallSiteCache cache = CallSiteCache.cells.get(6);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(6, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decodeStringType()), null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(6, null, e);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(i, j);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static String decodeString6(int i, long j) {
        CallSiteCache cache = CallSiteCache.cells.get(7);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(7, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decodeStringType()), null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(7, null, e);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(i, j);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static String decodeString7(int i, long j) {
        CallSiteCache cache = CallSiteCache.cells.get(8);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(8, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decodeStringType()), null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(8, null, e);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(i, j);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static String decodeString8(int i, long j) {
        CallSiteCache cache = CallSiteCache.cells.get(9);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(9, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decodeStringType()), null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(9, null, e);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(i, j);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

}

package com.prisarel.chat;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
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

import net.kyori.adventure.key.Key;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.event.HoverEventSource;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class AdventureComponentWrapper implements ChatComponent,
        Cloneable {
    private static int nullBuilderIndex;
    private static int childTypeIndex;
    private static int nullCommandMask;
    private static int editedHoverFlag;
    private static int hoverTextFlag;
    private static long builderTypeKey;
    private static int unsupportedActionIndex;
    private static long seventhActionNameKey;
    private static long spareSeed;
    private static long secondActionNameKeyMask;
    private static long closingKey;
    private static int plainTextFlag;
    private static int zero = 0 >>> 178 | 0 << -178;
    private static int fifthActionId;
    private static long showTextActionKey;
    private static long componentLabelKeyMask;
    private static int nullEntityMask;
    private static int unsupportedArgCount;
    private static int sixthActionId;
    private static int noActionId;
    private static int parentLabelMask;
    private static int secondActionId;
    private static int nullUuidIndex;
    private static int nullFileIndex;
    private static int nullEntityTypeIndex;
    private static int childListLabelMask;
    private static int eighthActionId;
    private final AdventureComponentWrapper parent;
    private static long nullBuilderKeyMask;
    private static long spareKey;
    private static final Method itemMetaMethod;
    private List<AdventureComponentWrapper> childList;
    private static long unsupportedActionKeyMask;
    private static int sixthActionNameIndex;
    private static long textLabelKey;
    private static long nullHoverTextKey;
    private static long fifthActionNameKey;
    private static int wrongTypeIndex;
    private static long nullFileKey;
    private static long nullUuidKeyMask;
    private static long componentLabelKey;
    private static int parentLabelIndex;
    private static long wrongTypeKey;
    private static int textLabelIndex;
    private static int thirdActionNameIndex;
    private static long secondActionNameKey;
    private static long nullEntityTypeKey;
    private static int secondActionNameIndex;
    private static int seventhActionId;
    private static long nullUrlKey;
    private static int firstIndex;
    private static int eighthActionNameIndex;
    private static int seventhActionNameIndex;
    private static long textLabelKeyMask;
    private static long eighthActionNameKey;
    private static long fourthActionNameKey;
    private static int nullCommandIndex;
    private static long nullEntityKey;
    private static long nullFileKeyMask;
    private static long nullBuilderKey;
    private static long childListLabelKey;
    private static int unknownArgCount;
    private static int wrongTypeMask;
    private static long nullUuidKey;
    private static int nullPlainTextIndex;
    private static long spareMask;
    private static long thirdActionNameKeyMask;
    private static long eighthActionNameKeyMask;
    private static int nullEntityIndex;
    private static long sixthActionNameKey;
    private static int thirdActionId;
    private static int spareIndex;
    private String text;
    private static int childListLabelIndex;
    private static int unknownActionIndex;
    private static long seventhActionNameKeyMask;
    private static int showTextActionIndex;
    private static long parentLabelKey;
    private static long childTypeKey;
    private static int fourthActionNameIndex;
    private static long firstActionNameKey;
    private static int closingIndex;
    private static long thirdActionNameKey;
    private static String[] decryptedStrings;
    private static int firstActionNameIndex;
    private static long unsupportedActionKey;
    private static long unknownActionKeyMask;
    private static int nullHoverTextIndex;
    private static long unknownActionKey;
    private static String[] encryptedStrings;
    private static int fourthActionId;
    private static int firstActionId;
    private static int nullUrlIndex;
    private static long fifthActionNameKeyMask;
    private static long fourthActionNameKeyMask;
    private static long nullCommandKey;
    private static long nullPlainTextKey;
    private static int nullEntityTypeMask;
    private Component component;
    private static int builderTypeIndex;
    private static int closingMask;
    private static int componentLabelIndex;
    private static int fifthActionNameIndex;

    public static void sendComponents(Player player, Object[] components, boolean newLine) {
        Component component = newLine ? Component.newline() : Component.empty();
        int length = components.length;
        for (int index = firstIndex; index < length; index++) {
            Object obj = components[index];
            if (!(obj instanceof Component)) {
                throw new IllegalArgumentException(decryptSite3(wrongTypeIndex & wrongTypeMask, wrongTypeKey) + obj.getClass().getCanonicalName());
            }
            component = component.append((Component) obj);
        }
        if (newLine) {
            component = component.append(Component.newline());
        }
        player.sendMessage(component);
    }

    @Override
    public ChatComponent append(String text) {
        return appendText(text);
    }

    public AdventureComponentWrapper plainText(String text) {
        if (text == null) {
            throw new IllegalArgumentException(decryptSite23(nullPlainTextIndex, nullPlainTextKey));
        }
        text = ChatText.format(text);
        Component component = LegacyTextUtil.deserialize2(text, plainTextFlag != 0);
        if (this.component != null) {
            component = component
                    .hoverEvent(this.component.hoverEvent())
                    .clickEvent(this.component.clickEvent());
        }
        setComponent(component);
        this.text = text;
        return this;
    }

    public AdventureComponentWrapper showText2(String text) {
        if (text == null) {
            throw new IllegalArgumentException(decryptSite11(nullHoverTextIndex, nullHoverTextKey));
        }
        return setHoverEvent(HoverEvent.showText(LegacyTextUtil.deserialize2(text, hoverTextFlag != 0)));
    }

    public AdventureComponentWrapper runCommand2(String command) {
        if (command == null) {
            throw new IllegalArgumentException(decryptSite6(nullCommandIndex & nullCommandMask, nullCommandKey));
        }
        return setClickEvent(ClickEvent.runCommand(CommandSanitizer.sanitize(command)));
    }

    public AdventureComponentWrapper openUrl2(String url) {
        if (url == null) {
            throw new IllegalArgumentException(decryptSite2(nullUrlIndex, nullUrlKey));
        }
        return setClickEvent(ClickEvent.openUrl(CommandSanitizer.sanitize(url)));
    }

    public AdventureComponentWrapper openFile(String filepath) {
        if (filepath == null) {
            throw new IllegalArgumentException(decryptSite24(nullFileIndex, nullFileKey ^ nullFileKeyMask));
        }
        return setClickEvent(ClickEvent.openFile(CommandSanitizer.sanitize(filepath)));
    }

    public AdventureComponentWrapper showEntity(Entity entity) {
        if (entity == null) {
            throw new IllegalArgumentException(decryptSite4(nullEntityIndex & nullEntityMask, nullEntityKey));
        }
        return setHoverEvent((HoverEventSource<?>) entity);
    }

    public AdventureComponentWrapper editHoverText(Function<String, String> function) {
        HoverEvent<?> hoverEvent = component.hoverEvent();
        if (hoverEvent != null && hoverEvent.action().toString().equals(decryptSite12(showTextActionIndex, showTextActionKey))) {
            String text = function.apply(LegacyTextUtil.serialize((Component) hoverEvent.value()));
            component = component.hoverEvent(HoverEvent.showText(LegacyTextUtil.deserialize2(text, editedHoverFlag != 0)));
        }
        ClickEvent clickEvent = component.clickEvent();
        if (clickEvent != null) {
            String result = null;
            if (ComponentFactory.isLegacyChatEnabled()) {
                ClickEvent.Payload payload = clickEvent.payload();
                if (payload instanceof ClickEvent.Payload.Text) {
                    result = ((ClickEvent.Payload.Text) payload).value();
                } else if (payload instanceof ClickEvent.Payload.Int) {
                    result = Integer.toString(((ClickEvent.Payload.Int) payload).integer());
                }
            } else {
                result = clickEvent.value();
            }
            if (result != null) {
                ClickEvent.Action action = clickEvent.action();
                result = function.apply(result);
                String actionName = action.toString().toUpperCase(Locale.ROOT);
                // maps the action name to the index handled by the second switch
                int actionId = noActionId;
                switch (actionName.hashCode()) {
                    case -360794793:
                        if (actionName.equals(decryptSite13(firstActionNameIndex, firstActionNameKey))) {
                            actionId = firstActionId;
                        }
                        break;
                    case 67102289:
                        if (actionName.equals(decryptSite14(secondActionNameIndex, secondActionNameKey ^ secondActionNameKeyMask))) {
                            actionId = secondActionId;
                        }
                        break;
                    case 279273946:
                        if (actionName.equals(decryptSite15(thirdActionNameIndex, thirdActionNameKey ^ thirdActionNameKeyMask))) {
                            actionId = thirdActionId;
                        }
                        break;
                    case 527915454:
                        if (actionName.equals(decryptSite16(fourthActionNameIndex, fourthActionNameKey ^ fourthActionNameKeyMask))) {
                            actionId = fourthActionId;
                        }
                        break;
                    case 588199114:
                        if (actionName.equals(decryptSite17(fifthActionNameIndex, fifthActionNameKey ^ fifthActionNameKeyMask))) {
                            actionId = fifthActionId;
                        }
                        break;
                    case 1016503612:
                        if (actionName.equals(decryptSite18(sixthActionNameIndex, sixthActionNameKey))) {
                            actionId = sixthActionId;
                        }
                        break;
                    case 1431071056:
                        if (actionName.equals(decryptSite19(seventhActionNameIndex, seventhActionNameKey ^ seventhActionNameKeyMask))) {
                            actionId = seventhActionId;
                        }
                        break;
                    case 1999208305:
                        if (actionName.equals(decryptSite20(eighthActionNameIndex, eighthActionNameKey ^ eighthActionNameKeyMask))) {
                            actionId = eighthActionId;
                        }
                        break;
                    default:
                        break;
                }
                switch (actionId) {
                    case 0:
                        component = component.clickEvent(ClickEvent.openUrl(result));
                        break;
                    case 1:
                        component = component.clickEvent(ClickEvent.openFile(result));
                        break;
                    case 2:
                        component = component.clickEvent(ClickEvent.runCommand(result));
                        break;
                    case 3:
                        component = component.clickEvent(ClickEvent.suggestCommand(result));
                        break;
                    case 4:
                        component = component.clickEvent(ClickEvent.changePage(Integer.parseInt(result)));
                        break;
                    case 5:
                        component = component.clickEvent(ClickEvent.copyToClipboard(result));
                        break;
                    case 6:
                    case 7:
                        CacheLogger.logUnsupported(decryptSite21(unsupportedActionIndex, unsupportedActionKey ^ unsupportedActionKeyMask) + action, new Object[unsupportedArgCount]);
                        break;
                    default:
                        CacheLogger.logUnknown(decryptSite22(unknownActionIndex, unknownActionKey ^ unknownActionKeyMask) + action, new Object[unknownArgCount]);
                        break;
                }
            }
        }

        return this;
    }

    public AdventureComponentWrapper appendChildren(List<ChatComponent> list) {
        if (list.isEmpty()) {
            return this;
        }

        for (ChatComponent chatComponent : list) {
            if (!(chatComponent instanceof AdventureComponentWrapper)) {
                throw new IllegalArgumentException(decryptSite5(childTypeIndex, childTypeKey) + chatComponent.getClass().getCanonicalName());
            }
        }
        setComponent(component.children(list.stream().map(child -> (Component) child.component()).collect(Collectors.toList())));
        text = LegacyTextUtil.serialize(component);
        return this;
    }

    /**
     * Applies the entity to the ChatComponent.
     *
     * @param obj the entity to apply.
     * @return the current ChatComponent.
     */
    @Override
    public ChatComponent editShowEntity(Entity obj) {
        return showEntity(obj);
    }

    /**
     * Applies the item to the ChatComponent.
     *
     * @param item the item.
     * @return the current ChatComponent.
     */
    @Override
    public ChatComponent editShowItem(ItemStack item) {
        return fromItemStack(item);
    }

    /**
     * Applies the url to the ChatComponent.
     *
     * @param url the url.
     * @return the current ChatComponent.
     */
    @Override
    public ChatComponent editOpenUrl(String url) {
        return openUrl2(url);
    }

    /**
     * Appends another builder.
     *
     * @param chatComponent the builder.
     * @return the current ChatComponent.
     */
    public AdventureComponentWrapper appendBuilder(ChatComponent chatComponent) {
        if (chatComponent == null) {
            throw new IllegalArgumentException(decryptSite7(nullBuilderIndex, nullBuilderKey ^ nullBuilderKeyMask));
        }
        if (!(chatComponent instanceof AdventureComponentWrapper)) {
            throw new IllegalArgumentException(decryptSite8(builderTypeIndex, builderTypeKey) + chatComponent.getClass().getCanonicalName());
        }
        setComponent(component.append(((AdventureComponentWrapper) chatComponent).component));
        return this;
    }

    @Override
    public String text() {
        return text;
    }

    @Override
    @Generated
    public String toString() {
        return decryptSite25(componentLabelIndex, componentLabelKey ^ componentLabelKeyMask) + component
                + decryptSite26(childListLabelIndex & childListLabelMask, childListLabelKey) + childList
                + decryptSite27(textLabelIndex, textLabelKey ^ textLabelKeyMask) + text
                + decryptSite28(parentLabelIndex & parentLabelMask, parentLabelKey) + parent
                + decryptSite29(closingIndex & closingMask, closingKey);
    }

    @Override
    public Object clone() {
        return copy();
    }

    private AdventureComponentWrapper(Component component, AdventureComponentWrapper parent) {
        setComponent(component);
        this.text = LegacyTextUtil.serialize(component);
        this.parent = parent;
    }

    public AdventureComponentWrapper showEntityById(String type, UUID uniqueId, @Nullable String name) {
        if (uniqueId == null) {
            throw new IllegalArgumentException(decryptSite9(nullUuidIndex, nullUuidKey ^ nullUuidKeyMask));
        }
        if (type == null) {
            throw new IllegalArgumentException(decryptSite10(nullEntityTypeIndex & nullEntityTypeMask, nullEntityTypeKey));
        }
        return setHoverEvent(HoverEvent.showEntity(HoverEvent.ShowEntity.showEntity(Key.key(type), uniqueId, name != null ? LegacyTextUtil.deserialize3(name) : null)));
    }

    // Looked up by name from the call site bootstrap; decrypts and caches the string at the given index.
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long seed = key ^ 0x3eL ^ 0x3f746a4712dd0fd3L;
        if (decryptedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{(byte) (49 + 19), (byte) (2 + 67), (byte) (6 + 77),
                        47, (byte) (26 + 41), (byte) (33 + 33), (byte) (64 + 3), (byte) (44 + 3), 80, (byte) (20 + 55),
                        (byte) (7 + 60), (byte) (12 + 71), (byte) (10 + 43), (byte) (9 + 71), (byte) (91 + 6),
                        (byte) (42 + 58), (byte) (68 + 32), (byte) (104 + 1), (byte) (38 + 72), (byte) (47 + 56)},
                        StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{(byte) (31 + 37), 69, 83},
                        StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(StringDecoderE.decode("\u056d\u057a\u0579\u053c\u057c\u0578\u0573\u057c\u0587\u0576\u0543\u0578\u057e\u0578\u058c\u0548\u08e1\u08d4\u08de\u08d3\u08b1\u08d7\u08e9\u08e7\u08e3\u08e2",
                        (byte) 78, 69));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (seed >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (seed << i * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }
        return decryptedStrings[index];
    }

    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(AdventureComponentWrapper.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(MessageFormatter.decode("\u04d0\u04f2\u04f4\u04d4\u04f8\u0517\u050f\u0525\u0511\u04e0\u051e\u0514\u0522\u051c\u04e5\u050a\u052c\u052b\u0523\u0529\u0523\u04f8",
                    (byte) 81, 68), AdventureComponentWrapper.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(DescriptorCodec.decode("\u0184\u0191\u0190\u0153\u0193\u018f\u018a\u0193\u019e\u018d\u015a\u018f\u0195\u018f\u01a3\u015f\u04f8\u04eb\u04f5\u04ea\u04c8\u04ee\u0500\u04fe\u04fa\u04f9\u0175",
                    (byte) 81, 66) + name
                    + ByteStringDecoder.decode("\u015b", (byte) 81, 66)
                    + type.toString(), e);
        }
    }

}

/*
 * Converts chat components between the Adventure model and the BungeeCord model, using the
 * project's ChatElement wrappers as the go-between. convertComponent walks a native component tree
 * recursively into ChatElement objects, copying text, click and hover events and children.
 * createEditor and toBungeeEditor translate one wrapper into the other wrapper type, and
 * applyEdits picks among them from the source and target types. Error message prefixes come from a
 * static string table that the static initializer fills and that a decrypts with DES on first use
 * per index. Each lookup passes through a lazily linked MutableCallSite; the call sites, their
 * shared bootstrap handle and any linking error are cached in a five-slot array.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.util.Component;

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
import java.util.stream.Collectors;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import net.kyori.adventure.text.event.ClickEvent.Action;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

/**
 * The warning suppression covers the whole class, so deprecated library calls anywhere below
 * compile without warnings.
 */
@SuppressWarnings({
        "deprecation",
        "SpellCheckingInspection",
})
public class ChatComponentConverter {

    // This is the only non-final static field; initStrings assigns it and then derives a DES key
    // from it.
    private static long desKeySeed;
    // hoverSeed is -1, so objectSeedA & hoverSeed in convertComponent equals objectSeedA, which is
    // 0.
    private static final int hoverSeed;
    private static final long objectKey;
    private static final int decryptedCacheSize;
    private static final int encryptedCacheSize;
    // These are parallel tables: encryptedStrings[i] holds Base64 ciphertext, and
    // decryptedStrings[i] caches its plaintext once a(i, key) has run. A null entry in
    // decryptedStrings means the string has not been decrypted yet.
    private static final String[] decryptedStrings, encryptedStrings;
    private static final int componentSeed;
    // The pair is combined with XOR at its call site in applyEdits, so only componentKeyA ^
    // componentKeyB reaches the key derivation in a.
    private static final long componentKeyA, componentKeyB;
    // baseSeed is set to MethodHandles.Lookup.PRIVATE, whose int value 2 is used here only as a
    // table index, not as an access mode.
    private static final int baseSeed;
    private static final int objectSeedA;
    private static final long baseKeyA, baseKeyB;
    private static final int unsupportedSeed;
    private static final long unsupportedKey;
    // It is turned into a boolean with showHoverFlag != 0 before being passed to
    // ComponentFormatter.deserialize2 in createEditor.
    private static final int showHoverFlag;

    static {
        hoverSeed = -1;
        // Long.reverse mirrors the bit order during class initialization, so the field holds the
        // reversed literal rather than the literal itself.
        objectKey = Long.reverse(-8616986860741835468L);
        componentSeed = 1;
        componentKeyA = Long.reverse(3632804125705913652L);
        componentKeyB = Long.reverse(-5044031582654955520L);
        baseSeed = MethodHandles.Lookup.PRIVATE;
        baseKeyA = Long.reverse(3632804125705913652L);
        baseKeyB = Long.reverse(-5044031582654955520L);
        objectSeedA = 0;
        unsupportedSeed = 3;
        unsupportedKey = Long.reverse(-8616986860741835468L);
        showHoverFlag = 1;
        // Both tables hold four entries, which covers the indices 0 to 3 that the seeds in
        // applyEdits and convertComponent select.
        decryptedCacheSize = 4;
        encryptedCacheSize = 4;
        decryptedStrings = new String[decryptedCacheSize];
        encryptedStrings = new String[encryptedCacheSize];
        // This call must come after both arrays are allocated because it writes into
        // encryptedStrings. Any exception it raises aborts class initialization.
        initStrings();
    }

    // Copies the wrapper's text, then its click event and, if present, a SHOW_TEXT hover event.
    // Other hover actions are dropped.
    public static ChatComponent2 createEditor(BungeeComponentWrapper editor) {
        ChatComponent2 bungeeEditor = new ChatComponent2(editor.text());
        ClickEvent clickEvent = editor.component().getClickEvent();
        if (clickEvent != null) {
            // Click actions are matched by enum constant name. Enum.valueOf throws
            // IllegalArgumentException if the Adventure enum has no constant with the same name.
            bungeeEditor.withClickEvent(Action.valueOf(clickEvent.getAction().name()), clickEvent.getValue());
        }
        HoverEvent hoverEvent = editor.component().getHoverEvent();
        if (hoverEvent != null && hoverEvent.getAction() == HoverEvent.Action.SHOW_TEXT) {
            BaseComponent[] value = hoverEvent.getValue();
            // The hover value array is wrapped in one TextComponent, flattened to legacy text and
            // parsed back into an Adventure component. Because showHoverFlag is 1, the second
            // argument is true.
            net.kyori.adventure.text.Component components = ComponentFormatter.deserialize2(ComponentText.toLegacyText(new TextComponent(value)), showHoverFlag != 0);
            bungeeEditor.withHoverAction(net.kyori.adventure.text.event.HoverEvent.Action.SHOW_TEXT, components);
        }
        return bungeeEditor;
    }

    // The ChatElement's runtime type chooses the output model. ChatComponent2 to ChatComponent2
    // returns its Adventure component. ChatComponent2 to Bungee goes through toBungeeEditor, and
    // Bungee to ChatComponent2 goes through createEditor. Bungee to Bungee returns a duplicate.
    // Any other combination throws IllegalArgumentException.
    public static Object applyEdits(Component component, ChatElement chatComponent) {
        if (component instanceof ChatComponent2) {
            ChatComponent2 chatComponent2 = (ChatComponent2) component;
            if (chatComponent instanceof ChatComponent2) {
                return chatComponent2.getComponent();
            } else if (chatComponent instanceof BungeeComponentWrapper) {
                return toBungeeEditor(chatComponent2).component();
            } else {
                // The message prefix comes from lindexOf0 with seed 1, which decrypts table entry
                // 1 using componentKeyA ^ componentKeyB as the key.
                throw new IllegalArgumentException(lindexOf0(componentSeed, componentKeyA ^ componentKeyB) + chatComponent.getClass().getCanonicalName());
            }
        } else if (component instanceof BungeeComponentWrapper) {
            BungeeComponentWrapper bungeeComponentWrapper = (BungeeComponentWrapper) component;
            if (chatComponent instanceof ChatComponent2) {
                return createEditor(bungeeComponentWrapper).getComponent();
            } else if (chatComponent instanceof BungeeComponentWrapper) {
                // BaseComponent.duplicate returns a copy, so changes to the result leave the
                // wrapped component untouched.
                return bungeeComponentWrapper.component().duplicate();
            } else {
                // baseSeed is 2, so this prefix is table entry 2, reached through the call site
                // held in cell 2.
                throw new IllegalArgumentException(lindexOf1(baseSeed, baseKeyA ^ baseKeyB) + chatComponent.getClass().getCanonicalName());
            }
        }
        // This line is reached for any other source type, and seed 3 selects table entry 3. A null
        // component also gets here and fails in getClass with a NullPointerException.
        throw new IllegalArgumentException(lindexOf2(unsupportedSeed, unsupportedKey) + component.getClass().getCanonicalName());
    }

    // Adventure is tested first, so it wins when both libraries are available. Each branch creates
    // the element from the node's own text, copies the OPEN_URL, RUN_COMMAND and SUGGEST_COMMAND
    // click actions through their edit methods, then copies the hover, then converts each child by
    // calling this method again.
    public static ChatElement convertComponent(Object object) {
        if (ComponentFactory.isAdventureAvailable() && object instanceof net.kyori.adventure.text.Component) {
            net.kyori.adventure.text.Component former = (net.kyori.adventure.text.Component) object;
            // ComponentFactory.createElement chooses the concrete ChatElement type, and the
            // instanceof checks further down depend on that choice.
            ChatElement chatComponent = ComponentFactory.createElement(ComponentFormatter.serialize(former));
            net.kyori.adventure.text.event.ClickEvent clickEvent = former.clickEvent();
            if (clickEvent != null) {
                Action action = clickEvent.action();
                String value = clickEvent.value();
                // Click actions other than these three are not carried over.
                if (action == Action.OPEN_URL) {
                    chatComponent.editUrl(value);
                } else if (action == Action.RUN_COMMAND) {
                    chatComponent.editCommand(value);
                } else if (action == Action.SUGGEST_COMMAND) {
                    chatComponent.editSuggest(value);
                }
            }
            net.kyori.adventure.text.event.HoverEvent hoverEvent = former.hoverEvent();
            if (hoverEvent != null) {
                net.kyori.adventure.text.event.HoverEvent.Action hoverAction = hoverEvent.action();
                // A SHOW_TEXT value is a Component, so the cast holds. Any other action is kept as
                // its raw action and value, but only when the element is a ChatComponent2.
                if (hoverAction == net.kyori.adventure.text.event.HoverEvent.Action.SHOW_TEXT) {
                    chatComponent.editHover(ComponentFormatter.serialize((net.kyori.adventure.text.Component) hoverEvent.value()));
                } else if (chatComponent instanceof ChatComponent2) {
                    ((ChatComponent2) chatComponent).withHoverAction(hoverAction, hoverEvent.value());
                }
            }
            if (!former.children().isEmpty()) {
                List<ChatElement> children = former.children().stream()
                        .map(ChatComponentConverter::convertComponent)
                        .collect(Collectors.toList());
                chatComponent.editChildren(children);
            }
            return chatComponent;
        } else if (ComponentFactory.isBungeeAvailable() && object instanceof BaseComponent) {
            BaseComponent former = (BaseComponent) object;
            // The node's text uses the shallow legacy form; its extra components are converted
            // separately further down.
            ChatElement chatComponent = ComponentFactory.createElement(ComponentText.toLegacyTextShallow(former));
            ClickEvent clickEvent = former.getClickEvent();
            if (clickEvent != null) {
                // Actions not listed in the switch leave the element unchanged.
                switch (clickEvent.getAction()) {
                    case OPEN_URL:
                        chatComponent.editUrl(clickEvent.getValue());
                        break;
                    case RUN_COMMAND:
                        chatComponent.editCommand(clickEvent.getValue());
                        break;
                    case SUGGEST_COMMAND:
                        chatComponent.editSuggest(clickEvent.getValue());
                        break;
                }
            }
            HoverEvent hoverEvent = former.getHoverEvent();
            if (hoverEvent != null) {
                switch (hoverEvent.getAction()) {
                    case SHOW_TEXT:
                        // The hover array is wrapped in a single TextComponent so that all of its
                        // parts flatten into one legacy string.
                        chatComponent.editHover(ComponentText.toLegacyText(new TextComponent(hoverEvent.getValue())));
                        break;
                    // SHOW_ITEM is the last case, so it needs no break. It is kept only when the
                    // element is a BungeeComponentWrapper, and other actions are ignored.
                    case SHOW_ITEM:
                        if (chatComponent instanceof BungeeComponentWrapper) {
                            ((BungeeComponentWrapper) chatComponent).editHoverEvent(hoverEvent.getAction(), hoverEvent.getValue());
                        }
                }
            }
            List<BaseComponent> extra = former.getExtra();
            // getExtra returns null for a component with no children, which is why both checks are
            // needed.
            if (extra != null && !extra.isEmpty()) {
                List<ChatElement> children = extra.stream()
                        .map(ChatComponentConverter::convertComponent)
                        .collect(Collectors.toList());
                chatComponent.editChildren(children);
            }
            return chatComponent;
        } else {
            // objectSeedA & hoverSeed is 0 & -1 = 0, so the prefix is table entry 0 decrypted with
            // objectKey. A null argument fails both instanceof tests and throws a
            // NullPointerException from getClass here.
            throw new IllegalArgumentException(lindexOf3(objectSeedA & hoverSeed, objectKey) + object.getClass().getCanonicalName());
        }
    }

    // Fills encryptedStrings with Base64 text produced by the decoder helpers; a later decrypts
    // these entries by index.
    private static void initStrings() {
        desKeySeed = 3216241778110387788L;
        // XOR with a fixed mask produces the 64-bit value that is split into the eight DES key
        // bytes below.
        long decrypt = desKeySeed ^ 0xbbc96cc91ae85264L;
        try {
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            byte[] key = new byte[8];
            // The split is big-endian. Byte 0 is the top eight bits; for i from 1 to 7, the left
            // shift by 8i drops the higher bytes and >>> 56 keeps the next one. For example,
            // 0x0102030405060708L gives the bytes 1, 2, and so on up to 8.
            key[0] = (byte) (decrypt >>> 56);
            for (int i = 1; i < 8; i++) {
                key[i] = (byte) (((decrypt << (i * 8)) >>> 56));
            }
            // Mode 2 is Cipher.DECRYPT_MODE. CBC needs an IV, which here is a fresh eight-byte
            // array.
            cipher.init(2, factory.generateSecret(new DESKeySpec(key)), new IvParameterSpec(new byte[8]));
            int length = 1;
            for (int i = 0; i < length; i++) {
                switch (i) {
                    case 0:
                        // Entry k of encryptedStrings pairs with decryptedStrings[k]. Entries 0 to
                        // 3 match the seeds used in applyEdits and convertComponent.
                        encryptedStrings[0] = EntryDecoder.decode("\u018e\u017e\u01a0\u01a3\u01b2\u01b0\u01b1\u01a7\u01a5\u01b5\u017c\u01b7\u01a3\u0186\u01ad\u0189\u01cb\u01a3\u01b3\u01ad\u01bc\u01a4\u01d2\u01a9\u01d1\u01b4\u01c4\u0198\u01c7\u01aa\u01bf\u01de\u01a8\u01a1\u019e\u01b4\u01d1\u01ba\u01d4\u01a7\u01d2\u01bc\u01d4\u01e1\u01db\u01da\u01d8\u01e6\u01c8\u01e9\u01ca\u01ad\u01c1\u01f3\u01ba\u01bb", (byte) 100, 66);
                        encryptedStrings[1] = TableDecoder.decode("\u051a\u0545\u0514\u051c\u052d\u0550\u055a\u0556\u0535\u0531\u054d\u0544\u0525\u0541\u0532\u0527\u0560\u051d\u0537\u055d\u0562\u053c\u0549\u054e\u0546\u0548\u0566\u0546\u0533\u052f\u0545\u0565\u0562\u056c\u0557\u0548\u053c\u057f\u0559\u0540\u055e\u0576\u054c\u0549", (byte) 100, 67);
                        encryptedStrings[2] = BlockDecoder.decode("\u0559\u0584\u0553\u055b\u056c\u058f\u0599\u0595\u0574\u0570\u058c\u0583\u0564\u0580\u0571\u0566\u059f\u055c\u0576\u059c\u05a1\u057b\u0588\u058d\u0585\u0587\u05a5\u0585\u0572\u056e\u0584\u05a4\u05a1\u05ab\u0596\u0587\u057b\u05be\u0598\u057f\u059d\u05b5\u058b\u0588", (byte) 100, 69);
                        encryptedStrings[3] = BackupStringCodec.decodeEntry("\u051a\u0545\u0514\u051c\u052d\u0550\u055a\u0556\u0535\u0531\u054d\u0544\u0525\u0541\u0532\u0527\u0560\u051d\u0537\u055d\u0562\u053c\u0549\u054e\u0546\u0548\u0566\u0546\u0533\u052f\u0545\u0565\u0562\u056c\u0557\u0548\u053c\u057f\u0559\u0540\u055e\u0576\u054c\u0549", (byte) 100, 67);
                        break;
                    case 1:
                        encryptedStrings[0] = SegmentDecoder.decode("\u0567\u0557\u0579\u057c\u058b\u0589\u058a\u0580\u057e\u058e\u0555\u0590\u057c\u055f\u0586\u0562\u05a4\u057c\u058c\u0586\u0595\u057d\u05ab\u0582\u05aa\u058d\u059d\u0571\u05a0\u0583\u0598\u05b7\u0581\u057a\u0577\u058d\u05aa\u0593\u05ad\u0580\u05ab\u0595\u05ad\u0576\u05c1\u059f\u05c7\u05b3\u0588\u0582\u05cc\u0584\u058a\u05bc\u0593\u0594", (byte) 100, 70);
                        encryptedStrings[1] = ChunkDecoder.decode("\u0180\u01ab\u017a\u0182\u0193\u01b6\u01c0\u01bc\u019b\u0197\u01b3\u01aa\u018b\u01a7\u0198\u018d\u01c6\u0183\u019d\u01c3\u01c8\u01a2\u01af\u01b4\u01ac\u01ae\u01cc\u01ac\u0199\u0195\u01ab\u01cb\u01d4\u019d\u0194\u01b1\u019a\u01af\u01e5\u01bf\u01e0\u01db\u01be\u01af", (byte) 100, 66);
                        encryptedStrings[2] = RecordDecoder.decode("\u0559\u0584\u0553\u055b\u056c\u058f\u0599\u0595\u0574\u0570\u058c\u0583\u0564\u0580\u0571\u0566\u059f\u055c\u0576\u059c\u05a1\u057b\u0588\u058d\u0585\u0587\u05a5\u0585\u0572\u056e\u0584\u05a4\u0592\u059a\u0586\u0572\u05bc\u05bc\u05a0\u057e\u05af\u0579\u059f\u0588", (byte) 100, 69);
                        encryptedStrings[3] = FragmentDecoder.decode("\u051a\u0545\u0514\u051c\u052d\u0550\u055a\u0556\u0535\u0531\u054d\u0544\u0525\u0541\u0532\u0527\u0560\u051d\u0537\u055d\u0562\u053c\u0549\u054e\u0546\u0548\u0566\u0546\u0533\u052f\u0545\u0565\u0557\u054d\u0544\u0533\u053a\u056b\u053a\u056c\u0575\u0563\u0572\u0549", (byte) 100, 67);
                        break;
                    case 2:
                        encryptedStrings[0] = TokenDecoder.decode("\u051a\u053a\u0526\u052a\u0555\u0527\u052a\u0552\u0554\u051d\u052d\u0520\u053b\u0557\u053b\u0531\u0563\u053b\u0549\u0541\u0528\u0537\u0534\u0535", (byte) 100, 68);
                        break;
                    case 4:
                        encryptedStrings[0] = PayloadDecoder.decode("\u0524\u0535\u054f\u0556\u0555\u054b\u0556\u053e\u0563\u0557\u0543\u0522\u0533\u053a\u055f\u055e\u0527\u056c\u0544\u055c\u0565\u055d\u0534\u0535", (byte) 100, 67);
                        break;
                }
            }
        } catch (Throwable e) {
            // rethrow lets a checked exception leave the static initializer without being
            // declared. The JVM reports it as ExceptionInInitializerError, and the class becomes
            // unusable.
            throw rethrow(e);
        }
    }

    // Decrypts the string at the given index once and caches it; looked up by name from c.
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // This is the same key derivation as in initStrings, with an extra XOR of 0x5d applied to
        // the caller's key.
        long decrypt = key ^ 0x5dL ^ 0xbbc96cc91ae85264L;
        // Each index is decrypted once. Later calls return the cached string, and the key argument
        // is not consulted again.
        if (decryptedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory factory;
            try {
                cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
                factory = SecretKeyFactory.getInstance("DES");
            } catch (Exception e) {
                // A missing cipher or key factory algorithm becomes an unchecked RuntimeException.
                // Failures from init or doFinal propagate as the declared checked exceptions.
                throw new RuntimeException(CipherErrorDecoder.decode("\u056b\u0578\u0577\u053a\u057a\u0576\u0571\u057a\u0585\u0574\u0541\u0576\u057c\u0576\u058a\u0546\u08ac\u08dd\u08d3\u08d2\u08d3\u08e1\u08d5\u08d5\u08b4", (byte) 113, 67));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (decrypt >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (((decrypt << (i * 8)) >>> 56));
            }
            cipher.init(2, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The entry is Base64-decoded, decrypted with PKCS5 padding removed, and then read as
            // UTF-8.
            decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }
        return decryptedStrings[index];
    }

    // This mirrors createEditor. It builds a BungeeComponentWrapper from the text, click event and
    // SHOW_TEXT hover of a ChatComponent2; other hover actions are not copied.
    public static BungeeComponentWrapper toBungeeEditor(ChatComponent2 chatComponent) {
        BungeeComponentWrapper bungeeEditor = new BungeeComponentWrapper(chatComponent.text());
        net.kyori.adventure.text.event.ClickEvent clickEvent2 = chatComponent.getComponent().clickEvent();
        if (clickEvent2 != null) {
            Action clickAction = clickEvent2.action();
            String clickValue = clickEvent2.value();
            // Actions are matched by constant name. Enum.valueOf throws IllegalArgumentException
            // for an Adventure action that BungeeCord's ClickEvent.Action lacks.
            bungeeEditor.editClickEvent(ClickEvent.Action.valueOf(clickAction.name()), clickValue);
        }
        net.kyori.adventure.text.event.HoverEvent<?> hoverEvent2 = chatComponent.getComponent().hoverEvent();
        if (hoverEvent2 != null) {
            net.kyori.adventure.text.event.HoverEvent.Action<?> hoverAction = hoverEvent2.action();
            if (hoverAction == net.kyori.adventure.text.event.HoverEvent.Action.SHOW_TEXT) {
                // The hover component is serialized and parsed back with fromLegacyText, so it
                // crosses between the models as legacy text.
                BaseComponent[] hoverValue = TextComponent.fromLegacyText(ComponentFormatter.serialize((net.kyori.adventure.text.Component) hoverEvent2.value()));
                bungeeEditor.editHoverEvent(HoverEvent.Action.SHOW_TEXT, hoverValue);
            }
        }
        return bungeeEditor;
    }

    // On the first call it links cell 0: lindexOf1() supplies the bootstrap handle c, and c
    // returns a MutableCallSite that targets a. A LinkageError raised while linking is stored in
    // the cell and rethrown by get on every later call, so the link is never retried.
    private static String lindexOf0(int seed, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(0);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(0, CallSiteCell.site(lindexOf1(), MethodHandles.lookup(), "\u3e80", decrypt2()), null);
            } catch (LinkageError linkageError) {
                cell = CallSiteCell.keep(0, null, linkageError);
            }
        }
        try {
            // invokeExact needs the exact (int, long) to String type, which site has already
            // checked against decrypt2. The target is a(seed, key), so the seed acts as the table
            // index.
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(seed, key);
        } catch (Throwable e) {
            // pass rethrows the checked exceptions from a unchanged, without wrapping them.
            throw CallSiteCell.pass(e);
        }
    }

    // Handle to the bootstrap method c.
    private static MethodHandle lindexOf1() {
        // Cell 1 caches the bootstrap handle shared by all four string call sites, so c is looked
        // up by reflection only once.
        CallSiteCell cell = CallSiteCell.cells.get(1);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(1, MethodHandles.lookup().findStatic(ChatComponentConverter.class, "c", decrypt()), null);
            } catch (ReflectiveOperationException reflectiveOperationException) {
                // failure turns a reflective exception into the matching LinkageError, so every
                // cached error has the same kind of type.
                cell = CallSiteCell.keep(1, null, CallSiteCell.failure(reflectiveOperationException));
            } catch (LinkageError linkageError) {
                cell = CallSiteCell.keep(1, null, linkageError);
            }
        }
        return (MethodHandle) cell.get();
    }

    // This is the type of the bootstrap method c: (Lookup, String, MethodType) returning Object.
    // findStatic fails with NoSuchMethodException if c's signature no longer matches it.
    private static MethodType decrypt() {
        return MethodType.methodType(
                Object.class,
                new Class[] {
                        MethodHandles.Lookup.class,
                        String.class,
                        MethodType.class
                }
        );
    }

    // Follows the same pattern as lindexOf0 but with its own call site in cell 2; applyEdits
    // reaches it with seed 2.
    private static String lindexOf1(int seed, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(2);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(2, CallSiteCell.site(lindexOf1(), MethodHandles.lookup(), "\u3e83", decrypt2()), null);
            } catch (LinkageError linkageError) {
                cell = CallSiteCell.keep(2, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(seed, key);
        } catch (Throwable e) {
            throw CallSiteCell.pass(e);
        }
    }

    // Uses cell 3 and is reached with seed 3 when applyEdits gets an unsupported source type.
    private static String lindexOf2(int seed, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(3);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(3, CallSiteCell.site(lindexOf1(), MethodHandles.lookup(), "\u3e86", decrypt2()), null);
            } catch (LinkageError linkageError) {
                cell = CallSiteCell.keep(3, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(seed, key);
        } catch (Throwable e) {
            throw CallSiteCell.pass(e);
        }
    }

    // Uses cell 4 and is called from convertComponent with seed 0. It passes the same call-site
    // name as lindexOf0 but links a separate site.
    private static String lindexOf3(int seed, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(4);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(4, CallSiteCell.site(lindexOf1(), MethodHandles.lookup(), "\u3e80", decrypt2()), null);
            } catch (LinkageError linkageError) {
                cell = CallSiteCell.keep(4, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(seed, key);
        } catch (Throwable e) {
            throw CallSiteCell.pass(e);
        }
    }

    // Bootstrap method: links a call site to the string decryption method a.
    private static Object c(MethodHandles.Lookup lookup, String invokedName, MethodType invokedType) {
        // The target method is resolved by name and descriptor, adapted with asType to the
        // requested type, and wrapped in a MutableCallSite. invokedName is used only in the error
        // message.
        try {
            return new MutableCallSite(
                    lookup.findStatic(
                            ChatComponentConverter.class,
                            new String(new byte[]{97}, StandardCharsets.UTF_8), // a
                            MethodType.fromMethodDescriptorString(DescriptorDecoder.decode("\u014f\u0171\u0173\u0153\u0177\u0196\u018e\u01a4\u0190\u015f\u019d\u0193\u01a1\u019b\u0164\u0189\u01ab\u01aa\u01a2\u01a8\u01a2\u0177", (byte) 84, 66), ChatComponentConverter.class.getClassLoader())
                    ).asType(invokedType)
            );
        } catch (Exception e) {
            // Any lookup or adaptation failure becomes a RuntimeException that carries the name
            // and type. site then wraps it in BootstrapMethodError because it is not an Error.
            throw new RuntimeException(LinkErrorDecoder.decode("\u018a\u0197\u0196\u0159\u0199\u0195\u0190\u0199\u01a4\u0193\u0160\u0195\u019b\u0195\u01a9\u0165\u04cb\u04fc\u04f2\u04f1\u04f2\u0500\u04f4\u04f4\u04d3\u017a", (byte) 84, 66) + invokedName + CipherErrorCodec.decodeMessage("\u0161", (byte) 84, 66) + invokedType.toString(), e);
        }
    }

    // This type is shared by the call sites. It is passed to c as invokedType and checked in site,
    // and it must match the (String) cast and the (int, long) arguments of each invokeExact call.
    private static MethodType decrypt2() {
        return MethodType.methodType(
                String.class,
                new Class[] {
                        int.class,
                        long.class
                }
        );
    }

    // The return type lets callers write throw rethrow(e), so the compiler treats the branch as
    // ending there. The method itself never returns normally.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Holds a lazily linked call site or method handle, or the error raised while linking it.
    private static final class CallSiteCell {
        /**
         * Slots 0, 2, 3 and 4 hold call sites, and slot 1 holds the bootstrap handle. A null slot
         * means that entry has not been linked yet.
         */
        static final AtomicReferenceArray<CallSiteCell> cells = new AtomicReferenceArray<>(5);
        /**
         * Every cell created above sets one of these: a successful link stores a value with a null
         * error, and a failed link stores only the error.
         */
        final Object value;
        final LinkageError error;

        CallSiteCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCell keep(int index, Object value, LinkageError error) {
            // compareAndSet keeps the first cell stored. A thread that loses a linking race
            // receives the winner's cell from the get that follows, so every caller for an index
            // sees the same object.
            cells.compareAndSet(index, null, new CallSiteCell(value, error));
            return cells.get(index);
        }

        /**
         * A stored error is thrown on every call, so a failed link is never attempted again.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * The arguments are the lookup, name and type, in that order, so arguments[2] is the
         * expected call-site type.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // Checking the target type here guarantees that the invokeExact calls in the
                // lindexOf methods match.
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                // Errors pass through unchanged. Any other throwable is wrapped in
                // BootstrapMethodError, which is a LinkageError, so the callers cache it.
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * If the cause is a LinkageError, it is returned as is. Otherwise IllegalAccessException
         * becomes IllegalAccessError, NoSuchMethodException becomes NoSuchMethodError,
         * NoSuchFieldException becomes NoSuchFieldError, and anything else becomes
         * IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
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
            // The new error's cause is the original exception's cause when it has one, and
            // otherwise the exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Works like rethrow: it lets the checked exceptions from a leave the String-returning
         * lindexOf methods without being declared.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}

/*
 * Builds an Adventure chat Component through chained setters and turns it, with its click event,
 * hover event and children, into a JSONObject. serialize hands the builder's component and stored
 * text to serializeComponent. That method writes the plain text and maps the click and hover
 * action names to small switch indices. It then recurses into each child with null text, so each
 * child falls back to its own plain text. The edit* methods required by ChatComponentBuilder2
 * forward to the concrete builder methods, and item hovers are checked with isWithinLimit before
 * NBT or item meta is attached. Every JSON key and log message shown comes from a decryptText call
 * fed by the static int and long fields below.
 */
package com.prisarel.chat;

import org.json.JSONArray;
import org.json.JSONObject;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nullable;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.nbt.api.BinaryTagHolder;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.DataComponentValue;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.event.HoverEventSource;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class MessageBuilder implements ChatComponentBuilder2, Cloneable {

    // Keys, masks and seeds passed to the literal decoders, plus switch indices and array sizes
    private static int key32;
    private static int sharedIntKey;
    private static long seed44;
    private static long seed31;
    private static int keyMask37;
    private static int argCount46;
    private static int keyMask47;
    private static long sharedLongSeed;
    private static long seedMask62;
    private static int noHoverIndex;
    private static long spareLongSeed;
    private static int key63;
    private static long seed55;
    private static long seedMask36;
    private static int key55;
    /**
     * Both shifts act on 0, so this is always 0 whatever the shift distances are.
     */
    private static int zeroValue = 0 >>> 178 | 0 << -178;
    private static long seedMask39;
    private static int firstChildIndex;
    private static int key31;
    private static long seedMask30;
    private static int key36;
    private static int key43;
    private static int key66;
    private static int key42;
    private static long auxLongSeed;
    private static long seed40;
    private static long reserveLongSeed;
    private static long seed46;
    private static int key39;
    /**
     * When non-null, fromItemStack calls this reflectively on the ItemMeta to get the string whose
     * length is checked; when null, meta.toString() is measured instead. Being static final, it is
     * assigned once during class initialization.
     */
    private static final Method itemMetaMethod;
    private static int keyMask61;
    private static long seedMask50;
    private static long seed63;
    private static long seedMask60;
    private static int key44;
    private static int key47;
    private static long seed53;
    private static int noClickIndex;
    private static int key41;
    private static int key34;
    private static long seed49;
    private static int key57;
    private static long seed41;
    private static int key58;
    private static int hoverIndex51;
    private static long seed59;
    private static int argCount65;
    private static int hoverIndex50;
    private static int key62;
    private static long seedMask69;
    private static int clickIndex38;
    private static long seed34;
    private static int argCount47;
    private static long seed56;
    private static long seedMask46;
    private static long seed66;
    private static long seed51;
    private static long seed47;
    private static int hoverIndex48;
    private static int keyMask38;
    private static long seed57;
    private static int key54;
    private static int keyMask34;
    private static long seed60;
    private static int key68;
    private static long seed50;
    private static long seed35;
    private static int keyMask45;
    private static long seed42;
    private static int key46;
    private static int key40;
    private static int key61;
    private static int key56;
    private static int invokeArgCount;
    private static long seed69;
    private static long seed65;
    private static int clickIndex35;
    private static int key69;
    private static int key50;
    private static long seedMask58;
    private static long seed33;
    private static int clickIndex34;
    private static long seed67;
    private static int clickIndex32;
    private static long seedMask53;
    private static int key30;
    private static long seed39;
    private static long seed62;
    private static long seedMask51;
    private static long seedMask64;
    private static long seedMask31;
    private static long seed43;
    private static long seed48;
    private static long seedMask59;
    private static long seedMask66;
    private static long seedMask55;
    private static long seed54;
    private static int clickIndex33;
    private static int argCount64;
    private static long seedMask67;
    private static long seed52;
    private static long seed32;
    private static long seedMask68;
    private static long seed61;
    private static int key60;
    private static long seed37;
    private static long seedMask35;
    private static int key37;
    private static int key59;
    private static int keyMask63;
    private static int key45;
    private static int spareIntKey;
    private static int key48;
    private static long seed58;
    private static int hoverIndex49;
    private static int key64;
    private static long seedMask52;
    private static int key51;
    private static long seed45;
    private static long seedMask41;
    private static int key67;
    private static long seedMask49;
    private static long seedMask56;
    private static int key53;
    private static int clickIndex36;
    private static int clickIndex37;
    private static long seedMask44;
    private static long seed64;
    private static long seedMask43;
    private static int key33;
    private static long seed36;
    private static long seed30;
    private static int key38;
    private static long seedMask54;
    private static int key65;
    private static int key35;
    private static int clickIndex39;
    private static int argCount68;
    private static long seed38;
    private static int key52;
    private static long seed68;
    private static int key49;
    private static int keyMask32;

    /**
     * The component being built; getComponent, component() and serialize all read this field.
     */
    private Component component;
    /**
     * Final, and set to null by the public constructor, so builders made that way never have a
     * parent.
     */
    private final MessageBuilder parent;
    /**
     * Passed to serializeComponent as the top-level text; when null, the text is rebuilt from the
     * component with ComponentParser.toPlainText.
     */
    private String text;

    /**
     * Rejects null with IllegalArgumentException before any event is built, then runs the text
     * through ChatFormatter2.replaceHashPrefix and installs a suggest-command click event through
     * setClickEvent, returning its result for chaining.
     */
    public MessageBuilder suggestCommand2(String text) {
        if (text == null) {
            throw new IllegalArgumentException(decryptText30(key30, seed30 ^ seedMask30));
        }
        return setClickEvent(ClickEvent.suggestCommand(ChatFormatter2.replaceHashPrefix(text)));
    }

    /**
     * Writes one level of the component tree into json and recurses for children, so the JSON
     * nests the same way the components do. plainText overrides the component's own text only
     * where the caller supplies it; the recursive calls pass null.
     */
    private void serializeComponent(Component component, @Nullable String plainText, JSONObject json) {
        json.put(decryptText31(key31, seed31 ^ seedMask31), plainText != null ? plainText : ComponentParser.toPlainText(component));

        ClickEvent clickEvent = component.clickEvent();
        if (clickEvent != null) {
            ClickEvent.Action action = clickEvent.action();
            String value;

            // In legacy chat mode the value comes from the typed payload: a text payload gives its
            // string, an int payload its decimal form (3 becomes "3"), and any other payload
            // leaves value null. Otherwise clickEvent.value() is used directly.
            if (MessageSender.isLegacyChatEnabled()) {
                ClickEvent.Payload payload = clickEvent.payload();
                if (payload instanceof ClickEvent.Payload.Text) {
                    value = ((ClickEvent.Payload.Text) payload).value();
                } else if (payload instanceof ClickEvent.Payload.Int) {
                    value = Integer.toString(((ClickEvent.Payload.Int) payload).integer());
                } else {
                    value = null;
                }
            } else {
                value = clickEvent.value();
            }

            // map the action name to an index, then write the matching field
            String actionName = action.toString().toUpperCase(Locale.ROOT);
            // clickIndex keeps noClickIndex unless a case matches both the hash and the equals
            // check. The case labels are String.hashCode values of the uppercased name, and equals
            // confirms each hit because different strings can share a hash.
            int clickIndex = noClickIndex;
            // Uppercasing with Locale.ROOT keeps the name independent of the default locale, so
            // the fixed hash labels keep matching on every system.
            switch (actionName.hashCode()) {
                case -360794793:
                    if (actionName.equals(decryptText32(key32 & keyMask32, seed32))) {
                        clickIndex = clickIndex32;
                    }
                    break;
                case 67102289:
                    if (actionName.equals(decryptText33(key33, seed33))) {
                        clickIndex = clickIndex33;
                    }
                    break;
                case 279273946:
                    if (actionName.equals(decryptText34(key34 & keyMask34, seed34))) {
                        clickIndex = clickIndex34;
                    }
                    break;
                case 527915454:
                    if (actionName.equals(decryptText35(key35, seed35 ^ seedMask35))) {
                        clickIndex = clickIndex35;
                    }
                    break;
                case 588199114:
                    if (actionName.equals(decryptText36(key36, seed36 ^ seedMask36))) {
                        clickIndex = clickIndex36;
                    }
                    break;
                case 1016503612:
                    if (actionName.equals(decryptText37(key37 & keyMask37, seed37))) {
                        clickIndex = clickIndex37;
                    }
                    break;
                case 1431071056:
                    if (actionName.equals(decryptText38(key38 & keyMask38, seed38))) {
                        clickIndex = clickIndex38;
                    }
                    break;
                case 1999208305:
                    if (actionName.equals(decryptText39(key39, seed39 ^ seedMask39))) {
                        clickIndex = clickIndex39;
                    }
                    break;
                default:
                    break;
            }
            // Indices 0 to 5 each write value under their own key; index 4 parses value as an int
            // and skips the put when value is null, and Integer.parseInt throws
            // NumberFormatException for non-numeric text. Indices 6, 7 and any other index only
            // log the action, so nothing is written for them.
            switch (clickIndex) {
                case 0:
                    json.put(decryptText40(key40, seed40), value);
                    break;
                case 1:
                    json.put(decryptText41(key41, seed41 ^ seedMask41), value);
                    break;
                case 2:
                    json.put(decryptText42(key42, seed42), value);
                    break;
                case 3:
                    json.put(decryptText43(key43, seed43 ^ seedMask43), value);
                    break;
                case 4:
                    if (value != null) {
                        json.put(decryptText44(key44, seed44 ^ seedMask44), Integer.parseInt(value));
                    }
                    break;
                case 5:
                    json.put(decryptText45(key45 & keyMask45, seed45), value);
                    break;
                case 6:
                case 7:
                    Logger2.log(decryptText46(key46, seed46 ^ seedMask46) + action, new Object[argCount46]);
                    break;
                default:
                    Logger2.log(decryptText47(key47 & keyMask47, seed47) + action, new Object[argCount47]);
                    break;
            }
        }

        HoverEvent<?> hoverEvent = component.hoverEvent();
        if (hoverEvent != null) {
            HoverEvent.Action<?> action = hoverEvent.action();
            // Same hash-then-equals mapping as for click actions, with hoverIndex keeping
            // noHoverIndex unless one of the four labels matches.
            String hoverActionName = action.toString().toUpperCase(Locale.ROOT);
            int hoverIndex = noHoverIndex;
            switch (hoverActionName.hashCode()) {
                case -312229683:
                    if (hoverActionName.equals(decryptText48(key48, seed48))) {
                        hoverIndex = hoverIndex48;
                    }
                    break;
                case 622009189:
                    if (hoverActionName.equals(decryptText49(key49, seed49 ^ seedMask49))) {
                        hoverIndex = hoverIndex49;
                    }
                    break;
                case 912502549:
                    if (hoverActionName.equals(decryptText50(key50, seed50 ^ seedMask50))) {
                        hoverIndex = hoverIndex50;
                    }
                    break;
                case 912816431:
                    if (hoverActionName.equals(decryptText51(key51, seed51 ^ seedMask51))) {
                        hoverIndex = hoverIndex51;
                    }
                    break;
                default:
                    break;
            }
            // Index 0 casts the value to Component and stores its plain text; 1 and 2 build nested
            // objects for items and entities; 3 logs through Logger2.log and any other index
            // through Logger2.logError.
            switch (hoverIndex) {
                case 0:
                    json.put(decryptText52(key52, seed52 ^ seedMask52), ComponentParser.toPlainText((Component) hoverEvent.value()));
                    break;
                case 1: {
                    HoverEvent.ShowItem item = (HoverEvent.ShowItem) hoverEvent.value();

                    JSONObject inner1 = new JSONObject();
                    inner1.put(decryptText53(key53, seed53 ^ seedMask53), item.item().asString());
                    inner1.put(decryptText54(key54, seed54 ^ seedMask54), item.count());
                    // Raw NBT takes priority: the components array is written only when nbt is
                    // null and MessageSender.isComponentApiPresent() is true, so an item carries
                    // at most one of the two forms.
                    BinaryTagHolder nbt = item.nbt();
                    if (nbt != null) {
                        inner1.put(decryptText55(key55, seed55 ^ seedMask55), nbt.string());
                    } else if (MessageSender.isComponentApiPresent()) {
                        JSONArray components = new JSONArray();
                        item.dataComponents().forEach((type, value) -> {
                            // Values that are not TagSerializable are skipped, so the array can be
                            // shorter than the item's component map, or empty.
                            if (!(value instanceof DataComponentValue.TagSerializable)) {
                                return;
                            }
                            JSONObject dataComponent = new JSONObject();
                            dataComponent.put(decryptText56(key56, seed56 ^ seedMask56), type.asString());
                            dataComponent.put(decryptText57(key57, seed57), ((DataComponentValue.TagSerializable) value).asBinaryTag().string());
                            components.put(dataComponent);
                        });
                        inner1.put(decryptText58(key58, seed58 ^ seedMask58), components);
                    }
                    json.put(decryptText59(key59, seed59 ^ seedMask59), inner1);
                    break;
                }
                case 2: {
                    HoverEvent.ShowEntity entity = (HoverEvent.ShowEntity) hoverEvent.value();

                    JSONObject inner2 = new JSONObject();
                    inner2.put(decryptText60(key60, seed60 ^ seedMask60), entity.type().asString());
                    inner2.put(decryptText61(key61 & keyMask61, seed61), entity.id());

                    Component name = entity.name();
                    // The entity name is optional, and its key is left out of the nested object
                    // when the name is null.
                    if (name != null) {
                        inner2.put(decryptText62(key62, seed62 ^ seedMask62), ComponentParser.toPlainText(name));
                    }
                    json.put(decryptText63(key63 & keyMask63, seed63), inner2);
                    break;
                }
                case 3:
                    Logger2.log(decryptText64(key64, seed64 ^ seedMask64) + action, new Object[argCount64]);
                    break;
                default:
                    Logger2.logError(decryptText65(key65, seed65) + action, new Object[argCount65]);
                    break;
            }
        }

        List<Component> children = component.children();
        // The extra array is attached only when there is at least one child, so leaf components
        // produce no empty array.
        if (!children.isEmpty()) {
            JSONArray extra = new JSONArray();
            for (int i = firstChildIndex; i < children.size(); i++) {
                JSONObject obj = new JSONObject();
                // Each child gets a fresh JSONObject filled by a recursive call with null text,
                // and that object is stored at index i of extra.
                serializeComponent(children.get(i), null, obj);
                extra.put(i, obj);
            }
            json.put(decryptText66(key66, seed66 ^ seedMask66), extra);
        }
    }

    @Override
    public ChatComponentBuilder2 editChildren(List children) {
        return appendChildren(children);
    }

    /**
     * Attaches the item as a show-item hover. When the item has meta, the length of the meta
     * string is measured, and isWithinLimit decides whether the full item may be sent. A
     * reflective failure is logged and the method returns null instead of the builder, which
     * breaks a call chain.
     */
    public MessageBuilder fromItemStack(ItemStack item) {
        if (item == null) {
            throw new IllegalArgumentException(decryptText67(key67, seed67 ^ seedMask67));
        }
        if (item.hasItemMeta()) {
            int metaLength;
            try {
                ItemMeta meta = item.getItemMeta();
                String metaString;
                if (itemMetaMethod != null) {
                    // The argument array holds invokeArgCount nulls, so the method is called with
                    // that many null arguments.
                    metaString = itemMetaMethod.invoke(meta, new Object[invokeArgCount]).toString();
                } else {
                    metaString = meta.toString();
                }
                metaLength = metaString.length();
            } catch (ReflectiveOperationException e) {
                Logger2.logError(decryptText68(key68, seed68 ^ seedMask68), e, new Object[argCount68]);
                return null;
            }
            if (!isWithinLimit(item.getType().getKey().toString(), metaLength)) {
                // The clone keeps the caller's stack untouched while its meta is cleared, so an
                // oversized item is still shown, but without its meta.
                ItemStack clonedItem = item.clone();
                clonedItem.setItemMeta(null);
                return setHoverEvent((HoverEventSource) clonedItem);
            }
        }
        return setHoverEvent((HoverEventSource) item);
    }

    public Component getComponent() {
        return component;
    }

    @Override
    public ChatComponentBuilder2 editShowText(String text) {
        // Forwards to showText2 so interface callers get the same behaviour as the concrete
        // method.
        return showText2(text);
    }

    /**
     * Builds a show-item hover from a key string, a count, optional SNBT and data components.
     * dataComponents must not be null, because isEmpty is called on it.
     */
    public MessageBuilder showItem(String type, int count, @Nullable String nbt, Map<String, String> dataComponents) {
        if (type == null) {
            throw new IllegalArgumentException(decryptText69(key69, seed69 ^ seedMask69));
        }
        BinaryTagHolder binaryTagHolder = null;
        if (nbt != null) {
            // SNBT that isWithinLimit rejects for this type is dropped, and the item is sent
            // without NBT rather than failing.
            binaryTagHolder = isWithinLimit(type, nbt.length()) ? BinaryTagHolder.binaryTagHolder(nbt) : null;
        }

        Key key = Key.key(type);
        HoverEvent.ShowItem showItem;
        // A non-empty component map wins when MessageSender.isComponentApiPresent() is true, and
        // nbt is then ignored entirely. Otherwise the possibly null binaryTagHolder is used.
        if (!dataComponents.isEmpty() && MessageSender.isComponentApiPresent()) {
            // LinkedHashMap keeps the caller's iteration order when each string pair becomes a Key
            // and a BinaryTagHolder.
            Map<Key, BinaryTagHolder> map = new LinkedHashMap<>();
            dataComponents.forEach((k, v) -> map.put(Key.key(k), BinaryTagHolder.binaryTagHolder(v)));
            showItem = HoverEvent.ShowItem.showItem(key, count, map);
        } else {
            showItem = HoverEvent.ShowItem.showItem(key, count, binaryTagHolder);
        }

        return setHoverEvent((HoverEventSource) HoverEvent.showItem(showItem));
    }

    @Override
    public Object component() {
        // Returns the same component as getComponent, typed as Object for the interface.
        return getComponent();
    }

    @Override
    public void serialize(JSONObject output) {
        // The stored text is used as the top-level text, so a null text makes serializeComponent
        // rebuild it from the component.
        serializeComponent(component, text, output);
    }

    @Override
    public ChatComponentBuilder2 editText(String text) {
        // Forwards to plainText, which also runs from the constructor.
        return plainText(text);
    }

    @Override
    public ChatComponentBuilder2 editCopyToClipboard(String text) {
        // Forwards to copyToClipboard, keeping the interface and the concrete builder in step.
        return copyToClipboard(text);
    }

    public MessageBuilder(String text) {
        // plainText runs before parent is assigned, so anything it calls must not depend on parent
        // at that moment.
        plainText(text);
        parent = null;
    }

}

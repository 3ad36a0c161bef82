package com.prisarel.chat;

import org.json.JSONArray;
import org.json.JSONObject;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.ItemTag;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Content;
import net.md_5.bungee.api.chat.hover.content.Item;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * This wraps one BaseComponent together with a cached text form and the builders of its children.
 * The children mirror the component's extras.
 */
public class ChatBuilderImpl implements ChatComponent, Cloneable {
    private static String[] stringCache;
    private static int nullChainColorIndex;
    private static int ignoredHoverActionArgCount;
    private static int componentArraySize;
    private static int secondClickActionCase;
    private static long itemTagSeedMask;
    public static final ChatBuilderImpl EMPTY;
    private static int itemTagIndex;
    private static int noClickActionCase;
    private static int extraIndexMask;
    private static long fourthHoverActionSeedMask;
    private static int textKeyIndexMask;
    private static int itemSubtitleIndex;
    private static long nullEntitySeedMask;
    private static int chainColorSuffixIndex;
    private static int fourthClickActionCase;
    private static int textKeyIndex;
    private static int caseFourClickKeyIndex;
    private static int itemIdIndex;
    private static long firstClickActionSeedMask;
    private static long caseZeroClickKeySeedMask;
    private static long playerUuidSeed;
    private List<ChatBuilderImpl> childList;
    /**
     * Integer.MIN_VALUE has only bit 31 set. Reversing the bits leaves only bit 0, so this is 1.
     */
    private static int constantOne = Integer.reverse(Integer.MIN_VALUE);
    private static long itemContentSeed;
    private static long firstHoverActionSeed;
    private static int ignoredHoverActionIndex;
    private static int fourthClickActionIndex;
    private static long nullOpenFileSeedMask;
    private static int firstHoverActionIndex;
    private static int hoverTextIndex;
    private static long fourthHoverActionSeed;
    private static int itemTextIndex;
    private static int invokeArgCount;
    private static int thirdClickActionIndex;
    private static int firstClickActionCase;
    private static long nullEntitySeed;
    private static int componentArrayIndex;
    private static int entityTypeIndex;
    private static long caseTwoClickKeySeed;
    private static int itemHoverValueIndex;
    private static int appendStartIndex;
    private static long invalidChildSeed;
    private static int playerNameIndex;
    private static long caseOneClickKeySeedMask;
    private static int itemCountIndex;
    private static long nullSuggestCommandSeedMask;
    private static int caseOneClickKeyIndex;
    private static int secondHoverActionIndexMask;
    private boolean hasExtras;
    private static long invalidMappedChildSeed;
    private static int nullEntityIndex;
    private static long nullItemStackSeed;
    private static long itemIdSeed;
    private static long fifthClickActionSeed;
    private static int itemTitleIndex;
    private static long extraSeed;
    private static int fifthClickActionIndex;
    private static int thirdHoverActionIndex;
    private static int sixthClickActionIndexMask;
    private static int itemTitleIndexMask;
    private static long itemSubtitleSeed;
    private static int secondHoverActionIndex;
    private static int invalidComponentIndex;
    private static long playerNameSeed;
    private static long caseOneClickKeySeed;
    private static int entityNameIndex;
    private static long hoverTextSeedMask;
    private static long itemTagSeed;
    private static int defaultExtrasFlag;
    private static int playerDisplayNameIndex;
    private static long entityTypeSeed;
    private static int secondHoverActionCase;
    private static int fourthHoverActionIndex;
    private static long hoverTextSeed;
    private static int invalidChildIndex;
    private static int caseFiveClickKeyIndexMask;
    private static long secondClickActionSeedMask;
    private static int unsupportedHoverActionIndex;
    private static long unsupportedClickActionSeedMask;
    private static int fifthClickActionCase;
    private static long caseThreeClickKeySeed;
    private static int secondClickActionIndex;
    private static int unsupportedHoverActionArgCount;
    private static long entityContentSeed;
    private static long invalidComponentSeed;
    private static long entityTypeSeedMask;
    private static long fourthClickActionSeed;
    private static int firstHoverActionCase;
    private static int invalidMappedChildIndex;
    private static long caseThreeClickKeySeedMask;
    private static int reservedIndex;
    private static int itemProfileIndex;
    private static int caseFiveClickKeyIndex;
    private static long fifthClickActionSeedMask;
    private static int firstClickActionIndex;
    private static int reservedValue;
    private static int extraStartIndex;
    private static int nullSuggestCommandIndex;
    private static long chainColorSuffixSeedMask;
    private static int caseZeroClickKeyIndex;
    private static int entityUuidIndex;
    private static int nullAppendTextIndex;
    private static long caseZeroClickKeySeed;
    private static long nullChainColorSeed;
    private static long ignoredHoverActionSeedMask;
    private static long entityUuidSeed;
    private static int sixthClickActionIndex;
    private static long caseFourClickKeySeedMask;
    private static long unsupportedHoverActionSeed;
    private static int sixthClickActionCase;
    private static int chainColorComponentIndex;
    private static int thirdClickActionCase;
    private static long entityNameSeed;
    private static long playerDisplayNameSeed;
    private static long itemProfileSeed;
    private static int playerNameIndexMask;
    private BaseComponent component;
    private static long caseFourClickKeySeed;
    private static int playerUuidIndex;
    private static int extraIndex;
    private static long itemMetaFailureSeed;
    private static int nullOpenFileIndex;
    private static long nullAppendTextSeed;
    private static long playerUuidSeedMask;
    private static long invalidChildSeedMask;
    private static int nullItemStackIndexMask;
    private static long itemIdSeedMask;
    private static int caseThreeClickKeyIndex;
    private static long nullOpenFileSeed;
    private static int playerProfileIndex;
    private static long secondHoverActionSeed;
    private static int entityHoverValueIndex;
    private static long unsupportedClickActionSeed;
    private static long entityUuidSeedMask;
    private static long thirdHoverActionSeed;
    private static int thirdHoverActionCase;
    private static int itemContentIndexMask;
    private static long playerDisplayNameSeedMask;
    private static int fourthHoverActionCase;
    private static int nullItemStackIndex;
    private static long unsupportedHoverActionSeedMask;
    private String content;
    private static int itemMetaFailureIndexMask;
    private static long caseFiveClickKeySeed;
    private static long sixthClickActionSeed;
    private static int invalidMappedChildIndexMask;
    private static long thirdClickActionSeed;
    private static int unsupportedClickActionArgCount;
    private static final Method itemMetaMethod;
    private static long ignoredHoverActionSeed;
    private static long itemTitleSeed;
    private static long itemTextSeed;
    private static int noHoverActionCase;
    private static int invalidComponentIndexMask;
    private static int itemMetaFailureIndex;
    private static long itemCountSeed;
    private static long firstClickActionSeed;
    private static long nullSuggestCommandSeed;
    private static long firstHoverActionSeedMask;
    private static int itemMetaFailureArgCount;
    private static long textKeySeed;
    private static int unsupportedClickActionIndex;
    private static long secondClickActionSeed;
    private static long chainColorSuffixSeed;
    private static long playerProfileSeed;
    private static int entityContentIndex;
    private static int itemContentIndex;
    private static int caseTwoClickKeyIndex;

    @Override
    public ChatBuilderImpl editShowEntity(Entity entity) {
        if (entity == null) {
            throw new IllegalArgumentException(nullEntityMessage(nullEntityIndex, nullEntitySeed ^ nullEntitySeedMask));
        }
        // The type key has the namespaced form, for example "minecraft:zombie". The custom name
        // may be null.
        return editShowEntity(entity.getType().getKey().toString(), entity.getUniqueId(), entity.getCustomName());
    }

    @Override
    public ChatBuilderImpl editSuggestCommand(String command) {
        if (command == null) {
            throw new IllegalArgumentException(nullSuggestCommandMessage(nullSuggestCommandIndex, nullSuggestCommandSeed ^ nullSuggestCommandSeedMask));
        }
        return editClickEvent(ClickEvent.Action.SUGGEST_COMMAND, CommandUtils.replaceSymbolsB(command));
    }

    @Override
    public ChatBuilderImpl editOpenFile(String path) {
        if (path == null) {
            throw new IllegalArgumentException(nullOpenFileMessage(nullOpenFileIndex, nullOpenFileSeed ^ nullOpenFileSeedMask));
        }
        return editClickEvent(ClickEvent.Action.OPEN_FILE, CommandUtils.replaceSymbolsB(path));
    }

    /**
     * Anything that is not a BaseComponent is rejected, and its class name is added to the
     * message.
     */
    public static void sendComponent(Player player, Object message) {
        if (!(message instanceof BaseComponent)) {
            throw new IllegalArgumentException(invalidComponentMessage(invalidComponentIndex & invalidComponentIndexMask, invalidComponentSeed) + message.getClass().getCanonicalName());
        }
        player.spigot().sendMessage((BaseComponent) message);
    }

    @Override
    public ChatBuilderImpl editShowItem(ItemStack itemStack) {
        if (itemStack == null) {
            throw new IllegalArgumentException(nullItemStackMessage(nullItemStackIndex & nullItemStackIndexMask, nullItemStackSeed));
        }
        String meta;
        // Without item meta, only the type key and amount are shown.
        if (itemStack.hasItemMeta()) {
            ItemMeta itemMeta = itemStack.getItemMeta();
            try {
                if (itemMetaMethod != null) {
                    meta = itemMetaMethod.invoke(itemMeta, new Object[invokeArgCount]).toString();
                } else {
                    meta = itemMeta.toString();
                }
            } catch (ReflectiveOperationException error) {
                // On a reflection failure the builder is returned unchanged, and no show-item
                // hover is set.
                ErrorLogger.logWarning(itemMetaFailureMessage(itemMetaFailureIndex & itemMetaFailureIndexMask, itemMetaFailureSeed), error, new Object[itemMetaFailureArgCount]);
                return this;
            }
            // Meta that fails checkLimit for this item type is dropped. The item id and amount are
            // still shown.
            if (!checkLimit(itemStack.getType().getKey().toString(), meta.length())) {
                meta = null;
            }
        } else {
            meta = null;
        }
        return editShowItem(itemStack.getType().getKey().toString(), itemStack.getAmount(), meta, Collections.emptyMap());
    }

    /**
     * This fills json for one component and recurses into its extras. Content, when given,
     * replaces the text extracted from the component.
     */
    private void writeJson(BaseComponent component, @Nullable String content, JSONObject json) {
        List<BaseComponent> extras = component.getExtra();
        // Children are written with null content, so their text always comes from their own
        // component.
        json.put(textKey(textKeyIndex & textKeyIndexMask, textKeySeed), content != null ? content : ComponentUtils.extractPlainText(component));

        ClickEvent clickEvent = component.getClickEvent();
        if (clickEvent != null) {
            ClickEvent.Action action = clickEvent.getAction();
            String actionName = action.name();
            // Matches the action name against the decrypted names, then dispatches by case index.
            int actionCase = noClickActionCase;
            // Dispatch first on the hash of the action name, then confirm with equals, because
            // different names can share a hash. If nothing matches, actionCase keeps
            // noClickActionCase and the event ends in the unsupported-action warning. The case
            // labels are fixed hash values, so they must stay in step with the names compared
            // inside them.
            switch (actionName.hashCode()) {
                case -360794793:
                    if (actionName.equals(firstClickActionName(firstClickActionIndex, firstClickActionSeed ^ firstClickActionSeedMask))) {
                        actionCase = firstClickActionCase;
                    }
                    break;
                case 67102289:
                    if (actionName.equals(secondClickActionName(secondClickActionIndex, secondClickActionSeed ^ secondClickActionSeedMask))) {
                        actionCase = secondClickActionCase;
                    }
                    break;
                case 279273946:
                    if (actionName.equals(thirdClickActionName(thirdClickActionIndex, thirdClickActionSeed))) {
                        actionCase = thirdClickActionCase;
                    }
                    break;
                case 527915454:
                    if (actionName.equals(fourthClickActionName(fourthClickActionIndex, fourthClickActionSeed))) {
                        actionCase = fourthClickActionCase;
                    }
                    break;
                case 1016503612:
                    if (actionName.equals(fifthClickActionName(fifthClickActionIndex, fifthClickActionSeed ^ fifthClickActionSeedMask))) {
                        actionCase = fifthClickActionCase;
                    }
                    break;
                case 1431071056:
                    if (actionName.equals(sixthClickActionName(sixthClickActionIndex & sixthClickActionIndexMask, sixthClickActionSeed))) {
                        actionCase = sixthClickActionCase;
                    }
                    break;
                default:
                    break;
            }
            switch (actionCase) {
                case 0:
                    json.put(caseZeroClickKey(caseZeroClickKeyIndex, caseZeroClickKeySeed ^ caseZeroClickKeySeedMask), clickEvent.getValue());
                    break;
                case 1:
                    json.put(caseOneClickKey(caseOneClickKeyIndex, caseOneClickKeySeed ^ caseOneClickKeySeedMask), clickEvent.getValue());
                    break;
                case 2:
                    json.put(caseTwoClickKey(caseTwoClickKeyIndex, caseTwoClickKeySeed), clickEvent.getValue());
                    break;
                case 3:
                    json.put(caseThreeClickKey(caseThreeClickKeyIndex, caseThreeClickKeySeed ^ caseThreeClickKeySeedMask), clickEvent.getValue());
                    break;
                case 4:
                    // This value must be a decimal integer. Integer.parseInt throws
                    // NumberFormatException on anything else, and that exception escapes writeJson
                    // without being caught.
                    json.put(caseFourClickKey(caseFourClickKeyIndex, caseFourClickKeySeed ^ caseFourClickKeySeedMask), Integer.parseInt(clickEvent.getValue()));
                    break;
                case 5:
                    json.put(caseFiveClickKey(caseFiveClickKeyIndex & caseFiveClickKeyIndexMask, caseFiveClickKeySeed), clickEvent.getValue());
                    break;
                default:
                    ErrorLogger.logWarning(unsupportedClickActionMessage(unsupportedClickActionIndex, unsupportedClickActionSeed ^ unsupportedClickActionSeedMask) + action, new Object[unsupportedClickActionArgCount]);
                    break;
            }
        }

        HoverEvent hoverEvent = component.getHoverEvent();
        if (hoverEvent != null) {
            HoverEvent.Action action = hoverEvent.getAction();
            String actionName = action.name();
            // Matches the action name against the decrypted names, then dispatches by case index.
            int actionCase = noHoverActionCase;
            // Same hash-then-equals dispatch as the click switch. A name that matches no label
            // keeps noHoverActionCase and lands in the unsupported-action warning.
            switch (actionName.hashCode()) {
                case -312229683:
                    if (actionName.equals(firstHoverActionName(firstHoverActionIndex, firstHoverActionSeed ^ firstHoverActionSeedMask))) {
                        actionCase = firstHoverActionCase;
                    }
                    break;
                case 622009189:
                    if (actionName.equals(secondHoverActionName(secondHoverActionIndex & secondHoverActionIndexMask, secondHoverActionSeed))) {
                        actionCase = secondHoverActionCase;
                    }
                    break;
                case 912502549:
                    if (actionName.equals(thirdHoverActionName(thirdHoverActionIndex, thirdHoverActionSeed))) {
                        actionCase = thirdHoverActionCase;
                    }
                    break;
                case 912816431:
                    if (actionName.equals(fourthHoverActionName(fourthHoverActionIndex, fourthHoverActionSeed ^ fourthHoverActionSeedMask))) {
                        actionCase = fourthHoverActionCase;
                    }
                    break;
                default:
                    break;
            }
            switch (actionCase) {
                case 0:
                    // The hover value is wrapped in a single TextComponent before serializing.
                    json.put(hoverTextKey(hoverTextIndex, hoverTextSeed ^ hoverTextSeedMask), ComponentUtils.serializeText(new TextComponent(hoverEvent.getValue())));
                    break;
                case 1: {
                    // The modern path parses the hover's plain text. The other path reads
                    // structured hover contents.
                    if (ComponentUtils.useModernHover) {
                        BaseComponent[] value = hoverEvent.getValue();
                        // The length check keeps an empty array from being indexed. An empty value
                        // gives null, and then no item key is written.
                        BaseComponent hoverComponent = value.length > 0 ? value[itemHoverValueIndex] : null;

                        if (hoverComponent == null) {
                            // ignore
                        } else {
                            // A null result from parsing the plain text means the hover adds
                            // nothing to the JSON.
                            TextEntry textEntry = ComponentUtils.parseItemProfile(hoverComponent.toPlainText());
                            if (textEntry != null) {
                                JSONObject itemProfile = new JSONObject();
                                itemProfile.put(itemTitleKey(itemTitleIndex & itemTitleIndexMask, itemTitleSeed), textEntry.title);
                                itemProfile.put(itemTextKey(itemTextIndex, itemTextSeed), textEntry.text);

                                // The subtitle key is optional and appears only when the parsed
                                // entry has one.
                                if (textEntry.subtitle != null) {
                                    itemProfile.put(itemSubtitleKey(itemSubtitleIndex, itemSubtitleSeed), textEntry.subtitle);
                                }
                                json.put(itemProfileKey(itemProfileIndex, itemProfileSeed), itemProfile);
                            }
                        }
                    } else {
                        // The loop handles only the first content and then breaks, so any further
                        // contents are never written. assertAction throws if the content does not
                        // belong to this action, which makes the cast to Item below depend on that
                        // check passing.
                        for (Content hoverContent : hoverEvent.getContents()) {
                            hoverContent.assertAction(action);
                            Item itemContent = (Item) hoverContent;

                            JSONObject item = new JSONObject();
                            item.put(itemIdKey(itemIdIndex, itemIdSeed ^ itemIdSeedMask), itemContent.getId());
                            item.put(itemCountKey(itemCountIndex, itemCountSeed), itemContent.getCount());

                            ItemTag nbt = itemContent.getTag();
                            // The tag key is written only when the item carries NBT. The id and
                            // count are always present.
                            if (nbt != null) {
                                item.put(itemTagKey(itemTagIndex, itemTagSeed ^ itemTagSeedMask), nbt.getNbt());
                            }
                            json.put(itemContentKey(itemContentIndex & itemContentIndexMask, itemContentSeed), item);
                            break;
                        }
                    }
                    break;
                }
                case 2: {
                    if (ComponentUtils.useModernHover) {
                        BaseComponent[] value = hoverEvent.getValue();
                        // An empty value array gives null and writes no player profile. A
                        // non-empty one is read at entityHoverValueIndex.
                        BaseComponent hoverComponent = value.length > 0 ? value[entityHoverValueIndex] : null;

                        if (hoverComponent == null) {
                            // ignore
                        } else {
                            PlayerIdentity identity = ComponentUtils.parsePlayerProfile(hoverComponent.toPlainText());
                            if (identity != null) {
                                JSONObject playerProfile = new JSONObject();
                                playerProfile.put(playerNameKey(playerNameIndex & playerNameIndexMask, playerNameSeed), identity.name);
                                playerProfile.put(playerUuidKey(playerUuidIndex, playerUuidSeed ^ playerUuidSeedMask), identity.uuid.toString());

                                // The display name is optional. Name and UUID are always written
                                // once the profile parses.
                                if (identity.displayName != null) {
                                    playerProfile.put(playerDisplayNameKey(playerDisplayNameIndex, playerDisplayNameSeed ^ playerDisplayNameSeedMask), identity.displayName);
                                }
                                json.put(playerProfileKey(playerProfileIndex, playerProfileSeed), playerProfile);
                            }
                        }
                    } else {
                        // Only the first content is written, as in the item branch. assertAction
                        // guards the cast to the entity content type.
                        for (Content hoverContent : hoverEvent.getContents()) {
                            hoverContent.assertAction(action);
                            net.md_5.bungee.api.chat.hover.content.Entity entityContent = (net.md_5.bungee.api.chat.hover.content.Entity) hoverContent;

                            JSONObject entity = new JSONObject();
                            entity.put(entityTypeKey(entityTypeIndex, entityTypeSeed ^ entityTypeSeedMask), entityContent.getType());
                            // UUID.fromString throws IllegalArgumentException when the id is not
                            // in UUID form, so a malformed id aborts the whole serialization.
                            entity.put(entityUuidKey(entityUuidIndex, entityUuidSeed ^ entityUuidSeedMask), UUID.fromString(entityContent.getId()));

                            BaseComponent name = entityContent.getName();
                            if (name != null) {
                                entity.put(entityNameKey(entityNameIndex, entityNameSeed), name.toLegacyText());
                            }
                            json.put(entityContentKey(entityContentIndex, entityContentSeed), entity);
                            break;
                        }
                    }
                    break;
                }
                case 3:
                    // This action is logged at info level and produces no JSON. Only unknown
                    // actions warn.
                    ErrorLogger.logInfo(ignoredHoverActionMessage(ignoredHoverActionIndex, ignoredHoverActionSeed ^ ignoredHoverActionSeedMask) + action, new Object[ignoredHoverActionArgCount]);
                    break;
                default:
                    ErrorLogger.logWarning(unsupportedHoverActionMessage(unsupportedHoverActionIndex, unsupportedHoverActionSeed ^ unsupportedHoverActionSeedMask) + action, new Object[unsupportedHoverActionArgCount]);
                    break;
            }
        }

        // Null or empty extras add no extra key.
        if (extras != null && !extras.isEmpty()) {
            JSONArray extra = new JSONArray();
            // Each extra is serialized recursively into its own object and stored at the same
            // index it has in the list.
            for (int index = extraStartIndex; index < extras.size(); index++) {
                JSONObject json1 = new JSONObject();
                writeJson(extras.get(index), null, json1);
                extra.put(index, json1);
            }
            json.put(extraKey(extraIndex & extraIndexMask, extraSeed), extra);
        }
    }

    @Override
    public ChatBuilderImpl editChildren(List<ChatComponent> children) {
        // An empty list returns early, so existing children and extras are kept, not cleared.
        if (children.isEmpty()) {
            return this;
        }

        // Every child is type-checked before anything is mutated. A bad child therefore throws
        // while the existing extras and childList are left untouched.
        for (ChatComponent child : children) {
            if (!(child instanceof ChatBuilderImpl)) {
                throw new IllegalArgumentException(invalidChildMessage(invalidChildIndex, invalidChildSeed ^ invalidChildSeedMask) + child.getClass().getCanonicalName());
            }
        }

        List<BaseComponent> extra = component.getExtra();
        if (extra != null) {
            extra.clear();
        }

        childList = children.stream().map(chatComponent -> {
            if (!(chatComponent instanceof ChatBuilderImpl)) {
                throw new IllegalArgumentException(invalidMappedChildMessage(invalidMappedChildIndex & invalidMappedChildIndexMask, invalidMappedChildSeed) + chatComponent.getClass().getCanonicalName());
            }
            return (ChatBuilderImpl) chatComponent;
        }).collect(Collectors.toList());

        // The component's extras are rebuilt from childList in the same order, keeping the two
        // lists aligned. Content is then recomputed from the legacy text, which includes the
        // children.
        component.setExtra(childList.stream().map(ChatBuilderImpl::component).collect(Collectors.toList()));
        content = component.toLegacyText();
        return this;
    }

    /**
     * The single component is placed at componentArrayIndex in an array of componentArraySize
     * before setComponents is called.
     */
    private ChatBuilderImpl(BaseComponent component) {
        BaseComponent[] components = new BaseComponent[componentArraySize];
        components[componentArrayIndex] = component;
        setComponents(components);
        // hasExtras is true exactly when defaultExtrasFlag is non-zero.
        hasExtras = defaultExtrasFlag != 0;
    }

    @Override
    public ChatComponent append(String text) {
        if (text == null) {
            throw new IllegalArgumentException(nullAppendTextMessage(nullAppendTextIndex, nullAppendTextSeed));
        }

        // fromLegacyText can split colored text into several components. Each one is appended as
        // an extra in order. These extras are not added to childList, so applyChainColor does not
        // recurse into them.
        BaseComponent[] components = TextComponent.fromLegacyText(ColorUtils.colorize(text));
        int length = components.length;
        for (int index = appendStartIndex; index < length; index++) {
            BaseComponent component = components[index];
            this.component.addExtra(component);
        }
        return this;
    }

    @Override
    public ChatComponent applyChainColor(String code) {
        if (code == null) {
            throw new IllegalArgumentException(nullChainColorMessage(nullChainColorIndex, nullChainColorSeed));
        }
        // An empty code changes nothing. A null code throws.
        if (code.isEmpty()) {
            return this;
        }

        // The code is parsed together with a suffix, and the first resulting component is read
        // only for the color and font that the code produces.
        BaseComponent[] components = TextComponent.fromLegacyText(code + chainColorSuffix(chainColorSuffixIndex, chainColorSuffixSeed ^ chainColorSuffixSeedMask));
        BaseComponent component = components.length > 0 ? components[chainColorComponentIndex] : null;
        if (component == null) {
            return this;
        }

        // An explicit color already on this component wins. The chain color only fills an unset
        // one.
        if (this.component.getColorRaw() == null) {
            this.component.setColor(component.getColorRaw());
        }
        // The font is copied only on modern chat and only when none is set.
        if (ComponentType.isModernChat() && this.component.getFont() == null) {
            this.component.setFont(component.getFont());
        }

        // The recursion gives each child the same chain color under the same fill-only-if-unset
        // rule.
        for (ChatBuilderImpl child : childList) {
            child.applyChainColor(code);
        }
        // The cached content gets the code prefixed before colorizing, so the text form carries
        // the chain color too.
        this.content = ColorUtils.colorize(code + this.content);
        return this;
    }

    @Override
    public ChatBuilderImpl editChangePage(int page) {
        // The page becomes its decimal string, for example 3 becomes "3". No range is checked
        // here.
        return editClickEvent(ClickEvent.Action.CHANGE_PAGE, Integer.toString(page));
    }
}

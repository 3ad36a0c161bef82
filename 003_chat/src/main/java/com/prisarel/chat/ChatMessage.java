/*
 * Wraps a BungeeCord chat component tree as an editable message, keeping a root BaseComponent
 * together with a legacy-formatted copy of its text. Edit methods change the root's click, hover,
 * color, text or children and return this for chaining; updateLegacyText re-derives the text after
 * structural edits, serialize writes the tree as JSON, and the static send helpers deliver
 * components to a Bukkit Player. Every message string and JSON key comes from an encrypted table:
 * the static initializer sets the index and seed fields, allocates and loads the table, then
 * builds the shared newline and EMPTY. Each string accessor links a call site lazily through the
 * Linkage cells, and method a decrypts and caches each entry on first use.
 */
package com.prisarel.chat;

import org.json.JSONArray;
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
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.entity.Player;

/**
 * Mutable: every edit method changes this instance and returns it, so callers that share an
 * instance see each other's edits; use cloneComponent for an independent copy.
 */
public class ChatMessage implements EditableComponent, Cloneable {

   /**
    * Size of the encrypted string table, set in the static block before the table array is
    * allocated.
    */
   private static int encryptedCount;
   private static int hoverItemKeyIndex;
   private static int suggestNullIndexA;
   private static long clickValueNullSeedB;
   private static long textKeySeedA;
   private static long hoverActionNullSeedA;
   private static int colorIndex;
   private static int hoverComponentsIndexA;
   private static long extraKeySeedA;
   private static long hoverActionNullSeedB;
   private static int extraKeyIndex;
   private static int emptyIndex;
   private static long hoverTextKeySeedA;
   private static int clickValueNullIndex;
   /**
    * Shared empty message built last in the static block, after the string tables exist, as a
    * SharedChatMessage.
    */
   public static final ChatMessage EMPTY;
   private static int hoverTextKeyIndex;
   private static int textNullIndex;
   private static long toStringSuffixSeedB;
   private static long invalidComponentSeed;
   /**
    * Root of the component tree; all edits act on this root, and setComponents is the only place
    * it is replaced apart from cloning.
    */
   private BaseComponent component;
   private static int loopStart;
   private static int urlNullIndex;
   private static long newlineSeedA;
   private static long openUrlKeySeedA;
   private static int commandNullIndex;
   private static long commandNullSeedA;
   private static long extraKeySeedB;
   /**
    * Base64 ciphertexts indexed the same way as decryptedStrings; filled by loadStrings and read
    * by method a.
    */
   private static String[] encryptedStrings;
   private static long newlineSeedB;
   private static long urlNullSeed;
   private static long invalidChildSeed;
   /**
    * Component placed before and after the list by sendComponents when its flag is set; built from
    * a decrypted string in the static block.
    */
   private static final TextComponent newline;
   private static int emptyArraySize;
   private static int interactiveResult;
   private static int suggestCommandKeyIndex;
   private static int textKeyIndex;
   private static int invalidComponentsIndex;
   private static int recursiveFlag;
   private static int singleIndex;
   private static int toStringPrefixIndex;
   private static long suggestNullSeed;
   private static long hoverNullSeed;
   private static int firstValueIndex;
   private static long openUrlKeySeedB;
   private static int colorSuffixIndexA;
   private static long runCommandKeySeedA;
   private static long textKeySeedB;
   private static long textNullSeed;
   private static int toStringMiddleIndexB;
   private static int hoverComponentsIndexB;
   private static int hoverNullIndex;
   private static int invalidChildIndex;
   private static long runCommandKeySeedB;
   private static long invalidComponentsSeedA;
   private static long toStringSuffixSeedA;
   private static int componentIndex;
   private static int suggestNullIndexB;
   private static int openUrlKeyIndex;
   private static int noExtraResult;
   private static long commandNullSeedB;
   private static long suggestCommandKeySeedA;
   private static int runCommandKeyIndex;
   /**
    * Cache of decrypted strings; a null slot means that entry has not been decrypted yet.
    */
   private static String[] decryptedStrings;
   private static int clickActionNullIndex;
   /**
    * Integer.reverse(Integer.MIN_VALUE) is 1, so the BaseComponent constructor builds a one-slot
    * array and setComponents uses that component directly as the root.
    */
   private static int componentSlots = Integer.reverse(Integer.MIN_VALUE);
   private static int singleComponentLength;
   private static long toStringMiddleSeed;
   private static long emptySeedB;
   private static int newlineIndex;
   private static long toStringPrefixSeed;
   private static long clickActionNullSeed;
   private static long clickValueNullSeedA;
   private static long emptySeedA;
   private static int hoverActionNullIndex;
   private static int toStringMiddleIndexA;
   /**
    * Legacy-formatted text with tag labels stripped; returned by text() and written as the root's
    * text by serialize, so it must be kept in step with component after each structural edit.
    */
   private String legacyText;
   private static long hoverComponentsSeed;
   private static long suggestCommandKeySeedB;
   private static long hoverTextKeySeedB;
   private static int toStringSuffixIndex;
   private static int decryptedCount;
   private static long invalidComponentsSeedB;
   private static long cipherSeed;
   private static int extraLoopStart;
   private static int complexFlag;
   private static int invalidComponentIndex;
   private static long hoverItemKeySeed;
   private static int colorSuffixIndexB;
   private static long colorSuffixSeed;

   /**
    * True when some component below the root carries a hover or click event; complexFlag is 1, so
    * the root's own events are skipped and only its descendants count.
    */
   @Override
   public boolean complexComponent() {
      return this.hasInteractive(this.component, complexFlag != 0);
   }

   /**
    * Replaces the root's click event only; children keep their own events. Both arguments are
    * checked so a null never reaches the ClickEvent constructor.
    */
   public ChatMessage editClickEvent(ClickEvent.Action action, String text) {
      if (action == null) {
         throw new IllegalArgumentException(clickActionNullMessage(clickActionNullIndex, clickActionNullSeed));
      } else if (text == null) {
         throw new IllegalArgumentException(clickValueNullMessage(clickValueNullIndex, clickValueNullSeedA ^ clickValueNullSeedB));
      } else {
         this.component.setClickEvent(new ClickEvent(action, text));
         return this;
      }
   }

   /**
    * Built from decrypted prefix, middle and suffix strings around the component's own toString
    * and the legacy text.
    */
   @Override
   public String toString() {
      return toStringPrefix(toStringPrefixIndex, toStringPrefixSeed) + this.component
              + toStringMiddle(toStringMiddleIndexA & toStringMiddleIndexB, toStringMiddleSeed) + this.legacyText
              + toStringSuffix(toStringSuffixIndex, toStringSuffixSeedA ^ toStringSuffixSeedB);
   }

   /**
    * Recursive walk: when b is false, a component with a hover or click event ends the search with
    * true (interactiveResult is 1). With no children the branch yields false (noExtraResult is 0).
    * Otherwise any child matching ends it, and children are checked with b false (recursiveFlag is
    * 0). Example: a root with a click event and no children gives false when called with true, but
    * a child with a hover event gives true.
    */
   private boolean hasInteractive(BaseComponent component, boolean b) {
      List<BaseComponent> extra = component.getExtra();
      if (!b && (component.getHoverEvent() != null || component.getClickEvent() != null)) {
         return interactiveResult != 0;
      } else if (extra == null) {
         return noExtraResult != 0;
      } else {
         return extra.stream().anyMatch((component1) -> {
            return this.hasInteractive(component1, recursiveFlag != 0);
         });
      }
   }

   @Override
   public EditableComponent applyToLegacyText(Function<String, String> function) {
      HoverEvent hoverEvent = this.component.getHoverEvent();
      // Only SHOW_TEXT hovers hold text to rewrite; item and entity hovers are left alone.
      if (hoverEvent != null && hoverEvent.getAction() == HoverEvent.Action.SHOW_TEXT) {
         // Hover text goes through a legacy-string round trip: the hover components are flattened
         // to legacy text, transformed, and parsed back, so formatting survives only as far as
         // legacy codes can express it.
         String s = LegacyTextConverter.toLegacyText(new TextComponent(hoverEvent.getValue()));
         String text = (String)function.apply(s);
         this.component.setHoverEvent(new HoverEvent(hoverEvent.getAction(), TextComponent.fromLegacyText(text)));
      }

      // The click value is passed to the function as is, for every click action.
      ClickEvent clickEvent = this.component.getClickEvent();
      if (clickEvent != null) {
         String text1 = (String)function.apply(clickEvent.getValue());
         this.component.setClickEvent(new ClickEvent(clickEvent.getAction(), text1));
      }

      return this;
   }

   // Fills the encrypted string table read by the string call sites.
   private static void loadStrings() {
      // Any failure, checked or not, is rethrown unchanged through rethrow so the static
      // initializer fails with the original exception.
      try {
         cipherSeed = 3259485415579947705L;
         long key = cipherSeed ^ 0x52e5d59006fb0c07L;
         Cipher cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
         byte[] keyBytes = new byte[8];
         // Packs the 64-bit key into 8 bytes, most significant first; for example a key of
         // 0x0102030405060708 gives the bytes 01 02 03 04 05 06 07 08.
         keyBytes[0] = (byte)((int)(key >>> 56));

         for(int i = 1; i < 8; ++i) {
            keyBytes[i] = (byte)((int)(key << i * 8 >>> 56));
         }

         // Mode 2 is Cipher.DECRYPT_MODE.
         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         int count = 1;

         for(int step = 0; step < count; ++step) {
            switch(step) {
               case 0:
                  encryptedStrings[0] = AlderStrings.firstPart("", (byte)103, 65);
                  encryptedStrings[1] = BeechStrings.thirdPart("", (byte)103, 67);
                  encryptedStrings[2] = CedarStrings.thirdPart("", (byte)103, 67);
                  encryptedStrings[3] = DogwoodStrings.fifthPart("", (byte)103, 69);
                  encryptedStrings[4] = ElmStrings.fourthPart("", (byte)103, 68);
                  encryptedStrings[5] = DogwoodStrings.firstPart("", (byte)103, 65);
                  encryptedStrings[6] = FirStrings.fourthPart("", (byte)103, 68);
                  encryptedStrings[7] = GinkgoStrings.thirdPart("", (byte)103, 67);
                  encryptedStrings[8] = HazelStrings.thirdPart("", (byte)103, 67);
                  encryptedStrings[9] = AlderStrings.sixthPart("", (byte)103, 70);
                  encryptedStrings[10] = HollyStrings.thirdPart("", (byte)103, 67);
                  encryptedStrings[11] = HollyStrings.firstPart("", (byte)103, 65);
                  encryptedStrings[12] = HazelStrings.firstPart("", (byte)103, 65);
                  encryptedStrings[13] = GinkgoStrings.sixthPart("", (byte)103, 70);
                  encryptedStrings[14] = ElmStrings.secondPart("", (byte)103, 66);
                  encryptedStrings[15] = JuniperStrings.secondPart("", (byte)103, 66);
                  encryptedStrings[16] = LarchStrings.firstPart("", (byte)103, 65);
                  encryptedStrings[17] = MapleStrings.secondPart("", (byte)103, 66);
                  encryptedStrings[18] = FirStrings.fifthPart("", (byte)103, 69);
                  encryptedStrings[19] = OakStrings.thirdPart("", (byte)103, 67);
                  encryptedStrings[20] = PineStrings.fifthPart("", (byte)103, 69);
                  encryptedStrings[21] = JuniperStrings.fifthPart("", (byte)103, 69);
                  encryptedStrings[22] = PoplarStrings.firstPart("", (byte)103, 65);
                  encryptedStrings[23] = RowanStrings.fifthPart("", (byte)103, 69);
                  encryptedStrings[24] = HollyStrings.fifthPart("", (byte)103, 69);
                  break;
               case 1:
                  encryptedStrings[0] = SpruceStrings.fifthPart("", (byte)103, 69);
                  encryptedStrings[1] = OakStrings.fourthPart("", (byte)103, 68);
                  encryptedStrings[2] = PoplarStrings.secondPart("", (byte)103, 66);
                  encryptedStrings[3] = OakStrings.secondPart("", (byte)103, 66);
                  encryptedStrings[4] = RowanStrings.thirdPart("", (byte)103, 67);
                  encryptedStrings[5] = WillowStrings.thirdPart("", (byte)103, 67);
                  encryptedStrings[6] = FirStrings.secondPart("", (byte)103, 66);
                  encryptedStrings[7] = PoplarStrings.fourthPart("", (byte)103, 68);
                  encryptedStrings[8] = YewStrings.fourthPart("", (byte)103, 68);
                  encryptedStrings[9] = MapleStrings.sixthPart("", (byte)103, 70);
                  encryptedStrings[10] = AshStrings.thirdPart("", (byte)103, 67);
                  encryptedStrings[11] = AspenStrings.thirdPart("", (byte)103, 67);
                  encryptedStrings[12] = BirchStrings.firstPart("", (byte)103, 65);
                  encryptedStrings[13] = BeechStrings.sixthPart("", (byte)103, 70);
                  encryptedStrings[14] = PineStrings.secondPart("", (byte)103, 66);
                  encryptedStrings[15] = ElmStrings.firstPart("", (byte)103, 65);
                  encryptedStrings[16] = CypressStrings.thirdPart("", (byte)103, 67);
                  encryptedStrings[17] = JuniperStrings.fifthPart("", (byte)103, 69);
                  encryptedStrings[18] = RowanStrings.fourthPart("", (byte)103, 68);
                  encryptedStrings[19] = CedarStrings.sixthPart("", (byte)103, 70);
                  encryptedStrings[20] = AshStrings.secondPart("", (byte)103, 66);
                  encryptedStrings[21] = LindenStrings.secondPart("", (byte)103, 66);
                  encryptedStrings[22] = LarchStrings.fourthPart("", (byte)103, 68);
                  encryptedStrings[23] = MapleStrings.fourthPart("", (byte)103, 68);
                  encryptedStrings[24] = LarchStrings.fourthPart("", (byte)103, 68);
                  break;
               case 2:
                  encryptedStrings[0] = BeechStrings.firstPart("", (byte)103, 65);
                  break;
               case 4:
                  encryptedStrings[0] = SycamoreStrings.secondPart("", (byte)103, 66);
                  break;
               default:
                  break;
            }
         }
      } catch (Throwable throwable) {
         // rethrow declares a RuntimeException return type so it can be used after throw, while
         // the actual throw keeps the original exception type.
         throw rethrow(throwable);
      }
   }

   @Override
   public ChatMessage editCommand(String s) {
      if (s == null) {
         throw new IllegalArgumentException(commandNullMessage(commandNullIndex, commandNullSeedA ^ commandNullSeedB));
      } else {
         return this.editClickEvent(ClickEvent.Action.RUN_COMMAND, ColorCodec.unmaskMarkers(s));
      }
   }

   @Override
   public ChatMessage cloneComponent() {
      try {
         ChatMessage copy = (ChatMessage)super.clone();
         copy.component = this.component.duplicate();
         return copy;
      } catch (CloneNotSupportedException cloneNotSupportedException) {
         // Unreachable in practice because the class implements Cloneable, but the checked
         // exception must be handled.
         throw new RuntimeException(cloneNotSupportedException);
      }
   }

   @Override
   public ChatMessage editText(String text) {
      if (text == null) {
         throw new IllegalArgumentException(textNullMessage(textNullIndex, textNullSeed));
      } else {
         String s = TagLabelStripper.strip(text);
         // Keeps the old root because setComponents replaces this.component and its events are
         // still needed.
         BaseComponent component = this.component;
         this.setComponents(TextComponent.fromLegacyText(s));
         this.component.setHoverEvent(component.getHoverEvent());
         this.component.setClickEvent(component.getClickEvent());
         // Stored directly from the stripped input rather than re-derived, so updateLegacyText's
         // trailing-color merge does not run here.
         this.legacyText = s;
         return this;
      }
   }

   /**
    * Sends the components as one message; when flag is true the newline component is placed before
    * and after them. Each element is checked before anything is sent, so one wrong element means
    * nothing reaches the player.
    */
   public static void sendComponents(Player player, Object[] object, boolean flag) {
      ArrayList arraylist = new ArrayList();
      if (flag) {
         arraylist.add(newline);
      }

      Object[] objects = object;
      int length = objects.length;

      // loopStart is 0, so every element is checked and added in order.
      for(int index = loopStart; index < length; ++index) {
         Object object1 = objects[index];
         if (!(object1 instanceof BaseComponent)) {
            // The element's canonical class name is appended to the decrypted message; a null
            // element fails with NullPointerException at getClass instead.
            throw new IllegalArgumentException(invalidComponentsMessage(invalidComponentsIndex, invalidComponentsSeedA ^ invalidComponentsSeedB) + object1.getClass().getCanonicalName());
         }

         arraylist.add((BaseComponent)object1);
      }

      if (flag) {
         arraylist.add(newline);
      }

      // emptyArraySize is 0, so toArray allocates an array of the exact size.
      player.spigot().sendMessage((BaseComponent[])arraylist.toArray(new BaseComponent[emptyArraySize]));
   }

   /**
    * Writes one component into the given JSON object. The root is called with the stored legacy
    * text; children are called with null so each uses its own text from
    * LegacyTextConverter.toText. All keys come from the decrypted table.
    */
   private void serializeComponent(BaseComponent component, @Nullable String s, JSONObject object) {
      List extra = component.getExtra();
      object.put(textKey(textKeyIndex, textKeySeedA ^ textKeySeedB), s != null ? s : LegacyTextConverter.toText(component));
      ClickEvent clickEvent = component.getClickEvent();
      if (clickEvent != null) {
         // Only the three click actions below are written, each under its own key; other actions
         // produce no entry.
         switch (clickEvent.getAction()) {
            case RUN_COMMAND:
               object.put(runCommandKey(runCommandKeyIndex, runCommandKeySeedA ^ runCommandKeySeedB), clickEvent.getValue());
               break;
            case SUGGEST_COMMAND:
               object.put(suggestCommandKey(suggestCommandKeyIndex, suggestCommandKeySeedA ^ suggestCommandKeySeedB), clickEvent.getValue());
               break;
            case OPEN_URL:
               object.put(openUrlKey(openUrlKeyIndex, openUrlKeySeedA ^ openUrlKeySeedB), clickEvent.getValue());
               break;
            default:
               break;
         }
      }

      HoverEvent hoverEvent = component.getHoverEvent();
      if (hoverEvent != null) {
         switch (hoverEvent.getAction()) {
            case SHOW_TEXT:
               // SHOW_TEXT hovers are written as legacy text, keeping their formatting codes.
               String text = LegacyTextConverter.toLegacyText(new TextComponent(hoverEvent.getValue()));
               object.put(hoverTextKey(hoverTextKeyIndex, hoverTextKeySeedA ^ hoverTextKeySeedB), text);
               break;
            case SHOW_ITEM:
               BaseComponent[] components = hoverEvent.getValue();
               // For SHOW_ITEM only the plain text of the first hover component (firstValueIndex
               // is 0) is written; an empty hover value writes nothing.
               String text2 = components.length > 0 ? components[firstValueIndex].toPlainText() : null;
               if (text2 != null) {
                  object.put(hoverItemKey(hoverItemKeyIndex, hoverItemKeySeed), text2);
               }
               break;
            default:
               break;
         }
      }

      // Children are written only when present and non-empty, so a leaf has no children key at
      // all.
      if (extra != null && !extra.isEmpty()) {
         JSONArray jsonarray = new JSONArray();

         // extraLoopStart is 0, so put(index, ...) fills the array slots in order with no gaps.
         for(int index = extraLoopStart; index < extra.size(); ++index) {
            JSONObject object1 = new JSONObject();
            this.serializeComponent((BaseComponent)extra.get(index), (String)null, object1);
            jsonarray.put(index, object1);
         }

         object.put(extraKey(extraKeyIndex, extraKeySeedA ^ extraKeySeedB), jsonarray);
      }

   }

   @Override
   public ChatMessage editUrl(String url) {
      if (url == null) {
         throw new IllegalArgumentException(urlNullMessage(urlNullIndex, urlNullSeed));
      } else {
         return this.editClickEvent(ClickEvent.Action.OPEN_URL, ColorCodec.unmaskMarkers(url));
      }
   }

   /**
    * Re-derives legacyText from the whole component tree with tag labels stripped. If a previous
    * text existed and its trailing color codes differ from the new text's, those trailing codes
    * are appended, so text that follows keeps the color state the old text ended with.
    */
   private void updateLegacyText() {
      String previousLegacyText = this.legacyText;
      this.legacyText = TagLabelStripper.strip(LegacyTextConverter.toLegacyText(this.component));
      String s;
      if (previousLegacyText != null && !(s = TagLabelStripper.lastColors(previousLegacyText)).equals(TagLabelStripper.lastColors(this.legacyText))) {
         this.legacyText = this.legacyText + s;
      }

   }

   /**
    * Tag labels are stripped before parsing, so the component tree and legacyText are built from
    * the same string.
    */
   public ChatMessage(String s) {
      String legacyText = TagLabelStripper.strip(s);
      this.setComponents(TextComponent.fromLegacyText(legacyText));
      this.legacyText = legacyText;
   }

   @Override
   public ChatMessage editHover(String s) {
      if (s == null) {
         throw new IllegalArgumentException(hoverNullMessage(hoverNullIndex, hoverNullSeed));
      } else {
         return this.editHoverEvent(HoverEvent.Action.SHOW_TEXT, TextComponent.fromLegacyText(s));
      }
   }

   @Override
   public String text() {
      return this.legacyText;
   }

   @Override
   public Object clone() {
      return this.cloneComponent();
   }

   /**
    * Wraps the given component in a one-slot array so setComponents uses it unchanged as the root,
    * then derives legacyText from it; there is no previous text, so no trailing colors are
    * appended.
    */
   public ChatMessage(BaseComponent component) {
      BaseComponent[] components = new BaseComponent[componentSlots];
      components[componentIndex] = component;
      this.setComponents(components);
      this.updateLegacyText();
   }

   @Override
   public BaseComponent component() {
      return this.component;
   }

   @Override
   public ChatMessage editChildren(List<? extends EditableComponent> children) {
      if (children.isEmpty()) {
         return this;
      } else {
         for (EditableComponent editableComponent : children) {
            if (!(editableComponent instanceof ChatMessage)) {
               throw new IllegalArgumentException(invalidChildMessage(invalidChildIndex, invalidChildSeed) + ((Object)editableComponent).getClass().getCanonicalName());
            }
         }

         // The old children list is cleared before being replaced, so anything else holding that
         // list sees it emptied.
         List extra = this.component.getExtra();
         if (extra != null) {
            extra.clear();
         }

         // Each child's own root component is stored, not a duplicate, so later edits to a child
         // also change this message's tree.
         this.component.setExtra((List)children.stream().map((editableComponent1) -> {
            return (BaseComponent)editableComponent1.component();
         }).collect(Collectors.toList()));
         this.updateLegacyText();
         return this;
      }
   }

   @Override
   public EditableComponent editColor(String s, boolean flag) {
      if (flag || this.component.getColorRaw() == null) {
         BaseComponent[] components = TextComponent.fromLegacyText(s + colorSuffix(colorSuffixIndexA & colorSuffixIndexB, colorSuffixSeed));
         // If the parse yields no components, nothing changes and legacyText is not recomputed.
         if (components.length > 0) {
            this.component.setColor(components[colorIndex].getColorRaw());
            this.updateLegacyText();
         }
      }

      return this;
   }

   @Override
   public void serialize(JSONObject object) {
      this.serializeComponent(this.component, this.legacyText, object);
   }

   /**
    * Sends one component directly; anything that is not a BaseComponent is rejected with its class
    * name appended to the decrypted message, and a null fails at getClass with
    * NullPointerException.
    */
   public static void sendComponent(Player player, Object object) {
      if (!(object instanceof BaseComponent)) {
         throw new IllegalArgumentException(invalidComponentMessage(invalidComponentIndex, invalidComponentSeed) + object.getClass().getCanonicalName());
      } else {
         player.spigot().sendMessage((BaseComponent)object);
      }
   }

   /**
    * Replaces the root's hover event only; both arguments are checked so a null never reaches the
    * HoverEvent constructor.
    */
   public ChatMessage editHoverEvent(HoverEvent.Action action, BaseComponent[] components) {
      if (action == null) {
         throw new IllegalArgumentException(hoverActionNullMessage(hoverActionNullIndex, hoverActionNullSeedA ^ hoverActionNullSeedB));
      } else if (components == null) {
         throw new IllegalArgumentException(hoverComponentsNullMessage(hoverComponentsIndexA & hoverComponentsIndexB, hoverComponentsSeed));
      } else {
         this.component.setHoverEvent(new HoverEvent(action, components));
         return this;
      }
   }

   /**
    * singleComponentLength is 1 and singleIndex is 0: a single component becomes the root itself,
    * while any other count, zero included, is wrapped as children of a new TextComponent. For
    * example, a two-element array yields a TextComponent parent holding both.
    */
   private void setComponents(BaseComponent... components) {
      this.component = components.length == singleComponentLength ? components[singleIndex] : new TextComponent(components);
   }

   @Override
   public ChatMessage editSuggest(String s) {
      if (s == null) {
         throw new IllegalArgumentException(suggestNullMessage(suggestNullIndexA & suggestNullIndexB, suggestNullSeed));
      } else {
         return this.editClickEvent(ClickEvent.Action.SUGGEST_COMMAND, ColorCodec.unmaskMarkers(s));
      }
   }

   static {
      // All index and seed fields must be set before anything reads a string, because each
      // accessor passes them to the decryption method.
      componentIndex = Integer.reverse(0);
      complexFlag = Integer.reverse(Integer.MIN_VALUE);
      noExtraResult = Integer.reverse(0);
      interactiveResult = Integer.reverse(Integer.MIN_VALUE);
      textNullIndex = Integer.reverse(0);
      textNullSeed = Long.reverse(381025115655126196L);
      singleComponentLength = Integer.reverse(Integer.MIN_VALUE);
      singleIndex = Integer.reverse(0);
      hoverNullIndex = 65536 >>> 208 | 65536 << -208;
      hoverNullSeed = Long.reverse(381025115655126196L);
      suggestNullIndexA = 536870912 >>> 60 | 536870912 << -60;
      suggestNullIndexB = (-1 >>> 77 | -1 << ~77 + 1) & ~0;
      suggestNullSeed = Long.reverse(381025115655126196L);
      commandNullIndex = Integer.reverse(-1073741824);
      commandNullSeedA = Long.reverse(-7112964664289379148L);
      commandNullSeedB = Long.reverse(-7493989779944505344L);
      urlNullIndex = 2048 >>> 105 | 2048 << -105;
      urlNullSeed = Long.reverse(381025115655126196L);
      invalidChildIndex = (20 >>> 194 | 20 << ~194 + 1) & ~0;
      invalidChildSeed = Long.reverse(381025115655126196L);
      colorSuffixIndexA = 6291456 >>> 180 | 6291456 << -180;
      colorSuffixIndexB = (-1 >>> 180 | -1 << ~180 + 1) & ~0;
      colorSuffixSeed = Long.reverse(381025115655126196L);
      colorIndex = 0 >>> 120 | 0 << ~120 + 1;
      hoverActionNullIndex = (28 >>> 34 | 28 << ~34 + 1) & ~0;
      hoverActionNullSeedA = Long.reverse(-7112964664289379148L);
      hoverActionNullSeedB = Long.reverse(-7493989779944505344L);
      hoverComponentsIndexA = Integer.reverse(268435456);
      hoverComponentsIndexB = (-1 >>> 110 | -1 << -110) & ~0;
      hoverComponentsSeed = Long.reverse(381025115655126196L);
      clickActionNullIndex = (18432 >>> 11 | 18432 << ~11 + 1) & ~0;
      clickActionNullSeed = Long.reverse(381025115655126196L);
      clickValueNullIndex = Integer.reverse(1342177280);
      clickValueNullSeedA = Long.reverse(-7112964664289379148L);
      clickValueNullSeedB = Long.reverse(-7493989779944505344L);
      textKeyIndex = 1408 >>> 199 | 1408 << -199;
      textKeySeedA = Long.reverse(-7112964664289379148L);
      textKeySeedB = Long.reverse(-7493989779944505344L);
      runCommandKeyIndex = Integer.reverse(805306368);
      runCommandKeySeedA = Long.reverse(-7112964664289379148L);
      runCommandKeySeedB = Long.reverse(-7493989779944505344L);
      suggestCommandKeyIndex = (104 >>> 3 | 104 << ~3 + 1) & ~0;
      suggestCommandKeySeedA = Long.reverse(-7112964664289379148L);
      suggestCommandKeySeedB = Long.reverse(-7493989779944505344L);
      openUrlKeyIndex = (114688 >>> 173 | 114688 << -173) & ~0;
      openUrlKeySeedA = Long.reverse(-7112964664289379148L);
      openUrlKeySeedB = Long.reverse(-7493989779944505344L);
      hoverTextKeyIndex = 60 >>> 66 | 60 << ~66 + 1;
      hoverTextKeySeedA = Long.reverse(-7112964664289379148L);
      hoverTextKeySeedB = Long.reverse(-7493989779944505344L);
      firstValueIndex = (0 >>> 163 | 0 << ~163 + 1) & ~0;
      hoverItemKeyIndex = Integer.reverse(134217728);
      hoverItemKeySeed = Long.reverse(381025115655126196L);
      extraLoopStart = (0 >>> 151 | 0 << ~151 + 1) & ~0;
      extraKeyIndex = 17 >>> 160 | 17 << -160;
      extraKeySeedA = Long.reverse(-7112964664289379148L);
      extraKeySeedB = Long.reverse(-7493989779944505344L);
      invalidComponentIndex = Integer.reverse(1207959552);
      invalidComponentSeed = Long.reverse(381025115655126196L);
      loopStart = 0 >>> 127 | 0 << ~127 + 1;
      invalidComponentsIndex = Integer.reverse(-939524096);
      invalidComponentsSeedA = Long.reverse(-7112964664289379148L);
      invalidComponentsSeedB = Long.reverse(-7493989779944505344L);
      emptyArraySize = Integer.reverse(0);
      toStringPrefixIndex = 40 >>> 1 | 40 << ~1 + 1;
      toStringPrefixSeed = Long.reverse(381025115655126196L);
      toStringMiddleIndexA = Integer.reverse(-1476395008);
      toStringMiddleIndexB = Integer.reverse(-1);
      toStringMiddleSeed = Long.reverse(381025115655126196L);
      toStringSuffixIndex = Integer.reverse(1744830464);
      toStringSuffixSeedA = Long.reverse(-7112964664289379148L);
      toStringSuffixSeedB = Long.reverse(-7493989779944505344L);
      recursiveFlag = 0 >>> 230 | 0 << -230;
      decryptedCount = -939524096 >>> 27 | -939524096 << ~27 + 1;
      encryptedCount = (6400 >>> 72 | 6400 << -72) & ~0;
      newlineIndex = Integer.reverse(-402653184);
      newlineSeedA = Long.reverse(-7112964664289379148L);
      newlineSeedB = Long.reverse(-7493989779944505344L);
      emptyIndex = 1572864 >>> 176 | 1572864 << ~176 + 1;
      emptySeedA = Long.reverse(-7112964664289379148L);
      emptySeedB = Long.reverse(-7493989779944505344L);
      // The tables are allocated before loadStrings fills the encrypted one; decryptedStrings
      // starts all null so each entry is decrypted on first use.
      decryptedStrings = new String[decryptedCount];
      encryptedStrings = new String[encryptedCount];
      loadStrings();
      // newline and EMPTY come last because building them already reads decrypted strings; moving
      // them above loadStrings would read an empty table.
      newline = new TextComponent(newlineText(newlineIndex, newlineSeedA ^ newlineSeedB));
      EMPTY = new SharedChatMessage(emptyText(emptyIndex, emptySeedA ^ emptySeedB));
   }

   // Bootstrap of the string call sites; binds them to the static decryption method "a".
   private static Object c(MethodHandles.Lookup lookup, String name, MethodType type) {
      try {
         return new MutableCallSite(lookup.findStatic(ChatMessage.class, new String(new byte[] {(byte)97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(WalnutStrings.fifthPart("", (byte)121, 69), ChatMessage.class.getClassLoader())).asType(type));
      } catch (Exception exception) {
         throw new RuntimeException(FirStrings.sixthPart("", (byte)121, 70) + name + ElmStrings.fifthPart("", (byte)121, 69) + type.toString(), exception);
      }
   }

   // Decrypts and caches the string at the given table index; looked up by name from c.
   private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
      // Mixes the seed with fixed constants to form the 64-bit key for this entry; callers pass
      // index and seed pairs from the static fields, often as the XOR of two seeds.
      long key = seed ^ 0x19L ^ 0x52e5d59006fb0c07L;
      String decrypted;
      // A cached entry skips the cipher setup entirely, so each entry is decrypted once and then
      // served from decryptedStrings.
      if (decryptedStrings[index] == null) {
         Cipher cipher;
         SecretKeyFactory skf;
         try {
            cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            skf = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
         } catch (Exception exception) {
            throw new RuntimeException(WillowStrings.fifthPart("", (byte)9, 69));
         }

         byte[] keyBytes = new byte[8];
         // Same most-significant-first byte packing as in loadStrings: byte i holds bits 63-8i
         // down to 56-8i of the key.
         keyBytes[0] = (byte)((int)(key >>> 56));

         for(int i = 1; i < 8; ++i) {
            keyBytes[i] = (byte)((int)(key << i * 8 >>> 56));
         }

         cipher.init(2, skf.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         // The stored entry is Base64 text; its decoded bytes are decrypted and read as UTF-8.
         decrypted = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
         decryptedStrings[index] = decrypted;
      }

      decrypted = decryptedStrings[index];
      return decrypted;
   }

   /**
    * Generic throw helper: the unchecked cast lets a checked Throwable leave a method that does
    * not declare it, with its original type kept.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

   /**
    * Accessor for the newline text, using cell 0. On first call it links a call site with
    * signature (int, long) String through bootstrapHandle and stores it; a LinkageError is stored
    * instead, so every later call fails the same way. invokeExact needs the exact (int, long)
    * String shape, which the String cast and the argument types provide.
    */
   private static String newlineText(int index, long seed) {
      // A null cell means this call site has not been linked yet; keep lets only the first writer
      // win, so threads racing here share one stored result.
      Linkage linked = Linkage.cells.get(0);
      if (linked == null) {
         try {
            linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(0, null, error);
         }
      }
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         // Errors from the linked target are rethrown as is through Linkage.pass, without
         // wrapping.
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Looks up the bootstrap method with the (Lookup, String, MethodType) Object signature and
    * caches it in cell 1. A reflective failure is turned into the matching LinkageError by
    * Linkage.failure, and that error is stored and thrown by get on each call.
    */
   private static MethodHandle bootstrapHandle() {
      Linkage linked = Linkage.cells.get(1);
      if (linked == null) {
         try {
            linked = Linkage.keep(1, MethodHandles.lookup().findStatic(ChatMessage.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = Linkage.keep(1, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(1, null, error);
         }
      }
      return (MethodHandle)linked.get();
   }

   /**
    * Signature (MethodHandles.Lookup, String, MethodType) returning Object, matching the bootstrap
    * method c.
    */
   private static MethodType bootstrapType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Signature (int, long) returning String; Linkage.site checks each linked target against it,
    * and invokeExact in every accessor relies on it.
    */
   private static MethodType siteType() {
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Accessor for the text of EMPTY, using cell 2, linked and cached the same way as newlineText.
    */
   private static String emptyText(int index, long seed) {
      Linkage linked = Linkage.cells.get(2);
      if (linked == null) {
         try {
            linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(2, null, error);
         }
      }
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Message for a null click action in editClickEvent; cell 3.
    */
   private static String clickActionNullMessage(int index, long seed) {
      Linkage linked = Linkage.cells.get(3);
      if (linked == null) {
         try {
            linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(3, null, error);
         }
      }
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Message for a null click value in editClickEvent; cell 4.
    */
   private static String clickValueNullMessage(int index, long seed) {
      Linkage linked = Linkage.cells.get(4);
      if (linked == null) {
         try {
            linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(4, null, error);
         }
      }
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * toString prefix; cell 5.
    */
   private static String toStringPrefix(int index, long seed) {
      Linkage linked = Linkage.cells.get(5);
      if (linked == null) {
         try {
            linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(5, null, error);
         }
      }
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * toString middle part, placed between the component and the legacy text; cell 6.
    */
   private static String toStringMiddle(int index, long seed) {
      Linkage linked = Linkage.cells.get(6);
      if (linked == null) {
         try {
            linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(6, null, error);
         }
      }
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * toString suffix; cell 7.
    */
   private static String toStringSuffix(int index, long seed) {
      Linkage linked = Linkage.cells.get(7);
      if (linked == null) {
         try {
            linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(7, null, error);
         }
      }
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Message for a null command in editCommand; cell 8.
    */
   private static String commandNullMessage(int index, long seed) {
      Linkage linked = Linkage.cells.get(8);
      if (linked == null) {
         try {
            linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(8, null, error);
         }
      }
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Message for null text in editText; cell 9.
    */
   private static String textNullMessage(int index, long seed) {
      Linkage linked = Linkage.cells.get(9);
      if (linked == null) {
         try {
            linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(9, null, error);
         }
      }
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Message prefix for a non-component element in sendComponents; the element's class name is
    * appended by the caller; cell 10.
    */
   private static String invalidComponentsMessage(int index, long seed) {
      Linkage linked = Linkage.cells.get(10);
      if (linked == null) {
         try {
            linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(10, null, error);
         }
      }
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * JSON key for a component's text in serializeComponent; cell 11.
    */
   private static String textKey(int index, long seed) {
      Linkage linked = Linkage.cells.get(11);
      if (linked == null) {
         try {
            linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(11, null, error);
         }
      }
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * JSON key for a RUN_COMMAND click value; cell 12.
    */
   private static String runCommandKey(int index, long seed) {
      Linkage linked = Linkage.cells.get(12);
      if (linked == null) {
         try {
            linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(12, null, error);
         }
      }
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * JSON key for a SUGGEST_COMMAND click value; cell 13.
    */
   private static String suggestCommandKey(int index, long seed) {
      Linkage linked = Linkage.cells.get(13);
      if (linked == null) {
         try {
            linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(13, null, error);
         }
      }
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * JSON key for an OPEN_URL click value; cell 14.
    */
   private static String openUrlKey(int index, long seed) {
      Linkage linked = Linkage.cells.get(14);
      if (linked == null) {
         try {
            linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(14, null, error);
         }
      }
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * JSON key for SHOW_TEXT hover text; cell 15.
    */
   private static String hoverTextKey(int index, long seed) {
      Linkage linked = Linkage.cells.get(15);
      if (linked == null) {
         try {
            linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(15, null, error);
         }
      }
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * JSON key for the SHOW_ITEM hover text; cell 16.
    */
   private static String hoverItemKey(int index, long seed) {
      Linkage linked = Linkage.cells.get(16);
      if (linked == null) {
         try {
            linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(16, null, error);
         }
      }
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * JSON key for the children array; cell 17.
    */
   private static String extraKey(int index, long seed) {
      Linkage linked = Linkage.cells.get(17);
      if (linked == null) {
         try {
            linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(17, null, error);
         }
      }
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Message for a null URL in editUrl; cell 18.
    */
   private static String urlNullMessage(int index, long seed) {
      Linkage linked = Linkage.cells.get(18);
      if (linked == null) {
         try {
            linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(18, null, error);
         }
      }
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Message for a null hover string in editHover; cell 19.
    */
   private static String hoverNullMessage(int index, long seed) {
      Linkage linked = Linkage.cells.get(19);
      if (linked == null) {
         try {
            linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(19, null, error);
         }
      }
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Message prefix for a child that is not a ChatMessage in editChildren; cell 20.
    */
   private static String invalidChildMessage(int index, long seed) {
      Linkage linked = Linkage.cells.get(20);
      if (linked == null) {
         try {
            linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(20, null, error);
         }
      }
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Suffix appended to the color string before parsing in editColor; cell 21.
    */
   private static String colorSuffix(int index, long seed) {
      Linkage linked = Linkage.cells.get(21);
      if (linked == null) {
         try {
            linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(21, null, error);
         }
      }
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Message prefix for a non-component argument in sendComponent; cell 22.
    */
   private static String invalidComponentMessage(int index, long seed) {
      Linkage linked = Linkage.cells.get(22);
      if (linked == null) {
         try {
            linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(22, null, error);
         }
      }
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Message for a null hover action in editHoverEvent; cell 23.
    */
   private static String hoverActionNullMessage(int index, long seed) {
      Linkage linked = Linkage.cells.get(23);
      if (linked == null) {
         try {
            linked = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(23, null, error);
         }
      }
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Message for null hover components in editHoverEvent; cell 24.
    */
   private static String hoverComponentsNullMessage(int index, long seed) {
      Linkage linked = Linkage.cells.get(24);
      if (linked == null) {
         try {
            linked = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(24, null, error);
         }
      }
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Message for a null suggestion in editSuggest; cell 25, the last of the 26 cells.
    */
   private static String suggestNullMessage(int index, long seed) {
      Linkage linked = Linkage.cells.get(25);
      if (linked == null) {
         try {
            linked = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(25, null, error);
         }
      }
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   // Holds each linked call site (or its linkage failure) once per cell.
   private static final class Linkage {
      /**
       * One slot for each of the 26 cells used above: cell 1 holds the bootstrap handle and each
       * other cell holds one string accessor's call site.
       */
      static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(26);
      /**
       * Exactly one of value and error is meant to be set: value on success, error when linking
       * failed.
       */
      final Object value;
      final LinkageError error;

      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet stores only into an empty cell, and the cell is read back afterwards, so a
       * caller that loses a race returns the winner's Linkage rather than its own.
       */
      static Linkage keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new Linkage(value, error));
         return cells.get(cell);
      }

      /**
       * A stored error is thrown on every call, so a failed link is not retried and fails the same
       * way each time.
       */
      Object get() {
         if (error != null) {
            throw error;
         }
         return value;
      }

      /**
       * Calls the bootstrap with (lookup, name, type) and accepts the result only if it is a
       * CallSite whose target type equals the requested type in arguments[2]. Errors pass through
       * unchanged; any other throwable is wrapped in BootstrapMethodError.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            }
            if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            }
            return made;
         } catch (Error error) {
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
            return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Maps a reflective exception to the LinkageError subtype for the same kind of failure:
       * IllegalAccessException to IllegalAccessError, NoSuchMethodException to NoSuchMethodError,
       * NoSuchFieldException to NoSuchFieldError, anything else to IncompatibleClassChangeError. A
       * cause that is already a LinkageError is returned as is.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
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
         // Keeps the deepest available reason as the cause: the exception's own cause if it has
         // one, otherwise the exception itself.
         error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
         return error;
      }

      /**
       * Same unchecked-cast throw as rethrow, used by the accessors so target failures keep their
       * original type.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T)thrown;
      }
   }
}

/*
 * Relays chat between servers over Bukkit plugin messaging. Outgoing public messages become one
 * JSON object holding the sender name, text, channel settings and message fragments, and that JSON
 * text is handed to the channel manager. Incoming messages on one plugin channel are read with
 * BinaryReader and routed by a leading type string. One type rebuilds the shared tag map; the
 * other rebuilds a LegacyChannel and a BungeePublicMessageEvent and dispatches the event through a
 * scheduled task. Nearly all channel names, type names and JSON keys come from a string table that
 * the static initializer builds in a fixed order: ints first, then encoded parts, then decrypted
 * strings.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.events.BungeePrivateMessageEvent;
import com.prisarel.chat.api.events.BungeePublicMessageEvent;
import com.prisarel.chat.api.events.LegacyPrivateMessageEvent;
import com.prisarel.chat.api.events.LegacyPublicMessageEvent;
import com.prisarel.chat.channel.LegacyChannel;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.entity.Player;
import org.bukkit.plugin.messaging.PluginMessageListener;

/**
 * Implements PluginMessageListener, so Bukkit delivers raw plugin-channel bytes to
 * onPluginMessageReceived. The same instance also builds outgoing messages, so sending and
 * receiving share one string table and one tag map.
 */
public class ChatEventConstants implements PluginMessageListener {
   /**
    * Plugin handle; received public-message events are scheduled through its runTask.
    */
   final LegacyChat chat;
   /**
    * Outgoing transport: sendPublicMessage passes its serialized JSON to sendDefault on this
    * manager.
    */
   final LegacyChannelManager bridge;
   /**
    * Tag name to NamedValue, cleared and refilled by handleTagSync. Being a ConcurrentHashMap, it
    * can be iterated through getTags during a sync without ConcurrentModificationException, though
    * a reader may see a partly rebuilt map.
    */
   final Map<String, NamedValue> tags = new ConcurrentHashMap<>();
   /**
    * Pieces split from the source file name. Entries 0 to 31 are used in pairs of encoded text and
    * salt for string table entries 0 to 15; the field is then set to null.
    */
   static String[] encodedParts;
   /**
    * 98 decrypted strings used as the plugin channel, message types, JSON keys and log messages.
    * An entry is null if its decryption threw.
    */
   static String[] stringConstants;
   /**
    * 107 small ints computed at class load. They supply the number written first by
    * sendPublicMessage, the bytes of the algorithm names and the offsets used in decryptUpper.
    */
   static int[] intConstants;

   static {
      // The order matters. initStringConstants reads encodedParts outside any try, so running it
      // before initEncodedParts fails class initialization. Both decrypt methods read intConstants
      // inside their try, so without the ints every entry would silently become null.
      initIntConstants();
      initEncodedParts();
      initStringConstants();
   }

   /**
    * Only stores the collaborators; the static tables already exist by the time any instance is
    * built.
    */
   public ChatEventConstants(LegacyChat nchat, LegacyChannelManager bridge) {
      this.chat = nchat;
      this.bridge = bridge;
   }

   /**
    * Builds one JSON object per public message and sends its text as a single argument through the
    * bridge. The local flag passes through unchanged, and the receiver reads it back with
    * getBoolean.
    */
   public void sendPublicMessage(LegacyPublicMessageEvent event, MessageFragment[] fragments, boolean local) {
      JSONObject data = new JSONObject();
      // The first field is the number from intConstants[0]. handleBungeePublicMessage reads an int
      // version and acts only when it is 0.
      data.put(stringConstants[60], intConstants[0]);
      // Only the sender's name travels, so the receiver gets a plain string and has no Player
      // object.
      data.put(stringConstants[61], event.getSender().getName());
      data.put(stringConstants[62], event.getMessage());
      data.put(stringConstants[63], local);
      // The channel is read once and used both for the top-level server list and for the full
      // settings array below.
      LegacyChannel channel = event.getChannel();
      String[] servers = channel.getBungeecordServers();
      // An empty server list is left out entirely, so receivers see the key as absent rather than
      // as an empty array.
      if (servers.length > 0) {
         // org.json writes a Java array as a JSON array when serializing, so the String[] needs no
         // manual conversion.
         data.put(stringConstants[64], servers);
      }

      // Channel settings go as an array of small key/value objects. The receiver loops over the
      // array and matches each entry by name, so entry order does not matter.
      JSONArray channelJson = this.channelToJson(channel);
      data.put(stringConstants[65], channelJson);
      // One entry per fragment, in input order. An empty fragments array still produces and sends
      // an empty JSON array.
      JSONArray fragmentsJson = this.fragmentsToJson(fragments);
      data.put(stringConstants[66], fragmentsJson);
      // The whole message is a single string from JSONObject.toString; the receiving side parses
      // it back with new JSONObject.
      this.bridge.sendDefault(stringConstants[67], stringConstants[68], new String[]{data.toString()});
   }

   public void sendPrivateMessage(LegacyPrivateMessageEvent event, String viaServer, String server, String extra) {
   }

   public void handleBungeePrivateMessage(BungeePrivateMessageEvent event, MessageFragment[] fragments) {
   }

   /**
    * Delegates each fragment to addFragmentEntry in order, so the JSON array index equals the
    * fragment's position in the input.
    */
   private JSONArray fragmentsToJson(MessageFragment[] fragments) {
      JSONArray array = new JSONArray();

      for (MessageFragment fragment : fragments) {
         this.addFragmentEntry(array, fragment);
      }

      return array;
   }

   /**
    * Each fragment becomes an object with its name and a nested component. The component holds the
    * text, at most one click value and an optional hover text.
    */
   private void addFragmentEntry(JSONArray array, MessageFragment fragment) {
      JSONObject entry = new JSONObject();
      entry.put(stringConstants[83], fragment.getName());
      JSONObject componentData = new JSONObject();
      FragmentContent content = fragment.getContent();
      componentData.put(stringConstants[84], content.getText());
      ClickEvent clickEvent = content.getClickEvent();
      if (clickEvent != null) {
         // The click value is wrapped in a TextComponent and read back with toPlainText before it
         // is stored.
         String clickValue = new TextComponent(clickEvent.getValue()).toPlainText();
         // Only OPEN_URL, OPEN_FILE and RUN_COMMAND are written, each under its own key. Any other
         // action, such as SUGGEST_COMMAND, adds no click data, and the fragment travels without a
         // click.
         switch (clickEvent.getAction()) {
            case OPEN_URL:
               componentData.put(stringConstants[85], clickValue);
               break;
            case OPEN_FILE:
               componentData.put(stringConstants[86], clickValue);
               break;
            case RUN_COMMAND:
               componentData.put(stringConstants[87], clickValue);
         }
      }

      HoverEvent hoverEvent = content.getHoverEvent();
      // Only SHOW_TEXT hovers are carried; other hover actions are dropped. The text comes from
      // ComponentTextUtil.hoverValue and is flattened the same way as click values.
      if (hoverEvent != null && hoverEvent.getAction() == HoverEvent.Action.SHOW_TEXT) {
         String hoverValue = new TextComponent(ComponentTextUtil.hoverValue(hoverEvent)).toPlainText();
         componentData.put(stringConstants[88], hoverValue);
      }

      entry.put(stringConstants[89], componentData);
      array.put(entry);
   }

   /**
    * Emits the channel settings in a fixed order as typed key/value entries. The string, double,
    * boolean and array helpers each take their two field names from their own pair of string-table
    * slots, so every value can be read back with the matching typed getter.
    */
   private JSONArray channelToJson(LegacyChannel channel) {
      JSONArray configArray = new JSONArray();
      this.addStringEntry(configArray, stringConstants[69], channel.getName());
      this.addStringEntry(configArray, stringConstants[70], channel.getCommand());
      this.addStringEntry(configArray, stringConstants[71], channel.getFormat());
      this.addStringEntry(configArray, stringConstants[72], channel.getPermission());
      this.addDoubleEntry(configArray, stringConstants[73], channel.getDistance());
      this.addDoubleEntry(configArray, stringConstants[74], channel.getMinBalance());
      this.addDoubleEntry(configArray, stringConstants[75], channel.getCostMessage());
      this.addDoubleEntry(configArray, stringConstants[76], channel.getDelayMessage());
      this.addBooleanEntry(configArray, stringConstants[77], channel.isShowCostMessage());
      this.addBooleanEntry(configArray, stringConstants[78], channel.isBungeecord());
      String[] allowedServers = channel.getBungeecordServers();
      // Like the top-level list, the allowed-servers entry is skipped when it is empty. A receiver
      // then keeps whatever a fresh LegacyChannel starts with for that property.
      if (allowedServers.length > 0) {
         this.addStringArrayEntry(configArray, stringConstants[79], allowedServers);
      }

      this.addBooleanEntry(configArray, stringConstants[80], channel.isMentionable());
      this.addBooleanEntry(configArray, stringConstants[81], channel.isDestaque());
      this.addBooleanEntry(configArray, stringConstants[82], channel.isLoggable());
      return configArray;
   }

   /**
    * With org.json, putting a null value removes the key, so a null channel string such as a
    * missing permission yields an entry that carries only its key.
    */
   private void addStringEntry(JSONArray array, String key, String value) {
      JSONObject entry = new JSONObject();
      entry.put(stringConstants[90], key);
      entry.put(stringConstants[91], value);
      array.put(entry);
   }

   /**
    * Doubles are stored as JSON numbers. org.json's put rejects NaN and infinite values with a
    * JSONException, which propagates out of sendPublicMessage.
    */
   private void addDoubleEntry(JSONArray array, String key, double value) {
      JSONObject entry = new JSONObject();
      entry.put(stringConstants[94], key);
      entry.put(stringConstants[95], value);
      array.put(entry);
   }

   /**
    * Booleans are stored as JSON true or false; the receiver reads them with getBoolean.
    */
   private void addBooleanEntry(JSONArray array, String key, boolean value) {
      JSONObject entry = new JSONObject();
      entry.put(stringConstants[92], key);
      entry.put(stringConstants[93], value);
      array.put(entry);
   }

   /**
    * The String[] is stored as it is; as at the top level, it serializes as a JSON array, which
    * the receiver copies element by element.
    */
   private void addStringArrayEntry(JSONArray array, String key, String[] values) {
      JSONObject entry = new JSONObject();
      entry.put(stringConstants[96], key);
      entry.put(stringConstants[97], values);
      array.put(entry);
   }

   /**
    * Entry point for incoming plugin messages. Anything not on the channel named by
    * stringConstants[0] is ignored, and so is an empty payload.
    */
   public void onPluginMessageReceived(String channel, Player player, byte[] data) {
      if (!channel.equals(stringConstants[0])) {
         return;
      }

      // try-with-resources closes the reader on every path, including the empty-payload return and
      // exceptions thrown by the handlers.
      try (BinaryReader reader = new BinaryReader(data)) {
         if (!reader.hasRemaining()) {
            return;
         }

         // The first UTF string selects the message type; the rest of the buffer is left for the
         // chosen handler to read.
         String type = reader.readUTF();
         byte action = -1;
         // The switch matches on hashCode first and then confirms with equals, so a different
         // string whose hash collides still leaves action at -1.
         switch (type.hashCode()) {
            case 104639686:
               if (type.equals(stringConstants[2])) {
                  action = 1;
               }
               break;
            case 1478439540:
               if (type.equals(stringConstants[1])) {
                  action = 0;
               }
         }

         // Unknown types keep action at -1, match no case and are dropped without logging.
         switch (action) {
            case 0:
               this.handleTagSync(reader);
               break;
            case 1:
               this.handleBungeePublicMessage(reader);
         }
      }
   }

   /**
    * Reads one UTF string as JSON and, for version 0, rebuilds the sender, text, origin server,
    * locality and channel settings into a BungeePublicMessageEvent. A missing or unconvertible
    * required key throws JSONException, which is logged, and the whole message is dropped; other
    * exception types propagate.
    */
   private void handleBungeePublicMessage(BinaryReader reader) {
      if (reader.hasRemaining()) {
         String payload = reader.readUTF();

         try {
            JSONObject jsonObject = new JSONObject(payload);
            // A payload without the version field counts as version 0. Any other value matches no
            // case, so that message is ignored without a log entry.
            int version = 0;
            if (jsonObject.has(stringConstants[9])) {
               version = jsonObject.getInt(stringConstants[10]);
            }

            switch (version) {
               case 0: {
                  // Sender, message, origin server, locality and the channel array are all
                  // required; the first one missing aborts the message.
                  String sender = jsonObject.getString(stringConstants[11]);
                  String message = jsonObject.getString(stringConstants[12]);
                  String originServer = jsonObject.getString(stringConstants[13]);
                  boolean local = jsonObject.getBoolean(stringConstants[14]);
                  JSONArray channelArray = jsonObject.getJSONArray(stringConstants[15]);
                  // A fresh LegacyChannel is filled only from the entries present. Properties
                  // missing from the array keep the values a new LegacyChannel starts with.
                  LegacyChannel channelMeta = new LegacyChannel();

                  for (int i = 0; i < channelArray.length(); i++) {
                     JSONObject propertyObject = channelArray.getJSONObject(i);
                     String property = propertyObject.getString(stringConstants[16]);
                     // -1 marks an unknown property name. It matches no case in the next switch,
                     // so extra properties from a sender are skipped instead of failing the
                     // message.
                     byte propertyIndex = -1;
                     // Same hash-then-equals match as the message type. The resulting index, 0 to
                     // 13, picks the typed getter and setter in the switch below.
                     switch (property.hashCode()) {
                        case -1942917722:
                           if (property.equals(stringConstants[27])) {
                              propertyIndex = 10;
                           }
                           break;
                        case -1306872572:
                           if (property.equals(stringConstants[24])) {
                              propertyIndex = 7;
                           }
                           break;
                        case -1268779017:
                           if (property.equals(stringConstants[19])) {
                              propertyIndex = 2;
                           }
                           break;
                        case -988217302:
                           if (property.equals(stringConstants[22])) {
                              propertyIndex = 5;
                           }
                           break;
                        case -919406726:
                           if (property.equals(stringConstants[23])) {
                              propertyIndex = 6;
                           }
                           break;
                        case -517618225:
                           if (property.equals(stringConstants[20])) {
                              propertyIndex = 3;
                           }
                           break;
                        case -455175030:
                           if (property.equals(stringConstants[26])) {
                              propertyIndex = 9;
                           }
                           break;
                        case 3373707:
                           if (property.equals(stringConstants[17])) {
                              propertyIndex = 0;
                           }
                           break;
                        case 64859716:
                           if (property.equals(stringConstants[28])) {
                              propertyIndex = 11;
                           }
                           break;
                        case 288459765:
                           if (property.equals(stringConstants[21])) {
                              propertyIndex = 4;
                           }
                           break;
                        case 950394699:
                           if (property.equals(stringConstants[18])) {
                              propertyIndex = 1;
                           }
                           break;
                        case 1033415778:
                           if (property.equals(stringConstants[29])) {
                              propertyIndex = 12;
                           }
                           break;
                        case 1252717629:
                           if (property.equals(stringConstants[25])) {
                              propertyIndex = 8;
                           }
                           break;
                        case 2020528509:
                           if (property.equals(stringConstants[30])) {
                              propertyIndex = 13;
                           }
                     }

                     // Each index reads its value with the getter for the expected type. A value
                     // that getter cannot convert throws JSONException and drops the whole
                     // message, including entries already applied.
                     switch (propertyIndex) {
                        case 0:
                           channelMeta.setName(propertyObject.getString(stringConstants[31]));
                           break;
                        case 1:
                           channelMeta.setCommand(propertyObject.getString(stringConstants[32]));
                           break;
                        case 2:
                           channelMeta.setFormat(propertyObject.getString(stringConstants[33]));
                           break;
                        case 3:
                           channelMeta.setPermission(propertyObject.getString(stringConstants[34]));
                           break;
                        case 4:
                           channelMeta.setDistance(propertyObject.getDouble(stringConstants[35]));
                           break;
                        case 5:
                           channelMeta.setMinBalance(propertyObject.getDouble(stringConstants[36]));
                           break;
                        case 6:
                           channelMeta.setCostMessage(propertyObject.getDouble(stringConstants[37]));
                           break;
                        case 7:
                           channelMeta.setDelayMessage(propertyObject.getDouble(stringConstants[38]));
                           break;
                        case 8:
                           channelMeta.setShowCostMessage(propertyObject.getBoolean(stringConstants[39]));
                           break;
                        case 9:
                           channelMeta.setBungeecord(propertyObject.getBoolean(stringConstants[40]));
                           break;
                        case 10:
                           // The server list is copied into a new String[] of the same length, so
                           // an empty JSON array gives an empty server list.
                           JSONArray serverArray = propertyObject.getJSONArray(stringConstants[41]);
                           String[] serverNames = new String[serverArray.length()];

                           for (int j = 0; j < serverNames.length; j++) {
                              serverNames[j] = serverArray.getString(j);
                           }

                           channelMeta.setBungeecordServers(serverNames);
                           break;
                        case 11:
                           channelMeta.setMentionable(propertyObject.getBoolean(stringConstants[42]));
                           break;
                        case 12:
                           channelMeta.setDestaque(propertyObject.getBoolean(stringConstants[43]));
                           break;
                        case 13:
                           channelMeta.setLoggable(propertyObject.getBoolean(stringConstants[44]));
                     }
                  }

                  // The event is created before any tags are attached. The tags array is required
                  // even when empty, because getJSONArray throws if it is absent.
                  BungeePublicMessageEvent event = new BungeePublicMessageEvent(sender, message, originServer, channelMeta, local);
                  JSONArray tagsArray = jsonObject.getJSONArray(stringConstants[45]);

                  for (int i = 0; i < tagsArray.length(); i++) {
                     Object[] parsedTag = this.parseTag(tagsArray.getJSONObject(i));
                     // parseTag returns null for a tag whose value lacks the text field; such tags
                     // are skipped without failing the message.
                     if (parsedTag == null) {
                        continue;
                     }

                     event.setTag((String)parsedTag[0], (FragmentValue)parsedTag[1]);
                  }

                  // The origin-server tag is set last, after every tag from the payload.
                  event.setTag(stringConstants[46], originServer);
                  // The event is fully built before the lambda captures it, and dispatchEvent runs
                  // inside the task that chat.runTask schedules with the flag true.
                  this.chat.runTask(true, () -> this.dispatchEvent(event));
                  break;
               }
            }
         } catch (JSONException e) {
            // Logged with a fixed message from the string table. When parsing fails partway, no
            // event is dispatched.
            LegacyChatMessenger.logException(stringConstants[47], e);
         }
      }
   }

   /**
    * Called from the task scheduled in handleBungeePublicMessage; hands the plugin to the event's
    * notify.
    */
   private void dispatchEvent(BungeePublicMessageEvent event) {
      event.notify(this.chat);
   }

   /**
    * Reads the tag array keyed by the lowercased enum name of type, so a constant named FOO_BAR
    * would use the key foo_bar. Each parsed tag is set on the event scoped to that type, and tags
    * that parseTag rejects are skipped.
    */
   private void dispatchTypeHandlers(LegacyPrivateMessageEvent.Type type, JSONObject data, BungeePrivateMessageEvent event) {
      // A missing array throws JSONException straight to the caller; there is no catch here.
      JSONArray tags = data.getJSONArray(type.name().toLowerCase());

      for (int i = 0; i < tags.length(); i++) {
         Object[] parsedTag = this.parseTag(tags.getJSONObject(i));
         if (parsedTag == null) {
            continue;
         }

         event.setTag((String)parsedTag[0], (FragmentValue)parsedTag[1], type);
      }
   }

   /**
    * Turns one raw tag object into a two-element array of name and FragmentValue, or returns null
    * when the value object has no text field. Click data follows a fixed priority of URL, then run
    * command, then suggest command, so only the first key present is applied; hover text is
    * handled separately.
    */
   @Nullable
   private Object[] parseTag(JSONObject rawTag) {
      // The name and the value object are required: a tag missing either one throws JSONException
      // instead of returning null.
      String name = rawTag.getString(stringConstants[48]);
      JSONObject valueObject = rawTag.getJSONObject(stringConstants[49]);
      if (!valueObject.has(stringConstants[50])) {
         return null;
      }

      String text = valueObject.getString(stringConstants[51]);
      FragmentValue fragment = new FragmentValue(text);
      // The else-if chain means that a tag carrying both a URL and a command keeps only the URL.
      if (valueObject.has(stringConstants[52])) {
         fragment.setUrl(valueObject.getString(stringConstants[53]));
      } else if (valueObject.has(stringConstants[54])) {
         fragment.setRunCommand(valueObject.getString(stringConstants[55]));
      } else if (valueObject.has(stringConstants[56])) {
         fragment.setSuggestCommand(valueObject.getString(stringConstants[57]));
      }

      if (valueObject.has(stringConstants[58])) {
         fragment.setHoverText(valueObject.getString(stringConstants[59]));
      }

      // The second element is whatever applyComponents returns; both callers cast it to
      // FragmentValue.
      return new Object[]{name, fragment.applyComponents()};
   }

   /**
    * Replaces the shared tag map with the entries from one sync message. Any JSONException is
    * logged and the rest of the payload is ignored.
    */
   private void handleTagSync(BinaryReader reader) {
      if (reader.hasRemaining()) {
         String payload = reader.readUTF();

         try {
            JSONObject jsonObject = new JSONObject(payload);
            // The tags array is looked up before the map is cleared, so a payload without it
            // leaves the previous tags in place.
            JSONArray tagsArray = jsonObject.getJSONArray(stringConstants[3]);
            // From here on, a failure partway through the loop leaves the map holding only the
            // entries added before the failure.
            this.tags.clear();

            for (int i = 0; i < tagsArray.length(); i++) {
               JSONObject entry = tagsArray.getJSONObject(i);
               // Entries that carry either of two flag keys are skipped and never enter the map.
               if (entry.has(stringConstants[4])) {
                  continue;
               }

               if (entry.has(stringConstants[5])) {
                  continue;
               }

               // Both name and format are required; a missing one throws and ends the sync at that
               // entry.
               String name = entry.getString(stringConstants[6]);
               String format = entry.getString(stringConstants[7]);
               // The map is keyed by name, so a later entry with the same name replaces an earlier
               // one.
               this.tags.put(name, new NamedValue(name, format));
            }
         } catch (JSONException e) {
            LegacyChatMessenger.logException(stringConstants[8], e);
         }
      }
   }

   /**
    * Returns the live map, not a copy. Callers see every later sync, including the moment it is
    * cleared.
    */
   public Map<String, NamedValue> getTags() {
      return this.tags;
   }

   // DES-decrypts a string table entry; the key mixes in the caller's class name and the entry length.
   public static String decryptLower(String encoded, String salt, long key) {
      try {
         // Stack index 0 is getStackTrace and 1 is this method, so index 2 is the caller. The
         // unmasking key therefore depends on where the call is made: moving a call into another
         // class, or behind a helper method, changes the class name and the result.
         StackTraceElement caller = Thread.currentThread().getStackTrace()[2];
         String callerClass = caller.getClassName();
         long originalKey = key;
         // Gives 0 to 4; a 12-character input, for example, gives 2, which is added to the
         // caller's class-name hash before the XOR with key.
         int lengthMod = encoded.length() % 5;
         String classPart = callerClass != null ? callerClass : "";
         key = key ^ (lengthMod + classPart.hashCode());
         char[] out = new char[encoded.length()];
         int sequenceNumber = -1;

         // Each char is XORed with its position and with key, and the char cast keeps only the low
         // 16 bits. The char at position 3, for example, becomes c ^ 3 ^ (low 16 bits of key).
         for (char c : encoded.toCharArray()) {
            sequenceNumber++;
            out[sequenceNumber] = (char)(c ^ sequenceNumber ^ key);
         }

         Charset charset = StandardCharsets.UTF_8;
         // The unmasked chars form Base64 text, which is decoded and decrypted below.
         String objectName = new String(out);
         // Both algorithm names are built from intConstants bytes at run time; decryptUpper builds
         // the same digest name from the same three entries.
         String keyAlgorithm = new String(new byte[]{(byte)intConstants[78], (byte)intConstants[69], (byte)intConstants[54]}, charset);
         String cipherTransformation = new String(new byte[]{(byte)intConstants[69], (byte)intConstants[70], (byte)intConstants[84]}, charset);
         // Key material is the digest of the original key's decimal text joined with the salt, cut
         // to its first 8 bytes. long + String concatenates, so key -5 with salt ab gives -5ab.
         // The XORed key above is used only for unmasking.
         SecretKeySpec keySpec = new SecretKeySpec(
            Arrays.copyOf(MessageDigest.getInstance(keyAlgorithm).digest(String.valueOf(originalKey + salt).getBytes(charset)), 8), cipherTransformation
         );
         Cipher cipher = Cipher.getInstance(cipherTransformation);
         // intConstants[3] supplies the opmode argument to init.
         cipher.init(intConstants[3], keySpec);
         // Base64-decodes, decrypts and reads the bytes as UTF-8. Any exception, such as invalid
         // Base64 after unmasking with a different caller class, is printed and yields null, so a
         // bad entry becomes null rather than failing class loading.
         return new String(cipher.doFinal(Base64.getDecoder().decode(objectName.getBytes(charset))), charset);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   // Blowfish-decrypts a string table entry; trailing digits give the offset where the payload starts.
   public static String decryptUpper(String encoded, String salt, long key) {
      try {
         // Unlike decryptLower, the key ignores the caller and the input length, and the full
         // digest is used as key material rather than its first 8 bytes.
         String keyAlgorithm = new String(
            new byte[]{(byte)intConstants[78], (byte)intConstants[69], (byte)intConstants[54]},
            StandardCharsets.UTF_8
         );
         // The cipher name is assembled from eight intConstants bytes.
         String cipherTransformation = new String(
            new byte[]{
               (byte)intConstants[67], (byte)intConstants[105], (byte)intConstants[106], (byte)intConstants[101],
               (byte)intConstants[102], (byte)intConstants[100], (byte)intConstants[103], (byte)intConstants[104]
            },
            StandardCharsets.UTF_8
         );
         SecretKeySpec keySpec = new SecretKeySpec(
            MessageDigest.getInstance(keyAlgorithm).digest(String.valueOf(key + salt).getBytes(StandardCharsets.UTF_8)), cipherTransformation
         );
         Cipher cipher = Cipher.getInstance(cipherTransformation);
         cipher.init(intConstants[3], keySpec);
         int endIndex = encoded.length();
         char[] digitChars = new char[]{(char)intConstants[51], (char)intConstants[58]};
         int delimiter = intConstants[56];
         // Compares one character of encoded, found by an index built from intConstants[1],
         // against a value computed from intConstants. The result chooses cutLength, the number of
         // trailing characters that hold a start offset.
         boolean traditionalDetection = encoded.charAt(endIndex + endIndex * intConstants[1])
            == (char)(intConstants[61] / (Integer.parseInt(new String(digitChars)) + intConstants[2]) * intConstants[11] + intConstants[10])
               + delimiter;
         int cutLength = traditionalDetection ? intConstants[3] : intConstants[3] - intConstants[2];
         // The last cutLength characters are parsed as a decimal offset. With cutLength 2 and a
         // trailer of 17, for example, the text from index 17 onward is kept.
         String delimitedContent = encoded.substring(encoded.length() - cutLength);
         int metadataEnd = Integer.parseInt(delimitedContent);
         delimitedContent = encoded.substring(metadataEnd);
         // Drops the first character of that slice and its final cutLength characters, leaving the
         // Base64 body. A non-numeric trailer throws NumberFormatException, which the catch turns
         // into null.
         String actualEncoded = delimitedContent.substring(1, delimitedContent.length() - (traditionalDetection ? cutLength : cutLength));
         byte[] data = Base64.getDecoder().decode(actualEncoded.getBytes(StandardCharsets.UTF_8));
         return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   /**
    * Fills 107 ints from constant XOR and arithmetic expressions, plus a few entries built from
    * the lengths of strings returned by helper calls. Binary + and - bind tighter than ^, so a + b
    * - c + d ^ e + f - g + h means (a + b - c + d) ^ (e + f - g + h); 1 + 2 ^ 3 + 4, for example,
    * is 3 ^ 7.
    */
   static void initIntConstants() {
      intConstants = new int[107];
      intConstants[0] = (0xdf ^ 0x85) & ~(0x9f ^ 0xc5);
      // The minus sign makes this entry the negated length of the helper's result; decryptUpper
      // multiplies by it when computing an index into encoded.
      intConstants[1] = -ByteStringDecoder.decodeOffset949("", (byte)72, 68).length();
      intConstants[2] = LegacyStringDecoder6.decodeShiftCjk949("", (byte)72, 69).length();
      intConstants[3] = LegacyChatStringDecoder.decodeShift949("", (byte)72, 69).length();
      intConstants[4] = StringDecoder15.decodeHigh("", (byte)72, 70).length();
      intConstants[5] = 1 ^ 5;
      intConstants[6] = 0xde ^ 0xa5 ^ (0x7c ^ 2);
      intConstants[7] = 100 + 103 - 174 + 110 ^ 7 + 88 - 68 + 114;
      intConstants[8] = 0x7b ^ 6 ^ (0xf2 ^ 0x88);
      intConstants[9] = 0x16 ^ 0x79 ^ (0x5e ^ 0x39);
      intConstants[10] = 0xaf ^ 0xa9 ^ (0xb0 ^ 0xbf);
      intConstants[11] = 0xa2 ^ 0xa8;
      intConstants[12] = 0x10 ^ 0x1b;
      intConstants[13] = 0xd6 ^ 0xb6 ^ (2 ^ 0x6e);
      intConstants[14] = 5 ^ 0x21 ^ (0xab ^ 0x82);
      intConstants[15] = 9 ^ 7;
      intConstants[16] = 38 + 132 - 144 + 161 ^ 27 + 32 - 14 + 135;
      intConstants[17] = 0xab ^ 0xbb;
      intConstants[18] = 0x45 ^ 0x54;
      intConstants[19] = 0x10 ^ 2;
      intConstants[20] = 0x3e ^ 0x2d;
      intConstants[21] = 0x48 ^ 0x5c;
      intConstants[22] = 0x37 ^ 7 ^ (0x34 ^ 0x11);
      intConstants[23] = 0x48 ^ 0x6f ^ (0xf2 ^ 0xc3);
      intConstants[24] = 156 + 110 - 158 + 67 ^ 89 + 5 - 6 + 96;
      intConstants[25] = 0xb4 ^ 0xac;
      intConstants[26] = 111 + 30 - 42 + 69 ^ 100 + 99 - 196 + 174;
      intConstants[27] = 0xb8 ^ 0xa2;
      intConstants[28] = 0x3f ^ 0x24;
      intConstants[29] = 25 + 53 - 13 + 67 ^ 31 + 28 - -3 + 90;
      intConstants[30] = 0xdc ^ 0xc1;
      intConstants[31] = 0x38 ^ 0x26;
      intConstants[32] = 0x74 ^ 0x6b;
      intConstants[33] = 145 + 29 - 170 + 171 ^ 43 + 135 - 116 + 81;
      intConstants[34] = 0x27 ^ 6;
      intConstants[35] = 0x5d ^ 0x7f;
      intConstants[36] = 183 + 34 - 144 + 152 ^ 162 + 179 - 259 + 112;
      intConstants[37] = 0x1a ^ 0x66 ^ (0x48 ^ 0x10);
      intConstants[38] = 0x2f ^ 0xa;
      intConstants[39] = 0xe5 ^ 0xc3;
      intConstants[40] = 0xa7 ^ 0xb8 ^ (0x36 ^ 0xe);
      intConstants[41] = 0xd9 ^ 0x9c ^ (0x24 ^ 0x49);
      intConstants[42] = 0x92 ^ 0xbb;
      intConstants[43] = 0x37 ^ 0x1d;
      intConstants[44] = 0x5c ^ 0x77;
      intConstants[45] = 0x74 ^ 9 ^ (0x32 ^ 0x63);
      intConstants[46] = 0xd ^ 0x20;
      intConstants[47] = 0x94 ^ 0xba;
      intConstants[48] = 0x30 ^ 0x1f;
      intConstants[49] = 0xf ^ 0x31 ^ (0xcc ^ 0xc2);
      intConstants[50] = 0xb4 ^ 0x85;
      intConstants[51] = 5 + 174 - 20 + 21 ^ 23 + 132 - 129 + 108;
      intConstants[52] = 0x6b ^ 0x7e ^ (0x74 ^ 0x52);
      intConstants[53] = 0xb8 ^ 0x8c;
      intConstants[54] = 0x66 ^ 0x26 ^ (3 ^ 0x76);
      intConstants[55] = 0x99 ^ 0xaf;
      intConstants[56] = 0x9a ^ 0xad;
      intConstants[57] = 0x1d ^ 0x65 ^ (0x6a ^ 0x2a);
      intConstants[58] = 0x3f ^ 6;
      intConstants[59] = 0x82 ^ 0xb8;
      intConstants[60] = 0x3b ^ 0;
      intConstants[61] = 0x61 ^ 0x5d;
      intConstants[62] = 92 + 137 - 125 + 37 ^ 139 + 133 - 224 + 128;
      intConstants[63] = 0xb1 ^ 0xba ^ (0xf7 ^ 0xc2);
      intConstants[64] = 0x5a ^ 0x65;
      intConstants[65] = 0x29 ^ 0x69;
      intConstants[66] = 0x39 ^ 0x78;
      // & binds tighter than ^, so this is ((9 ^ 0x49) & ~(0x80 ^ 0xc0)) ^ (0x46 ^ 4).
      intConstants[67] = (9 ^ 0x49) & ~(0x80 ^ 0xc0) ^ (0x46 ^ 4);
      intConstants[68] = 0x4d ^ 0xe;
      intConstants[69] = 0x61 ^ 0x2b ^ (0x40 ^ 0x4e);
      intConstants[70] = 45 + 81 - 36 + 38 ^ 126 + 137 - 200 + 134;
      intConstants[71] = 0x45 ^ 3;
      intConstants[72] = 0xce ^ 0x89;
      // XORs a helper-derived length with a constant, so this entry also depends on the helper's
      // output; entry 93 is built the same way.
      intConstants[73] = LegacyStringDecoder.decodeMid("", (byte)72, 69).length() ^ (0xe5 ^ 0xac);
      intConstants[74] = 0x14 ^ 0x5d;
      intConstants[75] = 164 + 237 - 361 + 211 ^ 160 + 74 - 183 + 126;
      intConstants[76] = 0x44 ^ 0xf;
      intConstants[77] = 0x76 ^ 0x3a;
      intConstants[78] = 0x4e ^ 0x73 ^ (0x1e ^ 0x6e);
      intConstants[79] = 0x11 ^ 0x5f;
      intConstants[80] = 0xfa ^ 0xb5;
      intConstants[81] = 0x47 ^ 0x17;
      intConstants[82] = 0x60 ^ 0x31;
      intConstants[83] = 0xb5 ^ 0xc2 ^ (0x3a ^ 0x1f);
      intConstants[84] = 0x7b ^ 0x28;
      intConstants[85] = 0x77 ^ 0x3b ^ (0x5e ^ 0x46);
      intConstants[86] = 0x7b ^ 0x70 ^ (0xfa ^ 0xa4);
      intConstants[87] = 0xf9 ^ 0xaf;
      intConstants[88] = 0x26 ^ 0x71;
      intConstants[89] = 0x21 ^ 0x79;
      intConstants[90] = 0x11 ^ 0x48;
      intConstants[91] = 127 + 112 - 183 + 176 ^ 173 + 141 - 163 + 27;
      intConstants[92] = 0x72 ^ 0x29;
      intConstants[93] = LegacyStringDecoder.decodeMidAlt("", (byte)72, 68).length() ^ (0x19 ^ 0x44);
      intConstants[94] = 2 ^ 0x51 ^ (0xca ^ 0xc4);
      intConstants[95] = 0xb ^ 0x4f ^ (0x2c ^ 0x36);
      intConstants[96] = 0x5d ^ 2;
      intConstants[97] = 0x2d ^ 0xc ^ (0xc1 ^ 0x80);
      intConstants[98] = 0xd2 ^ 0x9f ^ (0x74 ^ 0x58);
      intConstants[99] = 0xe0 ^ 0xc1 ^ (0x73 ^ 0x30);
      intConstants[100] = 0x79 ^ 0x25 ^ (0x43 ^ 0x76);
      intConstants[101] = 0x4d ^ 0x3a;
      intConstants[102] = 121 + 140 - 159 + 128 ^ 14 + 91 - 104 + 127;
      intConstants[103] = 112 + 2 - -64 + 74 ^ 35 + 45 - -44 + 19;
      intConstants[104] = 9 ^ 0x61;
      intConstants[105] = 200 + 132 - 104 + 14 ^ 130 + 64 - 84 + 48;
      intConstants[106] = 0xf5 ^ 0x9a;
   }

   /**
    * Fills 98 entries, each from an encoded text, a salt and a fixed long key, and each through
    * one of the two decrypt methods. Because decryptLower keys on its caller's class name, these
    * calls must stay directly in this class.
    */
   static void initStringConstants() {
      stringConstants = new String[98];
      stringConstants[0] = decryptLower(encodedParts[0], encodedParts[1], -8050376503872782073L);
      stringConstants[1] = decryptUpper(encodedParts[2], encodedParts[3], 440016642836447942L);
      stringConstants[2] = decryptUpper(encodedParts[4], encodedParts[5], -7118986238142586286L);
      stringConstants[3] = decryptUpper(encodedParts[6], encodedParts[7], 7702575373342504423L);
      stringConstants[4] = decryptLower(encodedParts[8], encodedParts[9], -1335663626731013088L);
      stringConstants[5] = decryptLower(encodedParts[10], encodedParts[11], -5622712007799736422L);
      stringConstants[6] = decryptUpper(encodedParts[12], encodedParts[13], -6839039729496603884L);
      stringConstants[7] = decryptLower(encodedParts[14], encodedParts[15], 8768003585798573058L);
      stringConstants[8] = decryptUpper(encodedParts[16], encodedParts[17], 3036816307633341641L);
      stringConstants[9] = decryptLower(encodedParts[18], encodedParts[19], -1947660110576753504L);
      stringConstants[10] = decryptUpper(encodedParts[20], encodedParts[21], -2020033416997908563L);
      stringConstants[11] = decryptLower(encodedParts[22], encodedParts[23], 8858470812517441935L);
      stringConstants[12] = decryptUpper(encodedParts[24], encodedParts[25], 2106859953902821128L);
      stringConstants[13] = decryptUpper(encodedParts[26], encodedParts[27], -3544099115161720889L);
      stringConstants[14] = decryptUpper(encodedParts[28], encodedParts[29], 3697187873196960872L);
      stringConstants[15] = decryptUpper(encodedParts[30], encodedParts[31], 4378968232019131807L);
      // From entry 16 on, both the text and the salt come from helper calls rather than
      // encodedParts, so only the first 32 parts are ever read.
      stringConstants[16] = decryptLower(LegacyStringDecoder.decodeHighAlt("", (byte)88, 71), StringDecoder11.decodeShiftIndexed1212("", (byte)88, 71), -4279122839142919040L);
      stringConstants[17] = decryptUpper(StringDecoder18.unshiftChars127("", (byte)88, 67), StringDecoder16.decodeShift1212("", (byte)88, 71), -4686157473800002017L);
      stringConstants[18] = decryptLower(ByteStringDecoder.decodeOffset127("", (byte)88, 65), StringDecoderE.unshiftBy1212("", (byte)88, 71), 5304467940562963918L);
      stringConstants[19] = decryptUpper(StringDecoder18.unshiftChars949("", (byte)88, 68), LegacyStringDecoder6.decodeShift127("", (byte)88, 67), 509923668283267518L);
      stringConstants[20] = decryptUpper(StringDecoder20.decodeOffset1212("", (byte)88, 71), StringDecoder18.unshiftChars1212("", (byte)88, 70), 8486126011900158046L);
      stringConstants[21] = decryptLower(LegacyStringDecoder.decodeHigh("", (byte)88, 70), LegacyStringDecoder6.decodeShift1212("", (byte)88, 70), 7339240891839542814L);
      stringConstants[22] = decryptUpper(StringDecoder13.decodeShiftLow("", (byte)88, 67), StringDecoder14.unshiftChars1212("", (byte)88, 71), 9185662089592846888L);
      stringConstants[23] = decryptLower(LegacyStringDecoder3.decodeShift949("", (byte)88, 68), LegacyChatStringDecoder.decodeShift127("", (byte)88, 67), 9221057964889684712L);
      stringConstants[24] = decryptLower(StringShiftDecoder2.decodeOffset127Alt("", (byte)88, 67), StringDecoder16.decodeShift127Alt("", (byte)88, 65), -87075992094511891L);
      stringConstants[25] = decryptLower(StringDecoder82.decodeHighAlt("", (byte)88, 70), StringDecoder15.decodeMid("", (byte)88, 69), -7154271604629315303L);
      stringConstants[26] = decryptUpper(StringDecoderB.decodeMid("", (byte)88, 69), TextDecoder.shiftBack("", (byte)88, 67), -4228223854834904063L);
      stringConstants[27] = decryptLower(LegacyStringDecoder3.decodeShift127Alt("", (byte)88, 65), StringDecoder13.decodeShift949("", (byte)88, 68), -7937305595825624368L);
      stringConstants[28] = decryptLower(StringDecoder82.decodeHighAlt("", (byte)88, 70), LegacyStringDecoder6.decodeShift127("", (byte)88, 67), -9184846663722516795L);
      stringConstants[29] = decryptUpper(StringDecoder14.unshiftCharsAlt1212("", (byte)88, 70), CharStringDecoder.decodeMid("", (byte)88, 69), -5599404906749667780L);
      stringConstants[30] = decryptLower(StringDecoder13.decodeShift949("", (byte)88, 68), StringShiftDecoder2.decodeOffset949("", (byte)88, 69), -4602518680570883227L);
      stringConstants[31] = decryptUpper(ByteCountProbe.probeHigh("", (byte)88, 70), StringDecoder7.decodeWideAlt("", (byte)88, 70), 1214377292672717342L);
      stringConstants[32] = decryptUpper(StringShiftDecoder.decodeShiftMinus127Alt("", (byte)88, 67), AltStringDecoder.decodeAsciiAlt("", (byte)88, 65), 5150490923582613585L);
      stringConstants[33] = decryptUpper(StringDecoder82.decodeShort("", (byte)88, 67), StringDecoderE.unshiftBy1212("", (byte)88, 71), 3883298897222871449L);
      stringConstants[34] = decryptLower(ByteCountProbe.probeHigh("", (byte)88, 70), LegacyStringDecoder3.decodeShift1212Alt("", (byte)88, 70), -9128935217762878405L);
      stringConstants[35] = decryptLower(StringDecoder16.decodeShift949("", (byte)88, 69), TextDecoder.shiftBack("", (byte)88, 67), 5939360256461695998L);
      stringConstants[36] = decryptUpper(TextDecoder.shiftBackSmall("", (byte)88, 65), StringDecoder7.decodeLowAlt("", (byte)88, 67), 7120463310769042359L);
      stringConstants[37] = decryptLower(StringDecoder15.decodeMidAlt("", (byte)88, 68), StringDecoder14.unshiftCharsAlt1212("", (byte)88, 70), 8451790330788954478L);
      stringConstants[38] = decryptLower(StringCipher9.decodeOffset127Alt("", (byte)88, 65), StringDecoderA.decodeShiftA("", (byte)88, 69), -2632668869367796038L);
      stringConstants[39] = decryptUpper(StringDecoder14.unshiftCharsAlt949("", (byte)88, 68), StringDecoder17.decodeShift949Alt("", (byte)88, 68), 6911208617358551426L);
      stringConstants[40] = decryptLower(OldStringDecoder.decodeOffset949B("", (byte)88, 69), AltLowShiftDecoder.decodeChars949First("", (byte)88, 69), -5002992977434308181L);
      stringConstants[41] = decryptLower(StringDecoder16.decodeShift949Alt("", (byte)88, 68), StringDecoderB.decodeMid("", (byte)88, 69), -1046700714916445248L);
      stringConstants[42] = decryptUpper(LegacyChatStringDecoder.decodeShift127("", (byte)88, 67), CharStringDecoder.decodeHigh("", (byte)88, 70), -5400388039786521759L);
      stringConstants[43] = decryptUpper(StringDecoderB.decodeHighAlt("", (byte)88, 71), LegacyStringDecoder3.decodeShift1212("", (byte)88, 71), 2237800926774394846L);
      stringConstants[44] = decryptLower(StringDecoder82.decodeHighAlt("", (byte)88, 70), StringDecoder12.decodeByOffset949Alt("", (byte)88, 69), -1292630848382345486L);
      stringConstants[45] = decryptLower(StringDecoder12.decodeByOffset1212("", (byte)88, 71), StringDecoder18.unshiftCharsAlt949("", (byte)88, 69), -2594062203163877065L);
      stringConstants[46] = decryptLower(ByteCountProbe.probeMid("", (byte)88, 69), StringDecoderB.decodeMidAlt("", (byte)88, 68), -7815650294066685781L);
      stringConstants[47] = decryptLower(ByteStringDecoder.decodeOffset127Copy("", (byte)88, 67), LegacyStringDecoder3.decodeShift127Alt("", (byte)88, 65), -8671264012203288023L);
      stringConstants[48] = decryptLower(StringDecoder14.unshiftCharsAlt127("", (byte)88, 65), OldStringDecoder.decodeOffset949B("", (byte)88, 69), -4695471888316756672L);
      stringConstants[49] = decryptLower(ByteCountProbe.probeMid("", (byte)88, 69), LegacyStringDecoder6.decodeShift127("", (byte)88, 67), 5601308577163721825L);
      stringConstants[50] = decryptUpper(StringDecoder18.unshiftCharsAlt127("", (byte)88, 65), StringDecoder14.unshiftChars1212("", (byte)88, 71), -8273952332699545549L);
      stringConstants[51] = decryptLower(LegacyStringDecoder6.decodeShift949("", (byte)88, 68), StringDecoderE.unshiftBy1212("", (byte)88, 71), 4461329358168476801L);
      stringConstants[52] = decryptLower(StringDecoderA.decodeIndexed2("", (byte)88, 70), StringDecoder20.decodeOffset949Alt("", (byte)88, 69), 2360192819634604538L);
      stringConstants[53] = decryptUpper(OldStringDecoder.decodeOffset127A("", (byte)88, 65), StringShiftDecoder.decodeShiftMinus127("", (byte)88, 65), 5196632222925096852L);
      stringConstants[54] = decryptUpper(AltLowShiftDecoder.decodeChars1212Second("", (byte)88, 71), StringDecoderB.decodeAscii("", (byte)88, 65), 6522224025156675598L);
      stringConstants[55] = decryptLower(StringDecoder16.decodeShift127("", (byte)88, 67), StringDecoderE.unshiftBy1212Alt("", (byte)88, 70), -6125594820638927896L);
      stringConstants[56] = decryptLower(StringDecoder82.decodeHighAlt("", (byte)88, 70), AltStringDecoder.decodeHighAlt("", (byte)88, 71), -684604042431410328L);
      stringConstants[57] = decryptLower(StringDecoder16.decodeShift1212Alt("", (byte)88, 70), StringDecoderA.decodeShiftA("", (byte)88, 69), 1860105166434404895L);
      stringConstants[58] = decryptLower(StringShiftDecoder.decodeShiftMinus1212Alt("", (byte)88, 70), TextDecoder.shiftBackLargeAlt("", (byte)88, 71), -3965912387777403359L);
      stringConstants[59] = decryptUpper(StringDecoder18.unshiftCharsAlt1212("", (byte)88, 71), StringDecoder17.decodeShift949Alt("", (byte)88, 68), -102963216688276322L);
      stringConstants[60] = decryptLower(ByteCountProbe.probeHighAlt("", (byte)88, 71), LegacyChatStringDecoder.decodeShift127Alt("", (byte)88, 65), 5921558577795900194L);
      stringConstants[61] = decryptUpper(StringDecoder15.decodeAsciiAlt("", (byte)88, 65), OldStringDecoder.decodeOffset1212A("", (byte)88, 71), -480170307893775710L);
      stringConstants[62] = decryptUpper(LegacyStringDecoder.decodeHigh("", (byte)88, 70), StringDecoder14.unshiftChars949("", (byte)88, 69), 8220783871941599644L);
      stringConstants[63] = decryptUpper(StringDecoder7.decodeWideAlt("", (byte)88, 70), ByteStringDecoder.decodeOffset127("", (byte)88, 65), -5079067079752148307L);
      stringConstants[64] = decryptUpper(AltLowShiftDecoder.decodeChars1212Second("", (byte)88, 71), TextDecoder.shiftBack949("", (byte)88, 69), -5337622482792833636L);
      stringConstants[65] = decryptUpper(StringDecoder12.decodeByOffset127Alt("", (byte)88, 67), StringDecoder13.decodeShift949("", (byte)88, 68), 8889345960032453020L);
      stringConstants[66] = decryptLower(LegacyChatStringDecoder.decodeShift1212Alt("", (byte)88, 70), StringDecoder7.decodeWideAlt("", (byte)88, 70), -7575109811609111373L);
      stringConstants[67] = decryptUpper(StringDecoder15.decodeHighAlt("", (byte)88, 71), StringDecoder14.unshiftCharsAlt949("", (byte)88, 68), -58770824646330951L);
      stringConstants[68] = decryptLower(TextDecoder.shiftBack("", (byte)88, 67), LegacyStringDecoder6.decodeShiftCjk949("", (byte)88, 69), -1314114882228881135L);
      stringConstants[69] = decryptLower(AltStringDecoder.decodeHigh("", (byte)88, 70), StringDecoder14.unshiftChars127("", (byte)88, 67), 7692199779245537315L);
      stringConstants[70] = decryptUpper(StringDecoderE.unshiftBy127Alt("", (byte)88, 67), StringDecoder18.unshiftCharsAlt127("", (byte)88, 65), -49234590392409262L);
      stringConstants[71] = decryptLower(StringDecoder11.decodeShiftIndexed949("", (byte)88, 69), StringDecoderB.decodeMid("", (byte)88, 69), -4558044027171117238L);
      stringConstants[72] = decryptUpper(StringDecoder14.unshiftChars127("", (byte)88, 67), StringShiftDecoder.decodeShiftMinus949Alt("", (byte)88, 69), 2041022628183730271L);
      stringConstants[73] = decryptUpper(AltLowShiftDecoder.decodeChars949First("", (byte)88, 69), StringShiftDecoder.decodeShiftMinus949Alt("", (byte)88, 69), -6747244683573056755L);
      stringConstants[74] = decryptLower(AltStringDecoder.decodeMid("", (byte)88, 69), StringDecoder17.decodeShift1212Alt("", (byte)88, 71), -3202290522843970323L);
      stringConstants[75] = decryptUpper(LegacyChatStringDecoder.decodeShift1212Alt("", (byte)88, 70), LegacyStringDecoder6.decodeShift1212("", (byte)88, 70), 6650543901883424081L);
      stringConstants[76] = decryptLower(TextDecoder.shiftBack949("", (byte)88, 69), AltStringDecoder.decodeMidAlt("", (byte)88, 68), 8695559590566930004L);
      stringConstants[77] = decryptUpper(TextDecoder.shiftBack("", (byte)88, 67), StringDecoder17.decodeShift1212("", (byte)88, 70), 8952895700973929146L);
      stringConstants[78] = decryptUpper(StringDecoder20.decodeOffset949("", (byte)88, 68), CharStringDecoder.decodeHigh("", (byte)88, 70), 1686680457780147954L);
      stringConstants[79] = decryptLower(LegacyStringDecoder.decodeMid("", (byte)88, 69), StringShiftDecoder2.decodeOffset127("", (byte)88, 65), 351539069323561346L);
      stringConstants[80] = decryptUpper(LegacyStringDecoder6.decodeShift1212("", (byte)88, 70), StringCipher9.decodeOffset949("", (byte)88, 69), -5848746303892264677L);
      stringConstants[81] = decryptUpper(StringDecoder7.decodeLowAlt("", (byte)88, 67), AltStringDecoder.decodeHighAlt("", (byte)88, 71), -5146016851867490574L);
      stringConstants[82] = decryptLower(StringDecoder82.decodeAlt("", (byte)88, 68), LegacyStringDecoder3.decodeShift949Alt("", (byte)88, 69), -4691498505742647272L);
      stringConstants[83] = decryptUpper(StringShiftDecoder2.decodeOffset127("", (byte)88, 65), StringDecoder17.decodeShift949("", (byte)88, 69), -901504754347853815L);
      stringConstants[84] = decryptLower(StringDecoder15.decodeMid("", (byte)88, 69), CharStringDecoder.decodeLow("", (byte)88, 67), 2772971935630101511L);
      stringConstants[85] = decryptLower(StringDecoder7.decodeLowAlt("", (byte)88, 67), StringDecoder18.unshiftCharsAlt127("", (byte)88, 65), 1263124611687420904L);
      stringConstants[86] = decryptUpper(ByteStringDecoder.decodeOffset127Copy("", (byte)88, 67), StringDecoder13.decodeShiftMid("", (byte)88, 69), 8727085325754706418L);
      stringConstants[87] = decryptUpper(PackedStringDecoder.decodeMidAlt("", (byte)88, 68), StringDecoder82.decodeAlt("", (byte)88, 68), 8058986440517618142L);
      stringConstants[88] = decryptUpper(StringDecoderA.decodeShiftD("", (byte)88, 65), StringDecoder18.unshiftChars949("", (byte)88, 68), -7908638105070170635L);
      stringConstants[89] = decryptLower(AltStringDecoder.decodeMid("", (byte)88, 69), StringDecoder5.decodeShift1212Alt("", (byte)88, 70), 6634999009114863140L);
      stringConstants[90] = decryptLower(StringDecoderE.unshiftBy1212("", (byte)88, 71), StringDecoderA.decodeShiftC("", (byte)88, 67), 9167793005868887895L);
      stringConstants[91] = decryptUpper(StringShiftDecoder.decodeShiftMinus949("", (byte)88, 68), AltStringDecoder.decodeMid("", (byte)88, 69), -6844215560780922967L);
      stringConstants[92] = decryptLower(StringDecoder11.decodeShift127("", (byte)88, 65), PackedStringDecoder.decodeHigh("", (byte)88, 70), -5911621336622010667L);
      stringConstants[93] = decryptUpper(ByteCountProbe.probeAscii("", (byte)88, 65), StringDecoder17.decodeShift949("", (byte)88, 69), 8547057240009801345L);
      stringConstants[94] = decryptUpper(StringDecoder5.decodeShift949Alt("", (byte)88, 69), LegacyStringDecoder.decodeMidAlt("", (byte)88, 68), 1988581355931143573L);
      stringConstants[95] = decryptLower(AltLowShiftDecoder.decodeChars949Second("", (byte)88, 68), LegacyStringDecoder.decodeMid("", (byte)88, 69), 3259934631417187797L);
      stringConstants[96] = decryptUpper(StringShiftDecoder2.decodeOffset949Alt("", (byte)88, 68), StringShiftDecoder.decodeShiftMinus127("", (byte)88, 65), 416389167507855226L);
      stringConstants[97] = decryptUpper(StringDecoder13.decodeShift127("", (byte)88, 65), StringShiftDecoder.decodeShiftMinus949Alt("", (byte)88, 69), -6418077469281520284L);
      // With the parts released, this method can run only once; a second call throws
      // NullPointerException at encodedParts[0].
      encodedParts = null;
   }

   // The encoded string table parts are carried in the source file name recorded in the stack trace.
   static void initEncodedParts() {
      // Frame 0 of a fresh exception is this method, so getFileName returns the source file name
      // recorded for this class. If none is recorded it returns null, and the next line throws,
      // which fails class initialization.
      String className = new Exception().getStackTrace()[0].getFileName();
      // Keeps the text after the first occurrence of one delimiter and before the last occurrence
      // of another, then splits it on a third; all three delimiters come from helper calls. If the
      // first delimiter is absent, indexOf gives -1 and the slice starts at index 0.
      encodedParts = className.substring(
            className.indexOf(StringDecoder11.decodeShift949("", (byte)52, 68)) + 1, className.lastIndexOf(StringDecoder11.decodeShift1212("", (byte)52, 70))
         )
         .split(StringCipher9.decodeOffset127Alt("", (byte)52, 65));
   }
}

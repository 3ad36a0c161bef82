/*
 * Converts a PrivateChannel to a JSONArray of entries and back, and serves as the BiConverter
 * whose forward and backward methods call toJson and fromJson. Every entry name, field name and
 * error text is fetched by index from a table of Base64 strings, which are decrypted with a
 * DESKeySpec-keyed cipher on first use and then cached. Each fetch goes through its own
 * decryptSite method, which links a MutableCallSite once into a Linkage cell and then invokes it
 * with an int index and a long seed. The static initializer must finish before any of this runs:
 * it computes every key, slot and mask, allocates both string arrays and calls loadStrings to fill
 * the encrypted table.
 */
package com.prisarel.chat;

import com.prisarel.chat.channel.PrivateChannel;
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
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Extends StringTable, whose putString, putDouble, putBoolean and putStringArray helpers toJson
 * uses to add entries. Because BiConverter is bound to Object on both sides, forward and backward
 * must cast their arguments.
 */
public class PrivateChannelCodec extends StringTable implements BiConverter<Object, Object> {
   private static long targetFormatFieldMaskB;
   private static int delayMessageFieldKey;
   private static int proxyChannelValueKey;
   private static long proxyChannelFieldMaskA;
   private static int proxyChannelFieldKey;
   private static int preventCapslockFieldKey;
   private static long loggableValueMask;
   private static long senderFormatFieldMaskA;
   /**
    * Length of decryptedCache, set in the static initializer; every index passed to a must be
    * below it, or the cache read throws ArrayIndexOutOfBoundsException.
    */
   private static int decryptedCacheSize;
   private static int loggableFieldKey;
   private static int targetFormatKey;
   /**
    * Start index of the name search in fromJson; the initializer sets it to Integer.reverse(0),
    * which is 0, so the search covers the whole array.
    */
   private static int firstIndex;
   private static long proxyServersFieldMask;
   private static long messageCostMask;
   private static long delayMessageFieldMaskA;
   private static long typeFieldMaskA;
   private static long typeFieldMaskB;
   private static int preventCapslockKey2;
   private static long delayMessageValueMaskB;
   private static long preventCapslockFieldMaskA;
   /**
    * The *Slot fields are the values the key switch in fromJson assigns; each must equal the
    * literal case label of the setter meant for that key, because the labels are not tied to these
    * fields.
    */
   private static int proxyChannelSlot;
   private static int minBalanceValueKey;
   private static int permissionKey2;
   private static long proxyChannelFieldMaskB;
   private static int targetFormatSlot;
   private static long spyFormatFieldMaskB;
   private static int typeFieldKey;
   private static long proxyChannelValueMask;
   private static int permissionSlot;
   private static int loggableSlot;
   private static int permissionKey;
   /**
    * Rotating 0 by any distance gives 0, so this key is 0; it is the one field given a value at
    * its declaration, the rest are set in the static block.
    */
   private static int nameKey = 0 >>> 196 | 0 << -196;
   private static int spyFormatSlot;
   private static long loggableFieldMask;
   private static long preventCapslockValueMaskA;
   private static long permissionMask;
   private static long targetFormatMask;
   private static long minBalanceFieldMaskA;
   private static long permissionValueMaskA;
   private static int proxyServersValueKey;
   private static long proxyServersValueMask;
   private static int delayMessageSlot;
   private static long nullErrorMask;
   private static int proxyServersSlot;
   private static int senderFormatSlot;
   private static long spyFormatMaskA;
   private static int preventCapslockSlot;
   private static int nullErrorKey;
   private static int nullErrorKey2;
   private static long minBalanceValueMaskA;
   private static long minBalanceValueMaskB;
   private static long typeValueMaskB;
   private static int typeValueKey;
   private static long preventCapslockValueMaskB;
   private static long typeValueMaskA;
   private static int preventCapslockKey;
   private static long entryKeyMaskB;
   private static long proxyChannelMask;
   private static int messageCostSlot;
   /**
    * Start index of the proxy server copy loop in fromJson; it is a rotation of 0, which is 0.
    */
   private static int proxyServersIndex;
   private static int minBalanceSlot;
   private static long proxyServersMaskA;
   private static long proxyServersMaskB;
   private static int proxyServersKey;
   private static long messageCostFieldMask;
   private static int proxyServersFieldKey;
   private static long permissionFieldMask;
   private static int emptyErrorKey;
   private static long emptyErrorMaskA;
   private static long emptyErrorMaskB;
   private static long targetFormatFieldMaskA;
   private static int targetFormatFieldKey;
   private static int spyFormatValueKey;
   private static long spyFormatValueMask;
   /**
    * Length of encryptedStrings; it must be at least 40, because loadStrings writes indexes 0 to
    * 39.
    */
   private static int encryptedStringsSize;
   private static long loggableMaskB;
   private static long loggableMaskA;
   private static int entryKeyField;
   private static int loggableValueKey;
   private static int proxyChannelValueKey2;
   private static int spyFormatKey;
   /**
    * Assigned inside loadStrings, not in the static block; XORed with the same constant that a
    * uses, it gives the key material loadStrings derives.
    */
   private static long keySeed;
   private static int preventCapslockValueKey;
   private static int targetFormatValueKey;
   private static long targetFormatValueMask;
   private static long senderFormatValueMask;
   private static int senderFormatValueKey;
   private static int senderFormatValueKey2;
   private static int messageCostKey;
   private static int channelNameFieldKey;
   private static long channelNameFieldMaskA;
   private static long channelNameFieldMaskB;
   private static long permissionValueMaskB;
   private static int permissionValueKey;
   private static int delayMessageValueKey;
   private static long delayMessageValueMaskA;
   /**
    * Decrypted strings by index; a null slot means that index has not been decrypted yet, so a
    * fills it on its first request.
    */
   private static String[] decryptedCache;
   private static int minBalanceFieldKey;
   private static long senderFormatMask;
   private static int proxyChannelKey;
   private static long entryKeyMaskA;
   /**
    * Base64 ciphertexts by index, written once by loadStrings; a only reads them.
    */
   private static String[] encryptedStrings;
   private static long spyFormatMaskB;
   private static int loggableKey;
   private static int permissionFieldKey;
   private static long delayMessageFieldMaskB;
   private static int senderFormatKey;
   private static long preventCapslockFieldMaskB;
   private static long minBalanceFieldMaskB;
   private static long nameMask;
   private static long spyFormatFieldMaskA;
   /**
    * XORed with nameMask to form the seed for the name entry key in toJson.
    */
   private static long privateCancelFlag;
   private static long proxyCancelFlag;
   private static long senderFormatFieldMaskB;
   private static long messageCostValueMask;
   private static long delayMessageMaskB;
   private static long delayMessageMaskA;
   private static int senderFormatFieldKey;
   private static int messageCostFieldKey2;
   private static int targetFormatKey2;
   private static int messageCostValueKey;
   private static long minBalanceMask;
   private static int messageCostKey2;
   private static int spyFormatFieldKey;
   private static int delayMessageKey;
   private static long preventCapslockMask;
   private static int messageCostFieldKey;
   /**
    * Start index of the second pass in fromJson; it is a rotation of 0, which is 0, so every entry
    * is examined.
    */
   private static int entryStartIndex;
   private static int loggableFieldKey2;
   private static int minBalanceKey;
   /**
    * Slot assigned before key matching; the initializer rotates -1, which stays -1, so it matches
    * no case in the setter switch and entries with unknown keys are skipped.
    */
   private static int unmatchedSlot;

   // Decrypts and caches the string stored at the given index.
   private static String a(int key, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
      // The caller's seed, XORed with 0x57 and with a 64-bit constant, gives the bits that become
      // the eight key bytes below.
      long desKey = seed ^ 0x57L ^ 0x99e2b054bdec8fb1L;
      // Only the first request for an index decrypts; later requests go straight to the return.
      if (decryptedCache[key] == null) {
         Cipher cipher;
         SecretKeyFactory keyFactory;
         try {
            // The cipher and the key factory are looked up again on every cache miss rather than
            // kept, so each new index pays for both lookups.
            cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            keyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
         } catch (Exception e) {
            // Any lookup failure becomes an unchecked RuntimeException, so no
            // NoSuchAlgorithmException reaches the callers.
            throw new RuntimeException(ErrorStrings.E("", (byte)69, 69));
         }

         // Bytes are taken big-endian, with byte 0 holding the top eight bits; for key material
         // 0x0102030405060708 the array becomes 01 02 03 04 05 06 07 08.
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)((int)(desKey >>> 56));

         for(int i = 1; i < 8; ++i) {
            // Shifting left by 8*i drops the i higher bytes, then the unsigned shift by 56 leaves
            // byte i in the low eight bits; for i = 3 on the example above that is 04.
            keyBytes[i] = (byte)((int)(desKey << i * 8 >>> 56));
         }

         // Mode 2 is Cipher.DECRYPT_MODE; the key spec takes the eight derived bytes, and the IV
         // is eight zero bytes.
         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         // The stored text is Base64-decoded, decrypted and read as UTF-8; a wrong key or corrupt
         // text surfaces as the BadPaddingException or IllegalBlockSizeException that a declares.
         decryptedCache[key] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[key])), StandardCharsets.UTF_8);
      }

      // A cached index costs only this array read.
      return decryptedCache[key];
   }

   @Override
   public Object forward(Object value) {
      // Casts to PrivateChannel, so any other argument type throws ClassCastException before
      // toJson runs.
      return this.toJson((PrivateChannel)value);
   }

   @Override
   public Object backward(Object value) {
      // Casts to JSONArray; fromJson then rejects arrays that lack a usable name entry.
      return this.fromJson((JSONArray)value);
   }

   // Links a string call site to the static method named "a" of this class.
   private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      // findStatic resolves the method by name and by a descriptor string parsed with this class's
      // loader, and asType adapts it to the type the call site asks for; a mismatch that asType
      // cannot bridge throws and is wrapped below.
      try {
         // The MutableCallSite is created here with its final target; Linkage.site later checks
         // that this target has the requested type.
         return new MutableCallSite(
            lookup.findStatic(PrivateChannelCodec.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(DescriptorDecoder2.D("", (byte)77, 68), PrivateChannelCodec.class.getClassLoader()))
               .asType(type)
         );
      } catch (Exception e) {
         // The message joins two helper-supplied parts with the site name and type, and the
         // original exception is kept as the cause.
         throw new RuntimeException(PlayerStrings.F("", (byte)77, 70) + name + MessageDecoderHelper.F("", (byte)77, 70) + type.toString(), e);
      }
   }

   public JSONArray toJson(PrivateChannel channel) {
      // Entries are appended in a fixed order: five strings, three doubles, three booleans, then,
      // when present, the proxy server list.
      JSONArray array = new JSONArray();
      // Each entry name is fetched through its own call site, which receives an int index and a
      // long seed built from static fields.
      putString(
         array,
         decryptSite0(nameKey, privateCancelFlag ^ nameMask),
         channel.getName()
      );
      putString(
         array,
         decryptSite1(senderFormatKey, proxyCancelFlag ^ senderFormatMask),
         channel.getSenderFormat()
      );
      putString(
         array,
         decryptSite2(targetFormatKey & targetFormatKey2, targetFormatMask),
         channel.getTargetFormat()
      );
      putString(array, decryptSite3(spyFormatKey, spyFormatMaskA ^ spyFormatMaskB), channel.getSpyFormat());
      putString(
         array,
         decryptSite4(permissionKey & permissionKey2, permissionMask),
         channel.getPermission()
      );
      putDouble(array, decryptSite5(minBalanceKey, minBalanceMask), channel.getMinBalance());
      putDouble(array, decryptSite6(messageCostKey & messageCostKey2, messageCostMask), channel.getMessageCost());
      putDouble(
         array,
         decryptSite7(delayMessageKey, delayMessageMaskA ^ delayMessageMaskB),
         channel.getDelayMessage()
      );
      putBoolean(
         array,
         decryptSite8(preventCapslockKey & preventCapslockKey2, preventCapslockMask),
         channel.isPreventCapslock()
      );
      putBoolean(array, decryptSite9(loggableKey, loggableMaskA ^ loggableMaskB), channel.isLoggable());
      putBoolean(
         array,
         decryptSite10(proxyChannelKey, proxyChannelMask),
         channel.isProxyChannel()
      );
      // getProxyServers must not return null, since its length is read directly.
      String[] proxyServers = channel.getProxyServers();
      // An empty list is left out entirely, so fromJson on this array never calls setProxyServers
      // and the channel keeps whatever list PrivateChannel starts with.
      if (proxyServers.length > 0) {
         putStringArray(array, decryptSite11(proxyServersKey, proxyServersMaskA ^ proxyServersMaskB), proxyServers);
      }

      // The array is new on every call; nothing here keeps a reference to it.
      return array;
   }

   public PrivateChannel fromJson(JSONArray array) {
      // Null marks that no name entry has been found; it stays null if the scan ends without a
      // match.
      String name = null;

      // Every element scanned must be a JSONObject with the type field present, or getJSONObject
      // or getString throws JSONException before a match is reached.
      for(int i = firstIndex; i < array.length(); ++i) {
         JSONObject entry = array.getJSONObject(i);
         // Compares each entry's type value with one fixed decrypted string; the first entry that
         // matches supplies the channel name.
         if (entry
            .getString(decryptSite13(typeFieldKey, typeFieldMaskA ^ typeFieldMaskB))
            .equals(decryptSite12(typeValueKey, typeValueMaskA ^ typeValueMaskB))) {
            name = entry.getString(
               decryptSite14(channelNameFieldKey, channelNameFieldMaskA ^ channelNameFieldMaskB)
            );
            // Stopping at the first match means a later entry of the same type cannot replace the
            // name.
            break;
         }
      }

      // An array with no matching entry, including an empty array where the loop never runs, fails
      // here.
      if (name == null) {
         throw new IllegalArgumentException(
            decryptSite15(nullErrorKey & nullErrorKey2, nullErrorMask)
         );
      } else if (name.isEmpty()) {
         // A name that is present but empty is rejected with its own message.
         throw new IllegalArgumentException(
            decryptSite16(emptyErrorKey, emptyErrorMaskA ^ emptyErrorMaskB)
         );
      } else {
         // The channel is built from the name first; the second pass applies optional settings on
         // top of its defaults.
         PrivateChannel channel = new PrivateChannel(name);

         // This pass walks all entries again, including the one that gave the name, so every entry
         // must carry the key field or getString throws JSONException.
         for(int j = entryStartIndex; j < array.length(); ++j) {
            JSONObject entry = array.getJSONObject(j);
            String entryKey = entry.getString(
               decryptSite17(entryKeyField, entryKeyMaskA ^ entryKeyMaskB)
            );
            // Resolve the entry key to the slot of the setter that applies it.
            int slot = unmatchedSlot;
            // The hashCode switch narrows the candidates and the equals check guards against
            // another key with the same hash; a hash with no case, or a failed equals, leaves slot
            // unchanged.
            switch(entryKey.hashCode()) {
               case -1948752685:
                  if (entryKey.equals(decryptSite18(senderFormatFieldKey, senderFormatFieldMaskA ^ senderFormatFieldMaskB))) {
                     slot = senderFormatSlot;
                  }
                  break;
               case -1306872572:
                  if (entryKey.equals(decryptSite19(targetFormatFieldKey, targetFormatFieldMaskA ^ targetFormatFieldMaskB))) {
                     slot = targetFormatSlot;
                  }
                  break;
               case -1070705995:
                  if (entryKey.equals(decryptSite20(spyFormatFieldKey, spyFormatFieldMaskA ^ spyFormatFieldMaskB))) {
                     slot = spyFormatSlot;
                  }
                  break;
               case -988217302:
                  if (entryKey.equals(decryptSite21(permissionFieldKey, permissionFieldMask))) {
                     slot = permissionSlot;
                  }
                  break;
               case -919406726:
                  if (entryKey.equals(decryptSite22(minBalanceFieldKey, minBalanceFieldMaskA ^ minBalanceFieldMaskB))) {
                     slot = minBalanceSlot;
                  }
                  break;
               case -917363480:
                  if (entryKey.equals(decryptSite23(messageCostFieldKey & messageCostFieldKey2, messageCostFieldMask))) {
                     slot = messageCostSlot;
                  }
                  break;
               case -517618225:
                  if (entryKey.equals(decryptSite24(delayMessageFieldKey, delayMessageFieldMaskA ^ delayMessageFieldMaskB))) {
                     slot = delayMessageSlot;
                  }
                  break;
               case 174493506:
                  if (entryKey.equals(decryptSite25(preventCapslockFieldKey, preventCapslockFieldMaskA ^ preventCapslockFieldMaskB))) {
                     slot = preventCapslockSlot;
                  }
                  break;
               case 494125708:
                  if (entryKey.equals(decryptSite26(loggableFieldKey & loggableFieldKey2, loggableFieldMask))) {
                     slot = loggableSlot;
                  }
                  break;
               case 1878182276:
                  if (entryKey.equals(decryptSite27(proxyChannelFieldKey, proxyChannelFieldMaskA ^ proxyChannelFieldMaskB))) {
                     slot = proxyChannelSlot;
                  }
                  break;
               case 2020528509:
                  if (entryKey.equals(decryptSite28(proxyServersFieldKey, proxyServersFieldMask))) {
                     slot = proxyServersSlot;
                  }
            }

            // Slot values come from static fields while these labels are literals, so which setter
            // a key reaches depends on those numbers lining up. When a key repeats, the later
            // entry's value overwrites the earlier one.
            switch(slot) {
               case 0:
                  channel.setSenderFormat(
                     entry.getString(
                        decryptSite29(senderFormatValueKey & senderFormatValueKey2, senderFormatValueMask)
                     )
                  );
                  break;
               case 1:
                  channel.setTargetFormat(
                     entry.getString(decryptSite30(targetFormatValueKey, targetFormatValueMask))
                  );
                  break;
               case 2:
                  channel.setSpyFormat(
                     entry.getString(decryptSite31(spyFormatValueKey, spyFormatValueMask))
                  );
                  break;
               case 3:
                  channel.setPermission(
                     entry.getString(decryptSite32(permissionValueKey, permissionValueMaskA ^ permissionValueMaskB))
                  );
                  break;
               case 4:
                  // A value that cannot be read as a number makes getDouble throw JSONException,
                  // which stops the whole conversion.
                  channel.setMinBalance(
                     entry.getDouble(decryptSite33(minBalanceValueKey, minBalanceValueMaskA ^ minBalanceValueMaskB))
                  );
                  break;
               case 5:
                  channel.setMessageCost(
                     entry.getDouble(decryptSite34(messageCostValueKey, messageCostValueMask))
                  );
                  break;
               case 6:
                  channel.setDelayMessage(
                     entry.getDouble(decryptSite35(delayMessageValueKey, delayMessageValueMaskA ^ delayMessageValueMaskB))
                  );
                  break;
               case 7:
                  // A value that cannot be read as a boolean makes getBoolean throw JSONException.
                  channel.setPreventCapslock(
                     entry.getBoolean(decryptSite36(preventCapslockValueKey, preventCapslockValueMaskA ^ preventCapslockValueMaskB))
                  );
                  break;
               case 8:
                  channel.setLoggable(
                     entry.getBoolean(decryptSite37(loggableValueKey, loggableValueMask))
                  );
                  break;
               case 9:
                  channel.setProxyChannel(
                     entry.getBoolean(decryptSite38(proxyChannelValueKey & proxyChannelValueKey2, proxyChannelValueMask))
                  );
                  break;
               case 10:
                  // The server list is copied element by element into a fresh array, so the
                  // channel holds no reference to the JSONArray.
                  JSONArray servers = entry.getJSONArray(
                     decryptSite39(proxyServersValueKey, proxyServersValueMask)
                  );
                  String[] proxyServers = new String[servers.length()];

                  // Starting from 0 copies every element; a start above 0 would leave the leading
                  // slots null.
                  for(int k = proxyServersIndex; k < proxyServers.length; ++k) {
                     proxyServers[k] = servers.getString(k);
                  }

                  channel.setProxyServers(proxyServers);
            }
         }

         return channel;
      }
   }

   // Fills the table of encrypted strings.
   private static void loadStrings() {
      // Any failure, checked or not, is thrown on unchanged through rethrow; since this runs from
      // the static initializer, it ends class initialization with ExceptionInInitializerError.
      try {
         keySeed = -2378318201506517378L;
         // Derives key material in the same way as a, but without the 0x57 term.
         long key = keySeed ^ 0x99e2b054bdec8fb1L;
         Cipher cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
         byte[] keyBytes = new byte[8];
         // Same big-endian split of the 64-bit value into eight key bytes as in a.
         keyBytes[0] = (byte)((int)(key >>> 56));

         for(int i = 1; i < 8; ++i) {
            keyBytes[i] = (byte)((int)(key << i * 8 >>> 56));
         }

         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         // rounds is 1, so the loop body runs once, with round 0.
         int rounds = 1;

         // The switch picks the block of assignments that runs for the current round value.
         for(int round = 0; round < rounds; ++round) {
            switch(round) {
               case 0:
                  // Each slot receives the text returned by a helper call; these are the strings a
                  // later decodes and decrypts by the same index.
                  encryptedStrings[0] = ExceptionMessages2.B("", (byte)107, 66);
                  encryptedStrings[1] = ChatChannelStrings.E("", (byte)107, 69);
                  encryptedStrings[2] = ErrorStrings.D("", (byte)107, 68);
                  encryptedStrings[3] = StringDecoderHelper.D("", (byte)107, 68);
                  encryptedStrings[4] = StringDecoderEHelper.A("", (byte)107, 65);
                  encryptedStrings[5] = StringDecoderEHelper.C("", (byte)107, 67);
                  encryptedStrings[6] = PermissionStrings.B("", (byte)107, 66);
                  encryptedStrings[7] = ErrorMessageDecoder.B("", (byte)107, 66);
                  encryptedStrings[8] = CommandStrings.C("", (byte)107, 67);
                  encryptedStrings[9] = StringDecoder16Helper.E("", (byte)107, 69);
                  encryptedStrings[10] = ExceptionMessages2.B("", (byte)107, 66);
                  encryptedStrings[11] = FriendStrings.C("", (byte)107, 67);
                  encryptedStrings[12] = StringDecoderHelper.F("", (byte)107, 70);
                  encryptedStrings[13] = ActionStrings.C("", (byte)107, 67);
                  encryptedStrings[14] = SoundStrings.A("", (byte)107, 65);
                  encryptedStrings[15] = StringDecoder16Helper.E("", (byte)107, 69);
                  encryptedStrings[16] = ActionStrings.B("", (byte)107, 66);
                  encryptedStrings[17] = Base64Util.C("", (byte)107, 67);
                  encryptedStrings[18] = ErrorMessageDecoder.D("", (byte)107, 68);
                  encryptedStrings[19] = HelpStrings.D("", (byte)107, 68);
                  encryptedStrings[20] = SoundStrings.E("", (byte)107, 69);
                  encryptedStrings[21] = ErrorStrings.B("", (byte)107, 66);
                  encryptedStrings[22] = ErrorMessageDecoder.C("", (byte)107, 67);
                  encryptedStrings[23] = ErrorStrings.B("", (byte)107, 66);
                  encryptedStrings[24] = ErrorMessageDecoder.E("", (byte)107, 69);
                  encryptedStrings[25] = ExceptionMessages.F("", (byte)107, 70);
                  encryptedStrings[26] = DescriptorDecoder.E("", (byte)107, 69);
                  encryptedStrings[27] = NoticeStrings.B("", (byte)107, 66);
                  encryptedStrings[28] = ChatStringsHelper.D("", (byte)107, 68);
                  encryptedStrings[29] = MessageFormatterHelper.E("", (byte)107, 69);
                  encryptedStrings[30] = MessageFormatterHelper.A("", (byte)107, 65);
                  encryptedStrings[31] = HelpStrings.B("", (byte)107, 66);
                  encryptedStrings[32] = ActionStrings.A("", (byte)107, 65);
                  encryptedStrings[33] = CommandStrings.A("", (byte)107, 65);
                  encryptedStrings[34] = ItemStrings.D("", (byte)107, 68);
                  encryptedStrings[35] = ChatChannelStrings.C("", (byte)107, 67);
                  encryptedStrings[36] = ChatChannelStrings.C("", (byte)107, 67);
                  encryptedStrings[37] = StringCipherHelper.A("", (byte)107, 65);
                  encryptedStrings[38] = HelpStrings.C("", (byte)107, 67);
                  encryptedStrings[39] = ChannelStrings.B("", (byte)107, 66);
                  break;
               case 1:
                  encryptedStrings[0] = ActionStrings.F("", (byte)107, 70);
                  encryptedStrings[1] = DescriptorDecoder.C("", (byte)107, 67);
                  encryptedStrings[2] = ConfigStrings.D("", (byte)107, 68);
                  encryptedStrings[3] = DescriptorDecoder.D("", (byte)107, 68);
                  encryptedStrings[4] = ChatChannelStrings.F("", (byte)107, 70);
                  encryptedStrings[5] = Base64Util.D("", (byte)107, 68);
                  encryptedStrings[6] = SoundStrings.E("", (byte)107, 69);
                  encryptedStrings[7] = PermissionStrings.F("", (byte)107, 70);
                  encryptedStrings[8] = ItemStrings.D("", (byte)107, 68);
                  encryptedStrings[9] = StringDecoder3Helper.E("", (byte)107, 69);
                  encryptedStrings[10] = MessageStrings.A("", (byte)107, 65);
                  encryptedStrings[11] = ActionStrings.C("", (byte)107, 67);
                  encryptedStrings[12] = ItemStrings.A("", (byte)107, 65);
                  encryptedStrings[13] = ErrorMessageDecoder.E("", (byte)107, 69);
                  encryptedStrings[14] = Base64Util.D("", (byte)107, 68);
                  encryptedStrings[15] = NoticeStrings.C("", (byte)107, 67);
                  encryptedStrings[16] = ServerStrings.F("", (byte)107, 70);
                  encryptedStrings[17] = ServerStrings.A("", (byte)107, 65);
                  encryptedStrings[18] = Base64Util.A("", (byte)107, 65);
                  encryptedStrings[19] = ConfigStrings.F("", (byte)107, 70);
                  encryptedStrings[20] = ChatChannelStrings.A("", (byte)107, 65);
                  encryptedStrings[21] = StringDecoder16Helper.B("", (byte)107, 66);
                  encryptedStrings[22] = ChatStringsHelper.B("", (byte)107, 66);
                  encryptedStrings[23] = ChatChannelStrings.F("", (byte)107, 70);
                  encryptedStrings[24] = Base64Util.E("", (byte)107, 69);
                  encryptedStrings[25] = ErrorMessageDecoder.C("", (byte)107, 67);
                  encryptedStrings[26] = StringDecoderEHelper.D("", (byte)107, 68);
                  encryptedStrings[27] = ServerStrings.D("", (byte)107, 68);
                  encryptedStrings[28] = MessageStrings.F("", (byte)107, 70);
                  encryptedStrings[29] = ChannelStrings.C("", (byte)107, 67);
                  encryptedStrings[30] = ExceptionMessages.D("", (byte)107, 68);
                  encryptedStrings[31] = ExceptionMessages2.D("", (byte)107, 68);
                  encryptedStrings[32] = ChannelStrings.E("", (byte)107, 69);
                  encryptedStrings[33] = ItemStrings.A("", (byte)107, 65);
                  encryptedStrings[34] = StringCipherHelper.E("", (byte)107, 69);
                  encryptedStrings[35] = PermissionStrings.F("", (byte)107, 70);
                  encryptedStrings[36] = StringDecoderEHelper.F("", (byte)107, 70);
                  encryptedStrings[37] = MessageFormatterHelper.B("", (byte)107, 66);
                  encryptedStrings[38] = ConfigStrings.D("", (byte)107, 68);
                  encryptedStrings[39] = ChatStringsHelper.F("", (byte)107, 70);
                  break;
               case 2:
                  encryptedStrings[0] = ChatChannelStrings.B("", (byte)107, 66);
                  break;
               case 4:
                  encryptedStrings[0] = MessageStrings.A("", (byte)107, 65);
            }
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * T is erased, so the cast does nothing at run time and thrown leaves unchanged even when it is
    * checked; the RuntimeException return type only lets callers write throw rethrow(...).
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   /**
    * Links cell 0 on first use, then invokes the site with the caller's index and seed; toJson
    * uses it for the name entry key.
    */
   private static String decryptSite0(int key, long seed) {
      // A null cell means this site has neither been linked nor failed yet.
      Linkage linked = Linkage.cells.get(0);
      if (linked == null) {
         try {
            // Linkage.site runs the bootstrap handle with a fresh lookup, an empty name and the
            // (int, long)String type, and keep stores the result unless another thread stored
            // first.
            linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            // A linkage failure is stored too, so every later call rethrows the same error instead
            // of trying to link again.
            linked = Linkage.keep(0, null, error);
         }
      }

      try {
         // invokeExact needs the exact (int, long)String shape; the String cast and the int and
         // long arguments give it that, and changing any of them throws WrongMethodTypeException.
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
      } catch (Throwable thrown) {
         // Exceptions from the target, such as the cipher exceptions a declares, leave unwrapped.
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Resolves, once, the handle that every decryptSite method passes to Linkage.site; it lives in
    * cell 1 of the same array, between the cells of decryptSite0 and decryptSite1.
    */
   private static MethodHandle bootstrapHandle() {
      Linkage linked = Linkage.cells.get(1);
      if (linked == null) {
         try {
            // The method is looked up with the bootstrapType signature, three parameters returning
            // Object.
            linked = Linkage.keep(1, MethodHandles.lookup().findStatic(PrivateChannelCodec.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            // Reflective failures become matching LinkageError subclasses, so they can be stored
            // and rethrown like any other linkage failure.
            linked = Linkage.keep(1, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(1, null, error);
         }
      }

      // Throws the stored error if the lookup failed; otherwise returns the same handle on every
      // call.
      return (MethodHandle)linked.get();
   }

   /**
    * Matches the parameter list and Object return of bootstrap above.
    */
   private static MethodType bootstrapType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * The shape every call site must have; Linkage.site checks targets against it and invokeExact
    * relies on it.
    */
   private static MethodType siteType() {
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Cell 2; toJson uses it for the entry key written next to getSenderFormat.
    */
   private static String decryptSite1(int key, long seed) {
      Linkage linked = Linkage.cells.get(2);
      if (linked == null) {
         try {
            linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(2, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 3; toJson uses it for the entry key written next to getTargetFormat.
    */
   private static String decryptSite2(int key, long seed) {
      Linkage linked = Linkage.cells.get(3);
      if (linked == null) {
         try {
            linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(3, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 4; toJson uses it for the entry key written next to getSpyFormat.
    */
   private static String decryptSite3(int key, long seed) {
      Linkage linked = Linkage.cells.get(4);
      if (linked == null) {
         try {
            linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(4, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 5; toJson uses it for the entry key written next to getPermission.
    */
   private static String decryptSite4(int key, long seed) {
      Linkage linked = Linkage.cells.get(5);
      if (linked == null) {
         try {
            linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(5, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 6; toJson uses it for the entry key written next to getMinBalance.
    */
   private static String decryptSite5(int key, long seed) {
      Linkage linked = Linkage.cells.get(6);
      if (linked == null) {
         try {
            linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(6, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 7; toJson uses it for the entry key written next to getMessageCost.
    */
   private static String decryptSite6(int key, long seed) {
      Linkage linked = Linkage.cells.get(7);
      if (linked == null) {
         try {
            linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(7, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 8; toJson uses it for the entry key written next to getDelayMessage.
    */
   private static String decryptSite7(int key, long seed) {
      Linkage linked = Linkage.cells.get(8);
      if (linked == null) {
         try {
            linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(8, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 9; toJson uses it for the entry key written next to isPreventCapslock.
    */
   private static String decryptSite8(int key, long seed) {
      Linkage linked = Linkage.cells.get(9);
      if (linked == null) {
         try {
            linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(9, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 10; toJson uses it for the entry key written next to isLoggable.
    */
   private static String decryptSite9(int key, long seed) {
      Linkage linked = Linkage.cells.get(10);
      if (linked == null) {
         try {
            linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(10, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 11; toJson uses it for the entry key written next to isProxyChannel.
    */
   private static String decryptSite10(int key, long seed) {
      Linkage linked = Linkage.cells.get(11);
      if (linked == null) {
         try {
            linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(11, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 12; toJson uses it for the proxy server list key, fetched only when the list is
    * non-empty.
    */
   private static String decryptSite11(int key, long seed) {
      Linkage linked = Linkage.cells.get(12);
      if (linked == null) {
         try {
            linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(12, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 13; fromJson compares each entry's type value with the string it returns.
    */
   private static String decryptSite12(int key, long seed) {
      Linkage linked = Linkage.cells.get(13);
      if (linked == null) {
         try {
            linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(13, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 14; fromJson uses it as the name of the type field read from each entry.
    */
   private static String decryptSite13(int key, long seed) {
      Linkage linked = Linkage.cells.get(14);
      if (linked == null) {
         try {
            linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(14, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 15; fromJson uses it as the field holding the channel name.
    */
   private static String decryptSite14(int key, long seed) {
      Linkage linked = Linkage.cells.get(15);
      if (linked == null) {
         try {
            linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(15, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 16; supplies the message thrown when no name entry is found.
    */
   private static String decryptSite15(int key, long seed) {
      Linkage linked = Linkage.cells.get(16);
      if (linked == null) {
         try {
            linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(16, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 17; supplies the message thrown when the name is empty.
    */
   private static String decryptSite16(int key, long seed) {
      Linkage linked = Linkage.cells.get(17);
      if (linked == null) {
         try {
            linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(17, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 18; fromJson uses it as the name of the key field read from every entry in the second
    * pass.
    */
   private static String decryptSite17(int key, long seed) {
      Linkage linked = Linkage.cells.get(18);
      if (linked == null) {
         try {
            linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(18, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 19; its string is compared with keys whose hash falls in the case that leads to
    * setSenderFormat's slot field.
    */
   private static String decryptSite18(int key, long seed) {
      Linkage linked = Linkage.cells.get(19);
      if (linked == null) {
         try {
            linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(19, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 20; compared in the key switch for the targetFormatSlot case.
    */
   private static String decryptSite19(int key, long seed) {
      Linkage linked = Linkage.cells.get(20);
      if (linked == null) {
         try {
            linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(20, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 21; compared in the key switch for the spyFormatSlot case.
    */
   private static String decryptSite20(int key, long seed) {
      Linkage linked = Linkage.cells.get(21);
      if (linked == null) {
         try {
            linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(21, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 22; compared in the key switch for the permissionSlot case.
    */
   private static String decryptSite21(int key, long seed) {
      Linkage linked = Linkage.cells.get(22);
      if (linked == null) {
         try {
            linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(22, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 23; compared in the key switch for the minBalanceSlot case.
    */
   private static String decryptSite22(int key, long seed) {
      Linkage linked = Linkage.cells.get(23);
      if (linked == null) {
         try {
            linked = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(23, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 24; compared in the key switch for the messageCostSlot case.
    */
   private static String decryptSite23(int key, long seed) {
      Linkage linked = Linkage.cells.get(24);
      if (linked == null) {
         try {
            linked = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(24, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 25; compared in the key switch for the delayMessageSlot case.
    */
   private static String decryptSite24(int key, long seed) {
      Linkage linked = Linkage.cells.get(25);
      if (linked == null) {
         try {
            linked = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(25, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 26; compared in the key switch for the preventCapslockSlot case.
    */
   private static String decryptSite25(int key, long seed) {
      Linkage linked = Linkage.cells.get(26);
      if (linked == null) {
         try {
            linked = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(26, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 27; compared in the key switch for the loggableSlot case.
    */
   private static String decryptSite26(int key, long seed) {
      Linkage linked = Linkage.cells.get(27);
      if (linked == null) {
         try {
            linked = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(27, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 28; compared in the key switch for the proxyChannelSlot case.
    */
   private static String decryptSite27(int key, long seed) {
      Linkage linked = Linkage.cells.get(28);
      if (linked == null) {
         try {
            linked = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(28, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 29; compared in the key switch for the proxyServersSlot case, the last case of that
    * switch.
    */
   private static String decryptSite28(int key, long seed) {
      Linkage linked = Linkage.cells.get(29);
      if (linked == null) {
         try {
            linked = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(29, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 30; names the value field read for setSenderFormat.
    */
   private static String decryptSite29(int key, long seed) {
      Linkage linked = Linkage.cells.get(30);
      if (linked == null) {
         try {
            linked = Linkage.keep(30, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(30, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 31; names the value field read for setTargetFormat.
    */
   private static String decryptSite30(int key, long seed) {
      Linkage linked = Linkage.cells.get(31);
      if (linked == null) {
         try {
            linked = Linkage.keep(31, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(31, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 32; names the value field read for setSpyFormat.
    */
   private static String decryptSite31(int key, long seed) {
      Linkage linked = Linkage.cells.get(32);
      if (linked == null) {
         try {
            linked = Linkage.keep(32, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(32, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 33; names the value field read for setPermission.
    */
   private static String decryptSite32(int key, long seed) {
      Linkage linked = Linkage.cells.get(33);
      if (linked == null) {
         try {
            linked = Linkage.keep(33, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(33, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 34; names the value field read as a double for setMinBalance.
    */
   private static String decryptSite33(int key, long seed) {
      Linkage linked = Linkage.cells.get(34);
      if (linked == null) {
         try {
            linked = Linkage.keep(34, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(34, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 35; names the value field read as a double for setMessageCost.
    */
   private static String decryptSite34(int key, long seed) {
      Linkage linked = Linkage.cells.get(35);
      if (linked == null) {
         try {
            linked = Linkage.keep(35, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(35, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 36; names the value field read as a double for setDelayMessage.
    */
   private static String decryptSite35(int key, long seed) {
      Linkage linked = Linkage.cells.get(36);
      if (linked == null) {
         try {
            linked = Linkage.keep(36, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(36, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 37; names the value field read as a boolean for setPreventCapslock.
    */
   private static String decryptSite36(int key, long seed) {
      Linkage linked = Linkage.cells.get(37);
      if (linked == null) {
         try {
            linked = Linkage.keep(37, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(37, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 38; names the value field read as a boolean for setLoggable.
    */
   private static String decryptSite37(int key, long seed) {
      Linkage linked = Linkage.cells.get(38);
      if (linked == null) {
         try {
            linked = Linkage.keep(38, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(38, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 39; names the value field read as a boolean for setProxyChannel.
    */
   private static String decryptSite38(int key, long seed) {
      Linkage linked = Linkage.cells.get(39);
      if (linked == null) {
         try {
            linked = Linkage.keep(39, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(39, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 40, the last of the 41; names the array field copied for setProxyServers.
    */
   private static String decryptSite39(int key, long seed) {
      Linkage linked = Linkage.cells.get(40);
      if (linked == null) {
         try {
            linked = Linkage.keep(40, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(40, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   static {
      // Long.reverse flips the 64 bits end to end; the masks come from the same few literals, so
      // several seeds built from them in toJson and fromJson are equal.
      nameMask = Long.reverse(-1585267068834414592L);
      // x >>> n | x << -n on an int is a right rotation by n mod 32, the same as
      // Integer.rotateRight(x, n), because int shift distances use only their low five bits.
      senderFormatKey = 8388608 >>> 87 | 8388608 << -87;
      proxyCancelFlag = Long.reverse(9112429296254812027L);
      senderFormatMask = Long.reverse(-1585267068834414592L);
      targetFormatKey = Integer.MIN_VALUE >>> 126 | Integer.MIN_VALUE << -126;
      targetFormatKey2 = -1 >>> 171 | -1 << -171;
      targetFormatMask = Long.reverse(-7749047708620324997L);
      // Integer.reverse flips the 32 bits end to end.
      spyFormatKey = Integer.reverse(-1073741824);
      spyFormatMaskA = Long.reverse(9112429296254812027L);
      spyFormatMaskB = Long.reverse(-1585267068834414592L);
      permissionKey = 536870912 >>> 91 | 536870912 << -91;
      permissionKey2 = Integer.reverse(-1);
      permissionMask = Long.reverse(-7749047708620324997L);
      minBalanceKey = Integer.reverse(-1610612736);
      minBalanceMask = Long.reverse(-7749047708620324997L);
      messageCostKey = 768 >>> 231 | 768 << -231;
      messageCostKey2 = Integer.reverse(-1);
      messageCostMask = Long.reverse(-7749047708620324997L);
      delayMessageKey = Integer.reverse(-536870912);
      delayMessageMaskA = Long.reverse(9112429296254812027L);
      delayMessageMaskB = Long.reverse(-1585267068834414592L);
      preventCapslockKey = Integer.reverse(268435456);
      preventCapslockKey2 = Integer.reverse(-1);
      preventCapslockMask = Long.reverse(-7749047708620324997L);
      loggableKey = 75497472 >>> 55 | 75497472 << -55;
      loggableMaskA = Long.reverse(9112429296254812027L);
      loggableMaskB = Long.reverse(-1585267068834414592L);
      proxyChannelKey = 2621440 >>> 242 | 2621440 << -242;
      proxyChannelMask = Long.reverse(-7749047708620324997L);
      proxyServersKey = Integer.reverse(-805306368);
      proxyServersMaskA = Long.reverse(9112429296254812027L);
      proxyServersMaskB = Long.reverse(-1585267068834414592L);
      firstIndex = Integer.reverse(0);
      typeFieldKey = 50331648 >>> 118 | 50331648 << -118;
      typeFieldMaskA = Long.reverse(9112429296254812027L);
      typeFieldMaskB = Long.reverse(-1585267068834414592L);
      typeValueKey = Integer.reverse(-1342177280);
      typeValueMaskA = Long.reverse(9112429296254812027L);
      typeValueMaskB = Long.reverse(-1585267068834414592L);
      channelNameFieldKey = -536870912 >>> 60 | -536870912 << -60;
      channelNameFieldMaskA = Long.reverse(9112429296254812027L);
      channelNameFieldMaskB = Long.reverse(-1585267068834414592L);
      nullErrorKey = Integer.reverse(-268435456);
      nullErrorKey2 = -1 >>> 35 | -1 << -35;
      nullErrorMask = Long.reverse(-7749047708620324997L);
      emptyErrorKey = Integer.reverse(134217728);
      emptyErrorMaskA = Long.reverse(9112429296254812027L);
      emptyErrorMaskB = Long.reverse(-1585267068834414592L);
      entryStartIndex = 0 >>> 62 | 0 << -62;
      entryKeyField = 71303168 >>> 214 | 71303168 << -214;
      entryKeyMaskA = Long.reverse(9112429296254812027L);
      entryKeyMaskB = Long.reverse(-1585267068834414592L);
      unmatchedSlot = -1 >>> 186 | -1 << -186;
      loggableFieldKey = Integer.reverse(1207959552);
      loggableFieldKey2 = -1 >>> 132 | -1 << -132;
      loggableFieldMask = Long.reverse(-7749047708620324997L);
      loggableSlot = 0 >>> 218 | 0 << -218;
      messageCostFieldKey = Integer.reverse(-939524096);
      messageCostFieldKey2 = -1 >>> 194 | -1 << -194;
      messageCostFieldMask = Long.reverse(-7749047708620324997L);
      messageCostSlot = 32768 >>> 79 | 32768 << -79;
      senderFormatFieldKey = Integer.reverse(671088640);
      senderFormatFieldMaskA = Long.reverse(9112429296254812027L);
      senderFormatFieldMaskB = Long.reverse(-1585267068834414592L);
      senderFormatSlot = Integer.reverse(1073741824);
      delayMessageFieldKey = Integer.reverse(-1476395008);
      delayMessageFieldMaskA = Long.reverse(9112429296254812027L);
      delayMessageFieldMaskB = Long.reverse(-1585267068834414592L);
      delayMessageSlot = 48 >>> 132 | 48 << -132;
      permissionFieldKey = Integer.reverse(1744830464);
      permissionFieldMask = Long.reverse(-7749047708620324997L);
      permissionSlot = 134217728 >>> 57 | 134217728 << -57;
      minBalanceFieldKey = 753664 >>> 239 | 753664 << -239;
      minBalanceFieldMaskA = Long.reverse(9112429296254812027L);
      minBalanceFieldMaskB = Long.reverse(-1585267068834414592L);
      minBalanceSlot = Integer.reverse(-1610612736);
      targetFormatFieldKey = 98304 >>> 108 | 98304 << -108;
      targetFormatFieldMaskA = Long.reverse(9112429296254812027L);
      targetFormatFieldMaskB = Long.reverse(-1585267068834414592L);
      targetFormatSlot = 98304 >>> 46 | 98304 << -46;
      proxyChannelFieldKey = 100 >>> 34 | 100 << -34;
      proxyChannelFieldMaskA = Long.reverse(9112429296254812027L);
      proxyChannelFieldMaskB = Long.reverse(-1585267068834414592L);
      proxyChannelSlot = 28672 >>> 140 | 28672 << -140;
      proxyServersFieldKey = 436207616 >>> 24 | 436207616 << -24;
      proxyServersFieldMask = Long.reverse(-7749047708620324997L);
      proxyServersSlot = 1048576 >>> 241 | 1048576 << -241;
      spyFormatFieldKey = -2147483635 >>> 127 | -2147483635 << -127;
      spyFormatFieldMaskA = Long.reverse(9112429296254812027L);
      spyFormatFieldMaskB = Long.reverse(-1585267068834414592L);
      spyFormatSlot = Integer.reverse(-1879048192);
      preventCapslockFieldKey = 28672 >>> 42 | 28672 << -42;
      preventCapslockFieldMaskA = Long.reverse(9112429296254812027L);
      preventCapslockFieldMaskB = Long.reverse(-1585267068834414592L);
      preventCapslockSlot = 10 >>> 160 | 10 << -160;
      senderFormatValueKey = Integer.reverse(-1207959552);
      senderFormatValueKey2 = Integer.reverse(-1);
      senderFormatValueMask = Long.reverse(-7749047708620324997L);
      targetFormatValueKey = Integer.reverse(2013265920);
      targetFormatValueMask = Long.reverse(-7749047708620324997L);
      spyFormatValueKey = 31 >>> 224 | 31 << -224;
      spyFormatValueMask = Long.reverse(-7749047708620324997L);
      permissionValueKey = 2 >>> 188 | 2 << -188;
      permissionValueMaskA = Long.reverse(9112429296254812027L);
      permissionValueMaskB = Long.reverse(-1585267068834414592L);
      minBalanceValueKey = 4325376 >>> 49 | 4325376 << -49;
      minBalanceValueMaskA = Long.reverse(9112429296254812027L);
      minBalanceValueMaskB = Long.reverse(-1585267068834414592L);
      messageCostValueKey = 272 >>> 163 | 272 << -163;
      messageCostValueMask = Long.reverse(-7749047708620324997L);
      delayMessageValueKey = 143360 >>> 12 | 143360 << -12;
      delayMessageValueMaskA = Long.reverse(9112429296254812027L);
      delayMessageValueMaskB = Long.reverse(-1585267068834414592L);
      preventCapslockValueKey = Integer.reverse(603979776);
      preventCapslockValueMaskA = Long.reverse(9112429296254812027L);
      preventCapslockValueMaskB = Long.reverse(-1585267068834414592L);
      loggableValueKey = Integer.reverse(-1543503872);
      loggableValueMask = Long.reverse(-7749047708620324997L);
      proxyChannelValueKey = 38912 >>> 138 | 38912 << -138;
      proxyChannelValueKey2 = Integer.reverse(-1);
      proxyChannelValueMask = Long.reverse(-7749047708620324997L);
      proxyServersValueKey = 79872 >>> 203 | 79872 << -203;
      proxyServersValueMask = Long.reverse(-7749047708620324997L);
      proxyServersIndex = 0 >>> 243 | 0 << -243;
      privateCancelFlag = Long.reverse(9112429296254812027L);
      decryptedCacheSize = 81920 >>> 11 | 81920 << -11;
      encryptedStringsSize = Integer.reverse(335544320);
      // Both lengths are set just above, and both arrays must exist before loadStrings writes into
      // encryptedStrings.
      decryptedCache = new String[decryptedCacheSize];
      encryptedStrings = new String[encryptedStringsSize];
      // Runs last, so every field above is already set; a failure here fails class initialization,
      // and later uses of the class then throw NoClassDefFoundError.
      loadStrings();
   }

   // Lazily linked call sites, one cell each; a linkage failure is kept and rethrown on every use.
   private static final class Linkage {
      /**
       * 41 cells: cell 0 and cells 2 to 40 belong to the forty decryptSite methods, and cell 1
       * belongs to bootstrapHandle.
       */
      static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(41);
      /**
       * A CallSite or MethodHandle depending on the cell; null when error is set.
       */
      final Object value;
      final LinkageError error;

      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static Linkage keep(int cell, Object value, LinkageError error) {
         // Only the first Linkage stored in a cell is kept; callers that lose the race get the
         // winner's, so all threads share one site per cell.
         cells.compareAndSet(cell, null, new Linkage(value, error));
         return cells.get(cell);
      }

      Object get() {
         // A stored failure takes precedence, so a failed cell is never read as a null value.
         if (error != null) {
            throw error;
         }

         return value;
      }

      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            // arguments holds the lookup, the name and the type in that order, matching the
            // bootstrap signature.
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            }

            // arguments[2] is the requested type; a target of any other type is rejected here,
            // before invokeExact in the decryptSite methods can fail on it.
            if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            }

            return made;
         } catch (Error error) {
            // Errors pass through as they are; the decryptSite methods store those that are
            // LinkageErrors, and others propagate to the caller.
            throw error;
         } catch (Throwable thrown) {
            // Other throwables, including the ClassCastException and WrongMethodTypeException
            // above, are wrapped in BootstrapMethodError, a LinkageError that the decryptSite
            // methods catch and store.
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Requires a handle with at least two parameters and a Lookup first, invokes it, and passes
       * the result through an identity handle of the class in arguments[2], which casts or unboxes
       * it to that class.
       */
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

      static LinkageError failure(ReflectiveOperationException thrown) {
         // A cause that already is a LinkageError is reused unchanged.
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
         }

         // Default mapping; the checks below replace it for three more specific exception types,
         // and at most one of them can match.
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

         // Records the inner cause if there is one, otherwise the reflective exception itself, so
         // the original failure stays reachable from the error.
         error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
         return error;
      }

      /**
       * Same erased-cast rethrow as rethrow above; the decryptSite methods use it to let target
       * exceptions out unwrapped.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T)thrown;
      }
   }
}

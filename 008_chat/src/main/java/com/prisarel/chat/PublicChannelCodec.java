/*
 * Converts a PublicChannel to and from a JSONArray of small JSON objects, one object per channel
 * property. fromJson reads each object's selector string and maps it to a code from 0 to 14, using
 * a hashCode switch followed by an equals check. A second switch then reads the value with the
 * matching type and calls the matching setter. toJson writes the same fifteen properties through
 * helpers inherited from JsonFields, and wrap and unwrap expose both directions as untyped
 * conversions. Every key string comes from a linkedStringN method, which links a call site on
 * first use and caches it. The static initializer must finish first, because it sets the seeds,
 * sizes the two 46-entry string tables and fills encryptedStrings.
 */
package com.prisarel.chat;

import com.prisarel.chat.channel.PublicChannel;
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

public class PublicChannelCodec extends JsonFields
  implements BidirectionalConverter
{
  /**
   * The int and long seeds get their values only in the static initializer, except intSeed62,
   * which is set at its declaration. Most of them are passed as the (int, long) arguments of the
   * linkedString calls. A few serve instead as loop start values, as the code for an unmatched
   * selector, or as table sizes.
   */
  private static int intSeed01;
  private static int intSeed02;
  private static int intSeed03;
  private static int intSeed04;
  private static int intSeed05;
  private static int intSeed06;
  private static long longSeed01;
  private static int intSeed07;
  private static int intSeed08;
  private static long longSeed02;
  private static int intSeed09;
  private static int intSeed10;
  private static int intSeed11;
  private static int intSeed12;
  /**
   * Each *_CODE field holds the number of a case in fromJson's second switch. The static
   * initializer's bit arithmetic makes NAME_CODE 0 and so on up to LOGGABLE_CODE 14. Changing one
   * of these values without changing its case breaks parsing of that property.
   */
  private static int SHOW_MESSAGE_COST_CODE;
  private static int intSeed13;
  private static long longSeed03;
  private static int intSeed14;
  private static long longSeed04;
  private static int intSeed15;
  private static int intSeed16;
  private static int intSeed17;
  private static int intSeed18;
  private static long longSeed05;
  private static long longSeed06;
  private static int intSeed19;
  private static int intSeed20;
  private static long longSeed07;
  private static long longSeed08;
  private static int intSeed21;
  private static int intSeed22;
  private static int PROXY_SERVERS_CODE;
  private static int intSeed23;
  private static int intSeed24;
  private static long longSeed09;
  private static int intSeed25;
  private static long longSeed10;
  private static long longSeed11;
  private static long longSeed12;
  private static int intSeed26;
  private static long longSeed13;
  private static int intSeed27;
  private static long longSeed14;
  private static int intSeed28;
  private static int MESSAGE_COST_CODE;
  private static int intSeed29;
  private static long longSeed15;
  private static long longSeed16;
  private static long longSeed17;
  private static long longSeed18;
  private static int intSeed30;
  private static int intSeed31;
  private static int intSeed32;
  private static int intSeed33;
  private static int HIGHLIGHT_CODE;
  private static long longSeed19;
  private static long longSeed20;
  private static long longSeed21;
  private static long longSeed22;
  private static long longSeed23;
  private static int intSeed34;
  private static int intSeed35;
  private static long longSeed24;
  private static int intSeed36;
  private static long longSeed25;
  private static int intSeed37;
  private static int intSeed38;
  private static int LOGGABLE_CODE;
  private static int intSeed39;
  private static int intSeed40;
  private static long longSeed26;
  private static int NAME_CODE;
  private static int DELAY_MESSAGE_CODE;
  private static int intSeed41;
  private static int intSeed42;
  private static int intSeed43;
  private static int intSeed44;
  private static long longSeed27;
  private static long longSeed28;
  private static int intSeed45;
  /**
   * Plaintext cache indexed the same way as encryptedStrings. A null slot means a() has not yet
   * decrypted that entry.
   */
  private static String[] decryptedStrings;
  private static long longSeed29;
  private static long longSeed30;
  /**
   * Base64 text for each slot. initEncodedStrings writes it and a() reads it.
   */
  private static String[] encryptedStrings;
  private static long longSeed31;
  private static int DISTANCE_CODE;
  private static int intSeed46;
  private static long longSeed32;
  private static long longSeed33;
  private static long longSeed34;
  private static int COMMAND_CODE;
  private static long longSeed35;
  private static int intSeed47;
  private static long longSeed36;
  /**
   * Assigned inside initEncodedStrings rather than in the static block, so it reads 0 until that
   * method has run.
   */
  private static long DES_KEY_SEED;
  private static long longSeed37;
  private static long longSeed38;
  private static long longSeed39;
  private static int PERMISSION_CODE;
  private static long longSeed40;
  private static long longSeed41;
  private static int intSeed48;
  private static long longSeed42;
  private static long longSeed43;
  private static long longSeed44;
  private static long longSeed45;
  private static int intSeed49;
  private static long longSeed46;
  private static int intSeed50;
  private static long longSeed47;
  private static long longSeed48;
  private static long longSeed49;
  private static long longSeed50;
  private static long longSeed51;
  private static long longSeed52;
  private static int intSeed51;
  private static int MIN_BALANCE_CODE;
  private static long longSeed53;
  private static long longSeed54;
  private static long longSeed55;
  private static int intSeed52;
  private static int intSeed53;
  private static long longSeed56;
  private static int intSeed54;
  private static long longSeed57;
  private static int intSeed55;
  private static long longSeed58;
  private static long longSeed59;
  private static int PROXY_CHANNEL_CODE;
  private static long longSeed60;
  private static int intSeed56;
  private static long longSeed61;
  private static int MENTIONABLE_CODE;
  private static long longSeed62;
  private static int intSeed57;
  private static long longSeed63;
  private static long longSeed64;
  private static long longSeed65;
  private static int intSeed58;
  private static long longSeed66;
  private static long longSeed67;
  private static long longSeed68;
  private static int intSeed59;
  private static int intSeed60;
  private static int intSeed61;
  /**
   * Field initializers run before the static block in textual order, so this is already 0 when
   * first used. toJson masks intSeed55 with it and therefore passes 0.
   */
  private static int intSeed62 = Integer.reverse(0);
  private static int intSeed63;
  private static int SPY_FORMAT_CODE;
  private static long longSeed69;
  private static long longSeed70;
  private static int intSeed64;
  private static int intSeed65;
  private static long longSeed71;
  private static int intSeed66;
  private static int FORMAT_CODE;
  
  /**
   * Invoked by CallSiteLinker.link with (lookup, name, type). It resolves a fixed static method of
   * this class, whose descriptor is parsed with this class's loader, then adapts that method to
   * the requested type and wraps it in a MutableCallSite. paramString is used only in the error
   * message. Any failure, including a missing method or an asType mismatch, becomes a
   * RuntimeException that carries the requested name and type, and link then wraps it in
   * BootstrapMethodError.
   */
  private static Object bootstrap(MethodHandles.Lookup paramLookup, String paramString, MethodType paramMethodType)
  {
    try
    {
      // asType makes the target's type equal paramMethodType exactly. link checks for that exact
      // match, and the linkedString methods depend on it for invokeExact with (int, long) String.
      return new MutableCallSite(paramLookup.findStatic(PublicChannelCodec.class, new String(new byte[] { 97 }, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoderH.unmask("", (byte)46, 67), PublicChannelCodec.class.getClassLoader())).asType(paramMethodType));
    }
    catch (Exception localException)
    {
      throw new RuntimeException(StringDecoderE2.resolve("", (byte)46, 68) + paramString + StringDecoderE2.reveal("", (byte)46, 70) + paramMethodType.toString(), localException);
    }
  }
  
  /**
   * The cast means any input other than a PublicChannel throws ClassCastException. The object
   * returned is the JSONArray built by toJson.
   */
  @Override
  public Object unwrap(Object paramObject)
  {
    return toJson((PublicChannel)paramObject);
  }
  
  // Decrypts and caches one entry of the string table; the bootstrap method looks this up by the name "a".
  private static String a(int paramInt, long paramLong)
    throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException
  {
    // XORs the caller's long with two constants to get the key material; the int selects the table
    // slot. The cache check tests the slot only, so the first call for a slot fixes its text.
    // Later calls for that slot with a different long still get the cached string.
    long l = paramLong ^ 0x57L ^ 0x307acbfb990417afL;
    // Only the first request for a slot decrypts. Every later request returns the cached string
    // without touching a cipher.
    if (decryptedStrings[paramInt] == null)
    {
      Cipher localCipher;
      SecretKeyFactory localSecretKeyFactory;
      try
      {
        // A new Cipher and SecretKeyFactory are created for each uncached slot. A provider lookup
        // failure surfaces as an unchecked RuntimeException rather than as one of the declared
        // exceptions.
        localCipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
        localSecretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
      }
      catch (Exception localException)
      {
        throw new RuntimeException(StringDecoder02.reveal("", (byte)25, 70));
      }
      // Splits l into eight key bytes in big-endian order. Byte 0 is the top byte. For i from 1 to
      // 7, shifting left by 8*i and then right by 56 isolates the i-th byte from the top. For
      // example, l = 0x0102030405060708 gives the bytes 01 02 03 04 05 06 07 08.
      byte[] arrayOfByte = new byte[8];
      arrayOfByte[0] = ((byte)(int)(l >>> 56));
      for (int i = 1; i < 8; i++) {
        arrayOfByte[i] = ((byte)(int)(l << i * 8 >>> 56));
      }
      // Mode 2 is Cipher.DECRYPT_MODE. The key is generated from a DESKeySpec over the eight
      // bytes, and the IV is a fresh eight-byte array of zeros.
      localCipher.init(2, localSecretKeyFactory.generateSecret(new DESKeySpec(arrayOfByte)), new IvParameterSpec(new byte[8]));
      // The stored text is Base64-decoded before decryption, and the output bytes are read as
      // UTF-8. BadPaddingException and IllegalBlockSizeException from doFinal propagate as
      // declared, and the slot stays null for the next attempt.
      decryptedStrings[paramInt] = new String(localCipher.doFinal(Base64.getDecoder().decode(encryptedStrings[paramInt])), StandardCharsets.UTF_8);
    }
    return decryptedStrings[paramInt];
  }
  
  /**
   * Each array element is handled on its own, in array order, so the order of entries does not
   * matter. A property that appears twice has its setter called once per occurrence. An empty
   * array returns the channel exactly as the constructor left it. An element that is not a JSON
   * object makes getJSONObject throw JSONException.
   */
  public PublicChannel fromJson(JSONArray paramJSONArray)
  {
    PublicChannel localPublicChannel = new PublicChannel();
    // intSeed13 is Integer.reverse(0) = 0, so the loop starts at the first element.
    for (int i = intSeed13; i < paramJSONArray.length(); i++)
    {
      JSONObject localJSONObject = paramJSONArray.getJSONObject(i);
      // Reads the selector string; getString throws JSONException when this key is absent. The int
      // argument works out to 15: intSeed66 rotates 0xC0000003 right by 62 mod 32 = 30, giving 3 |
      // 12 = 15, and masking with intSeed02 = Integer.reverse(-1) = -1 leaves it unchanged.
      String str = localJSONObject.getString(linkedString0(intSeed66 & intSeed02, longSeed04));
      // intSeed12 is Integer.reverse(-1) = -1, which matches no case in the second switch. An
      // unrecognized selector therefore changes nothing on the channel for that entry.
      int j = intSeed12;
      // The hash narrows the selector to one candidate, and the equals check in each case rejects
      // a different string that happens to share the hash. A matching hash without an equal string
      // also leaves j at -1.
      switch (str.hashCode())
      {
      case -1948752685: 
        // An equal string yields 3, which leads to the setSpyFormat case.
        if (str.equals(linkedString1(intSeed24, longSeed13 ^ longSeed71))) {
          j = SPY_FORMAT_CODE;
        }
        break;
      case -1306872572: 
        // An equal string yields 8, which leads to setDelayMessage.
        if (str.equals(linkedString2(intSeed35 & intSeed52, longSeed69))) {
          j = DELAY_MESSAGE_CODE;
        }
        break;
      case -1268779017: 
        // An equal string yields 2, which leads to setFormat.
        if (str.equals(linkedString3(intSeed60, longSeed19 ^ longSeed31))) {
          j = FORMAT_CODE;
        }
        break;
      case -1070705995: 
        // An equal string yields 10, which leads to setProxyChannel.
        if (str.equals(linkedString4(intSeed61, longSeed56 ^ longSeed36))) {
          j = PROXY_CHANNEL_CODE;
        }
        break;
      case -988217302: 
        // An equal string yields 6, which leads to setMinBalance.
        if (str.equals(linkedString5(intSeed64, longSeed26))) {
          j = MIN_BALANCE_CODE;
        }
        break;
      case -919406726: 
        // An equal string yields 7, which leads to setMessageCost.
        if (str.equals(linkedString6(intSeed22, longSeed22 ^ longSeed45))) {
          j = MESSAGE_COST_CODE;
        }
        break;
      case -681210700: 
        // An equal string yields 13, which leads to setHighlight.
        if (str.equals(linkedString7(intSeed38, longSeed44 ^ longSeed01))) {
          j = HIGHLIGHT_CODE;
        }
        break;
      case -517618225: 
        // An equal string yields 4, which leads to setPermission.
        if (str.equals(linkedString8(intSeed36 & intSeed41, longSeed46))) {
          j = PERMISSION_CODE;
        }
        break;
      case 3373707: 
        // An equal string yields 0, which leads to setName.
        if (str.equals(linkedString9(intSeed43, longSeed61 ^ longSeed42))) {
          j = NAME_CODE;
        }
        break;
      case 64859716: 
        // An equal string yields 12, which leads to setMentionable.
        if (str.equals(linkedString10(intSeed01 & intSeed16, longSeed23))) {
          j = MENTIONABLE_CODE;
        }
        break;
      case 174493506: 
        // An equal string yields 11, which leads to the string-array case for setProxyServers.
        if (str.equals(linkedString11(intSeed18, longSeed68 ^ longSeed54))) {
          j = PROXY_SERVERS_CODE;
        }
        break;
      case 288459765: 
        // An equal string yields 5, which leads to setDistance.
        if (str.equals(linkedString12(intSeed40, longSeed60 ^ longSeed48))) {
          j = DISTANCE_CODE;
        }
        break;
      case 950394699: 
        // An equal string yields 1, which leads to setCommand.
        if (str.equals(linkedString13(intSeed63, longSeed43 ^ longSeed47))) {
          j = COMMAND_CODE;
        }
        break;
      case 1252717629: 
        // An equal string yields 9, which leads to setShowMessageCost.
        if (str.equals(linkedString14(intSeed45, longSeed64 ^ longSeed10))) {
          j = SHOW_MESSAGE_COST_CODE;
        }
        break;
      case 2020528509: 
        // An equal string yields 14, which leads to setLoggable.
        if (str.equals(linkedString15(intSeed32, longSeed38 ^ longSeed49))) {
          j = LOGGABLE_CODE;
        }
        break;
      }
      // Codes 0 to 4 read strings, 5 to 8 read doubles, 9, 10 and 12 to 14 read booleans, and 11
      // reads an array of strings. Each value is read from the same object as the selector, under
      // a key taken from a separate linked string.
      switch (j)
      {
      case 0: 
        // A missing value key throws JSONException here, and the loop stops. Setters already
        // called for earlier entries stay applied to the channel, but the channel is not returned.
        localPublicChannel.setName(localJSONObject.getString(linkedString16(intSeed65 & intSeed58, longSeed28)));
        break;
      case 1: 
        localPublicChannel.setCommand(localJSONObject.getString(linkedString17(intSeed05 & intSeed03, longSeed39)));
        break;
      case 2: 
        localPublicChannel.setFormat(localJSONObject.getString(linkedString18(intSeed15, longSeed66)));
        break;
      case 3: 
        localPublicChannel.setSpyFormat(localJSONObject.getString(linkedString19(intSeed25, longSeed17 ^ longSeed24)));
        break;
      case 4: 
        localPublicChannel.setPermission(localJSONObject.getString(linkedString20(intSeed56, longSeed21 ^ longSeed59)));
        break;
      case 5: 
        // org.json's getDouble accepts a number, or a string that parses as one. Any other value
        // throws JSONException.
        localPublicChannel.setDistance(localJSONObject.getDouble(linkedString21(intSeed09, longSeed67 ^ longSeed08)));
        break;
      case 6: 
        localPublicChannel.setMinBalance(localJSONObject.getDouble(linkedString22(intSeed46, longSeed40 ^ longSeed16)));
        break;
      case 7: 
        localPublicChannel.setMessageCost(localJSONObject.getDouble(linkedString23(intSeed54, longSeed29 ^ longSeed25)));
        break;
      case 8: 
        localPublicChannel.setDelayMessage(localJSONObject.getDouble(linkedString24(intSeed33 & intSeed07, longSeed05)));
        break;
      case 9: 
        // org.json's getBoolean accepts a Boolean, or the strings true and false in any letter
        // case. Anything else throws JSONException.
        localPublicChannel.setShowMessageCost(localJSONObject.getBoolean(linkedString25(intSeed08, longSeed09 ^ longSeed50)));
        break;
      case 10: 
        localPublicChannel.setProxyChannel(localJSONObject.getBoolean(linkedString26(intSeed26, longSeed32)));
        break;
      case 11: 
        // The copy is sized from the nested array's length, so an empty nested array gives a
        // zero-length String[] rather than null.
        JSONArray localJSONArray = localJSONObject.getJSONArray(linkedString27(intSeed30, longSeed55));
        String[] arrayOfString = new String[localJSONArray.length()];
        // intSeed14 is 0 rotated by any amount, which is still 0, so the copy covers every index.
        for (int k = intSeed14; k < arrayOfString.length; k++) {
          arrayOfString[k] = localJSONArray.getString(k);
        }
        localPublicChannel.setProxyServers(arrayOfString);
        
        break;
      case 12: 
        localPublicChannel.setMentionable(localJSONObject.getBoolean(linkedString28(intSeed47, longSeed53 ^ longSeed63)));
        break;
      case 13: 
        localPublicChannel.setHighlight(localJSONObject.getBoolean(linkedString29(intSeed28 & intSeed34, longSeed07)));
        break;
      case 14: 
        // Case 14 is the last case, so it needs no break. Any other value of j, including -1,
        // leaves the switch without a call.
        localPublicChannel.setLoggable(localJSONObject.getBoolean(linkedString30(intSeed48, longSeed15 ^ longSeed37)));
      }
    }
    return localPublicChannel;
  }
  
  /**
   * The cast means any input other than a JSONArray throws ClassCastException. This is the reverse
   * direction of unwrap.
   */
  @Override
  public Object wrap(Object paramObject)
  {
    return fromJson((JSONArray)paramObject);
  }
  
  // Fills the encrypted string table; only the first pass of the loop runs.
  private static void initEncodedStrings()
  {
    try
    {
      // Assigned here so that it holds its value only once the static initializer has reached this
      // call.
      DES_KEY_SEED = 12246821507716427L;
      long l = DES_KEY_SEED ^ 0x307acbfb990417afL;
      Cipher localCipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
      SecretKeyFactory localSecretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
      byte[] arrayOfByte = new byte[8];
      arrayOfByte[0] = ((byte)(int)(l >>> 56));
      for (int i = 1; i < 8; i++) {
        arrayOfByte[i] = ((byte)(int)(l << i * 8 >>> 56));
      }
      localCipher.init(2, localSecretKeyFactory.generateSecret(new DESKeySpec(arrayOfByte)), new IvParameterSpec(new byte[8]));
      int j = 1;
      for (int i = 0; i < j; i++) {
        switch (i)
        {
        case 0: 
          // This pass fills slots 0 to 45, exactly the 46 entries the tables hold. a() reads these
          // entries later as Base64 text.
          encryptedStrings[0] = StringDecoderB.decode("", (byte)53, 65);
          encryptedStrings[1] = StringDecoderB.decrypt("", (byte)53, 66);
          encryptedStrings[2] = StringDecoderC3.unmask("", (byte)53, 67);
          encryptedStrings[3] = StringDecoderD2.decode("", (byte)53, 65);
          encryptedStrings[4] = StringCipherG.reveal("", (byte)53, 70);
          encryptedStrings[5] = DescriptorStrings.reveal("", (byte)53, 70);
          encryptedStrings[6] = StringDecoderH.decode("", (byte)53, 65);
          encryptedStrings[7] = StringDecoderD4.decrypt("", (byte)53, 66);
          encryptedStrings[8] = StringDecoderC.unmask("", (byte)53, 67);
          encryptedStrings[9] = StringDecoderH.restore("", (byte)53, 69);
          encryptedStrings[10] = BackupLabelStrings.unmask("", (byte)53, 67);
          encryptedStrings[11] = StringDecryptorB.unmask("", (byte)53, 67);
          encryptedStrings[12] = StringDecoderF2.resolve("", (byte)53, 68);
          encryptedStrings[13] = ChannelStrings.decode("", (byte)53, 65);
          encryptedStrings[14] = FormatStringDecoderA.decrypt("", (byte)53, 66);
          encryptedStrings[15] = StringDecoderE3.reveal("", (byte)53, 70);
          encryptedStrings[16] = StringDecoderG2.decrypt("", (byte)53, 66);
          encryptedStrings[17] = StringDecoderF2.decrypt("", (byte)53, 66);
          encryptedStrings[18] = BackupLabelStrings.unmask("", (byte)53, 67);
          encryptedStrings[19] = StringDecoderC.decode("", (byte)53, 65);
          encryptedStrings[20] = StringDecoderA2.decode("", (byte)53, 65);
          encryptedStrings[21] = StringDecoderD3.resolve("", (byte)53, 68);
          encryptedStrings[22] = StringDecoderA2.decode("", (byte)53, 65);
          encryptedStrings[23] = StringDecoderD2.restore("", (byte)53, 69);
          encryptedStrings[24] = StringDecoderG2.decode("", (byte)53, 65);
          encryptedStrings[25] = StringDecoderC2.resolve("", (byte)53, 68);
          encryptedStrings[26] = ChannelStrings.decrypt("", (byte)53, 66);
          encryptedStrings[27] = StringDecoderG2.restore("", (byte)53, 69);
          encryptedStrings[28] = AltEncodedFirstEntry.decode("", (byte)53, 65);
          encryptedStrings[29] = StringDecoderD4.reveal("", (byte)53, 70);
          encryptedStrings[30] = StringDecoderF.decode("", (byte)53, 65);
          encryptedStrings[31] = StringDecoderB3.unmask("", (byte)53, 67);
          encryptedStrings[32] = StringCipherG.decrypt("", (byte)53, 66);
          encryptedStrings[33] = StringDecoderD4.resolve("", (byte)53, 68);
          encryptedStrings[34] = StringDecoderD.decode("", (byte)53, 65);
          encryptedStrings[35] = StringDecoderD4.decrypt("", (byte)53, 66);
          encryptedStrings[36] = StringDecoderG2.reveal("", (byte)53, 70);
          encryptedStrings[37] = StringDecryptorB.restore("", (byte)53, 69);
          encryptedStrings[38] = StringDecoderA2.decrypt("", (byte)53, 66);
          encryptedStrings[39] = StringDecoderG3.reveal("", (byte)53, 70);
          encryptedStrings[40] = StringDecoderA2.reveal("", (byte)53, 70);
          encryptedStrings[41] = StringDecoderH.decode("", (byte)53, 65);
          encryptedStrings[42] = AlderStrings.reveal("", (byte)53, 70);
          encryptedStrings[43] = StringDecoderE2.resolve("", (byte)53, 68);
          encryptedStrings[44] = StringDecoder02.unmask("", (byte)53, 67);
          encryptedStrings[45] = StringDecoderB.reveal("", (byte)53, 70);
          
          break;
        case 1: 
          encryptedStrings[0] = StringCipherD.decrypt("", (byte)53, 66);
          encryptedStrings[1] = StringCipherG.unmask("", (byte)53, 67);
          encryptedStrings[2] = StringDecoderG.restore("", (byte)53, 69);
          encryptedStrings[3] = StringDecoderC2.decrypt("", (byte)53, 66);
          encryptedStrings[4] = BirchStrings.restore("", (byte)53, 69);
          encryptedStrings[5] = StringDecoderB3.decode("", (byte)53, 65);
          encryptedStrings[6] = CharScrambler.decrypt("", (byte)53, 66);
          encryptedStrings[7] = StringDecoderD3.decode("", (byte)53, 65);
          encryptedStrings[8] = StringDecoderE2.restore("", (byte)53, 69);
          encryptedStrings[9] = StringCipherG.resolve("", (byte)53, 68);
          encryptedStrings[10] = FormatStringDecoderA.restore("", (byte)53, 69);
          encryptedStrings[11] = StringDecoderC4.resolve("", (byte)53, 68);
          encryptedStrings[12] = StringDecoderD2.unmask("", (byte)53, 67);
          encryptedStrings[13] = StringDecoderD.restore("", (byte)53, 69);
          encryptedStrings[14] = CharScrambler.decrypt("", (byte)53, 66);
          encryptedStrings[15] = StringDecoderE3.unmask("", (byte)53, 67);
          encryptedStrings[16] = StringDecoderD2.decode("", (byte)53, 65);
          encryptedStrings[17] = StringDecoder02.unmask("", (byte)53, 67);
          encryptedStrings[18] = StringDecoderE2.decrypt("", (byte)53, 66);
          encryptedStrings[19] = StringCipherG.resolve("", (byte)53, 68);
          encryptedStrings[20] = StringDecoderF.resolve("", (byte)53, 68);
          encryptedStrings[21] = StringDecoderD2.resolve("", (byte)53, 68);
          encryptedStrings[22] = StringDecoderF.resolve("", (byte)53, 68);
          encryptedStrings[23] = StringDecoderC3.reveal("", (byte)53, 70);
          encryptedStrings[24] = StringDecoderG3.decode("", (byte)53, 65);
          encryptedStrings[25] = StringDecoder02.unmask("", (byte)53, 67);
          encryptedStrings[26] = StringDecoderD4.resolve("", (byte)53, 68);
          encryptedStrings[27] = StringCipherD.decode("", (byte)53, 65);
          encryptedStrings[28] = StringDecoderE3.decrypt("", (byte)53, 66);
          encryptedStrings[29] = StringDecoderC2.restore("", (byte)53, 69);
          encryptedStrings[30] = StringDecoderA.restore("", (byte)53, 69);
          encryptedStrings[31] = DescriptorStrings.resolve("", (byte)53, 68);
          encryptedStrings[32] = BackupLabelStrings.unmask("", (byte)53, 67);
          encryptedStrings[33] = StringDecoderA.restore("", (byte)53, 69);
          encryptedStrings[34] = StringDecoderG.decode("", (byte)53, 65);
          encryptedStrings[35] = FormatStringDecoderA.unmask("", (byte)53, 67);
          encryptedStrings[36] = StringDecoderE3.unmask("", (byte)53, 67);
          encryptedStrings[37] = DescriptorStrings.reveal("", (byte)53, 70);
          encryptedStrings[38] = StringDecoderB3.unmask("", (byte)53, 67);
          encryptedStrings[39] = StringDecoderE3.restore("", (byte)53, 69);
          encryptedStrings[40] = StringDecoderC4.reveal("", (byte)53, 70);
          encryptedStrings[41] = StringDecryptorB.resolve("", (byte)53, 68);
          encryptedStrings[42] = AltEncodedFirstEntry.decode("", (byte)53, 65);
          encryptedStrings[43] = StringDecoderE3.decode("", (byte)53, 65);
          encryptedStrings[44] = StringDecoderD3.decrypt("", (byte)53, 66);
          encryptedStrings[45] = StringDecoderC2.decode("", (byte)53, 65);
          
          break;
        case 2: 
          encryptedStrings[0] = StringDecoderC4.unmask("", (byte)53, 67);
          
          break;
        case 4: 
          encryptedStrings[0] = StringDecoderD2.decrypt("", (byte)53, 66);
          break;
        default: 
          break;
        }
      }
    }
    catch (Throwable localThrowable)
    {
      // Passes the throwable on unchanged. An Error escapes class initialization as it is, and the
      // JVM wraps anything else in ExceptionInInitializerError, after which the class cannot be
      // used.
      throw rethrow(localThrowable);
    }
  }
  
  /**
   * Writes entries in code order 0 to 14. The proxy-servers entry is skipped when the array has
   * length zero; fromJson then never calls setProxyServers, so a rebuilt channel keeps whatever
   * its constructor sets. Each JsonFields helper receives the target array, a key from
   * linkedString31 to linkedString45, and the property value.
   */
  public JSONArray toJson(PublicChannel paramPublicChannel)
  {
    JSONArray localJSONArray = new JSONArray();
    // The int argument is intSeed62 & intSeed55 = 0 & -1 = 0. intSeed62 is Integer.reverse(0), and
    // intSeed55 rotates -1, which stays -1.
    putNullableString(localJSONArray, linkedString31(intSeed62 & intSeed55, longSeed65), paramPublicChannel.getName());
    // intSeed06 = Integer.reverse(Integer.MIN_VALUE) = 1, because reversing moves the sign bit to
    // bit 0.
    putNullableString(localJSONArray, linkedString32(intSeed06, longSeed06 ^ longSeed27), paramPublicChannel.getCommand());
    // intSeed17 & intSeed20 = Integer.reverse(0x40000000) & -1 = 2.
    putNullableString(localJSONArray, linkedString33(intSeed17 & intSeed20, longSeed58), paramPublicChannel.getFormat());
    // intSeed19 = Integer.reverse(0xC0000000) = 3, because bits 31 and 30 move to bits 0 and 1.
    putNullableString(localJSONArray, linkedString34(intSeed19, longSeed34), paramPublicChannel.getSpyFormat());
    putNullableString(localJSONArray, linkedString35(intSeed21, longSeed12 ^ longSeed35), paramPublicChannel.getPermission());
    // intSeed10 & intSeed51 = Integer.reverse(0xA0000000) & -1 = 5, because bits 31 and 29 move to
    // bits 0 and 2.
    putDouble(localJSONArray, linkedString36(intSeed10 & intSeed51, longSeed62), paramPublicChannel.getDistance());
    putDouble(localJSONArray, linkedString37(intSeed49, longSeed20 ^ longSeed03), paramPublicChannel.getMinBalance());
    putDouble(localJSONArray, linkedString38(intSeed37, longSeed52 ^ longSeed51), paramPublicChannel.getMessageCost());
    // intSeed50 rotates 512 right by 70 mod 32 = 6, giving 8. intSeed23 is -1, so the argument is
    // 8.
    putDouble(localJSONArray, linkedString39(intSeed50 & intSeed23, longSeed14), paramPublicChannel.getDelayMessage());
    putBoolean(localJSONArray, linkedString40(intSeed39, longSeed33 ^ longSeed11), paramPublicChannel.isShowMessageCost());
    // intSeed11 rotates 41943040, which has bits 25 and 23 set, right by 118 mod 32 = 22. That
    // gives bits 3 and 1, so 10. intSeed44 is -1, so the argument stays 10.
    putBoolean(localJSONArray, linkedString41(intSeed11 & intSeed44, longSeed41), paramPublicChannel.isProxyChannel());
    String[] arrayOfString = paramPublicChannel.getProxyServers();
    // The getter's result is dereferenced for its length, so a null array throws
    // NullPointerException. Only a non-empty array is written.
    if (arrayOfString.length > 0) {
      putStringArray(localJSONArray, linkedString42(intSeed59 & intSeed29, longSeed02), arrayOfString);
    }
    putBoolean(localJSONArray, linkedString43(intSeed04 & intSeed42, longSeed57), paramPublicChannel.isMentionable());
    putBoolean(localJSONArray, linkedString44(intSeed57, longSeed70 ^ longSeed18), paramPublicChannel.isHighlight());
    putBoolean(localJSONArray, linkedString45(intSeed31, longSeed30), paramPublicChannel.isLoggable());
    return localJSONArray;
  }
  
  /**
   * Throws its argument unchanged. Because T is erased, the unchecked cast lets a checked
   * Throwable leave a method that does not declare it. The method never returns normally; the
   * RuntimeException return type lets callers write throw rethrow(t), so the compiler sees that
   * path end.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable paramThrowable)
    throws T
  {
    throw (T)paramThrowable;
  }
  
  /**
   * Supplies fromJson's selector key through cell 0. On first use, link runs the bootstrap handle
   * with a fresh lookup, a name and the (int, long) String type, and keep stores the call site. If
   * linking fails, the LinkageError is stored instead, and get rethrows it on every later call.
   * CallSiteLinker.pass rethrows failures from the target unchanged, checked ones included.
   */
  private static String linkedString0(int paramInt, long paramLong)
  {
    CallSiteLinker localCallSiteLinker = (CallSiteLinker)CallSiteLinker.cells.get(0);
    if (localCallSiteLinker == null)
    {
      try
      {
        // When two threads link at the same time, the compareAndSet in keep lets only the first
        // store win, and both threads continue with that stored holder.
        localCallSiteLinker = CallSiteLinker.keep(0, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      }
      catch (LinkageError localLinkageError)
      {
        localCallSiteLinker = CallSiteLinker.keep(0, null, localLinkageError);
      }
    }
    try
    {
      // invokeExact needs the symbolic type to be exactly (int, long) String. The String cast is
      // part of that type, and link has already checked that the target matches it.
      return (String)((CallSite)localCallSiteLinker.get()).getTarget().invokeExact(paramInt, paramLong);
    }
    catch (Throwable localThrowable)
    {
      throw CallSiteLinker.pass(localThrowable);
    }
  }
  
  /**
   * Caches in cell 1 a handle to a static method of this class with the bootstrap signature, which
   * every string site links through. A ReflectiveOperationException from findStatic is converted
   * to a LinkageError by failure and cached, so a missing method fails the same way on every call.
   */
  private static MethodHandle bootstrapHandle()
  {
    CallSiteLinker localCallSiteLinker = (CallSiteLinker)CallSiteLinker.cells.get(1);
    if (localCallSiteLinker == null)
    {
      try
      {
        localCallSiteLinker = CallSiteLinker.keep(1, MethodHandles.lookup().findStatic(PublicChannelCodec.class, "", bootstrapType()), null);
      }
      catch (ReflectiveOperationException localReflectiveOperationException)
      {
        localCallSiteLinker = CallSiteLinker.keep(1, null, CallSiteLinker.failure(localReflectiveOperationException));
      }
      catch (LinkageError localLinkageError)
      {
        localCallSiteLinker = CallSiteLinker.keep(1, null, localLinkageError);
      }
    }
    return (MethodHandle)localCallSiteLinker.get();
  }
  
  /**
   * Builds (Lookup, String, MethodType) Object, which is bootstrap's exact type. findStatic
   * requires the type to match the declared method.
   */
  private static MethodType bootstrapType()
  {
    Class[] arrayOfClass = new Class[3];
    arrayOfClass[0] = MethodHandles.Lookup.class;
    arrayOfClass[1] = String.class;
    arrayOfClass[2] = MethodType.class;
    return MethodType.methodType(Object.class, arrayOfClass);
  }
  
  /**
   * Builds (int, long) String. It is passed to the bootstrap as the requested type and is the
   * exact type that every string site's invokeExact uses.
   */
  private static MethodType stringSiteType()
  {
    Class[] arrayOfClass = new Class[2];
    arrayOfClass[0] = Integer.TYPE;
    arrayOfClass[1] = Long.TYPE;
    return MethodType.methodType(String.class, arrayOfClass);
  }
  
  /**
   * Uses cell 2. fromJson compares the selector with this string when the hash is -1948752685.
   */
  private static String linkedString1(int paramInt, long paramLong)
  {
    CallSiteLinker localCallSiteLinker = (CallSiteLinker)CallSiteLinker.cells.get(2);
    if (localCallSiteLinker == null)
    {
      try
      {
        localCallSiteLinker = CallSiteLinker.keep(2, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      }
      catch (LinkageError localLinkageError)
      {
        localCallSiteLinker = CallSiteLinker.keep(2, null, localLinkageError);
      }
    }
    try
    {
      return (String)((CallSite)localCallSiteLinker.get()).getTarget().invokeExact(paramInt, paramLong);
    }
    catch (Throwable localThrowable)
    {
      throw CallSiteLinker.pass(localThrowable);
    }
  }
  
  /**
   * Uses cell 3. Its string is the candidate in the selector case for hash -1306872572.
   */
  private static String linkedString2(int paramInt, long paramLong)
  {
    CallSiteLinker localCallSiteLinker = (CallSiteLinker)CallSiteLinker.cells.get(3);
    if (localCallSiteLinker == null)
    {
      try
      {
        localCallSiteLinker = CallSiteLinker.keep(3, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      }
      catch (LinkageError localLinkageError)
      {
        localCallSiteLinker = CallSiteLinker.keep(3, null, localLinkageError);
      }
    }
    try
    {
      return (String)((CallSite)localCallSiteLinker.get()).getTarget().invokeExact(paramInt, paramLong);
    }
    catch (Throwable localThrowable)
    {
      throw CallSiteLinker.pass(localThrowable);
    }
  }
  
  /**
   * Uses cell 4. Its string is the candidate in the selector case for hash -1268779017.
   */
  private static String linkedString3(int paramInt, long paramLong)
  {
    CallSiteLinker localCallSiteLinker = (CallSiteLinker)CallSiteLinker.cells.get(4);
    if (localCallSiteLinker == null)
    {
      try
      {
        localCallSiteLinker = CallSiteLinker.keep(4, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      }
      catch (LinkageError localLinkageError)
      {
        localCallSiteLinker = CallSiteLinker.keep(4, null, localLinkageError);
      }
    }
    try
    {
      return (String)((CallSite)localCallSiteLinker.get()).getTarget().invokeExact(paramInt, paramLong);
    }
    catch (Throwable localThrowable)
    {
      throw CallSiteLinker.pass(localThrowable);
    }
  }
  
  /**
   * Uses cell 5. Its string is the candidate in the selector case for hash -1070705995.
   */
  private static String linkedString4(int paramInt, long paramLong)
  {
    CallSiteLinker localCallSiteLinker = (CallSiteLinker)CallSiteLinker.cells.get(5);
    if (localCallSiteLinker == null)
    {
      try
      {
        localCallSiteLinker = CallSiteLinker.keep(5, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      }
      catch (LinkageError localLinkageError)
      {
        localCallSiteLinker = CallSiteLinker.keep(5, null, localLinkageError);
      }
    }
    try
    {
      return (String)((CallSite)localCallSiteLinker.get()).getTarget().invokeExact(paramInt, paramLong);
    }
    catch (Throwable localThrowable)
    {
      throw CallSiteLinker.pass(localThrowable);
    }
  }
  
  /**
   * Uses cell 6. Its string is the candidate in the selector case for hash -988217302.
   */
  private static String linkedString5(int paramInt, long paramLong)
  {
    CallSiteLinker localCallSiteLinker = (CallSiteLinker)CallSiteLinker.cells.get(6);
    if (localCallSiteLinker == null)
    {
      try
      {
        localCallSiteLinker = CallSiteLinker.keep(6, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      }
      catch (LinkageError localLinkageError)
      {
        localCallSiteLinker = CallSiteLinker.keep(6, null, localLinkageError);
      }
    }
    try
    {
      return (String)((CallSite)localCallSiteLinker.get()).getTarget().invokeExact(paramInt, paramLong);
    }
    catch (Throwable localThrowable)
    {
      throw CallSiteLinker.pass(localThrowable);
    }
  }
  
  /**
   * Uses cell 7. Its string is the candidate in the selector case for hash -919406726.
   */
  private static String linkedString6(int paramInt, long paramLong)
  {
    CallSiteLinker localCallSiteLinker = (CallSiteLinker)CallSiteLinker.cells.get(7);
    if (localCallSiteLinker == null)
    {
      try
      {
        localCallSiteLinker = CallSiteLinker.keep(7, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      }
      catch (LinkageError localLinkageError)
      {
        localCallSiteLinker = CallSiteLinker.keep(7, null, localLinkageError);
      }
    }
    try
    {
      return (String)((CallSite)localCallSiteLinker.get()).getTarget().invokeExact(paramInt, paramLong);
    }
    catch (Throwable localThrowable)
    {
      throw CallSiteLinker.pass(localThrowable);
    }
  }
  
  /**
   * Uses cell 8. Its string is the candidate in the selector case for hash -681210700.
   */
  private static String linkedString7(int paramInt, long paramLong)
  {
    CallSiteLinker localCallSiteLinker = (CallSiteLinker)CallSiteLinker.cells.get(8);
    if (localCallSiteLinker == null)
    {
      try
      {
        localCallSiteLinker = CallSiteLinker.keep(8, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      }
      catch (LinkageError localLinkageError)
      {
        localCallSiteLinker = CallSiteLinker.keep(8, null, localLinkageError);
      }
    }
    try
    {
      return (String)((CallSite)localCallSiteLinker.get()).getTarget().invokeExact(paramInt, paramLong);
    }
    catch (Throwable localThrowable)
    {
      throw CallSiteLinker.pass(localThrowable);
    }
  }
  
  /**
   * Uses cell 9. Its string is the candidate in the selector case for hash -517618225.
   */
  private static String linkedString8(int paramInt, long paramLong)
  {
    CallSiteLinker localCallSiteLinker = (CallSiteLinker)CallSiteLinker.cells.get(9);
    if (localCallSiteLinker == null)
    {
      try
      {
        localCallSiteLinker = CallSiteLinker.keep(9, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      }
      catch (LinkageError localLinkageError)
      {
        localCallSiteLinker = CallSiteLinker.keep(9, null, localLinkageError);
      }
    }
    try
    {
      return (String)((CallSite)localCallSiteLinker.get()).getTarget().invokeExact(paramInt, paramLong);
    }
    catch (Throwable localThrowable)
    {
      throw CallSiteLinker.pass(localThrowable);
    }
  }
  
  /**
   * Uses cell 10. Its string is the candidate in the selector case for hash 3373707, which selects
   * code 0.
   */
  private static String linkedString9(int paramInt, long paramLong)
  {
    CallSiteLinker localCallSiteLinker = (CallSiteLinker)CallSiteLinker.cells.get(10);
    if (localCallSiteLinker == null)
    {
      try
      {
        localCallSiteLinker = CallSiteLinker.keep(10, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      }
      catch (LinkageError localLinkageError)
      {
        localCallSiteLinker = CallSiteLinker.keep(10, null, localLinkageError);
      }
    }
    try
    {
      return (String)((CallSite)localCallSiteLinker.get()).getTarget().invokeExact(paramInt, paramLong);
    }
    catch (Throwable localThrowable)
    {
      throw CallSiteLinker.pass(localThrowable);
    }
  }
  
  /**
   * Uses cell 11. Its string is the candidate in the selector case for hash 64859716.
   */
  private static String linkedString10(int paramInt, long paramLong)
  {
    CallSiteLinker localCallSiteLinker = (CallSiteLinker)CallSiteLinker.cells.get(11);
    if (localCallSiteLinker == null)
    {
      try
      {
        localCallSiteLinker = CallSiteLinker.keep(11, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      }
      catch (LinkageError localLinkageError)
      {
        localCallSiteLinker = CallSiteLinker.keep(11, null, localLinkageError);
      }
    }
    try
    {
      return (String)((CallSite)localCallSiteLinker.get()).getTarget().invokeExact(paramInt, paramLong);
    }
    catch (Throwable localThrowable)
    {
      throw CallSiteLinker.pass(localThrowable);
    }
  }
  
  /**
   * Uses cell 12. Its string is the candidate in the selector case for hash 174493506.
   */
  private static String linkedString11(int paramInt, long paramLong)
  {
    CallSiteLinker localCallSiteLinker = (CallSiteLinker)CallSiteLinker.cells.get(12);
    if (localCallSiteLinker == null)
    {
      try
      {
        localCallSiteLinker = CallSiteLinker.keep(12, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      }
      catch (LinkageError localLinkageError)
      {
        localCallSiteLinker = CallSiteLinker.keep(12, null, localLinkageError);
      }
    }
    try
    {
      return (String)((CallSite)localCallSiteLinker.get()).getTarget().invokeExact(paramInt, paramLong);
    }
    catch (Throwable localThrowable)
    {
      throw CallSiteLinker.pass(localThrowable);
    }
  }
  
  /**
   * Uses cell 13. Its string is the candidate in the selector case for hash 288459765.
   */
  private static String linkedString12(int paramInt, long paramLong)
  {
    CallSiteLinker localCallSiteLinker = (CallSiteLinker)CallSiteLinker.cells.get(13);
    if (localCallSiteLinker == null)
    {
      try
      {
        localCallSiteLinker = CallSiteLinker.keep(13, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      }
      catch (LinkageError localLinkageError)
      {
        localCallSiteLinker = CallSiteLinker.keep(13, null, localLinkageError);
      }
    }
    try
    {
      return (String)((CallSite)localCallSiteLinker.get()).getTarget().invokeExact(paramInt, paramLong);
    }
    catch (Throwable localThrowable)
    {
      throw CallSiteLinker.pass(localThrowable);
    }
  }
  
  /**
   * Uses cell 14. Its string is the candidate in the selector case for hash 950394699.
   */
  private static String linkedString13(int paramInt, long paramLong)
  {
    CallSiteLinker localCallSiteLinker = (CallSiteLinker)CallSiteLinker.cells.get(14);
    if (localCallSiteLinker == null)
    {
      try
      {
        localCallSiteLinker = CallSiteLinker.keep(14, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      }
      catch (LinkageError localLinkageError)
      {
        localCallSiteLinker = CallSiteLinker.keep(14, null, localLinkageError);
      }
    }
    try
    {
      return (String)((CallSite)localCallSiteLinker.get()).getTarget().invokeExact(paramInt, paramLong);
    }
    catch (Throwable localThrowable)
    {
      throw CallSiteLinker.pass(localThrowable);
    }
  }
  
  /**
   * Uses cell 15. Its string is the candidate in the selector case for hash 1252717629.
   */
  private static String linkedString14(int paramInt, long paramLong)
  {
    CallSiteLinker localCallSiteLinker = (CallSiteLinker)CallSiteLinker.cells.get(15);
    if (localCallSiteLinker == null)
    {
      try
      {
        localCallSiteLinker = CallSiteLinker.keep(15, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      }
      catch (LinkageError localLinkageError)
      {
        localCallSiteLinker = CallSiteLinker.keep(15, null, localLinkageError);
      }
    }
    try
    {
      return (String)((CallSite)localCallSiteLinker.get()).getTarget().invokeExact(paramInt, paramLong);
    }
    catch (Throwable localThrowable)
    {
      throw CallSiteLinker.pass(localThrowable);
    }
  }
  
  /**
   * Uses cell 16. Its string is the last selector candidate, for hash 2020528509.
   */
  private static String linkedString15(int paramInt, long paramLong)
  {
    CallSiteLinker localCallSiteLinker = (CallSiteLinker)CallSiteLinker.cells.get(16);
    if (localCallSiteLinker == null)
    {
      try
      {
        localCallSiteLinker = CallSiteLinker.keep(16, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      }
      catch (LinkageError localLinkageError)
      {
        localCallSiteLinker = CallSiteLinker.keep(16, null, localLinkageError);
      }
    }
    try
    {
      return (String)((CallSite)localCallSiteLinker.get()).getTarget().invokeExact(paramInt, paramLong);
    }
    catch (Throwable localThrowable)
    {
      throw CallSiteLinker.pass(localThrowable);
    }
  }
  
  /**
   * Uses cell 17. fromJson reads the value for code 0 (setName) under this key.
   */
  private static String linkedString16(int paramInt, long paramLong)
  {
    CallSiteLinker localCallSiteLinker = (CallSiteLinker)CallSiteLinker.cells.get(17);
    if (localCallSiteLinker == null)
    {
      try
      {
        localCallSiteLinker = CallSiteLinker.keep(17, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      }
      catch (LinkageError localLinkageError)
      {
        localCallSiteLinker = CallSiteLinker.keep(17, null, localLinkageError);
      }
    }
    try
    {
      return (String)((CallSite)localCallSiteLinker.get()).getTarget().invokeExact(paramInt, paramLong);
    }
    catch (Throwable localThrowable)
    {
      throw CallSiteLinker.pass(localThrowable);
    }
  }
  
  /**
   * Uses cell 18. Supplies the value key for code 1 (setCommand).
   */
  private static String linkedString17(int paramInt, long paramLong)
  {
    CallSiteLinker localCallSiteLinker = (CallSiteLinker)CallSiteLinker.cells.get(18);
    if (localCallSiteLinker == null)
    {
      try
      {
        localCallSiteLinker = CallSiteLinker.keep(18, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      }
      catch (LinkageError localLinkageError)
      {
        localCallSiteLinker = CallSiteLinker.keep(18, null, localLinkageError);
      }
    }
    try
    {
      return (String)((CallSite)localCallSiteLinker.get()).getTarget().invokeExact(paramInt, paramLong);
    }
    catch (Throwable localThrowable)
    {
      throw CallSiteLinker.pass(localThrowable);
    }
  }
  
  /**
   * Uses cell 19. Supplies the value key for code 2 (setFormat).
   */
  private static String linkedString18(int paramInt, long paramLong)
  {
    CallSiteLinker localCallSiteLinker = (CallSiteLinker)CallSiteLinker.cells.get(19);
    if (localCallSiteLinker == null)
    {
      try
      {
        localCallSiteLinker = CallSiteLinker.keep(19, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      }
      catch (LinkageError localLinkageError)
      {
        localCallSiteLinker = CallSiteLinker.keep(19, null, localLinkageError);
      }
    }
    try
    {
      return (String)((CallSite)localCallSiteLinker.get()).getTarget().invokeExact(paramInt, paramLong);
    }
    catch (Throwable localThrowable)
    {
      throw CallSiteLinker.pass(localThrowable);
    }
  }
  
  /**
   * Uses cell 20. Supplies the value key for code 3 (setSpyFormat).
   */
  private static String linkedString19(int paramInt, long paramLong)
  {
    CallSiteLinker localCallSiteLinker = (CallSiteLinker)CallSiteLinker.cells.get(20);
    if (localCallSiteLinker == null)
    {
      try
      {
        localCallSiteLinker = CallSiteLinker.keep(20, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      }
      catch (LinkageError localLinkageError)
      {
        localCallSiteLinker = CallSiteLinker.keep(20, null, localLinkageError);
      }
    }
    try
    {
      return (String)((CallSite)localCallSiteLinker.get()).getTarget().invokeExact(paramInt, paramLong);
    }
    catch (Throwable localThrowable)
    {
      throw CallSiteLinker.pass(localThrowable);
    }
  }
  
  /**
   * Uses cell 21. Supplies the value key for code 4 (setPermission).
   */
  private static String linkedString20(int paramInt, long paramLong)
  {
    CallSiteLinker localCallSiteLinker = (CallSiteLinker)CallSiteLinker.cells.get(21);
    if (localCallSiteLinker == null)
    {
      try
      {
        localCallSiteLinker = CallSiteLinker.keep(21, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      }
      catch (LinkageError localLinkageError)
      {
        localCallSiteLinker = CallSiteLinker.keep(21, null, localLinkageError);
      }
    }
    try
    {
      return (String)((CallSite)localCallSiteLinker.get()).getTarget().invokeExact(paramInt, paramLong);
    }
    catch (Throwable localThrowable)
    {
      throw CallSiteLinker.pass(localThrowable);
    }
  }
  
  /**
   * Uses cell 22. Supplies the key for the double read for code 5 (setDistance).
   */
  private static String linkedString21(int paramInt, long paramLong)
  {
    CallSiteLinker localCallSiteLinker = (CallSiteLinker)CallSiteLinker.cells.get(22);
    if (localCallSiteLinker == null)
    {
      try
      {
        localCallSiteLinker = CallSiteLinker.keep(22, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      }
      catch (LinkageError localLinkageError)
      {
        localCallSiteLinker = CallSiteLinker.keep(22, null, localLinkageError);
      }
    }
    try
    {
      return (String)((CallSite)localCallSiteLinker.get()).getTarget().invokeExact(paramInt, paramLong);
    }
    catch (Throwable localThrowable)
    {
      throw CallSiteLinker.pass(localThrowable);
    }
  }
  
  /**
   * Uses cell 23. Supplies the key for the double read for code 6 (setMinBalance).
   */
  private static String linkedString22(int paramInt, long paramLong)
  {
    CallSiteLinker localCallSiteLinker = (CallSiteLinker)CallSiteLinker.cells.get(23);
    if (localCallSiteLinker == null)
    {
      try
      {
        localCallSiteLinker = CallSiteLinker.keep(23, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      }
      catch (LinkageError localLinkageError)
      {
        localCallSiteLinker = CallSiteLinker.keep(23, null, localLinkageError);
      }
    }
    try
    {
      return (String)((CallSite)localCallSiteLinker.get()).getTarget().invokeExact(paramInt, paramLong);
    }
    catch (Throwable localThrowable)
    {
      throw CallSiteLinker.pass(localThrowable);
    }
  }
  
  /**
   * Uses cell 24. Supplies the key for the double read for code 7 (setMessageCost).
   */
  private static String linkedString23(int paramInt, long paramLong)
  {
    CallSiteLinker localCallSiteLinker = (CallSiteLinker)CallSiteLinker.cells.get(24);
    if (localCallSiteLinker == null)
    {
      try
      {
        localCallSiteLinker = CallSiteLinker.keep(24, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      }
      catch (LinkageError localLinkageError)
      {
        localCallSiteLinker = CallSiteLinker.keep(24, null, localLinkageError);
      }
    }
    try
    {
      return (String)((CallSite)localCallSiteLinker.get()).getTarget().invokeExact(paramInt, paramLong);
    }
    catch (Throwable localThrowable)
    {
      throw CallSiteLinker.pass(localThrowable);
    }
  }
  
  /**
   * Uses cell 25. Supplies the key for the double read for code 8 (setDelayMessage).
   */
  private static String linkedString24(int paramInt, long paramLong)
  {
    CallSiteLinker localCallSiteLinker = (CallSiteLinker)CallSiteLinker.cells.get(25);
    if (localCallSiteLinker == null)
    {
      try
      {
        localCallSiteLinker = CallSiteLinker.keep(25, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      }
      catch (LinkageError localLinkageError)
      {
        localCallSiteLinker = CallSiteLinker.keep(25, null, localLinkageError);
      }
    }
    try
    {
      return (String)((CallSite)localCallSiteLinker.get()).getTarget().invokeExact(paramInt, paramLong);
    }
    catch (Throwable localThrowable)
    {
      throw CallSiteLinker.pass(localThrowable);
    }
  }
  
  /**
   * Uses cell 26. Supplies the key for the boolean read for code 9 (setShowMessageCost).
   */
  private static String linkedString25(int paramInt, long paramLong)
  {
    CallSiteLinker localCallSiteLinker = (CallSiteLinker)CallSiteLinker.cells.get(26);
    if (localCallSiteLinker == null)
    {
      try
      {
        localCallSiteLinker = CallSiteLinker.keep(26, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      }
      catch (LinkageError localLinkageError)
      {
        localCallSiteLinker = CallSiteLinker.keep(26, null, localLinkageError);
      }
    }
    try
    {
      return (String)((CallSite)localCallSiteLinker.get()).getTarget().invokeExact(paramInt, paramLong);
    }
    catch (Throwable localThrowable)
    {
      throw CallSiteLinker.pass(localThrowable);
    }
  }
  
  /**
   * Uses cell 27. Supplies the key for the boolean read for code 10 (setProxyChannel).
   */
  private static String linkedString26(int paramInt, long paramLong)
  {
    CallSiteLinker localCallSiteLinker = (CallSiteLinker)CallSiteLinker.cells.get(27);
    if (localCallSiteLinker == null)
    {
      try
      {
        localCallSiteLinker = CallSiteLinker.keep(27, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      }
      catch (LinkageError localLinkageError)
      {
        localCallSiteLinker = CallSiteLinker.keep(27, null, localLinkageError);
      }
    }
    try
    {
      return (String)((CallSite)localCallSiteLinker.get()).getTarget().invokeExact(paramInt, paramLong);
    }
    catch (Throwable localThrowable)
    {
      throw CallSiteLinker.pass(localThrowable);
    }
  }
  
  /**
   * Uses cell 28. Supplies the key of the nested array read for code 11 (setProxyServers).
   */
  private static String linkedString27(int paramInt, long paramLong)
  {
    CallSiteLinker localCallSiteLinker = (CallSiteLinker)CallSiteLinker.cells.get(28);
    if (localCallSiteLinker == null)
    {
      try
      {
        localCallSiteLinker = CallSiteLinker.keep(28, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      }
      catch (LinkageError localLinkageError)
      {
        localCallSiteLinker = CallSiteLinker.keep(28, null, localLinkageError);
      }
    }
    try
    {
      return (String)((CallSite)localCallSiteLinker.get()).getTarget().invokeExact(paramInt, paramLong);
    }
    catch (Throwable localThrowable)
    {
      throw CallSiteLinker.pass(localThrowable);
    }
  }
  
  /**
   * Uses cell 29. Supplies the key for the boolean read for code 12 (setMentionable).
   */
  private static String linkedString28(int paramInt, long paramLong)
  {
    CallSiteLinker localCallSiteLinker = (CallSiteLinker)CallSiteLinker.cells.get(29);
    if (localCallSiteLinker == null)
    {
      try
      {
        localCallSiteLinker = CallSiteLinker.keep(29, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      }
      catch (LinkageError localLinkageError)
      {
        localCallSiteLinker = CallSiteLinker.keep(29, null, localLinkageError);
      }
    }
    try
    {
      return (String)((CallSite)localCallSiteLinker.get()).getTarget().invokeExact(paramInt, paramLong);
    }
    catch (Throwable localThrowable)
    {
      throw CallSiteLinker.pass(localThrowable);
    }
  }
  
  /**
   * Uses cell 30. Supplies the key for the boolean read for code 13 (setHighlight).
   */
  private static String linkedString29(int paramInt, long paramLong)
  {
    CallSiteLinker localCallSiteLinker = (CallSiteLinker)CallSiteLinker.cells.get(30);
    if (localCallSiteLinker == null)
    {
      try
      {
        localCallSiteLinker = CallSiteLinker.keep(30, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      }
      catch (LinkageError localLinkageError)
      {
        localCallSiteLinker = CallSiteLinker.keep(30, null, localLinkageError);
      }
    }
    try
    {
      return (String)((CallSite)localCallSiteLinker.get()).getTarget().invokeExact(paramInt, paramLong);
    }
    catch (Throwable localThrowable)
    {
      throw CallSiteLinker.pass(localThrowable);
    }
  }
  
  /**
   * Uses cell 31. Supplies the key for the boolean read for code 14 (setLoggable).
   */
  private static String linkedString30(int paramInt, long paramLong)
  {
    CallSiteLinker localCallSiteLinker = (CallSiteLinker)CallSiteLinker.cells.get(31);
    if (localCallSiteLinker == null)
    {
      try
      {
        localCallSiteLinker = CallSiteLinker.keep(31, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      }
      catch (LinkageError localLinkageError)
      {
        localCallSiteLinker = CallSiteLinker.keep(31, null, localLinkageError);
      }
    }
    try
    {
      return (String)((CallSite)localCallSiteLinker.get()).getTarget().invokeExact(paramInt, paramLong);
    }
    catch (Throwable localThrowable)
    {
      throw CallSiteLinker.pass(localThrowable);
    }
  }
  
  /**
   * Uses cell 32. Supplies the first key toJson writes, paired with getName.
   */
  private static String linkedString31(int paramInt, long paramLong)
  {
    CallSiteLinker localCallSiteLinker = (CallSiteLinker)CallSiteLinker.cells.get(32);
    if (localCallSiteLinker == null)
    {
      try
      {
        localCallSiteLinker = CallSiteLinker.keep(32, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      }
      catch (LinkageError localLinkageError)
      {
        localCallSiteLinker = CallSiteLinker.keep(32, null, localLinkageError);
      }
    }
    try
    {
      return (String)((CallSite)localCallSiteLinker.get()).getTarget().invokeExact(paramInt, paramLong);
    }
    catch (Throwable localThrowable)
    {
      throw CallSiteLinker.pass(localThrowable);
    }
  }
  
  /**
   * Uses cell 33. Supplies the toJson key paired with getCommand.
   */
  private static String linkedString32(int paramInt, long paramLong)
  {
    CallSiteLinker localCallSiteLinker = (CallSiteLinker)CallSiteLinker.cells.get(33);
    if (localCallSiteLinker == null)
    {
      try
      {
        localCallSiteLinker = CallSiteLinker.keep(33, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      }
      catch (LinkageError localLinkageError)
      {
        localCallSiteLinker = CallSiteLinker.keep(33, null, localLinkageError);
      }
    }
    try
    {
      return (String)((CallSite)localCallSiteLinker.get()).getTarget().invokeExact(paramInt, paramLong);
    }
    catch (Throwable localThrowable)
    {
      throw CallSiteLinker.pass(localThrowable);
    }
  }
  
  /**
   * Uses cell 34. Supplies the toJson key paired with getFormat.
   */
  private static String linkedString33(int paramInt, long paramLong)
  {
    CallSiteLinker localCallSiteLinker = (CallSiteLinker)CallSiteLinker.cells.get(34);
    if (localCallSiteLinker == null)
    {
      try
      {
        localCallSiteLinker = CallSiteLinker.keep(34, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      }
      catch (LinkageError localLinkageError)
      {
        localCallSiteLinker = CallSiteLinker.keep(34, null, localLinkageError);
      }
    }
    try
    {
      return (String)((CallSite)localCallSiteLinker.get()).getTarget().invokeExact(paramInt, paramLong);
    }
    catch (Throwable localThrowable)
    {
      throw CallSiteLinker.pass(localThrowable);
    }
  }
  
  /**
   * Uses cell 35. Supplies the toJson key paired with getSpyFormat.
   */
  private static String linkedString34(int paramInt, long paramLong)
  {
    CallSiteLinker localCallSiteLinker = (CallSiteLinker)CallSiteLinker.cells.get(35);
    if (localCallSiteLinker == null)
    {
      try
      {
        localCallSiteLinker = CallSiteLinker.keep(35, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      }
      catch (LinkageError localLinkageError)
      {
        localCallSiteLinker = CallSiteLinker.keep(35, null, localLinkageError);
      }
    }
    try
    {
      return (String)((CallSite)localCallSiteLinker.get()).getTarget().invokeExact(paramInt, paramLong);
    }
    catch (Throwable localThrowable)
    {
      throw CallSiteLinker.pass(localThrowable);
    }
  }
  
  /**
   * Uses cell 36. Supplies the toJson key paired with getPermission.
   */
  private static String linkedString35(int paramInt, long paramLong)
  {
    CallSiteLinker localCallSiteLinker = (CallSiteLinker)CallSiteLinker.cells.get(36);
    if (localCallSiteLinker == null)
    {
      try
      {
        localCallSiteLinker = CallSiteLinker.keep(36, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      }
      catch (LinkageError localLinkageError)
      {
        localCallSiteLinker = CallSiteLinker.keep(36, null, localLinkageError);
      }
    }
    try
    {
      return (String)((CallSite)localCallSiteLinker.get()).getTarget().invokeExact(paramInt, paramLong);
    }
    catch (Throwable localThrowable)
    {
      throw CallSiteLinker.pass(localThrowable);
    }
  }
  
  /**
   * Uses cell 37. Supplies the toJson key for the getDistance double.
   */
  private static String linkedString36(int paramInt, long paramLong)
  {
    CallSiteLinker localCallSiteLinker = (CallSiteLinker)CallSiteLinker.cells.get(37);
    if (localCallSiteLinker == null)
    {
      try
      {
        localCallSiteLinker = CallSiteLinker.keep(37, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      }
      catch (LinkageError localLinkageError)
      {
        localCallSiteLinker = CallSiteLinker.keep(37, null, localLinkageError);
      }
    }
    try
    {
      return (String)((CallSite)localCallSiteLinker.get()).getTarget().invokeExact(paramInt, paramLong);
    }
    catch (Throwable localThrowable)
    {
      throw CallSiteLinker.pass(localThrowable);
    }
  }
  
  /**
   * Uses cell 38. Supplies the toJson key for the getMinBalance double.
   */
  private static String linkedString37(int paramInt, long paramLong)
  {
    CallSiteLinker localCallSiteLinker = (CallSiteLinker)CallSiteLinker.cells.get(38);
    if (localCallSiteLinker == null)
    {
      try
      {
        localCallSiteLinker = CallSiteLinker.keep(38, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      }
      catch (LinkageError localLinkageError)
      {
        localCallSiteLinker = CallSiteLinker.keep(38, null, localLinkageError);
      }
    }
    try
    {
      return (String)((CallSite)localCallSiteLinker.get()).getTarget().invokeExact(paramInt, paramLong);
    }
    catch (Throwable localThrowable)
    {
      throw CallSiteLinker.pass(localThrowable);
    }
  }
  
  /**
   * Uses cell 39. Supplies the toJson key for the getMessageCost double.
   */
  private static String linkedString38(int paramInt, long paramLong)
  {
    CallSiteLinker localCallSiteLinker = (CallSiteLinker)CallSiteLinker.cells.get(39);
    if (localCallSiteLinker == null)
    {
      try
      {
        localCallSiteLinker = CallSiteLinker.keep(39, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      }
      catch (LinkageError localLinkageError)
      {
        localCallSiteLinker = CallSiteLinker.keep(39, null, localLinkageError);
      }
    }
    try
    {
      return (String)((CallSite)localCallSiteLinker.get()).getTarget().invokeExact(paramInt, paramLong);
    }
    catch (Throwable localThrowable)
    {
      throw CallSiteLinker.pass(localThrowable);
    }
  }
  
  /**
   * Uses cell 40. Supplies the toJson key for the getDelayMessage double.
   */
  private static String linkedString39(int paramInt, long paramLong)
  {
    CallSiteLinker localCallSiteLinker = (CallSiteLinker)CallSiteLinker.cells.get(40);
    if (localCallSiteLinker == null)
    {
      try
      {
        localCallSiteLinker = CallSiteLinker.keep(40, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      }
      catch (LinkageError localLinkageError)
      {
        localCallSiteLinker = CallSiteLinker.keep(40, null, localLinkageError);
      }
    }
    try
    {
      return (String)((CallSite)localCallSiteLinker.get()).getTarget().invokeExact(paramInt, paramLong);
    }
    catch (Throwable localThrowable)
    {
      throw CallSiteLinker.pass(localThrowable);
    }
  }
  
  /**
   * Uses cell 41. Supplies the toJson key for the isShowMessageCost boolean.
   */
  private static String linkedString40(int paramInt, long paramLong)
  {
    CallSiteLinker localCallSiteLinker = (CallSiteLinker)CallSiteLinker.cells.get(41);
    if (localCallSiteLinker == null)
    {
      try
      {
        localCallSiteLinker = CallSiteLinker.keep(41, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      }
      catch (LinkageError localLinkageError)
      {
        localCallSiteLinker = CallSiteLinker.keep(41, null, localLinkageError);
      }
    }
    try
    {
      return (String)((CallSite)localCallSiteLinker.get()).getTarget().invokeExact(paramInt, paramLong);
    }
    catch (Throwable localThrowable)
    {
      throw CallSiteLinker.pass(localThrowable);
    }
  }
  
  /**
   * Uses cell 42. Supplies the toJson key for the isProxyChannel boolean.
   */
  private static String linkedString41(int paramInt, long paramLong)
  {
    CallSiteLinker localCallSiteLinker = (CallSiteLinker)CallSiteLinker.cells.get(42);
    if (localCallSiteLinker == null)
    {
      try
      {
        localCallSiteLinker = CallSiteLinker.keep(42, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      }
      catch (LinkageError localLinkageError)
      {
        localCallSiteLinker = CallSiteLinker.keep(42, null, localLinkageError);
      }
    }
    try
    {
      return (String)((CallSite)localCallSiteLinker.get()).getTarget().invokeExact(paramInt, paramLong);
    }
    catch (Throwable localThrowable)
    {
      throw CallSiteLinker.pass(localThrowable);
    }
  }
  
  /**
   * Uses cell 43. Supplies the toJson key for the proxy-server array, which is linked only when
   * that array is non-empty.
   */
  private static String linkedString42(int paramInt, long paramLong)
  {
    CallSiteLinker localCallSiteLinker = (CallSiteLinker)CallSiteLinker.cells.get(43);
    if (localCallSiteLinker == null)
    {
      try
      {
        localCallSiteLinker = CallSiteLinker.keep(43, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      }
      catch (LinkageError localLinkageError)
      {
        localCallSiteLinker = CallSiteLinker.keep(43, null, localLinkageError);
      }
    }
    try
    {
      return (String)((CallSite)localCallSiteLinker.get()).getTarget().invokeExact(paramInt, paramLong);
    }
    catch (Throwable localThrowable)
    {
      throw CallSiteLinker.pass(localThrowable);
    }
  }
  
  /**
   * Uses cell 44. Supplies the toJson key for the isMentionable boolean.
   */
  private static String linkedString43(int paramInt, long paramLong)
  {
    CallSiteLinker localCallSiteLinker = (CallSiteLinker)CallSiteLinker.cells.get(44);
    if (localCallSiteLinker == null)
    {
      try
      {
        localCallSiteLinker = CallSiteLinker.keep(44, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      }
      catch (LinkageError localLinkageError)
      {
        localCallSiteLinker = CallSiteLinker.keep(44, null, localLinkageError);
      }
    }
    try
    {
      return (String)((CallSite)localCallSiteLinker.get()).getTarget().invokeExact(paramInt, paramLong);
    }
    catch (Throwable localThrowable)
    {
      throw CallSiteLinker.pass(localThrowable);
    }
  }
  
  /**
   * Uses cell 45. Supplies the toJson key for the isHighlight boolean.
   */
  private static String linkedString44(int paramInt, long paramLong)
  {
    CallSiteLinker localCallSiteLinker = (CallSiteLinker)CallSiteLinker.cells.get(45);
    if (localCallSiteLinker == null)
    {
      try
      {
        localCallSiteLinker = CallSiteLinker.keep(45, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      }
      catch (LinkageError localLinkageError)
      {
        localCallSiteLinker = CallSiteLinker.keep(45, null, localLinkageError);
      }
    }
    try
    {
      return (String)((CallSite)localCallSiteLinker.get()).getTarget().invokeExact(paramInt, paramLong);
    }
    catch (Throwable localThrowable)
    {
      throw CallSiteLinker.pass(localThrowable);
    }
  }
  
  /**
   * Uses cell 46, the last of the 47 cells. Supplies the toJson key for the isLoggable boolean.
   */
  private static String linkedString45(int paramInt, long paramLong)
  {
    CallSiteLinker localCallSiteLinker = (CallSiteLinker)CallSiteLinker.cells.get(46);
    if (localCallSiteLinker == null)
    {
      try
      {
        localCallSiteLinker = CallSiteLinker.keep(46, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      }
      catch (LinkageError localLinkageError)
      {
        localCallSiteLinker = CallSiteLinker.keep(46, null, localLinkageError);
      }
    }
    try
    {
      return (String)((CallSite)localCallSiteLinker.get()).getTarget().invokeExact(paramInt, paramLong);
    }
    catch (Throwable localThrowable)
    {
      throw CallSiteLinker.pass(localThrowable);
    }
  }
  
  static 
  {
    // The form x >>> n | x << -n rotates x right by n mod 32, and ~n + 1 equals -n. Rotating -1 by
    // any amount gives -1, so this field is -1.
    intSeed55 = -1 >>> 42 | -1 << -42;
    // Each long argument in fromJson and toJson takes one of two forms. It is either
    // Long.reverse(4083104233694548992L), or the XOR of Long.reverse(-3266770358174100480L) with
    // Long.reverse(-1585267068834414592L).
    longSeed65 = Long.reverse(4083104233694548992L);
    // Integer.reverse(Integer.MIN_VALUE) = 1, because the sign bit moves to bit 0.
    intSeed06 = Integer.reverse(Integer.MIN_VALUE);
    longSeed06 = Long.reverse(-3266770358174100480L);
    longSeed27 = Long.reverse(-1585267068834414592L);
    intSeed17 = Integer.reverse(1073741824);
    intSeed20 = Integer.reverse(-1);
    longSeed58 = Long.reverse(4083104233694548992L);
    intSeed19 = Integer.reverse(-1073741824);
    longSeed34 = Long.reverse(4083104233694548992L);
    intSeed21 = Integer.reverse(536870912);
    longSeed12 = Long.reverse(-3266770358174100480L);
    longSeed35 = Long.reverse(-1585267068834414592L);
    intSeed10 = Integer.reverse(-1610612736);
    intSeed51 = (-1 >>> 43 | -1 << -43) & ~0;
    longSeed62 = Long.reverse(4083104233694548992L);
    intSeed49 = Integer.reverse(1610612736);
    longSeed20 = Long.reverse(-3266770358174100480L);
    longSeed03 = Long.reverse(-1585267068834414592L);
    intSeed37 = Integer.reverse(-536870912);
    longSeed52 = Long.reverse(-3266770358174100480L);
    longSeed51 = Long.reverse(-1585267068834414592L);
    intSeed50 = (512 >>> 70 | 512 << -70) & ~0;
    intSeed23 = -1 >>> 185 | -1 << -185;
    longSeed14 = Long.reverse(4083104233694548992L);
    intSeed39 = (2304 >>> 168 | 2304 << -168) & ~0;
    longSeed33 = Long.reverse(-3266770358174100480L);
    longSeed11 = Long.reverse(-1585267068834414592L);
    intSeed11 = (41943040 >>> 118 | 41943040 << -118) & ~0;
    intSeed44 = Integer.reverse(-1);
    longSeed41 = Long.reverse(4083104233694548992L);
    intSeed59 = Integer.reverse(-805306368);
    intSeed29 = -1 >>> 225 | -1 << ~225 + 1;
    longSeed02 = Long.reverse(4083104233694548992L);
    intSeed04 = Integer.reverse(805306368);
    intSeed42 = (-1 >>> 196 | -1 << -196) & ~0;
    longSeed57 = Long.reverse(4083104233694548992L);
    intSeed57 = Integer.reverse(-1342177280);
    longSeed70 = Long.reverse(-3266770358174100480L);
    longSeed18 = Long.reverse(-1585267068834414592L);
    intSeed31 = (458752 >>> 15 | 458752 << ~15 + 1) & ~0;
    longSeed30 = Long.reverse(4083104233694548992L);
    // Evaluates to 0, the start index of fromJson's outer loop.
    intSeed13 = Integer.reverse(0);
    // 0xC0000003 rotated right by 62 mod 32 = 30 gives 3 | 12 = 15.
    intSeed66 = (-1073741821 >>> 62 | -1073741821 << ~62 + 1) & ~0;
    intSeed02 = Integer.reverse(-1);
    longSeed04 = Long.reverse(4083104233694548992L);
    // Evaluates to -1, the value j keeps when no selector matches.
    intSeed12 = Integer.reverse(-1);
    intSeed43 = Integer.reverse(134217728);
    longSeed61 = Long.reverse(-3266770358174100480L);
    longSeed42 = Long.reverse(-1585267068834414592L);
    // Integer.reverse(0) = 0, matching case 0.
    NAME_CODE = Integer.reverse(0);
    intSeed63 = Integer.reverse(-2013265920);
    longSeed43 = Long.reverse(-3266770358174100480L);
    longSeed47 = Long.reverse(-1585267068834414592L);
    // The rotation is right by 33 mod 32 = 1. That gives 2 >>> 1 = 1, and 2 << 31 loses the bit,
    // so the value is 1, matching case 1.
    COMMAND_CODE = 2 >>> 33 | 2 << -33;
    intSeed60 = Integer.reverse(1207959552);
    longSeed19 = Long.reverse(-3266770358174100480L);
    longSeed31 = Long.reverse(-1585267068834414592L);
    // 0x40000000 rotated right by 221 mod 32 = 29 gives 2, matching case 2.
    FORMAT_CODE = 1073741824 >>> 221 | 1073741824 << ~221 + 1;
    intSeed24 = (318767104 >>> 24 | 318767104 << ~24 + 1) & ~0;
    longSeed13 = Long.reverse(-3266770358174100480L);
    longSeed71 = Long.reverse(-1585267068834414592L);
    // Integer.reverse(0xC0000000) = 3, matching case 3.
    SPY_FORMAT_CODE = Integer.reverse(-1073741824);
    intSeed36 = Integer.reverse(671088640);
    intSeed41 = (-1 >>> 118 | -1 << ~118 + 1) & ~0;
    longSeed46 = Long.reverse(4083104233694548992L);
    // Integer.reverse(0x20000000) = 4, because bit 29 moves to bit 2. This matches case 4.
    PERMISSION_CODE = Integer.reverse(536870912);
    intSeed40 = 43008 >>> 171 | 43008 << -171;
    longSeed60 = Long.reverse(-3266770358174100480L);
    longSeed48 = Long.reverse(-1585267068834414592L);
    // Integer.reverse(0xA0000000) = 5, matching case 5.
    DISTANCE_CODE = Integer.reverse(-1610612736);
    intSeed64 = Integer.reverse(1744830464);
    longSeed26 = Long.reverse(4083104233694548992L);
    // 3 rotated right by 223 mod 32 = 31 is 3 shifted left by 1, which is 6, matching case 6.
    MIN_BALANCE_CODE = (3 >>> 223 | 3 << ~223 + 1) & ~0;
    intSeed22 = 385875968 >>> 88 | 385875968 << ~88 + 1;
    longSeed22 = Long.reverse(-3266770358174100480L);
    longSeed45 = Long.reverse(-1585267068834414592L);
    // Integer.reverse(0xE0000000) = 7, matching case 7.
    MESSAGE_COST_CODE = Integer.reverse(-536870912);
    intSeed35 = 100663296 >>> 150 | 100663296 << ~150 + 1;
    intSeed52 = (-1 >>> 178 | -1 << ~178 + 1) & ~0;
    longSeed69 = Long.reverse(4083104233694548992L);
    // 64 rotated right by 99 mod 32 = 3 gives 8, matching case 8.
    DELAY_MESSAGE_CODE = 64 >>> 99 | 64 << -99;
    intSeed45 = (838860800 >>> 121 | 838860800 << ~121 + 1) & ~0;
    longSeed64 = Long.reverse(-3266770358174100480L);
    longSeed10 = Long.reverse(-1585267068834414592L);
    // Integer.reverse(0x90000000) = 9, because bits 31 and 28 move to bits 0 and 3. This matches
    // case 9.
    SHOW_MESSAGE_COST_CODE = Integer.reverse(-1879048192);
    intSeed61 = 13 >>> 95 | 13 << -95;
    longSeed56 = Long.reverse(-3266770358174100480L);
    longSeed36 = Long.reverse(-1585267068834414592L);
    // Integer.reverse(0x50000000) = 10, matching case 10.
    PROXY_CHANNEL_CODE = Integer.reverse(1342177280);
    intSeed18 = 1811939328 >>> 90 | 1811939328 << -90;
    longSeed68 = Long.reverse(-3266770358174100480L);
    longSeed54 = Long.reverse(-1585267068834414592L);
    // Integer.reverse(0xD0000000) = 11, matching case 11.
    PROXY_SERVERS_CODE = Integer.reverse(-805306368);
    intSeed01 = Integer.reverse(939524096);
    intSeed16 = (-1 >>> 23 | -1 << ~23 + 1) & ~0;
    longSeed23 = Long.reverse(4083104233694548992L);
    // Rotating by 0 leaves 12, matching case 12.
    MENTIONABLE_CODE = (12 >>> 0 | 12 << ~0 + 1) & ~0;
    intSeed38 = 118784 >>> 172 | 118784 << ~172 + 1;
    longSeed44 = Long.reverse(-3266770358174100480L);
    longSeed01 = Long.reverse(-1585267068834414592L);
    // Integer.reverse(0xB0000000) = 13, matching case 13.
    HIGHLIGHT_CODE = Integer.reverse(-1342177280);
    intSeed32 = 125829120 >>> 246 | 125829120 << ~246 + 1;
    longSeed38 = Long.reverse(-3266770358174100480L);
    longSeed49 = Long.reverse(-1585267068834414592L);
    // Integer.reverse(0x70000000) = 14, matching case 14.
    LOGGABLE_CODE = Integer.reverse(1879048192);
    intSeed65 = -268435455 >>> 252 | -268435455 << ~252 + 1;
    intSeed58 = (-1 >>> 132 | -1 << ~132 + 1) & ~0;
    longSeed28 = Long.reverse(4083104233694548992L);
    intSeed05 = 32768 >>> 42 | 32768 << -42;
    intSeed03 = -1 >>> 168 | -1 << ~168 + 1;
    longSeed39 = Long.reverse(4083104233694548992L);
    intSeed15 = (34603008 >>> 116 | 34603008 << -116) & ~0;
    longSeed66 = Long.reverse(4083104233694548992L);
    intSeed25 = 536870914 >>> 60 | 536870914 << -60;
    longSeed17 = Long.reverse(-3266770358174100480L);
    longSeed24 = Long.reverse(-1585267068834414592L);
    intSeed56 = Integer.reverse(-1006632960);
    longSeed21 = Long.reverse(-3266770358174100480L);
    longSeed59 = Long.reverse(-1585267068834414592L);
    intSeed09 = Integer.reverse(603979776);
    longSeed67 = Long.reverse(-3266770358174100480L);
    longSeed08 = Long.reverse(-1585267068834414592L);
    intSeed46 = Integer.reverse(-1543503872);
    longSeed40 = Long.reverse(-3266770358174100480L);
    longSeed16 = Long.reverse(-1585267068834414592L);
    intSeed54 = 9728 >>> 200 | 9728 << -200;
    longSeed29 = Long.reverse(-3266770358174100480L);
    longSeed25 = Long.reverse(-1585267068834414592L);
    intSeed33 = 638976 >>> 174 | 638976 << ~174 + 1;
    intSeed07 = Integer.reverse(-1);
    longSeed05 = Long.reverse(4083104233694548992L);
    intSeed08 = (10 >>> 126 | 10 << ~126 + 1) & ~0;
    longSeed09 = Long.reverse(-3266770358174100480L);
    longSeed50 = Long.reverse(-1585267068834414592L);
    intSeed26 = Integer.reverse(-1811939328);
    longSeed32 = Long.reverse(4083104233694548992L);
    intSeed30 = 688128 >>> 14 | 688128 << ~14 + 1;
    longSeed55 = Long.reverse(4083104233694548992L);
    // Rotating 0 gives 0, the start index of the proxy-server copy loop.
    intSeed14 = (0 >>> 134 | 0 << ~134 + 1) & ~0;
    intSeed47 = (344 >>> 35 | 344 << ~35 + 1) & ~0;
    longSeed53 = Long.reverse(-3266770358174100480L);
    longSeed63 = Long.reverse(-1585267068834414592L);
    intSeed28 = (1441792 >>> 239 | 1441792 << -239) & ~0;
    intSeed34 = Integer.reverse(-1);
    longSeed07 = Long.reverse(4083104233694548992L);
    intSeed48 = Integer.reverse(-1275068416);
    longSeed15 = Long.reverse(-3266770358174100480L);
    longSeed37 = Long.reverse(-1585267068834414592L);
    // 1946157056 is 0x74000000, with bits 30, 29, 28 and 26 set. Reversing moves them to bits 1,
    // 2, 3 and 5, giving 46.
    intSeed53 = Integer.reverse(1946157056);
    intSeed27 = Integer.reverse(1946157056);
    // Both tables hold 46 entries, one for each slot that initEncodedStrings fills. They must
    // exist before that method writes into encryptedStrings.
    decryptedStrings = new String[intSeed53];
    encryptedStrings = new String[intSeed27];
    // Runs last, so that every seed and both arrays are already in place. A failure here prevents
    // the class from initializing.
    initEncodedStrings();
  }
  
  /**
   * Holds, per call-site cell, either the linked value or the linkage error
   * that is rethrown on every use.
   */
  private static final class CallSiteLinker
  {
    /**
     * The linked object: a CallSite for the string cells and a MethodHandle for cell 1. It is null
     * when linking failed.
     */
    final Object value;
    final LinkageError error;
    /**
     * Holds 47 cells. Cell 0 and cells 2 to 46 belong to linkedString0 through linkedString45, and
     * cell 1 holds the bootstrap handle.
     */
    static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<>(47);
    
    CallSiteLinker(Object paramObject, LinkageError paramLinkageError)
    {
      this.value = paramObject;
      this.error = paramLinkageError;
    }
    
    /**
     * Stores a holder only if the cell is still empty, then returns whatever the cell holds. After
     * a race, every caller sees the first holder stored, even if its own linking produced a
     * different result.
     */
    static CallSiteLinker keep(int paramInt, Object paramObject, LinkageError paramLinkageError)
    {
      cells.compareAndSet(paramInt, null, new CallSiteLinker(paramObject, paramLinkageError));
      return (CallSiteLinker)cells.get(paramInt);
    }
    
    /**
     * Throws the same stored error instance every time. The stack trace callers see therefore
     * comes from the first failed link.
     */
    Object get()
    {
      if (error != null) {
        throw error;
      }
      return value;
    }
    
    /**
     * The arguments are (lookup, name, type). The result must be a CallSite whose target type
     * equals args[2]. An Error passes through unchanged. Any other Throwable, including the
     * ClassCastException and WrongMethodTypeException thrown inside this try, is wrapped in
     * BootstrapMethodError, a LinkageError that the linkedString methods cache.
     */
    static Object link(MethodHandle paramMethodHandle, Object... paramVarArgs)
    {
      try
      {
        Object localObject = paramMethodHandle.invokeWithArguments(paramVarArgs);
        if (!(localObject instanceof CallSite)) {
          throw new ClassCastException();
        }
        // MethodType.equals requires identical return and parameter types, so a target that would
        // need any conversion is rejected.
        if (!((CallSite)localObject).getTarget().type().equals(paramVarArgs[2])) {
          throw new WrongMethodTypeException();
        }
        return localObject;
      }
      catch (Error localError)
      {
        throw localError;
      }
      catch (Throwable localThrowable)
      {
        throw new BootstrapMethodError(localThrowable);
      }
    }
    
    static Object constant(MethodHandle paramMethodHandle, Object... paramVarArgs)
    {
      try
      {
        if ((paramMethodHandle.type().parameterCount() < 2) || (paramMethodHandle.type().parameterType(0) != MethodHandles.Lookup.class)) {
          throw new BootstrapMethodError();
        }
        return MethodHandles.identity((Class)paramVarArgs[2]).invoke(paramMethodHandle.invokeWithArguments(paramVarArgs));
      }
      catch (Error localError)
      {
        throw localError;
      }
      catch (Throwable localThrowable)
      {
        throw new BootstrapMethodError(localThrowable);
      }
    }
    
    /**
     * Maps a reflective failure to the LinkageError that linkage would throw. A cause that is
     * already a LinkageError is returned as it is. Otherwise the default is
     * IncompatibleClassChangeError, replaced by IllegalAccessError, NoSuchMethodError or
     * NoSuchFieldError according to the exception's type.
     */
    static LinkageError failure(ReflectiveOperationException paramReflectiveOperationException)
    {
      if ((paramReflectiveOperationException.getCause() instanceof LinkageError)) {
        return (LinkageError)paramReflectiveOperationException.getCause();
      }
      LinkageError localLinkageError = new IncompatibleClassChangeError(paramReflectiveOperationException.getMessage());
      if ((paramReflectiveOperationException instanceof IllegalAccessException)) {
        localLinkageError = new IllegalAccessError(paramReflectiveOperationException.getMessage());
      }
      if ((paramReflectiveOperationException instanceof NoSuchMethodException)) {
        localLinkageError = new NoSuchMethodError(paramReflectiveOperationException.getMessage());
      }
      if ((paramReflectiveOperationException instanceof NoSuchFieldException)) {
        localLinkageError = new NoSuchFieldError(paramReflectiveOperationException.getMessage());
      }
      // The cause becomes the exception's own cause when it has one, and otherwise the exception
      // itself. For example, a NoSuchMethodException without a cause becomes a NoSuchMethodError
      // whose cause is that exception.
      localLinkageError.initCause(paramReflectiveOperationException.getCause() == null ? paramReflectiveOperationException : paramReflectiveOperationException.getCause());
      return localLinkageError;
    }
    
    /**
     * Rethrows its argument unchanged through an erased cast, so the linkedString methods pass on
     * failures from the call-site target, checked ones included, without declaring them.
     */
    @SuppressWarnings("unchecked")
    static <T extends Throwable> RuntimeException pass(Throwable paramThrowable)
      throws T
    {
      throw (T)paramThrowable;
    }
  }
}

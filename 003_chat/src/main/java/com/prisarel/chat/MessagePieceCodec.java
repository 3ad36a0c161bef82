/*
 * Converts between arrays of message pieces and org.json arrays. Encoding writes one object per
 * piece, holding its key and an object the component serializes into; parsing rebuilds each piece
 * and its component tree by recursion. Every JSON field name is fetched at run time through a
 * linkedString helper. Each helper links a call site once, keeps it in CallSiteCache and invokes
 * it with an int index and a long salt, usually the XOR of two static longs. The string tables are
 * built in the second static block, which must size the arrays before initStrings fills them,
 * while a() decrypts and memoizes single slots.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.util.Component;
import com.prisarel.chat.api.util.MessagePiece;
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
import java.security.Key;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Implements Codec through encode and decode3; instances hold nothing of their own, and every
 * lookup goes through static fields and caches shared by all instances.
 */
public class MessagePieceCodec implements Codec {

  /**
   * The form x >>> n | x << -n is a right rotation by n mod 32, used in several initializers
   * below; rotating 0 gives 0, so the toJsonArray loop starts at the first piece.
   */
  private static                  int     zeroBits         	= 0 >>> 114 | 0 << -114;
  /**
   * Set in the first static block: startIndex is where parsePieces begins, and flagMask is the
   * index argument for the lookup of the piece key's field name.
   */
  private static int startIndex, flagMask;

  /**
   * Builds one piece per JSON element at the same position, so the result has raw's length. Each
   * piece comes from a string field and a nested object handed to parseComponent. An element that
   * is not an object, or lacks either field, makes org.json throw JSONException.
   */
  public ChatMessagePiece[] parsePieces(JSONArray raw) {
    ChatMessagePiece[] pieces = new ChatMessagePiece[raw.length()];
    // startIndex is a rotation of 0, which is 0, so every element is visited.
    for (int i = startIndex; i < pieces.length; i++)
    {
      JSONObject o = raw.getJSONObject(i);
      // The piece key's field name comes from linkedString0 and the component field's name from
      // linkedString1. Both are fetched on each iteration, but each call site is linked only on
      // its first use.
      pieces[i] = 
          ChatMessagePiece.create(o.getString(linkedString0(flagMask, pieceSeed ^ pieceMask)), 
              parseComponent(o.getJSONObject(linkedString1(idIndex, idSeed ^ idMask))));
    }
    return pieces;
  }

  /**
   * Serialization entry point for Codec; an argument that is not a MessagePiece array makes the
   * cast throw ClassCastException.
   */
  @Override
  public Object encode(Object obj) {
    return toJsonArray((MessagePiece[]) obj);
  }

  /**
   * Fields are grouped per lookup. Each linkedString call passes an int index, sometimes ANDed
   * with a mask, and a long salt formed by XOR of a seed and a mask, or a seed alone.
   */
  private static long pieceSeed, pieceMask;
  private static int idIndex;
  private static long idSeed, idMask;
  
  private static long valueSeed, valueMask;
  private static int keyNameIndex;
  
  private static int keyIndex;
  /**
   * Integer.reverse(-1) is -1, all bits set, so keyIndex & allOnes leaves keyIndex unchanged.
   */
  private static int allOnes = Integer.reverse(-1);

  /**
   * These declaration initializers run before either static block, and the key-name lookups in
   * toJsonArray read them.
   */
  private static long keyNameSeed = Long.reverse(-5219579627593143168L);

  private static int typeIndex = Integer.reverse(Integer.MIN_VALUE);
  private static long typeSeed = Long.reverse(-3057851806455305088L);
  private static long typeMask = Long.reverse(7061644215716937728L);
  
  
  
  private static int suggestIndex;
  private static long suggestSeed, suggestMask;
  
  private static long keySeed;
  /**
   * Base64 text per slot, written by initStrings and read by a() when that slot is first
   * decrypted.
   */
  private static String[] encryptedStrings;
  /**
   * Plaintext per slot; an entry stays null until a() decrypts that slot.
   */
  private static String[] decryptedCache;
  /**
   * Lengths of the two tables, set in the second static block before the arrays are allocated.
   */
  private static int cacheSize, stringCount;
  
  private static int urlIndex, urlMask;
  private static long urlSeed;
  
  private static int commandIndex, commandMask;
  private static long commandSeed;
  
  private static int hoverIndex;
  private static long hoverSeed, hoverMask;
  
  private static int childrenIndex;
  private static long childrenSeed, childrenMask;
  
  private static int editIndex;
  private static long editSeed, editMask;
  
  private static int childListIndex, childListMask;
  private static long childListSeed;
  
  /**
   * Nothing to set up per instance, since all state is static and initialized with the class.
   */
  public MessagePieceCodec()
  {
	  
  }
  private static int arrayIndex, arrayMask;
  private static long arraySeed;
  
  private static int lengthIndex, lengthMask2;
  private static long lengthSeed, lengthMask;
  
  private static int offsetIndex;
  private static long offsetSeed, offsetMask, offsetSeed2;
  
  private static int pieceTypeIndex, pieceTypeMask;
  private static long pieceTypeSeed;
  
  private static int cacheIndex;
  private static long cacheSeed;
  
  /**
   * Runs after the declaration initializers above it and before startZero and the second block, in
   * source order. It only derives indices, seeds and masks from literals with Integer.reverse,
   * Long.reverse and the rotation form.
   */
  static
  {
    keyIndex = 0 >>> 100 | 0 << -100;
    // ~153 + 1 equals -153 in two's complement, so this is the same rotation form; & ~0 masks with
    // all ones and changes nothing.
    startIndex = (0 >>> 153 | 0 << ~153 +1) &~0;
    flagMask = (524288 >>> 146 | 524288 << -146) &~0;
    
    pieceSeed = Long.reverse(-3057851806455305088L);
    pieceMask = Long.reverse(7061644215716937728L);
    idIndex = Integer.reverse(-1073741824);;
    idSeed = Long.reverse(-3057851806455305088L);
    idMask = Long.reverse(7061644215716937728L);
    
    keyNameIndex = Integer.reverse(536870912);;
    valueSeed = Long.reverse(-3057851806455305088L);
    valueMask = Long.reverse(7061644215716937728L);
    
    urlIndex = Integer.reverse(-1610612736);
    urlMask = Integer.reverse(-1);
    urlSeed = Long.reverse(-5219579627593143168L);
    
    commandIndex = Integer.reverse(1610612736);
    commandMask =  Integer.reverse(-1);
    commandSeed = Long.reverse(-5219579627593143168L);
    
    suggestIndex = Integer.reverse(-536870912);
    suggestSeed = Long.reverse(-3057851806455305088L);
    suggestMask = Long.reverse(7061644215716937728L);
    
    hoverIndex = Integer.reverse(268435456);
    hoverSeed = Long.reverse(-3057851806455305088L);
    hoverMask = Long.reverse(7061644215716937728L);
    
    childrenIndex = Integer.reverse(-1879048192);
    childrenSeed = Long.reverse(-3057851806455305088L);
    childrenMask = Long.reverse(7061644215716937728L);
    
    editIndex = Integer.reverse(1342177280);
    editSeed = Long.reverse(-3057851806455305088L);
    editMask = Long.reverse(7061644215716937728L);
    
    childListIndex = (90112 >>> 173 | 90112 << ~173 +1) &~0;
    childListMask = Integer.reverse(-1);
    childListSeed = Long.reverse(-5219579627593143168L);
    
    arrayIndex = (768 >>> 70 | 768 << ~70 +1) &~0;
    arraySeed = Long.reverse(-5219579627593143168L);
    arrayMask = 425984 >>> 239 | 425984 << -239;
    
    lengthSeed = Long.reverse(-3057851806455305088L);
    lengthMask = Long.reverse(7061644215716937728L);
    lengthIndex = (7340032 >>> 243 | 7340032 << -243) &~0;
    lengthMask2 = Integer.reverse(-1);
    
    offsetSeed = Long.reverse(-5219579627593143168L);
    offsetIndex = Integer.reverse(-268435456);
    offsetMask = Long.reverse(-3057851806455305088L);
    offsetSeed2 = Long.reverse(7061644215716937728L);
    
    pieceTypeIndex = Integer.reverse(134217728);
    pieceTypeMask = (-1 >>> 188 | -1 << -188) &~0;
    pieceTypeSeed = Long.reverse(-5219579627593143168L);
    
    cacheIndex = Integer.reverse(-2013265920);
    cacheSeed = Long.reverse(-5219579627593143168L);
  }
  /**
   * Integer.reverse(0) is 0, so parseComponent reads children from index 0.
   */
  private static int startZero = Integer.reverse(0);
  /**
   * Allocation must happen here, before initStrings runs, because initStrings writes straight into
   * encryptedStrings.
   */
  static 
  {
    // Integer.reverse(1207959552) is 18: set bits 30 and 27 move to bits 1 and 4, giving 2 + 16.
    // Both tables therefore hold slots 0 through 17.
    cacheSize = Integer.reverse(1207959552);
    stringCount = Integer.reverse(1207959552);
	decryptedCache = new String[cacheSize];
	encryptedStrings = new String[stringCount];
	 initStrings();
  }
  
  
  // Decrypts the string in the given slot on first use and caches the result.
  private static String a(int i, long salt)
	      throws InvalidAlgorithmParameterException, InvalidKeyException, 
	      InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException 
    {
	    // The salt is XORed with 70 and then with a fixed constant, and the resulting 64 bits
	    // become the DES key bytes below.
	    long k3 = salt ^ 70L;
	    long k4 = k3 ^ 
	        0x70c3d6e86e88b967L;
	    // Only an empty slot is decrypted; later calls return the cached plaintext without
	    // touching the cipher or key factory.
	    if (decryptedCache[i] == null) {
	      Cipher cipher;
	      SecretKeyFactory factory;
	      // Failure to obtain the cipher or the key factory becomes an unchecked RuntimeException.
	      // The checked exceptions from key generation and decryption propagate as declared
	      // instead.
	      try {
	        cipher = 
	            Cipher.getInstance(new String(new byte[] {}, 
	                StandardCharsets.UTF_8));
	        factory = 
	            SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
	      } catch (Exception e) {
	        throw new RuntimeException(
	            StringDecoderH.decodeZeta("", 
	                (byte) 124, 70));
	      }
	      // Splits k4 into eight bytes, most significant first. Byte 0 is k4 >>> 56, and byte j is
	      // the top byte left after shifting k4 left by 8*j, so 0x0102030405060708 yields 01, 02,
	      // up to 08.
	      byte[] keyBytes = new byte[8];
	      keyBytes[0] = ((byte) (int) (k4 >>> 56));
	      for (int j = 1; j < 8; j++)
	      {
	        keyBytes[j] = 
	            ((byte) (int) (k4 << j * 8 >>> 56));
	      }
	      // DESKeySpec takes the first eight bytes of the array as the key, which is the whole
	      // array here.
	      Key secret = factory.generateSecret(new DESKeySpec(keyBytes));
	      
	      // Decrypt mode with a fresh eight-byte IV, matching the DES block size.
	      cipher.init(Cipher.DECRYPT_MODE, secret, new IvParameterSpec(new byte[8]));

	      // Base64-decodes the slot's stored text, decrypts it and reads the bytes as UTF-8.
	      // Malformed Base64 throws IllegalArgumentException, and a wrong key or padding throws
	      // BadPaddingException.
	      decryptedCache[i] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[i])), StandardCharsets.UTF_8);
	    }
	    return decryptedCache[i];
	  }

  /**
   * Called once from the second static block to fill encryptedStrings. Any throwable, checked or
   * not, is rethrown unchanged through rethrow. Because this runs during class initialization, a
   * non-Error failure reaches callers as ExceptionInInitializerError and leaves the class
   * unusable.
   */
  private static void initStrings()
    {
      try {
      // keySeed is assigned here rather than at its declaration, then goes through the same XOR
      // constant and byte split that a() uses.
      keySeed = 87695045436246443L;
      long k1 = keySeed;
      long k2 = k1 ^ 
          0x70c3d6e86e88b967L;
      Cipher cipher = Cipher.getInstance(new String(
            new byte[] {}, 
            StandardCharsets.UTF_8));
      SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(
            new byte[] {}, StandardCharsets.UTF_8));
      byte[] keyBytes = new byte[8];
      keyBytes[0] = ((byte) (int) (k2 >>> 56));
      for (int j = 1; j < 8; j++)
      {
        keyBytes[j] = ((byte) (int) (k2 << j * 8 >>> 56));
      }
      Key secret = factory.generateSecret(new DESKeySpec(keyBytes));
      cipher.init(Cipher.DECRYPT_MODE, secret, new IvParameterSpec(new byte[8]));
      
      int size = 1;
      for (int i = 0; i < size; i++) {
        switch (i) {
        // Stores one value in each of slots 0 through 17, filling the 18-slot table. Each value
        // comes from a decoder call given an empty string, a byte and an int.
        case 0: 
          encryptedStrings[0] = 
              MessageDecoderHelper3.decodeZeta("", 
                  (byte) 114, 70);

          encryptedStrings[1] = 
              ByteStringDecoderB.decodeGamma("", 
                  (byte) 114, 67);

          encryptedStrings[2] = 
              StringDecoder13Helper.decodeEpsilon("", 
                  (byte) 114, 69);

          encryptedStrings[3] = 
              ChatStringDecoderH.decodeBeta("", 
                  (byte) 114, 66);

          encryptedStrings[4] = 
              ChatCommands.decodeEpsilon("", 
                  (byte) 114, 69);

          encryptedStrings[5] = 
              StringTableJ.decodeGamma("", 
                  (byte) 114, 67);

          encryptedStrings[6] = 
              StringDecoder6Helper.decodeGamma("", 
                  (byte) 114, 67);

          encryptedStrings[7] = 
              StringDecoderC.decodeDelta("", 
                  (byte) 114, 68);

          encryptedStrings[8] = 
              ChatStringDecoderB.decodeZeta("", 
                  (byte) 114, 70);

          encryptedStrings[9] = 
              StringDecoder4Helper.decodeDelta("", 
                  (byte) 114, 68);

          encryptedStrings[10] = 
              Base64Decoder.decodeDelta("", 
                  (byte) 114, 68);

          encryptedStrings[11] = 
              StringDecoder13Helper.decodeZeta("", 
                  (byte) 114, 70);

          encryptedStrings[12] = 
              StringDecoderThirteen.decodeGamma("", 
                  (byte) 114, 67);

          encryptedStrings[13] = 
              ByteStringDecoder.decodeAlpha("", 
                  (byte) 114, 65);

          encryptedStrings[14] = 
              Base64Decoder.decodeDelta("", 
                  (byte) 114, 68);

          encryptedStrings[15] = 
              ByteStringDecoderB.decodeGamma("", 
                  (byte) 114, 67);

          encryptedStrings[16] = 
              StringDecoderC.decodeGamma("", 
                  (byte) 114, 67);

          encryptedStrings[17] = 
              ByteStringDecoderE.decodeGamma("", 
                  (byte) 114, 67);
          break;
        case 1: 
          encryptedStrings[0] = 
              BaseComponentDecoder.decodeDelta("", 
                  (byte) 114, 68);

          encryptedStrings[1] = 
              ChatCommands.decodeBeta("", 
                  (byte) 114, 66);

          encryptedStrings[2] = 
              DecoderSeven.decodeBeta("", 
                  (byte) 114, 66);

          encryptedStrings[3] = 
              DecoderSeven.decodeEpsilon("", 
                  (byte) 114, 69);

          encryptedStrings[4] = 
              XorStringDecoder.decodeAlpha("", 
                  (byte) 114, 65);

          encryptedStrings[5] = 
              StringDecoderA.decodeAlpha("", 
                  (byte) 114, 65);

          encryptedStrings[6] = 
              StringDecoderThirteen.decodeAlpha("", 
                  (byte) 114, 65);

          encryptedStrings[7] = 
              ChatCommands.decodeGamma("", 
                  (byte) 114, 67);

          encryptedStrings[8] = 
              ChatCommands.decodeEpsilon("", 
                  (byte) 114, 69);

          encryptedStrings[9] = 
              MessageDecoderHelper3.decodeAlpha("", 
                  (byte) 114, 65);

          encryptedStrings[10] = 
              ChatStringDecoderB.decodeDelta("", 
                  (byte) 114, 68);

          encryptedStrings[11] = 
              StringDecoder10Helper3.decodeBeta("", 
                  (byte) 114, 66);

          encryptedStrings[12] = 
              StringTableJ.decodeGamma("", 
                  (byte) 114, 67);

          encryptedStrings[13] = 
              ErrorMessages.decodeEpsilon("", 
                  (byte) 114, 69);

          encryptedStrings[14] = 
              ChatCommands.decodeBeta("", 
                  (byte) 114, 66);

          encryptedStrings[15] = 
              ByteStringDecoderB.decodeDelta("", 
                  (byte) 114, 68);

          encryptedStrings[16] = 
              StringDecoder13Helper.decodeZeta("", 
                  (byte) 114, 70);

          encryptedStrings[17] = 
              StringDecoder4Helper.decodeAlpha("", 
                  (byte) 114, 65);
          break;
        case 2: 
          encryptedStrings[0] = 
              MethodTypeCodec.decodeBeta("", 
                  (byte) 114, 66);
          break;
        
        case 4: 
          encryptedStrings[0] = 
            ErrorMessages.decodeEpsilon("", 
                (byte) 114, 69);
          break;
        }
      }
      } catch (Throwable undeclared) {
        // rethrow throws its argument through an erased type parameter, so checked exceptions
        // leave without being wrapped.
        throw rethrow(undeclared);
      }
    }
    
  
	/**
	 * Has the bootstrap shape (Lookup, String, MethodType) returning Object. It finds the static
	 * method named a in this class, using a descriptor produced by a decoder call, adapts it to
	 * the requested type with asType and wraps it in a MutableCallSite. The name argument appears
	 * only in the error message.
	 */
	private static Object bootstrap(MethodHandles.Lookup lookup,
			String name, MethodType type) {
		try {
			return new MutableCallSite(lookup.findStatic(MessagePieceCodec.class,
					new String(
							new byte[] { ((byte) 'a') }, StandardCharsets.UTF_8),
					MethodType.fromMethodDescriptorString(
							
							ChatStringDecoderH.decodeEpsilon("", 
									(byte) 94, 69),
							
					    MessagePieceCodec.class.getClassLoader()))
					.asType(type));
		} catch (Exception e) {
			// Any lookup or adaptation failure becomes a RuntimeException whose message includes
			// the requested name and type, with the original exception kept as cause.
			throw new RuntimeException(
					StringDecoderE3.decodeAlpha("", 
							(byte) 94, 65)
							+ name
							+ StringDecoderH.decodeDelta("", 
									(byte) 94, 68)
							+ type.toString(),
					e);
		}
	}

  /**
   * Builds an EditableComponent from one JSON object and, recursively, its children. The steps run
   * in a fixed order: required check, text, at most one click action, hover, then children. Each
   * presence check and each read fetch their field name through separate linkedString calls.
   */
  private static EditableComponent parseComponent(JSONObject object) {
	    if (!object.has(linkedString2(keyNameIndex, valueSeed ^ valueMask))) {
	      // The message is the object's JSON text placed between two looked-up strings, so the
	      // failing input appears in the exception.
	      throw new IllegalArgumentException(
	          linkedString3(urlIndex & urlMask, urlSeed) + object + linkedString4(commandIndex & commandMask, commandSeed));
	    }
	    
	    // ComponentSender.textComponent supplies the starting component; every later edit is
	    // applied to this same object, which is returned.
	    final EditableComponent component = 
	    		ComponentSender.textComponent(
	            object.getString(linkedString5(suggestIndex, suggestSeed ^ suggestMask)));
	    
	    
	    // If several action fields are present, only the first found in the order url, command,
	    // suggest is applied and the others are ignored.
	    if (object.has(linkedString6(hoverIndex, hoverSeed ^ hoverMask))) {
	      // The url value is read through linkedString7 after the presence check through
	      // linkedString6.
	      component.editUrl(object.getString(linkedString7(childrenIndex, childrenSeed ^ childrenMask)));
	    } else if (object.has(linkedString8(editIndex, editSeed ^ editMask))) {
	      // Reached only when no url field is present.
	      component.editCommand(
	          object.getString(linkedString9(childListIndex & childListMask, childListSeed)));
	    } else if (object.has(linkedString10(arrayIndex, arraySeed))) {
	      // Reached only when neither url nor command is present.
	      component.editSuggest(object.getString(linkedString11(arrayMask, lengthSeed ^ lengthMask)));
	    }
	    // An explicit hover string takes priority. Otherwise the raw object goes to an injector
	    // chosen by the component's concrete type, and a component of neither type gets no hover
	    // at all.
	    if (object.has(linkedString12(lengthIndex & lengthMask2, offsetSeed))) {
	      component.editHover(object.getString(linkedString13(offsetIndex, offsetMask ^ offsetSeed2)));
	    } else if ((component instanceof ChatMessage)) {
	      ChatHoverInjector.applyHoverEvent(object,
	          (ChatMessage) component);
	    } else if ((component instanceof ChatComponent)) {
	      ChatComponentHoverInjector.applyHoverEvent(object,
	          (ChatComponent) component);
	    }
	    // Each child is parsed by calling this method again, so the nesting depth of the JSON sets
	    // the recursion depth. A child element that is not an object throws JSONException.
	    if (object.has(linkedString14(pieceTypeIndex & pieceTypeMask, pieceTypeSeed))) {
	      List<Component> children = new ArrayList<Component>();
	      JSONArray child = object.getJSONArray(linkedString15(cacheIndex, cacheSeed));
	      for (int i = startZero; i < child.length(); i++)
	      {
	        Component ch = parseComponent(child
	            .getJSONObject(i));
	        children.add(ch);
	      }
	      // editChildren is called only when the children field exists; an empty array still
	      // yields an empty list.
	      component.editChildren(children);
	    }
	    return component;
	  }

  /**
   * Inverse of encode; a value that is not a JSONArray makes the cast throw ClassCastException.
   */
  @Override
  public Object decode3(Object value) {
    return parsePieces((JSONArray) value);
  }

  /**
   * Each piece becomes an object with two fields: the piece's key and a nested object the
   * component serializes into. A component that is not an EditableComponent leaves the nested
   * object empty, but the piece is still written. An empty input gives an empty JSONArray, and a
   * null array or element throws NullPointerException.
   */
  public JSONArray toJsonArray(MessagePiece[] pieces) {
    JSONArray array = new JSONArray();
    for (int i = zeroBits; i < pieces.length; i++) {
      MessagePiece piece = pieces[i];
      JSONObject object = new JSONObject();
      Component component = piece.component();
      if (component instanceof EditableComponent) {
        ((EditableComponent) component).serialize(object);
      }
      JSONObject value = new JSONObject();
      // The key field's name comes from linkedString16, using keyIndex unchanged by the all-ones
      // mask and keyNameSeed as salt; the component field's name comes from linkedString17.
      value.put(linkedString16(keyIndex & allOnes, keyNameSeed), piece.key());
      value.put(linkedString17(typeIndex, typeSeed ^ typeMask), object);
      array.put(value);
    }
    return array;
  }
  
  /**
   * The type (int, long) -> String that every linked string call site must have, so the
   * invokeExact calls with an int and a long returning String match it exactly.
   */
  private static MethodType decryptType()
	  {
	    Class<?>[] args = new Class[] {int.class, long.class};
	    return MethodType.methodType(String.class, args);
	  }
	  
	  // Lazily linked call sites and handles, one slot per use.
	  private static final class CallSiteCache
	  {
	    /**
	     * Holds 19 slots. Slot 1 holds the handle from linkedHandle, and slots 0 and 2 to 18 hold
	     * the call sites of linkedString0 to linkedString17. Each slot is written at most once.
	     */
	    static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray(19);
	    /**
	     * Only one of value and error is meaningful: a successful link stores value with a null
	     * error, and a failed one stores the error.
	     */
	    final Object value;
	    final LinkageError error;
	    
	    CallSiteCache(Object value, LinkageError error)
	    {
	      this.value = value;
	      this.error = error;
	    }
	    
	    static CallSiteCache keep(int slot, Object value, LinkageError error)
	    {
	      // compareAndSet installs only into an empty slot, so when threads race the first entry
	      // wins. Reading the slot back returns that winner, and every caller shares one linked
	      // result.
	      cells.compareAndSet(slot, null, new CallSiteCache(value, error));
	      return (CallSiteCache)cells.get(slot);
	    }
	    
	    Object get()
	    {
	      // A stored failure is rethrown on each access, so a failed link is never retried.
	      if (this.error != null) {
	        throw this.error;
	      }
	      return this.value;
	    }
	    
	    /**
	     * Runs a bootstrap handle with (lookup, name, type) and checks that it returned a CallSite
	     * whose target type equals args[2], the requested MethodType. That check is what keeps the
	     * later invokeExact calls from failing on a type mismatch.
	     */
	    static Object site(MethodHandle bootstrap, Object... args)
	    {
	      try
	      {
	        Object callSite = bootstrap.invokeWithArguments(args);
	        if (!(callSite instanceof CallSite)) {
	          throw new ClassCastException();
	        }
	        if (!((CallSite)callSite).getTarget().type().equals(args[2])) {
	          throw new WrongMethodTypeException();
	        }
	        return callSite;
	      }
	      catch (Error error)
	      {
	        throw error;
	      }
	      catch (Throwable throwable)
	      {
	        throw new BootstrapMethodError(throwable);
	      }
	    }
	    
	    static Object constant(MethodHandle bootstrap, Object... args)
	    {
	      try
	      {
	        if (bootstrap.type().parameterCount() < 2
	            || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
	          throw new BootstrapMethodError();
	        }
	        return MethodHandles.identity((Class<?>)args[2]).invoke(bootstrap.invokeWithArguments(args));
	      }
	      catch (Error error)
	      {
	        throw error;
	      }
	      catch (Throwable throwable)
	      {
	        throw new BootstrapMethodError(throwable);
	      }
	    }
	    
	    /**
	     * Maps a reflective exception to a matching LinkageError. A LinkageError cause is returned
	     * as it is. Otherwise IllegalAccessException becomes IllegalAccessError,
	     * NoSuchMethodException becomes NoSuchMethodError, NoSuchFieldException becomes
	     * NoSuchFieldError, and anything else becomes IncompatibleClassChangeError.
	     */
	    static LinkageError failure(ReflectiveOperationException exception)
	    {
	      if ((exception.getCause() instanceof LinkageError)) {
	        return (LinkageError)exception.getCause();
	      }
	      LinkageError error = new IncompatibleClassChangeError(exception.getMessage());
	      if ((exception instanceof IllegalAccessException)) {
	        error = new IllegalAccessError(exception.getMessage());
	      }
	      if ((exception instanceof NoSuchMethodException)) {
	        error = new NoSuchMethodError(exception.getMessage());
	      }
	      if ((exception instanceof NoSuchFieldException)) {
	        error = new NoSuchFieldError(exception.getMessage());
	      }
	      // The new error's cause is the original cause, or the exception itself when it has none.
	      error.initCause(exception.getCause() == null ? exception : exception.getCause());
	      return error;
	    }
	    
	    /**
	     * Rethrows any throwable without a checked-exception declaration; the RuntimeException
	     * return type only lets callers write throw pass(e).
	     */
	    static <T extends Throwable> RuntimeException pass(Throwable exception)
	      throws T
	    {
	      throw (T) exception;
	    }
	  }

	  /**
	   * The type (Lookup, String, MethodType) -> Object that linkedHandle uses when looking up a
	   * static method of this class.
	   */
	  private static MethodType bootstrapType()
	  {
	    Class<?>[] args = new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class };
	    return MethodType.methodType(Object.class, args);
	  }
	  
	  /**
	   * Resolves one static method of this class with bootstrapType and caches it in slot 1.
	   * Lookup failures are converted by failure or kept as they are, then cached as well. Every
	   * later call returns the same handle or rethrows the same error.
	   */
	  private static MethodHandle linkedHandle()
	  {
	    CallSiteCache cache = (CallSiteCache)CallSiteCache.cells.get(1);
	    if (cache == null) {
	      try
	      {
	        cache = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(MessagePieceCodec.class, "", bootstrapType()), null);
	      }
	      catch (ReflectiveOperationException error)
	      {
	        cache = CallSiteCache.keep(1, null, CallSiteCache.failure(error));
	      }
	      catch (LinkageError error)
	      {
	        cache = CallSiteCache.keep(1, null, error);
	      }
	    }
	    return (MethodHandle)cache.get();
	  }
	  
	  /**
	   * On first use, links slot 0 by running the handle from linkedHandle through
	   * CallSiteCache.site, then invokes the call site's current target with the two arguments. A
	   * failure in linkedHandle or site is caught as a LinkageError and stored in this slot.
	   * Exceptions thrown by the target, checked ones included, are rethrown unchanged through
	   * pass.
	   */
	  private static String linkedString0(int arg0, long arg1)
	  {
	    CallSiteCache cache = (CallSiteCache)CallSiteCache.cells.get(0);
	    if (cache == null) {
	      try
	      {
	        cache = 
	          CallSiteCache.keep(0, 
	          CallSiteCache.site(linkedHandle(), MethodHandles.lookup(), "", decryptType()), 
	          null);
	      }
	      catch (LinkageError error)
	      {
	        cache = CallSiteCache.keep(0, null, error);
	      }
	    }
	    try
	    {
	      // getTarget is read on every call rather than stored, so a changed MutableCallSite
	      // target is followed. invokeExact needs the String cast and exactly an int and a long to
	      // match decryptType.
	      return (String)((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1);
	    }
	    catch (Throwable error)
	    {
	      throw CallSiteCache.pass(error);
	    }
	  }
	  
	  /**
	   * Same steps as linkedString0 on slot 2; parsePieces uses it for the name of the component
	   * field.
	   */
	  private static String linkedString1(int arg0, long arg1)
	  {
	    CallSiteCache cache = (CallSiteCache)CallSiteCache.cells.get(2);
	    if (cache == null) {
	      try
	      {
	        cache = 
	          CallSiteCache.keep(2, 
	          CallSiteCache.site(linkedHandle(), MethodHandles.lookup(), "", decryptType()), 
	          null);
	      }
	      catch (LinkageError error)
	      {
	        cache = CallSiteCache.keep(2, null, error);
	      }
	    }
	    try
	    {
	      return (String)((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1);
	    }
	    catch (Throwable error)
	    {
	      throw CallSiteCache.pass(error);
	    }
	  }
	  
	  /**
	   * Slot 3; its result is the name of the field parseComponent requires before anything else.
	   */
	  private static String linkedString2(int arg0, long arg1)
	  {
	    CallSiteCache cache = (CallSiteCache)CallSiteCache.cells.get(3);
	    if (cache == null) {
	      try
	      {
	        cache = 
	          CallSiteCache.keep(3, 
	          CallSiteCache.site(linkedHandle(), MethodHandles.lookup(), "", decryptType()), 
	          null);
	      }
	      catch (LinkageError error)
	      {
	        cache = CallSiteCache.keep(3, null, error);
	      }
	    }
	    try
	    {
	      return (String)((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1);
	    }
	    catch (Throwable error)
	    {
	      throw CallSiteCache.pass(error);
	    }
	  }
	  
	  /**
	   * Slot 4; its result opens the error message built when the required field is missing.
	   */
	  private static String linkedString3(int arg0, long arg1)
	  {
	    CallSiteCache cache = (CallSiteCache)CallSiteCache.cells.get(4);
	    if (cache == null) {
	      try
	      {
	        cache = 
	          CallSiteCache.keep(4, 
	          CallSiteCache.site(linkedHandle(), MethodHandles.lookup(), "", decryptType()), 
	          null);
	      }
	      catch (LinkageError error)
	      {
	        cache = CallSiteCache.keep(4, null, error);
	      }
	    }
	    try
	    {
	      return (String)((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1);
	    }
	    catch (Throwable error)
	    {
	      throw CallSiteCache.pass(error);
	    }
	  }
	  
	  /**
	   * Slot 5; its result closes that error message, after the object's JSON text.
	   */
	  private static String linkedString4(int arg0, long arg1)
	  {
	    CallSiteCache cache = (CallSiteCache)CallSiteCache.cells.get(5);
	    if (cache == null) {
	      try
	      {
	        cache = 
	          CallSiteCache.keep(5, 
	          CallSiteCache.site(linkedHandle(), MethodHandles.lookup(), "", decryptType()), 
	          null);
	      }
	      catch (LinkageError error)
	      {
	        cache = CallSiteCache.keep(5, null, error);
	      }
	    }
	    try
	    {
	      return (String)((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1);
	    }
	    catch (Throwable error)
	    {
	      throw CallSiteCache.pass(error);
	    }
	  }
	  
	  /**
	   * Slot 6; its result names the field whose string becomes the component's text.
	   */
	  private static String linkedString5(int arg0, long arg1)
	  {
	    CallSiteCache cache = (CallSiteCache)CallSiteCache.cells.get(6);
	    if (cache == null) {
	      try
	      {
	        cache = 
	          CallSiteCache.keep(6, 
	          CallSiteCache.site(linkedHandle(), MethodHandles.lookup(), "", decryptType()), 
	          null);
	      }
	      catch (LinkageError error)
	      {
	        cache = CallSiteCache.keep(6, null, error);
	      }
	    }
	    try
	    {
	      return (String)((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1);
	    }
	    catch (Throwable error)
	    {
	      throw CallSiteCache.pass(error);
	    }
	  }
	  
	  /**
	   * Slot 7; its result is checked for presence before the url is read.
	   */
	  private static String linkedString6(int arg0, long arg1)
	  {
	    CallSiteCache cache = (CallSiteCache)CallSiteCache.cells.get(7);
	    if (cache == null) {
	      try
	      {
	        cache = 
	          CallSiteCache.keep(7, 
	          CallSiteCache.site(linkedHandle(), MethodHandles.lookup(), "", decryptType()), 
	          null);
	      }
	      catch (LinkageError error)
	      {
	        cache = CallSiteCache.keep(7, null, error);
	      }
	    }
	    try
	    {
	      return (String)((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1);
	    }
	    catch (Throwable error)
	    {
	      throw CallSiteCache.pass(error);
	    }
	  }
	  
	  /**
	   * Slot 8; its result names the field read for editUrl.
	   */
	  private static String linkedString7(int arg0, long arg1)
	  {
	    CallSiteCache cache = (CallSiteCache)CallSiteCache.cells.get(8);
	    if (cache == null) {
	      try
	      {
	        cache = 
	          CallSiteCache.keep(8, 
	          CallSiteCache.site(linkedHandle(), MethodHandles.lookup(), "", decryptType()), 
	          null);
	      }
	      catch (LinkageError error)
	      {
	        cache = CallSiteCache.keep(8, null, error);
	      }
	    }
	    try
	    {
	      return (String)((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1);
	    }
	    catch (Throwable error)
	    {
	      throw CallSiteCache.pass(error);
	    }
	  }
	  
	  /**
	   * Slot 9; its result is checked for presence when no url is set.
	   */
	  private static String linkedString8(int arg0, long arg1)
	  {
	    CallSiteCache cache = (CallSiteCache)CallSiteCache.cells.get(9);
	    if (cache == null) {
	      try
	      {
	        cache = 
	          CallSiteCache.keep(9, 
	          CallSiteCache.site(linkedHandle(), MethodHandles.lookup(), "", decryptType()), 
	          null);
	      }
	      catch (LinkageError error)
	      {
	        cache = CallSiteCache.keep(9, null, error);
	      }
	    }
	    try
	    {
	      return (String)((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1);
	    }
	    catch (Throwable error)
	    {
	      throw CallSiteCache.pass(error);
	    }
	  }
	  
	  /**
	   * Slot 10; its result names the field read for editCommand, with its index first ANDed with
	   * childListMask.
	   */
	  private static String linkedString9(int arg0, long arg1)
	  {
	    CallSiteCache cache = (CallSiteCache)CallSiteCache.cells.get(10);
	    if (cache == null) {
	      try
	      {
	        cache = 
	          CallSiteCache.keep(10, 
	          CallSiteCache.site(linkedHandle(), MethodHandles.lookup(), "", decryptType()), 
	          null);
	      }
	      catch (LinkageError error)
	      {
	        cache = CallSiteCache.keep(10, null, error);
	      }
	    }
	    try
	    {
	      return (String)((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1);
	    }
	    catch (Throwable error)
	    {
	      throw CallSiteCache.pass(error);
	    }
	  }
	  
	  /**
	   * Slot 11; its result is checked for presence for the suggest action, with arraySeed alone
	   * as salt.
	   */
	  private static String linkedString10(int arg0, long arg1)
	  {
	    CallSiteCache cache = (CallSiteCache)CallSiteCache.cells.get(11);
	    if (cache == null) {
	      try
	      {
	        cache = 
	          CallSiteCache.keep(11, 
	          CallSiteCache.site(linkedHandle(), MethodHandles.lookup(), "", decryptType()), 
	          null);
	      }
	      catch (LinkageError error)
	      {
	        cache = CallSiteCache.keep(11, null, error);
	      }
	    }
	    try
	    {
	      return (String)((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1);
	    }
	    catch (Throwable error)
	    {
	      throw CallSiteCache.pass(error);
	    }
	  }
	  
	  /**
	   * Slot 12; its result names the field read for editSuggest, with arrayMask passed as the
	   * index.
	   */
	  private static String linkedString11(int arg0, long arg1)
	  {
	    CallSiteCache cache = (CallSiteCache)CallSiteCache.cells.get(12);
	    if (cache == null) {
	      try
	      {
	        cache = 
	          CallSiteCache.keep(12, 
	          CallSiteCache.site(linkedHandle(), MethodHandles.lookup(), "", decryptType()), 
	          null);
	      }
	      catch (LinkageError error)
	      {
	        cache = CallSiteCache.keep(12, null, error);
	      }
	    }
	    try
	    {
	      return (String)((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1);
	    }
	    catch (Throwable error)
	    {
	      throw CallSiteCache.pass(error);
	    }
	  }
	  
	  /**
	   * Slot 13; its result is checked for presence to decide whether an explicit hover string
	   * exists.
	   */
	  private static String linkedString12(int arg0, long arg1)
	  {
	    CallSiteCache cache = (CallSiteCache)CallSiteCache.cells.get(13);
	    if (cache == null) {
	      try
	      {
	        cache = 
	          CallSiteCache.keep(13, 
	          CallSiteCache.site(linkedHandle(), MethodHandles.lookup(), "", decryptType()), 
	          null);
	      }
	      catch (LinkageError error)
	      {
	        cache = CallSiteCache.keep(13, null, error);
	      }
	    }
	    try
	    {
	      return (String)((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1);
	    }
	    catch (Throwable error)
	    {
	      throw CallSiteCache.pass(error);
	    }
	  }
	  
	  /**
	   * Slot 14; its result names the field read for editHover.
	   */
	  private static String linkedString13(int arg0, long arg1)
	  {
	    CallSiteCache cache = (CallSiteCache)CallSiteCache.cells.get(14);
	    if (cache == null) {
	      try
	      {
	        cache = 
	          CallSiteCache.keep(14, 
	          CallSiteCache.site(linkedHandle(), MethodHandles.lookup(), "", decryptType()), 
	          null);
	      }
	      catch (LinkageError error)
	      {
	        cache = CallSiteCache.keep(14, null, error);
	      }
	    }
	    try
	    {
	      return (String)((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1);
	    }
	    catch (Throwable error)
	    {
	      throw CallSiteCache.pass(error);
	    }
	  }
	  
	  /**
	   * Slot 15; its result is checked for presence before children are parsed.
	   */
	  private static String linkedString14(int arg0, long arg1)
	  {
	    CallSiteCache cache = (CallSiteCache)CallSiteCache.cells.get(15);
	    if (cache == null) {
	      try
	      {
	        cache = 
	          CallSiteCache.keep(15, 
	          CallSiteCache.site(linkedHandle(), MethodHandles.lookup(), "", decryptType()), 
	          null);
	      }
	      catch (LinkageError error)
	      {
	        cache = CallSiteCache.keep(15, null, error);
	      }
	    }
	    try
	    {
	      return (String)((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1);
	    }
	    catch (Throwable error)
	    {
	      throw CallSiteCache.pass(error);
	    }
	  }
	  
	  /**
	   * Slot 16; its result names the array whose elements are parsed as children.
	   */
	  private static String linkedString15(int arg0, long arg1)
	  {
	    CallSiteCache cache = (CallSiteCache)CallSiteCache.cells.get(16);
	    if (cache == null) {
	      try
	      {
	        cache = 
	          CallSiteCache.keep(16, 
	          CallSiteCache.site(linkedHandle(), MethodHandles.lookup(), "", decryptType()), 
	          null);
	      }
	      catch (LinkageError error)
	      {
	        cache = CallSiteCache.keep(16, null, error);
	      }
	    }
	    try
	    {
	      return (String)((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1);
	    }
	    catch (Throwable error)
	    {
	      throw CallSiteCache.pass(error);
	    }
	  }
	  
	  /**
	   * Slot 17; toJsonArray uses its result as the name of the piece key field.
	   */
	  private static String linkedString16(int arg0, long arg1)
	  {
	    CallSiteCache cache = (CallSiteCache)CallSiteCache.cells.get(17);
	    if (cache == null) {
	      try
	      {
	        cache = 
	          CallSiteCache.keep(17, 
	          CallSiteCache.site(linkedHandle(), MethodHandles.lookup(), "", decryptType()), 
	          null);
	      }
	      catch (LinkageError error)
	      {
	        cache = CallSiteCache.keep(17, null, error);
	      }
	    }
	    try
	    {
	      return (String)((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1);
	    }
	    catch (Throwable error)
	    {
	      throw CallSiteCache.pass(error);
	    }
	  }
	  
	  /**
	   * Slot 18, the last of the 19 cells; toJsonArray uses its result as the name of the
	   * serialized component field.
	   */
	  private static String linkedString17(int arg0, long arg1)
	  {
	    CallSiteCache cache = (CallSiteCache)CallSiteCache.cells.get(18);
	    if (cache == null) {
	      try
	      {
	        cache = 
	          CallSiteCache.keep(18, 
	          CallSiteCache.site(linkedHandle(), MethodHandles.lookup(), "", decryptType()), 
	          null);
	      }
	      catch (LinkageError error)
	      {
	        cache = CallSiteCache.keep(18, null, error);
	      }
	    }
	    try
	    {
	      return (String)((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1);
	    }
	    catch (Throwable error)
	    {
	      throw CallSiteCache.pass(error);
	    }
	  }
	  
	  /**
	   * Works the same way as CallSiteCache.pass; initStrings uses it so any throwable escapes
	   * without a throws clause.
	   */
	  private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
		    throw (T)e;
		  }
}

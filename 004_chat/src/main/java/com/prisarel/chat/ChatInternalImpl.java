/*
 * Implements the chat API's internal hooks: converting platform objects to components and back,
 * rebuilding a message-piece map from the placeholders in a format string, and copying a channel
 * file into place. The texts these methods compare against or report come from decryptSite
 * methods. Each one invokes a lazily linked call site with an index and a long key. The method a()
 * is the decryptor that bootstrapCallSite binds such sites to, and it caches each result in
 * decodedCache. The static initializer must run first, because it sets the index and key fields
 * and fills encodedStrings. Link results and link failures are stored once per slot in
 * CallSiteCache, so later calls on any thread reuse them.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.util.map.MessagePieceMap;
import com.prisarel.chat.api.nChatAPI;
import com.prisarel.chat.api.util.Component;
import com.prisarel.chat.api.util.MessagePiece;

import java.io.File;
import java.io.IOException;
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

import net.md_5.bungee.api.chat.TextComponent;

public class ChatInternalImpl implements nChatAPI.nChatInternal {

	/**
	 * The int fields below are table indexes or masks and the long fields are key parts; each is
	 * set once in the static block and passed, sometimes ANDed or XORed with a partner field, to a
	 * decryptSite call.
	 */
	private static long reservedPrefixKey;

	private static int closeIndex;

	private static int nullFileIndex;

	private static long duplicateSuffixMask;

	private static int duplicateSuffixIndex;

	private static int logArgumentCount;

	/**
	 * Base64 ciphertext entries filled by initEncodedStrings; entry i here pairs with
	 * decodedCache[i] in a().
	 */
	private static String[] encodedStrings;

	private static int closingLength;

	private static long reservedSuffixMask;

	private static long secondReplacementKey;

	private static long reservedErrorMask;

	private static int reservedErrorIndex;

	/**
	 * Raw key set in initEncodedStrings and XORed with the same constant a() applies before it is
	 * split into DES key bytes.
	 */
	private static long cipherKey;

	private static int firstReplacementMask;

	private static long firstReplacementKey;

	private static long reservedErrorKey;

	private static int placeholderOffset;

	private static int channelPathIndex;

	private static long duplicateKey;

	private static long channelPathMask;

	private static int duplicateIndex;

	private static int duplicateMiddleMask;

	private static int nameStart;

	private static long reservedPrefixMask;

	private static int placeholderOpen;

	private static int unsupportedTypeIndex;

	private static long channelPathKey;

	private static int secondSearchIndex;

	private static int secondReplacementMask;

	private static long reservedSuffixKey;

	private static long unsupportedTypeKey;

	private static int firstReplacementIndex;

	private static int secondReplacementIndex;

	/**
	 * Per-index cache of decrypted text; a null slot means that index has not been decrypted yet.
	 */
	private static String[] decodedCache;

	private static int scanStart;

	private static int reservedSuffixIndex;

	private static long nullFileMask;

	private static int decodedCount;

	/**
	 * Only read together with firstSearchMask, since populate passes firstSearchIndex &
	 * firstSearchMask as the index.
	 */
	private static int firstSearchIndex = (0 >>> 230 | 0 << ~230 + 1) & ~0;

	private static long duplicateSuffixKey;

	private static long closeKey;

	private static int duplicateMiddleIndex;

	private static long firstSearchKey;

	private static long secondSearchMask;

	private static long nullFileKey;

	private static int firstSearchMask = -1 >>> 244 | -1 << ~244 + 1;

	private static long unsupportedTypeMask;

	private static long secondSearchKey;

	private static int reservedPrefixIndex;

	private static long duplicateMiddleKey;

	private static int encodedCount;

	static {
		// Each value is stored bit-reversed and restored with Integer.reverse or Long.reverse, or
		// with a pair of opposite shifts; Java masks int shift counts to five bits and long ones
		// to six, so large or negative counts still land in range.
		firstSearchKey = Long.reverse(-6902210017741825597L);
		firstReplacementIndex = Integer.reverse(Integer.MIN_VALUE);
		firstReplacementMask = Integer.reverse(-1);
		firstReplacementKey = Long.reverse(-6902210017741825597L);
		secondSearchIndex = Integer.reverse(1073741824);
		secondSearchKey = Long.reverse(-2866984751617861181L);
		secondSearchMask = Long.reverse(8646911284551352320L);
		secondReplacementIndex = Integer.reverse(-1073741824);
		secondReplacementMask = Integer.reverse(-1);
		secondReplacementKey = Long.reverse(-6902210017741825597L);
		scanStart = Integer.reverse(0);
		placeholderOpen = (31488 >>> 200 | 31488 << -200) & ~0;
		placeholderOffset = Integer.reverse(Integer.MIN_VALUE);
		closeIndex = Integer.reverse(536870912);
		closeKey = Long.reverse(-6902210017741825597L);
		nameStart = Integer.reverse(0);
		reservedPrefixIndex = 167772160 >>> 217 | 167772160 << -217;
		reservedPrefixKey = Long.reverse(-2866984751617861181L);
		reservedPrefixMask = Long.reverse(8646911284551352320L);
		reservedErrorIndex = (3072 >>> 137 | 3072 << -137) & ~0;
		reservedErrorKey = Long.reverse(-2866984751617861181L);
		reservedErrorMask = Long.reverse(8646911284551352320L);
		reservedSuffixIndex = Integer.reverse(-536870912);
		reservedSuffixKey = Long.reverse(-2866984751617861181L);
		reservedSuffixMask = Long.reverse(8646911284551352320L);
		closingLength = Integer.reverse(Integer.MIN_VALUE);
		duplicateIndex = (128 >>> 68 | 128 << -68) & ~0;
		duplicateKey = Long.reverse(-6902210017741825597L);
		duplicateMiddleIndex = (1207959552 >>> 219 | 1207959552 << ~219 + 1) & ~0;
		duplicateMiddleMask = Integer.reverse(-1);
		duplicateMiddleKey = Long.reverse(-6902210017741825597L);
		duplicateSuffixIndex = Integer.reverse(1342177280);
		duplicateSuffixKey = Long.reverse(-2866984751617861181L);
		duplicateSuffixMask = Long.reverse(8646911284551352320L);
		logArgumentCount = (0 >>> 26 | 0 << -26) & ~0;
		unsupportedTypeIndex = 176 >>> 228 | 176 << ~228 + 1;
		unsupportedTypeKey = Long.reverse(-2866984751617861181L);
		unsupportedTypeMask = Long.reverse(8646911284551352320L);
		nullFileIndex = Integer.reverse(805306368);
		nullFileKey = Long.reverse(-2866984751617861181L);
		nullFileMask = Long.reverse(8646911284551352320L);
		channelPathIndex = Integer.reverse(-1342177280);
		channelPathKey = Long.reverse(-2866984751617861181L);
		channelPathMask = Long.reverse(8646911284551352320L);
		decodedCount = Integer.reverse(1879048192);
		encodedCount = 14336 >>> 74 | 14336 << ~74 + 1;
		// Both arrays must exist before initEncodedStrings runs, because it writes into
		// encodedStrings and a() indexes both arrays with the same index.
		decodedCache = new String[decodedCount];
		encodedStrings = new String[encodedCount];
		initEncodedStrings();
	}

	// Looked up by name ("a") from the call site bootstrap below.
	private static String a(int index, long keys) throws InvalidKeyException,
			IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException,
			InvalidKeySpecException {
		// The incoming key is XORed with a fixed constant, so callers pass a mixed value and not
		// the key itself; initEncodedStrings applies the same constant.
		keys ^= 0x1eL ^ 0xe045737c9e200a7cL;
		// Decryption runs once per index, and later calls return the cached string.
		if (decodedCache[index] == null) {
			Cipher cipher;
			SecretKeyFactory factory;
			try {
				cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
				factory = SecretKeyFactory.getInstance(
						new String(new byte[] {}, StandardCharsets.UTF_8));
			} catch (Exception exception) {
				// A failure to obtain the cipher or key factory surfaces as an unchecked
				// exception.
				throw new RuntimeException(StringDecoder4.decode("", (byte) 34, 69));
			}
			// The DES key is the 8 bytes of the mixed long, most significant first.
			var keyBytes = new byte[8];
			keyBytes[0] = (byte) (int) (keys >>> 56);
			// Shifting left by 8*i drops the i higher bytes and >>> 56 keeps the next one; for
			// 0x0102030405060708L, i = 1 gives 0x02 and i = 7 gives 0x08.
			for (int i = 1; i < 8; i++) {
				keyBytes[i] = (byte) (int) (keys << (i << 3) >>> 56);
			}
			// An all-zero eight-byte IV is used, so the output depends only on the key and the
			// stored ciphertext.
			cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyBytes)),
					new IvParameterSpec(new byte[8]));
			// The stored entry is Base64 text that is decoded to bytes, decrypted, and read back
			// as UTF-8; a key or padding mismatch throws from doFinal and leaves the slot null.
			decodedCache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])),
					StandardCharsets.UTF_8);
		}
		return decodedCache[index];
	}

	/**
	 * Builds a call site by finding the static method a with a descriptor read at link time,
	 * adapting it to the requested methodType with asType, and wrapping it in a MutableCallSite.
	 * Any lookup or adaptation failure becomes a RuntimeException whose message includes the
	 * requested name and type.
	 */
	private static Object bootstrapCallSite(MethodHandles.Lookup methodHandler, String methodName,
			MethodType methodType) {
		try {
			return new MutableCallSite(methodHandler
					.findStatic(ChatInternalImpl.class, new String(new byte[] {97},
							StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(
									StringDecoder13.unscramble("", (byte) 111, 66),
									ChatInternalImpl.class.getClassLoader()))
					.asType(methodType));
		} catch (Exception exception) {
			throw new RuntimeException(
					StringDecoder17.restore("", (byte) 111, 70) + methodName
							+ StringDecoder12.decode("", (byte) 111, 69) + methodType.toString(),
					exception);
		}
	}

	@Override
	public Component createComponent(Object source) {
		// A null source short-circuits to null and never reaches ComponentConverter.
		return source == null ? null : ComponentConverter.convert(source);
	}

	@Override
	public <T> T convertComponent(Component component, Class<T> expectedClass) {
		// A null component or null class yields null. Each supported target is guarded by an
		// availability check, and the class literal is evaluated only after that check passes. Any
		// other class, or a supported class whose library is absent, throws with the canonical
		// name appended to the message.
		if (component == null || expectedClass == null) {
			return null;
		} else if (ComponentFactory.isAdventureSupported()
				&& expectedClass == net.kyori.adventure.text.Component.class) {
			return (T) ComponentConverter.convert(component, AdventureComponentWrapper.class).component();
		} else if (ComponentFactory.isBungeeSupported() && expectedClass == TextComponent.class) {
			return (T) ComponentConverter.convert(component, BungeeComponentWrapper.class).component();
		} else {
			throw new IllegalArgumentException(decryptSite0(unsupportedTypeIndex, unsupportedTypeKey ^ unsupportedTypeMask)
					+ expectedClass.getCanonicalName());
		}
	}

	@Override
	public void populate(MessagePieceMap messages) {
		var knownMessages = messages.clone();
		messages.clear();

		// The translated format gets two fixed search-and-replace passes before scanning, and the
		// second pass runs on the result of the first.
		var translatedText =
				ChatText
				.decodeAndTranslate(messages.getFormat())
				.replace(decryptSite3(firstSearchIndex & firstSearchMask, firstSearchKey),
						decryptSite4(firstReplacementIndex & firstReplacementMask, firstReplacementKey))
				.replace(decryptSite1(secondSearchIndex, secondSearchKey ^ secondSearchMask),
						decryptSite2(secondReplacementIndex & secondReplacementMask, secondReplacementKey));
		// Scans char by char for the opening marker; the index is advanced past each accepted
		// placeholder below, so its body is not scanned again.
		for (int i = scanStart; i < translatedText.length(); i++) {
			if (translatedText.charAt(i) == placeholderOpen) {
				var rest = translatedText.substring(i + placeholderOffset);
				int end = rest.indexOf(decryptSite5(closeIndex, closeKey));
				// end must be positive: a missing closing marker gives -1 and a marker right at
				// the start gives 0, and in both cases the opening char is treated as plain text.
				if (end > 0) {
					// Names are lowercased, so placeholders differing only in case map to the same
					// key and count as duplicates.
					var token = rest.substring(nameStart, end).toLowerCase();
					// A name with the reserved prefix aborts the whole call; the map was cleared
					// earlier and keeps only the entries added before this point.
					if (token.startsWith(decryptSite6(reservedPrefixIndex, reservedPrefixKey ^ reservedPrefixMask))) {
						throw new IllegalArgumentException(
								decryptSite7(reservedErrorIndex, reservedErrorKey ^ reservedErrorMask) + token
										+ decryptSite8(reservedSuffixIndex, reservedSuffixKey ^ reservedSuffixMask));
					}
					// Skips the name and the closing marker; the loop's own i++ then moves one
					// step further.
					i += token.length() + closingLength;
					// putIfAbsent returns the existing piece when this name was already added
					// during this call, and null on its first sighting.
					var message = messages.putIfAbsent(token,
							knownMessages.containsKey(token) ? (MessagePiece) knownMessages.get(token)
									: MessagePieceFactory.createEmpty(token));
					// A repeated placeholder keeps its first piece and is only logged, with the
					// format passed through CommandSanitizer; the argument array has
					// logArgumentCount empty slots.
					if (message != null) {
						CacheLogger.log(decryptSite9(duplicateIndex, duplicateKey) + token
						+ decryptSite10(duplicateMiddleIndex & duplicateMiddleMask, duplicateMiddleKey)
						+ CommandSanitizer.replaceHashPrefix(translatedText)
						+ decryptSite11(duplicateSuffixIndex, duplicateSuffixKey ^ duplicateSuffixMask),
								new Object[logArgumentCount]);
					}
				}
			}
		}
	}

	@Override
	public Component emptyReadOnlyComponent() {
		// Returns whatever ComponentFactory supplies as its default; no new component is built
		// here.
		return ComponentFactory.getDefaultComponent();
	}

	@Override
	public void copyChannel(File file) {
		if (file == null) {
			throw new IllegalArgumentException(decryptSite12(nullFileIndex, nullFileKey ^ nullFileMask));
		}
		ChannelFileHandle newFile = new ChannelFileHandle(
				decryptSite13(channelPathIndex, channelPathKey ^ channelPathMask) + file.getName());
		// Existence is checked first, so once the destination exists, later calls with the same
		// file name do not copy again.
		if (!newFile.exists()) {
			try {
				FileUtil.copyFile(file, newFile.getFile());
			} catch (IOException exception) {
				throw new RuntimeException(exception);
			}
		}
	}

	/**
	 * Prepares the encrypted table at class load. It derives key bytes the same way a() does,
	 * initializes a cipher, and fills encodedStrings with entries read from the decoder and codec
	 * helpers. Any throwable is rethrown through sneakyThrow, so a failure here aborts class
	 * initialization.
	 */
	private static void initEncodedStrings() {
		try {
			cipherKey = -4352488283562415077L;
			long data = cipherKey ^ 0xe045737c9e200a7cL;
			Cipher cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
			SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[] {},
					StandardCharsets.UTF_8));
			var keyBytes = new byte[8];
			keyBytes[0] = (byte) (int) (data >>> 56);
			for (int i = 1; i < 8; i++) {
				keyBytes[i] = (byte) (int) (data << (i << 3) >>> 56);
			}
			cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyBytes)),
					new IvParameterSpec(new byte[8]));
			int count = 1;
			for (int i = 0; i < count; i++) {
				switch (i) {
				case 0:
					// Case 0 fills slots 0 through 13 of encodedStrings.
					encodedStrings[0] = StringDecoder17.decode("", (byte) 44, 69);
					encodedStrings[1] = LabelCodec.restore("", (byte) 44, 70);
					encodedStrings[2] = StringDecoder13.decipher("", (byte) 44, 67);
					encodedStrings[3] = LabelCodec.reveal("", (byte) 44, 68);
					encodedStrings[4] = StringDecoder15.restore("", (byte) 44, 70);
					encodedStrings[5] = StringDecoderO.unscramble("", (byte) 44, 66);
					encodedStrings[6] = StringDecoder17.unscramble("", (byte) 44, 66);
					encodedStrings[7] = StringDecoder9.reveal("", (byte) 44, 68);
					encodedStrings[8] = StringDecoderC.restore("", (byte) 44, 70);
					encodedStrings[9] = StringDecoderC.decode("", (byte) 44, 69);
					encodedStrings[10] = MessageFormatter.decode("", (byte) 44, 69);
					encodedStrings[11] = DescriptorCodec.reveal("", (byte) 44, 68);
					encodedStrings[12] = StringDecoder13.unscramble("", (byte) 44, 66);
					encodedStrings[13] = MessageFormatter.unmask("", (byte) 44, 65);
					break;
				case 1:
					encodedStrings[0] = StringDecoder12.restore("", (byte) 44, 70);
					encodedStrings[1] = StringDecoderF.unmask("", (byte) 44, 65);
					encodedStrings[2] = StringDecoder5.decode("", (byte) 44, 69);
					encodedStrings[3] = StringDecoderD.unscramble("", (byte) 44, 66);
					encodedStrings[4] = LabelCodec.decipher("", (byte) 44, 67);
					encodedStrings[5] = StringDecoder4.reveal("", (byte) 44, 68);
					encodedStrings[6] = StringDecoderF.reveal("", (byte) 44, 68);
					encodedStrings[7] = StringDecoder10.unscramble("", (byte) 44, 66);
					encodedStrings[8] = ErrorCodec.restore("", (byte) 44, 70);
					encodedStrings[9] = ByteStringDecoder.restore("", (byte) 44, 70);
					encodedStrings[10] = LabelCodec.decode("", (byte) 44, 69);
					encodedStrings[11] = StringDecoder10.unscramble("", (byte) 44, 66);
					encodedStrings[12] = StringDecoder13.unmask("", (byte) 44, 65);
					encodedStrings[13] = StringDecoder17.unmask("", (byte) 44, 65);
					break;
				case 2:
					encodedStrings[0] = DescriptorDecoder.restore("", (byte) 44, 70);
					break;
				case 4:
					encodedStrings[0] = PhraseCodec.unmask("", (byte) 44, 65);
					break;
				default:
					break;
				}
			}
		} catch (Throwable exception) {
			throw sneakyThrow(exception);
		}
	}

	/**
	 * The unchecked cast to T lets a checked throwable escape without a throws clause; the
	 * RuntimeException return type lets callers write throw sneakyThrow(e), so the compiler treats
	 * that path as ending.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable e) throws T {
		throw (T) e;
	}

	/**
	 * Used for convertComponent's error message. On the first call it links a site through
	 * linkHandle with the (int, long)String type and caches it in cell 0; a LinkageError is cached
	 * instead and rethrown by get() on every later call. invokeExact needs the exact static type,
	 * so the String cast and the int and long arguments must match decryptSiteType.
	 */
	private static String decryptSite0(int p0, long p1) {
		var h0 = CallSiteCache.cells.get(0);
		if (h0 == null) {
			try {
				h0 = CallSiteCache.store(0, CallSiteCache.linkSite(linkHandle(),
						MethodHandles.lookup(), "", decryptSiteType()), null);
			} catch (LinkageError t) {
				h0 = CallSiteCache.store(0, null, t);
			}
		}
		try {
			return (String) ((CallSite) h0.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable t) {
			// Any throwable from the target, checked or not, passes through without wrapping.
			throw CallSiteCache.sneakyThrow(t);
		}
	}

	/**
	 * Resolves the bootstrap handle once and caches it in cell 1, which no decryptSite method
	 * uses. A ReflectiveOperationException is first turned into the matching LinkageError, so the
	 * failure is replayed as an error on each call.
	 */
	private static MethodHandle linkHandle() {
		var i = CallSiteCache.cells.get(1);
		if (i == null) {
			try {
				i = CallSiteCache.store(1, MethodHandles.lookup().findStatic(ChatInternalImpl.class, "",
						bootstrapMethodType()), null);
			} catch (ReflectiveOperationException t) {
				i = CallSiteCache.store(1, null, CallSiteCache.toLinkageError(t));
			} catch (LinkageError t) {
				i = CallSiteCache.store(1, null, t);
			}
		}
		return (MethodHandle)i.get();
	}

	/**
	 * Matches bootstrapCallSite's parameters (lookup, name and requested type), returning Object.
	 */
	private static MethodType bootstrapMethodType() {
		return MethodType.methodType(Object.class,
				new Class[] {MethodHandles.Lookup.class, String.class, MethodType.class});
	}

	/**
	 * The shape every decryptSite call site must have: an int index and a long key in, a String
	 * out; linkSite rejects a site whose target type differs.
	 */
	private static MethodType decryptSiteType() {
		return MethodType.methodType(String.class, new Class[] {int.class, long.class});
	}

	/**
	 * Cell 2; supplies the second search text in populate.
	 */
	private static String decryptSite1(int p0, long p1) {
		var h0 = CallSiteCache.cells.get(2);
		if (h0 == null) {
			try {
				h0 = CallSiteCache.store(2, CallSiteCache.linkSite(linkHandle(),
						MethodHandles.lookup(), "", decryptSiteType()), null);
			} catch (LinkageError t) {
				h0 = CallSiteCache.store(2, null, t);
			}
		}
		try {
			return (String) ((CallSite) h0.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable t) {
			throw CallSiteCache.sneakyThrow(t);
		}
	}

	/**
	 * Cell 3; supplies the second replacement text in populate.
	 */
	private static String decryptSite2(int p0, long p1) {
		var h0 = CallSiteCache.cells.get(3);
		if (h0 == null) {
			try {
				h0 = CallSiteCache.store(3, CallSiteCache.linkSite(linkHandle(),
						MethodHandles.lookup(), "", decryptSiteType()), null);
			} catch (LinkageError t) {
				h0 = CallSiteCache.store(3, null, t);
			}
		}
		try {
			return (String) ((CallSite) h0.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable t) {
			throw CallSiteCache.sneakyThrow(t);
		}
	}

	/**
	 * Cell 4; supplies the first search text in populate.
	 */
	private static String decryptSite3(int p0, long p1) {
		var h0 = CallSiteCache.cells.get(4);
		if (h0 == null) {
			try {
				h0 = CallSiteCache.store(4, CallSiteCache.linkSite(linkHandle(),
						MethodHandles.lookup(), "", decryptSiteType()), null);
			} catch (LinkageError t) {
				h0 = CallSiteCache.store(4, null, t);
			}
		}
		try {
			return (String) ((CallSite) h0.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable t) {
			throw CallSiteCache.sneakyThrow(t);
		}
	}

	/**
	 * Cell 5; supplies the first replacement text in populate.
	 */
	private static String decryptSite4(int p0, long p1) {
		var h0 = CallSiteCache.cells.get(5);
		if (h0 == null) {
			try {
				h0 = CallSiteCache.store(5, CallSiteCache.linkSite(linkHandle(),
						MethodHandles.lookup(), "", decryptSiteType()), null);
			} catch (LinkageError t) {
				h0 = CallSiteCache.store(5, null, t);
			}
		}
		try {
			return (String) ((CallSite) h0.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable t) {
			throw CallSiteCache.sneakyThrow(t);
		}
	}

	/**
	 * Cell 6; supplies the closing marker searched for after each opening char.
	 */
	private static String decryptSite5(int p0, long p1) {
		var h0 = CallSiteCache.cells.get(6);
		if (h0 == null) {
			try {
				h0 = CallSiteCache.store(6, CallSiteCache.linkSite(linkHandle(),
						MethodHandles.lookup(), "", decryptSiteType()), null);
			} catch (LinkageError t) {
				h0 = CallSiteCache.store(6, null, t);
			}
		}
		try {
			return (String) ((CallSite) h0.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable t) {
			throw CallSiteCache.sneakyThrow(t);
		}
	}

	/**
	 * Cell 7; supplies the reserved prefix that placeholder names may not start with.
	 */
	private static String decryptSite6(int p0, long p1) {
		var h0 = CallSiteCache.cells.get(7);
		if (h0 == null) {
			try {
				h0 = CallSiteCache.store(7, CallSiteCache.linkSite(linkHandle(),
						MethodHandles.lookup(), "", decryptSiteType()), null);
			} catch (LinkageError t) {
				h0 = CallSiteCache.store(7, null, t);
			}
		}
		try {
			return (String) ((CallSite) h0.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable t) {
			throw CallSiteCache.sneakyThrow(t);
		}
	}

	/**
	 * Cell 8; supplies the start of the reserved-name error message.
	 */
	private static String decryptSite7(int p0, long p1) {
		var h0 = CallSiteCache.cells.get(8);
		if (h0 == null) {
			try {
				h0 = CallSiteCache.store(8, CallSiteCache.linkSite(linkHandle(),
						MethodHandles.lookup(), "", decryptSiteType()), null);
			} catch (LinkageError t) {
				h0 = CallSiteCache.store(8, null, t);
			}
		}
		try {
			return (String) ((CallSite) h0.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable t) {
			throw CallSiteCache.sneakyThrow(t);
		}
	}

	/**
	 * Cell 9; supplies the end of that error message.
	 */
	private static String decryptSite8(int p0, long p1) {
		var h0 = CallSiteCache.cells.get(9);
		if (h0 == null) {
			try {
				h0 = CallSiteCache.store(9, CallSiteCache.linkSite(linkHandle(),
						MethodHandles.lookup(), "", decryptSiteType()), null);
			} catch (LinkageError t) {
				h0 = CallSiteCache.store(9, null, t);
			}
		}
		try {
			return (String) ((CallSite) h0.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable t) {
			throw CallSiteCache.sneakyThrow(t);
		}
	}

	/**
	 * Cell 10; supplies the start of the duplicate-placeholder log line.
	 */
	private static String decryptSite9(int p0, long p1) {
		var h0 = CallSiteCache.cells.get(10);
		if (h0 == null) {
			try {
				h0 = CallSiteCache.store(10, CallSiteCache.linkSite(linkHandle(),
						MethodHandles.lookup(), "", decryptSiteType()), null);
			} catch (LinkageError t) {
				h0 = CallSiteCache.store(10, null, t);
			}
		}
		try {
			return (String) ((CallSite) h0.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable t) {
			throw CallSiteCache.sneakyThrow(t);
		}
	}

	/**
	 * Cell 11; supplies the text between the name and the sanitized format in that log line.
	 */
	private static String decryptSite10(int p0, long p1) {
		var h0 = CallSiteCache.cells.get(11);
		if (h0 == null) {
			try {
				h0 = CallSiteCache.store(11, CallSiteCache.linkSite(linkHandle(),
						MethodHandles.lookup(), "", decryptSiteType()), null);
			} catch (LinkageError t) {
				h0 = CallSiteCache.store(11, null, t);
			}
		}
		try {
			return (String) ((CallSite) h0.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable t) {
			throw CallSiteCache.sneakyThrow(t);
		}
	}

	/**
	 * Cell 12; supplies the end of the duplicate log line.
	 */
	private static String decryptSite11(int p0, long p1) {
		var h0 = CallSiteCache.cells.get(12);
		if (h0 == null) {
			try {
				h0 = CallSiteCache.store(12, CallSiteCache.linkSite(linkHandle(),
						MethodHandles.lookup(), "", decryptSiteType()), null);
			} catch (LinkageError t) {
				h0 = CallSiteCache.store(12, null, t);
			}
		}
		try {
			return (String) ((CallSite) h0.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable t) {
			throw CallSiteCache.sneakyThrow(t);
		}
	}

	/**
	 * Cell 13; supplies the message for a null file in copyChannel.
	 */
	private static String decryptSite12(int p0, long p1) {
		var h0 = CallSiteCache.cells.get(13);
		if (h0 == null) {
			try {
				h0 = CallSiteCache.store(13, CallSiteCache.linkSite(linkHandle(),
						MethodHandles.lookup(), "", decryptSiteType()), null);
			} catch (LinkageError t) {
				h0 = CallSiteCache.store(13, null, t);
			}
		}
		try {
			return (String) ((CallSite) h0.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable t) {
			throw CallSiteCache.sneakyThrow(t);
		}
	}

	/**
	 * Cell 14; supplies the path prefix for the copied channel file.
	 */
	private static String decryptSite13(int p0, long p1) {
		var h0 = CallSiteCache.cells.get(14);
		if (h0 == null) {
			try {
				h0 = CallSiteCache.store(14, CallSiteCache.linkSite(linkHandle(),
						MethodHandles.lookup(), "", decryptSiteType()), null);
			} catch (LinkageError t) {
				h0 = CallSiteCache.store(14, null, t);
			}
		}
		try {
			return (String) ((CallSite) h0.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable t) {
			throw CallSiteCache.sneakyThrow(t);
		}
	}

	/**
	 * Holds one resolved value or one linkage failure per slot. Each slot is written once through
	 * compareAndSet, so the first result stored, success or error, is what later calls see.
	 */
	private static final class CallSiteCache {

		/**
		 * Fifteen slots: 0 and 2 to 14 for the decryptSite call sites, and 1 for the bootstrap
		 * handle.
		 */
		static final AtomicReferenceArray<CallSiteCache> cells =
				new AtomicReferenceArray<>(15);

		final LinkageError error;

		final Object value;

		CallSiteCache(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		static CallSiteCache store(int index, Object value, LinkageError error) {
			// If another thread stored first, this attempt's entry is dropped and the winner is
			// returned, so all callers use the slot's single stored entry.
			cells.compareAndSet(index, null, new CallSiteCache(value, error));
			return cells.get(index);
		}

		/**
		 * A stored error is rethrown on each access; the link is not retried.
		 */
		Object get() {
			if (error != null) {
				throw error;
			} else {
				return value;
			}
		}

		/**
		 * Invokes the bootstrap handle with lookup, name and type. The result must be a CallSite
		 * whose target type equals the requested type in linkParameters[2]. Errors pass through
		 * unchanged, and any other throwable, including the two checks' exceptions, is wrapped in
		 * BootstrapMethodError.
		 */
		static Object linkSite(MethodHandle factory, Object... linkParameters) {
			Object site;

			try {
				site = factory.invokeWithArguments(linkParameters);
				if (!(site instanceof CallSite)) {
					throw new ClassCastException();
				} else if (!((CallSite) site).getTarget().type().equals(linkParameters[2])) {
					throw new WrongMethodTypeException();
				} else {
					return site;
				}
			} catch (Error e) {
				throw e;
			} catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}

		/**
		 * The handle must take at least two parameters with a Lookup first. Its result goes
		 * through an identity handle of the class in linkParameters[2], which casts it to that
		 * type, and any other handle fails with BootstrapMethodError.
		 */
		static Object linkConstant(MethodHandle factory, Object... linkParameters) {
			try {
				if (factory.type().parameterCount() >= 2
						&& factory.type().parameterType(0) == MethodHandles.Lookup.class) {
					return MethodHandles.identity((Class) linkParameters[2])
							.invoke((Object) factory.invokeWithArguments(linkParameters));
				} else {
					throw new BootstrapMethodError();
				}
			} catch (Error e) {
				throw e;
			} catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}

		/**
		 * Maps a reflective failure to a LinkageError. A LinkageError cause is returned directly.
		 * Otherwise IllegalAccessException, NoSuchMethodException and NoSuchFieldException get
		 * their matching errors, and anything else gets IncompatibleClassChangeError.
		 */
		static LinkageError toLinkageError(ReflectiveOperationException cause) {
			if (cause.getCause() instanceof LinkageError) {
				return (LinkageError) cause.getCause();
			} else {
				LinkageError e = new IncompatibleClassChangeError(cause.getMessage());
				if (cause instanceof IllegalAccessException) {
					e = new IllegalAccessError(cause.getMessage());
				}
				if (cause instanceof NoSuchMethodException) {
					e = new NoSuchMethodError(cause.getMessage());
				}
				if (cause instanceof NoSuchFieldException) {
					e = new NoSuchFieldError(cause.getMessage());
				}
				// The error's cause is the reflective exception's own cause when present, and
				// otherwise the exception itself.
				e.initCause(cause.getCause() == null ? cause : cause.getCause());
				return e;
			}
		}

		/**
		 * Same unchecked rethrow as the outer class's sneakyThrow, used on the decryptSite paths.
		 */
		static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
			throw (T) t;
		}
	}
}

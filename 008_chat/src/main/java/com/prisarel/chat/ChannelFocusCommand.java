/*
 * Implements a chat command that sets the sending user's focused public channel, after checking
 * the sender kind, the argument count, that the channel exists and that the sender holds the
 * channel's permission with the required suffixes. Most texts it sends or checks are produced at
 * run time by the decryptLinked helpers. The static initializer sizes two string tables and fills
 * the encrypted one. Each helper lazily links a call site through the bootstrap method c, caches
 * it in its own CallSiteLinkage slot and invokes it with an int and a long. Decrypted text is
 * cached in decryptedStrings by index, so each entry is decrypted at most once per class load.
 */
package com.prisarel.chat;

import com.prisarel.chat.channel.PublicChannel;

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
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ChannelFocusCommand extends NChatCommand<nChat> {

	private static int suffixShiftA;
	private static int deniedArgCount;
	private static long lengthKeyHigh;
	private static long prefixKeyHigh;
	private static int lengthLowMask;
	private static long permissionKeyA;
	private static long prefixKeyLow;
	/**
	 * Cache of decrypted text, indexed like encryptedStrings; a null slot means the entry has not
	 * been decrypted yet, and a fills it on first request.
	 */
	private static String[] decryptedStrings;
	private static int emptyArgCount;
	private static int shiftMaskLow;
	private static int commandIndexMask;
	private static int permissionKeyB;
	private static long permissionKeyC;
	private static int argMaskA;
	/**
	 * Length of decryptedStrings. The static block rotates 1441792 (11 * 2^17) right by 209 bits,
	 * and 209 mod 32 = 17, so the result is 11 while the left-shifted part moves past bit 31 and
	 * becomes zero.
	 */
	private static int stringTableSize;
	private static int permissionMaskB;
	private static long cipherKeyLong;
	private static long lengthKeyLow;
	private static int zeroIndex;
	private static int messageArgIndex;
	private static int maskTwo;
	private static int argMaskB;
	private static int channelArgCount;
	private static long suffixKeyLow;
	private static int permissionMaskA;
	private static int channelMaskA;
	private static int zeroIndexB;
	/**
	 * Base64 text for each table index, filled by initStrings and read by a; it must have a slot
	 * for every index passed to a.
	 */
	private static String[] encryptedStrings;
	private static long permissionKeyD;
	private static long prefixKeyMid;
	private static long suffixKeyHigh;
	/**
	 * Integer.reverse(0) is 0. This initializer appears before the static block, so it runs first
	 * and the constructor can rely on it.
	 */
	private static int reversedZero = Integer.reverse(0);
	private static long channelKeyLow;
	private static int denyArgCount;
	private static int lengthMaskA;
	private static long channelKeyHigh;
	private static int zeroFieldIndex;
	private static int maskFour;
	private static int argsLengthExpected;
	private static int nameIndex;
	private static long commandKeyHigh;
	private static int permissionKeyE;
	private static int lengthMaskB;
	private static int messageArgCountB;
	private static long channelKeyB;
	/**
	 * Integer.reverse(Integer.MIN_VALUE) moves the single top bit to bit 0, giving 1, the length
	 * of the argument-name array.
	 */
	private static int argsCountValue;
	/**
	 * Length of encryptedStrings: 22 rotated right by 161 bits (161 mod 32 = 1) gives 11, because
	 * bit 0 of 22 is clear and nothing wraps around.
	 */
	private static int stringCount;
	private static int sizeMaskHigh;
	private static int denyIndex;
	private static int denyFieldIndex;

	// Fills the encrypted string table; only the first table set is used
	private static void initStrings() {

		// Any failure in cipher setup or table filling is passed to rethrow, so it escapes class
		// initialization unwrapped by this method.
		try {
			cipherKeyLong = 7035879301577153748L;
			// The working key is the XOR of two 64-bit literals; it is split into bytes below.
			long key = cipherKeyLong ^ 0x272a631404269961L;

			byte[] transformationBytes = { (byte) (35 + 33), (byte) (2 + 67), (byte) (10 + 73), (byte) (11 + 36),
					(byte) (2 + 65), (byte) (20 + 46), 67, (byte) (27 + 20), (byte) (60 + 20), (byte) (63 + 12),
					(byte) (21 + 46), (byte) (3 + 80), 53, (byte) (59 + 21), (byte) (73 + 24), (byte) (82 + 18),
					(byte) (33 + 67), (byte) (46 + 59), (byte) (45 + 65), (byte) (35 + 68) };

			// The transformation name is rebuilt from byte arithmetic at run time; an unknown name
			// makes Cipher.getInstance throw, and the catch rethrows that exception.
			String transformation = new String(transformationBytes, StandardCharsets.UTF_8);
			Cipher c = Cipher.getInstance(transformation);

			byte[] algorithmBytes = { 68, 69, (byte) (66 + 17) };
			String algorithm = new String(algorithmBytes, StandardCharsets.UTF_8);
			// The key-factory algorithm name is built the same way, from a three-byte array.
			SecretKeyFactory skf = SecretKeyFactory.getInstance(algorithm);
			byte[] keyBytes = new byte[8];
			int keyIndex = 0;

			// Splits the long into eight bytes, most significant first; the top byte comes from an
			// unsigned shift by 56.
			keyBytes[keyIndex++] = (byte) (key >>> (7 * 8));

			for (int i = 1; i < 8; i++) {
				// Shifting left by i*8 drops the i higher bytes, and the unsigned shift by 56
				// keeps the next one. For 0x0102030405060708 the loop yields 02 through 08 after
				// the 01 above.
				keyBytes[keyIndex++] = (byte) (key << i * 8 >>> (7 * 8));
			}

			SecretKey ks = skf.generateSecret(new DESKeySpec(keyBytes));
			IvParameterSpec iv = new IvParameterSpec(new byte[8]);
			// Decrypt mode is set with an eight-byte IV; an IV of the wrong length for the cipher
			// would throw InvalidAlgorithmParameterException here.
			c.init(Cipher.DECRYPT_MODE, ks, iv);

			int count = 1;

			for (int index = 0; index < count; index++) {
				switch (index) {
					case 0: {
						// Fills slots 0 through 10, matching the 11 slots allocated from
						// stringCount. Each decoder takes encoded text, a byte and an int, and a
						// later Base64-decodes what it returns.
						encryptedStrings[0] = StringDecryptorM.decode("\u00ca\u00fa\u00d0\u00ee\u00d5\u0101\u00f6\u00da\u00e5\u00de\u00da\u00cf", (byte) 4, 65);
						encryptedStrings[1] = AltEncodedFirstEntry.decode("\u03f3\u041b\u0414\u0437\u0434\u042e\u042f\u0413\u040f\u0433\u043e\u0409", (byte) 4, 68);
						encryptedStrings[2] = CipherStringDecoder.decode("\u0402\u0408\u0407\u0413\u0430\u041f\u0431\u0422\u042c\u040e\u0418\u0410\u0420\u0424\u0441\u043e\u0437\u042b\u043d\u041a\u044a\u0421\u0447\u042e\u0430\u0428\u040d\u0425\u041f\u042e\u044a\u042d\u0454\u0450\u0418\u0439\u0426\u0429\u0435\u042e\u041f\u0435\u041b\u0429", (byte) 4, 67);
						encryptedStrings[3] = AltEncodedFirstEntry.decode("\u0526\u050e\u051a\u052f\u053c\u0535\u051d\u0537\u052a\u0500\u0523\u051b\u0502\u053c\u0512\u0549\u0543\u0504\u0534\u0528\u0521\u0516\u0513\u0514", (byte) 4, 70);
						encryptedStrings[4] = AltEncodedFirstEntry.decode("\u00de\u00eb\u00d0\u00e0\u00f4\u00f0\u0107\u00c7\u00c6\u00de\u00fd\u0102\u00da\u00df\u00d6\u00cd\u00e3\u00e7\u00db\u00cc\u0114\u0103\u00da\u00db", (byte) 4, 66);
						encryptedStrings[5] = AltEncodedFirstEntry.decode("\u00b6\u00b7\u00f1\u00fe\u00f7\u00bd\u00d4\u00fb\u00ba\u00c9\u00d6\u00cf", (byte) 4, 65);
						encryptedStrings[6] = AltEncodedFirstEntry.decode("\u0517\u052e\u0532\u050b\u0515\u04fb\u0517\u0541\u0521\u0537\u0531\u0508", (byte) 4, 69);
						encryptedStrings[7] = FormatStringDecoderH.decode("\u052c\u050f\u04ed\u0526\u052b\u051b\u051a\u0530\u04ff\u0531\u051b\u0508", (byte) 4, 69);
						encryptedStrings[8] = StringDecryptorB.decode("\u0418\u042f\u0433\u040c\u0416\u03fc\u0418\u0442\u0422\u0438\u0432\u0409", (byte) 4, 67);
						encryptedStrings[9] = CipherStringDecoder.decodeFirst("\u0414\u0428\u0409\u0432\u0439\u0412\u03f9\u0442\u03fd\u0444\u043e\u0409", (byte) 4, 67);
						encryptedStrings[10] = StringPoolD.decode("\u0513\u0527\u0508\u0531\u0538\u0511\u04f8\u0541\u04fc\u0543\u053d\u0508", (byte) 4, 69);
						break;
					}
					case 1: {
						encryptedStrings[0] = StringCipherF.decode("\u0436\u042f\u0439\u0419\u03fe\u0407\u03fa\u043e\u043e\u040d\u0401\u0437\u03fe\u043a\u0408\u0419\u0437\u0439\u0414\u040c\u0423\u044d\u0414\u0415", (byte) 4, 68);
						encryptedStrings[1] = FormatStringDecoderB.decode("\u00ea\u00d1\u00ce\u00f8\u00ba\u00b7\u00df\u00fc\u00c7\u00db\u00db\u00e5\u0105\u00cc\u00eb\u00cf\u00e5\u00e1\u010d\u00ee\u00de\u00dd\u00da\u00db", (byte) 4, 66);
						encryptedStrings[2] = MethodDescriptorDecoder.decode("\u0402\u0408\u0407\u0413\u0430\u041f\u0431\u0422\u042c\u040e\u0418\u0410\u0420\u0424\u0441\u043e\u0437\u042b\u043d\u041a\u044a\u0421\u0447\u042e\u0430\u0428\u040d\u0425\u041f\u042e\u044a\u042d\u0419\u0429\u0429\u045a\u042f\u0415\u0420\u0440\u043a\u0464\u042c\u0424\u0447\u0437\u0465\u0465\u0445\u0433\u045a\u0444\u044a\u046d\u0434\u0435", (byte) 4, 67);
						encryptedStrings[3] = ChannelStrings.decrypt("\u00ed\u00d5\u00e1\u00f6\u0103\u00fc\u00e4\u00fe\u00f1\u00c7\u00f3\u00de\u0107\u00cc\u0101\u00e2\u010b\u010b\u00fe\u0103\u00e1\u0113\u00da\u00db", (byte) 4, 66);
						encryptedStrings[4] = FormatStringDecoderE.decode("\u0517\u0524\u0509\u0519\u052d\u0529\u0540\u0500\u04ff\u0517\u0538\u051e\u050f\u0517\u051b\u0541\u051f\u0525\u0546\u052b\u0537\u054c\u0513\u0514", (byte) 4, 70);
						encryptedStrings[5] = StringDecoder15.decode("\u00da\u00f1\u00c1\u00f1\u00da\u00f9\u00de\u00ff\u0101\u0103\u00e7\u010b\u0108\u00cc\u00e6\u00fd\u00c6\u0110\u00d1\u00e6\u00fe\u0113\u00da\u00db", (byte) 4, 66);
						encryptedStrings[6] = StringDecryptorM.reveal("\u052d\u050c\u04f2\u0525\u0515\u04fb\u04f8\u052c\u052c\u050d\u0502\u0539\u053b\u0511\u0532\u051e\u0524\u0516\u0527\u051c\u0521\u053c\u0513\u0514", (byte) 4, 69);
						encryptedStrings[7] = BlockSource.unscramble("\u0423\u03f8\u0419\u042a\u03f6\u0439\u042f\u0432\u0420\u0419\u043a\u0412\u0421\u0433\u041c\u043f\u0440\u0419\u0409\u043e\u0439\u0427\u0414\u0415", (byte) 4, 67);
						encryptedStrings[8] = FormatStringDecoderH.unmask("\u041a\u0405\u0415\u03fc\u0417\u042a\u042b\u0419\u0402\u0413\u0403\u041b\u0438\u0416\u03fe\u0422\u0442\u0424\u0426\u0417\u044e\u0417\u0414\u0415", (byte) 4, 68);
						encryptedStrings[9] = MethodDescriptorDecoder.decodeText("\u00db\u00d6\u00e2\u00fb\u0102\u00dc\u00ef\u00fa\u00c2\u0100\u0108\u00d6\u0105\u00e2\u010a\u00d8\u00fe\u00f2\u00ee\u00fb\u00f0\u0103\u00da\u00db", (byte) 4, 65);
						encryptedStrings[10] = FormatStringDecoderF.decode("\u0425\u0436\u03f2\u042f\u040d\u042e\u042c\u0431\u042d\u0422\u040e\u040e\u0405\u0428\u03fe\u0408\u0401\u0420\u0420\u0406\u040a\u0427\u0414\u0415", (byte) 4, 68);
						break;
					}
					case 2: {
						encryptedStrings[0] = StringDecoder20.decode("\u0525\u052e\u0508\u0526\u0539\u0533\u0529\u04fa\u0521\u051a\u04fe\u0508", (byte) 4, 70);
						break;
					}
					case 4: {
						encryptedStrings[0] = StringDecoder20.unscramble("\u03fa\u040b\u042c\u0438\u03f7\u0430\u0421\u043f\u0422\u040e\u0410\u0409", (byte) 4, 67);
						break;
					}
					default:
						break;
				}
			}
		} catch (Throwable t) {
			// Checked and unchecked exceptions leave the static initializer here, where the JVM
			// wraps them in ExceptionInInitializerError; Errors pass through as they are.
			throw rethrow(t);
		}
	}

	// Bootstrap for the string call sites; links them to the static decryptor "a"
	private static Object c(MethodHandles.Lookup callerLookup, String name, MethodType type) {

		try {
			// Returns a MutableCallSite over a static method of this class, whose name and
			// descriptor are built at run time, adapted by asType to the type the caller asked
			// for; a type that cannot be converted makes asType throw.
			return new MutableCallSite(
					callerLookup.findStatic(
							ChannelFocusCommand.class,
							new String(new byte[] { 97 }, StandardCharsets.UTF_8),
							MethodType.fromMethodDescriptorString(FormatStringDecoderF.decodeText("\u0115\u0137\u0139\u0119\u013d\u015c\u0154\u016a\u0156\u0125\u0163\u0159\u0167\u0161\u012a\u014f\u0171\u0170\u0168\u016e\u0168\u013d", (byte) 55, 65), ChannelFocusCommand.class.getClassLoader())
					).asType(type));
		} catch (Exception e) {
			// The name argument appears only in this message. It does not change which method is
			// found, so every caller links to the same target.
			throw new RuntimeException(AltEncodedFirstEntry.decode("\u04bd\u04ca\u04c9\u048c\u04cc\u04c8\u04c3\u04cc\u04d7\u04c6\u0493\u04c8\u04ce\u04c8\u04dc\u0498\u081d\u081f\u0820\u0808\u0824\u0817\u0836\u0825\u0812\u080e\u04ae", (byte) 55, 67) + name + FormatStringDecoderD.decode("\u0127", (byte) 55, 66) + type.toString(), e);
		}
	}

	/**
	 * Throws the given Throwable without wrapping. The cast to T is unchecked and erased, so
	 * checked exceptions escape undeclared. The return type only lets callers write throw
	 * rethrow(t); the method never returns.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	// Decrypts the string at the given index once and caches it
	private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
			InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
		// Derives the working key from the caller's key by XOR with 0x2b and a fixed 64-bit
		// constant, so the same caller key always yields the same cipher key.
		long derivedKey = key ^ 0x2bL ^ 0x272a631404269961L;

		// Only a cache miss pays for cipher setup. Later calls for the same index return the
		// stored text even when called with a different key.
		if (decryptedStrings[index] == null) {
			Cipher c;
			SecretKeyFactory skf;

			try {
				byte[] transformationBytes = { (byte) (66 + 2), 69, (byte) (24 + 59), (byte) (35 + 12),
						(byte) (13 + 54), (byte) (64 + 2), (byte) (62 + 5), 47, (byte) (76 + 4), (byte) (7 + 68),
						(byte) (13 + 54), (byte) (19 + 64), (byte) (3 + 50), (byte) (57 + 23), (byte) (9 + 88),
						(byte) (27 + 73), (byte) (79 + 21), (byte) (3 + 102), (byte) (57 + 53), (byte) (78 + 25) };
				String transformation = new String(transformationBytes, StandardCharsets.UTF_8);
				c = Cipher.getInstance(transformation);
				byte[] algorithmBytes = { (byte) (23 + 45), (byte) (6 + 63), 83 };
				String algorithm = new String(algorithmBytes, StandardCharsets.UTF_8);
				skf = SecretKeyFactory.getInstance(algorithm);
			} catch (Exception e) {
				// Lookup failures for the transformation or the key factory become a
				// RuntimeException with a fixed message; the original exception is not attached as
				// its cause.
				throw new RuntimeException(ChannelStrings.decode("\u0565\u0572\u0571\u0534\u0574\u0570\u056b\u0574\u057f\u056e\u053b\u0570\u0576\u0570\u0584\u0540\u08c5\u08c7\u08c8\u08b0\u08cc\u08bf\u08de\u08cd\u08ba\u08b6", (byte) 70, 70));
			}

			byte[] keyBytes = new byte[8];
			int keyIndex = 0;
			// Same big-endian byte split as in initStrings.
			keyBytes[keyIndex++] = (byte) (derivedKey >>> (7 * 8));

			for (int i = 1; i < 8; i++) {
				keyBytes[keyIndex++] = (byte) (derivedKey << i * 8 >>> (7 * 8));
			}

			SecretKey ks = skf.generateSecret(new DESKeySpec(keyBytes));
			IvParameterSpec iv = new IvParameterSpec(new byte[8]);

			c.init(Cipher.DECRYPT_MODE, ks, iv);
			// The stored entry must be valid Base64, or the decoder throws
			// IllegalArgumentException before decryption starts.
			byte[] bytes = Base64.getDecoder().decode(encryptedStrings[index]);
			// If doFinal throws, for example BadPaddingException on a mismatched key, the slot
			// stays null and a later call tries again.
			decryptedStrings[index] = new String(c.doFinal(bytes), StandardCharsets.UTF_8);
		}

		return decryptedStrings[index];
	}

	static {
		// Each value below is either Integer.reverse of a literal or a 32-bit rotation written as
		// x >>> n | x << -n. Rotating -1 by any amount stays -1, so shiftMaskLow keeps every bit
		// of whatever it masks.
		shiftMaskLow = -1 >>> 38 | -1 << ~38 + 1;
		prefixKeyLow = Long.reverse(-55766481103870586L);
		argsCountValue = Integer.reverse(Integer.MIN_VALUE);
		zeroFieldIndex = Integer.reverse(0);
		// 4096 is 2^12. Shifting right by 204 mod 32 = 12 gives 1, and the left part moves past
		// bit 31, so maskTwo is 1 and maskTwo & maskFour (reverse of -1 is -1) is 1.
		maskTwo = (4096 >>> 204 | 4096 << ~204 + 1) & ~0;
		maskFour = Integer.reverse(-1);
		prefixKeyHigh = Long.reverse(-55766481103870586L);
		sizeMaskHigh = Integer.reverse(1073741824);
		prefixKeyMid = Long.reverse(3114767656564958598L);
		commandKeyHigh = Long.reverse(-3170534137668829184L);
		// Rotating 0 gives 0, so the message for senders that are not users is formatted with an
		// empty argument array.
		emptyArgCount = (0 >>> 23 | 0 << -23) & ~0;
		// Integer.reverse(Integer.MIN_VALUE) is 1, so execute accepts exactly one argument.
		argsLengthExpected = Integer.reverse(Integer.MIN_VALUE);
		lengthMaskA = Integer.reverse(-1073741824);
		lengthLowMask = Integer.reverse(-1);
		channelKeyHigh = Long.reverse(-55766481103870586L);
		lengthMaskB = Integer.reverse(536870912);
		lengthKeyLow = Long.reverse(3114767656564958598L);
		lengthKeyHigh = Long.reverse(-3170534137668829184L);
		// Reverse of 0 is 0, so the channel name is read from the first argument.
		nameIndex = Integer.reverse(0);
		messageArgCountB = (16 >>> 67 | 16 << ~67 + 1) & ~0;
		zeroIndexB = Integer.reverse(0);
		argMaskA = (640 >>> 7 | 640 << ~7 + 1) & ~0;
		argMaskB = Integer.reverse(-1);
		channelKeyLow = Long.reverse(-55766481103870586L);
		messageArgIndex = Integer.reverse(Integer.MIN_VALUE);
		permissionKeyB = -1073741824 >>> 125 | -1073741824 << -125;
		permissionKeyA = Long.reverse(-55766481103870586L);
		permissionMaskA = -2147483645 >>> 159 | -2147483645 << -159;
		permissionMaskB = -1 >>> 249 | -1 << -249;
		permissionKeyC = Long.reverse(-55766481103870586L);
		denyArgCount = 524288 >>> 51 | 524288 << ~51 + 1;
		denyIndex = Integer.reverse(0);
		suffixShiftA = 4 >>> 223 | 4 << -223;
		suffixKeyLow = Long.reverse(3114767656564958598L);
		suffixKeyHigh = Long.reverse(-3170534137668829184L);
		permissionKeyE = Integer.reverse(-1879048192);
		permissionKeyD = Long.reverse(-55766481103870586L);
		deniedArgCount = Integer.reverse(Integer.MIN_VALUE);
		denyFieldIndex = 0 >>> 255 | 0 << ~255 + 1;
		channelMaskA = (335544320 >>> 153 | 335544320 << ~153 + 1) & ~0;
		commandIndexMask = (-1 >>> 125 | -1 << ~125 + 1) & ~0;
		channelKeyB = Long.reverse(-55766481103870586L);
		channelArgCount = Integer.reverse(Integer.MIN_VALUE);
		zeroIndex = (0 >>> 97 | 0 << -97) & ~0;
		stringTableSize = 1441792 >>> 209 | 1441792 << ~209 + 1;
		stringCount = (22 >>> 161 | 22 << ~161 + 1) & ~0;
		// Both arrays must exist before initStrings runs, because it stores straight into
		// encryptedStrings and a reads decryptedStrings.
		decryptedStrings = new String[stringTableSize];
		encryptedStrings = new String[stringCount];

		// initStrings runs last, after every key and mask field above has been set.
		initStrings();
	}



	public ChannelFocusCommand() {
		// The superclass receives a decrypted string; the int passed here is reversedZero &
		// shiftMaskLow = 0 & -1 = 0.
		super(decryptLinked0(reversedZero & shiftMaskLow, prefixKeyLow));
		// register runs before the argument names and the usage are set.
		register();
		// One slot, since argsCountValue is 1; zeroFieldIndex is 0.
		String[] arguments = new String[argsCountValue];
		arguments[zeroFieldIndex] = decryptLinked1(maskTwo & maskFour, prefixKeyHigh);
		setArgumentNames(arguments);
		// The long passed here is the XOR of two reversed constants rather than a single field.
		setUsage(decryptLinked2(sizeMaskHigh, prefixKeyMid ^ commandKeyHigh));
	}

	@Override
	protected void execute(CommandSender2 sender, String command, String[] args) {
		// The cast to ChatUser at the end depends on this check; any other sender gets a message
		// and nothing changes.
		if (!(sender instanceof ChatUser)) {
			sender.sendMessage(ChatMessages.usage.format(new Object[emptyArgCount]));
			return;
		}

		// With argsLengthExpected at 1, both no arguments and extra arguments end here, with a
		// message built around the lowercased command.
		if (args.length != argsLengthExpected) {
			sender.sendMessage(decryptLinked3(lengthMaskA & lengthLowMask, channelKeyHigh) + command.toLowerCase() + decryptLinked4(lengthMaskB, lengthKeyLow ^ lengthKeyHigh));
			return;
		}

		String name = args[nameIndex];
		// The lookup uses the argument text; an empty Optional means no public channel matches.
		Optional<PublicChannel> channelOptional = plugin.getChannelManager().getChannelByNameAndCommand(name);
		if (!channelOptional.isPresent()) {
			// The message is formatted from a decrypted piece and the name the user typed.
			sender.sendMessage(ChatMessages.channelNotFound.format(new Object[]{decryptLinked5(argMaskA & argMaskB, channelKeyLow), name}));
			return;
		}

		PublicChannel channel = channelOptional.get();
		// Every permission checked below is the channel's permission string with a decrypted
		// suffix appended.
		String permission = channel.getPermission();
		// The first check passes if the sender holds either of two suffixed permissions; failing
		// both reports a third suffixed name.
		if (!sender.hasPermission(permission + decryptLinked6(permissionKeyB, permissionKeyA)) && !sender.hasPermission(permission + decryptLinked7(permissionMaskA & permissionMaskB, permissionKeyC))) {
			sender.sendMessage(ChatMessages.noPermission.format(new Object[]{permission + decryptLinked8(suffixShiftA, suffixKeyLow ^ suffixKeyHigh)}));
			return;
		}

		// A further suffixed permission is also required, so passing the first check alone is not
		// enough.
		if (!sender.hasPermission(permission + decryptLinked9(permissionKeyE, permissionKeyD))) {
			sender.sendMessage(ChatMessages.noPermission.format(new Object[]{permission + decryptLinked10(channelMaskA & commandIndexMask, channelKeyB)}));
			return;
		}

		// The cast is valid because of the instanceof check at the top; the focus is stored in the
		// user's data obtained from MessageHashCache.
		MessageHashCache.forUser((ChatUser) sender).getData().setFocusedChannel(channel);
		// The confirmation uses the channel's own name rather than the typed argument.
		sender.sendMessage(ChatMessages.focused.format(new Object[]{channel.getName()}));
	}

	private static String decryptLinked0(int p_0, long p_1) {
		// Slot 0 of CallSiteLinkage.cells caches this helper's call site. Each helper owns a
		// distinct slot from 0 to 11, and slot 1 is reserved for the bootstrap handle.
		CallSiteLinkage p = CallSiteLinkage.cells.get(0);
		if (p == null) {
			try {
				// Linking happens once per slot: site invokes bootstrap c with this class's
				// lookup, a one-character name and the (int, long) String type.
				p = CallSiteLinkage.keep(0,
						CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
			} catch (LinkageError l) {
				// A LinkageError is stored instead of a call site, so every later call rethrows
				// that same error from get without retrying.
				p = CallSiteLinkage.keep(0, null, l);
			}
		}
		try {
			// invokeExact needs the exact (int, long) String signature; the String cast and
			// argument types here match decryptType.
			return (String) ((CallSite) p.get()).getTarget().invokeExact(p_0, p_1);
		} catch (Throwable t) {
			// pass rethrows whatever the target threw, unchanged.
			throw CallSiteLinkage.pass(t);
		}
	}

	private static MethodHandle bootstrapHandle() {
		// Slot 1 caches the MethodHandle for c, so the reflective lookup happens once.
		CallSiteLinkage p = CallSiteLinkage.cells.get(1);
		if (p == null) {
			try {
				p = CallSiteLinkage.keep(1, MethodHandles.lookup()
						.findStatic(ChannelFocusCommand.class, "c", bootstrapType()), null);
			} catch (ReflectiveOperationException r) {
				// failure turns reflective exceptions into matching LinkageError kinds, which are
				// stored so that get rethrows them.
				p = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(r));
			} catch (LinkageError l) {
				p = CallSiteLinkage.keep(1, null, l);
			}
		}
		return (MethodHandle) p.get();
	}

	private static MethodType bootstrapType() {
		// Matches c's parameters (lookup, name and requested type) and its Object result.
		Class<?>[] p = { MethodHandles.Lookup.class, String.class, MethodType.class };
		return MethodType.methodType(Object.class, p);
	}

	private static MethodType decryptType() {
		// The type every linked call site must expose: (int, long) returning String.
		Class<?>[] p = { int.class, long.class };
		return MethodType.methodType(String.class, p);
	}

	private static String decryptLinked1(int p_0, long p_1) {
		// Same linking as decryptLinked0, cached in slot 2.
		CallSiteLinkage p = CallSiteLinkage.cells.get(2);
		if (p == null) {
			try {
				p = CallSiteLinkage.keep(2,
						CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decryptType()), null);
			} catch (LinkageError l) {
				p = CallSiteLinkage.keep(2, null, l);
			}
		}
		try {
			return (String) ((CallSite) p.get()).getTarget().invokeExact(p_0, p_1);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	private static String decryptLinked2(int p_0, long p_1) {
		CallSiteLinkage p = CallSiteLinkage.cells.get(3);
		if (p == null) {
			try {
				p = CallSiteLinkage.keep(3,
						CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", decryptType()), null);
			} catch (LinkageError l) {
				p = CallSiteLinkage.keep(3, null, l);
			}
		}
		try {
			return (String) ((CallSite) p.get()).getTarget().invokeExact(p_0, p_1);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	private static String decryptLinked3(int p_0, long p_1) {
		// Uses the same name argument as decryptLinked0, but c ignores the name except in error
		// text; this helper still keeps its own slot 4.
		CallSiteLinkage p = CallSiteLinkage.cells.get(4);
		if (p == null) {
			try {
				p = CallSiteLinkage.keep(4,
						CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
			} catch (LinkageError l) {
				p = CallSiteLinkage.keep(4, null, l);
			}
		}
		try {
			return (String) ((CallSite) p.get()).getTarget().invokeExact(p_0, p_1);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	private static String decryptLinked4(int p_0, long p_1) {
		CallSiteLinkage p = CallSiteLinkage.cells.get(5);
		if (p == null) {
			try {
				p = CallSiteLinkage.keep(5,
						CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decryptType()), null);
			} catch (LinkageError l) {
				p = CallSiteLinkage.keep(5, null, l);
			}
		}
		try {
			return (String) ((CallSite) p.get()).getTarget().invokeExact(p_0, p_1);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	private static String decryptLinked5(int p_0, long p_1) {
		CallSiteLinkage p = CallSiteLinkage.cells.get(6);
		if (p == null) {
			try {
				p = CallSiteLinkage.keep(6,
						CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", decryptType()), null);
			} catch (LinkageError l) {
				p = CallSiteLinkage.keep(6, null, l);
			}
		}
		try {
			return (String) ((CallSite) p.get()).getTarget().invokeExact(p_0, p_1);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Slots 7 and 8 hold the call sites for the two alternative permission suffixes checked
	 * together in execute.
	 */
	private static String decryptLinked6(int p_0, long p_1) {
		CallSiteLinkage p = CallSiteLinkage.cells.get(7);
		if (p == null) {
			try {
				p = CallSiteLinkage.keep(7,
						CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e89", decryptType()), null);
			} catch (LinkageError l) {
				p = CallSiteLinkage.keep(7, null, l);
			}
		}
		try {
			return (String) ((CallSite) p.get()).getTarget().invokeExact(p_0, p_1);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	private static String decryptLinked7(int p_0, long p_1) {
		CallSiteLinkage p = CallSiteLinkage.cells.get(8);
		if (p == null) {
			try {
				p = CallSiteLinkage.keep(8,
						CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8c", decryptType()), null);
			} catch (LinkageError l) {
				p = CallSiteLinkage.keep(8, null, l);
			}
		}
		try {
			return (String) ((CallSite) p.get()).getTarget().invokeExact(p_0, p_1);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	private static String decryptLinked8(int p_0, long p_1) {
		CallSiteLinkage p = CallSiteLinkage.cells.get(9);
		if (p == null) {
			try {
				p = CallSiteLinkage.keep(9,
						CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8f", decryptType()), null);
			} catch (LinkageError l) {
				p = CallSiteLinkage.keep(9, null, l);
			}
		}
		try {
			return (String) ((CallSite) p.get()).getTarget().invokeExact(p_0, p_1);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	private static String decryptLinked9(int p_0, long p_1) {
		CallSiteLinkage p = CallSiteLinkage.cells.get(10);
		if (p == null) {
			try {
				p = CallSiteLinkage.keep(10,
						CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e92", decryptType()), null);
			} catch (LinkageError l) {
				p = CallSiteLinkage.keep(10, null, l);
			}
		}
		try {
			return (String) ((CallSite) p.get()).getTarget().invokeExact(p_0, p_1);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	private static String decryptLinked10(int p_0, long p_1) {
		CallSiteLinkage p = CallSiteLinkage.cells.get(11);
		if (p == null) {
			try {
				p = CallSiteLinkage.keep(11,
						CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e95", decryptType()), null);
			} catch (LinkageError l) {
				p = CallSiteLinkage.keep(11, null, l);
			}
		}
		try {
			return (String) ((CallSite) p.get()).getTarget().invokeExact(p_0, p_1);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Holds either a linked value or the LinkageError that prevented linking, one for each slot of
	 * cells.
	 */
	private static final class CallSiteLinkage {
		/**
		 * Twelve slots: eleven decryptLinked helpers plus the bootstrap handle in slot 1.
		 */
		static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(12);
		final Object value;
		final LinkageError error;

		CallSiteLinkage(Object v, LinkageError e) {
			this.value = v;
			this.error = e;
		}

		static CallSiteLinkage keep(int i, Object v, LinkageError e) {
			// compareAndSet from null lets the first thread to store win; a thread that lost the
			// race returns the winner's entry instead of its own.
			cells.compareAndSet(i, null, new CallSiteLinkage(v, e));
			return cells.get(i);
		}

		Object get() {
			// A stored failure is rethrown on every access.
			if (error != null)
				throw error;
			return value;
		}

		static Object site(MethodHandle site, Object... p) {
			try {
				// p holds the lookup, name and type, so p[2] is the requested MethodType used in
				// the check below.
				Object s = site.invokeWithArguments(p);
				if (!(s instanceof CallSite))
					throw new ClassCastException();
				// Rejects a call site whose target type differs from the requested one, because
				// callers invoke it with invokeExact.
				if (!((CallSite) s).getTarget().type().equals(p[2]))
					throw new WrongMethodTypeException();
				return s;
			} catch (Error e) {
				throw e;
			} catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}

		static Object constant(MethodHandle site, Object... p) {
			try {
				if (site.type().parameterCount() < 2 || site.type().parameterType(0) != MethodHandles.Lookup.class)
					throw new BootstrapMethodError();
				return MethodHandles.identity((Class<?>) p[2]).invoke(site.invokeWithArguments(p));
			} catch (Error e) {
				throw e;
			} catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}

		static LinkageError failure(ReflectiveOperationException e) {
			// A cause that is already a LinkageError is returned as it is.
			if (e.getCause() instanceof LinkageError)
				return (LinkageError) e.getCause();
			// Starts from IncompatibleClassChangeError; each later check replaces it with the
			// error matching the reflective exception type.
			LinkageError l = new IncompatibleClassChangeError(e.getMessage());
			if (e instanceof IllegalAccessException)
				l = new IllegalAccessError(e.getMessage());
			if (e instanceof NoSuchMethodException)
				l = new NoSuchMethodError(e.getMessage());
			if (e instanceof NoSuchFieldException)
				l = new NoSuchFieldError(e.getMessage());
			// The cause is the underlying cause when there is one, otherwise the exception itself.
			l.initCause(e.getCause() == null ? e : e.getCause());
			return l;
		}

		/**
		 * Same unchecked rethrow as rethrow above, used by the helpers so the target's exceptions
		 * surface unchanged.
		 */
		static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
			throw (T) t;
		}
	}
}

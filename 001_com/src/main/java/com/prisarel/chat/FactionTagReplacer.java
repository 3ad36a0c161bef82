/*
 * Resolves chat tags to text built from a player's faction data: faction tag, name, power and the
 * player's role and role prefix. When the class loads, it first fills the integer table CONSTANTS.
 * It then splits an encoded table out of its own source file name and decrypts each
 * ciphertext/salt pair into STRINGS with one of two cipher routines. Finally it copies eight of
 * those strings into PLACEHOLDERS. This order is required, because each step reads what the step
 * before it built. replaceTag then maps an incoming tag to a small index and, from that index, to
 * the faction or role text.
 */
package com.prisarel.chat;

import com.massivecraft.factions.Rel;
import com.massivecraft.factions.entity.Faction;
import com.massivecraft.factions.entity.MPlayer;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.entity.Player;

/*
*  LegacyPlaceholder provider for faction data.
*/
public class FactionTagReplacer implements TagReplacer7 {
	/**
	 * Assigned once in the static initializer from the decrypted string table.
	 */
	static final String MARKER;
	/**
	 * Index table read by every other member, including the decryption routines, so initConstants
	 * must fill it before anything else runs.
	 */
	static int[] CONSTANTS;
	/**
	 * The tags this replacer answers. getTags hands out this same array rather than a copy.
	 */
	static final String[] PLACEHOLDERS;
	/**
	 * Encoded ciphertext and salt entries taken from the source file name. initStrings reads them
	 * in pairs and then clears the field, so they exist only during class initialization.
	 */
	static String[] ENCODED_PARTS;
	/**
	 * Decrypted strings used as tags, messages and fixed text. A slot holds null when its
	 * decryption threw, because both routines return null on failure.
	 */
	static String[] STRINGS;

	/**
	 * Returns the role's own prefix when Rel provides one. If that method is absent at runtime, it
	 * uses fixed strings per role from STRINGS instead. Any role other than the four listed gets
	 * the default entry.
	 */
	private String getRolePrefix(Rel role) {
		Preconditions.check(STRINGS[CONSTANTS[14]], role);
		try {
			return role.getPrefix();
		} catch (NoSuchMethodError ignored) { // Rel#getPrefix is missing on some Factions versions
			switch (role) {
				case LEADER:
					return STRINGS[CONSTANTS[15]];
				case OFFICER:
					return STRINGS[CONSTANTS[16]];
				case MEMBER:
					return STRINGS[CONSTANTS[17]];
				case RECRUIT:
					return STRINGS[CONSTANTS[18]];
				default:
					return STRINGS[CONSTANTS[19]];
			}
		}
	}

	/**
	 * Unmasks the ciphertext character by character, Base64-decodes the result and decrypts it.
	 * The key is a truncated digest of the untouched seed joined to the salt. The character mask
	 * mixes in the caller's class name, so the same inputs yield different text when called from
	 * another class. Any exception is printed and turned into null.
	 */
	public static String decryptWithStackKey(String ciphertext, String salt, long secret) {
		try {
			// the caller's class name is mixed into the character key
			final String secret2 = Thread.currentThread().getStackTrace()[CONSTANTS[3]].getClassName();
			// The key must come from the seed as passed in. The mixing on the next line changes
			// only the value used for the character mask.
			final long originalSecret = secret;
			// The mask secret gains the ciphertext length modulo a table constant plus the
			// caller's class-name hash. For example, with a modulus m, a ciphertext of length L
			// contributes L mod m.
			secret ^= ciphertext.length() % CONSTANTS[6] + (secret2 != null ? secret2 : "").hashCode();
			final char[] chars = new char[ciphertext.length()];
			int i = CONSTANTS[0];
			// The counter is incremented before each use. That incremented value both places the
			// character and enters its XOR mask, so the start value from CONSTANTS[0] decides the
			// first slot written.
			for (char c : ciphertext.toCharArray()) {
				chars[++i] = (char) (c ^ i ^ secret);
			}
			final Charset UTF_8 = StandardCharsets.UTF_8;
			final String base64 = new String(chars);
			// Two byte arrays filled from the table become the digest and cipher algorithm names.
			// If getInstance rejects either name, the exception path returns null.
			final byte[] b1 = new byte[CONSTANTS[4]];
			b1[CONSTANTS[2]] = (byte) CONSTANTS[31];
			b1[CONSTANTS[3]] = (byte) CONSTANTS[32];
			b1[CONSTANTS[1]] = (byte) CONSTANTS[33];
			final String s2 = new String(b1, UTF_8);
			final byte[] b2 = new byte[CONSTANTS[4]];
			b2[CONSTANTS[3]] = (byte) CONSTANTS[34];
			b2[CONSTANTS[1]] = (byte) CONSTANTS[31];
			b2[CONSTANTS[2]] = (byte) CONSTANTS[35];
			final String s3 = new String(b2, UTF_8);
			// key is the truncated digest of the original seed followed by the salt
			final SecretKeySpec k = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance(s2)
					.digest(String.valueOf(originalSecret + salt).getBytes(UTF_8)), CONSTANTS[9]),
					s3
			);

			final Cipher c = Cipher.getInstance(s3);
			// The cipher mode comes from the constant table, like the algorithm names.
			c.init(CONSTANTS[3], k);
			// The unmasked characters are Base64 text. The decoded bytes pass through the cipher
			// and are read back as UTF-8.
			return new String(c.doFinal(Base64.getDecoder().decode(base64.getBytes(UTF_8))), UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	static {
		// The order is fixed: initEncodedParts indexes through CONSTANTS, and initStrings needs
		// both tables. The final fields must be assigned here, inside the static block.
		initConstants();
		initEncodedParts();
		initStrings();
		MARKER = STRINGS[CONSTANTS[21]];
		// Array size and slot positions both come from the table. Eight consecutive STRINGS
		// entries fill the slots.
		final String[] placeholders = new String[CONSTANTS[9]];
		placeholders[CONSTANTS[1]] = STRINGS[CONSTANTS[22]];
		placeholders[CONSTANTS[2]] = STRINGS[CONSTANTS[23]];
		placeholders[CONSTANTS[3]] = STRINGS[CONSTANTS[24]];
		placeholders[CONSTANTS[4]] = STRINGS[CONSTANTS[25]];
		placeholders[CONSTANTS[5]] = STRINGS[CONSTANTS[26]];
		placeholders[CONSTANTS[6]] = STRINGS[CONSTANTS[27]];
		placeholders[CONSTANTS[7]] = STRINGS[CONSTANTS[28]];
		placeholders[CONSTANTS[8]] = STRINGS[CONSTANTS[29]];
		PLACEHOLDERS = placeholders;
	}

	@Override
	public String getName() {
		// The replacer's name is one of the decrypted strings.
		return STRINGS[CONSTANTS[20]];
	}

	@Override
	public String[] getTags() {
		// This is the shared array, so any write a caller makes to it changes the tags every later
		// caller sees.
		return PLACEHOLDERS;
	}

	/**
	 * Decrypts each table slot from a ciphertext/salt pair and a fixed seed. Each seed belongs to
	 * its own pair and routine, so moving a line breaks that slot. The first fifteen pairs come
	 * from ENCODED_PARTS; the later ones come from decoder helper calls. The stack-keyed calls
	 * rely on being made from this class, because the caller's class name enters their mask.
	 */
	static void initStrings() {
		// Table size comes from the constant table, and every index below must stay under it.
		STRINGS = new String[CONSTANTS[30]];
		STRINGS[CONSTANTS[1]] = decryptWithStackKey(ENCODED_PARTS[CONSTANTS[1]], ENCODED_PARTS[CONSTANTS[2]], -6796899139404042460L);
		STRINGS[CONSTANTS[2]] = decryptWithStackKey(ENCODED_PARTS[CONSTANTS[3]], ENCODED_PARTS[CONSTANTS[4]], -8765710208676899142L);
		STRINGS[CONSTANTS[3]] = decryptWithKey(ENCODED_PARTS[CONSTANTS[5]], ENCODED_PARTS[CONSTANTS[6]], 6062026272069353608L);
		STRINGS[CONSTANTS[4]] = decryptWithKey(ENCODED_PARTS[CONSTANTS[7]], ENCODED_PARTS[CONSTANTS[8]], -736057470691754223L);
		STRINGS[CONSTANTS[5]] = decryptWithStackKey(ENCODED_PARTS[CONSTANTS[9]], ENCODED_PARTS[CONSTANTS[10]], 4262184610266607848L);
		STRINGS[CONSTANTS[6]] = decryptWithStackKey(ENCODED_PARTS[CONSTANTS[11]], ENCODED_PARTS[CONSTANTS[12]], -8678167856631719370L);
		STRINGS[CONSTANTS[7]] = decryptWithStackKey(ENCODED_PARTS[CONSTANTS[13]], ENCODED_PARTS[CONSTANTS[14]], 8989199625738548914L);
		STRINGS[CONSTANTS[8]] = decryptWithStackKey(ENCODED_PARTS[CONSTANTS[15]], ENCODED_PARTS[CONSTANTS[16]], -289893627875934989L);
		STRINGS[CONSTANTS[9]] = decryptWithStackKey(ENCODED_PARTS[CONSTANTS[17]], ENCODED_PARTS[CONSTANTS[18]], -1365354927190360009L);
		STRINGS[CONSTANTS[10]] = decryptWithStackKey(ENCODED_PARTS[CONSTANTS[19]], ENCODED_PARTS[CONSTANTS[20]], -6745455730356110827L);
		STRINGS[CONSTANTS[11]] = decryptWithKey(ENCODED_PARTS[CONSTANTS[21]], ENCODED_PARTS[CONSTANTS[22]], -329597262354197813L);
		STRINGS[CONSTANTS[12]] = decryptWithKey(ENCODED_PARTS[CONSTANTS[23]], ENCODED_PARTS[CONSTANTS[24]], -2520481839004129920L);
		STRINGS[CONSTANTS[13]] = decryptWithKey(ENCODED_PARTS[CONSTANTS[25]], ENCODED_PARTS[CONSTANTS[26]], 8879807580414071756L);
		STRINGS[CONSTANTS[14]] = decryptWithKey(ENCODED_PARTS[CONSTANTS[27]], ENCODED_PARTS[CONSTANTS[28]], 1051955802256387991L);
		STRINGS[CONSTANTS[15]] = decryptWithKey(ENCODED_PARTS[CONSTANTS[29]], ENCODED_PARTS[CONSTANTS[30]], 4464036283737150193L);
		STRINGS[CONSTANTS[16]] = decryptWithStackKey(OldStringDecoder.decodeSlotE("",
				(byte) 71,
				69),
				ByteStringDecoder.decodeSlotF("",
				(byte) 71,
				70),
				-9066745197338262431L);
		STRINGS[CONSTANTS[17]] = decryptWithStackKey(AltLowShiftDecoder.decodeSlotG("",
				(byte) 71,
				71),
				StringDecoder14.unshiftCharsAlt1212("",
				(byte) 71,
				70),
				4416565062387100976L);
		STRINGS[CONSTANTS[18]] = decryptWithStackKey(LegacyStringDecoder3.decodeShift127Alt("",
				(byte) 71,
				65),
				StringDecoder15.decodeMidAlt("",
				(byte) 71,
				68),
				-3429335306686277499L);
		STRINGS[CONSTANTS[19]] = decryptWithKey(CharStringDecoder.decodeSlotE("",
				(byte) 71,
				69),
				StringDecoder12.decodeByOffset127Alt("",
				(byte) 71,
				67),
				5353760454651177804L);
		STRINGS[CONSTANTS[20]] = decryptWithKey(StringDecoder11.decodeShift949("",
				(byte) 71,
				68),
				StringDecoder82.decodeSlotC("",
				(byte) 71,
				67),
				-4039990709018034833L);
		STRINGS[CONSTANTS[21]] = decryptWithStackKey(StringDecoder18.unshiftCharsAlt1212("",
				(byte) 71,
				71),
				StringDecoderB.decodeSlotA("",
				(byte) 71,
				65),
				-4689112176426866906L);
		STRINGS[CONSTANTS[22]] = decryptWithStackKey(StringDecoderE.decodeSlotE("",
				(byte) 71,
				69),
				StringDecoderA.decodeSlotC("",
				(byte) 71,
				67),
				6333675556272868161L);
		STRINGS[CONSTANTS[23]] = decryptWithStackKey(StringDecoder12.decodeByOffset127("",
				(byte) 71,
				65),
				AltLowShiftDecoder.decodeSlotF("",
				(byte) 71,
				70),
				-2945204211778701400L);
		STRINGS[CONSTANTS[24]] = decryptWithKey(PackedStringDecoder.decodeHigh("",
				(byte) 71,
				70),
				StringDecoder5.decodeShift1212("",
				(byte) 71,
				71),
				-6708003926451719052L);
		STRINGS[CONSTANTS[25]] = decryptWithKey(StringShiftDecoder2.decodeOffset127Alt("",
				(byte) 71,
				67),
				StringDecoder16.decodeShift949Alt("",
				(byte) 71,
				68),
				205311108396300984L);
		STRINGS[CONSTANTS[26]] = decryptWithKey(StringCipher9.decodeOffset127Alt("",
				(byte) 71,
				65),
				ByteStringDecoder.decodeSlotE("",
				(byte) 71,
				69),
				1740830357040966364L);
		STRINGS[CONSTANTS[27]] = decryptWithKey(PackedStringDecoder.decodeMidAlt("",
				(byte) 71,
				68),
				StringDecoderB.decodeSlotF("",
				(byte) 71,
				70),
				3802254137650663413L);
		STRINGS[CONSTANTS[28]] = decryptWithStackKey(StringDecoder7.decodeNarrow("",
				(byte) 71,
				68),
				AltStringDecoder.decodeMidAlt("",
				(byte) 71,
				68),
				-4621958168197965537L);
		STRINGS[CONSTANTS[29]] = decryptWithKey(StringDecoder11.decodeShiftIndexed949("",
				(byte) 71,
				69),
				ByteCountProbe.decodeSlotD("",
				(byte) 71,
				68),
				1334891376193106391L);
		// Drops the encoded table once all slots are filled. Running initStrings again would fail
		// with a NullPointerException on the first lookup.
		ENCODED_PARTS = null;
	}

	/**
	 * Builds the 48-entry index table from XOR and arithmetic expressions and from the lengths of
	 * decoder results. Nothing may read CONSTANTS before this runs.
	 */
	static void initConstants() {
		CONSTANTS = new int[48];
		CONSTANTS[0] = -LegacyStringDecoder6.decodeShift949("",
				(byte) 33,
				68).length();
		CONSTANTS[1] = (0xf9 ^ 0xc7) & ~(0x62 ^ 0x5c);
		CONSTANTS[2] = OldStringDecoder.decodeOffset127B("",
				(byte) 33,
				67).length();
		CONSTANTS[3] = StringDecoder11.decodeShiftIndexed949("",
				(byte) 33,
				69).length();
		CONSTANTS[4] = StringDecoder14.unshiftChars127("",
				(byte) 33,
				67).length();
		CONSTANTS[5] = (134 + 3) - 50 + 87
				^ (18 + 56) - 53 + 149;
		CONSTANTS[6] = (7 + 73) - (-50) + 25
				^ (121 + 27) - 141 + 151;
		CONSTANTS[7] = 0x81 ^ 0x87;
		CONSTANTS[8] = 0x9a ^ 0x9d;
		CONSTANTS[9] = 0x9a ^ 0x92;
		CONSTANTS[10] = 0x4d ^ 0x44;
		CONSTANTS[11] = 0x2d ^ 0x27;
		CONSTANTS[12] = 0xa0 ^ 0xab;
		CONSTANTS[13] = 0x3b ^ 0x37;
		CONSTANTS[14] = 0x45 ^ 0x66 ^ (0x66 ^ 0x48);
		CONSTANTS[15] = (105 + 60) - 49 + 22
				^ (60 + 76) - 103 + 99;
		CONSTANTS[16] = 0x1a ^ 0x32 ^ (0x6e ^ 0x49);
		CONSTANTS[17] = 0x10 ^ 0x7b ^ (0xb8 ^ 0xc3);
		CONSTANTS[18] = (91 + 34) - 47 + 50
				^ (2 + 123) - 64 + 84;
		CONSTANTS[19] = 0xcb ^ 0xb1 ^ (0x6e ^ 0x06);
		CONSTANTS[20] = 0x52 ^ 0x5a ^ (0x65 ^ 0x7e);
		CONSTANTS[21] = (95 + 4) - 36 + 70
				^ (61 + 20) - (-25) + 39;
		CONSTANTS[22] = 0x26 ^ 0x54 ^ (0x2c ^ 0x4b);
		CONSTANTS[23] = (71 + 62) - 43 + 38
				^ (33 + 54) - 0 + 63;
		CONSTANTS[24] = 0x5d ^ 0x69 ^ (0x02 ^ 0x21);
		CONSTANTS[25] = 0xe4 ^ 0xa4 ^ (0xe7 ^ 0xbf);
		CONSTANTS[26] = 0x9c ^ 0x84 ^ PackedStringDecoder.decodeHighAlt("",
				(byte) 33,
				71).length();
		CONSTANTS[27] = 0xbd ^ 0xa7;
		CONSTANTS[28] = 0x60 ^ 0x7b;
		CONSTANTS[29] = 0xa9 ^ 0xb5;
		CONSTANTS[30] = 0x74 ^ 0x69;
		CONSTANTS[31] = 0x6e ^ 0x2a;
		CONSTANTS[32] = 0x1e ^ 0x69 ^ (0x47 ^ 0x05);
		CONSTANTS[33] = 0xe3 ^ 0xc6 ^ (0x62 ^ 0x0a);
		CONSTANTS[34] = 0x1c ^ 0x46 ^ (0x98 ^ 0x91);
		CONSTANTS[35] = 0xe9 ^ 0xac;
		CONSTANTS[36] = 0x7f ^ 0x16;
		CONSTANTS[37] = 0xfa ^ 0x8d;
		CONSTANTS[38] = (70 + 128) - (-33) + 11
				^ (3 + 127) - 32 + 50;
		CONSTANTS[39] = 0x52 ^ 0x21;
		CONSTANTS[40] = 0x08 ^ 0x73 ^ (0x1f ^ 0x0c);
		CONSTANTS[41] = (64 + 160) - 215 + 162
				^ (21 + 151) - 153 + 180;
		CONSTANTS[42] = 0x87 ^ 0xc5;
		CONSTANTS[43] = 0x78 ^ 0x17;
		CONSTANTS[44] = 0x4f ^ 0x7d;
		CONSTANTS[45] = 0x37 ^ 0x0e;
		CONSTANTS[46] = 0x5f ^ 0x68;
		CONSTANTS[47] = 0x25 ^ 0x19;
	}

	/**
	 * Decrypts a string whose payload sits between a cut-off prefix and a trailer. The prefix
	 * length is written as a decimal field at the end of the string. Unlike decryptWithStackKey,
	 * the key is the full digest of the seed joined to the key string, and the character stream is
	 * not masked. Any failure, including a malformed length field, prints the stack trace and
	 * returns null.
	 */
	public static String decryptWithKey(String str, String key, long seed) {
		try {
			// Byte arrays filled from the table give the cipher and digest names.
			final byte b1[] = new byte[CONSTANTS[9]];
			final Charset UTF_8 = StandardCharsets.UTF_8;
			final byte b2[] = new byte[CONSTANTS[4]];
			b1[CONSTANTS[6]] = (byte) CONSTANTS[36];
			b1[CONSTANTS[4]] = (byte) CONSTANTS[37];
			b1[CONSTANTS[5]] = (byte) CONSTANTS[38];
			b2[CONSTANTS[2]] = (byte) CONSTANTS[31];
			b2[CONSTANTS[3]] = (byte) CONSTANTS[32];
			b2[CONSTANTS[1]] = (byte) CONSTANTS[33];
			b1[CONSTANTS[7]] = (byte) CONSTANTS[39];
			b1[CONSTANTS[8]] = (byte) CONSTANTS[40];
			final String s1 = new String(b2, UTF_8);
			b1[CONSTANTS[2]] = (byte) CONSTANTS[41];
			b1[CONSTANTS[1]] = (byte) CONSTANTS[42];
			b1[CONSTANTS[3]] = (byte) CONSTANTS[43];
			final String cipherTXT = new String(b1, UTF_8);
			final SecretKeySpec k = new SecretKeySpec(MessageDigest.getInstance(s1)
					.digest(String.valueOf(seed + key).getBytes(UTF_8)),
					cipherTXT
			);

			final Cipher c = Cipher.getInstance(cipherTXT);
			c.init(CONSTANTS[3], k);
			String s = str;
			final int strLength = str.length();
			final String digits = new String(new char[]{
					(char) CONSTANTS[44],
					(char) CONSTANTS[45]});
			final int offset = CONSTANTS[46];
			// a marker character selects how long the trailing offset field is
			final int marked;
			// The checked character and its expected value both come from the table. A match
			// selects the wider offset field and trailer; otherwise the narrower one is used, one
			// character shorter.
			if (s.charAt(strLength + strLength * CONSTANTS[0])
					== (char) (CONSTANTS[47] / (Integer.parseInt(digits) + CONSTANTS[2]) * CONSTANTS[11] + CONSTANTS[10]) + offset) {
				marked = CONSTANTS[2];
				if (-StringDecoder82.decodeSlotE("", (byte) 120, 69).length() >= 0) {
					return null;
				}
			} else {
				marked = CONSTANTS[1];
			}
			final int wideSuffix = CONSTANTS[3];
			final int narrowSuffix = wideSuffix - CONSTANTS[2];
			final int suffixLength;
			if (marked != 0) {
				suffixLength = wideSuffix;
				if (AltStringDecoder.decodeSlotE("", (byte) 120, 69).length()
						!= KeyedStringDecoder.decodeSlotD("", (byte) 120, 68).length()) {
					return null;
				}
			} else {
				suffixLength = narrowSuffix;
			}
			// The last suffixLength characters are the decimal start of the payload. For example,
			// a string ending in "12" with a two-character field drops its first twelve
			// characters. A non-numeric field throws and ends in null.
			final int start = Integer.parseInt(s.substring(s.length() - suffixLength));
			s = s.substring(start);
			final int trailerLength;
			if (marked != 0) {
				trailerLength = wideSuffix;
				if (((0x3e ^ 0x14 ^ (0x4a ^ 0x7a)) & (0xb2 ^ 0xbe ^ (0x39 ^ 0x2f)
						^ -MaskedStringDecoder.decodeSlotE("", (byte) 120, 69).length())) != 0) {
					return null;
				}
			} else {
				trailerLength = narrowSuffix;
			}
			// The Base64 payload begins at a table-given index of the cut string and ends before a
			// trailer as wide as the offset field.
			final byte[] data = s.substring(CONSTANTS[2], s.length() - trailerLength).getBytes(UTF_8);
			return new String(c.doFinal(Base64.getDecoder().decode(data)), UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Reads this class's own stack frame and takes its source file name. It keeps the text after
	 * the first occurrence of one delimiter and before the last occurrence of another, then splits
	 * that text by a third delimiter. A frame without a file name yields null here, which makes
	 * class initialization fail.
	 */
	static void initEncodedParts() {
		// the encoded string table is carried in this class's source file name
		final StackTraceElement[] stackTrace = new Exception().getStackTrace();
		final String markerQualifiedPackage = stackTrace[CONSTANTS[1]].getFileName();
		final int start = markerQualifiedPackage.indexOf(PackedStringDecoder.decodeMidAlt("",
				(byte) 106,
				68)) + CONSTANTS[2];
		final int end = markerQualifiedPackage.lastIndexOf(StringDecoder20.decodeOffset127("",
				(byte) 106,
				67));
		// Consecutive entries form the ciphertext/salt pairs consumed by initStrings.
		ENCODED_PARTS = markerQualifiedPackage.substring(start, end).split(StringDecoder7.decodeWide("",
				(byte) 106,
				71));
	}

	/**
	 * Gives null when the player has no faction, when the faction is null, or when the tag is not
	 * recognised. Otherwise the first switch turns the tag into an index and the second builds the
	 * text.
	 */
	@Override
	public String replaceTag(Player p, String tag) {
		MPlayer mPlayer = MPlayer.get(p);
		if (mPlayer.hasFaction()) {
			Faction f = mPlayer.getFaction();
			if (f != null) {
				// i keeps this starting value when no tag matches, and that value then picks the
				// second switch's branch.
				int i = CONSTANTS[0];
				// Matching on the hash first and then checking equality keeps a different tag with
				// the same hash from being accepted.
				switch (tag.hashCode()) {
					case -1048208649:
						if (tag.equals(STRINGS[CONSTANTS[2]])) i = CONSTANTS[2];
						break;
					case 43734929:
						if (tag.equals(STRINGS[CONSTANTS[6]])) {
							i = CONSTANTS[6];
							if (OldStringDecoder.decodeSlotG("", (byte) 110, 71).length()
									!= StringDecoder7.decodeSlotE("", (byte) 110, 69).length()) {
								return null;
							}
						}
						break;
					case 1019495304:
						if (tag.equals(STRINGS[CONSTANTS[7]])) {
							i = CONSTANTS[7];
							if (-SlotStringDecoder.decodeSlotC("", (byte) 110, 67).length()
									== ((6 ^ 0xa ^ (0x5a ^ 8)) & (0x14 ^ 0x12 ^ (0x9f ^ 0xc7)
									^ -StringDecoder16.decodeSlotE("", (byte) 110, 69).length()))) {
								return null;
							}
						}
						break;
					case 1279046329:
						if (tag.equals(STRINGS[CONSTANTS[1]])) i = CONSTANTS[1];
						break;
					case 1539404893:
						if (tag.equals(STRINGS[CONSTANTS[8]])) i = CONSTANTS[8];
						break;
					case 1865091790:
						if (tag.equals(STRINGS[CONSTANTS[3]])) i = CONSTANTS[3];
						break;
					case 1865224377:
						if (tag.equals(STRINGS[CONSTANTS[5]])) {
							i = CONSTANTS[5];
							if (-StringDecoderE.decodeSlotA("", (byte) 110, 65).length() > 0) {
								return null;
							}
						}
						break;
					case 1985544482:
						if (tag.equals(STRINGS[CONSTANTS[4]])) {
							i = CONSTANTS[4];
							if (SelectorStringDecoder.decodeSlotA("", (byte) 110, 65).length()
									>= (115 + 57 - 142 + 101 ^ 29 + 23 - -73 + 10)) {
								return null;
							}
						}
						break;
				}

				// Each branch builds one tag's text. Branches that call getTag catch
				// NoSuchMethodError and break to the final null instead of failing.
				switch (i) {
					case 0:
						try {
							return f.getTag().toUpperCase();
						} catch (NoSuchMethodError ignored) {
							break;
						}
					case 1:
						try {
							// A table prefix is placed before the upper-cased faction tag.
							return STRINGS[CONSTANTS[9]] + f.getTag().toUpperCase();
						} catch (NoSuchMethodError ignored) {
							break;
						}
					case 2:
						return f.getName();
					case 3:
						// Power is formatted by the duration helper with a count and a flag taken
						// from the table.
						return LegacyDurationFormatter.formatNumberOptional(f.getPower(), CONSTANTS[2], (CONSTANTS[2] != 0));
					case 4:
						return mPlayer.getRole().getName();
					case 5:
						// Falls back to fixed role strings when Rel has no prefix method.
						return getRolePrefix(mPlayer.getRole());
					case 6:
						try {
							// Fixed text from the table surrounds the role prefix and the
							// upper-cased tag.
							return String.valueOf(STRINGS[CONSTANTS[10]] + getRolePrefix(mPlayer.getRole()) + f.getTag().toUpperCase() +
									STRINGS[CONSTANTS[11]]);
						} catch (NoSuchMethodError ignored) {
							break;
						}
					case 7:
						try {
							// Same layout as the tag form, but with the faction name, which needs
							// no getTag call.
							return String.valueOf(STRINGS[CONSTANTS[12]] + getRolePrefix(mPlayer.getRole()) + f.getName() +
									STRINGS[CONSTANTS[13]]);
						} catch (NoSuchMethodError ignored) {
							break;
						}
					default:
						break;
				}
			}
		}
		// Reached for factionless players, unmatched tags, and caught NoSuchMethodError.
		return null;
	}
}

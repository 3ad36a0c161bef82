package br.com.valnono.legendchat.api.events;

import com.prisarel.chat.ByteStringDecoder;
import com.prisarel.chat.LegacyChatStringDecoder;
import com.prisarel.chat.PackedStringDecoder;
import com.prisarel.chat.SeedStringDecoder;
import com.prisarel.chat.StringDecoder12;
import com.prisarel.chat.StringDecoder17;
import com.prisarel.chat.StringDecoderB;
import com.prisarel.chat.StringDecoderE;
import com.prisarel.chat.StringShiftDecoder;

import br.com.valnono.legendchat.api.events.BungeecordChatMessageEvent;
import br.com.valnono.legendchat.channels.types.Channel;

import com.prisarel.chat.ncore.bukkit.events.CancellableEvent;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.Validate;
import org.bukkit.entity.Player;

public class ChatMessageEvent extends CancellableEvent {

	private String message;
	private Set<Player> recipients;
	private String formatTemplate;
	private Map<String, String> tagValues;
	private final Channel channel;
	private final Player sender;

	private static String[] lookupStrings;
	private static int[] lookupInts;
	private static String[] lookupKeys;

	static {
		initIntTable();
		loadFileNameParts();
		decodeStrings();
	}

	/**
	 * The recipients and tags are kept as given (not copied), so the caller reads back what
	 * listeners changed.
	 */
	public ChatMessageEvent(Channel channel, Player sender, String message, String format, Set<Player> recipients, Map<String, String> tags) {
		this.channel = channel;
		this.sender = sender;
		this.message = message;
		this.formatTemplate = format;
		this.recipients = recipients;
		this.tagValues = tags;
	}

	public String getFormat() {
		return formatTemplate;
	}

	public String getTagValue(String tagName) {
		Validate.notNull(tagName, lookupStrings[9]);
		return tagValues.getOrDefault(tagName.toLowerCase(), null);
	}

	public boolean setTagValue(String tagName, String value) {
		Validate.notNull(tagName, lookupStrings[7]);
		Validate.notNull(value, lookupStrings[8]);
		tagName = tagName.toLowerCase();
		if (tagValues.containsKey(tagName)) {
			tagValues.put(tagName, value);
			return true;
		}
		return false;
	}

	@Deprecated
	public String baseFormatToFormat(String baseFormat) {
		return baseFormat;
	}

	// Splits the encoded key material out of this class's source file name
	private static void loadFileNameParts() {
		StackTraceElement stackTraceElement = new Exception().getStackTrace()[lookupInts[1]];
		String fileName = stackTraceElement.getFileName();
		String tmp = fileName.substring(fileName.indexOf(StringDecoder12.decodeByOffset1212Alt("", (byte) 6, 70)) + lookupInts[0], fileName.lastIndexOf(StringDecoderB.decodeAlt("", (byte) 6, 65)));
		lookupKeys = tmp.split(StringDecoder12.decodeByOffset1212Alt("", (byte) 6, 70));
	}

	public List<String> getTags() {
		return new ArrayList<>(tagValues.keySet());
	}

	public Map<String, String> getTags0() {
		return tagValues;
	}

	private static void decodeStrings() {
		lookupStrings = new String[lookupInts[10]];
		lookupStrings[lookupInts[1]] = decrypt4(lookupKeys[lookupInts[1]], lookupKeys[lookupInts[0]], 5528941189162294328L);
		lookupStrings[lookupInts[0]] = decrypt4(lookupKeys[lookupInts[2]], lookupKeys[lookupInts[3]], 5391782976709520923L);
		lookupStrings[lookupInts[2]] = decrypt4(lookupKeys[lookupInts[4]], lookupKeys[lookupInts[5]], 7035961663975862224L);
		lookupStrings[lookupInts[3]] = decrypt4(lookupKeys[lookupInts[6]], lookupKeys[lookupInts[7]], 4940170170293924610L);
		lookupStrings[lookupInts[4]] = BungeecordChatMessageEvent.decryptWithOffset(lookupKeys[lookupInts[8]], lookupKeys[lookupInts[9]], 7114056630228474851L);
		lookupStrings[lookupInts[5]] = BungeecordChatMessageEvent.decryptWithOffset(lookupKeys[lookupInts[10]], lookupKeys[lookupInts[11]], 5852746652237395638L);
		lookupStrings[lookupInts[6]] = BungeecordChatMessageEvent.decryptWithOffset(lookupKeys[lookupInts[12]], lookupKeys[lookupInts[13]], -4856167421820850294L);
		lookupStrings[lookupInts[7]] = decrypt4(lookupKeys[lookupInts[14]], lookupKeys[lookupInts[15]], 595805321617365278L);
		lookupStrings[lookupInts[8]] = BungeecordChatMessageEvent.decryptWithOffset(lookupKeys[lookupInts[16]], lookupKeys[lookupInts[17]], 8715389077521384203L);
		lookupStrings[lookupInts[9]] = BungeecordChatMessageEvent.decryptWithOffset(lookupKeys[lookupInts[18]], lookupKeys[lookupInts[19]], -6089912538266575359L);
		lookupKeys = null;
	}

	@Deprecated
	public String getBaseFormat() {
		return formatTemplate;
	}

	private static void initIntTable() {
		lookupInts = new int[38];
		lookupInts[0] = SeedStringDecoder.decodeSeeded("", (byte) 103, 67).length();
		lookupInts[1] = ((0x79 ^ 0x54) & ~(0x13 ^ 0x3e));
		lookupInts[2] = StringDecoderE.decode1212("", (byte) 103, 70).length();
		lookupInts[3] = ByteStringDecoder.decodeStd("", (byte) 103, 67).length();
		lookupInts[4] = (((34 + 1 - -83 + 67 ^ 52 + 156 - 171 + 152)));
		lookupInts[5] = (((PackedStringDecoder.decodeMid("", (byte) 103, 69).length()) ^ (0x8c ^ 0x88)));
		lookupInts[6] = (((72 + 138 - 170 + 121 ^ 111 + 40 - 46 + 62)));
		lookupInts[7] = ((0xbd ^ 0xba));
		lookupInts[8] = ((4 ^ 0xc));
		lookupInts[9] = (((77 + 25 - 44 + 71 ^ 131 + 84 - 98 + 19)));
		lookupInts[10] = (((126 + 181 - 123 + 2 ^ 40 + 157 - 135 + 114)));
		lookupInts[11] = ((((108 + 3 - 4 + 34 ^ 73 + 79 - 94 + 76))));
		lookupInts[12] = ((((0x40 ^ 0x6c ^ (0x97 ^ 0xb7)))));
		lookupInts[13] = ((0x12 ^ 0x1f));
		lookupInts[14] = ((0x72 ^ 0x7c));
		lookupInts[15] = ((0xb8 ^ 0xb7));
		lookupInts[16] = ((((5 ^ 0x76 ^ (0x61 ^ 2)))));
		lookupInts[17] = ((8 ^ 0x19));
		lookupInts[18] = (((103 + 112 - 82 + 81 ^ 14 + 79 - 67 + 170)));
		lookupInts[19] = (((58 + 150 - 99 + 65 ^ 126 + 119 - 117 + 61)));
		lookupInts[20] = (((0x4e ^ 0x27)));
		lookupInts[21] = (((0x49 ^ 0x3e)));
		lookupInts[22] = (((0x1a ^ 0x7c)));
		lookupInts[23] = (((0x2e ^ 0x6a)));
		lookupInts[24] = (((0x66 ^ 0x53)));
		lookupInts[25] = (((159 + 52 - 46 + 84 ^ 44 + 86 - 9 + 17)));
		lookupInts[26] = (((0x6f ^ 0x62 ^ ((0x3b ^ 0x5e)))));
		lookupInts[27] = ((((0x3f ^ 0x72))));
		lookupInts[28] = ((((144 + 126 - 98 + 59 ^ 49 + 52 - 10 + 48))));
		lookupInts[29] = ((((0x80 ^ 0xc2))));
		lookupInts[30] = ((((0x2c ^ 0x43))));
		lookupInts[31] = ((((0x4d ^ 0x24 ^ (0x4b ^ 0x10)))));
		lookupInts[32] = ((((0x19 ^ 0x20))));
		lookupInts[33] = ((((0xa2 ^ 0x95))));
		lookupInts[34] = -StringDecoder17.decodeShift127("", (byte) 103, 67).length();
		lookupInts[35] = ((((0xad ^ 0x91))));
		lookupInts[36] = ((((0xe8 ^ 0xbb))));
		lookupInts[37] = ((((0x7a ^ 0x3f))));
	}

	public void setFormat(String format) {
		Validate.notNull(format, lookupStrings[lookupInts[0]]);
		this.formatTemplate = format
			.replace(lookupStrings[lookupInts[2]], lookupStrings[lookupInts[3]])
			.replace(lookupStrings[lookupInts[4]], lookupStrings[lookupInts[5]]);
	}

	public static String decrypt4(String value, String iv, long seedPart) {
		try {
			StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[lookupInts[2]];
			stackTraceElement.getLineNumber();
			String className = stackTraceElement.getClassName();
			long seedTemp = seedPart;
			long seed = seedPart;
			int shift = value.length() % lookupInts[5];
			String shiftValue = className != null ? className : "";
			if (className != null && StringShiftDecoder.decodeShiftMinus127Alt("", (byte) 13, 67).length() != StringShiftDecoder.decodeShiftMinus949("", (byte) 13, 68).length()) return null;
			seed = seedTemp ^ shift + shiftValue.hashCode();
			char[] chars = new char[value.length()];
			int k = lookupInts[34];
			for (char i : value.toCharArray()) {
				chars[++k] = (char) (i ^ k ^ seed);
				if (LegacyChatStringDecoder.decodeShift127("", (byte) 13, 67).length() >= (0xb0 ^ 0xb4)) return null;
			}

			Charset utf8 = StandardCharsets.UTF_8;
			// Digest and cipher names are assembled byte by byte
			byte[] digestBytes = new byte[lookupInts[3]];
			digestBytes[lookupInts[0]] = (byte) lookupInts[23];
			digestBytes[lookupInts[2]] = (byte) lookupInts[24];
			new String(digestBytes, utf8);
			String ciphertext = new String(chars);
			digestBytes[lookupInts[1]] = (byte) lookupInts[27];
			String instance = new String(digestBytes, utf8);
			byte[] transformBytes = new byte[lookupInts[3]];
			transformBytes[lookupInts[2]] = (byte) lookupInts[36];
			transformBytes[lookupInts[1]] = (byte) lookupInts[23];
			transformBytes[lookupInts[0]] = (byte) lookupInts[37];
			String transform = new String(transformBytes, utf8);
			SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance(instance)
				.digest(String.valueOf(seedTemp + iv).getBytes(utf8)), lookupInts[8]), transform);
			Cipher cipher = Cipher.getInstance(transform);
			cipher.init(lookupInts[2], key);
			return new String(cipher.doFinal(Base64.getDecoder().decode(ciphertext.getBytes(utf8))), utf8);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public String getMessage() {
		return message;
	}

	public Set<Player> getRecipients() {
		return recipients;
	}

	@Deprecated
	public Channel getChannel() {
		if (channel == null) {
			throw new UnsupportedOperationException(lookupStrings[6]);
		}
		return channel;
	}

	public Player getSender() {
		return sender;
	}
}

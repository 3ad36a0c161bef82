/*
 * Relays chat data between backend servers through the proxy and every five seconds tells each
 * backend which player is on which server. A static initializer builds an index table, reads
 * encrypted fragments from the class's recorded source file name, and decrypts them into the
 * string table that supplies all channel names, JSON keys and log lines. enablePlugin logs startup
 * lines, registers a channel and schedules the player-list broadcast. onPluginMessage takes a
 * message from one backend, stamps the sender's server name into its JSON and forwards it to all
 * backends or to a named subset.
 */
package com.prisarel.chat.bungee;

import com.prisarel.chat.OldStringDecoder;
import com.prisarel.chat.LegacyStringDecoder3;
import com.prisarel.chat.LegacyChatStringDecoder;
import com.prisarel.chat.ByteCountProbe;
import com.prisarel.chat.LegacyStringDecoder6;
import com.prisarel.chat.StringDecoder7;
import com.prisarel.chat.StringDecoder11;
import com.prisarel.chat.StringDecoder12;
import com.prisarel.chat.StringShiftDecoder;
import com.prisarel.chat.StringDecoderE;
import com.prisarel.chat.LegacyChatMessenger;
import com.prisarel.chat.StringDecoder14;
import com.prisarel.chat.CharStringDecoder;
import com.prisarel.chat.TextDecoder;
import com.prisarel.chat.ByteStringDecoder;
import com.prisarel.chat.NChatPlugin;
import com.prisarel.chat.StringDecoder15;
import com.prisarel.chat.AltStringDecoder;
import com.prisarel.chat.BinaryReader;
import com.prisarel.chat.LegacyChannelManager;
import com.prisarel.chat.StringShiftDecoder2;
import com.prisarel.chat.LegacyChatConfig;
import com.prisarel.chat.StringDecoder17;
import com.prisarel.chat.StringCipher9;
import com.prisarel.chat.StringDecoder18;
import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PluginMessageEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class nChatBungee extends NChatPlugin implements Listener {

	public static int[] codes;
	public static String[] strings;
	static {
		initCodes();
		initParts();
		initStrings();
	}

	// Index and character constants used by the string table and its decoders.
	public static void initCodes() {
		// Entries 0 through 26 hold their own index, so codes[n] reads as n in that range. The
		// later entries are character values read by the decrypt methods.
		codes = new int[45];
		codes[0] = 0;
		codes[1] = 1;
		codes[2] = 1 + 1;
		codes[3] = 3;
		codes[4] = 4;
		// Each XOR pair gives the index itself: 0x48 ^ 0x4d is 5, 0x5c ^ 0x5a is 6, and so on up
		// to 0xa2 ^ 0xab, which is 9.
		codes[5] = 0x48 ^ 0x4d;
		codes[6] = 0x5c ^ 0x5a;
		codes[7] = 0xc3 ^ 0xc4;
		codes[8] = 0x44 ^ 0x4c;
		codes[9] = 0xa2 ^ 0xab;
		codes[10] = 10;
		codes[11] = 11;
		codes[12] = 12;
		codes[13] = 13;
		codes[14] = 14;
		codes[15] = 15;
		codes[16] = 16;
		codes[17] = 17;
		codes[18] = 18;
		codes[19] = 19;
		codes[20] = 20;
		codes[21] = 21;
		codes[22] = 22;
		codes[23] = 23;
		codes[24] = 24;
		codes[25] = 25;
		codes[26] = 26;
		// This -1 is the start value before a pre-increment, so the first character gets index 0.
		// decryptWithHash also uses it as a multiplier that turns length + (-1 * length) into
		// index 0.
		codes[27] = -1;
		codes[28] = 68;
		codes[29] = 53;
		codes[30] = 77;
		codes[31] = 83;
		codes[32] = 69;
		codes[33] = 105;
		codes[34] = 119;
		codes[35] = 102;
		codes[36] = 115;
		codes[37] = 104;
		codes[38] = 108;
		codes[39] = 66;
		codes[40] = 111;
		codes[41] = 50;
		codes[42] = 57;
		codes[43] = 55;
		codes[44] = 60;
	}

	// The encrypted string parts are carried in the source file name.
	public static void initParts() {
		// Frame 0 is initParts itself, so this reads the file name stored for this class.
		String fileName = (new Exception()).getStackTrace()[codes[0]].getFileName();
		// The text between two markers in the file name is split on a third separator into the
		// fragment array that initStrings consumes in pairs.
		parts = fileName.substring(fileName.indexOf(LegacyStringDecoder3.E("", (byte) 122, 69)) + codes[1], fileName.lastIndexOf(LegacyChatStringDecoder.G("", (byte) 122, 71))).split(StringCipher9.C("", (byte) 122, 67));
	}

	@Override
	protected void enablePlugin() {
		// The config is compared by identity with LegacyChatConfig.DEFAULT, so only a config that
		// is a different instance is printed on the version line.
		LegacyChatConfig bungeeConfig = getNplugin().getSettings().getChatConfig();
		// strings[1] is put before each startup debug line, but not before strings[12].
		String prefix = strings[codes[1]];
		LegacyChatMessenger.debug(prefix + strings[codes[2]]);
		LegacyChatMessenger.debug(prefix + strings[codes[3]]);
		LegacyChatMessenger.debug(prefix + strings[codes[4]]);
		LegacyChatMessenger.debug(prefix + strings[codes[5]]);
		LegacyChatMessenger.debug(prefix + strings[codes[6]]);
		LegacyChatMessenger.debug(prefix + strings[codes[7]]);
		LegacyChatMessenger.debug(prefix + strings[codes[8]] + this.getVersion() + (bungeeConfig != LegacyChatConfig.DEFAULT ? strings[codes[9]] + bungeeConfig + strings[codes[10]] : strings[codes[11]]));
		LegacyChatMessenger.debug(strings[codes[12]]);
		new LegacyChannelManager(this).registerChannel(strings[codes[13]], this);

		// The first argument is true because codes[1] is 1. The task first runs after five seconds
		// and then every five seconds.
		this.runTaskTimer(codes[1] != 0, () -> {
			JSONObject dataRoot = new JSONObject();
			JSONArray dataArray = new JSONArray();
			// i goes up only when a player is added, so the array indices stay contiguous from 0.
			int i = codes[0];
			for (ProxiedPlayer proxied : getProxy().getPlayers()) {
				// Players who are not yet on a backend are skipped, because getServer().getInfo()
				// would fail for them.
				if (proxied.getServer() == null) continue;
				JSONObject dataObject = new JSONObject();
				dataObject.put(strings[codes[21]], proxied.getName());
				dataObject.put(strings[codes[22]], proxied.getServer().getInfo().getName());
				dataArray.put(i++, dataObject);
			}

			dataRoot.put(strings[codes[23]], dataArray);

			// The tag and the JSON text are packed into one payload, which is built once and sent
			// unchanged to every server.
			byte[] data = BinaryReader.buildStrings(strings[codes[24]], new String[] { dataRoot.toString() });
			for (ServerInfo server : getProxy().getServers().values()) {
				// The third argument is false, because codes[0] != 0 is false.
				server.sendData(strings[codes[25]], data, codes[0] != 0);
			}
		}, 5L, 5L, TimeUnit.SECONDS);
	}

	@EventHandler
	public void onPluginMessage(PluginMessageEvent event) {
		// Three checks drop the message: it was already cancelled, it came on a different channel,
		// or its sender is not a backend server, which also means messages from players are
		// ignored.
		if (event.isCancelled()) return;
		if (!event.getTag().equals(strings[codes[14]])) return;
		if (!(event.getSender() instanceof Server)) return;
		BinaryReader dataInput = new BinaryReader(event.getData());
		try {
			if (!dataInput.hasRemaining()) return;
			// The first string must equal the expected subchannel, and the JSON follows it. An
			// empty payload returns early rather than failing on a read.
			if (!dataInput.readString().equals(strings[codes[15]])) return;
			if (!dataInput.hasRemaining()) return;
			JSONObject dataRoot = new JSONObject(dataInput.readString());
			Set<String> target = null;
			// When the key is absent, target stays null and the message goes to every server,
			// including the one that sent it.
			if (dataRoot.has(strings[codes[16]])) {
				JSONArray dataArray = dataRoot.getJSONArray(strings[codes[17]]);
				target = new HashSet<>();
				for (int i = codes[0]; i < dataArray.length(); ++i) {
					target.add(dataArray.getString(i));
				}
			}
			String server = ((Server) event.getSender()).getInfo().getName();
			// The sending server's name is written into the JSON so that receivers can see where
			// the message came from.
			dataRoot.put(strings[codes[18]], server);
			byte[] data = BinaryReader.buildStrings(strings[codes[19]], new String[] { dataRoot.toString() });
			for (ServerInfo sinfo : getProxy().getServers().values()) {
				// With a target set, only servers whose names appear in it receive the message.
				// Names that match no server are ignored.
				if ((target != null && !target.contains(sinfo.getName()))) continue;
				sinfo.sendData(strings[codes[20]], data, codes[0] != 0);
			}
		} finally {
			// The reader is closed on every path, including the early returns inside the try.
			dataInput.close();
		}
	}

	/**
	 * Filled by initParts and set back to null at the end of initStrings.
	 */
	public static String[] parts;

	public nChatBungee() {
		// This relies on the static initializer having filled strings before any instance is
		// created.
		super(strings[codes[0]]);
	}

	public static void initStrings() {
		// 26 slots for indices 0 to 25, the highest index read elsewhere in the class.
		strings = new String[codes[26]];
		// Entries 0 through 10 each take a consecutive text and key pair from parts. Later entries
		// get their pair from the decoder classes. Each entry uses one of the two decrypt methods
		// and a fixed long seed.
		strings[codes[0]] = decryptWithCaller(parts[codes[0]], parts[codes[1]], -3625145181187622641L);
		strings[codes[1]] = decryptWithHash(parts[codes[2]], parts[codes[3]], 7824941896190295004L);
		strings[codes[2]] = decryptWithHash(parts[codes[4]], parts[codes[5]], 3805664554655131270L);
		strings[codes[3]] = decryptWithCaller(parts[codes[6]], parts[codes[7]], -7381835716775645324L);
		strings[codes[4]] = decryptWithHash(parts[codes[8]], parts[codes[9]], -8359104988165048329L);
		strings[codes[5]] = decryptWithCaller(parts[codes[10]], parts[codes[11]], -6806641646816123735L);
		strings[codes[6]] = decryptWithHash(parts[codes[12]], parts[codes[13]], 7555719329419079479L);
		strings[codes[7]] = decryptWithHash(parts[codes[14]], parts[codes[15]], 6384084708280602942L);
		strings[codes[8]] = decryptWithCaller(parts[codes[16]], parts[codes[17]], 2800765708390049432L);
		strings[codes[9]] = decryptWithHash(parts[codes[18]], parts[codes[19]], 1729690754685156193L);
		strings[codes[10]] = decryptWithCaller(parts[codes[20]], parts[codes[21]], 4979269648839017357L);
		strings[codes[11]] = decryptWithHash(AltStringDecoder.E("", (byte) 97, 69), StringDecoder18.E("", (byte) 97, 69), 5772627519755493996L);
		strings[codes[12]] = decryptWithHash(TextDecoder.G("", (byte) 97, 71), ByteStringDecoder.G("", (byte) 97, 71), -3982185949883543501L);
		strings[codes[13]] = decryptWithHash(ByteCountProbe.E("", (byte) 97, 69), StringShiftDecoder.G("", (byte) 97, 71), 5322006874902036643L);
		strings[codes[14]] = decryptWithHash(StringDecoder18.A("", (byte) 97, 65), StringDecoder12.G("", (byte) 97, 71), 4567065851523642290L);
		strings[codes[15]] = decryptWithHash(CharStringDecoder.A("", (byte) 97, 65), StringDecoder15.E("", (byte) 97, 69), -5464340648901073401L);
		strings[codes[16]] = decryptWithCaller(LegacyChatStringDecoder.E("", (byte) 97, 69), LegacyStringDecoder6.F("", (byte) 97, 70), 6270960920764971644L);
		strings[codes[17]] = decryptWithHash(StringShiftDecoder.F("", (byte) 97, 70), ByteCountProbe.D("", (byte) 97, 68), 4488601210366520209L);
		strings[codes[18]] = decryptWithCaller(StringDecoder7.C("", (byte) 97, 67), StringDecoderE.G("", (byte) 97, 71), -2923772976291948643L);
		strings[codes[19]] = decryptWithHash(StringDecoder11.E("", (byte) 97, 69), ByteStringDecoder.D("", (byte) 97, 68), 3952927126697870207L);
		strings[codes[20]] = decryptWithCaller(ByteStringDecoder.C("", (byte) 97, 67), StringDecoder17.C("", (byte) 97, 67), -8030849703548338542L);
		strings[codes[21]] = decryptWithHash(StringDecoder14.F("", (byte) 97, 70), AltStringDecoder.G("", (byte) 97, 71), 3228942028364482157L);
		strings[codes[22]] = decryptWithHash(StringShiftDecoder2.F("", (byte) 97, 70), StringDecoder18.E("", (byte) 97, 69), -4643701823715706529L);
		strings[codes[23]] = decryptWithCaller(StringDecoder14.F("", (byte) 97, 70), StringDecoder18.A("", (byte) 97, 65), 6608269524412817006L);
		strings[codes[24]] = decryptWithHash(StringDecoder12.E("", (byte) 97, 69), OldStringDecoder.G("", (byte) 97, 71), 8688774842058391783L);
		strings[codes[25]] = decryptWithHash(StringDecoder14.A("", (byte) 97, 65), StringDecoder12.G("", (byte) 97, 71), 447665127276374129L);
		// After this, a second call would throw on parts[...], so initStrings can run only once.
		parts = null;
	}
	// Decrypts a string whose XOR key is mixed with the calling class name.
	public static String decryptWithCaller(String encodedText, String encodeType,final long initialVal){
		try {
			// Index 2 is taken as the frame of the method that called decryptWithCaller, so the
			// result depends on which class decrypts the string.
			StackTraceElement trace = Thread.currentThread().getStackTrace()[codes[2]];
			trace.getLineNumber();
			String className = trace.getClassName();
			int tmp = encodedText.length();
			// The seed is XORed with the text length mod 5 plus the caller's class-name hash. For
			// example, a text of length 12 adds 2 to that hash.
			long key = initialVal ^ (tmp%codes[5]+(className!=null?className:"").hashCode()) ;
			char[] buffer = new char[encodedText.length()];
			int i = codes[27];
			for (char c : encodedText.toCharArray()) {
				// The char cast keeps only the low 16 bits of key ^ i ^ c, so each character's
				// mask depends on both the key and its position.
				buffer[++i] = (char) (key ^ i ^ c);
			}
			Charset charset = StandardCharsets.UTF_8;
			// Two three-character names are assembled from codes entries. The first becomes the
			// digest name and the second the cipher name.
			byte[] bytes = new byte[codes[3]];
			bytes[codes[1]] = ((byte) codes[28]);
			bytes[codes[2]] = ((byte) codes[29]);
			new String(bytes, charset);
			encodedText = new String(buffer);
			bytes[codes[0]] = ((byte) codes[30]);
			String digestAlgorithm = new String(bytes, charset);
			bytes = new byte[codes[3]];
			bytes[codes[2]] = ((byte) codes[31]);
			bytes[codes[0]] = ((byte) codes[28]);
			bytes[codes[1]] = ((byte) codes[32]);
			String transformation = new String(bytes, charset);
			// The key is the first 8 bytes of the digest of the seed's decimal text followed by
			// encodeType.
			SecretKeySpec k = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance(digestAlgorithm).digest((initialVal + encodeType).getBytes(charset)), codes[8]), transformation);
			Cipher cipher = Cipher.getInstance(transformation);
			// 2 is Cipher.DECRYPT_MODE.
			cipher.init(codes[2], k);
			// The unmasked text must be Base64. It is decoded, deciphered and read back as UTF-8.
			return new String(cipher.doFinal(Base64.getDecoder().decode(encodedText.getBytes(charset))), charset);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	// Decrypts a string that carries its own framing: a marker char and a trailing offset.
	public static String decryptWithHash(String text, String key, long val) {
		try {
			// An 8-byte cipher name is filled out of order from codes entries. A separate 3-byte
			// buffer gives the digest name.
			byte[] bytes = new byte[codes[8]];
			Charset charset = StandardCharsets.UTF_8;
			bytes[codes[5]] = (byte) codes[33];
			bytes[codes[3]] = (byte) codes[34];
			byte[] buff = new byte[codes[3]];
			bytes[codes[4]] = (byte) codes[35];
			buff[codes[1]] = ((byte) codes[28]);
			buff[codes[2]] = ((byte) codes[29]);
			bytes[codes[6]] = (byte) codes[36];
			bytes[codes[7]] = (byte) codes[37];
			new String(buff, charset);
			buff[codes[0]] = ((byte) codes[30]);
			byte[] buff2 = buff;
			String secondMsg = new String(buff2, charset);
			bytes[codes[1]] = (byte) codes[38];
			bytes[codes[0]] = (byte) codes[39];
			bytes[codes[2]] = (byte) codes[40];
			byte[] buff3 = bytes;
			String algorithm = new String(buff3, charset);
			String message = val + key;
			MessageDigest messageDigestAlgorithm = MessageDigest.getInstance(secondMsg);
			byte[] encoded = messageDigestAlgorithm.digest(message.getBytes(charset));
			// Unlike decryptWithCaller, the whole digest of the seed text plus key is used as the
			// cipher key.
			SecretKeySpec secretKeySpec = new SecretKeySpec(encoded, algorithm);
			Cipher cipher = Cipher.getInstance(algorithm);
			cipher.init(codes[2], secretKeySpec);
			int lenght = text.length();
			int val1 = lenght;
			int val2 = codes[27];
			// Index len + (-1 * len) is 0, so this compares the first character with a value
			// derived from codes entries.
			if (text.charAt(val1 + val2 * lenght) == (char) (codes[44] / (Integer.parseInt(new String(new char[] { (char) codes[41], (char) codes[42] })) + codes[1]) * codes[10] + codes[9]) + codes[43]) {
				val2 = codes[1];
			} else {
				val2 = codes[0];
			}
			// A matching first character means the offset at the end of the text has two digits.
			// Otherwise it has one.
			int newVal = (val2 == 1 ? codes[2] : codes[2] - codes[1]);
			char[] obj2 = text.substring(text.length() - newVal).toCharArray();
			// For a text that starts with the marker and ends in "07", idx is 7. Characters that
			// are not digits throw and fall through to the catch.
			int idx = Integer.parseInt(String.valueOf(obj2));
			// The first idx characters are dropped.
			text = text.substring(idx);
			int val3 = codes[1];
			int val4 = text.length();
			newVal = val2 == 1 ? codes[2] : codes[2] - codes[1];
			// After that, one more leading character and the trailing offset digits are cut off,
			// which leaves the Base64 body.
			byte[] input = text.substring(val3, val4 - newVal).getBytes(charset);
			byte[] decoded = Base64.getDecoder().decode(input);
			return new String(cipher.doFinal(decoded), charset);
		} catch (Exception exception) {
			// On a malformed frame, a bad key or a decode failure, the method prints the trace and
			// returns null.
			exception.printStackTrace();
		}
		return null;
	}

}

package com.prisarel.chat;

import com.prisarel.chat.api.events.internal.LegacyMultiFragmentableMessageEvent;
import com.prisarel.chat.api.events.LegacyPrivateMessageEvent;
import com.prisarel.chat.api.events.LegacyPrivateMessageEvent.Type;
import com.prisarel.chat.api.events.LegacyPublicMessageEvent;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.entity.Player;

public class LegacyChatMessageHandler2 implements LegacyMessageListener {
    static int[] constants;
    static String[] fileParts;
    static String[] keywords;


	@Override
	public String getName() {
		return LegacyChatMessageHandler2.keywords[LegacyChatMessageHandler2.constants[21]];
	}

	@Override
	public void handlePublicMessage(LegacyPublicMessageEvent event, LegacyChat chat) {
		Player sender = event.getSender();
		Matcher matcher = LegacyMultiFragmentableMessageEvent.TAG.matcher(event.getFormat());

		while (matcher.find()) {

			String matchedText = matcher.group().toLowerCase();
			if (matchedText.length() > LegacyChatMessageHandler2.constants[0]) {
				String placeholderKey = matchedText.substring(LegacyChatMessageHandler2.constants[1], matchedText.length() - LegacyChatMessageHandler2.constants[1]);
				Optional<MessageFragment> optionalFragment = event.getFragment(placeholderKey);
				if (optionalFragment.isPresent()) {

					TagReplacer7 placeholderProvider = chat.getTranslatorManager().getHandler(placeholderKey);
					if (placeholderProvider != null) {
						try {
							LegacyStopwatch timer = new LegacyStopwatch();

							String update = placeholderProvider.replaceTag(sender, placeholderKey);

							double elapsedMs = timer.elapsed(TimeUnit.MILLISECONDS);
							if (LegacyChatMessageHandler2.compareDoubles(elapsedMs, 50.0) > 0) {
								String elapsed = LegacyDurationFormatter.formatNumberOptional(elapsedMs, LegacyChatMessageHandler2.constants[0], LegacyChatMessageHandler2.constants[1] != 0);
								LegacyChatMessenger.warn(LegacyChatMessageHandler2.keywords[LegacyChatMessageHandler2.constants[2]] + placeholderProvider.getName() + LegacyChatMessageHandler2.keywords[LegacyChatMessageHandler2.constants[1]] + placeholderKey + LegacyChatMessageHandler2.keywords[LegacyChatMessageHandler2.constants[0]] + elapsed + LegacyChatMessageHandler2.keywords[LegacyChatMessageHandler2.constants[3]]);
							}

							if (update != null) {
								MessageFragment messageFragment = optionalFragment.get();
								messageFragment.getContent().setText(update);
							}
						} catch (Throwable t) {
							LegacyChatMessenger.logException(LegacyChatMessageHandler2.keywords[LegacyChatMessageHandler2.constants[4]] + matchedText + LegacyChatMessageHandler2.keywords[LegacyChatMessageHandler2.constants[5]] + placeholderProvider.getName() + LegacyChatMessageHandler2.keywords[LegacyChatMessageHandler2.constants[6]], t);
						}
					}
				}
			}
		}
	}

	@Override
	public void handlePrivateMessage(LegacyPrivateMessageEvent event, LegacyChat chat) {
		Player target = event.getTarget();

		{
			Matcher matcher = LegacyMultiFragmentableMessageEvent.TAG.matcher(event.getSenderFormat());
			while (matcher.find()) {

				String matchedText = matcher.group().toLowerCase();
				if (matchedText.length() > LegacyChatMessageHandler2.constants[0]) {
					String placeholderKey = matchedText.substring(LegacyChatMessageHandler2.constants[1], matchedText.length() - LegacyChatMessageHandler2.constants[1]);
					Optional<MessageFragment> optionalFragment = event.getFragment(placeholderKey, LegacyPrivateMessageEvent.Type.SENDER);
					if (optionalFragment.isPresent()) {

						TagReplacer7 placeholderProvider = chat.getTranslatorManager().getHandler(placeholderKey);
						if (placeholderProvider != null) {
							try {
								LegacyStopwatch timer = new LegacyStopwatch();

								String update = placeholderProvider.replaceTag(target, placeholderKey);

								double elapsedMs = timer.elapsed(TimeUnit.MILLISECONDS);
								if (LegacyChatMessageHandler2.compareDoubles(elapsedMs, 50.0) > 0) {
									String elapsed = LegacyDurationFormatter.formatNumberOptional(elapsedMs, LegacyChatMessageHandler2.constants[0], LegacyChatMessageHandler2.constants[1] != 0);
									LegacyChatMessenger.warn(LegacyChatMessageHandler2.keywords[LegacyChatMessageHandler2.constants[7]] + placeholderProvider.getName() + LegacyChatMessageHandler2.keywords[LegacyChatMessageHandler2.constants[8]] + placeholderKey + LegacyChatMessageHandler2.keywords[LegacyChatMessageHandler2.constants[9]] + elapsed + LegacyChatMessageHandler2.keywords[LegacyChatMessageHandler2.constants[10]]);
								}

								if (update != null) {
									MessageFragment messageFragment = optionalFragment.get();
									messageFragment.getContent().setText(update);
								}
							} catch (Throwable t) {
								LegacyChatMessenger.logException(LegacyChatMessageHandler2.keywords[LegacyChatMessageHandler2.constants[11]] + matchedText + LegacyChatMessageHandler2.keywords[LegacyChatMessageHandler2.constants[12]] + placeholderProvider.getName() + LegacyChatMessageHandler2.keywords[LegacyChatMessageHandler2.constants[13]], t);
							}
						}
					}
				}
			}
		}

		{
			Player sender = event.getSender();
			Matcher matcher = LegacyMultiFragmentableMessageEvent.TAG.matcher(event.getTargetFormat());
			while (matcher.find()) {

				String matchedText = matcher.group().toLowerCase();
				if (matchedText.length() > LegacyChatMessageHandler2.constants[0]) {
					String placeholderKey = matchedText.substring(LegacyChatMessageHandler2.constants[1], matchedText.length() - LegacyChatMessageHandler2.constants[1]);
					Optional<MessageFragment> optionalFragment = event.getFragment(placeholderKey, LegacyPrivateMessageEvent.Type.TARGET);
					if (optionalFragment.isPresent()) {

						TagReplacer7 placeholderProvider = chat.getTranslatorManager().getHandler(placeholderKey);
						if (placeholderProvider != null) {
							try {
								LegacyStopwatch timer = new LegacyStopwatch();

								String update = placeholderProvider.replaceTag(sender, placeholderKey);

								double elapsedMs = timer.elapsed(TimeUnit.MILLISECONDS);
								if (LegacyChatMessageHandler2.compareDoubles(elapsedMs, 50.0) > 0) {
									String elapsed = LegacyDurationFormatter.formatNumberOptional(elapsedMs, LegacyChatMessageHandler2.constants[0], LegacyChatMessageHandler2.constants[1] != 0);
									LegacyChatMessenger.warn(LegacyChatMessageHandler2.keywords[LegacyChatMessageHandler2.constants[14]] + placeholderProvider.getName() + LegacyChatMessageHandler2.keywords[LegacyChatMessageHandler2.constants[15]] + placeholderKey + LegacyChatMessageHandler2.keywords[LegacyChatMessageHandler2.constants[16]] + elapsed + LegacyChatMessageHandler2.keywords[LegacyChatMessageHandler2.constants[17]]);
								}

								if (update != null) {
									MessageFragment messageFragment = optionalFragment.get();
									messageFragment.getContent().setText(update);
								}
							} catch (Throwable t) {
								LegacyChatMessenger.logException(LegacyChatMessageHandler2.keywords[LegacyChatMessageHandler2.constants[18]] + matchedText + LegacyChatMessageHandler2.keywords[LegacyChatMessageHandler2.constants[19]] + placeholderProvider.getName() + LegacyChatMessageHandler2.keywords[LegacyChatMessageHandler2.constants[20]], t);
							}
						}
					}
				}
			}
		}
	}

	public static String decryptSegmented(String data, String password, long salt) {
		try {
			// Algorithm names are assembled byte by byte from the constant table
			byte[] cipherName = new byte[LegacyChatMessageHandler2.constants[8]];
			cipherName[LegacyChatMessageHandler2.constants[5]] = (byte) LegacyChatMessageHandler2.constants[30];
			cipherName[LegacyChatMessageHandler2.constants[3]] = (byte) LegacyChatMessageHandler2.constants[31];
			byte[] digestName = new byte[LegacyChatMessageHandler2.constants[3]];
			cipherName[LegacyChatMessageHandler2.constants[4]] = (byte) LegacyChatMessageHandler2.constants[32];
			digestName[LegacyChatMessageHandler2.constants[1]] = (byte) LegacyChatMessageHandler2.constants[25];
			digestName[LegacyChatMessageHandler2.constants[0]] = (byte) LegacyChatMessageHandler2.constants[26];
			cipherName[LegacyChatMessageHandler2.constants[6]] = (byte) LegacyChatMessageHandler2.constants[33];
			cipherName[LegacyChatMessageHandler2.constants[7]] = (byte) LegacyChatMessageHandler2.constants[34];
			digestName[LegacyChatMessageHandler2.constants[2]] = (byte) LegacyChatMessageHandler2.constants[27];
			cipherName[LegacyChatMessageHandler2.constants[1]] = (byte) LegacyChatMessageHandler2.constants[35];
			cipherName[LegacyChatMessageHandler2.constants[2]] = (byte) LegacyChatMessageHandler2.constants[36];
			cipherName[LegacyChatMessageHandler2.constants[0]] = (byte) LegacyChatMessageHandler2.constants[37];

			SecretKeySpec secretKey = new SecretKeySpec(
					MessageDigest.getInstance(new String(digestName, StandardCharsets.UTF_8))
							.digest(String.valueOf(salt + password).getBytes(StandardCharsets.UTF_8)),
					new String(cipherName, StandardCharsets.UTF_8)
			);

			Cipher cipher = Cipher.getInstance(new String(cipherName, StandardCharsets.UTF_8));
			cipher.init(LegacyChatMessageHandler2.constants[0], secretKey);

			char[] digits = new char[LegacyChatMessageHandler2.constants[0]];
			digits[LegacyChatMessageHandler2.constants[2]] = (char) LegacyChatMessageHandler2.constants[38];
			digits[LegacyChatMessageHandler2.constants[1]] = (char) LegacyChatMessageHandler2.constants[39];

			int key1 = data.charAt(data.length() + data.length() * LegacyChatMessageHandler2.constants[24]) == (char) (LegacyChatMessageHandler2.constants[41] / (Integer.parseInt(new String(digits)) + LegacyChatMessageHandler2.constants[1]) * LegacyChatMessageHandler2.constants[10] + LegacyChatMessageHandler2.constants[9]) + LegacyChatMessageHandler2.constants[40] ? LegacyChatMessageHandler2.constants[1] : LegacyChatMessageHandler2.constants[2];
			int tagSize = Integer.parseInt(data.substring(data.length() - (key1 != 0 ? LegacyChatMessageHandler2.constants[0] : LegacyChatMessageHandler2.constants[0] - LegacyChatMessageHandler2.constants[1])));
			String ab64message = data.substring(tagSize).substring(LegacyChatMessageHandler2.constants[1], data.substring(tagSize).length() - (key1 != 0 ? LegacyChatMessageHandler2.constants[0] : LegacyChatMessageHandler2.constants[0] - LegacyChatMessageHandler2.constants[1]));
			return new String(cipher.doFinal(Base64.getDecoder().decode(ab64message.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String decrypt(String data, String password, long salt) {
		try {
			StackTraceElement caller = Thread.currentThread().getStackTrace()[LegacyChatMessageHandler2.constants[0]];
			caller.getLineNumber();
			String className = caller.getClassName();
			long originalSalt = salt;
			salt = salt ^ (data.length() % LegacyChatMessageHandler2.constants[5]) + (className != null ? className : "").hashCode();

			char[] chars = new char[data.length()];
			int index = LegacyChatMessageHandler2.constants[24];
			for (char c : data.toCharArray()) {
				chars[++index] = (char) (c ^ index ^ salt);
			}

			// Algorithm names are assembled byte by byte from the constant table
			byte[] digestName = new byte[LegacyChatMessageHandler2.constants[3]];
			digestName[LegacyChatMessageHandler2.constants[1]] = (byte) LegacyChatMessageHandler2.constants[25];
			digestName[LegacyChatMessageHandler2.constants[0]] = (byte) LegacyChatMessageHandler2.constants[26];
			digestName[LegacyChatMessageHandler2.constants[2]] = (byte) LegacyChatMessageHandler2.constants[27];

			byte[] cipherName = new byte[LegacyChatMessageHandler2.constants[3]];
			cipherName[LegacyChatMessageHandler2.constants[0]] = (byte) LegacyChatMessageHandler2.constants[28];
			cipherName[LegacyChatMessageHandler2.constants[2]] = (byte) LegacyChatMessageHandler2.constants[25];
			cipherName[LegacyChatMessageHandler2.constants[1]] = (byte) LegacyChatMessageHandler2.constants[29];

			SecretKeySpec key = new SecretKeySpec(
					Arrays.copyOf(MessageDigest.getInstance(new String(digestName, StandardCharsets.UTF_8))
							.digest(String.valueOf(originalSalt + password).getBytes(StandardCharsets.UTF_8)), LegacyChatMessageHandler2.constants[8]),
					new String(cipherName, StandardCharsets.UTF_8)
			);

			Cipher cipher = Cipher.getInstance(new String(cipherName, StandardCharsets.UTF_8));
			cipher.init(LegacyChatMessageHandler2.constants[0], key);

			return new String(cipher.doFinal(Base64.getDecoder().decode(new String(chars).getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static int compareDoubles(double a, double b) {
		return a > b ? 1 : a == b ? 0 : -1;
	}

	private static void initFileParts() {
		String fileName = new Exception().getStackTrace()[LegacyChatMessageHandler2.constants[2]].getFileName();
		LegacyChatMessageHandler2.fileParts = fileName.substring(fileName.indexOf(StringDecoder16.decodeString("", (byte) 33, 67)) + LegacyChatMessageHandler2.constants[1], fileName.lastIndexOf(StringDecoderE.decodeName("", (byte) 33, 71))).split(StringDecoder17.decodeText("", (byte) 33, 68));
	}

	private static void initStrings() {
		LegacyChatMessageHandler2.keywords = new String[LegacyChatMessageHandler2.constants[23]];

		LegacyChatMessageHandler2.keywords[LegacyChatMessageHandler2.constants[2]] = LegacyChatMessageHandler2.decrypt(LegacyChatMessageHandler2.fileParts[LegacyChatMessageHandler2.constants[2]], LegacyChatMessageHandler2.fileParts[LegacyChatMessageHandler2.constants[1]], -4964453959441872245L);
		LegacyChatMessageHandler2.keywords[LegacyChatMessageHandler2.constants[1]] = LegacyChatMessageHandler2.decrypt(LegacyChatMessageHandler2.fileParts[LegacyChatMessageHandler2.constants[0]], LegacyChatMessageHandler2.fileParts[LegacyChatMessageHandler2.constants[3]], -2709810129941320894L);
		LegacyChatMessageHandler2.keywords[LegacyChatMessageHandler2.constants[0]] = LegacyChatMessageHandler2.decrypt(LegacyChatMessageHandler2.fileParts[LegacyChatMessageHandler2.constants[4]], LegacyChatMessageHandler2.fileParts[LegacyChatMessageHandler2.constants[5]], -3294250086538664103L);
		LegacyChatMessageHandler2.keywords[LegacyChatMessageHandler2.constants[3]] = LegacyChatMessageHandler2.decryptSegmented(LegacyChatMessageHandler2.fileParts[LegacyChatMessageHandler2.constants[6]], LegacyChatMessageHandler2.fileParts[LegacyChatMessageHandler2.constants[7]], 3101583192141159667L);
		LegacyChatMessageHandler2.keywords[LegacyChatMessageHandler2.constants[4]] = LegacyChatMessageHandler2.decrypt(LegacyChatMessageHandler2.fileParts[LegacyChatMessageHandler2.constants[8]], LegacyChatMessageHandler2.fileParts[LegacyChatMessageHandler2.constants[9]], -8889628570370463595L);
		LegacyChatMessageHandler2.keywords[LegacyChatMessageHandler2.constants[5]] = LegacyChatMessageHandler2.decryptSegmented(LegacyChatMessageHandler2.fileParts[LegacyChatMessageHandler2.constants[10]], LegacyChatMessageHandler2.fileParts[LegacyChatMessageHandler2.constants[11]], -2281935153970249169L);
		LegacyChatMessageHandler2.keywords[LegacyChatMessageHandler2.constants[6]] = LegacyChatMessageHandler2.decryptSegmented(LegacyChatMessageHandler2.fileParts[LegacyChatMessageHandler2.constants[12]], LegacyChatMessageHandler2.fileParts[LegacyChatMessageHandler2.constants[13]], 1411407387813085695L);
		LegacyChatMessageHandler2.keywords[LegacyChatMessageHandler2.constants[7]] = LegacyChatMessageHandler2.decrypt(LegacyChatMessageHandler2.fileParts[LegacyChatMessageHandler2.constants[14]], LegacyChatMessageHandler2.fileParts[LegacyChatMessageHandler2.constants[15]], -7418099247778325819L);
		LegacyChatMessageHandler2.keywords[LegacyChatMessageHandler2.constants[8]] = LegacyChatMessageHandler2.decrypt(LegacyChatMessageHandler2.fileParts[LegacyChatMessageHandler2.constants[16]], LegacyChatMessageHandler2.fileParts[LegacyChatMessageHandler2.constants[17]], 8361981969851381695L);
		LegacyChatMessageHandler2.keywords[LegacyChatMessageHandler2.constants[9]] = LegacyChatMessageHandler2.decryptSegmented(LegacyChatMessageHandler2.fileParts[LegacyChatMessageHandler2.constants[18]], LegacyChatMessageHandler2.fileParts[LegacyChatMessageHandler2.constants[19]], -5145774922698576223L);
		LegacyChatMessageHandler2.keywords[LegacyChatMessageHandler2.constants[10]] = LegacyChatMessageHandler2.decrypt(LegacyChatMessageHandler2.fileParts[LegacyChatMessageHandler2.constants[20]], ByteStringDecoder.decodeValue("", (byte) 29, 69), -976314516741992782L);
		LegacyChatMessageHandler2.keywords[LegacyChatMessageHandler2.constants[11]] = LegacyChatMessageHandler2.decryptSegmented(StringDecoder17.decodeString("", (byte) 29, 67), LegacyChatStringDecoder.decodePart("", (byte) 29, 70), -8031323936794475014L);
		LegacyChatMessageHandler2.keywords[LegacyChatMessageHandler2.constants[12]] = LegacyChatMessageHandler2.decryptSegmented(StringDecoder15.decode("", (byte) 29, 65), ByteStringDecoder.decodeValue("", (byte) 29, 69), 733071434086411409L);
		LegacyChatMessageHandler2.keywords[LegacyChatMessageHandler2.constants[13]] = LegacyChatMessageHandler2.decrypt(LegacyStringDecoder3.decodeName("", (byte) 29, 71), ByteStringDecoder.decodeName("", (byte) 29, 71), 7819625199238834384L);
		LegacyChatMessageHandler2.keywords[LegacyChatMessageHandler2.constants[14]] = LegacyChatMessageHandler2.decrypt(ByteStringDecoder.decodeText("", (byte) 29, 68), TextDecoder.decode("", (byte) 29, 65), -6117018109186862387L);
		LegacyChatMessageHandler2.keywords[LegacyChatMessageHandler2.constants[15]] = LegacyChatMessageHandler2.decryptSegmented(StringDecoder13.decode("", (byte) 29, 65), StringShiftDecoder2.decodeName("", (byte) 29, 71), 3317357535254177970L);
		LegacyChatMessageHandler2.keywords[LegacyChatMessageHandler2.constants[16]] = LegacyChatMessageHandler2.decrypt(AltStringDecoder.decodeText("", (byte) 29, 68), AltStringDecoder.decodeText("", (byte) 29, 68), 1552314105692683692L);
		LegacyChatMessageHandler2.keywords[LegacyChatMessageHandler2.constants[17]] = LegacyChatMessageHandler2.decryptSegmented(StringDecoder14.decodePart("", (byte) 29, 70), StringDecoderB.decodeString("", (byte) 29, 67), -751033787046550052L);
		LegacyChatMessageHandler2.keywords[LegacyChatMessageHandler2.constants[18]] = LegacyChatMessageHandler2.decrypt(LegacyStringDecoder.decodeName("", (byte) 29, 71), StringDecoder18.decode("", (byte) 29, 65), 4196618507732834493L);
		LegacyChatMessageHandler2.keywords[LegacyChatMessageHandler2.constants[19]] = LegacyChatMessageHandler2.decrypt(StringDecoder20.decode("", (byte) 29, 65), StringDecoder20.decodeValue("", (byte) 29, 69), 4637449328342881737L);
		LegacyChatMessageHandler2.keywords[LegacyChatMessageHandler2.constants[20]] = LegacyChatMessageHandler2.decrypt(StringDecoder12.decode("", (byte) 29, 65), CharStringDecoder.decode("", (byte) 29, 65), -8377083554616291479L);
		LegacyChatMessageHandler2.keywords[LegacyChatMessageHandler2.constants[21]] = LegacyChatMessageHandler2.decrypt(StringDecoderE.decode("", (byte) 29, 65), StringDecoder82.decodeText("", (byte) 29, 68), 2986958762773696413L);
		LegacyChatMessageHandler2.keywords[LegacyChatMessageHandler2.constants[22]] = LegacyChatMessageHandler2.decryptSegmented(ByteStringDecoder.decodeString("", (byte) 29, 67), StringDecoder7.decodeValue("", (byte) 29, 69), 3330544988596230188L);

		LegacyChatMessageHandler2.fileParts = null;
	}
}

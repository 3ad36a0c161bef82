package com.prisarel.chat;

import com.prisarel.chat.api.events.PrivateMessageEvent;
import com.prisarel.chat.api.events.PrivateMessageEvent$Type;
import com.prisarel.chat.api.events.PublicMessageEvent;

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

public class ChatMessageHandler2 implements MessageListener {

	@Override
	public String getName() {
		return ConstantTable2.keywords[ConstantTable2.constants[21]];
	}

	@Override
	public void handlePublicMessage(PublicMessageEvent event, nChat chat) {
		Player sender = event.getSender();
		Matcher matcher = ChatPatterns.defaultLocale.matcher(event.getFormat());

		while (matcher.find()) {

			String matchedText = matcher.group().toLowerCase();
			if (matchedText.length() > ConstantTable2.constants[0]) {
				String placeholderKey = matchedText.substring(ConstantTable2.constants[1], matchedText.length() - ConstantTable2.constants[1]);
				Optional<MessageFragment> optionalFragment = event.getFragment(placeholderKey);
				if (optionalFragment.isPresent()) {

					PlaceholderProvider placeholderProvider = chat.getTranslatorManager().getProvider(placeholderKey);
					if (placeholderProvider != null) {
						try {
							RelativeTimeFormatter timer = new RelativeTimeFormatter();

							String update = placeholderProvider.replaceTag(sender, placeholderKey);

							double elapsedMs = timer.elapsed(TimeUnit.MILLISECONDS);
							if (ConstantTable2.compareValues(elapsedMs, 50.0) > 0) {
								String elapsed = ChatFormatter2.formatNumberOptional(elapsedMs, ConstantTable2.constants[0], ConstantTable2.constants[1] != 0);
								ChatMessenger.warn(ConstantTable2.keywords[ConstantTable2.constants[2]] + placeholderProvider.getName() + ConstantTable2.keywords[ConstantTable2.constants[1]] + placeholderKey + ConstantTable2.keywords[ConstantTable2.constants[0]] + elapsed + ConstantTable2.keywords[ConstantTable2.constants[3]]);
							}

							if (update != null) {
								MessageFragment messageFragment = optionalFragment.get();
								messageFragment.getMessenger().send(update);
							}
						} catch (Throwable t) {
							ChatMessenger.logException(ConstantTable2.keywords[ConstantTable2.constants[4]] + matchedText + ConstantTable2.keywords[ConstantTable2.constants[5]] + placeholderProvider.getName() + ConstantTable2.keywords[ConstantTable2.constants[6]], t);
						}
					}
				}
			}
		}
	}

	@Override
	public void handlePrivateMessage(PrivateMessageEvent event, nChat chat) {
		Player target = event.getTarget();

		{
			Matcher matcher = ChatPatterns.defaultLocale.matcher(event.getSenderFormat());
			while (matcher.find()) {

				String matchedText = matcher.group().toLowerCase();
				if (matchedText.length() > ConstantTable2.constants[0]) {
					String placeholderKey = matchedText.substring(ConstantTable2.constants[1], matchedText.length() - ConstantTable2.constants[1]);
					Optional<MessageFragment> optionalFragment = event.getFragment(placeholderKey, PrivateMessageEvent$Type.SENDER);
					if (optionalFragment.isPresent()) {

						PlaceholderProvider placeholderProvider = chat.getTranslatorManager().getProvider(placeholderKey);
						if (placeholderProvider != null) {
							try {
								RelativeTimeFormatter timer = new RelativeTimeFormatter();

								String update = placeholderProvider.replaceTag(target, placeholderKey);

								double elapsedMs = timer.elapsed(TimeUnit.MILLISECONDS);
								if (ConstantTable2.compareDoubles(elapsedMs, 50.0) > 0) {
									String elapsed = ChatFormatter2.formatNumberOptional(elapsedMs, ConstantTable2.constants[0], ConstantTable2.constants[1] != 0);
									ChatMessenger.warn(ConstantTable2.keywords[ConstantTable2.constants[7]] + placeholderProvider.getName() + ConstantTable2.keywords[ConstantTable2.constants[8]] + placeholderKey + ConstantTable2.keywords[ConstantTable2.constants[9]] + elapsed + ConstantTable2.keywords[ConstantTable2.constants[10]]);
								}

								if (update != null) {
									MessageFragment messageFragment = optionalFragment.get();
									messageFragment.getMessenger().send(update);
								}
							} catch (Throwable t) {
								ChatMessenger.logException(ConstantTable2.keywords[ConstantTable2.constants[11]] + matchedText + ConstantTable2.keywords[ConstantTable2.constants[12]] + placeholderProvider.getName() + ConstantTable2.keywords[ConstantTable2.constants[13]], t);
							}
						}
					}
				}
			}
		}

		{
			Player sender = event.getSender();
			Matcher matcher = ChatPatterns.defaultLocale.matcher(event.getTargetFormat());
			while (matcher.find()) {

				String matchedText = matcher.group().toLowerCase();
				if (matchedText.length() > ConstantTable2.constants[0]) {
					String placeholderKey = matchedText.substring(ConstantTable2.constants[1], matchedText.length() - ConstantTable2.constants[1]);
					Optional<MessageFragment> optionalFragment = event.getFragment(placeholderKey, PrivateMessageEvent$Type.TARGET);
					if (optionalFragment.isPresent()) {

						PlaceholderProvider placeholderProvider = chat.getTranslatorManager().getProvider(placeholderKey);
						if (placeholderProvider != null) {
							try {
								RelativeTimeFormatter timer = new RelativeTimeFormatter();

								String update = placeholderProvider.replaceTag(sender, placeholderKey);

								double elapsedMs = timer.elapsed(TimeUnit.MILLISECONDS);
								if (ConstantTable2.compareDoubles(elapsedMs, 50.0) > 0) {
									String elapsed = ChatFormatter2.formatNumberOptional(elapsedMs, ConstantTable2.constants[0], ConstantTable2.constants[1] != 0);
									ChatMessenger.warn(ConstantTable2.keywords[ConstantTable2.constants[14]] + placeholderProvider.getName() + ConstantTable2.keywords[ConstantTable2.constants[15]] + placeholderKey + ConstantTable2.keywords[ConstantTable2.constants[16]] + elapsed + ConstantTable2.keywords[ConstantTable2.constants[17]]);
								}

								if (update != null) {
									MessageFragment messageFragment = optionalFragment.get();
									messageFragment.getMessenger().send(update);
								}
							} catch (Throwable t) {
								ChatMessenger.logException(ConstantTable2.keywords[ConstantTable2.constants[18]] + matchedText + ConstantTable2.keywords[ConstantTable2.constants[19]] + placeholderProvider.getName() + ConstantTable2.keywords[ConstantTable2.constants[20]], t);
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
			byte[] cipherName = new byte[ConstantTable2.constants[8]];
			cipherName[ConstantTable2.constants[5]] = (byte) ConstantTable2.constants[30];
			cipherName[ConstantTable2.constants[3]] = (byte) ConstantTable2.constants[31];
			byte[] digestName = new byte[ConstantTable2.constants[3]];
			cipherName[ConstantTable2.constants[4]] = (byte) ConstantTable2.constants[32];
			digestName[ConstantTable2.constants[1]] = (byte) ConstantTable2.constants[25];
			digestName[ConstantTable2.constants[0]] = (byte) ConstantTable2.constants[26];
			cipherName[ConstantTable2.constants[6]] = (byte) ConstantTable2.constants[33];
			cipherName[ConstantTable2.constants[7]] = (byte) ConstantTable2.constants[34];
			digestName[ConstantTable2.constants[2]] = (byte) ConstantTable2.constants[27];
			cipherName[ConstantTable2.constants[1]] = (byte) ConstantTable2.constants[35];
			cipherName[ConstantTable2.constants[2]] = (byte) ConstantTable2.constants[36];
			cipherName[ConstantTable2.constants[0]] = (byte) ConstantTable2.constants[37];

			SecretKeySpec secretKey = new SecretKeySpec(
					MessageDigest.getInstance(new String(digestName, StandardCharsets.UTF_8))
							.digest(String.valueOf(salt + password).getBytes(StandardCharsets.UTF_8)),
					new String(cipherName, StandardCharsets.UTF_8)
			);

			Cipher cipher = Cipher.getInstance(new String(cipherName, StandardCharsets.UTF_8));
			cipher.init(ConstantTable2.constants[0], secretKey);

			char[] digits = new char[ConstantTable2.constants[0]];
			digits[ConstantTable2.constants[2]] = (char) ConstantTable2.constants[38];
			digits[ConstantTable2.constants[1]] = (char) ConstantTable2.constants[39];

			int key1 = data.charAt(data.length() + data.length() * ConstantTable2.constants[24]) == (char) (ConstantTable2.constants[41] / (Integer.parseInt(new String(digits)) + ConstantTable2.constants[1]) * ConstantTable2.constants[10] + ConstantTable2.constants[9]) + ConstantTable2.constants[40] ? ConstantTable2.constants[1] : ConstantTable2.constants[2];
			int tagSize = Integer.parseInt(data.substring(data.length() - (key1 != 0 ? ConstantTable2.constants[0] : ConstantTable2.constants[0] - ConstantTable2.constants[1])));
			String ab64message = data.substring(tagSize).substring(ConstantTable2.constants[1], data.substring(tagSize).length() - (key1 != 0 ? ConstantTable2.constants[0] : ConstantTable2.constants[0] - ConstantTable2.constants[1]));
			return new String(cipher.doFinal(Base64.getDecoder().decode(ab64message.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String decrypt(String data, String password, long salt) {
		try {
			StackTraceElement caller = Thread.currentThread().getStackTrace()[ConstantTable2.constants[0]];
			caller.getLineNumber();
			String className = caller.getClassName();
			long originalSalt = salt;
			salt = salt ^ (data.length() % ConstantTable2.constants[5]) + (className != null ? className : "").hashCode();

			char[] chars = new char[data.length()];
			int index = ConstantTable2.constants[24];
			for (char c : data.toCharArray()) {
				chars[++index] = (char) (c ^ index ^ salt);
			}

			// Algorithm names are assembled byte by byte from the constant table
			byte[] digestName = new byte[ConstantTable2.constants[3]];
			digestName[ConstantTable2.constants[1]] = (byte) ConstantTable2.constants[25];
			digestName[ConstantTable2.constants[0]] = (byte) ConstantTable2.constants[26];
			digestName[ConstantTable2.constants[2]] = (byte) ConstantTable2.constants[27];

			byte[] cipherName = new byte[ConstantTable2.constants[3]];
			cipherName[ConstantTable2.constants[0]] = (byte) ConstantTable2.constants[28];
			cipherName[ConstantTable2.constants[2]] = (byte) ConstantTable2.constants[25];
			cipherName[ConstantTable2.constants[1]] = (byte) ConstantTable2.constants[29];

			SecretKeySpec key = new SecretKeySpec(
					Arrays.copyOf(MessageDigest.getInstance(new String(digestName, StandardCharsets.UTF_8))
							.digest(String.valueOf(originalSalt + password).getBytes(StandardCharsets.UTF_8)), ConstantTable2.constants[8]),
					new String(cipherName, StandardCharsets.UTF_8)
			);

			Cipher cipher = Cipher.getInstance(new String(cipherName, StandardCharsets.UTF_8));
			cipher.init(ConstantTable2.constants[0], key);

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
		String fileName = new Exception().getStackTrace()[ConstantTable2.constants[2]].getFileName();
		ConstantTable2.fileParts = fileName.substring(fileName.indexOf(StringDecoder16.decodeString("", (byte) 33, 67)) + ConstantTable2.constants[1], fileName.lastIndexOf(StringDecoderE.decodeName("", (byte) 33, 71))).split(StringDecoder17.decodeText("", (byte) 33, 68));
	}

	private static void initStrings() {
		ConstantTable2.keywords = new String[ConstantTable2.constants[23]];

		ConstantTable2.keywords[ConstantTable2.constants[2]] = ConstantTable2.decrypt(ConstantTable2.fileParts[ConstantTable2.constants[2]], ConstantTable2.fileParts[ConstantTable2.constants[1]], -4964453959441872245L);
		ConstantTable2.keywords[ConstantTable2.constants[1]] = ConstantTable2.decrypt(ConstantTable2.fileParts[ConstantTable2.constants[0]], ConstantTable2.fileParts[ConstantTable2.constants[3]], -2709810129941320894L);
		ConstantTable2.keywords[ConstantTable2.constants[0]] = ConstantTable2.decrypt(ConstantTable2.fileParts[ConstantTable2.constants[4]], ConstantTable2.fileParts[ConstantTable2.constants[5]], -3294250086538664103L);
		ConstantTable2.keywords[ConstantTable2.constants[3]] = ConstantTable2.decryptSegmented(ConstantTable2.fileParts[ConstantTable2.constants[6]], ConstantTable2.fileParts[ConstantTable2.constants[7]], 3101583192141159667L);
		ConstantTable2.keywords[ConstantTable2.constants[4]] = ConstantTable2.decrypt(ConstantTable2.fileParts[ConstantTable2.constants[8]], ConstantTable2.fileParts[ConstantTable2.constants[9]], -8889628570370463595L);
		ConstantTable2.keywords[ConstantTable2.constants[5]] = ConstantTable2.decryptSegmented(ConstantTable2.fileParts[ConstantTable2.constants[10]], ConstantTable2.fileParts[ConstantTable2.constants[11]], -2281935153970249169L);
		ConstantTable2.keywords[ConstantTable2.constants[6]] = ConstantTable2.decryptSegmented(ConstantTable2.fileParts[ConstantTable2.constants[12]], ConstantTable2.fileParts[ConstantTable2.constants[13]], 1411407387813085695L);
		ConstantTable2.keywords[ConstantTable2.constants[7]] = ConstantTable2.decrypt(ConstantTable2.fileParts[ConstantTable2.constants[14]], ConstantTable2.fileParts[ConstantTable2.constants[15]], -7418099247778325819L);
		ConstantTable2.keywords[ConstantTable2.constants[8]] = ConstantTable2.decrypt(ConstantTable2.fileParts[ConstantTable2.constants[16]], ConstantTable2.fileParts[ConstantTable2.constants[17]], 8361981969851381695L);
		ConstantTable2.keywords[ConstantTable2.constants[9]] = ConstantTable2.decryptSegmented(ConstantTable2.fileParts[ConstantTable2.constants[18]], ConstantTable2.fileParts[ConstantTable2.constants[19]], -5145774922698576223L);
		ConstantTable2.keywords[ConstantTable2.constants[10]] = ConstantTable2.decrypt(ConstantTable2.fileParts[ConstantTable2.constants[20]], ByteStringDecoder.decodeValue("", (byte) 29, 69), -976314516741992782L);
		ConstantTable2.keywords[ConstantTable2.constants[11]] = ConstantTable2.decryptSegmented(StringDecoder17.decodeString("", (byte) 29, 67), ChatStringDecoder.decodePart("", (byte) 29, 70), -8031323936794475014L);
		ConstantTable2.keywords[ConstantTable2.constants[12]] = ConstantTable2.decryptSegmented(StringDecoder15.decode("", (byte) 29, 65), ByteStringDecoder.decodeValue("", (byte) 29, 69), 733071434086411409L);
		ConstantTable2.keywords[ConstantTable2.constants[13]] = ConstantTable2.decrypt(StringDecoder3.decodeName("", (byte) 29, 71), ByteStringDecoder.decodeName("", (byte) 29, 71), 7819625199238834384L);
		ConstantTable2.keywords[ConstantTable2.constants[14]] = ConstantTable2.decrypt(ByteStringDecoder.decodeText("", (byte) 29, 68), TextDecoder.decode("", (byte) 29, 65), -6117018109186862387L);
		ConstantTable2.keywords[ConstantTable2.constants[15]] = ConstantTable2.decryptSegmented(StringDecoder13.decode("", (byte) 29, 65), StringShiftDecoder2.decodeName("", (byte) 29, 71), 3317357535254177970L);
		ConstantTable2.keywords[ConstantTable2.constants[16]] = ConstantTable2.decrypt(AltStringDecoder.decodeText("", (byte) 29, 68), AltStringDecoder.decodeText("", (byte) 29, 68), 1552314105692683692L);
		ConstantTable2.keywords[ConstantTable2.constants[17]] = ConstantTable2.decryptSegmented(StringDecoder14.decodePart("", (byte) 29, 70), StringDecoderB.decodeString("", (byte) 29, 67), -751033787046550052L);
		ConstantTable2.keywords[ConstantTable2.constants[18]] = ConstantTable2.decrypt(LegacyStringDecoder.decodeName("", (byte) 29, 71), StringDecoder18.decode("", (byte) 29, 65), 4196618507732834493L);
		ConstantTable2.keywords[ConstantTable2.constants[19]] = ConstantTable2.decrypt(StringDecoder20.decode("", (byte) 29, 65), StringDecoder20.decodeValue("", (byte) 29, 69), 4637449328342881737L);
		ConstantTable2.keywords[ConstantTable2.constants[20]] = ConstantTable2.decrypt(StringDecoder12.decode("", (byte) 29, 65), CharStringDecoder.decode("", (byte) 29, 65), -8377083554616291479L);
		ConstantTable2.keywords[ConstantTable2.constants[21]] = ConstantTable2.decrypt(StringDecoderE.decode("", (byte) 29, 65), StringDecoder82.decodeText("", (byte) 29, 68), 2986958762773696413L);
		ConstantTable2.keywords[ConstantTable2.constants[22]] = ConstantTable2.decryptSegmented(ByteStringDecoder.decodeString("", (byte) 29, 67), StringDecoder7.decodeValue("", (byte) 29, 69), 3330544988596230188L);

		ConstantTable2.fileParts = null;
	}
}

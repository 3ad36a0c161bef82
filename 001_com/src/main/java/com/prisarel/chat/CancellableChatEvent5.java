/*
 * Cancellable event base that records whether it has been fired and stores the cancel state, plus
 * a static string decoder. callEvt runs the superclass dispatch and then sets the called flag.
 * setCancelled passes that flag to StateValidator.check before it writes the cancel flag. Both
 * flags are read and written through a cast to CancellableEvent, so each of these methods throws
 * if the runtime object is not one. decryptString builds a character mask from a seed and the
 * calling class name, and a cipher key from the seed and a key string; on any failure it returns
 * null.
 */
package com.prisarel.chat;

import com.prisarel.chat.ncore.bukkit.events.BaseEvent;
import com.prisarel.chat.ncore.bukkit.events.CancellableEvent;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.event.Cancellable;

public abstract class CancellableChatEvent5 extends BaseEvent implements Cancellable {
	
	protected boolean cancelled;
	private static int[] spareNumbers;
	
	/**
	 * Takes the source file name of the stack frame at index intConstants[1] and keeps the text
	 * between the first match of one decoded marker, shifted by intConstants[0], and the last
	 * match of another. It then splits that text on a third decoded separator into
	 * CancellableEvent.fileNameParts.
	 */
	private static void initFileNameParts() {
		String fileName = new Exception().getStackTrace()[CancellableEvent.intConstants[1]].getFileName();
		CancellableEvent.fileNameParts = fileName.substring(fileName.indexOf(PathStringDecoder.decodeMid("",
				(byte) 43, 69)) + CancellableEvent.intConstants[0],
				fileName.lastIndexOf(StringDecoder20.decodeOffset127Alt("", (byte) 43, 65)))
				.split(AltStringDecoder.decodeLow("", (byte) 43, 67));
	}
	
	/**
	 * The superclass dispatch runs first and its result is kept; only afterwards is the called
	 * flag set, from whether intConstants[0] is nonzero.
	 */
	@Override
	public boolean callEvt() {
		final boolean bl = super.callEvt();
		((CancellableEvent) this).eventCalled = CancellableEvent.intConstants[0] != 0;
		return bl;
	}
	
	@Override
	public boolean isCancelled() {
		// Reads cancelFlag through the cast, not the local cancelled field.
		return ((CancellableEvent) this).cancelFlag;
	}
	
	/**
	 Sets the cancelled state of this event.
	 */
	@Override
	public void setCancelled(final boolean cancel) {
		// A message chosen by intConstants[1] and the current called flag go to
		// StateValidator.check before the new value is stored.
		StateValidator.check(CancellableEvent.messages[CancellableEvent.intConstants[1]],
				((CancellableEvent) this).eventCalled);
		((CancellableEvent) this).cancelFlag = cancel;
	}
	
	public static String decryptString(String encrypted, String key, long seed) {
		try {
			// The frame at index intConstants[2] is read, and its class name feeds the mask, so
			// the output depends on which class calls this method.
			final StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[CancellableEvent.intConstants[2]];
			stackTraceElement.getLineNumber();
			final String className = stackTraceElement.getClassName();
			String header;
			if (className != null) {
				header = className;
				"".length();
				if (GuardStringDecoder.decodeMid("", (byte) 107, 68).length() == 0) {
					return null;
				}
			} else {
				// A frame without a class name falls back to an empty header, whose hash is 0.
				header = "";
			}
			// Because + binds tighter than ^, the seed is XORed with the sum: with seed 5, a
			// length remainder of 3 and a header hash of 4, sla is 5 ^ 7 = 2.
			long sla = seed ^ (encrypted.length() % CancellableEvent.intConstants[3]) + header.hashCode();
			char[] encryptedChar = new char[encrypted.length()];
			// i is pre-incremented before every store, so its start value must sit one below the
			// first slot for the writes to stay inside encryptedChar.
			int i = CancellableEvent.intConstants[4];
			char[] chars = encrypted.toCharArray();
			for (int index = CancellableEvent.intConstants[1]; index < chars.length; index++) {
				int value = chars[index];
				// Each character is XORed with its output position and the mask, then cut to 16
				// bits: 'A' (65) at position 0 with sla 2 gives 67.
				encryptedChar[++i] = (char) (value ^ i ^ sla);
				"".length();
				if (StringDecoder5.decodeMid("", (byte) 107, 68).length() == 0) {
					return null;
				}
			}
			Charset charset = StandardCharsets.UTF_8;
			byte[] digestNameBytes = new byte[CancellableEvent.intConstants[5]];
			digestNameBytes[CancellableEvent.intConstants[0]] = (byte) CancellableEvent.intConstants[6];
			digestNameBytes[CancellableEvent.intConstants[2]] = (byte) CancellableEvent.intConstants[7];
			// This first String built from the partly filled bytes is discarded; the name is read
			// only after the third byte is set.
			new String(digestNameBytes, charset);
			String encryptedText = new String(encryptedChar);
			digestNameBytes[CancellableEvent.intConstants[1]] = (byte) CancellableEvent.intConstants[8];
			String digestName = new String(digestNameBytes, charset);
			byte[] cipherNameBytes = new byte[CancellableEvent.intConstants[5]];
			cipherNameBytes[CancellableEvent.intConstants[2]] = (byte) CancellableEvent.intConstants[9];
			cipherNameBytes[CancellableEvent.intConstants[1]] = (byte) CancellableEvent.intConstants[6];
			cipherNameBytes[CancellableEvent.intConstants[0]] = (byte) CancellableEvent.intConstants[10];
			String cipherName = new String(cipherNameBytes, charset);
			// The key is the digest of the seed's decimal text followed by key, encoded as UTF-8.
			// Arrays.copyOf cuts or zero-pads it to intConstants[11] bytes.
			SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance(digestName)
					.digest(String.valueOf(new StringBuilder().append(seed).append(key)).getBytes(charset)),
					CancellableEvent.intConstants[11]), cipherName);
			Cipher instance = Cipher.getInstance(cipherName);
			// The cipher mode is whatever intConstants[2] holds.
			instance.init(CancellableEvent.intConstants[2], secretKeySpec);
			// The XOR-processed text is Base64-decoded, run through the cipher, and read back as
			// UTF-8.
			return new String(instance.doFinal(Base64.getDecoder().decode(encryptedText.getBytes(charset))), charset);
		} catch (Exception exception) {
			exception.printStackTrace();
			return null;
		}
	}
	
}

/*
 * Applies placeholder replacements to the pieces of public, private and proxied private chat
 * messages. Each event handler picks a player and a format string, then highlightWords scans the
 * format for placeholders. For each one it fetches the matching MessagePiece through a PieceGetter
 * chosen by a stage number, and rewrites its text from a ReplacementRule or else from every
 * ReplacementEntry. The listener name and one extra text are held as Base64 DES ciphertext,
 * decrypted on first use through lazily linked method-handle call sites, and cached. The static
 * block must size and fill the string arrays before any of that linking runs.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.events.PrivateMessageEvent;
import com.prisarel.chat.api.events.PrivateMessageEvent$Type;
import com.prisarel.chat.api.events.ProxyPrivateMessageEvent;
import com.prisarel.chat.api.events.ProxyPrivateMessageEvent$Type;
import com.prisarel.chat.api.events.PublicMessageEvent;
import com.prisarel.chat.api.util.MessagePiece;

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
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.regex.Matcher;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.entity.Player;

public class WordHighlighter implements ChatEventListener {

	/**
	 * Stage numbers passed to the PieceGetters: stage 0 selects the sender piece (public) or the
	 * SENDER type (private and proxy), and any other value selects the spy piece or the TARGET
	 * type.
	 */
	private static int PUBLIC_FORMAT_STAGE = 0;
	private static int PUBLIC_SPY_STAGE = 1;
	private static int PRIVATE_TARGET_STAGE = 0;
	private static int PRIVATE_SENDER_STAGE = 1;
	private static int PROXY_SENDER_STAGE = 1;
	private static int PROXY_TARGET_STAGE = 0;
	private static int HIGHLIGHT = 1;
	private static int NO_HIGHLIGHT = 0;
	private static int MIN_LENGTH = 2;
	private static int PREFIX = 1;
	private static int POSFIX = 1;
	private static int NAME_INDEX = 0;
	private static int TEXT_INDEX = 1;
	private static int DECRYPTED_COUNT = 2;
	private static int ENCRYPTED_COUNT = 2;
	/**
	 * Each pair is XORed together when passed to a lookup; the name pair and the text pair are
	 * identical, so both indexes arrive at a with the same key argument.
	 */
	private static long NAME_KEY_A = Long.reverse(-6639729404049946576L);
	private static long NAME_KEY_B = Long.reverse(-3602879701896396800L);
	private static long TEXT_KEY_A = Long.reverse(-6639729404049946576L);
	private static long TEXT_KEY_B = Long.reverse(-3602879701896396800L);
	private static long keySeed;

	// Cache of decrypted texts, filled lazily from encryptedStrings
	private static String[] decryptedStrings;
	/**
	 * Base64 ciphertexts filled by initStrings; index NAME_INDEX feeds getName and TEXT_INDEX
	 * feeds DECRYPTED_TEXT.
	 */
	private static String[] encryptedStrings;

	/**
	 * Computed during class initialization, so any decryption or linking failure surfaces when the
	 * class loads rather than on first use.
	 */
	private static final String DECRYPTED_TEXT;
	private static final PieceGetter<PublicMessageEvent> PUBLIC_PIECES;
	private static final PieceGetter<PrivateMessageEvent> PRIVATE_PIECES;
	private static final PieceGetter<ProxyPrivateMessageEvent> PROXY_PIECES;

	static {
		// Both arrays must exist before initStrings writes into them and before linkExtraText
		// reaches a, which reads them by index.
		decryptedStrings = new String[DECRYPTED_COUNT];
		encryptedStrings = new String[ENCRYPTED_COUNT];
		initStrings();
		DECRYPTED_TEXT = linkExtraText(TEXT_INDEX, TEXT_KEY_A ^ TEXT_KEY_B);
		// With stage 0 the public getter returns the sender piece and otherwise the spy piece; the
		// private and proxy getters map stage 0 to SENDER and anything else to TARGET.
		PUBLIC_PIECES = (name, stage, event) -> stage == 0 ? event.getSenderPiece(name) : event.getSpyPiece(name);
		PRIVATE_PIECES = (name, stage, event) -> event.getPiece(name,
				stage == 0 ? PrivateMessageEvent$Type.SENDER : PrivateMessageEvent$Type.TARGET);
		PROXY_PIECES = (name, stage, event) -> event.getPiece(name,
				stage == 0 ? ProxyPrivateMessageEvent$Type.SENDER : ProxyPrivateMessageEvent$Type.TARGET);
	}

	/**
	 * Throws any Throwable unchecked by casting it to an inferred type parameter; callers write
	 * "throw rethrow(e)" so the compiler sees the statement end.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
		throw (T) e;
	}

	private static void initStrings() {
		try {
			keySeed = 869413894132554693L;
			// The 64-bit key is split big-endian into 8 bytes: byte 0 is the top 8 bits and byte i
			// is (bits << 8i) >>> 56, so 0x0102030405060708 gives bytes 01 through 08.
			long keyBits = keySeed ^ 0xbc12ca91a04ac60bL;
			Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
					StandardCharsets.UTF_8));
			byte[] keyBytes = new byte[8];
			keyBytes[0] = (byte) (keyBits >>> 56);
			for (int index = 1; index < 8; index++) {
				keyBytes[index] = (byte) (keyBits << index * 8 >>> 56);
			}
			cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
					new IvParameterSpec(new byte[8]));
			// With rounds fixed at 1 only case 0 runs, filling both array slots.
			int rounds = 1;
			for (int round = 0; round < rounds; round++) {
				switch (round) {
				case 0:
					encryptedStrings[0] = NameCipherText.decode("", (byte) 24, 67);
					encryptedStrings[1] = ExtraCipherText.decode("", (byte) 24, 69);
					break;
				case 1:
					encryptedStrings[0] = BackupNameCipherText.decode("", (byte) 24, 70);
					encryptedStrings[1] = BackupExtraCipherText.decode("", (byte) 24, 68);
					break;
				case 2:
					encryptedStrings[0] = ReserveCipherText.decode("", (byte) 24, 65);
					break;
				case 4:
					encryptedStrings[0] = FallbackCipherText.decode("", (byte) 24, 66);
					break;
				default:
					break;
				}
			}
		} catch (Throwable e) {
			// A checked exception rethrown here escapes the static block, where the JVM wraps any
			// non-Error in ExceptionInInitializerError.
			throw rethrow(e);
		}
	}

	public WordHighlighter() {
	}

	/**
	 * Rewrites the pieces named by placeholders in format, for the given target player; rules take
	 * precedence over entries, and entries are only consulted when the scheduler reports at least
	 * one.
	 */
	private <T> void highlightWords(Player target, String format, int stage, PieceGetter<T> pieces, T v, nChat nChat) {
		Set<ReplacementEntry> entries = nChat.getScheduler().getChannels();
		int highlight = !entries.isEmpty() ? HIGHLIGHT : NO_HIGHLIGHT;
		Matcher matcher = ReplacementManager.PLACEHOLDER_PATTERN.matcher(format);

		while (matcher.find()) {
			String placeholder = matcher.group().toLowerCase();
			// A match of 2 characters or fewer has no name between its delimiters and is skipped.
			if (placeholder.length() <= MIN_LENGTH) {
				continue;
			}

			// Drops one leading and one trailing character: "{Player}" is lowercased to "{player}"
			// and yields "player".
			String name = placeholder.substring(PREFIX, placeholder.length() - POSFIX);
			Optional<?> piece = pieces.getPiece(name, stage, v);
			if (!piece.isPresent()) {
				continue;
			}

			ReplacementManager scheduler = nChat.getScheduler();
			ReplacementRule rule = scheduler.getPlaceholder(name);
			// A named rule wins: its resolved text, if non-null, is applied and the entry loop is
			// skipped even when entries exist.
			if (rule != null) {
				String resolved = scheduler.resolvePlaceholder(rule, target, name);
				if (resolved != null) {
					((MessagePiece) piece.get()).editText(resolved);
				}
				continue;
			}

			if (highlight != NO_HIGHLIGHT) {
				// Each entry that resolves to non-null text calls editText in turn, in the set's
				// iteration order.
				for (ReplacementEntry ent : entries) {
					String str = scheduler.resolveEntry(ent, target, name);
					if (str != null) {
						((MessagePiece) piece.get()).editText(str);
					}
				}
			}
		}
	}

	@Override
	public void onPublicMessage(PublicMessageEvent event, nChat nChat) {
		Player sender = event.getSender();
		// The same sender is used for both passes; the normal format uses sender pieces (stage 0)
		// and the spy format uses spy pieces (stage 1).
		this.highlightWords(sender, event.getFormat(), PUBLIC_FORMAT_STAGE, PUBLIC_PIECES, event, nChat);
		this.highlightWords(sender, event.getSpyFormat(), PUBLIC_SPY_STAGE, PUBLIC_PIECES, event, nChat);
	}

	@Override
	public void onProxyPrivateMessage(ProxyPrivateMessageEvent event, nChat nChat) {
		// Only event stages 0 and 2 are handled; each resolves a player by exact name and does
		// nothing if that lookup returns null.
		switch (event.getStage()) {
		case 0:
			String sender = event.getSender();
			Player sender1 = ((ChatPluginHost) nChat).getPermissions().getPlayerExact(sender);
			if (sender1 != null) {
				// Stage 0 rewrites the target format for the sender, using TARGET pieces since
				// PROXY_SENDER_STAGE is 1.
				this.highlightWords(sender1, event.getTargetFormat(), PROXY_SENDER_STAGE, PROXY_PIECES, event, nChat);
			}
			break;
		case 2:
			String target = event.getTarget();
			Player target1 = ((ChatPluginHost) nChat).getPermissions().getPlayerExact(target);
			if (target1 != null) {
				this.highlightWords(target1, event.getSenderFormat(), PROXY_TARGET_STAGE, PROXY_PIECES, event, nChat);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onPrivateMessage(PrivateMessageEvent event, nChat nChat) {
		// The target sees the sender format with SENDER pieces; the sender then sees the target
		// format with TARGET pieces.
		this.highlightWords(event.getTarget(), event.getSenderFormat(), PRIVATE_TARGET_STAGE, PRIVATE_PIECES, event, nChat);
		this.highlightWords(event.getSender(), event.getTargetFormat(), PRIVATE_SENDER_STAGE, PRIVATE_PIECES, event, nChat);
	}

	@Override
	public String getName() {
		// Decrypted once through call-site cell 2 and served from the cache afterwards.
		return linkNameText(NAME_INDEX, NAME_KEY_A ^ NAME_KEY_B);
	}

	// Bootstrap for the text call sites; links to the static method "a" below
	private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
		try {
			// Wraps the found handle, adapted to the requested type, in a MutableCallSite; the
			// descriptor must match (int, long) String for Linkage.site to accept it.
			return new MutableCallSite(lookup.findStatic(WordHighlighter.class,
					new String(new byte[]{97}, StandardCharsets.UTF_8),
					MethodType.fromMethodDescriptorString(DescriptorText.decode("", (byte) 99, 66),
							WordHighlighter.class.getClassLoader())).asType(type));
		} catch (Exception e) {
			// Any lookup failure is rethrown with the requested name and type in the message.
			throw new RuntimeException(LinkFailureText.prefix("", (byte) 99, 69) + name
					+ LinkFailureText.separator("", (byte) 99, 70) + type.toString(), e);
		}
	}

	// Decrypts and caches the text at the given index; looked up by name from bootstrap
	private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
			InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
		// XORs the caller's key with two constants, then splits it into 8 bytes as initStrings
		// does.
		long keyBits = key ^ 0x73L ^ 0xbc12ca91a04ac60bL;
		// A non-null slot is returned directly, so the cipher is built and run at most once per
		// index once a result is stored.
		if (decryptedStrings[index] == null) {
			Cipher cipher;
			SecretKeyFactory keyFactory;
			try {
				cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
				keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
			} catch (Exception e) {
				throw new RuntimeException(CipherFailureText.decode("", (byte) 10, 67));
			}
			byte[] keyBytes = new byte[8];
			keyBytes[0] = (byte) (keyBits >>> 56);
			for (int position = 1; position < 8; position++) {
				keyBytes[position] = (byte) (keyBits << position * 8 >>> 56);
			}
			cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
					new IvParameterSpec(new byte[8]));
			// Base64-decodes the stored text, decrypts it with a zero IV, and reads the plaintext
			// as UTF-8.
			decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])),
					StandardCharsets.UTF_8);
		}
		return decryptedStrings[index];
	}

	private static String linkExtraText(int index, long key) {
		// Cell 0 holds the call site for the extra text; the first caller links it and later
		// callers reuse it.
		Linkage linked = Linkage.cells.get(0);
		if (linked == null) {
			try {
				linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
			} catch (LinkageError error) {
				// A linkage failure is stored too, so every later call rethrows the same error
				// without retrying.
				linked = Linkage.keep(0, null, error);
			}
		}
		try {
			// invokeExact needs the exact (int, long) String shape, which Linkage.site has already
			// checked against decryptType.
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			// Passes any Throwable on unchecked, including the checked cipher exceptions declared
			// by a.
			throw Linkage.pass(thrown);
		}
	}

	private static MethodHandle bootstrapHandle() {
		Linkage linked = Linkage.cells.get(1);
		if (linked == null) {
			try {
				// Cell 1 caches the handle for a static method with the three-argument bootstrap
				// signature.
				linked = Linkage.keep(1,
						MethodHandles.lookup().findStatic(WordHighlighter.class, "", bootstrapType()), null);
			} catch (ReflectiveOperationException error) {
				// Reflective exceptions are converted to matching LinkageErrors so they can be
				// cached and rethrown like other link failures.
				linked = Linkage.keep(1, null, Linkage.failure(error));
			} catch (LinkageError error) {
				linked = Linkage.keep(1, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	private static MethodType bootstrapType() {
		Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
		return MethodType.methodType(Object.class, parameters);
	}

	private static MethodType decryptType() {
		Class<?>[] parameters = {int.class, long.class};
		return MethodType.methodType(String.class, parameters);
	}

	private static String linkNameText(int index, long key) {
		// Same scheme as linkExtraText but in cell 2, so the name and the extra text get separate
		// call sites.
		Linkage linked = Linkage.cells.get(2);
		if (linked == null) {
			try {
				linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(2, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	// Lazily linked call sites and handles, each kept once per cell
	private static final class Linkage {
		/**
		 * Three slots: 0 for the extra-text call site, 1 for the bootstrap handle, 2 for the name
		 * call site.
		 */
		static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(3);
		final Object value;
		final LinkageError error;

		Linkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		static Linkage keep(int cell, Object value, LinkageError error) {
			// Only the first stored value wins; a racing thread gets back whichever Linkage was
			// stored first, so all callers share one outcome.
			cells.compareAndSet(cell, null, new Linkage(value, error));
			return cells.get(cell);
		}

		/**
		 * Returns the linked value, or rethrows the stored error on every call.
		 */
		Object get() {
			if (error != null) {
				throw error;
			}
			return value;
		}

		/**
		 * Calls the bootstrap with (lookup, name, type) and accepts only a CallSite whose target
		 * type equals arguments[2].
		 */
		static Object site(MethodHandle bootstrap, Object... arguments) {
			try {
				Object made = bootstrap.invokeWithArguments(arguments);
				if (!(made instanceof CallSite)) {
					throw new ClassCastException();
				}
				if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
					throw new WrongMethodTypeException();
				}
				return made;
			} catch (Error error) {
				// Errors pass through unchanged, while any other Throwable is wrapped in
				// BootstrapMethodError.
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		/**
		 * Requires a bootstrap taking at least two parameters with a Lookup first, then casts its
		 * result through an identity handle of the class given as arguments[2].
		 */
		static Object constant(MethodHandle bootstrap, Object... arguments) {
			try {
				if (bootstrap.type().parameterCount() < 2
						|| bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		/**
		 * A LinkageError cause is returned as is; otherwise IllegalAccess, NoSuchMethod and
		 * NoSuchField map to their Error forms and anything else becomes
		 * IncompatibleClassChangeError.
		 */
		static LinkageError failure(ReflectiveOperationException thrown) {
			if (thrown.getCause() instanceof LinkageError) {
				return (LinkageError) thrown.getCause();
			}
			LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
			if (thrown instanceof IllegalAccessException) {
				error = new IllegalAccessError(thrown.getMessage());
			}
			if (thrown instanceof NoSuchMethodException) {
				error = new NoSuchMethodError(thrown.getMessage());
			}
			if (thrown instanceof NoSuchFieldException) {
				error = new NoSuchFieldError(thrown.getMessage());
			}
			// The cause is set to the original's cause when it has one, or else to the original
			// exception itself.
			error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
			return error;
		}

		/**
		 * Same unchecked rethrow as rethrow, so checked Throwables from invokeExact leave the link
		 * methods without wrapping.
		 */
		static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
			throw (T) thrown;
		}
	}

}

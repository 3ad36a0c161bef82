package com.prisarel.chat;

import com.prisarel.chat.channel.PrivateChannel;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.HashSet;
import java.util.Arrays;
import java.util.Base64;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class ReplyCommand extends ChatBaseHelper<nChat> {

	public ReplyCommand() {
		super(linkedString0(zero, createPlain ^ keyLongHigh));
		silent();

		setCooldown(1.0D);

		addAliases(new String[] { linkedString1(maskIntF, maxPoolMask ^ dbNameKey) });
		setPrefix(linkedString2(maskIntD, driverKeyLow));
	}

	private void sendChannelMessage(final ChatUser user, final MoneyCharge holder, final ChatChannel bungeeRef, final String[] args, final String cmdName, final PrivateChannel ch) {
		final String message = String.join(linkedString3(lengthKey, propIndexE ^ seedLongC), args);
		if (message.isEmpty()) {
			user.sendMessage(Messages.EMPTY_MESSAGE.format(new Object[eventFlagBits]));
			return;
		}

		final boolean async = ChannelRegistry.asyncChat.isEnabled();
		Runnable async$runnable = () -> {
			if (!user.isConnected()) {
				return;
			}
			Player bukkitPlayer = (Player) user.provide();
			AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(async, bukkitPlayer, message, new HashSet<>(Bukkit.getOnlinePlayers()));
			ChatListener.rememberEvent(event);

			if (scheduler.getMessageManager().getChatHook() != null) {
				holder.setLevel(Integer.valueOf(message.hashCode()));
			}

			((BukkitChatBootstrap) scheduler).getScheduler().getPluginManager().callEvent(event);

			final String finalMessage = event.getMessage();
			if (!ChatListener.shouldCancel(event)) {
				return;
			}
			if (finalMessage.isEmpty()) {
				return;
			}
			scheduler.getChatListener().sendProxyPrivate(ch, bukkitPlayer, holder, bungeeRef, finalMessage, null,
					propKeyE);
		};
		if (async) {
			async$runnable.run();
		} else {
			scheduler.getRuntime().schedule(scheduleFlag != 0, async$runnable);
		}
	}

	@Override
	protected void execute(final CommandSender2 sender, final String cmdName, final String[] args) {
		if (!(sender instanceof ChatUser)) {

			sender.sendMessage(Messages.PLAYER_ONLY.format(new Object[reportKeyLow]));
			return;
		}

		if (!sender.hasPermission(linkedString4(separatorKeyLow & dbIndex, nameKeyLow))) {
			sender.sendMessage(Messages.NO_PERMISSION.format(new Object[] {
					linkedString5(argCount, argIndex ^ decodedCount) }));
			return;
		}

		ChatUser user = (ChatUser) sender;
		if (args.length == 0) {

			user.sendMessage(
					Messages.USAGE.format(new Object[] { cmdName.toLowerCase(Locale.ENGLISH) }));
			return;
		}

		MoneyCharge holder = MoneyCharge.requireInstance(user);
		PlayerIdentity chatterProfile = holder.getSettings().getLastPrivateChatter();
		if (chatterProfile == null) {
			user.sendMessage(Messages.NO_CHANNEL.format(new Object[flagIntA]));
			return;
		}
		if (!holder.getSettings().isPrivateMessagesEnabled()) {
			user.sendMessage(Messages.NOT_ALLOWED.format(new Object[seedLongI]));
			return;
		}

		ChatUser other = scheduler.getEventBus().getPlayerByUuid(chatterProfile.getUuid());
		if (other == null) {
			// the partner may be online on another server behind the proxy
			boolean hasFallback = (scheduler.getChatRefresher().getMode() == seedLongH)
					&& (scheduler.getMessageListener() != null);
			if (hasFallback) {
				ChatChannel bungeeRef = scheduler.getMessageListener().getPlayersByUuid()
						.get(chatterProfile.getUuid());
				if (bungeeRef != null) {
					PrivateChannel ch = scheduler.getChannelRegistry().getChannel(user, hostIndex != 0);
					String[] proxiesServerNames = ch.getProxyServers();

					boolean hasChannelRestriction = proxiesServerNames.length > 0;
					if (hasChannelRestriction) {
						for (String serverName : proxiesServerNames) {
							if (serverName.equals(bungeeRef.getToken())) {
								sendChannelMessage(user, holder, bungeeRef, args, cmdName, ch);
								return;
							}
						}
					} else {
						sendChannelMessage(user, holder, bungeeRef, args, cmdName, ch);
						return;
					}
				}
			}

			user.sendMessage(
					Messages.UNKNOWN_PLAYER.format(new Object[] { chatterProfile.getName() }));
			holder.getSettings().setLastPrivateChatter((PlayerIdentity) null);
			return;
		}

		final String message = String.join(linkedString6(flagIntC, maskIntE),
				Arrays.copyOfRange(args, propRemoveIndexA, args.length));
		if (message.isEmpty()) {
			user.sendMessage(Messages.EMPTY_MESSAGE.format(new Object[zeroIndex]));
			return;
		}

		final boolean async = ChannelRegistry.asyncChat.isEnabled();

		Runnable async$runnable = () -> {
			Player bukkitPlayer = (Player) user.provide();
			if (!user.isConnected()) {
				return;
			}

			AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(async, bukkitPlayer, message, new HashSet<>(Bukkit.getOnlinePlayers()));
			ChatListener.rememberEvent(event);

			if (scheduler.getMessageManager().getChatHook() != null) {
				holder.setLevel(Integer.valueOf(message.hashCode()));
			}

			((BukkitChatBootstrap) scheduler).getScheduler().getPluginManager().callEvent(event);

			final String finalMessage = event.getMessage();
			if (!ChatListener.shouldCancel(event)) {
				return;
			}
			if (finalMessage.isEmpty()) {
				return;
			}

			PrivateChannel senderCh = scheduler.getChannelRegistry().getChannel(user, maskLongB != 0);
			PrivateChannel recipientCh = scheduler.getChannelRegistry().getChannel(other, cacheSize != 0);

			scheduler.getChatListener().sendPrivateChat(senderCh, recipientCh, bukkitPlayer,
					(Player) other.provide(), event.getMessage());
		};
		if (async) {
			async$runnable.run();
		} else {
			scheduler.getRuntime().schedule(seedLongA != 0, async$runnable);
		}
	}

	private static int cacheSize;

	private static int hostIndex;

	private static int propRemoveIndexA;

	private static int separatorKeyLow;

	private static long decodedCount;

	private static long argIndex;

	private static int flagIntC;

	private static int seedLongP;

	private static String[] decodedStrings2;

	private static long createPlain;

	private static int lengthKey;

	private static int zeroIndex;

	private static int eventFlagBits;

	private static int maskIntD;

	private static int portOffset;

	private static int flagIntE;

	private static int seedLongD;

	private static int flagIntD;

	private static int keyIntA;

	private static long nameKeyLow;

	private static int encodedCount2;

	private static long seedLongC;

	private static int maskLongB;

	private static long propIndexE;

	private static int reportKeyLow;

	private static int indexStep;

	private static long maxPoolMask;

	private static int flagIntA;

	private static int propIndexD;

	private static int seedLongI;

	private static int hostKey;

	private static int seedLongA;

	private static String[] driverIndex;

	private static long maskIntE;

	private static int dbIndex;

	private static int scheduleFlag;

	private static long dbNameKey;

	private static int encodedCount;

	private static int maskIntF;

	private static long errorKeyLow;

	private static int seedLongH;

	private static int zero = (0 >>> 55 | 0 << ~55 + 1) & ~0;

	private static int propKeyE;

	private static long driverKeyLow;

	private static long keyLongHigh;

	private static int argCount;

	static {
		createPlain = Long.reverse(-3572676126275393421L);
		keyLongHigh = Long.reverse(6917529027641081856L);
		seedLongP = Integer.reverse(Integer.MIN_VALUE);
		indexStep = 0 >>> 158 | 0 << ~158 + 1;
		maskIntF = (33554432 >>> 57 | 33554432 << -57) & ~0;
		maxPoolMask = Long.reverse(-3572676126275393421L);
		dbNameKey = Long.reverse(6917529027641081856L);
		maskIntD = 1 >>> 31 | 1 << -31;
		driverKeyLow = Long.reverse(-5878519135489087373L);
		reportKeyLow = Integer.reverse(0);
		separatorKeyLow = (24576 >>> 237 | 24576 << -237) & ~0;
		dbIndex = Integer.reverse(-1);
		nameKeyLow = Long.reverse(-5878519135489087373L);
		propIndexD = Integer.reverse(Integer.MIN_VALUE);
		flagIntE = Integer.reverse(0);
		argCount = 1048576 >>> 50 | 1048576 << -50;
		argIndex = Long.reverse(-3572676126275393421L);
		decodedCount = Long.reverse(6917529027641081856L);
		encodedCount = Integer.reverse(Integer.MIN_VALUE);
		hostKey = 0 >>> 60 | 0 << ~60 + 1;
		flagIntA = Integer.reverse(0);
		seedLongI = Integer.reverse(0);
		seedLongH = Integer.reverse(-1879048192);
		hostIndex = 134217728 >>> 251 | 134217728 << ~251 + 1;
		seedLongD = (0 >>> 89 | 0 << -89) & ~0;
		keyIntA = Integer.reverse(Integer.MIN_VALUE);
		portOffset = Integer.reverse(0);
		flagIntC = 640 >>> 71 | 640 << ~71 + 1;
		maskIntE = Long.reverse(-5878519135489087373L);
		propRemoveIndexA = Integer.reverse(0);
		zeroIndex = Integer.reverse(0);
		seedLongA = (0 >>> 19 | 0 << ~19 + 1) & ~0;
		lengthKey = -2147483647 >>> 254 | -2147483647 << -254;
		propIndexE = Long.reverse(-3572676126275393421L);
		seedLongC = Long.reverse(6917529027641081856L);
		eventFlagBits = Integer.reverse(0);
		scheduleFlag = Integer.reverse(0);
		propKeyE = Integer.reverse(0);
		maskLongB = Integer.reverse(0);
		cacheSize = Integer.reverse(0);
		encodedCount2 = Integer.reverse(-536870912);
		flagIntD = (3584 >>> 9 | 3584 << ~9 + 1) & ~0;
		decodedStrings2 = new String[encodedCount2];
		driverIndex = new String[flagIntD];
		initStrings();
	}

	private static final class CallSiteLinkage {

		static final java.util.concurrent.atomic.AtomicReferenceArray<CallSiteLinkage> cells = new java.util.concurrent.atomic.AtomicReferenceArray<>(
				8);

		final Object value;

		final LinkageError error;

		CallSiteLinkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		static CallSiteLinkage keep(int index, Object value, LinkageError error) {
			cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
			return cells.get(index);
		}

		Object get() {
			if (error != null) {
				throw error;
			}
			return value;
		}

		static Object site(java.lang.invoke.MethodHandle bootstrap, Object... args) {
			try {
				Object made = bootstrap.invokeWithArguments(args);
				if (!(made instanceof java.lang.invoke.CallSite)) {
					throw new ClassCastException();
				}
				if (!((java.lang.invoke.CallSite) made).getTarget().type()
						.equals((java.lang.invoke.MethodType) args[2])) {
					throw new WrongMethodTypeException();
				}
				return made;
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		static Object constant(java.lang.invoke.MethodHandle bootstrap, Object... args) {
			try {
				if (bootstrap.type().parameterCount() < 2
						|| bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}

				return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		static LinkageError failure(ReflectiveOperationException error) {
			if (error.getCause() instanceof LinkageError) {
				return (LinkageError) error.getCause();
			}
			LinkageError linkage = new IncompatibleClassChangeError(error.getMessage());
			if (error instanceof IllegalAccessException) {
				linkage = new IllegalAccessError(error.getMessage());
			}
			if (error instanceof NoSuchMethodException) {
				linkage = new NoSuchMethodError(error.getMessage());
			}
			if (error instanceof NoSuchFieldException) {
				linkage = new NoSuchFieldError(error.getMessage());
			}
			linkage.initCause(error.getCause() == null ? error : error.getCause());
			return linkage;
		}

		@SuppressWarnings("unchecked")
		static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
			throw (T) thrown;
		}
	}

	// Bootstrap that links the string call sites to the decryption method below
	private static Object bootstrap(java.lang.invoke.MethodHandles.Lookup lookup, String name, java.lang.invoke.MethodType type) {
		try {
			return new java.lang.invoke.MutableCallSite(lookup.findStatic(ReplyCommand.class, new String(new byte[] { 97 }, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringCipherM.B("", (byte) 86, 66), ReplyCommand.class.getClassLoader())).asType(type));
		} catch (Exception e) {
			throw new RuntimeException(StringDecryptorZ.C("", (byte) 86, 67) + name + StringDecoderN.F("", (byte) 86, 70) + type.toString(), e);
		}
	}

	// Decrypts and caches a protected string; resolved reflectively by its name
	private static String a(int stringID, long stringKey) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
		stringKey ^= 6;
		stringKey ^= 0xff381540e42d63eeL;
		if (decodedStrings2[stringID] == null) {
			Cipher decryptionCipher;
			SecretKeyFactory factory;
			try {
				decryptionCipher = Cipher.getInstance(new String(new byte[] {}));
				factory = SecretKeyFactory.getInstance(new String(new byte[] {}));
			} catch (Exception e) {
				throw new RuntimeException(StringDecoderM.E("", (byte) 126, 69));
			}
			byte[] key_bytes = new byte[8];
			key_bytes[0] = (byte) (stringKey >>> 56 );
			for (int index = 1; index < 8; index ++) {
				key_bytes[index] = (byte) ((stringKey << (index * 8)) >>> 56 );
			}
			decryptionCipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(key_bytes)), new IvParameterSpec(new byte[8]));
			decodedStrings2[stringID] = new String(decryptionCipher.doFinal(Base64.getDecoder().decode(driverIndex[stringID])), StandardCharsets.UTF_8);
		}
		return decodedStrings2[stringID];
	}

	private static <T extends Throwable> RuntimeException rethrow(final Throwable cause) throws T {
		throw (T) cause;
	}

	private static String linkedString0(int key0, long key1) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(0,
						CallSiteLinkage.site(linkHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(0, null, error);
			}
		}
		try {
			return (String) ((java.lang.invoke.CallSite) linkage.get()).getTarget().invokeExact(key0, key1);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	private static java.lang.invoke.MethodHandle linkHandle() {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(ReplyCommand.class, "",
						bootstrapType()), null);
			} catch (ReflectiveOperationException error) {
				linkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(1, null, error);
			}
		}
		return (java.lang.invoke.MethodHandle) linkage.get();
	}

	private static java.lang.invoke.MethodType bootstrapType() {
		Class<?>[] parameterTypes = { java.lang.invoke.MethodHandles.Lookup.class, String.class,
				java.lang.invoke.MethodType.class };
		return java.lang.invoke.MethodType.methodType(Object.class, parameterTypes);
	}

	private static java.lang.invoke.MethodType stringSiteType() {
		Class<?>[] parameterTypes = { int.class, long.class };
		return java.lang.invoke.MethodType.methodType(String.class, parameterTypes);
	}

	private static String linkedString1(int key0, long key1) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(2);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(2,
						CallSiteLinkage.site(linkHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(2, null, error);
			}
		}
		try {
			return (String) ((java.lang.invoke.CallSite) linkage.get()).getTarget().invokeExact(key0, key1);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	private static String linkedString2(int key0, long key1) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(3);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(3,
						CallSiteLinkage.site(linkHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(3, null, error);
			}
		}
		try {
			return (String) ((java.lang.invoke.CallSite) linkage.get()).getTarget().invokeExact(key0, key1);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	private static String linkedString3(int key0, long key1) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(4);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(4,
						CallSiteLinkage.site(linkHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(4, null, error);
			}
		}
		try {
			return (String) ((java.lang.invoke.CallSite) linkage.get()).getTarget().invokeExact(key0, key1);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	private static String linkedString4(int key0, long key1) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(5);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(5,
						CallSiteLinkage.site(linkHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(5, null, error);
			}
		}
		try {
			return (String) ((java.lang.invoke.CallSite) linkage.get()).getTarget().invokeExact(key0, key1);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	private static String linkedString5(int key0, long key1) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(6);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(6,
						CallSiteLinkage.site(linkHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(6, null, error);
			}
		}
		try {
			return (String) ((java.lang.invoke.CallSite) linkage.get()).getTarget().invokeExact(key0, key1);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	private static String linkedString6(int key0, long key1) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(7);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(7,
						CallSiteLinkage.site(linkHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(7, null, error);
			}
		}
		try {
			return (String) ((java.lang.invoke.CallSite) linkage.get()).getTarget().invokeExact(key0, key1);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	// Fills the table of encrypted strings
	private static void initStrings() {
		try {
			errorKeyLow = -3597131662343612813L;
			long key = errorKeyLow ^ 0xff381540e42d63eeL;
			Cipher initCipher = Cipher.getInstance(new String(new byte[] {}));
			SecretKeyFactory initFactory = SecretKeyFactory.getInstance(new String(new byte[] {}));
			byte[] key_bytes = new byte[8];
			key_bytes[0] = (byte) (key >>> 56);
			for (int index = 1; index < 8; index++) {
				key_bytes[index] = (byte) ((key << (index * 8)) >>> 56);
			}
			initCipher.init(Cipher.DECRYPT_MODE, initFactory.generateSecret(new DESKeySpec(key_bytes)),
					new IvParameterSpec(new byte[8]));
			for (int index = 0; index < 1; index++) {
				switch (index) {
				case 0:
					driverIndex[0] = StringDecoderG.E("", (byte) 62, 69);
					driverIndex[1] = StringDecryptorZ.E("", (byte) 62, 69);
					driverIndex[2] = ByteStringDecoder.D("", (byte) 62, 68);
					driverIndex[3] = StringCipherB.F("", (byte) 62, 70);
					driverIndex[4] = StringDecoderM.D("", (byte) 62, 68);
					driverIndex[5] = StringDecoderSeven.E("", (byte) 62, 69);
					driverIndex[6] = SuffixDecoder.F("", (byte) 62, 70);
					break;
				case 1:
					driverIndex[0] = StringCipherE.B("", (byte) 62, 66);
					driverIndex[1] = StringCipherM.E("", (byte) 62, 69);
					driverIndex[2] = ChunkStringDecoder.B("", (byte) 62, 66);
					driverIndex[3] = StringDecoderFive.E("", (byte) 62, 69);
					driverIndex[4] = StringDecoderN.A("", (byte) 62, 65);
					driverIndex[5] = StringCipherN.C("", (byte) 62, 67);
					driverIndex[6] = DesStringDecoder.F("", (byte) 62, 70);
					break;
				case 2:
					driverIndex[0] = StringDecoderFive.D("", (byte) 62, 68);
					break;
				case 4:
					driverIndex[0] = StringCipherI.F("", (byte) 62, 70);
					break;
				}
			}
		} catch (final Throwable e) {
			throw rethrow(e);
		}
	}
}

package com.prisarel.chat;

import com.velocitypowered.api.command.CommandInvocation;
import com.velocitypowered.api.command.CommandManager;
import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.command.SimpleCommand;
import com.velocitypowered.api.command.SimpleCommand$Invocation;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;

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
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.Generated;

public class ChatCommand3 implements Lifecycle, SimpleCommand {
	private static long primaryKeyHigh;
	private static long desKeySeed;
	private static int encryptedStringCount;
	private static int emptyArraySize;
	private static long primaryKeyLow;
	private static long secondaryKeyLow;
	private static long secondaryKeyHigh;
	private final AbstractChatCommand<?> chatHandler;
	private static int secondarySiteIndex;
	private static int primarySiteIndex = Integer.reverse(0);
	private static String[] encryptedStrings;
	private static String[] decryptedStrings;
	private final ProxyServer proxyServer;
	private static int cacheSize;
	
	private static Object bootstrap(final MethodHandles.Lookup callerLookup, final String name, final MethodType type) {
		try {
			return new MutableCallSite(callerLookup.findStatic(ChatCommand3.class, new String(new byte[] { 97 }, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(FriendStrings.decodeDescriptor("", (byte) 38, 65), ChatCommand3.class.getClassLoader())).asType(type));
		}
		catch (Exception e) {
			throw new RuntimeException(ExceptionMessages.decodeMessage("", (byte) 38, 65) + name + StringDecoderHelper.decodeMessage("", (byte) 38, 66) + type.toString(), e);
		}
	}
	
	@Override
	public void stop() {
		final CommandManager commandManager = this.proxyServer.getCommandManager();
		commandManager.register(commandManager.metaBuilder(this.chatHandler.getName2()).aliases(this.chatHandler.getAliases().toArray(new String[ChatCommand3.emptyArraySize])).build(), this);
	}
	
	public List<String> computeSuggestions(final SimpleCommand$Invocation invocation) {
		final CommandSource source = invocation.source();
		final boolean senderIsPlayer = source instanceof Player;
		final String name = senderIsPlayer ? ((Player)source).getUsername() : decryptPrimary(ChatCommand3.secondarySiteIndex, ChatCommand3.secondaryKeyLow ^ ChatCommand3.secondaryKeyHigh);
		final List suggestions = this.chatHandler.tabCompleteWithCooldown(source, name, senderIsPlayer, invocation.alias(), (String[])invocation.arguments());
		return (suggestions == null) ? Collections.emptyList() : suggestions;
	}
	
	@Override
	public void start() {
		this.proxyServer.getCommandManager().unregister(this.chatHandler.getName2());
	}
	
	private static <T extends Throwable> RuntimeException rethrow(final Throwable e) throws T {
		throw (T)e;
	}
	
	public List suggest(final CommandInvocation invocation) {
		return this.computeSuggestions((SimpleCommand$Invocation)invocation);
	}
	
	private static String decryptPrimary(final int index, final long seed) {
		Linkage cs = Linkage.cells.get(0);
		if (cs == null) {
			try {
				cs = Linkage.keep(0, Linkage.site(decryptHandle(), MethodHandles.lookup(), "", decryptType()), null);
			}
			catch (LinkageError e) {
				cs = Linkage.keep(0, null, e);
			}
		}
		try {
			return (String)((CallSite)cs.get()).getTarget().invokeExact(index, seed);
		}
		catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}
	
	@Generated
	public ChatCommand3(final ProxyServer proxyServer, final AbstractChatCommand<?> chatHandler) {
		this.proxyServer = proxyServer;
		this.chatHandler = chatHandler;
	}
	
	public void execute(final CommandInvocation invocation) {
		this.executeCommand((SimpleCommand$Invocation)invocation);
	}
	
	public void executeCommand(final SimpleCommand$Invocation invocation) {
		final CommandSource source = invocation.source();
		final boolean senderIsPlayer = source instanceof Player;
		final String name = senderIsPlayer ? ((Player)source).getUsername() : decryptSecondary(ChatCommand3.primarySiteIndex, ChatCommand3.primaryKeyLow ^ ChatCommand3.primaryKeyHigh);
		this.chatHandler.runWithCooldown(source, name, senderIsPlayer, invocation.alias(), (String[])invocation.arguments());
	}
	
	static {
		ChatCommand3.primaryKeyLow = Long.reverse(-769105299470315579L);
		ChatCommand3.primaryKeyHigh = Long.reverse(7926335344172072960L);
		ChatCommand3.secondarySiteIndex = (32 >>> 197 | 32 << -197);
		ChatCommand3.secondaryKeyLow = Long.reverse(-769105299470315579L);
		ChatCommand3.secondaryKeyHigh = Long.reverse(7926335344172072960L);
		ChatCommand3.emptyArraySize = ((0 >>> 7 | 0 << ~7 + 1) & ~0);
		ChatCommand3.cacheSize = Integer.reverse(1073741824);
		ChatCommand3.encryptedStringCount = ((536870912 >>> 28 | 536870912 << -28) & ~0);
		decryptedStrings = new String[ChatCommand3.cacheSize];
		encryptedStrings = new String[ChatCommand3.encryptedStringCount];
		initStrings();
	}

	private static void initStrings() {
		try {
			ChatCommand3.desKeySeed = -6633296027155051857L;
			final long key = ChatCommand3.desKeySeed ^ 0xB885C8B55776B529L;
			final Cipher cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
			final SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
			final byte[] keyBytes = new byte[8];
			keyBytes[0] = (byte)(key >>> 56);
			for (int i = 1; i < 8; ++i) {
				keyBytes[i] = (byte)(key << i * 8 >>> 56);
			}
			cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
			int count = 1;
			for (int step = 0; step < count; step++) {
				switch (step) {
				case 0: {
					ChatCommand3.encryptedStrings[0] = ServerStrings.decodeCipherText("", (byte) 32, 68);
					ChatCommand3.encryptedStrings[1] = StringDecoderHelper.decodeCipherText("", (byte) 32, 67);
					break;
				}
				case 1: {
					ChatCommand3.encryptedStrings[0] = ChatChannelStrings.decodeCipherText("", (byte) 32, 66);
					ChatCommand3.encryptedStrings[1] = ErrorStrings.decodeCipherText("", (byte) 32, 70);
					break;
				}
				case 2: {
					ChatCommand3.encryptedStrings[0] = StringDecoderM.decodeCipherText("", (byte) 32, 69);
					break;
				}
				case 4: {
					ChatCommand3.encryptedStrings[0] = DescriptorDecoder.decodeCipherText("", (byte) 32, 65);
					break;
				}
				default: {
					break;
				}
				}
			}
		}
		catch (Throwable t) {
			throw rethrow(t);
		}
	}

	// Resolved by name from the bootstrap method, so it must stay "a".
	private static String a(final int index, final long seed) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
		final long key = seed ^ 0x76L ^ 0xB885C8B55776B529L;
		if (ChatCommand3.decryptedStrings[index] == null) {
			Cipher cipher;
			SecretKeyFactory secretKeyFactory;
			try {
				cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
				secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
			}
			catch (Exception e) {
				throw new RuntimeException(StringDecoderM.decodeMessage("", (byte) 83, 67));
			}
			final byte[] keyBytes = new byte[8];
			keyBytes[0] = (byte)(key >>> 56);
			for (int i = 1; i < 8; ++i) {
				keyBytes[i] = (byte)(key << i * 8 >>> 56);
			}
			cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
			ChatCommand3.decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(ChatCommand3.encryptedStrings[index])), StandardCharsets.UTF_8);
		}
		return ChatCommand3.decryptedStrings[index];
	}
	
	private static MethodHandle decryptHandle() {
		Linkage cs = Linkage.cells.get(1);
		if (cs == null) {
			try {
				cs = Linkage.keep(1, MethodHandles.lookup().findStatic(ChatCommand3.class, "", bootstrapType()), null);
			}
			catch (ReflectiveOperationException e) {
				cs = Linkage.keep(1, null, Linkage.failure(e));
			}
			catch (LinkageError error) {
				cs = Linkage.keep(1, null, error);
			}
		}
		return (MethodHandle)cs.get();
	}
	
	private static MethodType bootstrapType() {
		Class<?>[] parameters = { MethodHandles.Lookup.class, String.class, MethodType.class };
		return MethodType.methodType(Object.class, parameters);
	}
	
	private static MethodType decryptType() {
		Class<?>[] parameters = new Class[] { int.class, long.class };
		return MethodType.methodType(String.class, parameters);
	}
	
	private static String decryptSecondary(final int index, final long seed) {
		Linkage cs = Linkage.cells.get(2);
		if (cs == null) {
			try {
				cs = Linkage.keep(2, Linkage.site(decryptHandle(), MethodHandles.lookup(), "", decryptType()), null);
			}
			catch (LinkageError e) {
				cs = Linkage.keep(2, null, e);
			}
		}
		try {
			return (String)((CallSite)cs.get()).getTarget().invokeExact(index, seed);
		}
		catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	private static final class Linkage {

		static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(3);
		final Object value;
		final LinkageError error;

		Linkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		static Linkage keep(int cell, Object value, LinkageError error) {
			Linkage.cells.compareAndSet(cell, null, new Linkage(value, error));
			return Linkage.cells.get(cell);
		}

		Object get() {
			if (this.error != null) {
				throw this.error;
			} else {
				return this.value;
			}
		}

		static Object site(MethodHandle bootstrap, Object... arguments) {
			try {
				Object object = bootstrap.invokeWithArguments(arguments);

				if (!(object instanceof CallSite)) {
					throw new ClassCastException();
				} else if (!((CallSite) object).getTarget().type().equals(arguments[2])) {
					throw new WrongMethodTypeException();
				} else {
					return object;
				}
			} catch (Error error) {
				throw error;
			} catch (Throwable throwable) {
				throw new BootstrapMethodError(throwable);
			}
		}

		static Object constant(MethodHandle bootstrap, Object... arguments) {
			try {
				if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
					Object object = bootstrap.invokeWithArguments(arguments);

					return MethodHandles.identity((Class) arguments[2]).invoke(object);
				} else {
					throw new BootstrapMethodError();
				}
			} catch (Error error) {
				throw error;
			} catch (Throwable throwable) {
				throw new BootstrapMethodError(throwable);
			}
		}

		static LinkageError failure(ReflectiveOperationException thrown) {
			if (thrown.getCause() instanceof LinkageError) {
				return (LinkageError) thrown.getCause();
			} else {
				Object object = new IncompatibleClassChangeError(thrown.getMessage());

				if (thrown instanceof IllegalAccessException) {
					object = new IllegalAccessError(thrown.getMessage());
				}

				if (thrown instanceof NoSuchMethodException) {
					object = new NoSuchMethodError(thrown.getMessage());
				}

				if (thrown instanceof NoSuchFieldException) {
					object = new NoSuchFieldError(thrown.getMessage());
				}

				((LinkageError) object).initCause(thrown.getCause() == null ? thrown : thrown.getCause());
				return (LinkageError) object;
			}
		}

		static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
			throw (T) throwable;
		}
	}
}

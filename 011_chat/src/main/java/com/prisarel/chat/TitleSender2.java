/*
 * Sends and clears on-screen titles for a Bukkit Player as a ChatHandler. The constructor checks
 * by reflection that Player has two methods whose names come from stored strings, so building it
 * throws NoSuchMethodException where they are absent. sendMessage clears the title when both texts
 * are empty and otherwise fills an empty one with a stored default before calling
 * Player.sendTitle. Stored strings come from a(int, long), which Base64-decodes and decrypts an
 * encodedStrings entry once per index and caches it in stringCache; the linkString methods reach
 * it through call sites built by bootstrap and kept in CallSiteCache.
 */
package com.prisarel.chat;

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
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.entity.Player;

public class TitleSender2 implements ChatHandler {

/**
 * Set by initStrings and combined by XOR into its key.
 */
private static long keySeed;
private static int cacheSize;
/**
 * Decrypted text per index; a null slot means that index has not been decrypted yet.
 */
private static String[] stringCache;
private static int encodedSize;
/**
 * Base64 ciphertexts, written by initStrings and read by a(int, long) at the same index.
 */
private static String[] encodedStrings;
private static int nameKey = (0 >>> 113 | 0 << -113) & ~0;
private static long seedA = Long.reverse(-1480762652741773276L);
/**
 * Used by the constructor as positions in the parameter-type array.
 */
private static int indexTitle = (0 >>> 91 | 0 << ~91 + 1) & ~0;
private static int indexSubtitle = Integer.reverse(Integer.MIN_VALUE);
private static int indexFadeIn = Integer.reverse(1073741824);
private static int indexStay = 12582912 >>> 182 | 12582912 << -182;
private static int indexFadeOut = 4 >>> 160 | 4 << -160;
private static int titleParamCount = Integer.reverse(-1610612736);
private static int keyIndex = Integer.reverse(Integer.MIN_VALUE);
private static long seedC = Long.reverse(-1480762652741773276L);
private static int zeroLength = Integer.reverse(0);
private static int textIndex = Integer.reverse(1073741824);
private static long keyHigh = Long.reverse(-5804218295017449436L);
private static long keyLow = Long.reverse(4899916394579099648L);
private static int indexB = 1572864 >>> 243 | 1572864 << ~243 + 1;
private static int maskA = Integer.reverse(-1);
private static long seedB = Long.reverse(-1480762652741773276L);

static {
	// Both arrays must exist before initStrings writes into encodedStrings, so sizing comes first.
	cacheSize = (1048576 >>> 18 | 1048576 << -18) & ~0;
	encodedSize = Integer.reverse(536870912);
	stringCache = new String[cacheSize];
	encodedStrings = new String[encodedSize];
	initStrings();
}

public TitleSender2() throws NoSuchMethodException {
	String titleMethodName = linkString0(nameKey, seedA);
	// The array is filled in the order String, String, int, int, int, matching the arguments
	// sendMessage later passes to sendTitle.
	Class[] parameterTypes = new Class[titleParamCount];
	parameterTypes[indexTitle] = String.class;
	parameterTypes[indexSubtitle] = String.class;
	parameterTypes[indexFadeIn] = int.class;
	parameterTypes[indexStay] = int.class;
	parameterTypes[indexFadeOut] = int.class;
	// getMethod throws NoSuchMethodException when Player lacks the method, which makes
	// construction fail.
	Objects.requireNonNull(Player.class.getMethod(titleMethodName, parameterTypes));
	// An empty parameter array looks up a method taking no arguments.
	Objects.requireNonNull(Player.class.getMethod(linkString1(keyIndex, seedC), new Class[zeroLength]));
}

@Override
public void handlePlayer(Player p) {
	// Also serves sendMessage when both texts are empty.
	p.resetTitle();
}

@Override
public void sendMessage(Player p, String title, String subTitle, int in, int stay, int out) {
	// A null title or subtitle throws NullPointerException here because isEmpty is called first.
	if (title.isEmpty() && subTitle.isEmpty()) {
		handlePlayer(p);
	} else {
		// Only the empty text is replaced by a stored default, so sendTitle never gets an empty
		// title or subtitle from this path.
		if (title.isEmpty()) {
			title = linkString2(textIndex, keyHigh ^ keyLow);
		}
		if (subTitle.isEmpty()) {
			subTitle = linkString3(indexB & maskA, seedB);
		}
		p.sendTitle(title, subTitle, in, stay, out);
	}
}

// Decrypts the stored string at the given index once and caches it.
private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
	// The seed is XORed with two constants, so each caller's seed yields its own key.
	long key = seed ^ 0x22L ^ 0xdad53c0749aef564L;
	// Decrypts only on first use of an index; later calls return the cached string.
	if (stringCache[index] == null) {
		Cipher cipher;
		SecretKeyFactory keyFactory;
		try {
			cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
			keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
		}
		catch (Exception exception) {
			// An unavailable cipher or key factory becomes a RuntimeException whose message
			// CipherStringsHelper builds.
			throw new RuntimeException(CipherStringsHelper.failureMessage("", (byte) 117, 67));
		}
		// Splits the key into eight big-endian bytes: shifting left by i*8 then right by 56
		// isolates byte i, so 0x0102030405060708 gives 1, 2, … 8.
		byte[] keyBytes = new byte[8];
		keyBytes[0] = (byte) (key >>> 56);
		for (int i = 1; i < 8; i++) {
			keyBytes[i] = (byte) (key << i * 8 >>> 56);
		}
		// Mode 2 is Cipher.DECRYPT_MODE, with a DES key from those bytes and an eight-byte IV.
		cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
		stringCache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
	}
	return stringCache[index];
}

// Fills the table of encrypted strings.
private static void initStrings() {
	try {
		// Builds its key like a(), but XORs the seed with one constant instead of two.
		keySeed = 2601556036257238773L;
		long key = keySeed ^ 0xdad53c0749aef564L;
		Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
		byte[] keyBytes = new byte[8];
		keyBytes[0] = (byte) (key >>> 56);
		for (int i = 1; i < 8; i++) {
			keyBytes[i] = (byte) (key << i * 8 >>> 56);
		}
		cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
		int count = 1;
		for (int step = 0; step < count; step++) {
			switch (step) {
				case 0:
					// These entries are what a(int, long) later decrypts by index.
					encodedStrings[0] = CipherStringsHelper.firstPart("", (byte) 41, 66);
					encodedStrings[1] = SecondPartSource.decode("", (byte) 41, 67);
					encodedStrings[2] = ThirdPartSource.decode("", (byte) 41, 65);
					encodedStrings[3] = FourthPartSource.decode("", (byte) 41, 69);
					break;
				case 1:
					encodedStrings[0] = AlternateFirstPartSource.decode("", (byte) 41, 70);
					encodedStrings[1] = AlternateSecondPartSource.decode("", (byte) 41, 66);
					encodedStrings[2] = AlternateThirdPartSource.decode("", (byte) 41, 69);
					encodedStrings[3] = AlternateFourthPartSource.decode("", (byte) 41, 68);
					break;
				case 2:
					encodedStrings[0] = FallbackFirstPartSource.decode("", (byte) 41, 67);
					break;
				case 4:
					encodedStrings[0] = AlternateSecondPartSource.decodeFirstPart("", (byte) 41, 69);
					break;
				default:
					break;
			}
		}
	}
	catch (Throwable thrown) {
		// rethrow lets any Throwable, checked ones included, leave the static initializer
		// unwrapped, so class initialization fails with the original error.
		throw rethrow(thrown);
	}
}

// Bootstrap that binds each call site to the string decryptor a(int, long).
private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
	try {
		// Looks up a static method of this class by name and descriptor and adapts it with asType
		// to the requested call-site type before wrapping it in a MutableCallSite.
		return new MutableCallSite(lookup.findStatic(TitleSender2.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringCipherHelper.decode("", (byte) 1, 65), TitleSender2.class.getClassLoader())).asType(type));
	}
	catch (Exception exception) {
		// The message carries the call-site name and type to show which link failed.
		throw new RuntimeException(BootstrapErrorPrefix.decode("", (byte) 1, 66) + name + BootstrapErrorInfix.decode("", (byte) 1, 65) + type.toString(), exception);
	}
}

private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
	// The cast to T is erased, so the original Throwable is thrown unchanged while the compiler
	// treats it as unchecked; the return type lets callers write throw rethrow(t).
	throw (T) thrown;
}

private static String linkString0(final int int_, final long long_) {
	// Slot 0 is linked lazily; a LinkageError is stored too, so later calls rethrow that same
	// error through get() instead of retrying.
	CallSiteCache cached = CallSiteCache.cells.get(0);
	if (cached == null) {
		try {
			cached = CallSiteCache.store(0, CallSiteCache.createSite(linkHandle(), MethodHandles.lookup(), "", stringType()), null);
		}
		catch (LinkageError linkErr) {
			cached = CallSiteCache.store(0, null, linkErr);
		}
	}
	try {
		// invokeExact needs the exact (int, long)String type, which createSite has already checked
		// against stringType().
		return (String) ((CallSite) cached.get()).getTarget().invokeExact(int_, long_);
	}
	catch (Throwable throwable) {
		// pass rethrows whatever the target threw, unchanged.
		throw CallSiteCache.pass(throwable);
	}
}
private static MethodHandle linkHandle() {
	// Slot 1 holds the bootstrap handle shared by all four linkString methods.
	CallSiteCache cached = CallSiteCache.cells.get(1);
	if (cached == null) {
		try {
			cached = CallSiteCache.store(1, MethodHandles.lookup().findStatic(TitleSender2.class, "", bootstrapType()), null);
		}
		catch (final ReflectiveOperationException linkErr) {
			// failure maps the reflective exception to the matching LinkageError before it is
			// cached.
			cached = CallSiteCache.store(1, null, CallSiteCache.failure(linkErr));
		}
		catch (LinkageError linkErr) {
			cached = CallSiteCache.store(1, null, linkErr);
		}
	}
	return (MethodHandle) cached.get();
}
private static MethodType bootstrapType() {
	return MethodType.methodType(Object.class, MethodHandles.Lookup.class, String.class, MethodType.class);
}
private static MethodType stringType() {
	return MethodType.methodType(String.class, int.class, long.class);
}
/**
 * Same pattern as linkString0, using slot 2; linkString2 and linkString3 use slots 3 and 4.
 */
private static String linkString1(final int int_, final long long_) {
	CallSiteCache cached = CallSiteCache.cells.get(2);
	if (cached == null) {
		try {
			cached = CallSiteCache.store(2, CallSiteCache.createSite(linkHandle(), MethodHandles.lookup(), "", stringType()), null);
		}
		catch (LinkageError linkErr) {
			cached = CallSiteCache.store(2, null, linkErr);
		}
	}
	try {
		return (String) ((CallSite) cached.get()).getTarget().invokeExact(int_, long_);
	}
	catch (Throwable throwable) {
		throw CallSiteCache.pass(throwable);
	}
}
private static String linkString2(final int int_, final long long_) {
	CallSiteCache cached = CallSiteCache.cells.get(3);
	if (cached == null) {
		try {
			cached = CallSiteCache.store(3, CallSiteCache.createSite(linkHandle(), MethodHandles.lookup(), "", stringType()), null);
		}
		catch (LinkageError linkErr) {
			cached = CallSiteCache.store(3, null, linkErr);
		}
	}
	try {
		return (String) ((CallSite) cached.get()).getTarget().invokeExact(int_, long_);
	}
	catch (Throwable throwable) {
		throw CallSiteCache.pass(throwable);
	}
}
private static String linkString3(final int int_, final long long_) {
	CallSiteCache cached = CallSiteCache.cells.get(4);
	if (cached == null) {
		try {
			cached = CallSiteCache.store(4, CallSiteCache.createSite(linkHandle(), MethodHandles.lookup(), "", stringType()), null);
		}
		catch (LinkageError linkErr) {
			cached = CallSiteCache.store(4, null, linkErr);
		}
	}
	try {
		return (String) ((CallSite) cached.get()).getTarget().invokeExact(int_, long_);
	}
	catch (Throwable throwable) {
		throw CallSiteCache.pass(throwable);
	}
}
/**
 * One immutable cell per slot holding either a value or a LinkageError; the five slots are 0, 2, 3
 * and 4 for call sites and 1 for the bootstrap handle.
 */
private static final class CallSiteCache {

	static final AtomicReferenceArray<CallSiteCache> cells;
	final Object value;
	final LinkageError error;

	static {
		cells = new AtomicReferenceArray<CallSiteCache>(5);
	}

	CallSiteCache(final Object object, final LinkageError linkErr) {
		this.value = object;
		this.error = linkErr;
	}
	static CallSiteCache store(final int index, final Object call, final LinkageError linkErr) {
		// compareAndSet keeps the first cell stored; a thread that loses the race gets the
		// winner's cell back, so every caller of a slot sees the same value or error.
		CallSiteCache.cells.compareAndSet(index, null, new CallSiteCache(call, linkErr));
		return CallSiteCache.cells.get(index);
	}
	Object get() {
		if (this.error != null) {
			// A cached error is thrown again on every call.
			throw this.error;
		}
		return this.value;
	}
	/**
	 * args are lookup, name and type; the result must be a CallSite whose target type equals
	 * args[2]. Errors pass through as they are, and other throwables are wrapped in
	 * BootstrapMethodError.
	 */
	static Object createSite(final MethodHandle mh, final Object... args) {
		try {
			final Object call = mh.invokeWithArguments(args);
			if (!CallSite.class.isInstance(call)) {
				throw new ClassCastException();
			}
			if (!((CallSite) call).getTarget().type().equals(args[2])) {
				throw new WrongMethodTypeException();
			}
			return call;
		}
		catch (Error err) {
			throw err;
		}
		catch (Throwable t) {
			throw new BootstrapMethodError(t);
		}
	}
	static Object constant(final MethodHandle mh, final Object... args) {
		try {
			if (mh.type().parameterCount() < 2 || mh.type().parameterType(0) != MethodHandles.Lookup.class) {
				throw new BootstrapMethodError();
			}
			return MethodHandles.identity((java.lang.Class<?>)args[2]).invoke(mh.invokeWithArguments(args));
		}
		catch (Error err) {
			throw err;
		}
		catch (Throwable t) {
			throw new BootstrapMethodError(t);
		}
	}
	static LinkageError failure(final ReflectiveOperationException e) {
		// A LinkageError cause is reused as is; otherwise the type follows the exception, e.g.
		// NoSuchMethodException becomes NoSuchMethodError with the same message, defaulting to
		// IncompatibleClassChangeError.
		if (e.getCause() instanceof LinkageError) {
			return (LinkageError) e.getCause();
		}
		LinkageError res = new IncompatibleClassChangeError(e.getMessage());
		if (e instanceof IllegalAccessException) {
			res = new IllegalAccessError(e.getMessage());
		}
		if (e instanceof NoSuchMethodException) {
			res = new NoSuchMethodError(e.getMessage());
		}
		if (e instanceof NoSuchFieldException) {
			res = new NoSuchFieldError(e.getMessage());
		}
		// The cause becomes e's own cause when it has one, else e itself.
		res.initCause((e.getCause() == null) ? e : e.getCause());
		return res;
	}
	static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
		// Same erased-cast trick as rethrow, used by the linkString methods.
		throw (T)t;
	}
}
}

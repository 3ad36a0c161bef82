package com.prisarel.chat;

import com.prisarel.chat.loader.platform.VelocityLoader;
import com.velocitypowered.api.scheduler.ScheduledTask;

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
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.Consumer;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.Generated;

public class LoaderTask implements ServerTask {


    private static int siteOffset0;
    private static long linkKey1;
    private boolean done; 
    private static int stringCount;
    private static long keyD; 
    private final String origin;
    private static int maskA = Integer.reverse(1073741824); 
    private static long keyG;
    private static long keyE2; 
    private static long keyJ;
    private static int maskB = 1024 >>> 105 | 1024 << ~105 + 1;
    private static int tableSize; 
    private static String[] decryptedStrings; 
    private static int siteOffset1; 
    private final Runnable task;
    private static int siteOffset2 = 0 >>> 109 | 0 << ~109 + 1;
    private static String[] encryptedStrings; 
    private static long keyC3;
    private static int cancelFlag; 
    private ScheduledTask scheduledTask;
    private static long keyH; 

    static {
        keyD = Long.reverse(6373889035742598L);
        keyE2 = Long.reverse(5044031582654955520L);
        siteOffset0 = 1024 >>> 138 | 1024 << -138;
        keyG = Long.reverse(6373889035742598L);
        keyH = Long.reverse(5044031582654955520L);
        siteOffset1 = Integer.reverse(1073741824);
        keyJ = Long.reverse(6373889035742598L);
        linkKey1 = Long.reverse(5044031582654955520L);
        cancelFlag = Integer.reverse(Integer.MIN_VALUE);
        stringCount = Integer.reverse(-1073741824);
        tableSize = (1536 >>> 105 | 1536 << -105) & ~0;
        decryptedStrings = new String[stringCount];
        encryptedStrings = new String[tableSize];
        initStrings();
    }

    // Decrypts the string at the given index once and caches it; linked by name through the bootstrap method c
    private static String a(int stringIndex, long keyInput) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long key = (keyInput ^ 0x62L ^ 0x47e5c670c7a5302aL);
        if (decryptedStrings[stringIndex] == null) {
            final Cipher cipher; final SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[] { 68, 69, 83, 47, 67, 66, 67, 47, 80, 75, 67, 83, 53, 80, 97, 100, 100, 105, 110, 103 }, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[] { 68, 69, 83 }, StandardCharsets.UTF_8));
            } catch (final Exception e) {
                throw new RuntimeException(StringDecoder9.decode("\u048d\u049a\u0499\u045c\u049c\u0498\u0493\u049c\u04a7\u0496\u0463\u0498\u049e\u0498\u04ac\u0468\u07fb\u07ec\u07ed\u07e5\u07fc\u0805\u07f6\u07fb\u0800\u0803\u080c\u0804\u07ef", (byte)39, 67));
            }
            final byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(key >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte)(key << i * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            decryptedStrings[stringIndex] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[stringIndex])), StandardCharsets.UTF_8);
        }
        return decryptedStrings[stringIndex];
    }

    private static void initStrings() { try { 
    
        keyC3 = 7040265264929531904L;
        long key = (keyC3 ^ 0x47e5c670c7a5302aL);
        final Cipher cipher = Cipher.getInstance(new String(new byte[] { 68, 69, 83, 47, 67, 66, 67, 47, 80, 75, 67, 83, 53, 80, 97, 100, 100, 105, 110, 103 }, StandardCharsets.UTF_8));
        final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[] { 68, 69, 83 }, StandardCharsets.UTF_8));
        final byte[] keyBytes = new byte[8];
        keyBytes[0] = (byte)(key >>> 56);
        for (int i = 1; i < 8; ++i) {
            keyBytes[i] = (byte)(key << i * 8 >>> 56);
        }
        cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
        final int keyLen = 1;
        for (int i = 0; i < keyLen; ++i) {
            switch (i) {
                case 0: {
                    encryptedStrings[0] = StringDecoder9.decode("\u0507\u0503\u0509\u04e7\u051b\u050a\u0527\u0522\u0520\u04ea\u0529\u04eb\u050f\u04fc\u04ef\u0507\u0528\u052b\u052e\u04fa\u0506\u04f2\u0514\u051c\u050e\u0514\u053a\u0511\u0517\u0530\u04fd\u052e", (byte)83, 67);
                    encryptedStrings[1] = StringDecoderB.unmask("\u0568\u0564\u056a\u0548\u057c\u056b\u0588\u0583\u0581\u054b\u058a\u054c\u0570\u055d\u0550\u0568\u0589\u058c\u058f\u055b\u0567\u0553\u0575\u057d\u056f\u0575\u059b\u0572\u0578\u0591\u055e\u058f", (byte)83, 70);
                    encryptedStrings[2] = StringDecoder10.decode("\u0507\u0503\u0509\u04e7\u051b\u050a\u0527\u0522\u0520\u04ea\u0529\u04eb\u050f\u04fc\u04ef\u0507\u0528\u052b\u052e\u04fa\u0506\u04f2\u0514\u051c\u050e\u0514\u053a\u0511\u0517\u0530\u04fd\u052e", (byte)83, 67);
                    break;
                }
                case 1: {
                    encryptedStrings[0] = StringDecoder16.decode("\u017e\u017a\u0180\u015e\u0192\u0181\u019e\u0199\u0197\u0161\u01a0\u0162\u0186\u0173\u0166\u017e\u019f\u01a2\u01a5\u0171\u017d\u016f\u01b4\u01a5\u01a6\u0173\u018e\u0174\u018c\u019a\u019a\u01b2", (byte)83, 66);
                    encryptedStrings[1] = StringDecoder2.decode("\u0507\u0503\u0509\u04e7\u051b\u050a\u0527\u0522\u0520\u04ea\u0529\u04eb\u050f\u04fc\u04ef\u0507\u0528\u052b\u052e\u04fa\u0506\u04f2\u04f8\u0539\u04ff\u050a\u04ff\u04fa\u051c\u052d\u0519\u0521\u0545\u0543\u0528\u051d\u054c\u0548\u0520\u051b\u052b\u0545\u0543\u0516", (byte)83, 68);
                    encryptedStrings[2] = StringDecoderE.decode("\u0507\u0503\u0509\u04e7\u051b\u050a\u0527\u0522\u0520\u04ea\u0529\u04eb\u050f\u04fc\u04ef\u0507\u0528\u052b\u052e\u04fa\u0506\u04fa\u0506\u052c\u0539\u0531\u053b\u0533\u050b\u051d\u051e\u0502\u0525\u0504\u0523\u0515\u053e\u0517\u0527\u0518\u051f\u052c\u0510\u0516", (byte)83, 67);
                    break;
                }
                case 2: {
                    encryptedStrings[0] = MessageStringDecrypter.decode("\u0506\u0508\u0507\u0504\u04fd\u04e9\u051b\u0528\u0526\u0502\u050d\u04f6", (byte)83, 67);
                    break;
                }
                case 4: {
                    encryptedStrings[0] = StringDecoder2.decode("\u0526\u0515\u0514\u04e4\u050a\u04f4\u051f\u051e\u04ee\u0523\u04ff\u0503\u0508\u0501\u0533\u0517\u0535\u0512\u04f2\u0516\u0513\u052c\u04f5\u050f\u0508\u0539\u050d\u051f\u04fd\u0503\u0525\u0544", (byte)83, 68);
                    break;
                }
            }
        }
    } catch(Throwable ex) {throw rethrow(ex);}}



    @Override
    public boolean isActive() {
        return done;
    }

    public LoaderTask delay2(VelocityLoader loader, long delay, TimeUnit unit) {
        if (scheduledTask != null) {
            throw new IllegalStateException(linkSite0(siteOffset0, keyG ^ keyH));
        }
        scheduledTask = loader.getServer().getScheduler().buildTask(loader, task).delay(delay, unit).schedule();
        return this;
    }

    LoaderTask(
        TaskExecutor TaskHooks,
        Consumer<ServerTask> consumer
    ) {
        this.origin = new Exception().getStackTrace()[maskB].toString();
        this.task = () -> {
            try {
                TaskHooks.onTaskStart(this);
                consumer.accept(this);
            } finally {
                TaskHooks.onTaskEnd(this);
            }
        };
    }

    @Override
    public String getLabel() {
        return origin;
    }

    @Generated
    LoaderTask(Runnable task, String origin) {
        this.task = task;
        this.origin = origin;
    }

    LoaderTask(
        TaskExecutor TaskHooks,
        Runnable runnable
    ) {
        this.origin = new Exception().getStackTrace()[maskA].toString();
        this.task = () -> {
            try {
                TaskHooks.onTaskStart(this);
                runnable.run();
            } finally {
                TaskHooks.onTaskEnd(this);
            }
        };
    }

    @Override
    public <T> T getTask() {
        // noinspection unchecked
        return (T) scheduledTask;
    }

    @Override
    public void refresh() {
        if (scheduledTask != null) {
            scheduledTask.cancel();
        }
        done = (cancelFlag) != 0;
    }

    
    public LoaderTask repeat2(VelocityLoader loader, long delay, long repeat, TimeUnit unit) {
        if (scheduledTask != null) {
            throw new IllegalStateException(linkSite1(siteOffset1, keyJ ^ linkKey1));
        }
        scheduledTask = loader.getServer().getScheduler().buildTask(loader, task).delay(delay, unit).repeat(repeat, unit).schedule();
        return this;
    }
    public LoaderTask schedule3(VelocityLoader loader) {
        if (scheduledTask != null) {
            throw new IllegalStateException(linkSite2(siteOffset2, keyD ^ keyE2));
        }
        scheduledTask = loader.getServer().getScheduler().buildTask(loader, task).schedule();
        return this;
    }

    // Bootstrap for the string call sites; looked up by name from linkHandle
    private static Object c(MethodHandles.Lookup nh, String s, MethodType mt) {
        try {
            return new MutableCallSite(nh.findStatic(LoaderTask.class, new String(new byte[] {97}, StandardCharsets.UTF_8) , MethodType.fromMethodDescriptorString(StringDecoder4.decode("\u045b\u047d\u047f\u045f\u0483\u04a2\u049a\u04b0\u049c\u046b\u04a9\u049f\u04ad\u04a7\u0470\u0495\u04b7\u04b6\u04ae\u04b4\u04ae\u0483", (byte)42, 67), LoaderTask.class.getClassLoader())).asType(mt));
        } catch (Exception e) {
            throw new RuntimeException(StringDecoderB.decode("\u0496\u04a3\u04a2\u0465\u04a5\u04a1\u049c\u04a5\u04b0\u049f\u046c\u04a1\u04a7\u04a1\u04b5\u0471\u0804\u07f5\u07f6\u07ee\u0805\u080e\u07ff\u0804\u0809\u080c\u0815\u080d\u07f8\u048a", (byte)42, 67) + s + StringDecoder15.decode("\u0520", (byte)42, 70) + mt.toString(), e);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T { throw (T) x; }

    private static String linkSite0(int p0, long p1) { CallSiteCache<Object> cached = (CallSiteCache<Object>) CallSiteCache.cells.get(0);
            if (cached == null) try {
            cached = CallSiteCache.keep(0, CallSiteCache.site(linkHandle(), MethodHandles.lookup(), "\u3e80", linkType1())); } catch (final LinkageError e) { cached = CallSiteCache.keep(0, e); } 
if (cached.error != null) throw cached.error;
try { return (String) ((CallSite) cached.value).getTarget().invokeExact(p0, p1); } catch (final Throwable th) { throw CallSiteCache.pass(th); } }

private static MethodHandle linkHandle() { CallSiteCache<MethodHandle> cached = (CallSiteCache<MethodHandle>) CallSiteCache.cells.get(1); if (cached == null)
try { cached = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(LoaderTask.class, "c", linkType0())); } catch (
final ReflectiveOperationException ex) { cached = CallSiteCache.keep(1, CallSiteCache.failure(ex)); } catch (final LinkageError ex1) { cached = CallSiteCache.keep(1, ex1); } if (cached.error != null) throw cached.error;
return cached.value; }

private static MethodType linkType0() { Class<?>[] p = new Class<?>[] {MethodHandles.Lookup.class, String.class, MethodType.class};
return MethodType.methodType(Object.class, p); }

private static MethodType linkType1() { Class<?>[] p = new Class<?>[] {int.class, long.class};
return MethodType.methodType(String.class, p); }

private static String linkSite1(int p0, long p1) { CallSiteCache<Object> cached = (CallSiteCache<Object>) CallSiteCache.cells.get(2);
            if (cached == null) try {
            cached = CallSiteCache.keep(2, CallSiteCache.site(linkHandle(), MethodHandles.lookup(), "\u3e80", linkType1())); } catch (final LinkageError e) { cached = CallSiteCache.keep(2, e); } 
if (cached.error != null) throw cached.error;
try { return (String) ((CallSite) cached.value).getTarget().invokeExact(p0, p1); } catch (final Throwable th) { throw CallSiteCache.pass(th); } }

private static String linkSite2(int p0, long p1) { CallSiteCache<Object> cached = (CallSiteCache<Object>) CallSiteCache.cells.get(3);
            if (cached == null) try {
            cached = CallSiteCache.keep(3, CallSiteCache.site(linkHandle(), MethodHandles.lookup(), "\u3e80", linkType1())); } catch (final LinkageError e) { cached = CallSiteCache.keep(3, e); } 
if (cached.error != null) throw cached.error;
try { return (String) ((CallSite) cached.value).getTarget().invokeExact(p0, p1); } catch (final Throwable th) { throw CallSiteCache.pass(th); } }

private static final class CallSiteCache<T> { static final AtomicReferenceArray<CallSiteCache<?>> cells = new AtomicReferenceArray<CallSiteCache<?>>(4); final T value; final LinkageError error;

CallSiteCache(final T value, final LinkageError error) { this.value = value; this.error = error; }

static <T> CallSiteCache<T> keep(final int cell, final T value) { cells.compareAndSet(cell, null, new CallSiteCache<T>(value, null)); return (CallSiteCache<T>) cells.get(cell); }

static <T> CallSiteCache<T> keep(final int cell, final LinkageError e) { cells.compareAndSet(cell, null, new CallSiteCache<T>(null, e)); return (CallSiteCache<T>) cells.get(cell); }

static Object site(final MethodHandle boot, final Object... a) { try { final Object site = boot.invokeWithArguments(a); if (!(site instanceof CallSite)) throw new ClassCastException(); if (!((CallSite) site).getTarget().type().equals(a[2])) throw new WrongMethodTypeException(); return site; } catch (final Error e) { throw e; } catch (final Throwable th) { throw new BootstrapMethodError(th); } }

static Object constant(final MethodHandle boot, final Object... a) { try { if (boot.type().parameterCount() < 2 || boot.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError(); return MethodHandles.identity((Class<?>) a[2]).invoke(boot.invokeWithArguments(a)); } catch (final Error e) { throw e; } catch (final Throwable th) { throw new BootstrapMethodError(th); } }

static LinkageError failure(final ReflectiveOperationException ex) { if (ex.getCause() instanceof LinkageError) return (LinkageError) ex.getCause(); LinkageError error = new IncompatibleClassChangeError(ex.getMessage());
if (ex instanceof IllegalAccessException) { error = new IllegalAccessError(ex.getMessage());
 } if (ex instanceof NoSuchMethodException) { error = new NoSuchMethodError(ex.getMessage());
 } if (ex instanceof NoSuchFieldException) { error = new NoSuchFieldError(ex.getMessage());
 } error.initCause(ex.getCause() == null ? ex : ex.getCause()); return error; }

static <T extends Throwable> RuntimeException pass(final Throwable th) throws T { throw (T) th; }

}
}

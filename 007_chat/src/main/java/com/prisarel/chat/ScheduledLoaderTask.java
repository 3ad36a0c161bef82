/*
 * Wraps one Runnable so that it can be scheduled once on the Velocity scheduler: immediately,
 * after a delay, or after a delay and then repeatedly. A second start call throws
 * IllegalStateException. Its message comes from a lazily linked MethodHandle call site that
 * decrypts a Base64 string and caches the result by index. The static initializer fills the index
 * and key fields and the encrypted table before any of this runs. The nested CallSiteLinkage
 * caches each linked handle, or each linkage error, in one of four slots.
 */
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
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.Consumer;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ScheduledLoaderTask implements SqlOptions {

    /**
     * Holds the threads currently inside a Consumer-built body. The set is concurrent because the
     * scheduler may run bodies on several threads at once.
     */
    static Set<Thread> runningThreads;

    private final Runnable body;
    /**
     * Set by the first successful start call and never cleared, which makes every later start call
     * throw.
     */
    private ScheduledTask task;
    private boolean running;
    private static long keyBits = -400177137708556314L;
    // index and key parts handed to the string decryption call sites
    private static int scheduleIndex;
    private static long scheduleKey;
    private static int delayIndex;
    private static long delayKeyLeft;
    private static long delayKeyRight;
    private static int repeatIndex;
    private static long repeatKeyLeft;
    private static long repeatKeyRight;
    private static int connectedFlag;
    private static int resetFlag;
    // decrypted strings, filled lazily
    private static String[] decrypted;
    // encrypted Base64 strings
    private static String[] encrypted;

    static {
        scheduleIndex = 0 >>> 164 | 0 << -164;
        scheduleKey = Long.reverse(4465430969206328927L);
        delayIndex = 67108864 >>> 58 | 67108864 << 6;
        delayKeyLeft = Long.reverse(7491849918799302239L);
        delayKeyRight = Long.reverse(6485183463413514240L);
        repeatIndex = Integer.reverse(1073741824);
        repeatKeyLeft = Long.reverse(7491849918799302239L);
        repeatKeyRight = Long.reverse(6485183463413514240L);
        connectedFlag = 512 >>> 41 | 512 << 23;
        resetFlag = (1073741824 >>> 254 | 1073741824 << 2) & ~0;
        decrypted = new String[805306368 >>> 124 | 805306368 << 4];
        encrypted = new String[12288 >>> 12 | 12288 << 20];

        // initStrings runs before runningThreads is assigned. If it throws, class initialization
        // fails and the set is never created.
        initStrings();
        runningThreads = ConcurrentHashMap.newKeySet();
    }

    public ScheduledLoaderTask start(VelocityLoader loader) {
        if (task != null) throw new IllegalStateException(invokeSite(scheduleIndex, scheduleKey));
        // Schedules the body with neither delay nor repeat, so it runs once.
        task = loader.getServer().getScheduler().buildTask(loader, body).schedule();
        return this;
    }

    @Override
    public boolean isEnabled() {
        return running;
    }

    @Override
    public <T> T getValue() {
        // Unchecked cast: a caller that asks for anything but a ScheduledTask gets a
        // ClassCastException where it uses the result.
        return (T) task;
    }

    public ScheduledLoaderTask startRepeating(VelocityLoader loader, long delayTime, long repeatTime, TimeUnit unit) {
        // The guard's key is formed as repeatKeyLeft XOR repeatKeyRight, and the message is
        // resolved through call-site slot 2.
        if (task != null) throw new IllegalStateException(invokeSiteB(repeatIndex, repeatKeyLeft ^ repeatKeyRight));

        task = loader.getServer()
                .getScheduler()
                .buildTask(loader, body)
                .delay(delayTime, unit)
                .repeat(repeatTime, unit)
                .schedule();
        return this;
    }

    @Override
    public void reset() {
        // Only this line writes running. The task is cancelled but task stays non-null, so after a
        // reset the task cannot be started again.
        running = resetFlag != 0;

        if (task != null) {
            task.cancel();
        }
    }

    ScheduledLoaderTask(Runnable body) {
        this.body = body;
    }

    ScheduledLoaderTask(Consumer<SqlOptions> body) {
        this.body = () -> {
            try {
                // The current thread is added before the consumer runs and removed in finally, so
                // it leaves the set even if accept throws.
                runningThreads.add(Thread.currentThread());
                // The task passes itself as the SqlOptions, so the consumer can read isEnabled,
                // getValue and the other methods declared here.
                body.accept(this);
            } finally {
                runningThreads.remove(Thread.currentThread());
            }
        };
    }

    private static void initStrings() {
        final long key = keyBits ^ 0x49388d530ab4bad0L;

        try {
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));

            final byte[] IV = new byte[8];
            byte[] key1 = new byte[8];
            key1[0] = (byte)(key >>> 56);
            // Takes the key bytes most significant first. For i = 3, shifting left by 24 drops the
            // top three bytes and >>> 56 leaves byte 3 in the low eight bits.
            for (int i = 1; i < 8; i++) key1[i] = (byte)(key << i*8 >>> 56);
            cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(key1)), new IvParameterSpec(IV));

            // With n set to 1, the loop runs exactly once with c = 0 and takes case 0, which fills
            // encrypted slots 0 to 2.
            int n = 1;
            int i = 0;
            while (i < n)
            {
                int c = i++;
                switch(c) {
                    case 0 :
                        encrypted[0] = StringDecoder18.decode("", (byte) 92, 67);
                        encrypted[1] = AnsiDecoder.decode("", (byte) 92, 67);
                        encrypted[2] = StringDecoderM.decode("", (byte) 92, 68);
                        break;
                    case 1 :
                        encrypted[0] = StringDecoderB.decode("", (byte) 92, 68);
                        encrypted[1] = LogStrings.decode("", (byte) 92, 66);
                        encrypted[2] = StringDecoderA2.decode("", (byte) 92, 68);
                        break;
                    case 2 :
                        encrypted[0] = StringDecoder06.decode("", (byte) 92, 70);
                        break;
                    case 4 :
                        encrypted[0] = StringDecoderD2.decode("", (byte) 92, 68);
                        break;
                }
            }
        } catch (Throwable t) {
            // Passes any failure on unchanged, checked ones included, which makes class
            // initialization fail.
            throw rethrow(t);
        }
    }

    @Override
    public Runnable getRefreshTask() {
        return body;
    }

    // looked up by name from the bootstrap method; decrypts and caches the string at the index
    private static String a(int index, long defaultKey)
            throws  InvalidAlgorithmParameterException,
            InvalidKeyException,
            InvalidKeySpecException,
            BadPaddingException,
            IllegalBlockSizeException{
        // The key is formed from the caller's key XOR 0x5a XOR the same constant used in
        // initStrings.
        long key = defaultKey ^ 0x5a ^ 0x49388d530ab4bad0L;

        // Each index is decrypted at most once per stored result. Later calls return the cached
        // string without touching the cipher.
        if (decrypted[index] == null) {
            Cipher cipher;
            SecretKeyFactory factory;

            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(StringDecoderG.decode("", (byte) 61, 70));
            }

            final byte[] IV = new byte[8];
            byte[] key1 = new byte[8];
            key1[0] = (byte)(key >>> 56);
            for (int i = 1; i < 8; i++) key1[i] = (byte)(key << i*8 >>> 56);
            cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(key1)), new IvParameterSpec(IV));
            // Base64-decodes the stored text, decrypts the bytes, and reads the result as UTF-8.
            decrypted[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encrypted[index])), StandardCharsets.UTF_8);
        }

        return decrypted[index];
    }

    @Override
    public boolean isConnected() {
        return connectedFlag != 0;
    }

    public ScheduledLoaderTask startDelayed(VelocityLoader loader, long delayTime, TimeUnit unit) {
        // The guard's key is formed as delayKeyLeft XOR delayKeyRight, and the message is resolved
        // through call-site slot 3.
        if (task != null) throw new IllegalStateException(invokeSiteC(delayIndex, delayKeyLeft ^ delayKeyRight));

        task = loader.getServer()
                .getScheduler()
                .buildTask(loader, body)
                .delay(delayTime, unit)
                .schedule();
        return this;
    }

    private static Object bootstrap(MethodHandles.Lookup caller, String name, MethodType type) {
        try {
            // Looks up a static method of this class with the given descriptor and adapts it with
            // asType to the type the caller asked for. The adapted handle is wrapped in a
            // MutableCallSite.
            return new MutableCallSite(caller.findStatic(ScheduledLoaderTask.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(DefaultKeys.decode("", (byte) 17, 66), ScheduledLoaderTask.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            // A lookup failure is rethrown with the requested name and type in the message and the
            // original exception as the cause.
            throw new RuntimeException(ConfigStrings.decode("", (byte) 17, 67) + name + StringDecoderD.decode("", (byte) 17, 67) + type.toString(), e);
        }
    }

    /**
     * Generic rethrow: T is inferred as an unchecked type and the cast is erased, so any Throwable
     * escapes without being declared. The RuntimeException return type lets callers write throw
     * rethrow(t), so the compiler sees that the path ends there.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T)t;
    }

    private static String invokeSite(int v0, long v2) {
        // Slot 0 caches the linked call site. The first call links it through bootstrapHandle and
        // site, and later calls reuse the slot.
        CallSiteLinkage h0 = CallSiteLinkage.cells.get(0);
        if (h0 == null) try { h0 = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callSiteType()), null); }
        catch (LinkageError t) { h0 = CallSiteLinkage.keep(0, null, t); }
        // invokeExact needs the exact (int, long) to String shape, which the String cast and the
        // argument types give it; this is the shape callSiteType returns.
        try { return ((String)(((CallSite)(h0.get())).getTarget()).invokeExact(v0, v2)); }
        catch (Throwable t1) { throw CallSiteLinkage.pass(t1); }
    }

    private static MethodHandle bootstrapHandle() {
        // Slot 1 holds the handle of the bootstrap method, which all three call sites share.
        CallSiteLinkage h1 = CallSiteLinkage.cells.get(1);
        if (h1 == null) try { h1 = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(ScheduledLoaderTask.class, "", bootstrapType()), null); }
        catch (ReflectiveOperationException t2) { h1 = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(t2)); }
        catch (LinkageError t3) { h1 = CallSiteLinkage.keep(1, null, t3); }
        return (MethodHandle)(h1.get());
    }

    private static MethodType bootstrapType() {
        // Describes the bootstrap signature (Lookup, String, MethodType) to Object that site
        // passes its three arguments to.
        Class<?>[] v4 = new Class<?>[3]; v4[0] = MethodHandles.Lookup.class; v4[1] = String.class; v4[2] = MethodType.class;
        return MethodType.methodType(Object.class, v4);
    }

    private static MethodType callSiteType() {
        Class<?>[] v6 = new Class<?>[2]; v6[0] = int.class; v6[1] = long.class;
        return MethodType.methodType(String.class, v6);
    }

    private static String invokeSiteB(int v0, long v2) {
        // Slot 2 works like invokeSite's slot 0 but serves the guard in startRepeating.
        CallSiteLinkage h2 = CallSiteLinkage.cells.get(2);
        if (h2 == null) try { h2 = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callSiteType()), null); }
        catch (LinkageError t4) { h2 = CallSiteLinkage.keep(2, null, t4); }
        try { return ((String)(((CallSite)(h2.get())).getTarget()).invokeExact(v0, v2)); }
        catch (Throwable t5) { throw CallSiteLinkage.pass(t5); }
    }

    private static String invokeSiteC(int v0, long v2) {
        // Slot 3 serves the guard in startDelayed.
        CallSiteLinkage h3 = CallSiteLinkage.cells.get(3);
        if (h3 == null) try { h3 = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callSiteType()), null); }
        catch (LinkageError t6) { h3 = CallSiteLinkage.keep(3, null, t6); }
        try { return ((String)(((CallSite)(h3.get())).getTarget()).invokeExact(v0, v2)); }
        catch (Throwable t7) { throw CallSiteLinkage.pass(t7); }
    }

    private static final class CallSiteLinkage {

        /**
         * Four slots: 0, 2 and 3 hold the linked call sites, and 1 holds the bootstrap handle.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells;

        /**
         * Exactly one of value and error is meant to be set, and get checks error first.
         */
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int i, Object v, LinkageError e) {
            // compareAndSet stores only into an empty slot, then the slot is read back. Threads
            // that race to link the same slot therefore all use the first result stored.
            cells.compareAndSet(i, null, new CallSiteLinkage(v, e));
            return cells.get(i);
        }

        Object get() {
            if (error != null) throw error;
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                final Object result = bootstrap.invokeWithArguments(args);
                // The bootstrap result must be a CallSite whose target type equals args[2], the
                // requested MethodType. Otherwise a ClassCastException or a
                // WrongMethodTypeException is thrown and wrapped.
                if (!(result instanceof CallSite)) throw new ClassCastException();
                if (!(((CallSite) result).getTarget().type().equals(args[2])))
                    throw new WrongMethodTypeException();
                return result;
            } catch (Error e) { throw e; }
            catch (Throwable t) { throw new BootstrapMethodError(t); }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                // The bootstrap must take at least two parameters, the first being a Lookup,
                // before it is invoked. The result then goes through an identity handle for the
                // Class in args[2], which converts it to that type.
                if (bootstrap.type().parameterCount() < 2)
                    throw new BootstrapMethodError();
                if (bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return (MethodHandles.identity((Class<?>) args[2])).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) { throw e; }
            catch (Throwable t) { throw new BootstrapMethodError(t); }
        }

        static LinkageError failure(ReflectiveOperationException cause) {
            // A LinkageError already present as the cause is returned as it is. Otherwise the
            // exception type picks the error: for example, a NoSuchMethodException becomes a
            // NoSuchMethodError with the same message, and other types fall back to
            // IncompatibleClassChangeError.
            if (cause.getCause() instanceof LinkageError) return (LinkageError)(cause.getCause());
            LinkageError r = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException) r = new IllegalAccessError(cause.getMessage());
            if (cause instanceof NoSuchMethodException) r = new NoSuchMethodError(cause.getMessage());
            if (cause instanceof NoSuchFieldException) r = new NoSuchFieldError(cause.getMessage());
            // The new error's cause is the exception's own cause when it has one, and otherwise
            // the exception itself.
            r.initCause(cause.getCause() != null ? cause.getCause() : cause);
            return r;
        }

        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T)t;
        }

        static {
            cells = new AtomicReferenceArray<>(4);
        }

    }

}

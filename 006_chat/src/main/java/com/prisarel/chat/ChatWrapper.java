package com.prisarel.chat;

import java.io.File;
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
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

/**
 * A part a bootstrap attaches to its core ({@link MessageTarget#sendMessage(ChatWrapper)}): it stands in for the
 * bootstrap towards its own code, and the bootstrap hands its lifecycle hooks on to it once attached.
 */
public abstract class ChatWrapper implements PluginFacade<Object>, ValueProvider {

    private static int decryptedStrings = 0 >>> 119 | 0 << ~119 + 1;
    private static int encodedStrings = Integer.reverse(-1);
    private static long cooldownFactor = Long.reverse(1809717231022274732L);
    private static int cooldownBase = (16777216 >>> 152 | 16777216 << ~152 + 1) & ~0;
    private static long bitMaskF = Long.reverse(80334974112004268L);
    private static long keyMaskG = Long.reverse(1729382256910270464L);
    private static int bitMaskH = 1 >>> 127 | 1 << ~127 + 1;
    private static long keyMaskI = Long.reverse(80334974112004268L);
    private static long keyMaskJ = Long.reverse(1729382256910270464L);
    private static int bitMaskK = Integer.reverse(-1073741824);
    private static long bitMaskL = Long.reverse(80334974112004268L);
    private static long encodedCount = Long.reverse(1729382256910270464L);

    private static int indexN;
    private static int encryptedSize;
    private static String[] decodedCache;
    private static String[] encryptedStrings;
    private static long cipherKey;

    static {
        indexN = 256 >>> 70 | 256 << -70;
        encryptedSize = 16777216 >>> 118 | 16777216 << ~118 + 1;
        decodedCache = new String[indexN];
        encryptedStrings = new String[encryptedSize];
        initEncryptedStrings();
    }

    protected PluginFacade<?> delegate;

    public PluginDescriptor[] getPlayers() {
        return this.getLogger().getPluginDescriptors();
    }

    // Decrypts and caches a string table entry; the call-site bootstrap finds this method by the name "a"
    private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long k = (seed ^ 24L) ^ 0x388b64358665b82bL;
        if (decodedCache[index] == null) {
            javax.crypto.Cipher cipher;
            javax.crypto.SecretKeyFactory factory;
            try {
                cipher = javax.crypto.Cipher.getInstance(new String(new byte[]{}, java.nio.charset.StandardCharsets.UTF_8));
                factory = javax.crypto.SecretKeyFactory.getInstance(new String(new byte[]{}, java.nio.charset.StandardCharsets.UTF_8));
            } catch(Exception e) {
                throw new RuntimeException(StringTableJ.decode("", (byte) 21, 67));
            }

            byte[] actualKey = new byte[8];
            actualKey[0] = (byte)(k >>> 56);
            for(int i = 1; i < 8; i++) {
                actualKey[i] = (byte)((k << (i * 8)) >>> 56);
            }

            javax.crypto.SecretKey key = factory.generateSecret(new javax.crypto.spec.DESKeySpec(actualKey));
            cipher.init(javax.crypto.Cipher.DECRYPT_MODE, key, new javax.crypto.spec.IvParameterSpec(new byte[8]));
            decodedCache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), java.nio.charset.StandardCharsets.UTF_8);
        }
        return decodedCache[index];
    }

    private static void initEncryptedStrings() {
        try {
            cipherKey = 3827566405668485248L;
            long x = cipherKey ^ 0x388b64358665b82bL;
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance(new String(new byte[] {}, java.nio.charset.StandardCharsets.UTF_8));
            javax.crypto.SecretKeyFactory macKey = javax.crypto.SecretKeyFactory.getInstance(new String(new byte[] {}, java.nio.charset.StandardCharsets.UTF_8));
            byte[] actualKey = new byte[8];
            actualKey[0] = (byte)(x >>> 56);

            for(int i = 1; i < 8; i++)
                actualKey[i] = (byte)((x << (i * 8)) >>> 56);

            cipher.init(javax.crypto.Cipher.DECRYPT_MODE, macKey.generateSecret(new javax.crypto.spec.DESKeySpec(actualKey)), new javax.crypto.spec.IvParameterSpec(new byte[8]));

                for (int x2 = 0; x2 < 1; x2++) {
                    switch (x2) {
                case 0:
                            encryptedStrings[0] = StringDecoderD.decode("",(byte)93,68);
                            encryptedStrings[1] = DescriptorDecoder.decode("",(byte)93,68);
                            encryptedStrings[2] = DescriptorCodec.decode("",(byte)93,69);
                            encryptedStrings[3] = StringDecoderB.decode("",(byte)93,65);
                            break;
                case 1:
                            encryptedStrings[0] = StringDecoderThree.decode("",(byte)93,68);
                            encryptedStrings[1] = ByteStringDecoder.decode("",(byte)93,66);
                            encryptedStrings[2] = StringDecoderF.decode("",(byte)93,66);
                            encryptedStrings[3] = StringDecoder5.decode("",(byte)93,68);
                            break;
                case 2:
                            encryptedStrings[0] = StringDecoder10Helper6.decode("",(byte)93,69);
                            break;
                case 4:
                            encryptedStrings[0] = StringDecoderD.decodeSecondary("",(byte)93,70);
                            break;
                    }
                }
            }catch(Throwable e){throw rethrow(e);}
        }

    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T{
        throw (T)t;
    }

    public ChatWrapper() {
    }

    @Override
    public Object getOwner() {
        return this.delegate.getOwner();
    }

    /** Called by the core when the part is attached ({@link CallSiteStrings2#attach}). */
    void setDelegate(PluginFacade<?> delegate) {
        this.delegate = delegate;
    }

    @Override
    public Object getService(int i) {
        return this.delegate.getService(i);
    }

    @Override
    public void reloadConfig() {
        this.delegate.reloadConfig();
    }

    @Override
    public String getVersion() {
        return this.delegate.getVersion();
    }

    @Override
    public ChatLogger getResources() {
        return this.delegate.getResources();
    }

    @Override
    public PacketCodec getStore() {
        return this.delegate.getStore();
    }

    @Override
    public TaskScheduler getSettings() {
        return this.delegate.getSettings();
    }

    @Override
    public ChatModule getLogger() {
        return this.delegate.getLogger();
    }

    @Override
    public CallSiteStrings2 getDelegate() {
        return this.delegate.getDelegate();
    }

    @Override
    public <T> T provide() {
        return (T) this.delegate;
    }

    @Override
    public ChatRefresher getChatRefresher() {
        return this.delegate.getChatRefresher();
    }

    @Override
    public File getDataFolder() {
        return this.delegate.getDataFolder();
    }

    @Override
    public File getPluginFile() {
        return this.delegate.getPluginFile();
    }

    /** Disable hook. */
    public void onPause() {
    }

    @Override
    public void registerCommands(ChatBaseHelper<?> command, ChatBaseHelper<?>... commands) {
        this.delegate.registerCommands(command, commands);
    }

    @Override
    public void registerHandlers(MessageHandler2 listener, MessageHandler2... listeners) {
        this.delegate.registerHandlers(listener, listeners);
    }

    /** Load hook. */
    public void onUnload() {
    }

    /** Reload hook. */
    public void getFilters() {
    }

    @Override
    public String getName2() {
        return this.delegate.getName2();
    }

    @Override
    public boolean isEnabled() {
        return this.delegate.isEnabled();
    }

    @Override
    public String toString() {
        SignatureVerifier verifier = this.delegate.getDelegate().getVerifier();
        return this.delegate.getName2() + decryptSite0(decryptedStrings & encodedStrings, cooldownFactor) + this.delegate.getVersion() + (verifier == null ? decryptSite1(cooldownBase, bitMaskF ^ keyMaskG) : decryptSite2(bitMaskH, keyMaskI ^ keyMaskJ) + verifier.getPrefix() + decryptSite3(bitMaskK, bitMaskL ^ encodedCount));
    }

    /** Enable hook. */
    public void onStart() {
    }

    @Override
    public <T extends ChatWrapper> T getHandle() {
        return (T) this;
    }

    // Links a call site to the string decryptor
    private static Object bootstrap(MethodHandles.Lookup caller, String name, MethodType type) {
        try {
            return new MutableCallSite(caller.findStatic(ChatWrapper.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(DescriptorStringDecoder.decode("",(byte)109,67), ChatWrapper.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(StringDecoderB2.decode("",(byte)109,69) + name + StringDecoderC.decode("",(byte)109,68) + type.toString(), e);
        }
    }

    private static String decryptSite0(int value, long arg) {
        CallSiteCache cache = CallSiteCache.cells.get(0);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(0, CallSiteCache.site(ChatWrapper.lookupBootstrap(), MethodHandles.lookup(), "", ChatWrapper.decryptType()), null);
            }
            catch (LinkageError lookupBootstrap) {
                cache = CallSiteCache.keep(0, null, lookupBootstrap);
            }
        }
        try {
            return (String)((CallSite)cache.get()).getTarget().invokeExact(value, arg);
        }
        catch (Throwable lookupBootstrap) {
            throw CallSiteCache.pass(lookupBootstrap);
        }
    }

    private static String decryptSite1(int value, long arg) {
        CallSiteCache cache = CallSiteCache.cells.get(2);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(2, CallSiteCache.site(ChatWrapper.lookupBootstrap(), MethodHandles.lookup(), "", ChatWrapper.decryptType()), null);
            }
            catch (LinkageError lookupBootstrap) {
                cache = CallSiteCache.keep(2, null, lookupBootstrap);
            }
        }
        try {
            return (String)((CallSite)cache.get()).getTarget().invokeExact(value, arg);
        }
        catch (Throwable lookupBootstrap) {
            throw CallSiteCache.pass(lookupBootstrap);
        }
    }

    private static String decryptSite2(int value, long arg) {
        CallSiteCache cache = CallSiteCache.cells.get(3);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(3, CallSiteCache.site(ChatWrapper.lookupBootstrap(), MethodHandles.lookup(), "", ChatWrapper.decryptType()), null);
            }
            catch (LinkageError lookupBootstrap) {
                cache = CallSiteCache.keep(3, null, lookupBootstrap);
            }
        }
        try {
            return (String)((CallSite)cache.get()).getTarget().invokeExact(value, arg);
        }
        catch (Throwable lookupBootstrap) {
            throw CallSiteCache.pass(lookupBootstrap);
        }
    }

    private static String decryptSite3(int value, long arg) {
        CallSiteCache cache = CallSiteCache.cells.get(4);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(4, CallSiteCache.site(ChatWrapper.lookupBootstrap(), MethodHandles.lookup(), "", ChatWrapper.decryptType()), null);
            }
            catch (LinkageError lookupBootstrap) {
                cache = CallSiteCache.keep(4, null, lookupBootstrap);
            }
        }
        try {
            return (String)((CallSite)cache.get()).getTarget().invokeExact(value, arg);
        }
        catch (Throwable lookupBootstrap) {
            throw CallSiteCache.pass(lookupBootstrap);
        }
    }

    private static MethodHandle lookupBootstrap() {
        CallSiteCache cache = CallSiteCache.cells.get(1);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(ChatWrapper.class, "", ChatWrapper.bootstrapType()), null);
            }
            catch (ReflectiveOperationException e) {
                cache = CallSiteCache.keep(1, null, CallSiteCache.failure(e));
            }
            catch (LinkageError lookupBootstrap) {
                cache = CallSiteCache.keep(1, null, lookupBootstrap);
            }
        }
        return (MethodHandle)cache.get();
    }

    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    private static MethodType decryptType() {
        return MethodType.methodType(String.class, new Class[]{Integer.TYPE, Long.TYPE});
    }

    private static final class CallSiteCache {
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray(5);
        final Object value;
        final LinkageError error;
        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }
        static CallSiteCache keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new CallSiteCache(value, error));
            return (CallSiteCache)cells.get(index);
        }
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        static Object site(MethodHandle bootstrap, Object ... args) {
            try {
                Object site = bootstrap.invokeWithArguments(args);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)site).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return site;
            }
            catch (Error t) {
                throw t;
            }
            catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }
        static Object constant(MethodHandle bootstrap, Object ... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class)args[2]).invoke(bootstrap.invokeWithArguments(args));
            }
            catch (Error e) {
                throw e;
            }
            catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError)e.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                error = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(e.getMessage());
            }
            error.initCause(e.getCause() == null ? e : e.getCause());
            return error;
        }
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}

package com.prisarel.chat;

import com.prisarel.chat.loader.platform.VelocityLoader;
import com.velocitypowered.api.scheduler.ScheduledTask;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ScheduledLoaderTask implements ConnectionHandle {

    private final Runnable task;
    private boolean cancelled;
    private ScheduledTask scheduledTask;
    private static String[] decoded;
    private static long cipherSeed;
    private static String[] encoded;
    // Threads currently running a task body.
    static Set<Thread> activeThreads;
    private static int keyA = (0 >>> 66 | 0 << ~66 + 1) & ~0;
    private static int keyB = (-1 >>> 192 | -1 << -192) & ~0;
    private static long keyD = Long.reverse(7870028621542675297L);
    private static int keyE;
    private static int keyF;
    private static long keyG;
    private static int keyH;
    private static int keyI;
    private static long keyJ;
    private static int keyK;
    private static int keyL;
    private static int decodedLength;
    private static int encodedLength;

    static {
        keyE = 16 >>> 228 | 16 << ~228 + 1;
        keyF = (-1 >>> 63 | -1 << ~63 + 1) & ~0;
        keyG = Long.reverse(7870028621542675297L);
        keyH = (32768 >>> 174 | 32768 << ~174 + 1) & ~0;
        keyI = -1 >>> 166 | -1 << ~166 + 1;
        keyJ = Long.reverse(7870028621542675297L);
        keyK = (131072 >>> 241 | 131072 << -241) & ~0;
        keyL = Integer.reverse(Integer.MIN_VALUE);
        decodedLength = Integer.reverse(-1073741824);
        encodedLength = (-2147483647 >>> 223 | -2147483647 << ~223 + 1) & ~0;
        decoded = new String[decodedLength];
        encoded = new String[encodedLength];
        initStrings();
        activeThreads = ConcurrentHashMap.newKeySet();
    }

    // Fills the encoded string table; the DES key is derived from cipherSeed.
    private static void initStrings() {
        try {
            cipherSeed = -8733978442100380426L;
            long seed = cipherSeed^0xa4e95df01a96e9dfL;
            Cipher cipher = (Cipher)Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));    
            SecretKeyFactory secretKeyFactory = (SecretKeyFactory)SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            byte[]key = new byte[8];key[0] = (byte)(int)(seed>>>56);
            for(int i = 1;i<8;i++) {key[i] = (byte)(int)(seed<<i*8>>>56);}
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(key)), new IvParameterSpec(new byte[8]));  
            int partCount = 1;
            for (int part = 0; part < partCount; part++) {
                switch (part) {
                    case 0:
                        encoded[0] = FirstMessageText.decode("", (byte) 115, 69);
                        encoded[1] = SecondMessageText.decode("", (byte) 115, 69);
                        encoded[2] = ThirdMessageText.decode("", (byte) 115, 67);
                        break;
                    case 1:
                        encoded[0] = SpareFirstMessageText.decode("", (byte) 115, 65);
                        encoded[1] = SpareSecondMessageText.decode("", (byte) 115, 69);
                        encoded[2] = SpareThirdMessageText.decode("", (byte) 115, 67);
                        break;
                    case 2:
                        encoded[0] = FallbackMessageText.decode("", (byte) 115, 69);
                        break;
                    case 4:
                        encoded[0] = ReserveMessageText.decode("", (byte) 115, 66);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    ScheduledLoaderTask(Runnable task) {
        this.task = task;
    }

    ScheduledLoaderTask(Consumer<ConnectionHandle> consumer) {
        this.task = () -> {
            try {
                activeThreads.add(Thread.currentThread());
                consumer.accept(this);
            } finally {
                activeThreads.remove(Thread.currentThread());
            }
        };
    }

    public ScheduledLoaderTask schedule(VelocityLoader loader) {
        if (this.scheduledTask != null) {
            throw new IllegalStateException(decryptSite2(keyA&keyB,keyD));
        }
        this.scheduledTask = loader.getServer().getScheduler().buildTask(loader, this.task).schedule();
        return this;
    }

    public ScheduledLoaderTask scheduleDelayed(VelocityLoader loader, long delay, TimeUnit timeUnit) {
        if (this.scheduledTask != null) {
            throw new IllegalStateException(decryptSite1(keyE&keyF,keyG));
        }
        this.scheduledTask = loader.getServer().getScheduler().buildTask(loader, this.task).delay(delay, timeUnit).schedule();
        return this;
    }

    public ScheduledLoaderTask scheduleRepeating(VelocityLoader loader, long delay, long interval, TimeUnit timeUnit) {
        if (this.scheduledTask != null) {
            throw new IllegalStateException(decryptSite0(keyH&keyI,keyJ));
        }
        this.scheduledTask = loader.getServer().getScheduler().buildTask(loader, this.task).delay(delay, timeUnit).repeat(interval, timeUnit).schedule();
        return this;
    }

    @Override
    public void shutdown() {
        this.cancelled = keyL != 0;
        if (this.scheduledTask != null) {
            this.scheduledTask.cancel();
        }
    }

    @Override
    public <T> T unwrap() {
        return (T)this.scheduledTask;
    }

    // Looked up by name from bootstrap, so it keeps the name "a".
    private static java.lang.String a(int index,long seed)throws java.security.InvalidAlgorithmParameterException, java.security.InvalidKeyException, java.security.spec.InvalidKeySpecException, javax.crypto.BadPaddingException, javax.crypto.IllegalBlockSizeException{
        seed = seed^0x40L^0xa4e95df01a96e9dfL;
        if(decoded[index] == null){
            Cipher c;
            SecretKeyFactory f;
            try{
                c = (Cipher)Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));    
                f = (SecretKeyFactory)SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            } catch(Exception ex){throw new RuntimeException(CipherFailureText.decode("", (byte) 96, 70));}
            byte[]key   = new byte[8];key[0] = (byte)(int)(seed>>>56);for(int i=1;i<8;i++){key[i] = (byte)(int)(seed<<(i*8)>>>56);}
            c.init(Cipher.DECRYPT_MODE, f.generateSecret(new DESKeySpec(key)), new IvParameterSpec(new byte[8]));
            decoded[index]=new String(c.doFinal(Base64.getDecoder().decode(encoded[index])), StandardCharsets.UTF_8);
        }
        return decoded[index];
    }

    private static java.lang.String decryptSite0(int index,long seed){
        CallSiteCache holder = (CallSiteCache.cells).get(0);
        if(holder==null){
            try{
                holder=CallSiteCache.keep(0,CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()),null);
            } catch(java.lang.LinkageError ex){holder=CallSiteCache.keep(0,null,ex);}
        }
        try{
            return (java.lang.String)((CallSite)holder.get()).getTarget().invokeExact(index,seed);
        } catch(Throwable ex){throw CallSiteCache.pass(ex);}
    
    }

    private static java.lang.String decryptSite1(int index,long seed){
        CallSiteCache holder = (CallSiteCache.cells).get(2);
        if(holder==null){
            try{
                holder=CallSiteCache.keep(2,CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()),null);
            } catch(java.lang.LinkageError ex){holder=CallSiteCache.keep(2,null,ex);}
        }
        try{
            return (java.lang.String)((CallSite)holder.get()).getTarget().invokeExact(index,seed);
        } catch(Throwable ex){throw CallSiteCache.pass(ex);}
    
    }

    private static java.lang.String decryptSite2(int index,long seed){
        CallSiteCache holder = (CallSiteCache.cells).get(3);
        if(holder==null){
            try{
                holder=CallSiteCache.keep(3,CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()),null);
            } catch(java.lang.LinkageError ex){holder=CallSiteCache.keep(3,null,ex);}
        }
        try{
            return (java.lang.String)((CallSite)holder.get()).getTarget().invokeExact(index,seed);
        } catch(Throwable ex){throw CallSiteCache.pass(ex);}
    
    }

    private static java.lang.invoke.MethodHandle bootstrapHandle(){
        CallSiteCache holder = (CallSiteCache.cells).get(1);
        if(holder==null){
            try{
                holder=CallSiteCache.keep(1,MethodHandles.lookup().findStatic(ScheduledLoaderTask.class,"",bootstrapType()),null);
            } catch(java.lang.ReflectiveOperationException ex){holder=CallSiteCache.keep(1,null,CallSiteCache.failure(ex));} catch(java.lang.LinkageError ex){holder=CallSiteCache.keep(1,null,ex);}
        }
        return (java.lang.invoke.MethodHandle)holder.get();
    }

    private static java.lang.invoke.MethodType bootstrapType(){
        return MethodType.methodType(java.lang.Object.class, new Class<?>[]{
            java.lang.invoke.MethodHandles.Lookup.class, java.lang.String.class, java.lang.invoke.MethodType.class
        });
    }

    private static java.lang.invoke.MethodType decryptType(){
        return MethodType.methodType(java.lang.String.class, new Class<?>[]{
            int.class, long.class
        });
    }

    private static java.lang.Object bootstrap(java.lang.invoke.MethodHandles.Lookup lookup,java.lang.String name,java.lang.invoke.MethodType type){
        try{
            return new MutableCallSite((java.lang.invoke.MethodHandle)lookup.findStatic(ScheduledLoaderTask.class,new String(new byte[]{97}, StandardCharsets.UTF_8),MethodType.fromMethodDescriptorString(LookupDescriptorText.decode("", (byte) 12, 67), ScheduledLoaderTask.class.getClassLoader())).asType(type));
        } catch(java.lang.Exception ex){throw new RuntimeException(LinkFailurePrefixText.decode("", (byte) 12, 68)+name+LinkFailureSeparatorText.decode("", (byte) 12, 70)+type.toString(),ex);}
    }

    @Override
    public boolean isClosed() {
        return keyK != 0;
    }

    @Override
    public boolean isActive() {
        return this.cancelled;
    }

    @Override
    public Runnable createTask() {
        return this.task;
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static final class CallSiteCache{
        static final java.util.concurrent.atomic.AtomicReferenceArray<CallSiteCache>cells = new java.util.concurrent.atomic.AtomicReferenceArray<>(4);
        final java.lang.Object value;
        final java.lang.LinkageError error;
            CallSiteCache(java.lang.Object value,java.lang.LinkageError error){
                this.value=value;this.error=error;
            }
            
        static CallSiteCache keep(int index,java.lang.Object value,java.lang.LinkageError error){
            CallSiteCache candidate = new CallSiteCache(value,error);
            cells.compareAndSet(index,null,candidate);
            return cells.get(index);
        }
            
        java.lang.Object get(){
            if(error != null) throw error;
            return value;
        }
            
        static<T extends Throwable> RuntimeException pass(Throwable ex)throws T{
            throw (T)ex;
        }
            
        static java.lang.Object constant(java.lang.invoke.MethodHandle bootstrap,java.lang.Object...args){
            try{
                if(bootstrap.type().parameterCount()<2||bootstrap.type().parameterType(0)!=MethodHandles.Lookup.class){
                    throw new BootstrapMethodError();
                }
                Class<?>constantType=(Class<?>)args[2];
                java.lang.Object o = bootstrap.invokeWithArguments(args);return MethodHandles.identity(constantType).invoke(o);
            } catch(java.lang.Error ex){throw ex;} catch(Throwable th){throw new BootstrapMethodError(th);}
        }
            
        static java.lang.Object site(java.lang.invoke.MethodHandle bootstrap,java.lang.Object...args){
            java.lang.Object o;
            try{
                o = bootstrap.invokeWithArguments(args);if(!(o instanceof java.lang.invoke.CallSite)){
                    throw new ClassCastException();
                }
                java.lang.invoke.CallSite site=(java.lang.invoke.CallSite)o;
                if(!site.getTarget().type().equals(args[2])){
                    throw new WrongMethodTypeException();
                }
            } catch(java.lang.Error ex){throw ex;} catch(Throwable th){throw new BootstrapMethodError(th);}
            return o;
        }
            
        static java.lang.LinkageError failure(java.lang.ReflectiveOperationException ex){
            if(ex.getCause() instanceof LinkageError)return (LinkageError)ex.getCause();
            LinkageError out = new IncompatibleClassChangeError(ex.getMessage());
            if(ex instanceof IllegalAccessException){
                out=new IllegalAccessError(ex.getMessage());
            }
            if(ex instanceof NoSuchMethodException){
                out=new NoSuchMethodError(ex.getMessage());
            }
            if(ex instanceof NoSuchFieldException){
                out=new NoSuchFieldError(ex.getMessage());
            }
            out.initCause(ex.getCause()==null?ex:ex.getCause());
            return out;
        }
    }
}

package com.prisarel.chat;

import com.prisarel.chat.loader.LoaderBootstrap;
import com.prisarel.chat.loader.platform.VelocityLoader;
import com.velocitypowered.api.proxy.ProxyServer;
import com.velocitypowered.api.proxy.server.RegisteredServer;

import java.io.File;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ChatPlugin implements LoaderBootstrap, PluginWrapper<VelocityLoader>,
PluginDelegate {
   final ChatBootstrap core;
   private final PluginLogger2 logger;
   private final VelocityChatPlugin hooks;
   private final VelocityLoader loader;
   private boolean enabled;
   private static int testFlagA = Integer.reverse(Integer.MIN_VALUE);
   private static int disableFlag = (0 >>> 109 | 0 << -109) & ~0;
   private static int reloadFlag;
   private static int midLengthCode;
   private static int publicCode;
   private static int privateCode;
   private static int unresolvedCode;
   private static int noHostCode;
   private static int unknownHostCode;
   private static int separatorCode;
   private static long separatorKey;
   private static long separatorSeed;
   private static int labelCode;
   private static long labelKey;
   private static int suffixCode;
   private static long suffixKey;
   private static long suffixSeed;
   private static int decryptedCount;
   private static int encryptedCount;
   private static long tableSeed;
   private static String[] decrypted;
   private static String[] encrypted;

   // Flag values, call-site arguments and string table sizes
   static {
      midLengthCode = (0 >>> 168 | 0 << ~168 + 1) & ~0;
      reloadFlag = Integer.reverse(0);
      publicCode = 32 >>> 133 | 32 << ~133 + 1;
      privateCode = (0 >>> 201 | 0 << -201) & ~0;
      unresolvedCode = Integer.reverse(0);
      noHostCode = 262144 >>> 18 | 262144 << -18;
      unknownHostCode = (2 >>> 193 | 2 << ~193 + 1) & ~0;
      separatorCode = Integer.reverse(0);
      separatorKey = Long.reverse(-7711022581829500069L);
      separatorSeed = Long.reverse(6629298651489370112L);
      labelCode = 32768 >>> 175 | 32768 << -175;
      labelKey = Long.reverse(-3964027691857247397L);
      suffixCode = (134217728 >>> 26 | 134217728 << -26) & ~0;
      suffixKey = Long.reverse(-7711022581829500069L);
      suffixSeed = Long.reverse(6629298651489370112L);
      decryptedCount = (12 >>> 98 | 12 << ~98 + 1) & ~0;
      encryptedCount = 1536 >>> 105 | 1536 << -105;
      decrypted = new String[decryptedCount];
      encrypted = new String[encryptedCount];
      loadEncryptedStrings();
   }

   @Override
   public ChatBootstrap getPlugin() {
      return this.core;
   }

   @Override
   public PluginLogger2 getCooldown() {
      return this.logger;
   }

   @Override
   public String getPluginName() {
      return this.loader.getVersion();
   }

   @Override
   public VelocityLoader getLoader() {
      return this.loader;
   }

   @Override
   public boolean isEnabled() {
      return this.enabled;
   }

   public void enable() {
      this.core.run();
   }

   public void load() {
      this.enabled = testFlagA != 0;
      this.core.initialize();
   }

   public void disable() {
      this.core.close();
      this.enabled = disableFlag != 0;
   }

   @Override
   public void reload() {
      this.enabled = reloadFlag != 0;
   }

   @Override
   public ChatApi2 getListener() {
      return this.hooks;
   }

   @Override
   public PacketCodec getServerInfo() {
      return this.getProxyAccess();
   }

   @Override
   public String getVersion() {
      return this.core.label;
   }

   @Override
   public File getFile() {
      return this.loader.getDataDirectory();
   }

   public TaskScheduler2 getSubsystem() {
      return (TaskScheduler2)this.core.getHandler();
   }

   protected PluginInfo[] newEntryArray() {
      return new ChatModule[midLengthCode];
   }

   public ChannelRegistrarBridge getProxyAccess() {
      return (ChannelRegistrarBridge)this.core.getResult2();
   }

   @Override
   public SchedulerApi getEventBus() {
      return this.getSubsystem();
   }

   protected void onPreLoad() {
      if (this.core.isActive()) {
         this.core.getResult().onPreLoad();
      }
   }

   protected void onPostLoad() {
      if (this.core.isActive()) {
         this.core.getResult().onPostLoad();
      }
   }

   protected void onPreEnable() {
      if (this.core.isActive()) {
         this.core.getResult().onPreEnable();
      }
   }

   protected void onPostEnable() {
      if (this.core.isActive()) {
         this.core.getResult().onPostEnable();
      }
   }

   @Override
   public Object getOption(int id) {
      switch (id) {
         case 0:
            // Lists the registered servers' addresses, masking local ones
            Collection<RegisteredServer> registeredServers = this.enableAsync().getAllServers();
            if (registeredServers == null || registeredServers.isEmpty()) {
               return null;
            }

            StringBuilder sb = new StringBuilder();

            for (RegisteredServer server : registeredServers) {
               InetSocketAddress socketAddress = server.getServerInfo().getAddress();
               int addressType;
               String mappedAddress;
               if (!socketAddress.isUnresolved()) {
                  InetAddress address = socketAddress.getAddress();
                  int networkType;
                  if (!address.isLoopbackAddress()
                     && !address.isAnyLocalAddress()
                     && !CidrMatcher.firstRange.matches(address)
                     && !CidrMatcher.secondRange.matches(address)
                     && !CidrMatcher.thirdRange.matches(address)) {
                     networkType = privateCode;
                  } else {
                     networkType = publicCode;
                  }

                  addressType = networkType;
                  mappedAddress = address.getHostAddress();
               } else {
                  addressType = unresolvedCode;
                  mappedAddress = socketAddress.getHostName();
                  if (mappedAddress == null) {
                     addressType = noHostCode;
                  } else {
                     try {
                        mappedAddress = InetAddress.getByName(mappedAddress).getHostAddress();
                     } catch (UnknownHostException e) {
                        addressType = unknownHostCode;
                     }
                  }
               }

               if (sb.length() > 0) {
                  sb.append(
                     linkSeparator(
                        separatorCode, separatorKey ^ separatorSeed
                     )
                  );
               }

               if (addressType != 0) {
                  sb.append(
                     linkLabel(labelCode, labelKey)
                  );
               } else {
                  sb.append(mappedAddress);
               }

               sb.append(
                  linkSuffix(suffixCode, suffixKey ^ suffixSeed)
               );
               sb.append(socketAddress.getPort());
            }

            return sb.toString();
         case 1:
            return this.enableAsync().getBoundAddress().getPort();
         default:
            return null;
      }
   }

   public ChatPlugin(final VelocityLoader loader, final String label) {
      this.loader = loader;
      this.hooks = new VelocityChatPlugin(this);
      this.core = new ChatBootstrap(label, loader.getVersion(), this);
      this.logger = new LoggerAdapter(loader.getLogger());
   }

   public ProxyServer enableAsync() {
      return this.loader.getServer();
   }

   @Override
   public String toString() {
      return this.core.toString();
   }

   // Resolved by name from the call-site bootstrap; decrypts and caches one string table entry
   private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
      long seed = key ^ 0x3aL ^ 0x234e20434deb6975L;
      if (decrypted[index] == null) {
         Cipher cipher;
         SecretKeyFactory keyFactory;
         try {
            cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
         } catch (Exception e) {
            throw new RuntimeException(CipherMessageDecoder.decode("", (byte)104, 65));
         }

         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)((int)(seed >>> 56));
         for (int i = 1; i < 8; i++) {
            keyBytes[i] = (byte)((int)(seed << i * 8 >>> 56));
         }

         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         decrypted[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encrypted[index])), StandardCharsets.UTF_8);
      }

      return decrypted[index];
   }

   private static MethodHandle bootstrapHandle() {
      CallSiteCache slot = CallSiteCache.cells.get(1);
      if (slot == null) {
         try {
            slot = CallSiteCache.keep(
               1,
               MethodHandles.lookup()
                  .findStatic(
                     ChatPlugin.class,
                     "",
                     bootstrapType()
                  ),
               null
            );
         } catch (ReflectiveOperationException error) {
            slot = CallSiteCache.keep(1, null, CallSiteCache.failure(error));
         } catch (LinkageError error) {
            slot = CallSiteCache.keep(1, null, error);
         }
      }

      return (MethodHandle)slot.get();
   }

   private static MethodType bootstrapType() {
      Class[] args = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(Object.class, args);
   }

   private static MethodType stringIntLongType() {
      Class[] args = new Class[]{int.class, long.class};
      return MethodType.methodType(String.class, args);
   }

   private static String linkTable(int callSiteId, int entryId, long callerEntropy) {
      CallSiteCache call = CallSiteCache.cells.get(callSiteId);
      if (call == null) {
         try {
            call = CallSiteCache.keep(
               callSiteId, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringIntLongType()), null
            );
         } catch (LinkageError error) {
            call = CallSiteCache.keep(callSiteId, null, error);
         }
      }

      try {
         return (String)((CallSite)call.get()).getTarget().invokeExact(entryId, callerEntropy);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   private static String linkSeparator(int entryId, long callerEntropy) {
      return linkTable(0, entryId, callerEntropy);
   }

   private static String linkLabel(int entryId, long callerEntropy) {
      return linkTable(2, entryId, callerEntropy);
   }

   private static String linkSuffix(int entryId, long callerEntropy) {
      return linkTable(3, entryId, callerEntropy);
   }

   private static Object bootstrapCallSite(MethodHandles.Lookup caller, String name, MethodType type) {
      try {
         MethodHandle handle = caller.findStatic(
            ChatPlugin.class,
            new String(new byte[]{97}, StandardCharsets.UTF_8),
            MethodType.fromMethodDescriptorString(StringDecoder4Helper.decode("", (byte)25, 66), ChatPlugin.class.getClassLoader())
         );
         return new MutableCallSite(handle.asType(type));
      } catch (Exception e) {
         throw new RuntimeException(LinkMessageDecoder.decode("", (byte)25, 70) + name + TypeMessageDecoder.decode("", (byte)25, 70) + type.toString(), e);
      }
   }

   private static void loadEncryptedStrings() {
      try {
         tableSeed = -2683704677567086807L;
         long seed = tableSeed ^ 0x234e20434deb6975L;
         Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)((int)(seed >>> 56));
         for (int i = 1; i < 8; i++) {
            keyBytes[i] = (byte)((int)(seed << i * 8 >>> 56));
         }

         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         int rounds = 1;
         for (int round = 0; round < rounds; round++) {
            switch (round) {
               case 0:
                  encrypted[0] = StringDecoderC.decode("", (byte)99, 67);
                  encrypted[1] = StringDecoder10Helper3.decode("", (byte)99, 67);
                  encrypted[2] = Base64Decoder.decodeAlternate("", (byte)99, 66);
                  break;
               case 1:
                  encrypted[0] = Base64Decoder.decode("", (byte)99, 67);
                  encrypted[1] = StringDecoderThirteen.decode("", (byte)99, 70);
                  encrypted[2] = StringDecoderEHelper.decode("", (byte)99, 67);
                  break;
               case 2:
                  encrypted[0] = ByteStringDecoderF.decode("", (byte)99, 65);
                  break;
               case 4:
                  encrypted[0] = StringTableJ.decode("", (byte)99, 70);
                  break;
               default:
                  break;
            }
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
      throw (T)t;
   }

   private static final class CallSiteCache {
      static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(2 + 2);
      final Object value;
      final LinkageError error;

      CallSiteCache(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static CallSiteCache keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new CallSiteCache(value, error));
         return cells.get(cell);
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
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            }

            if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            }

            return made;
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            } else {
               return MethodHandles.identity((Class)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static LinkageError failure(ReflectiveOperationException thrown) {
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
         } else {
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

            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
         }
      }

      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T)thrown;
      }
   }
}

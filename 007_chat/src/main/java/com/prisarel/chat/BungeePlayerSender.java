/*
 * Wraps a BungeeCord ProxiedPlayer behind the ChatPlayer interface, turning each call into proxy
 * API calls such as chat messages, titles, action-bar text, plugin data, command dispatch and
 * disconnects. String text goes through ChatTextFilter.rewriteGroups and then
 * TextComponent.fromLegacyText before it reaches the player. Exception messages are assembled
 * through linkedString methods, each of which links a CallSite once through bootstrapHandle and
 * caches either the site or its linkage failure in a shared CallSiteCell array. The static block
 * must allocate both string tables and run initStrings before the method a reads them. Wrappers
 * are obtained through findInstance, and two wrappers compare equal when they hold the same
 * player.
 */
package com.prisarel.chat;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;

public class BungeePlayerSender implements ChatPlayer {

   /**
    * Keyed by proxied player and read only through getInstance; it is assigned as the last step of
    * the static block.
    */
   static final Map<ProxiedPlayer, BungeePlayerSender> instances;
   // Lazily filled cache of decrypted strings
   private static String[] decryptedStrings;
   /**
    * The only state that equals and hashCode look at.
    */
   final ProxiedPlayer player;
   private final ProxyServer proxy;
   // Base64 encoded, encrypted strings
   private static String[] encryptedStrings;
   // Obfuscated constants: flags, indexes and keys for the encrypted string table
   private static int messageOffsetA;
   private static long keyLongA;
   private static long keyLongB;
   private static int messageOffsetB;
   private static long keyLongC;
   private static long keyLongD;
   private static int legacyColorFlag;
   private static int disconnectColorFlag;
   private static int siteMask;
   private static int siteMaskFull;
   private static long siteKeyA;
   private static int siteLengthA;
   private static long keyLongE;
   private static long keyLongF;
   private static int minLength;
   private static int charIndex;
   private static int commandPrefixChar;
   private static int prefixLength;
   private static int titleColorFlag;
   private static int subtitleColorFlag;
   private static int equalsSameFlag;
   private static int equalsFalseFlag;
   private static int hashArraySize;
   private static int hashIndex;
   private static int errorSiteA;
   private static long keyLongJ;
   private static long keyLongG;
   private static int siteMaskB;
   private static int siteMaskC;
   private static long siteKeyB;
   private static int siteOffsetB;
   private static long keyLongH;
   private static long keyLongK;
   private static int decryptedCount;
   private static int encryptedCount;
   private static long keyLongI;
   /**
    * Integer.reverse moves the sign bit to bit 0, giving 1, so String messages in sendComponent
    * are always rewritten with the flag set to true.
    */
   private static int chatColorFlag = Integer.reverse(Integer.MIN_VALUE);
   private ConnectionHandle titleSender;

   private BungeePlayerSender(ProxiedPlayer player, ProxyServer proxy) {
      this.player = player;
      this.proxy = proxy;
   }

   @Override
   public InetSocketAddress getSocketAddress() {
      try {
         return (InetSocketAddress)this.player.getSocketAddress();
      } catch (NoSuchMethodError error) {
         // Older proxies only expose getAddress()
         return this.player.getAddress();
      }
   }

   @Override
   public void showTitle(String title, String subTitle, int fadeIn, int stay, int fadeOut) {
      this.player.sendTitle(this.proxy.createTitle().title(TextComponent.fromLegacyText(ChatTextFilter.rewriteGroups(title, titleColorFlag != 0))).subTitle(TextComponent.fromLegacyText(ChatTextFilter.rewriteGroups(subTitle, subtitleColorFlag != 0))).fadeIn(fadeIn).fadeOut(fadeOut).stay(stay));
   }

   static BungeePlayerSender wrap(ProxyServer proxy, ProxiedPlayer player) {
      return new BungeePlayerSender(player, proxy);
   }

   @Override
   public void sendComponent(Object obj) {
      // Strings get group rewriting and legacy colour parsing, TextComponents are sent unchanged,
      // and any other type is rejected with a message built from two linked strings, the object
      // and its class name.
      if (obj instanceof String) {
         this.player.sendMessage(TextComponent.fromLegacyText(ChatTextFilter.rewriteGroups((String)obj, chatColorFlag != 0)));
      } else {
         if (!(obj instanceof TextComponent)) {
            throw new IllegalArgumentException(linkedString2(messageOffsetA, keyLongA ^ keyLongB) + obj + linkedString3(messageOffsetB, keyLongC ^ keyLongD) + obj.getClass().getCanonicalName());
         }

         this.player.sendMessage((TextComponent)obj);
      }

   }

   @Override
   public UUID getUniqueId() {
      return this.player.getUniqueId();
   }

   @Override
   public void setServerName(String server) {
      this.player.setDisplayName(server);
   }

   @Override
   public boolean hasPermission(String permission) {
      return this.player.hasPermission(permission);
   }

   @Override
   public void connectTo(String server) {
      // Strips the leading command prefix before dispatching
      if (server.length() >= minLength && server.charAt(charIndex) == commandPrefixChar) {
         // The static block sets minLength to 2, charIndex to 0 and prefixLength to 1, so a text
         // of two or more characters starting with commandPrefixChar loses that one character.
         // Shorter texts, the empty string included, skip the check, which also keeps charAt in
         // range.
         server = server.substring(prefixLength);
      }

      // Runs the remaining text as a proxy command issued by this player.
      this.proxy.getPluginManager().dispatchCommand(this.player, server);
   }

   @Override
   public boolean isOnline() {
      return this.player.isConnected();
   }

   @Override
   public CompletableFuture<Void> transferTo(String host) {
      CompletableFuture<Void> result = new CompletableFuture<>();
      // The host text is rendered as the kick message; the future is then completed at once,
      // without waiting for the connection to close.
      this.player.disconnect(TextComponent.fromLegacyText(ChatTextFilter.rewriteGroups(host, disconnectColorFlag != 0)));
      result.complete(null);
      return result;
   }

   @Override
   public void setLanguage(String language) {
      // Sends the given text as chat from the player, which the proxy may treat as a command if it
      // is one.
      this.player.chat(language);
   }

   @Override
   public String getName() {
      return this.player.getName();
   }

   @Override
   public boolean equals(Object obj) {
      if (this == obj) {
         // equalsSameFlag evaluates to 1, so identity gives true; equalsFalseFlag below evaluates
         // to 0, giving false.
         return equalsSameFlag != 0;
      } else if (obj != null && this.getClass() == obj.getClass()) {
         BungeePlayerSender that = (BungeePlayerSender)obj;
         return this.player.equals(that.player);
      } else {
         return equalsFalseFlag != 0;
      }
   }

   private static synchronized BungeePlayerSender getInstance(ProxyServer proxy, ProxiedPlayer player) {
      // Java evaluates wrap(...) before getOrDefault runs, so a new wrapper is built on every call
      // and is only returned when the map has no entry for the player.
      return instances.getOrDefault(player, wrap(proxy, player));
   }

   @Override
   public void setPermission(String permission) {
      // Shows the text in the action bar rather than the chat box.
      this.player.sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(ChatTextFilter.rewriteGroups(permission, legacyColorFlag != 0)));
   }

   public static BungeePlayerSender findInstance(ProxyServer proxy, Object playerRaw) {
      if (playerRaw instanceof String) {
         // Lowercasing with Locale.ENGLISH keeps the lookup key independent of the JVM default
         // locale; an unknown name returns null instead of throwing.
         ProxiedPlayer player = proxy.getPlayer(((String)playerRaw).toLowerCase(Locale.ENGLISH));
         return player == null ? null : getInstance(proxy, player);
      } else if (playerRaw instanceof ProxiedPlayer) {
         return getInstance(proxy, (ProxiedPlayer)playerRaw);
      } else {
         // A null argument also lands here, so the class name is replaced by a linked string
         // rather than calling getClass on null.
         throw new IllegalArgumentException(linkedString4(errorSiteA, keyLongJ ^ keyLongG) + playerRaw + linkedString5(siteMaskB & siteMaskC, siteKeyB) + (playerRaw == null ? linkedString6(siteOffsetB, keyLongH ^ keyLongK) : playerRaw.getClass().getCanonicalName()));
      }
   }

   @Override
   public ConnectionHandle getPendingConnection() {
      // Created on first call and then reused for the lifetime of this wrapper.
      if (this.titleSender == null) {
         this.titleSender = new PacketSender(this);
      }

      return this.titleSender;
   }

   @Override
   public void sendData(MessageChannel<?> channel, ChannelTarget target, Object object, byte[] body) {
      // The object is used as the channel tag for sendData, so only Strings are accepted. If the
      // player is offline, nothing is sent and nothing is thrown.
      if (!(object instanceof String)) {
         throw new IllegalArgumentException(linkedString0(siteMask & siteMaskFull, siteKeyA));
      } else if (this.player.isConnected()) {
         switch (target) {
            case PLAYER:
               this.player.sendData((String)object, body);
               break;
            case SERVER:
               Server server = this.player.getServer();
               // A player between servers has no Server, and the data is dropped in that case.
               if (server != null) {
                  server.sendData((String)object, body);
               }
               break;
            default:
               throw new IllegalArgumentException(linkedString1(siteLengthA, keyLongE ^ keyLongF) + target);
         }

      }
   }

   @Override
   public void disconnect() {
      // Sends a title reset, clearing whatever title is currently shown.
      this.player.sendTitle(this.proxy.createTitle().reset());
   }

   @Override
   public <T> T getValue() {
      // Unchecked cast: if the caller picks a T other than ProxiedPlayer or one of its supertypes,
      // the ClassCastException surfaces at the caller's assignment.
      return (T)this.player;
   }

   @Override
   public int getVersion() {
      // Returns the player's ping as the proxy reports it.
      return this.player.getPing();
   }

   static {
      // Every `x >>> n | x << -n` is a right rotation, because int shifts use only the low five
      // bits of the distance. For example, decryptedCount below is 112 rotated right by 36 mod 32
      // = 4, which gives 7. Integer.reverse flips bit order, so Integer.MIN_VALUE becomes 1.
      messageOffsetA = 0 >>> 65 | 0 << -65;
      keyLongA = Long.reverse(4854985850797893193L);
      keyLongB = Long.reverse(3458764513820540928L);
      messageOffsetB = 64 >>> 230 | 64 << -230;
      keyLongC = Long.reverse(4854985850797893193L);
      keyLongD = Long.reverse(3458764513820540928L);
      legacyColorFlag = (16384 >>> 46 | 16384 << ~46 + 1) & ~0;
      disconnectColorFlag = Integer.reverse(Integer.MIN_VALUE);
      siteMask = Integer.reverse(1073741824);
      siteMaskFull = Integer.reverse(-1);
      siteKeyA = Long.reverse(8313750364618434121L);
      siteLengthA = (6 >>> 65 | 6 << ~65 + 1) & ~0;
      keyLongE = Long.reverse(4854985850797893193L);
      keyLongF = Long.reverse(3458764513820540928L);
      minLength = 1024 >>> 169 | 1024 << ~169 + 1;
      charIndex = Integer.reverse(0);
      commandPrefixChar = 6160384 >>> 81 | 6160384 << -81;
      prefixLength = Integer.reverse(Integer.MIN_VALUE);
      titleColorFlag = Integer.MIN_VALUE >>> 223 | Integer.MIN_VALUE << ~223 + 1;
      subtitleColorFlag = (16384 >>> 206 | 16384 << -206) & ~0;
      equalsSameFlag = Integer.reverse(Integer.MIN_VALUE);
      equalsFalseFlag = (0 >>> 50 | 0 << ~50 + 1) & ~0;
      hashArraySize = Integer.reverse(Integer.MIN_VALUE);
      hashIndex = (0 >>> 24 | 0 << -24) & ~0;
      errorSiteA = Integer.reverse(536870912);
      keyLongJ = Long.reverse(4854985850797893193L);
      keyLongG = Long.reverse(3458764513820540928L);
      siteMaskB = Integer.reverse(-1610612736);
      siteMaskC = Integer.reverse(-1);
      siteKeyB = Long.reverse(8313750364618434121L);
      siteOffsetB = Integer.reverse(1610612736);
      keyLongH = Long.reverse(4854985850797893193L);
      keyLongK = Long.reverse(3458764513820540928L);
      // Both tables end up with 7 entries. The ids fed to the linkedString calls (messageOffsetA,
      // messageOffsetB, siteMask & siteMaskFull, siteLengthA, errorSiteA, siteMaskB & siteMaskC,
      // siteOffsetB) evaluate to 0 through 6, so each one fits.
      decryptedCount = (112 >>> 36 | 112 << -36) & ~0;
      encryptedCount = Integer.reverse(-536870912);
      decryptedStrings = new String[decryptedCount];
      encryptedStrings = new String[encryptedCount];
      // Must follow the array allocations, since initStrings writes into encryptedStrings.
      initStrings();
      instances = new ConcurrentHashMap<>();
   }

   @Override
   public int hashCode() {
      // hashArraySize is 1 and hashIndex is 0, so this is Objects.hash(player), which equals 31 +
      // player.hashCode(). This matches equals, which compares only the player.
      Object[] values = new Object[hashArraySize];
      values[hashIndex] = this.player;
      return Objects.hash(values);
   }

   private static void initStrings() {
      try {
         keyLongI = -7897947839031277886L;
         long keyA = keyLongI ^ 0xbb464d97bd2a9548L;
         Cipher cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
         SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
         byte[] raw = new byte[8];
         // Splits the long into 8 bytes, most significant first. For 0x0102030405060708, shifting
         // left by i*8 and then unsigned right by 56 gives 1, 2, … 8.
         raw[0] = (byte)((int)(keyA >>> 56));

         for(int i = 1; i < 8; ++i) {
            raw[i] = (byte)((int)(keyA << i * 8 >>> 56));
         }

         SecretKey key = factory.generateSecret(new DESKeySpec(raw));
         IvParameterSpec ivSpec = new IvParameterSpec(new byte[8]);
         // Mode 2 is Cipher.DECRYPT_MODE. The IV is eight zero bytes.
         cipher.init(2, key, ivSpec);

         // With count fixed at 1, only case 0 runs and fills slots 0 through 6. The other case
         // labels are never reached.
         int count = 1;
         for(int i = 0; i < count; ++i) {
            switch (i) {
               case 0:
                  encryptedStrings[0] = StringDecoderB.decode("", (byte)55, 66);
                  encryptedStrings[1] = ChatStrings.decode("", (byte)55, 67);
                  encryptedStrings[2] = ConfigCipher.decode("", (byte)55, 68);
                  encryptedStrings[3] = ChatStringDecoder7.decode("", (byte)55, 69);
                  encryptedStrings[4] = ChatStringDecoder7.decode("", (byte)55, 69);
                  encryptedStrings[5] = StringDecoderF2.decode("", (byte)55, 67);
                  encryptedStrings[6] = StringDecoderE.decode("", (byte)55, 66);
                  break;
               case 1:
                  encryptedStrings[0] = ConfigCipher.decodeEntry("", (byte)55, 70);
                  encryptedStrings[1] = AliasStrings.decode("", (byte)55, 70);
                  encryptedStrings[2] = ChatStringDecoder16.decode("", (byte)55, 69);
                  encryptedStrings[3] = StringDecoderF.decode("", (byte)55, 65);
                  encryptedStrings[4] = BootstrapErrorStrings.decode("", (byte)55, 70);
                  encryptedStrings[5] = StringDecoderA2.decode("", (byte)55, 70);
                  encryptedStrings[6] = ChatStringDecoder2.decode("", (byte)55, 67);
                  break;
               case 2:
                  encryptedStrings[0] = DescriptorDecoder.decode("", (byte)55, 66);
                  break;
               case 4:
                  encryptedStrings[0] = StringDecoderC2.decode("", (byte)55, 69);
                  break;
               default:
                  break;
            }
         }

      } catch (Throwable error) {
         // Lets any failure, checked exceptions included, escape the static initializer unchanged;
         // the JVM then reports a non-Error as ExceptionInInitializerError.
         throw rethrow(error);
      }
   }

   // Looked up by name ("a") from findStaticBootstrap, so the name must stay
   private static String a(int id, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
      // The key is mixed with 12 and a fixed mask before being split into DES key bytes, in the
      // same way initStrings builds its key.
      long keyA = key ^ 12L ^ 0xbb464d97bd2a9548L;
      // Each id is decrypted once and then served from decryptedStrings. Because of this, the key
      // argument only matters on the first call for that id.
      if (decryptedStrings[id] == null) {
         Cipher cipher;
         SecretKeyFactory factory;

         try {
            cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            factory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
         } catch (Exception error) {
            throw new RuntimeException(ChatStringDecoder2.decodeErrorText("", (byte)66, 66));
         }

         byte[] raw = new byte[8];
         raw[0] = (byte)((int)(keyA >>> 56));

         for(int i = 1; i < 8; ++i) {
            raw[i] = (byte)((int)(keyA << i * 8 >>> 56));
         }

         SecretKey secretKey = factory.generateSecret(new DESKeySpec(raw));
         IvParameterSpec ivSpec = new IvParameterSpec(new byte[8]);
         cipher.init(2, secretKey, ivSpec);
         // Base64-decodes the stored entry, decrypts it, reads the plaintext as UTF-8 and caches
         // the result.
         decryptedStrings[id] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[id])), StandardCharsets.UTF_8);
      }

      return decryptedStrings[id];
   }

   @Override
   public String getServerName() {
      // Returns the player's locale as a BCP 47 tag, falling back to the JVM default locale when
      // the client has not reported one.
      return (this.player.getLocale() != null ? this.player.getLocale() : Locale.getDefault()).toLanguageTag();
   }

   private static Object findStaticBootstrap(MethodHandles.Lookup caller, String methodName, MethodType callSiteType) {
      try {
         // Looks up a static method on this class, adapts it to the requested call-site type with
         // asType and wraps it in a MutableCallSite.
         return new MutableCallSite(caller.findStatic(BungeePlayerSender.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoderD.decode("", (byte)55, 66), BungeePlayerSender.class.getClassLoader())).asType(callSiteType));
      } catch (Exception error) {
         // The failure message carries the requested name and type, and the original exception is
         // kept as the cause.
         throw new RuntimeException(ChatStrings.decodeErrorText("", (byte)55, 70) + methodName + ClickStringDecryptor.decode("", (byte)55, 66) + callSiteType.toString(), error);
      }
   }

   private static <T extends Throwable> RuntimeException rethrow(Throwable error) throws T {
      // The unchecked generic cast lets a checked Throwable be thrown without declaring it. The
      // RuntimeException return type only lets callers write `throw rethrow(e)`.
      throw (T)error;
   }

   @Override
   public String getName2() {
      return this.player.getDisplayName();
   }

   private static MethodHandle bootstrapHandle() {
      // Cell 1 holds the bootstrap handle, while linkedString0 through linkedString6 use cells 0
      // and 2 through 7, which together fill all 8 slots.
      CallSiteCell linked = CallSiteCell.cells.get(1);
      if (linked == null) {
         try {
            linked = CallSiteCell.keep(1, MethodHandles.lookup().findStatic(BungeePlayerSender.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            // Reflective failures become a matching LinkageError and are cached, so later calls
            // rethrow the same error without repeating the lookup.
            linked = CallSiteCell.keep(1, null, CallSiteCell.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(1, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType bootstrapType() {
      Class<?>[] params = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(Object.class, params);
   }

   /**
    * Matches the (int, long) parameters and String result of the linkedString methods and of a;
    * site() rejects any linked target whose type differs.
    */
   private static MethodType decodeType() {
      Class<?>[] params = {int.class, long.class};
      return MethodType.methodType(String.class, params);
   }

   private static String linkedString0(int site, long keyB) {
      CallSiteCell linked = CallSiteCell.cells.get(0);
      if (linked == null) {
         try {
            // Links the call site on first use only. If two threads race, keep lets the first
            // stored cell win and both threads use it.
            linked = CallSiteCell.keep(0, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(0, null, error);
         }
      }

      try {
         // invokeExact needs the exact (int, long)String shape, which site() already checked. Any
         // throwable from the target is passed on unchanged through pass.
         return (String)((CallSite)linked.get()).getTarget().invokeExact(site, keyB);
      } catch (Throwable error) {
         throw CallSiteCell.pass(error);
      }
   }

   private static String linkedString1(int site, long keyB) {
      // Same scheme as linkedString0, but cached in cell 2.
      CallSiteCell linked = CallSiteCell.cells.get(2);
      if (linked == null) {
         try {
            linked = CallSiteCell.keep(2, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(2, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(site, keyB);
      } catch (Throwable error) {
         throw CallSiteCell.pass(error);
      }
   }

   private static String linkedString2(int site, long keyB) {
      // Same scheme, cell 3; used for the first half of the sendComponent error text.
      CallSiteCell linked = CallSiteCell.cells.get(3);
      if (linked == null) {
         try {
            linked = CallSiteCell.keep(3, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(3, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(site, keyB);
      } catch (Throwable error) {
         throw CallSiteCell.pass(error);
      }
   }

   private static String linkedString3(int site, long keyB) {
      // Same scheme, cell 4.
      CallSiteCell linked = CallSiteCell.cells.get(4);
      if (linked == null) {
         try {
            linked = CallSiteCell.keep(4, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(4, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(site, keyB);
      } catch (Throwable error) {
         throw CallSiteCell.pass(error);
      }
   }

   private static String linkedString4(int site, long keyB) {
      // Same scheme, cell 5; used by findInstance's error message.
      CallSiteCell linked = CallSiteCell.cells.get(5);
      if (linked == null) {
         try {
            linked = CallSiteCell.keep(5, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(5, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(site, keyB);
      } catch (Throwable error) {
         throw CallSiteCell.pass(error);
      }
   }

   private static String linkedString5(int site, long keyB) {
      // Same scheme, cell 6.
      CallSiteCell linked = CallSiteCell.cells.get(6);
      if (linked == null) {
         try {
            linked = CallSiteCell.keep(6, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(6, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(site, keyB);
      } catch (Throwable error) {
         throw CallSiteCell.pass(error);
      }
   }

   private static String linkedString6(int site, long keyB) {
      // Same scheme, cell 7; used in findInstance's message when the argument is null.
      CallSiteCell linked = CallSiteCell.cells.get(7);
      if (linked == null) {
         try {
            linked = CallSiteCell.keep(7, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(7, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(site, keyB);
      } catch (Throwable error) {
         throw CallSiteCell.pass(error);
      }
   }

   // Holds a lazily linked value or the linkage error it failed with
   private static final class CallSiteCell {

      /**
       * One slot per linked value; a slot goes from null to a cell once and is never replaced.
       */
      static final AtomicReferenceArray<CallSiteCell> cells = new AtomicReferenceArray<>(8);
      final Object value;
      final LinkageError error;

      CallSiteCell(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static CallSiteCell keep(int i, Object value, LinkageError error) {
         // compareAndSet only stores into an empty slot, and the read afterwards returns whichever
         // cell won, so every caller sees the same value or error.
         cells.compareAndSet(i, null, new CallSiteCell(value, error));
         return cells.get(i);
      }

      Object get() {
         // A cached failure is rethrown on every access instead of retrying the link.
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object result = bootstrap.invokeWithArguments(arguments);
            if (!(result instanceof CallSite)) {
               throw new ClassCastException();
            } else {
               CallSite site = (CallSite)result;
               // arguments[2] is the expected MethodType passed by the linkedString callers. A
               // site whose target has another type is rejected before invokeExact could fail at
               // call time.
               if (!site.getTarget().type().equals(arguments[2])) {
                  throw new WrongMethodTypeException();
               } else {
                  return result;
               }
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable error) {
            throw new BootstrapMethodError(error);
         }
      }

      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            // Requires the bootstrap to take at least two parameters, with a Lookup first.
            if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            }

            // identity(Class).invoke casts the bootstrap result to the class given as
            // arguments[2]. A mismatch throws ClassCastException, which the handler below wraps in
            // BootstrapMethodError.
            return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
         } catch (Error error) {
            throw error;
         } catch (Throwable error) {
            throw new BootstrapMethodError(error);
         }
      }

      static LinkageError failure(ReflectiveOperationException error) {
         // A LinkageError that is already the cause is returned directly.
         if (error.getCause() instanceof LinkageError) {
            return (LinkageError)error.getCause();
         } else {
            // Starts from IncompatibleClassChangeError, and each later check replaces it with the
            // error matching the exception type, so NoSuchMethodException becomes
            // NoSuchMethodError.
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

            // The cause points at the deepest known failure: the original cause if there is one,
            // otherwise the reflective exception itself.
            linkage.initCause(error.getCause() == null ? error : error.getCause());
            return linkage;
         }
      }

      static <T extends Throwable> RuntimeException pass(Throwable error) throws T {
         // Same unchecked-throw technique as rethrow, used for failures from linked targets.
         throw (T)error;
      }
   }
}

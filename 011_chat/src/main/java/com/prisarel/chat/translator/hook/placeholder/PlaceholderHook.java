/*
 * Fills blank chat-format pieces with PlaceholderAPI values for public, private and cross-server
 * private messages, and resolves this hook's name string at runtime. Each event handler calls
 * scanPlaceholders once per format; scanPlaceholders finds placeholder tokens, asks a PieceLookup
 * for the matching MessagePiece and writes the colorized replacement into it when the piece is
 * still empty. The name string comes from a cached, lazily linked CallSite that ends in the static
 * method a, which DES-decrypts Base64 text filled in by loadEncryptedStrings. The static
 * initializer must allocate both string arrays and load the encrypted text before any string is
 * resolved.
 */
package com.prisarel.chat.translator.hook.placeholder;

import be.maximvdw.placeholderapi.PlaceholderAPI;

import com.prisarel.chat.Base64Util;
import com.prisarel.chat.ChatChannelStrings;
import com.prisarel.chat.ChatComponent;
import com.prisarel.chat.ChatPluginHost;
import com.prisarel.chat.ColorUtils;
import com.prisarel.chat.DescriptorDecoder;
import com.prisarel.chat.ExceptionMessages2;
import com.prisarel.chat.MessageStrings;
import com.prisarel.chat.PlaceholderReplacer;
import com.prisarel.chat.PlayerStrings;
import com.prisarel.chat.ReplacementManager;
import com.prisarel.chat.ServerStrings;
import com.prisarel.chat.SoundStrings;
import com.prisarel.chat.StringDecoder16;
import com.prisarel.chat.api.events.PrivateMessageEvent;
import com.prisarel.chat.api.events.ProxyPrivateMessageEvent;
import com.prisarel.chat.api.events.PublicMessageEvent;
import com.prisarel.chat.api.util.MessagePiece;
import com.prisarel.chat.nChat;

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
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.regex.Matcher;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.entity.Player;

/**
 * Stateless apart from static fields, so one instance can serve all events; the static fields are
 * filled once by the static initializer.
 */
public class PlaceholderHook implements PlaceholderReplacer {

  private static int publicFormatIndex = 0 >>> 75 | 0 << ~75 + 1;
  private static int spyFormatIndex = Integer.reverse(Integer.MIN_VALUE);
  private static int privateSenderFormatIndex;
  private static int privateTargetFormatIndex;
  private static int proxyTargetFormatIndex;
  private static int proxySenderFormatIndex;
  /**
   * These three values control which matches are skipped as too short and how many leading and
   * trailing characters are stripped to form the piece key.
   */
  private static int minPlaceholderLength;
  private static int placeholderPrefixLength;
  private static int placeholderSuffixLength;
  private static int nameStringIndex;
  private static long nameStringKey;
  private static int decryptedStringCount;
  private static int encryptedStringCount;
  private static int constantStringIndex;
  private static long constantStringKey;
  private static long keySeed;
  /**
   * Parallel arrays indexed by string slot: encryptedStrings holds Base64 ciphertext, and
   * decryptedStrings caches the plaintext so each slot is decrypted at most once.
   */
  private static String[] decryptedStrings;
  private static String[] encryptedStrings;
  private static final String decodedString;

  /**
   * Each lookup maps the format index passed to scanPlaceholders to a side of the event: index 0
   * selects the sender or main piece, and any other index selects the spy or target piece.
   */
  private static final PieceLookup<PublicMessageEvent> publicPieceLookup = (name, id, event) -> id == 0 ? event.getSenderPiece(name) : event.getSpyPiece(name);
  private static final PieceLookup<PrivateMessageEvent> privatePieceLookup = (name, id, event) -> event.getPiece(name, id == 0 ? PrivateMessageEvent.Type.SENDER : PrivateMessageEvent.Type.TARGET);
  private static final PieceLookup<ProxyPrivateMessageEvent> proxyPieceLookup = (name, id, event) -> event.getPiece(name, id == 0 ? ProxyPrivateMessageEvent.Type.SENDER : ProxyPrivateMessageEvent.Type.TARGET);

  static {
    privateSenderFormatIndex = Integer.reverse(0);
    privateTargetFormatIndex = 1 >>> 160 | 1 << -160;
    proxyTargetFormatIndex = 33554432 >>> 249 | 33554432 << ~249 + 1;
    proxySenderFormatIndex = Integer.reverse(0);
    minPlaceholderLength = Integer.reverse(1073741824);
    placeholderPrefixLength = Integer.reverse(Integer.MIN_VALUE);
    placeholderSuffixLength = Integer.reverse(Integer.MIN_VALUE);
    nameStringIndex = Integer.reverse(0);
    nameStringKey = Long.reverse(-2756268471250703133L);
    decryptedStringCount = (524288 >>> 146 | 524288 << ~146 + 1) & ~0;
    encryptedStringCount = (256 >>> 135 | 256 << ~135 + 1) & ~0;
    constantStringIndex = 131072 >>> 17 | 131072 << ~17 + 1;
    constantStringKey = Long.reverse(-2756268471250703133L);
    // The arrays must exist before loadEncryptedStrings writes into them and before
    // resolveConstantString reads them, so this order cannot change.
    decryptedStrings = new String[decryptedStringCount];
    encryptedStrings = new String[encryptedStringCount];
    loadEncryptedStrings();
    // Runs last because the decrypt path needs keySeed, both arrays and the loaded ciphertext.
    decodedString = resolveConstantString(constantStringIndex, constantStringKey);
  }

    // parse the full text to find placeholders.
  private <T> void scanPlaceholders(Player player, String text, int index, PieceLookup<T> lookup, T event, nChat core) {
    // The whole format is scanned, but only tokens whose piece exists and is still empty get
    // filled, so pieces already set elsewhere are left alone.
    Matcher matcher = ReplacementManager.PLACEHOLDER_PATTERN.matcher(text);
    while (matcher.find()) {
      String placeholder = matcher.group().toLowerCase();
      // Matches no longer than the minimum length are skipped before substring runs, which keeps
      // the prefix and suffix cut inside the string.
      if (placeholder.length() <= minPlaceholderLength) {
        continue;
      }
      // The key is the lowercased match with the prefix and suffix lengths cut from each end, so
      // lookups do not depend on letter case.
      String cachedKey = placeholder.substring(placeholderPrefixLength, placeholder.length() - placeholderSuffixLength);
      Optional<MessagePiece> pieceOptional = lookup.getPiece(cachedKey, index, event);
      if (!pieceOptional.isPresent()) {
        continue;
      }
      ChatComponent component = (ChatComponent) pieceOptional.get().component();
      String currentText = component.text();
      // A non-empty piece already has content, and it is not overwritten.
      if (!currentText.isEmpty()) {
        continue;
      }
      // The full lowercased token, not the stripped key, goes to PlaceholderAPI; if it comes back
      // unchanged, the piece stays empty.
      String parsed = replacePlaceholders(player, placeholder);
      if (parsed != null && !placeholder.equals(parsed)) {
        component.editText(parsed);
      }
    }
  }

  @Override
  public void onPublicMessage(PublicMessageEvent event, nChat core) {
    Player sender = event.getSender();
    // scan main format.
    scanPlaceholders(sender, event.getFormat(), publicFormatIndex, publicPieceLookup, event, core);
    // scan spy format.
    scanPlaceholders(sender, event.getSpyFormat(), spyFormatIndex, publicPieceLookup, event, core);
  }

  /**
   * Each side's format is filled using the other party's placeholder values: the sender format
   * uses the target player, and the target format uses the sender.
   */
  @Override
  public void onPrivateMessage(PrivateMessageEvent event, nChat core) {
    // scan sender format.
    scanPlaceholders(event.getTarget(), event.getSenderFormat(), privateSenderFormatIndex, privatePieceLookup, event, core);
    // scan target format.
    scanPlaceholders(event.getSender(), event.getTargetFormat(), privateTargetFormatIndex, privatePieceLookup, event, core);
  }

  @Override
  public void onProxyPrivateMessage(ProxyPrivateMessageEvent event, nChat core) {
    // Only stages 0 and 2 do any work, each when the player whose values are needed is online on
    // this server, found by exact name; core must be a ChatPluginHost, or the cast throws
    // ClassCastException.
    switch (event.getStage()) {
      case 0:
        // verify if the sender is on the server.
        String senderName = event.getSender();
        ChatPluginHost plugin = (ChatPluginHost) core;
        Player sender = plugin.getPermissions().getPlayerExact(senderName);
        if (sender != null) { // if yes, scan the target format
          scanPlaceholders(sender, event.getTargetFormat(), proxyTargetFormatIndex, proxyPieceLookup, event, core);
        }
        break;
      case 2:
        // verify if the target is on the server.
        String targetName = event.getTarget();
        ChatPluginHost plugin1 = (ChatPluginHost) core;
        Player target = plugin1.getPermissions().getPlayerExact(targetName);
        if (target != null) { // if yes, scan the sender format.
          scanPlaceholders(target, event.getSenderFormat(), proxySenderFormatIndex, proxyPieceLookup, event, core);
        }
        break;
      default:
        break;
    }
  }

  // Looked up by the name "a" from the bootstrap method; decrypts and caches the string at the given index.
  private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
      InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
    // The XOR mixes the caller's key with fixed constants to get the 64-bit DES key material for
    // this slot.
    long derivedKey = key ^ 0x44L ^ 0x31f6085f2cd425e8L;
    // On a cache hit the cipher setup is skipped and the stored plaintext is returned.
    if (decryptedStrings[index] == null) {
      Cipher cipher;
      SecretKeyFactory keyFactory;
      try {
        cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
        keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
      } catch (Exception e) {
        throw new RuntimeException(PlayerStrings.unmask("", (byte) 6, 67));
      }
      // The key is written big-endian: byte i is bits 63-8i down to 56-8i, which the shift left by
      // i*8 followed by an unsigned shift right by 56 extracts.
      byte[] keyBytes = new byte[8];
      keyBytes[0] = (byte) (int) (derivedKey >>> 56);
      for (int byteIndex = 1; byteIndex < 8; byteIndex++) {
        keyBytes[byteIndex] = (byte) (int) (derivedKey << byteIndex * 8 >>> 56);
      }
      // Mode 2 is Cipher.DECRYPT_MODE, and the IV is eight zero bytes.
      cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
      // The slot's ciphertext is Base64-decoded, decrypted and read as UTF-8; a null slot would
      // fail here.
      decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
    }
    return decryptedStrings[index];
  }

  private static void loadEncryptedStrings() {
    try {
      // keySeed is stored in a static field so that later code can derive key material from the
      // same value.
      keySeed = -4092507057211310625L;
      long keyMaterial = keySeed ^ 0x31f6085f2cd425e8L;
      Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
      SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
      byte[] keyBytes = new byte[8];
      keyBytes[0] = (byte) (int) (keyMaterial >>> 56);
      for (int byteIndex = 1; byteIndex < 8; byteIndex++) {
        keyBytes[byteIndex] = (byte) (int) (keyMaterial << byteIndex * 8 >>> 56);
      }
      cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
      int count = 1;
      for (int step = 0; step < count; step++) {
        switch (step) {
          case 0:
            encryptedStrings[0] = ChatChannelStrings.unwrap("", (byte) 115, 69);
            encryptedStrings[1] = Base64Util.decode("", (byte) 115, 65);
            break;
          case 1:
            encryptedStrings[0] = Base64Util.unmask("", (byte) 115, 67);
            encryptedStrings[1] = MessageStrings.unscramble("", (byte) 115, 66);
            break;
          case 2:
            encryptedStrings[0] = ServerStrings.unscramble("", (byte) 115, 66);
            break;
          case 4:
            encryptedStrings[0] = SoundStrings.unwrap("", (byte) 115, 69);
            break;
          default:
            break;
        }
      }
    } catch (Throwable undeclared) {
      throw rethrow(undeclared);
    }
  }

  // Bootstrap for the string call sites: binds them to the static method "a".
  private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
    try {
      // findStatic looks up a static method named by the byte array, with the type read from the
      // decoded descriptor; asType then adapts it to the type the caller requested.
      return new MutableCallSite(lookup.findStatic(PlaceholderHook.class,
          new String(new byte[]{97}, StandardCharsets.UTF_8),
          MethodType.fromMethodDescriptorString(DescriptorDecoder.decode("", (byte) 38, 65),
              PlaceholderHook.class.getClassLoader())).asType(type));
    } catch (Exception e) {
      // The message names the requested call-site name and type so a linkage failure can be
      // traced.
      throw new RuntimeException(ExceptionMessages2.unscramble("", (byte) 38, 66) + name
          + StringDecoder16Helper.unmask("", (byte) 38, 67)
          + type.toString(), e);
    }
  }

  @Override
  public String replacePlaceholders(Player player, String msg) {
    String parsed = PlaceholderAPI.replacePlaceholders(player, msg);
    // Only a changed result is colorized; an unchanged message is returned as the same instance,
    // which scanPlaceholders uses to detect "no replacement".
    return !msg.equals(parsed) ? ColorUtils.colorize(parsed) : msg;
  }

  @Override
  public String getName() {
    // Goes through cell 2 on every call; the decryption itself is cached in decryptedStrings.
    return resolveNameString(nameStringIndex, nameStringKey);
  }

  /**
   * An unchecked cast lets any Throwable, checked ones included, be thrown without being declared;
   * the RuntimeException return type lets callers write throw rethrow(...).
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  private static String resolveConstantString(int index, long key) {
    // Cell 0 holds this call site; once it is set, later calls skip linking, and a stored
    // LinkageError is thrown again by get.
    Linkage linked = Linkage.cells.get(0);
    if (linked == null) {
      try {
        linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(0, null, error);
      }
    }
    try {
      // invokeExact needs the exact (int, long) String type, which Linkage.site has already
      // checked against decryptType.
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodHandle bootstrapHandle() {
    // Cell 1 caches the bootstrap handle, or the LinkageError that failed to produce it, which the
    // two call-site resolvers share.
    Linkage linked = Linkage.cells.get(1);
    if (linked == null) {
      try {
        linked = Linkage.keep(1,
            MethodHandles.lookup().findStatic(PlaceholderHook.class, "", bootstrapType()), null);
      } catch (ReflectiveOperationException error) {
        linked = Linkage.keep(1, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(1, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static MethodType bootstrapType() {
    // Matches the bootstrap signature (Lookup, String, MethodType) returning Object.
    Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
    return MethodType.methodType(Object.class, parameters);
  }

  private static MethodType decryptType() {
    // The call-site type used for both string slots: (int index, long key) returning String.
    Class<?>[] parameters = {int.class, long.class};
    return MethodType.methodType(String.class, parameters);
  }

  private static String resolveNameString(int index, long key) {
    // Same steps as resolveConstantString, but kept in its own cell 2 so the two call sites link
    // separately.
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

  // Lazily resolved call sites and handles, shared between threads.
  private static final class Linkage {
    /**
     * Three cells: 0 is the constant string site, 1 is the bootstrap handle and 2 is the name
     * string site.
     */
    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(3);
    final Object value;
    final LinkageError error;

    Linkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    /**
     * compareAndSet lets only the first writer install a value; a thread that loses the race gets
     * back the winner's entry, so every caller sees the same result.
     */
    static Linkage keep(int cell, Object value, LinkageError error) {
      cells.compareAndSet(cell, null, new Linkage(value, error));
      return cells.get(cell);
    }

    /**
     * A cached failure is thrown again on each access instead of retrying the link.
     */
    Object get() {
      if (error != null) {
        throw error;
      }
      return value;
    }

    /**
     * Runs the bootstrap with (lookup, name, type); a result that is not a CallSite, or whose
     * target type differs from arguments[2], is rejected.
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
        throw error;
      } catch (Throwable thrown) {
        throw new BootstrapMethodError(thrown);
      }
    }

    /**
     * Requires a bootstrap whose first parameter is a Lookup and that takes at least two
     * parameters; its result is passed through an identity handle typed by arguments[2], which
     * checks and casts it to that class.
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
     * Turns a reflective exception into the matching LinkageError subtype; a LinkageError cause is
     * returned as is, and the fallback is IncompatibleClassChangeError.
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
      // The cause is the original's cause when it has one, and otherwise the reflective exception
      // itself.
      error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
      return error;
    }

    /**
     * Same unchecked-cast rethrow as the outer rethrow, so call-site invocation errors reach
     * callers unwrapped.
     */
    @SuppressWarnings("unchecked")
    static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
      throw (T) thrown;
    }
  }
}

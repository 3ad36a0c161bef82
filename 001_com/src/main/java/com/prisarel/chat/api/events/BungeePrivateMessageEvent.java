/*
 * Models a private message arriving from another server, kept as three separate views (sender,
 * target and spy), each with its own format and its own ordered map of named fragments held by the
 * base event. The constructor hands the three format strings to the superclass. notify times the
 * event call, and when callEvt returns true, sendMessage delivers each view to its audience. The
 * tag and format setters route by Type, and Type.ALL fans out to all three views. A static
 * initializer fills the constants table, then parts, then strings, and each step reads what the
 * previous one produced.
 */
package com.prisarel.chat.api.events;

import com.prisarel.chat.api.events.LegacyPrivateMessageEvent.Type;
import com.prisarel.chat.api.events.internal.LegacyMultiFragmentableMessageEvent;
import com.prisarel.chat.channel.Nameable;
import com.prisarel.chat.LegacyChat;
import com.prisarel.chat.LegacyStringDecoder3;
import com.prisarel.chat.LegacyChatStringDecoder;
import com.prisarel.chat.StringDecoderB;
import com.prisarel.chat.LegacyChannelCommand;
import com.prisarel.chat.ByteCountProbe;
import com.prisarel.chat.StringDecoder5;
import com.prisarel.chat.LegacyStringDecoder6;
import com.prisarel.chat.StringDecoder7;
import com.prisarel.chat.StringDecoder11;
import com.prisarel.chat.StringDecoder12;
import com.prisarel.chat.StringShiftDecoder;
import com.prisarel.chat.Preconditions;
import com.prisarel.chat.LegacyChatMessenger;
import com.prisarel.chat.StringDecoder13;
import com.prisarel.chat.StringDecoder82;
import com.prisarel.chat.StringDecoder14;
import com.prisarel.chat.AltLowShiftDecoder;
import com.prisarel.chat.TextDecoder;
import com.prisarel.chat.ByteStringDecoder;
import com.prisarel.chat.StringDecoder15;
import com.prisarel.chat.LegacyStringDecoder;
import com.prisarel.chat.AltStringDecoder;
import com.prisarel.chat.PackedStringDecoder;
import com.prisarel.chat.StringShiftDecoder2;
import com.prisarel.chat.StringDecoder16;
import com.prisarel.chat.StringDecoder17;
import com.prisarel.chat.FragmentValue;
import com.prisarel.chat.MessageFragment;
import com.prisarel.chat.StringDecoderA;
import com.prisarel.chat.StringCipher9;
import com.prisarel.chat.LegacyStopwatch;
import com.prisarel.chat.BungeeSupport;
import com.prisarel.chat.StringDecoder18;
import com.prisarel.chat.StringDecoder20;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.annotation.Nonnull;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * The type parameter is this class itself, so the fluent setters below can return this typed as
 * the concrete event.
 */
public class BungeePrivateMessageEvent extends LegacyMultiFragmentableMessageEvent<BungeePrivateMessageEvent> {
  /**
   * Assigned in the static block to a lambda that reads strings[26] on each call. It is therefore
   * usable by any constructor call, because static initialization finishes before an instance
   * exists.
   */
  public static final Nameable nameSupplier;
  /**
   * Held only as a name, never as a Player. Spy delivery compares it against toggled player names
   * to skip the sender.
   */
  public final String sender;
  /**
   * The only recipient addressed directly as a Player. Its name is also compared when skipping
   * spies.
   */
  public final Player target;
  public final String serverName;

  public BungeePrivateMessageEvent(@Nonnull String sender, @Nonnull Player target, @Nonnull String rawMessage, @Nonnull String serverName) {
    // Formats go in sender, target, spy order, the same order the typed format getters and the ALL
    // branch of setFormat walk through.
    super(nameSupplier,
        rawMessage,
        constants[0],
        new String[] {
            BungeeSupport.SENDER_FORMAT.asString(),
            BungeeSupport.TARGET_FORMAT.asString(),
            BungeeSupport.SPY_FORMAT.asString()
        }
    );
    this.sender = sender;
    this.target = target;
    this.serverName = serverName;
  }

  @Override
  public void notify(LegacyChat chat) {
    // state is the inherited timer. Its elapsed time up to this point is reported before the event
    // is called, and a fresh stopwatch then measures the call itself.
    String elapsed = state.formatElapsed(TimeUnit.MILLISECONDS, constants[3]);
    LegacyChatMessenger.sendFormatted(strings[constants[18]] + elapsed + strings[constants[19]]);
    LegacyStopwatch callTimer = new LegacyStopwatch();
    // Delivery happens only when callEvt returns true. The second timing report below is sent
    // either way.
    if (callEvt()) {
      sendMessage(chat);
    }

    String callElapsed = callTimer.formatElapsed(TimeUnit.MILLISECONDS, constants[3]);
    LegacyChatMessenger.sendFormatted(strings[constants[20]] + callElapsed + strings[constants[21]]);
  }

  @Override
  public void sendMessage(LegacyChat chat) {
    // With no Player object for the sender, that view goes to the Bukkit messenger together with
    // this event rather than straight to a client. The LinkedHashMap values keep fragment
    // insertion order in the array.
    chat.getBukkitMessenger().handleBungeePrivateMessage(this, getFragments(Type.SENDER).values().toArray(new MessageFragment[0]));
    // Fragments are turned into components in map order, so the order of tag insertion is the
    // order the target sees.
    this.target.spigot().sendMessage(MessageFragment.toComponents(getFragments(Type.TARGET).values().toArray(new MessageFragment[0])));

    if (!LegacyChannelCommand.toggledPlayers.isEmpty()) {
      // Built lazily on the first online spy and reused for the rest. If no spy qualifies, the spy
      // fragments are never converted.
      BaseComponent[] spyMessage = null;
      for (String playerName : LegacyChannelCommand.toggledPlayers) {
        // getPlayer returns null when no player by that name is present, and the branch below
        // treats that the same as an offline player.
        Player player = Bukkit.getServer().getPlayer(playerName);
        // sender and target already received their own copy
        if (sender.equals(playerName) || target.getName().equals(playerName)) {
          continue;
        }

        if (player != null && player.isOnline()) {
          if (spyMessage == null) {
            spyMessage = MessageFragment.toComponents(getFragments(Type.SPY).values().toArray(new MessageFragment[0]));
          }
          player.spigot().sendMessage(spyMessage);
        } else {
          // Names with no online player are dropped from the toggled set, so later messages stop
          // checking them.
          LegacyChannelCommand.toggledPlayers.remove(playerName);
          if (TextDecoder.decrypt("", (byte) 79, 68).length() < LegacyStringDecoder3.decode("", (byte) 79, 67).length()) {
            return;
          }
        }
      }
    }
  }

  @Nonnull
  public Player getTarget() {
    return target;
  }

  @Nonnull
  public String getSender() {
    return sender;
  }

  @Nonnull
  public String getServerName() {
    return serverName;
  }

  /*
   *
   *
   * Utility methods
   *
   *
   */

  @Nonnull
  public LinkedHashMap<String, MessageFragment> getSenderFragments() {
    // Returns the stored map itself, not a copy, so edits made through it change what sendMessage
    // delivers.
    return fragmentsByType[constants[1]];
  }

  @Nonnull
  public LinkedHashMap<String, MessageFragment> getTargetFragments() {
    // Same live-map rule as getSenderFragments, for the target view.
    return fragmentsByType[constants[2]];
  }

  @Nonnull
  public LinkedHashMap<String, MessageFragment> getSpyFragments() {
    // Same live-map rule, for the spy view.
    return fragmentsByType[constants[3]];
  }
  
  /**
   * A found fragment yields its content as a component, and a missing one yields
   * Optional.of(MessageFragment.EMPTY). The returned Optional is therefore never empty, and
   * callers can tell absence only by comparing with EMPTY.
   */
  public Optional<TextComponent> getTag(String content, LegacyPrivateMessageEvent.Type type) {
    Preconditions.checkNotNull(strings[constants[4]], content);
    return getFragment(content, type).map((messageFragment) -> {
      return Optional.of(messageFragment.getContent().toComponent());
    }).orElseGet(() -> {
      return Optional.of(MessageFragment.EMPTY);
    });
  }
  
  @Nonnull
  public TextComponent getTagValue(String content, LegacyPrivateMessageEvent.Type type) {
    Preconditions.checkNotNull(strings[constants[5]], content);
    // Unwraps getTag. A missing tag comes back as MessageFragment.EMPTY rather than null.
    return this.getTag(content, type).orElse(MessageFragment.EMPTY);
  }
  
  /**
   * Adds text to an existing fragment only. A key absent from a view is skipped silently, so for
   * Type.ALL one view may change while another does not. The lookup goes through getFragment, so
   * the key is matched lowercased.
   */
  public BungeePrivateMessageEvent setTag(String content, String fragment, LegacyPrivateMessageEvent.Type type) {
    Preconditions.checkNotNull(strings[constants[14]], content);
    Preconditions.checkNotNull(strings[constants[15]], type);
    Preconditions.checkNotNull(strings[constants[16]] + content + strings[constants[17]], fragment);
    // ALL cannot be passed to getFragment, because getFragments rejects it, so the three concrete
    // views are visited one by one.
    if (type == Type.ALL) {
      this.getFragment(content, Type.SENDER).ifPresent((messageFragment) -> {
        messageFragment.add(fragment);
      });
      this.getFragment(content, Type.TARGET).ifPresent((messageFragment) -> {
        messageFragment.add(fragment);
      });
      this.getFragment(content, Type.SPY).ifPresent((messageFragment) -> {
        messageFragment.add(fragment);
      });
      if ((0x3c ^ 0x38) <= StringDecoder7.reveal("", (byte) 107, 71).length()) {
        return null;
      }
    } else {
      this.getFragment(content, type).ifPresent((messageFragment) -> {
        messageFragment.add(fragment);
      });
    }

    return this;
  }
  
  /**
   * Same routing as the String overload, but appends a ready component. Views lacking the key are
   * again left untouched.
   */
  public BungeePrivateMessageEvent setTag(String content, TextComponent textComponent, LegacyPrivateMessageEvent.Type type) {
    Preconditions.checkNotNull(strings[constants[10]], content);
    Preconditions.checkNotNull(strings[constants[11]] + content + strings[constants[12]], textComponent);
    Preconditions.checkNotNull(strings[constants[13]], type);
    if (type == Type.ALL) {
      this.getFragment(content, Type.SENDER).ifPresent((messageFragment) -> {
        messageFragment.add(textComponent);
      });
      this.getFragment(content, Type.TARGET).ifPresent((messageFragment) -> {
        messageFragment.add(textComponent);
      });
      this.getFragment(content, Type.SPY).ifPresent((messageFragment) -> {
        messageFragment.add(textComponent);
      });
      if (StringDecoder16.unscramble("", (byte) 43, 70).length() <= 0) {
        return null;
      }
    } else {
      this.getFragment(content, type).ifPresent((messageFragment) -> {
        messageFragment.add(textComponent);
      });
    }

    return this;
  }
  
  /**
   * Same routing as the other overloads. For Type.ALL a single Consumer is shared across the three
   * lookups, since each application only appends fragmentValue to the fragment it is given.
   */
  public BungeePrivateMessageEvent setTag(String content, FragmentValue fragmentValue, LegacyPrivateMessageEvent.Type type) {
    Preconditions.checkNotNull(strings[constants[6]], content);
    Preconditions.checkNotNull(strings[constants[7]] + content + strings[constants[8]], fragmentValue);
    Preconditions.checkNotNull(strings[constants[9]], type);
    if (type == Type.ALL) {
      Consumer<MessageFragment> consumer = (messageFragment) -> {
        messageFragment.add(fragmentValue);
      };
      this.getFragment(content, Type.SENDER).ifPresent(consumer);
      this.getFragment(content, Type.TARGET).ifPresent(consumer);
      this.getFragment(content, Type.SPY).ifPresent(consumer);
      if (AltLowShiftDecoder.decrypt("", (byte) 88, 68).length() >= StringCipher9.unmask("", (byte) 88, 65).length()) {
        return null;
      }
    } else {
      this.getFragment(content, type).ifPresent((messageFragment) -> {
        messageFragment.add(fragmentValue);
      });
    }

    return this;
  }
  
  /**
   * The key is lowercased before lookup. "Player" and "PLAYER" both find the entry stored under
   * "player", while an entry stored with capitals is never found through this method.
   */
  public Optional<MessageFragment> getFragment(String content, LegacyPrivateMessageEvent.Type type) {
    Preconditions.checkNotNull(strings[constants[1]], content);
    Preconditions.checkNotNull(strings[constants[2]], type);
    return Optional.ofNullable(getFragments(type).get(content.toLowerCase()));
  }
  
  @Nonnull
  public LinkedHashMap<String, MessageFragment> getFragments(LegacyPrivateMessageEvent.Type type) {
    Preconditions.checkNotNull(strings[constants[3]], type);
    if (type == Type.ALL) {
      // Thrown before the array access, so ALL never reaches fragmentsByType[type.id].
      throw new IllegalArgumentException(strings[constants[0]] + type);
    }
    return fragmentsByType[type.id];
  }
  
  @Nonnull
  public String getFormat(LegacyPrivateMessageEvent.Type type) {
    Preconditions.checkNotNull(strings[constants[22]], type);
    if (type == Type.ALL) {
      throw new IllegalArgumentException(strings[constants[23]] + type);
    }
    return getFormat(type.id);
  }

  public BungeePrivateMessageEvent setFormat(String format, LegacyPrivateMessageEvent.Type type) {
    Preconditions.checkNotNull(strings[constants[24]], format);
    Preconditions.checkNotNull(strings[constants[25]], type);

    // For ALL, the three format slots are written in the same sender, target, spy order used by
    // the constructor and the typed getters.
    if (type == Type.ALL) {
      setFormat(constants[1], format);
      setFormat(constants[2], format);
      setFormat(constants[3], format);
    } else {
      // Any other type writes only its own slot, by id.
      setFormat(type.id, format);
    }

    return this;
  }

  @Nonnull
  public String getSenderFormat() {
    // Reads the sender slot directly, skipping the Type checks of getFormat(Type).
    return getFormat(constants[1]);
  }
  
  @Nonnull
  public String getTargetFormat() {
    // Reads the target slot directly.
    return getFormat(constants[2]);
  }
  
  @Nonnull
  public String getSpyFormat() {
    // Reads the spy slot directly.
    return getFormat(constants[3]);
  }
  
  /**
   * Set in the static block from strings[27] by literal index, after initStrings has run.
   */
  public static final String tagKey;
  /**
   * Filled by initStrings and read by notify, the precondition messages and the exception texts.
   * Any slot whose decryption failed holds null.
   */
  public static String[] strings;
  /**
   * Only live during class initialization: initParts fills it and initStrings reads it, then
   * clears it.
   */
  public static String[] parts;
  /**
   * Index and length table read by almost every method here, including array sizes and slot
   * indices, so it must be filled before anything else runs.
   */
  public static int[] constants;

  static {
    // The order is fixed: initParts reads constants, and initStrings reads both constants and
    // parts. tagKey and nameSupplier come last because they depend on strings.
    initConstants();
    initParts();
    initStrings();
    tagKey = strings[27];
    nameSupplier = () -> strings[26];
  }

  /**
   * Fills all 47 slots. Some values are fixed bitwise expressions, and others come from the
   * lengths of decoder results.
   */
  public static void initConstants() {
    constants = new int[47];
    constants[0] = StringShiftDecoder.decrypt("", (byte) 39, 68).length();
    constants[1] = (0x65 ^ 0x39) & ~(0xf0 ^ 0xac);
    constants[2] = StringCipher9.deobfuscate("", (byte) 39, 69).length();
    constants[3] = StringCipher9.decrypt("", (byte) 39, 68).length();
    constants[4] = 0x87 ^ 0x83;
    constants[5] = 5 ^ 0;
    constants[6] = 0x99 ^ 0x9f;
    constants[7] = 0xb5 ^ 0x9a ^ (0x41 ^ 0x69);
    constants[8] = 0x32 ^ 0x3a;
    constants[9] = 0x33 ^ 0x3a;
    constants[10] = 0xf1 ^ 0xaf ^ (0x2e ^ 0x7a);
    constants[11] = 0x8e ^ 0xc1 ^ (0x15 ^ 0x51);
    constants[12] = 0xc8 ^ 0xc4;
    constants[13] = 0x32 ^ 0x1f ^ (0xac ^ 0x8c);
    constants[14] = 0x19 ^ 0x65 ^ (0x48 ^ 0x3a);
    constants[15] = 0xaa ^ 0xa5;
    constants[16] = 0xa4 ^ 0xb4;
    constants[17] = 0x66 ^ 2 ^ (0xeb ^ 0x9e);
    constants[18] = 0x2d ^ 0x3f;
    constants[19] = 0xaf ^ 0xb3 ^ (0x3d ^ 0x32);
    constants[20] = 26 + 115 - 58 + 103 ^ 128 + 138 - 232 + 140;
    constants[21] = 0x73 ^ 0x66;
    constants[22] = 0x9e ^ 0x88;
    constants[23] = 0x5c ^ 0x4b;
    constants[24] = 0x25 ^ 0x78 ^ (5 ^ 0x40);
    constants[25] = 0x15 ^ 0x2f ^ (0x7e ^ 0x5d);
    constants[26] = 0x32 ^ 0x41 ^ (0x74 ^ 0x1d);
    constants[27] = 61 + 80 - -36 + 0 ^ 109 + 114 - 69 + 16;
    constants[28] = 0x44 ^ 0x58;
    constants[29] = 0x2e ^ 0x47;
    constants[30] = 0x18 ^ 0x75 ^ (0xa6 ^ 0xbc);
    constants[31] = 0x10 ^ 0x37 ^ (0x12 ^ 0x53);
    constants[32] = 0x66 ^ 0x1b ^ (0x22 ^ 0x1b);
    constants[33] = StringDecoder15.decrypt("", (byte) 39, 68).length() ^ (0x82 ^ 0xb6);
    constants[34] = 0x78 ^ 0xb;
    constants[35] = 0x45 ^ 0x2d;
    constants[36] = 0x4f ^ 2;
    constants[37] = 40 + 136 - 88 + 115 ^ 21 + 10 - -6 + 130;
    constants[38] = 0xf1 ^ 0xb3;
    constants[39] = 0xed ^ 0x82;
    constants[40] = 0xc7 ^ 0x99 ^ (0x41 ^ 0x2d);
    constants[41] = 0x6d ^ 0x36 ^ (0x49 ^ 0x2b);
    constants[42] = 0xca ^ 0xb6 ^ (0x49 ^ 2);
    constants[43] = -StringDecoder17.unscramble("", (byte) 39, 70).length();
    constants[44] = 0x11 ^ 0x2d;
    constants[45] = 0x30 ^ 0x63;
    constants[46] = 0x40 ^ 0x7d ^ (0xc5 ^ 0xbd);
  }

  // Splits the encrypted string table out of the source file name attribute
  public static void initParts() {
    // Reads the source file name recorded in a stack frame of this call.
    // StackTraceElement.getFileName returns null when that attribute is absent, and the indexOf
    // call below would then throw.
    String fileName = new Exception().getStackTrace()[constants[1]].getFileName();
    // Keeps the text between the first occurrence of one marker, shifted past it by constants[2],
    // and the last occurrence of another. That middle section is split into parts.
    String path = fileName.substring(fileName.indexOf(StringDecoderA.reveal("", (byte) 22, 71)) + constants[2], fileName.lastIndexOf(LegacyStringDecoder.deobfuscate("", (byte) 22, 69)));
    parts = path.split(StringDecoder16.decrypt("", (byte) 22, 68));
  }

  public static void initStrings() {
    // Sized by constants[28]. Slots not written below stay null.
    strings = new String[constants[28]];
    // The first eleven slots take their content and key from consecutive pairs in parts. Each slot
    // uses its own seed, and for some slots decryptStringF is used instead.
    strings[constants[1]] = decryptString(parts[constants[1]], parts[constants[2]], -8143347476063425387L);
    strings[constants[2]] = decryptString(parts[constants[3]], parts[constants[0]], 7325693426192491827L);
    strings[constants[3]] = decryptString(parts[constants[4]], parts[constants[5]], -3270492802915804159L);
    strings[constants[0]] = decryptString(parts[constants[6]], parts[constants[7]], 8820146334374071881L);
    strings[constants[4]] = decryptString(parts[constants[8]], parts[constants[9]], 356260349811103886L);
    strings[constants[5]] = decryptStringF(parts[constants[10]], parts[constants[11]], 3017757568762208623L);
    strings[constants[6]] = decryptStringF(parts[constants[12]], parts[constants[13]], -3283881374530015542L);
    strings[constants[7]] = decryptString(parts[constants[14]], parts[constants[15]], -1936636590186232467L);
    strings[constants[8]] = decryptStringF(parts[constants[16]], parts[constants[17]], 7008303352382752919L);
    strings[constants[9]] = decryptString(parts[constants[18]], parts[constants[19]], 6414328667365447365L);
    strings[constants[10]] = decryptString(parts[constants[20]], parts[constants[21]], 3518552600307127267L);
    // From here on, both arguments come from decoder calls rather than from parts.
    strings[constants[11]] = decryptString(StringDecoder18.decrypt("", (byte) 7, 68), StringDecoder14.deobfuscate("", (byte) 7, 69), -3199128562227423857L);
    strings[constants[12]] = decryptString(StringDecoder20.decrypt("", (byte) 7, 68), StringDecoder5.decode("", (byte) 7, 67), -2616467921096293742L);
    strings[constants[13]] = decryptString(StringDecoder17.unscramble("", (byte) 7, 70), StringDecoder12.unscramble("", (byte) 7, 70), 6693793951071700230L);
    strings[constants[14]] = decryptStringF(LegacyStringDecoder.unscramble("", (byte) 7, 70), StringDecoder14.unmask("", (byte) 7, 65), -4284990999804683270L);
    strings[constants[15]] = decryptString(StringDecoder13.decode("", (byte) 7, 67), StringDecoder18.unmask("", (byte) 7, 65), -8975150207197612578L);
    strings[constants[16]] = decryptStringF(StringDecoder82.decode("", (byte) 7, 67), StringDecoder7.deobfuscate("", (byte) 7, 69), -7506383517186338231L);
    strings[constants[17]] = decryptString(PackedStringDecoder.reveal("", (byte) 7, 71), StringDecoder11.unscramble("", (byte) 7, 70), 1311783657297261091L);
    strings[constants[18]] = decryptString(LegacyChatStringDecoder.decode("", (byte) 7, 67), StringDecoder14.unmask("", (byte) 7, 65), -6810937563782674784L);
    strings[constants[19]] = decryptString(StringDecoder82.decode("", (byte) 7, 67), ByteStringDecoder.unscramble("", (byte) 7, 70), -4351235262752179893L);
    strings[constants[20]] = decryptStringF(StringShiftDecoder2.decode("", (byte) 7, 67), StringDecoderB.decode("", (byte) 7, 67), -395277650549711331L);
    strings[constants[21]] = decryptStringF(StringShiftDecoder2.reveal("", (byte) 7, 71), StringDecoder17.deobfuscate("", (byte) 7, 69), 9206038205535237249L);
    strings[constants[22]] = decryptStringF(StringDecoder14.decode("", (byte) 7, 67), StringDecoder12.unscramble("", (byte) 7, 70), 7913113552169020269L);
    strings[constants[23]] = decryptString(StringDecoderB.reveal("", (byte) 7, 71), StringDecoder7.decode("", (byte) 7, 67), -7270704619257495502L);
    strings[constants[24]] = decryptStringF(StringDecoder20.decode("", (byte) 7, 67), StringDecoder82.deobfuscate("", (byte) 7, 69), -1961762182583950194L);
    strings[constants[25]] = decryptString(LegacyStringDecoder6.unscramble("", (byte) 7, 70), StringDecoder20.reveal("", (byte) 7, 71), 7541584102064956432L);
    strings[constants[26]] = decryptStringF(LegacyStringDecoder6.decode("", (byte) 7, 67), ByteCountProbe.unscramble("", (byte) 7, 70), 7644827587992800419L);
    strings[constants[27]] = decryptStringF(StringDecoder11.unmask("", (byte) 7, 65), StringCipher9.deobfuscate("", (byte) 7, 69), 3327343328929120757L);
    // Releases the split table. A second call to initStrings would fail when it indexes parts.
    parts = null;
  }

  // Decrypts a string whose Base64 payload is wrapped between an offset prefix and a length suffix
  public static String decryptString(String encodedContent, String obfuscatedKey, long seedKey) {
    try {
      byte[] cipherBytes = new byte[constants[8]];
      Charset charset = StandardCharsets.UTF_8;
      cipherBytes[constants[5]] = (byte) constants[29];
      cipherBytes[constants[0]] = (byte) constants[30];
      byte[] digestBytes = new byte[constants[0]];
      cipherBytes[constants[4]] = (byte) constants[31];
      digestBytes[constants[2]] = (byte) constants[32];
      digestBytes[constants[3]] = (byte) constants[33];
      cipherBytes[constants[6]] = (byte) constants[34];
      cipherBytes[constants[7]] = (byte) constants[35];
      new String(digestBytes, charset);
      digestBytes[constants[1]] = (byte) constants[36];
      String algoMsg = new String(digestBytes, charset);
      cipherBytes[constants[2]] = (byte) constants[37];
      cipherBytes[constants[1]] = (byte) constants[38];
      cipherBytes[constants[3]] = (byte) constants[39];
      String algoKey = new String(cipherBytes, charset);
      // The long is concatenated as decimal text before hashing. For example, seed -12 with key
      // "k" hashes the string "-12k", and the whole digest becomes the key.
      SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance(algoMsg).digest((seedKey + obfuscatedKey).getBytes(charset)), algoKey);
      Cipher cipher = Cipher.getInstance(algoKey);
      // The mode value comes from the constants table, the same slot decryptStringF passes.
      cipher.init(constants[3], secretKeySpec);
      String content = encodedContent;
      int contentLength = encodedContent.length();
      char[] indexChars = new char[constants[3]];
      indexChars[constants[1]] = (char) constants[40];
      indexChars[constants[2]] = (char) constants[41];
      String obfuscationIndexStr = new String(indexChars);
      int markerOffset = constants[42];
      int markerFlag;
      // The character at this computed position is compared with a derived char. A match sets
      // markerFlag, which selects the longer suffix length and otherwise the one-shorter length.
      if (content.charAt(contentLength + contentLength * constants[43]) == (char) (constants[44] / (Integer.parseInt(obfuscationIndexStr) + constants[2]) * constants[10] + constants[9]) + markerOffset) {
        markerFlag = constants[2];
        if (((0xc2 ^ 0xa5 ^ (0x47 ^ 0x35)) & (0x6c ^ 0x35 ^ (0xf2 ^ 0xbe) ^ -LegacyStringDecoder3.deobfuscate("", (byte) 72, 69).length())) < ((28 + 41 - 34 + 98 ^ 1 + 100 - 49 + 85) & (0x64 ^ 0x18 ^ (0x3a ^ 0x4a) ^ -AltStringDecoder.deobfuscate("", (byte) 72, 69).length()))) {
          return null;
        }
      } else {
        markerFlag = constants[1];
      }

      int hasLongSuffix = markerFlag;
      int longSuffixLength = constants[3];
      int shortSuffixLength = longSuffixLength - constants[2];
      String prefixSource = content;
      int prefixSourceLength = content.length();
      int prefixSuffixLength;
      if (hasLongSuffix != 0) {
        prefixSuffixLength = longSuffixLength;
        if (AltLowShiftDecoder.unmask("", (byte) 72, 65).length() <= 0) {
          return null;
        }
      } else {
        prefixSuffixLength = shortSuffixLength;
      }
      // The trailing digits, two lengths possible, give the offset where the payload starts.
      // Integer.parseInt throws if they are not digits, and the catch below turns that into null.
      String obfuscationIndexSuffix = prefixSource.substring(prefixSourceLength - prefixSuffixLength);
      int obfuscationIndex = Integer.parseInt(obfuscationIndexSuffix);
      double padding = 25.6737373474;
      // Dropping everything before the offset leaves the payload still carrying its numeric
      // suffix, which the next substring removes.
      content = content.substring(obfuscationIndex);
      encodedContent.length();
      String payloadSource = content;
      int payloadStart = constants[2];
      int payloadSourceLength = content.length();
      int payloadSuffixLength;
      if (hasLongSuffix != 0) {
        payloadSuffixLength = longSuffixLength;
        if (StringDecoder11.decode("", (byte) 72, 67).length() > PackedStringDecoder.decode("", (byte) 72, 67).length()) {
          return null;
        }
      } else {
        payloadSuffixLength = shortSuffixLength;
      }
      // Skips the first payloadStart characters and the same-length suffix chosen above. The text
      // between them is what gets Base64 decoded.
      byte[] encodedBytes = payloadSource.substring(payloadStart, payloadSourceLength - payloadSuffixLength).getBytes(charset);
      return new String(cipher.doFinal(Base64.getDecoder().decode(encodedBytes)), charset);
    } catch (Exception ex) {
      ex.printStackTrace();
      return null;
    }
  }

  // Decrypts a string whose characters were additionally XOR-masked with a seed mixed with the caller's class name
  public static String decryptStringF(String encodedContent, String obfuscatedKey, long seedKey) {
    try {
      // The class name comes from the stack frame at constants[3]. If the calling class is renamed
      // or the call moves to another class, the mask changes and the decryption below fails.
      StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[constants[3]];
      stackTraceElement.getLineNumber();
      String className = stackTraceElement.getClassName();
      long originalSeed = seedKey;
      long seed = seedKey;
      int lengthRemainder = encodedContent.length() % constants[5];
      String classNameOrEmpty;
      if (className != null) {
        classNameOrEmpty = className;
        if (((0x86 ^ 0xa5 ^ (0x53 ^ 0x59)) & (0xb8 ^ 0xb7 ^ (0x9b ^ 0xbd) ^ -StringDecoderB.unscramble("", (byte) 6, 70).length())) != 0) {
          return null;
        }
      } else {
        classNameOrEmpty = "";
      }
      // The + binds tighter than ^, so this computes seed ^ (lengthRemainder +
      // classNameOrEmpty.hashCode()). Only the character mask uses it, and the cipher key below
      // uses originalSeed.
      seedKey = seed ^ lengthRemainder + classNameOrEmpty.hashCode();
      char[] chars = new char[encodedContent.length()];
      // j is incremented before each write, so the write index runs one ahead of this starting
      // value and rises with i.
      int j = constants[43];
      char[] sourceChars = encodedContent.toCharArray();
      int sourceLength = sourceChars.length;
      int i = constants[1];
      while (i < sourceLength) {
        char c = sourceChars[i];
        j++;
        // Each character is XORed with its position and with the low 16 bits of the mixed seed,
        // because the char cast keeps only those bits.
        chars[j] = (char) (c ^ j ^ seedKey);
        i++;
        if (AltLowShiftDecoder.unmask("", (byte) 6, 65).length() >= (81 + 66 - 106 + 115 ^ 118 + 149 - 249 + 134)) {
          return null;
        }
      }

      Charset charset = StandardCharsets.UTF_8;
      byte[] digestBytes = new byte[constants[0]];
      digestBytes[constants[2]] = (byte) constants[32];
      digestBytes[constants[3]] = (byte) constants[33];
      new String(digestBytes, charset);
      String encodedContentX = new String(chars);
      digestBytes[constants[1]] = (byte) constants[36];
      String algoMsg = new String(digestBytes, charset);
      byte[] cipherBytes = new byte[constants[0]];
      cipherBytes[constants[3]] = (byte) constants[45];
      cipherBytes[constants[1]] = (byte) constants[32];
      cipherBytes[constants[2]] = (byte) constants[46];
      String algorithm = new String(cipherBytes, charset);
      // Arrays.copyOf truncates the digest to constants[8] bytes, or zero-pads it if the digest is
      // shorter. The key thus has a fixed length whatever digest is used.
      SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance(algoMsg).digest((originalSeed + obfuscatedKey).getBytes(charset)), constants[8]), algorithm);
      Cipher cipher = Cipher.getInstance(algorithm);
      cipher.init(constants[3], secretKeySpec);
      // The unmasked characters are treated as Base64, decoded, decrypted and read back as UTF-8.
      return new String(cipher.doFinal(Base64.getDecoder().decode(encodedContentX.getBytes(charset))), charset);
    } catch (Exception ex) {
      // Same fallback as decryptString: the stack trace is printed and null is returned, and that
      // null ends up in the strings table.
      ex.printStackTrace();
      return null;
    }
  }
}

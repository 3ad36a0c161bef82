package com.prisarel.chat;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import net.sacredlabyrinth.phaed.simpleclans.Clan;
import net.sacredlabyrinth.phaed.simpleclans.ClanPlayer;
import net.sacredlabyrinth.phaed.simpleclans.SimpleClans;

import org.bukkit.entity.Player;

public class ChatHook implements Channel2 {
  private static int leaderCountIndex;
  private static int nameIndex;
  private static int placeholderCount;
  private static int tagIndexB;
  private static final String header;
  private static int killsIndex;
  private static int booleanIndex;
  private static int tagIndex;
  private static int cachedStrings;
  private static int cacheSize;
  private static String[] decryptedStrings;
  private static int prefixIndex;
  private static int encodedSize;
  private static int nameKeyIndex;
  private static int kdrDigits;
  private static int leaderIndex;
  private static int defaultIndex;
  private static int leadersIndex;
  private static int encodedStrings;
  private static int tagIndexC;
  private static int lookupMode;
  private static int kdrIndex;
  private static int leaderIndexB;
  private static int kdrIndexB;
  private static int nameIndexB;
  private static int parameterCount;
  private static int argumentCount;
  private static int argumentIndex;
  private static int kdrSize;
  private static String[] encodedArray;
  private static long keyA;
  private static long keyB;
  private static long keyC;
  private static long keyD;
  private static long keyE;
  private static long keyF;
  private static long keyG;
  private static long keyH;
  private static long keyI;
  private static long keyJ;
  private static long methodNameKey;
  private static long keyL;
  private static long keyM;
  private static long keySeed;

  @Override
  public String[] getAliases() {
    String[] aliases = new String[placeholderCount];
    aliases[nameIndex] = linkedString1(killsIndex & tagIndex, keyB);
    aliases[nameIndexB] = linkedString2(kdrSize, keyH);
    aliases[tagIndexB] = linkedString3(nameKeyIndex & kdrIndex, keyG);
    return aliases;
  }

  @Override
  public String getName() {
    return linkedString4(leaderCountIndex, keyC);
  }

  @Override
  public String getPlaceholderValue(Player player, String placeholder) {
    ClanPlayer clanPlayer = SimpleClans.getInstance().getClanManager().getClanPlayer(player);
    if (clanPlayer != null) {
      Clan clan = clanPlayer.getClan();
      if (clan != null) {
        String requested = placeholder;
        int option = cachedStrings;

        switch (requested.hashCode()) {
          case -1332700098:
            if (requested.equals(linkedString5(tagIndexC & lookupMode, keyM))) {
              option = leadersIndex;
            }
            break;
          case -170551596:
            if (requested.equals(linkedString6(leaderIndex, keyJ ^ keyA))) {
              option = leaderIndexB;
            }
            break;
          case 687240753:
            if (requested.equals(linkedString7(encodedStrings, keyD ^ keyL))) {
              option = defaultIndex;
            }
            break;
          default:
            break;
        }

        switch (option) {
          case 0:
            try {
              Class<?> clanClass = Clan.class;
              String methodName = linkedString8(kdrIndexB, methodNameKey ^ keyI);
              Class<?>[] parameterTypes = new Class<?>[parameterCount];
              parameterTypes[booleanIndex] = boolean.class;
              Method method = clanClass.getMethod(methodName, parameterTypes);
              Object[] arguments = new Object[argumentCount];
              arguments[argumentIndex] = clan.getLeaders().contains(clanPlayer);
              return (String) method.invoke(clan, arguments);
            } catch (NoSuchMethodError | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
              // Older SimpleClans versions: fall back to the plain tag label
              try {
                return TextFormatter.encode(clan.getTagLabel());
              } catch (NoSuchMethodError missing) {
                return null;
              }
            }
          case 1:
            return clan.getName();
          case 2:
            return DurationFormatter.formats(clan.getTotalKDR(), kdrDigits);
          default:
            return null;
        }
      }
    }

    return null;
  }

  // Call-site bootstrap that binds each linked string site to a(int, long)
  private static Object bootstrapCallSite(MethodHandles.Lookup lookup, String name, MethodType type) {
    try {
      MethodHandle target =
          lookup.findStatic(
                  ChatHook.class,
                  new String(new byte[] {97}, StandardCharsets.UTF_8),
                  MethodType.fromMethodDescriptorString(
                      DescriptorSource.reveal("", (byte) 49, 69),
                      ChatHook.class.getClassLoader()))
              .asType(type);
      return new MutableCallSite(target);
    } catch (Exception e) {
      throw new RuntimeException(
          PhraseBook.reveal("", (byte) 49, 69)
              + name
              + LiteralCache.unscramble("", (byte) 49, 67)
              + type.toString(),
          e);
    }
  }

  // Decrypts the encoded string at the given index once and caches it
  private static String a(int index, long key)
      throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
    long derivedKey = key ^ 0x73L ^ 0x3d77011999b35227L;
    if (decryptedStrings[index] == null) {
      Cipher cipher;
      SecretKeyFactory keyFactory;
      try {
        cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
        keyFactory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
      } catch (Exception e) {
        throw new RuntimeException(ErrorTexts.reveal("", (byte) 5, 69));
      }

      byte[] keyBytes = new byte[8];
      keyBytes[0] = (byte)((int)(derivedKey >>> 56));

      for (int i = 1; i < 8; i++) {
        keyBytes[i] = (byte)((int)(derivedKey << i * 8 >>> 56));
      }

      cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
      decryptedStrings[index] =
          new String(cipher.doFinal(Base64.getDecoder().decode(encodedArray[index])), StandardCharsets.UTF_8);
    }

    return decryptedStrings[index];
  }

  private static void loadEncodedStrings() {
    try {
      keySeed = -5149604416726781154L;
      long key = keySeed ^ 0x3d77011999b35227L;
      Cipher cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
      SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
      byte[] keyBytes = new byte[8];
      keyBytes[0] = (byte)((int)(key >>> 56));

      for (int i = 1; i < 8; i++) {
        keyBytes[i] = (byte)((int)(key << i * 8 >>> 56));
      }

      cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));

      int rounds = 1;

      for (int round = 0; round < rounds; round++) {
        switch (round) {
          case 0:
            encodedArray[0] =
                AltEncodedFirstEntry.decode("", (byte) 6, 65);
            encodedArray[1] =
                TextVault.restore("", (byte) 6, 70);
            encodedArray[2] =
                MessageBank.reveal("", (byte) 6, 69);
            encodedArray[3] =
                LabelStore.decode("", (byte) 6, 65);
            encodedArray[4] =
                PhraseBook.restore("", (byte) 6, 70);
            encodedArray[5] =
                AltEncodedFirstEntry.decode("", (byte) 6, 65);
            encodedArray[6] =
                TokenPool.decode("", (byte) 6, 65);
            encodedArray[7] =
                SymbolSheet.reveal("", (byte) 6, 69);
            encodedArray[8] =
                GlyphSet.unmask("", (byte) 6, 66);
            break;
          case 1:
            encodedArray[0] =
                LiteralCache.unscramble("", (byte) 6, 67);
            encodedArray[1] =
                ValueSheet.unmask("", (byte) 6, 66);
            encodedArray[2] =
                LabelStore.unmask("", (byte) 6, 66);
            encodedArray[3] =
                ValueSheet.restore("", (byte) 6, 70);
            encodedArray[4] =
                EntryList.unscramble("", (byte) 6, 67);
            encodedArray[5] =
                PhraseBook.reveal("", (byte) 6, 69);
            encodedArray[6] =
                TermList.decode("", (byte) 6, 65);
            encodedArray[7] =
                CodeBook.unmask("", (byte) 6, 66);
            encodedArray[8] =
                MessageBank.unmask("", (byte) 6, 66);
            break;
          case 2:
            encodedArray[0] =
                CharTable.decipher("", (byte) 6, 68);
            break;
          case 4:
            encodedArray[0] =
                TextKeys.decipher("", (byte) 6, 68);
            break;
          default:
            break;
        }
      }
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  private static String linkedString0(int index, long key) {
    CallSiteCell linked = CallSiteCell.cells.get(0);
    if (linked == null) {
      try {
        linked = CallSiteCell.keep(0, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
      } catch (LinkageError error) {
        linked = CallSiteCell.keep(0, null, error);
      }
    }

    try {
      return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
    } catch (Throwable thrown) {
      throw CallSiteCell.pass(thrown);
    }
  }

  private static MethodHandle bootstrapHandle() {
    CallSiteCell linked = CallSiteCell.cells.get(1);
    if (linked == null) {
      try {
        linked =
            CallSiteCell.keep(
                1,
                MethodHandles.lookup()
                    .findStatic(
                        ChatHook.class,
                        "",
                        bootstrapType()),
                null);
      } catch (ReflectiveOperationException error) {
        linked = CallSiteCell.keep(1, null, CallSiteCell.failure(error));
      } catch (LinkageError error) {
        linked = CallSiteCell.keep(1, null, error);
      }
    }

    return (MethodHandle)linked.get();
  }

  private static MethodType bootstrapType() {
    return MethodType.methodType(
        Object.class, new Class<?>[] {MethodHandles.Lookup.class, String.class, MethodType.class});
  }

  private static MethodType decryptType() {
    return MethodType.methodType(String.class, new Class<?>[] {int.class, long.class});
  }

  private static String linkedString1(int index, long key) {
    CallSiteCell linked = CallSiteCell.cells.get(2);
    if (linked == null) {
      try {
        linked = CallSiteCell.keep(2, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
      } catch (LinkageError error) {
        linked = CallSiteCell.keep(2, null, error);
      }
    }

    try {
      return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
    } catch (Throwable thrown) {
      throw CallSiteCell.pass(thrown);
    }
  }

  private static String linkedString2(int index, long key) {
    CallSiteCell linked = CallSiteCell.cells.get(3);
    if (linked == null) {
      try {
        linked = CallSiteCell.keep(3, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
      } catch (LinkageError error) {
        linked = CallSiteCell.keep(3, null, error);
      }
    }

    try {
      return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
    } catch (Throwable thrown) {
      throw CallSiteCell.pass(thrown);
    }
  }

  private static String linkedString3(int index, long key) {
    CallSiteCell linked = CallSiteCell.cells.get(4);
    if (linked == null) {
      try {
        linked = CallSiteCell.keep(4, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
      } catch (LinkageError error) {
        linked = CallSiteCell.keep(4, null, error);
      }
    }

    try {
      return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
    } catch (Throwable thrown) {
      throw CallSiteCell.pass(thrown);
    }
  }

  private static String linkedString4(int index, long key) {
    CallSiteCell linked = CallSiteCell.cells.get(5);
    if (linked == null) {
      try {
        linked = CallSiteCell.keep(5, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
      } catch (LinkageError error) {
        linked = CallSiteCell.keep(5, null, error);
      }
    }

    try {
      return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
    } catch (Throwable thrown) {
      throw CallSiteCell.pass(thrown);
    }
  }

  private static String linkedString5(int index, long key) {
    CallSiteCell linked = CallSiteCell.cells.get(6);
    if (linked == null) {
      try {
        linked = CallSiteCell.keep(6, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
      } catch (LinkageError error) {
        linked = CallSiteCell.keep(6, null, error);
      }
    }

    try {
      return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
    } catch (Throwable thrown) {
      throw CallSiteCell.pass(thrown);
    }
  }

  private static String linkedString6(int index, long key) {
    CallSiteCell linked = CallSiteCell.cells.get(7);
    if (linked == null) {
      try {
        linked = CallSiteCell.keep(7, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
      } catch (LinkageError error) {
        linked = CallSiteCell.keep(7, null, error);
      }
    }

    try {
      return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
    } catch (Throwable thrown) {
      throw CallSiteCell.pass(thrown);
    }
  }

  private static String linkedString7(int index, long key) {
    CallSiteCell linked = CallSiteCell.cells.get(8);
    if (linked == null) {
      try {
        linked = CallSiteCell.keep(8, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
      } catch (LinkageError error) {
        linked = CallSiteCell.keep(8, null, error);
      }
    }

    try {
      return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
    } catch (Throwable thrown) {
      throw CallSiteCell.pass(thrown);
    }
  }

  private static String linkedString8(int index, long key) {
    CallSiteCell linked = CallSiteCell.cells.get(9);
    if (linked == null) {
      try {
        linked = CallSiteCell.keep(9, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
      } catch (LinkageError error) {
        linked = CallSiteCell.keep(9, null, error);
      }
    }

    try {
      return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
    } catch (Throwable thrown) {
      throw CallSiteCell.pass(thrown);
    }
  }

  static {
    cachedStrings = (-1 >>> 200 | -1 << ~200 + 1) & ~0;
    encodedStrings = Integer.reverse(0);
    keyD = Long.reverse(8704874138243109149L);
    keyL = Long.reverse(-3602879701896396800L);
    defaultIndex = 0 >>> 71 | 0 << ~71 + 1;
    leaderIndex = 1073741824 >>> 30 | 1073741824 << ~30 + 1;
    keyJ = Long.reverse(8704874138243109149L);
    keyA = Long.reverse(-3602879701896396800L);
    leaderIndexB = Integer.reverse(Integer.MIN_VALUE);
    tagIndexC = Integer.reverse(1073741824);
    lookupMode = Integer.reverse(-1);
    keyM = Long.reverse(-5274299105114910435L);
    leadersIndex = 1073741824 >>> 125 | 1073741824 << -125;
    kdrIndexB = 6291456 >>> 85 | 6291456 << ~85 + 1;
    methodNameKey = Long.reverse(8704874138243109149L);
    keyI = Long.reverse(-3602879701896396800L);
    parameterCount = Integer.reverse(Integer.MIN_VALUE);
    booleanIndex = Integer.reverse(0);
    argumentCount = Integer.reverse(Integer.MIN_VALUE);
    argumentIndex = (0 >>> 74 | 0 << -74) & ~0;
    kdrDigits = (262144 >>> 241 | 262144 << ~241 + 1) & ~0;
    placeholderCount = 3072 >>> 234 | 3072 << -234;
    nameIndex = Integer.reverse(0);
    killsIndex = Integer.reverse(536870912);
    tagIndex = Integer.reverse(-1);
    keyB = Long.reverse(-5274299105114910435L);
    nameIndexB = (4 >>> 66 | 4 << -66) & ~0;
    kdrSize = 5120 >>> 170 | 5120 << -170;
    keyH = Long.reverse(-5274299105114910435L);
    tagIndexB = Integer.reverse(1073741824);
    nameKeyIndex = Integer.reverse(1610612736);
    kdrIndex = -1 >>> 189 | -1 << -189;
    keyG = Long.reverse(-5274299105114910435L);
    leaderCountIndex = Integer.reverse(-536870912);
    keyC = Long.reverse(-5274299105114910435L);
    cacheSize = Integer.reverse(-1879048192);
    encodedSize = Integer.reverse(-1879048192);
    prefixIndex = 268435456 >>> 249 | 268435456 << ~249 + 1;
    keyF = Long.reverse(8704874138243109149L);
    keyE = Long.reverse(-3602879701896396800L);
    decryptedStrings = new String[cacheSize];
    encodedArray = new String[encodedSize];
    loadEncodedStrings();
    header = linkedString0(prefixIndex, keyF ^ keyE);
  }

  private static final class CallSiteCell {
    static final AtomicReferenceArray<CallSiteCell> cells = new AtomicReferenceArray<>(10);
    final Object value;
    final LinkageError error;

    CallSiteCell(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    static CallSiteCell keep(int index, Object site, LinkageError error) {
      cells.compareAndSet(index, null, new CallSiteCell(site, error));
      return cells.get(index);
    }

    Object get() {
      if (this.error != null) {
        throw this.error;
      } else {
        return this.value;
      }
    }

    static Object site(MethodHandle handle, Object... args) {
      try {
        Object site = handle.invokeWithArguments(args);
        if (!(site instanceof CallSite)) {
          throw new ClassCastException();
        } else if (!((CallSite) site).getTarget().type().equals(args[2])) {
          throw new WrongMethodTypeException();
        } else {
          return site;
        }
      } catch (Error error) {
        throw error;
      } catch (Throwable error) {
        throw new BootstrapMethodError(error);
      }
    }

    static Object constant(MethodHandle handle, Object... args) {
      try {
        if (handle.type().parameterCount() >= 2
            && handle.type().parameterType(0) == MethodHandles.Lookup.class) {
          return MethodHandles.identity((Class<?>) args[2]).invoke(handle.invokeWithArguments(args));
        } else {
          throw new BootstrapMethodError();
        }
      } catch (Error error) {
        throw error;
      } catch (Throwable error) {
        throw new BootstrapMethodError(error);
      }
    }

    static LinkageError failure(ReflectiveOperationException instance) {
      if (instance.getCause() instanceof LinkageError) {
        return (LinkageError) instance.getCause();
      } else {
        LinkageError error = new IncompatibleClassChangeError(instance.getMessage());
        if (instance instanceof IllegalAccessException) {
          error = new IllegalAccessError(instance.getMessage());
        }

        if (instance instanceof NoSuchMethodException) {
          error = new NoSuchMethodError(instance.getMessage());
        }

        if (instance instanceof NoSuchFieldException) {
          error = new NoSuchFieldError(instance.getMessage());
        }

        error.initCause(instance.getCause() == null ? instance : instance.getCause());
        return error;
      }
    }

    static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
      throw (T) throwable;
    }
  }
}

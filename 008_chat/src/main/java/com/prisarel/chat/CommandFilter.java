package com.prisarel.chat;

import com.velocitypowered.api.event.PostOrder;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.command.CommandExecuteEvent;
import com.velocitypowered.api.event.command.PlayerAvailableCommandsEvent;
import com.velocitypowered.api.event.player.TabCompleteEvent;

import java.lang.invoke.CallSite;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class CommandFilter implements CommandFilterListener2 {

    private static int charIndexR;
    private static int allowFlagY;
    private static int arraySizeL;
    private final Set<String> hiddenCommandNames;
    private static int splitIndexAd;
    private static int index4S;
    private static int charCodeP;
    private static int index2J;
    private static int decodedSize;
    private static int charCodeB;
    private static int charCodeN;
    private static int encodedSize;
    private static int splitIndexX;
    private static long splitKeyAb;
    private static int charCodeD;
    private static int emptyFlagAe;
    private static long keyV;
    private static long keyW;
    private static int emptyFlagZ;
    private static String[] encryptedStrings;
    private static int charCodeC2;
    private static int indexO;
    private static int indexU;
    private static int indexH;
    private static int charCodeE;
    private static int arraySizeG;
    private static int charCodeA = Integer.reverse(-973078528);
    private static int charCodeQ;
    private static long cipherKey;
    private static long splitKeyAc;
    private static int splitIndexAa;
    private static int charCodeF;
    private static String[] decryptedStrings;
    private static int indexM;
    private final Set<String> blockedCommandNames;
    private static int indexK;
    private static int indexI;
    private static int charCodeT;

    // Fills the table of encrypted strings decoded later by a(int, long).
    private static void initStringTables() {
        try {
            cipherKey = -7351973682705197722L;
            long key = cipherKey ^ 0xcd26f3bdef98cdefL;
            Cipher cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            for (int j = 0; j < 1; j++) {
                switch (j) {
                    case 0:
                        encryptedStrings[0] = LiteralTable.decode("", (byte) 49, 66);
                        encryptedStrings[0 + 1] = LiteralStore.decode("", (byte) 49, 69);
                        break;
                    case 1:
                        encryptedStrings[0] = LiteralPool.decode("", (byte) 49, 67);
                        encryptedStrings[0 + 1] = LiteralBank.decode("", (byte) 49, 67);
                        break;
                    case 2:
                        encryptedStrings[0] = LiteralCache.decode("", (byte) 49, 68);
                        break;
                    case 4:
                        encryptedStrings[0] = LiteralArchive.decode("", (byte) 49, 68);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    @Subscribe(order = PostOrder.EARLY)
    public void onPlayerAvailableCommands(PlayerAvailableCommandsEvent e) {
        e.getRootNode().getChildren().removeIf(commandNode -> {
            String commandName = commandNode.getName().toLowerCase(Locale.ENGLISH);
            return hiddenCommandNames.contains(commandName);
        });
    }

    @Subscribe(order = PostOrder.EARLY)
    public void onTabComplete(TabCompleteEvent e) {
        e.getSuggestions().removeIf(command -> {
            if (command.trim().isEmpty()) {
                return emptyFlagZ != 0;
            }

            String[] args = command.split(decodeDelimiterA(splitIndexAa, splitKeyAb ^ splitKeyAc));

            if (args.length > 0) {
                String cmd = args[splitIndexAd].toLowerCase(Locale.ENGLISH);
                return blockedCommandNames.contains(cmd);
            }
            return emptyFlagAe != 0;
        });
    }

    @Subscribe(order = PostOrder.LAST)
    public void onCommandExecute(CommandExecuteEvent e) {
        if (isBlockedCommand(e.getCommand())) {
            e.setResult(CommandExecuteEvent.CommandResult.allowed());
        }
    }

    public CommandFilter(ProxyChatBootstrap bootstrap) {
        String id = bootstrap.getName2().toLowerCase(Locale.ENGLISH);
        String messengerId = bootstrap.getProxyServer().getVersion().getName().toLowerCase(Locale.ENGLISH);
        String icancOnDefaultServer = id + (char) charCodeA;

        String ic$messengerId = id + messengerId + (char) charCodeB;
        String ic$on$id = id + (char) charCodeC2 + id + (char) charCodeD;
        String ic$on$id$messengerId = id + (char) charCodeE + id + messengerId + (char) charCodeF;

        String[] hiddenNames = new String[arraySizeG];
        hiddenNames[indexH] = icancOnDefaultServer;
        hiddenNames[indexI] = ic$messengerId;
        hiddenNames[index2J] = ic$on$id;
        hiddenNames[indexK] = ic$on$id$messengerId;
        hiddenCommandNames = SetView.of(hiddenNames);

        String[] blockedNames = new String[arraySizeL];
        blockedNames[indexM] = (char) charCodeN + icancOnDefaultServer;
        blockedNames[indexO] = (char) charCodeP + ic$messengerId;
        blockedNames[charCodeQ] = (char) charIndexR + ic$on$id;
        blockedNames[index4S] = (char) charCodeT + ic$on$id$messengerId;
        blockedCommandNames = SetView.of(blockedNames);
    }

    private boolean isBlockedCommand(String command) {
        if (!command.trim().isEmpty()) {
            String[] args = command.split(decodeDelimiterB(indexU, keyV ^ keyW));
            if (args.length > 0) {
                String cmd = args[splitIndexX].toLowerCase(Locale.ENGLISH);
                return blockedCommandNames.contains(cmd);
            }
        }
        return allowFlagY != 0;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

private static final class CallSiteCache {
  static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray(3);
  final Object value;
  final LinkageError error;
  CallSiteCache(Object value, LinkageError error) {
    this.value = value;
    this.error = error;
  }
  static CallSiteCache store(int cell, Object value, LinkageError error) {
    cells.compareAndSet(cell, null, new CallSiteCache(value, error));
    return cells.get(cell);
  }
  Object get() {
    if (error != null) throw error;
    return value;
  }
  static Object bootstrapSite(java.lang.invoke.MethodHandle bootstrap, Object... args) {
    try {
      Object site = bootstrap.invokeWithArguments(args);
      if (!(site instanceof java.lang.invoke.CallSite)) throw new ClassCastException();
      if (!((java.lang.invoke.CallSite) site).getTarget().type().equals(args[2]))
        throw new java.lang.invoke.WrongMethodTypeException();
      return site;
    } catch (Error t) { throw t; } catch (Throwable t) { throw new BootstrapMethodError(t); }
  }
  static Object bootstrapConstant(java.lang.invoke.MethodHandle bootstrap, Object... args) {
    try {
      if (bootstrap.type().parameterCount() < 2 ||
          bootstrap.type().parameterType(0) != java.lang.invoke.MethodHandles.Lookup.class)
        throw new BootstrapMethodError();
      return java.lang.invoke.MethodHandles.identity((Class<?>) args[2])
        .invoke(bootstrap.invokeWithArguments(args));
    } catch (Error t) { throw t; } catch (Throwable t) { throw new BootstrapMethodError(t); }
  }
  static LinkageError toLinkageError(ReflectiveOperationException e) {
    if (e.getCause() instanceof LinkageError) return (LinkageError) e.getCause();
    LinkageError link = new IncompatibleClassChangeError(e.getMessage());
    if (e instanceof IllegalAccessException) link = new IllegalAccessError(e.getMessage());
    if (e instanceof NoSuchMethodException) link = new NoSuchMethodError(e.getMessage());
    if (e instanceof NoSuchFieldException) link = new NoSuchFieldError(e.getMessage());
    link.initCause(e.getCause() == null ? e : e.getCause());
    return link;
  }
  @SuppressWarnings("unchecked")
  static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T { throw (T) t; }
}

private static java.lang.invoke.MethodType bootstrapType() {
  Class<?>[] p = {java.lang.invoke.MethodHandles.Lookup.class, String.class, java.lang.invoke.MethodType.class};
  return java.lang.invoke.MethodType.methodType(Object.class, p);
}

private static java.lang.invoke.MethodType decodeType() {
  Class<?>[] p = new Class<?>[2];
  p[0] = int.class;
  p[1] = long.class;
  return java.lang.invoke.MethodType.methodType(String.class, p);
}

  // Looked up by the name "a" in bootstrap, so the name has to stay.
  private static String a(int index, long key)
      throws InvalidAlgorithmParameterException, InvalidKeyException,
          InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
    long masked = key ^ 0x62L ^ 0xcd26f3bdef98cdefL;
    if (decryptedStrings[index] == null) {
      Base64.Decoder b64d;
      SecretKeyFactory kf;
      Cipher c;
      try {
        c = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
        kf = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
        b64d = Base64.getDecoder();
      } catch (Exception e) {
        throw new RuntimeException(LiteralVault.decode("", (byte) 62, 66));
      }
      byte[] keyBytes = new byte[8];
      keyBytes[0] = (byte) (masked >>> (8 * 7));
      for (int i = 1; i < 8; i++) {
        keyBytes[i] = (byte) (masked << i * 8 >>> (8 * 7));
      }
      c.init(
          2,
          kf.generateSecret(new DESKeySpec(keyBytes)),
          new IvParameterSpec(new byte[8]));
      decryptedStrings[index] = new String(
          c.doFinal(b64d.decode(encryptedStrings[index])), StandardCharsets.UTF_8);
    }
    return decryptedStrings[index];
  }

  private static String decodeDelimiterA(int index, long key) {
    CallSiteCache cache = CallSiteCache.cells.get(0);
    if (cache == null) {
      try {
        cache =
            CallSiteCache.store(
                0,
                CallSiteCache.bootstrapSite(
                    bootstrapHandle(),
                    java.lang.invoke.MethodHandles.lookup(),
                    "",
                    decodeType()),
                null);
      } catch (LinkageError e) {
        cache = CallSiteCache.store(0, null, e);
      }
    }
    try {
      CallSite site = (CallSite) cache.get();
      return (String) site.getTarget().invokeExact(index, key);
    } catch (Throwable t) {
      throw CallSiteCache.sneakyThrow(t);
    }
  }

  private static String decodeDelimiterB(int index, long key) {
    CallSiteCache cache = CallSiteCache.cells.get(2);
    if (cache == null) {
      try {
        cache =
            CallSiteCache.store(
                2,
                CallSiteCache.bootstrapSite(
                    bootstrapHandle(),
                    java.lang.invoke.MethodHandles.lookup(),
                    "",
                    decodeType()),
                null);
      } catch (LinkageError e) {
        cache = CallSiteCache.store(2, null, e);
      }
    }
    try {
      CallSite site = (CallSite) cache.get();
      return (String) site.getTarget().invokeExact(index, key);
    } catch (Throwable t) {
      throw CallSiteCache.sneakyThrow(t);
    }
  }

  private static java.lang.invoke.MethodHandle bootstrapHandle() {
    CallSiteCache cache = CallSiteCache.cells.get(1);
    if (cache == null) {
      try {
        cache =
            CallSiteCache.store(
                1,
                java.lang.invoke.MethodHandles.lookup()
                    .findStatic(CommandFilter.class, "", bootstrapType()),
                null);
      } catch (ReflectiveOperationException e) {
        cache = CallSiteCache.store(1, null, CallSiteCache.toLinkageError(e));
      } catch (LinkageError e) {
        cache = CallSiteCache.store(1, null, e);
      }
    }
    return (java.lang.invoke.MethodHandle) cache.get();
  }

  private static Object bootstrap(java.lang.invoke.MethodHandles.Lookup lookup, String methodName, java.lang.invoke.MethodType methodType) {
    try {
      return new java.lang.invoke.MutableCallSite(lookup.findStatic(CommandFilter.class, new String(new byte[]{'\u0061'}, StandardCharsets.UTF_8), java.lang.invoke.MethodType.fromMethodDescriptorString(LiteralRegistry.decode("", (byte) 10, 67), CommandFilter.class.getClassLoader())).asType(methodType));
    } catch (Exception e) {
      throw new RuntimeException(LiteralBank.decodeMessage("", (byte) 10, 69) + methodName + LiteralSource.decode("", (byte) 10, 69) + methodType.toString(), e);
    }
  }

    static {
        CommandFilter.charCodeB = Integer.reverse(-973078528);
        CommandFilter.charCodeC2 = Integer.reverse(1543503872);
        CommandFilter.charCodeD = 6488064 >>> 208 | 6488064 << -208;
        CommandFilter.charCodeE = 1073741831 >>> 125 | 1073741831 << -125;
        CommandFilter.charCodeF = (207618048 >>> 53 | 207618048 << ~53 + 1) & ~0;
        CommandFilter.arraySizeG = Integer.reverse(536870912);
        CommandFilter.indexH = Integer.reverse(0);
        CommandFilter.indexI = (128 >>> 39 | 128 << -39) & ~0;
        CommandFilter.index2J = (33554432 >>> 216 | 33554432 << ~216 + 1) & ~0;
        CommandFilter.indexK = Integer.reverse(-1073741824);
        CommandFilter.arraySizeL = Integer.reverse(536870912);
        CommandFilter.indexM = (0 >>> 52 | 0 << ~52 + 1) & ~0;
        CommandFilter.charCodeN = Integer.reverse(-201326592);
        CommandFilter.indexO = 1073741824 >>> 158 | 1073741824 << ~158 + 1;
        CommandFilter.charCodeP = Integer.reverse(-201326592);
        CommandFilter.charCodeQ = 268435456 >>> 91 | 268435456 << -91;
        CommandFilter.charIndexR = 96256 >>> 203 | 96256 << -203;
        CommandFilter.index4S = 393216 >>> 241 | 393216 << ~241 + 1;
        CommandFilter.charCodeT = Integer.reverse(-201326592);
        CommandFilter.indexU = 0 >>> 187 | 0 << ~187 + 1;
        CommandFilter.keyV = Long.reverse(7397279119921192857L);
        CommandFilter.keyW = Long.reverse(5044031582654955520L);
        CommandFilter.splitIndexX = Integer.reverse(0);
        CommandFilter.allowFlagY = (0 >>> 142 | 0 << ~142 + 1) & ~0;
        CommandFilter.emptyFlagZ = Integer.reverse(0);
        CommandFilter.splitIndexAa = (131072 >>> 145 | 131072 << -145) & ~0;
        CommandFilter.splitKeyAb = Long.reverse(7397279119921192857L);
        CommandFilter.splitKeyAc = Long.reverse(5044031582654955520L);
        CommandFilter.splitIndexAd = 0 >>> 109 | 0 << -109;
        CommandFilter.emptyFlagAe = Integer.reverse(0);
        CommandFilter.encodedSize = (268435456 >>> 251 | 268435456 << ~251 + 1) & ~0;
        CommandFilter.decodedSize = (4 >>> 161 | 4 << -161) & ~0;
        CommandFilter.decryptedStrings = new String[CommandFilter.encodedSize];
        CommandFilter.encryptedStrings = new String[CommandFilter.decodedSize];
        initStringTables();
    }
}

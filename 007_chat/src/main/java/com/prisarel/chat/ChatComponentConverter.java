/*
 * Converts chat components between the Adventure and Bungee libraries and the project's own
 * ChatComponent wrappers, carrying over text, click actions, hover text and child components.
 * convertObject turns a raw library component into a wrapper, writeComponent turns a wrapper back
 * into a raw object of the kind that a second wrapper's class selects, and toAdventureComponent
 * and toBungeeComponent translate one wrapper kind into the other. Error messages for unsupported
 * types come from encrypted strings, decrypted lazily by a(int, long) and reached through call
 * sites that the Linkage cells create once and cache. The static initializer must run first, since
 * it sizes both string arrays and fills encodedStrings before any message is decrypted.
 */
package com.prisarel.chat;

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
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.stream.Collectors;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;

public class ChatComponentConverter {

    /**
     * Builds a wrapper from the component's legacy text, then copies click, hover and children
     * onto it, recursing into each child so nested components become nested wrappers. The
     * Adventure check runs before the Bungee one, so an object matching both is treated as
     * Adventure. A null object fails both instanceof tests and reaches the throw, where getClass()
     * raises NullPointerException.
     */
    public static ChatComponent convertObject(Object object) {
        if (ComponentFactory.isAdventureAvailable() && object instanceof Component) {
            Component adventure = (Component) object;
            ChatComponent ret = ComponentFactory.fromString(LegacyTextUtil.toLegacyString(adventure));

            // set event
            ClickEvent clickEvent = adventure.clickEvent();
            // Only URL, run-command and suggest-command clicks are copied; any other click action
            // is dropped.
            if (clickEvent != null) {
                ClickEvent.Action action = clickEvent.action();
                String value = clickEvent.value();

                if (action == ClickEvent.Action.OPEN_URL) {
                    ret.editUrl(value);
                } else if (action == ClickEvent.Action.RUN_COMMAND) {
                    ret.editCommand(value);
                } else if (action == ClickEvent.Action.SUGGEST_COMMAND) {
                    ret.editSuggest(value);
                }
            }

            HoverEvent hoverEvent = adventure.hoverEvent();
            if (hoverEvent != null) {
                HoverEvent.Action action = hoverEvent.action();

                // Show-text hover values are cast to Component and flattened to legacy text; any
                // other hover action is forwarded raw, but only when the factory returned an
                // AdventureChatComponent.
                if (action == HoverEvent.Action.SHOW_TEXT) {
                    ret.editHover(LegacyTextUtil.toLegacyString((Component) hoverEvent.value()));
                } else if (ret instanceof AdventureChatComponent) {
                    ((AdventureChatComponent) ret).withHoverAction(action, hoverEvent.value());
                }
            }

            // Children are converted through this same method, so each child must itself be a
            // supported component type or the whole conversion throws.
            if (!adventure.children().isEmpty()) {
                ret.editChildren(adventure.children().stream().map(ChatComponentConverter::convertObject).collect(Collectors.toList()));
            }
            return ret;
        }
        if (ComponentFactory.isBungee() && object instanceof BaseComponent) {
            BaseComponent bungee = (BaseComponent) object;
            ChatComponent ret = ComponentFactory.fromString(ComponentTextDecoder.toOwnText(bungee));

            // set event
            net.md_5.bungee.api.chat.ClickEvent clickEvent = bungee.getClickEvent();
            if (clickEvent != null) {
                // An action outside these three cases leaves the wrapper without a click event.
                switch (clickEvent.getAction()) {
                    case OPEN_URL:
                        ret.editUrl(clickEvent.getValue());
                        break;
                    case RUN_COMMAND:
                        ret.editCommand(clickEvent.getValue());
                        break;
                    case SUGGEST_COMMAND:
                        ret.editSuggest(clickEvent.getValue());
                        break;
                }
            }

            net.md_5.bungee.api.chat.HoverEvent hoverEvent = bungee.getHoverEvent();
            if (hoverEvent != null) {
                switch (hoverEvent.getAction()) {
                    case SHOW_TEXT:
                        // The hover value is wrapped in a TextComponent so it can be rendered as
                        // legacy text like the main text.
                        ret.editHover(ComponentTextDecoder.toLegacyText(new TextComponent(hoverEvent.getValue())));
                        break;
                    // Show-item hovers are kept as raw action and value only for Bungee wrappers;
                    // entity and other hovers are ignored.
                    case SHOW_ITEM:
                        if (ret instanceof BungeeChatComponent) {
                            ((BungeeChatComponent) ret).editHoverEvent(hoverEvent.getAction(), hoverEvent.getValue());
                        }
                        break;
                    default:
                        break;
                }
            }

            // getExtra can be null as well as empty, so both are checked before mapping the
            // children.
            List<BaseComponent> bungeeExtra = bungee.getExtra();
            if (bungeeExtra != null && !bungeeExtra.isEmpty()) {
                ret.editChildren(bungeeExtra.stream().map(ChatComponentConverter::convertObject).collect(Collectors.toList()));
            }

            return ret;
        }
        // The message text is fetched through objectErrorMessage with the stored key XORed with
        // its mask, and the rejected class name is appended.
        throw new IllegalArgumentException(objectErrorMessage(objectIndex, objectKey ^ objectMask) + object.getClass().getCanonicalName());
    }

    /**
     * The source wrapper decides what is read and the target wrapper is used only for its class,
     * which picks the raw library type that is returned. Any source or target that is neither
     * wrapper kind raises IllegalArgumentException with a decrypted message.
     */
    public static Object writeComponent(com.prisarel.chat.api.util.Component obj, ChatComponent chatComponent) {
        if (obj instanceof AdventureChatComponent) {
            // from adventure
            AdventureChatComponent adventure = (AdventureChatComponent) obj;

            if (chatComponent instanceof AdventureChatComponent) {
                // Same kind on both sides, so the stored Adventure component is returned without
                // conversion.
                return adventure.getComponent();
            }
            if (chatComponent instanceof BungeeChatComponent) {
                return toBungeeComponent(adventure).component();
            }
            throw new IllegalArgumentException(adventureTargetErrorMessage(adventureTargetIndex, adventureTargetKey ^ adventureTargetMask)
                    + chatComponent.getClass().getCanonicalName());
        }
        if (obj instanceof BungeeChatComponent) {
            // from bungee
            BungeeChatComponent bungee = (BungeeChatComponent) obj;

            // write to
            if (chatComponent instanceof AdventureChatComponent) {
                return toAdventureComponent(bungee).getComponent();
            }
            if (chatComponent instanceof BungeeChatComponent) {
                // duplicate() gives the caller its own Bungee component, so later edits to the
                // returned object do not reach the wrapper's stored component.
                return bungee.component().duplicate();
            }
            throw new IllegalArgumentException(bungeeTargetErrorMessage(bungeeTargetIndex, bungeeTargetKey ^ bungeeTargetMask)
                    + chatComponent.getClass().getCanonicalName());
        }
        throw new IllegalArgumentException(sourceErrorMessage(sourceIndex, sourceKey ^ sourceMask) + obj.getClass().getCanonicalName());
    }

    /**
     * Copies the wrapper's text, its click event and a show-text hover into a new Adventure
     * wrapper; other hover actions are not carried over.
     */
    public static AdventureChatComponent toAdventureComponent(BungeeChatComponent bungee) {
        AdventureChatComponent ret = new AdventureChatComponent(bungee.text());

        // set event
        net.md_5.bungee.api.chat.ClickEvent clickEvent = bungee.component().getClickEvent();
        if (clickEvent != null) {
            // Actions are matched by enum constant name, so valueOf throws
            // IllegalArgumentException if the Bungee action has no Adventure constant of the same
            // name.
            ret.withClickAction(ClickEvent.Action.valueOf(clickEvent.getAction().name()), clickEvent.getValue());
        }

        net.md_5.bungee.api.chat.HoverEvent hoverEvent = bungee.component().getHoverEvent();
        if (hoverEvent != null) {
            if (hoverEvent.getAction() == net.md_5.bungee.api.chat.HoverEvent.Action.SHOW_TEXT) {
                // The hover text goes through legacy text and back into a styled Adventure
                // component; styledFlag, set in the static initializer, is passed as a boolean.
                ret.withHoverAction(HoverEvent.Action.SHOW_TEXT,
                        LegacyTextUtil.toComponentStyled(ComponentTextDecoder.toLegacyText(
                                new TextComponent(hoverEvent.getValue())), styledFlag != 0)
                );
            }
        }
        return ret;
    }

    /**
     * Mirror of toAdventureComponent: text, click event by matching enum name, and show-text hover
     * are copied into a new Bungee wrapper.
     */
    public static BungeeChatComponent toBungeeComponent(AdventureChatComponent adventure) {
        BungeeChatComponent ret = new BungeeChatComponent(adventure.text());

        // set event
        ClickEvent clickEvent = adventure.getComponent().clickEvent();
        if (clickEvent != null) {
            ret.editClickEvent(net.md_5.bungee.api.chat.ClickEvent.Action.valueOf(clickEvent.action().name()),
                    clickEvent.value());
        }

        HoverEvent hoverEvent = adventure.getComponent().hoverEvent();
        if (hoverEvent != null) {
            if (hoverEvent.action() == HoverEvent.Action.SHOW_TEXT) {
                // fromLegacyText yields the component array that a Bungee hover value holds.
                ret.editHoverEvent(net.md_5.bungee.api.chat.HoverEvent.Action.SHOW_TEXT,
                        TextComponent.fromLegacyText(LegacyTextUtil.toLegacyString((Component) hoverEvent.value()))
                );
            }
        }

        return ret;
    }

    // Bootstrap for the message call sites; links them to the string decryption method a(int, long).
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        // The target method is found by a name and descriptor built at run time, and asType adapts
        // it to the type the caller asks for, so the linked site has exactly that type. Any
        // failure is rethrown as RuntimeException naming the requested name and type.
        try {
            return new MutableCallSite(lookup.findStatic(ChatComponentConverter.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(BootstrapText.decode("", (byte) 85, 65),
                            ChatComponentConverter.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(LinkageText.decode("", (byte) 85, 69) + name
                    + BootstrapText.decodeAlternate("", (byte) 85, 67) + type.toString(), e);
        }
    }

    /**
     * Each message helper is called with an index and key XOR mask taken from one triple of these
     * fields, all assigned in the static initializer or their declarations.
     */
    private static int bungeeTargetIndex;
    private static long sourceMask;
    private static int adventureTargetIndex;
    private static long bungeeTargetMask;
    private static long adventureTargetMask;
    private static int objectIndex = (0 >>> 236 | 0 << ~236 + 1) & ~0;
    private static int cacheSize;
    private static int sourceIndex;
    private static long adventureTargetKey;
    /**
     * Cache of decrypted strings indexed by string id; a null entry means that string has not been
     * decrypted yet.
     */
    private static String[] decodedStrings;
    private static long objectMask;
    /**
     * Base64 ciphertexts filled by initStrings and read by a(int, long) at the same index.
     */
    private static String[] encodedStrings;
    private static long bungeeTargetKey;
    private static int styledFlag;
    private static long objectKey = Long.reverse(2424753000328544114L);
    private static long sourceKey;
    private static int encodedCount;
    private static long initSeed;

    static {
        objectMask = Long.reverse(3170534137668829184L);
        adventureTargetIndex = Integer.reverse(Integer.MIN_VALUE);
        adventureTargetKey = Long.reverse(2424753000328544114L);
        adventureTargetMask = Long.reverse(3170534137668829184L);
        bungeeTargetIndex = Integer.reverse(1073741824);
        bungeeTargetKey = Long.reverse(2424753000328544114L);
        bungeeTargetMask = Long.reverse(3170534137668829184L);
        sourceIndex = (-1073741824 >>> 158 | -1073741824 << -158) & ~0;
        sourceKey = Long.reverse(2424753000328544114L);
        sourceMask = Long.reverse(3170534137668829184L);
        styledFlag = (8388608 >>> 55 | 8388608 << ~55 + 1) & ~0;
        cacheSize = Integer.reverse(536870912);
        encodedCount = 2097152 >>> 115 | 2097152 << -115;
        // Both arrays are allocated before initStrings runs, because it writes encodedStrings at
        // once; fewer than four slots would throw inside initStrings.
        decodedStrings = new String[cacheSize];
        encodedStrings = new String[encodedCount];
        initStrings();
    }

   private static void initStrings() {
      try {
         initSeed = 5691605600982427012L;
         // The seed is XORed with a constant to form the 64-bit value split into the DES key
         // bytes.
         long keySeed = initSeed ^ 0x209e73efe1d00088L;
         Cipher cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
         byte[] keyBytes = new byte[8];
         // The key bytes are taken high byte first: a value of 0x0102030405060708 gives the bytes
         // 01 through 08.
         keyBytes[0] = (byte)((int)(keySeed >>> 56));

         for(int i = 1; i < 8; ++i) {
            // Shifting left by i*8 drops the i high bytes and the unsigned shift by 56 keeps the
            // next one, so i = 1 takes the second-highest byte.
            keyBytes[i] = (byte)((int)(keySeed << i * 8 >>> 56));
         }

         DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
         // Mode 2 is Cipher.DECRYPT_MODE, so the cipher is set up to decrypt with an 8-byte IV.
         cipher.init(2, keyFactory.generateSecret(desKeySpec), new IvParameterSpec(new byte[8]));
         int caseCount = 1;

         // Each step fills encodedStrings from the case matching the step number.
         for(int step = 0; step < caseCount; ++step) {
            switch(step) {
            case 0:
               encodedStrings[0] = StringPool.decode("", (byte) 31, 68);
               encodedStrings[1] = StringBank.decode("", (byte) 31, 68);
               encodedStrings[2] = TextPool.decode("", (byte) 31, 69);
               encodedStrings[3] = TextBank.decode("", (byte) 31, 66);
               break;
            case 1:
               encodedStrings[0] = PhraseStore.decode("", (byte) 31, 67);
               encodedStrings[1] = StringBank.decodeAlternate("", (byte) 31, 70);
               encodedStrings[2] = PhraseBank.decode("", (byte) 31, 66);
               encodedStrings[3] = WordStore.decode("", (byte) 31, 65);
               break;
            case 2:
               encodedStrings[0] = PhraseBank.decodeAlternate("", (byte) 31, 69);
               break;
            case 4:
               encodedStrings[0] = WordBank.decode("", (byte) 31, 68);
               break;
            default:
               break;
            }
         }

      } catch (Throwable thrown) {
         // Any failure, checked or not, leaves the class initializer unchanged in type, so loading
         // the class fails with it.
         throw sneakyThrow(thrown);
      }
   }

   // Decrypts and caches the string at the given index; linked by name through bootstrap.
   private static String a(final int stringID, final long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
       // The key used for the cipher is the caller's key XORed with two constants.
       long derivedKey = key ^ 0x34L ^ 0x209e73efe1d00088L;
       // When the string is already cached the key is not used at all, so later calls with the
       // same index return the cached value whatever key they pass. stringID must be inside both
       // arrays.
       if (decodedStrings[stringID] == null) {
          Cipher cipher;
          SecretKeyFactory keyFactory;
          try {
             cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
             keyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
          } catch (Exception e) {
             throw new RuntimeException(CipherText.decode("", (byte) 121, 68));
          }
          final byte[] array = new byte[8];
          array[0] = (byte)(derivedKey >>> 56);
          // Same high-byte-first key layout as initStrings.
          for (int i = 1; i < 8; ++i) {
             array[i] = (byte)(derivedKey << i * 8 >>> 56);
          }
          final DESKeySpec desKeySpec = new DESKeySpec(array);
          cipher.init(2, keyFactory.generateSecret(desKeySpec), new IvParameterSpec(new byte[8]));
          // The ciphertext is Base64-decoded before decryption and the plaintext read as UTF-8.
          final String s = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[stringID])), StandardCharsets.UTF_8);
          decodedStrings[stringID] = s;
       }
       return decodedStrings[stringID];
    }

    /**
     * The unchecked cast is erased, so any Throwable, checked ones included, is thrown without
     * being declared; the RuntimeException return type lets callers write throw sneakyThrow(...).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Cell 0 holds the call site created on first use by calling the bootstrap handle with a
     * lookup, a name and the (int, long) to String type. If linking fails, the LinkageError is
     * cached instead, so every later call rethrows that same error.
     */
    private static String objectErrorMessage(int index, long key) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", messageSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact (int, long) to String type, which is why the result is
            // cast to String and the arguments keep their declared int and long types.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 caches the handle to the bootstrap method; a reflective failure is turned into the
     * matching LinkageError and cached too.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(ChatComponentConverter.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType messageSiteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same lazy linking as objectErrorMessage, using cell 2.
     */
    private static String adventureTargetErrorMessage(int index, long key) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", messageSiteType()), null);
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

    /**
     * Same lazy linking as objectErrorMessage, using cell 3.
     */
    private static String bungeeTargetErrorMessage(int index, long key) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", messageSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same lazy linking as objectErrorMessage, using cell 4.
     */
    private static String sourceErrorMessage(int index, long key) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", messageSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Lazily linked call sites and handles, one cell per site.
    private static final class Linkage {
        /**
         * Five cells: 0, 2, 3 and 4 hold the message call sites and 1 holds the bootstrap handle.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(5);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet stores only into an empty cell, so when threads race the first stored
         * Linkage wins and every caller gets that same one back.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * A cached failure is rethrown on every access instead of linking again.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Arguments are lookup, name and type, in that order. The result must be a CallSite whose
         * target type equals the requested type; Errors pass through unchanged and any other
         * failure becomes BootstrapMethodError.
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
         * The bootstrap must take a Lookup first and at least two parameters; its result is passed
         * through an identity handle for the class in arguments[2], which casts it to that class.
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
         * A LinkageError cause is returned as is; otherwise the default
         * IncompatibleClassChangeError is replaced by the more specific error when one matches.
         * For example, a NoSuchMethodException with no cause becomes a NoSuchMethodError with the
         * same message, whose cause is the exception itself.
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
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Same erased-cast rethrow as sneakyThrow, used to pass failures from invokeExact through
         * unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}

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
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import net.md_5.bungee.api.event.ChatEvent;
import net.md_5.bungee.api.event.TabCompleteEvent;
import net.md_5.bungee.event.EventHandler;

public class ChatFilter implements ListenerRegistrar {

    private static final boolean MATCH_CANCELLED = false;
    private static final boolean EMPTY_TAB_RESULT = false;
    private static final boolean EMPTY_CHAT_RESULT = false;
    private static final int CHAT_CHAR_CODE = '/';
    private static final int PREFIX_INDEX = 0;
    private static final int CHAT_KEY_INDEX = 1;
    private static final long CHAT_KEY = Long.reverse(-9094869172828788833L);
    private static final int FIRST_INDEX = 0;
    private static final int SPLIT_INDEX = 0;
    private static final int TAB_KEY_INDEX = 2;
    private static final long TAB_KEY = Long.reverse(8343068584349771679L) ^ Long.reverse(-1008806316530991104L);
    private static final int BUNGEE_KEY_INDEX = 0;
    private static final long BUNGEE_KEY = Long.reverse(8343068584349771679L) ^ Long.reverse(-1008806316530991104L);
    private static final int DECRYPTED_COUNT = 3;
    private static final String[] decryptedStrings = new String[DECRYPTED_COUNT];
    private static final int ENCRYPTED_COUNT = 3;
    private static final String[] encryptedStrings = new String[ENCRYPTED_COUNT];

    private static long keySeed;

    private final Set<String> blockedWords;
    private final Set<String> blockedPatterns;

    static {
        initEncryptedStrings();
    }

    public ChatFilter(BungeeHost manager) {
        String commandName = manager.getCommandName().toLowerCase(Locale.ENGLISH);
        String commandSuffix = manager.getSettings().getCommands().getAliasSuffix().toLowerCase(Locale.ENGLISH);
        String alias = commandName + 'c';
        String suffixedAlias = commandName + commandSuffix + 'c';
        String namespacedAlias = commandName + ':' + commandName + 'c';
        String namespacedSuffixedAlias = commandName + ':' + commandName + commandSuffix + 'c';
        this.blockedPatterns = PlayerArrays.of(new String[]{
                alias, suffixedAlias, namespacedAlias, namespacedSuffixedAlias
        });
        this.blockedWords = PlayerArrays.of(new String[]{
                '/' + alias, '/' + suffixedAlias, '/' + namespacedAlias, '/' + namespacedSuffixedAlias
        });
    }

    @EventHandler(priority = 127)
    public void onChat(ChatEvent e) {
        String message = e.getMessage();
        if (containsBlockedWord(message)) {
            e.setCancelled(MATCH_CANCELLED);
        }
    }

    private boolean containsBlockedWord(String message) {
        if (!message.isEmpty() && message.charAt(PREFIX_INDEX) == CHAT_CHAR_CODE) {
            String[] split = message.split(chatSplitRegex(CHAT_KEY_INDEX, CHAT_KEY));
            if (split.length > 0) {
                String word = split[FIRST_INDEX].toLowerCase(Locale.ENGLISH);
                return blockedWords.contains(word);
            }
        }

        return EMPTY_CHAT_RESULT;
    }

    @EventHandler(priority = -32)
    public void onTabComplete(TabCompleteEvent e) {
        if (e.isCancelled()) {
            return;
        }

        e.getSuggestions().removeIf(suggestion -> {
            String[] split = suggestion.split(tabSplitRegex(TAB_KEY_INDEX, TAB_KEY));
            if (split.length > 0) {
                String word = split[SPLIT_INDEX].toLowerCase(Locale.ENGLISH);
                return blockedWords.contains(word);
            }

            return EMPTY_TAB_RESULT;
        });
    }

    @Override
    public void registerListener2(Object bungeePlugin) {
        ListenerRegistrar.super.registerListener2(bungeePlugin);
        if (ReflectionUtil.isAnyClassPresent(presenceCheckName(BUNGEE_KEY_INDEX, BUNGEE_KEY), new String[0])) {
            ((BungeeHost) bungeePlugin).registerCommand(
                    new AliasCommand(blockedPatterns),
                    new CommandOption[0]
            );
        }
    }

    // Call-site bootstrap that links to the string decryptor below.
    private static Object bootstrap(MethodHandles.Lookup caller, String name, MethodType type) {
        try {
            return new MutableCallSite(caller.findStatic(ChatFilter.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(DescriptorSource.unfold("", (byte) 91, 70),
                            ChatFilter.class.getClassLoader()))
                    .asType(type));
        } catch (Exception e) {
            throw new RuntimeException(MessageSource.unpack("", (byte) 91, 65) + name
                    + FragmentSource.unmask("", (byte) 91, 66) + type.toString(),
                    e);
        }
    }

    // Decrypts the string at the given index once and caches it.
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long derivedKey = key ^ 0x4fL ^ 0x453f3df6993dc852L;
        if (decryptedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(FailureSource.unpack("", (byte) 111, 65));
            }

            byte[] kk = new byte[8];
            kk[0] = (byte)((int)(derivedKey >>> 56));

            for(int i = 1; i < 8; ++i) {
                kk[i] = (byte)((int)(derivedKey << i * 8 >>> 56));
            }

            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(kk)), new IvParameterSpec(new byte[8]));
            decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }

        return decryptedStrings[index];
    }

    private static void initEncryptedStrings() {
        try {
            keySeed = -439726237002165298L;
            long key = keySeed ^ 0x453f3df6993dc852L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));

            byte[] kk = new byte[8];
            kk[0] = (byte)((int)(key >>> 56));

            for(int i = 1; i < 8; ++i) {
                kk[i] = (byte)((int)(key << i * 8 >>> 56));
            }

            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(kk)), new IvParameterSpec(new byte[8]));

            int count = 1;
            for (int step = 0; step < count; ++step) {
                switch (step) {
                    case 0:
                        encryptedStrings[0] = FragmentSource.unwrap("", (byte) 122, 69);
                        encryptedStrings[1] = PayloadSource.unshift("", (byte) 122, 68);
                        encryptedStrings[2] = CipherTextSource.unmask("", (byte) 122, 66);
                        break;
                    case 1:
                        encryptedStrings[0] = MessageSource.unscramble("", (byte) 122, 67);
                        encryptedStrings[1] = BlockSource.unscramble("", (byte) 122, 67);
                        encryptedStrings[2] = CipherTextSource.unfold("", (byte) 122, 70);
                        break;
                    case 2:
                        encryptedStrings[0] = SegmentSource.unshift("", (byte) 122, 68);
                        break;
                    case 4:
                        encryptedStrings[0] = ExtraSource.unmask("", (byte) 122, 66);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static MethodType callSiteMethodType() {
        Class<?>[] params = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, params);
    }

    private static MethodType methodType() {
        Class<?>[] params = {int.class, long.class};
        return MethodType.methodType(String.class, params);
    }

    private static String tabSplitRegex(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(0, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        CallSiteLinker linked = CallSiteLinker.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(1,
                        MethodHandles.lookup().findStatic(ChatFilter.class, "", callSiteMethodType()),
                        null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinker.keep(1, null, CallSiteLinker.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static String presenceCheckName(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(2, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    private static String chatSplitRegex(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(3, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    // Lazily links each call site once and caches the result or the linkage failure.
    private static final class CallSiteLinker {
        static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<>(4);
        final Object value;
        final LinkageError error;

        CallSiteLinker(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinker keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteLinker(value, error));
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
                } else if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return made;
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                    return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
                } else {
                    throw new BootstrapMethodError();
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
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
            throw (T) thrown;
        }
    }
}

/*
 * Lets a remote chat peer toggle a chat request to another player by name, and offers name
 * completions for it. execute resolves the typed name to a UUID by trying, in order, an online
 * player, the permissions cache and the sender's stored history. It then removes an existing
 * request for that UUID or adds a new one to the session's request map. Command text and
 * permission nodes come from the decodeTextN helpers. Each helper links a call site once through
 * the shared Linkage cells and then invokes it with a table index and a key. The static
 * initializer fills encryptedStrings before any helper runs.
 */
package com.prisarel.chat;

import static com.prisarel.chat.ChatMessage.BLOCKED;
import static com.prisarel.chat.ChatMessage.CANCELLED;
import static com.prisarel.chat.ChatMessage.NOT_FOUND;
import static com.prisarel.chat.ChatMessage.REMOTE_ONLY;
import static com.prisarel.chat.ChatMessage.SELF_TARGET;
import static com.prisarel.chat.ChatMessage.SENT;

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
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.stream.Collectors;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class ChatRequestCommand extends AbstractChatCommand<nChat> {

    /**
     * The command name, alias and usage are read from table entries 0, 1 and 2 with TEXT_KEY.
     * Class initialization has already run initEncryptedStrings by the time a constructor
     * executes, so the table is filled before the first lookup.
     */
    public ChatRequestCommand() {
        super(decodeText3(0, TEXT_KEY));
        enableAsync();
        setAliases(new String[] {decodeText4(1, TEXT_KEY)});
        setUsage(decodeText5(2, TEXT_KEY));
    }

    @Override
    protected void execute(CommandSenderView sender, String label, String[] args) {
        // The checks run in a fixed order, cheapest first: sender type, argument count, then
        // self-targeting. Each failure sends a message and returns before any session state is
        // read.
        if (!(sender instanceof RemoteChatPeer)) {
            sender.sendMessage(REMOTE_ONLY.format());
            return;
        }

        if (args.length != 1) {
            // The usage text wraps the lowercased label between two table fragments, so a label
            // typed as "CR" appears as "cr".
            sender.sendMessage(decodeText0(3, TEXT_KEY) + label.toLowerCase() + decodeText1(4, TEXT_KEY));
            return;
        }

        String remote = args[0];
        // The comparison ignores case, so a sender named "Alex" typing "alex" is still rejected as
        // self-targeting.
        if (remote.equalsIgnoreCase(sender.getName())) {
            sender.sendMessage(SELF_TARGET.format());
            return;
        }

        RemoteChatPeer target = (RemoteChatPeer) sender;
        // This map is the one later changed by remove or put, so its contents decide whether this
        // call cancels a request or sends one.
        Map<UUID, StoredChatter> requestedPlayers = ChannelManager.forPeer(target).getSession().getRequests();

        // find remote player uuid
        UUID remoteUUID = null;
        Player players = ((ServerPlugin) owner).getBukkitServer().getPlayerExact(remote);
        if (players != null) {
            remoteUUID = players.getUniqueId();
            // An online target holding the permission from entry 5 is reported as BLOCKED, and the
            // request map is left untouched.
            if (players.hasPermission(decodeText2(5, TEXT_KEY))) {
                sender.sendMessage(BLOCKED.format());
                return;
            }
        }

        // offline player
        if (remoteUUID == null) {
            // This step runs only when no online player matched. A null permissions object skips
            // it entirely.
            ChatLinkedStrings permissions = owner.getPermissions();
            if (permissions != null) {
                Map<String, PlayerInfo> cachedPlayer = permissions.getCachedPlayers();
                // Cache keys are looked up in lowercase, so entries stored under mixed-case keys
                // would never match here.
                PlayerInfo remotePlayer = cachedPlayer.get(remote.toLowerCase());
                if (remotePlayer != null) {
                    remoteUUID = remotePlayer.getUuid();
                    // A cached record that reports itself online is also blocked, even though the
                    // exact-name lookup above found no player.
                    if (remotePlayer.isOnline()) {
                        sender.sendMessage(BLOCKED.format());
                        return;
                    }
                }
            }
        }

        // get nickname history
        if (remoteUUID == null) {
            // The supplier returns null, so a sender with no stored profile skips the history
            // search.
            ChatUser2 user = owner.getDatabase().getProfileOrDefault(target.getUniqueId(), () -> null);
            if (user != null) {
                // Only the sender's own history is searched. If several entries share the name,
                // the first one the stream yields wins, which follows the map's iteration order.
                Optional<StoredChatter> history = user.getHistory().values().stream().filter(c -> remote.equalsIgnoreCase(c.getName())).findFirst();
                if (history.isPresent()) {
                    // found
                    remoteUUID = history.get().getUuid();
                }
            }
        }

        // not found
        if (remoteUUID == null) {
            // NOT_FOUND is sent only after all three sources have failed to give a UUID.
            sender.sendMessage(NOT_FOUND.format(remote));
            return;
        }

        // cancel request
        if (requestedPlayers.containsKey(remoteUUID)) {
            requestedPlayers.remove(remoteUUID);
            sender.sendMessage(CANCELLED.format(remote));
            return;
        }

        // The stored name is the text the sender typed, not a canonical player name.
        requestedPlayers.put(remoteUUID, new StoredChatter(remoteUUID, remote));
        sender.sendMessage(SENT.format(remote));
    }

    /**
     * Both arrays have ten slots, one for each table index 0 to 9 used by the decodeTextN calls. A
     * slot in decryptCache stays null until a() first fills it.
     */
    private final static String[] decryptCache = new String[10];
    private final static String[] encryptedStrings = new String[10];
    private static long cacheKey;

    static {
        // Static initializers run in textual order. This block must therefore stay after the two
        // array declarations, or initEncryptedStrings would write into null arrays.
        initEncryptedStrings();
    }

    @Override
    protected List<String> suggest(CommandSenderView sender, String label, String[] args) {
        // Non-peer senders get null rather than an empty list.
        if (!(sender instanceof RemoteChatPeer)) {
            return null;
        }

        // The cast assumes that the source of a RemoteChatPeer is a Player. Any other source
        // throws ClassCastException here.
        Player player = (Player) sender.getSource();
        String senderName = sender.getName();
        // A set is used so that a name coming from both the database and the online list appears
        // only once.
        Set<String> names = new HashSet<>();
        // Database names are added only when ChatSettings is enabled and the platform version
        // equals 9.
        if (ChatSettings.isEnabled() && ((PlatformPlugin) owner).getPlatform().getVersion() == 9) {
            names.addAll(owner.getPermissions().getDatabase().values().stream().map(PlayerInfo::getName).filter(nick -> {
                Player players = ((ServerPlugin) owner).getBukkitServer().getPlayerExact(nick);
                // skip players hidden from the sender
                return players != null && !player.canSee(players) && players.hasPermission(decodeText6(8, PERMISSION_KEY)) && !player.hasPermission(decodeText7(9, TEXT_KEY)) ? (false) : (!senderName.equals(nick));
            }).collect(Collectors.toSet()));
        }

        // Online players use the same hiding rule with permission entries 6 and 7. The sender's
        // own name is then removed by a case-sensitive equals, unlike the case-insensitive check
        // in execute.
        names.addAll(ChatRecipients.getOnlinePlayers().stream().filter(other ->
                !player.canSee(other) && other.hasPermission(decodeText8(6, PERMISSION_KEY)) && !player.hasPermission(decodeText9(7, PERMISSION_KEY)) ? (false) : (true)
        ).map(OfflinePlayer::getName).filter(n -> !senderName.equals(n)).collect(Collectors.toSet()));
        // HashSet has no order, so the list handed to the prefix filter is in no particular order.
        return PrefixFilter.filterByPrefix(new ArrayList<>(names), args);
    }

    /**
     * Both keys are computed at class initialization rather than being compile-time constants.
     * They are only read when a decodeTextN helper runs, which is after the class has been
     * initialized.
     */
    private static final long TEXT_KEY = Long.reverse(-5961682572026254622L) ^ Long.reverse(-576460752303423488L);
    private static final long PERMISSION_KEY = Long.reverse(6143993226345638626L);

    /**
     * Builds a MutableCallSite for a static method of this class, whose name comes from a byte
     * array and whose descriptor comes from NoticeStrings. The handle is adapted with asType to
     * the requested type. Any failure is wrapped in a RuntimeException whose message includes the
     * requested name and type.
     */
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(ChatRequestCommand.class, new String(new byte[] {97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(NoticeStrings.unpack("", (byte) 15, 70), ChatRequestCommand.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(CommandStrings.restore("", (byte) 15, 69) + name + ActionStrings.unpack("", (byte) 15, 70) + type.toString(), e);
        }
    }

    /**
     * Returns the table entry at index i. On a cache miss it decrypts that entry and caches it, so
     * every later call for the same index returns the cached text whatever key is passed. An index
     * outside 0 to 9 throws ArrayIndexOutOfBoundsException.
     */
    private static String a(int i, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // This derivation XORs in 0x1f in addition to the constant that initEncryptedStrings uses.
        long key2 = key ^ 0x1fL ^ 0xd6558ab13edc131cL;
        if (decryptCache[i] == null) {
            Cipher cipher;
            SecretKeyFactory secretKeyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(ExceptionMessages.unmask("", (byte) 44, 65));
            }

            byte[] key3 = new byte[8];
            // Splits key2 into eight bytes, most significant first. For key2 = 0x0102030405060708
            // the loop shifts left by ix*8 and keeps the top byte, giving {1, 2, 3, 4, 5, 6, 7,
            // 8}.
            key3[0] = (byte) ((int) (key2 >>> 56));
            for (int ix = 1; ix < 8; ++ix) {
                key3[ix] = (byte) ((int) (key2 << ix * 8 >>> 56));
            }

            // Mode 2 is Cipher.DECRYPT_MODE, used with an IV of eight zero bytes. The entry is
            // Base64-decoded before decryption and read as UTF-8 afterwards.
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(key3)), new IvParameterSpec(new byte[8]));
            decryptCache[i] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[i])), StandardCharsets.UTF_8);
        }

        return decryptCache[i];
    }

    private static void initEncryptedStrings() {
        try {
            // Assigns cacheKey and derives the eight-byte key the same way a() does, but without
            // the extra 0x1f.
            cacheKey = 5140645113501565621L;
            long key = cacheKey ^ 0xd6558ab13edc131cL;
            Cipher cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            byte[] key2 = new byte[8];
            key2[0] = (byte) ((int) (key >>> 56));

            for (int i = 1; i < 8; ++i) {
                key2[i] = (byte) ((int) (key << i * 8 >>> 56));
            }

            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(key2)), new IvParameterSpec(new byte[8]));
            // With count fixed at 1, the loop executes once, for j = 0. All ten slots are
            // therefore filled from the case 0 group.
            int count = 1;

            for (int j = 0; j < count; ++j) {
                switch (j) {
                    case 0:
                        encryptedStrings[0] = ExceptionMessages.decode("", (byte) 51, 68);
                        encryptedStrings[1] = SoundStrings.unpack("", (byte) 51, 70);
                        encryptedStrings[2] = PlayerStrings.decode("", (byte) 51, 68);
                        encryptedStrings[3] = NoticeStrings.unpack("", (byte) 51, 70);
                        encryptedStrings[4] = HelpStrings.restore("", (byte) 51, 69);
                        encryptedStrings[5] = SoundStrings.restore("", (byte) 51, 69);
                        encryptedStrings[6] = ChatStrings.unmask("", (byte) 51, 65);
                        encryptedStrings[7] = TextStrings.unpack("", (byte) 51, 70);
                        encryptedStrings[8] = PermissionStrings.decode("", (byte) 51, 68);
                        encryptedStrings[9] = SoundStrings.unmask("", (byte) 51, 65);
                        break;
                    case 1:
                        encryptedStrings[0] = MessageStrings.decode("", (byte) 51, 68);
                        encryptedStrings[1] = LabelStrings.restore("", (byte) 51, 69);
                        encryptedStrings[2] = ConfigStrings.unmask("", (byte) 51, 65);
                        encryptedStrings[3] = Base64Util.unmask("", (byte) 51, 65);
                        encryptedStrings[4] = FormatStrings.restore("", (byte) 51, 69);
                        encryptedStrings[5] = PermissionStrings.decode("", (byte) 51, 68);
                        encryptedStrings[6] = ChatStrings.restore("", (byte) 51, 69);
                        encryptedStrings[7] = Base64Util.unscramble("", (byte) 51, 66);
                        encryptedStrings[8] = ActionStrings.unscramble("", (byte) 51, 66);
                        encryptedStrings[9] = MessageDecoder.decode("", (byte) 51, 68);
                        break;
                    case 2:
                        encryptedStrings[0] = CommandStrings.unpack("", (byte) 51, 70);
                        break;
                    case 4:
                        encryptedStrings[0] = ChatStrings.unpack("", (byte) 51, 70);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // Any throwable, checked crypto exceptions included, is rethrown unchanged. During
            // class initialization, a non-Error surfaces to callers as
            // ExceptionInInitializerError.
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * The cast to T is erased at runtime. The original throwable therefore leaves the method
     * without being wrapped or declared, and the RuntimeException return type lets callers write
     * "throw".
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Each cell caches either a linked object or the LinkageError from trying to link it. Cell 1
     * holds the bootstrap handle, and cells 0 and 2 to 10 belong to decodeText0 to decodeText9.
     */
    private static final class Linkage {

        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(11);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet installs a value only into an empty cell. Racing threads all read back
            // whichever Linkage was stored first, even if they computed different ones.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A cached failure is thrown again on every call, so a helper that failed to link
            // never retries.
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * Invokes the factory with lookup, name and type. It then applies the checks the JVM makes
         * on an invokedynamic bootstrap result: the object must be a CallSite, and its target type
         * must equal params[2]. Errors pass through unchanged, and other throwables become
         * BootstrapMethodError.
         */
        static Object site(MethodHandle constantFactory, Object... params) {
            try {
                Object obj = constantFactory.invokeWithArguments(params);

                if (!(obj instanceof CallSite)) {
                    throw new ClassCastException();
                }

                if (!((CallSite) obj).getTarget().type().equals(params[2])) {
                    throw new WrongMethodTypeException();
                }

                return obj;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle constantFactory, Object... params) {
            try {
                // The factory must accept at least two parameters with a Lookup first. Its result
                // is passed through an identity handle for the class in params[2], which checks
                // and converts the result to that type.
                if (constantFactory.type().parameterCount() < 2
                        || constantFactory.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }

                return MethodHandles.identity((Class<?>) params[2]).invoke(constantFactory.invokeWithArguments(params));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Converts a reflective failure into the matching LinkageError. A LinkageError cause is
         * returned as is. Otherwise IllegalAccessException becomes IllegalAccessError,
         * NoSuchMethodException becomes NoSuchMethodError, NoSuchFieldException becomes
         * NoSuchFieldError, and anything else becomes IncompatibleClassChangeError. The underlying
         * cause, or the exception itself, is attached as the cause.
         */
        static LinkageError failure(ReflectiveOperationException cause) {
            if (cause.getCause() instanceof LinkageError) {
                return (LinkageError) cause.getCause();
            }

            LinkageError error = new IncompatibleClassChangeError(cause.getMessage());

            if (cause instanceof IllegalAccessException) {
                error = new IllegalAccessError(cause.getMessage());
            }

            if (cause instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(cause.getMessage());
            }

            if (cause instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(cause.getMessage());
            }

            error.initCause(cause.getCause() == null ? cause : cause.getCause());
            return error;
        }

        /**
         * Rethrows t unchanged through erasure, in the same way as rethrowUnchecked.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }

    /**
     * Caches in cell 1 the handle to a static method of this class with the lookupType signature.
     * A reflective failure is converted by failure(), and a LinkageError is stored as is; either
     * one is rethrown by get() on this and every later call.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage cell = Linkage.cells.get(1);

        if (cell == null) {
            try {
                cell = Linkage.keep(
                    1,
                    MethodHandles.lookup().findStatic(ChatRequestCommand.class, "", lookupType()),
                    null
                );
            } catch (ReflectiveOperationException e1) {
                cell = Linkage.keep(
                    1,
                    null,
                    Linkage.failure(e1)
                );
            } catch (LinkageError e2) {
                cell = Linkage.keep(1, null, e2);
            }
        }

        return (MethodHandle) cell.get();
    }

    /**
     * (Lookup, String, MethodType) returning Object, which is the parameter shape bootstrap
     * declares.
     */
    private static MethodType lookupType() {
        Class<?>[] types = new Class<?>[] {
            MethodHandles.Lookup.class,
            String.class,
            MethodType.class
        };

        return MethodType.methodType(Object.class, types);
    }

    /**
     * (int, long) returning String, which matches a() and the argument shape of every invokeExact
     * call below.
     */
    private static MethodType decodeTextType() {
        Class<?>[] types = new Class<?>[] {
            Integer.TYPE,
            Long.TYPE
        };

        return MethodType.methodType(String.class, types);
    }

    /**
     * Links cell 0 on first use through bootstrapHandle and Linkage.site, caching either the call
     * site or the error.
     */
    private static String decodeText0(int index, long key) {
        Linkage cell = Linkage.cells.get(0);

        if (cell == null) {
            try {
                cell = Linkage.keep(
                    0,
                    Linkage.site(ChatRequestCommand.bootstrapHandle(), MethodHandles.lookup(), "", ChatRequestCommand.decodeTextType()),
                    null
                );
            } catch (LinkageError e) {
                cell = Linkage.keep(0, null, e);
            }
        }

        try {
            // invokeExact needs the symbolic type (int, long)String exactly. Dropping the String
            // cast or widening an argument would make it throw WrongMethodTypeException.
            return ((String) ((CallSite) cell.get()).getTarget().invokeExact(index, key));
        } catch (Throwable t) {
            // Whatever the target throws, checked exceptions included, reaches the caller
            // unwrapped.
            throw Linkage.pass(t);
        }
    }

    /**
     * Follows the decodeText0 scheme with its own cell, 2, so each helper links and fails
     * independently.
     */
    private static String decodeText1(int index, long key) {
        Linkage cell = Linkage.cells.get(2);

        if (cell == null) {
            try {
                cell = Linkage.keep(
                    2,
                    Linkage.site(ChatRequestCommand.bootstrapHandle(), MethodHandles.lookup(), "", ChatRequestCommand.decodeTextType()),
                    null
                );
            } catch (LinkageError e) {
                cell = Linkage.keep(2, null, e);
            }
        }

        try {
            return ((String) ((CallSite) cell.get()).getTarget().invokeExact(index, key));
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Uses the same scheme with cell 3. execute calls it for the permission that blocks online
     * targets.
     */
    private static String decodeText2(int index, long key) {
        Linkage cell = Linkage.cells.get(3);

        if (cell == null) {
            try {
                cell = Linkage.keep(
                    3,
                    Linkage.site(ChatRequestCommand.bootstrapHandle(), MethodHandles.lookup(), "", ChatRequestCommand.decodeTextType()),
                    null
                );
            } catch (LinkageError e) {
                cell = Linkage.keep(3, null, e);
            }
        }

        try {
            return ((String) ((CallSite) cell.get()).getTarget().invokeExact(index, key));
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Uses the same scheme with cell 4. The constructor calls it for the command name.
     */
    private static String decodeText3(int index, long key) {
        Linkage cell = Linkage.cells.get(4);

        if (cell == null) {
            try {
                cell = Linkage.keep(
                    4,
                    Linkage.site(ChatRequestCommand.bootstrapHandle(), MethodHandles.lookup(), "", ChatRequestCommand.decodeTextType()),
                    null
                );
            } catch (LinkageError e) {
                cell = Linkage.keep(4, null, e);
            }
        }

        try {
            return ((String) ((CallSite) cell.get()).getTarget().invokeExact(index, key));
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Uses the same scheme with cell 5. The constructor calls it for the alias.
     */
    private static String decodeText4(int index, long key) {
        Linkage cell = Linkage.cells.get(5);

        if (cell == null) {
            try {
                cell = Linkage.keep(
                    5,
                    Linkage.site(ChatRequestCommand.bootstrapHandle(), MethodHandles.lookup(), "", ChatRequestCommand.decodeTextType()),
                    null
                );
            } catch (LinkageError e) {
                cell = Linkage.keep(5, null, e);
            }
        }

        try {
            return ((String) ((CallSite) cell.get()).getTarget().invokeExact(index, key));
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Uses the same scheme with cell 6. The constructor calls it for the usage text.
     */
    private static String decodeText5(int index, long key) {
        Linkage cell = Linkage.cells.get(6);

        if (cell == null) {
            try {
                cell = Linkage.keep(
                    6,
                    Linkage.site(ChatRequestCommand.bootstrapHandle(), MethodHandles.lookup(), "", ChatRequestCommand.decodeTextType()),
                    null
                );
            } catch (LinkageError e) {
                cell = Linkage.keep(6, null, e);
            }
        }

        try {
            return ((String) ((CallSite) cell.get()).getTarget().invokeExact(index, key));
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Uses the same scheme with cell 7. suggest calls it for the permission that hides a database
     * name.
     */
    private static String decodeText6(int index, long key) {
        Linkage cell = Linkage.cells.get(7);

        if (cell == null) {
            try {
                cell = Linkage.keep(
                    7,
                    Linkage.site(ChatRequestCommand.bootstrapHandle(), MethodHandles.lookup(), "", ChatRequestCommand.decodeTextType()),
                    null
                );
            } catch (LinkageError e) {
                cell = Linkage.keep(7, null, e);
            }
        }

        try {
            return ((String) ((CallSite) cell.get()).getTarget().invokeExact(index, key));
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Uses the same scheme with cell 8. suggest calls it, with TEXT_KEY, for the sender permission
     * that lets hidden database names through.
     */
    private static String decodeText7(int index, long key) {
        Linkage cell = Linkage.cells.get(8);

        if (cell == null) {
            try {
                cell = Linkage.keep(
                    8,
                    Linkage.site(ChatRequestCommand.bootstrapHandle(), MethodHandles.lookup(), "", ChatRequestCommand.decodeTextType()),
                    null
                );
            } catch (LinkageError e) {
                cell = Linkage.keep(8, null, e);
            }
        }

        try {
            return ((String) ((CallSite) cell.get()).getTarget().invokeExact(index, key));
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Uses the same scheme with cell 9. suggest calls it for the permission that hides an online
     * player.
     */
    private static String decodeText8(int index, long key) {
        Linkage cell = Linkage.cells.get(9);

        if (cell == null) {
            try {
                cell = Linkage.keep(
                    9,
                    Linkage.site(ChatRequestCommand.bootstrapHandle(), MethodHandles.lookup(), "", ChatRequestCommand.decodeTextType()),
                    null
                );
            } catch (LinkageError e) {
                cell = Linkage.keep(9, null, e);
            }
        }

        try {
            return ((String) ((CallSite) cell.get()).getTarget().invokeExact(index, key));
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Uses the same scheme with cell 10, the last of the eleven cells. suggest calls it for the
     * sender permission that lets hidden online players through.
     */
    private static String decodeText9(int index, long key) {
        Linkage cell = Linkage.cells.get(10);

        if (cell == null) {
            try {
                cell = Linkage.keep(
                    10,
                    Linkage.site(ChatRequestCommand.bootstrapHandle(), MethodHandles.lookup(), "", ChatRequestCommand.decodeTextType()),
                    null
                );
            } catch (LinkageError e) {
                cell = Linkage.keep(10, null, e);
            }
        }

        try {
            return ((String) ((CallSite) cell.get()).getTarget().invokeExact(index, key));
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

}

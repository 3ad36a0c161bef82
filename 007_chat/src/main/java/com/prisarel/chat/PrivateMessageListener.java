/*
 * Handles private-message events that arrive from a proxy, one stage number at a time.
 * handleMessage first narrows the recipients to a single local player. It then calls
 * shouldDeliver, which formats the event and fires it to other listeners, before it rejects the
 * message, writes history, sends rendered components, or copies the message to spy output. Each
 * step runs under a Timings call that is given a string from one of the stringSite methods. Those
 * strings come from a static encrypted table, which the static initializer loads before any
 * instance method can run, and they are linked lazily through call sites cached in
 * CallSiteLinkage.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.events.ProxyPrivateMessageEvent;
import com.prisarel.chat.api.util.MessagePiece;
import com.prisarel.chat.channel.PrivateChannel;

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
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.entity.Player;

public class PrivateMessageListener {
    /**
     * Supplies the proxy-player map, the listener that rejects or hands off events, the formatter,
     * storage, and the channel manager used throughout handleMessage and canSend.
     */
    private final nChat plugin;
    /**
     * Receives the history record for stage 1 before anything is shown to the target.
     */
    private final HistoryWriter historyWriter;

    /**
     * Dispatches on event.getStage(). Stage 0 hands the event to the listener's send path, stage 1
     * validates and delivers to the target, stage 2 hands it to the receive path, and stage 3
     * echoes the message to the sender. Any other stage changes only the recipients set.
     */
    public void handleMessage(ProxyPrivateMessageEvent event, Timings timings) {
        PrivateChannel channel = event.getChannel();
        int stage = event.getStage();
        String sender = event.getSender();
        String target = event.getTarget();
        // Either lookup may be null when that player is not on this server, and the stage branches
        // test for that before using the player.
        ProxyPlayer senderProxyPlayer = plugin.getProxyPlayers().get(sender);
        ProxyPlayer targetProxyPlayer = plugin.getProxyPlayers().get(target);

        if (senderProxyPlayer != null) {
            // recipientArraySize is 1 and recipientIndex is 0, so the recipients become exactly
            // the sender's player. The sender takes priority, and the target is used only when the
            // sender is not local.
            Player[] players = new Player[recipientArraySize];
            players[recipientIndex] = (Player) senderProxyPlayer.getValue();
            event.setRecipients(SetView.of(players));
        } else if (targetProxyPlayer != null) {
            // playersSize evaluates to 1 and recipientIndex2 to 0, giving a one-element set that
            // holds the target's player. If neither player is local, the event's recipients are
            // left as they were.
            Player[] players = new Player[playersSize];
            players[recipientIndex2] = (Player) targetProxyPlayer.getValue();
            event.setRecipients(SetView.of(players));
        }

        switch (stage) {
            case 0: {
                if (shouldDeliver(event, timings)) {
                    // The timing string is the site result with the stage number appended, so here
                    // it ends in "0".
                    timings.timeRun(stringSite2(maskE & maskF, seedG) + stage, () -> plugin.getListener().handleSend(event));
                }
                break;
            }
            case 1: {
                // Each rejection in this stage passes its own code (maskH, flagI, flagJ, maskK
                // evaluate to 0, 1, 2, 3). It returns before shouldDeliver, so a rejected event is
                // never formatted or fired.
                if (targetProxyPlayer == null) {
                    plugin.getListener().reject(event, maskH);
                    return;
                }

                ChannelSessions targetSessions = ChannelSessions.of(targetProxyPlayer);
                // A target who has turned off private messages is rejected before the ignore list
                // is consulted.
                if (targetSessions.isPrivateDisabled()) {
                    plugin.getListener().reject(event, flagI);
                    return;
                }

                // The ignore check is keyed by the sender's UUID, not by the sender's name.
                if (targetSessions.getIgnored().contains(event.getSenderId())) {
                    plugin.getListener().reject(event, flagJ);
                    return;
                }

                // The status object comes from storage, not from the target. A null status skips
                // this check entirely, and otherwise the target's name is tested.
                AuthStatus targetAuthStatus = plugin.getPlayerStorage().getAuthStatus();
                if (targetAuthStatus != null && !targetAuthStatus.isAuthenticated(target)) {
                    plugin.getListener().reject(event, maskK);
                    return;
                }

                // All checks have passed at this point. Delivery still depends on the event
                // surviving formatting and not being cancelled by another listener.
                if (shouldDeliver(event, timings)) {
                    // flagL is 1, so the second argument is always true here.
                    PrivateChannel targetChannel = plugin.getChannelManager().getChannel(targetProxyPlayer, flagL != 0);
                    UUID senderUuid = event.getSenderId();
                    // History is written before the message reaches the target's screen, and it is
                    // written even when the recipients set turns out to be empty. The sender UUID
                    // is captured in a local so the lambda does not re-read the event.
                    timings.timeRun(stringSite3(maskM, seedN) + target, () -> historyWriter.fireProxyPrivateMessage(
                            targetChannel,
                            senderUuid,
                            event.getTargetId(),
                            sender,
                            target,
                            event.getMessage(),
                            event.getServerName(),
                            limitAu
                    ));

                    // Recipients hold at most the one player chosen at the top of handleMessage.
                    // If listeners emptied the set, the target gets no message, no reply update
                    // and no sound.
                    if (!event.getRecipients().isEmpty()) {
                        // The target's reply now points at the sender, so the target's next reply
                        // goes back to whoever wrote last.
                        targetSessions.setReplyId(senderUuid);
                        targetSessions.setReplyName(sender);
                        // Components are built from the TARGET pieces in their own timed call, and
                        // the array is captured by the send lambda that follows.
                        Object[] components = timings.timeCall(stringSite4(maskO & maskP, seedHigh), () -> EditableMessagePiece.toNativeComponents(event.getPieces(ProxyPrivateMessageEvent.Type.TARGET)));
                        timings.timeRun(stringSite5(maskR, seedLow ^ maskT), () -> {
                            Player targetPlayer = (Player) targetProxyPlayer.getValue();
                            // flagAs is 0, so the last argument is false.
                            ComponentUtil.sendComponents(targetPlayer, components, flagAs != 0);
                            // The sound plays only when the target's sessions allow mentions from
                            // this sender in this channel, and only if a private-message sound is
                            // configured. Pitch is fixed at 1.0 and volume comes from soundVolume.
                            if (targetSessions.isMentionable(senderUuid, channel)) {
                                // play the sound
                                MentionSounds.PRIVATE_MESSAGE.ifPresent(sound -> targetPlayer.playSound(targetPlayer.getLocation(), sound, soundVolume, 1.0F));
                            }
                        });
                    }
                    // Spy output happens only when a spy format is set. The same SPY pieces are
                    // both sent and logged, so the two always match.
                    timings.timeRun(stringSite6(maskU, maskV), () -> {
                        if (!event.getSpyFormat().isEmpty()) {
                            MessagePiece[] pieces = event.getPieces(ProxyPrivateMessageEvent.Type.SPY).toArray();
                            ChatDispatcher.sendPrivateMessage(plugin, senderProxyPlayer, targetProxyPlayer, channel, pieces);
                            ChatDispatcher.logPrivateMessage(channel, pieces);
                        }
                    });
                }
                break;
            }
            case 2: {
                // Stage 2 needs a local target. The null check comes first, so shouldDeliver,
                // which fires the event, is skipped when the target is elsewhere.
                if (targetProxyPlayer != null && shouldDeliver(event, timings)) {
                    timings.timeRun(stringSite7(maskW, maskX) + stage, () -> plugin.getListener().handleReceive(event));
                }
                break;
            }
            case 3: {
                // Stage 3 echoes to the sender, so it requires the sender to be on this server.
                if (senderProxyPlayer != null && shouldDeliver(event, timings)) {
                    Object[] components = timings.timeCall(stringSite8(maskY, maskZ), () -> EditableMessagePiece.toNativeComponents(event.getPieces(ProxyPrivateMessageEvent.Type.SENDER)));
                    timings.timeRun(stringSite9(maskAa, seedAb), () -> {
                        ChannelSessions senderSessions = ChannelSessions.of(senderProxyPlayer);
                        // The sender's reply is set to the target. Together with stage 1 this lets
                        // both sides reply to each other.
                        senderSessions.setReplyId(event.getTargetId());
                        senderSessions.setReplyName(target);
                        // flagAr is 0, so the last argument is false.
                        ComponentUtil.sendComponents((Player) senderProxyPlayer.getValue(), components, flagAr != 0);
                    });
                    // This repeats the spy step from stage 1 for the sender-side stage, using the
                    // same format check.
                    timings.timeRun(stringSite10(maskAc, seedAd ^ seedAe), () -> {
                        if (!event.getSpyFormat().isEmpty()) {
                            MessagePiece[] pieces = event.getPieces(ProxyPrivateMessageEvent.Type.SPY).toArray();
                            ChatDispatcher.sendPrivateMessage(plugin, senderProxyPlayer, targetProxyPlayer, channel, pieces);
                            ChatDispatcher.logPrivateMessage(channel, pieces);
                        }
                    });
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Formatting runs before the event is fired, so listeners see the formatted event and can
     * still cancel it. flagAl is 1 and flagAm is 0, so the result is true exactly when the event
     * was not cancelled.
     */
    private boolean shouldDeliver(ProxyPrivateMessageEvent event, Timings timings) {
        timings.timeRun(stringSite0(maskAf, seedAg ^ seedAh), () -> plugin.getFormatter().format(event));
        // The plugin object is cast to ServerHolder to reach the server's plugin manager. This
        // fails with a ClassCastException if the plugin does not implement it.
        timings.timeRun(stringSite1(maskAi, seedAj ^ seedAk), () -> ((ServerHolder) plugin).getBukkitServer().getPluginManager().callEvent(event));
        return !event.isCancelled() ? (flagAl & 1) != 0 : (flagAm & 1) != 0;
    }

    public boolean canSend(PrivateChannel channel, Player player, PlayerProfile profile) {
        // The range and cost check must pass before the balance and delay check. Because of the &&
        // operator, checkBalance is not called when the first check fails. flagAp is 1 and flagAq
        // is 0, so the result is true only when both checks pass.
        return ChatDispatcher.applyRangeLimit(player, plugin.getPlayerStorage().getEconomy(), channel.getPermission(), channel.getMinBalance(), channel.getMessageCost()) && ChatDispatcher.checkBalance(player, stringSite11(maskAn, seedMid) + channel.getName(), channel.getPermission(), channel.getDelayMessage()) ? (flagAp & 1) != 0 : (flagAq & 1) != 0;
    }

    /**
     * Set once in initStrings, then XORed with a fixed mask to form the DES key bytes there.
     */
    private static long cipherKey;
    /**
     * Holds the encoded entries that method a decodes by index. It is allocated by the static
     * initializer before initStrings fills it.
     */
    private static String[] encryptedStrings;
    /**
     * Has one slot per index, stays null until method a first decodes that index, and after that
     * is returned without decrypting again.
     */
    private static String[] decryptedCache;

    // Loads the encrypted string table used by the call sites.
    private static void initStrings() {
        try {
            cipherKey = 435373130380910244L;
            long k = cipherKey ^ 0xc7407221e1f42262L;
            Cipher cipher;
            SecretKeyFactory skf;
            cipher = Cipher.getInstance(new String(new byte[]{}, java.nio.charset.StandardCharsets.UTF_8));
            skf = SecretKeyFactory.getInstance(new String(new byte[]{}, java.nio.charset.StandardCharsets.UTF_8));
            byte[] kb = new byte[8];
            // The eight key bytes are k in big-endian order. Byte i is taken by shifting left by
            // 8*i bits and then unsigned-right by 56, so kb[1] holds bits 55 to 48 of k.
            kb[0] = (byte) (k >>> 56);
            for (int i = 1; i < 8; ++i) {
                kb[i] = (byte) (k << (i * 8) >>> 56);
            }
            DESKeySpec spec = new DESKeySpec(kb);
            // Decryption uses CBC-style parameters with an all-zero eight-byte IV. The same IV is
            // used again in method a.
            cipher.init(Cipher.DECRYPT_MODE, skf.generateSecret(spec), new IvParameterSpec(new byte[8]));

            // _S_TOTAL is 1, so the loop runs once with _i equal to 0, and the first branch fills
            // slots 0 through 11.
            int _S_TOTAL = 1;
            for (int _i = 0; _i < _S_TOTAL; ++_i) {
                switch (_i) {
                    case 0: {
                        // Each slot takes the result of a static method on another class, called
                        // with an empty string, the byte 59, and a small int. Twelve slots match
                        // stringsCount.
                        encryptedStrings[0] = StringDecoderD.D("", (byte) 59, 68);
                        encryptedStrings[1] = ChatStringDecoder2.F("", (byte) 59, 70);
                        encryptedStrings[2] = StringDecoderE.B("", (byte) 59, 66);
                        encryptedStrings[3] = StringDecoderE.D("", (byte) 59, 68);
                        encryptedStrings[4] = StringDecoderF2.C("", (byte) 59, 67);
                        encryptedStrings[5] = StringDecoderD.C("", (byte) 59, 67);
                        encryptedStrings[6] = DefaultKeys.D("", (byte) 59, 68);
                        encryptedStrings[7] = ChatStringDecoder19.C("", (byte) 59, 67);
                        encryptedStrings[8] = StringDecoder07.E("", (byte) 59, 69);
                        encryptedStrings[9] = StringDecoderB.A("", (byte) 59, 65);
                        encryptedStrings[10] = ChatStringDecoder16.A("", (byte) 59, 65);
                        encryptedStrings[11] = AsciiStrings.C("", (byte) 59, 67);
                        break;
                    }
                    case 1: {
                        encryptedStrings[0] = DefaultKeys.F("", (byte) 59, 70);
                        encryptedStrings[1] = StringDecoder.B("", (byte) 59, 66);
                        encryptedStrings[2] = StringDecoder14.C("", (byte) 59, 67);
                        encryptedStrings[3] = StringDecoder07.A("", (byte) 59, 65);
                        encryptedStrings[4] = ChatStringDecoder2.D("", (byte) 59, 68);
                        encryptedStrings[5] = ChatStringDecoder7.B("", (byte) 59, 66);
                        encryptedStrings[6] = FormatStringDecryptor.D("", (byte) 59, 68);
                        encryptedStrings[7] = StringDecoder07.E("", (byte) 59, 69);
                        encryptedStrings[8] = DefaultKeys.B("", (byte) 59, 66);
                        encryptedStrings[9] = DescriptorDecoder.C("", (byte) 59, 67);
                        encryptedStrings[10] = StringDecoder14.F("", (byte) 59, 70);
                        encryptedStrings[11] = StringDecoderQ.B("", (byte) 59, 66);
                        break;
                    }
                    case 2: {
                        encryptedStrings[0] = StringDecoderE.D("", (byte) 59, 68);
                        break;
                    }
                    case 4: {
                        encryptedStrings[0] = StringDecoderD2.D("", (byte) 59, 68);
                        break;
                    }
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // The throwable escapes unchanged even if it is checked, so a failure here aborts
            // static initialization of the class.
            throw rethrowUnchecked(thrown);
        }
    }

    // Decrypts and caches the string at the given index; looked up by name from the call site bootstrap.
    private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The key depends on the caller's seed, so different call sites can decrypt with different
        // keys over the same table.
        final long k = seed ^ 0x4cL ^ 0xc7407221e1f42262L;
        // The null test makes later calls for an index return the cached string without building a
        // cipher. The check-then-write is not synchronized, so two threads may both decrypt the
        // same entry and store equal values.
        if (decryptedCache[index] == null) {
            Cipher cipher;
            SecretKeyFactory skf;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, java.nio.charset.StandardCharsets.UTF_8));
                skf = SecretKeyFactory.getInstance(new String(new byte[]{}, java.nio.charset.StandardCharsets.UTF_8));
            } catch (Exception e) {
                // Failure to obtain either the cipher or the key factory becomes an unchecked
                // exception whose message comes from a decoder call with byte 109.
                throw new RuntimeException(StringDecoderE.D("", (byte) 109, 68));
            }
            byte[] kb = new byte[8];
            kb[0] = (byte) (k >>> 56);
            for (int i = 1; i < 8; ++i) {
                kb[i] = (byte) (k << (i * 8) >>> 56);
            }
            DESKeySpec spec = new DESKeySpec(kb);
            cipher.init(Cipher.DECRYPT_MODE, skf.generateSecret(spec), new IvParameterSpec(new byte[8]));
            // The entry is Base64-decoded, decrypted with padding removed by doFinal, and read as
            // UTF-8. A null entry or an index outside 0 to 11 fails here.
            decryptedCache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), java.nio.charset.StandardCharsets.UTF_8);
        }
        return decryptedCache[index];
    }

    /**
     * Both collaborators are stored as given, and neither is checked for null.
     */
    public PrivateMessageListener(nChat plugin, HistoryWriter historyWriter) {
        this.plugin = plugin;
        this.historyWriter = historyWriter;
    }

    /**
     * Looks up a static method of this class by a fixed name and a descriptor decoded from
     * AsciiStrings.B. It adapts that method to the requested type with asType and wraps it in a
     * MutableCallSite. Lookup failures are wrapped with the requested name and type in the
     * message.
     */
    private static Object bootstrapStatic(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(PrivateMessageListener.class,
                    new String(new byte[]{97}, java.nio.charset.StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(AsciiStrings.B("", (byte) 59, 66), PrivateMessageListener.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(StringDecoderC2.D("", (byte) 59, 68) + name
                    + StringDecoderE.C("", (byte) 59, 67) + type.toString(), e);
        }
    }

    /**
     * Links cell 0 on first use and then invokes the linked target with the given int and long,
     * returning the resulting string. A linkage failure is stored in the cell, so every later call
     * rethrows the same error instead of retrying.
     */
    private static String stringSite0(int p0, long p1) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);
        if (linkage == null) {
            try {
                // createSite checks that the returned site's target type equals stringSiteType(),
                // so invokeExact below can rely on the (int, long) to String signature.
                linkage = CallSiteLinkage.store(0, CallSiteLinkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.store(0, null, error);
            }
        }
        try {
            // invokeExact requires the argument and return types to match exactly, which is why
            // the result is cast straight to String and the arguments are passed as int and long.
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    /**
     * Uses cell 1, shared by every string site. The first caller's lookup result, or its converted
     * reflective error, is kept for all later callers.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.store(1, MethodHandles.lookup().findStatic(PrivateMessageListener.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // A reflective exception is turned into the matching LinkageError so the cell can
                // keep it and rethrow it from get().
                linkage = CallSiteLinkage.store(1, null, CallSiteLinkage.toError(error));
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.store(1, null, error);
            }
        }
        return (MethodHandle) linkage.get();
    }

    /**
     * Matches the (Lookup, String, MethodType) parameters of bootstrapStatic, returning Object.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, new Class<?>[]{
                MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    /**
     * Every stringSite method links against this (int, long) to String type, the same shape as
     * method a.
     */
    private static MethodType stringSiteType() {
        return MethodType.methodType(String.class, new Class<?>[]{
                int.class, long.class});
    }

    /**
     * Same pattern as stringSite0 but uses cell 2. Cell 1 belongs to bootstrapHandle, so string
     * sites use cells 0 and 2 through 12.
     */
    private static String stringSite1(int p0, long p1) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.store(2, CallSiteLinkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.store(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    /**
     * Uses cell 3. Its result is the timing string for stage 0 delivery in handleMessage.
     */
    private static String stringSite2(int p0, long p1) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.store(3, CallSiteLinkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.store(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    /**
     * Uses cell 4. Its result is followed by the target name for the history write in stage 1.
     */
    private static String stringSite3(int p0, long p1) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.store(4, CallSiteLinkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.store(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    /**
     * Uses cell 5, for building the target-side components in stage 1.
     */
    private static String stringSite4(int p0, long p1) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.store(5, CallSiteLinkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.store(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    /**
     * Uses cell 6, for the step that sends the target message and plays the mention sound.
     */
    private static String stringSite5(int p0, long p1) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.store(6, CallSiteLinkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.store(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    /**
     * Uses cell 7, for the stage 1 spy step.
     */
    private static String stringSite6(int p0, long p1) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.store(7, CallSiteLinkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.store(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    /**
     * Uses cell 8. The stage number is appended to its result in stage 2.
     */
    private static String stringSite7(int p0, long p1) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.store(8, CallSiteLinkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.store(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    /**
     * Uses cell 9, for building sender components in stage 3.
     */
    private static String stringSite8(int p0, long p1) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.store(9, CallSiteLinkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.store(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    /**
     * Uses cell 10, for the stage 3 step that updates the reply target and sends components.
     */
    private static String stringSite9(int p0, long p1) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.store(10, CallSiteLinkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.store(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    /**
     * Uses cell 11, for the stage 3 spy step.
     */
    private static String stringSite10(int p0, long p1) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.store(11, CallSiteLinkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.store(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    /**
     * Uses cell 12, the last of the 13 cells. Its result is prefixed to the channel name in
     * canSend.
     */
    private static String stringSite11(int p0, long p1) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.store(12, CallSiteLinkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.store(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    /**
     * T is inferred as an unchecked type at the call site, so any throwable, checked or not, is
     * thrown without being declared. The RuntimeException return type only lets callers write
     * "throw rethrowUnchecked(x)" so the compiler treats the path as ending.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Holds either a linked value or the LinkageError that prevented linking, one per slot of
     * cells. Entries are written once and never replaced.
     */
    private static final class CallSiteLinkage {
        /**
         * Has 13 slots: one for the bootstrap handle and twelve for the string sites.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(13);

        final Object value;

        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Only the first store for an index wins. A losing thread gets the winner's entry back, so
         * all threads agree on the same site or error.
         */
        static CallSiteLinkage store(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
            return cells.get(index);
        }

        /**
         * Rethrows the stored error on each access, so a failed link is not retried.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Invokes the bootstrap with (lookup, name, type). It rejects results that are not a
         * CallSite or whose target type differs from args[2]. Errors pass through unchanged, and
         * anything else is wrapped in BootstrapMethodError.
         */
        static Object createSite(MethodHandle handle, Object... args) {
            try {
                Object site = handle.invokeWithArguments(args);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) site).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return site;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Requires a handle with at least two parameters whose first is a Lookup. args[2] is taken
         * as the constant's class, and the bootstrap result is converted to it through an identity
         * handle.
         */
        static Object createConstant(MethodHandle handle, Object... args) {
            try {
                if (handle.type().parameterCount() < 2 || handle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                Class<?> constantType = (Class<?>) args[2];
                return MethodHandles.identity(constantType).invoke(handle.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * If the reflective exception already wraps a LinkageError, that cause is returned as it
         * is. Otherwise the error type is chosen by exception class, for example
         * NoSuchMethodException becomes NoSuchMethodError, with IncompatibleClassChangeError as
         * the fallback.
         */
        static LinkageError toError(ReflectiveOperationException thrown) {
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
            // The new error's cause is the original's cause when it has one, otherwise the
            // reflective exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Same unchecked rethrow as rethrowUnchecked, used by the string sites so checked
         * throwables from invokeExact escape undeclared.
         */
        static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    static {
        // The shift-and-OR expressions are 32-bit rotations, because Java masks int shift counts
        // to five bits. 0 rotated by any amount stays 0, so recipientIndex is 0.
        recipientIndex = 0 >>> 218 | 0 << -218;
        playersSize = Integer.reverse(Integer.MIN_VALUE);
        recipientIndex2 = 0 >>> 96 | 0 << -96;
        maskE = (0 >>> 40 | 0 << -40) & ~0;
        maskF = Integer.reverse(-1);
        seedG = Long.reverse(1691480667076120672L);
        maskH = Integer.reverse(0);
        // 512 rotated right by 9 gives 1, because the left-shift half moves the bit past bit 31
        // and yields 0.
        flagI = (512 >>> 9 | 512 << ~9 + 1) & ~0;
        flagJ = Integer.reverse(1073741824);
        maskK = Integer.reverse(-1073741824);
        flagL = Integer.reverse(Integer.MIN_VALUE);
        maskM = Integer.reverse(Integer.MIN_VALUE);
        seedN = Long.reverse(1691480667076120672L);
        maskO = (16777216 >>> 87 | 16777216 << ~87 + 1) & ~0;
        maskP = -1 >>> 97 | -1 << -97;
        seedHigh = Long.reverse(1691480667076120672L);
        maskR = (100663296 >>> 153 | 100663296 << -153) & ~0;
        seedLow = Long.reverse(2700286983607111776L);
        maskT = Long.reverse(3602879701896396800L);
        maskU = Integer.reverse(536870912);
        maskV = Long.reverse(1691480667076120672L);
        maskW = Integer.reverse(-1610612736);
        maskX = Long.reverse(1691480667076120672L);
        maskY = Integer.reverse(1610612736);
        maskZ = Long.reverse(1691480667076120672L);
        maskAa = Integer.reverse(-536870912);
        seedAb = Long.reverse(1691480667076120672L);
        maskAc = (128 >>> 68 | 128 << ~68 + 1) & ~0;
        seedAd = Long.reverse(2700286983607111776L);
        seedAe = Long.reverse(3602879701896396800L);
        maskAf = Integer.reverse(-1879048192);
        seedAg = Long.reverse(2700286983607111776L);
        seedAh = Long.reverse(3602879701896396800L);
        maskAi = (163840 >>> 142 | 163840 << -142) & ~0;
        seedAj = Long.reverse(2700286983607111776L);
        seedAk = Long.reverse(3602879701896396800L);
        // Integer.reverse(Integer.MIN_VALUE) moves the top bit to bit 0, giving 1, while reversing
        // 0 gives 0. shouldDeliver relies on this pair being 1 and 0.
        flagAl = Integer.reverse(Integer.MIN_VALUE);
        flagAm = Integer.reverse(0);
        maskAn = Integer.reverse(-805306368);
        seedMid = Long.reverse(1691480667076120672L);
        flagAp = (Integer.MIN_VALUE >>> 255 | Integer.MIN_VALUE << ~255 + 1) & ~0;
        flagAq = Integer.reverse(0);
        flagAr = (0 >>> 117 | 0 << ~117 + 1) & ~0;
        flagAs = (0 >>> 247 | 0 << ~247 + 1) & ~0;
        soundVolume = Float.intBitsToFloat((1879048257 >>> 8 | 1879048257 << -8) & ~0);
        limitAu = (4096 >>> 171 | 4096 << ~171 + 1) & ~0;
        // 3145728 is 3 shifted left 20. Rotated right by 18 it gives 12, and the left half
        // overflows to 0, so the cache has 12 slots.
        stringsSize = 3145728 >>> 210 | 3145728 << ~210 + 1;
        stringsCount = (201326592 >>> 184 | 201326592 << ~184 + 1) & ~0;
        // Both arrays must exist before initStrings, which writes into encryptedStrings. That is
        // why this allocation comes last in the block, just before the call.
        decryptedCache = new String[PrivateMessageListener.stringsSize];
        encryptedStrings = new String[PrivateMessageListener.stringsCount];
        initStrings();
    }

    private static int recipientIndex;

    private static long seedAj;

    private static int maskU;

    private static long seedAh;

    private static long maskV;

    private static int maskP;

    private static long maskT;

    private static int flagJ;

    private static int limitAu;

    private static long seedAk;

    private static int maskAc;

    private static int maskO;

    private static int maskF;

    private static long maskZ;

    private static int maskK;

    private static int maskW;

    private static int flagI;

    private static long seedAb;

    private static int maskE;

    private static long seedG;

    private static int flagAr;

    private static int maskY;

    private static int maskM;

    private static int maskAa;

    private static int stringsSize;

    private static int flagL;

    private static long seedMid;

    private static long seedAg;

    private static int maskR;

    private static long seedAe;

    private static int flagAq;

    private static long maskX;

    private static int flagAm;

    private static int flagAl;

    private static int maskAf;

    private static int stringsCount;

    private static long seedN;

    private static long seedAd;

    private static int flagAp;

    /**
     * Assigned by its own initializer, which runs after the static block because it appears later
     * in the class. 32 rotated right by 69, which is 5 after masking, gives 1.
     */
    private static int recipientArraySize = (32 >>> 69 | 32 << -69) & ~0;

    private static int playersSize;

    private static int maskH;

    private static int recipientIndex2;

    private static int maskAn;

    private static long seedHigh;

    private static int flagAs;

    private static int maskAi;

    private static long seedLow;

    /**
     * Set from raw float bits in the static initializer and used only as the mention sound's
     * volume.
     */
    private static float soundVolume;
}

package com.prisarel.chat;

import com.prisarel.chat.api.events.PrivateMessageEvent;
import com.prisarel.chat.api.events.ProxyPrivateMessageEvent;
import com.prisarel.chat.api.events.PublicMessageEvent;
import com.prisarel.chat.api.util.MessagePiece;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Optional;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.SneakyThrows;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * The held-item placeholder: the first of the two listeners ChannelManager runs last in its
 * pipeline, before MessageFormatter. No folder holds it (008's ChannelManager copy, of this
 * version, names it ChatItemPlaceholder); written from that slot and the item hover factory it
 * calls ({@link ComponentFactory#createForItem}). When the sender holds its permission and an item,
 * the message piece of each format becomes the message with the placeholder replaced by the item
 * text, hovering the item. The placeholder, the item text, the permission and the name are hidden
 * strings of the product, held in the class's own string table as its neighbours hold theirs.
 */
public class PipelineEndListener implements MessageHandler {

    // 0: the placeholder; 1: the item text; 2: the permission; 3: the name
    private static final String[] decodedStrings = new String[4];
    private static final String[] encryptedStrings = new String[4];
    private static long cipherKey;

    static {
        initStrings();
    }

    /** The tag of the message piece in every format (the events' own tag). */
    private static final String MESSAGE_TAG = "message";

    @Override
    public void onPrivateMessage(PrivateMessageEvent event, nChat chat) {
        showItem(event.getSender(), event.getMessage(), event.getPiece(MESSAGE_TAG, PrivateMessageEvent.Type.SENDER),
                event.getPiece(MESSAGE_TAG, PrivateMessageEvent.Type.TARGET));
    }

    /** The message comes from a player of another server, whose held item is not known here. */
    @Override
    public void onProxyPrivateMessage(ProxyPrivateMessageEvent event, nChat chat) {
    }

    @Override
    public void onPublicMessage(PublicMessageEvent event, nChat chat) {
        showItem(event.getSender(), event.getMessage(), event.getSenderPiece(MESSAGE_TAG), event.getSpyPiece(MESSAGE_TAG));
    }

    @SafeVarargs
    private static void showItem(Player sender, String message, Optional<MessagePiece>... pieces) {
        String placeholder = decryptString(0, 8402966180734526171L);
        if (!message.contains(placeholder) || !sender.hasPermission(decryptString(2, -1565108290247831846L))) {
            return;
        }
        ItemStack item = sender.getItemInHand();
        ComponentFactory factory = ComponentFactory.forEnvironment();
        if (item == null || item.getType().isAir() || factory == null) {
            return;
        }
        ComponentEditor component = factory.createForItem(message.replace(placeholder, decryptString(1, 3316827402185934455L)), item);
        if (component == null) {
            return;
        }
        for (Optional<MessagePiece> piece : pieces) {
            piece.ifPresent(p -> p.editComponent(component.clone()));
        }
    }

    @Override
    public String getName() {
        return decryptString(3, -7709235811437952044L);
    }

    @SneakyThrows
    private static void initStrings() {
        cipherKey = 4967120385544212530L;
        Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
        long key = cipherKey ^ 0x6b0d37e21f95ac48L;
        byte[] keyBytes = new byte[8];
        keyBytes[0] = (byte) (key >>> 56);
        for (int i = 1; i < 8; i++) {
            keyBytes[i] = (byte) (key << i * 8 >>> 56);
        }
        cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
        encryptedStrings[0] = StringDecoderC.reveal("", (byte) 23, 69);
        encryptedStrings[1] = StringDecoderC.restore("", (byte) 23, 68);
        encryptedStrings[2] = StringDecoderC.decode("", (byte) 23, 65);
        encryptedStrings[3] = StringDecoderC.expand("", (byte) 23, 69);
    }

    // Each index is decrypted on first use and kept in decodedStrings.
    @SneakyThrows
    private static String decryptString(int index, long k) {
        if (decodedStrings[index] == null) {
            long key = k ^ 0x6b0d37e21f95ac48L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }
        return decodedStrings[index];
    }
}

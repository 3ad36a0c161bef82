package com.prisarel.chat;
import java.nio.charset.StandardCharsets;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ChatCommandHandler extends NChatCommand<nChat> {

    private static int blockSize;
    private static String[] encodedValues;
    private static int index;
    private static long key;
    private static long keySalt;

    private static void initStrings() {
        try {
            key = -5285703397791773910L;
            long derivedKey = key ^ 0x45447d53d61ac34aL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                    StandardCharsets.UTF_8));
            // Split the derived key into eight bytes, most significant first
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (derivedKey >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (derivedKey << i * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int stepCount = 1;
            for (int step = 0; step < stepCount; step++) {
                switch (step) {
                    case 0:

                        encodedValues[0] = StringPool.decode("", (byte) 85, 65);
                        encodedValues[1] = StringTable.decrypt("", (byte) 85, 66);
                        encodedValues[2] = StringStore.decode("", (byte) 85, 65);
                        encodedValues[3] = StringCache.unmask("", (byte) 85, 67);
                        encodedValues[4] = StringCache.unscramble("", (byte) 85, 68);
                        encodedValues[5] = StringVault.decode("", (byte) 85, 65);
                        encodedValues[6] = StringBank.unscramble("", (byte) 85, 68);
                        encodedValues[7] = StringBank.decode("", (byte) 85, 65);
                        encodedValues[8] = StringLedger.decode("", (byte) 85, 65);
                        encodedValues[9] = StringArchive.unscramble("", (byte) 85, 68);
                        encodedValues[10] = StringPool.reveal("", (byte) 85, 70);
                        encodedValues[11] = StringRegistry.unscramble("", (byte) 85, 68);
                        encodedValues[12] = StringCatalog.decrypt("", (byte) 85, 66);
                        encodedValues[13] = StringDepot.decrypt("", (byte) 85, 66);
                        encodedValues[14] = StringReserve.decode("", (byte) 85, 65);
                        encodedValues[15] = StringHoard.decode("", (byte) 85, 65);
                        encodedValues[16] = StringArchive.unscramble("", (byte) 85, 68);
                        encodedValues[17] = StringStock.unscramble("", (byte) 85, 68);
                        encodedValues[18] = StringSupply.reveal("", (byte) 85, 70);
                        encodedValues[19] = StringBin.decode("", (byte) 85, 65);
                        encodedValues[20] = StringBox.decrypt("", (byte) 85, 66);
                        encodedValues[21] = StringCrate.resolve("", (byte) 85, 69);
                        encodedValues[22] = StringStore.decode("", (byte) 85, 65);
                        encodedValues[23] = StringChest.reveal("", (byte) 85, 70);
                        encodedValues[24] = StringBin.resolve("", (byte) 85, 69);
                        encodedValues[25] = StringPool.unscramble("", (byte) 85, 68);
                        encodedValues[26] = StringCache.unmask("", (byte) 85, 67);
                        encodedValues[27] = StringCatalog.reveal("", (byte) 85, 70);
                        encodedValues[28] = StringStore.unmask("", (byte) 85, 67);
                        encodedValues[29] = StringCrate.unscramble("", (byte) 85, 68);
                        encodedValues[30] = StringShelf.reveal("", (byte) 85, 70);
                        encodedValues[31] = StringRack.unscramble("", (byte) 85, 68);
                        encodedValues[32] = StringCache.decrypt("", (byte) 85, 66);
                        encodedValues[33] = StringBox.reveal("", (byte) 85, 70);
                        encodedValues[34] = StringRack.resolve("", (byte) 85, 69);
                        encodedValues[35] = StringCatalog.unmask("", (byte) 85, 67);
                        encodedValues[36] = StringDrawer.unscramble("", (byte) 85, 68);
                        encodedValues[37] = StringFolder.resolve("", (byte) 85, 69);
                        encodedValues[38] = StringChest.resolve("", (byte) 85, 69);
                        encodedValues[39] = StringBundle.decrypt("", (byte) 85, 66);
                        encodedValues[40] = StringShelf.decrypt("", (byte) 85, 66);
                        encodedValues[41] = StringBox.unscramble("", (byte) 85, 68);
                        encodedValues[42] = StringVault.unscramble("", (byte) 85, 68);
                        encodedValues[43] = StringTable.resolve("", (byte) 85, 69);
                        encodedValues[44] = StringPack.resolve("", (byte) 85, 69);
                        encodedValues[45] = StringArchive.decode("", (byte) 85, 65);
                        encodedValues[46] = StringStock.decode("", (byte) 85, 65);
                        encodedValues[47] = StringDrawer.decrypt("", (byte) 85, 66);
                        encodedValues[48] = StringChest.unmask("", (byte) 85, 67);
                        encodedValues[49] = StringHoard.unscramble("", (byte) 85, 68);
                        encodedValues[50] = StringBatch.decrypt("", (byte) 85, 66);
                        encodedValues[51] = StringDepot.reveal("", (byte) 85, 70);
                        encodedValues[52] = StringChest.decode("", (byte) 85, 65);
                        encodedValues[53] = StringCache.unscramble("", (byte) 85, 68);
                        encodedValues[54] = StringShelf.decode("", (byte) 85, 65);
                        encodedValues[55] = StringTable.unmask("", (byte) 85, 67);
                        encodedValues[56] = StringDepot.resolve("", (byte) 85, 69);
                        encodedValues[57] = StringRack.decode("", (byte) 85, 65);
                        encodedValues[58] = StringPool.unscramble("", (byte) 85, 68);
                        encodedValues[59] = StringBank.resolve("", (byte) 85, 69);
                        encodedValues[60] = StringRoster.unmask("", (byte) 85, 67);
                        encodedValues[61] = StringArchive.reveal("", (byte) 85, 70);
                        encodedValues[62] = StringBank.decrypt("", (byte) 85, 66);
                        break;

                    case 1:

                        encodedValues[0] = StringRack.reveal("", (byte) 85, 70);
                        encodedValues[1] = StringChest.decode("", (byte) 85, 65);
                        encodedValues[2] = StringPool.decode("", (byte) 85, 65);
                        encodedValues[3] = StringShelf.reveal("", (byte) 85, 70);
                        encodedValues[4] = StringPack.resolve("", (byte) 85, 69);
                        encodedValues[5] = StringRoster.resolve("", (byte) 85, 69);
                        encodedValues[6] = StringVault.decode("", (byte) 85, 65);
                        encodedValues[7] = StringStock.unscramble("", (byte) 85, 68);
                        encodedValues[8] = StringSupply.unmask("", (byte) 85, 67);
                        encodedValues[9] = StringDepot.unmask("", (byte) 85, 67);
                        encodedValues[10] = StringLedger.decrypt("", (byte) 85, 66);
                        encodedValues[11] = StringTable.resolve("", (byte) 85, 69);
                        encodedValues[12] = StringCatalog.unmask("", (byte) 85, 67);
                        encodedValues[13] = StringRegistry.resolve("", (byte) 85, 69);
                        encodedValues[14] = StringBatch.decrypt("", (byte) 85, 66);
                        encodedValues[15] = StringTable.decrypt("", (byte) 85, 66);
                        encodedValues[16] = StringBundle.unscramble("", (byte) 85, 68);
                        encodedValues[17] = StringPool.resolve("", (byte) 85, 69);
                        encodedValues[18] = StringBank.unmask("", (byte) 85, 67);
                        encodedValues[19] = StringPool.resolve("", (byte) 85, 69);
                        encodedValues[20] = StringRack.unmask("", (byte) 85, 67);
                        encodedValues[21] = StringTable.decrypt("", (byte) 85, 66);
                        encodedValues[22] = StringCache.resolve("", (byte) 85, 69);
                        encodedValues[23] = StringPack.unscramble("", (byte) 85, 68);
                        encodedValues[24] = StringBank.reveal("", (byte) 85, 70);
                        encodedValues[25] = StringBatch.unmask("", (byte) 85, 67);
                        encodedValues[26] = StringCrate.unmask("", (byte) 85, 67);
                        encodedValues[27] = StringPool.resolve("", (byte) 85, 69);
                        encodedValues[28] = StringPack.decode("", (byte) 85, 65);
                        encodedValues[29] = StringCache.resolve("", (byte) 85, 69);
                        encodedValues[30] = StringPack.decrypt("", (byte) 85, 66);
                        encodedValues[31] = StringQuiver.unmask("", (byte) 85, 67);
                        encodedValues[32] = StringBin.reveal("", (byte) 85, 70);
                        encodedValues[33] = StringPack.decrypt("", (byte) 85, 66);
                        encodedValues[34] = StringLedger.resolve("", (byte) 85, 69);
                        encodedValues[35] = StringReserve.reveal("", (byte) 85, 70);
                        encodedValues[36] = StringFolder.reveal("", (byte) 85, 70);
                        encodedValues[37] = StringQuiver.resolve("", (byte) 85, 69);
                        encodedValues[38] = StringCache.decode("", (byte) 85, 65);
                        encodedValues[39] = StringCellar.decrypt("", (byte) 85, 66);
                        encodedValues[40] = StringFolder.unmask("", (byte) 85, 67);
                        encodedValues[41] = StringBin.resolve("", (byte) 85, 69);
                        encodedValues[42] = StringArchive.unmask("", (byte) 85, 67);
                        encodedValues[43] = StringRegistry.unmask("", (byte) 85, 67);
                        encodedValues[44] = StringFolder.unscramble("", (byte) 85, 68);
                        encodedValues[45] = StringCrate.reveal("", (byte) 85, 70);
                        encodedValues[46] = StringStore.unscramble("", (byte) 85, 68);
                        encodedValues[47] = StringReserve.decode("", (byte) 85, 65);
                        encodedValues[48] = StringChest.reveal("", (byte) 85, 70);
                        encodedValues[49] = StringChest.decode("", (byte) 85, 65);
                        encodedValues[50] = StringHoard.reveal("", (byte) 85, 70);
                        encodedValues[51] = StringPack.resolve("", (byte) 85, 69);
                        encodedValues[52] = StringStock.reveal("", (byte) 85, 70);
                        encodedValues[53] = StringPack.decrypt("", (byte) 85, 66);
                        encodedValues[54] = StringFolder.decode("", (byte) 85, 65);
                        encodedValues[55] = StringDrawer.reveal("", (byte) 85, 70);
                        encodedValues[56] = StringDepot.resolve("", (byte) 85, 69);
                        encodedValues[57] = StringRoster.decode("", (byte) 85, 65);
                        encodedValues[58] = StringStock.decode("", (byte) 85, 65);
                        encodedValues[59] = StringCellar.reveal("", (byte) 85, 70);
                        encodedValues[60] = StringArchive.resolve("", (byte) 85, 69);
                        encodedValues[61] = StringBank.unscramble("", (byte) 85, 68);
                        encodedValues[62] = StringBatch.decrypt("", (byte) 85, 66);
                        break;

                    case 2:

                        encodedValues[0] = StringReserve.reveal("", (byte) 85, 70);
                        break;

                    case 4:

                        encodedValues[0] = StringPack.decode("", (byte) 85, 65);
                        break;

                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }
}

package com.prisarel.chat;

import com.zaxxer.hikari.HikariConfig;
import org.json.JSONException;

import java.io.File;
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
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Base64;
import java.util.Locale;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.Consumer;

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.Generated;

public class ChatManager {
   private static int intValue1;
   private static String[] decryptedStrings;
   private static long longValue3;
   private static long longValue4;
   private final SqlDatabase sql;
   private static long longValue6;
   private static long longValue7;
   private static long longValue8;
   private static int intValue9;
   private static long longValue10;
   private static long longValue11;
   private static int intValue12;
   private static int intValue13;
   private static long longValue14;
   private static int intValue15;
   private static long privateFormatFlag;
   private static long proxyFormatFlag;
   private static long longValue18;
   private static int intValue19;
   private static int intValue20;
   private static int showTextIndexZ;
   private static long longValue22;
   private static int intValue23;
   private static long componentCountX;
   private static int intValue25;
   private static long longValue26;
   private static long longValue27;
   private static int intValue28;
   private static int intValue29;
   private static int intValue30;
   private static int itemIndexI;
   private static long longValue32;
   private static int intValue33;
   private static String[] encryptedStrings;
   private static long longValue35;
   private static int intValue36;
   private static long longValue37;
   private static int intValue38;
   private static int intValue39;
   private static long longValue40;
   private static int intValue41;
   private static int intValue42;
   private static long longValue43;
   private static int intValue44;
   private static long longValue45;
   private static int intValue46;
   private static long editTextKeyA;
   private static int proxyCancelFlag;
   private static int intValue49;
   private static int intValue50;
   private static int intValue51;
   private static long longValue52;
   private static long longValue53;
   private static long longValue54;
   private static int intValue55;
   private static long longValue56;
   private static int intValue57;
   private static long privateBaseKey;
   private static long longValue59;
   private static int privateCancelFlag;
   private static long longValue61;
   private static int intValue62;
   private static int intValue63;
   private static int catchIndexE;
   private static long longValue65;
   private static int editTextIndexO;
   private static long longValue67;
   private static long children;
   private static long longValue69;
   private static int intValue70;
   private static int intValue71;
   private static long editTextKeyB;
   private static long longValue73;
   private static int intValue74;
   private static int intValue75;
   private static int intValue76;
   private static long longValue77;
   private static int intValue78;
   private static int intValue79;
   private static long longValue80;
   private static int intValue81;
   private static int intValue82;
   private static int intValue83;
   private static int intValue84;
   private static int showEntityKeyD;
   private static int intValue86;
   private static long longValue87;
   private static int intValue88;
   private static long longValue89;
   private static int intValue90;
   private static long longValue91;
   private static long longValue92;
   private static long longValue93;
   private static int intValue94;
   private static int intValue95;
   private static long componentIndexY;
   private static int cipherTexts;
   private static int intValue98;
   private final nChat chat;
   private static int intValue100;
   private static long longValue101;
   private static long longValue102;
   private static int intValue103;
   private static long longValue104;
   private static int indexW;
   private static int intValue106 = 0 >>> 179 | 0 << -179;
   private static int intValue107;
   private static int intValue108;
   private static int intValue109;
   private static int intValue110;

   static {
      cipherTexts = Integer.reverse(-1);
      longValue43 = Long.reverse(-7896096333729893661L);
      catchIndexE = Integer.reverse(0);
      privateCancelFlag = Integer.reverse(-2147483648);
      privateFormatFlag = Long.reverse(5362500969248846563L);
      longValue53 = Long.reverse(-2882303761517117440L);
      itemIndexI = Integer.reverse(0);
      intValue100 = Integer.reverse(1073741824);
      proxyCancelFlag = Integer.reverse(-1);
      proxyFormatFlag = Long.reverse(-7896096333729893661L);
      intValue36 = Integer.reverse(-1073741824);
      children = Long.reverse(-7896096333729893661L);
      editTextIndexO = 2097152 >>> '\u0013' | 2097152 << -19;
      editTextKeyA = Long.reverse(5362500969248846563L);
      editTextKeyB = Long.reverse(-2882303761517117440L);
      intValue110 = Integer.reverse(-1);
      showEntityKeyD = Integer.reverse(-1610612736);
      intValue1 = Integer.reverse(-1);
      longValue77 = Long.reverse(-7896096333729893661L);
      intValue39 = 0 >>> 112 | 0 << ~112 + 1;
      indexW = (402653184 >>> 26 | 402653184 << ~26 + 1) & ~0;
      componentCountX = Long.reverse(5362500969248846563L);
      componentIndexY = Long.reverse(-2882303761517117440L);
      showTextIndexZ = (4 >>> 66 | 4 << ~66 + 1) & ~0;
      intValue71 = (112 >>> 228 | 112 << ~228 + 1) & ~0;
      intValue95 = (-1 >>> 160 | -1 << ~160 + 1) & ~0;
      longValue93 = Long.reverse(-7896096333729893661L);
      intValue42 = (131072 >>> 110 | 131072 << -110) & ~0;
      intValue109 = -1 >>> 139 | -1 << ~139 + 1;
      longValue37 = Long.reverse(-7896096333729893661L);
      intValue76 = Integer.reverse(-1879048192);
      longValue26 = Long.reverse(-7896096333729893661L);
      intValue107 = Integer.reverse(1342177280);
      longValue102 = Long.reverse(5362500969248846563L);
      longValue69 = Long.reverse(-2882303761517117440L);
      intValue41 = Integer.reverse(-805306368);
      longValue56 = Long.reverse(5362500969248846563L);
      longValue65 = Long.reverse(-2882303761517117440L);
      intValue94 = (1572864 >>> 145 | 1572864 << -145) & ~0;
      longValue22 = Long.reverse(5362500969248846563L);
      longValue10 = Long.reverse(-2882303761517117440L);
      intValue82 = 3328 >>> 136 | 3328 << ~136 + 1;
      longValue14 = Long.reverse(5362500969248846563L);
      longValue35 = Long.reverse(-2882303761517117440L);
      intValue51 = Integer.reverse(1879048192);
      longValue11 = Long.reverse(-7896096333729893661L);
      intValue62 = (1966080 >>> 209 | 1966080 << -209) & ~0;
      longValue104 = Long.reverse(5362500969248846563L);
      longValue52 = Long.reverse(-2882303761517117440L);
      intValue79 = (4096 >>> 11 | 4096 << -11) & ~0;
      intValue74 = 0 >>> 113 | 0 << -113;
      intValue70 = 1024 >>> 170 | 1024 << -170;
      intValue55 = Integer.reverse(134217728);
      intValue88 = -1 >>> 166 | -1 << -166;
      longValue92 = Long.reverse(-7896096333729893661L);
      intValue81 = 536870912 >>> 28 | 536870912 << ~28 + 1;
      intValue108 = (0 >>> 154 | 0 << ~154 + 1) & ~0;
      intValue23 = (134217728 >>> 27 | 134217728 << ~27 + 1) & ~0;
      intValue57 = Integer.reverse(-2147483648);
      intValue28 = (136 >>> 227 | 136 << ~227 + 1) & ~0;
      intValue103 = Integer.reverse(-1);
      longValue54 = Long.reverse(-7896096333729893661L);
      intValue15 = 1073741826 >>> 253 | 1073741826 << -253;
      longValue67 = Long.reverse(5362500969248846563L);
      longValue32 = Long.reverse(-2882303761517117440L);
      intValue29 = Integer.reverse(0);
      intValue30 = Integer.reverse(0);
      intValue44 = (2432 >>> 167 | 2432 << -167) & ~0;
      intValue63 = (-1 >>> 90 | -1 << -90) & ~0;
      longValue87 = Long.reverse(-7896096333729893661L);
      intValue83 = Integer.reverse(-2147483648);
      intValue25 = Integer.reverse(0);
      intValue49 = Integer.reverse(671088640);
      intValue90 = (-1 >>> 171 | -1 << -171) & ~0;
      longValue45 = Long.reverse(-7896096333729893661L);
      intValue78 = Integer.reverse(-1476395008);
      longValue91 = Long.reverse(5362500969248846563L);
      longValue7 = Long.reverse(-2882303761517117440L);
      intValue38 = Integer.reverse(0);
      intValue19 = (2816 >>> 167 | 2816 << ~167 + 1) & ~0;
      longValue89 = Long.reverse(-7896096333729893661L);
      intValue20 = Integer.reverse(-402653184);
      longValue4 = Long.reverse(5362500969248846563L);
      longValue18 = Long.reverse(-2882303761517117440L);
      intValue86 = (0 >>> 216 | 0 << -216) & ~0;
      intValue98 = 49152 >>> 75 | 49152 << -75;
      longValue73 = Long.reverse(5362500969248846563L);
      longValue61 = Long.reverse(-2882303761517117440L);
      intValue75 = 6553600 >>> 18 | 6553600 << ~18 + 1;
      longValue59 = Long.reverse(5362500969248846563L);
      longValue80 = Long.reverse(-2882303761517117440L);
      intValue33 = Integer.reverse(1342177280);
      intValue9 = (6815744 >>> 18 | 6815744 << -18) & ~0;
      longValue6 = Long.reverse(-7896096333729893661L);
      intValue13 = Integer.reverse(1342177280);
      intValue46 = (-671088640 >>> 91 | -671088640 << -91) & ~0;
      longValue40 = Long.reverse(-7896096333729893661L);
      longValue27 = Long.reverse(8646911284551352320L);
      intValue12 = (917504 >>> 143 | 917504 << -143) & ~0;
      longValue3 = Long.reverse(5362500969248846563L);
      longValue8 = Long.reverse(-2882303761517117440L);
      longValue101 = Long.reverse(-6917529027641081856L);
      intValue84 = 486539264 >>> 184 | 486539264 << -184;
      intValue50 = 7424 >>> 8 | 7424 << -8;
      decryptedStrings = new String[intValue84];
      encryptedStrings = new String[intValue50];
      initStrings();
   }

   public boolean registerPlayer(UUID uuid, ChatProfile profile) {
      String id = uuid.toString();

      try {
         String param4 = profile.toJson();
         Object[] updateArgs = new Object[intValue79];
         updateArgs[intValue74] = param4;
         updateArgs[intValue70] = id;
         // nothing was updated, so the row does not exist yet
         if (((Integer) this.sql
                 .executeUpdate(
                         linkedString0(intValue62, longValue104 ^ longValue52),
                         updateArgs
                 )
                 .getValue()).intValue()
                 == 0) {
            Object[] insertArgs = new Object[intValue81];
            insertArgs[intValue108] = param4;
            insertArgs[intValue23] = id;
            this.sql
                    .executeUpdate(
                            linkedString1(
                                    intValue55 & intValue88, longValue92
                            ),
                            insertArgs
                    );
         }

         return intValue57 != 0;
      } catch (SQLException e) {
         ErrorLogger.logWarning(
                 linkedString2(intValue28 & intValue103, longValue54)
                         + id
                         + linkedString3(
                         intValue15, longValue67 ^ longValue32
                 ),
                 e,
                 new Object[intValue29]
         );
         return intValue30 != 0;
      }
   }

   public void close() throws SQLException {
      this.sql.close();
   }

   public ChatManager(nChat chat) throws SQLException {
      this.chat = chat;
      this.sql = this.createStorage(chat, chat.cache());
      switch (this.sql.getDataSource()) {
         case REMOTE_PRIMARY:
         case REMOTE_SECONDARY:
            this.sql.executeStatement(
                    linkedString4(intValue106 & cipherTexts, longValue43),
                    new Object[catchIndexE]
            );
            break;
         case LOCAL_FILE:
            this.sql.executeStatement(
                    linkedString5(
                            privateCancelFlag, privateFormatFlag ^ longValue53
                    ),
                    new Object[itemIndexI]
            );
            break;
         default:
            throw new IllegalArgumentException(
                    linkedString6(
                            intValue100 & proxyCancelFlag, proxyFormatFlag
                    )
                            + this.sql.getDataSource()
            );
      }
   }

   private static void initStrings() {
      try {
         privateBaseKey = -4084831098533128622L;
         long derivedKey = privateBaseKey ^ 0xd79e9cefd4206332L;
         Cipher cipher = Cipher.getInstance(
                 new String(new byte[]{}, StandardCharsets.UTF_8)
         );
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(
                 new String(new byte[]{}, StandardCharsets.UTF_8)
         );
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)((int)(derivedKey >>> 56));

         for (int i = 1; i < 8; i++) {
            keyBytes[i] = (byte)((int)(derivedKey << i * 8 >>> 56));
         }

         cipher.init(
                 2,
                 keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                 new IvParameterSpec(new byte[8])
         );
         int rounds = 1;

         for (int round = 0; round < rounds; round++) {
            switch (round) {
               case 0:
                  encryptedStrings[0] = ChatStringsHelper.decodeBeta("", (byte) 21, 66);
                  encryptedStrings[1] = PermissionStrings.decodeDelta("", (byte) 21, 68);
                  encryptedStrings[2] = ActionStrings.decodeZeta("", (byte) 21, 70);
                  encryptedStrings[3] = HelpStrings.decodeGamma("", (byte) 21, 67);
                  encryptedStrings[4] = StringDecoderEHelper.decodeGamma("", (byte) 21, 67);
                  encryptedStrings[5] = DescriptorDecoder.decodeBeta("", (byte) 21, 66);
                  encryptedStrings[6] = ChatChannelStrings.decodeEpsilon("", (byte) 21, 69);
                  encryptedStrings[7] = ItemStrings.decodeZeta("", (byte) 21, 70);
                  encryptedStrings[8] = PlayerStrings.decodeDelta("", (byte) 21, 68);
                  encryptedStrings[9] = ErrorMessageDecoder.decodeEpsilon("", (byte) 21, 69);
                  encryptedStrings[10] = DescriptorDecoder2.decodeGamma("", (byte) 21, 67);
                  encryptedStrings[11] = MessageStrings.decodeGamma("", (byte) 21, 67);
                  encryptedStrings[12] = MessageStrings.decodeBeta("", (byte) 21, 66);
                  encryptedStrings[13] = CommandStrings.decodeDelta("", (byte) 21, 68);
                  encryptedStrings[14] = FriendStrings.decodeZeta("", (byte) 21, 70);
                  encryptedStrings[15] = StringTable15.decodeZeta("", (byte) 21, 70);
                  encryptedStrings[16] = StringDecoderEHelper.decodeZeta("", (byte) 21, 70);
                  encryptedStrings[17] = ChatStringsHelper.decodeGamma("", (byte) 21, 67);
                  encryptedStrings[18] = DescriptorDecoder.decodeDelta("", (byte) 21, 68);
                  encryptedStrings[19] = ChannelStrings.decodeAlpha("", (byte) 21, 65);
                  encryptedStrings[20] = StringTable15.decodeEpsilon("", (byte) 21, 69);
                  encryptedStrings[21] = ErrorStrings.decodeZeta("", (byte) 21, 70);
                  encryptedStrings[22] = ActionStrings.decodeDelta("", (byte) 21, 68);
                  encryptedStrings[23] = StringDecoderEHelper.decodeEpsilon("", (byte) 21, 69);
                  encryptedStrings[24] = DescriptorDecoder.decodeZeta("", (byte) 21, 70);
                  encryptedStrings[25] = MessageDecoderHelper.decodeDelta("", (byte) 21, 68);
                  encryptedStrings[26] = ChannelStrings.decodeAlpha("", (byte) 21, 65);
                  encryptedStrings[27] = ExceptionMessages2.decodeBeta("", (byte) 21, 66);
                  encryptedStrings[28] = PlayerStrings.decodeGamma("", (byte) 21, 67);
                  break;
               case 1:
                  encryptedStrings[0] = StringDecoderHelper.decodeEpsilon("", (byte) 21, 69);
                  encryptedStrings[1] = ActionStrings.decodeBeta("", (byte) 21, 66);
                  encryptedStrings[2] = SoundStrings.decodeGamma("", (byte) 21, 67);
                  encryptedStrings[3] = StringTable1.decodeDelta("", (byte) 21, 68);
                  encryptedStrings[4] = ErrorMessageDecoder.decodeAlpha("", (byte) 21, 65);
                  encryptedStrings[5] = PermissionStrings.decodeGamma("", (byte) 21, 67);
                  encryptedStrings[6] = MessageDecoderHelper.decodeBeta("", (byte) 21, 66);
                  encryptedStrings[7] = MessageFormatterHelper.decodeZeta("", (byte) 21, 70);
                  encryptedStrings[8] = ChatStringsHelper.decodeBeta("", (byte) 21, 66);
                  encryptedStrings[9] = ActionStrings.decodeDelta("", (byte) 21, 68);
                  encryptedStrings[10] = DescriptorDecoder.decodeBeta("", (byte) 21, 66);
                  encryptedStrings[11] = FriendStrings.decodeGamma("", (byte) 21, 67);
                  encryptedStrings[12] = StringCipherHelper.decodeGamma("", (byte) 21, 67);
                  encryptedStrings[13] = ErrorMessageDecoder.decodeBeta("", (byte) 21, 66);
                  encryptedStrings[14] = DescriptorDecoder.decodeDelta("", (byte) 21, 68);
                  encryptedStrings[15] = ChannelStrings.decodeEpsilon("", (byte) 21, 69);
                  encryptedStrings[16] = FriendStrings.decodeGamma("", (byte) 21, 67);
                  encryptedStrings[17] = ActionStrings.decodeEpsilon("", (byte) 21, 69);
                  encryptedStrings[18] = FriendStrings.decodeAlpha("", (byte) 21, 65);
                  encryptedStrings[19] = StringTable15.decodeBeta("", (byte) 21, 66);
                  encryptedStrings[20] = MessageDecoderHelper.decodeDelta("", (byte) 21, 68);
                  encryptedStrings[21] = ExceptionMessages2.decodeBeta("", (byte) 21, 66);
                  encryptedStrings[22] = ChannelStrings.decodeAlpha("", (byte) 21, 65);
                  encryptedStrings[23] = NoticeStrings.decodeEpsilon("", (byte) 21, 69);
                  encryptedStrings[24] = HelpStrings.decodeEpsilon("", (byte) 21, 69);
                  encryptedStrings[25] = ActionStrings.decodeEpsilon("", (byte) 21, 69);
                  encryptedStrings[26] = StringTable1.decodeGamma("", (byte) 21, 67);
                  encryptedStrings[27] = ChannelStrings.decodeBeta("", (byte) 21, 66);
                  encryptedStrings[28] = ErrorStrings.decodeDelta("", (byte) 21, 68);
                  break;
               case 2:
                  encryptedStrings[0] = ActionStrings.decodeEpsilon("", (byte) 21, 69);
                  break;
               case 4:
                  encryptedStrings[0] = ChatStringsHelper.decodeEpsilon("", (byte) 21, 69);
            }
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   private HikariFactory loadConnectionOptions(ConfigReader config, int index) {
      String base = linkedString7(intValue42 & intValue109, longValue37);
      Properties properties = new Properties();

      for (String name : config.getList(
              linkedString8(intValue76, longValue26)
      )) {
         String value = config.getString(
                 linkedString9(intValue107, longValue102 ^ longValue69) + name
         );
         properties.setProperty(name, value);
      }

      String jdbcURL = config.getString(
              base + linkedString10(intValue41, longValue56 ^ longValue65)
      );
      String username = config.getString(
              base + linkedString11(intValue94, longValue22 ^ longValue10)
      );
      String password = config.getString(
              base + linkedString12(intValue82, longValue14 ^ longValue35)
      );
      String connectionInitSql = config.getString(
              base + linkedString13(intValue51, longValue11)
      );
      return HikariFactory.parse(
              jdbcURL, username, password, connectionInitSql, properties, index
      );
   }

   @Generated
   public ChatManager(nChat chat, SqlDatabase sql) {
      this.chat = chat;
      this.sql = sql;
   }

   @Nullable
   public ChatProfile getOrLoad(UUID uuid, Callable<ChatProfile> callable) {
      String json = null;
      String id = uuid.toString();

      try {
         Object[] queryArgs = new Object[intValue83];
         queryArgs[intValue25] = id;
         try (
                 SqlResultHandle handle = this.sql.executeQuery(
                         linkedString14(
                                 intValue44 & intValue63, longValue87
                         ),
                         queryArgs
                 )
         ) {
            ResultSet rset = handle.getValue();
            if (rset.next()) {
               json = rset.getString(
                       linkedString15(
                               intValue49 & intValue90, longValue45
                       )
               );
               return ChatProfile.fromJson(this.chat.getChannelManager(), json);
            }
         }
      } catch (JSONException e) {
         ErrorLogger.logError(
                 linkedString16(intValue78, longValue91 ^ longValue7) + json,
                 new Object[intValue38]
         );
      } catch (Exception e) {
         ErrorLogger.logWarning(
                 linkedString17(intValue19, longValue89)
                         + id
                         + linkedString18(
                         intValue20, longValue4 ^ longValue18
                 ),
                 e,
                 new Object[intValue86]
         );
      }

      // no stored profile could be read, fall back to the supplied factory
      try {
         return callable.call();
      } catch (Exception e) {
         throw new RuntimeException(e);
      }
   }

   private SqlDatabase createStorage(nChat chat, ConfigReader cache) {
      String sqlType = cache
              .getString(
                      linkedString19(intValue36, children),
                      linkedString20(editTextIndexO, editTextKeyA ^ editTextKeyB)
              )
              .toLowerCase(Locale.ENGLISH);
      Consumer<HikariConfig> poolSettings = config -> {
         String base = linkedString21(intValue98, longValue73 ^ longValue61);
         config.setMaximumPoolSize(
                 cache.getInt(
                         base + linkedString22(intValue75, longValue59 ^ longValue80),
                         intValue33
                 )
         );
         config.setMinimumIdle(
                 cache.getInt(base + linkedString23(intValue9, longValue6), intValue13)
         );
         config.setMaxLifetime(
                 cache.getInt(
                         base + linkedString24(intValue46, longValue40),
                         (int)TimeUnit.MINUTES.toMillis(longValue27)
                 )
         );
         config.setConnectionTimeout(
                 cache.getInt(
                         base + linkedString25(intValue12, longValue3 ^ longValue8),
                         (int)TimeUnit.SECONDS.toMillis(longValue101)
                 )
         );
      };

      // map the configured type name to a storage choice; unknown names fall through to the file storage
      int choice = intValue110;
      switch (sqlType.hashCode()) {
         case 104382626:
            if (sqlType.equals(linkedString26(indexW, componentCountX ^ componentIndexY))) {
               choice = showTextIndexZ;
            }
            break;
         case 839186932:
            if (sqlType.equals(linkedString27(showEntityKeyD & intValue1, longValue77))) {
               choice = intValue39;
            }
            break;
         default:
            break;
      }

      switch (choice) {
         case 0:
            return HikariFactoryConfigurer.create(
                    chat,
                    this.loadConnectionOptions(cache, DatabaseType.REMOTE_PRIMARY.getIndex()),
                    poolSettings
            );
         case 1:
            return ChatDataSourceSettings.open(
                    chat,
                    this.loadConnectionOptions(cache, DatabaseType.REMOTE_SECONDARY.getIndex()),
                    poolSettings
            );
         default:
            return JdbcSqlStorage.create(
                    chat,
                    new File(
                            chat.eventListener(),
                            linkedString28(
                                    intValue71 & intValue95, longValue93
                            )
                    ),
                    new Properties()
            );
      }
   }

   // Decrypts the string table entry at the given index once and caches it.
   private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
      long mixedKey = key ^ 27L;
      long derivedKey = mixedKey ^ 0xd79e9cefd4206332L;
      if (decryptedStrings[index] == null) {
         Cipher cipher;
         SecretKeyFactory keyFactory;
         try {
            cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            keyFactory = SecretKeyFactory.getInstance(
                    new String(new byte[]{}, StandardCharsets.UTF_8)
            );
         } catch (Exception e) {
            throw new RuntimeException(
                    ChatChannelStrings.decodeBeta("", (byte) 83, 66)
            );
         }

         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)((int)(derivedKey >>> 56));

         for (int i = 1; i < 8; i++) {
            keyBytes[i] = (byte)((int)(derivedKey << i * 8 >>> 56));
         }

         cipher.init(
                 2,
                 keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                 new IvParameterSpec(new byte[8])
         );
         byte[] plain = cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index]));
         decryptedStrings[index] = new String(plain, StandardCharsets.UTF_8);
      }

      return decryptedStrings[index];
   }

   // Links the string call sites to the decrypting method a(int, long).
   private static Object bootstrap(MethodHandles.Lookup caller, String callSiteName, MethodType type) {
      try {
         return new MutableCallSite(
                 caller
                         .findStatic(
                                 ChatManager.class,
                                 new String(new byte[]{97}, StandardCharsets.UTF_8),
                                 MethodType.fromMethodDescriptorString(
                                         ServerStrings.decodeGamma("", (byte) 95, 67),
                                         ChatManager.class.getClassLoader()
                                 )
                         )
                         .asType(type)
         );
      } catch (Exception e) {
         throw new RuntimeException(
                 CommandStrings.decodeAlpha("", (byte) 95, 65)
                         + callSiteName
                         + StringCipherHelper.decodeBeta("", (byte) 95, 66)
                         + type.toString(),
                 e
         );
      }
   }

   private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
      throw (T)throwable;
   }

   private static String linkedString0(int p0, long p1) {
      CallSiteCache linked = CallSiteCache.cells.get(0);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(
                    0,
                    CallSiteCache.site(
                            linkedHandle(),
                            MethodHandles.lookup(),
                            "",
                            stringType()
                    ),
                    null
            );
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(0, null, error);
         }
      }

      try {
         MethodHandle target = ((CallSite)linked.get()).getTarget();
         return (String)target.invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   private static MethodHandle linkedHandle() {
      CallSiteCache linked = CallSiteCache.cells.get(1);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(
                    1,
                    MethodHandles.lookup()
                            .findStatic(
                                    ChatManager.class, "", bootstrapType()
                            ),
                    null
            );
         } catch (ReflectiveOperationException error) {
            linked = CallSiteCache.keep(
                    1, null, CallSiteCache.failure(error)
            );
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(1, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType bootstrapType() {
      Class<?>[] parameters = new Class[]{
              MethodHandles.Lookup.class, String.class, MethodType.class
      };
      return MethodType.methodType(Object.class, parameters);
   }

   private static MethodType stringType() {
      Class<?>[] parameters = new Class[]{int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   private static String linkedString1(int p0, long p1) {
      CallSiteCache linked = CallSiteCache.cells.get(2);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(
                    2,
                    CallSiteCache.site(
                            linkedHandle(),
                            MethodHandles.lookup(),
                            "",
                            stringType()
                    ),
                    null
            );
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(2, null, error);
         }
      }

      try {
         MethodHandle target = ((CallSite)linked.get()).getTarget();
         return (String)target.invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   private static String linkedString2(int p0, long p1) {
      CallSiteCache linked = CallSiteCache.cells.get(3);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(
                    3,
                    CallSiteCache.site(
                            linkedHandle(),
                            MethodHandles.lookup(),
                            "",
                            stringType()
                    ),
                    null
            );
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(3, null, error);
         }
      }

      try {
         MethodHandle target = ((CallSite)linked.get()).getTarget();
         return (String)target.invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   private static String linkedString3(int p0, long p1) {
      CallSiteCache linked = CallSiteCache.cells.get(4);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(
                    4,
                    CallSiteCache.site(
                            linkedHandle(),
                            MethodHandles.lookup(),
                            "",
                            stringType()
                    ),
                    null
            );
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(4, null, error);
         }
      }

      try {
         MethodHandle target = ((CallSite)linked.get()).getTarget();
         return (String)target.invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   private static String linkedString4(int p0, long p1) {
      CallSiteCache linked = CallSiteCache.cells.get(5);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(
                    5,
                    CallSiteCache.site(
                            linkedHandle(),
                            MethodHandles.lookup(),
                            "",
                            stringType()
                    ),
                    null
            );
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(5, null, error);
         }
      }

      try {
         MethodHandle target = ((CallSite)linked.get()).getTarget();
         return (String)target.invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   private static String linkedString5(int p0, long p1) {
      CallSiteCache linked = CallSiteCache.cells.get(6);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(
                    6,
                    CallSiteCache.site(
                            linkedHandle(),
                            MethodHandles.lookup(),
                            "",
                            stringType()
                    ),
                    null
            );
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(6, null, error);
         }
      }

      try {
         MethodHandle target = ((CallSite)linked.get()).getTarget();
         return (String)target.invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   private static String linkedString6(int p0, long p1) {
      CallSiteCache linked = CallSiteCache.cells.get(7);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(
                    7,
                    CallSiteCache.site(
                            linkedHandle(),
                            MethodHandles.lookup(),
                            "",
                            stringType()
                    ),
                    null
            );
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(7, null, error);
         }
      }

      try {
         MethodHandle target = ((CallSite)linked.get()).getTarget();
         return (String)target.invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   private static String linkedString7(int p0, long p1) {
      CallSiteCache linked = CallSiteCache.cells.get(8);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(
                    8,
                    CallSiteCache.site(
                            linkedHandle(),
                            MethodHandles.lookup(),
                            "",
                            stringType()
                    ),
                    null
            );
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(8, null, error);
         }
      }

      try {
         MethodHandle target = ((CallSite)linked.get()).getTarget();
         return (String)target.invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   private static String linkedString8(int p0, long p1) {
      CallSiteCache linked = CallSiteCache.cells.get(9);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(
                    9,
                    CallSiteCache.site(
                            linkedHandle(),
                            MethodHandles.lookup(),
                            "",
                            stringType()
                    ),
                    null
            );
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(9, null, error);
         }
      }

      try {
         MethodHandle target = ((CallSite)linked.get()).getTarget();
         return (String)target.invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   private static String linkedString9(int p0, long p1) {
      CallSiteCache linked = CallSiteCache.cells.get(10);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(
                    10,
                    CallSiteCache.site(
                            linkedHandle(),
                            MethodHandles.lookup(),
                            "",
                            stringType()
                    ),
                    null
            );
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(10, null, error);
         }
      }

      try {
         MethodHandle target = ((CallSite)linked.get()).getTarget();
         return (String)target.invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   private static String linkedString10(int p0, long p1) {
      CallSiteCache linked = CallSiteCache.cells.get(11);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(
                    11,
                    CallSiteCache.site(
                            linkedHandle(),
                            MethodHandles.lookup(),
                            "",
                            stringType()
                    ),
                    null
            );
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(11, null, error);
         }
      }

      try {
         MethodHandle target = ((CallSite)linked.get()).getTarget();
         return (String)target.invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   private static String linkedString11(int p0, long p1) {
      CallSiteCache linked = CallSiteCache.cells.get(12);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(
                    12,
                    CallSiteCache.site(
                            linkedHandle(),
                            MethodHandles.lookup(),
                            "",
                            stringType()
                    ),
                    null
            );
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(12, null, error);
         }
      }

      try {
         MethodHandle target = ((CallSite)linked.get()).getTarget();
         return (String)target.invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   private static String linkedString12(int p0, long p1) {
      CallSiteCache linked = CallSiteCache.cells.get(13);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(
                    13,
                    CallSiteCache.site(
                            linkedHandle(),
                            MethodHandles.lookup(),
                            "",
                            stringType()
                    ),
                    null
            );
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(13, null, error);
         }
      }

      try {
         MethodHandle target = ((CallSite)linked.get()).getTarget();
         return (String)target.invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   private static String linkedString13(int p0, long p1) {
      CallSiteCache linked = CallSiteCache.cells.get(14);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(
                    14,
                    CallSiteCache.site(
                            linkedHandle(),
                            MethodHandles.lookup(),
                            "",
                            stringType()
                    ),
                    null
            );
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(14, null, error);
         }
      }

      try {
         MethodHandle target = ((CallSite)linked.get()).getTarget();
         return (String)target.invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   private static String linkedString14(int p0, long p1) {
      CallSiteCache linked = CallSiteCache.cells.get(15);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(
                    15,
                    CallSiteCache.site(
                            linkedHandle(),
                            MethodHandles.lookup(),
                            "",
                            stringType()
                    ),
                    null
            );
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(15, null, error);
         }
      }

      try {
         MethodHandle target = ((CallSite)linked.get()).getTarget();
         return (String)target.invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   private static String linkedString15(int p0, long p1) {
      CallSiteCache linked = CallSiteCache.cells.get(16);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(
                    16,
                    CallSiteCache.site(
                            linkedHandle(),
                            MethodHandles.lookup(),
                            "",
                            stringType()
                    ),
                    null
            );
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(16, null, error);
         }
      }

      try {
         MethodHandle target = ((CallSite)linked.get()).getTarget();
         return (String)target.invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   private static String linkedString16(int p0, long p1) {
      CallSiteCache linked = CallSiteCache.cells.get(17);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(
                    17,
                    CallSiteCache.site(
                            linkedHandle(),
                            MethodHandles.lookup(),
                            "",
                            stringType()
                    ),
                    null
            );
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(17, null, error);
         }
      }

      try {
         MethodHandle target = ((CallSite)linked.get()).getTarget();
         return (String)target.invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   private static String linkedString17(int p0, long p1) {
      CallSiteCache linked = CallSiteCache.cells.get(18);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(
                    18,
                    CallSiteCache.site(
                            linkedHandle(),
                            MethodHandles.lookup(),
                            "",
                            stringType()
                    ),
                    null
            );
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(18, null, error);
         }
      }

      try {
         MethodHandle target = ((CallSite)linked.get()).getTarget();
         return (String)target.invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   private static String linkedString18(int p0, long p1) {
      CallSiteCache linked = CallSiteCache.cells.get(19);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(
                    19,
                    CallSiteCache.site(
                            linkedHandle(),
                            MethodHandles.lookup(),
                            "",
                            stringType()
                    ),
                    null
            );
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(19, null, error);
         }
      }

      try {
         MethodHandle target = ((CallSite)linked.get()).getTarget();
         return (String)target.invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   private static String linkedString19(int p0, long p1) {
      CallSiteCache linked = CallSiteCache.cells.get(20);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(
                    20,
                    CallSiteCache.site(
                            linkedHandle(),
                            MethodHandles.lookup(),
                            "",
                            stringType()
                    ),
                    null
            );
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(20, null, error);
         }
      }

      try {
         MethodHandle target = ((CallSite)linked.get()).getTarget();
         return (String)target.invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   private static String linkedString20(int p0, long p1) {
      CallSiteCache linked = CallSiteCache.cells.get(21);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(
                    21,
                    CallSiteCache.site(
                            linkedHandle(),
                            MethodHandles.lookup(),
                            "",
                            stringType()
                    ),
                    null
            );
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(21, null, error);
         }
      }

      try {
         MethodHandle target = ((CallSite)linked.get()).getTarget();
         return (String)target.invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   private static String linkedString21(int p0, long p1) {
      CallSiteCache linked = CallSiteCache.cells.get(22);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(
                    22,
                    CallSiteCache.site(
                            linkedHandle(),
                            MethodHandles.lookup(),
                            "",
                            stringType()
                    ),
                    null
            );
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(22, null, error);
         }
      }

      try {
         MethodHandle target = ((CallSite)linked.get()).getTarget();
         return (String)target.invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   private static String linkedString22(int p0, long p1) {
      CallSiteCache linked = CallSiteCache.cells.get(23);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(
                    23,
                    CallSiteCache.site(
                            linkedHandle(),
                            MethodHandles.lookup(),
                            "",
                            stringType()
                    ),
                    null
            );
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(23, null, error);
         }
      }

      try {
         MethodHandle target = ((CallSite)linked.get()).getTarget();
         return (String)target.invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   private static String linkedString23(int p0, long p1) {
      CallSiteCache linked = CallSiteCache.cells.get(24);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(
                    24,
                    CallSiteCache.site(
                            linkedHandle(),
                            MethodHandles.lookup(),
                            "",
                            stringType()
                    ),
                    null
            );
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(24, null, error);
         }
      }

      try {
         MethodHandle target = ((CallSite)linked.get()).getTarget();
         return (String)target.invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   private static String linkedString24(int p0, long p1) {
      CallSiteCache linked = CallSiteCache.cells.get(25);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(
                    25,
                    CallSiteCache.site(
                            linkedHandle(),
                            MethodHandles.lookup(),
                            "",
                            stringType()
                    ),
                    null
            );
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(25, null, error);
         }
      }

      try {
         MethodHandle target = ((CallSite)linked.get()).getTarget();
         return (String)target.invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   private static String linkedString25(int p0, long p1) {
      CallSiteCache linked = CallSiteCache.cells.get(26);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(
                    26,
                    CallSiteCache.site(
                            linkedHandle(),
                            MethodHandles.lookup(),
                            "",
                            stringType()
                    ),
                    null
            );
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(26, null, error);
         }
      }

      try {
         MethodHandle target = ((CallSite)linked.get()).getTarget();
         return (String)target.invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   private static String linkedString26(int p0, long p1) {
      CallSiteCache linked = CallSiteCache.cells.get(27);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(
                    27,
                    CallSiteCache.site(
                            linkedHandle(),
                            MethodHandles.lookup(),
                            "",
                            stringType()
                    ),
                    null
            );
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(27, null, error);
         }
      }

      try {
         MethodHandle target = ((CallSite)linked.get()).getTarget();
         return (String)target.invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   private static String linkedString27(int p0, long p1) {
      CallSiteCache linked = CallSiteCache.cells.get(28);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(
                    28,
                    CallSiteCache.site(
                            linkedHandle(),
                            MethodHandles.lookup(),
                            "",
                            stringType()
                    ),
                    null
            );
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(28, null, error);
         }
      }

      try {
         MethodHandle target = ((CallSite)linked.get()).getTarget();
         return (String)target.invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   private static String linkedString28(int p0, long p1) {
      CallSiteCache linked = CallSiteCache.cells.get(29);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(
                    29,
                    CallSiteCache.site(
                            linkedHandle(),
                            MethodHandles.lookup(),
                            "",
                            stringType()
                    ),
                    null
            );
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(29, null, error);
         }
      }

      try {
         MethodHandle target = ((CallSite)linked.get()).getTarget();
         return (String)target.invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   private static final class CallSiteCache {
      static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(
              30
      );
      final Object value;
      final LinkageError error;

      CallSiteCache(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static CallSiteCache keep(int index, Object value, LinkageError reason) {
         cells.compareAndSet(index, null, new CallSiteCache(value, reason));
         return cells.get(index);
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
            Object built = bootstrap.invokeWithArguments(arguments);
            if (!(built instanceof CallSite)) {
               throw new ClassCastException();
            }

            if (!((CallSite)built).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            }

            return built;
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (
                    bootstrap.type().parameterCount() < 2
                            || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class
            ) {
               throw new BootstrapMethodError();
            }

            return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static LinkageError failure(ReflectiveOperationException reason) {
         if (reason.getCause() instanceof LinkageError) {
            return (LinkageError)reason.getCause();
         } else {
            LinkageError error = new IncompatibleClassChangeError(reason.getMessage());
            if (reason instanceof IllegalAccessException) {
               error = new IllegalAccessError(reason.getMessage());
            }

            if (reason instanceof NoSuchMethodException) {
               error = new NoSuchMethodError(reason.getMessage());
            }

            if (reason instanceof NoSuchFieldException) {
               error = new NoSuchFieldError(reason.getMessage());
            }

            error.initCause(reason.getCause() == null ? reason : reason.getCause());
            return error;
         }
      }

      static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
         throw (T)throwable;
      }
   }
}

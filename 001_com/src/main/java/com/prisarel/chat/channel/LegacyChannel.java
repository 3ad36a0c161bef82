package com.prisarel.chat.channel;

import com.prisarel.chat.api.events.LegacyPublicMessageEvent;
import com.prisarel.chat.api.events.LegacyVirtualMessageEvent;
import com.prisarel.chat.LegacyChat;
import com.prisarel.chat.OldStringDecoder;
import com.prisarel.chat.LegacyStringDecoder3;
import com.prisarel.chat.LegacyChatStringDecoder;
import com.prisarel.chat.StringDecoderB;
import com.prisarel.chat.ByteCountProbe;
import com.prisarel.chat.StringDecoder5;
import com.prisarel.chat.LegacyStringDecoder6;
import com.prisarel.chat.StringDecoder7;
import com.prisarel.chat.StringDecoder11;
import com.prisarel.chat.StringDecoder12;
import com.prisarel.chat.StringShiftDecoder;
import com.prisarel.chat.Preconditions;
import com.prisarel.chat.StringDecoderE;
import com.prisarel.chat.StringDecoder13;
import com.prisarel.chat.StringDecoder82;
import com.prisarel.chat.StringDecoder14;
import com.prisarel.chat.FileStorage;
import com.prisarel.chat.CharStringDecoder;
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
import com.prisarel.chat.StringDecoderA;
import com.prisarel.chat.StringCipher9;
import com.prisarel.chat.StringDecoder18;
import com.prisarel.chat.StringDecoder20;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.entity.Player;

public class LegacyChannel implements Nameable {

  public static final String[] EMPTY_SERVERS;
  public static String[] strings;
  public static String[] sourceParts;
  public static int[] constants;

  static {
    initConstants();
    initSourceParts();
    initStrings();
    EMPTY_SERVERS = new String[constants[0]];
  }

  @Nonnull public String name;

  @Nullable public String command;
  @Nullable public String format;
  @Nullable public String permission;

  public double distance;
  public double minBalance;
  public double costMessage;
  public double delayMessage;
  public boolean showCostMessage;
  public boolean bungeecord;
  @Nullable public String[] bungeecordServers;
  public boolean mentionable;
  public boolean destaque;
  public boolean loggable;

  public LegacyChannel(@Nonnull String name, @Nullable String command, @Nullable String format,
      @Nullable String permission, double distance, double minBalance, double costMessage, double delayMessage,
      boolean showCostMessage, boolean bungeecord, boolean mentionable, boolean destaque, boolean loggable,
      @Nullable String[] bungeecordServers) {
    if (name == null) {
      throw new NullPointerException(strings[constants[54]]);
    }
    this.name = name;
    this.command = command;
    this.format = format;
    this.permission = permission;
    this.distance = distance;
    this.minBalance = minBalance;
    this.costMessage = costMessage;
    this.delayMessage = delayMessage;
    this.showCostMessage = showCostMessage;
    this.bungeecord = bungeecord;
    this.mentionable = mentionable;
    this.destaque = destaque;
    this.loggable = loggable;
    this.bungeecordServers = bungeecordServers;
  }

  public LegacyChannel() {}

  public static ChannelBuilder builder() {
    return new ChannelBuilder();
  }

  public void setName(@Nonnull String name) {
    Preconditions.checkNotNull(strings[constants[0]], name);
    this.name = name;
  }

  public @Nullable String getCommand() {
    return command;
  }

  public void setCommand(@Nullable String command) {
    this.command = command;
  }

  public @Nullable String getFormat() {
    return format;
  }

  public void setFormat(@Nullable String format) {
    this.format = format;
  }

  public @Nullable String getPermission() {
    return permission;
  }

  public void setPermission(@Nullable String permission) {
    this.permission = permission;
  }

  public double getDistance() {
    return distance;
  }

  public void setDistance(double distance) {
    this.distance = distance;
  }

  public double getMinBalance() {
    return minBalance;
  }

  public void setMinBalance(double minBalance) {
    this.minBalance = minBalance;
  }

  public double getCostMessage() {
    return costMessage;
  }

  public void setCostMessage(double costMessage) {
    this.costMessage = costMessage;
  }

  public double getDelayMessage() {
    return delayMessage;
  }

  public void setDelayMessage(double delayMessage) {
    this.delayMessage = delayMessage;
  }

  public boolean isShowCostMessage() {
    return showCostMessage;
  }

  public void setShowCostMessage(boolean showCostMessage) {
    this.showCostMessage = showCostMessage;
  }

  public boolean isBungeecord() {
    return bungeecord;
  }

  public void setBungeecord(boolean bungeecord) {
    this.bungeecord = bungeecord;
  }

  public @Nonnull String[] getBungeecordServers() {
    return bungeecordServers == null ? EMPTY_SERVERS : bungeecordServers;
  }

  public LegacyChannel setBungeecordServers(@Nullable String[] bungeecordServers) {
    this.bungeecordServers = bungeecordServers;
    return this;
  }

  public boolean isMentionable() {
    return mentionable;
  }

  public void setMentionable(boolean mentionable) {
    this.mentionable = mentionable;
  }

  public boolean isDestaque() {
    return destaque;
  }

  public void setDestaque(boolean destaque) {
    this.destaque = destaque;
  }

  public boolean isLoggable() {
    return loggable;
  }

  public void setLoggable(boolean loggable) {
    this.loggable = loggable;
  }

  @Override
  public @Nonnull String getName() {
    return name;
  }

  public LegacyChannel load() {
    Preconditions.checkNotNull(strings[constants[1]], name);
    Preconditions.checkArgument(strings[constants[2]], name.isEmpty());
    FileStorage fs = new FileStorage(strings[constants[3]] + name.toLowerCase() + strings[constants[4]]);
    if (fs.exists()) {
      fs.load();
      name = fs.getStringWithDefault(strings[constants[5]], name);
      command = fs.getStringWithDefault(strings[constants[6]], command);
      format = fs.getStringWithDefault(strings[constants[7]], format);
      permission = fs.getStringWithDefault(strings[constants[8]], permission);
      distance = fs.getDoubleWithDefault(strings[constants[9]], distance);
      minBalance = fs.getDoubleWithDefault(strings[constants[10]], minBalance);
      costMessage = fs.getDoubleWithDefault(strings[constants[11]], costMessage);
      delayMessage = fs.getDoubleWithDefault(strings[constants[12]], delayMessage);
      showCostMessage = fs.getBoolean(strings[constants[13]], showCostMessage);
      bungeecord = fs.getBoolean(strings[constants[14]], bungeecord);
      bungeecordServers = fs.getStringList(strings[constants[15]]).toArray(new String[0]);
      mentionable = fs.getBoolean(strings[constants[16]], mentionable);
      destaque = fs.getBoolean(strings[constants[17]], destaque);
      loggable = fs.getBoolean(strings[constants[18]], loggable);
    }

    return this;
  }

  public LegacyChannel save() {
    Preconditions.checkNotNull(strings[constants[19]], name);
    Preconditions.checkArgument(strings[constants[20]], name.isEmpty());
    FileStorage fs = new FileStorage(strings[constants[21]] + name.toLowerCase() + strings[constants[22]]);
    if (!fs.exists()) {
      fs.save();
    }

    fs.set(strings[constants[23]], name);
    fs.set(strings[constants[24]], command == null ? strings[constants[25]] : command);
    String formatValue;
    if (format == null) {
      formatValue = strings[constants[27]];
      if (-StringShiftDecoder2.expand("", (byte) 29, 69).length() >= 0) {
        return null;
      }
    } else {
      formatValue = format;
    }
    fs.set(strings[constants[26]], formatValue);
    String permissionValue;
    if (permission == null) {
      permissionValue = strings[constants[29]] + name.toLowerCase();
      if (StringShiftDecoder2.unfold("", (byte) 29, 70).length() >= TextDecoder.expand("", (byte) 29, 69).length()) {
        return null;
      }
    } else {
      permissionValue = permission;
    }
    fs.set(strings[constants[28]], permissionValue);
    fs.set(strings[constants[30]], distance);
    fs.set(strings[constants[31]], minBalance);
    fs.set(strings[constants[32]], costMessage);
    fs.set(strings[constants[33]], delayMessage);
    fs.set(strings[constants[34]], showCostMessage);
    fs.set(strings[constants[35]], bungeecord);
    String[] serversValue;
    if (bungeecordServers == null) {
      serversValue = EMPTY_SERVERS;
      if (LegacyStringDecoder.decode("", (byte) 29, 65).length() != StringDecoder7.unpack("", (byte) 29, 68).length()) {
        return null;
      }
    } else {
      serversValue = bungeecordServers;
    }
    fs.set(strings[constants[36]], serversValue);
    fs.set(strings[constants[37]], mentionable);
    fs.set(strings[constants[38]], destaque);
    fs.set(strings[constants[39]], loggable);
    fs.save();
    return this;
  }

  public void delete() {
    Preconditions.checkNotNull(strings[constants[40]], name);
    Preconditions.checkArgument(strings[constants[41]], name.isEmpty());
    FileStorage fs = new FileStorage(strings[constants[42]] + name.toLowerCase() + strings[constants[43]]);
    fs.delete();
  }

  public void handleVirtualMessage(LegacyChat lp, @Nullable String sender, @Nonnull String message, boolean bypass) {
    Preconditions.checkNotNull(strings[constants[49]], lp);
    Preconditions.checkNotNull(strings[constants[50]], lp);
    Preconditions.checkNotNull(strings[constants[51]], message);
    Preconditions.checkNotNull(strings[constants[52]], name);
    Preconditions.checkArgument(strings[constants[53]], name.isEmpty());
    if (lp.getServer().getOnlinePlayers().isEmpty()) {
      return;
    }

    Runnable runnable = () -> new LegacyVirtualMessageEvent(sender, message, this, bypass).notify(lp);
    if (lp.getServer().isPrimaryThread()) {
      lp.runTask(constants[1] != 0, runnable);
    } else {
      runnable.run();
    }
  }

  public void handleMessage(LegacyChat lp, @Nonnull Player player, @Nonnull String message, boolean bypass) {
    Preconditions.checkNotNull(strings[constants[44]], lp);
    Preconditions.checkNotNull(strings[constants[45]], player);
    Preconditions.checkNotNull(strings[constants[46]], message);
    Preconditions.checkNotNull(strings[constants[47]], name);
    Preconditions.checkArgument(strings[constants[48]], name.isEmpty());
    if (bypass || LegacyPublicMessageEvent.allowed(lp, player, this)) {
      Runnable runnable = () -> new LegacyPublicMessageEvent(player, message, this).notify(lp);
      if (lp.getServer().isPrimaryThread()) {
        lp.runTask(constants[1] != 0, runnable);
      } else {
        runnable.run();
      }
    }
  }

  @Override
  public String toString() {
    return strings[constants[55]] + getName() + strings[constants[56]] + getCommand() + strings[constants[57]]
        + getFormat() + strings[constants[58]] + getPermission() + strings[constants[59]] + getDistance()
        + strings[constants[60]] + getMinBalance() + strings[constants[61]] + getCostMessage()
        + strings[constants[62]] + getDelayMessage() + strings[constants[63]] + isShowCostMessage()
        + strings[constants[64]] + isBungeecord() + strings[constants[65]] + isMentionable()
        + strings[constants[66]] + isDestaque() + strings[constants[67]] + isLoggable() + strings[constants[68]]
        + Arrays.deepToString(getBungeecordServers()) + strings[constants[69]];
  }

  // The encrypted table parts are carried in the source file attribute of this class.
  public static void initSourceParts() {
    String sourceFile = new Exception().getStackTrace()[constants[0]].getFileName();
    sourceParts = sourceFile.substring(sourceFile.indexOf(ByteStringDecoder.unmask("", (byte) 123, 67)) + constants[1],
            sourceFile.lastIndexOf(StringDecoderA.unmask("", (byte) 123, 67)))
        .split(LegacyStringDecoder.unpack("", (byte) 123, 68));
  }

  public static void initConstants() {
    constants = new int[81];
    constants[0] = 0;
    constants[1] = AltLowShiftDecoder.unscramble("", (byte) 79, 71).length();
    constants[2] = StringDecoderA.unpack("", (byte) 79, 68).length();
    constants[3] = StringDecoder11.decode("", (byte) 79, 65).length();
    constants[4] = 4;
    constants[5] = 5;
    constants[6] = 6;
    constants[7] = 7;
    constants[8] = 8;
    constants[9] = 9;
    constants[10] = 10;
    constants[11] = 11;
    constants[12] = 12;
    constants[13] = 13;
    constants[14] = 14;
    constants[15] = 15;
    constants[16] = 16;
    constants[17] = 17;
    constants[18] = 18;
    constants[19] = 19;
    constants[20] = 20;
    constants[21] = 21;
    constants[22] = 22;
    constants[23] = 23;
    constants[24] = 24;
    constants[25] = 25;
    constants[26] = 26;
    constants[27] = 27;
    constants[28] = 28;
    constants[29] = 29;
    constants[30] = 30;
    constants[31] = 31;
    constants[32] = 32;
    constants[33] = 33;
    constants[34] = 34;
    constants[35] = 35;
    constants[36] = 36;
    constants[37] = 37;
    constants[38] = 38;
    constants[39] = 39;
    constants[40] = 40;
    constants[41] = 41;
    constants[42] = 42;
    constants[43] = 43;
    constants[44] = 44;
    constants[45] = 45;
    constants[46] = 46;
    constants[47] = 47;
    constants[48] = 48;
    constants[49] = 49;
    constants[50] = 50;
    constants[51] = 51;
    constants[52] = 52;
    constants[53] = 53;
    constants[54] = 54;
    constants[55] = 55;
    constants[56] = 56;
    constants[57] = 57;
    constants[58] = 58;
    constants[59] = 59;
    constants[60] = 60;
    constants[61] = 61;
    constants[62] = 62;
    constants[63] = 63;
    constants[64] = 64;
    constants[65] = 65;
    constants[66] = 66;
    constants[67] = 67;
    constants[68] = 68;
    constants[69] = 69;
    constants[70] = 70;
    constants[71] = 105;
    constants[72] = 119;
    constants[73] = 102;
    constants[74] = 115;
    constants[75] = 104;
    constants[76] = 77;
    constants[77] = 108;
    constants[78] = 111;
    constants[79] = -StringDecoderE.expand("", (byte) 79, 69).length();
    constants[80] = 83;
  }

  public static void initStrings() {
    strings = new String[constants[70]];
    strings[constants[0]] = decryptString(sourceParts[constants[0]], sourceParts[constants[1]], 9024243198238992448L);
    strings[constants[1]] = decryptString(sourceParts[constants[2]], sourceParts[constants[3]], 8496101860511625771L);
    strings[constants[2]] = decryptString(sourceParts[constants[4]], sourceParts[constants[5]], 2772303256419280554L);
    strings[constants[3]] = decryptString(sourceParts[constants[6]], sourceParts[constants[7]], -3749098800900370413L);
    strings[constants[4]] = decryptWithCaller(sourceParts[constants[8]], sourceParts[constants[9]], 1008421510842834960L);
    strings[constants[5]] = decryptWithCaller(sourceParts[constants[10]], sourceParts[constants[11]], -3490186351267222727L);
    strings[constants[6]] = decryptWithCaller(sourceParts[constants[12]], sourceParts[constants[13]], 7157083463755467029L);
    strings[constants[7]] = decryptWithCaller(sourceParts[constants[14]], sourceParts[constants[15]], 6676736904851095962L);
    strings[constants[8]] = decryptString(sourceParts[constants[16]], sourceParts[constants[17]], -6817941130295049023L);
    strings[constants[9]] = decryptWithCaller(sourceParts[constants[18]], sourceParts[constants[19]], 5019561398100364449L);
    strings[constants[10]] = decryptString(sourceParts[constants[20]], sourceParts[constants[21]], 2735559639486045575L);
    strings[constants[11]] = decryptString(sourceParts[constants[22]], sourceParts[constants[23]], 584847403070520450L);
    strings[constants[12]] = decryptWithCaller(StringDecoder11.expand("", (byte) 33, 69),
        LegacyStringDecoder3.unscramble("", (byte) 33, 71), -7553611989856194470L);
    strings[constants[13]] = decryptString(StringDecoder13.unpack("", (byte) 33, 68),
        TextDecoder.unfold("", (byte) 33, 70), 4069540081701634549L);
    strings[constants[14]] = decryptWithCaller(StringDecoderE.unfold("", (byte) 33, 70),
        StringDecoder18.unfold("", (byte) 33, 70), 7490535751676184714L);
    strings[constants[15]] = decryptWithCaller(StringShiftDecoder2.unfold("", (byte) 33, 70),
        AltLowShiftDecoder.unscramble("", (byte) 33, 71), 1529345679044455223L);
    strings[constants[16]] = decryptString(OldStringDecoder.decode("", (byte) 33, 65),
        OldStringDecoder.decode("", (byte) 33, 65), 5275584285146019035L);
    strings[constants[17]] = decryptString(OldStringDecoder.unmask("", (byte) 33, 67),
        AltStringDecoder.unmask("", (byte) 33, 67), 3507311997457690686L);
    strings[constants[18]] = decryptString(StringDecoder5.unfold("", (byte) 33, 70),
        StringShiftDecoder.expand("", (byte) 33, 69), 2619020320006296039L);
    strings[constants[19]] = decryptString(LegacyChatStringDecoder.unscramble("", (byte) 33, 71),
        LegacyChatStringDecoder.decode("", (byte) 33, 65), -3398735300684690884L);
    strings[constants[20]] = decryptWithCaller(StringDecoder17.unscramble("", (byte) 33, 71),
        TextDecoder.expand("", (byte) 33, 69), 4130387575860202293L);
    strings[constants[21]] = decryptWithCaller(StringDecoder14.decode("", (byte) 33, 65),
        StringDecoder17.unpack("", (byte) 33, 68), -3793242177187900158L);
    strings[constants[22]] = decryptWithCaller(StringDecoder18.unfold("", (byte) 33, 70),
        StringCipher9.unmask("", (byte) 33, 67), 8375440735516829852L);
    strings[constants[23]] = decryptString(StringDecoderE.unfold("", (byte) 33, 70),
        StringDecoderA.unscramble("", (byte) 33, 71), -8860947456193289306L);
    strings[constants[24]] = decryptString(StringCipher9.unpack("", (byte) 33, 68),
        StringDecoderA.unmask("", (byte) 33, 67), -2814366633109858478L);
    strings[constants[25]] = decryptWithCaller(StringDecoder15.unmask("", (byte) 33, 67),
        AltStringDecoder.expand("", (byte) 33, 69), 4941123933916724335L);
    strings[constants[26]] = decryptWithCaller(LegacyStringDecoder6.unmask("", (byte) 33, 67),
        StringDecoderE.unpack("", (byte) 33, 68), -8950922306176718248L);
    strings[constants[27]] = decryptString(StringDecoder15.unscramble("", (byte) 33, 71),
        LegacyChatStringDecoder.unscramble("", (byte) 33, 71), -434058283025805294L);
    strings[constants[28]] = decryptWithCaller(StringDecoderB.unscramble("", (byte) 33, 71),
        StringCipher9.unpack("", (byte) 33, 68), -7178764307256386912L);
    strings[constants[29]] = decryptString(LegacyStringDecoder6.unscramble("", (byte) 33, 71),
        StringDecoder14.decode("", (byte) 33, 65), 6751660119936224907L);
    strings[constants[30]] = decryptWithCaller(LegacyStringDecoder.unpack("", (byte) 33, 68),
        StringShiftDecoder.decode("", (byte) 33, 65), -6497332483956764789L);
    strings[constants[31]] = decryptWithCaller(StringDecoder7.unscramble("", (byte) 33, 71),
        StringCipher9.unpack("", (byte) 33, 68), 9182350153667345798L);
    strings[constants[32]] = decryptString(StringDecoder13.unmask("", (byte) 33, 67),
        ByteCountProbe.unscramble("", (byte) 33, 71), -474684598843720958L);
    strings[constants[33]] = decryptString(ByteStringDecoder.unscramble("", (byte) 33, 71),
        ByteStringDecoder.decode("", (byte) 33, 65), -8127135237244222307L);
    strings[constants[34]] = decryptString(AltLowShiftDecoder.expand("", (byte) 33, 69),
        PackedStringDecoder.decode("", (byte) 33, 65), 2077931585638991591L);
    strings[constants[35]] = decryptWithCaller(StringDecoder20.expand("", (byte) 33, 69),
        LegacyChatStringDecoder.expand("", (byte) 33, 69), 8163037405181909446L);
    strings[constants[36]] = decryptWithCaller(StringDecoder82.unpack("", (byte) 33, 68),
        LegacyStringDecoder3.unmask("", (byte) 33, 67), 6887661813564424238L);
    strings[constants[37]] = decryptWithCaller(StringDecoder7.unscramble("", (byte) 33, 71),
        StringDecoder17.unpack("", (byte) 33, 68), 9179574564195833224L);
    strings[constants[38]] = decryptString(StringDecoder82.unfold("", (byte) 33, 70),
        StringDecoderE.decode("", (byte) 33, 65), -3849914410097591036L);
    strings[constants[39]] = decryptWithCaller(CharStringDecoder.unpack("", (byte) 33, 68),
        LegacyChatStringDecoder.unscramble("", (byte) 33, 71), -754036395275040849L);
    strings[constants[40]] = decryptWithCaller(StringDecoder7.unscramble("", (byte) 33, 71),
        StringDecoderA.unpack("", (byte) 33, 68), -8197918274281640910L);
    strings[constants[41]] = decryptWithCaller(AltStringDecoder.unscramble("", (byte) 33, 71),
        StringDecoder20.unfold("", (byte) 33, 70), -7660339246241169187L);
    strings[constants[42]] = decryptWithCaller(StringDecoder5.unpack("", (byte) 33, 68),
        StringDecoder7.decode("", (byte) 33, 65), 3486133870437015629L);
    strings[constants[43]] = decryptString(LegacyStringDecoder6.unfold("", (byte) 33, 70),
        StringDecoder12.unmask("", (byte) 33, 67), -2727970021714054548L);
    strings[constants[44]] = decryptString(StringShiftDecoder.decode("", (byte) 33, 65),
        StringDecoder5.unfold("", (byte) 33, 70), 4061604665332727935L);
    strings[constants[45]] = decryptString(StringShiftDecoder2.decode("", (byte) 33, 65),
        StringDecoder14.unscramble("", (byte) 33, 71), -392358398909515261L);
    strings[constants[46]] = decryptWithCaller(StringDecoder5.expand("", (byte) 33, 69),
        LegacyStringDecoder.unmask("", (byte) 33, 67), -5794884764266437011L);
    strings[constants[47]] = decryptWithCaller(LegacyStringDecoder3.unpack("", (byte) 33, 68),
        LegacyStringDecoder6.decode("", (byte) 33, 65), 6322482460052177133L);
    strings[constants[48]] = decryptString(AltStringDecoder.decode("", (byte) 33, 65),
        ByteStringDecoder.unpack("", (byte) 33, 68), 3539938815384271981L);
    strings[constants[49]] = decryptWithCaller(StringShiftDecoder.decode("", (byte) 33, 65),
        AltStringDecoder.decode("", (byte) 33, 65), 7822087796593498488L);
    strings[constants[50]] = decryptWithCaller(StringDecoderE.unfold("", (byte) 33, 70),
        StringDecoder15.unscramble("", (byte) 33, 71), -3347027707355359087L);
    strings[constants[51]] = decryptString(StringDecoder16.expand("", (byte) 33, 69),
        StringDecoder13.unscramble("", (byte) 33, 71), 8368644183358018770L);
    strings[constants[52]] = decryptWithCaller(StringDecoder12.decode("", (byte) 33, 65),
        OldStringDecoder.unmask("", (byte) 33, 67), 8760115845809747146L);
    strings[constants[53]] = decryptString(StringDecoder82.unfold("", (byte) 33, 70),
        StringDecoder13.expand("", (byte) 33, 69), -23945321137037684L);
    strings[constants[54]] = decryptWithCaller(StringDecoder20.unscramble("", (byte) 33, 71),
        AltStringDecoder.unpack("", (byte) 33, 68), 433841905399765072L);
    strings[constants[55]] = decryptWithCaller(StringDecoder17.decode("", (byte) 33, 65),
        CharStringDecoder.unmask("", (byte) 33, 67), -1022705005440499098L);
    strings[constants[56]] = decryptString(StringDecoder13.unmask("", (byte) 33, 67),
        StringDecoderE.unscramble("", (byte) 33, 71), 6891222233419929813L);
    strings[constants[57]] = decryptString(StringDecoder20.decode("", (byte) 33, 65),
        StringDecoder20.unmask("", (byte) 33, 67), -2161001649723286776L);
    strings[constants[58]] = decryptString(AltStringDecoder.unpack("", (byte) 33, 68),
        CharStringDecoder.decode("", (byte) 33, 65), 3620450290878563329L);
    strings[constants[59]] = decryptWithCaller(LegacyStringDecoder.unmask("", (byte) 33, 67),
        StringDecoder15.decode("", (byte) 33, 65), -5308332233026987113L);
    strings[constants[60]] = decryptWithCaller(StringDecoderE.unmask("", (byte) 33, 67),
        StringDecoderE.expand("", (byte) 33, 69), 4415948257519157223L);
    strings[constants[61]] = decryptWithCaller(StringCipher9.unscramble("", (byte) 33, 71),
        LegacyChatStringDecoder.unscramble("", (byte) 33, 71), -8601835866481571780L);
    strings[constants[62]] = decryptString(CharStringDecoder.decode("", (byte) 33, 65),
        StringDecoderA.unmask("", (byte) 33, 67), -2534917160070629548L);
    strings[constants[63]] = decryptString(LegacyStringDecoder.unscramble("", (byte) 33, 71),
        StringDecoder82.unpack("", (byte) 33, 68), 5782317255038389064L);
    strings[constants[64]] = decryptString(AltLowShiftDecoder.unmask("", (byte) 33, 67),
        StringDecoderB.unscramble("", (byte) 33, 71), 2144053772594490874L);
    strings[constants[65]] = decryptWithCaller(CharStringDecoder.expand("", (byte) 33, 69),
        StringShiftDecoder2.decode("", (byte) 33, 65), -7530618289406678898L);
    strings[constants[66]] = decryptWithCaller(LegacyChatStringDecoder.unpack("", (byte) 33, 68),
        ByteCountProbe.expand("", (byte) 33, 69), 4111966056626249338L);
    strings[constants[67]] = decryptString(StringDecoderA.unscramble("", (byte) 33, 71),
        StringDecoder82.expand("", (byte) 33, 69), -8612052985819565839L);
    strings[constants[68]] = decryptWithCaller(ByteCountProbe.unpack("", (byte) 33, 68),
        StringDecoder12.unmask("", (byte) 33, 67), -422145022178410734L);
    strings[constants[69]] = decryptString(StringDecoder14.expand("", (byte) 33, 69),
        StringDecoder14.unscramble("", (byte) 33, 71), -8007451447355417454L);
    sourceParts = null;
  }

  // Entry text is Base64 framed by a prefix whose length is given by a one- or two-digit suffix;
  // the key is a digest of the seed followed by the salt.
  public static String decryptString(String encoded, String salt, long seed) {
    try {
      byte[] cipherName = new byte[constants[8]];
      Charset charset = StandardCharsets.UTF_8;
      cipherName[constants[5]] = (byte) constants[71];
      cipherName[constants[3]] = (byte) constants[72];
      byte[] digestName = new byte[constants[3]];
      cipherName[constants[4]] = (byte) constants[73];
      digestName[constants[1]] = (byte) constants[68];
      digestName[constants[2]] = (byte) constants[53];
      cipherName[constants[6]] = (byte) constants[74];
      cipherName[constants[7]] = (byte) constants[75];
      digestName[constants[0]] = (byte) constants[76];
      String digestAlgorithm = new String(digestName, charset);
      cipherName[constants[1]] = (byte) constants[77];
      cipherName[constants[0]] = (byte) constants[66];
      cipherName[constants[2]] = (byte) constants[78];
      String cipherAlgorithm = new String(cipherName, charset);
      SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance(digestAlgorithm)
          .digest((seed + salt).getBytes(charset)), cipherAlgorithm);
      Cipher cipher = Cipher.getInstance(cipherAlgorithm);
      cipher.init(constants[2], keySpec);

      String work = encoded;
      int encodedLength = encoded.length();
      char[] digits = new char[constants[2]];
      digits[constants[0]] = (char) constants[50];
      digits[constants[1]] = (char) constants[57];
      String digitText = new String(digits);
      int offset = constants[55];
      // The first character marks whether the length suffix has two digits
      boolean twoDigitMarker = work.charAt(encodedLength + encodedLength * constants[79])
          == (char) (constants[60] / (Integer.parseInt(digitText) + constants[1]) * constants[10] + constants[9]) + offset;
      int flag = twoDigitMarker ? constants[1] : constants[0];
      int twoDigits = constants[2];
      int oneDigit = twoDigits - constants[1];
      int suffixLength;
      if (flag != 0) {
        suffixLength = twoDigits;
        if (StringDecoder16.expand("", (byte) 17, 69).length() == 0) {
          return null;
        }
      } else {
        suffixLength = oneDigit;
      }

      int prefixLength = Integer.parseInt(work.substring(work.length() - suffixLength));
      work = work.substring(prefixLength);
      byte[] payload = work.substring(constants[1], work.length() - suffixLength).getBytes(charset);
      return new String(cipher.doFinal(Base64.getDecoder().decode(payload)), charset);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  // Characters are first unmasked with a seed mixed with the calling class name, then the Base64
  // result is deciphered with a key digested from the original seed and the salt.
  public static String decryptWithCaller(String encoded, String salt, long seed) {
    try {
      StackTraceElement caller = Thread.currentThread().getStackTrace()[constants[2]];
      caller.getLineNumber();
      String className = caller.getClassName();
      long keySeed = seed;
      int lengthMod = encoded.length() % constants[5];
      String classPart;
      if (className != null) {
        classPart = className;
        if (LegacyStringDecoder.expand("", (byte) 35, 69).length() > 4) {
          return null;
        }
      } else {
        classPart = "";
      }
      seed ^= lengthMod + classPart.hashCode();

      char[] decoded = new char[encoded.length()];
      int i = constants[79];
      for (char character : encoded.toCharArray()) {
        decoded[++i] = (char) (int) (character ^ i ^ seed);
      }

      Charset charset = StandardCharsets.UTF_8;
      byte[] digestName = new byte[constants[3]];
      digestName[constants[1]] = (byte) constants[68];
      digestName[constants[2]] = (byte) constants[53];
      String decodedText = new String(decoded);
      digestName[constants[0]] = (byte) constants[76];
      String digestAlgorithm = new String(digestName, charset);
      byte[] cipherName = new byte[constants[3]];
      cipherName[constants[2]] = (byte) constants[80];
      cipherName[constants[0]] = (byte) constants[68];
      cipherName[constants[1]] = (byte) constants[69];
      String cipherAlgorithm = new String(cipherName, charset);
      SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance(digestAlgorithm)
          .digest((keySeed + salt).getBytes(charset)), constants[8]), cipherAlgorithm);
      Cipher cipher = Cipher.getInstance(cipherAlgorithm);
      cipher.init(constants[2], keySpec);
      return new String(cipher.doFinal(Base64.getDecoder().decode(decodedText.getBytes(charset))), charset);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }
}

/*
 * Keeps one chat state record per remote connection in a shared concurrent map, links it to the
 * stored chat user, and answers mention, block and cooldown questions for it. register() creates
 * or reuses a record and swaps its atomic state to 1, throwing when the old value was -2, -1 or
 * already 1. touch() sets -1, and the periodic sweep started by start() marks every record not at
 * 1 with -2, then drops those still at -2 on the following run. Message texts sit Base64-encoded
 * in a table filled by the static initializer, are decrypted on first use by a() and cached, and
 * are reached through lazily linked call sites whose bootstrap is c(). The static initializer's
 * steps depend on their order: the tables are sized before initStrings() fills them, and the map
 * is created last.
 */
package com.prisarel.chat;

import com.prisarel.chat.channel.Channel;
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
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Instances come only from register(), the sole caller of the private constructor, so each live
 * record is the value stored for its connection in instances.
 */
public class UserChatState {

  private static int sweepRestoreState;
  private static int tailIndex;
  private static int sweepKeepResult;
  private static int activeMessageMask;
  private static long stringSeed;
  private static int lockedStateValue;
  private static int mentionDeniedFlag;
  private static long missingSuffixKey;
  private static final int STATE_ACTIVE;
  private static final int STATE_IDLE;
  private static long missingPrefixKey;
  private static int initialState;
  private static int encryptedCount;
  private static int sweepMarkState;
  /**
   * The stored chat user this record wraps; cooldown, block, session and flag checks all read it
   * directly.
   */
  private final ChatUser data;
  private static int missingSuffixIndex;
  private static int closedMessageIndex;
  private static int permissionIndex;
  private static long prioritySeparatorKey;
  /**
   * Shared registry keyed by connection: register() fills it, find(), touch() and require() read
   * it, and the sweep in start() removes from it.
   */
  private static final Map<RemoteConnection, UserChatState> instances;
  private static long closedMessageKey;
  private static long headKey;
  private static long lockedMessageMask;
  private static int sweepDefaultResult;
  /**
   * Plain-text cache by index, filled lazily by a(); a null slot means that index has not been
   * decrypted yet.
   */
  private static String[] decryptedStrings;
  private static int sweepKeepState;
  private static long sweepPeriod;
  private static long permissionMask;
  private static long tailKey;
  private static int registeredState;
  private static long activeMessageKey;
  /**
   * Lifecycle value shared with the sweep and register(): 0 at creation, 1 after a successful
   * register(), -1 after touch(), -2 once a sweep has marked it. Changes go through getAndSet so
   * each step sees the value it replaced.
   */
  private final AtomicInteger state = new AtomicInteger(UserChatState.initialState);
  private static long missingSuffixMask;
  private static final int STATE_LOCKED;
  private static int sweepRemoveResult;
  private static int missingPrefixIndex;
  private static long permissionKey;
  private static final int STATE_CLOSED;
  private static double millisPerUnit;
  private static int sweepRestoreResult;
  private static double millisScale;
  /**
   * Null until setPriority() is called; toString() then prints it as null.
   */
  private Integer priority;
  private static int touchedState;
  private static int headIndex;
  private static long tailMask;
  private static int closedStateValue;
  private static int cooldownRejectedFlag;
  private static long dataSeparatorKey;
  private static int prioritySeparatorIndex;
  private static int cooldownAcceptedFlag;
  private static long lockedMessageKey;
  private static int dataSeparatorIndex;
  /**
   * Reversing MIN_VALUE moves the top bit to bit 0, giving 1, so isMentionable() reads true from
   * its low bit.
   */
  private static int mentionAllowedFlag = Integer.reverse(Integer.MIN_VALUE);
  private static int sweepInBackground;
  private static int activeStateValue;
  private static long missingPrefixMask;
  private static int decryptedCount;
  private static int idleStateValue;
  private static int activeMessageIndex;
  private static int lockedMessageIndex;
  private static long headMask;
  /**
   * Base64 ciphertexts, one per message index 0 to 9, written by initStrings() and read by a().
   */
  private static String[] encryptedStrings;

  static {
      // Each shift pair here evaluates to a plain int. For example, 0 shifted either way stays 0,
      // so the denied flag's low bit reads false.
      mentionDeniedFlag = 0 >>> 95 | 0 << -95;
      // The reversed bit pattern is the double 1000.0, which getCooldownLeft() uses to turn a
      // millisecond gap into seconds; millisScale gets the same value for tryCooldown().
      millisPerUnit = Double.longBitsToDouble(Long.reverse(192770L));
      millisScale = Double.longBitsToDouble(Long.reverse(192770L));
      // 16384 is 2^14. Java masks int shift counts to five bits, so the right shift by 78 acts as
      // 14 and yields 1, while the left shift overflows to 0; the accepted flag is therefore 1.
      cooldownAcceptedFlag = (16384 >>> 78 | 16384 << -78) & ~0;
      cooldownRejectedFlag = (0 >>> 219 | 0 << ~219 + 1) & ~0;
      // Reversing MIN_VALUE gives 1, the value register() stores and the sweep keeps.
      registeredState = Integer.reverse(Integer.MIN_VALUE);
      // The message indices work out as 0 active, 1 locked, 2 closed, 3 permission, 4 and 5 for
      // the missing-record message, and 6 to 9 for toString(). Each must stay below the table size
      // of 10.
      activeMessageIndex = Integer.reverse(0);
      // -1 shifted and combined this way stays -1, so the mask leaves activeMessageIndex (0)
      // unchanged in register().
      activeMessageMask = -1 >>> 6 | -1 << ~6 + 1;
      activeMessageKey = Long.reverse(8743443638265632116L);
      lockedMessageIndex = (1048576 >>> 180 | 1048576 << -180) & ~0;
      lockedMessageKey = Long.reverse(-7109227050078513804L);
      lockedMessageMask = Long.reverse(-2017612633061982208L);
      closedMessageIndex = Integer.reverse(1073741824);
      closedMessageKey = Long.reverse(8743443638265632116L);
      permissionIndex = (12288 >>> 12 | 12288 << ~12 + 1) & ~0;
      permissionKey = Long.reverse(-7109227050078513804L);
      permissionMask = Long.reverse(-2017612633061982208L);
      missingPrefixIndex = Integer.reverse(536870912);
      missingPrefixKey = Long.reverse(-7109227050078513804L);
      missingPrefixMask = Long.reverse(-2017612633061982208L);
      missingSuffixIndex = Integer.reverse(-1610612736);
      missingSuffixKey = Long.reverse(-7109227050078513804L);
      missingSuffixMask = Long.reverse(-2017612633061982208L);
      // -1 combined from both shifts is still -1, so touch() writes the same value as
      // STATE_LOCKED, which register() then rejects with an exception.
      touchedState = -1 >>> 60 | -1 << -60;
      // Evaluates to 1, which start() passes as true to the scheduler. sweepPeriod reverses -2^60
      // to 15, the period handed over with TimeUnit.SECONDS.
      sweepInBackground = Integer.reverse(Integer.MIN_VALUE);
      sweepPeriod = Long.reverse(-1152921504606846976L);
      // Zero, the value every new record's state starts from; it is set before any instance can
      // exist.
      initialState = 0 >>> 244 | 0 << ~244 + 1;
      headIndex = Integer.reverse(1610612736);
      headKey = Long.reverse(-7109227050078513804L);
      headMask = Long.reverse(-2017612633061982208L);
      dataSeparatorIndex = Integer.reverse(-536870912);
      dataSeparatorKey = Long.reverse(8743443638265632116L);
      prioritySeparatorIndex = Integer.reverse(268435456);
      prioritySeparatorKey = Long.reverse(8743443638265632116L);
      tailIndex = Integer.reverse(-1879048192);
      tailKey = Long.reverse(-7109227050078513804L);
      tailMask = Long.reverse(-2017612633061982208L);
      // Sweep constants: keep state 1, mark state -2 (MAX_VALUE shifted left by one) and restore
      // state 1. Only the remove result is 1, so the sweep deletes an entry only when the switch
      // in start() sees an old value of -2.
      sweepKeepState = 2 >>> 1 | 2 << ~1 + 1;
      sweepKeepResult = (0 >>> 65 | 0 << ~65 + 1) & ~0;
      sweepMarkState = Integer.MAX_VALUE >>> 31 | Integer.MAX_VALUE << ~31 + 1;
      sweepRestoreState = (33554432 >>> 153 | 33554432 << -153) & ~0;
      sweepRestoreResult = Integer.reverse(0);
      sweepRemoveResult = Integer.reverse(Integer.MIN_VALUE);
      sweepDefaultResult = (0 >>> 217 | 0 << ~217 + 1) & ~0;
      // Both counts reverse to 10, matching the ten slots initStrings() fills and the indices the
      // call sites pass.
      decryptedCount = Integer.reverse(1342177280);
      encryptedCount = Integer.reverse(1342177280);
      // The two shifts of -262145 combine to -2, so STATE_CLOSED is -2, STATE_ACTIVE 1, STATE_IDLE
      // 0 and STATE_LOCKED -1. These are the same values the switches in register() and start()
      // test as literals.
      closedStateValue = -262145 >>> 50 | -262145 << -50;
      activeStateValue = Integer.reverse(Integer.MIN_VALUE);
      idleStateValue = Integer.reverse(0);
      lockedStateValue = Integer.reverse(-1);
      // The arrays must exist before initStrings() writes into encryptedStrings; moving that call
      // above these lines would hit a null array.
      decryptedStrings = new String[decryptedCount];
      encryptedStrings = new String[encryptedCount];
      // initStrings() rethrows any failure unchanged, so a problem here surfaces as a class
      // initialization failure and the class cannot be used.
      initStrings();
      STATE_CLOSED = closedStateValue;
      STATE_ACTIVE = activeStateValue;
      STATE_IDLE = idleStateValue;
      STATE_LOCKED = lockedStateValue;
      // Created after everything else; find(), touch() and register() all depend on it being
      // non-null.
      instances = new ConcurrentHashMap<>();
  }

  public ChatUser getData() {
    return this.data;
  }

  public Integer getPriority() {
    return this.priority;
  }

  /**
   * Registers every connection the connection manager already holds, then schedules the repeating
   * sweep. A second call would schedule another sweep, and its register() calls would throw for
   * connections already at state 1.
   */
  public static void start(nChat nchat) {
    nchat.getConnectionManager().getConnections().forEach(connection ->
        register(nchat.getDatabase(), nchat.getChannelManager(), connection)
    );
    nchat.getScheduler().schedule(sweepInBackground != 0, cycle -> {
      // The task cancels itself once nchat reports it is not enabled, so disabling ends the sweep
      // too.
      if (!nchat.isEnabled()) {
        cycle.cancel();
        return;
      }
      if (instances.isEmpty()) {
        return;
      }
      // Inactive entries are marked on one sweep and removed on the next one.
      instances.values().removeIf(matcher -> {
        // A record at 1 is left as it is and never removed here.
        if (matcher.state.get() == sweepKeepState) {
          return sweepKeepResult != 0;
        }
        // getAndSet marks the record with -2 and returns the old value in one step. Example:
        // touch() sets -1, the next run marks it -2 and keeps it, and the run after that removes
        // it unless touch() set -1 again in between.
        switch (matcher.state.getAndSet(sweepMarkState)) {
          case -2:
            return sweepRemoveResult != 0;
          // Reached only if another thread stored 1 between the get() above and getAndSet(); the
          // value is put back to 1 and the record is kept.
          case 1:
            matcher.state.set(sweepRestoreState);
            return sweepRestoreResult != 0;
          // Any other old value, such as 0 or -1, is now -2 and is kept until the next run.
          default:
            return sweepDefaultResult != 0;
        }
      });
    }, 0L, sweepPeriod, TimeUnit.SECONDS);
  }

  @Override
  public String toString() {
    // Concatenates four fixed texts (indices 6 to 9) around the state, data and priority. The head
    // and tail keys are XORed with their masks before the lookup, while the two separators pass
    // their keys unchanged.
    return callSite0(headIndex, headKey ^ headMask) + this.getState() + callSite1(dataSeparatorIndex, dataSeparatorKey) + this.getData() + callSite2(prioritySeparatorIndex, prioritySeparatorKey) + this.getPriority() + callSite3(tailIndex, tailKey ^ tailMask);
  }

  public boolean isMentionable(UUID origin, Channel channel) {
    // Private channels check the user's flag, and other channels check its enabled setting.
    boolean hasAuthorization = channel instanceof PrivateChannel ? this.data.isFlagged() : this.data.isEnabled();
    // The conditional operator binds more loosely than &&, so the whole conjunction picks the
    // branch. The user is mentionable only when authorized and when origin has no entry in
    // sessions; the flags' low bits supply true and false.
    return hasAuthorization && !this.data.sessions.containsKey(origin) ? (mentionAllowedFlag & 1) != 0 : (mentionDeniedFlag & 1) != 0;
  }

  public static UserChatState require(RemoteConnection connection) {
    UserChatState state = find(connection);
    // A missing record counts as a caller error here, and the message joins texts 4 and 5 around
    // the connection name. Use find() or findOptional() when absence is expected.
    if (state == null) {
      throw new IllegalStateException(callSite4(missingPrefixIndex, missingPrefixKey ^ missingPrefixMask) + connection.getName() + callSite5(missingSuffixIndex, missingSuffixKey ^ missingSuffixMask));
    }
    return state;
  }

  public double getCooldownLeft(String channel) {
    Long alarm = this.data.cooldowns.get(channel);
    // Example: a stamp 2500 ms in the future returns 2.5. An expired stamp gives a negative gap
    // that is clamped to 0, and no stamp also returns 0.
    return alarm == null ? 0 : Math.max((alarm - System.currentTimeMillis()) / millisPerUnit, 0);
  }

  /**
   * Returns the live AtomicInteger itself, so writes through it bypass the transitions that
   * register() and the sweep rely on.
   */
  public AtomicInteger getState() {
    return this.state;
  }

  public static Optional<UserChatState> findOptional(RemoteConnection connection) {
    // find() returns null for unknown connections; this wraps that as an empty Optional.
    return Optional.ofNullable(find(connection));
  }

  // Decrypts the string at the given index once and caches it.
  private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
          InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
      // The caller's key is XORed with two constants to form 64 bits of key material. This runs on
      // every call but is only used when the slot is still empty.
      long keyBits = key ^ 0x27L ^ 0x70ca67f49ce627b7L;
      // Only the first use of an index pays for cipher setup and decryption; later calls return
      // the cached text.
      if (decryptedStrings[index] == null) {
          Cipher cipher;
          SecretKeyFactory factory;
          try {
              // The cipher and key-factory names are built from byte arrays. A failure to obtain
              // either becomes a RuntimeException with a fixed message, while the key and data
              // exceptions in the throws clause come from the steps after this block.
              cipher = Cipher.getInstance(new String(new byte[]{(byte) (52 + 16), 69, (byte) (39 + 44),
                      (byte) (26 + 21), (byte) (64 + 3), (byte) (34 + 32), (byte) (30 + 37), (byte) (14 + 33),
                      (byte) (72 + 8), (byte) (69 + 6), (byte) (60 + 7), (byte) (11 + 72), (byte) (32 + 21),
                      (byte) (55 + 25), 97, (byte) (84 + 16), (byte) (14 + 86), (byte) (75 + 30), (byte) (42 + 68),
                      (byte) (87 + 16)}, StandardCharsets.UTF_8));
              factory = SecretKeyFactory.getInstance(new String(new byte[]{68, (byte) (16 + 53), 83},
                      StandardCharsets.UTF_8));
          } catch (Exception e) {
              throw new RuntimeException(ChannelStrings.decode("\u013e\u014b\u014a\u010d\u014d\u0149\u0144\u014d\u0158\u0147\u0114\u0149\u014f\u0149\u015d\u0119\u0493\u048c\u04a3\u04ae\u0483\u04ac\u04b3\u04af\u04ac\u04a7\u04b9\u04af\u04a8\u04b1\u048c",
                      (byte) 46, 65));
          }
          // The key is packed big-endian: byte 0 takes bits 63-56, and byte i takes the value
          // shifted left by 8*i and then right by 56, so byte 7 ends up as bits 7-0.
          byte[] keyBytes = new byte[8];
          keyBytes[0] = (byte) (keyBits >>> 56);
          for (int i = 1; i < 8; i++) {
              keyBytes[i] = (byte) (keyBits << i * 8 >>> 56);
          }
          // The IV is eight zero bytes. The result is read as UTF-8 and stored only after doFinal
          // succeeds, so a failure leaves the slot null and the next call retries.
          cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
          decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
      }
      return decryptedStrings[index];
  }

  // Bootstrap for the string call sites: links each of them to the decryptor above.
  private static Object c(MethodHandles.Lookup lookup, String name, MethodType type) {
      // The name argument appears only in the error text. Each call site gets a MutableCallSite
      // whose target is the static method found here, adapted by asType to the requested type;
      // callers always ask for (int, long)String.
      try {
          return new MutableCallSite(lookup.findStatic(UserChatState.class,
                  new String(new byte[]{97}, StandardCharsets.UTF_8),
                  MethodType.fromMethodDescriptorString(DescriptorStrings.decode("\u0143\u0165\u0167\u0147\u016b\u018a\u0182\u0198\u0184\u0153\u0191\u0187\u0195\u018f\u0158\u017d\u019f\u019e\u0196\u019c\u0196\u016b",
                  (byte) 78, 65), UserChatState.class.getClassLoader()))
                  .asType(type));
      } catch (Exception e) {
          // Wraps any lookup or type failure, appending the call-site name and requested type and
          // keeping the original exception as the cause.
          throw new RuntimeException(BootstrapStrings.unscramble("\u056d\u057a\u0579\u053c\u057c\u0578\u0573\u057c\u0587\u0576\u0543\u0578\u057e\u0578\u058c\u0548\u08c2\u08bb\u08d2\u08dd\u08b2\u08db\u08e2\u08de\u08db\u08d6\u08e8\u08de\u08d7\u08e0\u08bb\u0563",
                  (byte) 78, 69) + name
                  + StringDecoderE3.decrypt("\u0155", (byte) 78, 66)
                  + type.toString(), e);
      }
  }

  public boolean isBlocked(Channel channel) {
    // The block list is matched by the channel's name string, so two channels with the same name
    // share one entry.
    return this.data.blocked.contains(channel.getName());
  }

  /**
   * Returns null for an unknown connection without creating a record. For a known one it sets the
   * state to -1, so the next sweep only marks it instead of removing it.
   */
  @Nullable
  public static UserChatState touch(RemoteConnection connection) {
    UserChatState state = instances.get(connection);
    if (state != null) {
      state.state.set(touchedState);
    }
    return state;
  }

  public void setPriority(Integer priority) {
    this.priority = priority;
  }

  public boolean tryCooldown(String channel, double duration) {
    long now = System.currentTimeMillis();
    // Example: a duration of 1.5 gives target = now + 1500. The cast drops any fraction of a
    // millisecond.
    long target = (long) (now + duration * millisScale);
    // The remapping keeps an unexpired stamp and otherwise stores target. compute returns the
    // stored Long, which is unboxed against the primitive target, so the result is true exactly
    // when the stored value equals this call's target.
    return this.data.cooldowns.compute(channel, (k, v) ->
        v == null || v <= now ? target : v
    ) == target ? (cooldownAcceptedFlag & 1) != 0 : (cooldownRejectedFlag & 1) != 0;
  }

  public static UserChatState find(RemoteConnection connection) {
    return instances.get(connection);
  }

  private UserChatState(ChatUser data) {
    this.data = data;
  }

  /**
   * Fills encryptedStrings with ten Base64 texts returned by helper decoders. Any Throwable,
   * checked or not, leaves through rethrow() unchanged.
   */
  private static void initStrings() {
      try {
          stringSeed = 3362814739709127353L;
          long seed = stringSeed ^ 0x70ca67f49ce627b7L;
          Cipher cipher = Cipher.getInstance(new String(new byte[]{(byte) (27 + 41), (byte) (50 + 19),
                  (byte) (40 + 43), (byte) (43 + 4), 67, (byte) (64 + 2), (byte) (58 + 9), (byte) (22 + 25),
                  (byte) (49 + 31), (byte) (8 + 67), (byte) (17 + 50), (byte) (13 + 70), (byte) (9 + 44),
                  (byte) (17 + 63), (byte) (3 + 94), (byte) (44 + 56), (byte) (2 + 98), 105, (byte) (13 + 97),
                  (byte) (17 + 86)}, StandardCharsets.UTF_8));
          SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[]{68, (byte) (20 + 49),
                  (byte) (48 + 35)}, StandardCharsets.UTF_8));
          // Same big-endian key packing as in a(), here taken from stringSeed.
          byte[] keyBytes = new byte[8];
          keyBytes[0] = (byte) (seed >>> 56);
          for (int i = 1; i < 8; i++) {
              keyBytes[i] = (byte) (seed << i * 8 >>> 56);
          }
          cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
          int passes = 1;
          // Only the first pass runs, so only case 0 fills the table.
          for (int pass = 0; pass < passes; pass++) {
              switch (pass) {
                  case 0:
                      // Each slot holds Base64 ciphertext for a(). Slot numbers line up with the
                      // index fields set in the static initializer, so reordering them would swap
                      // messages.
                      encryptedStrings[0] = StringDecoderE2.unmask("\u0440\u0455\u045e\u0453\u0440\u0480\u0448\u0459\u0468\u0469\u048d\u0450\u048d\u0471\u0494\u0454\u046f\u0463\u0457\u0484\u046d\u0495\u047a\u0491\u047e\u047b\u046f\u045b\u0453\u045c\u045b\u0461\u0483\u047b\u046f\u0474\u0487\u049b\u049f\u046c\u0496\u046b\u04a5\u0474",
                              (byte) 29, 67);
                      encryptedStrings[1] = StringDecoderA.unmask("\u0440\u0455\u045e\u0453\u0440\u0480\u0448\u0459\u0468\u0469\u048e\u048d\u0447\u0444\u046b\u0469\u044c\u0464\u048d\u046c\u0451\u0475\u0465\u0459\u047d\u0458\u0473\u0472\u0482\u048d\u0482\u0498\u0490\u04a4\u0476\u0478\u0469\u0483\u0480\u04a7\u0464\u0467\u047f\u0474",
                              (byte) 29, 67);
                      encryptedStrings[2] = StringDecoderE2.unscramble("\u050d\u0522\u052b\u0520\u050d\u054d\u0515\u0526\u0535\u0536\u055b\u055a\u0514\u0511\u0538\u0536\u0519\u0531\u055a\u0539\u051e\u0543\u0522\u051f\u054a\u055d\u056a\u0527\u054c\u0563\u055c\u0531\u0529\u052e\u0573\u056d\u056f\u0577\u0560\u056b\u0565\u0567\u0544\u0541",
                              (byte) 29, 69);
                      encryptedStrings[3] = StringDecoderB3.unscramble("\u050b\u052f\u0524\u0523\u053f\u0542\u0510\u0517\u0546\u0547\u0527\u0530\u054b\u053b\u052b\u0554\u053c\u054e\u0521\u055c\u0564\u0534\u0557\u055c\u0560\u0539\u0549\u0524\u0536\u056f\u052c\u0543",
                              (byte) 29, 69);
                      encryptedStrings[4] = FormatStringDecoderH.restore("\u050d\u0522\u052b\u0520\u050d\u054d\u0515\u0526\u0535\u0536\u055d\u0546\u0546\u0532\u054c\u0556\u053e\u0557\u051d\u054d\u053f\u0547\u053e\u0529\u055d\u0553\u0542\u053a\u055f\u052e\u0541\u052c\u0553\u053e\u0562\u054c\u056e\u0551\u0556\u0567\u056b\u056b\u055c\u0541",
                              (byte) 29, 70);
                      encryptedStrings[5] = StringDecoderA2.unmask("\u045b\u0438\u0447\u0462\u0454\u0472\u048a\u047d\u046b\u0477\u044a\u0454",
                              (byte) 29, 67);
                      encryptedStrings[6] = FormatStringDecoderH.decode("\u0106\u00ff\u011c\u0104\u0136\u0126\u0100\u012a\u0129\u0139\u00f9\u0108\u0130\u0120\u0139\u00fc\u0116\u0133\u0138\u011a\u011a\u00f9\u0133\u013f\u0140\u0133\u0115\u0143\u0142\u0125\u012c\u0150",
                              (byte) 29, 65);
                      encryptedStrings[7] = StringDecoderG.decode("\u0110\u0104\u011d\u0103\u011e\u00f5\u00f5\u00f5\u0105\u00f4\u0116\u00fa\u0119\u011d\u00f2\u010e\u0110\u0100\u013f\u0126\u0112\u011f\u010c\u010d",
                              (byte) 29, 65);
                      encryptedStrings[8] = StringDecoderB3.unmask("\u046e\u0465\u0450\u0483\u047e\u0474\u0475\u047a\u0457\u046d\u0464\u0465\u0449\u045c\u0449\u045e\u0452\u0486\u048d\u0455\u0487\u0488\u0456\u0457\u045b\u0488\u049f\u0479\u0481\u0494\u047c\u0482",
                              (byte) 29, 67);
                      encryptedStrings[9] = StringDecoderG2.reveal("\u045f\u0440\u0460\u0457\u0457\u0441\u0481\u046b\u048c\u0446\u046f\u0454",
                              (byte) 29, 68);
                      break;
                  case 1:
                      encryptedStrings[0] = StringDecoderG.unmask("\u0440\u0455\u045e\u0453\u0440\u0480\u0448\u0459\u0468\u0469\u048d\u0450\u048d\u0471\u0494\u0454\u046f\u0463\u0457\u0484\u046d\u0495\u047a\u0491\u047e\u047b\u046f\u045b\u0453\u045c\u045b\u0461\u0485\u0482\u047c\u0481\u0468\u04a4\u0496\u047d\u04ad\u046b\u04aa\u047e\u048c\u04a0\u0465\u0486\u047d\u04ae\u0495\u04aa\u049a\u0482\u047f\u0480",
                              (byte) 29, 67);
                      encryptedStrings[1] = StringDecoderE2.decode("\u00ed\u0102\u010b\u0100\u00ed\u012d\u00f5\u0106\u0115\u0116\u013b\u013a\u00f4\u00f1\u0118\u0116\u00f9\u0111\u013a\u0119\u00fe\u0122\u0112\u0106\u012a\u0105\u0120\u011f\u012f\u013a\u012f\u0145\u0140\u0124\u0131\u014c\u012d\u0132\u0156\u0122\u0130\u0124\u0152\u0121",
                              (byte) 29, 65);
                      encryptedStrings[2] = StringDecoderB3.decrypt("\u00ed\u0102\u010b\u0100\u00ed\u012d\u00f5\u0106\u0115\u0116\u013b\u013a\u00f4\u00f1\u0118\u0116\u00f9\u0111\u013a\u0119\u00fe\u0123\u0102\u00ff\u012a\u013d\u014a\u0107\u012c\u0143\u013c\u0111\u0151\u0143\u0148\u0142\u0147\u012b\u014b\u0151\u0111\u0149\u0128\u0121",
                              (byte) 29, 66);
                      encryptedStrings[3] = StringDecoderA.unscramble("\u050b\u052f\u0524\u0523\u053f\u0542\u0510\u0517\u0546\u0547\u0527\u0530\u054b\u053b\u052b\u0554\u053c\u054e\u0521\u055c\u0564\u053d\u0548\u0541\u0540\u055a\u053a\u052a\u0539\u055e\u0561\u0569",
                              (byte) 29, 69);
                      encryptedStrings[4] = StringDecoderA.reveal("\u0440\u0455\u045e\u0453\u0440\u0480\u0448\u0459\u0468\u0469\u0490\u0479\u0479\u0465\u047f\u0489\u0471\u048a\u0450\u0480\u0472\u047a\u0471\u045c\u0490\u0486\u0475\u046d\u0492\u0461\u0474\u045f\u0485\u047c\u045e\u0489\u0460\u0496\u0499\u047b\u049b\u046b\u047b\u0474",
                              (byte) 29, 68);
                      encryptedStrings[5] = StringPoolD.reveal("\u047c\u0467\u0450\u0456\u045d\u0457\u0454\u047f\u0457\u044c\u044a\u0454",
                              (byte) 29, 68);
                      encryptedStrings[6] = StringDecoderB3.unscramble("\u0526\u051f\u053c\u0524\u0556\u0546\u0520\u054a\u0549\u0559\u0519\u0528\u0550\u0540\u0559\u051c\u0536\u0553\u0558\u053a\u053a\u0526\u053e\u0553\u055b\u055f\u0529\u052c\u056c\u053d\u0568\u052b",
                              (byte) 29, 69);
                      encryptedStrings[7] = StringDecoderE2.unmask("\u0463\u0457\u0470\u0456\u0471\u0448\u0448\u0448\u0458\u0447\u0467\u0489\u0471\u046f\u046a\u048a\u045d\u048a\u0460\u0474\u0462\u0462\u045f\u0460",
                              (byte) 29, 67);
                      encryptedStrings[8] = BirchStrings.restore("\u053b\u0532\u051d\u0550\u054b\u0541\u0542\u0547\u0524\u053a\u0531\u0532\u0516\u0529\u0516\u052b\u051f\u0553\u055a\u0522\u0554\u0561\u053c\u053f\u0557\u055c\u054b\u0556\u0558\u055f\u053d\u0531",
                              (byte) 29, 70);
                      encryptedStrings[9] = FormatStringDecoderH.decode("\u0103\u00fe\u010d\u00eb\u0115\u0108\u012d\u0122\u0104\u0137\u0108\u0101",
                              (byte) 29, 65);
                      break;
                  case 2:
                      encryptedStrings[0] = BlockSource.unscramble("\u0543\u053b\u0513\u0526\u0554\u0544\u0533\u050f\u0510\u0526\u0514\u0545\u052b\u0515\u052c\u055e\u055c\u052d\u0561\u0558\u0542\u054f\u0544\u055f\u0564\u0540\u0561\u0537\u0544\u053b\u0540\u056c",
                              (byte) 29, 69);
                      break;
                  case 4:
                      encryptedStrings[0] = DescriptorStrings.unmask("\u046f\u043d\u0483\u0471\u0480\u0475\u0463\u046c\u0475\u0482\u045c\u0486\u0466\u045a\u0450\u0481\u0451\u046f\u0489\u0471\u0493\u0498\u045f\u0460",
                              (byte) 29, 67);
                      break;
                  default:
                      break;
              }
          }
      } catch (Throwable thrown) {
          // rethrow() never returns normally; the leading throw only marks this path as ending,
          // and checked exceptions escape even though none are declared.
          throw rethrow(thrown);
      }
  }

  public static void register(ChatDatabase database, ChatService chatService, RemoteConnection connection) {
    // computeIfAbsent runs the database lookup only for a connection without a record, so repeat
    // calls reuse the same instance. The supplier given to findOrCreate builds a ChatUser from
    // chatService.
    UserChatState state = instances.computeIfAbsent(connection, key -> new UserChatState(
        database.findOrCreate(connection.getUniqueId(), () -> new ChatUser(chatService))));
    // The old value is swapped for 1 before it is tested. Old states -2 and -1 are written back
    // before throwing, while an old 1 stays 1 and throws with text 0.
    int previous = state.state.getAndSet(registeredState);
    switch (previous) {
      case -2:
        state.state.set(previous);
        throw new IllegalStateException(callSite6(closedMessageIndex, closedMessageKey));
      case -1:
        state.state.set(previous);
        throw new IllegalStateException(callSite7(lockedMessageIndex, lockedMessageKey ^ lockedMessageMask));
      case 1:
        throw new IllegalStateException(callSite8(activeMessageIndex & activeMessageMask, activeMessageKey));
      default:
        // Only a fresh registration (old value 0 or any unlisted value) reaches this check with
        // text 3. Connections holding that permission get ChatCleaner.clean().
        if (connection.hasPermission(callSite9(permissionIndex, permissionKey ^ permissionMask))) {
          ChatCleaner.clean(connection);
        }
        return;
    }
  }

  /**
   * Type erasure makes the cast to T unchecked, so any Throwable is thrown as it is. The
   * RuntimeException return type only lets callers write throw rethrow(...).
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
  }

  /**
   * Links call site 0 on first use through cell 0, then invokes its target. A link failure is
   * stored in the cell and thrown again on every later call.
   */
  private static String callSite0(int index, long entries) {
      CallSiteLinkage cell = CallSiteLinkage.cells.get(0);
      if (cell == null) {
          try {
              cell = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "㺀", stringIntLongType()), null);
          } catch (LinkageError failure) {
              cell = CallSiteLinkage.keep(0, null, failure);
          }
      }
      try {
          // invokeExact needs the static types to match the handle exactly, hence the (String)
          // cast and the int and long arguments. Throwables from the target pass out unchanged
          // through pass().
          return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, entries);
      } catch (Throwable t) {
          throw CallSiteLinkage.pass(t);
      }
  }

  /**
   * Cell 1 holds the handle to c() shared by all ten call sites. The first stored outcome wins and
   * later callers reuse it, and reflective failures are converted to LinkageErrors before being
   * stored.
   */
  private static MethodHandle bootstrapHandle() {
      CallSiteLinkage cell = CallSiteLinkage.cells.get(1);
      if (cell == null) {
          try {
              cell = CallSiteLinkage.keep(1, MethodHandles.lookup()
                      .findStatic(UserChatState.class, "c", bootstrapType()), null);
          } catch (ReflectiveOperationException failure) {
              cell = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(failure));
          } catch (LinkageError failure) {
              cell = CallSiteLinkage.keep(1, null, failure);
          }
      }
      return (MethodHandle) cell.get();
  }

  /**
   * Must match c()'s signature exactly, (Lookup, String, MethodType) returning Object, or
   * findStatic fails.
   */
  private static MethodType bootstrapType() {
      return MethodType.methodType(Object.class, MethodHandles.Lookup.class, String.class, MethodType.class);
  }

  /**
   * The type every call site must have; site() rejects a bootstrap result whose target differs
   * from it.
   */
  private static MethodType stringIntLongType() {
      return MethodType.methodType(String.class, int.class, long.class);
  }

  /**
   * Same scheme as callSite0, using cell 2.
   */
  private static String callSite1(int index, long entries) {
      CallSiteLinkage cell = CallSiteLinkage.cells.get(2);
      if (cell == null) {
          try {
              cell = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "㺃", stringIntLongType()), null);
          } catch (LinkageError failure) {
              cell = CallSiteLinkage.keep(2, null, failure);
          }
      }
      try {
          return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, entries);
      } catch (Throwable t) {
          throw CallSiteLinkage.pass(t);
      }
  }

  /**
   * Same scheme using cell 3; this site feeds the priority separator in toString().
   */
  private static String callSite2(int index, long entries) {
      CallSiteLinkage cell = CallSiteLinkage.cells.get(3);
      if (cell == null) {
          try {
              cell = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "㺆", stringIntLongType()), null);
          } catch (LinkageError failure) {
              cell = CallSiteLinkage.keep(3, null, failure);
          }
      }
      try {
          return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, entries);
      } catch (Throwable t) {
          throw CallSiteLinkage.pass(t);
      }
  }

  /**
   * Cell 4, used for the closing text of toString().
   */
  private static String callSite3(int index, long entries) {
      CallSiteLinkage cell = CallSiteLinkage.cells.get(4);
      if (cell == null) {
          try {
              cell = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "㺉", stringIntLongType()), null);
          } catch (LinkageError failure) {
              cell = CallSiteLinkage.keep(4, null, failure);
          }
      }
      try {
          return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, entries);
      } catch (Throwable t) {
          throw CallSiteLinkage.pass(t);
      }
  }

  /**
   * Cell 5, used for the first half of the message thrown by require().
   */
  private static String callSite4(int index, long entries) {
      CallSiteLinkage cell = CallSiteLinkage.cells.get(5);
      if (cell == null) {
          try {
              cell = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "㺀", stringIntLongType()), null);
          } catch (LinkageError failure) {
              cell = CallSiteLinkage.keep(5, null, failure);
          }
      }
      try {
          return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, entries);
      } catch (Throwable t) {
          throw CallSiteLinkage.pass(t);
      }
  }

  /**
   * Cell 6, used for the second half of require()'s message.
   */
  private static String callSite5(int index, long entries) {
      CallSiteLinkage cell = CallSiteLinkage.cells.get(6);
      if (cell == null) {
          try {
              cell = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "㺃", stringIntLongType()), null);
          } catch (LinkageError failure) {
              cell = CallSiteLinkage.keep(6, null, failure);
          }
      }
      try {
          return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, entries);
      } catch (Throwable t) {
          throw CallSiteLinkage.pass(t);
      }
  }

  /**
   * Cell 7, used by register() when the old state was -2.
   */
  private static String callSite6(int index, long entries) {
      CallSiteLinkage cell = CallSiteLinkage.cells.get(7);
      if (cell == null) {
          try {
              cell = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "㺆", stringIntLongType()), null);
          } catch (LinkageError failure) {
              cell = CallSiteLinkage.keep(7, null, failure);
          }
      }
      try {
          return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, entries);
      } catch (Throwable t) {
          throw CallSiteLinkage.pass(t);
      }
  }

  /**
   * Cell 8, used by register() when the old state was -1.
   */
  private static String callSite7(int index, long entries) {
      CallSiteLinkage cell = CallSiteLinkage.cells.get(8);
      if (cell == null) {
          try {
              cell = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "㺃", stringIntLongType()), null);
          } catch (LinkageError failure) {
              cell = CallSiteLinkage.keep(8, null, failure);
          }
      }
      try {
          return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, entries);
      } catch (Throwable t) {
          throw CallSiteLinkage.pass(t);
      }
  }

  /**
   * Cell 9, used by register() when the old state was already 1.
   */
  private static String callSite8(int index, long entries) {
      CallSiteLinkage cell = CallSiteLinkage.cells.get(9);
      if (cell == null) {
          try {
              cell = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "㺀", stringIntLongType()), null);
          } catch (LinkageError failure) {
              cell = CallSiteLinkage.keep(9, null, failure);
          }
      }
      try {
          return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, entries);
      } catch (Throwable t) {
          throw CallSiteLinkage.pass(t);
      }
  }

  /**
   * Cell 10, the last slot of cells, used for the permission text tested in register().
   */
  private static String callSite9(int index, long entries) {
      CallSiteLinkage cell = CallSiteLinkage.cells.get(10);
      if (cell == null) {
          try {
              cell = CallSiteLinkage.keep(10, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "㺉", stringIntLongType()), null);
          } catch (LinkageError failure) {
              cell = CallSiteLinkage.keep(10, null, failure);
          }
      }
      try {
          return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, entries);
      } catch (Throwable t) {
          throw CallSiteLinkage.pass(t);
      }
  }

  /**
   * Holds either a linked value or the LinkageError from trying to link it. cells has 11 slots: 0
   * and 2 to 10 for the call sites, and 1 for the bootstrap handle.
   */
  private static final class CallSiteLinkage {

      static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(11);
      final Object value;
      final LinkageError error;

      CallSiteLinkage(Object value, LinkageError error) {
          this.value = value;
          this.error = error;
      }

      static CallSiteLinkage keep(int index, Object value, LinkageError error) {
          // compareAndSet writes only into an empty slot, so when threads race the first outcome
          // wins, and each caller gets back the stored cell rather than its own.
          cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
          return cells.get(index);
      }

      /**
       * A stored error is thrown again on every access, so a failed link keeps failing the same
       * way instead of retrying.
       */
      Object get() {
          if (error != null) {
              throw error;
          }
          return value;
      }

      /**
       * Invokes the bootstrap with (lookup, name, type), then requires a CallSite whose target
       * type equals args[2]. Errors pass through unchanged, and other Throwables are wrapped in
       * BootstrapMethodError.
       */
      static Object site(MethodHandle bootstrap, Object... args) {
          try {
              Object site = bootstrap.invokeWithArguments(args);
              if (!(site instanceof CallSite)) {
                  throw new ClassCastException();
              }
              if (!((CallSite) site).getTarget().type().equals(args[2])) {
                  throw new WrongMethodTypeException();
              }
              return site;
          } catch (Error error) {
              throw error;
          } catch (Throwable t) {
              throw new BootstrapMethodError(t);
          }
      }

      /**
       * Requires a bootstrap taking a Lookup first and at least two parameters, then passes its
       * result through an identity handle of the class in args[2], which checks that it can be
       * cast to that class.
       */
      static Object constant(MethodHandle bootstrap, Object... args) {
          try {
              if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                  throw new BootstrapMethodError();
              }
              return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
          } catch (Error error) {
              throw error;
          } catch (Throwable t) {
              throw new BootstrapMethodError(t);
          }
      }

      /**
       * Prefers a LinkageError already set as the cause. Otherwise it picks the subclass matching
       * the reflective exception, defaulting to IncompatibleClassChangeError, and attaches the
       * underlying cause or the exception itself.
       */
      static LinkageError failure(ReflectiveOperationException failure) {
          if (failure.getCause() instanceof LinkageError) {
              return (LinkageError) failure.getCause();
          }
          LinkageError error = new IncompatibleClassChangeError(failure.getMessage());
          if (failure instanceof IllegalAccessException) {
              error = new IllegalAccessError(failure.getMessage());
          }
          if (failure instanceof NoSuchMethodException) {
              error = new NoSuchMethodError(failure.getMessage());
          }
          if (failure instanceof NoSuchFieldException) {
              error = new NoSuchFieldError(failure.getMessage());
          }
          error.initCause(failure.getCause() == null ? failure : failure.getCause());
          return error;
      }

      /**
       * Same unchecked rethrow as rethrow(), used by every call-site wrapper.
       */
      static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
          throw (T) throwable;
      }
  }

}

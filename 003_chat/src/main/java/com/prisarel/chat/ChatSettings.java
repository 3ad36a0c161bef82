/*
 * Holds one user's chat preferences and converts them to and from a JSON string. The preferences
 * are three channel toggles, a focused public channel, a main and a secondary profile, ignored
 * names, timed mutes and a UUID-keyed profile map. toJson writes each field under its own key.
 * fromJson builds a fresh instance from defaults, tries alternative keys for several fields, and
 * resolves the focused channel by name through the chat's channel manager. Every JSON key and
 * toString label comes from a linkStringN call, which links a CallSite once, keeps it in a slot of
 * the shared CallSiteCache array and invokes its target with an int index and a long key. The
 * static initializer fills the encrypted table that a(int, long) reads, before any of this can
 * run.
 */
package com.prisarel.chat;

import com.prisarel.chat.channel.PublicChannel;
import org.json.JSONArray;
import org.json.JSONObject;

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
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ChatSettings {

    /**
     * Main profile. getProfileId and getProfileName read its uuid and name fields and return null
     * while it is unset.
     */
    @Nullable private ChatProfile profile;
    /**
     * Second profile, null until set or loaded; getSecondaryProfileId reads its uuid the same
     * null-guarded way as the main profile.
     */
    @Nullable private ChatProfile secondaryProfile;
    /**
     * Public and also reachable through a getter and a setter. It starts true, so a fresh
     * instance, and JSON lacking all three global keys, keeps global chat on.
     */
    public boolean globalEnabled = true;
    /**
     * When set, resolveChannel returns it instead of the caller's suggestion. It is persisted by
     * channel name, not as an object, and is looked up again on load.
     */
    @Nullable private PublicChannel focusedChannel;
    /**
     * Starts true. fromJson may overwrite it from either of two keys, and the second key's value
     * is read negated.
     */
    public boolean privateEnabled = true;
    /**
     * Starts true; fromJson overwrites it only if one of the three party keys that readFlag tries
     * is present.
     */
    public boolean partyEnabled = true;
    /**
     * Concurrent set, so threads can add and remove names without a lock. A duplicate name
     * collapses to one entry. getIgnoredNames hands out this live set, not a copy.
     */
    final Set<String> ignoredNames = ConcurrentHashMap.newKeySet();
    /**
     * Maps a name to an expiration time in epoch milliseconds, as toJson compares it with
     * System.currentTimeMillis. Expired entries are never removed here; toJson only skips them
     * when writing.
     */
    final Map<String, Long> timedMutes = new ConcurrentHashMap<>();
    /**
     * Profiles keyed by UUID. fromJson keys each loaded profile by getUuid, so a later entry with
     * the same UUID replaces an earlier one.
     */
    final Map<UUID, ChatProfile> profilesById = new ConcurrentHashMap<>();

    /**
     * Package-private, so code outside com.prisarel.chat obtains an instance only through
     * fromJson. Every field starts at the default declared above.
     */
    ChatSettings() {
    }

    /**
     * Returns null when no main profile is set, otherwise that profile's uuid field.
     */
    @Nullable public UUID getProfileId() {
        return this.profile != null ? this.profile.uuid : null;
    }

    /**
     * Returns null when no secondary profile is set, otherwise its uuid field.
     */
    @Nullable public UUID getSecondaryProfileId() {
        return this.secondaryProfile != null ? this.secondaryProfile.uuid : null;
    }

    /**
     * Returns null without a main profile, otherwise its name field, which may itself be null.
     */
    @Nullable public String getProfileName() {
        return this.profile != null ? this.profile.name : null;
    }

    /**
     * Returns the live concurrent set, so names a caller adds or removes show up in the next
     * toJson and toString.
     */
    public Set<String> getIgnoredNames() {
        return ignoredNames;
    }

    @Nullable public PublicChannel getFocusedChannel() {
        return focusedChannel;
    }

    /**
     * Passing null clears focus, after which resolveChannel falls back to its argument and toJson
     * omits the channel key.
     */
    public void setFocusedChannel(@Nullable PublicChannel focusedChannel) {
        this.focusedChannel = focusedChannel;
    }

    /**
     * Example: with no focused channel, resolveChannel(c) returns c. After setFocusedChannel(f) it
     * returns f for every argument until focus is cleared with null.
     */
    public PublicChannel resolveChannel(PublicChannel suggestedChannel) {
        return focusedChannel != null ? focusedChannel : suggestedChannel;
    }

    public boolean isGlobalEnabled() {
        return globalEnabled;
    }

    public void setGlobalEnabled(boolean globalEnabled) {
        this.globalEnabled = globalEnabled;
    }

    public boolean isPrivateEnabled() {
        return privateEnabled;
    }

    public void setPrivateEnabled(boolean privateEnabled) {
        this.privateEnabled = privateEnabled;
    }

    public boolean isPartyEnabled() {
        return partyEnabled;
    }

    public void setPartyEnabled(boolean partyEnabled) {
        this.partyEnabled = partyEnabled;
    }

    @Nullable
    public ChatProfile getProfile() {
        return profile;
    }

    /**
     * No validation is done. Passing null clears the profile, so getProfileId and getProfileName
     * return null and toJson writes no profile key.
     */
    public void setProfile(@Nullable ChatProfile profile) {
        this.profile = profile;
    }

    /**
     * Returns null while no secondary profile is set, because the field starts null and the setter
     * accepts null.
     */
    public ChatProfile getSecondaryProfile() {
        return secondaryProfile;
    }

    public void setSecondaryProfile(@Nullable ChatProfile secondaryProfile) {
        this.secondaryProfile = secondaryProfile;
    }

    /**
     * Live map, not a copy; entries added here are written by the next toJson.
     */
    public Map<UUID, ChatProfile> getProfilesById() {
        return this.profilesById;
    }

    /**
     * Live map of name to expiration millis. Callers add mutes here, and toJson filters out
     * expired ones only in its output.
     */
    public Map<String, Long> getTimedMutes() {
        return this.timedMutes;
    }

    /**
     * Builds a JSONObject and returns its text form. Booleans are written as they are, the focused
     * channel as its name and each profile as the nested output of its own toJson. Each key is
     * produced by a linkStringN call whose arguments come from the write-side fields further down.
     * fromJson looks keys up from its own separate fields, so changing one side's id or key pair
     * without the other stops that value from being read back.
     */
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        // The key argument is the XOR of a Key and a KeyMask field, computed at this call; neither
        // field alone is the value passed.
        jsonObject.put(linkString10(globalEnabledJsonId, globalEnabledJsonKey ^ globalEnabledJsonKeyMask), globalEnabled);
        // Omitted when nothing is focused, so fromJson leaves focusedChannel null for such output.
        if (focusedChannel != null) {
            jsonObject.put(linkString11(focusedChannelJsonId, focusedChannelJsonKey ^ focusedChannelJsonKeyMask), focusedChannel.getName());
        }
        // Written unconditionally, like globalEnabled and partyEnabled, so the current value
        // always appears in the output.
        jsonObject.put(linkString12(privateEnabledJsonId, privateEnabledJsonKey ^ privateEnabledJsonKeyMask), privateEnabled);
        jsonObject.put(linkString13(partyEnabledJsonId, partyEnabledJsonKey ^ partyEnabledJsonKeyMask), partyEnabled);
        // The id here is ANDed with an IdMask field before the call. An unset profile writes no
        // key at all, so fromJson keeps null for it.
        if (profile != null) {
            jsonObject.put(linkString14(profileJsonId & profileJsonIdMask, profileJsonKey), profile.toJson());
        }
        if (secondaryProfile != null) {
            // The secondary profile nests the same way as the main one, under its own key.
            jsonObject.put(linkString15(secondaryProfileJsonId, secondaryProfileJsonKey ^ secondaryProfileJsonKeyMask), secondaryProfile.toJson());
        }
        JSONArray ignoreJsonArray = new JSONArray();
        // Names are copied in the concurrent set's iteration order, which is not fixed, so array
        // order can differ between calls.
        ignoredNames.forEach(ignoreJsonArray::put);
        jsonObject.put(linkString16(ignoredJsonId, ignoredJsonKey), ignoreJsonArray);
        JSONArray profiles = new JSONArray();
        // Only the map values are written. On load each profile is keyed again by its getUuid, so
        // the UUID must survive ChatProfile.toJson and fromJson.
        profilesById.values().forEach(profile -> profiles.put(profile.toJson()));
        jsonObject.put(linkString17(profilesJsonId, profilesJsonKey), profiles);
        JSONArray timedMutes = new JSONArray();
        // The empty check only skips the clock read. The array itself is always put below, so the
        // key is present even with no mutes.
        if (!this.timedMutes.isEmpty()) {
            // One timestamp for the whole pass, so every entry is judged against the same instant.
            long timeMillis = System.currentTimeMillis();
            this.timedMutes.forEach((id, expiration) -> {
                // Only mutes still in the future are written. With timeMillis 1000, an expiration
                // of 1500 is kept, while 1000 or 900 is dropped. The map is not modified, so
                // skipped entries remain in memory.
                if (expiration != null && expiration > timeMillis) {
                    JSONObject timedMuteObject = new JSONObject();
                    // Each mute becomes a small object holding the name, and on the next line its
                    // expiration as a long.
                    timedMuteObject.put(linkString18(muteNameJsonId & muteNameJsonIdMask, muteNameJsonKey), id);
                    timedMuteObject.put(linkString19(muteExpirationJsonId & muteExpirationJsonIdMask, muteExpirationJsonKey), expiration);
                    timedMutes.put(timedMuteObject);
                }
            });
        }
        // The timed-mutes array goes in last. Key order in the resulting text still follows
        // JSONObject's own ordering, not this call order.
        jsonObject.put(linkString20(timedMutesJsonId, timedMutesJsonKey), timedMutes);
        return jsonObject.toString();
    }

    /**
     * Parses json into a new instance that starts from field defaults, so an absent key leaves its
     * default in place. chat is used only to turn a stored channel name back into a channel
     * object. Malformed text, a wrong value type under a present key, or a failing profile or mute
     * entry throws, and no partially filled instance is returned to the caller.
     */
    public static ChatSettings fromJson(nChat chat, String json) {
        // Throws JSONException if the text is not a JSON object.
        JSONObject jsonObject = new JSONObject(json);
        // The lambdas below capture this instance and write into its concurrent collections as
        // entries are read.
        ChatSettings user = new ChatSettings();
        // readFlag tries three keys in the order passed and takes the first one present. If none
        // is present, globalEnabled stays at its default true.
        user.globalEnabled = readFlag(jsonObject, user.globalEnabled,
                linkString21(globalFirstReadId, globalFirstReadKey ^ globalFirstReadKeyMask),
                linkString22(globalSecondReadId, globalSecondReadKey ^ globalSecondReadKeyMask),
                linkString23(globalThirdReadId, globalThirdReadKey ^ globalThirdReadKeyMask));
        if (jsonObject.has(linkString24(focusedChannelCheckId & focusedChannelCheckIdMask, focusedChannelCheckKey))) {
            // The channel manager returns an Optional, so an unknown name yields null instead of
            // an error. A channel that is found is cast to PublicChannel.
            user.focusedChannel = (PublicChannel) chat.getChannelManager()
                    .getChannelByName(jsonObject.getString(linkString25(focusedChannelReadId, focusedChannelReadKey ^ focusedChannelReadKeyMask))).orElse(null);
        }
        // The first key wins. The second key is consulted only when the first is absent, and its
        // boolean is inverted: a stored true under it gives privateEnabled false.
        if (jsonObject.has(linkString26(privateEnabledCheckId & privateEnabledCheckIdMask, privateEnabledCheckKey))) {
            user.privateEnabled = jsonObject.getBoolean(linkString27(privateEnabledReadId, privateEnabledReadKey ^ privateEnabledReadKeyMask));
        } else if (jsonObject.has(linkString28(privateDisabledCheckId, privateDisabledCheckKey ^ privateDisabledCheckKeyMask))) {
            user.privateEnabled = !jsonObject.getBoolean(linkString29(privateDisabledReadId, privateDisabledReadKey ^ privateDisabledReadKeyMask));
        }
        // Same first-present rule as the global flag, over three other keys; with none present
        // partyEnabled stays true.
        user.partyEnabled = readFlag(jsonObject, user.partyEnabled,
                linkString30(partyFirstReadId, partyFirstReadKey ^ partyFirstReadKeyMask),
                linkString31(partySecondReadId & partySecondReadIdMask, partySecondReadKey),
                linkString32(partyThirdReadId, partyThirdReadKey ^ partyThirdReadKeyMask));
        // When the key is present its value must be a JSON object, otherwise getJSONObject throws.
        // ChatProfile.fromJson builds the profile from it.
        if (jsonObject.has(linkString33(profileCheckId, profileCheckKey ^ profileCheckKeyMask))) {
            user.profile = ChatProfile.fromJson(jsonObject.getJSONObject(linkString34(profileReadId, profileReadKey ^ profileReadKeyMask)));
        }
        // The secondary profile follows the same present-then-read pattern, with ids masked by
        // IdMask fields.
        if (jsonObject.has(linkString35(altProfileCheckId & altProfileCheckIdMask, altProfileCheckKey))) {
            user.secondaryProfile = ChatProfile.fromJson(jsonObject.getJSONObject(linkString36(altProfileReadId & altProfileReadIdMask, altProfileReadKey)));
        }

        // Adds each element as a string. The set drops duplicates, and a non-string element makes
        // getString throw.
        BiConsumer<JSONArray, Integer> readIgnored = (jsonArray, i) -> user.ignoredNames.add(jsonArray.getString(i));
        // Two alternative array keys are passed; forEachEntry reads only the first one present.
        forEachEntry(jsonObject, readIgnored,
                linkString37(ignoredFirstReadId & ignoredFirstReadIdMask, ignoredFirstReadKey),
                linkString38(ignoredSecondReadId, ignoredSecondReadKey ^ ignoredSecondReadKeyMask));

        // consumeResult lets ChatProfile.fromJson throw checked exceptions inside a BiConsumer.
        // Any failure is wrapped in RuntimeException and ends the whole load.
        BiConsumer<JSONArray, Integer> loadProfiles = (jsonArray, i) ->
                consumeResult(
                    () -> ChatProfile.fromJson(jsonArray.getJSONObject(i)),
                    profile -> user.profilesById.put(profile.getUuid(), profile)
        );
        // A single key is given, so profiles load only from that array. When it is absent,
        // profilesById stays empty.
        forEachEntry(jsonObject, loadProfiles, linkString39(profilesReadId & profilesReadIdMask, profilesReadKey));
        // Each element must be an object with a name string and a long expiration. Entries are
        // stored as read, with no check against the current time, so expired mutes load and
        // disappear only from the next toJson output. A repeated name keeps its last expiration.
        BiConsumer<JSONArray, Integer> readTimedMutes = (jsonArray, i) ->
                consumeResult(
                    () -> jsonArray.getJSONObject(i),
                    timedMuteObj -> user.timedMutes.put(
                            timedMuteObj.getString(linkString40(muteNameReadId, muteNameReadKey ^ muteNameReadKeyMask)),
                            timedMuteObj.getLong(linkString41(muteExpirationReadId, muteExpirationReadKey)))
        );
        // Two alternative keys for the mutes array, tried in this order by forEachEntry.
        forEachEntry(jsonObject, readTimedMutes,
                linkString42(timedMutesFirstReadId, timedMutesFirstReadKey ^ timedMutesFirstReadKeyMask),
                linkString43(timedMutesSecondReadId, timedMutesSecondReadKey ^ timedMutesSecondReadKeyMask));
        return user;
    }

    /**
     * Finds the first name in arrayNames that jsonObject has, and hands the processor every index
     * of that array in order. Names after it are never read, even if present. With no name present
     * nothing happens; a non-array value under the found name makes getJSONArray throw.
     */
    private static void forEachEntry(JSONObject jsonObject, BiConsumer<JSONArray, Integer> entryProcessor, String... arrayNames) {
        for (String arrayName : arrayNames) {
            if (jsonObject.has(arrayName)) {
                JSONArray array = jsonObject.getJSONArray(arrayName);
                for (int i = 0; i < array.length(); i++) {
                    entryProcessor.accept(array, i);
                }
                // Stopping here is what gives the first key priority. Without the break, a
                // document holding both keys would process both arrays.
                break;
            }
        }
    }

    /**
     * Example: with keys (x, y, z) and only y and z present, it returns the boolean at y. With
     * none present it returns current unchanged. A present value that getBoolean cannot read as a
     * boolean throws JSONException.
     */
    private static boolean readFlag(JSONObject jsonObject, boolean current, String... keys) {
        for (String key : keys) {
            if (jsonObject.has(key)) {
                return jsonObject.getBoolean(key);
            }
        }
        return current;
    }

    /**
     * Bridges Callable, which may throw checked exceptions, into lambda code that cannot. The try
     * covers both the task and the consumer, so an exception from either is wrapped in
     * RuntimeException with it as the cause.
     */
    private static <T> void consumeResult(Callable<T> task, Consumer<T> consumer) {
        try {
            consumer.accept(task.call());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String toString() {
        // Concatenates ten labels with the current values. Each label comes from its own
        // linkString0 to linkString9 call, so the first print links up to ten call sites. Unset
        // profiles and channel print as null through string concatenation.
        return linkString0(ignoredLabelId, ignoredLabelKey ^ ignoredLabelKeyMask) + getIgnoredNames()
                + linkString1(profilesLabelId, profilesLabelKey ^ profilesLabelKeyMask) + getProfilesById()
                + linkString2(timedMutesLabelId & timedMutesLabelIdMask, timedMutesLabelKey) + getTimedMutes()
                + linkString3(focusedChannelLabelId, focusedChannelLabelKey ^ focusedChannelLabelKeyMask) + getFocusedChannel()
                + linkString4(globalEnabledLabelId, globalEnabledLabelKey) + isGlobalEnabled()
                + linkString5(profileLabelId, profileLabelKey) + getProfile()
                + linkString6(secondaryProfileLabelId, secondaryProfileLabelKey ^ secondaryProfileLabelKeyMask) + getSecondaryProfile()
                + linkString7(privateEnabledLabelId, privateEnabledLabelKey) + isPrivateEnabled()
                + linkString8(partyEnabledLabelId, partyEnabledLabelKey ^ partyEnabledLabelKeyMask) + isPartyEnabled()
                + linkString9(closingLabelId & closingLabelIdMask, closingLabelKey);
    }

    // Decrypts and caches an entry of the string table; looked up by name from the call-site bootstrap.
    private static String a(int stringId, long providedKey) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The provided key is XORed with a fixed constant and with 99, so the value a caller
        // passes is not the cipher key itself.
        long key = 0xedf0c18821aba4a0L ^ providedKey ^ 99L;
        // Decryption runs only on the first request for an index; every later call returns the
        // cached plaintext from decodedStrings.
        if (decodedStrings[stringId] == null) {
            Cipher cipher;
            SecretKeyFactory secretKeyFactory;
            try {
                // Both engines are requested by names built as strings here. If either cannot be
                // obtained, the error becomes a RuntimeException whose message comes from
                // ChatStringDecoderH.reveal.
                cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(ChatStringDecoderH.reveal("", (byte)31, 67));
            }
            // Splits the 64-bit key big-endian. Byte 0 is bits 63 to 56; for i from 1 to 7,
            // shifting left by 8*i moves byte i to the top, and >>> 56 takes it. Example: key
            // 0x0102030405060708 gives the bytes 01, 02, up to 08.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int byteIndex = 1; byteIndex < 8; ++byteIndex) {
                keyBytes[byteIndex] = (byte) (key << byteIndex * 8 >>> 56);
            }
            // A new Cipher is set up for every first decryption, with the key bytes wrapped in a
            // DESKeySpec and the IV given as an IvParameterSpec.
            cipher.init(Cipher.DECRYPT_MODE, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The stored entry is Base64 text. It is decoded to bytes, decrypted, read as UTF-8
            // and cached at the same index, so stringId must be in range for both arrays;
            // otherwise an ArrayIndexOutOfBoundsException is thrown.
            decodedStrings[stringId] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[stringId])), StandardCharsets.UTF_8);
        }
        return decodedStrings[stringId];
    }

    /**
     * Builds a MutableCallSite whose target is a static method of ChatSettings. The method is
     * found by a name built from a byte array and a descriptor string from
     * StringDecoderE3.restore, resolved with this class's loader. asType adapts the handle to the
     * requested type, so the site's target type equals what CallSiteCache.site checks. Any lookup
     * or adaptation failure becomes a RuntimeException.
     */
    private static Object bootstrapCallSite(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(
                lookup
                    .findStatic(
                        ChatSettings.class,
                        new String(new byte[] {97}, StandardCharsets.UTF_8),
                        MethodType.fromMethodDescriptorString(StringDecoderE3.restore("", (byte) 123, 69), ChatSettings.class.getClassLoader())
                    )
                    .asType(type));
        } catch (Exception e) {
            // The message joins two helper strings with the requested name and type, and the
            // underlying exception is kept as the cause.
            throw new RuntimeException(SpunText.reveal("", (byte)123, 67) + name + StoredText.reveal("", (byte)123, 67) + type.toString(), e);
        }
    }

    // Arguments for the encrypted toString labels: string index and XOR key parts.
    private static int ignoredLabelId = Integer.reverse(2013265920);
    /**
     * Each label uses one id and key pair. Where a KeyMask field exists, toString passes Key XOR
     * KeyMask; where an IdMask exists, it passes Id AND IdMask. Long.reverse mirrors all 64 bits,
     * so each long holds the reversed pattern of the literal written.
     */
    private static long ignoredLabelKey = Long.reverse(-2416769520782469564L);
    private static long ignoredLabelKeyMask = Long.reverse(-4179340454199820288L);
    /**
     * x >>> n | x << -n is a 32-bit rotation right by n. Java uses only the low five bits of an
     * int shift distance, so 201 acts as 9 and -201 as 23, and the two halves together keep every
     * bit.
     */
    private static int profilesLabelId = 15872 >>> 201 | 15872 << -201;
    private static long profilesLabelKey = Long.reverse(-2416769520782469564L);
    private static long profilesLabelKeyMask = Long.reverse(-4179340454199820288L);
    private static int timedMutesLabelId = Integer.reverse(67108864);
    /**
     * Integer.reverse(-1) is -1 because every bit is set, so ANDing an id with this mask leaves
     * the id unchanged.
     */
    private static int timedMutesLabelIdMask = Integer.reverse(-1);
    private static long timedMutesLabelKey = Long.reverse(1762570933417350724L);
    /**
     * & ~0 ANDs with all ones, so the rotated value passes through unchanged.
     */
    private static int focusedChannelLabelId = (1081344 >>> 175 | 1081344 << -175) & ~0;
    private static long focusedChannelLabelKey = Long.reverse(-2416769520782469564L);
    private static long focusedChannelLabelKeyMask = Long.reverse(-4179340454199820288L);
    /**
     * Additive operators bind tighter than shifts, so << ~177 + 1 shifts by ~177 + 1, which is
     * -177 in two's complement; this is the same rotation form as above.
     */
    private static int globalEnabledLabelId = 4456448 >>> 177 | 4456448 << ~177 + 1;
    private static long globalEnabledLabelKey = Long.reverse(1762570933417350724L);
    private static int profileLabelId = (35840 >>> 106 | 35840 << ~106 + 1) & ~0;
    private static long profileLabelKey = Long.reverse(1762570933417350724L);
    private static int secondaryProfileLabelId = Integer.reverse(603979776);
    private static long secondaryProfileLabelKey = Long.reverse(-2416769520782469564L);
    private static long secondaryProfileLabelKeyMask = Long.reverse(-4179340454199820288L);
    private static int privateEnabledLabelId = Integer.reverse(-1543503872);
    private static long privateEnabledLabelKey = Long.reverse(1762570933417350724L);
    private static int partyEnabledLabelId = Integer.reverse(1677721600);
    private static long partyEnabledLabelKey = Long.reverse(-2416769520782469564L);
    private static long partyEnabledLabelKeyMask = Long.reverse(-4179340454199820288L);
    /**
     * 100 masks to 4 and -100 to 28, giving a rotation right by 4.
     */
    private static int closingLabelId = 624 >>> 100 | 624 << -100;
    /**
     * Rotating -1 by any distance still gives -1, so this mask also keeps closingLabelId
     * unchanged.
     */
    private static int closingLabelIdMask = (-1 >>> 203 | -1 << -203) & ~0;
    private static long closingLabelKey = Long.reverse(1762570933417350724L);

    // Arguments for the encrypted JSON keys written by toJson.
    private static int globalEnabledJsonId = (22020096 >>> 20 | 22020096 << -20) & ~0;
    /**
     * Write-side pairs used only by toJson. The read side has its own fields below, so a key
     * written from here is found again on load only if the matching read fields produce the same
     * string.
     */
    private static long globalEnabledJsonKey = Long.reverse(-2416769520782469564L);
    private static long globalEnabledJsonKeyMask = Long.reverse(-4179340454199820288L);
    private static int focusedChannelJsonId = Integer.reverse(1744830464);
    private static long focusedChannelJsonKey = Long.reverse(-2416769520782469564L);
    private static long focusedChannelJsonKeyMask = Long.reverse(-4179340454199820288L);
    /**
     * Again the ~n + 1 form: shift distance -129, and 129 masks to 1, so this is a rotation right
     * by one place.
     */
    private static int privateEnabledJsonId = 46 >>> 129 | 46 << ~129 + 1;
    private static long privateEnabledJsonKey = Long.reverse(-2416769520782469564L);
    private static long privateEnabledJsonKeyMask = Long.reverse(-4179340454199820288L);
    private static int partyEnabledJsonId = Integer.reverse(402653184);
    private static long partyEnabledJsonKey = Long.reverse(-2416769520782469564L);
    private static long partyEnabledJsonKeyMask = Long.reverse(-4179340454199820288L);
    private static int profileJsonId = 12800 >>> 73 | 12800 << -73;
    /**
     * Equal to -1, so profileJsonId passes through the AND in toJson unchanged.
     */
    private static int profileJsonIdMask = Integer.reverse(-1);
    private static long profileJsonKey = Long.reverse(1762570933417350724L);
    private static int secondaryProfileJsonId = Integer.reverse(1476395008);
    private static long secondaryProfileJsonKey = Long.reverse(-2416769520782469564L);
    private static long secondaryProfileJsonKeyMask = Long.reverse(-4179340454199820288L);
    private static int ignoredJsonId = Integer.reverse(-671088640);
    private static long ignoredJsonKey = Long.reverse(1762570933417350724L);
    /**
     * 51 masks to 19 and -51 to 13, adding up to 32 as a rotation needs.
     */
    private static int profilesJsonId = 14680064 >>> 51 | 14680064 << -51;
    private static long profilesJsonKey = Long.reverse(1762570933417350724L);
    /**
     * Distance 52 masks to 20 and -52 to 12, so this is a rotation right by 20, then ANDed with
     * all ones.
     */
    private static int muteNameJsonId = (41943040 >>> 52 | 41943040 << -52) & ~0;
    /**
     * Equal to -1; both mute object ids in toJson are ANDed with masks of this value.
     */
    private static int muteNameJsonIdMask = Integer.reverse(-1);
    private static long muteNameJsonKey = Long.reverse(1762570933417350724L);
    private static int muteExpirationJsonId = Integer.reverse(-1811939328);
    private static int muteExpirationJsonIdMask = Integer.reverse(-1);
    private static long muteExpirationJsonKey = Long.reverse(1762570933417350724L);
    private static int timedMutesJsonId = Integer.reverse(-1207959552);
    private static long timedMutesJsonKey = Long.reverse(1762570933417350724L);

    // Arguments for the encrypted JSON keys read by fromJson.
    private static int globalFirstReadId = (0 >>> 162 | 0 << ~162 + 1) & ~0;
    /**
     * Read-side pairs for fromJson. Groups of three feed readFlag and groups of two feed
     * forEachEntry, and fromJson passes them in the order declared here, which sets key priority.
     */
    private static long globalFirstReadKey = Long.reverse(-2416769520782469564L);
    private static long globalFirstReadKeyMask = Long.reverse(-4179340454199820288L);
    /**
     * Integer.reverse mirrors the 32 bits, so this holds the bit-reversed pattern of
     * Integer.MIN_VALUE, not that value.
     */
    private static int globalSecondReadId = Integer.reverse(Integer.MIN_VALUE);
    private static long globalSecondReadKey = Long.reverse(-2416769520782469564L);
    private static long globalSecondReadKeyMask = Long.reverse(-4179340454199820288L);
    private static int globalThirdReadId = Integer.reverse(1073741824);
    private static long globalThirdReadKey = Long.reverse(-2416769520782469564L);
    private static long globalThirdReadKeyMask = Long.reverse(-4179340454199820288L);
    private static int focusedChannelCheckId = Integer.reverse(-1073741824);
    /**
     * Equal to -1, so the focused-channel check id passes through its AND unchanged.
     */
    private static int focusedChannelCheckIdMask = Integer.reverse(-1);
    private static long focusedChannelCheckKey = Long.reverse(1762570933417350724L);
    /**
     * 54 masks to 22 and -54 to 10, a rotation right by 22.
     */
    private static int focusedChannelReadId = 16777216 >>> 54 | 16777216 << -54;
    private static long focusedChannelReadKey = Long.reverse(-2416769520782469564L);
    private static long focusedChannelReadKeyMask = Long.reverse(-4179340454199820288L);
    private static int privateEnabledCheckId = Integer.reverse(-1610612736);
    private static int privateEnabledCheckIdMask = Integer.reverse(-1);
    private static long privateEnabledCheckKey = Long.reverse(1762570933417350724L);
    /**
     * Shift distance 1 and ~1 + 1, which is -1, so this is a rotation right by one place.
     */
    private static int privateEnabledReadId = 12 >>> 1 | 12 << ~1 + 1;
    private static long privateEnabledReadKey = Long.reverse(-2416769520782469564L);
    private static long privateEnabledReadKeyMask = Long.reverse(-4179340454199820288L);
    /**
     * 171 masks to 11 and ~171 + 1, which is -171, masks to 21.
     */
    private static int privateDisabledCheckId = (14336 >>> 171 | 14336 << ~171 + 1) & ~0;
    private static long privateDisabledCheckKey = Long.reverse(-2416769520782469564L);
    private static long privateDisabledCheckKeyMask = Long.reverse(-4179340454199820288L);
    private static int privateDisabledReadId = 16 >>> 97 | 16 << -97;
    private static long privateDisabledReadKey = Long.reverse(-2416769520782469564L);
    private static long privateDisabledReadKeyMask = Long.reverse(-4179340454199820288L);
    /**
     * 47 masks to 15 and -47 to 17.
     */
    private static int partyFirstReadId = 294912 >>> 47 | 294912 << -47;
    private static long partyFirstReadKey = Long.reverse(-2416769520782469564L);
    private static long partyFirstReadKeyMask = Long.reverse(-4179340454199820288L);
    private static int partySecondReadId = (5120 >>> 41 | 5120 << ~41 + 1) & ~0;
    private static int partySecondReadIdMask = Integer.reverse(-1);
    private static long partySecondReadKey = Long.reverse(1762570933417350724L);
    /**
     * A negative literal rotates the same way; >>> brings in zeros, and the << half supplies the
     * wrapped-around bits.
     */
    private static int partyThirdReadId = (-1342177280 >>> 156 | -1342177280 << ~156 + 1) & ~0;
    private static long partyThirdReadKey = Long.reverse(-2416769520782469564L);
    private static long partyThirdReadKeyMask = Long.reverse(-4179340454199820288L);
    private static int profileCheckId = 192 >>> 132 | 192 << ~132 + 1;
    private static long profileCheckKey = Long.reverse(-2416769520782469564L);
    private static long profileCheckKeyMask = Long.reverse(-4179340454199820288L);
    private static int profileReadId = Integer.reverse(-1342177280);
    private static long profileReadKey = Long.reverse(-2416769520782469564L);
    private static long profileReadKeyMask = Long.reverse(-4179340454199820288L);
    private static int altProfileCheckId = Integer.reverse(1879048192);
    /**
     * -1 rotated by 15 is still -1, so the mask keeps altProfileCheckId.
     */
    private static int altProfileCheckIdMask = (-1 >>> 47 | -1 << -47) & ~0;
    private static long altProfileCheckKey = Long.reverse(1762570933417350724L);
    private static int altProfileReadId = (480 >>> 101 | 480 << ~101 + 1) & ~0;
    private static int altProfileReadIdMask = Integer.reverse(-1);
    private static long altProfileReadKey = Long.reverse(1762570933417350724L);
    private static int ignoredFirstReadId = Integer.reverse(134217728);
    private static int ignoredFirstReadIdMask = Integer.reverse(-1);
    private static long ignoredFirstReadKey = Long.reverse(1762570933417350724L);
    private static int ignoredSecondReadId = Integer.reverse(-2013265920);
    private static long ignoredSecondReadKey = Long.reverse(-2416769520782469564L);
    private static long ignoredSecondReadKeyMask = Long.reverse(-4179340454199820288L);
    /**
     * 173 masks to 13 and -173 to 19.
     */
    private static int profilesReadId = 147456 >>> 173 | 147456 << -173;
    private static int profilesReadIdMask = Integer.reverse(-1);
    private static long profilesReadKey = Long.reverse(1762570933417350724L);
    private static int muteNameReadId = Integer.reverse(1409286144);
    private static long muteNameReadKey = Long.reverse(-2416769520782469564L);
    private static long muteNameReadKeyMask = Long.reverse(-4179340454199820288L);
    /**
     * 220 masks to 28 and -220 to 4, so this is a rotation right by 28.
     */
    private static int muteExpirationReadId = -1342177278 >>> 220 | -1342177278 << -220;
    private static long muteExpirationReadKey = Long.reverse(1762570933417350724L);
    private static int timedMutesFirstReadId = (9961472 >>> 147 | 9961472 << ~147 + 1) & ~0;
    private static long timedMutesFirstReadKey = Long.reverse(-2416769520782469564L);
    private static long timedMutesFirstReadKeyMask = Long.reverse(-4179340454199820288L);
    /**
     * 67 masks to 3 and -67 to 29, then & ~0 keeps the result.
     */
    private static int timedMutesSecondReadId = (160 >>> 67 | 160 << -67) & ~0;
    private static long timedMutesSecondReadKey = Long.reverse(-2416769520782469564L);
    private static long timedMutesSecondReadKeyMask = Long.reverse(-4179340454199820288L);

    /**
     * Assigned inside initEncodedStrings, where it is XORed with the same constant a(int, long)
     * uses to form a key.
     */
    private static long seed;
    /**
     * Size of the plaintext cache. Each stringId a(int, long) receives must be below it.
     */
    private static int decodedCount = Integer.reverse(872415232);
    /**
     * Size of the encrypted table. initEncodedStrings writes indices 0 through 43 in case 0, so it
     * must hold at least 44 entries or class initialisation fails.
     */
    private static int encodedCount = (184549376 >>> 86 | 184549376 << ~86 + 1) & ~0;
    /**
     * Static initialisers run in source order, so both arrays exist, sized from the counts above,
     * before the static block below fills encodedStrings.
     */
    private static String[] decodedStrings = new String[decodedCount];
    private static String[] encodedStrings = new String[encodedCount];

    static {
        // Placed after every field it touches. Moved above the array declarations, it would find
        // encodedStrings null and fail.
        initEncodedStrings();
    }

    // Fills the table of encrypted strings that a(int, long) decrypts on demand.
    private static void initEncodedStrings() {
        // Any Throwable, checked or not, is rethrown unchanged through rethrow. During class
        // initialisation a non-Error surfaces as ExceptionInInitializerError and the class cannot
        // be used.
        try {
            seed = 2479411464727146107L;
            // The same constant as in a(int, long), XORed with the seed instead of a caller's key,
            // then split big-endian into eight bytes as there.
            long key = seed ^ 0xedf0c18821aba4a0L;
            Cipher cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int byteIndex = 1; byteIndex < 8; ++byteIndex) {
                keyBytes[byteIndex] = (byte) (key << byteIndex * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int passes = 1;
            for (int pass = 0; pass < passes; pass++) {
                switch (pass) {
                    case 0:
                        // Each slot gets the string a helper call returns. The slot index is the
                        // stringId that a(int, long) later Base64-decodes and decrypts, so
                        // reordering these lines changes which text every id yields.
                        encodedStrings[0] = TextPool.unseal("", (byte) 63, 70);
                        encodedStrings[1] = StringPool.resolve("", (byte) 63, 68);
                        encodedStrings[2] = ChatStringDecoderH.resolve("", (byte) 63, 68);
                        encodedStrings[3] = CipherText.reveal("", (byte) 63, 67);
                        encodedStrings[4] = SealedText.unpack("", (byte) 63, 66);
                        encodedStrings[5] = CipherText.unpack("", (byte) 63, 66);
                        encodedStrings[6] = TextPool.unpack("", (byte) 63, 66);
                        encodedStrings[7] = HiddenText.resolve("", (byte) 63, 68);
                        encodedStrings[8] = PackedText.restore("", (byte) 63, 69);
                        encodedStrings[9] = MaskedText.reveal("", (byte) 63, 67);
                        encodedStrings[10] = LockedText.unpack("", (byte) 63, 66);
                        encodedStrings[11] = EncodedTextHelper3.decode("", (byte) 63, 65);
                        encodedStrings[12] = ScrambledText.decode("", (byte) 63, 65);
                        encodedStrings[13] = ObscuredText.unseal("", (byte) 63, 70);
                        encodedStrings[14] = WrappedText.reveal("", (byte) 63, 67);
                        encodedStrings[15] = ShuffledText.resolve("", (byte) 63, 68);
                        encodedStrings[16] = FoldedText.unseal("", (byte) 63, 70);
                        encodedStrings[17] = EncodedTextHelper3.reveal("", (byte) 63, 67);
                        encodedStrings[18] = ChatStringDecoderH.resolve("", (byte) 63, 68);
                        encodedStrings[19] = CodedText.unseal("", (byte) 63, 70);
                        encodedStrings[20] = ObscuredText.restore("", (byte) 63, 69);
                        encodedStrings[21] = VeiledText.reveal("", (byte) 63, 67);
                        encodedStrings[22] = BundledText.resolve("", (byte) 63, 68);
                        encodedStrings[23] = CodedText.resolve("", (byte) 63, 68);
                        encodedStrings[24] = CipherText.unseal("", (byte) 63, 70);
                        encodedStrings[25] = VeiledText.reveal("", (byte) 63, 67);
                        encodedStrings[26] = StoredText.unpack("", (byte) 63, 66);
                        encodedStrings[27] = FoldedText.decode("", (byte) 63, 65);
                        encodedStrings[28] = KeyedText.unpack("", (byte) 63, 66);
                        encodedStrings[29] = TextPool.decode("", (byte) 63, 65);
                        encodedStrings[30] = KeyedText.decode("", (byte) 63, 65);
                        encodedStrings[31] = LockedText.restore("", (byte) 63, 69);
                        encodedStrings[32] = SealedText.unpack("", (byte) 63, 66);
                        encodedStrings[33] = ScrambledText.unseal("", (byte) 63, 70);
                        encodedStrings[34] = FoldedText.unseal("", (byte) 63, 70);
                        encodedStrings[35] = PackedText.resolve("", (byte) 63, 68);
                        encodedStrings[36] = LockedText.resolve("", (byte) 63, 68);
                        encodedStrings[37] = ObscuredText.resolve("", (byte) 63, 68);
                        encodedStrings[38] = VeiledText.reveal("", (byte) 63, 67);
                        encodedStrings[39] = FoldedText.restore("", (byte) 63, 69);
                        encodedStrings[40] = BundledText.resolve("", (byte) 63, 68);
                        encodedStrings[41] = FoldedText.resolve("", (byte) 63, 68);
                        encodedStrings[42] = PackedText.restore("", (byte) 63, 69);
                        encodedStrings[43] = StoredText.unpack("", (byte) 63, 66);
                        break;
                    case 1:
                        encodedStrings[0] = PackedText.restore("", (byte) 63, 69);
                        encodedStrings[1] = ObscuredText.unpack("", (byte) 63, 66);
                        encodedStrings[2] = PackedText.unseal("", (byte) 63, 70);
                        encodedStrings[3] = MaskedText.unseal("", (byte) 63, 70);
                        encodedStrings[4] = TextPool.reveal("", (byte) 63, 67);
                        encodedStrings[5] = GuardedText.restore("", (byte) 63, 69);
                        encodedStrings[6] = TangledText.unpack("", (byte) 63, 66);
                        encodedStrings[7] = MixedText.unseal("", (byte) 63, 70);
                        encodedStrings[8] = CodedText.unseal("", (byte) 63, 70);
                        encodedStrings[9] = TangledText.unseal("", (byte) 63, 70);
                        encodedStrings[10] = ObscuredText.restore("", (byte) 63, 69);
                        encodedStrings[11] = StringPool.unpack("", (byte) 63, 66);
                        encodedStrings[12] = ShuffledText.unseal("", (byte) 63, 70);
                        encodedStrings[13] = ShuffledText.unpack("", (byte) 63, 66);
                        encodedStrings[14] = WrappedText.decode("", (byte) 63, 65);
                        encodedStrings[15] = VeiledText.resolve("", (byte) 63, 68);
                        encodedStrings[16] = TangledText.decode("", (byte) 63, 65);
                        encodedStrings[17] = ShuffledText.reveal("", (byte) 63, 67);
                        encodedStrings[18] = StringDecoderE3.unseal("", (byte) 63, 70);
                        encodedStrings[19] = TwistedText.resolve("", (byte) 63, 68);
                        encodedStrings[20] = ScrambledText.unseal("", (byte) 63, 70);
                        encodedStrings[21] = StoredText.reveal("", (byte) 63, 67);
                        encodedStrings[22] = TangledText.unseal("", (byte) 63, 70);
                        encodedStrings[23] = StringPool.resolve("", (byte) 63, 68);
                        encodedStrings[24] = CodedText.unseal("", (byte) 63, 70);
                        encodedStrings[25] = KeyedText.unpack("", (byte) 63, 66);
                        encodedStrings[26] = BoxedText.reveal("", (byte) 63, 67);
                        encodedStrings[27] = TangledText.resolve("", (byte) 63, 68);
                        encodedStrings[28] = ChatStringDecoderH.unseal("", (byte) 63, 70);
                        encodedStrings[29] = TextPool.reveal("", (byte) 63, 67);
                        encodedStrings[30] = TwistedText.reveal("", (byte) 63, 67);
                        encodedStrings[31] = CryptText.restore("", (byte) 63, 69);
                        encodedStrings[32] = SpunText.unseal("", (byte) 63, 70);
                        encodedStrings[33] = ChatStringDecoderH.unpack("", (byte) 63, 66);
                        encodedStrings[34] = CodedText.restore("", (byte) 63, 69);
                        encodedStrings[35] = BundledText.unpack("", (byte) 63, 66);
                        encodedStrings[36] = StringPool.restore("", (byte) 63, 69);
                        encodedStrings[37] = LockedText.restore("", (byte) 63, 69);
                        encodedStrings[38] = LockedText.resolve("", (byte) 63, 68);
                        encodedStrings[39] = TextPool.unpack("", (byte) 63, 66);
                        encodedStrings[40] = WrappedText.reveal("", (byte) 63, 67);
                        encodedStrings[41] = StringPool.unseal("", (byte) 63, 70);
                        encodedStrings[42] = SpunText.unseal("", (byte) 63, 70);
                        encodedStrings[43] = HiddenText.decode("", (byte) 63, 65);
                        break;
                    case 2:
                        encodedStrings[0] = WrappedText.decode("", (byte) 63, 65);
                        break;
                    case 4:
                        encodedStrings[0] = BundledText.unseal("", (byte) 63, 70);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Resolves once, into slot 1 of the shared cache, a static MethodHandle of ChatSettings with
     * bootstrapType's signature, the same shape bootstrapCallSite has. A
     * ReflectiveOperationException is turned into a LinkageError by CallSiteCache.failure and
     * cached like a direct LinkageError. Every later call then rethrows that same error from get()
     * instead of retrying.
     */
    private static MethodHandle bootstrapHandle() {
        AtomicReferenceArray array = CallSiteCache.cells;
        CallSiteCache cached;
        // Slot 1 is reserved for this handle; the linkString methods use slot 0 and slots 2 to 44.
        if ((cached = (CallSiteCache)array.get(1)) == null) {
            LinkageError error;
            MethodHandle method;
            try {
                method = MethodHandles.lookup().findStatic(ChatSettings.class, "", bootstrapType());
                error = null;
                // keep stores only while the slot is empty. If another thread stored first, its
                // entry is returned and this result is dropped.
                cached = CallSiteCache.keep(1, method, error);
            } catch (ReflectiveOperationException reflective) {
                method = null;
                error = CallSiteCache.failure(reflective);
                cached = CallSiteCache.keep(1, method, error);
            } catch (LinkageError linkage) {
                method = null;
                error = linkage;
                cached = CallSiteCache.keep(1, method, error);
            }
        }
        return (MethodHandle)cached.get();
    }

    /**
     * (Lookup, String, MethodType) returning Object, the argument order CallSiteCache.site passes
     * when invoking the handle.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        MethodType type = MethodType.methodType(Object.class, parameters);
        return type;
    }

    /**
     * (int, long) returning String, matching every linkString's parameters. invokeExact there
     * needs the target to have exactly this type.
     */
    private static MethodType decodeType() {
        Class<?>[] parameters = new Class<?>[]{Integer.TYPE, Long.TYPE};
        MethodType type = MethodType.methodType(String.class, parameters);
        return type;
    }

    /**
     * Throws any Throwable without a throws clause. T is inferred as RuntimeException at the call
     * and the cast is erased, so checked exceptions pass through unwrapped. The declared return
     * type lets callers write throw rethrow(t), so the compiler treats the branch as ending.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    // Each linkStringN resolves one encrypted string through its own cached call site.
    private static String linkString0(int id, long key) {
        // On first use a call site is linked. The bootstrap handle is invoked with a fresh Lookup,
        // a name and decodeType(), and the resulting site, or the LinkageError raised, is stored
        // in slot 0. Later calls find the slot filled and skip linking.
        AtomicReferenceArray array = CallSiteCache.cells;
        CallSiteCache cached;
        if ((cached = (CallSiteCache)array.get(0)) == null) {
            LinkageError error;
            Object site;
            try {
                // site checks that the bootstrap returned a CallSite whose target type equals
                // decodeType(). Anything else becomes a BootstrapMethodError, which is a
                // LinkageError and is caught below.
                site = CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType());
                error = null;
                cached = CallSiteCache.keep(0, site, error);
            } catch (LinkageError linkage) {
                site = null;
                error = linkage;
                cached = CallSiteCache.keep(0, site, error);
            }
        }

        try {
            // getTarget is read on each call, so if the MutableCallSite is retargeted, the new
            // target is used from the next call on.
            MethodHandle target = ((CallSite)cached.get()).getTarget();
            // invokeExact needs the handle type to match (int, long)String exactly, including the
            // String cast on the result; otherwise it throws WrongMethodTypeException.
            return (String)target.invokeExact(id, key);
        } catch (Throwable thrown) {
            // Every Throwable, checked ones included, is rethrown as it is through pass, without
            // wrapping.
            throw CallSiteCache.<RuntimeException>pass(thrown);
        }
    }

    private static String linkString1(int id, long key) {
        // Same linking as linkString0, kept in slot 2 because slot 1 belongs to bootstrapHandle;
        // it supplies the profiles label in toString.
        AtomicReferenceArray array = CallSiteCache.cells;
        CallSiteCache cached;
        if ((cached = (CallSiteCache)array.get(2)) == null) {
            LinkageError error;
            Object site;
            try {
                site = CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType());
                error = null;
                cached = CallSiteCache.keep(2, site, error);
            } catch (LinkageError linkage) {
                site = null;
                error = linkage;
                cached = CallSiteCache.keep(2, site, error);
            }
        }

        try {
            MethodHandle target = ((CallSite)cached.get()).getTarget();
            return (String)target.invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.<RuntimeException>pass(thrown);
        }
    }

    private static String linkString2(int id, long key) {
        // Slot 3; supplies the timed-mutes label. toString passes an id ANDed with its mask here.
        AtomicReferenceArray array = CallSiteCache.cells;
        CallSiteCache cached;
        if ((cached = (CallSiteCache)array.get(3)) == null) {
            LinkageError error;
            Object site;
            try {
                site = CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType());
                error = null;
                cached = CallSiteCache.keep(3, site, error);
            } catch (LinkageError linkage) {
                site = null;
                error = linkage;
                cached = CallSiteCache.keep(3, site, error);
            }
        }

        try {
            MethodHandle target = ((CallSite)cached.get()).getTarget();
            return (String)target.invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.<RuntimeException>pass(thrown);
        }
    }

    private static String linkString3(int id, long key) {
        // Slot 4; supplies the focused-channel label, printed before getFocusedChannel's value,
        // which may be null.
        AtomicReferenceArray array = CallSiteCache.cells;
        CallSiteCache cached;
        if ((cached = (CallSiteCache)array.get(4)) == null) {
            LinkageError error;
            Object site;
            try {
                site = CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType());
                error = null;
                cached = CallSiteCache.keep(4, site, error);
            } catch (LinkageError linkage) {
                site = null;
                error = linkage;
                cached = CallSiteCache.keep(4, site, error);
            }
        }

        try {
            MethodHandle target = ((CallSite)cached.get()).getTarget();
            return (String)target.invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.<RuntimeException>pass(thrown);
        }
    }

    private static String linkString4(int id, long key) {
        // Slot 5; supplies the global-enabled label. Its key argument is a single field, with no
        // XOR.
        AtomicReferenceArray array = CallSiteCache.cells;
        CallSiteCache cached;
        if ((cached = (CallSiteCache)array.get(5)) == null) {
            LinkageError error;
            Object site;
            try {
                site = CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType());
                error = null;
                cached = CallSiteCache.keep(5, site, error);
            } catch (LinkageError linkage) {
                site = null;
                error = linkage;
                cached = CallSiteCache.keep(5, site, error);
            }
        }

        try {
            MethodHandle target = ((CallSite)cached.get()).getTarget();
            return (String)target.invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.<RuntimeException>pass(thrown);
        }
    }

    private static String linkString5(int id, long key) {
        // Slot 6; supplies the main-profile label in toString.
        AtomicReferenceArray array = CallSiteCache.cells;
        CallSiteCache cached;
        if ((cached = (CallSiteCache)array.get(6)) == null) {
            LinkageError error;
            Object site;
            try {
                site = CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType());
                error = null;
                cached = CallSiteCache.keep(6, site, error);
            } catch (LinkageError linkage) {
                site = null;
                error = linkage;
                cached = CallSiteCache.keep(6, site, error);
            }
        }

        try {
            MethodHandle target = ((CallSite)cached.get()).getTarget();
            return (String)target.invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.<RuntimeException>pass(thrown);
        }
    }

    private static String linkString6(int id, long key) {
        // Slot 7; supplies the secondary-profile label. toString calls it even when that profile
        // is null.
        AtomicReferenceArray array = CallSiteCache.cells;
        CallSiteCache cached;
        if ((cached = (CallSiteCache)array.get(7)) == null) {
            LinkageError error;
            Object site;
            try {
                site = CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType());
                error = null;
                cached = CallSiteCache.keep(7, site, error);
            } catch (LinkageError linkage) {
                site = null;
                error = linkage;
                cached = CallSiteCache.keep(7, site, error);
            }
        }

        try {
            MethodHandle target = ((CallSite)cached.get()).getTarget();
            return (String)target.invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.<RuntimeException>pass(thrown);
        }
    }

    private static String linkString7(int id, long key) {
        // Slot 8; supplies the private-enabled label.
        AtomicReferenceArray array = CallSiteCache.cells;
        CallSiteCache cached;
        if ((cached = (CallSiteCache)array.get(8)) == null) {
            LinkageError error;
            Object site;
            try {
                site = CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType());
                error = null;
                cached = CallSiteCache.keep(8, site, error);
            } catch (LinkageError linkage) {
                site = null;
                error = linkage;
                cached = CallSiteCache.keep(8, site, error);
            }
        }

        try {
            MethodHandle target = ((CallSite)cached.get()).getTarget();
            return (String)target.invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.<RuntimeException>pass(thrown);
        }
    }

    private static String linkString8(int id, long key) {
        // Slot 9; supplies the party-enabled label.
        AtomicReferenceArray array = CallSiteCache.cells;
        CallSiteCache cached;
        if ((cached = (CallSiteCache)array.get(9)) == null) {
            LinkageError error;
            Object site;
            try {
                site = CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType());
                error = null;
                cached = CallSiteCache.keep(9, site, error);
            } catch (LinkageError linkage) {
                site = null;
                error = linkage;
                cached = CallSiteCache.keep(9, site, error);
            }
        }

        try {
            MethodHandle target = ((CallSite)cached.get()).getTarget();
            return (String)target.invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.<RuntimeException>pass(thrown);
        }
    }

    private static String linkString9(int id, long key) {
        // Slot 10; supplies the closing text that ends toString's output.
        AtomicReferenceArray array = CallSiteCache.cells;
        CallSiteCache cached;
        if ((cached = (CallSiteCache)array.get(10)) == null) {
            LinkageError error;
            Object site;
            try {
                site = CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType());
                error = null;
                cached = CallSiteCache.keep(10, site, error);
            } catch (LinkageError linkage) {
                site = null;
                error = linkage;
                cached = CallSiteCache.keep(10, site, error);
            }
        }

        try {
            MethodHandle target = ((CallSite)cached.get()).getTarget();
            return (String)target.invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.<RuntimeException>pass(thrown);
        }
    }

    private static String linkString10(int id, long key) {
        // Slot 11; yields the key under which toJson writes globalEnabled, the first entry put.
        AtomicReferenceArray array = CallSiteCache.cells;
        CallSiteCache cached;
        if ((cached = (CallSiteCache)array.get(11)) == null) {
            LinkageError error;
            Object site;
            try {
                site = CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType());
                error = null;
                cached = CallSiteCache.keep(11, site, error);
            } catch (LinkageError linkage) {
                site = null;
                error = linkage;
                cached = CallSiteCache.keep(11, site, error);
            }
        }

        try {
            MethodHandle target = ((CallSite)cached.get()).getTarget();
            return (String)target.invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.<RuntimeException>pass(thrown);
        }
    }

    private static String linkString11(int id, long key) {
        // Slot 12; called only when a channel is focused, so with no focus this slot may stay
        // empty for a whole run.
        AtomicReferenceArray array = CallSiteCache.cells;
        CallSiteCache cached;
        if ((cached = (CallSiteCache)array.get(12)) == null) {
            LinkageError error;
            Object site;
            try {
                site = CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType());
                error = null;
                cached = CallSiteCache.keep(12, site, error);
            } catch (LinkageError linkage) {
                site = null;
                error = linkage;
                cached = CallSiteCache.keep(12, site, error);
            }
        }

        try {
            MethodHandle target = ((CallSite)cached.get()).getTarget();
            return (String)target.invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.<RuntimeException>pass(thrown);
        }
    }

    private static String linkString12(int id, long key) {
        // Slot 13; yields the key for privateEnabled in toJson.
        AtomicReferenceArray array = CallSiteCache.cells;
        CallSiteCache cached;
        if ((cached = (CallSiteCache)array.get(13)) == null) {
            LinkageError error;
            Object site;
            try {
                site = CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType());
                error = null;
                cached = CallSiteCache.keep(13, site, error);
            } catch (LinkageError linkage) {
                site = null;
                error = linkage;
                cached = CallSiteCache.keep(13, site, error);
            }
        }

        try {
            MethodHandle target = ((CallSite)cached.get()).getTarget();
            return (String)target.invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.<RuntimeException>pass(thrown);
        }
    }

    private static String linkString13(int id, long key) {
        // Slot 14; yields the key for partyEnabled in toJson.
        AtomicReferenceArray array = CallSiteCache.cells;
        CallSiteCache cached;
        if ((cached = (CallSiteCache)array.get(14)) == null) {
            LinkageError error;
            Object site;
            try {
                site = CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType());
                error = null;
                cached = CallSiteCache.keep(14, site, error);
            } catch (LinkageError linkage) {
                site = null;
                error = linkage;
                cached = CallSiteCache.keep(14, site, error);
            }
        }

        try {
            MethodHandle target = ((CallSite)cached.get()).getTarget();
            return (String)target.invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.<RuntimeException>pass(thrown);
        }
    }

    private static String linkString14(int id, long key) {
        // Slot 15; yields the main-profile key and is called only while a profile is set.
        AtomicReferenceArray array = CallSiteCache.cells;
        CallSiteCache cached;
        if ((cached = (CallSiteCache)array.get(15)) == null) {
            LinkageError error;
            Object site;
            try {
                site = CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType());
                error = null;
                cached = CallSiteCache.keep(15, site, error);
            } catch (LinkageError linkage) {
                site = null;
                error = linkage;
                cached = CallSiteCache.keep(15, site, error);
            }
        }

        try {
            MethodHandle target = ((CallSite)cached.get()).getTarget();
            return (String)target.invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.<RuntimeException>pass(thrown);
        }
    }

    private static String linkString15(int id, long key) {
        // Slot 16; yields the secondary-profile key, again only while that profile is set.
        AtomicReferenceArray array = CallSiteCache.cells;
        CallSiteCache cached;
        if ((cached = (CallSiteCache)array.get(16)) == null) {
            LinkageError error;
            Object site;
            try {
                site = CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType());
                error = null;
                cached = CallSiteCache.keep(16, site, error);
            } catch (LinkageError linkage) {
                site = null;
                error = linkage;
                cached = CallSiteCache.keep(16, site, error);
            }
        }

        try {
            MethodHandle target = ((CallSite)cached.get()).getTarget();
            return (String)target.invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.<RuntimeException>pass(thrown);
        }
    }

    private static String linkString16(int id, long key) {
        // Slot 17; yields the key of the ignored-names array, written on every toJson.
        AtomicReferenceArray array = CallSiteCache.cells;
        CallSiteCache cached;
        if ((cached = (CallSiteCache)array.get(17)) == null) {
            LinkageError error;
            Object site;
            try {
                site = CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType());
                error = null;
                cached = CallSiteCache.keep(17, site, error);
            } catch (LinkageError linkage) {
                site = null;
                error = linkage;
                cached = CallSiteCache.keep(17, site, error);
            }
        }

        try {
            MethodHandle target = ((CallSite)cached.get()).getTarget();
            return (String)target.invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.<RuntimeException>pass(thrown);
        }
    }

    private static String linkString17(int id, long key) {
        // Slot 18; yields the key of the profiles array.
        AtomicReferenceArray array = CallSiteCache.cells;
        CallSiteCache cached;
        if ((cached = (CallSiteCache)array.get(18)) == null) {
            LinkageError error;
            Object site;
            try {
                site = CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType());
                error = null;
                cached = CallSiteCache.keep(18, site, error);
            } catch (LinkageError linkage) {
                site = null;
                error = linkage;
                cached = CallSiteCache.keep(18, site, error);
            }
        }

        try {
            MethodHandle target = ((CallSite)cached.get()).getTarget();
            return (String)target.invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.<RuntimeException>pass(thrown);
        }
    }

    private static String linkString18(int id, long key) {
        // Slot 19; yields the name key inside each mute object. It is called once per unexpired
        // mute, so after the first link each call only reads the slot.
        AtomicReferenceArray array = CallSiteCache.cells;
        CallSiteCache cached;
        if ((cached = (CallSiteCache)array.get(19)) == null) {
            LinkageError error;
            Object site;
            try {
                site = CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType());
                error = null;
                cached = CallSiteCache.keep(19, site, error);
            } catch (LinkageError linkage) {
                site = null;
                error = linkage;
                cached = CallSiteCache.keep(19, site, error);
            }
        }

        try {
            MethodHandle target = ((CallSite)cached.get()).getTarget();
            return (String)target.invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.<RuntimeException>pass(thrown);
        }
    }

    private static String linkString19(int id, long key) {
        // Slot 20; yields the expiration key inside each mute object, called right after slot 19
        // for the same entry.
        AtomicReferenceArray array = CallSiteCache.cells;
        CallSiteCache cached;
        if ((cached = (CallSiteCache)array.get(20)) == null) {
            LinkageError error;
            Object site;
            try {
                site = CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType());
                error = null;
                cached = CallSiteCache.keep(20, site, error);
            } catch (LinkageError linkage) {
                site = null;
                error = linkage;
                cached = CallSiteCache.keep(20, site, error);
            }
        }

        try {
            MethodHandle target = ((CallSite)cached.get()).getTarget();
            return (String)target.invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.<RuntimeException>pass(thrown);
        }
    }

    private static String linkString20(int id, long key) {
        // Slot 21; yields the key of the timed-mutes array, written even when the array is empty.
        AtomicReferenceArray array = CallSiteCache.cells;
        CallSiteCache cached;
        if ((cached = (CallSiteCache)array.get(21)) == null) {
            LinkageError error;
            Object site;
            try {
                site = CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType());
                error = null;
                cached = CallSiteCache.keep(21, site, error);
            } catch (LinkageError linkage) {
                site = null;
                error = linkage;
                cached = CallSiteCache.keep(21, site, error);
            }
        }

        try {
            MethodHandle target = ((CallSite)cached.get()).getTarget();
            return (String)target.invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.<RuntimeException>pass(thrown);
        }
    }

    private static String linkString21(int id, long key) {
        // Slot 22; the first of the three global keys readFlag tries, so it has the highest
        // priority.
        AtomicReferenceArray array = CallSiteCache.cells;
        CallSiteCache cached;
        if ((cached = (CallSiteCache)array.get(22)) == null) {
            LinkageError error;
            Object site;
            try {
                site = CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType());
                error = null;
                cached = CallSiteCache.keep(22, site, error);
            } catch (LinkageError linkage) {
                site = null;
                error = linkage;
                cached = CallSiteCache.keep(22, site, error);
            }
        }

        try {
            MethodHandle target = ((CallSite)cached.get()).getTarget();
            return (String)target.invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.<RuntimeException>pass(thrown);
        }
    }

    private static String linkString22(int id, long key) {
        // Slot 23; the second global key, used only when the first is absent.
        AtomicReferenceArray array = CallSiteCache.cells;
        CallSiteCache cached;
        if ((cached = (CallSiteCache)array.get(23)) == null) {
            LinkageError error;
            Object site;
            try {
                site = CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType());
                error = null;
                cached = CallSiteCache.keep(23, site, error);
            } catch (LinkageError linkage) {
                site = null;
                error = linkage;
                cached = CallSiteCache.keep(23, site, error);
            }
        }

        try {
            MethodHandle target = ((CallSite)cached.get()).getTarget();
            return (String)target.invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.<RuntimeException>pass(thrown);
        }
    }

    private static String linkString23(int id, long key) {
        // Slot 24; the third and last global key before the default is kept.
        AtomicReferenceArray array = CallSiteCache.cells;
        CallSiteCache cached;
        if ((cached = (CallSiteCache)array.get(24)) == null) {
            LinkageError error;
            Object site;
            try {
                site = CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType());
                error = null;
                cached = CallSiteCache.keep(24, site, error);
            } catch (LinkageError linkage) {
                site = null;
                error = linkage;
                cached = CallSiteCache.keep(24, site, error);
            }
        }

        try {
            MethodHandle target = ((CallSite)cached.get()).getTarget();
            return (String)target.invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.<RuntimeException>pass(thrown);
        }
    }

    private static String linkString24(int id, long key) {
        // Slot 25; the key fromJson tests before resolving a focused channel.
        AtomicReferenceArray array = CallSiteCache.cells;
        CallSiteCache cached;
        if ((cached = (CallSiteCache)array.get(25)) == null) {
            LinkageError error;
            Object site;
            try {
                site = CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType());
                error = null;
                cached = CallSiteCache.keep(25, site, error);
            } catch (LinkageError linkage) {
                site = null;
                error = linkage;
                cached = CallSiteCache.keep(25, site, error);
            }
        }

        try {
            MethodHandle target = ((CallSite)cached.get()).getTarget();
            return (String)target.invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.<RuntimeException>pass(thrown);
        }
    }

    private static String linkString25(int id, long key) {
        // Slot 26; the key whose string value fromJson passes to getChannelByName.
        AtomicReferenceArray array = CallSiteCache.cells;
        CallSiteCache cached;
        if ((cached = (CallSiteCache)array.get(26)) == null) {
            LinkageError error;
            Object site;
            try {
                site = CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType());
                error = null;
                cached = CallSiteCache.keep(26, site, error);
            } catch (LinkageError linkage) {
                site = null;
                error = linkage;
                cached = CallSiteCache.keep(26, site, error);
            }
        }

        try {
            MethodHandle target = ((CallSite)cached.get()).getTarget();
            return (String)target.invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.<RuntimeException>pass(thrown);
        }
    }

    private static String linkString26(int id, long key) {
        // Slot 27; the first private key tested, which takes priority.
        AtomicReferenceArray array = CallSiteCache.cells;
        CallSiteCache cached;
        if ((cached = (CallSiteCache)array.get(27)) == null) {
            LinkageError error;
            Object site;
            try {
                site = CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType());
                error = null;
                cached = CallSiteCache.keep(27, site, error);
            } catch (LinkageError linkage) {
                site = null;
                error = linkage;
                cached = CallSiteCache.keep(27, site, error);
            }
        }

        try {
            MethodHandle target = ((CallSite)cached.get()).getTarget();
            return (String)target.invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.<RuntimeException>pass(thrown);
        }
    }

    private static String linkString27(int id, long key) {
        // Slot 28; the key whose boolean becomes privateEnabled directly.
        AtomicReferenceArray array = CallSiteCache.cells;
        CallSiteCache cached;
        if ((cached = (CallSiteCache)array.get(28)) == null) {
            LinkageError error;
            Object site;
            try {
                site = CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType());
                error = null;
                cached = CallSiteCache.keep(28, site, error);
            } catch (LinkageError linkage) {
                site = null;
                error = linkage;
                cached = CallSiteCache.keep(28, site, error);
            }
        }

        try {
            MethodHandle target = ((CallSite)cached.get()).getTarget();
            return (String)target.invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.<RuntimeException>pass(thrown);
        }
    }

    private static String linkString28(int id, long key) {
        // Slot 29; the alternative private key, tested only when slot 27's key is absent.
        AtomicReferenceArray array = CallSiteCache.cells;
        CallSiteCache cached;
        if ((cached = (CallSiteCache)array.get(29)) == null) {
            LinkageError error;
            Object site;
            try {
                site = CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType());
                error = null;
                cached = CallSiteCache.keep(29, site, error);
            } catch (LinkageError linkage) {
                site = null;
                error = linkage;
                cached = CallSiteCache.keep(29, site, error);
            }
        }

        try {
            MethodHandle target = ((CallSite)cached.get()).getTarget();
            return (String)target.invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.<RuntimeException>pass(thrown);
        }
    }

    private static String linkString29(int id, long key) {
        // Slot 30; the key whose boolean is read and negated into privateEnabled.
        AtomicReferenceArray array = CallSiteCache.cells;
        CallSiteCache cached;
        if ((cached = (CallSiteCache)array.get(30)) == null) {
            LinkageError error;
            Object site;
            try {
                site = CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType());
                error = null;
                cached = CallSiteCache.keep(30, site, error);
            } catch (LinkageError linkage) {
                site = null;
                error = linkage;
                cached = CallSiteCache.keep(30, site, error);
            }
        }

        try {
            MethodHandle target = ((CallSite)cached.get()).getTarget();
            return (String)target.invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.<RuntimeException>pass(thrown);
        }
    }

    private static String linkString30(int id, long key) {
        // Slot 31; the first party key readFlag tries.
        AtomicReferenceArray array = CallSiteCache.cells;
        CallSiteCache cached;
        if ((cached = (CallSiteCache)array.get(31)) == null) {
            LinkageError error;
            Object site;
            try {
                site = CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType());
                error = null;
                cached = CallSiteCache.keep(31, site, error);
            } catch (LinkageError linkage) {
                site = null;
                error = linkage;
                cached = CallSiteCache.keep(31, site, error);
            }
        }

        try {
            MethodHandle target = ((CallSite)cached.get()).getTarget();
            return (String)target.invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.<RuntimeException>pass(thrown);
        }
    }

    private static String linkString31(int id, long key) {
        // Slot 32; the second party key; fromJson passes it an id ANDed with its mask.
        AtomicReferenceArray array = CallSiteCache.cells;
        CallSiteCache cached;
        if ((cached = (CallSiteCache)array.get(32)) == null) {
            LinkageError error;
            Object site;
            try {
                site = CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType());
                error = null;
                cached = CallSiteCache.keep(32, site, error);
            } catch (LinkageError linkage) {
                site = null;
                error = linkage;
                cached = CallSiteCache.keep(32, site, error);
            }
        }

        try {
            MethodHandle target = ((CallSite)cached.get()).getTarget();
            return (String)target.invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.<RuntimeException>pass(thrown);
        }
    }

    private static String linkString32(int id, long key) {
        // Slot 33; the third party key, the last before the default is kept.
        AtomicReferenceArray array = CallSiteCache.cells;
        CallSiteCache cached;
        if ((cached = (CallSiteCache)array.get(33)) == null) {
            LinkageError error;
            Object site;
            try {
                site = CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType());
                error = null;
                cached = CallSiteCache.keep(33, site, error);
            } catch (LinkageError linkage) {
                site = null;
                error = linkage;
                cached = CallSiteCache.keep(33, site, error);
            }
        }

        try {
            MethodHandle target = ((CallSite)cached.get()).getTarget();
            return (String)target.invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.<RuntimeException>pass(thrown);
        }
    }

    private static String linkString33(int id, long key) {
        // Slot 34; the key fromJson tests before parsing a main profile.
        AtomicReferenceArray array = CallSiteCache.cells;
        CallSiteCache cached;
        if ((cached = (CallSiteCache)array.get(34)) == null) {
            LinkageError error;
            Object site;
            try {
                site = CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType());
                error = null;
                cached = CallSiteCache.keep(34, site, error);
            } catch (LinkageError linkage) {
                site = null;
                error = linkage;
                cached = CallSiteCache.keep(34, site, error);
            }
        }

        try {
            MethodHandle target = ((CallSite)cached.get()).getTarget();
            return (String)target.invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.<RuntimeException>pass(thrown);
        }
    }

    private static String linkString34(int id, long key) {
        // Slot 35; the key whose object value is handed to ChatProfile.fromJson for the main
        // profile.
        AtomicReferenceArray array = CallSiteCache.cells;
        CallSiteCache cached;
        if ((cached = (CallSiteCache)array.get(35)) == null) {
            LinkageError error;
            Object site;
            try {
                site = CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType());
                error = null;
                cached = CallSiteCache.keep(35, site, error);
            } catch (LinkageError linkage) {
                site = null;
                error = linkage;
                cached = CallSiteCache.keep(35, site, error);
            }
        }

        try {
            MethodHandle target = ((CallSite)cached.get()).getTarget();
            return (String)target.invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.<RuntimeException>pass(thrown);
        }
    }

    private static String linkString35(int id, long key) {
        // Slot 36; the key tested before parsing a secondary profile.
        AtomicReferenceArray array = CallSiteCache.cells;
        CallSiteCache cached;
        if ((cached = (CallSiteCache)array.get(36)) == null) {
            LinkageError error;
            Object site;
            try {
                site = CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType());
                error = null;
                cached = CallSiteCache.keep(36, site, error);
            } catch (LinkageError linkage) {
                site = null;
                error = linkage;
                cached = CallSiteCache.keep(36, site, error);
            }
        }

        try {
            MethodHandle target = ((CallSite)cached.get()).getTarget();
            return (String)target.invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.<RuntimeException>pass(thrown);
        }
    }

    private static String linkString36(int id, long key) {
        // Slot 37; the key whose object value becomes the secondary profile.
        AtomicReferenceArray array = CallSiteCache.cells;
        CallSiteCache cached;
        if ((cached = (CallSiteCache)array.get(37)) == null) {
            LinkageError error;
            Object site;
            try {
                site = CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType());
                error = null;
                cached = CallSiteCache.keep(37, site, error);
            } catch (LinkageError linkage) {
                site = null;
                error = linkage;
                cached = CallSiteCache.keep(37, site, error);
            }
        }

        try {
            MethodHandle target = ((CallSite)cached.get()).getTarget();
            return (String)target.invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.<RuntimeException>pass(thrown);
        }
    }

    private static String linkString37(int id, long key) {
        // Slot 38; the ignored-names array key with priority, checked first by forEachEntry.
        AtomicReferenceArray array = CallSiteCache.cells;
        CallSiteCache cached;
        if ((cached = (CallSiteCache)array.get(38)) == null) {
            LinkageError error;
            Object site;
            try {
                site = CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType());
                error = null;
                cached = CallSiteCache.keep(38, site, error);
            } catch (LinkageError linkage) {
                site = null;
                error = linkage;
                cached = CallSiteCache.keep(38, site, error);
            }
        }

        try {
            MethodHandle target = ((CallSite)cached.get()).getTarget();
            return (String)target.invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.<RuntimeException>pass(thrown);
        }
    }

    private static String linkString38(int id, long key) {
        // Slot 39; the fallback ignored-names key, read only when slot 38's key is absent.
        AtomicReferenceArray array = CallSiteCache.cells;
        CallSiteCache cached;
        if ((cached = (CallSiteCache)array.get(39)) == null) {
            LinkageError error;
            Object site;
            try {
                site = CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType());
                error = null;
                cached = CallSiteCache.keep(39, site, error);
            } catch (LinkageError linkage) {
                site = null;
                error = linkage;
                cached = CallSiteCache.keep(39, site, error);
            }
        }

        try {
            MethodHandle target = ((CallSite)cached.get()).getTarget();
            return (String)target.invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.<RuntimeException>pass(thrown);
        }
    }

    private static String linkString39(int id, long key) {
        // Slot 40; the one key profiles are loaded from.
        AtomicReferenceArray array = CallSiteCache.cells;
        CallSiteCache cached;
        if ((cached = (CallSiteCache)array.get(40)) == null) {
            LinkageError error;
            Object site;
            try {
                site = CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType());
                error = null;
                cached = CallSiteCache.keep(40, site, error);
            } catch (LinkageError linkage) {
                site = null;
                error = linkage;
                cached = CallSiteCache.keep(40, site, error);
            }
        }

        try {
            MethodHandle target = ((CallSite)cached.get()).getTarget();
            return (String)target.invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.<RuntimeException>pass(thrown);
        }
    }

    private static String linkString40(int id, long key) {
        // Slot 41; the name key read from each mute object, called once per array element.
        AtomicReferenceArray array = CallSiteCache.cells;
        CallSiteCache cached;
        if ((cached = (CallSiteCache)array.get(41)) == null) {
            LinkageError error;
            Object site;
            try {
                site = CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType());
                error = null;
                cached = CallSiteCache.keep(41, site, error);
            } catch (LinkageError linkage) {
                site = null;
                error = linkage;
                cached = CallSiteCache.keep(41, site, error);
            }
        }

        try {
            MethodHandle target = ((CallSite)cached.get()).getTarget();
            return (String)target.invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.<RuntimeException>pass(thrown);
        }
    }

    private static String linkString41(int id, long key) {
        // Slot 42; the expiration key read with getLong from each mute object.
        AtomicReferenceArray array = CallSiteCache.cells;
        CallSiteCache cached;
        if ((cached = (CallSiteCache)array.get(42)) == null) {
            LinkageError error;
            Object site;
            try {
                site = CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType());
                error = null;
                cached = CallSiteCache.keep(42, site, error);
            } catch (LinkageError linkage) {
                site = null;
                error = linkage;
                cached = CallSiteCache.keep(42, site, error);
            }
        }

        try {
            MethodHandle target = ((CallSite)cached.get()).getTarget();
            return (String)target.invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.<RuntimeException>pass(thrown);
        }
    }

    private static String linkString42(int id, long key) {
        // Slot 43; the timed-mutes array key with priority.
        AtomicReferenceArray array = CallSiteCache.cells;
        CallSiteCache cached;
        if ((cached = (CallSiteCache)array.get(43)) == null) {
            LinkageError error;
            Object site;
            try {
                site = CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType());
                error = null;
                cached = CallSiteCache.keep(43, site, error);
            } catch (LinkageError linkage) {
                site = null;
                error = linkage;
                cached = CallSiteCache.keep(43, site, error);
            }
        }

        try {
            MethodHandle target = ((CallSite)cached.get()).getTarget();
            return (String)target.invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.<RuntimeException>pass(thrown);
        }
    }

    private static String linkString43(int id, long key) {
        // Slot 44, the last index the 45-slot array allows; the fallback timed-mutes key.
        AtomicReferenceArray array = CallSiteCache.cells;
        CallSiteCache cached;
        if ((cached = (CallSiteCache)array.get(44)) == null) {
            LinkageError error;
            Object site;
            try {
                site = CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType());
                error = null;
                cached = CallSiteCache.keep(44, site, error);
            } catch (LinkageError linkage) {
                site = null;
                error = linkage;
                cached = CallSiteCache.keep(44, site, error);
            }
        }

        try {
            MethodHandle target = ((CallSite)cached.get()).getTarget();
            return (String)target.invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.<RuntimeException>pass(thrown);
        }
    }

    /**
     * A cell holding either a linked value or the LinkageError that linking raised. cells is one
     * shared array whose slots are each filled at most once: slot 1 holds the bootstrap handle,
     * and the others hold the call sites of linkString0 to linkString43.
     */
    private static final class CallSiteCache {
        final Object value;
        final LinkageError error;
        /**
         * 45 slots are 44 linkString sites plus the bootstrap handle slot. A new linkString needs
         * an unused index, and an index past 44 makes get throw IndexOutOfBoundsException.
         */
        static final AtomicReferenceArray cells = new AtomicReferenceArray(45);

        CallSiteCache(Object v, LinkageError e) {
            this.value = v;
            this.error = e;
        }

        static CallSiteCache keep(int i, Object v, LinkageError e) {
            // compareAndSet against null makes the first stored entry permanent. Threads that lose
            // the race read back the winner, so each slot ends up with exactly one value or one
            // error for everyone.
            cells.compareAndSet(i, (Object)null, new CallSiteCache(v, e));
            return (CallSiteCache)cells.get(i);
        }

        /**
         * A cached error is thrown again on every call, as the same instance, so a failed link
         * never recovers while the class stays loaded.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * args are (Lookup, name, MethodType), and args[2] is the type the returned site's target
         * must report.
         */
        static Object site(MethodHandle init, Object... args) {
            try {
                // invokeWithArguments adapts the argument array to the handle's parameters, so the
                // bootstrap may declare any compatible signature.
                Object made = init.invokeWithArguments(args);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                } else {
                    CallSite site = (CallSite)made;
                    if (!site.getTarget().type().equals(args[2])) {
                        throw new WrongMethodTypeException();
                    } else {
                        return site;
                    }
                }
            } catch (Error error) {
                // Errors, including LinkageErrors from the bootstrap, pass through unchanged. Any
                // other Throwable, among them the two thrown above, is wrapped in
                // BootstrapMethodError, which linkString's LinkageError catch then caches.
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Rejects init unless it takes at least two parameters with a Lookup first. It then calls
         * init and passes the result through an identity handle of the class in args[2], which
         * casts or unboxes the result to that class.
         */
        static Object constant(MethodHandle init, Object... args) {
            try {
                if (init.type().parameterCount() < 2 || init.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                } else {
                    return MethodHandles.identity((Class)args[2]).invoke(init.invokeWithArguments(args));
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Maps a reflective lookup failure to a LinkageError. When the cause already is one, it is
         * returned directly.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError)e.getCause();
            } else {
                // The default is IncompatibleClassChangeError; the checks below replace it for
                // access, method and field failures, each keeping the message. The cause set on it
                // is the exception's own cause when there is one, otherwise the exception itself.
                LinkageError error = new IncompatibleClassChangeError(e.getMessage());
                if (e instanceof IllegalAccessException) {
                    error = new IllegalAccessError(e.getMessage());
                }

                if (e instanceof NoSuchMethodException) {
                    error = new NoSuchMethodError(e.getMessage());
                }

                if (e instanceof NoSuchFieldException) {
                    error = new NoSuchFieldError(e.getMessage());
                }

                ((Throwable)error).initCause((Throwable)(e.getCause() == null ? e : e.getCause()));
                return (LinkageError)error;
            }
        }

        /**
         * The same unchecked rethrow as the outer rethrow. linkString calls it with
         * RuntimeException as T, so checked exceptions from a target escape without being declared
         * or wrapped.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}

package com.prisarel.chat;

import org.json.JSONArray;
import org.json.JSONException;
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
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class LicenseSession {
   private final ChatSource<?> reader;
   private final ChatBootstrap session;
   private final HashMap<String, Object> values = new HashMap();
   private byte attempts;
   private byte retryCount;
   private boolean connected;

   public LicenseSession(ChatSource<?> reader, ChatBootstrap session) {
      this.reader = reader;
      this.session = session;
   }

   public boolean isEnabled() {
      return (Boolean)this.values.getOrDefault(enabledKey(enabledKeyId & enabledKeyIdMask, enabledKeySeed), enabledDefault != 0);
   }

   public boolean isBlocked() {
      if (this.isEnabled()) {
         return blockedWhenEnabled != 0;
      } else {
         String sessionId = this.getSessionId();
         return sessionId != null ? (!this.reader.getIdentifier().equals(sessionId) ? (blockedOnMismatch & 1) != 0 : (blockedOnMatch & 1) != 0) : (this.retryCount >= retryThreshold ? (blockedAtThreshold & 1) != 0 : (blockedBelowThreshold & 1) != 0);
      }
   }

   @Nullable
   public String getSessionId() {
      return (String)this.values.get(sessionIdKey(sessionIdKeyId, sessionIdKeySeed ^ sessionIdKeySeedMask));
   }

   public String getPrefix() {
      return this.values.getOrDefault(prefixKey(prefixKeyId, prefixKeySeed), prefixDefault(prefixDefaultId, prefixDefaultSeed ^ prefixDefaultSeedMask)) + prefixSeparator(prefixSeparatorId, prefixSeparatorSeed ^ prefixSeparatorSeedMask) + this.getTimeout();
   }

   public ChatChannel getChannel() {
      return ChatChannel.fromOrdinal((Integer)this.values.getOrDefault(channelKey(channelKeyId, channelKeySeed), ChatChannel.DEFAULT.ordinal()));
   }

   public String getDisplayName() {
      String displayName = (String)this.values.getOrDefault(displayNameKey(displayNameKeyId & displayNameKeyIdMask, displayNameKeySeed), displayNameDefault(displayNameDefaultId & displayNameDefaultIdMask, displayNameDefaultSeed));
      if (displayName != null && !displayName.isEmpty()) {
         return displayName;
      } else {
         ChatChannel channel = this.getChannel();
         return displayNameStart(displayNameStartId, displayNameStartSeed ^ displayNameStartSeedMask) + this.reader.getName() + displayNameSeparator(displayNameSeparatorId, displayNameSeparatorSeed) + channel.getName();
      }
   }

   public int getTimeout() {
      return (Integer)this.reader.getOption(timeoutOption);
   }

   public List<String> getStringList(List<String> defaultList) {
      return (List<String>) this.values.getOrDefault(stringListKey(stringListKeyId & stringListKeyIdMask, stringListKeySeed), defaultList);
   }

   public String getSuffix() {
      return (String)this.values.getOrDefault(suffixKey(suffixKeyId, suffixKeySeed), suffixDefault(suffixDefaultId, suffixDefaultSeed));
   }

   int getRetryCount() {
      return this.connected ? (Integer)this.values.getOrDefault(retryCountKey(retryCountKeyId & retryCountKeyIdMask, retryCountKeySeed), retryCountDefault) : retryCountDisconnected;
   }

   public boolean isConnected() {
      return this.connected;
   }

   @Nullable
   public String getToken() {
      return (String)this.values.get(tokenKey(tokenKeyId, tokenKeySeed));
   }

   public <T> T getOrDefault(String key, T defaultValue) {
      Object value = this.values.get(valueKeyPrefix(valueKeyPrefixId, valueKeyPrefixSeed) + key);
      return (T) (value != null ? value : defaultValue);
   }

   @Nullable
   public <T> T getValue(String key) {
      return (T) this.getOrDefault(key, null);
   }

   public void handleResponse(HttpResponse response) {
      if (response == null || !response.isCompleted() || response.getBody() == null) {
         try {
            if (ConfigRegistry.getInstance().get(registryKey(registryKeyId, registryKeySeed ^ registryKeySeedMask)).isEnabled()) {
               if (!DebugSettings.isTraceEnabled()) {
                  byte count = this.retryCount;
                  this.retryCount = (byte)(this.retryCount + retryStep);
                  if (count != retryLogAt) {
                     return;
                  }
               }

               DebugLog.warn(failureStart(failureStartId, failureStartSeed ^ failureStartSeedMask) + (response != null ? response.getCode() : missingCode) + failureEnd(failureEndId, failureEndSeed ^ failureEndSeedMask));
            } else {
               if (!DebugSettings.isTraceEnabled()) {
                  byte count = this.retryCount;
                  this.retryCount = (byte)(this.retryCount + failureRetryStep);
                  if (count != 0) {
                     return;
                  }
               }

               DebugLog.warn(failureMessage(failureMessageId & failureMessageIdMask, failureMessageSeed));
            }
         } finally {
            this.scheduleNext();
         }

      } else {
         boolean isDefaultHandled = handledDefault != 0;
         int code = response.getCode();

         try {
            switch (code) {
               case 200: {
                  String rawJson = response.getBody();
                  JSONObject json = new JSONObject(rawJson);
                  this.values.clear();
                  this.values.put(rootValueKey(rootValueKeyId & rootValueKeyIdMask, rootValueKeySeed), json.getString(rootValueField(rootValueFieldId, rootValueFieldSeed ^ rootValueFieldSeedMask)));
                  SignatureVerifier responseHandler = this.session.getResponseHandler();
                  if (responseHandler == null) {
                     throw new IllegalStateException();
                  }

                  byte[] newSalt = this.session.getSalt();
                  if (!responseHandler.verify(json, rawJson, newSalt)) {
                     return;
                  }

                  SettingsStore byteCache = this.reader.getStorage().getCache();
                  byte[] savedSalt = byteCache.getBytes(saltKey(saltKeyId & saltKeyIdMask, saltKeySeed));
                  if (savedSalt == null || !Arrays.equals(newSalt, savedSalt)) {
                     byteCache.putBytes(saltStoreKey(saltStoreKeyId, saltStoreKeySeed), newSalt);
                     byteCache.putBytes(timestampKey(timestampKeyId, timestampKeySeed), ByteArrayBuilder.build(out -> out.writeLong(System.currentTimeMillis())));
                     byteCache.save();
                  }

                  if (json.has(configField(configFieldId, configFieldSeed))) {
                     JSONObject config = json.getJSONObject(configObjectField(configObjectFieldId, configObjectFieldSeed ^ configObjectFieldSeedMask));
                     for (String key : (Set<String>) (Set) config.keySet()) {
                        this.values.put(configKeyPrefix(configKeyPrefixId, configKeyPrefixSeed) + key, config.get(key));
                     }

                     if (this.getRetryCount() == 0) {
                        this.session.onRetriesDisabled();
                     }
                  }

                  if (json.has(blockedField(blockedFieldId & blockedFieldIdMask, blockedFieldSeed))) {
                     JSONArray serverBlocked = json.getJSONArray(blockedArrayField(blockedArrayFieldId, blockedArrayFieldSeed ^ blockedArrayFieldSeedMask));
                     String[] serverBlockedArray = new String[serverBlocked.length()];

                     for(int i = blockedStartIndex; i < serverBlocked.length(); ++i) {
                        serverBlockedArray[i] = blockedEntryPrefix(blockedEntryPrefixId, blockedEntryPrefixSeed ^ blockedEntryPrefixSeedMask) + serverBlocked.getString(i);
                     }

                     this.values.put(blockedKey(blockedKeyId, blockedKeySeed ^ blockedKeySeedMask), ImmutableList.of(serverBlockedArray));
                  }

                  JSONObject sections = json.getJSONObject(sectionsField(sectionsFieldId & sectionsFieldIdMask, sectionsFieldSeed));
                  if (sections.has(flagField(flagFieldId, flagFieldSeed))) {
                     this.values.put(flagKey(flagKeyId, flagKeySeed ^ flagKeySeedMask), sections.getBoolean(flagValueField(flagValueFieldId, flagValueFieldSeed ^ flagValueFieldSeedMask)));
                  }

                  JSONObject messages = sections.getJSONObject(messagesField(messagesFieldId, messagesFieldSeed ^ messagesFieldSeedMask));
                  for (String key : (Set<String>) (Set) messages.keySet()) {
                     this.values.put(messageKeyPrefix(messageKeyPrefixId, messageKeyPrefixSeed ^ messageKeyPrefixSeedMask) + key, messages.get(key));
                  }

                  if (sections.has(servicesField(servicesFieldId, servicesFieldSeed ^ servicesFieldSeedMask))) {
                     JSONObject services = sections.getJSONObject(servicesObjectField(servicesObjectFieldId, servicesObjectFieldSeed ^ servicesObjectFieldSeedMask));
                     for (String key : (Set<String>) (Set) services.keySet()) {
                        this.values.put(serviceKeyPrefix(serviceKeyPrefixId & serviceKeyPrefixIdMask, serviceKeyPrefixSeed) + key, services.get(key));
                     }
                  }

                  if (this.attempts > 0) {
                     DebugLog.notice(recoveredMessage(recoveredMessageId, recoveredMessageSeed ^ recoveredMessageSeedMask));
                  }

                  this.attempts = (byte)attemptsReset;
                  this.retryCount = (byte)retryCountReset;
                  this.connected = connectedReset != 0;
                  isDefaultHandled = handledAfterSuccess != 0;
                  return;
               }
               case 401:
                  this.session.onUnauthorized();
                  break;
               case 403:
                  break;
               case 503:
                  DebugLog.info(unavailableStart(unavailableStartId, unavailableStartSeed ^ unavailableStartSeedMask) + code + unavailableEnd(unavailableEndId, unavailableEndSeed));
                  return;
               default:
                  DebugLog.warn(unexpectedCodeStart(unexpectedCodeStartId, unexpectedCodeStartSeed ^ unexpectedCodeStartSeedMask) + code + unexpectedCodeEnd(unexpectedCodeEndId & unexpectedCodeEndIdMask, unexpectedCodeEndSeed));
                  return;
            }

            // 401 and 403 both end here
            if (this.session.canReconnect()) {
               this.session.reconnect();
               isDefaultHandled = handledAfterRetry != 0;
            }
         } catch (JSONException e) {
            DebugLog.warn(jsonErrorStart(jsonErrorStartId, jsonErrorStartSeed ^ jsonErrorStartSeedMask) + code + jsonErrorMiddle(jsonErrorMiddleId, jsonErrorMiddleSeed ^ jsonErrorMiddleSeedMask) + e.getLocalizedMessage() + jsonErrorEnd(jsonErrorEndId, jsonErrorEndSeed ^ jsonErrorEndSeedMask));
         } catch (Exception e) {
            DebugLog.error(errorMessage(errorMessageId, errorMessageSeed ^ errorMessageSeedMask), e);
         } finally {
            if (!isDefaultHandled) {
               this.scheduleNext();
            }

         }

      }
   }

   private void scheduleNext() {
      int baseValue = this.session.getConfig().get(baseValueKey(baseValueKeyId & baseValueKeyIdMask, baseValueKeySeed), baseValueDefault);
      int middleValue = baseDividend / baseValue;
      int lowValue = middleValue * limitFactor;
      int newValue = (Integer)this.getOrDefault(limitKey(limitKeyId, limitKeySeed ^ limitKeySeedMask), middleValue);
      if (newValue < 0 || newValue > lowValue) {
         newValue = middleValue;
      }

      if (this.attempts <= newValue && (this.attempts = (byte)(this.attempts + attemptStep)) >= newValue) {
         this.connected = connectedAfterLimit != 0;
      }

   }

   @Override
   public String toString() {
      return valuesLabel(valuesLabelId, valuesLabelSeed) + this.values + sessionLabel(sessionLabelId, sessionLabelSeed ^ sessionLabelSeedMask) + this.session + connectedLabel(connectedLabelId, connectedLabelSeed ^ connectedLabelSeedMask) + this.isConnected() + retryCountLabel(retryCountLabelId & retryCountLabelIdMask, retryCountLabelSeed) + this.retryCount + attemptsLabel(attemptsLabelId, attemptsLabelSeed ^ attemptsLabelSeedMask) + this.attempts + closingLabel(closingLabelId & closingLabelIdMask, closingLabelSeed);
   }

   // Links a string site to the decoder a(int, long), adapted to the requested type.
   private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      try {
         MethodHandle handle = lookup.findStatic(LicenseSession.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(ChannelTextsJ.restore("", (byte)86, 69), LicenseSession.class.getClassLoader()));
         return new MutableCallSite(handle.asType(type));
      } catch (Exception e) {
         throw new RuntimeException(StringDecoder.unpack("", (byte)86, 70) + name + StringDecoderD.unscramble("", (byte)86, 67) + type.toString(), e);
      }
   }

   // Fills the table of encrypted strings read by a(int, long).
   private static void initStrings() {
      try {
         stringSeed = -3368680659493878713L;
         long key = stringSeed ^ 0x96945036d4b17d41L;
         Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte) (int) (key >>> 56);
         for (int i = 1; i < 8; i++) {
            keyBytes[i] = (byte) (int) (key << i * 8 >>> 56);
         }
         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         int passes = 1;
         for (int pass = 0; pass < passes; pass++) {
            switch (pass) {
               case 0:
                  encoded[0] = TextTable.reveal("", (byte) 125, 68);
                  encoded[1] = TextPool.unmask("", (byte) 125, 66);
                  encoded[2] = TextStore.unpack("", (byte) 125, 70);
                  encoded[3] = TextBank.reveal("", (byte) 125, 68);
                  encoded[4] = TextVault.restore("", (byte) 125, 69);
                  encoded[5] = TextArchive.restore("", (byte) 125, 69);
                  encoded[6] = TextCatalog.unmask("", (byte) 125, 66);
                  encoded[7] = TextLedger.unmask("", (byte) 125, 66);
                  encoded[8] = TextRegistry.decode("", (byte) 125, 65);
                  encoded[9] = StringDecoder.decode("", (byte) 125, 65);
                  encoded[10] = CallSiteStringTable.unscramble("", (byte) 125, 67);
                  encoded[11] = StringPool.decode("", (byte) 125, 65);
                  encoded[12] = StringStore.unscramble("", (byte) 125, 67);
                  encoded[13] = StringBank.decode("", (byte) 125, 65);
                  encoded[14] = StringVault.restore("", (byte) 125, 69);
                  encoded[15] = StringArchive.restore("", (byte) 125, 69);
                  encoded[16] = StringCatalog.decode("", (byte) 125, 65);
                  encoded[17] = ChannelTextsJ.unscramble("", (byte) 125, 67);
                  encoded[18] = StringArchive.decode("", (byte) 125, 65);
                  encoded[19] = StringLedger.unscramble("", (byte) 125, 67);
                  encoded[20] = StringArchive.unscramble("", (byte) 125, 67);
                  encoded[21] = StringRegistry.reveal("", (byte) 125, 68);
                  encoded[22] = BootstrapMessages.unscramble("", (byte) 125, 67);
                  encoded[23] = StringStore.unscramble("", (byte) 125, 67);
                  encoded[24] = TextBank.decode("", (byte) 125, 65);
                  encoded[25] = StringVault.restore("", (byte) 125, 69);
                  encoded[26] = SymbolTable.reveal("", (byte) 125, 68);
                  encoded[27] = StringLedger.unmask("", (byte) 125, 66);
                  encoded[28] = TextRegistry.restore("", (byte) 125, 69);
                  encoded[29] = TextTable.unpack("", (byte) 125, 70);
                  encoded[30] = TextRegistry.unpack("", (byte) 125, 70);
                  encoded[31] = StringRegistry.decode("", (byte) 125, 65);
                  encoded[32] = SymbolPool.unpack("", (byte) 125, 70);
                  encoded[33] = TextArchive.unscramble("", (byte) 125, 67);
                  encoded[34] = StringArchive.reveal("", (byte) 125, 68);
                  encoded[35] = TextBank.unpack("", (byte) 125, 70);
                  encoded[36] = StringLedger.unpack("", (byte) 125, 70);
                  encoded[37] = SymbolStore.unpack("", (byte) 125, 70);
                  encoded[38] = StringArchive.reveal("", (byte) 125, 68);
                  encoded[39] = TextPool.unscramble("", (byte) 125, 67);
                  encoded[40] = StringVault.restore("", (byte) 125, 69);
                  encoded[41] = TextCatalog.restore("", (byte) 125, 69);
                  encoded[42] = StringPool.reveal("", (byte) 125, 68);
                  encoded[43] = StringVault.unpack("", (byte) 125, 70);
                  encoded[44] = SymbolBank.unpack("", (byte) 125, 70);
                  encoded[45] = StringDecoderD.unmask("", (byte) 125, 66);
                  encoded[46] = StringRegistry.unpack("", (byte) 125, 70);
                  encoded[47] = StringRegistry.reveal("", (byte) 125, 68);
                  encoded[48] = TextVault.reveal("", (byte) 125, 68);
                  encoded[49] = StringDecoder.decode("", (byte) 125, 65);
                  encoded[50] = SymbolStore.unscramble("", (byte) 125, 67);
                  encoded[51] = StringStore.restore("", (byte) 125, 69);
                  encoded[52] = CallSiteStringTable.decode("", (byte) 125, 65);
                  encoded[53] = TextCatalog.reveal("", (byte) 125, 68);
                  encoded[54] = TextStore.unmask("", (byte) 125, 66);
                  encoded[55] = TextTable.unscramble("", (byte) 125, 67);
                  encoded[56] = TextStore.reveal("", (byte) 125, 68);
                  encoded[57] = SymbolStore.decode("", (byte) 125, 65);
                  break;
               case 1:
                  encoded[0] = SymbolVault.reveal("", (byte) 125, 68);
                  encoded[1] = StringVault.decode("", (byte) 125, 65);
                  encoded[2] = TextLedger.reveal("", (byte) 125, 68);
                  encoded[3] = TextVault.unpack("", (byte) 125, 70);
                  encoded[4] = StringDecoder.unscramble("", (byte) 125, 67);
                  encoded[5] = TextBank.decode("", (byte) 125, 65);
                  encoded[6] = StringRegistry.unscramble("", (byte) 125, 67);
                  encoded[7] = SymbolArchive.decode("", (byte) 125, 65);
                  encoded[8] = BootstrapMessages.unscramble("", (byte) 125, 67);
                  encoded[9] = SymbolStore.unmask("", (byte) 125, 66);
                  encoded[10] = SymbolCatalog.unpack("", (byte) 125, 70);
                  encoded[11] = BootstrapMessages.reveal("", (byte) 125, 68);
                  encoded[12] = StringArchive.reveal("", (byte) 125, 68);
                  encoded[13] = SymbolPool.unscramble("", (byte) 125, 67);
                  encoded[14] = SymbolLedger.restore("", (byte) 125, 69);
                  encoded[15] = TextCatalog.decode("", (byte) 125, 65);
                  encoded[16] = StringLedger.unmask("", (byte) 125, 66);
                  encoded[17] = BootstrapMessages.unmask("", (byte) 125, 66);
                  encoded[18] = TextCatalog.unpack("", (byte) 125, 70);
                  encoded[19] = StringDecoderD.restore("", (byte) 125, 69);
                  encoded[20] = SymbolPool.unpack("", (byte) 125, 70);
                  encoded[21] = CallSiteStringTable.unpack("", (byte) 125, 70);
                  encoded[22] = TextVault.restore("", (byte) 125, 69);
                  encoded[23] = StringDecoder.unpack("", (byte) 125, 70);
                  encoded[24] = StringDecoderD.reveal("", (byte) 125, 68);
                  encoded[25] = TextPool.unmask("", (byte) 125, 66);
                  encoded[26] = StringPool.unmask("", (byte) 125, 66);
                  encoded[27] = StringDecoderD.unscramble("", (byte) 125, 67);
                  encoded[28] = SymbolPool.unmask("", (byte) 125, 66);
                  encoded[29] = StringLedger.decode("", (byte) 125, 65);
                  encoded[30] = TextPool.restore("", (byte) 125, 69);
                  encoded[31] = SymbolStore.restore("", (byte) 125, 69);
                  encoded[32] = BootstrapMessages.reveal("", (byte) 125, 68);
                  encoded[33] = TextCatalog.unmask("", (byte) 125, 66);
                  encoded[34] = StringRegistry.decode("", (byte) 125, 65);
                  encoded[35] = StringRegistry.decode("", (byte) 125, 65);
                  encoded[36] = SymbolLedger.restore("", (byte) 125, 69);
                  encoded[37] = TextLedger.unpack("", (byte) 125, 70);
                  encoded[38] = StringArchive.reveal("", (byte) 125, 68);
                  encoded[39] = ChannelTextsJ.decode("", (byte) 125, 65);
                  encoded[40] = TextBank.decode("", (byte) 125, 65);
                  encoded[41] = SymbolLedger.unmask("", (byte) 125, 66);
                  encoded[42] = TextLedger.restore("", (byte) 125, 69);
                  encoded[43] = ChannelTextsJ.decode("", (byte) 125, 65);
                  encoded[44] = SymbolTable.unscramble("", (byte) 125, 67);
                  encoded[45] = TextPool.restore("", (byte) 125, 69);
                  encoded[46] = SymbolTable.unpack("", (byte) 125, 70);
                  encoded[47] = StringLedger.unmask("", (byte) 125, 66);
                  encoded[48] = StringRegistry.restore("", (byte) 125, 69);
                  encoded[49] = SymbolBank.unpack("", (byte) 125, 70);
                  encoded[50] = StringLedger.reveal("", (byte) 125, 68);
                  encoded[51] = SymbolCatalog.unpack("", (byte) 125, 70);
                  encoded[52] = StringLedger.unpack("", (byte) 125, 70);
                  encoded[53] = StringBank.reveal("", (byte) 125, 68);
                  encoded[54] = SymbolTable.reveal("", (byte) 125, 68);
                  encoded[55] = StringCatalog.restore("", (byte) 125, 69);
                  encoded[56] = StringVault.decode("", (byte) 125, 65);
                  encoded[57] = TextVault.unmask("", (byte) 125, 66);
                  break;
               case 2:
                  encoded[0] = StringArchive.reveal("", (byte) 125, 68);
                  break;
               case 4:
                  encoded[0] = CallSiteStringTable.decode("", (byte) 125, 65);
                  break;
               default:
                  break;
            }
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   // Looked up by name from bootstrap(); decrypts and caches the string at the given index.
   private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
      long key = seed ^ 0x33L ^ 0x96945036d4b17d41L;
      if (decoded[index] == null) {
         Cipher cipher;
         SecretKeyFactory keyFactory;
         try {
            cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            keyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
         } catch (Exception e) {
            throw new RuntimeException(BootstrapMessages.decode("", (byte)68, 65));
         }

         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)((int)(key >>> 56));

         for(int i = 1; i < 8; ++i) {
            keyBytes[i] = (byte)((int)(key << i * 8 >>> 56));
         }

         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         decoded[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encoded[index])), StandardCharsets.UTF_8);
      }

      return decoded[index];
   }

   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   private static final class CallSiteLinkage {
      static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(59);
      final Object value;
      final LinkageError error;

      CallSiteLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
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
         Object result;
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            }

            if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            }

            result = made;
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }

         return result;
      }

      static Object constant(MethodHandle bootstrap, Object... arguments) {
         Object result;
         try {
            if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            }

            result = MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }

         return result;
      }

      static LinkageError failure(ReflectiveOperationException thrown) {
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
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

   private static int valueKeyPrefixId;
   private static long valueKeyPrefixSeed;
   private static int stringListKeyId;
   private static int stringListKeyIdMask;
   private static long stringListKeySeed;
   private static int timeoutOption;
   private static int prefixKeyId;
   private static long prefixKeySeed;
   private static int prefixDefaultId;
   private static long prefixDefaultSeed;
   private static long prefixDefaultSeedMask;
   private static int prefixSeparatorId;
   private static long prefixSeparatorSeed;
   private static long prefixSeparatorSeedMask;
   private static int enabledKeyId;
   private static int enabledKeyIdMask;
   private static long enabledKeySeed;
   private static int enabledDefault;
   private static int sessionIdKeyId;
   private static long sessionIdKeySeed;
   private static long sessionIdKeySeedMask;
   private static int tokenKeyId;
   private static long tokenKeySeed;
   private static int channelKeyId;
   private static long channelKeySeed;
   private static int suffixKeyId;
   private static long suffixKeySeed;
   private static int suffixDefaultId;
   private static long suffixDefaultSeed;
   private static int displayNameKeyId;
   private static int displayNameKeyIdMask;
   private static long displayNameKeySeed;
   private static int displayNameDefaultId;
   private static int displayNameDefaultIdMask;
   private static long displayNameDefaultSeed;
   private static int displayNameStartId;
   private static long displayNameStartSeed;
   private static long displayNameStartSeedMask;
   private static int displayNameSeparatorId;
   private static long displayNameSeparatorSeed;
   private static int blockedWhenEnabled;
   private static int blockedOnMismatch;
   private static int blockedOnMatch;
   private static int retryThreshold;
   private static int blockedAtThreshold;
   private static int blockedBelowThreshold;
   private static int retryCountKeyId;
   private static int retryCountKeyIdMask;
   private static long retryCountKeySeed;
   private static int retryCountDefault;
   private static int retryCountDisconnected;
   private static int baseValueKeyId;
   private static int baseValueKeyIdMask;
   private static long baseValueKeySeed;
   private static int baseValueDefault;
   private static int baseDividend;
   private static int limitFactor;
   private static int limitKeyId;
   private static long limitKeySeed;
   private static long limitKeySeedMask;
   private static int attemptStep;
   private static int connectedAfterLimit;
   private static int registryKeyId;
   private static long registryKeySeed;
   private static long registryKeySeedMask;
   private static int retryStep;
   private static int retryLogAt;
   private static int failureStartId;
   private static long failureStartSeed;
   private static long failureStartSeedMask;
   private static int missingCode;
   private static int failureEndId;
   private static long failureEndSeed;
   private static long failureEndSeedMask;
   private static int failureRetryStep;
   private static int failureMessageId;
   private static int failureMessageIdMask;
   private static long failureMessageSeed;
   private static int handledDefault;
   private static int rootValueKeyId;
   private static int rootValueKeyIdMask;
   private static long rootValueKeySeed;
   private static int rootValueFieldId;
   private static long rootValueFieldSeed;
   private static long rootValueFieldSeedMask;
   private static int saltKeyId;
   private static int saltKeyIdMask;
   private static long saltKeySeed;
   private static int saltStoreKeyId;
   private static long saltStoreKeySeed;
   private static int timestampKeyId;
   private static long timestampKeySeed;
   private static int configFieldId;
   private static long configFieldSeed;
   private static int configObjectFieldId;
   private static long configObjectFieldSeed;
   private static long configObjectFieldSeedMask;
   private static int configKeyPrefixId;
   private static long configKeyPrefixSeed;
   private static int blockedFieldId;
   private static int blockedFieldIdMask;
   private static long blockedFieldSeed;
   private static int blockedArrayFieldId;
   private static long blockedArrayFieldSeed;
   private static long blockedArrayFieldSeedMask;
   private static int blockedStartIndex;
   private static int blockedEntryPrefixId;
   private static long blockedEntryPrefixSeed;
   private static long blockedEntryPrefixSeedMask;
   private static int blockedKeyId;
   private static long blockedKeySeed;
   private static long blockedKeySeedMask;
   private static int sectionsFieldId;
   private static int sectionsFieldIdMask;
   private static long sectionsFieldSeed;
   private static int flagFieldId;
   private static long flagFieldSeed;
   private static int flagKeyId;
   private static long flagKeySeed;
   private static long flagKeySeedMask;
   private static int flagValueFieldId;
   private static long flagValueFieldSeed;
   private static long flagValueFieldSeedMask;
   private static int messagesFieldId;
   private static long messagesFieldSeed;
   private static long messagesFieldSeedMask;
   private static int messageKeyPrefixId;
   private static long messageKeyPrefixSeed;
   private static long messageKeyPrefixSeedMask;
   private static int servicesFieldId;
   private static long servicesFieldSeed;
   private static long servicesFieldSeedMask;
   private static int servicesObjectFieldId;
   private static long servicesObjectFieldSeed;
   private static long servicesObjectFieldSeedMask;
   private static int serviceKeyPrefixId;
   private static int serviceKeyPrefixIdMask;
   private static long serviceKeyPrefixSeed;
   private static int recoveredMessageId;
   private static long recoveredMessageSeed;
   private static long recoveredMessageSeedMask;
   private static int attemptsReset;
   private static int retryCountReset;
   private static int connectedReset;
   private static int handledAfterSuccess;
   private static int handledAfterRetry;
   private static int unavailableStartId;
   private static long unavailableStartSeed;
   private static long unavailableStartSeedMask;
   private static int unavailableEndId;
   private static long unavailableEndSeed;
   private static int unexpectedCodeStartId;
   private static long unexpectedCodeStartSeed;
   private static long unexpectedCodeStartSeedMask;
   private static int unexpectedCodeEndId;
   private static int unexpectedCodeEndIdMask;
   private static long unexpectedCodeEndSeed;
   private static int jsonErrorStartId;
   private static long jsonErrorStartSeed;
   private static long jsonErrorStartSeedMask;
   private static int jsonErrorMiddleId;
   private static long jsonErrorMiddleSeed;
   private static long jsonErrorMiddleSeedMask;
   private static int jsonErrorEndId;
   private static long jsonErrorEndSeed;
   private static long jsonErrorEndSeedMask;
   private static int errorMessageId;
   private static long errorMessageSeed;
   private static long errorMessageSeedMask;
   private static int valuesLabelId;
   private static long valuesLabelSeed;
   private static int sessionLabelId;
   private static long sessionLabelSeed;
   private static long sessionLabelSeedMask;
   private static int connectedLabelId;
   private static long connectedLabelSeed;
   private static long connectedLabelSeedMask;
   private static int retryCountLabelId;
   private static int retryCountLabelIdMask;
   private static long retryCountLabelSeed;
   private static int attemptsLabelId;
   private static long attemptsLabelSeed;
   private static long attemptsLabelSeedMask;
   private static int closingLabelId;
   private static int closingLabelIdMask;
   private static long closingLabelSeed;
   private static int decodedSize;
   private static int encodedSize;
   private static long stringSeed;
   private static String[] decoded;
   private static String[] encoded;

   static {
      valueKeyPrefixId = (0 >>> 137 | 0 << -137) & ~0;
      valueKeyPrefixSeed = Long.reverse(3324154138086867595L);
      stringListKeyId = 16777216 >>> 152 | 16777216 << ~152 + 1;
      stringListKeyIdMask = Integer.reverse(-1);
      stringListKeySeed = Long.reverse(3324154138086867595L);
      timeoutOption = Integer.reverse(Integer.MIN_VALUE);
      prefixKeyId = Integer.reverse(1073741824);
      prefixKeySeed = Long.reverse(3324154138086867595L);
      prefixDefaultId = (12288 >>> 140 | 12288 << ~140 + 1) & ~0;
      prefixDefaultSeed = Long.reverse(-2152223008795655541L);
      prefixDefaultSeedMask = Long.reverse(-3746994889972252672L);
      prefixSeparatorId = Integer.reverse(536870912);
      prefixSeparatorSeed = Long.reverse(-2152223008795655541L);
      prefixSeparatorSeedMask = Long.reverse(-3746994889972252672L);
      enabledKeyId = Integer.reverse(-1610612736);
      enabledKeyIdMask = -1 >>> 179 | -1 << -179;
      enabledKeySeed = Long.reverse(3324154138086867595L);
      enabledDefault = Integer.reverse(0);
      sessionIdKeyId = 100663296 >>> 248 | 100663296 << ~248 + 1;
      sessionIdKeySeed = Long.reverse(-2152223008795655541L);
      sessionIdKeySeedMask = Long.reverse(-3746994889972252672L);
      tokenKeyId = Integer.reverse(-536870912);
      tokenKeySeed = Long.reverse(3324154138086867595L);
      channelKeyId = Integer.reverse(268435456);
      channelKeySeed = Long.reverse(3324154138086867595L);
      suffixKeyId = 603979776 >>> 26 | 603979776 << -26;
      suffixKeySeed = Long.reverse(3324154138086867595L);
      suffixDefaultId = (40960 >>> 108 | 40960 << -108) & ~0;
      suffixDefaultSeed = Long.reverse(3324154138086867595L);
      displayNameKeyId = Integer.reverse(-805306368);
      displayNameKeyIdMask = (-1 >>> 144 | -1 << ~144 + 1) & ~0;
      displayNameKeySeed = Long.reverse(3324154138086867595L);
      displayNameDefaultId = Integer.reverse(805306368);
      displayNameDefaultIdMask = Integer.reverse(-1);
      displayNameDefaultSeed = Long.reverse(3324154138086867595L);
      displayNameStartId = (53248 >>> 44 | 53248 << -44) & ~0;
      displayNameStartSeed = Long.reverse(-2152223008795655541L);
      displayNameStartSeedMask = Long.reverse(-3746994889972252672L);
      displayNameSeparatorId = Integer.reverse(1879048192);
      displayNameSeparatorSeed = Long.reverse(3324154138086867595L);
      blockedWhenEnabled = 256 >>> 200 | 256 << ~200 + 1;
      blockedOnMismatch = Integer.reverse(Integer.MIN_VALUE);
      blockedOnMatch = Integer.reverse(0);
      retryThreshold = Integer.reverse(-1073741824);
      blockedAtThreshold = 16777216 >>> 120 | 16777216 << -120;
      blockedBelowThreshold = Integer.reverse(0);
      retryCountKeyId = 7864320 >>> 19 | 7864320 << -19;
      retryCountKeyIdMask = Integer.reverse(-1);
      retryCountKeySeed = Long.reverse(3324154138086867595L);
      retryCountDefault = (2048 >>> 139 | 2048 << -139) & ~0;
      retryCountDisconnected = 128 >>> 7 | 128 << -7;
      baseValueKeyId = (1073741824 >>> 26 | 1073741824 << -26) & ~0;
      baseValueKeyIdMask = Integer.reverse(-1);
      baseValueKeySeed = Long.reverse(3324154138086867595L);
      baseValueDefault = (251658240 >>> 117 | 251658240 << -117) & ~0;
      baseDividend = Integer.reverse(62914560);
      limitFactor = (131072 >>> 111 | 131072 << -111) & ~0;
      limitKeyId = Integer.reverse(-2013265920);
      limitKeySeed = Long.reverse(-2152223008795655541L);
      limitKeySeedMask = Long.reverse(-3746994889972252672L);
      attemptStep = 1 >>> 0 | 1 << -0;
      connectedAfterLimit = (0 >>> 188 | 0 << ~188 + 1) & ~0;
      registryKeyId = (150994944 >>> 151 | 150994944 << -151) & ~0;
      registryKeySeed = Long.reverse(-2152223008795655541L);
      registryKeySeedMask = Long.reverse(-3746994889972252672L);
      retryStep = (134217728 >>> 187 | 134217728 << -187) & ~0;
      retryLogAt = Integer.reverse(Integer.MIN_VALUE);
      failureStartId = (19922944 >>> 52 | 19922944 << ~52 + 1) & ~0;
      failureStartSeed = Long.reverse(-2152223008795655541L);
      failureStartSeedMask = Long.reverse(-3746994889972252672L);
      missingCode = Integer.reverse(0);
      failureEndId = 1310720 >>> 48 | 1310720 << ~48 + 1;
      failureEndSeed = Long.reverse(-2152223008795655541L);
      failureEndSeedMask = Long.reverse(-3746994889972252672L);
      failureRetryStep = 67108864 >>> 58 | 67108864 << ~58 + 1;
      failureMessageId = 672 >>> 101 | 672 << ~101 + 1;
      failureMessageIdMask = (-1 >>> 156 | -1 << ~156 + 1) & ~0;
      failureMessageSeed = Long.reverse(3324154138086867595L);
      handledDefault = 0 >>> 126 | 0 << -126;
      rootValueKeyId = 1610612737 >>> 220 | 1610612737 << -220;
      rootValueKeyIdMask = (-1 >>> 179 | -1 << -179) & ~0;
      rootValueKeySeed = Long.reverse(3324154138086867595L);
      rootValueFieldId = (92 >>> 162 | 92 << ~162 + 1) & ~0;
      rootValueFieldSeed = Long.reverse(-2152223008795655541L);
      rootValueFieldSeedMask = Long.reverse(-3746994889972252672L);
      saltKeyId = Integer.reverse(402653184);
      saltKeyIdMask = Integer.reverse(-1);
      saltKeySeed = Long.reverse(3324154138086867595L);
      saltStoreKeyId = Integer.reverse(-1744830464);
      saltStoreKeySeed = Long.reverse(3324154138086867595L);
      timestampKeyId = 1744830464 >>> 218 | 1744830464 << -218;
      timestampKeySeed = Long.reverse(3324154138086867595L);
      configFieldId = Integer.reverse(-671088640);
      configFieldSeed = Long.reverse(3324154138086867595L);
      configObjectFieldId = 917504 >>> 79 | 917504 << -79;
      configObjectFieldSeed = Long.reverse(-2152223008795655541L);
      configObjectFieldSeedMask = Long.reverse(-3746994889972252672L);
      configKeyPrefixId = Integer.reverse(-1207959552);
      configKeyPrefixSeed = Long.reverse(3324154138086867595L);
      blockedFieldId = (61440 >>> 203 | 61440 << ~203 + 1) & ~0;
      blockedFieldIdMask = (-1 >>> 86 | -1 << ~86 + 1) & ~0;
      blockedFieldSeed = Long.reverse(3324154138086867595L);
      blockedArrayFieldId = Integer.reverse(-134217728);
      blockedArrayFieldSeed = Long.reverse(-2152223008795655541L);
      blockedArrayFieldSeedMask = Long.reverse(-3746994889972252672L);
      blockedStartIndex = (0 >>> 205 | 0 << -205) & ~0;
      blockedEntryPrefixId = (536870912 >>> 56 | 536870912 << -56) & ~0;
      blockedEntryPrefixSeed = Long.reverse(-2152223008795655541L);
      blockedEntryPrefixSeedMask = Long.reverse(-3746994889972252672L);
      blockedKeyId = 33 >>> 32 | 33 << ~32 + 1;
      blockedKeySeed = Long.reverse(-2152223008795655541L);
      blockedKeySeedMask = Long.reverse(-3746994889972252672L);
      sectionsFieldId = Integer.reverse(1140850688);
      sectionsFieldIdMask = -1 >>> 221 | -1 << -221;
      sectionsFieldSeed = Long.reverse(3324154138086867595L);
      flagFieldId = (1146880 >>> 111 | 1146880 << ~111 + 1) & ~0;
      flagFieldSeed = Long.reverse(3324154138086867595L);
      flagKeyId = (37748736 >>> 84 | 37748736 << ~84 + 1) & ~0;
      flagKeySeed = Long.reverse(-2152223008795655541L);
      flagKeySeedMask = Long.reverse(-3746994889972252672L);
      flagValueFieldId = Integer.reverse(-1543503872);
      flagValueFieldSeed = Long.reverse(-2152223008795655541L);
      flagValueFieldSeedMask = Long.reverse(-3746994889972252672L);
      messagesFieldId = Integer.reverse(1677721600);
      messagesFieldSeed = Long.reverse(-2152223008795655541L);
      messagesFieldSeedMask = Long.reverse(-3746994889972252672L);
      messageKeyPrefixId = 319488 >>> 141 | 319488 << ~141 + 1;
      messageKeyPrefixSeed = Long.reverse(-2152223008795655541L);
      messageKeyPrefixSeedMask = Long.reverse(-3746994889972252672L);
      servicesFieldId = (40960 >>> 202 | 40960 << ~202 + 1) & ~0;
      servicesFieldSeed = Long.reverse(-2152223008795655541L);
      servicesFieldSeedMask = Long.reverse(-3746994889972252672L);
      servicesObjectFieldId = 41984 >>> 106 | 41984 << ~106 + 1;
      servicesObjectFieldSeed = Long.reverse(-2152223008795655541L);
      servicesObjectFieldSeedMask = Long.reverse(-3746994889972252672L);
      serviceKeyPrefixId = (1409286144 >>> 25 | 1409286144 << -25) & ~0;
      serviceKeyPrefixIdMask = (-1 >>> 37 | -1 << ~37 + 1) & ~0;
      serviceKeyPrefixSeed = Long.reverse(3324154138086867595L);
      recoveredMessageId = Integer.reverse(-738197504);
      recoveredMessageSeed = Long.reverse(-2152223008795655541L);
      recoveredMessageSeedMask = Long.reverse(-3746994889972252672L);
      attemptsReset = Integer.reverse(0);
      retryCountReset = 0 >>> 110 | 0 << -110;
      connectedReset = Integer.reverse(Integer.MIN_VALUE);
      handledAfterSuccess = (524288 >>> 19 | 524288 << -19) & ~0;
      handledAfterRetry = Integer.reverse(Integer.MIN_VALUE);
      unavailableStartId = Integer.reverse(872415232);
      unavailableStartSeed = Long.reverse(-2152223008795655541L);
      unavailableStartSeedMask = Long.reverse(-3746994889972252672L);
      unavailableEndId = (-2147483626 >>> 63 | -2147483626 << ~63 + 1) & ~0;
      unavailableEndSeed = Long.reverse(3324154138086867595L);
      unexpectedCodeStartId = (385875968 >>> 87 | 385875968 << -87) & ~0;
      unexpectedCodeStartSeed = Long.reverse(-2152223008795655541L);
      unexpectedCodeStartSeedMask = Long.reverse(-3746994889972252672L);
      unexpectedCodeEndId = (385024 >>> 237 | 385024 << -237) & ~0;
      unexpectedCodeEndIdMask = Integer.reverse(-1);
      unexpectedCodeEndSeed = Long.reverse(3324154138086867595L);
      jsonErrorStartId = (3 >>> 60 | 3 << ~60 + 1) & ~0;
      jsonErrorStartSeed = Long.reverse(-2152223008795655541L);
      jsonErrorStartSeedMask = Long.reverse(-3746994889972252672L);
      jsonErrorMiddleId = Integer.reverse(-1946157056);
      jsonErrorMiddleSeed = Long.reverse(-2152223008795655541L);
      jsonErrorMiddleSeedMask = Long.reverse(-3746994889972252672L);
      jsonErrorEndId = Integer.reverse(1275068416);
      jsonErrorEndSeed = Long.reverse(-2152223008795655541L);
      jsonErrorEndSeedMask = Long.reverse(-3746994889972252672L);
      errorMessageId = 6528 >>> 39 | 6528 << -39;
      errorMessageSeed = Long.reverse(-2152223008795655541L);
      errorMessageSeedMask = Long.reverse(-3746994889972252672L);
      valuesLabelId = 218103808 >>> 214 | 218103808 << -214;
      valuesLabelSeed = Long.reverse(3324154138086867595L);
      sessionLabelId = (6784 >>> 103 | 6784 << ~103 + 1) & ~0;
      sessionLabelSeed = Long.reverse(-2152223008795655541L);
      sessionLabelSeedMask = Long.reverse(-3746994889972252672L);
      connectedLabelId = Integer.reverse(1811939328);
      connectedLabelSeed = Long.reverse(-2152223008795655541L);
      connectedLabelSeedMask = Long.reverse(-3746994889972252672L);
      retryCountLabelId = 7208960 >>> 49 | 7208960 << ~49 + 1;
      retryCountLabelIdMask = -1 >>> 91 | -1 << -91;
      retryCountLabelSeed = Long.reverse(3324154138086867595L);
      attemptsLabelId = Integer.reverse(469762048);
      attemptsLabelSeed = Long.reverse(-2152223008795655541L);
      attemptsLabelSeedMask = Long.reverse(-3746994889972252672L);
      closingLabelId = (1867776 >>> 111 | 1867776 << -111) & ~0;
      closingLabelIdMask = Integer.reverse(-1);
      closingLabelSeed = Long.reverse(3324154138086867595L);
      decodedSize = Integer.reverse(1543503872);
      encodedSize = Integer.reverse(1543503872);
      decoded = new String[decodedSize];
      encoded = new String[encodedSize];
      initStrings();
   }

   // Each string site links once through bootstrap() and keeps its call site in its own cell.
   private static String enabledKey(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
		if (linked == null) {
			try {
				MethodHandle boot = bootstrapHandle();
				MethodHandles.Lookup look = MethodHandles.lookup();
				String name = "";
				MethodType type = stringSiteType();
				Object made = CallSiteLinkage.site(boot, look, name, type);
				linked = CallSiteLinkage.keep(0, made, null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(0, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
   }

   private static MethodHandle bootstrapHandle() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
		if (linked == null) {
			try {
				MethodHandles.Lookup look = MethodHandles.lookup();
				String name = "";
				MethodType type = bootstrapType();
				MethodHandle handle = look.findStatic(LicenseSession.class, name, type);
				linked = CallSiteLinkage.keep(1, handle, null);
			} catch (ReflectiveOperationException e) {
				linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(e));
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(1, null, e);
			}
		}
		return (MethodHandle) linked.get();
   }

   private static MethodType bootstrapType() {
      Class<?>[] parameterTypes = {MethodHandles.Lookup.class, String.class, MethodType.class};
		return MethodType.methodType(Object.class, parameterTypes);
   }

   private static MethodType stringSiteType() {
      Class<?>[] parameterTypes = {int.class, long.class};
		return MethodType.methodType(String.class, parameterTypes);
   }

   private static String prefixKey(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
		if (linked == null) {
			try {
				MethodHandle boot = bootstrapHandle();
				MethodHandles.Lookup look = MethodHandles.lookup();
				String name = "";
				MethodType type = stringSiteType();
				Object made = CallSiteLinkage.site(boot, look, name, type);
				linked = CallSiteLinkage.keep(2, made, null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(2, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
   }

   private static String prefixDefault(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
		if (linked == null) {
			try {
				MethodHandle boot = bootstrapHandle();
				MethodHandles.Lookup look = MethodHandles.lookup();
				String name = "";
				MethodType type = stringSiteType();
				Object made = CallSiteLinkage.site(boot, look, name, type);
				linked = CallSiteLinkage.keep(3, made, null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(3, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
   }

   private static String prefixSeparator(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
		if (linked == null) {
			try {
				MethodHandle boot = bootstrapHandle();
				MethodHandles.Lookup look = MethodHandles.lookup();
				String name = "";
				MethodType type = stringSiteType();
				Object made = CallSiteLinkage.site(boot, look, name, type);
				linked = CallSiteLinkage.keep(4, made, null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(4, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
   }

   private static String displayNameKey(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
		if (linked == null) {
			try {
				MethodHandle boot = bootstrapHandle();
				MethodHandles.Lookup look = MethodHandles.lookup();
				String name = "";
				MethodType type = stringSiteType();
				Object made = CallSiteLinkage.site(boot, look, name, type);
				linked = CallSiteLinkage.keep(5, made, null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(5, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
   }

   private static String displayNameDefault(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
		if (linked == null) {
			try {
				MethodHandle boot = bootstrapHandle();
				MethodHandles.Lookup look = MethodHandles.lookup();
				String name = "";
				MethodType type = stringSiteType();
				Object made = CallSiteLinkage.site(boot, look, name, type);
				linked = CallSiteLinkage.keep(6, made, null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(6, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
   }

   private static String displayNameStart(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
		if (linked == null) {
			try {
				MethodHandle boot = bootstrapHandle();
				MethodHandles.Lookup look = MethodHandles.lookup();
				String name = "";
				MethodType type = stringSiteType();
				Object made = CallSiteLinkage.site(boot, look, name, type);
				linked = CallSiteLinkage.keep(7, made, null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(7, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
   }

   private static String displayNameSeparator(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
		if (linked == null) {
			try {
				MethodHandle boot = bootstrapHandle();
				MethodHandles.Lookup look = MethodHandles.lookup();
				String name = "";
				MethodType type = stringSiteType();
				Object made = CallSiteLinkage.site(boot, look, name, type);
				linked = CallSiteLinkage.keep(8, made, null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(8, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
   }

   private static String suffixKey(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
		if (linked == null) {
			try {
				MethodHandle boot = bootstrapHandle();
				MethodHandles.Lookup look = MethodHandles.lookup();
				String name = "";
				MethodType type = stringSiteType();
				Object made = CallSiteLinkage.site(boot, look, name, type);
				linked = CallSiteLinkage.keep(9, made, null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(9, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
   }

   private static String suffixDefault(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(10);
		if (linked == null) {
			try {
				MethodHandle boot = bootstrapHandle();
				MethodHandles.Lookup look = MethodHandles.lookup();
				String name = "";
				MethodType type = stringSiteType();
				Object made = CallSiteLinkage.site(boot, look, name, type);
				linked = CallSiteLinkage.keep(10, made, null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(10, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
   }

   private static String retryCountKey(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(11);
		if (linked == null) {
			try {
				MethodHandle boot = bootstrapHandle();
				MethodHandles.Lookup look = MethodHandles.lookup();
				String name = "";
				MethodType type = stringSiteType();
				Object made = CallSiteLinkage.site(boot, look, name, type);
				linked = CallSiteLinkage.keep(11, made, null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(11, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
   }

   private static String tokenKey(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(12);
		if (linked == null) {
			try {
				MethodHandle boot = bootstrapHandle();
				MethodHandles.Lookup look = MethodHandles.lookup();
				String name = "";
				MethodType type = stringSiteType();
				Object made = CallSiteLinkage.site(boot, look, name, type);
				linked = CallSiteLinkage.keep(12, made, null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(12, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
   }

   private static String channelKey(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(13);
		if (linked == null) {
			try {
				MethodHandle boot = bootstrapHandle();
				MethodHandles.Lookup look = MethodHandles.lookup();
				String name = "";
				MethodType type = stringSiteType();
				Object made = CallSiteLinkage.site(boot, look, name, type);
				linked = CallSiteLinkage.keep(13, made, null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(13, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
   }

   private static String baseValueKey(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(14);
		if (linked == null) {
			try {
				MethodHandle boot = bootstrapHandle();
				MethodHandles.Lookup look = MethodHandles.lookup();
				String name = "";
				MethodType type = stringSiteType();
				Object made = CallSiteLinkage.site(boot, look, name, type);
				linked = CallSiteLinkage.keep(14, made, null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(14, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
   }

   private static String limitKey(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(15);
		if (linked == null) {
			try {
				MethodHandle boot = bootstrapHandle();
				MethodHandles.Lookup look = MethodHandles.lookup();
				String name = "";
				MethodType type = stringSiteType();
				Object made = CallSiteLinkage.site(boot, look, name, type);
				linked = CallSiteLinkage.keep(15, made, null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(15, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
   }

   private static String valuesLabel(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(16);
		if (linked == null) {
			try {
				MethodHandle boot = bootstrapHandle();
				MethodHandles.Lookup look = MethodHandles.lookup();
				String name = "";
				MethodType type = stringSiteType();
				Object made = CallSiteLinkage.site(boot, look, name, type);
				linked = CallSiteLinkage.keep(16, made, null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(16, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
   }

   private static String sessionLabel(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(17);
		if (linked == null) {
			try {
				MethodHandle boot = bootstrapHandle();
				MethodHandles.Lookup look = MethodHandles.lookup();
				String name = "";
				MethodType type = stringSiteType();
				Object made = CallSiteLinkage.site(boot, look, name, type);
				linked = CallSiteLinkage.keep(17, made, null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(17, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
   }

   private static String connectedLabel(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(18);
		if (linked == null) {
			try {
				MethodHandle boot = bootstrapHandle();
				MethodHandles.Lookup look = MethodHandles.lookup();
				String name = "";
				MethodType type = stringSiteType();
				Object made = CallSiteLinkage.site(boot, look, name, type);
				linked = CallSiteLinkage.keep(18, made, null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(18, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
   }

   private static String retryCountLabel(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(19);
		if (linked == null) {
			try {
				MethodHandle boot = bootstrapHandle();
				MethodHandles.Lookup look = MethodHandles.lookup();
				String name = "";
				MethodType type = stringSiteType();
				Object made = CallSiteLinkage.site(boot, look, name, type);
				linked = CallSiteLinkage.keep(19, made, null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(19, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
   }

   private static String attemptsLabel(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(20);
		if (linked == null) {
			try {
				MethodHandle boot = bootstrapHandle();
				MethodHandles.Lookup look = MethodHandles.lookup();
				String name = "";
				MethodType type = stringSiteType();
				Object made = CallSiteLinkage.site(boot, look, name, type);
				linked = CallSiteLinkage.keep(20, made, null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(20, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
   }

   private static String closingLabel(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(21);
		if (linked == null) {
			try {
				MethodHandle boot = bootstrapHandle();
				MethodHandles.Lookup look = MethodHandles.lookup();
				String name = "";
				MethodType type = stringSiteType();
				Object made = CallSiteLinkage.site(boot, look, name, type);
				linked = CallSiteLinkage.keep(21, made, null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(21, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
   }

   private static String valueKeyPrefix(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(22);
		if (linked == null) {
			try {
				MethodHandle boot = bootstrapHandle();
				MethodHandles.Lookup look = MethodHandles.lookup();
				String name = "";
				MethodType type = stringSiteType();
				Object made = CallSiteLinkage.site(boot, look, name, type);
				linked = CallSiteLinkage.keep(22, made, null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(22, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
   }

   private static String sessionIdKey(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(23);
		if (linked == null) {
			try {
				MethodHandle boot = bootstrapHandle();
				MethodHandles.Lookup look = MethodHandles.lookup();
				String name = "";
				MethodType type = stringSiteType();
				Object made = CallSiteLinkage.site(boot, look, name, type);
				linked = CallSiteLinkage.keep(23, made, null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(23, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
   }

   private static String stringListKey(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(24);
		if (linked == null) {
			try {
				MethodHandle boot = bootstrapHandle();
				MethodHandles.Lookup look = MethodHandles.lookup();
				String name = "";
				MethodType type = stringSiteType();
				Object made = CallSiteLinkage.site(boot, look, name, type);
				linked = CallSiteLinkage.keep(24, made, null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(24, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
   }

   private static String rootValueKey(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(25);
		if (linked == null) {
			try {
				MethodHandle boot = bootstrapHandle();
				MethodHandles.Lookup look = MethodHandles.lookup();
				String name = "";
				MethodType type = stringSiteType();
				Object made = CallSiteLinkage.site(boot, look, name, type);
				linked = CallSiteLinkage.keep(25, made, null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(25, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
   }

   private static String rootValueField(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(26);
		if (linked == null) {
			try {
				MethodHandle boot = bootstrapHandle();
				MethodHandles.Lookup look = MethodHandles.lookup();
				String name = "";
				MethodType type = stringSiteType();
				Object made = CallSiteLinkage.site(boot, look, name, type);
				linked = CallSiteLinkage.keep(26, made, null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(26, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
   }

   private static String saltKey(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(27);
		if (linked == null) {
			try {
				MethodHandle boot = bootstrapHandle();
				MethodHandles.Lookup look = MethodHandles.lookup();
				String name = "";
				MethodType type = stringSiteType();
				Object made = CallSiteLinkage.site(boot, look, name, type);
				linked = CallSiteLinkage.keep(27, made, null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(27, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
   }

   private static String saltStoreKey(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(28);
		if (linked == null) {
			try {
				MethodHandle boot = bootstrapHandle();
				MethodHandles.Lookup look = MethodHandles.lookup();
				String name = "";
				MethodType type = stringSiteType();
				Object made = CallSiteLinkage.site(boot, look, name, type);
				linked = CallSiteLinkage.keep(28, made, null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(28, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
   }

   private static String timestampKey(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(29);
		if (linked == null) {
			try {
				MethodHandle boot = bootstrapHandle();
				MethodHandles.Lookup look = MethodHandles.lookup();
				String name = "";
				MethodType type = stringSiteType();
				Object made = CallSiteLinkage.site(boot, look, name, type);
				linked = CallSiteLinkage.keep(29, made, null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(29, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
   }

   private static String configField(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(30);
		if (linked == null) {
			try {
				MethodHandle boot = bootstrapHandle();
				MethodHandles.Lookup look = MethodHandles.lookup();
				String name = "";
				MethodType type = stringSiteType();
				Object made = CallSiteLinkage.site(boot, look, name, type);
				linked = CallSiteLinkage.keep(30, made, null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(30, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
   }

   private static String configObjectField(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(31);
		if (linked == null) {
			try {
				MethodHandle boot = bootstrapHandle();
				MethodHandles.Lookup look = MethodHandles.lookup();
				String name = "";
				MethodType type = stringSiteType();
				Object made = CallSiteLinkage.site(boot, look, name, type);
				linked = CallSiteLinkage.keep(31, made, null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(31, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
   }

   private static String configKeyPrefix(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(32);
		if (linked == null) {
			try {
				MethodHandle boot = bootstrapHandle();
				MethodHandles.Lookup look = MethodHandles.lookup();
				String name = "";
				MethodType type = stringSiteType();
				Object made = CallSiteLinkage.site(boot, look, name, type);
				linked = CallSiteLinkage.keep(32, made, null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(32, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
   }

   private static String blockedField(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(33);
		if (linked == null) {
			try {
				MethodHandle boot = bootstrapHandle();
				MethodHandles.Lookup look = MethodHandles.lookup();
				String name = "";
				MethodType type = stringSiteType();
				Object made = CallSiteLinkage.site(boot, look, name, type);
				linked = CallSiteLinkage.keep(33, made, null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(33, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
   }

   private static String blockedArrayField(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(34);
		if (linked == null) {
			try {
				MethodHandle boot = bootstrapHandle();
				MethodHandles.Lookup look = MethodHandles.lookup();
				String name = "";
				MethodType type = stringSiteType();
				Object made = CallSiteLinkage.site(boot, look, name, type);
				linked = CallSiteLinkage.keep(34, made, null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(34, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
   }

   private static String blockedEntryPrefix(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(35);
		if (linked == null) {
			try {
				MethodHandle boot = bootstrapHandle();
				MethodHandles.Lookup look = MethodHandles.lookup();
				String name = "";
				MethodType type = stringSiteType();
				Object made = CallSiteLinkage.site(boot, look, name, type);
				linked = CallSiteLinkage.keep(35, made, null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(35, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
   }

   private static String blockedKey(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(36);
		if (linked == null) {
			try {
				MethodHandle boot = bootstrapHandle();
				MethodHandles.Lookup look = MethodHandles.lookup();
				String name = "";
				MethodType type = stringSiteType();
				Object made = CallSiteLinkage.site(boot, look, name, type);
				linked = CallSiteLinkage.keep(36, made, null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(36, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
   }

   private static String sectionsField(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(37);
		if (linked == null) {
			try {
				MethodHandle boot = bootstrapHandle();
				MethodHandles.Lookup look = MethodHandles.lookup();
				String name = "";
				MethodType type = stringSiteType();
				Object made = CallSiteLinkage.site(boot, look, name, type);
				linked = CallSiteLinkage.keep(37, made, null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(37, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
   }

   private static String flagField(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(38);
		if (linked == null) {
			try {
				MethodHandle boot = bootstrapHandle();
				MethodHandles.Lookup look = MethodHandles.lookup();
				String name = "";
				MethodType type = stringSiteType();
				Object made = CallSiteLinkage.site(boot, look, name, type);
				linked = CallSiteLinkage.keep(38, made, null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(38, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
   }

   private static String flagKey(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(39);
		if (linked == null) {
			try {
				MethodHandle boot = bootstrapHandle();
				MethodHandles.Lookup look = MethodHandles.lookup();
				String name = "";
				MethodType type = stringSiteType();
				Object made = CallSiteLinkage.site(boot, look, name, type);
				linked = CallSiteLinkage.keep(39, made, null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(39, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
   }

   private static String flagValueField(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(40);
		if (linked == null) {
			try {
				MethodHandle boot = bootstrapHandle();
				MethodHandles.Lookup look = MethodHandles.lookup();
				String name = "";
				MethodType type = stringSiteType();
				Object made = CallSiteLinkage.site(boot, look, name, type);
				linked = CallSiteLinkage.keep(40, made, null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(40, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
   }

   private static String messagesField(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(41);
		if (linked == null) {
			try {
				MethodHandle boot = bootstrapHandle();
				MethodHandles.Lookup look = MethodHandles.lookup();
				String name = "";
				MethodType type = stringSiteType();
				Object made = CallSiteLinkage.site(boot, look, name, type);
				linked = CallSiteLinkage.keep(41, made, null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(41, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
   }

   private static String messageKeyPrefix(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(42);
		if (linked == null) {
			try {
				MethodHandle boot = bootstrapHandle();
				MethodHandles.Lookup look = MethodHandles.lookup();
				String name = "";
				MethodType type = stringSiteType();
				Object made = CallSiteLinkage.site(boot, look, name, type);
				linked = CallSiteLinkage.keep(42, made, null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(42, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
   }

   private static String servicesField(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(43);
		if (linked == null) {
			try {
				MethodHandle boot = bootstrapHandle();
				MethodHandles.Lookup look = MethodHandles.lookup();
				String name = "";
				MethodType type = stringSiteType();
				Object made = CallSiteLinkage.site(boot, look, name, type);
				linked = CallSiteLinkage.keep(43, made, null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(43, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
   }

   private static String servicesObjectField(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(44);
		if (linked == null) {
			try {
				MethodHandle boot = bootstrapHandle();
				MethodHandles.Lookup look = MethodHandles.lookup();
				String name = "";
				MethodType type = stringSiteType();
				Object made = CallSiteLinkage.site(boot, look, name, type);
				linked = CallSiteLinkage.keep(44, made, null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(44, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
   }

   private static String serviceKeyPrefix(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(45);
		if (linked == null) {
			try {
				MethodHandle boot = bootstrapHandle();
				MethodHandles.Lookup look = MethodHandles.lookup();
				String name = "";
				MethodType type = stringSiteType();
				Object made = CallSiteLinkage.site(boot, look, name, type);
				linked = CallSiteLinkage.keep(45, made, null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(45, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
   }

   private static String recoveredMessage(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(46);
		if (linked == null) {
			try {
				MethodHandle boot = bootstrapHandle();
				MethodHandles.Lookup look = MethodHandles.lookup();
				String name = "";
				MethodType type = stringSiteType();
				Object made = CallSiteLinkage.site(boot, look, name, type);
				linked = CallSiteLinkage.keep(46, made, null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(46, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
   }

   private static String unavailableStart(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(47);
		if (linked == null) {
			try {
				MethodHandle boot = bootstrapHandle();
				MethodHandles.Lookup look = MethodHandles.lookup();
				String name = "";
				MethodType type = stringSiteType();
				Object made = CallSiteLinkage.site(boot, look, name, type);
				linked = CallSiteLinkage.keep(47, made, null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(47, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
   }

   private static String unavailableEnd(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(48);
		if (linked == null) {
			try {
				MethodHandle boot = bootstrapHandle();
				MethodHandles.Lookup look = MethodHandles.lookup();
				String name = "";
				MethodType type = stringSiteType();
				Object made = CallSiteLinkage.site(boot, look, name, type);
				linked = CallSiteLinkage.keep(48, made, null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(48, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
   }

   private static String unexpectedCodeStart(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(49);
		if (linked == null) {
			try {
				MethodHandle boot = bootstrapHandle();
				MethodHandles.Lookup look = MethodHandles.lookup();
				String name = "";
				MethodType type = stringSiteType();
				Object made = CallSiteLinkage.site(boot, look, name, type);
				linked = CallSiteLinkage.keep(49, made, null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(49, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
   }

   private static String unexpectedCodeEnd(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(50);
		if (linked == null) {
			try {
				MethodHandle boot = bootstrapHandle();
				MethodHandles.Lookup look = MethodHandles.lookup();
				String name = "";
				MethodType type = stringSiteType();
				Object made = CallSiteLinkage.site(boot, look, name, type);
				linked = CallSiteLinkage.keep(50, made, null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(50, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
   }

   private static String jsonErrorStart(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(51);
		if (linked == null) {
			try {
				MethodHandle boot = bootstrapHandle();
				MethodHandles.Lookup look = MethodHandles.lookup();
				String name = "";
				MethodType type = stringSiteType();
				Object made = CallSiteLinkage.site(boot, look, name, type);
				linked = CallSiteLinkage.keep(51, made, null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(51, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
   }

   private static String jsonErrorMiddle(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(52);
		if (linked == null) {
			try {
				MethodHandle boot = bootstrapHandle();
				MethodHandles.Lookup look = MethodHandles.lookup();
				String name = "";
				MethodType type = stringSiteType();
				Object made = CallSiteLinkage.site(boot, look, name, type);
				linked = CallSiteLinkage.keep(52, made, null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(52, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
   }

   private static String jsonErrorEnd(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(53);
		if (linked == null) {
			try {
				MethodHandle boot = bootstrapHandle();
				MethodHandles.Lookup look = MethodHandles.lookup();
				String name = "";
				MethodType type = stringSiteType();
				Object made = CallSiteLinkage.site(boot, look, name, type);
				linked = CallSiteLinkage.keep(53, made, null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(53, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
   }

   private static String errorMessage(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(54);
		if (linked == null) {
			try {
				MethodHandle boot = bootstrapHandle();
				MethodHandles.Lookup look = MethodHandles.lookup();
				String name = "";
				MethodType type = stringSiteType();
				Object made = CallSiteLinkage.site(boot, look, name, type);
				linked = CallSiteLinkage.keep(54, made, null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(54, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
   }

   private static String registryKey(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(55);
		if (linked == null) {
			try {
				MethodHandle boot = bootstrapHandle();
				MethodHandles.Lookup look = MethodHandles.lookup();
				String name = "";
				MethodType type = stringSiteType();
				Object made = CallSiteLinkage.site(boot, look, name, type);
				linked = CallSiteLinkage.keep(55, made, null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(55, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
   }

   private static String failureStart(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(56);
		if (linked == null) {
			try {
				MethodHandle boot = bootstrapHandle();
				MethodHandles.Lookup look = MethodHandles.lookup();
				String name = "";
				MethodType type = stringSiteType();
				Object made = CallSiteLinkage.site(boot, look, name, type);
				linked = CallSiteLinkage.keep(56, made, null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(56, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
   }

   private static String failureEnd(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(57);
		if (linked == null) {
			try {
				MethodHandle boot = bootstrapHandle();
				MethodHandles.Lookup look = MethodHandles.lookup();
				String name = "";
				MethodType type = stringSiteType();
				Object made = CallSiteLinkage.site(boot, look, name, type);
				linked = CallSiteLinkage.keep(57, made, null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(57, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
   }

   private static String failureMessage(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(58);
		if (linked == null) {
			try {
				MethodHandle boot = bootstrapHandle();
				MethodHandles.Lookup look = MethodHandles.lookup();
				String name = "";
				MethodType type = stringSiteType();
				Object made = CallSiteLinkage.site(boot, look, name, type);
				linked = CallSiteLinkage.keep(58, made, null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(58, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
   }
}

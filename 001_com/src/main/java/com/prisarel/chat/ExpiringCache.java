/*
 * A named PlayerData whose values are wrapped in LegacyCacheEntry records that carry a kind, a
 * timeout and a TimeUnit. The put, putNull, putType and putEntry variants wrap or forward entries
 * to the superclass set, or to put when a TTL-refresh flag is given. isExpired checks an entry's
 * age against its timeout and refreshes its access time while it is still live.
 */
package com.prisarel.chat;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ExpiringCache extends PlayerData {
   static int[] flags;
   /**
    * Backed by a ConcurrentHashMap wrapped in ExpiringCache2, which also receives this cache.
    */
   final AbstractCacheMap<LegacyCacheEntry<?>> entries;

   static {
      initFlags();
   }

   public ExpiringCache(String name) {
      super(name);
      ConcurrentHashMap map = new ConcurrentHashMap<>();
      this.entries = new ExpiringCache2(this, map);
   }

   @Override
   public AbstractCacheMap<?> getBackend() {
      return this.entries;
   }

   public <T> void put(@Nonnull String key, @Nullable T value, long loadedAt, @Nonnull TimeUnit ex) {
      super.set(key, new LegacyCacheEntry<>(value, CacheKind.DEFAULT, loadedAt, ex));
   }

   public <T> void putNull(@Nonnull String key, long loadedAt, @Nonnull TimeUnit ex) {
      super.set(key, new LegacyCacheEntry<>(null, CacheKind.DEFAULT, loadedAt, ex));
   }

   public <T> void putType(@Nonnull String key, @Nonnull CacheKind type, long loadedAt, @Nonnull TimeUnit ex) {
      super.set(key, new LegacyCacheEntry<>(null, type, loadedAt, ex));
   }

   public <T> void putType(@Nonnull String key, @Nullable T value, CacheKind type, long loadedAt, @Nonnull TimeUnit ex) {
      super.set(key, new LegacyCacheEntry<>(value, type, loadedAt, ex));
   }

   /**
    * A timeout of 0 or less skips every check. Otherwise the limit is the timeout converted to
    * millis: timeout 5 in SECONDS gives 5000. The access-based check applies when kind differs
    * from flags[0], and the creation-based check when kind differs from flags[1]. Both returned
    * booleans come from flags, which initFlags fills.
    */
   boolean isExpired(String key, LegacyCacheEntry<?> entry) {
      if (compareLongs(entry.timeout, 0L) > 0) {
         long now = System.currentTimeMillis();
         long limit = entry.timeUnit.toMillis(entry.timeout);
         if (entry.kind != flags[0] && compareLongs(now - entry.lastAccessTime, limit) >= 0
            || entry.kind != flags[1] && compareLongs(now - entry.creationTime, limit) >= 0) {
            return flags[0] != 0;
         }

         // This is reached only when no limit was passed, so each check of a live entry pushes
         // back its access-based expiry.
         entry.lastAccessTime = System.currentTimeMillis();
      }

      return flags[2] != 0;
   }

   /**
    * The raw LegacyCacheEntry is forwarded with ensureTTLRefresh to the superclass put instead of
    * set.
    */
   public <T> void put(@Nonnull String key, @Nullable T value, long loadedAt, @Nonnull TimeUnit ex, boolean ensureTTLRefresh) {
      super.put(key, new LegacyCacheEntry(value, CacheKind.DEFAULT, loadedAt, ex), ensureTTLRefresh);
   }

   public <T> void put(@Nonnull String key, @Nonnull LegacyCacheEntry<T> entry, boolean ensureTTLRefresh) {
      super.put(key, entry, ensureTTLRefresh);
   }

   public <T> void putType(@Nonnull String key, @Nullable T value, CacheKind type, long loadedAt, @Nonnull TimeUnit ex, boolean ensureTTLRefresh) {
      super.put(key, new LegacyCacheEntry(value, type, loadedAt, ex), ensureTTLRefresh);
   }

   /**
    * Returns -1, 0 or 1, in the same way as Long.compare.
    */
   static int compareLongs(long l, long l1) {
      return l < l1 ? -1 : l == l1 ? 0 : 1;
   }

   public <T> void putEntry(@Nonnull String key, @Nonnull LegacyCacheEntry<T> entry) {
      super.set(key, entry);
   }

   /**
    * Runs from the static initializer, so flags is ready before any isExpired call.
    */
   static void initFlags() {
      flags = new int[3];
      flags[0] = LegacyStringCipher.decodeAlt("\u03d5", (byte)2, 68).length();
      flags[1] = LiteralDecoder.decode("\u009f\u00a0", (byte)2, 67).length();
      flags[2] = (0x18 ^ 0x43 ^ (0xbc ^ 0xc4)) & (0x51 ^ 0x3f ^ (0xd ^ 0x40)
            ^ -ConstantDecoder.decode("\u04dc", (byte)2, 70).length());
   }
}

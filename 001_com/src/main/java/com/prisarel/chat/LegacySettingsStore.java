package com.prisarel.chat;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class LegacySettingsStore<T> {
   public abstract void put(@Nonnull String key, @Nullable Object value);

   public abstract void remove(@Nonnull String key);

   @Nullable
   public abstract Object get(@Nonnull String key);
}

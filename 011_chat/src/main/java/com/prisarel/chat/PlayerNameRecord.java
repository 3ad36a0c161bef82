package com.prisarel.chat;

import java.util.UUID;

import javax.annotation.Nullable;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;

/**
 * Only code in this package can create identities.
 */
@RequiredArgsConstructor(access = AccessLevel.PACKAGE)
public class PlayerNameRecord {

  public final String name;
  public final UUID uuid;
  /**
   * May be null.
   */
  public final @Nullable String displayName;
}

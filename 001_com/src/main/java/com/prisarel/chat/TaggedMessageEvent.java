/*
 * Narrows a multi-fragment message event to one fragment by forwarding every read and write to
 * fragment index 0 of the parent. Setters return the event as T so calls can be chained.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.events.internal.MultiFragmentableMessageEvent;
import com.prisarel.chat.channel.LegacyChannel;

import java.util.LinkedHashMap;
import java.util.Optional;

import javax.annotation.Nonnull;

import net.md_5.bungee.api.chat.TextComponent;

public abstract class TaggedMessageEvent<T> extends MultiFragmentableMessageEvent<T> {

  /**
   * This class never assigns this field.
   */
  protected LegacyChannel channel;

  public Optional<MessageFragment> getFragment(String tag) {
    int i = 0;
    return super.getFragment(i, tag);
  }

  @Override
  @Nonnull
  public String getFormat() {
    int i = 0;
    return getFormat(i);
  }

  @Nonnull
  public LinkedHashMap<String, MessageFragment> getFragments() {
    int i = 0;
    return super.getFragments(i);
  }

  public T setFormat(@Nonnull String format) {
    int i = 0;
    super.setFormat(i, format);
    // This unchecked cast only holds when T is the concrete subclass's own type.
    return (T) this;
  }

  public T setTag(String key, String value) {
    int i = 0;
    super.setTag(i, key, value);
    return (T) this;
  }

  /**
   * The setTag overloads differ only in value type, and each writes into fragment 0.
   */
  public T setTag(String key, FragmentValue value) {
    int i = 0;
    super.setTag(i, key, value);
    return (T) this;
  }

  public T setTag(String key, TextComponent value) {
    int i = 0;
    super.setTag(i, key, value);
    return (T) this;
  }

  public Optional<TextComponent> getTag(String key) {
    int i = 0;
    return super.getTag(i, key);
  }

}

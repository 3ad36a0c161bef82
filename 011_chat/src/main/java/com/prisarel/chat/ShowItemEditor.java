/*
 * Converts a chat component for an item by handing the ItemStack to the component's editShowItem
 * and returning that result, which may be null.
 */
package com.prisarel.chat;

import javax.annotation.Nullable;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

import org.bukkit.inventory.ItemStack;

/**
 * Component items converter.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class ShowItemEditor implements ChatItemConverter {

  /**
   * Single shared instance; the private constructor stops other instances being made.
   */
  private final static ShowItemEditor INSTANCE = new ShowItemEditor();

  @Override
  @Nullable
  public ChatComponent2 convert(ChatComponent2 component, ItemStack itemStack) {
    // The result comes from editShowItem alone, so null follows whatever that method returns.
    return component.editShowItem(itemStack);
  }

  /**
   * Returns the {@link ShowItemEditor} instance.
   *
   * @return the ShowItemEditor instance
   */
  public static ShowItemEditor create() {
    return INSTANCE;
  }
}

package com.prisarel.chat;

import lombok.Generated;

public class InstanceRegistry {
   private static PlayerRegistry instance;

   public static void setInstance(PlayerRegistry registry) {
      instance = registry;
   }

   @Generated
   public static PlayerRegistry getInstance() {
      return instance;
   }
}

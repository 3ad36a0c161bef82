package com.prisarel.chat;

import lombok.Generated;

public class ContextHolder {
   final TypedValues kind;
   final ConfigEntry source;
   final Object payload;

   @Generated
   ContextHolder(TypedValues kind, ConfigEntry source, Object payload) {
      this.kind = kind;
      this.source = source;
      this.payload = payload;
   }
}

package com.prisarel.chat;

import lombok.Generated;

public class SessionToken {
   final long expiry;
   final String label;
   final long created;

   @Generated
   SessionToken(String label, long created, long expiry) {
      this.label = label;
      this.created = created;
      this.expiry = expiry;
   }
}

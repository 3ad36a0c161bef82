package com.prisarel.chat;

import com.prisarel.chat.api.events.PrivateMessageEvent;
import com.prisarel.chat.api.events.ProxyPrivateMessageEvent;
import com.prisarel.chat.api.events.ProxyPublicMessageEvent;
import com.prisarel.chat.api.events.PublicMessageEvent;
import com.prisarel.chat.api.events.internal.MessageEvent;
import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;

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
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.Generated;

import org.bukkit.entity.Player;

public final class MessageRouter {
   // Key passed with every string table lookup.
   private static final long STRING_KEY = Long.reverse(-3247208710477838897L);
   public static final double SLOW_THRESHOLD_MS = 50.0;
   public static final Pattern PLACEHOLDER_PATTERN;
   private static final ChatEventListener[] BUILTIN_LISTENERS;
   private static final ChatEventListener[] EXTRA_LISTENERS;
   private static long KEY_SEED;
   private static String[] encryptedStrings;
   private static String[] decryptedStrings;

   // Each linkString method lazily links a call site that resolves one entry of the string table.
   private static String linkString16(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(17);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(17, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(17, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String linkString15(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(16);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(16, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(16, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String linkString14(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(15);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(15, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(15, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String linkString13(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(14);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(14, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(14, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String linkString12(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(13);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(13, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(13, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String linkString34(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(35);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(35, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(35, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String linkString1(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(2, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String linkString54(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(55);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(55, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(55, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String linkString11(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(12);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(12, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(12, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String linkString31(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(32);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(32, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(32, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String linkString43(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(44);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(44, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(44, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String linkString32(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(33);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(33, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(33, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String linkString28(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(29);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(29, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(29, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String linkString2(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(3, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String linkString42(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(43);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(43, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(43, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String linkString19(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(20);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(20, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(20, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String linkString0(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(0, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String linkString18(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(19);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(19, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(19, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String linkString20(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(21);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(21, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(21, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String linkString22(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(23);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(23, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(23, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String linkString25(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(26);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(26, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(26, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String linkString30(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(31);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(31, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(31, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String linkString44(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(45);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(45, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(45, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String linkString46(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(47);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(47, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(47, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String linkString40(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(41);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(41, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(41, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String linkString45(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(46);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(46, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(46, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String linkString36(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(37);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(37, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(37, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String linkString24(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(25);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(25, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(25, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String linkString10(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(11);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(11, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(11, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String linkString38(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(39);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(39, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(39, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String linkString47(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(48);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(48, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(48, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String linkString48(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(49);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(49, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(49, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String linkString39(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(40);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(40, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(40, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String linkString9(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(10);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(10, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(10, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String linkString49(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(50);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(50, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(50, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String linkString17(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(18);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(18, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(18, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String linkString7(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(8, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String linkString35(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(36);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(36, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(36, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String linkString6(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(7, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String linkString52(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(53);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(53, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(53, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String linkString4(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(5, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String linkString41(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(42);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(42, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(42, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String linkString50(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(51);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(51, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(51, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String linkString37(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(38);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(38, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(38, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String linkString51(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(52);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(52, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(52, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String linkString29(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(30);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(30, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(30, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String linkString8(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(9, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String linkString5(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(6, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static final class CallSiteLinkage {
      static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(56);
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
         if (error != null) {
            throw error;
         }
         return value;
      }

      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            }
            if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            }
            return made;
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() < 2
                  || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            }
            return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static LinkageError failure(ReflectiveOperationException thrown) {
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError) thrown.getCause();
         }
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

      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }

   private static String linkString53(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(54);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(54, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(54, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String linkString21(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(22);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(22, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(22, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String linkString27(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(28);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(28, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(28, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String linkString33(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(34);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(34, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(34, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String linkString3(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(4, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String linkString23(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(24);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(24, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(24, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String linkString26(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(27);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(27, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(27, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private final HashMap<String, StringSource> handlers = new LinkedHashMap<>();
   private final Set<ChatFormatter4> channels = new LinkedHashSet<>();
   private final Set<ChatEventListener> listeners = new LinkedHashSet<>();
   private final Set<ProxyReplacer> proxyChannels = new LinkedHashSet<>();
   private final Cache<String, PlayerInventoryHolder> placeholderCache = Caffeine.newBuilder().expireAfterWrite(5L, TimeUnit.MINUTES).build();
   private final nChat plugin;

   private static MethodType stringSiteType() {
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      try {
         return new MutableCallSite(lookup.findStatic(MessageRouter.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(DescriptorDecoder.decodeE("", (byte) 87, 69), MessageRouter.class.getClassLoader())).asType(type));
      } catch (Exception e) {
         throw new RuntimeException(ErrorMessageDecoder.decodeD("", (byte) 87, 68) + name + StringDecoder3Helper.decodeA("", (byte) 87, 65) + type.toString(), e);
      }
   }

   private static MethodHandle bootstrapHandle() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(MessageRouter.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(1, null, error);
         }
      }
      return (MethodHandle) linked.get();
   }

   private static MethodType bootstrapType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(Object.class, parameters);
   }

   // Looked up by name from the bootstrap method; decrypts and caches one entry of the string table.
   private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
      long derivedKey = key ^ 0x12L ^ 0x2d92bd08616b6a3eL;
      if (decryptedStrings[index] == null) {
         Cipher cipher;
         SecretKeyFactory keyFactory;
         try {
            cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
         } catch (Exception e) {
            throw new RuntimeException(StringDecoder3Helper.decodeD("", (byte) 86, 68));
         }

         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte) (derivedKey >>> 56);
         for (int i = 1; i < 8; i++) {
            keyBytes[i] = (byte) (derivedKey << i * 8 >>> 56);
         }

         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
      }

      return decryptedStrings[index];
   }

   @Generated
   public MessageRouter(nChat chat) {
      this.plugin = chat;
   }

   public void registerSource(Named source) {
      if (source == null) {
         throw new IllegalArgumentException(linkString19(0, STRING_KEY));
      }
      String name = source.getName();
      if (name == null) {
         throw new IllegalArgumentException(linkString20(1, STRING_KEY) + source.getClass().getCanonicalName());
      }
      if (!(source instanceof GlobalTagRegistry)) {
         ErrorLogger.debug(linkString21(2, STRING_KEY) + name + linkString22(3, STRING_KEY), new Object[0]);
      }

      try {
         boolean registered = false;
         if (source instanceof StringSource) {
            registered = true;
            StringSource stringSource = (StringSource) source;
            for (String alias : stringSource.getStrings()) {
               this.handlers.put(alias.toLowerCase(), stringSource);
            }
         } else if (source instanceof ChatFormatter4) {
            registered = true;
            this.channels.add((ChatFormatter4) source);
         }

         if (source instanceof ProxyReplacer) {
            registered = true;
            this.proxyChannels.add((ProxyReplacer) source);
         }

         if (source instanceof ChatEventListener) {
            registered = true;
            this.listeners.add((ChatEventListener) source);
         }

         if (!registered) {
            throw new IllegalArgumentException(linkString23(4, STRING_KEY) + source.getClass().getCanonicalName());
         }
      } catch (Exception e) {
         ErrorLogger.error(linkString24(5, STRING_KEY) + name + linkString25(6, STRING_KEY), e, new Object[0]);
      }
   }

   public void registerPlaceholder(String placeholder, StringSource source) {
      if (placeholder == null) {
         throw new IllegalArgumentException(linkString14(7, STRING_KEY));
      }
      if (source == null) {
         throw new IllegalArgumentException(linkString15(8, STRING_KEY));
      }
      this.handlers.put(placeholder.toLowerCase(), source);
   }

   public void unregisterPlaceholder(String placeholder) {
      if (placeholder == null) {
         throw new IllegalArgumentException(linkString18(9, STRING_KEY));
      }
      this.handlers.remove(placeholder.toLowerCase());
   }

   @Nullable
   public StringSource getPlaceholder(String placeholder) {
      if (placeholder == null) {
         throw new IllegalArgumentException(linkString16(10, STRING_KEY));
      }
      return this.handlers.get(placeholder.toLowerCase());
   }

   public String replacePlaceholders(Player player, String text) {
      if (player == null) {
         throw new IllegalArgumentException(linkString44(11, STRING_KEY));
      }
      if (text == null) {
         throw new IllegalArgumentException(linkString45(12, STRING_KEY));
      }
      if (text.isEmpty()) {
         return text;
      }

      boolean hasFallbacks = !this.channels.isEmpty();
      Matcher matcher = PLACEHOLDER_PATTERN.matcher(text);
      while (matcher.find()) {
         String match = matcher.group().toLowerCase();
         if (match.length() <= 2) {
            continue;
         }
         // strip the surrounding delimiters
         String key = match.substring(1, match.length() - 1);
         StringSource source = this.handlers.get(key);
         if (source != null) {
            String value = resolvePlaceholder(source, player, key);
            if (value != null) {
               text = text.replace(matcher.group(), value);
            }
            continue;
         }
         if (hasFallbacks) {
            for (ChatFormatter4 formatter : this.channels) {
               String value = resolvePlaceholder(formatter, player, key);
               if (value != null) {
                  text = text.replace(matcher.group(), value);
               }
            }
         }
      }

      if (!this.proxyChannels.isEmpty()) {
         String original = text;
         for (ProxyReplacer replacer : this.proxyChannels) {
            ElapsedTimer timer = new ElapsedTimer();
            try {
               String replaced = replacer.replacePlaceholders(player, text);
               if (replaced != null) {
                  text = replaced;
               } else {
                  ErrorLogger.info(linkString46(13, STRING_KEY) + replacer.getName() + linkString47(14, STRING_KEY), new Object[0]);
               }
            } catch (Throwable e) {
               ErrorLogger.error(linkString48(15, STRING_KEY) + replacer.getName() + linkString49(16, STRING_KEY), e, new Object[0]);
            }
            double elapsed = timer.elapsed(TimeUnit.MILLISECONDS);
            if (elapsed > SLOW_THRESHOLD_MS) {
               String formatted = NumberFormatting.formatFixed(elapsed, 2);
               ErrorLogger.warn(linkString50(17, STRING_KEY) + replacer.getName() + linkString51(18, STRING_KEY) + original + linkString52(19, STRING_KEY) + player.getName() + linkString53(20, STRING_KEY) + formatted + linkString54(21, STRING_KEY), new Object[0]);
            }
         }
      }
      return text;
   }

   public void onPublicMessage(PublicMessageEvent event) {
      this.dispatchToListeners(event, event.getChannel().getName(), (byte) 0, linkString10(31, STRING_KEY));
   }

   public void onPrivateMessage(PrivateMessageEvent event) {
      this.dispatchToListeners(event, event.getSenderChannel().getName() + linkString42(33, STRING_KEY) + event.getTargetChannel().getName(), (byte) 2, linkString43(34, STRING_KEY));
   }

   public void onProxyPublicMessage(ProxyPublicMessageEvent event) {
      this.dispatchToListeners(event, event.getChannel().getName(), (byte) 1, linkString17(32, STRING_KEY));
   }

   public void onProxyPrivateMessage(ProxyPrivateMessageEvent event) {
      this.dispatchToListeners(event, event.getChannel().getName(), (byte) 3, linkString11(35, STRING_KEY));
   }

   private void dispatchToListeners(MessageEvent<?> event, String channelName, byte eventType, String eventName) {
      ChatTimeline timeline = new ChatTimeline(BUILTIN_LISTENERS.length + this.proxyChannels.size() + this.listeners.size() + EXTRA_LISTENERS.length);

      for (ChatEventListener listener : BUILTIN_LISTENERS) {
         timeline.start();
         try {
            this.dispatchEvent(event, listener, eventType);
         } catch (Throwable e) {
            // a failing built-in listener cancels the message
            event.setCancelled(true);
            ErrorLogger.error(linkString26(36, STRING_KEY) + eventName + linkString27(37, STRING_KEY) + listener.getName() + linkString28(38, STRING_KEY), e, new Object[0]);
         } finally {
            timeline.stop(listener.getName());
         }
      }

      for (ProxyReplacer replacer : this.proxyChannels) {
         timeline.start();
         try {
            this.dispatchEvent(event, replacer, eventType);
         } catch (Throwable e) {
            ErrorLogger.error(linkString29(39, STRING_KEY) + eventName + linkString30(40, STRING_KEY) + replacer.getName() + linkString31(41, STRING_KEY), e, new Object[0]);
         } finally {
            timeline.stop(replacer.getName());
         }
      }

      for (ChatEventListener listener : this.listeners) {
         // proxy replacers were already notified above
         if (listener instanceof ProxyReplacer) {
            continue;
         }
         timeline.start();
         try {
            this.dispatchEvent(event, listener, eventType);
         } catch (Throwable e) {
            ErrorLogger.error(linkString32(42, STRING_KEY) + eventName + linkString33(43, STRING_KEY) + listener.getName() + linkString34(44, STRING_KEY) + listener.getClass().getCanonicalName() + linkString35(45, STRING_KEY), e, new Object[0]);
         } finally {
            timeline.stop(listener.getName());
         }
      }

      for (ChatEventListener listener : EXTRA_LISTENERS) {
         timeline.start();
         try {
            this.dispatchEvent(event, listener, eventType);
         } catch (Throwable e) {
            event.setCancelled(true);
            ErrorLogger.error(linkString36(46, STRING_KEY) + eventName + linkString37(47, STRING_KEY) + listener.getName() + linkString38(48, STRING_KEY), e, new Object[0]);
         } finally {
            timeline.stop(listener.getName());
         }
      }

      if (ErrorLogger.isDebug()) {
         ErrorLogger.debug(linkString39(49, STRING_KEY) + channelName + linkString40(50, STRING_KEY) + event.getClass().getSimpleName() + linkString41(51, STRING_KEY) + timeline, new Object[0]);
      }
   }

   private void dispatchEvent(MessageEvent<?> event, ChatEventListener listener, byte eventType) {
      switch (eventType) {
         case 0:
            listener.onPublicMessage((PublicMessageEvent) event, this.plugin);
            break;
         case 1:
            listener.onProxyPublicMessage((ProxyPublicMessageEvent) event, this.plugin);
            break;
         case 2:
            listener.onPrivateMessage((PrivateMessageEvent) event, this.plugin);
            break;
         case 3:
            listener.onProxyPrivateMessage((ProxyPrivateMessageEvent) event, this.plugin);
            break;
         default:
            throw new UnsupportedOperationException(linkString12(52, STRING_KEY) + eventType + linkString13(53, STRING_KEY) + event.getClass().getCanonicalName());
      }
   }

   @Nullable
   public String resolvePlaceholder(ChatFormatter4 formatter, Player player, String placeholder) {
      try {
         ElapsedTimer timer = new ElapsedTimer();
         String value = formatter.format(player, placeholder);
         double elapsed = timer.elapsed(TimeUnit.MILLISECONDS);
         if (elapsed > SLOW_THRESHOLD_MS) {
            String formatted = NumberFormatting.formatFixed(elapsed, 2);
            ErrorLogger.warn(linkString1(22, STRING_KEY) + formatter.getName() + linkString2(23, STRING_KEY) + placeholder + linkString3(24, STRING_KEY) + player.getName() + linkString4(25, STRING_KEY) + formatted + linkString5(26, STRING_KEY), new Object[0]);
         }
         return value;
      } catch (Throwable e) {
         ErrorLogger.error(linkString6(27, STRING_KEY) + placeholder + linkString7(28, STRING_KEY) + player.getName() + linkString8(29, STRING_KEY) + formatter.getName() + linkString9(30, STRING_KEY), e, new Object[0]);
         return null;
      }
   }

   @Generated
   public Cache<String, PlayerInventoryHolder> getPlaceholderCache() {
      return this.placeholderCache;
   }

   @Generated
   public Set<ChatFormatter4> getChannels() {
      return this.channels;
   }

   static {
      decryptedStrings = new String[55];
      encryptedStrings = new String[55];
      initEncryptedStrings();
      PLACEHOLDER_PATTERN = Pattern.compile(linkString0(54, STRING_KEY));
      BUILTIN_LISTENERS = new ChatEventListener[]{ChatSpoofGuard.INSTANCE, new PreChatListener(), new EarlyChatListener()};
      EXTRA_LISTENERS = new ChatEventListener[]{new PostChatListener(), new LateChatListener()};
   }

   private static void initEncryptedStrings() {
      try {
         KEY_SEED = -891617912549673127L;
         long key = KEY_SEED ^ 0x2d92bd08616b6a3eL;
         Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte) (key >>> 56);
         for (int i = 1; i < 8; i++) {
            keyBytes[i] = (byte) (key << i * 8 >>> 56);
         }
         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         int passes = 1;

         for (int pass = 0; pass < passes; pass++) {
            switch (pass) {
               case 0:
                  encryptedStrings[0] = TextCodec.decodeF("", (byte) 113, 70);
                  encryptedStrings[1] = LabelCodec.decodeB("", (byte) 113, 66);
                  encryptedStrings[2] = TokenCodec.decodeA("", (byte) 113, 65);
                  encryptedStrings[3] = DescriptorDecoder.decodeD("", (byte) 113, 68);
                  encryptedStrings[4] = PhraseCodec.decodeA("", (byte) 113, 65);
                  encryptedStrings[5] = SymbolCodec.decodeE("", (byte) 113, 69);
                  encryptedStrings[6] = WordCodec.decodeC("", (byte) 113, 67);
                  encryptedStrings[7] = SegmentCodec.decodeD("", (byte) 113, 68);
                  encryptedStrings[8] = ChunkCodec.decodeB("", (byte) 113, 66);
                  encryptedStrings[9] = BlockCodec.decodeA("", (byte) 113, 65);
                  encryptedStrings[10] = FragmentCodec.decodeB("", (byte) 113, 66);
                  encryptedStrings[11] = LineCodec.decodeE("", (byte) 113, 69);
                  encryptedStrings[12] = ChunkCodec.decodeB("", (byte) 113, 66);
                  encryptedStrings[13] = LineCodec.decodeD("", (byte) 113, 68);
                  encryptedStrings[14] = LineCodec.decodeB("", (byte) 113, 66);
                  encryptedStrings[15] = EntryCodec.decodeA("", (byte) 113, 65);
                  encryptedStrings[16] = ChunkCodec.decodeD("", (byte) 113, 68);
                  encryptedStrings[17] = RecordCodec.decodeE("", (byte) 113, 69);
                  encryptedStrings[18] = RecordCodec.decodeB("", (byte) 113, 66);
                  encryptedStrings[19] = ValueCodecHelper.decodeC("", (byte) 113, 67);
                  encryptedStrings[20] = LiteralCodec.decodeF("", (byte) 113, 70);
                  encryptedStrings[21] = LiteralCodec.decodeB("", (byte) 113, 66);
                  encryptedStrings[22] = FragmentCodec.decodeE("", (byte) 113, 69);
                  encryptedStrings[23] = StringDecoder3Helper.decodeC("", (byte) 113, 67);
                  encryptedStrings[24] = DescriptorDecoder.decodeA("", (byte) 113, 65);
                  encryptedStrings[25] = BlockCodec.decodeE("", (byte) 113, 69);
                  encryptedStrings[26] = ConstantCodec.decodeC("", (byte) 113, 67);
                  encryptedStrings[27] = SymbolCodec.decodeB("", (byte) 113, 66);
                  encryptedStrings[28] = PoolCodec.decodeB("", (byte) 113, 66);
                  encryptedStrings[29] = TableCodec.decodeD("", (byte) 113, 68);
                  encryptedStrings[30] = TextCodec.decodeF("", (byte) 113, 70);
                  encryptedStrings[31] = FieldCodec.decodeC("", (byte) 113, 67);
                  encryptedStrings[32] = ChunkCodec.decodeF("", (byte) 113, 70);
                  encryptedStrings[33] = TokenCodec.decodeA("", (byte) 113, 65);
                  encryptedStrings[34] = NameCodec.decodeB("", (byte) 113, 66);
                  encryptedStrings[35] = LabelCodec.decodeD("", (byte) 113, 68);
                  encryptedStrings[36] = PhraseCodec.decodeE("", (byte) 113, 69);
                  encryptedStrings[37] = EntryCodec.decodeE("", (byte) 113, 69);
                  encryptedStrings[38] = ChunkCodec.decodeC("", (byte) 113, 67);
                  encryptedStrings[39] = StringDecoder3Helper.decodeA("", (byte) 113, 65);
                  encryptedStrings[40] = DescriptorDecoder.decodeB("", (byte) 113, 66);
                  encryptedStrings[41] = PieceCodec.decodeA("", (byte) 113, 65);
                  encryptedStrings[42] = LiteralCodec.decodeF("", (byte) 113, 70);
                  encryptedStrings[43] = EntryCodec.decodeB("", (byte) 113, 66);
                  encryptedStrings[44] = SliceCodec.decodeC("", (byte) 113, 67);
                  encryptedStrings[45] = LiteralCodec.decodeA("", (byte) 113, 65);
                  encryptedStrings[46] = WordCodec.decodeA("", (byte) 113, 65);
                  encryptedStrings[47] = PoolCodec.decodeD("", (byte) 113, 68);
                  encryptedStrings[48] = ValueCodecHelper.decodeE("", (byte) 113, 69);
                  encryptedStrings[49] = WordCodec.decodeF("", (byte) 113, 70);
                  encryptedStrings[50] = EntryCodec.decodeA("", (byte) 113, 65);
                  encryptedStrings[51] = ChunkCodec.decodeC("", (byte) 113, 67);
                  encryptedStrings[52] = BlockCodec.decodeC("", (byte) 113, 67);
                  encryptedStrings[53] = SnippetCodec.decodeC("", (byte) 113, 67);
                  encryptedStrings[54] = SliceCodec.decodeC("", (byte) 113, 67);
                  break;
               case 1:
                  encryptedStrings[0] = SegmentCodec.decodeC("", (byte) 113, 67);
                  encryptedStrings[1] = LiteralCodec.decodeC("", (byte) 113, 67);
                  encryptedStrings[2] = ResourceCodec.decodeE("", (byte) 113, 69);
                  encryptedStrings[3] = ValueCodecHelper.decodeC("", (byte) 113, 67);
                  encryptedStrings[4] = LineCodec.decodeF("", (byte) 113, 70);
                  encryptedStrings[5] = SymbolCodec.decodeB("", (byte) 113, 66);
                  encryptedStrings[6] = LabelCodec.decodeD("", (byte) 113, 68);
                  encryptedStrings[7] = MessageCodecHelper.decodeB("", (byte) 113, 66);
                  encryptedStrings[8] = CaptionCodec.decodeE("", (byte) 113, 69);
                  encryptedStrings[9] = TokenCodec.decodeC("", (byte) 113, 67);
                  encryptedStrings[10] = LabelCodec.decodeE("", (byte) 113, 69);
                  encryptedStrings[11] = LabelCodec.decodeF("", (byte) 113, 70);
                  encryptedStrings[12] = SliceCodec.decodeE("", (byte) 113, 69);
                  encryptedStrings[13] = HeaderCodec.decodeA("", (byte) 113, 65);
                  encryptedStrings[14] = SymbolCodec.decodeF("", (byte) 113, 70);
                  encryptedStrings[15] = ValueCodecHelper.decodeC("", (byte) 113, 67);
                  encryptedStrings[16] = SymbolCodec.decodeF("", (byte) 113, 70);
                  encryptedStrings[17] = MessageCodecHelper.decodeF("", (byte) 113, 70);
                  encryptedStrings[18] = TokenCodec.decodeB("", (byte) 113, 66);
                  encryptedStrings[19] = LabelCodec.decodeA("", (byte) 113, 65);
                  encryptedStrings[20] = WordCodec.decodeF("", (byte) 113, 70);
                  encryptedStrings[21] = FieldCodec.decodeC("", (byte) 113, 67);
                  encryptedStrings[22] = MessageCodecHelper.decodeC("", (byte) 113, 67);
                  encryptedStrings[23] = SegmentCodec.decodeA("", (byte) 113, 65);
                  encryptedStrings[24] = SnippetCodec.decodeC("", (byte) 113, 67);
                  encryptedStrings[25] = TextCodec.decodeB("", (byte) 113, 66);
                  encryptedStrings[26] = LineCodec.decodeF("", (byte) 113, 70);
                  encryptedStrings[27] = DescriptorDecoder.decodeC("", (byte) 113, 67);
                  encryptedStrings[28] = EntryCodec.decodeB("", (byte) 113, 66);
                  encryptedStrings[29] = EntryCodec.decodeA("", (byte) 113, 65);
                  encryptedStrings[30] = ChunkCodec.decodeD("", (byte) 113, 68);
                  encryptedStrings[31] = WordCodec.decodeF("", (byte) 113, 70);
                  encryptedStrings[32] = TableCodec.decodeD("", (byte) 113, 68);
                  encryptedStrings[33] = CaptionCodec.decodeA("", (byte) 113, 65);
                  encryptedStrings[34] = FieldCodec.decodeB("", (byte) 113, 66);
                  encryptedStrings[35] = StringDecoder3Helper.decodeC("", (byte) 113, 67);
                  encryptedStrings[36] = LabelCodec.decodeF("", (byte) 113, 70);
                  encryptedStrings[37] = TokenCodec.decodeA("", (byte) 113, 65);
                  encryptedStrings[38] = DescriptorDecoder.decodeD("", (byte) 113, 68);
                  encryptedStrings[39] = SymbolCodec.decodeE("", (byte) 113, 69);
                  encryptedStrings[40] = PieceCodec.decodeD("", (byte) 113, 68);
                  encryptedStrings[41] = StringDecoder3Helper.decodeA("", (byte) 113, 65);
                  encryptedStrings[42] = StringDecoder3Helper.decodeD("", (byte) 113, 68);
                  encryptedStrings[43] = ValueCodecHelper.decodeB("", (byte) 113, 66);
                  encryptedStrings[44] = EntryCodec.decodeE("", (byte) 113, 69);
                  encryptedStrings[45] = SliceCodec.decodeD("", (byte) 113, 68);
                  encryptedStrings[46] = LiteralCodec.decodeE("", (byte) 113, 69);
                  encryptedStrings[47] = PoolCodec.decodeD("", (byte) 113, 68);
                  encryptedStrings[48] = MessageCodecHelper.decodeF("", (byte) 113, 70);
                  encryptedStrings[49] = ConstantCodec.decodeC("", (byte) 113, 67);
                  encryptedStrings[50] = RecordCodec.decodeB("", (byte) 113, 66);
                  encryptedStrings[51] = PieceCodec.decodeA("", (byte) 113, 65);
                  encryptedStrings[52] = PoolCodec.decodeC("", (byte) 113, 67);
                  encryptedStrings[53] = SegmentCodec.decodeB("", (byte) 113, 66);
                  encryptedStrings[54] = ErrorMessageDecoder.decodeA("", (byte) 113, 65);
                  break;
               case 2:
                  encryptedStrings[0] = TextCodec.decodeE("", (byte) 113, 69);
                  break;
               case 4:
                  encryptedStrings[0] = RecordCodec.decodeB("", (byte) 113, 66);
                  break;
               default:
                  break;
            }
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}

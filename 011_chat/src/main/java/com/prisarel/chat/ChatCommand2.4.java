package com.prisarel.chat;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.nio.charset.StandardCharsets;

public class ChatCommand2 extends AbstractChatCommand<nChat> {
   private static String[] decodedStrings;
   private static long seedA;
   private static int offsetA;
   private static long seedB;
   private static int offsetB;
   private static long keyValue;

   public ChatCommand2() {
      // The call to super must come first, so the name passed to it is decoded from the static
      // offsetA and seedA pair before any instance state exists. init() then runs before
      // setPermission, and the permission is decoded from the separate offsetB and seedB pair.
      super(decryptSite62(offsetA, seedA));
      init();
      setPermission(decryptSite63(offsetB, seedB));
   }

   // Bootstrap for the string call sites: links each one to the static method named "a" of this class.
   private static Object c(MethodHandles.Lookup lookup, String name, MethodType type) {
      try {
         return new MutableCallSite(lookup.findStatic(ChatCommand2.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(DescriptorDecoder.unmask("\u0532\u0554\u0556\u0536\u055a\u0579\u0571\u0587\u0573\u0542\u0580\u0576\u0584\u057e\u0547\u056c\u058e\u058d\u0585\u058b\u0585\u055a", (byte)78, 70), ChatCommand2.class.getClassLoader())).asType(type));
      } catch (Exception e) {
         throw new RuntimeException(ExceptionMessages.decode("\u0502\u050f\u050e\u04d1\u0511\u050d\u0508\u0511\u051c\u050b\u04d8\u050d\u0513\u050d\u0521\u04dd\u0863\u0843\u0863\u0874\u0869\u0857\u087d\u0856\u04f1", (byte)78, 67) + name + DescriptorDecoder.decode("\u04d9", (byte)78, 68) + type.toString(), e);
      }
   }

   /**
    * This lets a checked Throwable escape without a throws clause. The cast to T is erased at run
    * time, so the throwable is rethrown unchanged and the method never returns normally.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

   // Each decryptSite method lazily links its own call site and caches it in a cell.
   private static String decryptSite0(int offset, long seed) {
      // Cell index 0 belongs to this site. Index 1 is reserved for the bootstrap handle, so each
      // later decryptSiteN uses index N+1. Reusing an index would hand one site another site's
      // linkage.
      CallSiteCell linked = CallSiteCell.cells.get(0);
      if (linked == null) {
         try {
            // The name argument is passed through to the bootstrap. decryptSite0 and decryptSite4
            // pass the same name, but each keeps its own cell and call site.
            linked = CallSiteCell.keep(0, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
         } catch (LinkageError error) {
            // A LinkageError during linking is stored in the cell in place of a call site. Later
            // calls therefore read the stored result rather than linking again.
            linked = CallSiteCell.keep(0, null, error);
         }
      }

      try {
         // invokeExact needs the target to be exactly (int, long) -> String. The argument order
         // offset, seed must match decryptType().
         return (String)((CallSite)linked.get()).getTarget().invokeExact(offset, seed);
      } catch (Throwable thrown) {
         // Every throwable from the call is routed through CallSiteCell.pass, so callers see no
         // checked exceptions declared here.
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * The handle to the bootstrap method c is looked up once and cached in cell 1, which every
    * decryptSite method shares.
    */
   private static MethodHandle bootstrapHandle() {
      CallSiteCell linked = CallSiteCell.cells.get(1);
      if (linked == null) {
         try {
            // bootstrapType() must match the signature of c exactly, or findStatic fails with a
            // ReflectiveOperationException.
            linked = CallSiteCell.keep(1, MethodHandles.lookup().findStatic(ChatCommand2.class, "c", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            // ReflectiveOperationException is checked, so it is converted by CallSiteCell.failure
            // before being stored. A LinkageError is stored as it is.
            linked = CallSiteCell.keep(1, null, CallSiteCell.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(1, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   /**
    * This is the (Lookup, String, MethodType) -> Object shape of the bootstrap method c.
    */
   private static MethodType bootstrapType() {
      Class<?>[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * This is the (int, long) -> String shape shared by every decryptSite method and their call
    * sites.
    */
   private static MethodType decryptType() {
      Class<?>[] parameters = new Class[]{Integer.TYPE, Long.TYPE};
      return MethodType.methodType(String.class, parameters);
   }

   private static String decryptSite1(int offset, long seed) {
      // This follows the same pattern as decryptSite0, using cell index 2.
      CallSiteCell linked = CallSiteCell.cells.get(2);
      if (linked == null) {
         try {
            linked = CallSiteCell.keep(2, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(2, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(offset, seed);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   private static String decryptSite2(int offset, long seed) {
      CallSiteCell linked = CallSiteCell.cells.get(3);
      if (linked == null) {
         try {
            linked = CallSiteCell.keep(3, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(3, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(offset, seed);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   private static String decryptSite3(int offset, long seed) {
      CallSiteCell linked = CallSiteCell.cells.get(4);
      if (linked == null) {
         try {
            linked = CallSiteCell.keep(4, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e89", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(4, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(offset, seed);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   private static String decryptSite4(int offset, long seed) {
      CallSiteCell linked = CallSiteCell.cells.get(5);
      if (linked == null) {
         try {
            linked = CallSiteCell.keep(5, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(5, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(offset, seed);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   private static String decryptSite5(int offset, long seed) {
      CallSiteCell linked = CallSiteCell.cells.get(6);
      if (linked == null) {
         try {
            linked = CallSiteCell.keep(6, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(6, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(offset, seed);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   private static String decryptSite6(int offset, long seed) {
      CallSiteCell linked = CallSiteCell.cells.get(7);
      if (linked == null) {
         try {
            linked = CallSiteCell.keep(7, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(7, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(offset, seed);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   private static String decryptSite7(int offset, long seed) {
      CallSiteCell linked = CallSiteCell.cells.get(8);
      if (linked == null) {
         try {
            linked = CallSiteCell.keep(8, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e89", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(8, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(offset, seed);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   private static String decryptSite8(int offset, long seed) {
      CallSiteCell linked = CallSiteCell.cells.get(9);
      if (linked == null) {
         try {
            linked = CallSiteCell.keep(9, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8c", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(9, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(offset, seed);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   private static String decryptSite9(int offset, long seed) {
      CallSiteCell linked = CallSiteCell.cells.get(10);
      if (linked == null) {
         try {
            linked = CallSiteCell.keep(10, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8f", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(10, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(offset, seed);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   private static String decryptSite10(int offset, long seed) {
      CallSiteCell linked = CallSiteCell.cells.get(11);
      if (linked == null) {
         try {
            linked = CallSiteCell.keep(11, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e92", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(11, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(offset, seed);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   private static String decryptSite11(int offset, long seed) {
      CallSiteCell linked = CallSiteCell.cells.get(12);
      if (linked == null) {
         try {
            linked = CallSiteCell.keep(12, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e95", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(12, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(offset, seed);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   private static String decryptSite12(int offset, long seed) {
      CallSiteCell linked = CallSiteCell.cells.get(13);
      if (linked == null) {
         try {
            linked = CallSiteCell.keep(13, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e98", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(13, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(offset, seed);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   private static String decryptSite13(int offset, long seed) {
      CallSiteCell linked = CallSiteCell.cells.get(14);
      if (linked == null) {
         try {
            linked = CallSiteCell.keep(14, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e9b", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(14, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(offset, seed);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   private static String decryptSite14(int offset, long seed) {
      CallSiteCell linked = CallSiteCell.cells.get(15);
      if (linked == null) {
         try {
            linked = CallSiteCell.keep(15, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e9e", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(15, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(offset, seed);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   private static String decryptSite15(int offset, long seed) {
      CallSiteCell linked = CallSiteCell.cells.get(16);
      if (linked == null) {
         try {
            linked = CallSiteCell.keep(16, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ea1", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(16, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(offset, seed);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   private static String decryptSite16(int offset, long seed) {
      CallSiteCell linked = CallSiteCell.cells.get(17);
      if (linked == null) {
         try {
            linked = CallSiteCell.keep(17, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ea4", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(17, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(offset, seed);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   private static String decryptSite17(int offset, long seed) {
      CallSiteCell linked = CallSiteCell.cells.get(18);
      if (linked == null) {
         try {
            linked = CallSiteCell.keep(18, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ea7", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(18, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(offset, seed);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   private static String decryptSite18(int offset, long seed) {
      CallSiteCell linked = CallSiteCell.cells.get(19);
      if (linked == null) {
         try {
            linked = CallSiteCell.keep(19, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eaa", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(19, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(offset, seed);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   private static String decryptSite19(int offset, long seed) {
      CallSiteCell linked = CallSiteCell.cells.get(20);
      if (linked == null) {
         try {
            linked = CallSiteCell.keep(20, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ead", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(20, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(offset, seed);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   private static String decryptSite20(int offset, long seed) {
      CallSiteCell linked = CallSiteCell.cells.get(21);
      if (linked == null) {
         try {
            linked = CallSiteCell.keep(21, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eb0", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(21, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(offset, seed);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   private static String decryptSite21(int offset, long seed) {
      CallSiteCell linked = CallSiteCell.cells.get(22);
      if (linked == null) {
         try {
            linked = CallSiteCell.keep(22, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eb3", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(22, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(offset, seed);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   private static String decryptSite22(int offset, long seed) {
      CallSiteCell linked = CallSiteCell.cells.get(23);
      if (linked == null) {
         try {
            linked = CallSiteCell.keep(23, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eb6", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(23, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(offset, seed);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   private static String decryptSite23(int offset, long seed) {
      CallSiteCell linked = CallSiteCell.cells.get(24);
      if (linked == null) {
         try {
            linked = CallSiteCell.keep(24, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eb9", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(24, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(offset, seed);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   private static String decryptSite24(int offset, long seed) {
      CallSiteCell linked = CallSiteCell.cells.get(25);
      if (linked == null) {
         try {
            linked = CallSiteCell.keep(25, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ec2", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(25, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(offset, seed);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   private static String decryptSite25(int offset, long seed) {
      CallSiteCell linked = CallSiteCell.cells.get(26);
      if (linked == null) {
         try {
            linked = CallSiteCell.keep(26, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ed4", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(26, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(offset, seed);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   private static String decryptSite26(int offset, long seed) {
      CallSiteCell linked = CallSiteCell.cells.get(27);
      if (linked == null) {
         try {
            linked = CallSiteCell.keep(27, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ebc", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(27, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(offset, seed);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   private static String decryptSite27(int offset, long seed) {
      CallSiteCell linked = CallSiteCell.cells.get(28);
      if (linked == null) {
         try {
            linked = CallSiteCell.keep(28, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ecb", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(28, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(offset, seed);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   private static String decryptSite28(int offset, long seed) {
      CallSiteCell linked = CallSiteCell.cells.get(29);
      if (linked == null) {
         try {
            linked = CallSiteCell.keep(29, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ed1", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(29, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(offset, seed);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   private static String decryptSite29(int offset, long seed) {
      CallSiteCell linked = CallSiteCell.cells.get(30);
      if (linked == null) {
         try {
            linked = CallSiteCell.keep(30, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ece", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(30, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(offset, seed);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   private static String decryptSite30(int offset, long seed) {
      CallSiteCell linked = CallSiteCell.cells.get(31);
      if (linked == null) {
         try {
            linked = CallSiteCell.keep(31, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ec8", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(31, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(offset, seed);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   private static String decryptSite31(int offset, long seed) {
      CallSiteCell linked = CallSiteCell.cells.get(32);
      if (linked == null) {
         try {
            linked = CallSiteCell.keep(32, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ec5", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(32, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(offset, seed);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

}

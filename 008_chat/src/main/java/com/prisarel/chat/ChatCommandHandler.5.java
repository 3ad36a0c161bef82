package com.prisarel.chat;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

/**
 * Each decryptSiteN method owns one slot in CallSiteCache.cells: decryptSite0 uses cell 0, and
 * decryptSiteN uses cell N+1. Cell 1 is taken by bootstrapHandle, so a new site must pick an
 * unused index and never reuse 1.
 */
public class ChatCommandHandler extends NChatCommand<nChat> {

  // Throws any throwable without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The cast to T is unchecked and erased, so any Throwable, including checked ones, leaves here
    // unchanged. The declared RuntimeException return type only lets callers write "throw
    // rethrow(x)"; this method never returns normally.
    throw (T) thrown;
  }

  // Each site links its call site once through the bootstrap method and caches it.
  @SuppressWarnings("all")
  private static String decryptSite0(int i, long key) {

    // A non-null cell means linking was already attempted for this site. The stored entry holds
    // either the CallSite or the LinkageError from that attempt, so a failure is replayed by
    // o.get() rather than retried.
    CallSiteCache o = CallSiteCache.cells.get(0);
    if (o == null) {
      try {
        // The bootstrap is asked for a target of type (int, long) -> String. The invokeExact call
        // below must match that type exactly, or the JVM throws WrongMethodTypeException. Several
        // sites pass the same name string, but each caches its own CallSite in its own cell.
        o = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
      } catch (LinkageError error) {
        // A LinkageError is stored instead of being thrown here, so every later call to this site
        // fails the same way through o.get().
        o = CallSiteCache.keep(0, null, error);
      }
    }
    try {
      // invokeExact needs the cast to String and the (int, long) argument types to match
      // decryptType() exactly. Widening either argument or dropping the cast changes the call
      // descriptor and breaks the call at run time.
      return (String) ((CallSite) o.get()).getTarget().invokeExact(i, key);
    } catch (Throwable __throwable) {
      // Everything thrown by the target or by o.get() is passed on through CallSiteCache.pass. The
      // method therefore declares no checked exceptions, even though invokeExact declares
      // Throwable.
      throw CallSiteCache.pass(__throwable);
    }
  }

  private static MethodHandle bootstrapHandle()
{
// The bootstrap handle is looked up once and shared by every site. The first decryptSiteN call to
// run fills cell 1.
CallSiteCache cached = CallSiteCache.cells.get(1);
if (cached == null) {
try {
// The handle is resolved against a static method named "c" on this class, using the signature from
// bootstrapType(). Renaming that method or changing its parameters makes the lookup fail here.
cached = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(ChatCommandHandler.class, "c", bootstrapType()), null);
} catch (ReflectiveOperationException __linkage) {
// ReflectiveOperationException is checked, so it is converted through CallSiteCache.failure before
// being cached. A LinkageError, handled next, is cached as it is.
cached = CallSiteCache.keep(1, null, CallSiteCache.failure(__linkage));
} catch (LinkageError __linkage) {
cached = CallSiteCache.keep(1, null, __linkage);
}
}
// If the lookup failed, this get() reproduces the cached failure on every call instead of
// returning a handle.
return (MethodHandle) cached.get();
}

   private static MethodType bootstrapType()
{
// This is the bootstrap shape (Lookup, String, MethodType) -> Object. Its parameters match the
// arguments each site passes to CallSiteCache.site, in the same order.
return MethodType.methodType(Object.class, MethodHandles.Lookup.class, String.class, MethodType.class);
}

   private static MethodType decryptType()
{
// This type must agree with every decryptSiteN parameter list and with the String cast in its
// invokeExact call.
return MethodType.methodType(String.class, int.class, long.class);
}

   @SuppressWarnings("all")
  private static String decryptSite1(int i, long key) {

     // decryptSite1 uses cell 2, because cell 1 belongs to bootstrapHandle.
     CallSiteCache o = CallSiteCache.cells.get(2);
    if (o == null) {
      try {
        o = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decryptType()), null);
      } catch (LinkageError error) {
        o = CallSiteCache.keep(2, null, error);
      }
    }
    try {
      return (String) ((CallSite) o.get()).getTarget().invokeExact(i, key);
    } catch (Throwable __throwable) {
      throw CallSiteCache.pass(__throwable);
    }
  }

  @SuppressWarnings("all")
  private static String decryptSite2(int i, long key) {

     // decryptSite2 uses cell 3. It follows the same link-once, cache-failure pattern as
     // decryptSite0.
     CallSiteCache o = CallSiteCache.cells.get(3);
    if (o == null) {
      try {
        o = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", decryptType()), null);
      } catch (LinkageError error) {
        o = CallSiteCache.keep(3, null, error);
      }
    }
    try {
      return (String) ((CallSite) o.get()).getTarget().invokeExact(i, key);
    } catch (Throwable __throwable) {
      throw CallSiteCache.pass(__throwable);
    }
  }

  @SuppressWarnings("all")
  private static String decryptSite3(int i, long key) {

     CallSiteCache o = CallSiteCache.cells.get(4);
    if (o == null) {
      try {
        o = CallSiteCache.keep(4, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e89", decryptType()), null);
      } catch (LinkageError error) {
        o = CallSiteCache.keep(4, null, error);
      }
    }
    try {
      return (String) ((CallSite) o.get()).getTarget().invokeExact(i, key);
    } catch (Throwable __throwable) {
      throw CallSiteCache.pass(__throwable);
    }
  }

  @SuppressWarnings("all")
  private static String decryptSite4(int i, long key) {

     CallSiteCache o = CallSiteCache.cells.get(5);
    if (o == null) {
      try {
        // This site passes the same name as decryptSite0 but caches in cell 5. The two sites link
        // separately and never share a CallSite.
        o = CallSiteCache.keep(5, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
      } catch (LinkageError error) {
        o = CallSiteCache.keep(5, null, error);
      }
    }
    try {
      return (String) ((CallSite) o.get()).getTarget().invokeExact(i, key);
    } catch (Throwable __throwable) {
      throw CallSiteCache.pass(__throwable);
    }
  }

  @SuppressWarnings("all")
  private static String decryptSite5(int i, long key) {

     CallSiteCache o = CallSiteCache.cells.get(6);
    if (o == null) {
      try {
        o = CallSiteCache.keep(6, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decryptType()), null);
      } catch (LinkageError error) {
        o = CallSiteCache.keep(6, null, error);
      }
    }
    try {
      return (String) ((CallSite) o.get()).getTarget().invokeExact(i, key);
    } catch (Throwable __throwable) {
      throw CallSiteCache.pass(__throwable);
    }
  }

  @SuppressWarnings("all")
  private static String decryptSite6(int i, long key) {

     CallSiteCache o = CallSiteCache.cells.get(7);
    if (o == null) {
      try {
        // This site also reuses decryptSite0's name string but keeps its own CallSite in cell 7.
        o = CallSiteCache.keep(7, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
      } catch (LinkageError error) {
        o = CallSiteCache.keep(7, null, error);
      }
    }
    try {
      return (String) ((CallSite) o.get()).getTarget().invokeExact(i, key);
    } catch (Throwable __throwable) {
      throw CallSiteCache.pass(__throwable);
    }
  }

  @SuppressWarnings("all")
  private static String decryptSite7(int i, long key) {

     CallSiteCache o = CallSiteCache.cells.get(8);
    if (o == null) {
      try {
        o = CallSiteCache.keep(8, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decryptType()), null);
      } catch (LinkageError error) {
        o = CallSiteCache.keep(8, null, error);
      }
    }
    try {
      return (String) ((CallSite) o.get()).getTarget().invokeExact(i, key);
    } catch (Throwable __throwable) {
      throw CallSiteCache.pass(__throwable);
    }
  }

  @SuppressWarnings("all")
  private static String decryptSite8(int i, long key) {

     CallSiteCache o = CallSiteCache.cells.get(9);
    if (o == null) {
      try {
        o = CallSiteCache.keep(9, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", decryptType()), null);
      } catch (LinkageError error) {
        o = CallSiteCache.keep(9, null, error);
      }
    }
    try {
      return (String) ((CallSite) o.get()).getTarget().invokeExact(i, key);
    } catch (Throwable __throwable) {
      throw CallSiteCache.pass(__throwable);
    }
  }

  @SuppressWarnings("all")
  private static String decryptSite9(int i, long key) {

     CallSiteCache o = CallSiteCache.cells.get(10);
    if (o == null) {
      try {
        o = CallSiteCache.keep(10, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e89", decryptType()), null);
      } catch (LinkageError error) {
        o = CallSiteCache.keep(10, null, error);
      }
    }
    try {
      return (String) ((CallSite) o.get()).getTarget().invokeExact(i, key);
    } catch (Throwable __throwable) {
      throw CallSiteCache.pass(__throwable);
    }
  }

  @SuppressWarnings("all")
  private static String decryptSite10(int i, long key) {

     CallSiteCache o = CallSiteCache.cells.get(11);
    if (o == null) {
      try {
        // From this site on, each name string is distinct from the ones before. The cell index
        // still equals the site number plus one.
        o = CallSiteCache.keep(11, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8c", decryptType()), null);
      } catch (LinkageError error) {
        o = CallSiteCache.keep(11, null, error);
      }
    }
    try {
      return (String) ((CallSite) o.get()).getTarget().invokeExact(i, key);
    } catch (Throwable __throwable) {
      throw CallSiteCache.pass(__throwable);
    }
  }

  @SuppressWarnings("all")
  private static String decryptSite11(int i, long key) {

     CallSiteCache o = CallSiteCache.cells.get(12);
    if (o == null) {
      try {
        o = CallSiteCache.keep(12, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8f", decryptType()), null);
      } catch (LinkageError error) {
        o = CallSiteCache.keep(12, null, error);
      }
    }
    try {
      return (String) ((CallSite) o.get()).getTarget().invokeExact(i, key);
    } catch (Throwable __throwable) {
      throw CallSiteCache.pass(__throwable);
    }
  }

  @SuppressWarnings("all")
  private static String decryptSite12(int i, long key) {

     CallSiteCache o = CallSiteCache.cells.get(13);
    if (o == null) {
      try {
        o = CallSiteCache.keep(13, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e92", decryptType()), null);
      } catch (LinkageError error) {
        o = CallSiteCache.keep(13, null, error);
      }
    }
    try {
      return (String) ((CallSite) o.get()).getTarget().invokeExact(i, key);
    } catch (Throwable __throwable) {
      throw CallSiteCache.pass(__throwable);
    }
  }

  @SuppressWarnings("all")
  private static String decryptSite13(int i, long key) {

     CallSiteCache o = CallSiteCache.cells.get(14);
    if (o == null) {
      try {
        o = CallSiteCache.keep(14, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e95", decryptType()), null);
      } catch (LinkageError error) {
        o = CallSiteCache.keep(14, null, error);
      }
    }
    try {
      return (String) ((CallSite) o.get()).getTarget().invokeExact(i, key);
    } catch (Throwable __throwable) {
      throw CallSiteCache.pass(__throwable);
    }
  }

  @SuppressWarnings("all")
  private static String decryptSite14(int i, long key) {

     CallSiteCache o = CallSiteCache.cells.get(15);
    if (o == null) {
      try {
        o = CallSiteCache.keep(15, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e98", decryptType()), null);
      } catch (LinkageError error) {
        o = CallSiteCache.keep(15, null, error);
      }
    }
    try {
      return (String) ((CallSite) o.get()).getTarget().invokeExact(i, key);
    } catch (Throwable __throwable) {
      throw CallSiteCache.pass(__throwable);
    }
  }

  @SuppressWarnings("all")
  private static String decryptSite15(int i, long key) {

     CallSiteCache o = CallSiteCache.cells.get(16);
    if (o == null) {
      try {
        o = CallSiteCache.keep(16, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e9b", decryptType()), null);
      } catch (LinkageError error) {
        o = CallSiteCache.keep(16, null, error);
      }
    }
    try {
      return (String) ((CallSite) o.get()).getTarget().invokeExact(i, key);
    } catch (Throwable __throwable) {
      throw CallSiteCache.pass(__throwable);
    }
  }

  @SuppressWarnings("all")
  private static String decryptSite16(int i, long key) {

     CallSiteCache o = CallSiteCache.cells.get(17);
    if (o == null) {
      try {
        o = CallSiteCache.keep(17, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e9e", decryptType()), null);
      } catch (LinkageError error) {
        o = CallSiteCache.keep(17, null, error);
      }
    }
    try {
      return (String) ((CallSite) o.get()).getTarget().invokeExact(i, key);
    } catch (Throwable __throwable) {
      throw CallSiteCache.pass(__throwable);
    }
  }

  @SuppressWarnings("all")
  private static String decryptSite17(int i, long key) {

     CallSiteCache o = CallSiteCache.cells.get(18);
    if (o == null) {
      try {
        o = CallSiteCache.keep(18, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ea1", decryptType()), null);
      } catch (LinkageError error) {
        o = CallSiteCache.keep(18, null, error);
      }
    }
    try {
      return (String) ((CallSite) o.get()).getTarget().invokeExact(i, key);
    } catch (Throwable __throwable) {
      throw CallSiteCache.pass(__throwable);
    }
  }

  @SuppressWarnings("all")
  private static String decryptSite18(int i, long key) {

     CallSiteCache o = CallSiteCache.cells.get(19);
    if (o == null) {
      try {
        o = CallSiteCache.keep(19, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ea4", decryptType()), null);
      } catch (LinkageError error) {
        o = CallSiteCache.keep(19, null, error);
      }
    }
    try {
      return (String) ((CallSite) o.get()).getTarget().invokeExact(i, key);
    } catch (Throwable __throwable) {
      throw CallSiteCache.pass(__throwable);
    }
  }

  @SuppressWarnings("all")
  private static String decryptSite19(int i, long key) {

     CallSiteCache o = CallSiteCache.cells.get(20);
    if (o == null) {
      try {
        o = CallSiteCache.keep(20, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ea7", decryptType()), null);
      } catch (LinkageError error) {
        o = CallSiteCache.keep(20, null, error);
      }
    }
    try {
      return (String) ((CallSite) o.get()).getTarget().invokeExact(i, key);
    } catch (Throwable __throwable) {
      throw CallSiteCache.pass(__throwable);
    }
  }

  @SuppressWarnings("all")
  private static String decryptSite20(int i, long key) {

     CallSiteCache o = CallSiteCache.cells.get(21);
    if (o == null) {
      try {
        o = CallSiteCache.keep(21, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eaa", decryptType()), null);
      } catch (LinkageError error) {
        o = CallSiteCache.keep(21, null, error);
      }
    }
    try {
      return (String) ((CallSite) o.get()).getTarget().invokeExact(i, key);
    } catch (Throwable __throwable) {
      throw CallSiteCache.pass(__throwable);
    }
  }

  @SuppressWarnings("all")
  private static String decryptSite21(int i, long key) {

     CallSiteCache o = CallSiteCache.cells.get(22);
    if (o == null) {
      try {
        o = CallSiteCache.keep(22, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ead", decryptType()), null);
      } catch (LinkageError error) {
        o = CallSiteCache.keep(22, null, error);
      }
    }
    try {
      return (String) ((CallSite) o.get()).getTarget().invokeExact(i, key);
    } catch (Throwable __throwable) {
      throw CallSiteCache.pass(__throwable);
    }
  }

  @SuppressWarnings("all")
  private static String decryptSite22(int i, long key) {

     CallSiteCache o = CallSiteCache.cells.get(23);
    if (o == null) {
      try {
        o = CallSiteCache.keep(23, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eb0", decryptType()), null);
      } catch (LinkageError error) {
        o = CallSiteCache.keep(23, null, error);
      }
    }
    try {
      return (String) ((CallSite) o.get()).getTarget().invokeExact(i, key);
    } catch (Throwable __throwable) {
      throw CallSiteCache.pass(__throwable);
    }
  }

  @SuppressWarnings("all")
  private static String decryptSite23(int i, long key) {

     CallSiteCache o = CallSiteCache.cells.get(24);
    if (o == null) {
      try {
        o = CallSiteCache.keep(24, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eb3", decryptType()), null);
      } catch (LinkageError error) {
        o = CallSiteCache.keep(24, null, error);
      }
    }
    try {
      return (String) ((CallSite) o.get()).getTarget().invokeExact(i, key);
    } catch (Throwable __throwable) {
      throw CallSiteCache.pass(__throwable);
    }
  }

  @SuppressWarnings("all")
  private static String decryptSite24(int i, long key) {

     CallSiteCache o = CallSiteCache.cells.get(25);
    if (o == null) {
      try {
        o = CallSiteCache.keep(25, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eb6", decryptType()), null);
      } catch (LinkageError error) {
        o = CallSiteCache.keep(25, null, error);
      }
    }
    try {
      return (String) ((CallSite) o.get()).getTarget().invokeExact(i, key);
    } catch (Throwable __throwable) {
      throw CallSiteCache.pass(__throwable);
    }
  }

  @SuppressWarnings("all")
  private static String decryptSite25(int i, long key) {

     CallSiteCache o = CallSiteCache.cells.get(26);
    if (o == null) {
      try {
        o = CallSiteCache.keep(26, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eb9", decryptType()), null);
      } catch (LinkageError error) {
        o = CallSiteCache.keep(26, null, error);
      }
    }
    try {
      return (String) ((CallSite) o.get()).getTarget().invokeExact(i, key);
    } catch (Throwable __throwable) {
      throw CallSiteCache.pass(__throwable);
    }
  }

  @SuppressWarnings("all")
  private static String decryptSite26(int i, long key) {

     CallSiteCache o = CallSiteCache.cells.get(27);
    if (o == null) {
      try {
        // The cell index keeps following the site number here even though the name values no
        // longer increase in order. Cell and name are independent of each other.
        o = CallSiteCache.keep(27, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ec2", decryptType()), null);
      } catch (LinkageError error) {
        o = CallSiteCache.keep(27, null, error);
      }
    }
    try {
      return (String) ((CallSite) o.get()).getTarget().invokeExact(i, key);
    } catch (Throwable __throwable) {
      throw CallSiteCache.pass(__throwable);
    }
  }

  @SuppressWarnings("all")
  private static String decryptSite27(int i, long key) {

     CallSiteCache o = CallSiteCache.cells.get(28);
    if (o == null) {
      try {
        o = CallSiteCache.keep(28, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ed4", decryptType()), null);
      } catch (LinkageError error) {
        o = CallSiteCache.keep(28, null, error);
      }
    }
    try {
      return (String) ((CallSite) o.get()).getTarget().invokeExact(i, key);
    } catch (Throwable __throwable) {
      throw CallSiteCache.pass(__throwable);
    }
  }

  @SuppressWarnings("all")
  private static String decryptSite28(int i, long key) {

     CallSiteCache o = CallSiteCache.cells.get(29);
    if (o == null) {
      try {
        o = CallSiteCache.keep(29, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ebc", decryptType()), null);
      } catch (LinkageError error) {
        o = CallSiteCache.keep(29, null, error);
      }
    }
    try {
      return (String) ((CallSite) o.get()).getTarget().invokeExact(i, key);
    } catch (Throwable __throwable) {
      throw CallSiteCache.pass(__throwable);
    }
  }

  @SuppressWarnings("all")
  private static String decryptSite29(int i, long key) {

     CallSiteCache o = CallSiteCache.cells.get(30);
    if (o == null) {
      try {
        o = CallSiteCache.keep(30, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ecb", decryptType()), null);
      } catch (LinkageError error) {
        o = CallSiteCache.keep(30, null, error);
      }
    }
    try {
      return (String) ((CallSite) o.get()).getTarget().invokeExact(i, key);
    } catch (Throwable __throwable) {
      throw CallSiteCache.pass(__throwable);
    }
  }

  @SuppressWarnings("all")
  private static String decryptSite30(int i, long key) {

     CallSiteCache o = CallSiteCache.cells.get(31);
    if (o == null) {
      try {
        o = CallSiteCache.keep(31, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ed1", decryptType()), null);
      } catch (LinkageError error) {
        o = CallSiteCache.keep(31, null, error);
      }
    }
    try {
      return (String) ((CallSite) o.get()).getTarget().invokeExact(i, key);
    } catch (Throwable __throwable) {
      throw CallSiteCache.pass(__throwable);
    }
  }

  @SuppressWarnings("all")
  private static String decryptSite31(int i, long key) {

     CallSiteCache o = CallSiteCache.cells.get(32);
    if (o == null) {
      try {
        o = CallSiteCache.keep(32, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ece", decryptType()), null);
      } catch (LinkageError error) {
        o = CallSiteCache.keep(32, null, error);
      }
    }
    try {
      return (String) ((CallSite) o.get()).getTarget().invokeExact(i, key);
    } catch (Throwable __throwable) {
      throw CallSiteCache.pass(__throwable);
    }
  }

  @SuppressWarnings("all")
  private static String decryptSite32(int i, long key) {

     CallSiteCache o = CallSiteCache.cells.get(33);
    if (o == null) {
      try {
        // decryptSite32 holds the highest cell index, 33. A new site added after it would take
        // cell 34.
        o = CallSiteCache.keep(33, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ec8", decryptType()), null);
      } catch (LinkageError error) {
        o = CallSiteCache.keep(33, null, error);
      }
    }
    try {
      return (String) ((CallSite) o.get()).getTarget().invokeExact(i, key);
    } catch (Throwable __throwable) {
      throw CallSiteCache.pass(__throwable);
    }
  }

}

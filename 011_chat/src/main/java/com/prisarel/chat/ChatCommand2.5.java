package com.prisarel.chat;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

public class ChatCommand2 extends AbstractChatCommand<nChat> {

    /**
     * Returns the string produced by call site 33 for the given code and key. The site is linked
     * on first use and then reused from the cell cache.
     */
    private static String lookupString1(int code, long key) {
        // A null slot means no thread has linked this index yet.
        CallSiteCell cell = CallSiteCell.cells.get(33);
        if (cell == null) {
            try {
               // The site receives this class's lookup, so the bootstrap resolves names with this
               // class's access rights.
               cell = CallSiteCell.keep(33, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ebf", bootstrapType()), (LinkageError) null);
            } catch (LinkageError error) {
               // The linking error is cached in place of a site, so later calls rethrow it instead
               // of linking again.
               cell = CallSiteCell.keep(33, (Object) null, error);
            }

         }

         try {
            // invokeExact needs the static types to match the site's type exactly: an int and a
            // long in, a String out. That is why the result is cast to String directly.
            return (String)(((CallSite)cell.get()).getTarget().invokeExact(code, key));
         } catch (Throwable thrown) {
            // Rethrows whatever the target throws, unwrapped, including checked exceptions.
            throw CallSiteCell.<RuntimeException>pass(thrown);
         }

    }

    /**
     * Same steps as lookupString1, using call site 34.
     */
    private static String lookupString2(int code, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(34);
        if (cell == null) {
            try {
               cell = CallSiteCell.keep(34, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ed7", bootstrapType()), (LinkageError) null);
            } catch (LinkageError error) {
               cell = CallSiteCell.keep(34, (Object) null, error);
            }

         }

         try {
            return (String)(((CallSite)cell.get()).getTarget().invokeExact(code, key));
         } catch (Throwable thrown) {
            throw CallSiteCell.<RuntimeException>pass(thrown);
         }

    }

    /**
     * Same steps as lookupString1, using call site 35.
     */
    private static String lookupString3(int code, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(35);
        if (cell == null) {
            try {
               cell = CallSiteCell.keep(35, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eda", bootstrapType()), (LinkageError) null);
            } catch (LinkageError error) {
               cell = CallSiteCell.keep(35, (Object) null, error);
            }

         }

         try {
            return (String)(((CallSite)cell.get()).getTarget().invokeExact(code, key));
         } catch (Throwable thrown) {
            throw CallSiteCell.<RuntimeException>pass(thrown);
         }

    }

    /**
     * Same steps as lookupString1, using call site 36.
     */
    private static String lookupString4(int code, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(36);
        if (cell == null) {
            try {
               cell = CallSiteCell.keep(36, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3edd", bootstrapType()), (LinkageError) null);
            } catch (LinkageError error) {
               cell = CallSiteCell.keep(36, (Object) null, error);
            }

         }

         try {
            return (String)(((CallSite)cell.get()).getTarget().invokeExact(code, key));
         } catch (Throwable thrown) {
            throw CallSiteCell.<RuntimeException>pass(thrown);
         }

    }

    /**
     * Same steps as lookupString1, using call site 37.
     */
    private static String lookupString5(int code, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(37);
        if (cell == null) {
            try {
               cell = CallSiteCell.keep(37, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ee0", bootstrapType()), (LinkageError) null);
            } catch (LinkageError error) {
               cell = CallSiteCell.keep(37, (Object) null, error);
            }

         }

         try {
            return (String)(((CallSite)cell.get()).getTarget().invokeExact(code, key));
         } catch (Throwable thrown) {
            throw CallSiteCell.<RuntimeException>pass(thrown);
         }

    }

    /**
     * Same steps as lookupString1, using call site 38.
     */
    private static String lookupString6(int code, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(38);
        if (cell == null) {
            try {
               cell = CallSiteCell.keep(38, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ee3", bootstrapType()), (LinkageError) null);
            } catch (LinkageError error) {
               cell = CallSiteCell.keep(38, (Object) null, error);
            }

         }

         try {
            return (String)(((CallSite)cell.get()).getTarget().invokeExact(code, key));
         } catch (Throwable thrown) {
            throw CallSiteCell.<RuntimeException>pass(thrown);
         }

    }

    /**
     * Same steps as lookupString1, using call site 39.
     */
    private static String lookupString7(int code, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(39);
        if (cell == null) {
            try {
               cell = CallSiteCell.keep(39, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ee6", bootstrapType()), (LinkageError) null);
            } catch (LinkageError error) {
               cell = CallSiteCell.keep(39, (Object) null, error);
            }

         }

         try {
            return (String)(((CallSite)cell.get()).getTarget().invokeExact(code, key));
         } catch (Throwable thrown) {
            throw CallSiteCell.<RuntimeException>pass(thrown);
         }

    }

    /**
     * Same steps as lookupString1, using call site 40.
     */
    private static String lookupString8(int code, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(40);
        if (cell == null) {
            try {
               cell = CallSiteCell.keep(40, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ee9", bootstrapType()), (LinkageError) null);
            } catch (LinkageError error) {
               cell = CallSiteCell.keep(40, (Object) null, error);
            }

         }

         try {
            return (String)(((CallSite)cell.get()).getTarget().invokeExact(code, key));
         } catch (Throwable thrown) {
            throw CallSiteCell.<RuntimeException>pass(thrown);
         }

    }

    /**
     * Same steps as lookupString1, using call site 41.
     */
    private static String lookupString9(int code, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(41);
        if (cell == null) {
            try {
               cell = CallSiteCell.keep(41, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eec", bootstrapType()), (LinkageError) null);
            } catch (LinkageError error) {
               cell = CallSiteCell.keep(41, (Object) null, error);
            }

         }

         try {
            return (String)(((CallSite)cell.get()).getTarget().invokeExact(code, key));
         } catch (Throwable thrown) {
            throw CallSiteCell.<RuntimeException>pass(thrown);
         }

    }

    /**
     * Same steps as lookupString1, using call site 42.
     */
    private static String lookupString10(int code, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(42);
        if (cell == null) {
            try {
               cell = CallSiteCell.keep(42, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eef", bootstrapType()), (LinkageError) null);
            } catch (LinkageError error) {
               cell = CallSiteCell.keep(42, (Object) null, error);
            }

         }

         try {
            return (String)(((CallSite)cell.get()).getTarget().invokeExact(code, key));
         } catch (Throwable thrown) {
            throw CallSiteCell.<RuntimeException>pass(thrown);
         }

    }

    /**
     * Same steps as lookupString1, using call site 43.
     */
    private static String lookupString11(int code, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(43);
        if (cell == null) {
            try {
               cell = CallSiteCell.keep(43, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ef2", bootstrapType()), (LinkageError) null);
            } catch (LinkageError error) {
               cell = CallSiteCell.keep(43, (Object) null, error);
            }

         }

         try {
            return (String)(((CallSite)cell.get()).getTarget().invokeExact(code, key));
         } catch (Throwable thrown) {
            throw CallSiteCell.<RuntimeException>pass(thrown);
         }

    }

    /**
     * Same steps as lookupString1, using call site 44.
     */
    private static String lookupString12(int code, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(44);
        if (cell == null) {
            try {
               cell = CallSiteCell.keep(44, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ef5", bootstrapType()), (LinkageError) null);
            } catch (LinkageError error) {
               cell = CallSiteCell.keep(44, (Object) null, error);
            }

         }

         try {
            return (String)(((CallSite)cell.get()).getTarget().invokeExact(code, key));
         } catch (Throwable thrown) {
            throw CallSiteCell.<RuntimeException>pass(thrown);
         }

    }

    /**
     * Same steps as lookupString1, using call site 45.
     */
    private static String lookupString13(int code, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(45);
        if (cell == null) {
            try {
               cell = CallSiteCell.keep(45, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ef8", bootstrapType()), (LinkageError) null);
            } catch (LinkageError error) {
               cell = CallSiteCell.keep(45, (Object) null, error);
            }

         }

         try {
            return (String)(((CallSite)cell.get()).getTarget().invokeExact(code, key));
         } catch (Throwable thrown) {
            throw CallSiteCell.<RuntimeException>pass(thrown);
         }

    }

    /**
     * Same steps as lookupString1, using call site 46.
     */
    private static String lookupString14(int code, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(46);
        if (cell == null) {
            try {
               cell = CallSiteCell.keep(46, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3efb", bootstrapType()), (LinkageError) null);
            } catch (LinkageError error) {
               cell = CallSiteCell.keep(46, (Object) null, error);
            }

         }

         try {
            return (String)(((CallSite)cell.get()).getTarget().invokeExact(code, key));
         } catch (Throwable thrown) {
            throw CallSiteCell.<RuntimeException>pass(thrown);
         }

    }

    /**
     * Same steps as lookupString1, using call site 47.
     */
    private static String lookupString15(int code, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(47);
        if (cell == null) {
            try {
               cell = CallSiteCell.keep(47, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3efe", bootstrapType()), (LinkageError) null);
            } catch (LinkageError error) {
               cell = CallSiteCell.keep(47, (Object) null, error);
            }

         }

         try {
            return (String)(((CallSite)cell.get()).getTarget().invokeExact(code, key));
         } catch (Throwable thrown) {
            throw CallSiteCell.<RuntimeException>pass(thrown);
         }

    }

    /**
     * Same steps as lookupString1, using call site 48.
     */
    private static String lookupString16(int code, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(48);
        if (cell == null) {
            try {
               cell = CallSiteCell.keep(48, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f01", bootstrapType()), (LinkageError) null);
            } catch (LinkageError error) {
               cell = CallSiteCell.keep(48, (Object) null, error);
            }

         }

         try {
            return (String)(((CallSite)cell.get()).getTarget().invokeExact(code, key));
         } catch (Throwable thrown) {
            throw CallSiteCell.<RuntimeException>pass(thrown);
         }

    }

    /**
     * Same steps as lookupString1, using call site 49.
     */
    private static String lookupString17(int code, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(49);
        if (cell == null) {
            try {
               cell = CallSiteCell.keep(49, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f04", bootstrapType()), (LinkageError) null);
            } catch (LinkageError error) {
               cell = CallSiteCell.keep(49, (Object) null, error);
            }

         }

         try {
            return (String)(((CallSite)cell.get()).getTarget().invokeExact(code, key));
         } catch (Throwable thrown) {
            throw CallSiteCell.<RuntimeException>pass(thrown);
         }

    }

    /**
     * Same steps as lookupString1, using call site 50.
     */
    private static String lookupString18(int code, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(50);
        if (cell == null) {
            try {
               cell = CallSiteCell.keep(50, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f07", bootstrapType()), (LinkageError) null);
            } catch (LinkageError error) {
               cell = CallSiteCell.keep(50, (Object) null, error);
            }

         }

         try {
            return (String)(((CallSite)cell.get()).getTarget().invokeExact(code, key));
         } catch (Throwable thrown) {
            throw CallSiteCell.<RuntimeException>pass(thrown);
         }

    }

    /**
     * Same steps as lookupString1, using call site 51.
     */
    private static String lookupString19(int code, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(51);
        if (cell == null) {
            try {
               cell = CallSiteCell.keep(51, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f0a", bootstrapType()), (LinkageError) null);
            } catch (LinkageError error) {
               cell = CallSiteCell.keep(51, (Object) null, error);
            }

         }

         try {
            return (String)(((CallSite)cell.get()).getTarget().invokeExact(code, key));
         } catch (Throwable thrown) {
            throw CallSiteCell.<RuntimeException>pass(thrown);
         }

    }

    /**
     * Same steps as lookupString1, using call site 52.
     */
    private static String lookupString20(int code, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(52);
        if (cell == null) {
            try {
               cell = CallSiteCell.keep(52, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f19", bootstrapType()), (LinkageError) null);
            } catch (LinkageError error) {
               cell = CallSiteCell.keep(52, (Object) null, error);
            }

         }

         try {
            return (String)(((CallSite)cell.get()).getTarget().invokeExact(code, key));
         } catch (Throwable thrown) {
            throw CallSiteCell.<RuntimeException>pass(thrown);
         }

    }

    /**
     * Same steps as lookupString1, using call site 53.
     */
    private static String lookupString21(int code, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(53);
        if (cell == null) {
            try {
               cell = CallSiteCell.keep(53, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f13", bootstrapType()), (LinkageError) null);
            } catch (LinkageError error) {
               cell = CallSiteCell.keep(53, (Object) null, error);
            }

         }

         try {
            return (String)(((CallSite)cell.get()).getTarget().invokeExact(code, key));
         } catch (Throwable thrown) {
            throw CallSiteCell.<RuntimeException>pass(thrown);
         }

    }

    /**
     * Same steps as lookupString1, using call site 54.
     */
    private static String lookupString22(int code, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(54);
        if (cell == null) {
            try {
               cell = CallSiteCell.keep(54, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f0d", bootstrapType()), (LinkageError) null);
            } catch (LinkageError error) {
               cell = CallSiteCell.keep(54, (Object) null, error);
            }

         }

         try {
            return (String)(((CallSite)cell.get()).getTarget().invokeExact(code, key));
         } catch (Throwable thrown) {
            throw CallSiteCell.<RuntimeException>pass(thrown);
         }

    }

    /**
     * Same steps as lookupString1, using call site 55.
     */
    private static String lookupString23(int code, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(55);
        if (cell == null) {
            try {
               cell = CallSiteCell.keep(55, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f16", bootstrapType()), (LinkageError) null);
            } catch (LinkageError error) {
               cell = CallSiteCell.keep(55, (Object) null, error);
            }

         }

         try {
            return (String)(((CallSite)cell.get()).getTarget().invokeExact(code, key));
         } catch (Throwable thrown) {
            throw CallSiteCell.<RuntimeException>pass(thrown);
         }

    }

    /**
     * Same steps as lookupString1, using call site 56.
     */
    private static String lookupString24(int code, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(56);
        if (cell == null) {
            try {
               cell = CallSiteCell.keep(56, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f10", bootstrapType()), (LinkageError) null);
            } catch (LinkageError error) {
               cell = CallSiteCell.keep(56, (Object) null, error);
            }

         }

         try {
            return (String)(((CallSite)cell.get()).getTarget().invokeExact(code, key));
         } catch (Throwable thrown) {
            throw CallSiteCell.<RuntimeException>pass(thrown);
         }

    }

    /**
     * Same steps as lookupString1, using call site 57.
     */
    private static String lookupString25(int code, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(57);
        if (cell == null) {
            try {
               cell = CallSiteCell.keep(57, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f1c", bootstrapType()), (LinkageError) null);
            } catch (LinkageError error) {
               cell = CallSiteCell.keep(57, (Object) null, error);
            }

         }

         try {
            return (String)(((CallSite)cell.get()).getTarget().invokeExact(code, key));
         } catch (Throwable thrown) {
            throw CallSiteCell.<RuntimeException>pass(thrown);
         }

    }

    /**
     * Same steps as lookupString1, using call site 58.
     */
    private static String lookupString26(int code, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(58);
        if (cell == null) {
            try {
               cell = CallSiteCell.keep(58, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f1f", bootstrapType()), (LinkageError) null);
            } catch (LinkageError error) {
               cell = CallSiteCell.keep(58, (Object) null, error);
            }

         }

         try {
            return (String)(((CallSite)cell.get()).getTarget().invokeExact(code, key));
         } catch (Throwable thrown) {
            throw CallSiteCell.<RuntimeException>pass(thrown);
         }

    }

    /**
     * Same steps as lookupString1, using call site 59.
     */
    private static String lookupString27(int code, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(59);
        if (cell == null) {
            try {
               cell = CallSiteCell.keep(59, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f25", bootstrapType()), (LinkageError) null);
            } catch (LinkageError error) {
               cell = CallSiteCell.keep(59, (Object) null, error);
            }

         }

         try {
            return (String)(((CallSite)cell.get()).getTarget().invokeExact(code, key));
         } catch (Throwable thrown) {
            throw CallSiteCell.<RuntimeException>pass(thrown);
         }

    }

    /**
     * Same steps as lookupString1, using call site 60.
     */
    private static String lookupString28(int code, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(60);
        if (cell == null) {
            try {
               cell = CallSiteCell.keep(60, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f22", bootstrapType()), (LinkageError) null);
            } catch (LinkageError error) {
               cell = CallSiteCell.keep(60, (Object) null, error);
            }

         }

         try {
            return (String)(((CallSite)cell.get()).getTarget().invokeExact(code, key));
         } catch (Throwable thrown) {
            throw CallSiteCell.<RuntimeException>pass(thrown);
         }

    }

    /**
     * Same steps as lookupString1, using call site 61.
     */
    private static String lookupString29(int code, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(61);
        if (cell == null) {
            try {
               cell = CallSiteCell.keep(61, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f28", bootstrapType()), (LinkageError) null);
            } catch (LinkageError error) {
               cell = CallSiteCell.keep(61, (Object) null, error);
            }

         }

         try {
            return (String)(((CallSite)cell.get()).getTarget().invokeExact(code, key));
         } catch (Throwable thrown) {
            throw CallSiteCell.<RuntimeException>pass(thrown);
         }

    }

    /**
     * Same steps as lookupString1, using call site 62.
     */
    private static String lookupString30(int code, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(62);
        if (cell == null) {
            try {
               cell = CallSiteCell.keep(62, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f2b", bootstrapType()), (LinkageError) null);
            } catch (LinkageError error) {
               cell = CallSiteCell.keep(62, (Object) null, error);
            }

         }

         try {
            return (String)(((CallSite)cell.get()).getTarget().invokeExact(code, key));
         } catch (Throwable thrown) {
            throw CallSiteCell.<RuntimeException>pass(thrown);
         }

    }

    /**
     * Same steps as lookupString1, using call site 63.
     */
    private static String lookupString31(int code, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(63);
        if (cell == null) {
            try {
               cell = CallSiteCell.keep(63, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", bootstrapType()), (LinkageError) null);
            } catch (LinkageError error) {
               cell = CallSiteCell.keep(63, (Object) null, error);
            }

         }

         try {
            return (String)(((CallSite)cell.get()).getTarget().invokeExact(code, key));
         } catch (Throwable thrown) {
            throw CallSiteCell.<RuntimeException>pass(thrown);
         }

    }

    /**
     * Same steps as lookupString1, using call site 64, the last slot in the cache.
     */
    private static String lookupString32(int code, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(64);
        if (cell == null) {
            try {
               cell = CallSiteCell.keep(64, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", bootstrapType()), (LinkageError) null);
            } catch (LinkageError error) {
               cell = CallSiteCell.keep(64, (Object) null, error);
            }

         }

         try {
            return (String)(((CallSite)cell.get()).getTarget().invokeExact(code, key));
         } catch (Throwable thrown) {
            throw CallSiteCell.<RuntimeException>pass(thrown);
         }

    }

    // Caches each lazily linked call site, or the error its linking raised.
    private static final class CallSiteCell {

      /**
       * Holds one slot per call-site index; this class uses indices 33 to 64, so 65 slots cover
       * them, and any index past 64 would throw IndexOutOfBoundsException.
       */
      static final AtomicReferenceArray<CallSiteCell> cells = new AtomicReferenceArray<>(65);

      final Object value;
      final LinkageError error;

      CallSiteCell(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * Stores the cell only if the slot is still empty, then returns whatever the slot holds.
       * When two threads link the same index at once, both end up with the first cell stored, so
       * each index is bound to a single call site.
       */
      static CallSiteCell keep(int index, Object value, LinkageError error) {
         // A failed link is stored the same way as a successful one. That failure stays in place
         // permanently, so linking is never retried and every later call rethrows the first error.
         cells.compareAndSet(index, (CallSiteCell) null, new CallSiteCell(value, error));
         return cells.get(index);
      }

      /**
       * Rethrows the stored linking error on every call, so a site that failed to link keeps
       * failing in the same way.
       */
      Object get() {
         if (this.error != null) {
            throw this.error;
         }
         return this.value;
      }

      /**
       * Runs the bootstrap handle with the arguments, which are lookup, name, type. It accepts the
       * result only if it is a CallSite whose target type equals that type exactly.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            }
            // Compares against arguments[2], the expected method type. A mismatch is rejected here
            // rather than later, because invokeExact in the callers needs an exact type match.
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

      /**
       * Produces a single value from a bootstrap handle instead of a call site. The bootstrap must
       * take at least two parameters, and the first must be a Lookup.
       */
      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if ((bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)) {
               throw new BootstrapMethodError();
            }
            // Passes the bootstrap result through identity on the class in arguments[2], which
            // checks and converts it to that type.
            return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Converts a reflective exception into the matching LinkageError. A LinkageError cause is
       * returned as is.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
         LinkageError error;
         if (thrown.getCause() instanceof LinkageError) {
            error = (LinkageError) thrown.getCause();
            return error;
         }
         // Defaults to IncompatibleClassChangeError. The checks below then replace it with a more
         // specific error type when one matches.
         error = new IncompatibleClassChangeError(thrown.getMessage());
         if (thrown instanceof IllegalAccessException) {
            error = new IllegalAccessError(thrown.getMessage());
         }
         if (thrown instanceof NoSuchMethodException) {
            error = new NoSuchMethodError(thrown.getMessage());
         }
         if (thrown instanceof NoSuchFieldException) {
            error = new NoSuchFieldError(thrown.getMessage());
         }
         // Keeps the deepest available cause: the exception's own cause if there is one, otherwise
         // the exception itself.
         error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
         return error;
      }

      /**
       * Rethrows any Throwable, checked or not, without declaring it. The cast to T is erased at
       * runtime. The RuntimeException return type lets callers write "throw pass(x)" so the
       * compiler sees the branch end.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }

    }

}

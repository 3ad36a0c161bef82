package com.prisarel.chat;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ImmutableList<T> extends AbstractList<T> {
   public static final List<?> EMPTY_LIST;
   public static final List<String> EMPTY_STRINGS;
   public static final List<Integer> EMPTY_INTEGERS;
   private final List<T> delegate;

   private ImmutableList(List<T> delegate) {
      this.delegate = delegate;
   }

   @SafeVarargs
   public static <T> ImmutableList<T> of(T... elements) {
      List<T> list = Arrays.asList(elements);
      return new ImmutableList<>(list);
   }

   public static <T> ImmutableList<T> wrap(List<T> list) {
      return new ImmutableList<>(list);
   }

   @Override
   public T get(int index) {
      return this.delegate.get(index);
   }

   @Override
   public int size() {
      return this.delegate.size();
   }

   @Override
   public boolean contains(Object o) {
      return this.delegate.contains(o);
   }

   @Override
   public boolean equals(Object o) {
      if (o instanceof List) {
         return o.equals(this.delegate);
      } else {
         return false;
      }
   }

   static {
      EMPTY_LIST = new ImmutableList<>(new ArrayList<>());
      EMPTY_STRINGS = new ImmutableList<>(new ArrayList<>());
      EMPTY_INTEGERS = new ImmutableList<>(new ArrayList<>());
   }

}

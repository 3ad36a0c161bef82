package com.prisarel.chat;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.Generated;

public class ListView<T> extends AbstractList<T> {
   public static final List<Integer> EMPTY_INTEGERS = new ListView(new ArrayList());
   private final List<T> items;
   public static final List<String> EMPTY_STRINGS = new ListView(new ArrayList());
   private static int fallbackFlag = ((0 >>> 189 | 0 << ~189 + 1) & ~0);
   public static final List<?> EMPTY_ANY = new ListView(new ArrayList());

   public int size() {
      return this.items.size();
   }

   @SafeVarargs
   public static <T> ListView<T> of(T... items) {
      List<T> list = Arrays.asList(items);
      return new ListView<T>(list);
   }

   public static <T> ListView<T> copyOf(List<T> items) {
      return new ListView(new ArrayList(items));
   }

   public T get(int index) {
      return this.items.get(index);
   }

   public boolean contains(Object object) {
      return this.items.contains(object);
   }

   public boolean equals(Object object) {
      return object instanceof List ? object.equals(this.items) : fallbackFlag != 0;
   }

   @Generated
   private ListView(List<T> items) {
      this.items = items;
   }
}

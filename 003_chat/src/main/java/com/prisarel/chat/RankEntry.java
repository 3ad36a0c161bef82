package com.prisarel.chat;

/**
 * Agrupa um valor com o {@link Rank} e o {@link ValueAccessor} associados.
 */
public class RankEntry {

    final Object value;
    final Rank rank;
    final ValueAccessor accessor;

    RankEntry(ValueAccessor accessor, Rank rank, Object value) {
        this.accessor = accessor;
        this.rank = rank;
        this.value = value;
    }
}

/*
 * A raw-typed Set of Bukkit players that starts as a copy of ServerUtils.getOnlinePlayers2() and
 * afterwards changes only through its own methods. Each operation locks the inner HashSet, so
 * single calls from different threads do not interleave.
 */
package com.prisarel.chat;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.bukkit.entity.Player;

public class OnlinePlayers implements Set {

    /**
     * This is a copy made at construction; players who join or leave later are not reflected
     * unless they are added or removed here.
     */
    private final Set<Player> players = new HashSet<>(ServerUtils.getOnlinePlayers2());

    private OnlinePlayers() {}

    @Override
    public boolean retainAll(Collection c) {
        synchronized (players) {
            return players.retainAll(c);
        }
    }

    @Override
    public boolean add(Object o) {
        // Anything that is not a Player fails the cast with ClassCastException.
        return addPlayer((org.bukkit.entity.Player) o);
    }

    @Override
    public Object[] toArray() {
        synchronized (players) {
            return players.toArray();
        }
    }

    @Override
    public boolean containsAll(Collection c) {
        synchronized (players) {
            return players.containsAll(c);
        }
    }

    @Override
    public void clear() {
        synchronized (players) {
            players.clear();
        }
    }

    @Override
    public boolean removeAll(Collection c) {
        synchronized (players) {
            return players.removeAll(c);
        }
    }

    @Override
    public boolean isEmpty() {
        synchronized (players) {
            return players.isEmpty();
        }
    }

    @Override
    public boolean addAll(Collection c) {
        synchronized (players) {
            return players.addAll(c);
        }
    }

    /**
     * The constructor is private, so this is the only way to build an instance.
     */
    public static OnlinePlayers create() {
        return new OnlinePlayers();
    }

    @Override
    public boolean remove(Object o) {
        synchronized (players) {
            return players.remove(o);
        }
    }

    @Override
    public int size() {
        synchronized (players) {
            return players.size();
        }
    }

    @Override
    public boolean contains(Object o) {
        synchronized (players) {
            return players.contains(o);
        }
    }

    @Override
    public String toString() {
        synchronized (players) {
            return players.toString();
        }
    }

    public boolean addPlayer(org.bukkit.entity.Player player) {
        synchronized (players) {
            return players.add(player);
        }
    }

    @Override
    public Iterator<org.bukkit.entity.Player> iterator() {
        // The lock covers only creating the iterator, not walking it. Changing the set during a
        // walk, except through the iterator's own remove, makes the HashSet iterator fail with
        // ConcurrentModificationException.
        synchronized (players) {
            return players.iterator();
        }
    }

    @Override
    public Object[] toArray(Object[] a) {
        synchronized (players) {
            return players.toArray(a);
        }
    }
}

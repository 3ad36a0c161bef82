/*
 * Holds a set of players behind the raw Set interface. The set is seeded from
 * ServerBridge.getOnlinePlayers2() when it is created. Every operation locks on the inner HashSet,
 * so single calls from different threads do not interleave.
 */
package com.prisarel.chat;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.bukkit.entity.Player;

public class SynchronizedPlayerSet implements Set {

    /**
     * This is a copy taken at construction, so later joins or quits show up only if they are added
     * or removed through this set.
     */
    private final Set<Player> players = new HashSet<>(ServerBridge.getOnlinePlayers2());

    private SynchronizedPlayerSet() {
    }

    @Override
    public int size() {
        synchronized (players) {
            return players.size();
        }
    }

    @Override
    public boolean isEmpty() {
        synchronized (players) {
            return players.isEmpty();
        }
    }

    @Override
    public boolean contains(Object o) {
        synchronized (players) {
            return players.contains(o);
        }
    }

    @Override
    public Iterator<Player> iterator() {
        synchronized (players) {
            return players.iterator();
        }
    }

    @Override
    public Object[] toArray() {
        synchronized (players) {
            return players.toArray();
        }
    }

    /**
     * Fills array if it is large enough, and otherwise returns a new array of the same runtime
     * type.
     */
    @Override
    public Object[] toArray(Object[] array) {
        synchronized (players) {
            return players.toArray(array);
        }
    }

    /**
     * Casts to Player, so a non-Player argument throws ClassCastException, while null passes the
     * cast and is stored.
     */
    @Override
    public boolean add(Object o) {
        return addPlayer((Player) o);
    }

    /**
     * Returns false if the player is already present.
     */
    public boolean addPlayer(Player player) {
        synchronized (players) {
            return players.add(player);
        }
    }

    @Override
    public boolean remove(Object o) {
        synchronized (players) {
            return players.remove(o);
        }
    }

    @Override
    public boolean containsAll(Collection collection) {
        synchronized (players) {
            return players.containsAll(collection);
        }
    }

    @Override
    public boolean addAll(Collection collection) {
        synchronized (players) {
            return players.addAll(collection);
        }
    }

    @Override
    public boolean retainAll(Collection collection) {
        synchronized (players) {
            return players.retainAll(collection);
        }
    }

    @Override
    public boolean removeAll(Collection collection) {
        synchronized (players) {
            return players.removeAll(collection);
        }
    }

    @Override
    public void clear() {
        synchronized (players) {
            players.clear();
        }
    }

    @Override
    public String toString() {
        synchronized (players) {
            return players.toString();
        }
    }

    /**
     * The only way to build one. Each call takes a fresh copy of the online players.
     */
    public static SynchronizedPlayerSet create() {
        return new SynchronizedPlayerSet();
    }

}

/*
 * A raw Set of Bukkit players that starts as a copy of ServerBridge.fetchOnlinePlayers. Each
 * method holds the backing HashSet's monitor for the duration of the single call it makes on that
 * set. Instances come only from create, because the constructor is private. Since the class
 * implements the raw Set type, the compiler does not check element types.
 */
package com.prisarel.chat;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.bukkit.entity.Player;

public class SynchronizedPlayerSet implements Set {

    /**
     * Serves both as the storage and as the lock for every method.
     */
    private final Set<Player> players;

    private SynchronizedPlayerSet() {
        // The HashSet copy constructor copies the elements, so later changes to the fetched
        // collection do not affect this set.
        this.players = new HashSet<>(ServerBridge.fetchOnlinePlayers());
    }

    /**
     * Returns false when the player is already present, under HashSet equality rules.
     */
    public boolean addPlayer(Player sender) {
        synchronized (players) {
            return players.add(sender);
        }
    }

    @Override
    public boolean retainAll(Collection collection) {
        synchronized (players) {
            return players.retainAll(collection);
        }
    }

    @Override
    public String toString() {
        synchronized (players) {
            return players.toString();
        }
    }

    @Override
    public boolean isEmpty() {
        synchronized (players) {
            return players.isEmpty();
        }
    }

    @Override
    public void clear() {
        synchronized (players) {
            players.clear();
        }
    }

    @Override
    public boolean addAll(Collection collection) {
        synchronized (players) {
            return players.addAll(collection);
        }
    }

    @Override
    public Iterator<Player> iterator() {
        synchronized (players) {
            return players.iterator();
        }
    }

    @Override
    public boolean contains(Object o) {
        synchronized (players) {
            return players.contains(o);
        }
    }

    @Override
    public Object[] toArray() {
        synchronized (players) {
            return players.toArray();
        }
    }

    @Override
    public Object[] toArray(Object[] ts) {
        synchronized (players) {
            // When ts is large enough it is filled and returned; otherwise a new array of its
            // runtime type is allocated.
            return players.toArray(ts);
        }
    }

    @Override
    public boolean containsAll(Collection collection) {
        synchronized (players) {
            return players.containsAll(collection);
        }
    }

    @Override
    public int size() {
        synchronized (players) {
            return players.size();
        }
    }

    @Override
    public boolean remove(Object o) {
        synchronized (players) {
            return players.remove(o);
        }
    }

    @Override
    public boolean removeAll(Collection collection) {
        synchronized (players) {
            return players.removeAll(collection);
        }
    }

    @Override
    public boolean add(Object s) {
        // Casts to Player, so any other element type fails with ClassCastException before the set
        // changes. Null passes the cast and is stored, because HashSet accepts null.
        return addPlayer((Player) s);
    }

    public static SynchronizedPlayerSet create() {
        return new SynchronizedPlayerSet();
    }
}

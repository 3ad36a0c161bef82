/*
 * Mutable Set of Player that starts as a copy of AsyncMessenger.getPlayers() taken at creation, so
 * later changes to that source are not reflected. Each operation locks the wrapped HashSet itself,
 * so single calls don't interleave. iterator hands back the HashSet's own iterator, so the lock
 * covers only its creation. add goes through addPlayer.
 */
package com.prisarel.chat;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.bukkit.entity.Player;

public class OnlinePlayers implements Set<Player> {

    private final Set<Player> players;

    /**
     * Private; instances come only from create().
     */
    private OnlinePlayers() {
        this.players = new HashSet<>(AsyncMessenger.getPlayers());
    }

    public static OnlinePlayers create() {
        return new OnlinePlayers();
    }

    /**
     * Returns false when the player is already present, as HashSet.add does.
     */
    public boolean addPlayer(Player player) {
        synchronized (players) {
            return players.add(player);
        }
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
    public boolean contains(Object obj) {
        synchronized (players) {
            return players.contains(obj);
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

    @Override
    public <T> T[] toArray(T[] ts) {
        synchronized (players) {
            return players.toArray(ts);
        }
    }

    @Override
    public boolean add(Player player) {
        return addPlayer(player);
    }

    @Override
    public boolean remove(Object obj) {
        synchronized (players) {
            return players.remove(obj);
        }
    }

    @Override
    public boolean containsAll(Collection<?> collection) {
        synchronized (players) {
            return players.containsAll(collection);
        }
    }

    @Override
    public boolean addAll(Collection<? extends Player> collection) {
        synchronized (players) {
            return players.addAll(collection);
        }
    }

    @Override
    public boolean retainAll(Collection<?> collection) {
        synchronized (players) {
            return players.retainAll(collection);
        }
    }

    @Override
    public boolean removeAll(Collection<?> collection) {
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
}

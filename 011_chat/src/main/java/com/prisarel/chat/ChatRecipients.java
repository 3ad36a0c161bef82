/*
 * Holds a mutable Set of players, seeded with a snapshot of ChatUtils.getOnlinePlayers() taken at
 * creation and changed afterwards only through its own methods. Each operation locks the inner
 * HashSet, so callers on different threads go through one monitor. The raw Set type lets it be
 * passed wherever an untyped Set is expected, and every element added must be a Player.
 */
package com.prisarel.chat;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.bukkit.entity.Player;

public class ChatRecipients implements Set {

/**
 * The backing set and the monitor that every method synchronizes on.
 */
private final Set<Player> players;

/**
 * Private, so create() is the only way to obtain one; the copy means later logins or logouts do
 * not change this set.
 */
private ChatRecipients() {
	this.players = new HashSet<>(ChatUtils.getOnlinePlayers());
}

public static ChatRecipients create() {
	return new ChatRecipients();
}

public boolean contains(final Object o) {
	synchronized (this.players) {
		return this.players.contains(o);
	}
}

public boolean addPlayer(final Player o) {
	synchronized (this.players) {
		return this.players.add(o);
	}
}

public Object[] toArray() {
	synchronized (this.players) {
		return this.players.toArray();
	}
}

public boolean removeAll(final Collection c) {
	synchronized (this.players) {
		return this.players.removeAll((Collection<?>)c);
	}
}

/**
 * The lock covers only making the iterator; walking it happens after the lock is released.
 */
public Iterator<Player> iterator() {
	synchronized (this.players) {
		return this.players.iterator();
	}
}

public String toString() {
	synchronized (this.players) {
		return this.players.toString();
	}
}

public boolean containsAll(final Collection c) {
	synchronized (this.players) {
		return this.players.containsAll(c);
	}
}

public boolean remove(final Object o) {
	synchronized (this.players) {
		return this.players.remove(o);
	}
}

public void clear() {
	synchronized (this.players) {
		this.players.clear();
	}
}

public boolean retainAll(final Collection c) {
	synchronized (this.players) {
		return this.players.retainAll((Collection<?>)c);
	}
}

public boolean isEmpty() {
	synchronized (this.players) {
		return this.players.isEmpty();
	}
}

/**
 * The cast means a non-Player argument throws ClassCastException instead of being added.
 */
public boolean add(final Object o) {
	return this.addPlayer((Player)o);
}

public Object[] toArray(final Object[] a) {
	synchronized (this.players) {
		return this.players.toArray(a);
	}
}

public int size() {
	synchronized (this.players) {
		return this.players.size();
	}
}

/**
 * Adds straight to the typed set without a per-element cast.
 */
public boolean addAll(final Collection c) {
	synchronized (this.players) {
		return this.players.addAll(c);
	}
}
}

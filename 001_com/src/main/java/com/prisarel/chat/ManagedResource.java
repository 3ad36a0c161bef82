/*
 * Adds no members of its own, so implementers take on only the LegacyMessageListener contract.
 */
package com.prisarel.chat;

public interface ManagedResource extends LegacyMessageListener {
}

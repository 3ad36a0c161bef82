/*
 * Empty interface that declares no methods, so implementing it adds no obligations.
 */
package com.prisarel.chat;

public interface ChatMarker11 {
}

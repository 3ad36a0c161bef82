/*
 * Immutable value holder; Lombok generates getters, toString and a constructor taking the fields
 * in declared order.
 */
package com.prisarel.chat;

@lombok.Getter
@lombok.AllArgsConstructor
@lombok.ToString
public class ChatFormatter3 {

	private final String prefix;
	private final String suffix;
	private final String label;
	private final CommandType settings;
	private final boolean enabled;

}

/*
 * Maps adventure ClickEvent actions, by ordinal, to fixed branch numbers: OPEN_URL 1, RUN_COMMAND
 * 2, SUGGEST_COMMAND 3.
 */
package com.prisarel.chat;

import net.kyori.adventure.text.event.ClickEvent;

class ClickActionSwitchMap {

	/**
	 * Every other action stays 0. Each lookup is wrapped so that a constant missing from the
	 * loaded library is skipped instead of failing class initialization.
	 */
	static final int[] $SwitchMap$net$kyori$adventure$text$event$ClickEvent$Action = new int[ClickEvent.Action.values().length];

	static {
		try {
			$SwitchMap$net$kyori$adventure$text$event$ClickEvent$Action[ClickEvent.Action.OPEN_URL.ordinal()] = 1;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$net$kyori$adventure$text$event$ClickEvent$Action[ClickEvent.Action.RUN_COMMAND.ordinal()] = 2;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$net$kyori$adventure$text$event$ClickEvent$Action[ClickEvent.Action.SUGGEST_COMMAND.ordinal()] = 3;
		} catch (NoSuchFieldError ignored) {
		}
	}
}

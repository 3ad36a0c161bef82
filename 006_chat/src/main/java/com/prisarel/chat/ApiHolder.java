/*
 * Keeps one PlayerRegistry in a static field, with Lombok-generated static getter and setter.
 */
package com.prisarel.chat;

import lombok.Getter;
import lombok.Setter;

public class ApiHolder {

    @Setter
    @Getter
    private static PlayerRegistry api;
}

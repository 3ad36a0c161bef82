/*
 * Callback contract taking a non-null target object and a variable list of arguments.
 */
package com.prisarel.chat;

import lombok.NonNull;

public interface Invoker2 {

    void invoke(@NonNull Object o, @NonNull Object... args);

}

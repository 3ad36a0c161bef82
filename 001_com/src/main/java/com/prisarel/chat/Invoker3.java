/*
 * Contract for dispatching a non-null argument list to a listener object.
 */
package com.prisarel.chat;

import lombok.NonNull;

public interface Invoker3 {

    void dispatch(@NonNull Object listener, @NonNull Object... objectArgs);
}

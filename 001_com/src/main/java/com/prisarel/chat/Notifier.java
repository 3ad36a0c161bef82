/*
 * Contract for sending one or more components to receivers, with both parameters marked non-null
 * by Lombok's annotation.
 */
package com.prisarel.chat;

import lombok.NonNull;

public interface Notifier {
    
    void send(@NonNull Object receivers, @NonNull Object... components);
    
}

/*
 * Declares paired start and stop calls for implementers to provide.
 */
package com.prisarel.chat;

public interface Lifecycle3 {
    public void start();
    
    public void stop();
}

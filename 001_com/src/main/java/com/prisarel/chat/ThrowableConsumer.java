/*
 * Adapts a Consumer into a raw Function: the argument is cast to Throwable, passed to the
 * consumer, and the result is always null.
 */
package com.prisarel.chat;

import java.util.function.Consumer;
import java.util.function.Function;

class ThrowableConsumer implements Function {

    final ChainedFuture handler;
    final Consumer consumer;

    ThrowableConsumer(ChainedFuture future, Consumer action) {
        this.handler = future;
        this.consumer = action;
    }

    public Object handle(Throwable throwable) {
        this.consumer.accept(throwable);
        return null;
    }

    @Override
    public Object apply(Object chainedFutureStage) {
        // An argument that is not a Throwable makes this cast throw ClassCastException before the
        // consumer runs.
        return this.handle((Throwable) chainedFutureStage);
    }
}

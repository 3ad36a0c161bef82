/*
 * Wraps a CompletableFuture so callers can chain callbacks that return this same wrapper.
 * Producers finish it with a value, with null or with an exception. Consumers can block in await
 * or register callbacks. Every value callback goes through acceptSafely, so a throwing callback
 * only prints its trace. The static defaults entry decides whether onComplete and onFinish run
 * their callbacks asynchronously.
 */
package com.prisarel.chat;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

public class ChainedFuture<T> {
    /**
     * Filled once by the static initializer, before onFinish or onComplete can read index 0.
     */
    static int[] defaults;
    final CompletableFuture<T> future;

    private static void runTask(Runnable task0, Object object) {
        task0.run();
    }

    public ChainedFuture() {
        this.future = new CompletableFuture();
    }

    public CompletableFuture<T> getFuture() {
        return this.future;
    }

    public ChainedFuture<T> onError(final Consumer<Throwable> consumer) {
        // The future that exceptionally returns is dropped, so the handler only observes the error
        // and the chain continues on this wrapper.
        this.future.exceptionally(new ThrowableConsumer(this, consumer));
        return this;
    }

    /**
     * Blocks until completion. A failure or interrupt prints its trace and gives null, which looks
     * the same as a completeEmpty result.
     */
    public T await() {
        try {
            return this.future.get();
        } catch (InterruptedException | ExecutionException e) {
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Any throwable from the consumer is caught here, so the dependent stage never fails. The
     * throwable argument is not passed to the consumer.
     */
    static void acceptSafely(Consumer consumer, Object object, Throwable throwable) {
        try {
            consumer.accept(object);
        } catch (Throwable throwable2) {
            throwable2.printStackTrace();
            return;
        }
        if (GlyphCodec.decode("\u009f\u00a0\u00a1", (byte) 113, 65).length()
                <= ((0xb8 ^ 0x96) & ~(0xa9 ^ 0x87))) {
            return;
        }
    }

    static void initDefaults() {
        defaults = new int[1];
        defaults[0] = ChunkCodec.decode("\u009f", (byte) 87, 65).length();
    }

    public ChainedFuture<T> onFinish(Runnable task0) {
        // A nonzero defaults entry selects asynchronous execution.
        return this.runAfter(task0, defaults[0] != 0);
    }

    public ChainedFuture<T> onComplete(Consumer<T> consumer) {
        return this.onCompleteAsync(consumer, defaults[0] != 0);
    }

    static {
        initDefaults();
    }

    public boolean complete(T object) {
        return this.future.complete(object);
    }

    public ChainedFuture<T> onCompleteAsync(final Consumer<T> consumer, boolean bl) {
        // On exceptional completion the value is null, so the consumer is still called, with null.
        BiConsumer<Object, Throwable> biConsumer = (object, throwable) -> ChainedFuture.acceptSafely(consumer, object, throwable);
        if (bl) {
            this.future.whenCompleteAsync(biConsumer);
            if (((0x37 ^ 0x4a ^ (0xd ^ 0x2c)) & (70 + 105 - 140 + 120 ^ 136 + 127 - 150 + 86
                    ^ -GlyphCodec.unmask("\u03d5", (byte) 43, 68).length()))
                    > LineCodec.unmask("\u03d5", (byte) 43, 68).length()) {
                return null;
            }
        } else {
            // Runs on the completing thread, or right away on the caller's thread if the future is
            // already done.
            this.future.whenComplete(biConsumer);
        }
        return this;
    }

    public boolean completeExceptionally(Throwable throwable) {
        return this.future.completeExceptionally(throwable);
    }

    public boolean completeEmpty() {
        return this.future.complete(null);
    }

    public ChainedFuture<T> runAfter(final Runnable task0, boolean bl) {
        // The value is ignored, so the task runs after both normal and exceptional completion.
        return this.onCompleteAsync(object -> ChainedFuture.runTask(task0, object), bl);
    }

    public boolean isDone() {
        return this.future.isDone();
    }
}

package pl.mk5.gdx.fireapp.promises;

import pl.mk5.gdx.fireapp.functional.BiConsumer;
import pl.mk5.gdx.fireapp.functional.Consumer;

/**
 * Stand-in for gdx-fireapp's Promise: the answer of an auth or database call.
 * Every promise here is settled before it is returned, so callbacks run at once, inside the
 * then(...) or fail(...) call, never later: then(consumer) hands a fulfilled promise's value to
 * the consumer; fail(consumer) hands a failed promise's message and cause to the consumer.
 * A database read converts its value inside then(...) (the conversion depends on the consumer);
 * if that conversion fails, the promise becomes failed and a fail(...) chained after it is told.
 */
public class Promise<T> {
    private final T value;
    private boolean failed;
    private String failMessage;
    private Throwable failCause;

    public Promise(T value) {
        this.value = value;
    }

    public Promise(String failMessage, Throwable failCause) {
        this.value = null;
        this.failed = true;
        this.failMessage = failMessage;
        this.failCause = failCause;
    }

    @SuppressWarnings("unchecked")
    public <R extends T> Promise<T> then(Consumer<R> consumer) {
        if (failed) return this;
        R result;
        try {
            result = (R) result(consumer);
        } catch (RuntimeException e) {
            failed = true;
            failMessage = e.getMessage();
            failCause = e;
            return this;
        }
        consumer.accept(result);
        return this;
    }

    public Promise<T> fail(BiConsumer<String, Throwable> consumer) {
        if (failed) consumer.accept(failMessage, failCause);
        return this;
    }

    /**
     * The value given to a then(...) consumer; a database read overrides this to convert the
     * stored value for that consumer.
     */
    protected T result(Consumer<?> consumer) {
        return value;
    }
}

package pl.mk5.gdx.fireapp.functional;

/**
 * Stand-in for gdx-fireapp's BiConsumer: the callback a failed promise hands its message and
 * cause to.
 */
public interface BiConsumer<T, U> {
    void accept(T t, U u);
}

package pl.mk5.gdx.fireapp.functional;

/**
 * Stand-in for gdx-fireapp's Consumer: the callback a promise hands its value to.
 */
public interface Consumer<T> {
    void accept(T t);
}

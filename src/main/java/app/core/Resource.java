package app.core;

/** A value handed to an observer once, such as an error to show. */
public final class Resource<T> {
    private final T content;

    public Resource(T content) {
        this.content = content;
    }

    public T getContent() {
        return content;
    }
}

package app.core;

/** A value handed to an observer once, such as an error to show. */
public final class Resource<T> {
    private final T content;
    private boolean handled;

    public Resource(T content) {
        this.content = content;
    }

    public T getContent() {
        if (handled) {
            return null;
        }
        handled = true;
        return content;
    }
}

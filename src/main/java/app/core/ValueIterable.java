package app.core;

import java.util.Iterator;

/**
 * Iterable of T that exposes only iterator().
 */
public interface ValueIterable<T> {
	Iterator<T> iterator();
}

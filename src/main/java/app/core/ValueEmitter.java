/*
 * Asynchronous value sink: emit takes one value plus a continuation and returns an Object.
 */
package app.core;

import kotlin.coroutines.Continuation;

public interface ValueEmitter<T> {
  Object emit(T value, Continuation<? super UnitValue> continuation);
}

/*
 * Stand-in for the Microsoft speech SDK's event listener.
 */
package com.microsoft.cognitiveservices.speech.util;

public interface EventHandler<T> {
    void onEvent(Object sender, T e);
}

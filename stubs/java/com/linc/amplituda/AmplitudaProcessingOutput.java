/*
 * Stand-in for the Amplituda library's processing output: get() decodes the audio and returns its
 * amplitudes, or throws when the audio cannot be decoded.
 */
package com.linc.amplituda;

import java.util.concurrent.Callable;

public final class AmplitudaProcessingOutput<T> {
    private final T input;
    private final Callable<AmplitudaResult<T>> processing;

    AmplitudaProcessingOutput(T input, Callable<AmplitudaResult<T>> processing) {
        this.input = input;
        this.processing = processing;
    }

    public AmplitudaResult<T> get() {
        try {
            return processing.call();
        } catch (Exception e) {
            throw new IllegalStateException("Amplituda could not process " + input, e);
        }
    }
}

/*
 * Stand-in for the Amplituda library's result: the amplitudes of one audio input.
 */
package com.linc.amplituda;

import java.util.Collections;
import java.util.List;

public final class AmplitudaResult<T> {
    private final List<Integer> amplitudes;

    AmplitudaResult(List<Integer> amplitudes) {
        this.amplitudes = Collections.unmodifiableList(amplitudes);
    }

    public List<Integer> amplitudesAsList() {
        return amplitudes;
    }
}

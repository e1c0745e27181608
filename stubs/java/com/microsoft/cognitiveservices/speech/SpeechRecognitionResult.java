/*
 * Stand-in for the Microsoft speech SDK's recognition result: the text recognised.
 */
package com.microsoft.cognitiveservices.speech;

public final class SpeechRecognitionResult {
    private final String text;

    SpeechRecognitionResult(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}

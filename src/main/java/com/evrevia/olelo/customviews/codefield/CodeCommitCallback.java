package com.evrevia.olelo.customviews.codefield;

/**
 * Receives a verification code committed at once (pasted or filled in by the keyboard), one digit a string.
 */
public interface CodeCommitCallback {
    void onCodeCommitted(String[] code);
}

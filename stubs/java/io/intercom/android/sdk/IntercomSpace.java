/*
 * Stand-in for the Intercom SDK's messenger spaces: the one space the app opens.
 */
package io.intercom.android.sdk;

public enum IntercomSpace { Home }

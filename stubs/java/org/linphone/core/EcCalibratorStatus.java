/* Stand-in for the Linphone SDK's EcCalibratorStatus: the outcome of an echo canceller calibration (no network, no audio). */
package org.linphone.core;

public enum EcCalibratorStatus {
    InProgress, Done, Failed, DoneNoEcho
}

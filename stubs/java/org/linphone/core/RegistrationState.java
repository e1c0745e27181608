/* Stand-in for the Linphone SDK's RegistrationState: the states an Account goes through while it registers (no network, no audio). */
package org.linphone.core;

public enum RegistrationState {
    None, Progress, Ok, Cleared, Failed, Refreshing
}

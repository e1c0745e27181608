/*
 * Single-method contract that is handed the OleloHiltApplication instance.
 */
package app.core;

import com.evrevia.olelo.OleloHiltApplication;

public interface ApplicationInjector {
    void injectApplication(OleloHiltApplication olelohiltapplication);
}

/*
 * Mutable box around one ActionSource that callers may reassign freely.
 */
package app.core;

public class Holder {
    public ActionSource wrapped;

    public Holder(ActionSource wrapped) {
        this.wrapped = wrapped;
    }
}

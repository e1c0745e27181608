/*
 * Counter that passes at most one update to CounterBase.
 */
package app.core;

public class OneShotCounter extends CounterBase {

    private static final long serialVersionUID = -9217457637987854167L;
    public boolean incremented;

    public OneShotCounter() {
        super();
    }

    public int incrementOnce(int ticks) {
        if (!this.incremented) {
            // Pre-increments, so an input of 4 sends 5 to the base and returns 5; later calls
            // return their input unchanged.
            super.update(++ticks);
            this.incremented = true;
        }

        return ticks;
    }
}

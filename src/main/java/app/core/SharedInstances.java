/*
 * Holds one FirstInstance and one SecondInstance, created once when the class is initialized and
 * returned by the two getters.
 */
package app.core;

public final class SharedInstances {
    public static final FirstInstance firstInstance;
    public static final SecondInstance secondInstance;

    public static final FirstInstance getFirstInstance() {
        return firstInstance;
    }

    public static final SecondInstance getSecondInstance() {
        return secondInstance;
    }

    static {
        firstInstance = new FirstInstance();
        secondInstance = new SecondInstance();
    }
}

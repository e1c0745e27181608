/*
 * Singleton unit value that BlockFlow.runBlock returns on completion; it prints as kotlin.Unit.
 */
package app.core;

public final class UnitValue { public static final UnitValue INSTANCE = new UnitValue(); public String toString() { return "kotlin.Unit"; } }

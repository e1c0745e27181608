package app.core;

/**
 * Combines Semantics and Described, with a default config that returns the shared empty semantics
 * instance.
 */
public interface SemanticNode extends Semantics, Described {
   default SemanticsConfig emptyConfig() {
      return EmptySemantics.INSTANCE;
   }
}

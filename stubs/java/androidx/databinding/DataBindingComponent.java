/*
 * Stand-in for the data-binding component interface that the data-binding compiler generates for an
 * app: this app binds no adapters needing one, so it is empty.
 */
package androidx.databinding;

public interface DataBindingComponent {
}

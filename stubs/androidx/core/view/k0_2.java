/*
 * Stand-in for the type that BaseConstraintLayout implements under this name; androidx.core has no
 * type so named. Empty.
 */
package androidx.core.view;

public interface k0_2 {
}

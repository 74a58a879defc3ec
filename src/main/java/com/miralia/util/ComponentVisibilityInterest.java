package com.miralia.util;

/**
 * Marker class for all Components that are interested in the component visibility
 * around the current component.<br>
 * If a {@link ComponentVisibilityManager} is registered for this component, the component
 * will receive {@link java.awt.Component#setVisible} call when the visibility of the parent window
 * changes.
 * <p>This interface should be implemented by any component that needs to be able to stop
 * certain operations while being hidden, alterantively it can also be used to start
 * operations when the component becomes visible.
 * @see ComponentVisibilityManager
 */
public interface ComponentVisibilityInterest {
}

/*
 * Contract for reporting a component's internal size through getSizeInternal.
 */
package app.ui;

import java.awt.Dimension;

public interface Sized
{
    public abstract Dimension getSizeInternal();
}

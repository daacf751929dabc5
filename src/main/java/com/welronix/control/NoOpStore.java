/*
 * ToggleStore that keeps nothing: init, flush and setEnabled do nothing, and isEnabled always
 * reports false.
 */
package com.welronix.control;

public class NoOpStore
  implements ToggleStore
{

    @Override
    public void init() {}
    @Override
    public void flush() {}
    @Override
    public boolean isEnabled() { return false; }
    @Override
    public void setEnabled(boolean value) {}
}

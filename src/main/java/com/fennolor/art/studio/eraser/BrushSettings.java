/*
 * Holds a named brush option with its default and maximum values, plus flags for selection,
 * changes, enabled state and visibility.
 */
package com.fennolor.art.studio.eraser;

public class BrushSettings {
  public String name;
  int defaultValue, maxValue;
  boolean selected = false, dirty = false;
  private boolean enabled;
  boolean visible = false;

  public BrushSettings(String name, int defaultValue, int maxValue) {
    this.name = name;
    this.defaultValue = defaultValue;
    this.maxValue = maxValue;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
  }
}

package com.belrazo.mepsdk.invite;

/**
 * Starts not ready: disabled by default even though visible and not busy.
 */
public final class ConditionFlags {
  private boolean enabled = false;
  private boolean busy = false;
  private boolean visible = true;

  /**
   * Sets the busy state of this flags.
   * @param busy {@code true} if busy; {@code false} otherwise.
   */
  public void setBusy(boolean busy) {
    this.busy = busy;
  }

  /**
   * Sets the enabled state of this flags.
   * @param enabled {@code true} if enabled; {@code false} otherwise.
   */
  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  /**
   * Sets the visible state of this flags.
   * @param visible {@code true} if visible; {@code false} otherwise.
   */
  public void setVisible(boolean visible) {
    this.visible = visible;
  }

  /**
   * Returns whether this flags are ready cause it must be enabled,
   * not busy and visible.
   * @return {@code true} if ready; {@code false} otherwise.
   */
  public boolean isReady() {
    // All three conditions must hold; a single busy or hidden flag blocks readiness.
    return enabled && !busy && visible;
  }
}

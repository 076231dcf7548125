package com.belrazo.meetsdk;

/**
 * The panel a meeting room shows its documents in.
 */
public interface Panel {
}

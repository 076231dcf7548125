package com.belrazo.binder.ui.files;

/**
 * Told how sending a file went.
 */
public interface FileSendListener {
}

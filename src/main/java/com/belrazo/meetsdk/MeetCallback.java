package com.belrazo.meetsdk;

/**
 * The screens' name for {@link ResultCallback}.
 */
public interface MeetCallback<T> extends ResultCallback<T> {
}

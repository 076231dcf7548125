package com.belrazo.binder.ui.chat;

/**
 * What the chat list is bound to: the chat's presenter.
 */
public interface ChatAdapterDataSource {
}

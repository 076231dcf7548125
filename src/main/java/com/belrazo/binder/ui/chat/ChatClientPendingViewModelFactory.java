/*
 * Hands the provider one prebuilt pending-members model, whatever class is asked for. Because of
 * the unchecked cast, asking for another ViewModel class fails only where the result is used as
 * that class.
 */
package com.belrazo.binder.ui.chat;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;

/**
 * Hands out the pending-members model made for a binder.
 */
public class ChatClientPendingViewModelFactory implements ViewModelProvider.Factory {
    private final ChatClientPendingViewModel model;

    public ChatClientPendingViewModelFactory(ChatClientPendingViewModel model) {
        this.model = model;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(Class<T> modelClass) {
        return (T) model;
    }
}

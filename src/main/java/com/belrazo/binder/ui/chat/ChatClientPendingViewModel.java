/*
 * Counts a binder's invited members who have not joined, and publishes the count through LiveData.
 * from() builds a model bound to the binder's id, and load() walks the members and posts the
 * count. getPendingCount() holds null until load() runs.
 */
package com.belrazo.binder.ui.chat;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BinderObject;

/**
 * The members of a binder who were invited and have not joined yet: their count.
 */
public class ChatClientPendingViewModel extends ViewModel {
    private final BinderObject binder = new BinderObject();
    private final MutableLiveData<Integer> pendingCount = new MutableLiveData<>();

    /**
     * Use this rather than the constructor: only here does the inner BinderObject get the binder's
     * id.
     */
    public static ChatClientPendingViewModel from(Binder2 binder) {
        ChatClientPendingViewModel model = new ChatClientPendingViewModel();
        model.binder.setObjectId(binder.getBinderId());
        return model;
    }

    /** Counts the pending members. */
    public void load() {
        int count = 0;
        for (Actor member : binder.getMembers(false)) {
            count += member.isPending() ? 1 : 0;
        }
        // LiveData.setValue must run on the main thread, so load() has to be called there.
        pendingCount.setValue(count);
    }

    public MutableLiveData<Integer> getPendingCount() {
        return pendingCount;
    }
}

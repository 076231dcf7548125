package com.belrazo.binder.auth.interactor;

import com.belrazo.binder.auth.MeetInteractor;
import com.belrazo.binder.auth.ResultCallback;
import com.belrazo.binder.model.entity.Binder3;

import java.util.List;

/**
 * The user's meets as one screen changes them: the MeetInteractor's requests, plus starting a meet and leaving one;
 * the Listener hears of the meets changed through it.
 */
public interface MeetManager extends MeetInteractor {

    /**
     * Hears only of changes made through this manager. Each list holds the one meet changed.
     */
    interface Listener {
        void onBinderAdded(List<Binder3> binderList);

        void onBinderDeleted(List<Binder3> binderList);

        void onBinderUpdated(List<Binder3> binderList);
    }

    /**
     * One listener at a time; null stops the telling.
     */
    void setListener(Listener listener);

    /** Also told of the outcome of each change made through this manager; null for none. */
    void setCallback(ResultCallback<Binder3> callback);

    /** The signed-in user leaves the meet (its host deletes it instead). */
    void removeMeet(Binder3 meet, ResultCallback<Binder3> callback);

    /** The host starts the scheduled meet. */
    void startMeet(Binder3 meet, ResultCallback<Binder3> callback);
}

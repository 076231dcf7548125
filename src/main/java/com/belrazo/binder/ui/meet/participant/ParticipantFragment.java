/*
 * Builds its view in code: a list of participant labels filling the space above a join-audio
 * button. refresh() rebuilds the list from MeetManager's participants and shows or hides the
 * button from the user's own roster. It then hides the Listener's loading indicator and passes
 * that roster on. It runs when the view is made, when a listener is set, and on meet events. An
 * audio-route change that can be reported goes to the listener instead. Event-bus registration
 * lasts from onCreateView to onDestroyView.
 */
package com.belrazo.binder.ui.meet.participant;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.ui.meet.MeetEventBus;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.common.framework.R;
import com.belrazo.core.audio.AudioRouteManager;
import com.belrazo.meetsdk.Participant;

import org.greenrobot.eventbus.Subscribe;

/**
 * The meet's controls panel: who is in the meet (with their roles and mute) and, until the user's audio joined,
 * the button that joins it over the internet. It follows the meet's events and tells the meet screen the user's
 * audio state and the sound's route.
 */
public class ParticipantFragment extends Fragment {
    /**
     * May be null; every call through it is guarded.
     */
    private Listener listener;
    /**
     * Set only in onCreateView; refresh() returns early while it is null, so setListener can run
     * before the view exists.
     */
    private ArrayAdapter<String> participants;
    private Button joinAudio;

    public interface Listener {
        void onJoinVoipRequested();

        void onDialInRequested();

        void setAudioAutoJoin(boolean isChecked);

        void setAudioButtonStatus(SessionRoster roster);

        void onAudioRouteChanged(boolean isSpeakerOn, boolean isBluetoothOn, boolean isHeadPhoneOn);

        void onAudioConfigChanged(boolean enabled);

        void showLoadingIndicator();

        void hideLoadingIndicator();
    }

    /**
     * Refreshes at once, so a listener set after the view is built still gets the current roster
     * and a hidden loading indicator.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
        refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        ListView list = new ListView(getActivity());
        list.setId(android.R.id.list);
        list.setAdapter(participants = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1));
        // Height 0 with weight 1 lets the list take all the space the button leaves.
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        joinAudio = new Button(getActivity());
        joinAudio.setText(R.string.Call_using_Internet_Audio);
        joinAudio.setOnClickListener(v -> {
            if (listener != null) {
                listener.onJoinVoipRequested();
            }
        });
        root.addView(joinAudio);
        // Registered only after the adapter and the button exist, because an event can call
        // refresh(), which uses both.
        MeetEventBus.register(this);
        refresh();
        return root;
    }

    @Override
    public void onDestroyView() {
        MeetEventBus.unregister(this);
        super.onDestroyView();
    }

    @Subscribe
    public void onEvent(MeetEventBus.StateEvent event) {
        AudioRouteManager route = MeetManager.getInstance().getAudioRouteManager();
        // A route change reports only the speaker flag; bluetooth and headphone are passed as
        // false. With no listener or no route manager, the event falls through to a full refresh
        // instead.
        if (event.getCode() == MeetManager.EVENT_AUDIO_ROUTE && listener != null && route != null) {
            listener.onAudioRouteChanged(route.isSpeakerOn(), false, false);
        } else {
            refresh();
        }
    }

    private void refresh() {
        if (participants == null) {
            return;
        }
        participants.clear();
        for (Participant p : MeetManager.getInstance().getParticipants()) {
            // Cast to SessionRoster so the rows carry the same label as the participants screen.
            participants.add(ParticipantsFragment.label((SessionRoster) p));
        }
        SessionRoster me = MeetManager.getInstance().getMyRoster();
        // The button shows only while the user's roster exists and its internet audio has not
        // joined; with no roster it stays hidden.
        joinAudio.setVisibility(me != null && !me.isVoipJoined() ? View.VISIBLE : View.GONE);
        if (listener != null) {
            listener.hideLoadingIndicator();
            // The roster is passed even when null, so the listener must accept null.
            listener.setAudioButtonStatus(me);
        }
    }
}

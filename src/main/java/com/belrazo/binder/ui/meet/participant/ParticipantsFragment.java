/*
 * Shows a titled list whose rows come from ParticipantListPresenter through setListItems. Each
 * row's session id is kept in a parallel list, so a tapped row maps back to its id by position.
 * The presenter is attached when the view is made, and again on each meet event other than the
 * end, which closes the activity. Detaching and unregistering from the event bus both happen in
 * onDestroyView. A row tap opens a three-item action dialog only for the host, and never for the
 * host's own row.
 */
package com.belrazo.binder.ui.meet.participant;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrazo.binder.base.fragment.BaseFragment;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.ui.app.AppResources;
import com.belrazo.binder.ui.meet.MeetEventBus;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.meet.list.ParticipantListPresenter;
import com.belrazo.binder.ui.meet.list.ParticipantListView;
import com.belrazo.common.framework.R;
import com.belrazo.meetsdk.MeetSdk;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * The meet's participants (a session each, from ParticipantListPresenter); the host taps one to mute them or to
 * make them the host or the presenter.
 */
public class ParticipantsFragment extends BaseFragment implements ParticipantListView {
    /**
     * Created with the fragment, so the same presenter is attached again on each view and each
     * meet event.
     */
    private final ParticipantListPresenter presenter = new ParticipantListPresenter();
    /**
     * Index-aligned with names: both are cleared and appended together in setListItems, so row i's
     * session id is ids.get(i).
     */
    private final List<String> ids = new ArrayList<>();
    private ArrayAdapter<String> names;

    /** "Name (Host, Presenter, Muted)". */
    static String label(SessionRoster p) {
        List<String> roles = new ArrayList<>();
        if (p.isHost()) {
            roles.add(AppResources.getString(R.string.Host));
        }
        if (p.isPresenter()) {
            roles.add(AppResources.getString(R.string.Presenter));
        }
        // Muted is added only when internet audio has joined; a muted flag without joined audio
        // adds nothing to the label.
        if (p.isVoipJoined() && p.isVoipMuted()) {
            roles.add(AppResources.getString(R.string.Muted));
        }
        // With no roles the name stands alone, with no empty brackets; a host who is also
        // presenting gives "Name (Host, Presenter)". It is package-private so ParticipantFragment
        // can reuse it.
        return p.getName() + (roles.isEmpty() ? "" : " (" + TextUtils.join(", ", roles) + ")");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(getActivity());
        title.setText(R.string.Participants);
        root.addView(title);
        ListView list = new ListView(getActivity());
        list.setId(android.R.id.list);
        list.setAdapter(names = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1));
        // The click position indexes ids directly, which relies on ids and names staying aligned.
        list.setOnItemClickListener((parent, view, position, id) -> showActions(ids.get(position)));
        root.addView(list);
        presenter.attach(this);
        MeetEventBus.register(this);
        return mRootView = root;
    }

    @Override
    public void onDestroyView() {
        MeetEventBus.unregister(this);
        presenter.detach();
        super.onDestroyView();
    }

    @Subscribe
    public void onEvent(MeetEventBus.StateEvent event) {
        if (event.getCode() == MeetManager.EVENT_ENDED) {
            // An ended meet finishes the whole hosting activity, not just this fragment.
            getActivity().finish();
        } else {
            // Any other meet event calls attach on this same view again.
            presenter.attach(this);
        }
    }

    @Override
    public void setListItems(List<MeetSdk.SessionInfo> sessions) {
        ids.clear();
        names.clear();
        for (MeetSdk.SessionInfo session : sessions) {
            ids.add(session.sessionId);
            // The label is built from MeetManager's participant for this session id, not from the
            // SessionInfo itself; label dereferences what getParticipant returns.
            names.add(label(MeetManager.getInstance().getParticipant(session.sessionId)));
        }
    }

    private void showActions(final String userId) {
        final MeetManager meet = MeetManager.getInstance();
        // Non-hosts get no dialog, and neither does the host tapping their own row. The row's
        // session id is compared with the user's participant id.
        if (!meet.isHost() || userId.equals(meet.getMyRoster().getParticipantId())) {
            return;
        }
        new AlertDialog.Builder(getActivity()).setItems(new String[]{getString(R.string.Mute),
                getString(R.string.Make_host), getString(R.string.Make_presenter)}, (dialog, which) -> {
                    // which is the index into the items built above: 0 is Mute, 1 is Make host,
                    // and any other index is Make presenter.
                    if (which == 0) {
                        meet.mute(userId);
                    } else if (which == 1) {
                        meet.setHost(userId);
                    } else {
                        meet.setPresenter(userId);
                    }
                }).show();
    }

    @Override
    public void showError(String error) {
        // The presenter's error text is shown as a short toast.
        Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
    }
}

/*
 * Builds the meet details screen on AbsFlowDetailsFragment. onCreate turns either kind of argument
 * into a flow, and createDetailsView inflates the header and keeps its views. MeetPresenter then
 * fills those views through the MeetView callbacks: setMembers, showMember, showMeetMembers and
 * resetView. The three buttons route to the presenter. The Start path raises the starting flag, so
 * onClose hands the meet back to the calling activity as its result. The fragment listens on
 * MeetEventBus from onCreate to onDestroy.
 */
package com.belrazo.mepsdk.calendar.meet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.FeedResource;
import com.belrazo.binder.ui.flow.AbsFlowDetailsFragment;
import com.belrazo.binder.ui.flow.FlowDetailsHeader;
import com.belrazo.binder.ui.meet.MeetEventBus;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.util.DateTimeUtil;
import com.belrazo.binder.ui.util.DisplayNameUtils;
import com.belrazo.binder.ui.vo.BinderFlowVO;
import com.belrazo.binder.ui.vo.ChatItemVo;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.invite.MeetingUtils;
import com.belrazo.mepsdk.meet.MeetPresenter;
import com.belrazo.mepsdk.meet.MeetView;

import org.greenrobot.eventbus.Subscribe;
import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;

/**
 * A meet's details, the meet-flow screen MeetPresenter drives: its time, host, members and recordings, the host's
 * Start and Delete and a member's Leave, and the meet's messages below. Opened for a meet's flow (ChatNavigator.openFlow,
 * "BinderFlowVO") or for the meet itself ("arg_meet_from_calendar", see MeetingUtils.openMeetingFromCalendar). As the
 * live meet's other screens, it closes when the meet the user is in ends (MeetEventBus).
 */
public class MeetFragment extends AbsFlowDetailsFragment<MeetPresenter, Binder3, FlowDetailsHeader> implements MeetView {
    public static final String FRAGMENT_TAG = "MeetFragment";
    private TextView timeView, hostView, membersView;
    private LinearLayout recordingsView;
    private View startButton, deleteButton, leaveButton;
    /**
     * Set only by the Start button and never cleared. While it is true, onClose returns the meet
     * as the activity's result.
     */
    private boolean starting;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // When opened from the calendar without a flow argument, the flow of the binder in the
        // wrapped ChatItemVo goes into a new BinderFlowVO. It is stored under "BinderFlowVO"
        // before super.onCreate runs, so both ways of opening leave the same argument. An argument
        // that already holds "BinderFlowVO" is kept as it is.
        if (!args.containsKey("BinderFlowVO") && args.containsKey("arg_meet_from_calendar")) {
            BinderFlowVO vo = new BinderFlowVO();
            vo.setFlow(((ChatItemVo) Parcels.unwrap(args.getParcelable("arg_meet_from_calendar"))).getBinder()
                    .getBinderFlow());
            args.putParcelable("BinderFlowVO", Parcels.wrap(vo));
        }
        super.onCreate(savedInstanceState);
        // Registered after super.onCreate and unregistered in onDestroy before super.onDestroy, so
        // StateEvents reach onEvent only between those two points.
        MeetEventBus.register(this);
    }

    @Override
    public void onDestroy() {
        MeetEventBus.unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(MeetEventBus.StateEvent event) {
        // Closes only for an ended meet that is this screen's. flowObject may still be null at
        // this point, and its binder id must equal MeetManager's current meet id.
        if (event.getCode() == MeetManager.EVENT_ENDED && flowObject != null
                && flowObject.getBinderId().equals(MeetManager.getInstance().getMeetId())) {
            onClose();
        }
    }

    @Override
    protected MeetPresenter createPresenter() {
        return new MeetPresenter();
    }

    @Override
    protected FlowDetailsHeader createDetailsView() {
        // Inflated without a parent. The text views and the recordings column are kept in fields
        // for the MeetView callbacks. Each button gets this fragment as its listener, so onClick
        // tells them apart by identity.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_meet_details_header, null, false);
        timeView = (TextView) view.findViewById(R.id.tv_meet_time);
        hostView = (TextView) view.findViewById(R.id.tv_meet_host);
        membersView = (TextView) view.findViewById(R.id.tv_meet_members);
        recordingsView = (LinearLayout) view.findViewById(R.id.layout_meet_recordings);
        (startButton = view.findViewById(R.id.btn_start_meet)).setOnClickListener(this);
        (deleteButton = view.findViewById(R.id.btn_delete_meet)).setOnClickListener(this);
        (leaveButton = view.findViewById(R.id.btn_leave_meet)).setOnClickListener(this);
        return new FlowDetailsHeader(getActivity(), view, this);
    }

    /**
     * Left empty, so the header adds no context menu items.
     */
    @Override
    protected void onCreateHeaderContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo extra) {
    }

    @Override
    public void onClick(View v) {
        // Clicks on any view other than the three buttons go to the base class's handler.
        if (v == startButton) {
            // Raised before the call, so a close that follows the start reports the meet back in
            // onClose.
            starting = true;
            mPresenter.startMeet(flowObject, null);
        } else if (v == deleteButton) {
            mPresenter.deleteMeet();
        } else if (v == leaveButton) {
            mPresenter.removeMeet(flowObject);
        } else {
            super.onClick(v);
        }
    }

    /** Closed once the host started the meet: the binder screen that opened this one (133) starts it live. */
    @Override
    public void onClose() {
        // Without a start, the base close runs with no result set. After a start, the result
        // carries "join_meer_flag" false and the meet under "arg_meet_from_calendar", which is the
        // same key onCreate accepts. The meet is rebuilt from flowObject as a wrapped ChatItemVo.
        if (starting) {
            getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("join_meer_flag", false)
                    .putExtra("arg_meet_from_calendar", Parcels.wrap(ChatItemVo.fromBinder(flowObject))));
        }
        super.onClose();
    }

    @Override
    public void setMembers(List<Actor> members) {
        super.setMembers(members);
        // Names are joined with ", " after the localized label. For example, members A and B give
        // "Members: A, B", and an empty list leaves only the label and the separator.
        List<String> names = new ArrayList<>();
        for (Actor member : members) {
            names.add(DisplayNameUtils.getDisplayName(member));
        }
        membersView.setText(getString(R.string.Members) + ": " + android.text.TextUtils.join(", ", names));
    }

    @Override
    public void showMember(Actor owner) {
        // A null owner clears the host line instead of showing a label with no name.
        hostView.setText(owner == null ? "" : getString(R.string.Host_x, DisplayNameUtils.getDisplayName(owner)));
    }

    /** The recordings, each opened by a tap; while the meet goes on, its state instead of its time. */
    @Override
    public void showMeetMembers(List<FeedResource> recordings, boolean joinable) {
        // The column is emptied first, so each call replaces the earlier rows rather than
        // appending. Each row opens its recording by id through the presenter.
        recordingsView.removeAllViews();
        for (final FeedResource recording : recordings) {
            TextView item = new TextView(getActivity());
            item.setPadding(0, 16, 0, 16);
            item.setText(recording.getName());
            item.setOnClickListener(v -> mPresenter.openMember(recording.getId()));
            recordingsView.addView(item);
        }
        // A joinable meet overwrites the time text that resetView wrote. A later resetView writes
        // the time back.
        if (joinable) {
            timeView.setText(R.string.Meet_In_Progress);
        }
    }

    /** The meet's topic and time, and the actions the user has: the host starts (while it may) and deletes it. */
    @Override
    public void resetView() {
        Binder3 meet = flowObject;
        // Nothing is shown until the presenter has set a meet.
        if (meet == null) {
            return;
        }
        if (actionBarView != null) {
            actionBarView.setTitle(meet.getName());
        }
        timeView.setText(getString(R.string.Meet_time_x_to_y, DateTimeUtil.formatDateTime(meet.getStartTime()),
                DateTimeUtil.formatDateTime(meet.getEndTime())));
        boolean host = meet.isHost();
        // Start needs all three conditions: the user hosts, MeetingUtils allows starting, and the
        // meet has not expired. Delete and Leave exclude each other, so the host sees Delete and
        // any other member sees Leave.
        startButton.setVisibility(host && MeetingUtils.canStartMeeting(meet) && !MeetingUtils.isMeetingExpired(meet)
                ? View.VISIBLE : View.GONE);
        deleteButton.setVisibility(host ? View.VISIBLE : View.GONE);
        leaveButton.setVisibility(host ? View.GONE : View.VISIBLE);
    }

    @Override
    public void showOpenMemberError() {
        Toast.makeText(getActivity(), R.string.Recording_cannot_be_opened, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showUpdateProgress() {
        showProgress();
    }

    @Override
    public void showError(int code, String msg) {
        // The code is ignored and only the message text is shown.
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onMeetUpdated() {
        Toast.makeText(getActivity(), R.string.Recording_saved, Toast.LENGTH_SHORT).show();
    }
}

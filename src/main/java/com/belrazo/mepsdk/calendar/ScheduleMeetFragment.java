/*
 * Drives a screen for scheduling a meeting: it builds an initial member list from fragment
 * arguments, receives a MeetInfo from the presenter through onMeetInfoLoaded, and shows and edits
 * its title, agenda, start and end times, time zone, repeat rule and members. On Schedule the
 * meeting goes back to the presenter. Start and end times are edited through a date picker
 * followed by a time picker, and their listeners write into the package-private mMeetInfo and read
 * timeZoneInfo directly. Repeat settings, time zone and invitees are edited on other screens and
 * come back through onActivityResult by request code. timeZoneInfo decides the zone in which
 * picker fields are read and times are formatted, while the meeting's times stay as instants.
 */
package com.belrazo.mepsdk.calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.framework.base.ActionBarConfigProvider;
import com.belrazo.binder.framework.base.ActionBarConfigurer;
import com.belrazo.binder.core.mvp.MvpFragment;
import com.belrazo.binder.core.config.FeatureFlags;
import com.belrazo.binder.framework.repeat.RepeatEndDateFragment;
import com.belrazo.binder.framework.repeat.RepeatTypeFragment;
import com.belrazo.binder.framework.theme.ThemeManager;
import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.Team;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserGroup;
import com.belrazo.binder.model.entity.UserSummary;
import com.belrazo.binder.ui.app.AppResources;
import com.belrazo.binder.ui.app.AppSession;
import com.belrazo.binder.ui.common.ChatNavigator;
import com.belrazo.binder.ui.util.ActivityNav;
import com.belrazo.binder.ui.util.BinderUtils;
import com.belrazo.binder.ui.util.ClickUtils;
import com.belrazo.binder.ui.util.ImageUtils;
import com.belrazo.binder.ui.util.PlanLimits;
import com.belrazo.binder.ui.vo.ChatItem;
import com.belrazo.binder.ui.vo.ChatItemVo;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.ConversationItem;
import com.belrazo.binder.ui.vo.MeetInfo;
import com.belrazo.binder.ui.vo.RepeatEntity;
import com.belrazo.binder.ui.vo.TeamVO;
import com.belrazo.binder.ui.vo.UserGroupVO;
import com.belrazo.binder.ui.vo.UserSummaryVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.core.CoreSession;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.invitation.InviteActivity;
import com.belrazo.mepsdk.util.TimeZoneUtils;
import com.belrazo.util.Log;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.parceler.Parcels;

import state.InstanceStateHelper;

public class ScheduleMeetFragment extends MvpFragment implements ActionBarConfigProvider, View.OnClickListener,
        ScheduleMeetView, MemberManager.Listener {
    public static final String TAG = ScheduleMeetFragment.class.getSimpleName();
    private ScheduleMeetPresenter presenter;
    private EditText titleEditText;
    private EditText agendaEditText;
    private RelativeLayout startTimeLayout;
    private TextView startTimeText;
    private RelativeLayout endTimeLayout;
    private TextView endTimeText;
    private RelativeLayout repeatLayout;
    private RelativeLayout endRepeatLayout;
    private TextView repeatText;
    private TextView endRepeatText;
    private TextView timeZoneText;

    private SwitchCompat autoRecordSwitch;

    /**
     * This is the default repeat setting until loadRepeatFromMeet or a repeat screen result
     * replaces it. fillMeetInfoFromViews reads it to build the recurrence rule, and the repeat
     * screens receive it as their starting value.
     */
    protected RepeatEntity repeatEntity = null;
    /**
     * Created on the first onMeetInfoLoaded and kept afterwards; the start and end time listeners
     * write its times directly.
     */
    MeetInfo mMeetInfo;
    protected MemberManager memberManager;
    protected LinearLayout membersLayout;
    /**
     * Contacts built from the invitees argument in onCreate; refreshMembers copies them into
     * memberManager.
     */
    protected List<ContactInfo> selectedContacts = new ArrayList<>();
    /**
     * Chat-item invitees kept as Actors; they are passed to the presenter only when scheduleType
     * is 1.
     */
    protected List<Actor> selectedUsers = new ArrayList<>();
    /**
     * Read from the schedule_type argument. 0 skips reading invitees, any other value reads them,
     * and only 1 passes a binder and users when scheduling.
     */
    private int scheduleType = 0;

    /**
     * Topic given with the last onMeetInfoLoaded; an empty title field falls back to a topic built
     * from it.
     */
    private String defaultTopic = "";
    /**
     * Set in setMeetInfo and replaced by a time zone screen result; the pickers and the time
     * formatters read it.
     */
    TimeZoneInfo timeZoneInfo = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        repeatEntity = new RepeatEntity(0, 4);
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            scheduleType = getArguments().getInt("schedule_type");
        }

        // A schedule_time argument becomes the initial time only if it is non-zero and not in the
        // past. For example, one an hour ahead is kept, while one an hour ago falls back to now.
        long scheduledTime = 0;
        if (getArguments() != null && getArguments().containsKey("schedule_time")) {
            scheduledTime = getArguments().getLong("schedule_time");
        }
        long currentTime = System.currentTimeMillis();
        if (0 != scheduledTime && scheduledTime >= currentTime) {
            currentTime = scheduledTime;
        }

        presenter = new ScheduleMeetPresenterImpl();
        presenter.initialize(currentTime);
        InstanceStateHelper.restore(this, savedInstanceState);

        // The two branches differ in MemberManager's second argument and in whether the
        // Parceler-wrapped invitees argument is read.
        if (scheduleType == 0) {
            memberManager = new MemberManager(getActivity(),
                    1, false, this);
        } else {
            /* schedule 1 on 1 Meet*/
            memberManager = new MemberManager(getActivity(),
                    3, false, this);

            // Each supported invitee type becomes an entity of the matching kind with the same
            // object and item ids, wrapped in a ContactInfo; objects of any other type are
            // skipped.
            ArrayList<Object> invitees = Parcels.unwrap(getArguments().getParcelable("invitees"));
            if (invitees != null) {
                for (Object vo : invitees) {
                    if (vo instanceof UserGroupVO) {
                        BaseEntity group =
                                new UserGroup();
                        ConversationItem item = (UserGroupVO) vo;

                        group.setObjectId(item.getObjectId());
                        group.setItemId(item.getItemId());
                        selectedContacts.add(new ContactInfo(group));
                    } else if (vo instanceof ChatItem) {
                        com.belrazo.binder.model.entity.Actor actor =
                                new Actor();
                        ConversationItem item = (ChatItem) vo;

                        actor.setObjectId(item.getObjectId());
                        actor.setItemId(item.getItemId());
                        // A chat item is kept only if the actor is the owner or not the current
                        // user, and is not deleted; each kept actor goes into both selectedUsers
                        // and selectedContacts.
                        if (actor.isOwner() || !actor.isMyself()) {
                            if (!actor.isDeleted()) {
                                selectedUsers.add(actor);
                                selectedContacts.add(new ContactInfo(actor));
                            }
                        }
                    } else if (vo instanceof TeamVO) {
                        BaseEntity team = new Team();
                        ConversationItem item = (TeamVO) vo;
                        team.setObjectId(item.getObjectId());
                        team.setItemId(item.getItemId());
                        selectedContacts.add(new ContactInfo(team));
                    } else if (vo instanceof UserSummaryVO) {
                        BaseEntity summary = new UserSummary();
                        ConversationItem item = (UserSummaryVO) vo;

                        summary.setObjectId(item.getObjectId());
                        summary.setItemId(item.getItemId());
                        selectedContacts.add(new ContactInfo(summary));
                    }
                }
            }
        }
        // The member list is made non-editable whichever branch built memberManager.
        memberManager.setEditable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mRootView is the base class field; the views inside it are looked up in onViewCreated.
        mRootView = inflater.inflate(R.layout.mep_fragment_schedule_meet, container, false);
        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public ActionBarConfigurer getActionBarConfigurer(boolean loaded) {
        return new ActionBarConfigurer() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.Meet);
                actionBarView.setLeftButtonText(R.string.Cancel);
                actionBarView.setRightButtonText(R.string.Schedule);
            }
        };
    }

    @Override
    public void onMeetInfoLoaded(MeetInfo info, String defaultTopic) {
        setMeetInfo(info, defaultTopic);
    }

    /**
     * Runs on the Schedule button. View contents are copied into mMeetInfo first, so the checks
     * and the presenter see the current title, agenda, recurrence and recording flag. An end
     * before the start, or a repeat end date before the start, stops here with only a log warning
     * and nothing is sent.
     */
    private void saveMeet() {
        ActivityNav.hideKeyboard(getActivity());
        fillMeetInfoFromViews();
        // check the date
        Date startTime = mMeetInfo.getStartTime();
        Date endTime = mMeetInfo.getEndTime();
        if (endTime.before(startTime)) {
            Log.w(TAG, "Schedule meet end date is before start date.");
            return;
        }
        if (repeatEntity != null && repeatEntity.getEndDate() != null && repeatEntity.getEndDate().before(startTime)) {
            Log.w(TAG, "Schedule meet end repeat date is before start date.");
            return;
        }
        // This local list shadows the field of the same name; it holds memberManager's current
        // members, or null when there is no presenter or member manager.
        List<ContactInfo> selectedContacts = presenter == null ? null : (memberManager == null ?
                null : memberManager.getMembers());
        if (presenter != null) {

            mMeetInfo.normalize();
            // For scheduleType 1 the binder from the UserBinderVO argument and the chat-item
            // actors go along; any other type passes null for both.
            if (scheduleType == 1) {
                presenter.scheduleMeet(mMeetInfo, selectedContacts,
                        getUserBinder(), selectedUsers);
            } else {
                presenter.scheduleMeet(mMeetInfo, selectedContacts, null, null);
            }
        }
    }

    @Override
    public void onScheduleMeetSuccess() {
        ActivityNav.showToast(AppResources.getAppContext(),
                AppResources.getString(R.string.Schedule_Meet_successfully));
    }

    @Override
    public void onScheduleMeetFailed(int errCode, String errMsg) {
        // PlanLimits reports whether it handled the error as a session limit; only errors it did
        // not handle show the server message as a toast.
        if (PlanLimits.handleSessionLimitError(errCode)) {
            return;
        }
        ActivityNav.showToast(AppResources.getAppContext(), errMsg);
    }

    @Override
    public void onMembersLoaded(final List<ContactInfo> contactInfos) {
        // Only a non-empty list redraws the member views.
        if (contactInfos != null && contactInfos.size() > 0) {
            if (memberManager != null) {
                memberManager.refresh();
            }
        }
    }

    @Override
    public void onMembersUpdated(final List<ContactInfo> contactInfos) {
    }

    /**
     * Copies the invitees collected in onCreate into memberManager, then hands the resulting list
     * to the presenter so both hold the same members.
     */
    private void refreshMembers() {
        memberManager.setMembers(selectedContacts, true);
        presenter.updateMembers(memberManager.getMembers());
    }

    private String getInputTopic() {
        if (super.getArguments() != null) {
            return super.getArguments().getString("input_topic", null);
        }
        return null;
    }

    /**
     * A non-empty input_topic argument wins. Otherwise the given topic is formatted into the
     * meeting-name string, so a null or empty argument falls back to that.
     */
    public String getMeetTopic(String topic) {
        String inputTopic = getInputTopic();
        if (TextUtils.isEmpty(inputTopic)) {
            inputTopic = formatMeetName(topic);
        }
        return inputTopic;
    }

    private String formatMeetName(String name) {
        return AppResources.getString(R.string._Meet, name);
    }

    /**
     * Called on each onMeetInfoLoaded. mMeetInfo is built only on the first call, copying the
     * times from the presenter's meeting and using the default time zone. Later calls keep the
     * edited meeting and only redraw the views from it.
     */
    private void setMeetInfo(final MeetInfo meetInfo, final String defaultTopic) {
        refreshMembers();

        if (mMeetInfo == null) {
            mMeetInfo = new MeetInfo();
            mMeetInfo.setTopic(getMeetTopic(defaultTopic));
            mMeetInfo.setStartTime(meetInfo.getStartTime());
            mMeetInfo.setEndTime(meetInfo.getEndTime());

            mMeetInfo.setNewMeet(true);
            mMeetInfo.setTimeZoneId(TimeZoneUtils.getDefaultTimeZoneId());
        }
        // timeZoneInfo has to be set before the start and end times are formatted below, because
        // both formatters read it.
        timeZoneInfo = TimeZoneUtils.getTimeZoneInfo(mMeetInfo.getTimeZoneId());

        setMeetTitle(mMeetInfo.getTopic());
        setMeetAgenda(mMeetInfo.getAgenda());
        setMeetStartTime(mMeetInfo.getStartTime().getTime());
        setMeetEndTime(mMeetInfo.getEndTime().getTime());

        // Repeat settings are read from the meeting only when the recurring-meeting flag is on;
        // otherwise the default repeatEntity stays.
        if (FeatureFlags.getInstance().getBoolean(R.bool.enable_recurring_meet))
            loadRepeatFromMeet(mMeetInfo);

        this.defaultTopic = defaultTopic;
        updateTimeZoneText();
    }

    @Override
    public void onClick(View v) {
        // The request codes passed in these branches select the case taken in onActivityResult.
        int id = v.getId();
        if (R.id.btn_left_text == id) {
            onClose();
        } else if (R.id.btn_right_text == id) {
            saveMeet();
        } else if (R.id.layout_start_time == id) {
            showStartDatePicker();
        } else if (R.id.layout_end_time == id) {
            showEndDatePicker();
        } else if (R.id.layout_repeat == id) {
            // Both repeat screens receive the current repeatEntity, and the end-repeat screen also
            // gets the start time; each returns an updated entity.
            Bundle data = new Bundle();
            data.putParcelable("RepeatEntity", Parcels.wrap(repeatEntity));
            ActivityNav.navigateFromFragment(getActivity(), this, 1001,
                    ChatNavigator.getContainerClass(8),
                    RepeatTypeFragment.class.getName(), data, null);
        } else if (R.id.layout_end_repeat == id) {
            Bundle data = new Bundle();
            data.putParcelable("RepeatEntity", Parcels.wrap(repeatEntity));
            data.putLong("extra_schedule_meet_start_time", mMeetInfo.getStartTime().getTime());
            ActivityNav.navigateFromFragment(getActivity(), this, 1002,
                    ChatNavigator.getContainerClass(8), RepeatEndDateFragment.class.getName(), data, null);
        } else if (R.id.layout_time_zone == id) {
            // A fast double tap is ignored so the time zone screen opens once; it receives the
            // start time in epoch milliseconds.
            if (!ClickUtils.isFastDoubleClick()) {
                Intent intent = new Intent(getActivity(), TimeZoneActivity.class);
                intent.putExtra("startTime", mMeetInfo.getStartTime().getTime());
                startActivityForResult(intent, 301);
            }
        }
    }

    @Override
    public void onAddMemberClick(View view) {
        Intent it;
        // The invite screen starts from the current members; the chosen contacts come back under
        // request code 100 and replace the list.
        it = InviteActivity.createIntent(getActivity(), memberManager.getMembers(), true, presenter.getInviteConfig());
        startActivityForResult(it, 100);
    }

    @Override
    public void onMemberClick(com.belrazo.binder.ui.vo.ContactInfo contactInfo) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are dropped entirely, including those for codes this switch
        // does not handle.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 301:
                    // A new zone changes only how the stored instants are read and shown, so the
                    // start and end texts are reformatted in it while the times stay the same.
                    timeZoneInfo = (TimeZoneInfo) data.getExtras().getSerializable("data");
                    mMeetInfo.setTimeZoneId(timeZoneInfo.getId());
                    updateTimeZoneText();
                    setMeetStartTime(mMeetInfo.getStartTime().getTime());
                    setMeetEndTime(mMeetInfo.getEndTime().getTime());
                    break;
                case 100:
                    ArrayList<ContactInfo> invitees =
                            data.getParcelableArrayListExtra("contacts");
                    if (invitees != null) {
                        memberManager.replaceMembers(invitees);
                        presenter.updateMembers(memberManager.getMembers());
                    }
                    break;
                case 1002:
                    // Both repeat screens return a whole new entity that replaces the current one;
                    // 1002 refreshes the end-repeat text and 1001 the repeat text.
                    repeatEntity = Parcels.unwrap(data.getExtras().getParcelable("RepeatEntity"));
                    updateEndRepeatText();
                    break;
                case 1001:
                    repeatEntity = Parcels.unwrap(data.getExtras().getParcelable("RepeatEntity"));
                    updateRepeatText();
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
    }

    @Override
    public void onClose() {
        // hide soft keyboard
        ImageUtils.hideKeyboard(getActivity(), titleEditText);
        getActivity().finish();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        InstanceStateHelper.save(this, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleEditText = (EditText) view.findViewById(R.id.et_meet_title);
        agendaEditText = (EditText) view.findViewById(R.id.et_meet_agenda);
        agendaEditText.setHint(getString(R.string.Agenda));
        startTimeLayout = (RelativeLayout) view.findViewById(R.id.layout_start_time);
        startTimeLayout.setOnClickListener(this);
        startTimeText = (TextView) view.findViewById(R.id.tv_start_time);

        endTimeLayout = (RelativeLayout) view.findViewById(R.id.layout_end_time);
        endTimeLayout.setOnClickListener(this);
        endTimeText = (TextView) view.findViewById(R.id.tv_end_time);

        repeatLayout = (RelativeLayout) view.findViewById(R.id.layout_repeat);
        repeatLayout.setOnClickListener(this);
        repeatText = (TextView) view.findViewById(R.id.tv_repeat);

        endRepeatLayout = (RelativeLayout) view.findViewById(R.id.layout_end_repeat);
        endRepeatLayout.setOnClickListener(this);
        endRepeatText = (TextView) view.findViewById(R.id.tv_end_repeat);

        membersLayout = (LinearLayout) view.findViewById(R.id.layout_members);
        // memberManager was built in onCreate, so it can be attached as soon as the layout exists.
        memberManager.attachTo(membersLayout);
        autoRecordSwitch = (SwitchCompat) view.findViewById(R.id.switch_auto_record);
        // The recording row shows only when the presenter reports recording enabled, but
        // fillMeetInfoFromViews reads the switch even when the row is hidden.
        view.findViewById(R.id.layout_record)
                .setVisibility(presenter.isRecordingEnabled() ? View.VISIBLE :
                        View.GONE);
        view.findViewById(R.id.layout_time_zone).setOnClickListener(this);
        timeZoneText = (TextView) view.findViewById(R.id.tv_timezone);
        // Called last, once all view fields are bound; the setters used by setMeetInfo skip any
        // view that is still null.
        if (presenter != null)
            presenter.onViewCreate(this);
    }

    /**
     * Copies the editable fields into mMeetInfo; when no meeting has loaded it only logs.
     */
    protected void fillMeetInfoFromViews() {
        if (mMeetInfo != null) {
            String topic = titleEditText.getText().toString();
            if (TextUtils.isEmpty(topic)) {
                topic = getMeetTopic(defaultTopic);
            }
            mMeetInfo.setTopic(topic);
            mMeetInfo.setAgenda(agendaEditText.getText().toString());
            AppSession session = AppResources.getInstance().getAppSession();
            if (null != session) {
                // The session's provider turns repeatEntity into the meeting's recurrence rule;
                // without a session the previous rule stays.
                mMeetInfo.setRecurrenceRule(session.getProvider().toRecurrenceRule(repeatEntity));
            }

            // Auto-recording is on if the user config enables it or the switch is checked, so with
            // the config on, unchecking the switch has no effect.
            boolean canAutoRecord = CoreSession.getInstance().getUserConfig().isAutoRecordEnabled()
                    || autoRecordSwitch.isChecked();
            mMeetInfo.setAutoRecording(canAutoRecord);
        } else {
            Log.w(TAG, "doneButtonPressed(), <mMeetInfo> cannot be null!");
        }
    }

    /**
     * When a session exists, repeatEntity is replaced with one parsed from mMeetInfo's recurrence
     * rule, and the repeat text is then refreshed. A null argument returns before either step.
     */
    protected void loadRepeatFromMeet(MeetInfo meetInfo) {
        if (meetInfo == null)
            return;

        AppSession session = AppResources.getInstance().getAppSession();
        if (session != null) {
            repeatEntity = session.getProvider().toRepeatEntity(mMeetInfo.getRecurrenceRule());
        }
        updateRepeatText();
    }

    protected void setMeetTitle(String title) {
        Log.i(TAG, "setMeetName");
        if (titleEditText != null) {
            titleEditText.setText(title);
        }
    }

    protected void setMeetAgenda(String agenda) {
        Log.i(TAG, "setMeetAgenda");
        if (agendaEditText != null) {
            agendaEditText.setText(agenda);
        }
    }

    /**
     * Formats the instant using both the device default zone and the meeting zone, so timeZoneInfo
     * must be set once the view exists. Only the text changes here, not mMeetInfo.
     */
    protected void setMeetStartTime(long startTime) {
        Log.i(TAG, "setMeetStartTimes");
        if (startTimeText != null) {
            startTimeText.setText(TimeZoneUtils.formatTime(getActivity(), startTime, TimeZone.getDefault(),
                    timeZoneInfo.getTimeZone()));
        }
    }

    /**
     * Same as setMeetStartTime but for the end text; callers store the instant in mMeetInfo
     * separately.
     */
    protected void setMeetEndTime(long endTime) {
        Log.i(TAG, "setMeetEndTimes");
        if (endTimeText != null) {
            endTimeText.setText(TimeZoneUtils.formatTime(getActivity(), endTime, TimeZone.getDefault(),
                    timeZoneInfo.getTimeZone()));
        }
    }

    /**
     * Opens the date picker on the meeting's start date in the meeting zone. The Calendar given to
     * StartDateListener is the one both listeners then change, and its hour and minute seed the
     * time picker.
     */
    public void showStartDatePicker() {
        // Initialize DatePickerDialog
        Calendar now = Calendar.getInstance(timeZoneInfo.getTimeZone());
        Calendar calendar = Calendar.getInstance(timeZoneInfo.getTimeZone());
        calendar.setTime(mMeetInfo.getStartTime());
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                new StartDateListener(this, calendar), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        // Dates before today in the meeting zone cannot be picked.
        datePickerDialog.setMinDate(now);
        datePickerDialog.setAccentColor(ThemeManager.getInstance().getAccentColor());
        datePickerDialog.show(getActivity().getFragmentManager(), "Datepickerdialog");
    }

    /**
     * Like showStartDatePicker, but seeded from the end time, and dates before the start date
     * cannot be picked.
     */
    public void showEndDatePicker() {
        // Initialize DatePickerDialog
        Calendar calendar = Calendar.getInstance(timeZoneInfo.getTimeZone());
        calendar.setTime(mMeetInfo.getEndTime());

        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                new EndDateListener(this, calendar), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        Calendar minDate = Calendar.getInstance(timeZoneInfo.getTimeZone());
        minDate.setTimeInMillis(mMeetInfo.getStartTime().getTime());
        datePickerDialog.setMinDate(minDate);
        datePickerDialog.setAccentColor(ThemeManager.getInstance().getAccentColor());
        datePickerDialog.show(getActivity().getFragmentManager(), "Datepickerdialog");
    }

    private UserBinder getUserBinder() {
        if (getArguments() == null)
            return null;

        // Returns the binder of the chat item wrapped under UserBinderVO; it is used only when
        // scheduling with scheduleType 1.
        ChatItemVo chatItem = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
        return chatItem.getUserBinder();
    }

    private void updateEndRepeatText() {
        if (endRepeatText == null || repeatEntity == null) return;

        // End type 4 shows Never; any other end type shows the repeat end date with abbreviated
        // month, day and year.
        if (repeatEntity.getEndType() == 4) {
            endRepeatText.setText(getString(R.string.Never));
        } else {
            endRepeatText.setText(DateUtils.formatDateTime(getContext(),
                    repeatEntity.getEndDate().getTime(),
                    DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE
                            | DateUtils.FORMAT_SHOW_YEAR));
        }
    }

    private void updateRepeatText() {
        if (repeatText == null) {
            return;
        }
        String repeatString;
        if (repeatEntity != null) {
            // Repeat type 0 shows Never and hides the end-repeat row; any other type shows the
            // repeat description, reveals the row and refreshes its text. A null repeatEntity
            // leaves both untouched.
            if (repeatEntity.getRepeatType() == 0) {
                repeatString = getString(R.string.Never);
                if (endRepeatLayout != null)
                    // Hide end repeat if repeat type is never
                    endRepeatLayout.setVisibility(View.GONE);
            } else {
                repeatString = BinderUtils.getRepeatDescription(repeatEntity);
                if (endRepeatLayout != null)
                    endRepeatLayout.setVisibility(View.VISIBLE);

                updateEndRepeatText();
            }

            repeatText.setText(repeatString);
        }
    }

    /**
     * Shows the zone's display name; it is skipped until both the zone and its view exist.
     */
    private void updateTimeZoneText() {
        if (timeZoneInfo != null && timeZoneText != null) {
            timeZoneText.setText(timeZoneInfo.getDisplayName());
        }
    }
}

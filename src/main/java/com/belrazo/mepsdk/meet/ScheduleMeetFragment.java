/*
 * Edits an existing meet. onCreate builds a Binder3 from the id and object id in the arguments and
 * creates the presenter and a CalendarHelper. onViewCreated binds the views and attaches the
 * presenter. updateMeetView fills the form. The meetInfo field holds the values being edited: the
 * picker listeners write start and end into it directly, and screen results replace the repeat
 * rule or time zone or add contacts. On Save, collectMeetInfo copies the form into meetInfo and
 * the presenter saves it, in some cases only after a confirm dialog whose answer returns through
 * onClickPositive by tag. Events in the device calendar are added or removed only after a
 * permission request.
 */
package com.belrazo.mepsdk.meet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.auth.SessionImpl;
import com.belrazo.binder.framework.theme.ThemeManager;
import com.belrazo.binder.core.config.FeatureFlags;
import com.belrazo.binder.core.mvp.ActionBarConfig;
import com.belrazo.binder.core.mvp.BaseFragment;
import com.belrazo.binder.core.mvp.DialogListener;
import com.belrazo.binder.framework.repeat.RepeatEndDateFragment;
import com.belrazo.binder.framework.repeat.RepeatTypeFragment;
import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.BaseUser;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.AppResources;
import com.belrazo.binder.ui.app.AppSession;
import com.belrazo.binder.ui.branding.widget.BrandingSwitch;
import com.belrazo.binder.ui.common.ChatNavigator;
import com.belrazo.binder.ui.common.CommonAdapter;
import com.belrazo.binder.ui.util.ActivityNav;
import com.belrazo.binder.ui.util.BinderUtils;
import com.belrazo.binder.ui.util.CalendarEventHelper;
import com.belrazo.binder.ui.util.ClickUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.ChatItemVo;
import com.belrazo.binder.ui.vo.ConversationItem;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.MeetInfo;
import com.belrazo.binder.ui.vo.RepeatEntity;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.calendar.CalendarHelper;
import com.belrazo.mepsdk.calendar.TimeZoneActivity;
import com.belrazo.mepsdk.calendar.TimeZoneHelper;
import com.belrazo.mepsdk.invitation.InviteActivity;
import com.belrazo.mepsdk.invite.MeetTimeHelper;
import com.belrazo.util.Log;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.parceler.Parcels;

public class ScheduleMeetFragment extends BaseFragment<MeetContract> implements View.OnClickListener,
        DialogListener, CalendarHelper.Callback, MeetScheduleView {
    public final static String TAG = ScheduleMeetFragment.class.getSimpleName();

    private Binder3 userBinder;
    /**
     * Package-private so that the picker listeners can write start and end into it. It is null
     * until the first updateMeetView and is never rebuilt after that, so later updates keep the
     * user's edits.
     */
    MeetInfo meetInfo;
    /**
     * Set by updateAddToCalendarSwitch to whether a device calendar event for this board already
     * existed. It is the baseline that the add-to-calendar switch is compared with on save.
     */
    private boolean wasInMeetList;
    private ActionBarView actionBar;

    protected LinearLayout membersLayout;
    private EditText meetTitleEdit;
    private EditText meetAgendaEdit;
    private RelativeLayout startTimeLayout;
    private TextView startTimeText;
    private RelativeLayout endTimeLayout;
    private TextView endTimeText;
    private RelativeLayout repeatLayout;
    private TextView repeatText;
    private RelativeLayout endRepeatLayout;
    private TextView endRepeatText;
    private ConstraintLayout deleteLayout;
    private TextView deleteText;
    private BrandingSwitch addToCalendarSwitch;
    private BrandingSwitch autoRecordSwitch;
    private RelativeLayout timeZoneLayout;
    private TextView timeZoneText;

    /**
     * Null until updateRepeatEntity runs or a repeat screen returns. collectMeetInfo turns it into
     * the recurrence rule.
     */
    protected RepeatEntity repeatEntity = null;
    protected CalendarHelper calendarHelper;

    /**
     * Contacts added from the invite screen during this visit. removeContact takes them out again
     * if the user removes them.
     */
    private List<ContactInfo> selectedContacts = new ArrayList<>();
    /**
     * Members removed during this visit who were not among selectedContacts. Any entry here, like
     * any entry in selectedContacts, makes Save count as a change.
     */
    private List<Actor> selectedInvitees = new ArrayList<>();

    /**
     * Zone used by every picker and by the start and end time text. It is set by updateMeetView or
     * by the time zone screen result, and both the pickers and the time text read it without a
     * null check.
     */
    TimeZoneHelper timeZoneHelper = null;

    /**
     * A meet that has started but not ended cannot be deleted: only a toast is shown.
     */
    private void handleDeleteClick() {
        if (userBinder.isMeetStarted() && !userBinder.isMeetEnded()) {
            showMeetInProgressMessage();
            return;
        }
        confirmDelete();
    }

    /**
     * Hides the keyboard, then saves only when the presenter reports the meet as scheduled.
     */
    private void onDoneClicked() {
        ActivityNav.hideKeyboard(getActivity());
        if (presenter != null) {
            boolean scheduled = presenter.isScheduled();
            if (scheduled) {
                // A repeat that ends before the meet starts stops the save. This is only logged,
                // and the page stays open.
                if (repeatEntity != null && repeatEntity.getEndDate() != null && repeatEntity.getEndDate().before(meetInfo.getStartTime())) {
                    Log.w(TAG, "Schedule meet end repeat date is before start date.");
                    return;
                }
                collectMeetInfo();
                boolean dirty = presenter.saveMeetInfo(meetInfo);
                // The save counts as a change when the presenter reports one, or when any contact
                // was added or removed in this visit. For example, no field edits plus one removed
                // member still saves.
                dirty = dirty || !selectedContacts.isEmpty() || !selectedInvitees.isEmpty();
                if (dirty) {
                    // A recurring meet first asks for confirmation. saveMeet then runs from
                    // onClickPositive under the same tag.
                    if (userBinder.isRecurring()) {
                        showRecurringUpdateConfirm("update_recurring_meet_confirm_dlg");
                    } else {
                        saveMeet();
                    }
                } else {
                    // With nothing to save, the device calendar is still synced when the switch
                    // differs from what was found at load. For example, switching it on with no
                    // prior event makes showMeetInfo add the event.
                    if (wasInMeetList != meetInfo.isAddToCalendar()) {
                        showMeetInfo(meetInfo, false);
                    }
                    //close the page
                    onClose();
                }
            } else {
                // Shown when the meet is not scheduled, with the meet id formatted into the
                // message.
                String msg = getString(R.string.You_do_not_have_required_privileges_to_change_copy_or_share_the_binder, presenter.getMeetId());
                MXAlertDialog.show(getActivity(), msg, null);
            }
        }
    }

    /**
     * Copies the form into meetInfo. It must run before presenter.saveMeetInfo so that the save
     * sees the current text and switches.
     */
    private void collectMeetInfo() {
        if (meetInfo == null) {
            Log.w(TAG, "doneButtonPressed(), <mMeetInfo> cannot be null!");
            return;
        }
        String topic = meetTitleEdit.getText().toString();
        // An empty title falls back to a resource string formatted with the current user's first
        // name.
        if (TextUtils.isEmpty(topic))
            topic = AppResources.getString(R.string._Meet, SessionImpl.getInstance().getCurrentUser().getFirstName());
        meetInfo.setTopic(topic);
        meetInfo.setAgenda(meetAgendaEdit.getText().toString());
        AppSession appSession = AppResources.getInstance().getAppSession();
        if (appSession != null) {
            // The rule is replaced only when an app session exists; otherwise the rule loaded from
            // the meet stays.
            meetInfo.setRecurrenceRule(appSession.getProvider().toRecurrenceRule(repeatEntity));
        }
        // A missing switch counts as unchecked.
        meetInfo.setAddToCalendar(addToCalendarSwitch != null && addToCalendarSwitch.isChecked());
        meetInfo.setAutoRecord(autoRecordSwitch != null && autoRecordSwitch.isChecked());
    }

    private void showDeleteConfirm() {
        CommonAdapter.DeleteDialogBuilder builder = new CommonAdapter.DeleteDialogBuilder(getActivity());
        builder.setMessage(AppResources.getString(R.string.Do_you_want_to_delete_this_scheduled_meeting_));
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel, this);
        super.showDialog(builder.build(), "delete_confirm_dlg");
    }

    private void showDeleteRecurringConfirm() {
        CommonAdapter.DeleteDialogBuilder builder = new CommonAdapter.DeleteDialogBuilder(getActivity());
        builder.setMessage(AppResources.getString(R.string.Msg_delete_recurring_meet));
        builder.setPositiveButton(R.string.Confirm, this);
        builder.setNegativeButton(R.string.Cancel, this);
        super.showDialog(builder.build(), "delete_recurring_meet_confirm_dlg");
    }

    private void setMeetAgenda(String value) {
        Log.i(TAG, "setMeetAgenda");
        if (meetAgendaEdit != null)
            meetAgendaEdit.setText(value);
    }

    /**
     * Without a presenter, the meet is treated as scheduled. Editable meets get Cancel and Save;
     * others get only Close. onClick tells Close from Save by the right button's text.
     */
    private void updateActionBar() {
        if (actionBar == null) return;
        // A null presenter counts as scheduled.
        boolean edited = (presenter != null) ? presenter.isScheduled() : true;
        edited = (edited && BinderUtils.canEdit(userBinder));
        if (edited) {
            actionBar.setLeftButtonText(R.string.Cancel);
            actionBar.setRightButtonText(R.string.Save);
        } else {
            actionBar.setRightButtonText(R.string.Close);
        }
        actionBar.setTitle(getString(R.string.Edit_meet));
    }

    private void setMeetName(String value) {
        Log.i(TAG, "setMeetName");
        if (meetTitleEdit != null)
            meetTitleEdit.setText(value);
    }

    /**
     * Sends all current contacts from calendarHelper, plus the lists of added and removed people.
     * It does nothing if the presenter, meetInfo or calendarHelper is null.
     */
    private void saveMeet() {
        if (presenter != null && meetInfo != null && calendarHelper != null) {
            presenter.scheduleMeet(meetInfo, calendarHelper.getContacts(),
                    selectedContacts, selectedInvitees);
        }
    }

    private void showRecurringUpdateConfirm(String tag) {
        CommonAdapter.DeleteDialogBuilder builder = new CommonAdapter.DeleteDialogBuilder(getActivity());
        builder.setMessage(AppResources.getString(R.string.Warning_update_recurring_meet));
        builder.setPositiveButton(R.string.Confirm, this);
        builder.setNegativeButton(R.string.Cancel, this);
        super.showDialog(builder.build(), tag);
    }

    /**
     * End type 4 reads Never. Any other type shows the repeat end date with year and abbreviated
     * month.
     */
    private void updateEndRepeatText() {
        if (repeatEntity != null && endRepeatText != null) {
            if (repeatEntity.getEndType() == 4) {
                endRepeatText.setText(getString(R.string.Never));
            } else {
                String endRepeatDays = DateUtils.formatDateTime(getContext(), repeatEntity.getEndDate().getTime(), DateUtils.FORMAT_SHOW_YEAR
                        | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
                endRepeatText.setText(endRepeatDays);
            }
        }
    }

    private void setTimeZoneText(String timeZoneId) {
        if (timeZoneId != null)
            timeZoneText.setText(timeZoneId);
    }

    /**
     * Repeat type 0 reads Never and hides the end-repeat row. Any other type shows the repeat
     * description, shows the row and refreshes its text. With no repeatEntity, the text is left as
     * it was.
     */
    private void updateRepeatText() {
        if (repeatText == null) return;

        if (repeatEntity != null) {
            String value;
            if (repeatEntity.getRepeatType() == 0) {
                value = getString(R.string.Never);
                if (endRepeatLayout != null)
                    endRepeatLayout.setVisibility(View.GONE);
            } else {
                value = BinderUtils.getRepeatDescription(repeatEntity);
                if (endRepeatLayout != null)
                    endRepeatLayout.setVisibility(View.VISIBLE);
                updateEndRepeatText();
            }
            repeatText.setText(value);
        }
    }

    /**
     * The form fields, including the time zone row, are enabled only when the meet is scheduled
     * and canEditDetails allows it. The delete control follows different rules below.
     */
    private void updateEditableState(UserBinder binder) {
        boolean isScheduled = presenter != null ? presenter.isScheduled() : true;
        boolean enabled = isScheduled && BinderUtils.canEditDetails(binder);
        if (meetTitleEdit != null)
            meetTitleEdit.setEnabled(enabled);
        if (meetAgendaEdit != null)
            meetAgendaEdit.setEnabled(enabled);
        if (startTimeLayout != null)
            startTimeLayout.setEnabled(enabled);
        if (endTimeLayout != null)
            endTimeLayout.setEnabled(enabled);
        if (repeatLayout != null)
            repeatLayout.setEnabled(enabled);
        if (endRepeatLayout != null)
            endRepeatLayout.setEnabled(enabled);
        if (addToCalendarSwitch != null)
            addToCalendarSwitch.setEnabled(enabled);
        if (autoRecordSwitch != null)
            autoRecordSwitch.setEnabled(enabled);

        // A host's delete text depends only on whether the meet is scheduled. Non-hosts lose the
        // delete row entirely.
        if (binder.isHost()) {
            if (deleteText != null)
                deleteText.setEnabled(isScheduled);
        } else {
            if (deleteLayout != null) {
                deleteLayout.setVisibility(View.GONE);
            }
        }

        if (timeZoneLayout != null)
            timeZoneLayout.setEnabled(enabled);
    }

    /**
     * Looks up the device calendar event by the meet-list link built from the board id; -1 means
     * no event was found. The result sets both the switch and the wasInMeetList baseline.
     */
    private void updateAddToCalendarSwitch(final UserBinder binder) {
        if (binder != null) {
            if (addToCalendarSwitch != null) {
                // The same link format is used by onMeetScheduled and showMeetInfo, so all three
                // find the same event.
                final String msg = String.format("%s://?action=meetlist&boardid=%s",
                        "exampleapp", binder.getBoardId());
                long eventId = CalendarEventHelper.findEventId(AppResources.getAppContext(), msg);
                wasInMeetList = (eventId != -1);
                addToCalendarSwitch.setChecked(wasInMeetList);
            }
        } else {
            if (null != addToCalendarSwitch) {
                addToCalendarSwitch.setChecked(false);
            }
        }
    }

    /**
     * The calendar starts at the current end time in the meet zone. It is handed to the listener
     * chain, which writes date and then time into it. Days before the meet's start day cannot be
     * picked.
     */
    public void showEndDatePicker() {
        Calendar endCal = Calendar.getInstance(timeZoneHelper.getTimeZone());
        endCal.setTime(meetInfo.getEndTime());
        DatePickerDialog newEndDateFragment = DatePickerDialog.newInstance(new EndDatePickedListener(this, endCal),
                endCal.get(Calendar.YEAR), endCal.get(Calendar.MONTH), endCal.get(Calendar.DAY_OF_MONTH));
        Calendar minCal = Calendar.getInstance(timeZoneHelper.getTimeZone());
        minCal.setTimeInMillis(meetInfo.getStartTime().getTime());
        newEndDateFragment.setMinDate(minCal);
        newEndDateFragment.setAccentColor(ThemeManager.getInstance().getAccentColor());
        newEndDateFragment.show(getActivity().getFragmentManager(), "Datepickerdialog");
    }

    /**
     * A recurring meet that has not ended gets the recurring warning. A null binder, a single meet
     * or an ended meet gets the plain confirm. Either positive answer calls deleteMeet.
     */
    public void confirmDelete() {
        if (userBinder == null || !userBinder.isRecurring() || userBinder.isMeetEnded()) {
            showDeleteConfirm();
        } else {
            showDeleteRecurringConfirm();
        }
    }

    public void showMeetInProgressMessage() {
        ActivityNav.showToast(getActivity(),
                getString(R.string.Meet_In_Progress));
    }

    public void showStartDatePicker() {
        // Left at the current moment, so past days cannot be picked as a start.
        Calendar minCal = Calendar.getInstance(timeZoneHelper.getTimeZone());
        Calendar startCal = Calendar.getInstance(timeZoneHelper.getTimeZone());
        startCal.setTime(meetInfo.getStartTime());
        DatePickerDialog newStartDateFragment = DatePickerDialog.newInstance(new StartDatePickedListener(this, startCal), startCal.get(Calendar.YEAR),
                startCal.get(Calendar.MONTH), startCal.get(Calendar.DAY_OF_MONTH));
        newStartDateFragment.setMinDate(minCal);
        newStartDateFragment.setAccentColor(ThemeManager.getInstance().getAccentColor());
        newStartDateFragment.show(getActivity().getFragmentManager(), "Datepickerdialog");
    }

    public void setAutoRecord(boolean autoRecord) {
        if (null != autoRecordSwitch) {
            autoRecordSwitch.setChecked(autoRecord);
        }
    }

    /**
     * Does nothing until calendarHelper, members and userBinder all exist.
     */
    @Override
    public void showMembers(List<Actor> members) {
        if (calendarHelper == null || members == null || userBinder == null) return;
        List<ContactInfo> list = new ArrayList<>();
        for (Actor m : members) {
            list.add(new ContactInfo(m));
        }

        boolean isScheduled = presenter != null ? presenter.isScheduled() : true;
        boolean isEditable = isScheduled && BinderUtils.canEdit(userBinder);
        if (membersLayout != null) {
            // The row stays visible with an empty member list when the user can edit, so that
            // people can still be invited. The presenter is then given the full contact list.
            if (!members.isEmpty() || isEditable) {
                membersLayout.setVisibility(View.VISIBLE);
                calendarHelper.setMembers(list, isEditable);
                presenter.inviteContacts(calendarHelper.getContacts());
            } else {
                membersLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showPresence(List<ContactInfo> contacts) {
        // The refresh runs only for a non-empty list.
        if (contacts != null && contacts.size() > 0) {
            if (calendarHelper != null) {
                calendarHelper.refreshPresence();
            }
        }
    }

    /**
     * Once permission is granted, adds a device calendar event with the meet's times, name, agenda
     * and rule. The event is keyed by the board's meet-list link so it can be found again.
     */
    @Override
    public void onMeetScheduled(final Binder3 binder) {
        if (binder == null) {
            Log.w(TAG, "addToCalendar(), <meet> cannot be null!");
            return;
        }

        FragmentActivity activity = getActivity();
        if (activity == null) return;
        mPermissionHelper.requestPermission(activity, 20250, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(int requestCode) {
                long beginTime = binder.getStartTime();
                long endTime = binder.getEndTime();
                String msg = String.format("%s://?action=meetlist&boardid=%s",
                        "exampleapp", binder.getBoardId());
                CalendarEventHelper.addEvent(AppResources.getAppContext(), beginTime, endTime,
                        binder.getName(), binder.getAgenda(), msg, binder.getRecurrenceRule());
            }
        });
    }

    /**
     * Converts the binder's stored recurrence rule through the session provider. Without a
     * session, repeatEntity and the text stay as they were.
     */
    protected void updateRepeatEntity(final UserBinder binder) {
        if (binder == null) return;
        AppSession appSession = AppResources.getInstance().getAppSession();
        if (appSession != null) {
            repeatEntity = appSession.getProvider().toRepeatEntity(binder.getRecurrenceRule());
            updateRepeatText();
        }
    }

    /**
     * The request codes match those used in onClick and onInviteClick. Results other than
     * RESULT_OK are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1001:
                    repeatEntity = Parcels.unwrap(data.getExtras().getParcelable("RepeatEntity"));
                    // updateRepeatText also refreshes the end-repeat text when the rule repeats.
                    updateRepeatText();
                    break;
                case 1002:
                    repeatEntity = Parcels.unwrap(data.getExtras().getParcelable("RepeatEntity"));
                    updateEndRepeatText();
                    break;
                case 100:
                    List<ContactInfo> contactInfos = data.getParcelableArrayListExtra("contacts");
                    addContacts(contactInfos);
                    break;
                case 301:
                    // Only the zone changes. The stored start and end instants stay the same and
                    // are re-rendered in the new zone.
                    timeZoneHelper = (TimeZoneHelper) data.getExtras().getSerializable("data");
                    meetInfo.setTimeZoneId(timeZoneHelper.getTimeZoneId());
                    setTimeZoneText(meetInfo.getTimeZoneName());
                    setStartTimeText(meetInfo.getStartTime().getTime());
                    setEndTimeText(meetInfo.getEndTime().getTime());
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The right button does double duty. Its label, set by updateActionBar, decides between
        // closing and saving.
        if (v.getId() == R.id.btn_right_text) {
            if (v instanceof TextView && TextUtils.equals(((TextView) v).getText().toString(),
                    getResources().getString(R.string.Close))) {
                onClose();
            } else {
                onDoneClicked();
            }
        } else if (R.id.btn_left_text == v.getId()) {
            onClose();
        } else if (R.id.layout_start_time == v.getId()) {
            showStartDatePicker();
        } else if (R.id.layout_end_time == v.getId()) {
            showEndDatePicker();
        } else if (R.id.layout_repeat == v.getId()) {
            Bundle bundle = new Bundle();
            // repeatEntity may still be null here, and it is wrapped as is.
            bundle.putParcelable("RepeatEntity", Parcels.wrap(repeatEntity));
            ActivityNav.navigateFromFragment(getActivity(), this, 1001,
                    ChatNavigator.getContainerClass(8), RepeatTypeFragment.class.getName(), bundle, null);
        } else if (R.id.layout_end_repeat == v.getId()) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("RepeatEntity", Parcels.wrap(repeatEntity));
            // The end-repeat screen also receives the meet's start time.
            bundle.putLong("extra_schedule_meet_start_time", meetInfo.getStartTime().getTime());
            ActivityNav.navigateFromFragment(getActivity(), this, 1002,
                    ChatNavigator.getContainerClass(8), RepeatEndDateFragment.class.getName(), bundle, null);
        } else if (R.id.tv_delete == v.getId()) {
            handleDeleteClick();
        } else if (R.id.layout_time_zone == v.getId()) {
            // Fast repeated taps are ignored, so the time zone screen opens only once.
            if (!ClickUtils.isFastDoubleClick()) {
                Intent timeZoneIntent = new Intent(getActivity(), TimeZoneActivity.class);
                timeZoneIntent.putExtra("startTime", meetInfo.getStartTime().getTime());
                startActivityForResult(timeZoneIntent, 301);
            }
        }
    }

    @Override
    public void onClickPositive(CommonAdapter dialog) {
        super.onClickPositive(dialog);
        // The dialog tag decides the action. Both delete tags end in the same deleteMeet call.
        String tag = dialog.getTag();
        if ("update_recurring_meet_confirm_dlg".equals(tag)) {
            saveMeet();
        } else if ("delete_confirm_dlg".equals(tag)) {
            if (presenter != null) {
                presenter.deleteMeet();
            }
        } else if ("delete_recurring_meet_confirm_dlg".equals(tag)) {
            if (presenter != null) {
                presenter.deleteMeet();
            }
        }
    }

    @Override
    public void onClose() {
        ActivityNav.finishActivity(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the id and object id are copied from the arguments. Without arguments, userBinder
        // stays null and is passed on as null.
        if (super.getArguments() != null) {
            ConversationItem binderVO = (ChatItemVo) Parcels.unwrap(super.getArguments().getParcelable("UserBinderVO"));
            userBinder = new Binder3();
            userBinder.setId(binderVO.getItemId());
            userBinder.setObjectId(binderVO.getObjectId());
        }
        presenter = new MeetSchedulePresenterImpl();
        presenter.initialize(userBinder);
        // CalendarHelper gets this fragment as its callback, so member and invite events come back
        // here.
        calendarHelper = new CalendarHelper(getActivity(), userBinder, 2,
                this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_meet_flow_edit, container, false);
    }

    @Override
    public void onDestroy() {
        if (presenter != null) { // the meet's changes no longer reach the screen
            presenter.detachView();
            presenter.cleanup();
        }
        super.onDestroy();
    }

    /**
     * Binds the views in layout order. calendarHelper receives its container before setMembers,
     * and the presenter is attached last, after every view field is set.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        meetTitleEdit = (EditText) view.findViewById(R.id.et_meet_title);
        meetAgendaEdit = (EditText) view.findViewById(R.id.et_meet_agenda);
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

        deleteLayout = (ConstraintLayout) view.findViewById(R.id.layout_delete);
        deleteText = (TextView) view.findViewById(R.id.tv_delete);
        deleteText.setOnClickListener(this);

        addToCalendarSwitch = (BrandingSwitch) view.findViewById(R.id.switch_add_to_calendar);
        autoRecordSwitch = (BrandingSwitch) view.findViewById(R.id.switch_auto_record);

        View recLayout = view.findViewById(R.id.layout_record);
        // The recording row is shown only when the presenter reports the meet as joinable.
        recLayout.setVisibility(presenter.isJoinable() ? View.VISIBLE : View.GONE);

        membersLayout = (LinearLayout) view.findViewById(R.id.layout_members);
        calendarHelper.setContainer(membersLayout);
        calendarHelper.setMembers(null, true);

        timeZoneLayout = (RelativeLayout) view.findViewById(R.id.layout_time_zone);
        timeZoneLayout.setOnClickListener(this);
        timeZoneText = (TextView) view.findViewById(R.id.tv_timezone);

        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    /**
     * Keeps the bar so that updateActionBar can relabel it later, for example when updateMeetView
     * runs.
     */
    @Override
    public ActionBarConfig getActionBarConfig(boolean expanded) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView bar) {
                ScheduleMeetFragment.this.actionBar = bar;
                updateActionBar();
            }
        };
    }

    /**
     * Empty or null input does nothing. Contacts are recorded as added only when calendarHelper
     * accepts them; whether the user is host is passed along to that check.
     */
    public void addContacts(List<ContactInfo> contacts) {
        if (contacts == null || contacts.isEmpty()) return;
        if (calendarHelper != null && calendarHelper.addContacts(contacts, userBinder.isHost())) {
            selectedContacts.addAll(contacts);
            presenter.inviteContacts(calendarHelper.getContacts());
        }
    }

    /**
     * Formats with both the device zone and the meet zone. timeZoneHelper must already be set.
     */
    final void setEndTimeText(long endTime) {
        Log.i(TAG, "setMeetEndTimes");
        if (endTimeText != null)
            endTimeText.setText(MeetTimeHelper.formatTime(getActivity(),
                    endTime, TimeZone.getDefault(), timeZoneHelper.getTimeZone()));
    }

    final void setStartTimeText(long startTime) {
        Log.i(TAG, "setMeetStartTimes");
        if (startTimeText != null)
            startTimeText.setText(MeetTimeHelper.formatTime(getActivity(),
                    startTime, TimeZone.getDefault(), timeZoneHelper.getTimeZone()));
    }

    /**
     * A removed contact that was added during this visit, matched by both id and object id, is
     * simply dropped from selectedContacts. Anyone else becomes an Actor with the same ids in
     * selectedInvitees. For example, removing an existing member adds one entry, which makes the
     * next Save count as a change.
     */
    @Override
    public void removeContact(ContactInfo contactInfo) {
        if (contactInfo == null) return;
        Object data = contactInfo.getData();
        if (data instanceof BaseEntity) {
            Actor newMember = new Actor();
            BaseEntity oldMember = (BaseEntity) data;
            newMember.setObjectId(oldMember.getObjectId());
            newMember.setId(oldMember.getId());

            boolean removed = false;
            for (ContactInfo contact : selectedContacts) {
                Object obj = contact.getData();
                if (obj instanceof BaseUser) {
                    BaseUser item = (BaseUser) obj;
                    // The loop stops right after the removal.
                    if (item.getId().equals(newMember.getId()) && item.getObjectId().equals(newMember.getObjectId())) {
                        selectedContacts.remove(contact);
                        removed = true;
                        break;
                    }
                }
            }

            if (!removed) {
                selectedInvitees.add(newMember);
            }
        }
    }

    @Override
    public void onInviteClick(View view) {
        // The invite screen gets the current contacts, and its result comes back under code 100.
        final Intent intent = InviteActivity.createIntent(getActivity(),
                calendarHelper.getContacts(), true, userBinder);
        startActivityForResult(intent, 100);
    }

    /**
     * After permission is granted, a switch that is off deletes the event by its link. A switch
     * that is on adds an event only when toEventDetail is true or no event existed at load. So
     * with the switch on, an event found at load, and toEventDetail false, nothing is done.
     */
    @Override
    public void showMeetInfo(final MeetInfo info, final boolean toEventDetail) {
        if (userBinder == null) {
            Log.w(TAG, "updateEvent(), <mUserBinder> cannot be null!");
            return;
        }

        FragmentActivity activity = getActivity();
        if (activity == null) return;
        mPermissionHelper.requestPermission(activity, 20250, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(int requestCode) {
                final String msg = String.format("%s://?action=meetlist&boardid=%s",
                        "exampleapp", userBinder.getBoardId());
                if (!info.isAddToCalendar()) {
                    Log.d(TAG, "updateEvent(), delete this event.");
                    CalendarEventHelper.deleteEvent(AppResources.getAppContext(), msg);
                } else if (info.isAddToCalendar() && (toEventDetail || !wasInMeetList)) {
                    Log.d(TAG, "updateEvent(), update this event.");
                    CalendarEventHelper.addEvent(AppResources.getAppContext(), info.getStartTime().getTime(),
                            info.getEndTime().getTime(), info.getTopic(), info.getAgenda(), msg, info.getRecurrenceRule());
                }
            }
        });
    }

    /**
     * Builds meetInfo only on the first call. Later calls re-render the held values.
     */
    @Override
    public void updateMeetView(final Binder3 meet, boolean autoRecord) {
        if (meet == null) return;
        updateActionBar();
        if (meetInfo == null) {
            meetInfo = new MeetInfo();
            long start = 0;
            long end = 0;
            // Started or instant meets use their actual times; others use their scheduled times.
            if (meet.isMeetStarted() || BinderUtils.isInstantMeet(meet)) {
                start = BinderUtils.getActualStartTime(meet);
                end = BinderUtils.getActualEndTime(meet);
            } else {
                start = BinderUtils.getScheduledStartTime(meet);
                end = BinderUtils.getScheduledEndTime(meet);
            }
            meetInfo.setTopic(meet.getName());
            meetInfo.setStartTime(new Date(start));
            meetInfo.setEndTime(new Date(end));
            meetInfo.setAgenda(meet.getAgenda());
            meetInfo.setRecurrenceRule(meet.getRecurrenceRule());

            // Owners keep the meet's own zone, or the default when it is empty. Others always see
            // the default zone.
            if (meet.isOwner()) {
                String zoneId = MeetTimeHelper.toTimeZoneId(meet.getTimeZone());
                zoneId = TextUtils.isEmpty(zoneId) ? MeetTimeHelper.getDefaultTimeZoneId() : zoneId;
                meetInfo.setTimeZoneId(zoneId);
            } else {
                meetInfo.setTimeZoneId(MeetTimeHelper.getDefaultTimeZoneId());
            }
        }
        // Rebuilt on every call from meetInfo's zone. It must be set before the time text lines
        // below, which read it.
        timeZoneHelper = MeetTimeHelper.getTimeZoneHelper(meetInfo.getTimeZoneId());
        setMeetName(meetInfo.getTopic());
        setMeetAgenda(meetInfo.getAgenda());
        setStartTimeText(meetInfo.getStartTime().getTime());
        setEndTimeText(meetInfo.getEndTime().getTime());
        if (FeatureFlags.getInstance().isEnabled(R.bool.enable_recurring_meet)) {
            // The rule is read from the meet only while repeatEntity is null, so a repeat picked
            // by the user survives later updates.
            if (repeatEntity == null) {
                updateRepeatEntity(meet);
            } else {
                updateRepeatText();
            }
        }
        setAutoRecord(autoRecord);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // The switch is refreshed only after the permission request grants access.
            mPermissionHelper.requestPermission(activity, 20240, new PermissionHelper.PermissionCallback() {
                @Override
                public void onGranted(int requestCode) {
                    updateAddToCalendarSwitch(meet);
                }
            });
        }
        setTimeZoneText(meetInfo.getTimeZoneName());
        updateEditableState(meet);
    }
}

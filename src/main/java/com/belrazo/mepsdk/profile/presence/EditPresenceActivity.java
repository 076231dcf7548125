/*
 * Shows one of two sections of one layout and hides the other. The status section loads the
 * current status and message through PresenceManager.queryPresence and saves with setPresence. The
 * out-of-office section fills the switch and dates from the signed-in user and saves with
 * setOutOfOffice. Both saves share one callback, which finishes on success and toasts the server's
 * message on failure. Dates go through a single yyyy-MM-dd format, read back by parse.
 */
package com.belrazo.mepsdk.profile.presence;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.belrazo.binder.auth.ResultCallback;
import com.belrazo.binder.auth.SessionImpl;
import com.belrazo.binder.data.interactor.PresenceInteractor.PresenceStatus;
import com.belrazo.binder.model.entity.OrgMember;
import com.belrazo.core.CoreSession;
import com.belrazo.core.PresenceManager;
import com.belrazo.mepsdk.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Edits the signed-in user's presence: section 0 the status (each choice's tag is its code) and message, section 1
 * the out-of-office time (dates as yyyy-MM-dd; on without a start starts now, no end leaves it open).
 */
public class EditPresenceActivity extends Activity {
    /**
     * Locale.ROOT keeps the pattern independent of the device language. Formatting and parsing use
     * the device's default time zone.
     */
    private final DateFormat dates = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
    private final PresenceManager manager = CoreSession.getInstance().getPresenceManager();

    public static void start(Activity activity, int section) {
        activity.startActivity(new Intent(activity, EditPresenceActivity.class).putExtra("section", section));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mep_activity_edit_presence);
        // Any section other than 1, including a missing extra, opens the status section.
        final boolean outOfOffice = getIntent().getIntExtra("section", 0) == 1;
        findViewById(outOfOffice ? R.id.presence_status_group : R.id.presence_ooo_group).setVisibility(View.GONE);
        final RadioGroup statuses = findViewById(R.id.presence_status);
        final EditText message = findViewById(R.id.presence_message);
        final CompoundButton oooSwitch = findViewById(R.id.presence_ooo_switch);
        final EditText start = findViewById(R.id.presence_ooo_start), end = findViewById(R.id.presence_ooo_end);
        OrgMember me = SessionImpl.getInstance().getCurrentUser();
        manager.queryPresence(me, new ResultCallback<PresenceStatus>() {
            @Override
            public void onCompleted(PresenceStatus presence) {
                // The status code is matched to the radio button whose tag is its decimal text,
                // for example 200 finds tag "200". No match leaves nothing checked. A failed query
                // leaves the controls at their layout defaults.
                RadioButton status = statuses.findViewWithTag(String.valueOf(presence.status));
                if (status != null) {
                    status.setChecked(true);
                }
                message.setText(presence.message);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
            }
        });
        long from = me.getOutOfOfficeStartTime(), until = me.getOutOfOfficeEndTime();
        // The switch shows on only when a start is set and the end is open (0) or still ahead. For
        // example, a set start with an end of yesterday shows off.
        oooSwitch.setChecked(from > 0 && (until == 0 || until > System.currentTimeMillis()));
        start.setText(from > 0 ? dates.format(from) : "");
        end.setText(until > 0 ? dates.format(until) : "");

        final ResultCallback<Void> done = new ResultCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                finish();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Toast.makeText(EditPresenceActivity.this, errorMessage, Toast.LENGTH_LONG).show();
            }
        };
        findViewById(R.id.presence_save).setOnClickListener(v -> {
            if (!outOfOffice) {
                // With nothing checked the id is -1, no view is found and status 100 is sent. A
                // blank message is sent as null.
                View status = findViewById(statuses.getCheckedRadioButtonId());
                String text = message.getText().toString().trim();
                manager.setPresence(status == null ? 100 : Integer.parseInt((String) status.getTag()),
                        text.isEmpty() ? null : text, done);
                return;
            }
            // A date that fails to parse returns -1, which marks its field and blocks the save. An
            // empty date returns 0.
            long first = parse(start), last = parse(end);
            if (first >= 0 && last >= 0) {
                boolean on = oooSwitch.isChecked();
                // Switching on without a start uses the current time. Switching off sends 0 for
                // both times, and an empty end stays 0.
                manager.setOutOfOffice(on ? (first == 0 ? System.currentTimeMillis() : first) : 0, on ? last : 0, done);
            }
        });
    }

    /** The date in the field as a time, 0 when empty, -1 (and the field marked) when it is no date. */
    private long parse(EditText field) {
        // Text that is only whitespace counts as empty and gives 0.
        String text = field.getText().toString().trim();
        try {
            return text.isEmpty() ? 0 : dates.parse(text).getTime();
        } catch (ParseException e) {
            field.setError(getString(R.string.Invalid_date));
            return -1;
        }
    }
}

/*
 * Shows the current meet's details on a simple page: the host name, the formatted meet id, the
 * link and, when one is set, the password. All of these are read from the MeetManager singleton
 * when the view is created. A share button sends the link as text, wrapped in a localized sentence
 * with the password when there is one. The fragment is subscribed to MeetEventBus from onCreate to
 * onDestroy, so it can close its activity when a StateEvent reports that the meet has ended.
 */
package com.belrazo.binder.ui.meet;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.base.fragment.BaseFragment;
import com.belrazo.binder.common.share.ShareUtil;
import com.belrazo.binder.ui.meet.MeetManager.MeetInfo;
import com.belrazo.binder.ui.app.AppResources;
import com.belrazo.binder.ui.util.BinderUtils;
import com.belrazo.binder.ui.util.DisplayNameUtils;
import com.belrazo.common.framework.R;
import com.belrazo.binder.ui.util.StringUtils;

import org.greenrobot.eventbus.Subscribe;

public class MeetDetailFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = MeetDetailFragment.class.getSimpleName();
    private TextView hostView;
    private TextView idView;
    private TextView linkView;
    private LinearLayout passwordLayout;
    private TextView passwordView;
    private ImageView shareButton;
    private Toolbar toolBar;
    /**
     * Set in onViewCreated and read again by the share click; null until then, which the click
     * handler allows for.
     */
    private MeetInfo meeting = null;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // MeetEventBus ignores a repeat registration; onDestroy removes this subscriber before
        // calling super.
        MeetEventBus.register(this);
    }

    @Override
    public void onDestroy() {
        MeetEventBus.unregister(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The layout is stored in the base fragment's mRootView as well as returned.
        this.mRootView = layoutInflater.inflate(R.layout.fragment_meet_simple_detail, viewGroup, false);
        return this.mRootView;
    }

    @Override
    public void onClick(View view) {
        // Starts with the bare link. With a password, the localized template gets the password in
        // its first slot and the link in its second.
        String text = MeetManager.getInstance().getMeetLink();
        MeetInfo meetInfo = this.meeting;
        if (meetInfo != null && !StringUtils.isEmpty(meetInfo.getPassword())) {
            text = String.format(AppResources.getString(R.string.I_would_like_to_share_a_meeting_link_with_you), this.meeting.getPassword(), MeetManager.getInstance().getMeetLink());
        }
        // TextUtils.isEmpty also covers null, so a missing link with no password shares nothing.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        ShareUtil.shareText(text);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.toolBar = (Toolbar) view.findViewById(R.id.tool_bar);
        // Skipped when getActivity() returns null. Otherwise the close icon replaces the up arrow,
        // and the title is the meet topic.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            activity.setSupportActionBar(this.toolBar);
            ActionBar supportActionBar = activity.getSupportActionBar();
            if (supportActionBar != null) {
                supportActionBar.setDisplayHomeAsUpEnabled(true);
                supportActionBar.setHomeAsUpIndicator(R.drawable.ic_close);
                setHasOptionsMenu(true);
                supportActionBar.setTitle(MeetManager.getInstance().getMeetTopic());
            }
        }
        this.hostView = (TextView) view.findViewById(R.id.tv_host);
        this.idView = (TextView) view.findViewById(R.id.tv_id);
        this.passwordView = (TextView) view.findViewById(R.id.tv_password);
        this.linkView = (TextView) view.findViewById(R.id.tv_link);
        this.passwordLayout = (LinearLayout) view.findViewById(R.id.password_layout);
        this.shareButton = (ImageView) view.findViewById(R.id.iv_meet_share);
        this.shareButton.setOnClickListener(this);
        this.idView.setText(BinderUtils.formatMeetId(MeetManager.getInstance().getMeetId()));
        // Fetched only here, so the page shows the meet info as it was when the view was created.
        this.meeting = MeetManager.getInstance().getMeetInfo();
        this.hostView.setText(DisplayNameUtils.getDisplayName(this.meeting.getOwner()));
        // 8 and 0 are View.GONE and View.VISIBLE; the password row takes no space when the
        // password is empty.
        if (StringUtils.isEmpty(this.meeting.getPassword())) {
            this.passwordLayout.setVisibility(8);
        } else {
            this.passwordLayout.setVisibility(0);
            this.passwordView.setText(this.meeting.getPassword());
        }
        this.linkView.setText(MeetManager.getInstance().getMeetLink());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The home item, shown as a close icon, finishes the whole activity, and the item is still
        // passed to the superclass handler.
        if (menuItem.getItemId() == android.R.id.home) {
            getActivity().finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /** The page closes when the meet ends, as the live meet's other pages do. */
    @Subscribe
    public void onEvent(MeetEventBus.StateEvent event) {
        // Other state codes are ignored by this page.
        if (event.getCode() == MeetManager.EVENT_ENDED) {
            getActivity().finish();
        }
    }
}

package com.belrazo.mepwl.meet;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.ui.app.AppResources;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.ContactVO;
import com.belrazo.mepsdk.invitation.InviteActivity;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's listener for meetings, registered with the SDK client: an Invite in the running meet
 * (AppBroadcasts.ACTION_INVITE, those in the meet as "extra_invited_members") lets the host pick whom to invite,
 * those in the meet checked.
 */
public class MeetListener extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Members already in the meet, handed to the invite screen as the preselected list.
        ArrayList<ContactInfo> inMeet = new ArrayList<>();
        List<ContactVO> invited = Parcels.unwrap(intent.getParcelableExtra("extra_invited_members"));
        // A missing or empty extra gives an empty list, and the invite screen still opens.
        for (int i = 0; invited != null && i < invited.size(); i++) {
            Actor member = new Actor();
            // Each member is tied to the current meet's id as its binder id.
            member.setBinderId(MeetManager.getInstance().getMeetId());
            member.setId(invited.get(i).getId());
            inMeet.add(new ContactInfo(member));
        }
        Activity screen = AppResources.getCurrentActivity();
        // The broadcast's extras are copied onto the invite intent, so the invite screen sees all
        // it carried.
        screen.startActivity(InviteActivity.createIntent(screen, inMeet, true, null).putExtras(intent));
    }
}

package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.UserTeam;

import org.parceler.Parcel;

/**
 * A team handed back by a picker (extra "vo").
 */
@Parcel
public class UserTeamVO {
    String teamId;

    public UserTeam getEntity() {
        // Only the team's object id is carried over; all its other fields are left unset.
        UserTeam team = new UserTeam();
        team.setObjectId(teamId);
        return team;
    }
}

package com.belrazo.binder.model.entity;

/**
 * A team of the organization, as an assignee.
 */
public class UserTeam extends BaseUser {
}

package com.belrazo.binder.model.entity;

/**
 * A group of users of the organization.
 */
public class UserGroup extends BaseEntity {
}

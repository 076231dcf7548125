package com.belrazo.binder.model.entity;

/**
 * A desktop agent of the organization, whose folders a user can import into a binder.
 */
public class Agent extends BaseEntity {
}

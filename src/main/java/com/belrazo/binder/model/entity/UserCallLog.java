package com.belrazo.binder.model.entity;

/**
 * One entry of a user's call log: an item of the user's object.
 */
public class UserCallLog extends BaseEntity {
}

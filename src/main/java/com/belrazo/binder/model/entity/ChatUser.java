package com.belrazo.binder.model.entity;

/**
 * A member of a binder as its chat offers it for @mentions.
 */
public class ChatUser extends Actor {
}

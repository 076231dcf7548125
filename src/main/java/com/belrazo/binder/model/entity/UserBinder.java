package com.belrazo.binder.model.entity;

/**
 * The binder layer's name for {@link Binder3}, a binder as one user's entry.
 */
public class UserBinder extends Binder3 {
}

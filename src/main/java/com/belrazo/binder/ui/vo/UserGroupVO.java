package com.belrazo.binder.ui.vo;

/**
 * A group of users in a picker, by its object and item id.
 */
public class UserGroupVO extends PickedItemVO {
}

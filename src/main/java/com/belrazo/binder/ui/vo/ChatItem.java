package com.belrazo.binder.ui.vo;

import org.parceler.Parcel;

/**
 * A binder member in a picker, by its binder (object id) and user id.
 */
@Parcel
public class ChatItem extends PickedItemVO {
}

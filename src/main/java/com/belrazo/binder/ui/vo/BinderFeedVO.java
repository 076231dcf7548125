package com.belrazo.binder.ui.vo;

import org.parceler.Parcel;

/**
 * A feed of a binder to open (argument "BinderFeedVO").
 */
@Parcel
public class BinderFeedVO extends ConversationItemVO {
}

package com.belrazo.binder.ui.vo;

import org.parceler.Parcel;

/**
 * Someone already invited (a meet's participant).
 */
@Parcel
public class InviteeVO extends ContactVO {
}

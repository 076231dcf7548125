package com.belrazo.binder.ui.vo;

/**
 * A user known by summary in a picker, by its object and item id.
 */
public class UserSummaryVO extends PickedItemVO {
}

package com.belrazo.binder.ui.vo;

/**
 * A team in a picker, by its object and item id.
 */
public class TeamVO extends PickedItemVO {
}

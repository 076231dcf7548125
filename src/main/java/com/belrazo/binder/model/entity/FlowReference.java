package com.belrazo.binder.model.entity;

/**
 * A flow's attachment: the reference folder of an attachment feed of the flow.
 */
public class FlowReference extends ReferenceFolder {
}

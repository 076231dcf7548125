/*
 * View type for the result screen; it adds nothing to ResetLinkView.
 */
package com.belrazo.mepwl.password;

interface ResetLinkResultView extends ResetLinkView {
}

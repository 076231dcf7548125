package com.belrazo.binder.model.vo;

/**
 * The signature a signer puts on a signature file's fields.
 */
public class SignatureVO {
}

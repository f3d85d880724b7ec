package com.dramevel.kooclassandroidmainsdk.activity.login;

/**
 * Asked by the login views before they send a request: whether the user agreed to the terms.
 */
public interface OnCheckAgreeBtnListener {
    boolean isCheckAgree();
}

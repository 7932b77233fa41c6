/*
 * Adds the action name given at construction to Remoting's success and error callbacks, so one
 * listener can serve several requests and tell their answers apart.
 */
package com.welbenex.nbzj.login;

import android.content.Context;

import qs.welbenex.libs.remoting.Remoting;

/**
 * A Remoting whose listener also gets the action name it was given.
 */
public class RemotingEx extends Remoting {

    private final OnActionListener exListener;
    private final String actionName;

    public RemotingEx(Context context, OnActionListener listener, String actionName) {
        super(context);
        this.exListener = listener;
        this.actionName = actionName;
    }

    public interface OnActionListener {
        void onActionCompleted(String reVal, String actionName);

        void onActionFailed(String errorVal, String actionName);
    }

    @Override
    public void onSuccess(String reVal) {
        // The base handling runs first; then the listener gets the answer together with the action
        // name.
        super.onSuccess(reVal);
        exListener.onActionCompleted(reVal, actionName);
    }

    @Override
    public void onError(String errorVal) {
        // Errors take the same order: base handling first, then the listener with the action name.
        super.onError(errorVal);
        exListener.onActionFailed(errorVal, actionName);
    }
}

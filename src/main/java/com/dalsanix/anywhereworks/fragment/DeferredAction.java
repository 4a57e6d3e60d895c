/*
 * Runnable that dispatches on an integer kind: kind 0 refreshes the presenter of a connect
 * callback's outer fragment, and any other kind forwards to MessagesFragmentView.onStatusTapped.
 */
package com.dalsanix.anywhereworks.fragment;

public final class DeferredAction implements Runnable {
    public final int kind;
    public final Object target;

    public DeferredAction(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void run() {
        int i = kind;
        Object obj = target;
        // The target is cast by kind, so kind and target must match, or the cast throws
        // ClassCastException.
        switch (i) {
            case 0:
                ((ConnectFragmentNew.ConnectCallback) obj).outer.presenter.refresh();
                return;
            default:
                MessagesFragmentView.onStatusTapped((MessagesFragmentView) obj);
                return;
        }
    }
}

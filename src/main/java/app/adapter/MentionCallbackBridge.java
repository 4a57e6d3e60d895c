/*
 * Forwards ChatStore link clicks to FeedAdapter2.openProfile together with the owning adapter,
 * passing the link type and value unchanged.
 */
package app.adapter;

import app.listener.ChatStore;

import app.listener.ChatStore;

public final class MentionCallbackBridge implements ChatStore {

    public final FeedAdapter2 owner;

    public MentionCallbackBridge(FeedAdapter2 owner1) {
        this.owner = owner1;
    }

    @Override
    public final void onLinkClick(String type, String value) {
        FeedAdapter2.openProfile(this.owner, type, value);
    }
}

package app.ui;

import android.view.View;

/**
 * Click listener of CreateCollabFragment's views, by kind: 1 is the create button, which creates
 * the collab with the name and people chosen.
 */
public final class CollabItemListener implements View.OnClickListener {
    private final CreateCollabFragment fragment;
    private final int kind;

    public CollabItemListener(CreateCollabFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (kind == 1) {
            CreateCollabFragment.createCollab(fragment);
        }
    }
}

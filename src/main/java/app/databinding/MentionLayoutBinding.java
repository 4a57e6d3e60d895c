package app.databinding;

import android.view.View;
import android.widget.ListView;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.LatoTextView;

/**
 * Hand-written view binding of layout mention_layout: each view that the code uses is found
 * by id.
 */
public final class MentionLayoutBinding {

    private final View rootView;

    public final LatoTextView mentionHeader;
    public final ListView mentionListview;

    private MentionLayoutBinding(View rootView) {
        this.rootView = rootView;
        this.mentionHeader = rootView.findViewById(R.id.mention_header);
        this.mentionListview = rootView.findViewById(R.id.mention_listview);
    }

    public View getRoot() {
        return rootView;
    }

    public static MentionLayoutBinding bind(View view) {
        return new MentionLayoutBinding(view);
    }
}

package databinding;

import android.view.LayoutInflater;
import android.view.View;

import com.dalsanix.anywhereworks.R;

/**
 * Hand-written view binding of layout share_sheet2: each view that the code uses is found
 * by id.
 */
public final class ShareSheet2Binding {

    private final View rootView;

    private ShareSheet2Binding(View rootView) {
        this.rootView = rootView;
    }

    public View getRoot() {
        return rootView;
    }

    public static ShareSheet2Binding inflate(LayoutInflater inflater) {
        return new ShareSheet2Binding(inflater.inflate(R.layout.share_sheet2, null, false));
    }
}

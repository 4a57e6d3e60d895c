package databinding;

import android.view.LayoutInflater;
import android.view.View;

import com.dalsanix.anywhereworks.R;

/**
 * Hand-written view binding of layout share_sheet2: each view that the code uses is found
 * by id.
 */
public final class ShareSheetBinding2 {

    private final View rootView;

    private ShareSheetBinding2(View rootView) {
        this.rootView = rootView;
    }

    public View getRoot() {
        return rootView;
    }

    public static ShareSheetBinding2 inflate(LayoutInflater inflater) {
        return new ShareSheetBinding2(inflater.inflate(R.layout.share_sheet2, null, false));
    }
}

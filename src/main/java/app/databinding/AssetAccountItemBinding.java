package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsanix.anywhereworks.R;

/**
 * Hand-written view binding of layout asset_account_item: each view that the code uses is found
 * by id.
 */
public final class AssetAccountItemBinding {

    private final View rootView;

    public final ImageView iconView;
    public final TextView titleText;
    public final TextView accountNoText;

    private AssetAccountItemBinding(View rootView) {
        this.rootView = rootView;
        this.iconView = rootView.findViewById(R.id.icon_view);
        this.titleText = rootView.findViewById(R.id.title_text);
        this.accountNoText = rootView.findViewById(R.id.account_no_text);
    }

    public View getRoot() {
        return rootView;
    }

    /** Inflates with the parent's layout params, without attaching to it. */
    public static AssetAccountItemBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        return new AssetAccountItemBinding(inflater.inflate(R.layout.asset_account_item, parent, false));
    }
}

package androidx.databinding;

import android.view.View;

import com.dalsanix.anywhereworks.R;

import app.databinding.ShareSheetBinding;
import databinding.ActivityChooseAssetAccountBinding;
import databinding.ActivityCommonCollabBinding;
import databinding.ContactInfoBinding;
import databinding.NoteActivityBinding;

/**
 * The mapper that DataBindingUtil instantiates, normally written by the data-binding generator:
 * it creates the hand-written binding of each layout that the code inflates through
 * DataBindingUtil.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId == R.layout.activity_choose_asset_account) {
            return new ActivityChooseAssetAccountBinding(component, view);
        }
        if (layoutId == R.layout.activity_common_collab) {
            return new ActivityCommonCollabBinding(component, view);
        }
        if (layoutId == R.layout.contact_info) {
            return new ContactInfoBinding(component, view);
        }
        if (layoutId == R.layout.note_activity) {
            return new NoteActivityBinding(component, view);
        }
        if (layoutId == R.layout.share_sheet) {
            return new ShareSheetBinding(component, view);
        }
        return null;
    }

    /** No bound layout has a merge root, so none is bound from several views. */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    /** The layouts carry no binding tags. */
    @Override
    public int getLayoutId(String tag) {
        return 0;
    }

    /** The bindings declare no BR ids. */
    @Override
    public String convertBrIdToString(int id) {
        return null;
    }
}

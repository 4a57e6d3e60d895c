package databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dalsanix.anywhereworks.R;

/**
 * Hand-written data binding of layout activity_choose_asset_account: DataBindingUtil creates it through
 * DataBinderMapperImpl, and each view is found by id.
 */
public class ActivityChooseAssetAccountBinding extends ViewDataBinding {

    public final RecyclerView accountList;
    public final View selectButton;

    public ActivityChooseAssetAccountBinding(Object bindingComponent, View root) {
        super(bindingComponent, root, 0);
        this.accountList = root.findViewById(R.id.account_list);
        this.selectButton = root.findViewById(R.id.select_button);
    }

    // No binding expressions or observed fields: the data-binding callbacks have nothing to do.

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }
}

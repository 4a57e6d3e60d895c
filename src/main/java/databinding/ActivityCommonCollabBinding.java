package databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dalsanix.anywhereworks.R;

/**
 * Hand-written data binding of layout activity_common_collab: DataBindingUtil creates it through
 * DataBinderMapperImpl, and each view is found by id.
 */
public class ActivityCommonCollabBinding extends ViewDataBinding {

    public final View backButton;
    public final TextView headerText;
    public final RecyclerView recyclerView;
    public final View emptyView;

    public ActivityCommonCollabBinding(Object bindingComponent, View root) {
        super(bindingComponent, root, 0);
        this.backButton = root.findViewById(R.id.back_button);
        this.headerText = root.findViewById(R.id.header_text);
        this.recyclerView = root.findViewById(R.id.recycler_view);
        this.emptyView = root.findViewById(R.id.empty_view);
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

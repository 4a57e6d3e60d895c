package databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.dalsanix.anywhereworks.R;

/**
 * Hand-written data binding of layout contact_info: DataBindingUtil creates it through
 * DataBinderMapperImpl, and each view is found by id.
 */
public class ContactInfoBinding extends ViewDataBinding {

    public final View backButton;
    public final View optionsButton;
    public final ImageView photoView;
    public final TextView nameText;
    public final View collabButton;
    public final View secondaryButton;

    public ContactInfoBinding(Object bindingComponent, View root) {
        super(bindingComponent, root, 0);
        this.backButton = root.findViewById(R.id.back_button);
        this.optionsButton = root.findViewById(R.id.options_button);
        this.photoView = root.findViewById(R.id.photo_view);
        this.nameText = root.findViewById(R.id.name_text);
        this.collabButton = root.findViewById(R.id.collab_button);
        this.secondaryButton = root.findViewById(R.id.secondary_button);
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

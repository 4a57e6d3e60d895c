/*
 * Data binding for the note screen. It finds nine views once, in the constructor, from the note
 * text and expiry label to the note input and calendar button. It declares no variables or
 * expressions, so each pass of the binding framework's update cycle has nothing to apply.
 */
package databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.dalsanix.anywhereworks.R;

/**
 * Hand-written data binding of layout note_activity: DataBindingUtil creates it through
 * DataBinderMapperImpl, and each view is found by id.
 */
public class NoteActivityBinding extends ViewDataBinding {

    public final View noteLayout;
    public final TextView noteText;
    public final TextView expiryLabel;
    public final View editButton;
    public final View deleteButton;
    public final View editLayout;
    public final EditText noteInput;
    public final TextView expiryDateText;
    public final View calendarButton;

    public NoteActivityBinding(Object bindingComponent, View root) {
        // Zero is the count of observable local fields, so the base class registers no field
        // listeners for this binding.
        super(bindingComponent, root, 0);
        this.noteLayout = root.findViewById(R.id.note_layout);
        this.noteText = root.findViewById(R.id.note_text);
        this.expiryLabel = root.findViewById(R.id.expiry_label);
        this.editButton = root.findViewById(R.id.edit_button);
        this.deleteButton = root.findViewById(R.id.delete_button);
        this.editLayout = root.findViewById(R.id.edit_layout);
        this.noteInput = root.findViewById(R.id.note_input);
        this.expiryDateText = root.findViewById(R.id.expiry_date_text);
        this.calendarButton = root.findViewById(R.id.calendar_button);
    }

    // No binding expressions or observed fields: the data-binding callbacks have nothing to do.

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // False tells the caller that variableId is not a variable of this binding, so the value
        // is ignored.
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
        // Reporting false means there is never pending work for executePendingBindings to run.
        return false;
    }
}

package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.LatoEditText;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.anywhereworks.object.ChatMessageJDO;
import com.dalsanix.anywhereworks.object.EntityJDO;

import java.util.List;

/**
 * Hand-written data binding of layout share_sheet: DataBindingUtil creates it through
 * DataBinderMapperImpl, and each view is found by id. The layout's variables selectedUsers and
 * message are kept; no view shows them through an expression.
 */
public class ShareSheetBinding extends ViewDataBinding {

    public final View lytRoot;
    public final View lytClose;
    public final LatoTextView nameTv;
    public final AppCompatImageView imagePreview;
    public final TextView messageTv;
    public final TextView shareSheetUtils;
    public final View addUserBtn;
    public final View lnrView;
    public final RecyclerView lstUserList;
    public final View concatLayout;
    public final LatoEditText noteTv;
    public final View shareBtn;

    private List<EntityJDO> selectedUsers;
    private ChatMessageJDO message;

    public ShareSheetBinding(Object bindingComponent, View root) {
        super(bindingComponent, root, 0);
        this.lytRoot = root.findViewById(R.id.lyt_root);
        this.lytClose = root.findViewById(R.id.lyt_close);
        this.nameTv = root.findViewById(R.id.name_tv);
        this.imagePreview = root.findViewById(R.id.image_preview);
        this.messageTv = root.findViewById(R.id.message_tv);
        this.shareSheetUtils = root.findViewById(R.id.share_sheet_utils);
        this.addUserBtn = root.findViewById(R.id.add_user_btn);
        this.lnrView = root.findViewById(R.id.lnr_view);
        this.lstUserList = root.findViewById(R.id.lst_user_list);
        this.concatLayout = root.findViewById(R.id.concat_layout);
        this.noteTv = root.findViewById(R.id.note_tv);
        this.shareBtn = root.findViewById(R.id.share_btn);
    }

    public void setSelectedUsers(List<EntityJDO> selectedUsers) {
        this.selectedUsers = selectedUsers;
    }

    public void setMessage(ChatMessageJDO message) {
        this.message = message;
    }

    /** Brings the views up to date with the variables' current values. */
    public void bindDefaults() {
        executePendingBindings();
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

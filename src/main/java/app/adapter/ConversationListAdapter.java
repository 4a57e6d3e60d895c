package app.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chauthai.swipereveallayout.ViewBinderHelper;
import com.dalsanix.anywhereworks.object.EntityJDO;

import java.util.List;

/**
 * The state of a swipeable conversation list that RowClickListener's default branch reads: the
 * listed entities, the id of the row whose swipe layout is open, the row-tap listener, and the
 * swipe helper that closes a row by id. No screen in this version builds a conversation list.
 */
public final class ConversationListAdapter {
    final List<EntityJDO> entities;
    final ConversationListener listener;
    /** Id of the entity whose row is swiped open; "" when none is. */
    String selectedEntityId = "";
    private final ViewBinderHelper swipeHelper = new ViewBinderHelper();

    public ConversationListAdapter(List<EntityJDO> entities, ConversationListener listener) {
        this.entities = entities;
        this.listener = listener;
    }

    /** Closes the swipe layout bound under the entity id. */
    void closeLayout(String entityId) {
        swipeHelper.closeLayout(entityId);
    }

    /** Told which conversation row was tapped. */
    public interface ConversationListener {
        void onItemClick(int position);
    }

    /** A conversation row; its taps go through RowClickListener. */
    public static final class ConversationViewHolder extends RecyclerView.ViewHolder {
        final ConversationListAdapter adapter;

        public ConversationViewHolder(View view, ConversationListAdapter adapter) {
            super(view);
            this.adapter = adapter;
        }
    }
}

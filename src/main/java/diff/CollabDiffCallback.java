package diff;

import androidx.recyclerview.widget.DiffUtil;

import com.dalsanix.anywhereworks.object.EntityJDO;

import java.util.List;
import java.util.Objects;

/**
 * Compares the collab member list shown with a new one: rows are the same member when their ids
 * match, and unchanged when name, photo and contact type are equal.
 */
public class CollabDiffCallback extends DiffUtil.Callback {

    private final List<EntityJDO> oldList;
    private final List<EntityJDO> newList;

    public CollabDiffCallback(List<EntityJDO> oldList, List<EntityJDO> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        return oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        return Objects.equals(oldList.get(oldItemPosition).getID(), newList.get(newItemPosition).getID());
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        EntityJDO oldItem = oldList.get(oldItemPosition);
        EntityJDO newItem = newList.get(newItemPosition);
        return Objects.equals(oldItem.getFirstName(), newItem.getFirstName())
                && Objects.equals(oldItem.getLastName(), newItem.getLastName())
                && Objects.equals(oldItem.getPhotoID(), newItem.getPhotoID())
                && oldItem.getUserType() == newItem.getUserType();
    }
}

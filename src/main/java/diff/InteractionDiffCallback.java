package diff;

import androidx.recyclerview.widget.DiffUtil;

import com.dalsanix.anywhereworks.object.Interaction;

import java.util.List;
import java.util.Objects;

/**
 * Compares the interaction list shown with a new one: rows are the same interaction when their
 * ids match, and unchanged when what a row shows (title, subtitle, time, read state, reminder and
 * label) is equal.
 */
public class InteractionDiffCallback extends DiffUtil.Callback {

    private final List<Interaction> oldList;
    private final List<Interaction> newList;

    public InteractionDiffCallback(List<Interaction> oldList, List<Interaction> newList) {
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
        return Objects.equals(oldList.get(oldItemPosition).getInteractionId(), newList.get(newItemPosition).getInteractionId());
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        Interaction oldItem = oldList.get(oldItemPosition);
        Interaction newItem = newList.get(newItemPosition);
        return Objects.equals(oldItem.getTitle(), newItem.getTitle())
                && Objects.equals(oldItem.getSubTitle(), newItem.getSubTitle())
                && oldItem.getTime() == newItem.getTime()
                && oldItem.isRead() == newItem.isRead()
                && Objects.equals(oldItem.getReminderInfo(), newItem.getReminderInfo())
                && Objects.equals(oldItem.getLabelId(), newItem.getLabelId());
    }
}

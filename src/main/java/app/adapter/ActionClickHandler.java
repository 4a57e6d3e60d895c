/*
 * Dispatches one click to one of four actions chosen by kind, casting target and data to the types
 * that action expects. Kind 0 sends an entity row's adapter position and stored view to its
 * adapter's listener. Kind 1 opens the end-time picker of a working-hours row, and kind 2 starts
 * DisplayImagesActivity for a note's attachments. Any other kind deletes a reminder from its
 * adapter. The casts happen only at click time, so a kind paired with objects of the wrong types
 * fails there with ClassCastException.
 */
package app.adapter;

import android.content.Intent;
import android.view.View;

import com.dalsanix.anywhereworks.activity.DisplayImagesActivity;
import com.dalsanix.anywhereworks.object.InteractionNote;
import com.dalsanix.anywhereworks.object.ReminderJDO;

// Shared click listener; kind selects which action runs on target with data.
public final class ActionClickHandler implements View.OnClickListener {
    public final int kind;

    public ActionClickHandler(int i, Object obj, Object obj2) {
        this.kind = i;
        this.target = obj;
        this.data = obj2;
    }

    public final Object target;
    public final Object data;

    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                EntityAdapter.EntityViewHolder entityViewHolder = (EntityAdapter.EntityViewHolder) this.target;
                View view2 = (View) this.data;
                app.listener.OnItemClickListener entityCallback = entityViewHolder.getAdapter().listener;
                entityCallback.onItemClick(entityViewHolder.getAdapterPosition(), view2);
                return;
            case 1:
                WorkingHoursAdapter.pickEndTime((WorkingHoursAdapter) this.target, (WorkingHoursAdapter.HourRowHolder) this.data);
                return;
            case 2:
                // Its one creator, InteractionNoteAdapter, passes itself (not a NoteActivity).
                InteractionNoteAdapter noteActivity = (InteractionNoteAdapter) this.target;
                InteractionNote interactionNote = (InteractionNote) this.data;
                Intent intent = new Intent(noteActivity.getContext(), DisplayImagesActivity.class);
                // The extra keys attachment_list and is_aw_file must match the keys the receiving
                // activity reads.
                intent.putExtra("attachment_list", interactionNote.getNotesAttachmentJDO());
                intent.putExtra("is_aw_file", true);
                noteActivity.activity.startActivity(intent);
                return;
            default:
                ((ReminderAdapter) this.target).deleteItem((ReminderJDO) this.data);
                return;
        }
    }
}

/*
 * Renders the notes on an interaction as list rows. Each row has a message formatted by
 * EmoticonFormatter, a typed title with a coloured side line, a relative date, and up to three
 * attachment thumbnails with a "+N more" counter. Sender names for forwarded and client notes come
 * from resolveSenderName. It looks up a stored contact and falls back to parsing the note title.
 * Taps on the attachment area go to ActionClickHandler with the note, and taps in the message text
 * go through a MentionClickBridge bound to this adapter.
 */
package app.adapter;

import android.app.Activity;
import android.app.Service;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.anywhereworks.database.VoiceStorage;
import com.dalsanix.anywhereworks.object.Contact;
import com.dalsanix.anywhereworks.object.InteractionNote;
import com.dalsanix.anywhereworks.object.NotesAttachmentJDO;

import com.bumptech.glide.request.RequestOptions;
import app.media.NetworkUtils;
import app.text.EditTextUtils;
import app.util2.EmoticonFormatter;
import app.util2.PreferenceStore;
import app.util2.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public final class InteractionNoteAdapter extends ArrayAdapter{
    Activity activity;
    List<InteractionNote> notes;
    LayoutInflater inflater;
    EmoticonFormatter linkifier;
    TimeUtils dateFormatter;
    RequestOptions imageOptions;
    public static final int ZERO = 0;

    public InteractionNoteAdapter(@NonNull Activity context, ArrayList notes) {
        super(context, R.layout.interaction_note_item, notes);
        this.activity = context;
        this.notes = notes;
        inflater = (LayoutInflater) activity.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        linkifier = new EmoticonFormatter();
        dateFormatter = new TimeUtils(activity);
        PreferenceStore preferenceStore = new PreferenceStore(context);
        preferenceStore.getPreferences().getString("branding_file_access_token","");
        // Thumbnails show the external avatar both while loading and when a load fails.
        imageOptions = new RequestOptions();
        imageOptions.placeholder(R.drawable.avatar_external);
        imageOptions.error(R.drawable.avatar_external);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        InteractionNote interactionNote = notes.get(position);
        // Reuses the recycled row when one is given; inflating with a null parent drops the root
        // element's layout params.
        View view = convertView == null ? inflater.inflate(R.layout.interaction_note_item, null) : convertView;
        LatoTextView messageView = view.findViewById(R.id.messageView);
        LatoTextView titleView = view.findViewById(R.id.note_title);
        LatoTextView dateView = view.findViewById(R.id.note_date);
        View lineView = view.findViewById(R.id.notelineView);
        RelativeLayout imageLayout = view.findViewById(R.id.attachment_layout);
        AppCompatImageView imageView1 = view.findViewById(R.id.imageView1);
        AppCompatImageView imageView2 = view.findViewById(R.id.imageView2);
        AppCompatImageView imageView3 = view.findViewById(R.id.imageView3);
        LatoTextView textViewMore = view.findViewById(R.id.textViewMore);

        // A new handler is set on every bind so a recycled row reports the note at this position
        // rather than the one it showed before.
        imageLayout.setOnClickListener(new ActionClickHandler(2,this,interactionNote));

        CharSequence message = EmoticonFormatter.formatText(activity, interactionNote.getText(), new MentionClickBridge(this));

        messageView.setText(message);

        // Stays empty if formatting the saved date throws, so the row shows no date instead of
        // failing to bind.
        String date = "";
        try {

            date = dateFormatter.formatRelativeTime(interactionNote.getSavedDate());
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        interactionNote.getTitle();

        // Type is matched ignoring case; a null or unrecognised type falls through to the plain
        // "Message" style.
        if(interactionNote.getType()!=null && interactionNote.getType().equalsIgnoreCase("Forward Note"))
        {
            lineView.setBackgroundColor(activity.getResources().getColor(R.color.screen_interactions_NoteColorPurple_657));
            titleView.setText("Forwarded by " + resolveSenderName(interactionNote));
        }
        else if(interactionNote.getType()!=null && interactionNote.getType().equalsIgnoreCase("Client Note"))
        {
            lineView.setBackgroundColor(activity.getResources().getColor(R.color.screen_interactions_NoteColorYellow));
            titleView.setText("Note by " + resolveSenderName(interactionNote));
        }
        else
        {
            lineView.setBackgroundColor(activity.getResources().getColor(R.color.screen_interactions_noteColorClear_No_Border));
            titleView.setText("Message");
        }

        // Rows are recycled, so each slot and the counter are reset first, and the loop then shows
        // only the slots in use.
        if(interactionNote.getNotesAttachmentJDO() != null && interactionNote.getNotesAttachmentJDO().size()> ZERO)
        {
            imageLayout.setVisibility(View.VISIBLE);
            imageView2.setVisibility(View.INVISIBLE);
            imageView3.setVisibility(View.INVISIBLE);
            textViewMore.setVisibility(View.INVISIBLE);
            // Clears any image a previous note left in the first slot before the new load starts.
            imageView1.setImageResource(R.drawable.avatar_external);

            ArrayList<NotesAttachmentJDO> attachments = interactionNote.getNotesAttachmentJDO();


            AppCompatImageView imageView = imageView1;
            // Stops at three slots: five attachments load indexes 0 to 2 into slots one to three
            // and leave the other two for the counter.
            for (int i = 0; i < attachments.size() && i<3; i++) {
                switch (i) {
                    case 0:
                        imageView = imageView1;
                        break;
                    case 1:
                        imageView2.setVisibility(View.VISIBLE);
                        imageView = imageView2;
                        break;
                    case 2:
                        imageView3.setVisibility(View.VISIBLE);
                        imageView = imageView3;
                        break;
                }
                // The options are set as this request manager's defaults before load, so the
                // placeholder and error images apply to the request.
                RequestManager glideRequest = Glide.with(activity);
                glideRequest.applyDefaultRequestOptions(imageOptions);
                // The attachment URL is rewritten by NetworkUtils.buildAuthUrl before Glide
                // fetches it.
                glideRequest.load(NetworkUtils.buildAuthUrl(activity,attachments.get(i).getFileUrl(),2)).into(imageView);
            }

            // Five attachments give "+2 more"; exactly three hide the counter with GONE.
            if(attachments.size() > 3)
            {
                textViewMore.setVisibility(View.VISIBLE);
                textViewMore.setText("+"+(attachments.size()-3)+" more");
            }
            else
            {
                textViewMore.setVisibility(View.GONE);
            }
        }
        else
        {
            imageLayout.setVisibility(View.GONE);
        }

        dateView.setText(date);
        return view;
    }

    /**
     * Prefers the stored contact's first and last name, then a name derived from the note title,
     * then an empty string. The result is trimmed, so a contact with an empty last name loses the
     * trailing space.
     */
    private String resolveSenderName(InteractionNote interactionNote) {
        Contact contact = new VoiceStorage(activity).getContactRecord(interactionNote.getUserContactId());
        String senderName;

        if (contact != null) {
            senderName = contact.getFirstName() + " " + contact.getLastName();
        } else if (interactionNote.getTitle() != null) {
            String title = interactionNote.getTitle();
            // An e-mail title is shown as its local part, with the first dot turned into a space
            if (title.contains("@")) {
                // indexOf finds the first "@", so everything from it onward is dropped; a title
                // that starts with "@" yields an empty name.
                String nameFromEmail = title.substring(ZERO, title.indexOf("@"));
                if (nameFromEmail.contains(".")) {
                    // Only the first dot splits: the text after it, including any further dots,
                    // becomes the second part, as in "first.last.x" giving "first" and "last.x".
                    senderName = EditTextUtils.join(nameFromEmail.substring(ZERO, nameFromEmail.indexOf(".")), " ", nameFromEmail.substring(nameFromEmail.indexOf(".") + 1));
                } else {
                    senderName = nameFromEmail;
                }
            } else {
                senderName = title;
            }
        } else {
            senderName = "";
        }
        return senderName.trim();
    }
}

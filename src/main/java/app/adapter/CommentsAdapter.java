package app.adapter;

import android.app.Activity;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.database.CommentJDO;
import com.dalsanix.anywhereworks.object.Contact;

import java.util.ArrayList;

import app.listener.ChatStore;
import app.util2.ChatUtils;
import app.util2.EmoticonFormatter;
import app.util2.TimeUtils;

/**
 * The comments of a feed post, one row each: the author's avatar and name, the comment text with
 * its mentions and links, and the time. The list is CommentsActivity's own list, which it clears
 * and refills before notifying.
 */
public final class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.CommentViewHolder> {
    private final Activity activity;
    private final ArrayList<CommentJDO> comments;

    public CommentsAdapter(Activity activity, ArrayList<CommentJDO> comments) {
        this.activity = activity;
        this.comments = comments;
    }

    @NonNull
    @Override
    public CommentViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(activity).inflate(R.layout.comment_row, viewGroup, false);
        return new CommentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CommentViewHolder holder, int position) {
        CommentJDO comment = comments.get(position);
        Contact author = comment.getUserJdo();
        if (author != null) {
            holder.nameText.setText(author.getFirstName() + " " + author.getLastName());
            Glide.with(activity).load(author.getPhotoID())
                    .apply(new RequestOptions().circleCrop().placeholder(R.drawable.ic_avatar_placeholder).error(R.drawable.ic_avatar_placeholder))
                    .into(holder.profileImage);
        } else {
            holder.nameText.setText("");
            holder.profileImage.setImageResource(R.drawable.ic_avatar_placeholder);
        }
        // A mention opens the profile, a stream mention the chat, as in the post above the list.
        String content = comment.getContent() == null ? "" : comment.getContent();
        holder.contentText.setText(EmoticonFormatter.formatText(activity, content, new ChatStore() {
            @Override
            public void onLinkClick(String type, String value) {
                ChatUtils.openMention(activity, type, value, "CommentsActivity", null);
            }
        }));
        // formatRelativeTime refuses times of zero or less: a comment without one shows no time.
        holder.timeText.setText(comment.getCreatedAt() > 0 ? TimeUtils.formatRelativeTime(comment.getCreatedAt()) : "");
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    static final class CommentViewHolder extends RecyclerView.ViewHolder {
        final AppCompatImageView profileImage;
        final TextView nameText;
        final TextView contentText;
        final TextView timeText;

        CommentViewHolder(View view) {
            super(view);
            profileImage = view.findViewById(R.id.profile_img);
            nameText = view.findViewById(R.id.name_text);
            contentText = view.findViewById(R.id.content);
            timeText = view.findViewById(R.id.feed_time);
            contentText.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}

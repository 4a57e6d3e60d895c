/*
 * Shows one image row per URL string, loading each into its row with Glide. Each row's delete
 * button is wired through ActionClickListener type 0. That listener reports the row's adapter
 * position and the button view to the AttachmentClickListener given at construction. The adapter
 * keeps the caller's list reference, so whoever changes that list must notify the adapter.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalsanix.anywhereworks.R;

import java.util.ArrayList;

public final class AttachmentAdapter extends RecyclerView.Adapter {
    private Context context;
    private ArrayList<String> urls;
    /**
     * Package-private so ActionClickListener, in the same package, can reach it through the
     * holder.
     */
    AttachmentClickListener listener;

    public AttachmentAdapter(AppCompatActivity activity, ArrayList<String> uris, AttachmentClickListener listener) {
        this.context = activity;
        this.urls = uris;
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.interaction_attachment_item, viewGroup, false);
        return new AttachmentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        AttachmentViewHolder attachmentViewHolder = (AttachmentViewHolder) viewHolder;

        String url = urls.get(i);
        if (url == null) {
            url = urls.get(i);
        }
        for(int k = 1; k <urls.size() ; k++){

        }
        // Glide replaces any earlier request on the same ImageView, so a recycled row does not end
        // up with the previous URL's image.
        Glide.with(context)
                .load(url)
                .into(attachmentViewHolder.imageView);
    }

    @Override
    public int getItemCount() {
        return urls.size();
    }

    public interface AttachmentClickListener {
        void onDeleteClick(int position, AppCompatImageView imageView);
    }

    final class AttachmentViewHolder extends RecyclerView.ViewHolder {
        AppCompatImageView imageView;
        AppCompatImageView deleteButton;


        AttachmentViewHolder(View view) {
            super(view);
            this.imageView = view.findViewById(R.id.interactionAttachmentImageView);
            this.deleteButton = view.findViewById(R.id.interactionAttachmentDeleteButton);
            // Set once per holder rather than per bind, because ActionClickListener resolves the
            // position when tapped; type 0 selects its attachment-delete branch.
            this.deleteButton.setOnClickListener(new ActionClickListener(this,0));


        }

        /**
         * Gives the click listener a path from the holder to the enclosing adapter's listener
         * field.
         */
        AttachmentAdapter getAdapter() {
            return AttachmentAdapter.this;
        }

    }
}

/*
 * Inflates the archive-or-trash screen and finds every listed view once, in the constructor, so
 * callers read final fields instead of searching the tree again. The constructor is private, so
 * inflate is the only way in. Callers then attach getRoot() to the host themselves. The fields
 * keep the views found at inflation and are never reassigned.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalsanix.anywhereworks.R;

/**
 * Hand-written view binding of layout activity_archive_or_trash: each view that the code uses is found
 * by id.
 */
public final class ActivityArchiveOrTrashBinding {

    /**
     * Top view of the inflated layout; it has no parent until the caller attaches it.
     */
    private final View rootView;

    public final View backButton;
    public final TextView titleText;
    public final View headerActionView;
    public final TextView selectedCountText;
    public final View archivePrimaryButton;
    public final View archiveSecondaryButton;
    public final View trashActionButton;
    public final TextView welcomeText;
    public final View trashInfoView;
    public final TextView updateInfoText;
    /**
     * findViewById infers SwipeRefreshLayout from the field type, so a view of another class under
     * this id throws ClassCastException here, during construction.
     */
    public final SwipeRefreshLayout swipeRefreshLayout;
    public final RecyclerView interactionRecycler;
    public final View paginationLoader;
    public final View emptyStateLayout;
    public final TextView emptyStateText;

    /**
     * Each lookup searches the whole subtree under rootView, including rootView itself. An id
     * absent from the layout leaves its field null instead of failing.
     */
    private ActivityArchiveOrTrashBinding(View rootView) {
        this.rootView = rootView;
        this.backButton = rootView.findViewById(R.id.back_button);
        this.titleText = rootView.findViewById(R.id.title_text);
        this.headerActionView = rootView.findViewById(R.id.header_action_view);
        this.selectedCountText = rootView.findViewById(R.id.selected_count_text);
        this.archivePrimaryButton = rootView.findViewById(R.id.archive_primary_button);
        this.archiveSecondaryButton = rootView.findViewById(R.id.archive_secondary_button);
        this.trashActionButton = rootView.findViewById(R.id.trash_action_button);
        this.welcomeText = rootView.findViewById(R.id.welcome_text);
        this.trashInfoView = rootView.findViewById(R.id.trash_info_view);
        this.updateInfoText = rootView.findViewById(R.id.update_info_text);
        this.swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        this.interactionRecycler = rootView.findViewById(R.id.interaction_recycler);
        this.paginationLoader = rootView.findViewById(R.id.pagination_loader);
        this.emptyStateLayout = rootView.findViewById(R.id.empty_state_layout);
        this.emptyStateText = rootView.findViewById(R.id.empty_state_text);
    }

    public View getRoot() {
        return rootView;
    }

    public static ActivityArchiveOrTrashBinding inflate(LayoutInflater inflater) {
        // With a null parent and attachToRoot false, the tree comes back detached. The root
        // element's layout_ attributes are not turned into LayoutParams here.
        return new ActivityArchiveOrTrashBinding(inflater.inflate(R.layout.activity_archive_or_trash, null, false));
    }
}

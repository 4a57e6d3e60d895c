/*
 * Pages through a mixed list of attachments in a ViewPager, with one zoomable PhotoView per page.
 * instantiateItem inflates a page and picks the image URL by the attachment's runtime type. It
 * then has Glide load that URL into the page and adds the page to the container. destroyItem
 * removes that same view, and isViewFromObject matches by identity, because the page view itself
 * is the pager's key object. The quality flag only affects notes attachments.
 */
package app.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.database.FeedsAttachmentJDO;
import com.dalsanix.anywhereworks.object.NotesAttachmentJDO;
import com.github.chrisbanes.photoview.PhotoView;

import app.media.NetworkUtils;
import app.util2.PreferenceStore;

import java.util.ArrayList;

public final class AttachmentPagerAdapter extends PagerAdapter {

    /**
     * Holds items of two kinds: any entry that is not a FeedsAttachmentJDO is cast to
     * NotesAttachmentJDO in instantiateItem. The constructor stores the caller's list reference
     * directly.
     */
    ArrayList<Object> attachments;
    Context context;
    /**
     * Chooses the third argument to NetworkUtils.buildAuthUrl for notes attachments: true passes 1
     * and false passes 2. Feed attachments always pass 2.
     */
    boolean highQuality;
    /**
     * Placeholder and error drawable for notes images; feed images are loaded without these
     * options.
     */
    com.bumptech.glide.request.RequestOptions options;

    public AttachmentPagerAdapter(Context context1,
                                  ArrayList<Object> arrayList,
                                  boolean highQuality1) {

        this.context = context1;
        this.attachments = arrayList;

        com.bumptech.glide.request.RequestOptions glideRequestOptions = new com.bumptech.glide.request.RequestOptions();
        // A freshly built RequestOptions is changed in place by these calls, so their return
        // values need not be kept.
        glideRequestOptions.placeholder(R.drawable.item_thumb_bg);
        glideRequestOptions.error(R.drawable.item_thumb_bg);
        this.options = glideRequestOptions;

        this.highQuality = highQuality1;

        SharedPreferences sharedPreferences =
                new PreferenceStore(this.context).getPreferences();

        sharedPreferences.getString("branding_file_access_token", "");
    }

    @Override
    public final void destroyItem(@NonNull ViewGroup viewGroup, int i, @NonNull Object obj) {
        viewGroup.removeView((View) obj);
    }

    @Override
    public final int getCount() {
        return this.attachments.size();
    }

    @Override
    public final int getItemPosition(@NonNull Object obj) {
        return super.getItemPosition(obj);
    }

    /**
     * Inflates with attachToRoot false and adds the view manually below. The pager therefore gets
     * back the exact view it later passes to destroyItem and isViewFromObject.
     */
    @Override
    @NonNull
    public final Object instantiateItem(@NonNull ViewGroup viewGroup, int position) {
        String url;

        View v = LayoutInflater.from(this.context)
                .inflate(R.layout.image_preview, viewGroup, false);

        PhotoView photoView = v.findViewById(R.id.pv_image);

        // For example, a FeedsAttachmentJDO at position 0 gets its URL from getLink with mode 2,
        // whatever highQuality is.
        if (this.attachments.get(position) instanceof FeedsAttachmentJDO) {

            FeedsAttachmentJDO f = (FeedsAttachmentJDO) this.attachments.get(position);

            url = NetworkUtils.buildAuthUrl(context, f.getLink(), 2);

            com.bumptech.glide.Glide.with(this.context)
                    .load(url)
                    .into(photoView);

        } else {

            NotesAttachmentJDO n = (NotesAttachmentJDO) this.attachments.get(position);

            com.bumptech.glide.RequestManager requestManager = com.bumptech.glide.Glide.with(this.context);
            requestManager
                    .load(NetworkUtils.buildAuthUrl(
                            context,
                            n.getFileUrl(),
                            highQuality ? 1 : 2))
                    .apply(this.options)
                    .into(photoView);
        }

        // Needed because the inflation above did not attach the page; without it the page would
        // never appear.
        viewGroup.addView(v);
        return v;
    }

    @Override
    public final boolean isViewFromObject(@NonNull View view, @NonNull Object obj) {
        // Identity comparison works because the key object is the page view itself.
        return view == obj;
    }
}

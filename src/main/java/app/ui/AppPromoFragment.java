/*
 * Fills one promotional page with an image, a title and a description taken from the arguments
 * Bundle, laid out according to a package name. The package name comes in through the one-argument
 * constructor, is written to the saved state in onSaveInstanceState, and is read back in onCreate
 * when the fragment is recreated through the empty constructor. onCreateView inflates the layout
 * and looks up the five views. It then switches on that package name to decide which image goes
 * into which view, and whether the title or the description is parsed as HTML.
 */
package app.ui;

import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import com.dalsanix.anywhereworks.R;

public final class AppPromoFragment extends Fragment {
    /**
     * Selects the layout branch in onCreateView. It is null after a recreation until onCreate
     * restores it from the "package_name" key.
     */
    private String packageName;

    AppCompatImageView promoImageView;

    TextView titleView;

    TextView descriptionView;

    AppCompatImageView iconView;

    AppCompatImageView switchImageView;

    /**
     * Used when the caller already knows the package name. The framework recreates fragments
     * through the empty constructor, which is why the value is also saved into the instance state.
     */
    public AppPromoFragment(String str) {
        this.packageName = str;
    }

    public AppPromoFragment() {
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the field only while it is still null, so a value given to the constructor wins
        // over the saved one. On a first creation the Bundle is null and nothing is read.
        if (savedInstanceState != null && this.packageName == null) {
            this.packageName = savedInstanceState.getString("package_name");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written under the same "package_name" key that onCreate reads, so the value survives a
        // recreation through the empty constructor.
        outState.putString("package_name", this.packageName);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_promo, container, false);
        this.iconView = view.findViewById(R.id.ipicon);
        this.promoImageView = view.findViewById(R.id.promoimage);
        this.titleView = view.findViewById(R.id.promotitle);
        this.descriptionView = view.findViewById(R.id.promodescription);
        this.switchImageView = view.findViewById(R.id.ivSwitchToWellreceived);
        Bundle bundle = getArguments();
        // Populates the views only when the arguments hold "content_image", or all three of
        // "image", "title" and "description"; otherwise the layout is returned as inflated. A
        // missing int key reads as 0 and a missing string key reads as null.
        if (bundle != null && (bundle.containsKey("content_image") || (bundle.containsKey("image") && bundle.containsKey("title") && bundle.containsKey("description")))) {
            int contentImage = bundle.getInt("content_image");
            int image = bundle.getInt("image");
            String title = bundle.getString("title");
            String description = bundle.getString("description");
            // Layout differs per branded app build
            switch (this.packageName) {
                case "com.signmore.mobile":
                    this.promoImageView.setImageResource(image);
                    this.titleView.setText(title);
                    this.descriptionView.setText(Html.fromHtml(description));
                    return view;
                case "com.answerforce.mobile":
                    this.promoImageView.setImageResource(contentImage);
                    this.titleView.setText(Html.fromHtml(title));
                    this.descriptionView.setText(description);
                    return view;
                case "com.wellreceived":
                case "com.nordevio.wrmobile":
                    // These two package names share one case: the content image goes into the icon
                    // view rather than the promo image, and only the description is parsed as
                    // HTML.
                    this.iconView.setImageResource(contentImage);
                    this.titleView.setText(title);
                    this.descriptionView.setText(Html.fromHtml(description));
                    return view;
                case "com.nordevio.acmobile":
                case "com.answerconnect.mobile":
                    this.iconView.setImageResource(image);
                    this.promoImageView.setImageResource(contentImage);
                    // When both texts are non-empty, the title is shown with a coloured trailing
                    // period next to the plain description. When either is empty, both texts are
                    // hidden and the switch image is shown instead.
                    if (!title.equals("") && !description.equals("")) {
                        SpannableStringBuilder builder = new SpannableStringBuilder();
                        builder.append(title);
                        builder.append(".");
                        // Colours only the appended period: for title "Hello" the text is "Hello."
                        // (length 6), so the span covers 5 to 6.
                        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.answerConnectGreen2)), builder.length() - 1, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        this.titleView.setText(builder);
                        this.descriptionView.setText(description);
                        return view;
                    }
                    // Hidden with GONE, so the texts take no space in the layout.
                    this.titleView.setVisibility(View.GONE);
                    this.descriptionView.setVisibility(View.GONE);
                    this.switchImageView.setVisibility(View.VISIBLE);
                    return view;
                // Builds the same coloured-period title as above, in a different colour and
                // without the empty check, so an empty title shows only the period.
                case "com.dalsanix.aw":
                    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                    spannableStringBuilder.append(title);
                    spannableStringBuilder.append(".");
                    spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.hellosells_blue)), spannableStringBuilder.length() - 1, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    this.iconView.setImageResource(image);
                    this.titleView.setText(spannableStringBuilder);
                    this.descriptionView.setText(description);
                    return view;
                case "com.lex.mobile":
                    this.promoImageView.setImageResource(contentImage);
                    this.titleView.setText(Html.fromHtml(title));
                    this.descriptionView.setText(description);
                    return view;
                case "com.hellosells.mobile":
                    this.iconView.setImageResource(image);
                    this.titleView.setText(Html.fromHtml(title));
                    this.descriptionView.setText(description);
                    return view;
                case "com.serviceforge.mobile":
                    this.promoImageView.setImageResource(contentImage);
                    this.titleView.setText(Html.fromHtml(title));
                    this.descriptionView.setText(description);
                    return view;
                // Any other package name leaves every view as inflated.
                default:
                    return view;
            }
        }
        return view;
    }
}

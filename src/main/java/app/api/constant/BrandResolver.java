package app.api.constant;

import android.content.Context;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.global.AWApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's brands (US, Canada, UK; ids and names in the string resources default_brand_id_us /
 * _ca / default_brand_id and brand_default / brand_ca / brand_gb, as ForgotPasswordPresenter
 * pairs them). Filled from the application context, so it must first be used after
 * AWApplication.onCreate.
 */
public final class BrandResolver {

    /** Brand id to brand name; an unknown id gives null. */
    public static final Map<String, String> BRAND_NAMES = new HashMap<>();

    /**
     * Brand id to the link where a customer registers (ChatClickListener's fallback when the remote
     * config stored no "register_link"). No brand carries a built-in link in this version, so the
     * fallback finds none and the remote config's link is the only one.
     */
    public static final Map<String, String> registerLinks = new HashMap<>();

    static {
        Context context = AWApplication.appContext;
        if (context != null) {
            BRAND_NAMES.put(context.getString(R.string.default_brand_id_us), context.getString(R.string.brand_default));
            BRAND_NAMES.put(context.getString(R.string.default_brand_id_ca), context.getString(R.string.brand_ca));
            BRAND_NAMES.put(context.getString(R.string.default_brand_id), context.getString(R.string.brand_gb));
        }
    }

    private BrandResolver() {
    }

    /** The brand's name for display and analytics; an unknown or empty id is given back as it is. */
    public static String resolve(String brandId) {
        String name = brandId == null ? null : BRAND_NAMES.get(brandId);
        return name != null ? name : brandId;
    }

    /** The tracking project of a brand: events are filed under the brand's own id. */
    public static String getProjectId(String brandId) {
        return brandId == null ? "" : brandId;
    }
}

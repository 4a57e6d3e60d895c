/*
 * Checks on a background thread whether a user is an admin for a company, then delivers the answer
 * on the main thread. doInBackground asks RoleStore; onPostExecute falls back to a stored
 * preference flag when that answer is false, and then passes the result to the callback if one was
 * given.
 */
package app.util2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.dalsanix.anywhereworks.database.RoleStore;

public final class AdminChecker {
    public static void checkIsAdmin(final Context context, final String userId, final String companyId,
                             final AdminCallback callback) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected final Boolean doInBackground(final Void... pVoids) {
                RoleStore roleStore = new RoleStore(context);
                return roleStore.isAdmin(userId, companyId);
            }

            @Override
            protected final void onPostExecute(final Boolean pResult) {
                super.onPostExecute(pResult);
                Boolean isAdmin = pResult;
                if (!isAdmin) {
                    //Fallback check
                    SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                    // The preference can only turn a negative into a positive; a true answer from
                    // RoleStore is never replaced.
                    isAdmin = prefs.getBoolean("is_branding_admin", false);
                }

                if (callback != null) {
                    callback.onAdminResult(isAdmin);
                }
            }
        }.execute();
    }

    public interface AdminCallback {
        void onAdminResult(boolean isAdmin);
    }
}

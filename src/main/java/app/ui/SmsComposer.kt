/*
 * Builds a plain-text summary of the fragment's current interaction and hands it to a messaging
 * app as an SMS body. constructAndSendSMS must be called from a coroutine, because it may suspend
 * for the contact lookup. It reads the account, phone, conclusion and info values from
 * MessageDetailFragment. It then tries a typed SMS intent first and falls back to an sms: URI
 * intent.
 */
package app.ui

import kotlinx.coroutines.Dispatchers
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.database.ContactMethodDao
import kotlinx.coroutines.withContext

class SmsComposer(private val fragment: MessageDetailFragment) {


    suspend fun constructAndSendSMS() {

        val builder = StringBuilder()
        builder.append(StringBuilder().append("Message From ").append(fragment.fragmentContext.getString(R.string.app_name)).append(" \n\n").toString());
        builder.append("Account Number\n");
        builder.append(fragment.getInteraction().accountNumber);
        builder.append("\n\n");

        // TextUtils.isEmpty treats null and "" alike, so both go through the contact lookup.
        if (!TextUtils.isEmpty(fragment.getInteraction().customerPhoneNumber)) {
            builder.append("Phone Number\n");
            builder.append(fragment.getInteraction().customerPhoneNumber);
            builder.append("\n\n");
        } else {
            // The contact lookup runs inside withContext(Dispatchers.IO), and building continues once it
            // returns.
            val results = withContext(Dispatchers.IO) {
                // additional work is not block the activity
                ContactMethodDao(fragment.fragmentContext).getContactMethods(fragment.getInteraction().customerId)
            }
            // Each contact method typed "phone", in any letter case, is appended under its own
            // heading, so several numbers may appear, or none if no such method exists.
            for (method in results) {
                if (method.type.equals("phone", ignoreCase = true)) {
                    builder.append("Phone Number\n");
                    builder.append(method.value.toString().trim());
                    builder.append("\n");
                }
            }
            builder.append("\n");

        }
        // A concluded call lists only the conclusion status; otherwise every interaction info is
        // written as a title line followed by its value.
        if (fragment.getInteraction().isCallConcluded) {
            builder.append(fragment.getString(R.string.concluded_by_another_user)).append("\n");
            builder.append(fragment.getInteraction().callConclusionStatus).append("\n\n");
        } else {
            for (info in fragment.getInteractionInfos()) {
                builder.append(info.title).append("\n");
                builder.append(info.value).append("\n\n");
            }
        }
        builder.append("\nEnd Of Conversation");
        val smsIntent = Intent(Intent.ACTION_VIEW);
        smsIntent.setType("vnd.android-dir/mms-sms");
        smsIntent.putExtra("sms_body", builder.toString());
        // The result is null when the fragment has no activity or when no installed app handles
        // the typed intent.
        val resolvedActivity: ComponentName? =
            fragment.activity?.packageManager?.let { smsIntent.resolveActivity(it) }
        if (resolvedActivity != null) {

            fragment.startActivity(smsIntent);
        } else {
            // Fragment.startActivity throws when the fragment is not attached, so the fallback is
            // dropped in that case.
            if (!fragment.isAdded){
                return;
            }
            // setData clears the type set earlier, so this attempt matches on the sms: scheme
            // instead.
            smsIntent.setData(Uri.parse("sms:"));
            smsIntent.putExtra("sms_body", builder.toString());
            fragment.startActivity(smsIntent);
        }
    }
}

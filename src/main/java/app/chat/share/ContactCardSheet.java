/*
 * Bottom sheet that shows one staff or guest contact: name, presence icon, photo and a location
 * line with the contact's local time, plus three tappable options. Callers set the listener and
 * call showFor, which stores the contact before showing; onCreateView fills the views only when
 * the contact is already set. A tap becomes an action code, which goes with the contact to
 * ChatActivity.handleChatAction through the activity held by the listener, and then the sheet
 * closes.
 */
package app.chat.share;

import app.listeners.ChatAttachmentListener;
import app.util.MiscUtils;
import app.util2.TimeUtils;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.activity.ChatActivity;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactCardSheet extends BottomSheetDialogFragment implements View.OnClickListener {

    public interface ContactCardListener {
    }

    LinearLayout optionOneLayout;

    LinearLayout optionThreeLayout;

    LatoTextView nameView;

    LatoTextView locationView;

    LatoTextView chatButton;

    LatoTextView chatLabelView;

    ImageView photoView;

    ImageView statusIcon;

    /**
     * Set by showFor; if the sheet is shown another way it stays null and the views keep their
     * layout defaults.
     */
    EntityJDO contact;

    /**
     * Typed as ContactCardListener, but setListener only assigns a ChatAttachmentListener, and
     * onClick relies on this when it casts it back.
     */
    ContactCardListener listener;

    /**
     * The contact is stored for any type, but the sheet is shown only for STAFF or GUEST; for
     * other types nothing appears and no error is raised.
     */
    public final void showFor(EntityJDO contactJDO, FragmentManager fm) {
        this.contact = contactJDO;
        if (contactJDO.getUserType() == EntityJDO.ContactType.STAFF || contactJDO.getUserType() == EntityJDO.ContactType.GUEST) {
            show(fm, "ContactCard-TAG");
        }
    }

    public final void setListener(ChatAttachmentListener listener2) {
        this.listener = listener2;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // The style must be set before super.onCreateDialog builds the dialog.
        setStyle(STYLE_NO_FRAME, R.style.AppBottomSheetDialogTheme);
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.contact_card_layout, container, false);
        this.optionOneLayout = v.findViewById(R.id.optionOneLayout);
        this.optionThreeLayout = v.findViewById(R.id.optionThreeLayout);
        this.nameView = v.findViewById(R.id.contactNameTextView);
        this.locationView = v.findViewById(R.id.contactLocationTextView);
        this.chatButton = v.findViewById(R.id.chatButton);
        this.chatLabelView = v.findViewById(R.id.chatLabelView);
        this.photoView = v.findViewById(R.id.contactImage);
        this.statusIcon = v.findViewById(R.id.statusIndicatorView);
        this.chatButton.setOnClickListener(this);
        this.optionOneLayout.setOnClickListener(this);
        this.optionThreeLayout.setOnClickListener(this);
        if (this.contact != null) {
            this.nameView.setText(this.contact.getName());
            this.chatLabelView.setText("Chat with " + this.contact.getName());
            // The contact must carry a presence object for this call; a null status skips the
            // switch and leaves the icon at its layout visibility.
            String presenceStatus = this.contact.getPresenceJDO().getUserStatus();
            if (presenceStatus != null) {
                this.statusIcon.setVisibility(View.VISIBLE);
                // The status is lowercased before matching, so 'Online' and 'ONLINE' both pick the
                // online icon. 'away' uses the busy drawable, while 'meeting' and 'busy' share the
                // red offline drawable. Guests get the guest variants, and any other status hides
                // the icon.
                switch (presenceStatus.toLowerCase()) {
                    case "online":
                        this.statusIcon.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(getContext(), this.contact.getUserType() == EntityJDO.ContactType.GUEST ? R.drawable.status_guest_online_24px : R.drawable.status_online_24px));
                        break;
                    case "away":
                        this.statusIcon.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(getContext(), this.contact.getUserType() == EntityJDO.ContactType.GUEST ? R.drawable.status_guest_busy : R.drawable.status_busy));
                        break;
                    case "meeting":
                    case "busy":
                        this.statusIcon.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(getContext(), this.contact.getUserType() == EntityJDO.ContactType.GUEST ? R.drawable.status_guest_offline_red_24px : R.drawable.status_offline_red_24px));
                        break;
                    default:
                        this.statusIcon.setVisibility(View.GONE);
                        break;
                }
            }
            com.bumptech.glide.request.RequestOptions requestOptions = new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.male_profile_pic_512).error(R.drawable.male_profile_pic_512);
            Glide.with(getActivity()).load(this.contact.getPhotoID()).apply(requestOptions).into(this.photoView);
            if (!TextUtils.isEmpty(this.contact.getGeoData())) {
                try {
                    // Expects geo data with timeZone.timeZoneId, location.city and
                    // location.country; a missing key throws JSONException, which is printed and
                    // leaves the location text as the layout had it.
                    JSONObject geoJSO = new JSONObject(this.contact.getGeoData());
                    String timeZoneID = geoJSO.getJSONObject("timeZone").getString("timeZoneId");
                    Calendar c2 = Calendar.getInstance();
                    TimeUtils timeUtils = new TimeUtils(getActivity());
                    // The clock comes from TimeUtils.getServerTime, not the device clock, and is
                    // then shown in the contact's zone.
                    c2.setTimeInMillis(timeUtils.getServerTime());
                    // The pattern opens the parenthesis and the appended text closes it, so at
                    // 3:05 PM local the line ends with '(3:05 PM Local Time)'; an unrecognised
                    // zone id makes TimeZone.getTimeZone fall back to GMT.
                    SimpleDateFormat formatter = new SimpleDateFormat("(h:mm aa");
                    formatter.setTimeZone(TimeZone.getTimeZone(timeZoneID));
                    JSONObject location = geoJSO.getJSONObject("location");
                    String city = location.getString("city");
                    String country = location.getString("country");
                    this.locationView.setText(MiscUtils.toTitleCaseWords(city) + ", " + country);
                    this.locationView.append(" " + formatter.format(c2.getTime()) + " Local Time)");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Hidden with INVISIBLE, so the row keeps its space in the layout.
                this.locationView.setVisibility(View.INVISIBLE);
            }
        }
        return v;
    }

    @Override
    public void onClick(View v) {
        // Codes: chatButton gives 4, optionOneLayout 1 and optionThreeLayout 3; any other id stays
        // 0 and reports nothing.
        int action = 0;
        int id = v.getId();
        if (id != R.id.chatButton) {
            switch (id) {
                case R.id.optionOneLayout:
                    action = 1;
                    break;
                case R.id.optionThreeLayout:
                    action = 3;
                    break;
            }
        } else {
            action = 4;
        }
        // A click is forwarded only with a nonzero code and a set listener, and that listener must
        // be a ChatAttachmentListener for the cast to succeed.
        if (!(action == 0 || this.listener == null)) {
            ChatAttachmentListener listener2 = (ChatAttachmentListener) this.listener;
            ChatActivity.handleChatAction(listener2.activity, action, this.contact);
        }
        // The sheet closes on every click, whether or not an action was forwarded.
        dismiss();
    }
}

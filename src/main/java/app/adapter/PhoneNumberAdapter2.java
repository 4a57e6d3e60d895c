/*
 * Lists phone number strings, showing each one as formatted by BusinessLineManager and reporting
 * taps to PhoneNumberListener as positions. Each row's text view is wired to RowClickListener type
 * 0, which reads the holder's adapter position at click time and calls onNumberClick.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.voiceclientsdk.BusinessLineManager;
import com.google.i18n.phonenumbers.NumberParseException;

import java.util.List;

public final class PhoneNumberAdapter2 extends RecyclerView.Adapter {
    private Context context;
    private List<String> phoneNumbers;
    PhoneNumberListener listener;

    public PhoneNumberAdapter2(Context context, List<String> phoneNumbers, PhoneNumberListener listener) {
        this.context = context;
        this.phoneNumbers = phoneNumbers;
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_phonenumber_item, parent, false);
        return new PhoneNumberViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        PhoneNumberViewHolder holder = (PhoneNumberViewHolder)viewHolder;
        // If the number cannot be parsed for formatting, the raw string is shown instead, so a
        // malformed entry still appears in the list.
        try {
            holder.numberView.setText(BusinessLineManager.getInstance().formatNumber(phoneNumbers.get(position)));
        } catch (NumberParseException e) {
            e.printStackTrace();
            holder.numberView.setText(phoneNumbers.get(position));
        }

    }

    @Override
    public int getItemCount() {
        return phoneNumbers.size();
    }

    public interface PhoneNumberListener{
        void onNumberClick(int position);
    }

    final class PhoneNumberViewHolder extends RecyclerView.ViewHolder {

        LatoTextView numberView;

        PhoneNumberViewHolder(View view) {
            super(view);
            numberView =view.findViewById(R.id.dailogPhoneItem);
            // Set once per holder rather than per bind, because the listener resolves the position
            // when tapped; type 0 selects the phone-number branch.
            numberView.setOnClickListener(new RowClickListener(this,0));
        }

        /**
         * Gives RowClickListener a path from the holder to the enclosing adapter's listener.
         */
        PhoneNumberAdapter2 getAdapter() {
            return PhoneNumberAdapter2.this;
        }
    }
}

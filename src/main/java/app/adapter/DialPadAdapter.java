/*
 * Supplies dial-pad keys to an AdapterView from a list of DialPadNumberJDO, with one key layout
 * per cell. getView reuses the view it is given when there is one. It then shows either a star
 * icon or the digit text, and sizes the letter line by whether that line is "+".
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.appcompat.widget.AppCompatImageView;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.anywhereworks.object.DialPadNumberJDO;

import java.util.ArrayList;
import java.util.List;

public final class DialPadAdapter extends BaseAdapter {
    /**
     * These view fields hold the views of the cell bound most recently, and each getView call
     * overwrites them. They are not kept per cell.
     */
    LatoTextView alphabetText;
    Context context;
    LatoTextView numberText;
    List<DialPadNumberJDO> numbers;
    AppCompatImageView starIcon;

    public DialPadAdapter(Context context, ArrayList arrayList) {
        this.context = context;
        this.numbers = arrayList;
    }

    public final int getCount() {
        return this.numbers.size();
    }

    public final Object getItem(int position) {
        return this.numbers.get(position);
    }

    public final long getItemId(int position) {
        // Every item reports the same id, 0.
        return 0;
    }

    public final View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            // Inflated with no parent, so layout params on the layout's root element are not
            // applied.
            view = ((LayoutInflater) this.context.getSystemService("layout_inflater")).inflate(R.layout.dial_pad_key, (ViewGroup) null);
        }
        this.numberText = view.findViewById(R.id.numberText);
        this.alphabetText = view.findViewById(R.id.alphabetText);
        this.starIcon = view.findViewById(R.id.starIcon);
        // The "*" key shows the star drawable instead of text. Every other key resets both views,
        // so a recycled cell does not keep the star.
        if (this.numbers.get(position).getNumber().equals("*")) {
            this.starIcon.setVisibility(View.VISIBLE);
            this.numberText.setVisibility(View.GONE);
            this.starIcon.setImageResource(R.drawable.ic_dialpad_star);
        } else {
            this.starIcon.setVisibility(View.GONE);
            this.numberText.setVisibility(View.VISIBLE);
        }
        // A "+" letter line is drawn at 17 instead of 10.
        if (this.numbers.get(position).getAlphabet().equals("+")) {
            this.alphabetText.setTextSize(17.0f);
        } else {
            this.alphabetText.setTextSize(10.0f);
        }
        this.numberText.setText(this.numbers.get(position).getNumber());
        this.alphabetText.setText(this.numbers.get(position).getAlphabet());
        return view;
    }
}

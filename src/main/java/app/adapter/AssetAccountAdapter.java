/*
 * Renders rows for a list of asset accounts and highlights the row whose account number equals the
 * remembered selection. The selection starts as the literal "All Accounts". If the list holds
 * exactly one account, that account's number becomes the selection instead. The setter changes it,
 * with null or blank input falling back to "All Accounts". Each getView call reuses or inflates a
 * row, then sets the title colour, selected state, number line and title text from the account at
 * that position.
 */
package app.adapter;

import android.app.Service;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.anywhereworks.object.AssetAccount;

import java.util.ArrayList;

public final class AssetAccountAdapter extends ArrayAdapter<AssetAccount> {

    private Context context;
    private ArrayList<AssetAccount> accounts = new ArrayList<>();
    LayoutInflater inflater;
    /**
     * Compared by exact equals against each account number in getView, so "All Accounts"
     * highlights an entry whose account number is that same text.
     */
    String selectedAccountNo = "All Accounts";

    public AssetAccountAdapter(@NonNull Context context, ArrayList<AssetAccount> accounts) {
        super(context, R.layout.interaction_asset_account_item, accounts);
        this.context = context;
        this.accounts = accounts;

        // With a single account, that account starts highlighted rather than the all-accounts
        // value.
        if (this.accounts.size() == 1) {
            selectedAccountNo = this.accounts.get(0).getAccountNo();
        }

        inflater = (LayoutInflater) this.context.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
    }

    public void setSelectedAccountNo(String selectedAccountNo) {
        if (selectedAccountNo == null || selectedAccountNo.trim().isEmpty()) {
            this.selectedAccountNo = "All Accounts";
        } else {
            this.selectedAccountNo = selectedAccountNo;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        AssetAccount assetAccount = accounts.get(position);

        View view = convertView;
        if (convertView == null) {

            // Inflating with a null parent means layout params declared on the row's root element
            // are not applied.
            view = inflater.inflate(R.layout.interaction_asset_account_item, null);
        }

        TextView titleView = view.findViewById(R.id.textView_accountTitle);
        LatoTextView accountNoView = view.findViewById(R.id.textView_accountNo);
        RelativeLayout accountCon = view.findViewById(R.id.layout_accountCon);

        // Sets both the title colour and the container's selected state; the inactive-asset branch
        // further down reads that selected state back to choose its own colour.
        if (assetAccount.getAccountNo().equals(selectedAccountNo)) {
            titleView.setTextColor(ContextCompat.getColor(context, R.color.interactions_primary));
            accountCon.setSelected(true);
        } else {
            titleView.setTextColor(ContextCompat.getColor(context, R.color.color_grey_150));
            accountCon.setSelected(false);
        }

        // The all-accounts entry has no number to show, so the number line is removed from the
        // layout with GONE rather than left blank.
        if (assetAccount.getAccountNo().trim().equals("All Accounts")) {
            accountNoView.setVisibility(View.GONE);
        } else {
            accountNoView.setVisibility(View.VISIBLE);
            if (assetAccount.getType() != null && assetAccount.getType().equalsIgnoreCase("ivr")) {
                String number;
                if (assetAccount.getAccountNo().length() > 10) {
                    number = assetAccount.getAccountNo().substring(assetAccount.getAccountNo().length() % 10);
                } else {
                    // An ivr number of ten characters or fewer is shown unchanged.
                    number = assetAccount.getAccountNo();
                }
                accountNoView.setText(number);
            } else {
                accountNoView.setText(assetAccount.getAccountNo());
            }
        }

        // An active asset shows its title, or "No Account name" when the title is null or empty.
        // An inactive asset shows "All Accounts" for that entry. Any other inactive asset shows
        // "No Account name", with the colour recomputed from the selected state: grey 800 instead
        // of grey 150 when unselected.
        if (assetAccount.isAssetActive()) {
            if (assetAccount.getTitle() != null && !assetAccount.getTitle().equalsIgnoreCase("")) {
                titleView.setText(assetAccount.getTitle());
            } else {
                titleView.setText("No Account name");
            }
        } else {
            if ("All Accounts".equals(assetAccount.getTitle())) {
                titleView.setText("All Accounts");
            } else {
                if (accountCon.isSelected()) {
                    titleView.setTextColor(ContextCompat.getColor(context, R.color.interactions_primary));
                } else {
                    titleView.setTextColor(ContextCompat.getColor(context, R.color.color_grey_800));
                }
                titleView.setText("No Account name");
            }
        }

        return view;
    }
}

/*
 * Shows the Calls tab: a toolbar titled "Calls", an add button that opens ContactsActivity, and a
 * BusinessCallFragment hosted as a child in the calls container. Permission results that reach
 * this fragment are passed on to that child, where the request code 2001 dial retry is handled.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.activity.ContactsActivity;
import com.dalsanix.anywhereworks.customviews.LatoTextView;

public class CallsTabFragment extends Fragment {

    private FrameLayout container;

    private AppCompatImageView addButton;
    private LatoTextView titleView;
    private BusinessCallFragment callsFragment;

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.calls_tab_fragment, container, false);
        this.container = view.findViewById(R.id.calls_container);
        titleView = view.findViewById(R.id.toolbar_title);
        addButton  = view.findViewById(R.id.btn_add);
        titleView.setText("Calls");
        // Reuses a child that is already in the container, as after a restore, so a second
        // BusinessCallFragment is not stacked on top.
        Fragment existing = getChildFragmentManager().findFragmentById(this.container.getId());
        if (existing instanceof BusinessCallFragment) {
            callsFragment = (BusinessCallFragment) existing;
        } else {
            callsFragment = new BusinessCallFragment();
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.add(this.container.getId(), callsFragment);
            // commitAllowingStateLoss lets the add go through even after state has been saved, at
            // the cost of losing it if the activity is then recreated.
            fragmentTransaction.commitAllowingStateLoss();
        }
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the extra "contact" with the value "contact" to ContactsActivity.
                startActivity(new Intent(getActivity(), ContactsActivity.class).putExtra("contact","contact"));
            }
        });
        return view;
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Null only if onCreateView has not run yet, in which case the result is dropped.
        if (this.callsFragment != null)
        {
            this.callsFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}

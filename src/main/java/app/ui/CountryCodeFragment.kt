/*
 * Shows a searchable country list for picking a country code, hosted by either
 * ShowCountryCodeActivity or PhoneNumberVerificationActivity. onAttach prepares separate mutable
 * copies of the full and filtered lists, plus the adapter and layout manager. onCreateView wires
 * these to the views and hands both lists to a CountryFilter that runs on every keystroke, and
 * refresh redraws the adapter. Selection and back navigation branch on the exact host class: the
 * country-code screen returns the choice or goes back through the activity, while the verification
 * screen pops this fragment off its back stack.
 */
package app.ui

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.ItemAdapter
import app.chat.share.ActivityClickListener
import app.util2.ChatUtils
import app.util2.CountryGeoInfo
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.activity.PhoneNumberVerificationActivity
import com.dalsanix.anywhereworks.activity.ShowCountryCodeActivity
import com.dalsanix.anywhereworks.customviews.LatoEditText
import presenters.CountryFilter
import app.ui.contract.Refreshable

class CountryCodeFragment() : Fragment(), ItemAdapter.ItemClickListener, Refreshable {

    /**
     * Full list the adapter is built on; filteredCountries starts as a copy of it and is passed
     * with it to the presenter.
     */
    private lateinit var countries: MutableList<CountryGeoInfo>
    private lateinit var filteredCountries: MutableList<CountryGeoInfo>

    private  lateinit var countryCodeAdapter: ItemAdapter
    private lateinit var context: Context
    private lateinit var countryCodeRecyclerView: RecyclerView
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var searchEditText: LatoEditText
    private lateinit var backButton: AppCompatImageView
    private lateinit var presenter : CountryFilter

    /**
     * Used when the host already holds the list; both fields point to one list until onAttach
     * copies them.
     */
    constructor(countries: List<CountryGeoInfo>) : this() {
        this.countries = countries.toMutableList()
        filteredCountries = this.countries

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.context = context
        // Re-created by the system (after a rotation), the fragment reads the list again, as its
        // hosts do.
        if (!this::countries.isInitialized) {
            countries = CountryGeoInfo.getAllCountries(context).toMutableList()
            filteredCountries = countries
        }
        // Copying makes countries and filteredCountries separate lists, so a change to one is not
        // seen through the other or through the caller's list.
        countries = countries.toMutableList()
        filteredCountries = filteredCountries.toMutableList()
        // Compares exact classes, so a subclass of ShowCountryCodeActivity takes the else branch,
        // and any host that is not a PhoneNumberVerificationActivity then fails the cast with
        // ClassCastException.
        countryCodeAdapter = if ((this.context as Activity)::class.java == ShowCountryCodeActivity::class.java)
            ItemAdapter(this.context as ShowCountryCodeActivity,countries,this)
        else
            ItemAdapter(this.context as PhoneNumberVerificationActivity,countries,this)
        layoutManager = LinearLayoutManager(this.context)

    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.country_code_layout, container, false)

        backButton = view.findViewById(R.id.back)
        val cardView = view.findViewById<CardView>(R.id.country_code_card_view)
        searchEditText = view.findViewById(R.id.search)
        countryCodeRecyclerView = view.findViewById(R.id.country_item_view)
        // Built after onAttach has made both lists final copies; the presenter gets this fragment
        // as its Refreshable.
        presenter = CountryFilter(countries, filteredCountries, this)
        countryCodeRecyclerView.layoutManager = layoutManager
        countryCodeRecyclerView.setHasFixedSize(true)
        countryCodeRecyclerView.adapter = countryCodeAdapter
        backButton.setOnClickListener(ActivityClickListener(this, 4))

        searchEditText.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                presenter.filter(s.toString())

            }


        })

        return view
    }

    fun handleBack()
    {
        // Hides the keyboard only while the search field holds focus, then leaves the screen
        // through goBack.
        if(searchEditText.hasFocus())
        {
            if((context as Activity)::class.java == ShowCountryCodeActivity::class.java)
                ChatUtils.hideKeyboard(context as ShowCountryCodeActivity)
            else
                ChatUtils.hideKeyboard(context as PhoneNumberVerificationActivity)
        }
        goBack()
    }

    /**
     * r must be non-null, or r!! throws. On the verification host the fragment is popped before
     * the country is passed on.
     */
    override fun onItemClick(r: CountryGeoInfo?) {

        if((context as Activity)::class.java == ShowCountryCodeActivity::class.java)
            (context as ShowCountryCodeActivity).returnSelectedCountry(r!!)
        else
        {
            goBack()
            (context as PhoneNumberVerificationActivity).setSelectedCountry(r!!)
        }
    }
    override fun refresh() {
        countryCodeAdapter.notifyDataSetChanged()
    }

    /**
     * The country-code host leaves through its own back handling; the verification host only
     * removes this fragment from its back stack.
     */
    fun goBack()
    {
        if((context as Activity)::class.java == ShowCountryCodeActivity::class.java)
            (context as ShowCountryCodeActivity).onBackPressed()
        else
            (context as PhoneNumberVerificationActivity).supportFragmentManager.popBackStack()
    }
}

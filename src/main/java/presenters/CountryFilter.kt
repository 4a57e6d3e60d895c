/*
 * Narrows a country list in place as the user types and then tells a Refreshable view to redraw.
 * The caller supplies both the list to show and the full source list. filter clears the first and
 * refills it from the second, so anything holding the shown list sees the result.
 */
package presenters

import app.ui.contract.Refreshable
import app.util2.CountryGeoInfo

class CountryFilter(
    pAllCountryList: MutableList<CountryGeoInfo>,
    pAllCountryListCopy: MutableList<CountryGeoInfo>,
    pView: Refreshable
) {
    private var allCountries = pAllCountryList
    private val originalCountries = pAllCountryListCopy
    private val view = pView

    fun filter(chatFilter: String?) {
        allCountries.clear()
        var matchedCountry: CountryGeoInfo
        // Only the exact empty string restores every country. Input of only spaces trims to empty,
        // matches nothing and leaves the list empty.
        if(chatFilter == "") {
            allCountries.clear()
            allCountries.addAll(originalCountries)
            view.refresh()
        } else {
            val searchText = chatFilter!!.trim().lowercase()
            allCountries.clear()
            for (country in originalCountries) {
                // A name matches only if the text sits where its first character first occurs in
                // the lowercase name. "an" matches "Canada" (first "a" at index 1), but "ad" does
                // not, though "canada" contains it.
                if(country.name.trim().lowercase().contains(searchText) && searchText.length > 0) {
                    if (country.name.lowercase().indexOf(searchText.substring(0, 1)) + searchText.length <= country.name.length) {
                    val substring =   country.name.substring(
                            country.name.lowercase().indexOf(searchText.substring(0, 1)),
                            country.name.lowercase().indexOf(searchText.substring(0, 1)) + searchText.length
                        )

                        substring.lowercase() == searchText
                    } else {
                        false
                    }.let {
                        if(it) {
                            matchedCountry = country
                            allCountries.add(matchedCountry)
                        }
                    }

                } else if(country.dialCode.toString().contains(searchText) &&  searchText.length > 0) {

                    if (country.dialCode.trim().indexOf(searchText.substring(0, 1)) + searchText.length <= country.dialCode.length) {
                        val substring = country.dialCode.substring(
                            country.dialCode.trim().indexOf(searchText.substring(0, 1)),
                            country.dialCode.trim().indexOf(searchText.substring(0, 1)) + searchText.length
                        )

                        substring == searchText
                    } else {
                        false
                    }.let {
                        if(it) {
                            matchedCountry = country
                            allCountries.add(matchedCountry)
                        }
                    }
                }
            }
            view.refresh()
        }
    }
}

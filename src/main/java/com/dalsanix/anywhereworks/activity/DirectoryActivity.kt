/*
 * Shows a directory screen with three tabs, All, My Teams and Contacts, held in a ViewPager and
 * backed by AllContactFragment, CollabTeamsFragment and CustomerContactsFragment. onCreate builds
 * tabItems in tab order. setupViewPager hands that list to a FragmentTabPagerAdapter and links the
 * TabLayout, so it has to run after tabItems is filled. Typing in the search field is routed only
 * to the fragment of the current tab, while switching pages clears the field and resets all three
 * filters to an empty query.
 */
package com.dalsanix.anywhereworks.activity

import app.adapter.FragmentTabPagerAdapter
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.customviews.LatoEditText
import com.dalsanix.anywhereworks.customviews.LatoTextView
import com.dalsanix.anywhereworks.fragment.AllContactFragment
import com.google.android.material.tabs.TabLayout
import app.ui.CollabTeamsFragment
import app.ui.CustomerContactsFragment
import app.listeners.ActivityClickListener
import app.listeners.ActivityDispatchClickListener
import app.listeners.ActivityNavigationClickListener
import app.listeners.ActivityUiRunnable
import java.util.ArrayList
import java.util.HashMap

class DirectoryActivity : FragmentActivity() {

    lateinit var context: Context
    lateinit var mHeaderLayout: View
    lateinit var tabLayout: TabLayout
    lateinit var headerText: LatoTextView
    lateinit var optionIcon: AppCompatImageView
    lateinit var searchIcon: AppCompatImageView
    lateinit var mSearchLayout: View
    lateinit var searchText: LatoEditText
    lateinit var backArrowSearch: AppCompatImageView
    lateinit var backArrow: AppCompatImageView
    lateinit var viewPager: ViewPager
    lateinit var allContactFragment: AllContactFragment
    private var searchQuery: String = ""
    lateinit var teamFragment: CollabTeamsFragment
    lateinit var customersFragment: CustomerContactsFragment

    /**
     * onPageSelected maps pager positions to these values: 0 is ALL_TEAM, 1 is MY_TEAM, and any
     * other position is CONTACTS.
     */
    enum class DirectoryTab {
        ALL_TEAM,
        MY_TEAM,
        CONTACTS
    }

    lateinit var currentFragment: DirectoryTab

    /**
     * Each entry has a "fragment" key and a "title" key. List order is pager order, so it must
     * stay in step with the position mapping in onPageSelected.
     */
    private val tabItems = ArrayList<HashMap<String, Any?>>()

    override fun onBackPressed() {
        super.onBackPressed()
        this.finish()
        this.overridePendingTransition(R.anim.slide_out_up, R.anim.slide_out_down)
    }

    companion object {
        fun DirectoryActivity.setupViewPager() {
            val viewPagerAdapter =
                FragmentTabPagerAdapter(supportFragmentManager, tabItems)
            viewPager.setAdapter(viewPagerAdapter)
            // With three pages, a limit of 3 keeps every tab page retained when the user switches
            // tabs, so the search and filter calls below reach fragments that have not been
            // dropped.
            viewPager.setOffscreenPageLimit(3)

            tabLayout.setupWithViewPager(viewPager)
        }

        /**
         * These companion-scoped accessors expose the private searchQuery. Inside them the member
         * property takes precedence over the extension, so they read and write the field itself
         * rather than calling themselves.
         */
        val DirectoryActivity.searchQuery: String
            get() = searchQuery

        fun DirectoryActivity.setSearchQuery(value: String) {
            this.searchQuery = value
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_directory)

        context = this

        optionIcon = findViewById(R.id.del)
        searchIcon = findViewById(R.id.searchIcon)
        backArrowSearch = findViewById(R.id.backArrowSearch)
        backArrow = findViewById(R.id.backArrow)
        searchText = findViewById(R.id.searchText)
        headerText = findViewById(R.id.headerText)
        tabLayout = findViewById(R.id.tabLayout)
        viewPager = findViewById(R.id.view_pager_directory)
        mSearchLayout = findViewById(R.id.layout_search)
        mHeaderLayout = findViewById(R.id.layout_header)

        headerText.setText("Directory")
        optionIcon.visibility = View.GONE
        searchIcon.visibility = View.VISIBLE

        allContactFragment = AllContactFragment(context)
        teamFragment= CollabTeamsFragment(context)
        customersFragment = CustomerContactsFragment()
        // Starts at ALL_TEAM to match the pager's first position 0, so text typed before any page
        // change goes to allContactFragment.
        currentFragment = DirectoryTab.ALL_TEAM

        var tabItem: HashMap<String, Any?> = hashMapOf("fragment" to allContactFragment, "title" to "All")
        tabItems.add(tabItem)

        tabItem = hashMapOf("fragment" to teamFragment, "title" to "My Teams")
        tabItems.add(tabItem)

        tabItem = hashMapOf("fragment" to customersFragment, "title" to "Contacts")
        tabItems.add(tabItem)

        val handler = Handler()
        handler.postDelayed(ActivityUiRunnable(this, 2), 500)

        backArrowSearch.setOnClickListener(ActivityNavigationClickListener(this, 5))
        backArrow.setOnClickListener(ActivityDispatchClickListener(this, 6))
        searchIcon.setOnClickListener(ActivityClickListener(this, 3))

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                currentFragment = when (position) {
                    0 -> DirectoryTab.ALL_TEAM
                    1 -> DirectoryTab.MY_TEAM
                    else -> DirectoryTab.CONTACTS
                }
                // currentFragment is updated before the field is cleared, so the clear's
                // onTextChanged callback sends an empty query to the new tab. The three explicit
                // resets also clear the tab being left. For example, after typing "ops" on My
                // Teams and moving to Contacts, teamFragment gets filterTeams("").
                searchText.text?.clear()
                allContactFragment.search("")
                customersFragment.filterContacts("")
                teamFragment.filterTeams("")
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

        })

        searchText.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Only the visible tab is filtered. The other tabs keep whatever query they last
                // received until the next page change resets them.
                searchQuery = s.toString()
                when (currentFragment) {
                    DirectoryTab.ALL_TEAM -> {
                        allContactFragment.search(searchQuery)
                    }

                    DirectoryTab.MY_TEAM -> {
                        teamFragment.filterTeams(searchQuery)
                    }

                    DirectoryTab.CONTACTS -> {
                        customersFragment.filterContacts(searchQuery)
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
    }

}

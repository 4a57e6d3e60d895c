/*
 * Shows the teams in a list that can be narrowed by search text, and opens a bottom sheet with a
 * team's linked contacts when a row is tapped. allTeams is the full source and teams is the shown
 * subset. filterTeams rebuilds teams from allTeams and then calls refreshAdapter, which binds an
 * adapter over that same teams list on its first call and only notifies it after that. The dialog,
 * the count label and the profile launcher all take positions that index teams. The views are set
 * in onCreateView, so refreshAdapter and updateTeamCount need it to have run first.
 * onActivityCreated starts the stream fetch on a main-thread coroutine scope.
 */
package app.ui

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.CallerAdapter
import app.adapter.EntityAdapter2
import app.cache.WebSocketManager
import app.listener.OnItemClickListener
import app.util2.PreferenceStore
import com.dalsanix.anywhereworks.AvatarView
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.customviews.LatoTextView
import com.dalsanix.anywhereworks.database.VoiceStorage
import com.dalsanix.anywhereworks.database.EntityDatabase
import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.ArrayList
import java.util.Locale
import kotlin.jvm.internal.Ref

/**
 * The context passed in is used for preferences, the database, dialogs and starting profiles,
 * instead of the activity the fragment is attached to. When the fragment is recreated without
 * one, the context it is attached to is used.
 */
class CollabTeamsFragment() : Fragment() {

    /**
     * Set by the secondary constructor or in onAttach; reading it before either has run throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var context: Context

    constructor(context: Context) : this() {
        this.context = context
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The isInitialized check keeps a context that was given to the constructor when the
        // fragment is attached.
        if (!this::context.isInitialized) this.context = context
    }

    private lateinit var mRecyclerView: RecyclerView
    /**
     * Stays null until the first refreshAdapter call builds it.
     */
    private var adapter: EntityAdapter2? = null

    /**
     * This is read on first use, so it depends only on the fragment's context being set.
     */
    internal val preferences: SharedPreferences by lazy { PreferenceStore(context).getPreferences() }

    private lateinit var mCollabDetails: LatoTextView

    /**
     * Built on first use from hostContext, so it also needs context to be set first.
     */
    internal val database: EntityDatabase by lazy { EntityDatabase(hostContext) }

    /**
     * Gives ProfileClickHandler the same context the fragment uses for its dialogs.
     */
    val hostContext: Context
        get() = context

    /**
     * The scope is only created when onActivityCreated first launches into it.
     */
    private val scope = lazy { CoroutineScope(Dispatchers.Main) }
    /**
     * The adapter holds this exact list, so its contents must change in place with clear and
     * addAll rather than by assigning a new list.
     */
    internal var teams = ArrayList<EntityJDO>()
    /**
     * The unfiltered list that filterTeams always reads from.
     */
    internal var allTeams = ArrayList<EntityJDO>()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A fresh flag object is made for each fetch and is shared only with that fetcher.
        val x = Ref.BooleanRef()
        scope.value.launch { StreamsFetcher(this@CollabTeamsFragment, x).fetchAllStreams() }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_collaboration_teams, container, false)
        mRecyclerView = view.findViewById(R.id.recyclerView)
        mCollabDetails = view.findViewById(R.id.collabDetails)
        return view
    }

    /**
     * Names are lowercased and trimmed, but the query is compared as given. For example, "des"
     * matches a team named " Design ", while "Des" matches nothing.
     */
    fun filterTeams(mSearchString: String) {
        teams.clear()
        // An empty query restores the whole list.
        if (mSearchString.isEmpty()) {
            teams.addAll(allTeams)
        } else {
            for (entityJDO in allTeams) {
                // Entries with a null name are skipped.
                if (entityJDO?.name != null && entityJDO.name!!.lowercase(Locale.getDefault())
                                .trim()
                                .contains(mSearchString, false)
                ) {
                    teams.add(entityJDO)
                }
            }
        }
        refreshAdapter()
    }

    internal companion object {
        const val DEFAULT_VALUE = 0

        /**
         * Only the number of teams in the shown list is displayed: 1 gives "1 Team", 3 gives "3
         * Teams" and 0 gives "0 Team".
         */
        fun updateTeamCount(teamsFragment: CollabTeamsFragment) {
            var collabCount = 0
            for (team in teamsFragment.teams) collabCount += team.count
            teamsFragment.mCollabDetails.text =
                    teamsFragment.teams.size.toString() + " " + if (teamsFragment.teams.size > 1) "Teams" else "Team"
        }

        /**
         * position indexes the filtered teams list, the same list the adapter shows.
         */
        fun showTeamDialog(teamsFragment: CollabTeamsFragment, position: Int) {
            val dialog = BottomSheetDialog(teamsFragment.context, R.style.SheetDialog)
            dialog.setContentView(R.layout.dialog_team_details)

            val logo = dialog.findViewById<AvatarView>(R.id.logo)!!
            val teamName = dialog.findViewById<LatoTextView>(R.id.teamName)!!
            val teamMembers = dialog.findViewById<LatoTextView>(R.id.teamMembers)!!
            val teamCallers = dialog.findViewById<RelativeLayout>(R.id.teamCallers)!!
            val callersRecycler = dialog.findViewById<RecyclerView>(R.id.callersRecycler)!!
            val profiles = ArrayList<EntityJDO>()
            // Each linked contact comes from the live cache if present, otherwise from the local database
            for (caller in teamsFragment.teams[position].linkedContacts) {
                if (caller != null) {

                    var jdo: EntityJDO? = null

                    if (WebSocketManager.userEntities[caller] != null) {
                        jdo = WebSocketManager.userEntities[caller]
                    } else {
                        jdo = VoiceStorage(teamsFragment.context).getEntity(caller)
                    }
                    // A contact found in neither source is left out, so profiles can be shorter
                    // than linkedContacts.
                    if (jdo != null) {
                        profiles.add(jdo)
                    }
                }
            }

            // Setting a listener makes the container clickable, so a tap on it is handled here and
            // does nothing.
            teamCallers.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    //No Click
                }
            })

            // The handler and the CallerAdapter share one profiles list, so a clicked position
            // picks the same entry in both.
            val onCallerClickListener = ProfileClickHandler(dialog, teamsFragment, profiles)

            // A colorCode that parseColor cannot read throws IllegalArgumentException, and the
            // dialog is never shown.
            logo.setColor(Color.parseColor(teamsFragment.teams[position].colorCode))
            teamName.text = teamsFragment.teams[position].name
            // For example, a count of 1 gives "1 member" and a count of 5 gives "5 members".
            teamMembers.text =
                    teamsFragment.teams[position].count.toString() + if (teamsFragment.teams[position].count > 1) " members" else " member"
            val callerAdapter = CallerAdapter(teamsFragment.context, profiles)
            callerAdapter.setOnCallerClick(onCallerClickListener)
            callersRecycler.layoutManager = LinearLayoutManager(teamsFragment.context)
            callersRecycler.adapter = callerAdapter
            dialog.show()
        }
    }

    /**
     * On its first call this binds a new adapter and layout manager. Later calls only notify the
     * adapter of the changed teams list. Any exception, such as mRecyclerView not yet being set,
     * is printed and swallowed.
     */
    fun refreshAdapter() {
        try {
            if (adapter == null) {
                adapter = EntityAdapter2(context, teams, object : OnItemClickListener {
                    override fun onItemClick(position: Int, view: View) {
                        showTeamDialog(this@CollabTeamsFragment, position)
                    }
                })
                mRecyclerView.layoutManager = LinearLayoutManager(context)
                mRecyclerView.adapter = adapter
            } else {
                adapter!!.notifyDataSetChanged()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}

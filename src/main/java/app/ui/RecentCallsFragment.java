/*
 * Shows the user's recent calls as a scrolling, searchable list of call groups, each row drawn
 * from the newest call in its group. Pages come from BusinessLineManager.fetchCallLog, and
 * loadCallback merges them according to the CallLogFilter passed: ONLAND and ONSWIPE replace the
 * list, ONSCROLL appends to it. The adapter reads calls directly, allCalls keeps every fetched
 * group so filterCalls can rebuild calls, and pendingGroups tracks groups inserted locally from
 * broadcasts until a later broadcast updates them in place. Local broadcasts reload the list,
 * insert new calls or retry a call, and tapping a row's info opens a profile screen whose result
 * renames matching calls by phone number.
 */
package app.ui;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.activity.ContactsActivity;
import com.dalsanix.anywhereworks.activity.ViewProfileActivity;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.anywhereworks.database.VoiceStorage;
import com.dalsanix.anywhereworks.database.ContactMethodDao;
import com.dalsanix.anywhereworks.object.ContactCollection;
import com.dalsanix.anywhereworks.object.ContactMethod;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.voiceclientsdk.BusinessLineManager;
import com.dalsanix.voiceclientsdk.exceptions.NotAValidUserException;
import com.dalsanix.voiceclientsdk.exceptions.SetupNotDoneException;
import com.dalsanix.voiceclientsdk.jdos.Contact;
import com.dalsanix.voiceclientsdk.jdos.ContactInfo;
import com.dalsanix.voiceclientsdk.jdos.RecordGroup;
import com.google.i18n.phonenumbers.NumberParseException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

import app.api.ApiRequests;
import callback.CallLogCallback;
import filter.CallLogFilter;
import app.interaction.CollabParser;
import app.util2.AnalyticsTracker;
import app.util2.CallDialogs;
import app.util2.ChatUtils;
import app.util2.EmoticonFormatter;
import app.util2.PermissionHelper;
import app.util2.PreferenceStore;
import app.util2.TimeUtils;
import storage.CallHistoryDao;

public class RecentCallsFragment extends Fragment {
  private PermissionHelper permissions;

  public static final int NO_SELECTION = 0;

  BusinessLineManager voiceClient;

  FragmentActivity activity;

  CallDialogs callHelper;

  /**
   * Groups currently on screen, in adapter order; the positions given to onCallRequested,
   * onProfileRequested and the adapter index into this list. While a search is active it holds
   * only the matching groups of allCalls, as the same objects.
   */
  ArrayList<RecordGroup> calls = new ArrayList<>();

  /**
   * Every group received from fetches since the last ONLAND or ONSWIPE reset, in fetch order.
   * filterCalls reads it. Groups inserted by addCallReceiver are added to calls only, not here.
   */
  ArrayList<RecordGroup> allCalls = new ArrayList<>();

  /**
   * Groups that addCallReceiver put at the top of calls. When a later broadcast carries a call
   * equal to one of their items, that item is replaced in calls and the group leaves this list.
   */
  ArrayList<RecordGroup> pendingGroups = new ArrayList<>();

  RecyclerView recyclerView;

  ProgressBar loadingBar;
  ProgressBar centerProgress;

  CallsAdapter adapter;

  /**
   * The call that placeCall dials. onCallRequested sets it; when it is null, placeCall takes the
   * first item of the group at selectedPosition.
   */
  ContactInfo selectedCall;

  VoiceStorage contactDb;

  private TimeUtils timeFormatter;

  ChatUtils phoneFormatter = new ChatUtils();

  /**
   * The user's own id, read from preference key "id" in onCreateView. Calls whose notes equal it
   * get no contact name looked up.
   */
  String userId = "";

  // Store the selection state
  private int selectedPosition;

  /**
   * Stored by filterCalls only when the adapter exists; a non-empty value makes binding highlight
   * it in the row's name text.
   */
  private String searchQuery = "";

  SwipeRefreshLayout swipeRefresh;

  SharedPreferences prefs;

  /**
   * Kept so onDestroyView can unregister the same instance that onCreateView registered.
   */
  private BroadcastReceiver syncReceiver;

  private BroadcastReceiver addCallReceiver;

  /**
   * Static, so the fragment is passed in. Looks up the entity whose id is the call's notes and
   * copies its first name into the call's type field; binding later shows that as "-name" under
   * the header and as "Answered by name" for one call type. No entity found leaves the call
   * unchanged.
   */
  static void fillContactName(RecentCallsFragment recentCallsFragment, ContactInfo callInfo) {
    EntityJDO entity = recentCallsFragment.contactDb.getEntity(callInfo.getNotes());
    if (entity != null) {
      callInfo.setType(entity.getFirstName());
    }
  }

  /**
   * Shared by every fetchCallLog call in this fragment. It hides all progress indicators first,
   * then merges the page into both lists according to the filter option the fetch was started
   * with.
   */
  CallLogCallback loadCallback = new CallLogCallback() {
    @Override
    public void onCallLogsFetched(ArrayList result, CallLogFilter option, boolean isLastPage) {
      centerProgress.setVisibility(View.GONE);
      if (swipeRefresh.isRefreshing()) {
        swipeRefresh.setRefreshing(false);
      }
      if (loadingBar.getVisibility() != View.GONE) {
        loadingBar.setVisibility(View.GONE);
      }
      // A last page stops scroll paging until a swipe refresh resets allLoaded; a page that is not
      // last leaves the flag as it was.
      if (isLastPage) {
        allLoaded = true;
      }
      // A replacing load drops every group from both lists, including groups inserted from
      // broadcasts and any scrolled-in pages, so onResume and the sync broadcast reset the list to
      // the first page.
      if (option == CallLogFilter.ONLAND || option == CallLogFilter.ONSWIPE) {
        calls.clear();
        allCalls.clear();
        calls.addAll(result);
        allCalls.addAll(result);

        // Walks every call of every group and fills in contact names before the adapter is told
        // the data changed, so the first bind already shows them.
        Iterator iterator=calls.iterator();
        while(iterator.hasNext()){
          RecordGroup group= (RecordGroup) iterator.next();
          Iterator  ite=group.getItems().iterator();
          while(ite.hasNext()){
            ContactInfo callInfo= (ContactInfo) ite.next();
            // Notes that are null, the literal text "null" in any case, or the user's own id are
            // skipped, so only calls tied to another known entity get a name.
            if(null!=callInfo.getNotes()&& !callInfo.getNotes().equalsIgnoreCase("null")&& !callInfo.getNotes().equals(userId) ) {
              fillContactName(RecentCallsFragment.this,callInfo);
            }
          }
        }

        adapter.notifyDataSetChanged();
      } else if (option == CallLogFilter.ONSCROLL) {
        calls.addAll(result);
        allCalls.addAll(result);

        // This walks all of calls, not only the new page, so groups from earlier pages get their
        // names looked up again.
        Iterator iterator=calls.iterator();
        while(iterator.hasNext()){
          RecordGroup group= (RecordGroup) iterator.next();
          Iterator  ite=group.getItems().iterator();
          while(ite.hasNext()){
            ContactInfo callInfo= (ContactInfo) ite.next();
            if(null!=callInfo.getNotes()&& !callInfo.getNotes().equalsIgnoreCase("null")&& !callInfo.getNotes().equals(userId) ) {
              fillContactName(RecentCallsFragment.this,callInfo);
            }
          }
        }

        // The new groups sit at the end of calls. With 20 groups shown and 10 fetched, size is 30,
        // so the inserted range starts at 30 - 10 = 20 and spans 10 items.
        adapter.notifyItemRangeInserted(calls.size() - result.size(), result.size());
      }
    }

    @Override
    public void onOffline() {
      // Only the swipe spinner and the bottom loading bar are cleared here; the lists and
      // centerProgress are left as they were.
      if (swipeRefresh.isRefreshing()) {
        swipeRefresh.setRefreshing(false);
      }
      if (loadingBar.getVisibility() != View.GONE) {
        loadingBar.setVisibility(View.GONE);
      }
    }

    @Override
    public Contact parseContact(String fetchContactsJson) {
      CollabParser parser = new CollabParser();
      ContactCollection collection = parser.parseContacts(fetchContactsJson, EntityJDO.ContactType.CUSTOMER, false);
      new VoiceStorage(activity).insertContacts(collection.getContactList());
      new ContactMethodDao(activity).saveContactMethods(collection.getContactMethodList());
      return toVoiceContact(collection.getContactList().get(0));
    }

    @Override
    public Contact findContact(String contactId) {
      String contactID = contactId;
      if (!contactID.isEmpty()) {
        com.dalsanix.anywhereworks.object.Contact dbContact = contactDb.getContactRecord(contactID);
        if (dbContact != null && dbContact.getFirstName() != null && (dbContact.getFirstName().trim().equals("") || dbContact.getFirstName().equalsIgnoreCase("unknown"))) {
          ApiRequests.fetchCustomerContact(activity, contactID);
          dbContact = contactDb.getContactRecord(contactId);
        }
        return toVoiceContact(dbContact);
      }
      return null;
    }
  };

  /**
   * True once a fetch reports its last page; the scroll listener checks it before asking for more,
   * and the swipe refresh clears it.
   */
  private boolean allLoaded = false;

  @Override
  public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == Activity.RESULT_OK) {
      CallHistoryDao callHistoryDao = new CallHistoryDao(activity);
      EntityJDO entity = null;
      if (requestCode == 2003) {
        if (data != null && data.hasExtra("entity")) {
          entity = data.getParcelableExtra("entity");
        } else {
          if (data != null && data.hasExtra("entity_jdo")) {
            entity = data.getExtras().getParcelable("entity_jdo");
          }
        }
      } else if (requestCode == 2004) {
        if (data != null && data.hasExtra("entity")) {
          Bundle mBundle = data.getExtras().getBundle("entity");
          entity = (EntityJDO) mBundle.get("entity_jdo");
        } else {
          if (data != null && data.hasExtra("entity_jdo")) {
            entity = data.getExtras().getParcelable("entity_jdo");
          }
        }
      }
      // Later "phone" methods overwrite earlier ones, so the last phone number of the entity is
      // used. When the entity has none, phoneNumber stays empty and the isEmpty check below stops
      // every update.
      String phoneNumber = "";
      for (ContactMethod method : entity.getContactMethods()) {
        if (method.getType().equals("phone"))
          phoneNumber = method.getValue();
      }
      // the number to compare is empty for call types that give none
      String phoneNumberFilter = "";
      for (RecordGroup group : calls) {
        for (ContactInfo callInfo : group.getItems()) {
          phoneNumberFilter = "";
          // For two of the call type ids the number is read from the call's organization, for a
          // third from its avatarUrl; the filter is reset for each call so a previous call's
          // number never carries over.
          if (callInfo.getEmail().equals("a7c2e057-7124-4f94-aa97-c06472c28bf0") || callInfo.getEmail().equals("1e0ddd85-031d-42de-8df1-988ad8168e55")) {
            phoneNumberFilter = callInfo.getOrganization();
          } else if (callInfo.getEmail().equals("8b14547d-eb03-4c48-b240-d94e3667b451"))
            phoneNumberFilter = callInfo.getAvatarUrl();

          // Every call in every group whose number equals the entity's phone is linked: its caller
          // id becomes the entity id, its location the full name, which binding shows as the
          // header and filterCalls searches, and the group key follows the caller id so
          // onProfileRequested opens the entity next time. Each match is saved to CallHistoryDao.
          if (!TextUtils.isEmpty(phoneNumber) && phoneNumber.equals(phoneNumberFilter)) {
            callInfo.setCallerId(entity.getID());
            callInfo.setLocation(entity.getFirstName() + " " + entity.getLastName());
            group.setKey(callInfo.getCallerId());
            callHistoryDao.insert(callInfo);
            adapter.notifyDataSetChanged();
          }
        }
      }
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    activity = getActivity();
    View rootView = inflater.inflate(R.layout.fragment_recent_calls, container, false);
    recyclerView = rootView.findViewById(R.id.recycler_view);
    loadingBar = rootView.findViewById(R.id.loading_bar);
    centerProgress = rootView.findViewById(R.id.center_progress);
    swipeRefresh = rootView.findViewById(R.id.swipe_refresh);
    recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
    adapter = new CallsAdapter(this);
    recyclerView.setAdapter(adapter);

    timeFormatter = new TimeUtils(activity);
    contactDb = new VoiceStorage(activity);
    prefs = new PreferenceStore(activity).getPreferences();
    userId = prefs.getString("id", "");

    callHelper = new CallDialogs();

    voiceClient = BusinessLineManager.getInstance();

    permissions = new PermissionHelper(activity);

    // The centre spinner stays visible until loadCallback hides it; onOffline does not hide it.
    centerProgress.setVisibility(View.VISIBLE);
    ConnectivityManager cm =
            (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
    boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
    if (isConnected) {
      BusinessLineManager.getInstance().fetchCallLog(activity, prefs.getString("fullAuth_accessToken", ""), CallLogFilter.ONLAND, loadCallback, prefs.getString("asset_account_id", ""));
    } else {
      CallDialogs.showToast(activity, "There is no internet connection");
    }
    swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        // A refresh replaces the list, so the scroll position and last-page flag are reset to let
        // paging run again on the new data.
        lastScrollPosition = 0;
        allLoaded = false;
        ConnectivityManager cm =
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        if (isConnected) {
          BusinessLineManager.getInstance().fetchCallLog(activity, prefs.getString("fullAuth_accessToken", ""), CallLogFilter.ONSWIPE, loadCallback, prefs.getString("asset_account_id", ""));
        } else {
          CallDialogs.showToast(activity, "There is no internet connection");
        }
      }
    });

    // A "SyncRecentCall" broadcast reloads the first page with ONLAND, without the connectivity
    // check the other paths make.
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("SyncRecentCall");
    BroadcastReceiver receiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        BusinessLineManager.getInstance().fetchCallLog(activity, prefs.getString("fullAuth_accessToken", ""), CallLogFilter.ONLAND, loadCallback, prefs.getString("asset_account_id", ""));
      }
    };
    LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, intentFilter);
    syncReceiver = receiver;

    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
      }

      @Override
      public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // Paging fires only when the last row becomes visible while moving down. With 30 groups,
        // lastVisible going from 28 to 29 starts one ONSCROLL fetch; further events with
        // lastVisible still 29 do not, because lastScrollPosition is then 29. An active search or
        // a reached last page blocks it.
        int lastVisible = layoutManager.findLastVisibleItemPosition();

        // load the next page once the last row comes into view
        if (calls.size() > 0
                && lastScrollPosition < lastVisible
                && lastVisible == calls.size() - 1
                && !allLoaded && !searching) {
          loadingBar.setVisibility(View.VISIBLE);
          ConnectivityManager cm =
                  (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
          NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
          boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
          if (isConnected) {
            BusinessLineManager.getInstance().fetchCallLog(activity, prefs.getString("fullAuth_accessToken", ""), CallLogFilter.ONSCROLL, loadCallback, prefs.getString("asset_account_id", ""));
          } else {
            // The loading bar is hidden again right away because no callback will arrive to hide
            // it.
            loadingBar.setVisibility(View.GONE);
            CallDialogs.showToast(activity, "There is no internet connection");
          }
        }
        // Recorded on every scroll event so the next event can tell whether the last visible row
        // moved down.
        lastScrollPosition = lastVisible;
      }
    });
    // Receives a single call in "call_log_jdo" and merges it into calls: it updates an existing
    // group holding it, replaces the matching item of a pending group, or otherwise puts it at the
    // top, joining the top group or starting a new one. Any exception is printed, and calls keeps
    // whatever changes were made before it.
    addCallReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {

        ContactInfo callInfo = intent.getParcelableExtra("call_log_jdo");
        if (callInfo != null) {
          try {
            List<ContactInfo> freshCall = new ArrayList<>();
            freshCall.add(callInfo);
            // This group is built to search calls with contains and indexOf, which rely on
            // RecordGroup.equals; it is not inserted itself.
            RecordGroup currentRecordGroup = new RecordGroup(freshCall, callInfo.getCallerId());
            // A call updated in place by either branch below skips the insertion step at the top
            // of the list, so it is not shown twice.
            boolean updated = false;
            if (!calls.contains(currentRecordGroup)) {
              // replace the pending entry that matches this call
              for (RecordGroup record : pendingGroups) {
                boolean found = false;
                List<ContactInfo> items = record.getItems();
                for (int i = 0; i < items.size(); i++) {
                  ContactInfo item = items.get(i);
                  if (item.equals(callInfo)) {
                    // Pending groups are the same objects that were inserted into calls, so
                    // indexOf finds their current position even after other groups were added
                    // above them.
                    int pos = calls.indexOf(record);
                    List<ContactInfo> localItems = calls.get(pos).getItems();
                    int pos2 = localItems.indexOf(item);
                    localItems.set(pos2, callInfo);
                    calls.get(pos).setKey(callInfo.getCallerId());
                    found = true;
                    break;
                  }
                }
                if (found) {
                  // Removing from pendingGroups inside its for-each loop is followed at once by
                  // break, so the iteration never continues over the changed list.
                  pendingGroups.remove(record);
                  updated = true;
                  break;
                }
              }

            } else {
              // The group already exists: an equal call is replaced in place with the fresh data,
              // a new one is prepended so the group's first item stays the newest.
              updated = true;
              int pos = calls.indexOf(currentRecordGroup);
              List<ContactInfo> items = calls.get(pos).getItems();
              if (items.contains(callInfo)) {
                int pos2 = items.indexOf(callInfo);
                items.set(pos2, callInfo);
              } else {
                items.add(0, callInfo);
              }
            }
            // With nothing shown yet, the call starts a new group at the top and is tracked as
            // pending.
            if (!updated && calls.size() == 0) {
              List<ContactInfo> newCall = new ArrayList<>();
              newCall.add(callInfo);
              currentRecordGroup = new RecordGroup(newCall, callInfo.getCallerId());
              List<ContactInfo> items = currentRecordGroup.getItems();
              Iterator ite = items.iterator();

              while (ite.hasNext()) {
                ContactInfo var = (ContactInfo) ite.next();
                // The group holds only this call, so at most one name lookup happens; the break
                // ends the loop after it.
                if (null!=var.getNotes()&& !var.getNotes().equalsIgnoreCase("null")&& !var.getNotes().equals(userId)) {
                  fillContactName(RecentCallsFragment.this,var);
                  break;
                }
              }

              calls.add(0, currentRecordGroup);
              pendingGroups.add(currentRecordGroup);

            } else if (!updated) {
              // calls is not empty here, because the empty case was taken by the branch above.
              ContactInfo topGroup = calls.get(0).getItems().get(0);
              // The call joins the top group when its call type id matches the top call's and
              // either avatarUrl matches, or, for two of the call type ids, organization matches.
              // Otherwise a new one-call group is put on top and tracked as pending.
              if ((calls.size() > 0) && topGroup.getEmail().equals(callInfo.getEmail()) && (topGroup.getAvatarUrl().equals(callInfo.getAvatarUrl()) || ((callInfo.getEmail().equals("1e0ddd85-031d-42de-8df1-988ad8168e55") || callInfo.getEmail().equals("a7c2e057-7124-4f94-aa97-c06472c28bf0"))
                      && topGroup.getOrganization().equals(callInfo.getOrganization())))) {
                calls.get(0).getItems().add(0, callInfo);
              } else {
                List<ContactInfo> newCall = new ArrayList<>();
                newCall.add(callInfo);
                currentRecordGroup = new RecordGroup(newCall, callInfo.getCallerId());
                List<ContactInfo> items = currentRecordGroup.getItems();
                Iterator ite = items.iterator();

                while (ite.hasNext()) {
                  ContactInfo var = (ContactInfo) ite.next();
                  if (null!=var.getNotes()&& !var.getNotes().equalsIgnoreCase("null")&& !var.getNotes().equals(userId) ) {
                    fillContactName(RecentCallsFragment.this,var);
                    break;

                  }
                }

                calls.add(0, currentRecordGroup);
                pendingGroups.add(currentRecordGroup);
              }

            }
            // One full refresh covers every branch, since a call may have been inserted at the top
            // or changed inside any group.
            adapter.notifyDataSetChanged();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    };
    LocalBroadcastManager.getInstance(activity).registerReceiver(addCallReceiver, new IntentFilter("ACTION_ADD_CALL_LOG"));
    IntentFilter filter = new IntentFilter();
    filter.addAction("call_accepted_user_id");
    filter.addAction("phone_number_verification");
    // The verification receiver is registered only when the host is ContactsActivity.
    // Unregistering first keeps a recreated view from registering the same receiver twice;
    // onDestroy removes it.
    if(activity instanceof ContactsActivity) {
      LocalBroadcastManager.getInstance(activity).unregisterReceiver(verificationReceiver);
      LocalBroadcastManager.getInstance(activity).registerReceiver(verificationReceiver, filter);
    }
    return rootView;
  }

  /**
   * A "phone_number_verification" broadcast whose source_activity is "RecentCallsFragment" retries
   * placeCall with the current selection. A "call_accepted_user_id" broadcast naming someone other
   * than the user shows a toast with that person's first name, or a generic message when no
   * contact is stored. The local userId shadows the field.
   */
  BroadcastReceiver verificationReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent.getAction().equals("phone_number_verification") && intent.hasExtra("source_activity")) {
        if ("RecentCallsFragment".equals(intent.getStringExtra("source_activity"))) {
          placeCall();
        }
      } else if (intent.getAction().equals("call_accepted_user_id")
              && intent.hasExtra("accepted_user_id")) {
        String userId = intent.getStringExtra("accepted_user_id");
        if (userId != null && !userId.equals(prefs.getString("id", ""))) {
          com.dalsanix.anywhereworks.object.Contact contact = new VoiceStorage(activity).getContactRecord(userId);
          CallDialogs.showToast(activity, contact != null ? contact.getFirstName() : "Someone sharing the number has attended a call");
        }

      }
    }
  };

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    LocalBroadcastManager.getInstance(activity).unregisterReceiver(syncReceiver);
    LocalBroadcastManager.getInstance(activity).unregisterReceiver(addCallReceiver);
  }

  @Override
  public void onDestroy(){
    super.onDestroy();
    if(activity instanceof ContactsActivity) {
      LocalBroadcastManager.getInstance(activity).unregisterReceiver(verificationReceiver);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode,
                                         @NonNull String[] permissions,
                                         @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // 2002 is the same code placeCall passes to ensurePermission. A grant retries the call. A
    // denial shows the settings dialog for the first requested permission, if one was requested.
    if (requestCode == 2002) {
      if ((grantResults.length > 0) &&
              (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
        placeCall();
      } else if (permissions.length > 0) {
        this.permissions.showSettingsDialog(permissions[0]);
      }
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    ConnectivityManager cm =
            (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
    boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
    if (isConnected) {
      BusinessLineManager.getInstance().fetchCallLog(activity, prefs.getString("fullAuth_accessToken", ""), CallLogFilter.ONLAND, loadCallback, prefs.getString("asset_account_id", ""));
    } else {
      CallDialogs.showToast(activity, "There is no internet connection");
    }
  }

  /**
   * Copies id, account id, first and last name, login, photo id, status and title into the SDK
   * contact type; a null input gives null.
   */
  private static Contact toVoiceContact(com.dalsanix.anywhereworks.object.Contact contact) {
    Contact voiceContact;
    if (contact != null) {
      voiceContact = new Contact();
      voiceContact.setId(contact.getId());
      voiceContact.setAccountId(contact.getAccountId());
      voiceContact.setFirstName(contact.getFirstName());
      voiceContact.setLastName(contact.getLastName());
      voiceContact.setLogin(contact.getLogin());
      voiceContact.setPhotoID(contact.getPhotoID());
      voiceContact.setStatus(contact.getStatus());
      voiceContact.setTitle(contact.getTitle());
    } else {
      voiceContact = null;
    }
    return voiceContact;
  }


  /**
   * Proceeds only when ensurePermission with code 2002 returns true; onRequestPermissionsResult
   * checks the same code to retry. The number dialled is avatarUrl for a call named "Outbound" in
   * any case, else organization. The "RecentCallsFragment" tag it passes is the value
   * verificationReceiver matches before retrying. SDK setup, user and JSON exceptions are printed
   * and no event is tracked.
   */
  private void placeCall() {
    try {
      if (permissions.ensurePermission(2002, Manifest.permission.CALL_PHONE)) {
        if(selectedCall == null) {
          selectedCall = calls.get(selectedPosition).getItems().get(0);
        }
        callHelper.placeCall(activity, voiceClient.getLineNumber(activity), selectedCall.getName().equalsIgnoreCase("Outbound") ? selectedCall.getAvatarUrl() : selectedCall.getOrganization(), "RecentCallsFragment", 2002);
        AnalyticsTracker.getInstance(activity).trackEvent("Outbound Call","Recent","");
      }
    } catch (SetupNotDoneException | NotAValidUserException | JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Takes the first item of the group, which is the newest call since inserts go to index 0, and
   * dials it.
   */
  public void onCallRequested(int position) {
    this.selectedPosition = position;
    selectedCall = calls.get(position).getItems().get(0);
    placeCall();
  }

  /**
   * Inner adapter reading the fragment's calls list directly, so every change to calls must be
   * followed by a notify call.
   */
  final class CallsAdapter extends RecyclerView.Adapter {

    RecentCallsFragment listener;

    public CallsAdapter(RecentCallsFragment listener) {
      this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      View rootView = getLayoutInflater().inflate(R.layout.recent_call_item, parent, false);
      return new CallViewHolder(rootView);
    }



    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

      CallViewHolder viewHolder = (CallViewHolder) holder;
      RecordGroup group = calls.get(position);

      VoiceStorage dao = new VoiceStorage(activity);
      List<ContactInfo> groupItems = group.getItems();

      if (groupItems.size() > 0) {
        ContactInfo topCall = groupItems.get(0);

        if (topCall.getName() != null) {
          long startTimeInt = topCall.getTimestamp();
          viewHolder.dateText.setText(timeFormatter.formatRelativeDay(startTimeInt));
          // The number defaults to organization; two call type ids below switch it to avatarUrl.
          // It feeds the header fallbacks and the "Unknown" replacement.
          String phoneNumber = topCall.getOrganization();
          viewHolder.statusText.setText(phoneFormatter.formatDuration(topCall.getLastCallTime()));
          viewHolder.statusText.setTextColor(ContextCompat.getColor(activity, R.color.call_duration_text));

          // The duration line is drawn in the semibold font by default; the missed-call case swaps
          // it for bold.
          Typeface tf = Typeface.createFromAsset(activity.getAssets(), String.format(Locale.US, "fonts/%s", "latosemibold.ttf"));
          viewHolder.statusText.setTypeface(tf);

          // the call type id decides the icon, the status line and which number is shown
          String callType = topCall.getEmail();
          switch (callType) {
            case "10a64d2e-2a18-403f-aea2-3082f97bcf73":
              viewHolder.typeIcon.setImageResource(R.drawable.ic_call_voicemail);
              break;
            case "db5cbd43-d5fe-40b8-bd41-5778632f4ac2":
              phoneNumber = topCall.getAvatarUrl();
              viewHolder.typeIcon.setImageResource(R.drawable.ic_call_outgoing);
              break;
            case "a7c2e057-7124-4f94-aa97-c06472c28bf0":
              viewHolder.typeIcon.setImageResource(R.drawable.ic_call_answered);
              if (topCall.getType() != null && !topCall.getType().isEmpty()) {
                viewHolder.statusText.setText("Answered by " + topCall.getType());
              } else {
                viewHolder.statusText.setText(phoneFormatter.formatDuration(topCall.getLastCallTime()));
              }
              break;
            case "1e0ddd85-031d-42de-8df1-988ad8168e55":
              viewHolder.statusText.setText("Missed call");
              viewHolder.statusText.setTextColor(ContextCompat.getColor(activity, R.color.missed_call_text));
              Typeface tp = Typeface.createFromAsset(activity.getAssets(), String.format(Locale.US, "fonts/%s", "latobold.ttf"));
              viewHolder.statusText.setTypeface(tp);
              viewHolder.typeIcon.setImageResource(R.drawable.ic_call_missed);
              break;
            case "e5a7cfee-1083-419d-8a9c-0aed85f4ed25":
              viewHolder.typeIcon.setImageResource(R.drawable.ic_call_answered);
              viewHolder.statusText.setText("Answered by Live Answering");
              break;
            case "8b14547d-eb03-4c48-b240-d94e3667b451":
              phoneNumber = topCall.getAvatarUrl();
              viewHolder.typeIcon.setImageResource(R.drawable.ic_call_outgoing);
              break;
            default:
              break;
          }
          String callerHeader = topCall.getName();
          // A call not named "Outbound" (nor the outgoing id) prefers its location, treating the
          // text "null" as missing, then the formatted organization, then the formatted
          // phoneNumber. Outbound calls use location, else the formatted phoneNumber.
          if(!callerHeader.equalsIgnoreCase("Outbound") && !callerHeader.equalsIgnoreCase("db5cbd43-d5fe-40b8-bd41-5778632f4ac2")) {
            if (null!=topCall.getLocation()&& !topCall.getLocation().equalsIgnoreCase("null")) {
              callerHeader = topCall.getLocation();
            } else {

              callerHeader=topCall.getOrganization();
              if (!TextUtils.isEmpty(callerHeader)){
                try {
                  // If formatting throws, callerHeader keeps the raw organization, because the
                  // assignment never happens.
                  callerHeader = BusinessLineManager.getInstance().formatPhoneNumber(callerHeader);
                } catch (NumberParseException e) {
                  e.printStackTrace();
                }
              }else{
                try {
                  callerHeader = BusinessLineManager.getInstance().formatPhoneNumber(phoneNumber);
                } catch (NumberParseException e) {
                  e.printStackTrace();
                  callerHeader = phoneNumber;
                }
              }
            }
          } else if (null!=topCall.getLocation()&& !topCall.getLocation().equalsIgnoreCase("null")) {
            callerHeader = topCall.getLocation();
          } else {
            try {
              callerHeader = BusinessLineManager.getInstance().formatPhoneNumber(phoneNumber);
            } catch (NumberParseException e) {
              e.printStackTrace();
              callerHeader = phoneNumber;
            }
          }

          // A header of "Unknown" is replaced by the normalised phoneNumber; if normalising
          // throws, the raw phoneNumber is shown instead.
          if(callerHeader.trim().equalsIgnoreCase("Unknown")){
            try {
              ChatUtils chatUtils=new ChatUtils(activity);
              phoneNumber = chatUtils.normalizePhone(activity, phoneNumber);
            }catch (Exception e){
              e.printStackTrace();
            }
            callerHeader=phoneNumber;

          }

          // A group of 3 calls named "Ann" shows as "Ann (3)".
          if (groupItems.size() > 1) {
            callerHeader += " (" + groupItems.size() + ")";
          }

          // The type text wins. Otherwise the contact named in notes is shown, unless notes is
          // empty or holds the user's own id; in that case the caller line is cleared.
          if ((topCall.getType()  != null && !topCall.getType().isEmpty())) {
                viewHolder.callerText.setText("-"+topCall.getType());
              } else  if ((topCall.getNotes() !=null && !topCall.getNotes().isEmpty())&& !topCall.getNotes().equals(prefs.getString("id",""))) {
                com.dalsanix.anywhereworks.object.Contact contact = dao.getContactRecord(topCall.getNotes());
                if(null!=contact && null!=contact.getFirstName())
                viewHolder.callerText.setText("-"+(contact.getFirstName()));
                else
                viewHolder.callerText.setText("-");
          } else {
                viewHolder.callerText.setText("");
          }


          // When a search is active, the query is highlighted inside the header text.
          if (searchQuery.isEmpty()) {
            viewHolder.nameText.setText(callerHeader);
          } else {
            viewHolder.nameText.setText(EmoticonFormatter.highlightSearchTerm(ContextCompat.getColor(activity, R.color.search_highlight_name), callerHeader, searchQuery));
          }


          // New click listener objects are created on every bind, each holding this adapter and
          // the holder.
          viewHolder.infoButton.setOnClickListener(
                  new CallsHolderClickListener(this, viewHolder));
          viewHolder.rowLayout.setOnClickListener(
                  new RecentItemClickListener(this, viewHolder));
        }
      }
    }

    @Override
    public int getItemCount() {
      // The count follows calls, so filtering and inserts change the row count.
      return calls.size();
    }

    /**
     * nameText shows the caller header, callerText the "-name" line, statusText the duration or
     * status, and typeIcon the call type.
     */
    public final class CallViewHolder extends RecyclerView.ViewHolder {
      LatoTextView nameText, dateText, statusText, callerText;
      AppCompatImageView typeIcon, infoButton;
      RelativeLayout rowLayout;

      public CallViewHolder(View itemView) {
        super(itemView);
        nameText = itemView.findViewById(R.id.caller_text);
        dateText = itemView.findViewById(R.id.text_time);
        statusText = itemView.findViewById(R.id.status_text);
        typeIcon = itemView.findViewById(R.id.type_icon);
        infoButton = itemView.findViewById(R.id.info_button);
        rowLayout = itemView.findViewById(R.id.row_layout);
        callerText = itemView.findViewById(R.id.callerId);
      }

    }

  }




  /**
   * A negative position is ignored. A group whose key is set and not the text "null" opens the
   * stored profile through OpenProfileTask. Otherwise a placeholder CUSTOMER contact is built from
   * the raw number: organization for "Inbound" or "Missed Call" rows, avatarUrl for others. It
   * becomes the contact id, account id and the value of one ACTIVE phone method, and the first
   * name is the location or that number.
   */
  public void onProfileRequested(int pos) {
    if (pos >= 0) {
      RecordGroup group = calls.get(pos);
      if (group.getKey() != null && !group.getKey().equals("null")) {
        OpenProfileTask task = new OpenProfileTask(group.getItems().get(0));
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      } else {
        com.dalsanix.anywhereworks.object.Contact saveContact = new com.dalsanix.anywhereworks.object.Contact();
        List<ContactInfo> items = group.getItems();
        String phoneNumber = "";
        if(null!=items.get(0).getLocation() && !items.get(0).getLocation().equalsIgnoreCase("null")){
          phoneNumber = items.get(0).getLocation().trim();
        }
        String id = "";
        if (items.get(0).getName().equalsIgnoreCase("Inbound") || items.get(0).getName().equalsIgnoreCase("Missed Call")) {
          id = items.get(0).getOrganization();
          if(phoneNumber.isEmpty()){
            phoneNumber = items.get(0).getOrganization();
          }
        } else {
          id = items.get(0).getAvatarUrl();
          if(phoneNumber.isEmpty()){
            phoneNumber = items.get(0).getAvatarUrl();
          }
        }
        saveContact.setFirstName(phoneNumber);
        saveContact.setLastName("");
        saveContact.setAccountId(id);
        saveContact.setUserType(EntityJDO.ContactType.CUSTOMER);
        saveContact.setId(id);

        List<com.dalsanix.anywhereworks.object.Contact> contacts = new ArrayList<>();
        contacts.add(saveContact);

        ContactMethod number = new ContactMethod();
        number.setId(id);
        number.setType("phone");
        number.setStatus("ACTIVE");
        number.setContactId(id);
        number.setValue(id);

        List<ContactMethod> contactMethods = new ArrayList<>();
        contactMethods.add(number);
        SaveCallContactTask task = new SaveCallContactTask(contacts, contactMethods);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      }
    }
  }

  /**
   * Saves the placeholder contact and its methods off the main thread, then reads back the stored
   * entity. On completion it opens ViewProfileActivity with request code 2003, so onActivityResult
   * can link calls with the same number to the entity that comes back.
   */
  private final class SaveCallContactTask extends AsyncTask<Void, Void, Void> {

    List<com.dalsanix.anywhereworks.object.Contact> contacts;

    List<com.dalsanix.anywhereworks.object.ContactMethod> contactMethods;

    EntityJDO entity = null;

    SaveCallContactTask(List<com.dalsanix.anywhereworks.object.Contact> contacts, List<com.dalsanix.anywhereworks.object.ContactMethod> contactMethods) {
      this.contacts = contacts;
      this.contactMethods = contactMethods;
    }

    @Override
    protected Void doInBackground(Void... params) {
      // Uses the fragment's contactDb, created in onCreateView, for the insert and a new
      // VoiceStorage for the read.
      contactDb.insertContacts(contacts);
      new ContactMethodDao(activity).saveContactMethods(contactMethods);
      entity = new VoiceStorage(activity).getContactEntity(contacts.get(0).getId());
      return null;
    }

    @Override
    protected void onPostExecute(Void result) {
      super.onPostExecute(result);
      com.dalsanix.anywhereworks.object.Contact contact = contacts.get(0);
      if (contact != null) {
        Intent intent = new Intent(activity, ViewProfileActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("entity_jdo", entity);
        bundle.putParcelable("contact_id_intent", contact);
        bundle.putString("source_activity", "RecentCallsFragment");
        intent.putExtra("bundle_detail", bundle);
        startActivityForResult(intent, 2003);
      }
    }

  }

  /**
   * Opens the profile for a call's caller id: a stored contact is looked up first, and the entity
   * only when no contact exists. The result comes back to onActivityResult under request code
   * 2004.
   */
  private final class OpenProfileTask extends AsyncTask<Void, Void, Void> {

    private com.dalsanix.anywhereworks.object.Contact contact;

    /**
     * Holds the call's caller id, which is used as the lookup key for both the contact and the
     * entity.
     */
    private String phoneNumber;

    /**
     * Shadows the fragment's contactDb with an instance created in the constructor.
     */
    private VoiceStorage contactDb;

    private EntityJDO entity;

    public OpenProfileTask(ContactInfo contactInfo) {
      this.phoneNumber = contactInfo.getCallerId();
      contactDb = new VoiceStorage(activity);
    }

    @Override
    protected Void doInBackground(Void... params) {
      contact = contactDb.getContactRecord(phoneNumber);
      if (contact == null) {
        entity = contactDb.getContactEntity(phoneNumber);
      }
      return null;
    }

    @Override
    protected void onPostExecute(Void result) {
      super.onPostExecute(result);
      // Neither lookup finding anything opens nothing. An entity with a type also passes its id as
      // "source_entity_id"; a contact is sent together with an entity built from it.
      if (contact != null || entity != null) {
        Intent intent = new Intent(activity, ViewProfileActivity.class);
        Bundle bundle = new Bundle();
        if (entity != null) {
          bundle.putParcelable("entity_jdo", entity);
          if (entity.getType() != null) {
            bundle.putBoolean("is_entity_type", true);
            bundle.putString("source_entity_id", entity.getID());
          }
        } else if (contact != null) {
          bundle.putParcelable("contact_id_intent", contact);
          bundle.putParcelable("entity_jdo", new ChatUtils(activity).contactToEntity(contact));
        }
        bundle.putString("source_activity", "RecentCallsFragment");
        intent.putExtra("bundle_detail", bundle);
        startActivityForResult(intent, 2004);
      }
    }

  }

  /**
   * Matching uses only each call's location, lower-cased and trimmed, against the lower-cased
   * query. A group is added once even if several of its calls match. An empty query
   * restores the full list and lets paging resume.
   */
  public void filterCalls(String query) {
    if (!query.isEmpty()) {
      // Setting searching stops scroll paging, since the listed groups no longer match the fetched
      // pages.
      searching = true;
      calls.clear();
      for (RecordGroup group : allCalls) {
        List<ContactInfo> items = group.getItems();
        for (int i = 0; i < items.size(); i++) {
          ContactInfo callInfo = items.get(i);
          // Only the location is trimmed, not the query, so spaces around the query must match.
          // Query "Ann" matches location " Joanne ", because "joanne" contains "ann".
          if (callInfo.getLocation() != null && callInfo.getLocation().toLowerCase().trim().contains(query.toLowerCase())) {
            calls.add(group);
            break;
          }
        }
      }
    } else {
      searching = false;
      calls.clear();
      calls.addAll(allCalls);
    }
    // Without an adapter the list is still filtered, but the query is not stored for highlighting.
    if (adapter != null) {
      this.searchQuery = query;
      adapter.notifyDataSetChanged();
    }
  }

  /**
   * Last visible row index the scroll listener saw; reset to 0 by a swipe refresh.
   */
  int lastScrollPosition = 0;

  /**
   * True while filterCalls holds a non-empty query; the scroll listener checks it before paging.
   */
  private boolean searching = false;

}

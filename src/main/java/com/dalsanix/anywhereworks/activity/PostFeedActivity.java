/*
 * Screen for composing a feed post from text, @mentions and up to five images. Typing runs through
 * a TextWatcher that looks at the word before the cursor: a word starting with "@" filters
 * contacts into a mention list, and picking one inserts "@Name " while recording a "<@id|name>"
 * token and the entity ID. Images come from a recent-gallery strip, the camera or the system
 * document picker, and each is appended as a URI string to selectedAttachments, which the
 * attachment strip displays. Submitting a text-only post runs SubmitPostTask directly; a post with
 * images first starts FileUploaderService and waits for a local broadcast whose completion starts
 * SubmitPostTask with the uploaded list. The gallery panel, mention list and attachment strip
 * share the space under the input, so most methods toggle their visibility against one another.
 */
package com.dalsanix.anywhereworks.activity;

import android.content.pm.PackageManager;
import android.view.Window;
import app.listeners.ItemClickListener;

import app.adapter.AttachmentAdapter;
import app.adapter.EntityArrayAdapter;
import app.adapter.MediaGalleryAdapter;

import app.auth.HalftoneHelpers;

import app.api.constant.ApiEndpoints;

import app.listeners.ActivityClickListener2;
import app.listeners.ActivityFinishClickListener;
import app.listeners.ActivityNavigationClickListener;
import app.listeners.ContextMenuClickListener;
import app.listeners.FragmentActivityClickListener;
import app.listeners.MultiCallbackListener;
import app.listeners.NavigationClickListener;

import app.ui.StatusFragment;

import app.util2.AnalyticsHelper;
import app.util2.AnalyticsTracker;
import app.util2.CallDialogs;
import app.util2.ChatUtils;
import app.util2.EmoticonFormatter;
import app.util2.FileUploader;
import app.util2.PermissionHelper;
import app.util2.PreferenceStore;
import app.util2.SentryReporting;
import app.util2.TransportOptions;

import recycler.ClickableAdapter;
import recycler.ItemActionListener;

import com.bumptech.glide.request.RequestOptions;

import callback.DialogCallback;

import runnables.DelayedStarter;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.GBoardEditText;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.http.HttpMethod;
import com.dalsanix.anywhereworks.http.HttpSender;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.object.FeedJDO;
import com.dalsanix.anywhereworks.repository.RecentImagesFromGallery;
import com.dalsanix.anywhereworks.service.FileUploaderService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most actions are static methods that take the activity as a parameter and read and write its
 * fields directly, so they share all state with the instance methods and tasks below.
 */
public class PostFeedActivity extends AppCompatActivity {
    /**
     * URI strings of the images chosen for the post, in the order they were added; gallery taps
     * reject duplicates, while camera and picker results are appended without a check.
     */
    ArrayList<String> selectedAttachments;
    RecyclerView attachmentList;
    public static final int DEFAULT_VALUE = 0;
    private MediaGalleryAdapter galleryAdapter;
    /**
     * Entities offered for mentions; onCreate replaces this empty list with StatusFragment's
     * entity list.
     */
    private ArrayList contacts;
    /**
     * Contacts matching the current mention query; the mention adapter is bound to this same list
     * object, so it is cleared and refilled in place rather than reassigned.
     */
    private ArrayList filteredContacts;
    private EntityArrayAdapter mentionAdapter;
    private RelativeLayout attachLayout;
    private RelativeLayout galleryLayout;
    private RecyclerView galleryList;
    private ArrayList<String> galleryImages;
    private AppCompatImageView galleryButton;
    private AppCompatImageView closeButton;
    private AppCompatImageView sendButton;
    private GBoardEditText messageInput;
    private LatoTextView mentionHeader, galleryTitle;
    private LinearLayout mentionLayout;
    private ListView mentionList;
    private ImageView profileImage;
    private View statusIndicator;
    private LatoTextView nameText;
    private LatoTextView cameraLabel;
    private LatoTextView fileLabel;
    private LatoTextView statusText;
    private String cameraImagePath;
    private SharedPreferences prefs;
    private TransportOptions cameraHelper;
    private HashMap<String, String> mentionTokens;
    private AnalyticsHelper eventTracker;
    private AttachmentAdapter attachmentAdapter;
    private CallDialogs dialogHelper;
    private View rootView;
    /**
     * Becomes true only after a background load finds at least one image; the 1003 permission
     * result uses it to choose between loading and just toggling the panel.
     */
    private boolean galleryLoaded;
    private PermissionHelper permissionHelper;
    /**
     * IDs sent as "mentionedUsers"; an ID is added on each insert and removed when its visible
     * mention text has been deleted from the message.
     */
    private HashSet mentionedUserIds;
    /**
     * Set to this in onCreate and null before then, so nothing that reads it may run before
     * onCreate.
     */
    private PostFeedActivity context;
    /**
     * Cursor position that ends the mention being typed; together with mentionStart it marks the
     * range that insertMention replaces. Both are -1 until a mention is detected.
     */
    private int mentionEnd;
    /**
     * Index of the "@" that starts the mention being typed.
     */
    private int mentionStart;
    private ObjectMapper objectMapper;
    /**
     * Set when an upload starts; the receiver and SubmitPostTask cast it to PostFeedDialogCallback
     * to update or dismiss the upload dialog.
     */
    private DialogCallback uploadDialogHolder;
    private AnalyticsTracker analytics;
    /**
     * Analytics parameters built once in onCreate and reused for every logEvent call.
     */
    private HashMap eventParams;

    /**
     * The receiver is created here, before onCreate runs, so that it exists when onCreate
     * registers it.
     */
    public PostFeedActivity() {
        this.cameraImagePath = "";
        this.contacts = new ArrayList();
        this.filteredContacts = new ArrayList();
        this.galleryImages = new ArrayList();
        this.selectedAttachments = new ArrayList<String>();
        this.mentionTokens = new HashMap();
        this.mentionedUserIds = new HashSet();
        this.galleryLoaded = false;
        this.mentionStart = -1;
        this.mentionEnd = -1;
        // Handles the three local upload broadcasts that onCreate registers; a broadcast with no
        // action is ignored.
        this.uploadReceiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(final Context context, final Intent intent) {
                if (intent.getAction() != null) {
                    switch (intent.getAction()) {
                        case "action_aw_file_upload_completed":
                            // The completion extra holds the uploaded file list as a JSON string;
                            // it becomes SubmitPostTask's attachmentsJson, and hasAttachments=true
                            // makes the task add it as attachmentLinks.
                            PostFeedActivity.this.new SubmitPostTask(true, intent.getStringExtra("cwa_uploaded_file_list")).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                            return;
                        // A cancellation is passed to the dialog callback's onComplete.
                        case "action_upload_cancelled":
                            ((PostFeedDialogCallback)PostFeedActivity.this.uploadDialogHolder).onComplete();
                            return;
                        case "action_aw_file_upload_progress_update":
                            // A progress update that arrives with no upload dialog open is
                            // dropped.
                            if (PostFeedActivity.this.uploadDialogHolder != null) {
                                final DialogCallback uploadDialogHolder = PostFeedActivity.this.uploadDialogHolder;
                                final int intExtra = intent.getIntExtra("uploading_file_count", 0);
                                final int intExtra2 = intent.getIntExtra("uploading_completed_count", 0);
                                final PostFeedDialogCallback postFeedDialogCallback = (PostFeedDialogCallback)uploadDialogHolder;
                                // Builds the header as "(completed/total)"; for example, 2 of 5
                                // files gives "(2/5)", and missing extras default to 0, which
                                // gives "(0/0)".
                                final StringBuilder sb = new StringBuilder("(");
                                sb.append(intExtra2);
                                sb.append("/");
                                sb.append(intExtra);
                                sb.append(")");
                                postFeedDialogCallback.view.setText((CharSequence)sb.toString());
                            }
                            return;
                        default:
                            return;
                    }
                }
            }
        };
    }


    /**
     * Keeps contacts whose name contains the query, ignoring case, so an empty query matches
     * everyone. For example, "an" matches both "Dana" and "Anil". The adapter is created on the
     * first call that has matches and afterwards is only given the new query and notified.
     */
    private void filterMentions(String input)
    {
        this.filteredContacts.clear();
        // The raw list is cast here; every element must be an EntityJDO, or the loop throws.
        for(EntityJDO entityJDO : (ArrayList<EntityJDO>)this.contacts)
        {
            String contactName = entityJDO.getName();
            if(contactName.toLowerCase().contains(input.toLowerCase()))
            {
                filteredContacts.add(entityJDO);
            }
        }
        // The header reads "Contacts" when nothing was filtered out, which includes an empty query
        // and an empty contact list, and "Matches" otherwise.
        if(this.filteredContacts.size()==contacts.size())
        {
            this.mentionHeader.setText("Contacts");
        }
        else
        {
            this.mentionHeader.setText("Matches");
        }
        if(this.filteredContacts.size()>0)
        {
            if(this.mentionAdapter!=null)
            {
                mentionAdapter.setSearchQuery(input);
                this.mentionAdapter.notifyDataSetChanged();
            }
            else {
                this.mentionAdapter = new EntityArrayAdapter(context,this.filteredContacts);
                this.mentionAdapter.setSearchQuery(input);
                this.mentionList.setAdapter(this.mentionAdapter);
            }
            // While the mention list is showing, the attachment strip is hidden so that the two do
            // not overlap.
            this.mentionLayout.setVisibility(View.VISIBLE);
            this.attachmentList.setVisibility(View.GONE);
        }
        else {
            this.mentionLayout.setVisibility(View.GONE);
            // With no matches the list closes, and the strip comes back only if there is something
            // to show.
            if(this.selectedAttachments.size()>0)
            {
                this.attachmentList.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Entry point for the send action. A message that is blank after trimming does nothing, even
     * when images are attached. When online, a text-only post goes straight to SubmitPostTask. A
     * post with 1 to 5 images instead starts the upload service, and the post itself is sent later
     * by the completion broadcast.
     */
    public static void submitPost(PostFeedActivity parentActivity) {
        if (parentActivity.messageInput.getText().toString().trim().equals("")) {
            return;
        }
        final ConnectivityManager connectivityManager = (ConnectivityManager) parentActivity.context.getSystemService("connectivity");
        final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network is treated the same as a disconnected one.
        if ((activeNetworkInfo != null) ? activeNetworkInfo.isConnected() : false) {
            parentActivity.eventTracker.logEvent("Text Message", parentActivity.eventParams);
            if (parentActivity.selectedAttachments.size() > 0) {
                if (parentActivity.selectedAttachments.size() > 0) {
                    // At most five images are allowed; with 6 selected, only the toast is shown
                    // and nothing is uploaded.
                    if (parentActivity.selectedAttachments.size() <= 5) {
                        for (int i = 0; i < parentActivity.selectedAttachments.size(); ++i) {
                            parentActivity.selectedAttachments.get(i).contains("jpg");
                        }
                        // The dialog cannot be dismissed by back or outside touches, so only the
                        // upload broadcasts or SubmitPostTask close it.
                        final Dialog dialog = new Dialog((Context)parentActivity.context);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.upload_content_status);
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                        final TextView textView = dialog.findViewById(R.id.tvUploadStatusHeader);
                        // The header starts at the first file; for example, 3 attachments show
                        // "(1/3)" until progress broadcasts replace it.
                        final StringBuilder sb = new StringBuilder("(1/");
                        sb.append(parentActivity.selectedAttachments.size());
                        sb.append(")");
                        textView.setText((CharSequence)sb.toString());
                        dialog.show();
                        parentActivity.uploadDialogHolder = new PostFeedDialogCallback(parentActivity, textView, dialog);
                        final Intent intent = new Intent((Context)parentActivity.context, FileUploaderService.class);
                        intent.putExtra("is_customer", false);
                        intent.putStringArrayListExtra("file_uris", parentActivity.selectedAttachments);
                        intent.putExtra("is_aw_file", "uploading_aw_file");
                        // The profile type is the stored current user's type, upper-cased.
                        intent.putExtra("profile_type", new ChatUtils().loadCurrentUser(parentActivity.prefs).getUserType().toString().toUpperCase());
                        // Drops users whose mention text no longer appears in the message
                        String string = parentActivity.messageInput.getText().toString();
                        // Each visible "@Name" is replaced by its token in a local copy of the
                        // text; if the replacement changes nothing, the mention was deleted, and
                        // the ID cut between "<@" and "|" is removed. For example, "<@42|Dana>"
                        // yields "42". Only the ID set changes here, because SubmitPostTask
                        // tokenizes the message text again.
                        for (final String key : parentActivity.mentionTokens.keySet()) {
                            final String s = parentActivity.mentionTokens.get(key);
                            final String replaceAll = string.replaceAll(Pattern.quote(key), Matcher.quoteReplacement(s));
                            if (string.equals(replaceAll)) {
                                parentActivity.mentionedUserIds.remove(s.substring(2, s.indexOf("|")));
                            }
                            string = replaceAll;
                        }
                        intent.putExtra("file_upload_type", FileUploader.AccessLevel.ACCOUNT_ACCESS);
                        // The sender name starts as the stored first name plus a space, and
                        // appendPreference receives that builder together with the last_name key.
                        final StringBuilder sb2 = new StringBuilder(String.valueOf(parentActivity.prefs.getString("first_name", "")));
                        sb2.append(" ");
                        intent.putExtra("sender_name", HalftoneHelpers.appendPreference(parentActivity.prefs, "last_name", "", sb2));
                        // Starting the service ends this call; the dialog stays up until the
                        // receiver or SubmitPostTask closes it.
                        parentActivity.context.startService(intent);
                        return;
                    }
                    CallDialogs.showToast(parentActivity.context, "Maximum of 5 images can be uploaded to the feed");
                    return;
                }
                CallDialogs.showToast(parentActivity.context, "Oops! Unable to upload images");
            }
            else {
                parentActivity.new SubmitPostTask(false, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
        }
        else {
            CallDialogs.showToast(parentActivity.context, "There is no internet connection");
        }
    }

    /**
     * Clears attachments and text after a successful upload post. attachmentAdapter must already
     * exist, which holds once refreshAttachmentList has run with at least one attachment. Clearing
     * the text fires the watcher's blank branch, which also empties mentionTokens and
     * mentionedUserIds.
     */
    static void resetPost(PostFeedActivity parentActivity) {
        parentActivity.selectedAttachments.clear();
        parentActivity.attachmentAdapter.notifyDataSetChanged();
        parentActivity.messageInput.setText((CharSequence)"");
    }

    static void logPhotoAttached(final PostFeedActivity postFeedActivity, final boolean b) {
        // Records the outcome as "Success" when b is true and "Failure" otherwise.
        postFeedActivity.analytics.trackEvent("Photo Attached", "Status", b ? "Success" : "Failure");
    }

    /**
     * Opens the system picker only when ensurePermission reports the permission already held; a
     * grant that arrives later is handled by the 1003 branch of onRequestPermissionsResult.
     */
    private void openFilePicker(String s) {
        if(permissionHelper.ensurePermission(1003, s))
        {
            eventTracker.logEvent("Gallery Attachment", eventParams);
            // OPEN_DOCUMENT with multiple selection may return one URI or several;
            // onActivityResult collects them under request code 1008.
            Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            try
            {
                startActivityForResult(Intent.createChooser(intent,"Choose file picker"), 1008);
            }
            catch (ActivityNotFoundException activityNotFoundException)
            {
                // Reached when no app can handle the chooser intent.
                CallDialogs.showToast(context,"Unable to upload");
            }
        }
    }

    /**
     * On the first call with images it builds a horizontal list with a tap handler, and with no
     * images it hides the title and the list. Once the adapter exists, later calls only notify it,
     * so a call that found no images can still be followed by one that builds the list.
     */
    private void setupGalleryList() {
        if(this.galleryAdapter==null)
        {
            if(this.galleryImages.size()>0)
            {
                this.galleryTitle.setVisibility(View.VISIBLE);
                this.galleryList.setVisibility(View.VISIBLE);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false);
                this.galleryAdapter = new MediaGalleryAdapter(context, galleryImages);
                this.galleryList.setLayoutManager(linearLayoutManager);
                this.galleryList.setAdapter(galleryAdapter);
                RecyclerView recyclerView = this.galleryList;
                // A tap adds the image once, refreshes the strip and scrolls to the new last item;
                // tapping an image that is already selected only shows a toast. Long presses do
                // nothing.
                recyclerView.addOnItemTouchListener(new ClickableAdapter(context, recyclerView,new ItemActionListener() {
                    @Override
                    public void onItemLongClick(int position, View v) {

                    }

                    @Override
                    public void onItemClick(int position, View v) {
                        String s = galleryImages.get(position);
                        if(!selectedAttachments.contains(s))
                        {
                            selectedAttachments.add(s);
                            refreshAttachmentList();
                            attachmentList.smoothScrollToPosition(selectedAttachments.size()-1);
                        }
                        else
                        {
                            CallDialogs.showToast(context,"This image is selected already ");
                        }
                    }
                }));
            }
            else
            {
                this.galleryTitle.setVisibility(View.GONE);
                this.galleryList.setVisibility(View.GONE);
            }
        }
        else {
            this.galleryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Creates the strip's adapter on the first call that has an attachment, then syncs visibility.
     * Because toggleAttachmentPanel flips the gallery panel, a non-empty list closes an open panel
     * and shows the strip, or opens a closed panel and hides the strip again.
     */
    private void refreshAttachmentList() {
        if(this.attachmentAdapter==null){
            if(this.selectedAttachments.size()>0)
            {
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                this.attachmentAdapter = new AttachmentAdapter(context,this.selectedAttachments,new MultiCallbackListener(this,2));
                this.attachmentList.setLayoutManager(linearLayoutManager);
                this.attachmentList.setAdapter(attachmentAdapter);
                RecyclerView galleryList = this.attachmentList;
                // Touches on the strip go to a listener that ignores them, so item actions come
                // only from the adapter's own callback.
                galleryList.addOnItemTouchListener(new ClickableAdapter(context, galleryList, new EmptyItemClickListener()));
            }
        }
        else {
            this.attachmentAdapter.notifyDataSetChanged();
        }
        if(this.selectedAttachments.size()>0)
        {
            this.attachmentList.setVisibility(View.VISIBLE);
            toggleAttachmentPanel();
        }
        else {
            this.attachmentList.setVisibility(View.GONE);
        }
    }


    /**
     * Flips the gallery panel. Opening it hides the keyboard, the mention list and the strip so
     * that only the panel shows; closing it brings the strip back when attachments exist.
     */
    private void toggleAttachmentPanel() {
        if (this.galleryLayout.getVisibility() == View.VISIBLE) {
            this.galleryLayout.setVisibility(View.GONE);
            if (this.selectedAttachments.size() > 0) {
                this.attachmentList.setVisibility(View.VISIBLE);
            }
        } else {
            ChatUtils.hideKeyboard(this);
            this.galleryLayout.setVisibility(View.VISIBLE);
            this.mentionLayout.setVisibility(View.GONE);
            this.attachmentList.setVisibility(View.GONE);
        }
    }

    public static void removeAttachment(PostFeedActivity parentActivity, int n) {
        // remove(Object) drops the first entry equal to the one at index n; n must be a valid
        // index, or get throws. The strip is hidden once the list becomes empty, and
        // attachmentAdapter must already exist.
        if (parentActivity.selectedAttachments.remove(parentActivity.selectedAttachments.get(n)) && parentActivity.selectedAttachments.size() == 0) {
            parentActivity.attachmentList.setVisibility(View.GONE);
        }
        parentActivity.attachmentAdapter.notifyDataSetChanged();
    }

    /**
     * Adds "@" unless the text already ends with one, so repeated taps do not stack. The list
     * opens only when the "@" starts a word: for example, "Hi " becomes "Hi @" and shows all
     * contacts, while "Hi" becomes "Hi@" and shows nothing.
     */
    public static void appendMentionTrigger(PostFeedActivity parentActivity) {
        if (parentActivity.messageInput.getText().toString().length() > 0) {
            if (!Character.toString(parentActivity.messageInput.getText().charAt(parentActivity.messageInput.getText().toString().length() - 1)).equals("@")) {
                parentActivity.messageInput.append((CharSequence)"@");
            }
        } else {
            parentActivity.messageInput.append((CharSequence)"@");
        }
    }

    public static void insertMention(PostFeedActivity parentActivity, final int n) {
        EntityJDO entityJDO = (EntityJDO)parentActivity.filteredContacts.get(n);
        if (entityJDO != null) {
            parentActivity.mentionLayout.setVisibility(View.GONE);
            final String string = parentActivity.messageInput.getText().toString();
            final StringBuilder sb = new StringBuilder("@");
            sb.append(entityJDO.getName().trim());
            final String string2 = sb.toString();
            final StringBuilder sb2 = new StringBuilder();
            sb2.append(string.substring(0, parentActivity.mentionStart));
            sb2.append(string2);
            sb2.append(" ");
            sb2.append(string.substring(parentActivity.mentionEnd));
            final String string3 = sb2.toString();
            // Mention token: <@id|name>, collaborations use <@c:id|name>
            final StringBuilder sb3 = new StringBuilder();
            final String concat = "<@";
            String value;
            // Collaboration entities get a "c:" prefix inside the token; all other types get none.
            if (entityJDO.getType() == EntityJDO.EntityType.COLLAB) {
                value = "c:";
            }
            else {
                value = "";
            }
            sb3.append(concat);
            sb3.append(value);
            sb3.append(entityJDO.getID());
            sb3.append("|");
            sb3.append(entityJDO.getName().trim());
            sb3.append(">");
            // The token is keyed by the visible "@Name" text, so submit code can find it again in
            // the message.
            parentActivity.mentionTokens.put(string2, sb3.toString());
            // setText fires the text watcher again before the cursor is moved, and the watcher
            // sees the word after the new space as empty, so the mention list stays closed.
            parentActivity.messageInput.setText((CharSequence)string3);
            parentActivity.messageInput.setSelection(parentActivity.mentionStart + string2.length() + 1);
            parentActivity.mentionedUserIds.add(entityJDO.getID());
        }
    }

    /**
     * First toggles the gallery panel, then requires a connection. If the camera permission is
     * already held, the camera opens at once under request 1006; otherwise the 1004 permission
     * result opens it. Either way the returned file path is kept for onActivityResult.
     */
    public static void startCameraCapture(PostFeedActivity parentActivity) {
        parentActivity.toggleAttachmentPanel();
        NetworkInfo connectionInfo = ((ConnectivityManager)parentActivity.context.getSystemService("connectivity")).getActiveNetworkInfo();
        if (connectionInfo != null && connectionInfo.isConnected()) {
            if (parentActivity.permissionHelper.ensurePermission(1004, "android.permission.CAMERA")) {
                parentActivity.eventTracker.logEvent("Camera Attachment", parentActivity.eventParams);
                parentActivity.cameraImagePath = parentActivity.cameraHelper.openCamera(1006);
            }
            return;
        }

        CallDialogs.showToast(parentActivity.context, "There is no internet connection");
    }

    /**
     * Closes the gallery panel and shows the strip again, but only when attachments exist.
     */
    public static void hideGalleryPanel(PostFeedActivity parentActivity) {
        parentActivity.galleryLayout.setVisibility(View.GONE);
        if (parentActivity.selectedAttachments.size() > 0) {
            parentActivity.attachmentList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Storage access depends on the API level: READ_MEDIA_IMAGES from Android 13 and
     * WRITE_EXTERNAL_STORAGE below it. When the permission is already held, images load in the
     * background and the panel toggles immediately; otherwise the 1003 permission result loads
     * them.
     */
    public static void loadGalleryImages(final PostFeedActivity postFeedActivity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && postFeedActivity.permissionHelper.ensurePermission(1003, "android.permission.READ_MEDIA_IMAGES")) {
            postFeedActivity.new LoadGalleryTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            postFeedActivity.toggleAttachmentPanel();
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && postFeedActivity.permissionHelper.ensurePermission(1003, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            postFeedActivity.new LoadGalleryTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            postFeedActivity.toggleAttachmentPanel();
        }
    }

    public static void closeActivity(PostFeedActivity parentActivity) {
        // The keyboard is hidden only while the input is attached to a window, because
        // hideSoftInputFromWindow needs its token.
        if (parentActivity.messageInput.getWindowToken() != null) {
            ((InputMethodManager)parentActivity.context.getSystemService("input_method")).hideSoftInputFromWindow(parentActivity.messageInput.getWindowToken(), 0);
        }
        parentActivity.finish();
        parentActivity.overridePendingTransition(2130771983, 2130772038);
    }

    /**
     * Like startCameraCapture, it toggles the panel before checking the connection, then opens the
     * picker behind the API-level storage permission.
     */
    public static void requestGalleryAccess(PostFeedActivity parentActivity) {
        parentActivity.toggleAttachmentPanel();
        NetworkInfo connectionInfo = ((ConnectivityManager)parentActivity.context.getSystemService("connectivity")).getActiveNetworkInfo();
        if (connectionInfo != null && connectionInfo.isConnected()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                parentActivity.openFilePicker("android.permission.READ_MEDIA_IMAGES");
            } else {
                parentActivity.openFilePicker("android.permission.WRITE_EXTERNAL_STORAGE");
            }
            return;
        }

        CallDialogs.showToast(parentActivity.context, "There is no internet connection");
    }

    /**
     * Registered with LocalBroadcastManager in onCreate and unregistered in onDestroy.
     */
    BroadcastReceiver uploadReceiver;

    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Canceled picks and captures are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1006) {
                final File file = new File(this.cameraImagePath);
                final ArrayList list2 = new ArrayList();
                list2.add(Uri.fromFile(file));
                final Intent intent2 = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                intent2.setData(Uri.fromFile(new File(this.cameraImagePath)));
                this.context.sendBroadcast(intent2);
                this.selectedAttachments.add(String.valueOf(Uri.fromFile(file)));
                this.refreshAttachmentList();
                // This second toggle follows the one inside refreshAttachmentList, so the panel
                // ends up in the same state it was in before the result arrived.
                this.toggleAttachmentPanel();
                AnalyticsTracker.getInstance((Context)this.context).trackEvent("Camera Attached", "Status", "");
            } else if (requestCode == 1008) {
                try {
                    final ArrayList list = new ArrayList();
                    // A null result intent throws here and ends in the "Unsupported File" toast.
                    if (intent.getData() != null) {
                        list.add(intent.getData());
                    }
                    if (intent.getClipData() != null) {
                        for (int i = 0; i < intent.getClipData().getItemCount(); ++i) {
                            // A ClipData item that fails is skipped, and the rest are still added.
                            try {
                                list.add(intent.getClipData().getItemAt(i).getUri());
                            }
                            catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                    final ArrayList parcelableArrayListExtra = intent.getParcelableArrayListExtra("android.intent.extra.STREAM");
                    if (parcelableArrayListExtra != null) {
                        list.addAll(parcelableArrayListExtra);
                    }
                    final ArrayList list3 = new ArrayList();
                    for (Uri uri : (ArrayList<Uri>) list) {
                        list3.add(uri.toString());
                    }
                    this.selectedAttachments.addAll(list3);
                    this.refreshAttachmentList();
                    this.toggleAttachmentPanel();
                    final HashMap b = new AnalyticsHelper((Context)this.context).getEventParams();
                    this.eventTracker.logEvent("File Picker In Chat", b);
                }
                catch (Exception ex2) {
                    ex2.printStackTrace();
                    CallDialogs.showToast(this.context, "Unsupported File");
                }
            }
        }
    }

    @Override
    public final void onBackPressed() {
        // The transition override runs after the normal back handling.
        super.onBackPressed();
        this.overridePendingTransition(2130771983, 2130772038);
    }

    /**
     * Views and helpers are bound first, because context must be set before anything that uses it,
     * including setupGalleryList and filterMentions. Contacts and recent images come from
     * StatusFragment, and status text and indicator come from intent extras. The upload receiver
     * is registered last.
     */
    @Override
    protected final void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_post_feed);
        this.messageInput = this.findViewById(R.id.etFeed);
        this.profileImage = this.findViewById(R.id.ivaProfile);
        this.statusText = this.findViewById(R.id.tvStatus);
        this.nameText = this.findViewById(R.id.tvName);
        this.statusIndicator = this.findViewById(R.id.viewStatusIndicator);
        this.closeButton = this.findViewById(R.id.acivClose);
        this.galleryButton = this.findViewById(R.id.ivImage);
        this.sendButton = this.findViewById(R.id.tvPost);
        this.mentionList = this.findViewById(R.id.mention_list);
        this.mentionHeader = this.findViewById(R.id.clipboard_button);
        this.mentionLayout = this.findViewById(R.id.mention_layout);
        this.galleryLayout = this.findViewById(R.id.gallery_layout);
        this.attachLayout = this.findViewById(R.id.attach_layout);
        this.cameraLabel = this.findViewById(R.id.camera_label);
        this.fileLabel = this.findViewById(R.id.file_label);
        this.galleryList = this.findViewById(R.id.presence_list);
        this.attachmentList = this.findViewById(R.id.item_grid);
        this.galleryTitle = this.findViewById(R.id.meeting_button);
        this.rootView = this.findViewById(R.id.post_feed_root);
        this.context = this;
        this.cameraHelper = new TransportOptions(this);
        this.eventTracker = new AnalyticsHelper(this.context);
        this.dialogHelper = new CallDialogs();
        this.permissionHelper = new PermissionHelper(this);
        this.objectMapper = new ObjectMapper();
        this.analytics = AnalyticsTracker.getInstance(this.context);
        this.prefs = new PreferenceStore(this.context).getPreferences();
        this.eventParams = new AnalyticsHelper(this.context).getEventParams();
        this.getWindow().setStatusBarColor(Color.parseColor("#6604040f"));
        // On each change it inspects the text up to the cursor. Blank text resets all mention
        // state; otherwise it either absorbs pasted tokens or opens and filters the mention list
        // for a word that starts with "@".
        this.messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {}

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                String fulltext = PostFeedActivity.this.messageInput.getText().toString();
                if (fulltext.trim().length() > 0) {
                    PostFeedActivity.this.mentionEnd = PostFeedActivity.this.messageInput.getSelectionEnd();
                    // A cursor at 0 is read as the end of the text, since a programmatic setText
                    // can leave the selection at the start.
                    PostFeedActivity.this.mentionEnd = (PostFeedActivity.this.mentionEnd == 0) ? fulltext.length() : PostFeedActivity.this.mentionEnd;
                    String substring = PostFeedActivity.this.messageInput.getText().toString().substring(0, PostFeedActivity.this.mentionEnd);
                    // The last space before the cursor marks the start of the current word.
                    int index = substring.lastIndexOf(" ");
                    // Text containing "<" is treated as pasted tokens. extractMentionsFromText
                    // returns "copied_user_map", which is merged into mentionTokens, and
                    // "copied_string", which replaces the prefix when the map is non-empty. The
                    // cursor is then placed at the end of that string.
                    if (substring.contains("<")) {
                        HashMap hashMap;
                        JSONObject jSONObject = EmoticonFormatter.extractMentionsFromText(substring);
                        if (jSONObject != null) {
                            try {
                                hashMap = (HashMap) jSONObject.get("copied_user_map");
                                PostFeedActivity.this.mentionTokens.putAll(hashMap);
                                String afterString = jSONObject.getString("copied_string");
                                if (!hashMap.isEmpty())
                                    PostFeedActivity.this.messageInput.setText(afterString + fulltext.substring(PostFeedActivity.this.mentionEnd));
                                PostFeedActivity.this.messageInput.setSelection(afterString.length());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (index >= 0 || !substring.contains(" ")) {
                        // The current word runs from just after the last space, or from 0 when
                        // there is no space. For example, "Hi @da" with the cursor at 6 gives the
                        // word "@da", mentionStart 3 and the query "da".
                        int mentionIndex = (index >= 0) ? (index + 1) : 0;
                        String text = substring.substring(mentionIndex);
                        // Only a word that begins with "@" opens the list; a word such as "a@b"
                        // hides it.
                        String s1 = !text.contains("@") ? "" : text;
                        if (s1.startsWith("@")) {
                            PostFeedActivity.this.mentionStart = substring.lastIndexOf("@");
                            if (PostFeedActivity.this.mentionStart >= 0 && PostFeedActivity.this.mentionEnd >= PostFeedActivity.this.mentionStart) {
                                PostFeedActivity.this.filterMentions(PostFeedActivity.this.messageInput.getText().toString().substring(PostFeedActivity.this.mentionStart + 1, PostFeedActivity.this.mentionEnd).trim());
                            }
                        } else {
                            PostFeedActivity.this.mentionLayout.setVisibility(View.GONE);
                            if (PostFeedActivity.this.selectedAttachments.size() > 0)
                                PostFeedActivity.this.attachmentList.setVisibility(View.VISIBLE);
                        }
                    }
                    // Non-blank text shows the active send icon. Blank text clears tokens and IDs,
                    // so mentions that were deleted earlier are never sent.
                    PostFeedActivity.this.sendButton.setImageResource(R.drawable.face_1_sent);
                } else {
                    PostFeedActivity.this.mentionTokens.clear();
                    PostFeedActivity.this.mentionedUserIds.clear();
                    PostFeedActivity.this.sendButton.setImageResource(R.drawable.face1);
                    PostFeedActivity.this.mentionLayout.setVisibility(View.GONE);
                }
            }
        });
        // Treats the keyboard as open when the visible frame is more than 25% shorter than the
        // root view. For example, a root of 2000 and a frame of 1400 differ by 600, which is more
        // than 500, so the strip is hidden. Otherwise the strip is shown unless the gallery panel
        // is open.
        this.rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                PostFeedActivity.this.rootView.getWindowVisibleDisplayFrame(rect);
                if (((PostFeedActivity.this.rootView.getRootView().getHeight() - rect.height()) > PostFeedActivity.this.rootView.getRootView().getHeight() * 0.25D)) {
                    PostFeedActivity.this.attachmentList.setVisibility(View.GONE);
                } else {
                    PostFeedActivity.this.attachmentList.setVisibility(View.VISIBLE);
                    if (PostFeedActivity.this.galleryLayout.getVisibility() == View.VISIBLE)
                        PostFeedActivity.this.attachmentList.setVisibility(View.GONE);
                }
            }
        });
        this.messageInput.setOnClickListener(new FragmentActivityClickListener(this, 13));
        this.closeButton.setOnClickListener(new ActivityClickListener2(this, 10));
        this.galleryButton.setOnClickListener(new ClickActionDispatcher(this, 10));
        this.cameraLabel.setOnClickListener(new ActivityFinishClickListener(this, 10));
        this.attachLayout.setOnClickListener(new ActivityFinishClickListener(this, 10));
        this.fileLabel.setOnClickListener(new NavigationClickListener(this, 7));
        this.sendButton.setOnClickListener(new ActivityNavigationClickListener(this, 12));
        this.mentionList.setOnItemClickListener(new ItemClickListener(this, 0));
        // Missing name preferences become empty strings, so the worst case is a single space.
        this.nameText.setText(this.prefs.getString("first_name", "") + " " + this.prefs.getString("last_name", ""));
        // The avatar is circle-cropped and shows the placeholder both while loading and on error.
        RequestOptions requestOptions = new RequestOptions().circleCrop().placeholder(R.drawable.ic_avatar_placeholder).error(R.drawable.ic_avatar_placeholder);
        Glide.with(this.context).load(this.prefs.getString("photo_id", "")).apply(requestOptions).into(this.profileImage);
        Intent intent = this.getIntent();
        this.contacts = StatusFragment.getEntityList();
        this.galleryImages = StatusFragment.getGalleryImages();
        this.statusText.setText(intent.getStringExtra("user_status"));
        this.statusIndicator.setBackgroundResource(intent.getIntExtra("status_indicator", R.drawable.status_indicator_default));
        this.setupGalleryList();
        // show_attachments takes precedence; show_mention_layout is checked only when
        // show_attachments is false.
        if (intent.getBooleanExtra("show_attachments", false)) {
            this.toggleAttachmentPanel();
        } else if (intent.getBooleanExtra("show_mention_layout", false)) {
            // Prefills "@" and sets the range to [0,1) explicitly after the watcher has run, so
            // filterMentions("") lists every contact and a later insert replaces the "@".
            this.messageInput.setText((CharSequence)"@");
            this.mentionStart = 0;
            this.mentionEnd = 1;
            this.filterMentions("");
        }
        new Handler().postDelayed(new DelayedStarter(1, this, intent), 500L);
        this.messageInput.requestFocus();
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_aw_file_upload_progress_update");
        intentFilter.addAction("action_aw_file_upload_completed");
        intentFilter.addAction("action_upload_cancelled");
        // Listens for the upload progress, completion and cancellation actions handled in the
        // constructor's receiver.
        LocalBroadcastManager.getInstance((Context)this.context).registerReceiver(this.uploadReceiver, intentFilter);
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
        // Unregistering here, paired with the registration in onCreate, stops broadcasts from
        // reaching the activity once it is destroyed.
        LocalBroadcastManager.getInstance((Context)this.context).unregisterReceiver(this.uploadReceiver);
    }

    /**
     * Any single denial fails the whole request. An empty result
     * array leaves allGranted true. A denial opens the settings dialog for the first permission.
     */
    @Override
    public final void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        boolean allGranted = true;
        // Request codes: 1003 for gallery storage, 1004 for the camera, and 1005 for a picker that
        // accepts any file type and reports under request code 1007.
        switch (requestCode) {
            case 1003: {
                for (int result : grantResults) {
                    if (result == PackageManager.PERMISSION_DENIED) {
                        allGranted = false;
                        break;
                    }
                }
                if (allGranted) {
                    // When the gallery has not loaded yet, it loads with showPanelOnLoad set, so
                    // the panel opens only after images arrive; if none are found, nothing opens.
                    // Otherwise it just toggles.
                    if (!this.galleryLoaded) {
                        new LoadGalleryTask(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                        return;
                    }
                    this.toggleAttachmentPanel();
                    return;
                }
                this.permissionHelper.showSettingsDialog(permissions[0]);
                return;
            }
            case 1004: {
                for (int result : grantResults) {
                    if (result == PackageManager.PERMISSION_DENIED) {
                        allGranted = false;
                        break;
                    }
                }
                if (allGranted) {
                    this.cameraImagePath = this.cameraHelper.openCamera(1006);
                } else {
                    this.permissionHelper.showSettingsDialog(permissions[0]);
                }
                return;
            }
            case 1005: {
                for (int result : grantResults) {
                    if (result == PackageManager.PERMISSION_DENIED) {
                        allGranted = false;
                        break;
                    }
                }
                if (allGranted) {
                    final Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
                    intent.setType("*/*");
                    intent.addCategory("android.intent.category.OPENABLE");
                    try {
                        startActivityForResult(Intent.createChooser(intent, "Select a File to Upload"), 1007);
                    } catch (ActivityNotFoundException activity) {
                        CallDialogs.showToast(this.context, "Unable to upload");
                    }
                }
                return;
            }
            default:
                break;
        }
    }

    /**
     * Loads recent device images off the main thread, then builds or refreshes the gallery strip
     * on the main thread.
     */
    private final class LoadGalleryTask extends AsyncTask<Void, Void, Boolean> {
        boolean showPanelOnLoad;

        public LoadGalleryTask(final boolean showPanelOnLoad) {
            this.showPanelOnLoad = showPanelOnLoad;
        }

        @Override
        protected final Boolean doInBackground(final Void... array) {
            // Replaces the gallery list with RecentImagesFromGallery's result; the task returns
            // true only when at least one image came back.
            PostFeedActivity.this.galleryImages = RecentImagesFromGallery.getInstance().getImageList(PostFeedActivity.this.context);
            return PostFeedActivity.this.galleryImages.size() > 0;
        }

        @Override
        protected final void onPostExecute(final Boolean b) {
            super.onPostExecute(b);
            // An empty result leaves galleryLoaded false, so the next 1003 grant tries to load
            // again.
            if (b) {
                PostFeedActivity.this.galleryLoaded = true;
                PostFeedActivity.this.setupGalleryList();
                if (this.showPanelOnLoad) {
                    PostFeedActivity.this.toggleAttachmentPanel();
                }
            }
        }
    }

    /**
     * Sends the post. onPreExecute captures the message text on the UI thread, which must happen
     * before doInBackground reads postContent. doInBackground builds the JSON body and POSTs it.
     * onPostExecute closes the dialogs and either returns the new feed to the caller or reports
     * the failure.
     */
    final class SubmitPostTask extends AsyncTask<Void, Void, Boolean> {
        FeedJDO createdFeed;
        Dialog progressDialog;
        boolean hasAttachments;
        String attachmentsJson;
        String postContent;

        public SubmitPostTask(boolean hasAttachments, String attachmentsJson) {
            this.hasAttachments = hasAttachments;
            this.attachmentsJson = attachmentsJson;
        }

        @Override
        protected final Boolean doInBackground(Void... params) {
            try {
                // Replaces mention text with tokens and drops users whose mention is gone
                String feed = this.postContent;
                // Replaces each visible mention with its token; for example, "Hi @Dana " becomes
                // "Hi <@42|Dana> ". A key whose replacement leaves the text unchanged is no longer
                // in the message, so its ID is dropped.
                for (String str : PostFeedActivity.this.mentionTokens.keySet()) {
                    String userId = PostFeedActivity.this.mentionTokens.get(str);
                    this.postContent = this.postContent.replaceAll(Pattern.quote(str), Matcher.quoteReplacement(userId));
                    if (feed.equals(this.postContent))
                        PostFeedActivity.this.mentionedUserIds.remove(userId.substring(2, userId.indexOf("|")));
                    feed = this.postContent;
                }
                HashMap<Object, Object> map = new HashMap<>();
                map.put("mentionedUsers", PostFeedActivity.this.mentionedUserIds);
                map.put("content", this.postContent.trim());
                if (this.hasAttachments) {
                    // The uploaded-file JSON is read into a list; an empty list closes the upload
                    // dialog through onComplete and fails the post.
                    ArrayList<Object> attachments = (ArrayList) PostFeedActivity.this.objectMapper.readValue(this.attachmentsJson, new UploadAttachmentListTypeReference());
                    if (attachments.size() <= 0) {
                        ((PostFeedDialogCallback) PostFeedActivity.this.uploadDialogHolder).onComplete();
                        return Boolean.valueOf(false);
                    }
                    map.put("attachmentLinks", attachments);
                }
                // The body also carries fixed apiKey and type fields next to content,
                // mentionedUsers and optional attachmentLinks.
                map.put("apiKey", "YOUR_API_KEY");
                map.put("type", "update");
                // A missing token yields the header "Bearer " with no token after it.
                String str2 = PostFeedActivity.this.prefs.getString("fullAuth_accessToken", "");
                String str3 = PostFeedActivity.this.objectMapper.writeValueAsString(map);
                HttpHelper httpHelper = new HttpHelper();
                HashMap<String, String> map2 = new HashMap<>();
                map2.put("Authorization", "Bearer " + str2);
                map2.put("Content-Type", "application/json");
                httpHelper.setURL(ApiEndpoints.feedUrl);
                httpHelper.setHeaders(map2);
                httpHelper.setContentType("application/json");
                httpHelper.setRequestMethod(HttpMethod.POST);
                httpHelper.setPayload(str3);
                HttpHelper httpHelper2 = HttpSender.execute(httpHelper);
                // Success requires both a 200 or 201 status and "ok": true; any other status, a
                // false ok, or any exception returns false.
                if (httpHelper2.getResponseStatusCode() == 200 || httpHelper2.getResponseStatusCode() == 201) {
                    JSONObject jSONObject1 = new JSONObject(httpHelper2.getResponseData());
                    if (jSONObject1.getBoolean("ok")) {
                        // data.feed is turned back into a string and read into a FeedJDO, which is
                        // later returned to the caller.
                        this.createdFeed = PostFeedActivity.this.objectMapper.readValue(jSONObject1.getJSONObject("data").get("feed").toString(), FeedJDO.class);
                        return Boolean.valueOf(true);
                    }
                }
            } catch (Exception exception) {
                // Failures are reported through SentryReporting before the task returns false.
                SentryReporting.SentryEventBuilder.reportException(exception);
                exception.printStackTrace();
            }
            return Boolean.valueOf(false);
        }

        @Override
        protected final void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Only text-only posts have a progress dialog; upload posts use the upload dialog
            // instead.
            if (this.progressDialog != null)
                this.progressDialog.dismiss();
            if (result.booleanValue()) {
                PostFeedActivity.this.analytics.trackEvent("Feed Submitted", "Success", "");
                CallDialogs.showToast(PostFeedActivity.this.context, "Status shared successfully");
                // After an upload post, the upload dialog is closed and the attachments and text
                // are reset; a text-only post just clears the input.
                if (this.hasAttachments && PostFeedActivity.this.uploadDialogHolder != null) {
                    PostFeedDialogCallback postFeedDialogCallback = (PostFeedDialogCallback) PostFeedActivity.this.uploadDialogHolder;
                    postFeedDialogCallback.dialog.dismiss();
                    PostFeedActivity.resetPost(postFeedDialogCallback.activity);
                    PostFeedActivity.logPhotoAttached(postFeedDialogCallback.activity, true);
                } else {
                    PostFeedActivity.this.messageInput.setText("");
                }
                // The created feed goes back to the caller under "new_feed_details" with RESULT_OK
                // before the screen closes.
                Intent intent = new Intent();
                intent.putExtra("new_feed_details", this.createdFeed);
                PostFeedActivity.this.setResult(RESULT_OK, intent);
                PostFeedActivity.this.finish();
                PostFeedActivity.this.overridePendingTransition(2130771983, 2130772038);
            } else {
                PostFeedActivity.this.analytics.trackEvent("Feed Submitted", "Failure", "");
                CallDialogs.showToast(PostFeedActivity.this.context, "Unable to update your status");
                // On failure after an upload, the dialog closes and the strip comes back so the
                // user can retry with the same images.
                if (this.hasAttachments && PostFeedActivity.this.uploadDialogHolder != null) {
                    PostFeedDialogCallback postFeedDialogCallback = (PostFeedDialogCallback) PostFeedActivity.this.uploadDialogHolder;
                    postFeedDialogCallback.dialog.dismiss();
                    if (postFeedDialogCallback.activity.selectedAttachments.size() > 0)
                        postFeedDialogCallback.activity.attachmentList.setVisibility(View.VISIBLE);
                    CallDialogs.showToast(postFeedDialogCallback.activity.context, "Uploaded was cancelled Retry ");
                }
            }
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            // The "Updating Feed .." dialog is shown only for text-only posts, because upload
            // posts already have the upload dialog open.
            if (!this.hasAttachments)
                this.progressDialog = CallDialogs.showMessageDialog(PostFeedActivity.this.context, "Updating Feed ..");
            this.postContent = PostFeedActivity.this.messageInput.getText().toString();
        }
    }
}

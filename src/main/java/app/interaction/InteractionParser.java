/*
 * Turns JSON text from the server into app model objects: asset accounts, interactions with their
 * info rows and client notes, and a recording-verification result. parseAssetAccounts sends each
 * of its two arrays through parseAssetArray, which maps each entry with Jackson and then sets the
 * title, active flag and account number. parseInteractions walks the data array and uses each
 * interaction's status list to decide whether to keep it. For each kept interaction it fills an
 * Interaction, calls parseClientNotes and gathers everything into one InteractionCollection.
 * parseClientNotes and parseInteractions report failures through SentryReporting and return
 * whatever they built before the error.
 */
package app.interaction;

import android.content.Context;
import android.text.TextUtils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.database.NotesAttachmentTypeReference;
import com.dalsanix.anywhereworks.database.VoiceStorage;
import com.dalsanix.anywhereworks.global.AWApplication;
import com.dalsanix.anywhereworks.object.AssetAccount;
import com.dalsanix.anywhereworks.object.Interaction;
import com.dalsanix.anywhereworks.object.InteractionCollection;
import com.dalsanix.anywhereworks.object.InteractionInfo;
import com.dalsanix.anywhereworks.object.InteractionNote;

import java.io.IOException;
import java.util.ArrayList;

import app.util2.CountryGeoInfo;
import app.util2.PreferenceStore;
import app.util2.SentryReporting;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static parsing helpers; the instance constructor creates nothing the methods use.
 */
public final class InteractionParser {
    public InteractionParser() {
        new ObjectMapper();
    }

    /**
     * Maps each JSON asset to an AssetAccount and stamps it with isActive, so callers can merge
     * active and inactive lists and still tell them apart.
     */
    private static ArrayList<AssetAccount> parseAssetArray(JSONArray assetArray,boolean isActive) throws JSONException {
        ArrayList<AssetAccount> accounts = new ArrayList<>();
        for (int i = 0; i < assetArray.length(); i++) {
            AssetAccount accountModel = null;
            JSONObject asset = assetArray.getJSONObject(i);
            try {
                // Each entry gets its own Jackson pass over its JSON text; if mapping fails,
                // accountModel stays null and the entry is left out of the result.
                accountModel = new ObjectMapper().readValue(asset.toString(), AssetAccount.class);
            } catch (IOException e) {
                SentryReporting.SentryEventBuilder.reportException(e);e.printStackTrace();
            }
            // An explicit JSON null or a missing title becomes an empty string, so the title set
            // below is never null.
            String title = "";
            if (!asset.isNull("title")) {
                title = asset.optString("title", "");
            }


            if (accountModel != null) {
                accountModel.setTitle(title);
                accountModel.setAssetActive(isActive);
                /*for ivr type if the account has a countryCode then prepend the region's code to accountNo*/
                if (accountModel.getType() != null && accountModel.getType().equalsIgnoreCase("ivr")) {
                    if (accountModel.getCountryCode() != null) {
                        String regionCode = "";
                        // The switch is case-insensitive because of toLowerCase, so "UK", "uk" and
                        // "GBR" all give "GB". Codes outside these cases leave regionCode empty.
                        switch (accountModel.getCountryCode().toLowerCase()) {
                            case "uk":
                            case "gbr": {
                                regionCode = "GB";
                                break;
                            }
                            case "us":
                            case "usa": {
                                regionCode = "US";
                                break;
                            }
                            case "cdn": {
                                regionCode = "CA";
                                break;
                            }
                        }

                        // The dial code is prepended only when forRegion returns a result. For
                        // example, countryCode "usa" selects "US", and that region's trimmed dial
                        // code is joined directly to the asset number with no separator.
                        final CountryGeoInfo countryGeoInfo = CountryGeoInfo.forRegion(regionCode);
                        if (countryGeoInfo != null) {
                            final String countryCode = countryGeoInfo.getDialCode();
                            // A missing "asset" key makes getString throw a JSONException. It is
                            // not caught here, so it ends parsing of the whole array.
                            accountModel.setAccountNo(countryCode.trim() + asset.getString("asset"));
                        } else {
                            accountModel.setAccountNo(asset.getString("asset"));
                        }
                    } else {
                        accountModel.setAccountNo(asset.getString("asset"));
                    }
                } else {
                    accountModel.setAccountNo(asset.getString("asset"));
                }

                // The call-record flag from the JSON key replaces the Jackson-mapped value only
                // when the key is present.
                if (asset.has("isCallRecordEnabled")) {
                    accountModel.setCallRecordEnabled(asset.getBoolean("isCallRecordEnabled"));
                }
                accounts.add(accountModel);
            }
        }
        return accounts;
    }

    /**
     * Active accounts come first in the result, then inactive ones. Both "activeAssets" and
     * "inactiveAssets" must exist, or getJSONArray throws and nothing is returned.
     */
    public static ArrayList<AssetAccount> parseAssetAccounts(String strJson) throws JSONException {
        ArrayList<AssetAccount> accounts = new ArrayList<>();
        JSONObject orgObj = new JSONObject(strJson);

        JSONArray ActiveAssetArray = orgObj.getJSONArray("activeAssets");
        accounts.addAll(parseAssetArray(ActiveAssetArray, true));

        JSONArray InActiveAssetArray = orgObj.getJSONArray("inactiveAssets");
        accounts.addAll(parseAssetArray(InActiveAssetArray, false));

        return accounts;
    }

    /**
     * Builds one InteractionNote per JSON note and links it to its interaction through
     * interactionId.
     */
    public static ArrayList<InteractionNote> parseClientNotes(String interactionId, JSONArray clientNotesArray) throws JSONException {
        ArrayList<InteractionNote> clientNotes = new ArrayList<>();

        // The whole loop sits in one try, so the first bad note stops parsing, and only the notes
        // added before it are returned.
        try {
            // One ObjectMapper is shared by all notes in this call instead of a new one per note.
            final ObjectMapper objectMapper = new ObjectMapper();
            for (int k = 0; k < clientNotesArray.length(); k++) {
                InteractionNote interactionNote = new InteractionNote();
                JSONObject clientNote = clientNotesArray.getJSONObject(k);
                interactionNote.setInteractionId(interactionId);
                // The note id is composite: interaction "abc" with uniqueIdentifier "n1" gives
                // "abc:n1", which keeps note ids unique across interactions.
                interactionNote.setId(interactionId + ":" + clientNote.getString("uniqueIdentifier"));
                interactionNote.setUserContactId(clientNote.getString("userContactId"));
                interactionNote.setText(clientNote.getString("text"));
                interactionNote.setTitle(clientNote.getString("title"));
                // The attachments value is turned back into text and read through
                // NotesAttachmentTypeReference to get the typed attachment model.
                interactionNote.setNotesAttachmentJDO(objectMapper.readValue(clientNote.get("attachments").toString(), new NotesAttachmentTypeReference()));
                interactionNote.setType(clientNote.getString("label"));
                interactionNote.setSavedDate(clientNote.getLong("savedDate"));
                clientNotes.add(interactionNote);
             }

        } catch (Exception e) {
            SentryReporting.SentryEventBuilder.reportException(e);e.printStackTrace();
        }
        return clientNotes;
    }

    /**
     * Returns four parallel lists: kept interactions, their info rows, their client notes and
     * their non-empty customer ids.
     */
    public static InteractionCollection parseInteractions(String strJson) throws JSONException, IOException {
        ArrayList interactions = new ArrayList();
        ArrayList interactionInfos = new ArrayList();
        ArrayList interactionNotes = new ArrayList();
        ArrayList<String> customerIds = new ArrayList<>();

        boolean isInteractionVisible = true;
        // Any exception, including one thrown from deep inside a single interaction, ends the
        // loop. The collection built from the earlier interactions is still returned.
        try {

            JSONObject finalObject = new JSONObject(strJson);
            JSONArray interactionArray = finalObject.getJSONArray("data");
            final String ANSWERED = "79694a3f-c238-439f-b8a7-c6768746ce80";
            final String VOICE_MAIL = "cec2b1c5-33be-41c8-b70b-384aa7cdb5fc";
            final String MESSAGE_SAVE = "c3cca2f9-9449-4c1a-80a4-2343f9e147a6";

            for (int i = 0; i < interactionArray.length(); i++) {
                InteractionInfo interactionInfo;
                ArrayList interactionInfosTmp = new ArrayList();
                JSONObject interaction = interactionArray.getJSONObject(i);
                Interaction model = new Interaction();

                JSONArray interactionStatusList = interaction.getJSONArray("interactionStatusList");
                model.setInteractionId(interaction.getString("interactionId"));
                model.setMessageKey(interaction.getString("messageKey"));
                // With exactly one status, only ANSWERED keeps the interaction, and no info rows
                // are read. An empty status list falls to the else branch, runs no iterations and
                // is hidden.
                if (interactionStatusList.length() == 1) {
                    String interactionStatusId = interactionStatusList.getJSONObject(0).getString("id");
                    if (ANSWERED.equals(interactionStatusId)) {
                        model.setInteractionType(Interaction.InteractionType.ANSWERED);
                        isInteractionVisible = true;
                    } else {
                        isInteractionVisible = false;
                    }
                } else {
                    // With several statuses, the interaction starts hidden and becomes visible
                    // once any status id is found in sTypes. The type comes from the last matching
                    // status in list order.
                    isInteractionVisible = false;
                    for (int j = 0; j < interactionStatusList.length(); j++) {
                        JSONObject interactionStatus = interactionStatusList.getJSONObject(j);
                        String interactionStatusId = interactionStatus.getString("id");
                        // sTypes lists the four status ids that mark an interaction as shown; the
                        // contains check below tests each status id against this joined string.
                        String sTypes = MESSAGE_SAVE + ";" + "0aee59d2-2994-462c-a0b2-b1970aefd057" + ";" + VOICE_MAIL + ";" + ANSWERED;

                        if (sTypes.contains(interactionStatusId)) {
                            switch (interactionStatusId) {
                                case MESSAGE_SAVE: {
                                    model.setInteractionType(Interaction.InteractionType.MESSAGE_SAVED);
                                    break;
                                }
                                // The code maps this status id to PARTIAL_SAVED.
                                case "0aee59d2-2994-462c-a0b2-b1970aefd057": {
                                    model.setInteractionType(Interaction.InteractionType.PARTIAL_SAVED);
                                    break;
                                }
                                case VOICE_MAIL: {
                                    model.setInteractionType(Interaction.InteractionType.VOICE_MAIL);
                                    break;
                                }
                                case ANSWERED: {
                                    model.setInteractionType(Interaction.InteractionType.ANSWERED);
                                    break;
                                }
                                default:
                                    break;

                            }
                            isInteractionVisible = true;
                        }

                        // Info rows are read only for the message-saved, partial-saved and
                        // answered statuses, not for voice mail.
                        if (interactionStatusId.equals(MESSAGE_SAVE)
                                || interactionStatusId.equals("0aee59d2-2994-462c-a0b2-b1970aefd057")
                                || interactionStatusId.equals(ANSWERED)) {
                            JSONArray interactionInfoList = interactionStatus.getJSONArray("interactionInfoList");
                            for (int k = 0; k < interactionInfoList.length(); k++) {
                                interactionInfo = new InteractionInfo();
                                JSONObject interactionInfoObj = interactionInfoList.getJSONObject(k);
                                String title = interactionInfoObj.getString("title");
                                boolean isTitleKeywordAvail = true;
                                // Titles in this list are left out of the stored info rows; every
                                // other title is kept.
                                switch (title) {
                                    case "Original Interaction ID":
                                    case "Original Message Taken Time":
                                    case "Original Message Answered Time":
                                    case "Parent Interaction ID":
                                    case "Child Interaction ID":
                                    case "fullCreativeUserEmailId":
                                    case "SB Comment":
                                    case "Delivery ID":
                                    case "Call Recording":
                                    case "Caller ID":
                                        isTitleKeywordAvail = true;
                                        break;
                                    default:
                                        isTitleKeywordAvail = false;
                                        break;
                                }
                                if (!isTitleKeywordAvail) {
                                    // Info ids are composite, interactionId plus ":" plus
                                    // interactionInfoId, in the same way as note ids.
                                    interactionInfo.setId(model.getInteractionId() + ":" + interactionInfoObj.getString("interactionInfoId"));
                                    interactionInfo.setTitle(title);
                                    interactionInfo.setValue(interactionInfoObj.getString("value"));
                                    interactionInfo.setInteractionId(model.getInteractionId());
                                    // Rows go into a per-interaction temporary list and are merged
                                    // into interactionInfos only if the interaction ends up
                                    // visible.
                                    interactionInfosTmp.add(interactionInfo);
                                }
                            }
                        }
                    }
                }

                // Hidden interactions are skipped entirely: no model, no notes, no info rows and
                // no customer id.
                if (isInteractionVisible) {

                    if (interaction.has("callConcluded")) {
                        model.setCallConcluded(interaction.getBoolean("callConcluded"));
                    }

                    if (interaction.has("callConclusionStatus")) {
                        model.setCallConclusionStatus(interaction.getString("callConclusionStatus"));
                    }

                    // accountId, accountNumber, label and userContactId use getters that throw, so
                    // a missing key aborts the whole parse. The opt* fields default quietly.
                    model.setAccountId(interaction.getString("accountId"));
                    model.setAccountNumber(interaction.getString("accountNumber"));
                    model.setTime(interaction.optLong("time"));
                    model.setAnsweredTime(interaction.optLong("messageAnsweredTime"));
                    model.setTakenTime(interaction.optLong("messageTakenTime"));
                    model.setSavedTime(interaction.optLong("messageSavedTime"));
                    model.setRead(interaction.optBoolean("isRead"));
                    JSONArray labelArray = interaction.getJSONArray("label");
                    // Only the first label's id is kept; an empty label array throws and ends
                    // parsing.
                    model.setLabelId(labelArray.getJSONObject(0).getString("id"));
                    model.setInteractionDeleted(interaction.optBoolean("isDeleted"));
                    model.setCustomerId(interaction.optString("customerContactId", ""));
                    model.setCallerId(interaction.optString("callerId"));
                    model.setCustomerPhoneNumber(interaction.optString("customerPhoneNumber"));
                    model.setAgentId(interaction.getString("userContactId"));
                    model.setAgentName(interaction.optString("userName"));
                    model.setAgentEmail(interaction.optString("userEmail"));
                    model.setDeliveryAddress(interaction.optString("deliveryAddress"));
                    // The preference is read again for each kept interaction. When reminders are
                    // on, "actions" becomes required.
                    boolean reminderEnabled = new PreferenceStore(AWApplication.appContext).getPreferences()
                            .getBoolean("is_reminder_enabled", false);
                    if (reminderEnabled)
                        model.setReminderInfo(interaction.getString("actions"));
                    model.setHasAgentFeedback(interaction.has("agentFeedback"));
                    model.setCallType(interaction.optString("callType", "").trim());
                    String name = interaction.optString("nameTitle", "");

                    if (interaction.has("connectionId")) {
                        model.setConnectionId(interaction.getString("connectionId"));
                    }
                    if (interaction.has("recordEnabled")) {
                        model.setRecordEnabled(interaction.getBoolean("recordEnabled"));
                    }

                    // The title comes from nameTitle if present. Otherwise it comes from first and
                    // last name, then callerId, then "N/A". Only the first two sources also set
                    // customerName.
                    if (!name.isEmpty()) {
                        model.setTitle(name);
                        model.setCustomerName(name);
                    } else if (interaction.has("firstName") || interaction.has("lastName")) {
                        if (interaction.has("firstName") && interaction.has("lastName")) {
                            // Both names are joined with one space, so firstName "Ann" and
                            // lastName "Lee" give "Ann Lee".
                            name = interaction.getString("firstName") + " " + interaction.getString("lastName");
                            model.setCustomerName(name);
                        } else if (interaction.has("firstName")) {
                            name = interaction.getString("firstName");
                            model.setCustomerName(name);
                        } else if (interaction.has("lastName")) {
                            name = interaction.getString("lastName");
                            model.setCustomerName(name);
                        }
                    } else {
                        if (!TextUtils.isEmpty(model.getCallerId())) {
                            name = model.getCallerId();
                        } else {
                            name = "N/A";
                        }
                    }
                    // This repeats the nameTitle case harmlessly and is the only place the
                    // callerId or "N/A" title is set.
                    model.setTitle(name);

                    String subTitle = "";
                    String agent_notes = interaction.optString("agentNotes");
                    String caller_notes = interaction.optString("previewText");
                    String custSubject = interaction.optString("customSubject");
                    String detailedMessage = interaction.optString("detailedMessage");

                    // Subtitle priority is agent notes, then custom subject, then detailed
                    // message, then preview text. Agent notes and detailed message are prefixed by
                    // non-blank preview text, so "Hi" and "Call back" give "Hi | Call back".
                    if (!agent_notes.trim().isEmpty()) {
                        subTitle = TextUtils.isEmpty(caller_notes.trim()) ? agent_notes : caller_notes + " | " + agent_notes;
                    } else if (!TextUtils.isEmpty(custSubject.trim())) {
                        subTitle = custSubject;
                    } else if (!TextUtils.isEmpty(detailedMessage.trim())) {
                        subTitle = TextUtils.isEmpty(caller_notes.trim()) ? detailedMessage : caller_notes + " | " + detailedMessage;
                    } else if (!TextUtils.isEmpty(caller_notes.trim())) {
                        subTitle = caller_notes;
                    }

                    model.setAgentNotes(agent_notes);
                    model.setVoiceMailUrl(interaction.optString("recordingUrl"));
                    model.setVoiceMailDuration(interaction.optString("duration"));

                    // These flags run after the status list and override the type chosen there;
                    // isVoiceMail wins over isPartialSave.
                    if (interaction.optBoolean("isVoiceMail", false)) {
                        model.setInteractionType(Interaction.InteractionType.VOICE_MAIL);
                    } else if (interaction.optBoolean("isPartialSave", false)) {
                        model.setInteractionType(Interaction.InteractionType.PARTIAL_SAVED);
                    }

                    // clientNotes is required here, but errors inside single notes are absorbed by
                    // parseClientNotes, which may return a partial list.
                    JSONArray clientNotesArray = interaction.getJSONArray("clientNotes");
                    ArrayList clientNotes = parseClientNotes(model.getInteractionId(), clientNotesArray);
                    interactionNotes.addAll(clientNotes);

                    model.setSubTitle(subTitle);
                    interactions.add(model);
                    interactionInfos.addAll(interactionInfosTmp);
                    // Blank customer ids are skipped, but repeats are kept, so one customer can
                    // appear once per interaction.
                    if (!TextUtils.isEmpty(model.getCustomerId())) {
                        customerIds.add(model.getCustomerId());
                    }

                }
            }

        } catch (Exception e) {
            SentryReporting.SentryEventBuilder.reportException(e);e.printStackTrace();
        }
        return new InteractionCollection(interactions, interactionInfos, interactionNotes, customerIds);
    }

    /**
     * Returns isVerified only when the response has "ok" set to true, and stores that flag for the
     * email through VoiceStorage first.
     */
    public static boolean applyRecordingStatus(String response, String email,Context context, boolean isVerified) {
        try {
            JSONObject jsonObject = new JSONObject(response);

            // A missing or false "ok" returns false without touching storage. Malformed JSON is
            // reported and also returns false.
            if (jsonObject.has("ok") && jsonObject.getBoolean("ok")) {
                VoiceStorage contactDao = new VoiceStorage(context);
                contactDao.setVerified(email, isVerified);
                return isVerified;
            }

        } catch (JSONException e) {
            SentryReporting.SentryEventBuilder.reportException(e);e.printStackTrace();
        }
        return false;
    }
}

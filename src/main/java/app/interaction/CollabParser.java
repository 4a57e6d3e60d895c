package app.interaction;

import android.content.Context;

import com.dalsanix.anywhereworks.database.ContactMethodDao;
import com.dalsanix.anywhereworks.database.EntityDatabase;
import com.dalsanix.anywhereworks.database.PreviewDao;
import com.dalsanix.anywhereworks.database.RoleStore;
import com.dalsanix.anywhereworks.database.VoiceStorage;
import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.object.AWAccountJDO;
import com.dalsanix.anywhereworks.object.AwCollection;
import com.dalsanix.anywhereworks.object.ChatMessageJDO;
import com.dalsanix.anywhereworks.object.Contact;
import com.dalsanix.anywhereworks.object.ContactCollection;
import com.dalsanix.anywhereworks.object.ContactMethod;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.object.FileTransferMessageJDO;
import com.dalsanix.anywhereworks.object.PreviewJDO;
import com.dalsanix.anywhereworks.object.RoleJDONew;
import com.dalsanix.anywhereworks.object.StreamJDO;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.api.ApiRequests;
import app.cache.WebSocketManager;
import app.util2.ChatUtils;
import app.util2.SentryReporting;

/**
 * Reads the "data" parts of the collab API's answers: streams and accounts with their roles,
 * contacts (users, customers, bots), admin ids, brand ids of the integration apps, chat messages
 * kept in reminders, uploaded files and link previews. The methods that take a Context also store
 * what they parse.
 */
public final class CollabParser {
    private static final ObjectMapper MAPPER = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /** User mentions "<@id|name>" and stream mentions "<@c:id|name>". */
    private static final Pattern MENTION = Pattern.compile("<@(?:c:)?[^|>]*\\|([^>]*)>", Pattern.CASE_INSENSITIVE);
    /** Bold, italic and strike runs, as EmoticonFormatter marks them. */
    private static final Pattern[] EMPHASIS = {
            Pattern.compile("(^|[\\s?.,\\-!^;:{(\\[%$#+=])\\*(.*?\\S *)?\\*(?=$|\\s|[?.,'\\-!^;:})\\]%$~{\\[<#+=\"])"),
            Pattern.compile("(^|[\\s?.,\\-!^;:{(\\[%$#+=])_(.*?\\S *)?_(?=$|\\s|[?.,'\\-!^;:})\\]%$~{\\[<#+=\"])"),
            Pattern.compile("(^|[\\s?.,\\-!^;:{(\\[%$#+=])~(.*?\\S *)?~(?=$|\\s|[?.,'\\-!^;:})\\]%$~{\\[<#+=\"])")
    };
    private static final Pattern URL = Pattern.compile("(?i)\\b((?:https?://|www\\.)[^\\s<>\"']+)");

    public CollabParser() {
    }

    // ---- brand -------------------------------------------------------------------------------

    /**
     * The brand id of the account's integration apps: the first "brandId" found anywhere in the
     * answer's data. "" when the call failed or no app carries one.
     */
    public String parseBrandId(HttpHelper response) {
        if (response == null || response.getResponseData() == null
                || (response.getResponseStatusCode() != 200 && response.getResponseStatusCode() != 201)) {
            return "";
        }
        try {
            JSONObject json = new JSONObject(response.getResponseData());
            if (json.has("ok") && !json.getBoolean("ok")) {
                return "";
            }
            String brandId = findBrandId(json.opt("data"));
            return brandId == null ? "" : brandId;
        } catch (JSONException e) {
            SentryReporting.SentryEventBuilder.reportException(e);
            e.printStackTrace();
            return "";
        }
    }

    private static String findBrandId(Object node) {
        if (node instanceof JSONObject) {
            JSONObject object = (JSONObject) node;
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = object.opt(key);
                if (key.equalsIgnoreCase("brandId") && value instanceof String && !((String) value).trim().isEmpty()) {
                    return ((String) value).trim();
                }
            }
            keys = object.keys();
            while (keys.hasNext()) {
                String found = findBrandId(object.opt(keys.next()));
                if (found != null) {
                    return found;
                }
            }
        } else if (node instanceof JSONArray) {
            JSONArray array = (JSONArray) node;
            for (int i = 0; i < array.length(); i++) {
                String found = findBrandId(array.opt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // ---- accounts, streams, roles ------------------------------------------------------------

    /**
     * The account(s) ("account" or "accounts") and the user's roles ("role" or "roles") of an
     * account answer. null when the data holds no account.
     */
    public AwCollection parseAccountCollection(JSONObject data) throws JSONException {
        ArrayList<AWAccountJDO> accounts = readList(data, "account", "accounts", AWAccountJDO.class);
        if (accounts.isEmpty()) {
            return null;
        }
        AwCollection collection = new AwCollection();
        collection.setAwAccountJDOList(accounts);
        collection.setRoleJDOList(readList(data, "role", "roles", RoleJDONew.class));
        return collection;
    }

    /**
     * The streams ("stream" or "streams") and roles ("role" or "roles") of a page of streams. A
     * stream whose "acctMembers" names more than one account is a guest stream.
     */
    public AwCollection parseStreamCollection(JSONObject data) throws JSONException {
        ArrayList<StreamJDO> streams = new ArrayList<>();
        for (JSONObject object : objects(data, "stream", "streams")) {
            StreamJDO stream = read(object, StreamJDO.class);
            JSONObject acctMembers = object.optJSONObject("acctMembers");
            stream.setGuestStream(acctMembers != null && acctMembers.length() > 1);
            streams.add(stream);
        }
        AwCollection collection = new AwCollection();
        collection.setStreamJDOList(streams);
        collection.setRoleJDOList(readList(data, "role", "roles", RoleJDONew.class));
        return collection;
    }

    /**
     * Parses a created or joined collab and stores its streams and roles; the socket's cache of
     * teammates and collabs (which the chat search reads) gets the streams too.
     */
    public AwCollection parseCollection(Context context, JSONObject data) throws JSONException {
        AwCollection collection = parseStreamCollection(data);
        if (!collection.getStreamJDOList().isEmpty()) {
            new EntityDatabase(context).saveStreams(collection.getStreamJDOList());
        }
        for (StreamJDO stream : collection.getStreamJDOList()) {
            WebSocketManager.userEntities.put(stream.getId(), ChatUtils.streamToEntity(stream));
        }
        if (!collection.getRoleJDOList().isEmpty()) {
            new RoleStore(context).saveRoles(collection.getRoleJDOList());
        }
        return collection;
    }

    /**
     * The user ids of a stream's role answer (admins and owners): "userId" of each role, or the
     * id of each user; plain strings are ids themselves. Empty when the answer cannot be read.
     */
    public ArrayList<String> parseIds(String responseData) {
        ArrayList<String> ids = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(responseData);
            Object data = json.opt("data");
            JSONArray array = null;
            if (data instanceof JSONArray) {
                array = (JSONArray) data;
            } else if (data instanceof JSONObject) {
                JSONObject object = (JSONObject) data;
                array = object.optJSONArray("roles");
                if (array == null) array = object.optJSONArray("users");
                if (array == null) array = object.optJSONArray("ids");
                if (array == null) array = firstArray(object);
            }
            if (array == null) {
                return ids;
            }
            for (int i = 0; i < array.length(); i++) {
                Object item = array.opt(i);
                if (item instanceof String) {
                    ids.add((String) item);
                } else if (item instanceof JSONObject) {
                    JSONObject object = (JSONObject) item;
                    String id = object.has("userId") ? object.optString("userId") : object.optString("id");
                    if (!id.isEmpty()) {
                        ids.add(id);
                    }
                }
            }
        } catch (JSONException e) {
            SentryReporting.SentryEventBuilder.reportException(e);
            e.printStackTrace();
        }
        return ids;
    }

    // ---- contacts ------------------------------------------------------------------------------

    /**
     * The users of a page of account users, guests or bots ("users", else "bots", else the first
     * array of the data). A user flagged "bot" is a BOT; with an account id given, a user of
     * another account is a GUEST; the others get the given type.
     */
    public List<Contact> parseContacts(JSONObject data, EntityJDO.ContactType type, String accountId) throws JSONException {
        JSONArray users = data.optJSONArray("users");
        if (users == null) users = data.optJSONArray("bots");
        if (users == null) users = firstArray(data);
        ArrayList<Contact> contacts = new ArrayList<>();
        if (users == null) {
            return contacts;
        }
        contacts = ContactParser.parseContacts(users.toString(), type).getContactList();
        for (int i = 0; i < contacts.size(); i++) {
            Contact contact = contacts.get(i);
            JSONObject user = users.getJSONObject(i);
            if (user.optBoolean("bot", false)) {
                contact.setUserType(EntityJDO.ContactType.BOT);
            } else if (accountId != null && !accountId.isEmpty() && contact.getAccountId() != null
                    && !accountId.equals(contact.getAccountId().trim())) {
                contact.setUserType(EntityJDO.ContactType.GUEST);
            }
        }
        return contacts;
    }

    /**
     * Contacts of one contact object or an array of them. With {@code delta} set (a changes
     * answer), contacts marked DELETED are left out. Malformed JSON gives an empty collection.
     */
    public ContactCollection parseContacts(String json, EntityJDO.ContactType type, boolean delta) {
        try {
            ContactCollection collection = ContactParser.parseContacts(json, type);
            if (delta) {
                ArrayList<Contact> kept = new ArrayList<>();
                ArrayList<ContactMethod> keptMethods = new ArrayList<>();
                ArrayList<EntityJDO> keptEntities = new ArrayList<>();
                for (int i = 0; i < collection.getContactList().size(); i++) {
                    Contact contact = collection.getContactList().get(i);
                    if (isDeleted(contact)) {
                        continue;
                    }
                    kept.add(contact);
                    keptEntities.add(collection.getEntityList().get(i));
                    for (ContactMethod method : collection.getContactMethodList()) {
                        if (contact.getId() != null && contact.getId().equals(method.getContactId())) {
                            keptMethods.add(method);
                        }
                    }
                }
                collection.setContactList(kept);
                collection.setContactMethodList(keptMethods);
                collection.setEntityList(keptEntities);
            }
            return collection;
        } catch (JSONException e) {
            SentryReporting.SentryEventBuilder.reportException(e);
            e.printStackTrace();
            return new ContactCollection();
        }
    }

    /**
     * Parses contacts and stores them with their contact methods. With {@code delta} set (a
     * changes answer), contacts marked DELETED are removed from the store, and the stored methods
     * of a changed contact are replaced by the ones in the answer.
     */
    public ContactCollection parseContacts(String json, EntityJDO.ContactType type, Context context, boolean delta) throws JSONException {
        ContactCollection collection = ContactParser.parseContacts(json, type);
        VoiceStorage contactStore = new VoiceStorage(context);
        ContactMethodDao methodStore = new ContactMethodDao(context);
        if (!delta) {
            contactStore.insertContacts(collection.getContactList());
            methodStore.saveContactMethods(collection.getContactMethodList());
            return collection;
        }
        ArrayList<Contact> deleted = new ArrayList<>();
        ArrayList<Contact> changed = new ArrayList<>();
        for (Contact contact : collection.getContactList()) {
            (isDeleted(contact) ? deleted : changed).add(contact);
        }
        if (!deleted.isEmpty()) {
            contactStore.deleteContacts(deleted);
        }
        contactStore.insertContacts(changed);
        ArrayList<ContactMethod> methods = new ArrayList<>();
        for (Contact contact : changed) {
            ArrayList<ContactMethod> contactMethods = new ArrayList<>();
            for (ContactMethod method : collection.getContactMethodList()) {
                if (contact.getId() != null && contact.getId().equals(method.getContactId())) {
                    contactMethods.add(method);
                }
            }
            // An answer without methods keeps the stored ones.
            if (!contactMethods.isEmpty()) {
                ArrayList<String> oldIds = new ArrayList<>();
                for (Object old : methodStore.getContactMethods(contact.getId())) {
                    oldIds.add(((ContactMethod) old).getId());
                }
                if (!oldIds.isEmpty()) {
                    methodStore.deleteContactMethods(oldIds);
                }
                methods.addAll(contactMethods);
            }
        }
        if (!methods.isEmpty()) {
            methodStore.saveContactMethods(methods);
        }
        return collection;
    }

    private static boolean isDeleted(Contact contact) {
        return contact.getStatus() != null && contact.getStatus().equalsIgnoreCase("DELETED");
    }

    // ---- messages and files --------------------------------------------------------------------

    /**
     * A chat message kept in a reminder's meta.data: id, convId, convType (stream, customer or
     * direct), msg (text, or the file JSON), msgType, senderId, status, createdAt and msgMeta. In a
     * direct conversation "a,b" the receiver is the id that is not {@code userId}.
     */
    public static ChatMessageJDO parseMessage(String userId, JSONObject data) throws JSONException {
        ChatMessageJDO message = new ChatMessageJDO();
        message.setMessageID(data.optString("id", data.optString("msgId", "")));
        String convId = data.optString("convId", "");
        message.setConversationId(convId);
        message.setDateAdded(data.optLong("createdAt", data.optLong("time", 0)));
        message.setType(data.optString("msgType", "text"));
        message.setSenderId(data.optString("senderId", ""));
        message.setDeliveryStatus(data.optString("status", ""));
        Object msg = data.opt("msg");
        if (msg instanceof JSONObject) {
            JSONObject msgObject = (JSONObject) msg;
            boolean isFile = "file-transfer".equalsIgnoreCase(message.getType())
                    || "multi-file-transfer".equalsIgnoreCase(message.getType())
                    || "quote-feed".equalsIgnoreCase(message.getType());
            message.setMessage(isFile || !msgObject.has("content") ? msgObject.toString() : msgObject.getString("content"));
        } else if (msg != null && msg != JSONObject.NULL) {
            message.setMessage(msg.toString());
        } else {
            message.setMessage("");
        }
        JSONObject msgMeta = data.optJSONObject("msgMeta");
        if (msgMeta != null) {
            message.setMessageMeta(msgMeta.toString());
            message.setEdited(msgMeta.optBoolean("edited", false));
        }
        String convType = data.optString("convType", "").toLowerCase();
        switch (convType) {
            case "stream":
                message.setUserOrStream(EntityJDO.EntityType.COLLAB);
                message.setReceiverID(convId);
                break;
            case "customer":
                message.setUserOrStream(EntityJDO.EntityType.CONTACT);
                message.setContactType(EntityJDO.ContactType.CUSTOMER);
                message.setReceiverID(convId);
                break;
            case "direct":
                message.setUserOrStream(EntityJDO.EntityType.CONTACT);
                message.setContactType(EntityJDO.ContactType.STAFF);
                message.setReceiverID(otherMember(convId, userId));
                break;
            default:
                message.setReceiverID(convId);
                break;
        }
        return message;
    }

    private static String otherMember(String convId, String userId) {
        for (String id : convId.split(",")) {
            if (!id.trim().isEmpty() && !id.trim().equals(userId)) {
                return id.trim();
            }
        }
        return userId;
    }

    /** Message text without mention and emphasis markup: "<@u1|Ann>" becomes "@Ann", "*x*" x. */
    public static String stripMarkup(String text) {
        if (text == null) {
            return "";
        }
        String plain = MENTION.matcher(text).replaceAll("@$1");
        plain = plain.replace("```", "");
        for (Pattern pattern : EMPHASIS) {
            Matcher matcher = pattern.matcher(plain);
            StringBuffer sb = new StringBuffer();
            while (matcher.find()) {
                String inner = matcher.group(2) == null ? "" : matcher.group(2);
                matcher.appendReplacement(sb, Matcher.quoteReplacement(matcher.group(1) + inner));
            }
            matcher.appendTail(sb);
            plain = sb.toString();
        }
        return plain;
    }

    /**
     * The file of an upload answer: data.files[0] (or data itself), with the file service's names
     * (fileId, title, mimeType, fileType, fileRAWUrl, downloadLink, thumbnail, fileSize, imageInfo)
     * or the chat's (fileName, contentType, fileLink, size).
     */
    public FileTransferMessageJDO parseFileMessage(String result) throws JSONException {
        JSONObject json = new JSONObject(result);
        JSONObject file = json.has("data") ? json.getJSONObject("data") : json;
        JSONArray files = file.optJSONArray("files");
        if (files != null && files.length() > 0) {
            file = files.getJSONObject(0);
        }
        FileTransferMessageJDO jdo = new FileTransferMessageJDO();
        jdo.setFileId(first(file, "fileId", "id"));
        jdo.setFileName(first(file, "fileName", "title", "name"));
        jdo.setFileContentType(first(file, "contentType", "mimeType"));
        String fileType = first(file, "fileType");
        jdo.setFileType(fileType != null ? fileType : jdo.getFileContentType());
        jdo.setFileSize(file.has("fileSize") ? file.optLong("fileSize") : file.optLong("size"));
        jdo.setFileLink(first(file, "fileLink", "fileRAWUrl", "url"));
        String downloadLink = first(file, "downloadLink");
        jdo.setDownloadLink(downloadLink != null ? downloadLink : jdo.getFileLink());
        jdo.setThumbnail(first(file, "thumbnail"));
        JSONObject imageInfo = file.optJSONObject("imageInfo");
        if (imageInfo != null) {
            jdo.setFileInfo(imageInfo.toString());
        } else {
            jdo.setFileInfo(first(file, "fileInfo"));
        }
        return jdo;
    }

    private static String first(JSONObject object, String... keys) {
        for (String key : keys) {
            if (object.has(key) && !object.isNull(key)) {
                return object.optString(key);
            }
        }
        return null;
    }

    // ---- link previews -------------------------------------------------------------------------

    /** The links of a text (http, https or www.), in order, with markup stripped first. */
    public static ArrayList<String> extractUrls(String text) {
        ArrayList<String> urls = new ArrayList<>();
        if (text == null) {
            return urls;
        }
        Matcher matcher = URL.matcher(stripMarkup(text));
        while (matcher.find()) {
            String url = matcher.group(1);
            // Trailing punctuation ends a sentence, not the link.
            while (!url.isEmpty() && ".,;:!?)]}".indexOf(url.charAt(url.length() - 1)) >= 0) {
                url = url.substring(0, url.length() - 1);
            }
            if (!url.isEmpty() && !urls.contains(url)) {
                urls.add(url);
            }
        }
        return urls;
    }

    /**
     * Fetches the previews of the links not stored yet from the URL meta service and stores them.
     * Runs the request on the calling thread.
     */
    public void loadPreviews(Context context, ArrayList<String> urls) {
        PreviewDao previewDao = new PreviewDao(context);
        ArrayList<String> stored = previewDao.getPreviewUrls(urls);
        JSONArray missing = new JSONArray();
        for (String url : urls) {
            if (!stored.contains(url.trim())) {
                missing.put(url.trim());
            }
        }
        if (missing.length() == 0) {
            return;
        }
        try {
            HttpHelper response = ApiRequests.postBatchPayload(context, missing);
            if (response.getResponseStatusCode() != 200 && response.getResponseStatusCode() != 201) {
                return;
            }
            JSONObject json = new JSONObject(response.getResponseData());
            if (json.has("ok") && !json.getBoolean("ok")) {
                return;
            }
            Object data = json.opt("data");
            ArrayList<PreviewJDO> previews = new ArrayList<>();
            if (data instanceof JSONArray) {
                addPreviews((JSONArray) data, previews);
            } else if (data instanceof JSONObject) {
                JSONObject object = (JSONObject) data;
                JSONArray array = firstArray(object);
                if (array != null) {
                    addPreviews(array, previews);
                } else {
                    // Previews keyed by their URL.
                    Iterator<String> keys = object.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        JSONObject item = object.optJSONObject(key);
                        if (item != null) {
                            PreviewJDO preview = read(item, PreviewJDO.class);
                            if (preview.getUrl() == null) {
                                preview.setUrl(key);
                            }
                            previews.add(preview);
                        }
                    }
                }
            }
            if (!previews.isEmpty()) {
                previewDao.savePreviews(previews);
            }
        } catch (IOException | JSONException e) {
            SentryReporting.SentryEventBuilder.reportException(e);
            e.printStackTrace();
        }
    }

    private static void addPreviews(JSONArray array, ArrayList<PreviewJDO> previews) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                PreviewJDO preview = read(item, PreviewJDO.class);
                if (preview.getUrl() != null) {
                    previews.add(preview);
                }
            }
        }
    }

    // ---- helpers -------------------------------------------------------------------------------

    /** The objects under {@code single} (one object) or {@code plural} (an array). */
    private static List<JSONObject> objects(JSONObject data, String single, String plural) throws JSONException {
        List<JSONObject> objects = new ArrayList<>();
        JSONArray array = data.optJSONArray(plural);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                objects.add(array.getJSONObject(i));
            }
        } else if (data.optJSONObject(single) != null) {
            objects.add(data.getJSONObject(single));
        }
        return objects;
    }

    private static <T> ArrayList<T> readList(JSONObject data, String single, String plural, Class<T> type) throws JSONException {
        ArrayList<T> list = new ArrayList<>();
        for (JSONObject object : objects(data, single, plural)) {
            list.add(read(object, type));
        }
        return list;
    }

    private static <T> T read(JSONObject object, Class<T> type) throws JSONException {
        try {
            return MAPPER.readValue(object.toString(), type);
        } catch (IOException e) {
            // An object Jackson cannot map counts as malformed JSON.
            throw new JSONException(e.getMessage());
        }
    }

    private static JSONArray firstArray(JSONObject object) {
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            JSONArray array = object.optJSONArray(keys.next());
            if (array != null) {
                return array;
            }
        }
        return null;
    }
}

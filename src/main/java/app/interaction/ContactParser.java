/*
 * Maps contact JSON into a ContactCollection through Jackson, and all three of CollabParser's
 * parseContacts methods call it. A bare object or an array is accepted; both become an array whose
 * elements are mapped in order. Jackson mapping errors surface as JSONException, so callers handle
 * one exception type. parseContactMethods works apart from this and converts the contact-details
 * service's model without any JSON.
 */
package app.interaction;

import com.dalsanix.anywhereworks.data_model.ContactMethods;
import com.dalsanix.anywhereworks.object.Contact;
import com.dalsanix.anywhereworks.object.ContactCollection;
import com.dalsanix.anywhereworks.object.ContactMethod;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.util2.ChatUtils;

/**
 * Turns contacts from the API (one contact object or an array of them, each with an optional
 * "contactMethods" array) into a ContactCollection: the contacts, all their contact methods and
 * one entity per contact, every contact tagged with the given user type.
 */
public final class ContactParser {
    /**
     * Unknown fields are ignored, so API fields with no matching property on Contact or
     * ContactMethod don't fail the mapping.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private ContactParser() {
    }

    public static ContactCollection parseContacts(String json, EntityJDO.ContactType type) throws JSONException {
        try {
            return read(json, type);
        } catch (IOException e) {
            // A contact Jackson cannot map counts as malformed JSON.
            throw new JSONException(e.getMessage());
        }
    }

    /**
     * Contact methods of the contact-details service (id, type, value, status) as stored contact
     * methods. Null entries are skipped.
     */
    public static ArrayList<ContactMethod> parseContactMethods(List<ContactMethods> methods) {
        // The list itself must not be null, as the for-each would throw NullPointerException.
        // Unlike read, this sets no contact id on the methods.
        ArrayList<ContactMethod> result = new ArrayList<>();
        for (ContactMethods item : methods) {
            if (item == null) {
                continue;
            }
            ContactMethod method = new ContactMethod();
            method.setId(item.getPId());
            method.setType(item.getPType());
            method.setValue(item.getPValue());
            method.setStatus(item.getPStatus());
            result.add(method);
        }
        return result;
    }

    private static ContactCollection read(String json, EntityJDO.ContactType type) throws JSONException, IOException {
        JSONArray array;
        String trimmed = json.trim();
        // A leading "[" after trimming picks array parsing; anything else must be one object, e.g.
        // {"id":"c1"} becomes a one-element array.
        if (trimmed.startsWith("[")) {
            array = new JSONArray(trimmed);
        } else {
            array = new JSONArray();
            array.put(new JSONObject(trimmed));
        }
        ArrayList<Contact> contacts = new ArrayList<>();
        ArrayList<ContactMethod> allMethods = new ArrayList<>();
        ArrayList<EntityJDO> entities = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // A non-object element such as a bare string makes getJSONObject throw, which fails
            // the whole batch.
            JSONObject object = array.getJSONObject(i);
            JSONArray methodsJson = object.optJSONArray("contactMethods");
            // Contact is mapped from its own fields only. The object was parsed here from the
            // string, so the caller's JSON is untouched.
            object.remove("contactMethods");
            Contact contact = MAPPER.readValue(object.toString(), Contact.class);
            contact.setUserType(type);
            ArrayList<ContactMethod> methods = new ArrayList<>();
            if (methodsJson != null) {
                for (int j = 0; j < methodsJson.length(); j++) {
                    ContactMethod method = MAPPER.readValue(methodsJson.getJSONObject(j).toString(), ContactMethod.class);
                    // CollabParser matches methods to contacts by this id when it filters deleted
                    // contacts and replaces stored methods.
                    method.setContactId(contact.getId());
                    methods.add(method);
                }
            }
            EntityJDO entity = ChatUtils.contactToEntity(contact);
            entity.setContactMethods(methods);
            // One contact and one entity are added per element in the same order, so index i of
            // both lists is the same contact; CollabParser's delta filter depends on this.
            contacts.add(contact);
            allMethods.addAll(methods);
            entities.add(entity);
        }
        ContactCollection collection = new ContactCollection();
        collection.setContactList(contacts);
        collection.setContactMethodList(allMethods);
        collection.setEntityList(entities);
        return collection;
    }
}

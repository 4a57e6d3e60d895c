/*
 * Holds three separate result lists (contacts, their contact methods and entities), each starting
 * empty so a parser can add to it right away. The getters return the stored lists themselves, so
 * callers that add to them change this collection. Each setter stores the caller's list as given,
 * including null.
 */
package com.dalsanix.anywhereworks.object;

import java.util.ArrayList;
import java.util.List;

/** Contacts parsed from one response: the user records, their contact methods and the entities built from them. */
public class ContactCollection {
    private ArrayList<Contact> contactList = new ArrayList<>();
    private ArrayList<ContactMethod> contactMethodList = new ArrayList<>();
    private ArrayList<EntityJDO> entityList = new ArrayList<>();

    public ContactCollection() {
    }

    public ArrayList<Contact> getContactList() {
        return contactList;
    }

    public void setContactList(ArrayList<Contact> contactList) {
        this.contactList = contactList;
    }

    public ArrayList<ContactMethod> getContactMethodList() {
        return contactMethodList;
    }

    public void setContactMethodList(ArrayList<ContactMethod> contactMethodList) {
        this.contactMethodList = contactMethodList;
    }

    public ArrayList<EntityJDO> getEntityList() {
        return entityList;
    }

    public void setEntityList(ArrayList<EntityJDO> entityList) {
        this.entityList = entityList;
    }

}

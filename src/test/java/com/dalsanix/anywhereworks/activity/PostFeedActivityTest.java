package com.dalsanix.anywhereworks.activity;

import com.dalsanix.anywhereworks.object.Contact;
import com.dalsanix.anywhereworks.object.EntityJDO;

public class PostFeedActivityTest {
  /** A teammate record; CollabInfoActivityTest (contacts and collabs) builds its stored teammates with it. */
  static Contact contact(String id, String first, String last) {
    Contact contact = new Contact();
    contact.setId(id);
    contact.setFirstName(first);
    contact.setLastName(last);
    contact.setLogin(id + "@company.example");
    contact.setStatus("ACTIVE");
    contact.setUserType(EntityJDO.ContactType.STAFF);
    return contact;
  }
}

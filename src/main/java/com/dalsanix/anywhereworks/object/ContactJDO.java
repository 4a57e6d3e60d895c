package com.dalsanix.anywhereworks.object;

import java.util.ArrayList;
import java.util.List;

/** A contact of the phone's address book: name with its phone numbers and emails. */
public class ContactJDO {
    private String name;
    private ArrayList<String> numbers;
    private ArrayList<String> emails;

    public ContactJDO() {
    }

    public ContactJDO(String name, ArrayList<String> numbers, ArrayList<String> emails) {
        this.name = name;
        this.numbers = numbers != null ? numbers : new ArrayList<>();
        this.emails = emails != null ? emails : new ArrayList<>();
    }

    /** The first phone number, or empty when there is none. */
    public String getNumber() {
        return numbers != null && !numbers.isEmpty() ? numbers.get(0) : "";
    }

    /** The first email, or empty when there is none. */
    public String getEmail() {
        return emails != null && !emails.isEmpty() ? emails.get(0) : "";
    }

    public String getName() {
        return name;
    }

    public ArrayList<String> getNumbers() {
        return numbers;
    }

    public ArrayList<String> getEmails() {
        return emails;
    }

}

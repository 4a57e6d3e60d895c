/*
 * Groups the lists parsed from one response so they travel together: the interactions, their info
 * rows and notes, and the customer ids they refer to.
 */
package com.dalsanix.anywhereworks.object;

import java.util.ArrayList;
import java.util.List;

/** Interactions parsed from one response with their details, notes and the customer ids they name. */
public class InteractionCollection {
    private List<Interaction> interactionList;
    private List<InteractionInfo> interactionInfoList;
    private List<InteractionNote> interactionNoteList;
    private List<String> contactIds;

    /**
     * Leaves every list null; callers of the getters must handle null.
     */
    public InteractionCollection() {
    }

    public InteractionCollection(List<Interaction> interactionList, List<InteractionInfo> interactionInfoList,
                                 List<InteractionNote> interactionNoteList, List<String> contactIds) {
        // Stores the caller's lists by reference, without copying, so later changes to them show
        // through the getters.
        this.interactionList = interactionList;
        this.interactionInfoList = interactionInfoList;
        this.interactionNoteList = interactionNoteList;
        this.contactIds = contactIds;
    }

    public List<Interaction> getInteractionList() {
        return interactionList;
    }

    public List<InteractionInfo> getInteractionInfoList() {
        return interactionInfoList;
    }

    public List<InteractionNote> getInteractionNoteList() {
        return interactionNoteList;
    }

    public List<String> getContactIds() {
        return contactIds;
    }

}

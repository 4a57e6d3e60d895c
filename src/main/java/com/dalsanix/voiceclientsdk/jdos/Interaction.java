package com.dalsanix.voiceclientsdk.jdos;


/** The interaction a call belongs to and the number it was with. */
public class Interaction {
    private String interactionId;
    private String number;

    public Interaction() {
    }

    public String getInteractionId() {
        return interactionId;
    }

    public void setInteractionId(String interactionId) {
        this.interactionId = interactionId;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

}

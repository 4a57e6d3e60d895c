package com.dalsanix.anywhereworks.data_model;


/** Text of an alert dialog (title, content with %s, button); showDefaultContent means the caller shows its own default text. */
public class AlertDialogContent {
    private String pTitle;
    private String pContent;
    private String pButtonText;
    private boolean showDefaultContent;

    public AlertDialogContent() {
    }

    public AlertDialogContent(String pTitle, String pContent, String pButtonText, boolean showDefaultContent) {
        this.pTitle = pTitle;
        this.pContent = pContent;
        this.pButtonText = pButtonText;
        this.showDefaultContent = showDefaultContent;
    }

    public String getPTitle() {
        return pTitle;
    }

    public String getPContent() {
        return pContent;
    }

    public String getPButtonText() {
        return pButtonText;
    }

    public boolean getShowDefaultContent() {
        return showDefaultContent;
    }

}

package com.dalsanix.anywhereworks.object;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/** The modules enabled for the account (chat, inbox), kept as JSON in the modules preferences. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ModuleJDO {
    private boolean chatModule;
    private boolean inboxModule;

    public ModuleJDO() {
    }

    /** True when the account has the chat module. */
    @JsonProperty("chatModule")
    public boolean isChatModuleEnabled() {
        return chatModule;
    }

    /** True when the account has the inbox (messages) module. */
    @JsonProperty("inboxModule")
    public boolean isInboxModuleEnabled() {
        return inboxModule;
    }

    public void setChatModule(boolean chatModule) {
        this.chatModule = chatModule;
    }

    public void setInboxModule(boolean inboxModule) {
        this.inboxModule = inboxModule;
    }

}

// Stand-in for the FullAuth SDK (com.fullauth.api), which no registry here serves. Only the members
// that the project calls; the services answer as a FullAuth server would, keeping their state in
// this process (see service/FullAuthOauthService.java).
package com.fullauth.api.enums;

public enum OauthTokenTypeHint { ACCESS_TOKEN, REFRESH_TOKEN }

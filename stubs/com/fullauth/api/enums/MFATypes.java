// Stand-in for the FullAuth SDK (com.fullauth.api), which no registry here serves. Only the members
// that the project calls; the services answer as a FullAuth server would, keeping their state in
// this process (see service/FullAuthOauthService.java).
package com.fullauth.api.enums;

/** The channel that a one-time code is sent through. */
public enum MFATypes { EMAIL, SMS }

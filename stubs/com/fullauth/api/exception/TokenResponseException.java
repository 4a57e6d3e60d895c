// Stand-in for the FullAuth SDK (com.fullauth.api), which no registry here serves. Only the members
// that the project calls; the services answer as a FullAuth server would, keeping their state in
// this process (see service/FullAuthOauthService.java).
package com.fullauth.api.exception;

/** The token endpoint refused the request (bad grant, unknown token, bad client). */
public class TokenResponseException extends Exception {
    public TokenResponseException(String error, String description) {
        super(error + ": " + description);
    }
}

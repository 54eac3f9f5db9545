/* Stand-in for the Facebook SDK's SessionState, which no registry serves here. */
package com.facebook;

/**
 * Holds fewer states than the SDK's enum, which also has OPENING, OPENED_TOKEN_UPDATED and CLOSED.
 */
public enum SessionState {
    CREATED, CREATED_TOKEN_LOADED, OPENED, CLOSED_LOGIN_FAILED
}

package com.rennovan.informes.android.sf.entitlement;

/**
 * The entitlement server's reply to every call that carries the device ticket: the user's login
 * state on the server and, when the server hands one out, the device ticket to use from now on.
 */
public class TicketResponse {
    public boolean isLoggedIn = false;

    /**
     * Null when the reply carries no ticket, which keeps the ticket already held.
     */
    public String ticket = null;
}

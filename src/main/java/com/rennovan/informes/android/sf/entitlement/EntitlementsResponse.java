package com.rennovan.informes.android.sf.entitlement;

import java.util.List;

/**
 * The entitlement server's reply to an entitlements request: the ticket part that every reply
 * carries, and the entitlements of the signed-in user (null when the reply lists none at all).
 */
public class EntitlementsResponse {
    public TicketResponse ticketResponse = null;
    public List<Entitlement> entitlements = null;
}

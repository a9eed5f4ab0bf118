/*
 * Mutable holder for a policy snapshot: an enabled flag, an alerts flag and a list of
 * TelraVexEntry items.
 */
package app.telravex;

import java.util.ArrayList;

public class PolicyState {
    public boolean enabled;
    public ArrayList<TelraVexEntry> entries;
    public boolean alertsEnabled;

    public PolicyState(boolean enabled, boolean alertsEnabled, ArrayList<TelraVexEntry> entries) {
        this.enabled = enabled;
        this.alertsEnabled = alertsEnabled;
        // The list is kept by reference, so later changes through either holder are shared.
        this.entries = entries;
    }
}

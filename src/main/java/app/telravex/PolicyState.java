package app.telravex;

import java.util.ArrayList;

public class PolicyState {
    public boolean enabled;
    public ArrayList<TelraVexEntry> entries;
    public boolean visible;

    public PolicyState(boolean enabled, boolean visible, ArrayList<TelraVexEntry> entries) {
        this.enabled = enabled;
        this.visible = visible;
        this.entries = entries;
    }
}

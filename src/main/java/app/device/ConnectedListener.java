package app.device;

/**
 * Reports a connection change to MqttConnector with the value true.
 */
public final class ConnectedListener implements e.d.a.b.h.b_2 {
    public static final ConnectedListener instance = new ConnectedListener();

    @Override
    public final void a(e.d.a.b.h.a big) {
        MqttConnector.onConnectionChanged(true);
    }
}

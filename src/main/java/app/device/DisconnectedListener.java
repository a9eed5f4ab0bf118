package app.device;

/**
 * Passes true to onConnectionChanged, the same value ConnectedListener sends.
 */
public final class DisconnectedListener implements e.d.a.b.h.b_2 {
    public static final DisconnectedListener instance = new DisconnectedListener();

    @Override
    public final void a(e.d.a.b.h.a big) {
        MqttConnector.onConnectionChanged(true);
    }
}

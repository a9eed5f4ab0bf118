package app.device;

/**
 * Forwards only disconnect events of the expected type to MqttConnector; other events are ignored.
 */
public final class ConnectionStateListener implements e.d.a.b.h.d_2 {
    public static final ConnectionStateListener instance = new ConnectionStateListener();

    @Override
    public final void a(e.d.a.b.h.c_2 eventData) {
        e.d.a.b.h.c_2 data = eventData;
        if (e.d.a.b.j.k.a.class.isInstance(data)) {
            MqttConnector.onDisconnected((e.d.a.b.j.k.a) data);
        }
    }
}

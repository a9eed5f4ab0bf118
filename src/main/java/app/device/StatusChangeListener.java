package app.device;

/**
 * Forwards disconnect events of the expected type to MqttConnector.
 */
public final class StatusChangeListener implements e.d.a.b.h.d_2 {
    public static final StatusChangeListener instance = new StatusChangeListener();

    @Override
    public final void a(e.d.a.b.h.c_2 eventData) {
        if (e.d.a.b.j.k.a.class.isInstance(eventData)) {
            MqttConnector.onDisconnected((e.d.a.b.j.k.a) eventData);
        }
    }
}

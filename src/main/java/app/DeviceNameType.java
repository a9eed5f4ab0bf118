package app;

/**
 * The constant names match the string stored under "devicenametype", which defaults to
 * SetManually.
 */
public enum DeviceNameType {
    SetManually,
    UseSystemGenerated;

    private DeviceNameType() {
    }
}

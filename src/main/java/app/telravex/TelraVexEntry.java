package app.telravex;

/**
 * One time fence: type "time" (weekly on days) or "datetime" (from startDate to endDate); times
 * "H:m", dates "yyyy-M-d", days a comma list of "0".."6" (Monday..Sunday), timeZoneType 1 = UTC.
 */
public class TelraVexEntry {
    public String type;
    public String startTime;
    public String endTime;
    public String startDate;
    public String endDate;
    /**
     * For example "0,2,4" means Monday, Wednesday and Friday. Only "time" entries use it.
     */
    public String days;
    public int timeZoneType;

    /**
     * Every field is stored as given. The formats in the class comment are not checked here.
     */
    public TelraVexEntry(String type, String startTime, String endTime, String startDate, String endDate, String days, int timeZoneType) {
        this.type = type;
        this.startTime = startTime;
        this.endTime = endTime;
        this.startDate = startDate;
        this.endDate = endDate;
        this.days = days;
        this.timeZoneType = timeZoneType;
    }
}

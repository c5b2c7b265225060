package in.lantevio.www.smartlearningin;

/**
 * One received message of the message history; the date has its month between two dashes (dd-MM-yyyy) and the message is HTML.
 */
public class HistoryItem {
    private final String serialNo;
    private final String date;
    private final String message;

    /**
     * Values are kept as given, and the date is neither parsed nor checked here.
     */
    public HistoryItem(String serialNo, String date, String message) {
        this.serialNo = serialNo;
        this.date = date;
        this.message = message;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public String getDate() {
        return date;
    }

    public String getMessage() {
        return message;
    }
}

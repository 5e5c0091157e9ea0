package mom.handynetworkanalyzer.menu;

/**
 * One recording as a History row shows it. No field has a default or any validation, so each
 * getter returns null until its setter runs, and the setters accept null.
 */
public class HistoryItem {

    private String tableName;
    private String date;
    private String timeRange;
    private String records;
    private String description;


    public String getTableName() {
        return this.tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getDate() {
        return this.date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTimeRange() {
        return this.timeRange;
    }

    public void setTimeRange(String timeRange) {
        this.timeRange = timeRange;
    }

    public String getRecords() {
        return this.records;
    }

    public void setRecords(String records) {
        this.records = records;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

}

package mom.handynetworkanalyzer.menu;

/**
 * One recording as Maps' pick dialog shows it, with no defaults or checks. Every getter returns
 * null until the matching setter has been called.
 */
public class MapsItem {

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

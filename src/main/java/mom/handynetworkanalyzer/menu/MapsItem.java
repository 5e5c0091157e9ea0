package mom.handynetworkanalyzer.menu;

/**
 * Plain mutable holder of five strings with no defaults or checks. Every getter returns null until
 * the matching setter has been called.
 */
public class MapsItem {

    private String key;
    private String label;
    private String hint;
    private String summary;
    private String detail;

    public String getKey() {
        return this.key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getLabel() {
        return this.label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getHint() {
        return this.hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getSummary() {
        return this.summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getDetail() {
        return this.detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

}

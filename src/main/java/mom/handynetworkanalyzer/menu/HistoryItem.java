package mom.handynetworkanalyzer.menu;

/**
 * Mutable holder of five strings. No field has a default or any validation, so each getter returns
 * null until its setter runs, and the setters accept null.
 */
public class HistoryItem {

    private String first;
    private String second;
    private String third;
    private String fourth;
    private String fifth;


    public String getFirst() {
        return this.first;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public String getSecond() {
        return this.second;
    }

    public void setSecond(String second) {
        this.second = second;
    }

    public String getThird() {
        return this.third;
    }

    public void setThird(String third) {
        this.third = third;
    }

    public String getFourth() {
        return this.fourth;
    }

    public void setFourth(String fourth) {
        this.fourth = fourth;
    }

    public String getFifth() {
        return this.fifth;
    }

    public void setFifth(String fifth) {
        this.fifth = fifth;
    }

}

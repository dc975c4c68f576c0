/*
 * One selectable filter entry: an id, a display label and a checked flag, plus a hint and a
 * timestamp that can be set but are not read here. toString returns the label, which
 * ArrayAdapter's default row view displays.
 */
package my.com.zalvabex.qrpayment_collect.minpos.model;

public class FilterOption {

    private int optionId;
    private String label;
    private String hint;
    private boolean checked;
    private long timestamp;

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getOptionId() {
        return optionId;
    }

    public void setOptionId(int optionId) {
        this.optionId = optionId;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    @Override
    public String toString() {
        return label;
    }
}

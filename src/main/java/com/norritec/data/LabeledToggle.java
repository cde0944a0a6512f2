/*
 * Pairs a label with a checked flag: the label is fixed at construction, while the flag can be
 * changed later through setChecked.
 */
package com.norritec.data;

public class LabeledToggle {
    private String label;
    private boolean checked;

    public LabeledToggle(String label, boolean checked) {
        this.label = label;
        this.checked = checked;
    }

    // Getter methods
    public String getLabel() {
        return label;
    }

    public boolean isChecked() {
        return checked;
    }

    // Setter methods
    public void setChecked(boolean checked) {
        this.checked = checked;
    }


}

/*
 * Wraps a form component with a required-field asterisk and a wrapping warning message shown
 * beneath it. Setters record the message and enabled state in this object, and refresh pushes that
 * state to the Swing components on the event thread. addTo places the component and the marker on
 * one form row and the message on a spanning row below.
 */
package unnamed;

import java.awt.Component;

public class ValidatedField<T extends Component> {

    private final T component;
    private String text = "";
    private NoteLabel messageLabel = new NoteLabel("").wrapping(true);
    private RequiredLabel requiredMarker = new RequiredLabel();
    /**
     * Volatile because setEnabled may run off the event thread, while the task queued by refresh
     * reads the flag on that thread.
     */
    private volatile boolean enabled = true;

    public ValidatedField(T component) {
        this.component = component;
        messageLabel.setForeground(Palette.WARNING);
        messageLabel.setVisible(false);
        // The marker starts visible; refresh hides it while the field is disabled or not required.
        requiredMarker.setRequired(true);
    }

    public T getComponent() {
        return component;
    }

    public ValidatedField<T> setRequired(boolean required) {
        requiredMarker.setRequired(required);
        return this;
    }

    /**
     * Sets the message to display, or clears it if message is null.
     *
     * @param message the message to add, or null to clear
     * @return this field
     */
    public ValidatedField<T> setMessage(String message) {
        // A null message becomes an empty string, so clearMessage and setMessage("") behave the
        // same and text never holds null.
        if (message == null) {
            return setMessage("");
        }
        // Skipping an unchanged message avoids a refresh and relayout each time the same
        // validation result is reported again.
        if (message.equals(this.text)) {
            return this;
        } else {
            this.text = message;
            refresh();
            return this;
        }
    }

    public ValidatedField<T> clearMessage() {
        return setMessage(null);
    }

    public boolean hasText() {
        return !text.isBlank();
    }

    public boolean isRequired() {
        return this.requiredMarker.isRequired();
    }

    void addTo(FormLayout.Builder builder) {
        builder.addRow(component, requiredMarker, null);
        builder.addSpanning(messageLabel);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        refresh();
    }

    /**
     * The task reads the fields when it runs, not when it is queued, so several quick calls all
     * show the latest state.
     */
    private void refresh() {
        SwingUtils.runOnEdt(() -> {
            this.component.setVisible(this.enabled);
            this.requiredMarker.setVisible(this.enabled && this.isRequired());
            this.messageLabel.setText(this.text);
            this.messageLabel.setVisible(this.enabled && !this.text.isBlank());
            Component c = this.messageLabel;
            // Walks up to the top of the hierarchy, revalidating each ancestor so the form makes
            // room as the message appears or disappears.
            while(c != null) {
                c.revalidate();
                c.repaint();
                c = c.getParent();
            }
        });
    }
}

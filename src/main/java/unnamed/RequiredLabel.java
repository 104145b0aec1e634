/*
 * Red asterisk label marking a required setting; setRequired stores the flag at once but changes
 * visibility on the Swing event thread, so isRequired can report the new value before the label
 * updates.
 */
package unnamed;

import java.awt.Color;

import javax.swing.JLabel;

public class RequiredLabel extends JLabel {

    private boolean required = true;

    public RequiredLabel() {
        super("*");
        setForeground(Color.RED);
        setToolTipText("This setting is required.");
    }

    public void setRequired(boolean required) {
        this.required = required;
        SwingUtils.runOnEdt(() -> setVisible(required));
    }

    public boolean isRequired() {
        return this.required;
    }
}

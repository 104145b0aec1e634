package unnamed;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

/**
 * Lays out a form in rows of three columns: the field, its marker and an extra.
 */
public final class FormLayout {

    private FormLayout() {}

    /**
     * Builds a form panel, a row at a time.
     */
    public static final class Builder {

        private final JPanel panel = new JPanel(new GridBagLayout());
        /**
         * This is the gridy of the next row; each add call uses one row, even when all its cells
         * are null.
         */
        private int row = 0;

        /**
         * Adds a row; a null leaves its cell empty, and the field takes the spare width.
         *
         * @return this builder
         */
        public Builder addRow(Component field, Component marker, Component extra) {
            final Component[] cells = {field, marker, extra};
            for (int column = 0; column < cells.length; column++) {
                if (cells[column] == null) continue;
                final GridBagConstraints c = constraints(column);
                // Only the field column takes spare width, so markers and extras keep their
                // preferred size.
                c.weightx = (column == 0) ? 1 : 0;
                panel.add(cells[column], c);
            }
            row++;
            return this;
        }

        /**
         * Adds a row that one component fills across all columns.
         *
         * @return this builder
         */
        public Builder addSpanning(Component component) {
            final GridBagConstraints c = constraints(0);
            // REMAINDER spans the component to the last column of its row.
            c.gridwidth = GridBagConstraints.REMAINDER;
            c.weightx = 1;
            panel.add(component, c);
            row++;
            return this;
        }

        private GridBagConstraints constraints(int column) {
            final GridBagConstraints c = new GridBagConstraints();
            c.gridx = column;
            c.gridy = row;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.anchor = GridBagConstraints.WEST;
            // Puts 2 px above and below every cell, and 4 px on each side.
            c.insets = new Insets(2, 4, 2, 4);
            return c;
        }

        /**
         * @return the form's panel
         */
        public JPanel build() {
            // Returns the same panel each time, so rows added after build() still appear in it.
            return panel;
        }
    }
}

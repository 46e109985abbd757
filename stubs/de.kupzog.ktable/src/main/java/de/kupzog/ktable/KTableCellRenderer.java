/* Stand-in for KTable (de.kupzog.ktable, a custom SWT table widget not served by any registry): the members Daisho uses, drawn on an SWT Table. */
package de.kupzog.ktable;

/** How a cell is drawn; the stand-in's table draws every cell as text. */
public interface KTableCellRenderer {
}

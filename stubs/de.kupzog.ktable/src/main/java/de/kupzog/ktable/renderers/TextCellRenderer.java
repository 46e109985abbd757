/* Stand-in for KTable (de.kupzog.ktable, a custom SWT table widget not served by any registry): the members Daisho uses, drawn on an SWT Table. */
package de.kupzog.ktable.renderers;

import de.kupzog.ktable.KTableCellRenderer;

public class TextCellRenderer implements KTableCellRenderer {
  private final int style;

  public TextCellRenderer(int style) {
    this.style = style;
  }

  public int getStyle() {
    return style;
  }
}

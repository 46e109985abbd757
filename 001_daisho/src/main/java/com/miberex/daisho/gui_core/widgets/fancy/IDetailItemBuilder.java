/*
 * Callbacks FancyDetailViewer uses to create the section and item cells of its three-column grid.
 */
package com.miberex.daisho.gui_core.widgets.fancy;

import org.eclipse.swt.widgets.Composite;

public interface IDetailItemBuilder {
	void buildSectionHeading(Composite parent, String heading);
	void buildSectionContent(Composite parent, String content);
	void buildItemHeading(Composite parent, String heading);
	void buildItemContent(Composite parent, String content);
	void buildAccessory(Composite parent, Object accessory);
}

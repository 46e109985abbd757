/*
 * Builds the workbench's vertical launcher column: a samurai logo label above one
 * NavigationViewButton per perspective, each with a normal and a disabled icon. Spacing and logo
 * size switch between normal and compact values. Two things drive the switch: the netbook-mode
 * preference, watched through a property change listener, and resize events when the view is
 * narrower than 120 pixels. createPartControl must run before either listener fires, because both
 * use the parent, layout and iconLabel it sets, and dispose unregisters the preference listener.
 */
package com.miberex.daisho.gui_core.views;

import com.miberex.daisho.core.prefs.Core_Preferences;
import com.miberex.daisho.gui_core.E_Perspective;
import com.miberex.daisho.gui_core.WorkbenchUtils;
import com.swtdesigner.SWTResourceManager;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The NavigationView will act as the button launcher for the WorkbenchWindow.
 */
public class NavigationView extends ViewPart {

    private static final int MARGIN_WIDTH = 5;
    private static final int MARGIN_HEIGHT = 5;
    private static final int SPACING = 10;
    private static final int NETBOOK_MARGIN_WIDTH = 2;
    private static final int NETBOOK_MARGIN_HEIGHT = 2;
    private static final int NETBOOK_SPACING = 2;

    /**
     * Every image here is created once per view instance during field initialisation, before
     * createPartControl runs.
     */
    private final Image largeSamurai = getImage("images/samurai/samurai_96x96.png");
    private final Image smallSamurai = getImage("images/samurai/samurai_32x32.png");

    private final Image dashboardIcon = getImage("images/navigation/dashboard.png");
    private final Image emailIcon = getImage("images/navigation/email.png");
    private final Image goalIcon = getImage("images/navigation/projects.png");
    private final Image calendarIcon = getImage("images/navigation/calendar.png");
    private final Image planningIcon = getImage("images/navigation/planning.png");
    private final Image contactIcon = getImage("images/navigation/contacts.png");
    private final Image radarIcon = getImage("images/navigation/radar.png");
    private final Image reportIcon = getImage("images/navigation/reports.png");

    private final Image disabledDashboardIcon = getImage("images/navigation/dashboard_disabled.png");
    private final Image disabledEmailIcon = getImage("images/navigation/email_disabled.png");
    private final Image disabledGoalIcon = getImage("images/navigation/projects_disabled.png");
    private final Image disabledCalendarIcon = getImage("images/navigation/calendar_disabled.png");
    private final Image disabledPlanningIcon = getImage("images/navigation/planning_disabled.png");
    private final Image disabledContactIcon = getImage("images/navigation/contacts_disabled.png");
    private final Image disabledRadarIcon = getImage("images/navigation/radar_disabled.png");
    private final Image disabledReportIcon = getImage("images/navigation/reports_disabled.png");

    private Composite parent;
    private Label iconLabel = null;
    private GridLayout layout;
    /**
     * Kept in a field so that dispose can remove the same instance it added.
     */
    private final IPropertyChangeListener netbookModeListener = new NetbookModeListener();

    /**
     * Create the NavigationView.
     *
     * @param parent Parent composite in which to create the NavigationView.
     */
    public void createPartControl(Composite parent) {

        this.parent = parent; // So we can reference it later.

        // Set color to white.
        parent.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
        // INHERIT_FORCE makes every child, including the buttons and the logo label, draw over the
        // white background.
        parent.setBackgroundMode(SWT.INHERIT_FORCE);
        parent.addListener(SWT.Resize, new ResizeListener());

        layout = new GridLayout();
        parent.setLayout(layout);

        iconLabel = new Label(parent, SWT.CENTER);
        // The label does not grab extra space, so the logo keeps its image size.
        iconLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));

        // Buttons appear in the order added. The last argument is true only for email, calendar
        // and contacts, and is passed on to setAllowWhenNotLicensed.
        addButton(parent, Messages.getString("NavigationView.7"), emailIcon, disabledEmailIcon, E_Perspective.EMAIL, true);
        addButton(parent, Messages.getString("NavigationView.2"), calendarIcon, disabledCalendarIcon, E_Perspective.CALENDAR, true);
        addButton(parent, Messages.getString("NavigationView.4"), contactIcon, disabledContactIcon, E_Perspective.CONTACTS, true);
        addButton(parent, Messages.getString("NavigationView.8"), dashboardIcon, disabledDashboardIcon, E_Perspective.DASHBOARD, false);
        addButton(parent, Messages.getString("NavigationView.1"), goalIcon, disabledGoalIcon, E_Perspective.GOALS, false);
        addButton(parent, Messages.getString("NavigationView.3"), planningIcon, disabledPlanningIcon, E_Perspective.PLANNING, false);
        addButton(parent, Messages.getString("NavigationView.5"), radarIcon, disabledRadarIcon, E_Perspective.RADAR, false);
        addButton(parent, Messages.getString("NavigationView.6"), reportIcon, disabledReportIcon, E_Perspective.REPORTS, false);

        Core_Preferences prefs = Core_Preferences.getInstance();

        prefs.addPropertyChangeListener(netbookModeListener);

        // The first look follows only the stored preference; the width test is applied on resize
        // events.
        setSamurai(prefs.isNetbookMode());
        setLayout(prefs.isNetbookMode());
    }

    private void addButton(final Composite parent, final String name, final Image icon, final Image disabledIcon, final E_Perspective perspective, boolean allowWhenNotLicensed) {

        NavigationViewButton button = new NavigationViewButton(parent, SWT.BORDER, perspective);
        button.setImage(icon);
        button.setDisabledImage(disabledIcon);
        // Buttons fill and grab horizontal space but not vertical space, so they stack at their
        // natural height.
        button.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
        button.setText(name);
        button.setToolTipText(name);

        button.setAllowWhenNotLicensed(allowWhenNotLicensed);
    }

    /**
     * Get an image.
     *
     * @param location Path to the image, should include full path from plug-in.
     * @return The Image constructed from location.
     */
    private Image getImage(final String location) {

        // The path is resolved relative to the gui_core plug-in, and each call creates a new
        // Image.
        ImageDescriptor desc = AbstractUIPlugin.imageDescriptorFromPlugin("com.miberex.daisho.gui_core", location);
        return desc.createImage();
    }

    private void setNetbookMode(boolean b) {

        setSamurai(b);
        setLayout(b);
        try {
            E_Perspective perspective = WorkbenchUtils.getCurrentPerspective();
            // After restyling, the current perspective is shown again; a WorkbenchException is
            // only printed.
            WorkbenchUtils.showPerspective(perspective);
        } catch (WorkbenchException e) {
            e.printStackTrace();
        }
    }

    private void setSmallLayout(boolean b) {

        // Compact styling applies if the view is narrow or netbook mode is on, but the buttons get
        // only the width result. For example, with netbook mode on and a wide view, compact is
        // true while setButtonLayout gets false.
        boolean compact = b || Core_Preferences.getInstance().isNetbookMode();
        setSamurai(compact);
        setLayout(compact);
        setButtonLayout(b);
    }

    private void setSamurai(boolean small) {

        if (small) {
            iconLabel.setImage(smallSamurai);
        } else {
            iconLabel.setImage(largeSamurai);
        }
        // Lays out the parent again so that the new logo size takes effect.
        iconLabel.getParent().layout();
    }

    /**
     * Small mode uses 2 pixels for spacing and both margins, and normal mode uses 10 spacing with
     * 5-pixel margins; the change shows at the parent's next layout.
     */
    private void setLayout(boolean small) {
        if (small) {
            layout.verticalSpacing = NETBOOK_SPACING;
            layout.marginWidth = NETBOOK_MARGIN_WIDTH;
            layout.marginHeight = NETBOOK_MARGIN_HEIGHT;
        } else {
            layout.verticalSpacing = SPACING;
            layout.marginWidth = MARGIN_WIDTH;
            layout.marginHeight = MARGIN_HEIGHT;
        }
    }

    private void setButtonLayout(boolean b) {

        // Only NavigationViewButton children are changed; the logo label is skipped.
        Control[] children = parent.getChildren();
        for (Control control : children) {

            if (control instanceof NavigationViewButton) {

                NavigationViewButton button = (NavigationViewButton) control;
                button.setNetbookMode(b);
            }
        }
    }

    @Override
    public void setFocus() {
        // To implement.
    }

    @Override
    public void dispose() {
        // Removes the listener added in createPartControl so that preference changes no longer
        // reach a disposed view.
        Core_Preferences.getInstance().removePropertyChangeListener(netbookModeListener);
        super.dispose();
    }

    private class ResizeListener implements Listener {

        @Override
        public void handleEvent(Event event) {
            if (event.type == SWT.Resize) {
                // Runs on every resize, and widths below 120 pixels count as narrow: 119 gives
                // compact, 120 gives normal.
                setSmallLayout(parent.getSize().x < 120);
            }
        }
    }

    private class NetbookModeListener implements IPropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent event) {

            if (event.getProperty() == "netbook.mode") {
                // The new value must be a Boolean; a null would fail when unboxed for
                // setNetbookMode.
                Boolean active = (Boolean) event.getNewValue();
                setNetbookMode(active);
            }
        }
    }
}

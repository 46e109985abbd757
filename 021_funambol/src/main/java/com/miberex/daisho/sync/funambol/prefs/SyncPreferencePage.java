/*
 * Builds a workbench preference page where the user edits the sync server address, credentials,
 * scheduled sync flag and interval, and the wizard option, all backed by the shared
 * SyncPreferences instance. createContents lays out the widgets and then calls loadPreferences,
 * which copies each stored value into them and shows the last sync time. performApply and
 * performOk read the widgets back into the store and save it. performDefaults resets the store
 * keys first and then reloads the widgets from it. The interval combo is enabled only while the
 * schedule checkbox is ticked, both on load and on each toggle.
 */
package com.miberex.daisho.sync.funambol.prefs;

import java.text.DateFormat;
import java.util.Date;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class SyncPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

    /**
     * Long date and time style, used only to show the last sync; the store keeps that value as a
     * SHORT-style string, which getLastSync parses into a Date before it reaches here.
     */
    private static final DateFormat format = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG);

    /**
     * Shared instance taken once in the constructor; every load, apply and reset goes through it.
     */
    private SyncPreferences store;
    private Text            urlText;
    private Text            usernameText;
    private Text            passwordText;
    private Button          scheduleSyncButton;
    private ComboViewer     syncIntervalCombo;
    private Label           lastSyncLabel;
    private Button          useSyncWizardButton;

    public SyncPreferencePage() {
        store = SyncPreferences.getInstance();
    }

    /**
     * The widget fields are assigned here, so loadPreferences, performApply and performDefaults
     * must not run before this has built the page.
     */
    @Override
    protected Control createContents( Composite parent ) {
        Composite container = new Composite( parent, SWT.NONE );
        container.setLayout( new GridLayout() );

        Group inputContainer = new Group( container, SWT.NONE );
        inputContainer.setText( Messages.getString( "SyncPreferencePage.0" ) ); //$NON-NLS-1$
        inputContainer.setLayout( new GridLayout( 2, false ) );
        inputContainer.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, true, false ) );

        Label locationLabel = new Label( inputContainer, SWT.NONE );
        locationLabel.setText( Messages.getString( "SyncPreferencePage.1" ) ); //$NON-NLS-1$
        locationLabel.setLayoutData( new GridData( SWT.RIGHT, SWT.CENTER, false, false ) );

        urlText = new Text( inputContainer, SWT.BORDER );
        urlText.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, true, false ) );

        Label usernameLabel = new Label( inputContainer, SWT.NONE );
        usernameLabel.setText( Messages.getString( "SyncPreferencePage.2" ) ); //$NON-NLS-1$
        usernameLabel.setLayoutData( new GridData( SWT.RIGHT, SWT.CENTER, false, false ) );

        usernameText = new Text( inputContainer, SWT.BORDER );
        usernameText.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, true, false ) );

        Label passwordLabel = new Label( inputContainer, SWT.NONE );
        passwordLabel.setText( Messages.getString( "SyncPreferencePage.3" ) ); //$NON-NLS-1$
        passwordLabel.setLayoutData( new GridData( SWT.RIGHT, SWT.CENTER, false, false ) );

        passwordText = new Text( inputContainer, SWT.BORDER | SWT.PASSWORD );
        passwordText.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, true, false ) );
        // Only the password field gets the select-all key handler; selAll is a field initializer,
        // so it is already set when this line runs even though it is declared further down.
        passwordText.addListener( SWT.KeyUp, selAll );

        Group scheduleGroup = new Group( container, SWT.NONE );
        scheduleGroup.setLayout( new GridLayout( 2, false ) );
        scheduleGroup.setText( Messages.getString( "SyncPreferencePage.4" ) ); //$NON-NLS-1$
        scheduleGroup.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, true, false ) );

        scheduleSyncButton = new Button( scheduleGroup, SWT.CHECK );
        scheduleSyncButton.setText( Messages.getString( "SyncPreferencePage.5" ) ); //$NON-NLS-1$
        scheduleSyncButton.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, true, false ) );
        // SWT does not fire this listener for programmatic setSelection calls, so loadPreferences
        // sets the combo's enabled state itself when values are loaded.
        scheduleSyncButton.addSelectionListener( new SelectionAdapter() {
            @Override
            public void widgetSelected( SelectionEvent e ) {
                boolean enabled = scheduleSyncButton.getSelection();

                syncIntervalCombo.getCombo().setEnabled( enabled );
            }
        } );

        // Read-only, so the user can only pick one of the SyncInterval constants that the viewer
        // below supplies through setInput.
        Combo combo = new Combo( scheduleGroup, SWT.READ_ONLY );
        combo.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, true, false ) );

        syncIntervalCombo = new ComboViewer( combo );
        syncIntervalCombo.setContentProvider( new ArrayContentProvider() );
        syncIntervalCombo.setInput( SyncInterval.values() );

        lastSyncLabel = new Label( scheduleGroup, SWT.NONE );
        // Spans both columns of the schedule group; setLastSynced fills in its text.
        lastSyncLabel.setLayoutData( new GridData( SWT.RIGHT, SWT.CENTER, false, false, 2, 1 ) );

        Group syncWizardOptionGroup = new Group( container, SWT.NONE );
        syncWizardOptionGroup.setLayout( new GridLayout() );
        syncWizardOptionGroup.setText( Messages.getString( "SyncPreferencePage.6" ) ); //$NON-NLS-1$
        syncWizardOptionGroup.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, true, false ) );

        useSyncWizardButton = new Button( syncWizardOptionGroup, SWT.CHECK );
        useSyncWizardButton.setText( Messages.getString( "SyncPreferencePage.7" ) ); //$NON-NLS-1$

        // Must come after all widgets exist, since it writes into each of them.
        loadPreferences();

        return container;
    }

    /**
     * Reads every edited value from the store and then pushes them into the widgets. The interval
     * is selected by value, so it must be one of the constants given to the viewer as input.
     */
    private void loadPreferences() {
        String url = store.getSyncmlUrl();
        String username = store.getUsername();
        String password = store.getPassword();
        boolean scheduleSync = store.isScheduleSync();
        SyncInterval interval = store.getSyncInterval();
        boolean useSyncWizard = store.getUseSyncWizardOption();

        urlText.setText( url );
        usernameText.setText( username );
        passwordText.setText( password );
        scheduleSyncButton.setSelection( scheduleSync );
        syncIntervalCombo.getCombo().setEnabled( scheduleSync );
        syncIntervalCombo.setSelection( new StructuredSelection( interval ) );
        useSyncWizardButton.setSelection( useSyncWizard );

        setLastSynced();
    }

    private void setLastSynced() {
        Date lastSynced = store.getLastSync();
        // A null date, for example when the stored text cannot be parsed, shows the text under key
        // SyncPreferencePage.8 instead of a formatted time.
        String lastSyncedText = lastSynced == null
                ? Messages.getString( "SyncPreferencePage.8" )
                : format.format( lastSynced ); //$NON-NLS-1$

        // The prefix under SyncPreferencePage.9 is put in front in both cases.
        lastSyncedText = Messages.getString( "SyncPreferencePage.9" ) + lastSyncedText; //$NON-NLS-1$
        lastSyncLabel.setText( lastSyncedText );
    }

    /**
     * Copies all widget values into the store and persists them with save; the last sync time is
     * not written because the page only displays it.
     */
    @Override
    protected void performApply() {
        String url = urlText.getText();
        String username = usernameText.getText();
        String password = passwordText.getText();
        boolean isScheduleSync = scheduleSyncButton.getSelection();
        SyncInterval interval = getSyncInterval();
        boolean useSyncWizard = useSyncWizardButton.getSelection();

        store.setSyncmlUrl( url );
        store.setUsername( username );
        store.setPassword( password );
        store.setScheduleSync( isScheduleSync );
        store.setSyncInterval( interval );
        store.setUseSyncWizardOption( useSyncWizard );

        store.save();
    }

    /**
     * Resets the keys in the store itself rather than just the widgets, then reloads the widgets
     * from it, so the page shows the defaults SyncPreferences registered; save is only called from
     * performApply.
     */
    @Override
    protected void performDefaults() {
        store.setToDefault( "syncml-url" ); //$NON-NLS-1$
        store.setToDefault( "target-local-uri" ); //$NON-NLS-1$
        store.setToDefault( "username" ); //$NON-NLS-1$
        store.setToDefault( "password" ); //$NON-NLS-1$
        store.setToDefault( SyncPreferences.PARAM_IS_SCHEDULE_SYNC );
        store.setToDefault( SyncPreferences.PARAM_SYNC_INTERVAL );
        store.setToDefault( SyncPreferences.NAME_USE_SYNC_WIZARD );

        loadPreferences();

        super.performDefaults();
    }

    /**
     * Applies and saves first, so OK keeps the same values Apply would, then lets the base class
     * finish.
     */
    @Override
    public boolean performOk() {
        performApply();

        return super.performOk();
    }

    public void init( IWorkbench workbench ) {
    }

    /**
     * Returns _15_MINUTES when nothing is selected in the combo, while the store's getSyncInterval
     * uses _1_HOUR for a stored value it cannot read.
     */
    private SyncInterval getSyncInterval() {
        StructuredSelection selection = (StructuredSelection) syncIntervalCombo.getSelection();

        if (!selection.isEmpty()) {
            return (SyncInterval) selection.getFirstElement();
        }

        return SyncInterval._15_MINUTES;
    }

    // Ctrl+A selects all text in the field
    private Listener selAll = new Listener() {
        // Matches only when Ctrl is the sole modifier held, because stateMask is compared for
        // equality; Ctrl+Shift with the same key does nothing. The widget check guards the cast to
        // Text.
        public void handleEvent( Event event ) {
            if (event.widget instanceof Text) {
                Text text = (Text) event.widget;

                if ((event.stateMask == SWT.CTRL) && (event.keyCode == 97)) {
                    text.selectAll();
                }
            }
        }
    };

}

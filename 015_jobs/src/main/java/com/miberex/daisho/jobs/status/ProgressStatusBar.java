/*
 * Provides a status-bar widget that shows a job title, a percentage such as "(42%)" and a progress
 * bar in one row. It starts with its parts hidden, and show() and hide() toggle them.
 * Double-clicking any part opens the JobManager's progress dialog.
 */
package com.miberex.daisho.jobs.status;

import com.miberex.daisho.jobs.JobManager;
import com.miberex.daisho.jobs.gui.IProgressListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;

public class ProgressStatusBar extends Composite implements IProgressListener,
        MouseListener {

    private final Label progressTitleLabel;
    private final Label percentageLabel;

    public ProgressStatusBar( final Composite parent, final int style ) {
        super( parent, style );
        final GridLayout gridLayout = new GridLayout();
        // Three columns place the title label, the percentage label and the progress bar side by
        // side, in the order they are created below.
        gridLayout.numColumns = 3;
        setLayout( gridLayout );

        // SWT sends mouse events to the control under the pointer, not to its parent, so the
        // listener is also added to each child below to make the whole area respond to a
        // double-click.
        addMouseListener( this );

        progressTitleLabel = new Label( this, SWT.NONE );
        progressTitleLabel.setText( "" );
        progressTitleLabel.addMouseListener( this );

        percentageLabel = new Label( this, SWT.NONE );
        percentageLabel.setText( "(0%)" );
        percentageLabel.addMouseListener( this );

        final ProgressBar progressBar = new ProgressBar( this, 2 );
        final GridData gd_progressBar = new GridData( SWT.FILL, SWT.CENTER,
                true, false );
        // The hints keep the bar a small fixed strip, while the fill layout still lets it take
        // spare width.
        gd_progressBar.heightHint = 10;
        gd_progressBar.widthHint = 50;
        progressBar.setLayoutData( gd_progressBar );
        progressBar.addMouseListener( this );

        // Only the children are hidden, so the composite itself keeps its place in the parent's
        // layout.
        hide();
    }

    @Override
    protected void checkSubclass() {

    }

    public void setTitle( final String title ) {
        progressTitleLabel.setText( title );
    }

    @Override
    public void progressUpdated( final int percent ) {
        percentageLabel.setText( "(" + percent + "%)" );
    }

    public void show() {
        // This loops over the children rather than the composite, to match hide() and the
        // constructor's initial state.
        for ( final Control control : getChildren() ) {
            control.setVisible( true );
        }
    }

    public void hide() {
        for ( final Control control : getChildren() ) {
            control.setVisible( false );
        }
    }

    @Override
    public void mouseDoubleClick( final MouseEvent e ) {
        JobManager.getInstance().showProgressDialog();
    }

    @Override
    public void mouseDown( final MouseEvent e ) {
    }

    @Override
    public void mouseUp( final MouseEvent e ) {
    }
}

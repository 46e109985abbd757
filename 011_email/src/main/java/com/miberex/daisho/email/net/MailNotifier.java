/*
 * Reacts to mail events with a tray notification and an optional sound, keeping a static status
 * shared by all callers. NEW_MAIL shows the tray notification unless the user is already looking
 * at the email list in the email perspective, then plays the bell. Once a notification has been
 * shown, further new mail only plays the sound until RELEASE resets the status.
 */
package com.miberex.daisho.email.net;

import com.miberex.daisho.email.Activator;
import com.miberex.daisho.email.net.actions.TrayNotifier;
import com.miberex.daisho.email.pref.EmailPreferenceStore;
import com.miberex.daisho.gui_core.E_Perspective;
import com.miberex.daisho.gui_core.E_View;
import com.miberex.daisho.gui_core.WorkbenchUtils;

import java.io.InputStream;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;

public class MailNotifier {

    private static MailNotifier instance = null;

    public enum Event {
        NEW_MAIL, RELEASE
    }

    /**
     * Starts as null, which doTrayNotification treats like NOTIFY_DEACTIVE.
     */
    private static Status current_status = null;

    /**
     * Created lazily on the first call.
     */
    public static MailNotifier getInstance() {
        if (instance == null) {
            instance = new MailNotifier();
        }
        return instance;
    }

    public void notify(final Event event) {
        switch (event) {
        case NEW_MAIL:
            doTrayNotification();
            break;
        case RELEASE:
            release();
            break;
        }
    }

    private void doTrayNotification() {
        // While no notification is active, the window state is checked again on every new mail;
        // status becomes NOTIFY_ACTIVE only when a tray notification is actually shown.
        if (current_status == null || current_status == Status.NOTIFY_DEACTIVE) {
            final Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
            final E_Perspective currentPerspective = WorkbenchUtils.getCurrentPerspective();
            final E_View reminderView = WorkbenchUtils.getCurrentView();

            // A notification appears if the window shell lacks focus, or the perspective is not
            // EMAIL, or the current view is not the email list.
            if (!shell.isFocusControl() || currentPerspective != E_Perspective.EMAIL || reminderView != E_View.EMAIL_LIST) {
                TrayNotifier.getInstance().doEmailNotification();
                current_status = Status.NOTIFY_ACTIVE;
            }
            playMailReceivedSound();
        }
        else if (current_status == Status.NOTIFY_ACTIVE) {
            playMailReceivedSound();
        }
    }

    private void playMailReceivedSound() {
        // The bell is played only when the user preference allows it; the wav file is loaded from
        // this bundle.
        if (EmailPreferenceStore.getInstance().getPlayAudioWhenEmailsReceived()) {
            try {
                final Bundle bundle = Activator.getDefault().getBundle();
                final Path path = new Path("/sounds/deskbell.wav");
                final InputStream in = FileLocator.openStream(bundle, path, false);

                try {
                    final Clip clip = AudioSystem.getClip();
                    final AudioInputStream inputStream = AudioSystem.getAudioInputStream(in);
                    clip.open(inputStream);
                    // The clip closes itself once playback stops, which frees the audio line. The
                    // source stream can be closed in finally because Clip.open has already loaded
                    // the data. Any error only prints a stack trace.
                    clip.addLineListener(new LineListener() {
                        @Override
                        public void update(final LineEvent lineEvent) {
                            if (lineEvent.getType() == LineEvent.Type.STOP) {
                                clip.close();
                            }
                        }
                    });
                    clip.start();
                } finally {
                    in.close();
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void release() {
        current_status = Status.NOTIFY_DEACTIVE;
    }

    private enum Status {
        NOTIFY_ACTIVE, NOTIFY_DEACTIVE
    }
}

/*
 * A JFace menu action that deletes a calendar DO_Action, taking it either from the first selected
 * row of a table viewer or from a single ActionToGUIMapper, depending on which constructor was
 * used. Both paths follow the same steps: confirm, pick the plain action, the repeat exception or
 * the whole series, then offer a mail step. That step is a cancellation to participants when the
 * user organizes the event and has invited contacts, or a decline to the organizer when they do
 * not organize it. The deletion runs through DH_Action_Handler, and database errors are logged
 * rather than rethrown.
 */
package com.miberex.daisho.cal.table;

import com.miberex.daisho.cal.Daisho_Calendar;
import com.miberex.daisho.cal.gui.Dialog_SingleOrRepeatEdit;
import com.miberex.daisho.core.business.obj.DH_Action_Handler;
import com.miberex.daisho.core.business.obj.DO_Action;
import com.miberex.daisho.core.gui_related.ActionToGUIMapper;
import com.miberex.daisho.core.gui_related.ActionToGenericTodo;
import com.miberex.daisho.ical.ActionHelper;
import com.miberex.daisho.ical.E_ICalStatus;
import com.miberex.daisho.ical.EmailCalendarInterface;
import com.miberex.daisho.ical.ExportCalendar;
import com.miberex.tools.DB.DaishoDB_Exception;
import com.swtdesigner.ResourceManager;

import net.fortuna.ical4j.model.Calendar;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class DeleteAction extends Action {
	/**
	 * Only the first constructor sets tableViewer and only the second sets act; run checks
	 * tableViewer first.
	 */
	private TableViewer tableViewer; 
	private final Shell shell;
	private ActionToGUIMapper act;
	
	public DeleteAction(TableViewer tableViewer) {
		this.tableViewer=tableViewer;
		// The shell is read from the active workbench window at construction, so a window must be
		// active when the action is created.
		this.shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		setText(Messages.getString("DeleteAction.0")); //$NON-NLS-1$
		setImageDescriptor(ResourceManager.getPluginImageDescriptor(
				Daisho_Calendar.getDefault(), "icons/erase_16-px.png")); //$NON-NLS-1$
	}
	
	public DeleteAction(ActionToGUIMapper act) {
		this.act = act;
		this.shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		setText(Messages.getString("DeleteAction.0")); //$NON-NLS-1$
		setImageDescriptor(ResourceManager.getPluginImageDescriptor(
				Daisho_Calendar.getDefault(), "icons/erase_16-px.png")); //$NON-NLS-1$
	}

	
	/**
	 * When neither source was set, run does nothing.
	 */
	public void run() {
		if (this.tableViewer != null) {
			fromViewer();
		} else if (this.act != null) {
			fromAction();
		}
	}
	
	private void fromAction() {
		boolean delete = MessageDialog.openConfirm(shell,
				Messages.getString("DeleteAction.1"), Messages.getString("DeleteAction.2")); //$NON-NLS-1$ //$NON-NLS-2$
		if (delete) {
			DO_Action action = null;
			// A non-repeating entry is deleted directly; a repeat entry or exception makes the
			// user choose between this occurrence (the repeat exception) and the whole series.
			if (!act.isRepeatEntry() && !act.isRepeatException()) {
				action = act.getAction();
			} else {
				Dialog_SingleOrRepeatEdit singleEditDialog = new Dialog_SingleOrRepeatEdit(shell);
				singleEditDialog.setBlockOnOpen(true);
				singleEditDialog.open();
				// If the choice dialog is cancelled, action stays null and the method returns
				// before any mail or deletion.
				if (singleEditDialog.getReturnCode() == Window.OK) {
					boolean do_single = singleEditDialog.isSingleSelected();
					if (do_single) {
						action = act.getRepeatException();
					} else {
						action = act.getRepeatSeries();
					}
				}
			}
			// nothing chosen (e.g. the single/series dialog was cancelled)
			if (action == null) {
				return;
			}
			// Organizer with invited contacts gets the cancellation offer; an organizer with no
			// invitees gets no prompt at all.
			if (ActionHelper.iAmOrganizer(action, shell)	&& ActionHelper.isThereAlreadyInvitedContacts(action)) {
											boolean questioning = MessageDialog.openQuestion(shell,
													"Send cancellation to participants?",
													"Do you want to send out cancellation emails to the event participants ?");
											if (questioning) {
												// The ExportCalendar instance is not kept, so
												// building it is the entire mail step here.
												new ExportCalendar(
														action,
														2,
														false, true);
											}
										} else if (!ActionHelper.iAmOrganizer(action, shell)) {
											boolean questioning = MessageDialog.openQuestion(shell,
													"Send Decline message to the organizer?",
													"Would you like to sendout an event decline message to the event organizer?");
											if (questioning) {
												ExportCalendar exCal = new ExportCalendar(
														action,
														3,
														false, true);
												// For the decline, the exported calendar is passed
												// to EmailCalendarInterface, which replies with the
												// declined status code.
												Calendar iCal = exCal
														.getIcalFile();
												EmailCalendarInterface eci = new EmailCalendarInterface(
														iCal);
												eci.replyToInvitation(E_ICalStatus.STATUS_DECLINED.getCode());
											}
										}

			// Deletion runs whether the user accepted or refused the mail prompt; a database
			// failure is only logged and printed, and the user is not told.
			try {
				DH_Action_Handler.getInstance().delete(action, null);
			} catch (DaishoDB_Exception e) {
				Logger.getLogger(DeleteAction.class).error(e.getMessage());
				e.printStackTrace();
			}
		}
	}
	/**
	 * Only the first selected element is deleted, even when several rows are selected, and
	 * elements that are not ActionToGenericTodo are skipped without a prompt.
	 */
	private void fromViewer() {
		ISelection sel = tableViewer.getSelection();
		
		if (sel instanceof StructuredSelection) {
			StructuredSelection selection = (StructuredSelection) sel;
			
			if (!selection.isEmpty()) {
				Object object = selection.getFirstElement();
				if (object instanceof ActionToGenericTodo) {
					
					boolean delete = MessageDialog.openConfirm(shell,
							Messages.getString("DeleteAction.1"), Messages.getString("DeleteAction.2")); //$NON-NLS-1$ //$NON-NLS-2$
					if (delete) {
						ActionToGenericTodo actionToTodo = (ActionToGenericTodo) object;
						DO_Action action = null;
						if (!actionToTodo.isRepeatEntry() && !actionToTodo.isRepeatException()) {
							action = actionToTodo.getAction();
						} else {
							Dialog_SingleOrRepeatEdit singleEditDialog = new Dialog_SingleOrRepeatEdit(shell);
							singleEditDialog.setBlockOnOpen(true);
							singleEditDialog.open();
							if (singleEditDialog.getReturnCode() == Window.OK) {
								boolean do_single = singleEditDialog.isSingleSelected();
								if (do_single) {
									action = actionToTodo.getRepeatException();
								} else {
									action = actionToTodo.getRepeatSeries();
								}
							}
						}
						// nothing chosen (e.g. the single/series dialog was cancelled)
						if (action == null) {
							return;
						}
						// As in fromAction, the cancellation is offered only to an organizer with
						// invited contacts, and a decline only when the user is not the organizer.
						if (ActionHelper.iAmOrganizer(action, shell)	&& ActionHelper.isThereAlreadyInvitedContacts(action)) {
							boolean questioning = MessageDialog.openQuestion(shell,
									"Send cancellation to participants?",
									"Do you want to send out cancellation emails to the event participants ?");
							if (questioning) {
								new ExportCalendar(
										action,
										2,
										false, true);
							}
						} else if (!ActionHelper.iAmOrganizer(action, shell)) {
							boolean questioning = MessageDialog.openQuestion(shell,
									"Send Decline message to the organizer?",
									"Would you like to sendout an event decline message to the event organizer?");
							if (questioning) {
								ExportCalendar exCal = new ExportCalendar(
										action,
										3,
										false, true);
								Calendar iCal = exCal
										.getIcalFile();
								EmailCalendarInterface eci = new EmailCalendarInterface(
										iCal);
								eci.replyToInvitation(E_ICalStatus.STATUS_DECLINED.getCode());
							}
						}

						// Failures are logged through log4j and printed, and the row is left in
						// the table.
						try {
							DH_Action_Handler.getInstance().delete(action, null);
						} catch (DaishoDB_Exception e) {
							Logger.getLogger(DeleteAction.class).error(e.getMessage());
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
}

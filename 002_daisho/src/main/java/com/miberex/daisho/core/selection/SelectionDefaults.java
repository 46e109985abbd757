/*
 * Supplies the starting selection for each Id and records the keys of selected objects so they can
 * be restored later. getDefault prefers a selection set through setDefaultSelection and otherwise
 * builds one here: contact and context come from keys kept in a SelectionStore, with fallbacks to
 * the handler's default context and the database owner's contact, the archive label starts as ALL,
 * and the other kinds give an empty selection. The listener handed out per Id writes the primary
 * key of each selected object to the store, and save persists the store.
 */
package com.miberex.daisho.core.selection;

import com.miberex.daisho.core.business.obj.DH_Contact_Handler;
import com.miberex.daisho.core.business.obj.DH_ContextHandler;
import com.miberex.daisho.core.business.obj.DH_Database_Owner_Handler;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_Context;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.interfaces.E_EmailArchiveFilter;
import com.miberex.daisho.core.utils.PrimaryKey;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

public class SelectionDefaults
{
	private static final Logger log = Logger
			.getLogger(SelectionDefaults.class);

	private DO_DaishoObject getDefaultAction()
	{
		return null;
	}

	private DO_DaishoObject getDefaultContext()
	{
		DH_ContextHandler handler = DH_ContextHandler.getInstance();
		PrimaryKey key = store.getKey(Id.CONTEXT);

		// A null key means nothing usable was stored, and a place-holder key was stored for a null
		// key; both fall back to the default.
		if (key != null && !key.isPlaceHolder())
		{
			try
			{
				return (DO_Context) handler.getOne_forced(key);
			}
			catch (DaishoDB_Exception e)
			{
				// A failed load is logged and falls through to the handler's default context.
				log.warn(e.getMessage(), e);
			}
		}

		return handler.getDefault();
	}

	private DO_DaishoObject getDefaultContact()
	{
		PrimaryKey key = store.getKey(Id.CONTACT);

		if (key != null && !key.isPlaceHolder())
		{
			try
			{
				return (DO_Contact) DH_Contact_Handler.getInstance().getOne_forced(key);
			}
			catch (DaishoDB_Exception e)
			{
				log.warn(e.getMessage(), e);
			}
		}

		// Without a usable stored contact key, the database owner's contact is used.
		return DH_Database_Owner_Handler.getInstance().getDBOwner()
				.getContact();
	}

	private DO_DaishoObject getDefaultEmailFilter()
	{
		return null;
	}

	private Object getDefaultEmailLabel()
	{
		return null;
	}

	private DO_DaishoObject getDefaultEmail()
	{
		return null;
	}

	private DO_DaishoObject getDefaultProject()
	{
		return null;
	}

	private Object getDefaultArchiveLabel()
	{
		return E_EmailArchiveFilter.ALL;
	}

	final Map<Id, ISelectionChangedListener> listeners = new HashMap<>();
	final Map<Id, ISelection> defaultSelections = new HashMap<>();
	final SelectionStore store = new SelectionStore();

	SelectionDefaults()
	{
	}
	
	public void save()
	{
		store.save();
	}

	public ISelection getDefault(Id id)
	{

		ISelection selection = getDefaultFromMap(id);

		// A default set for this Id wins; a null stored there also falls through to the computed
		// default.
		if (selection == null)
		{
			selection = getDefaultFromThisClass(id);
		}

		return selection;
	}

	private ISelection getDefaultFromMap(Id id)
	{
		return defaultSelections.get(id);
	}

	private ISelection getDefaultFromThisClass(Id id)
	{
		Object object = null;

		switch (id)
		{
		case CONTACT:
			object = getDefaultContact();
			break;
		case CONTEXT:
			object = getDefaultContext();
			break;
		case EMAIL_MESSAGE:
			object = getDefaultEmail();
			break;
		case EMAIL_LABEL:
			object = getDefaultEmailLabel();
			break;
		case EMAIL_FILTER:
			object = getDefaultEmailFilter();
			break;
		case ARCHIVE_LABEL:
			object = getDefaultArchiveLabel();
			break;
		case PROJECT:
			object = getDefaultProject();
			break;
		case ACTION:
			object = getDefaultAction();
			break;
		// EMAIL_FOLDER and ARCHIVE_FILTER have no case, so they end with the empty selection.
		default:
			break;
		}
		// Always return a selection, empty when there is no default.
		return object == null ? StructuredSelection.EMPTY
				: new StructuredSelection(object);
	}

	public void setDefaultSelection(Id id, ISelection selection)
	{
		defaultSelections.put(id, selection);
	}

	public ISelectionChangedListener getSelectionChangedListener(Id id)
	{
		// One listener is created per Id and reused, so repeated calls return the same instance.
		ISelectionChangedListener listener = listeners.get(id);

		if (listener == null)
		{
			listener = new StoreSelectionListener(id);
			listeners.put(id, listener);
		}

		return listener;
	}

	/**
	 * This piece of information is only for DO selections.
	 * 
	 */
	private class StoreSelectionListener implements ISelectionChangedListener
	{
		final Id id;

		public StoreSelectionListener(Id id)
		{
			this.id = id;
		}

		@Override
		public void selectionChanged(SelectionChangedEvent event)
		{
			// The event's selection must be structured, or this cast throws; only its first
			// element is used.
			IStructuredSelection selection = (IStructuredSelection) event
					.getSelection();
			PrimaryKey key = null;

			Object element = selection.getFirstElement();

			// A selection whose first element is not a DaishoObject, including an empty one,
			// leaves the stored key as it was.
			if (element != null && element instanceof DO_DaishoObject)
			{
				DO_DaishoObject object = (DO_DaishoObject) element;
				key = object.getPrimaryKey();
				
				store.setKey(id, key);
			}
		}
	}
}

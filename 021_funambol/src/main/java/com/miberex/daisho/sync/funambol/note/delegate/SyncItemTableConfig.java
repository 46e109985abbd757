/*
 * Base for the note wizard's tables: one text column whose labels and sort order come from the
 * quick note behind each sync item. Notes are converted through NoteConverter once per item and
 * kept in noteLookup, which the label provider, the comparator and getQuickNotes all go through.
 * Subclasses can call getQuickNotes from getInput to convert every note up front under the
 * progress monitor, so later painting and sorting only read the cache. The cache lives as long as
 * the config, and the shown pages build a new config on each getTableConfig call.
 */
package com.miberex.daisho.sync.funambol.note.delegate;

import com.miberex.daisho.core.business.obj.DO_QuickNote;
import com.miberex.daisho.core.interfaces.ISyncItemMapping;
import com.miberex.daisho.gui.tables.label.AbstractLabelProvider;
import com.miberex.daisho.sync.delegate.TableConfig;
import com.miberex.daisho.sync.funambol.sif.NoteConverter;

import java.util.HashMap;
import java.util.List;

import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.widgets.Table;

/**
 * Base table showing sync items as quick notes; subclasses supply the item list through getInput.
 */
public abstract class SyncItemTableConfig extends TableConfig
{
    final LabelProvider                          labelProvider = new LabelProvider();
    final Comparator                             comparator    = new Comparator();
    /**
     * Each item's note is read once per table config; an item that cannot be read maps to null.
     */
    final HashMap<ISyncItemMapping, DO_QuickNote> noteLookup    = new HashMap<ISyncItemMapping, DO_QuickNote>();

    @Override
    public void createColumns(Table table)
    {
        // Header text comes from the message bundle with an initial width of 400; autoSizeColumns
        // then adjusts it.
        createColumn(table, Messages.getString("SyncItemTableConfig.0"), 400); //$NON-NLS-1$
        autoSizeColumns(table);
    }

    @Override
    public abstract Object getInput(SubMonitor monitor);

    /**
     * Reads the notes of the given items, reporting one unit of progress per item.
     */
    protected void getQuickNotes(List<ISyncItemMapping> items, SubMonitor monitor, String taskName)
    {
        monitor.setTaskName(taskName);
        // One unit per item: three items give three units, each used up by one worked(1) below.
        monitor.setWorkRemaining(items.size());
        for (ISyncItemMapping item : items)
        {
            // The returned note is dropped; the call only fills noteLookup.
            getNote(item);
            monitor.worked(1);
        }
    }

    @Override
    public ITableLabelProvider getLabelProvider()
    {
        return labelProvider;
    }

    @Override
    public ViewerComparator getComparator()
    {
        return comparator;
    }

    private String getNoteText(ISyncItemMapping item)
    {
        DO_QuickNote note = getNote(item);
        // A missing note or missing text becomes "", so the comparator never sees null and such
        // rows sort before any text.
        return note == null || note.getText() == null ? "" : note.getText(); //$NON-NLS-1$
    }

    private DO_QuickNote getNote(ISyncItemMapping item)
    {
        // Checks containsKey rather than get() == null, so an item whose conversion gave null is
        // cached too and is not converted again on every repaint.
        if (!noteLookup.containsKey(item))
        {
            noteLookup.put(item, NoteConverter.getNote(item).getResult());
        }
        return noteLookup.get(item);
    }

    private class LabelProvider extends AbstractLabelProvider
    {
        @Override
        public String getColumnText(Object element, int columnIndex)
        {
            // Only column 0 has text; any other index gets null.
            return columnIndex == 0 ? getNoteText((ISyncItemMapping) element) : null;
        }
    }

    /**
     * Sorts by note text, ignoring case.
     */
    private class Comparator extends ViewerComparator
    {
        @Override
        public int compare(Viewer viewer, Object o1, Object o2)
        {
            return getNoteText((ISyncItemMapping) o1).compareToIgnoreCase(getNoteText((ISyncItemMapping) o2));
        }
    }
}

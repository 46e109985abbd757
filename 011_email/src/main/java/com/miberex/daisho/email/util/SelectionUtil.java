/*
 * Reads the current email selections from the shared SelectionService: the label view, the filter
 * tree and the message list, each by its Id. Every getter takes the first element, or the whole
 * list, of a StructuredSelection and casts it to the type that view stores. An empty selection
 * yields null for single values and an unmodifiable empty list for lists.
 */
package com.miberex.daisho.email.util;

import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.core.business.obj.DO_TagNode;
import com.miberex.daisho.core.interfaces.E_PredefinedTag;
import com.miberex.daisho.core.interfaces.I_Tag;
import com.miberex.daisho.core.selection.Id;
import com.miberex.daisho.core.selection.SelectionService;
import com.miberex.daisho.email.views.filterTreeView.FilterViewSelection;
import com.miberex.daisho.email.views.labelView.LabelViewSelection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;

public class SelectionUtil {

	/**
	 * Shared by every caller; adding to a returned empty list throws
	 * UnsupportedOperationException.
	 */
	private static final List EMPTY = Collections.unmodifiableList(new ArrayList());

	private static final SelectionService selectionService = SelectionService.getInstance();

	/**
	 * Null when nothing is selected in the label view or when the first tag is not an
	 * E_PredefinedTag.
	 */
	public static E_PredefinedTag getSelectedPredefinedLabel() {
		I_Tag tag = getSelectedLabel();
		if (tag instanceof E_PredefinedTag) {
			return (E_PredefinedTag) tag;
		} else {
			return null;
		}
	}

	public static I_Tag getSelectedLabel() {
		LabelViewSelection selection = getLabelViewSelection();
		if (selection != null) {
			return selection.getFirstTag();
		} else {
			return null;
		}
	}

	public static List<I_Tag> getSelectedLabels() {
		LabelViewSelection selection = getLabelViewSelection();
		if (selection != null) {
			return selection.getTagList();
		} else {
			return EMPTY;
		}
	}

	public static LabelViewSelection getLabelViewSelection() {
		StructuredSelection selection = getSelection(Id.EMAIL_LABEL);

		if (!selection.isEmpty()) {
			return (LabelViewSelection) selection.getFirstElement();
		} else {
			return null;
		}
	}

	public static DO_TagNode getSelectedFilter() {
		FilterViewSelection selection = getFilterViewSelection();
		if (selection != null) {
			return selection.getFilterSelection();
		} else {
			return null;
		}
	}

	public static FilterViewSelection getFilterViewSelection() {
		StructuredSelection selection = getSelection(Id.EMAIL_FILTER);

		if (!selection.isEmpty()) {
			return (FilterViewSelection) selection.getFirstElement();
		} else {
			return null;
		}
	}

	public static DO_Mail getFirstSelectedEmail() {
		StructuredSelection selection = getSelection(Id.EMAIL_MESSAGE);

		if (!selection.isEmpty()) {
			return (DO_Mail) selection.getFirstElement();
		} else {
			return null;
		}
	}

	public static List<DO_Mail> getSelectedEmails() {
		StructuredSelection selection = getSelection(Id.EMAIL_MESSAGE);

		// The list holds every selected element in selection order and is taken to contain only
		// DO_Mail objects.
		if (!selection.isEmpty()) {
			return selection.toList();
		} else {
			return EMPTY;
		}
	}

	/**
	 * Casts whatever the service holds for the id. The getters call isEmpty on the result
	 * directly, so they rely on the service returning a StructuredSelection.
	 */
	private static StructuredSelection getSelection(Id id) {
		return (StructuredSelection) selectionService.getSelection(id);
	}
}

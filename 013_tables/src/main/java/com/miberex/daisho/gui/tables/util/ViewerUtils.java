package com.miberex.daisho.gui.tables.util;

import com.miberex.daisho.core.business.obj.DO_DaishoObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * Trieda ViewerUtils implementuje pomocne funkcie, ktore vratia po kontrole vybrane hodnoty zo zoznamu.
 */
public class ViewerUtils {
	
	/**
	 * Funkcia vrati prvy vybrany objekt, ak je typu DO_DaishoObject.
	 * 
	 * @param selection - data zo zoznamu
	 * @return null alebo objekt
	 */
	public static DO_DaishoObject getObject(final ISelection selection) {
		// Any selection that is not a StructuredSelection, including null, yields null.
		if (selection instanceof StructuredSelection) {
			StructuredSelection structuredSelection = (StructuredSelection) selection;
			if (!structuredSelection.isEmpty()) {
				Object object = structuredSelection.getFirstElement();
				// Only the first element is checked; a first element of another type gives null
				// even if later ones are DO_DaishoObject.
				if (object instanceof DO_DaishoObject) {
					return (DO_DaishoObject) object; 
				}
			}
		}
		return null;
	}
	
	/**
	 * Funkcia vrati prvy vybrany objekt lubovolneho typu.
	 * 
	 * @param selection - data zo zoznamu
	 * @return null alebo objekt
	 */
	public static Object getNonDaishoObject(final ISelection selection) {
		if (selection instanceof StructuredSelection) {
			StructuredSelection structuredSelection = (StructuredSelection) selection;
			if (!structuredSelection.isEmpty()) {
				return structuredSelection.getFirstElement(); 
			}
		}
		return null;
	}

	/**
	 * Iterator na danu kolekciu objektov.
	 * @param selection - data zo zoznamu, iterator nad kolekciou objektov
	 * @return vratim null ak je selection prazdna alebo objekt nie je typu DO_DaishoObject
	 */
	public static Iterator<?> getObjectIterator(final ISelection selection) {
		// Like getObject, the type test covers only the first element, so the iterator may still
		// return objects of other types.
		if (selection instanceof StructuredSelection) {
			StructuredSelection structuredSelection = (StructuredSelection) selection;
			if (!structuredSelection.isEmpty()) {
				Object object = structuredSelection.getFirstElement();
				if (object instanceof DO_DaishoObject) {
					return structuredSelection.iterator(); 
				}
			}
		}
		return null;
	}

	/**
	 * Kolekcia vybranych objektov.
	 * 
	 * @param sel - data zo zoznamu, kolekcia objektov typu DO_DaishoObject
	 * @return vratim kolekciu vybranych objektov, inak null
	 */
	public static List<DO_DaishoObject> getObjectList(final ISelection sel) {
		if (sel instanceof StructuredSelection) {
			StructuredSelection selection = (StructuredSelection) sel;
			if (!selection.isEmpty()) {
				Object object = selection.getFirstElement();
				if (object instanceof DO_DaishoObject) {
					// Unchecked cast: the list is typed by its first element only, so a mixed
					// selection can fail later with ClassCastException when elements are read.
					return (List<DO_DaishoObject>) selection.toList(); 
				}
			}
		}
		return null;
	}
	
	/**
	 * <p>Metoda vrati kolekciu z pola objektov</p>
	 * @param input - vstupne pole
	 * @return kolekcia
	 */
	public static Collection<?> getCollectionFromArray(final Object input) {
		List<Object> res = new ArrayList<Object>();
		// The input must be an Object array; any other value throws ClassCastException and null
		// throws NullPointerException in the loop. An empty array gives an empty list.
		Object[] array = (Object[])input; 
		for (Object obj : array) {
			res.add(obj);
		}
		return res;
	}
}

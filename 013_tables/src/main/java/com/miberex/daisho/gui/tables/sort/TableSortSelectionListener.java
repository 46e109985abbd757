package com.miberex.daisho.gui.tables.sort;

import com.miberex.daisho.gui.tables.content.ISortableLazyContentProvider;
import com.miberex.daisho.gui.tables.content.ISortableLazyContentProvider.Order;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Trieda TableSortSelectionListener<T> implementuje interface SelectionListener.
 * 	Sluzi ako selection listener pre tabulku, sluzi na zobrazenie aktualneho poradia riadkov
 * 	v tabulke a na poslanie dat o poradi objektu realizujucemu interface ISortableLazyContentProvider<T>.
 * 
 * @param <T> - typ identifikujuci stlpec
 */
public class TableSortSelectionListener<T> implements SelectionListener {
	/** Konstanta reprezentujuca vzostupne poradie podla vybraneho stlpca "ASC" **/
	private final static Order ASC = Order.ASC;
	/** Konstanta reprezentujuca zostupne poradie podla vybraneho stlpca "DESC" **/
	private final static Order DESC = Order.DESC;
	/** Logovaci modul **/
	private static final Logger log = Logger.getLogger(TableSortSelectionListener.class);
	
	/** tabulka, v ktorej sa nastavuje stlpec a smer triedenia **/
	private final TableViewer viewer;
	/** stlpec pre ktory sa nastavuje controller **/
	private final TableColumn column;
	/** ci sa pri prechode z ineho stlpca ponecha aktualny smer (inak sa nastavi ASC) **/
	private boolean keepDirection;
	/** typ stlpca **/
	private final T columnType;
	/**
	 * content provider, ktory vykonava triedenie dat
	 */
	private final ISortableLazyContentProvider<T> listener;
	/**
	 * aktualny smer triedenia
	 */
	private Order direction;

	/**
	 * Konstruktor pre triedu
	 * @param viewer - tabulka
	 * @param column - stlpec
	 * @param listener - content provider
	 * @param columnType - typ stlpca
	 */
	public TableSortSelectionListener(final TableViewer viewer, final TableColumn column, final ISortableLazyContentProvider<T> listener, final T columnType) {
		// Starts ascending and keeps the current direction when the user moves to this column from
		// another one.
		this(viewer, column, listener, columnType, ASC, true);
	}

	/**
	 * Konstruktor pre triedu
	 * @param viewer - tabulka
	 * @param column - stlpec
	 * @param listener - content provider
	 * @param columnType - typ stlpca
	 * @param direction - pociatocny smer
	 * @param keepDirection - ci sa pri prechode z ineho stlpca ponecha aktualny smer;
	 * 						ak false, triedi sa od zaciatku vzdy ASC
	 */
	public TableSortSelectionListener(final TableViewer viewer, final TableColumn column, final ISortableLazyContentProvider<T> listener, final T columnType, final Order direction, final boolean keepDirection) {
		this.viewer = viewer;
		this.column = column;
		this.listener = listener;
		this.columnType = columnType;
		this.direction = direction;
		this.keepDirection = keepDirection;
		// Registers itself on the column, so creating the listener is enough to make the header
		// clickable for sorting.
		column.addSelectionListener(this);
	}

	/**
	 * <p>Funkcia volana po kliknuti na stlpec. Pri opakovanom kliknuti na ten isty stlpec
	 * 	prepne smer triedenia a nastaveny smer posle content providerovi.</p>
	 */
	@Override
	public void widgetSelected(final SelectionEvent e) {
		// Identity check: only a second click on the column that is already the sort column flips
		// the direction; a click on another column leaves it or resets it to ASC.
		if (viewer.getTable().getSortColumn() == column) {
			switch (direction) {
			case ASC:
				direction = DESC;
				break;
			case DESC:
				direction = ASC;
				break;
			}
		} else {
			if (!keepDirection) {
				direction = ASC;
			}
		}

		// The header arrow is updated before the provider sorts, so it shows the new direction
		// even if sortColumn throws below.
		viewer.getTable().setSortColumn(column);
		viewer.getTable().setSortDirection(direction.getSWTCode());
		try {
			// Runtime failures of the provider are logged and swallowed so the click handler does
			// not propagate them; the header then shows a direction the data may not have.
			listener.sortColumn(columnType, direction);
		} catch (RuntimeException e1) {
			log.error(e1.getMessage());
			e1.printStackTrace();
		}
	}

	/**
	 * <p>Funkcia volana pri zvoleni default stlpca, tato implementacia je zhodna s widgetSelected (viz. dokumentacia tejto metody).</p>
	 */
	@Override
	public void widgetDefaultSelected(final SelectionEvent e) {
		// Default selection is treated as a plain click, so it also toggles the direction on the
		// current sort column.
		widgetSelected(e);
	}
}

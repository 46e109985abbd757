/*
 * Supplies rows of attribute objects for a table of Daisho objects, either all at once or page by
 * page. getElements loads every object of the input's type through its handler, using the current
 * filter and order. createPageHandler opens a cursor with the same filter and order, and
 * getSomeElements reads the next page from that cursor. Both methods turn each object into a row
 * of the attributes named by fieldOrder, which must be set first, and both keep the loaded objects
 * in data.
 */
package com.miberex.daisho.gui_core.tables;

import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.attributes.order.IConcreteOrder;
import com.miberex.daisho.core.business.obj.DH_DaishoObjectHandler;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_DaishoObjectType;
import com.miberex.daisho.core.business.obj.IPageHandler;
import com.miberex.daisho.core.utils.Pair;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class DCP_DaishoContentProvider implements IStructuredContentProvider {
	private ArrayList<DO_DaishoObject> data = new ArrayList<DO_DaishoObject>();
	private Integer[] fieldOrder;
	private DH_DaishoObjectHandler objectHandler;
	/**
	 * Filter and order are read when the next query or page handler is opened, so they must be set
	 * before getElements or createPageHandler to take effect.
	 */
	private IConcreteOrder order = null;
	private FilterExpr filter = null;
	private IPageHandler<?> pageHandler = null;
	
	protected void setFilter(FilterExpr filter) {
		this.filter  = filter;
	}
	
	protected void setOrder(IConcreteOrder order) { 
		this.order = order;
	} 

	public DCP_DaishoContentProvider() {
		super();
	}

	@Override
	public Object[][] getElements(Object obj) {
		assert (obj instanceof DO_DaishoObject);

		DO_DaishoObject daishoObj = (DO_DaishoObject) obj;
		objectHandler = daishoObj.getObjectType().getHandler();
		try {
			// If the query throws, the trace is printed and data keeps its earlier list, so the
			// earlier rows are returned again.
			data = (ArrayList<DO_DaishoObject>) objectHandler.getAll(
					daishoObj.getObjectType(), filter, order);
		} catch (DaishoDB_Exception e) {
			e.printStackTrace();
		}

		// Row i, column j holds attribute fieldOrder[j] of the i-th object; for example,
		// fieldOrder {3, 1} gives rows of attribute 3 followed by attribute 1.
		Object[][] ret = new Object[data.size()][fieldOrder.length];
		for (int i = 0; i < data.size(); i++) for (int j = 0; j < fieldOrder.length; j++)
				ret[i][j] = data.get(i).getAttr(fieldOrder[j]);

		return ret;
	}	
	
	public Object[][] getSomeElements() {
		int count = 0;
		Pair<Integer,?> pair = null;
		DO_DaishoObject[] temp = new DO_DaishoObject[pageHandler.getPagingSize()];
		
		// Pairs whose second element is not a DO_DaishoObject are skipped and not counted, so one
		// page can take more than pagingSize reads from the cursor.
		while(count<pageHandler.getPagingSize() && (pair = pageHandler.getNext()) !=null) {
					if (pair.getE2() instanceof DO_DaishoObject) {
					DO_DaishoObject object = (DO_DaishoObject)pair.getE2();
					temp[count] = object;
					// data grows with each page, so it holds all objects fetched since the handler
					// was opened.
					data.add(object);
					count++;
				}
		}

		// The result has only as many rows as were read: 30 objects left with a paging size of 50
		// give 30 rows, and an exhausted cursor gives none.
		Object[][] ret = new Object[count][fieldOrder.length];
		for(int i=0;i<count;i++) {
			for (int j=0; j<fieldOrder.length; j++)
				ret[i][j] = temp[i].getAttr(fieldOrder[j]);
		}
		return ret;
	}
	
	public List<DO_DaishoObject> getObjects() {
		return data;		
	}
	
	/**
	 * If opening fails, the trace is printed and the previous handler, or null, stays in place.
	 */
	public void createPageHandler(DO_DaishoObjectType objType,int pageSize) {
		objectHandler = objType.getHandler();
		try {
			pageHandler = objectHandler.openPageHandler(objType , filter, order,  pageSize, objType.getPagingConnectionType());
		} catch (DaishoDB_Exception e1) {
			e1.printStackTrace();
		}
		
	}
	
	/**
	 * Valid only after createPageHandler has set pageHandler.
	 */
	public int getTotalRows() {
		return pageHandler.getTotalRows();
	}

	@Override
	public void dispose() {
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	public void setFieldOrder(Integer[] fields) {
		fieldOrder = fields;
	}

}

package com.miberex.daisho.core.attributes;

import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_DaishoObjectType;
import com.miberex.daisho.core.business.obj.E_DataVisibility;
import com.miberex.daisho.core.interfaces.Indexable;
import com.miberex.daisho.core.interfaces.Orderable;
import com.miberex.tools.DB.DaishoDataTypes.DT_Int;
import com.swtdesigner.SWTResourceManager;

import org.eclipse.swt.graphics.Color;

/**
 * A color daisho attribute type.
 * 
 * 
 */
public class DA_ColorType extends DA_DaishoAttrType implements Orderable, Indexable {

	/**
	 * Instantiates a new color daisho attribute type.
	 * 
	 * @param objType
	 *            the object type this attribute belongs to
	 * @param attrID
	 *            the id that uniquely identifies this attribute type.
	 * @param name
	 *            the internal name of this attribute type. Used in database.
	 * @param desc
	 *            the human readable name for this attribute type.
	 * @param options
	 *            options to the db.
	 */
	public DA_ColorType(final DO_DaishoObjectType objType,
			final int attrID, final String name,
			final String desc, final String options) {

		super(objType);

		// These fields must be set before initSQLMapping(), which builds the column from
		// internalName and dbOptions.
		attrTypeID = E_DA_AttrType.COLOR;
		this.attrID = attrID;
		internalName = name;
		semanticDesc = desc;
		// With null options, whatever dbOptions already holds is kept.
		if (options != null) {
			dbOptions = options;
		}
		visibility = E_DataVisibility.INHERITED;
		initSQLMapping();
	}

	/**
	 * Checks if is can be compared to the specified type.
	 * 
	 * @param o
	 *            the type to compare to
	 * 
	 * @return true, if is can be compared to the specified type
	 * 
	 */
	@Override
	public boolean canBeComparedTo(final Object o) {
		// Only SWT Color values count as comparable; any other object, including null, does not.
		if (o instanceof Color) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Creates the instance of a color daisho attribute.
	 * 
	 * @param object
	 *            the object that this attribute shall belong to
	 * 
	 * @return the created attribute
	 * 
	 */
	@Override
	public DA_DaishoAttr createInstance(final DO_DaishoObject object) {
		// Every instance is bound to this type, so it reads its column name from here.
		return new DA_Color(object, this);
	}

	/**
	 * Gets the filter expression with the specified operator and compare value.
	 * 
	 * @param opr
	 *            the operator
	 * @param compValue
	 *            the compare value
	 * 
	 * 
	 * @return the filter expression
	 * 
	 */
	@Override
	public String getFilterExpr(final E_FilterOp opr,
			final Object compValue) {
		// Colors have no ordering here, so only equality and inequality against a Color are
		// accepted. Any other operator or value throws.
		if (!canBeComparedTo(compValue)
				|| !(opr == E_FilterOp.EQ || opr == E_FilterOp.NE)) {
			throw new IllegalArgumentException();
		}

		// The result has the form "(column op packed-int)", with the color inlined as its
		// serialized number.
		StringBuilder filterString = new StringBuilder("(");
		filterString
				.append(getSQL_ColumNames().get(0)).append(" ")
				.append(opr.getValue()).append(" ").append(serialize((Color) compValue))
				.append(")");
		return filterString.toString();
	}

	/**
	 * Inits the SQL mapping for this attribute type so that attribute types can
	 * be mapped to SQL table columns.
	 * 
	 * 
	 */
	@Override
	protected void initSQLMapping() {
		// Add value for color (int)
		partTableDesc.add(new DT_Int(objType.getDBPrefix()
				+ internalName, dbOptions));
	}

	/**
	 * Serializes a color type to int.
	 * 
	 * @param color
	 *            the color to serialize
	 * 
	 * @return the int
	 */
	static int serialize(final Color color) {
		// Takes 8 bits per channel. For example, red 18, green 52, blue 86 gives 18*65536 + 52*256
		// + 86 = 1193046.
		return (color.getRed() * 0x10000 + color.getGreen() * 0x100 + color
				.getBlue());
	}

	/**
	 * Unserializes a color type from a int.
	 * 
	 * @param serialized
	 *            the serialized value
	 * 
	 * @return the unserialized color
	 */
	static Color unserialize(final int serialized) {
		// Reverses serialize using only the low 24 bits. For example, 16744448 gives blue 0, green
		// 128, red 255.
		int blue = serialized % 256;
		int green = (serialized >> 8) % 256;
		int red = (serialized >> 16) % 256;

		// The color comes from SWTResourceManager's shared instances rather than a newly created
		// one.
		return SWTResourceManager.getColor(red, green, blue);
	}

	@Override
	public String getPrepStatementFilterExpr(E_FilterOp opr) {
		// The comparison value is left as "?" so the caller binds it. Unlike getFilterExpr, no
		// spaces are placed around the operator.
		StringBuilder filterString = new StringBuilder("(");
		filterString.append(getSQL_ColumNames().get(0)).append(
				opr.getValue()).append("?)");
		return filterString.toString();
	}
}

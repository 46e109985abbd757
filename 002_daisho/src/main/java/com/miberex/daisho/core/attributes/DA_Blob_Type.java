package com.miberex.daisho.core.attributes;

import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_DaishoObjectType;
import com.miberex.daisho.core.business.obj.E_DataVisibility;
import com.miberex.tools.DB.DaishoDataTypes.DT_BLOB;

/**
 * This class defines the attribute type blob and is basically used to create
 * the appropriate attributes. This class implements the type operations to
 * attribute types.
 * 
 */
public class DA_Blob_Type extends DA_DaishoAttrType {
  /**
   * constructor
   * 
   * @param objType
   *          attribute type of that object the attribute is part of
   * @param attrID
   *          unique attribute id (like db-id) for permernent identification of
   *          an attribute
   * @param name
   *          name of the attribute
   * @param desc
   *          semantic description for documentation
   * @param dbOptions
   *          DB-options for persistent storade
   */
  protected DA_Blob_Type(DO_DaishoObjectType objType, int attrID, String name,
      String desc, String dbOptions) {
    super(objType);
    attrTypeID = E_DA_AttrType.BLOB;
    this.attrID = attrID;
    internalName = name;
    semanticDesc = desc;
    // keep the default dbOptions unless some are given
    if (dbOptions != null)
      this.dbOptions = dbOptions;

    visibility = E_DataVisibility.INHERITED;

    // This must follow the assignments of internalName and dbOptions, which give the column name
    // and options.
    initSQLMapping();
  }

  /* (non-Javadoc)
   * @see com.miberex.daisho.core.attributes.DA_DaishoAttrType#canBeComparedTo(java.lang.Object)
   */
  public boolean canBeComparedTo(Object o) {
    // Blobs take part in no comparison; both filter methods return null rather than an empty
    // string, so filter builders must handle null.
    return false;
  }

  /**
   * creates an instance of a DA_Blob.
   * 
   * @return instance of a DA_Blob with the attribute type
   */
  public DA_DaishoAttr createInstance(DO_DaishoObject object) {
    // Each new DA_Blob starts with no bytes and no stream, which is what cloneAttr relies on.
    return new DA_Blob(object, this);
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.miberex.daisho.core.attributes.DA_DaishoAttrType#getFilterExpr
   * (E_FilterOp, java.lang.Object)
   */
  @Override
  public String getFilterExpr(E_FilterOp opr, Object value) {
    return null;
  }

  /**
   * creates the SQL mapping. The blob uses one column and the
   * column name is defined as DO_DaishoObjectType.getDBPrefix() +
   * attribute-name
   * 
   * @see com.miberex.daisho.core.attributes.DA_DaishoAttrType#initSQLMapping()
   */
  @Override
  protected void initSQLMapping() {
    // One column, named by the object type's DB prefix plus the attribute name; retrieveValue
    // reads entry 0 of this list.
    partTableDesc.add(new DT_BLOB(
        objType.getDBPrefix() + internalName, dbOptions));
  }

  /* (non-Javadoc)
   * @see com.miberex.daisho.core.attributes.DA_DaishoAttrType#getPrepStatementFilterExpr(E_FilterOp)
   */
  @Override
  public String getPrepStatementFilterExpr(E_FilterOp opr) {
    return null;
  }
}

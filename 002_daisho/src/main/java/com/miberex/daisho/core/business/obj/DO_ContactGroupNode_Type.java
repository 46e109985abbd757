/*
 * Describes the contact group node object type: its attribute definitions, one orderable, its
 * table and schema, and the handler and object class that serve it. The constructor hands every
 * attribute definition and the orderable definitions to initializeAttributes, and getInstance
 * builds that single type object on first use and then reuses it. The foreign key to the parent
 * node and the list of child nodes share one relationship definition, as do the key to the top
 * node and the list of all descendants.
 */
package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_AttrDef;
import com.miberex.daisho.core.attributes.E_DA_AttrType;
import com.miberex.daisho.core.attributes.order.AttributeOrderableDef;
import com.miberex.daisho.core.attributes.order.IOrderableDef;
import com.miberex.daisho.core.interfaces.E_ContactGroupNode_SetRelation_Type;
import com.miberex.daisho.core.relations.E_DaishoRelationship;
import com.miberex.tools.DB.Schema;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class DO_ContactGroupNode_Type extends DO_DaishoObjectType {
	
	/**
	 * Each constant wraps the definition of one stored or virtual attribute, and getDefs passes
	 * them on in declaration order.
	 */
	public enum E_ContactGroupNodeAttr {
		POSITION(
				new DA_AttrDef(
						E_DA_AttrType.INT,
						101,
						"position",
						"the position of the contactGroupNode",
						""
						)),
	CONTACT_GROUP (
			new DA_AttrDef(
					E_DA_AttrType.FOREIGN_KEY,
					102,
					"contact_group",
					"contactGroup of this contactGroupNode",
					"ON DELETE SET NULL",
					E_DaishoRelationship.CONTACTGROUP_CONTACTGROUPNODE.def
					)),
					
	SUPER_CONTACTGROUPNODE (
			new DA_AttrDef(
					E_DA_AttrType.FOREIGN_KEY,
					103,
					"super_contactgroup_node",
					"the foreign key of the parent of this contactgroup_node",
					"ON DELETE CASCADE",
					E_DaishoRelationship.CONTACTGROUPNODES_SUBCONTACTGROUPNODES.def
					)),
	SUB_CONTACTGROUPNODES(
			new DA_AttrDef(
					E_DA_AttrType.RELATED_LIST,
					104,
					"sub_contactgroup_node",
					"virtual list of all the sub_contactgroups_node associated with this contactgroup_node",
					"",
					E_DaishoRelationship.CONTACTGROUPNODES_SUBCONTACTGROUPNODES.def
					)),
	/**
	 * DO_ContactGroupNode.setSuperContactGroupNode fills this key from the parent's key when the
	 * parent is a top node, copies the parent's own main key otherwise, and uses the node's own
	 * key when the parent is null.
	 */
	MAIN_CONTACTGROUPNODE(
			new DA_AttrDef(
					E_DA_AttrType.FOREIGN_KEY,
					105,
					"main_contactgroup_node",
					"the top contactgroup_node foreign key of this contactgroup_node",
					"ON DELETE CASCADE",
					E_DaishoRelationship.CONTACTGROUPNODE_MAINCONTACTGROUPNODE.def
					)),
	ALL_SUB_CONTACTGROUPNODES(
			new DA_AttrDef(
					E_DA_AttrType.RELATED_LIST,
					106,
					"all_sub_contactgroup_nodes",
					"virtual list of all sub_contactgroup_nodes (even indirect) associated with this contactgroup_node",
					"",
					E_DaishoRelationship.CONTACTGROUPNODE_MAINCONTACTGROUPNODE.def
					)),
	/**
	 * The default clause is built from the UNION code of the set relation type.
	 */
	SET_RELATION(
				new DA_AttrDef(
						E_DA_AttrType.INT,
						107,
						"set_relation",
						"the position of the contactGroupNode",
						"DEFAULT " + E_ContactGroupNode_SetRelation_Type.UNION.code
						))
					;
	
		public DA_AttrDef def;
		
		private E_ContactGroupNodeAttr(DA_AttrDef def) {
			this.def = def;
		}
		
		/**
		 * Returns a List of Attribute Definitions for the Initializer. 
		 */
		public static List<DA_AttrDef> getDefs() {
			List<DA_AttrDef> ret = new LinkedList<DA_AttrDef>();
			
			for (E_ContactGroupNodeAttr a : E_ContactGroupNodeAttr.values()) {
				ret.add(a.def);
			}
			
			return ret;
		}
	
	}
	
	/**
	 * The single orderable sorts on the position attribute;
	 * DO_ContactGroupNode.getSubContactGroupNodes uses it in ascending order to list a node's
	 * children.
	 */
	public static enum E_ContactGroupNodeOrderables{
		POSITION(new AttributeOrderableDef(new DA_AttrDef[]{E_ContactGroupNodeAttr.POSITION.def}));
		
		public final IOrderableDef def;
		
		private E_ContactGroupNodeOrderables(IOrderableDef def) {
			this.def = def;
		}
		/**
		 * Returns an array of IOrderableDefs for the Initializer.
		 */
		public static IOrderableDef[] getOrderableDefs() {
			final E_ContactGroupNodeOrderables[] values = E_ContactGroupNodeOrderables.values();
			IOrderableDef[] ret = new IOrderableDef[values.length];
			for (int i = 0; i < values.length; i++) {
				ret[i] = values[i].def;
			}
			return ret;
		}
	}

	private DO_ContactGroupNode_Type() {
		super(E_DaishoObjType.CONTACT_GROUP_NODE.id);
		initializeAttributes(E_ContactGroupNodeAttr.getDefs(), E_ContactGroupNodeOrderables.getOrderableDefs());
	}
	
	private static DO_ContactGroupNode_Type instance = null;
	public static DO_ContactGroupNode_Type getInstance() {
		if (instance == null) {
			instance = new DO_ContactGroupNode_Type();
		}
		return instance;
	}
	
	@Override
	public DH_DaishoObjectHandler getHandler() {
		return DH_ContactGroupNode_Handler.getInstance();
	}


	@Override
	public String getSQLTableName() {
		// Locale.ENGLISH makes the upper-casing independent of the default locale, so the name is
		// always CONTACTGROUPNODES.
		return "ContactGroupNodes".toUpperCase(Locale.ENGLISH);
	}


	@Override
	public Schema getSQLSchema() {
		return Schema.PERS_SCHEMA;
	}

	@Override
	public DO_ContactGroupNode createNewObj() {
		return new DO_ContactGroupNode(this);
	}
	

}

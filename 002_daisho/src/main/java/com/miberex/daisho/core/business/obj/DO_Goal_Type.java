/*
 * Describes the goal object type. It lists each goal attribute's definition (id 101 to 114, kind,
 * column name, description, delete rule, and a string length or a relationship) and the attributes
 * goals can be ordered by, and the private constructor hands both to initializeAttributes.
 * getInstance builds one shared instance on first use. createNewObj makes DO_Goal objects bound to
 * that instance, while getHandler, getSQLSchema and getSQLTableName give the handler, schema and
 * table for goals.
 */
package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_AttrDef;
import com.miberex.daisho.core.attributes.E_DA_AttrType;
import com.miberex.daisho.core.attributes.order.AttributeOrderableDef;
import com.miberex.daisho.core.attributes.order.IOrderableDef;
import com.miberex.daisho.core.relations.E_DaishoRelationship;
import com.miberex.tools.DB.Schema;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * The Goal object type specification.
 * 
 *      Responds to DO_DaishoObjectType.E_DaishoObjType.GOAL
 *      
 */
public class DO_Goal_Type extends DO_DaishoObjectType {

    /**
     * DO_Goal reads and writes each value by passing def.getAttrID() to its attribute list, so
     * each constant here is the key for one getter and setter pair there.
     */
    public enum E_DaishoGoalAttr {
        /**
         * The delete rules differ: deleting a context sets this link to null, while SUPERGOAL and
         * MAINGOAL cascade, so deleting a parent or main goal deletes the goal too.
         */
        CONTEXT(new DA_AttrDef(E_DA_AttrType.FOREIGN_KEY, 101, "context",
                "the foreign key of a context", "ON DELETE SET NULL", E_DaishoRelationship.CONTEXT_GOALS.def)),
        DESC(new DA_AttrDef(E_DA_AttrType.STRING, 102, "description",
                "description of the goal", "", 80)),// Lenght 80
        POSITION(new DA_AttrDef(E_DA_AttrType.INT, 103, "position",
                "the position of the goal", "")),
        DUE(new DA_AttrDef(E_DA_AttrType.DATETIME, 104, "due",
                "due datetime of the goal", "")),
        WEIGHT(new DA_AttrDef(E_DA_AttrType.INT, 105, "weight",
                "weight of the goal", "")),
        ACTIONS(new DA_AttrDef(E_DA_AttrType.RELATED_LIST, 106, "actions",
                "virtual list of all the actions associated with this goal", "", E_DaishoRelationship.GOAL_ACTIONS.def)),
        /**
         * SUPERGOAL and SUBGOALS share the GOAL_SUBGOALS relationship, and MAINGOAL and
         * ALL_SUBGOALS share GOAL_MAINGOAL.
         */
        SUPERGOAL(new DA_AttrDef(E_DA_AttrType.FOREIGN_KEY, 107, "supergoal",
                "the foreign key of the eventual parent goal","ON DELETE CASCADE", E_DaishoRelationship.GOAL_SUBGOALS.def)),
        DETAILS(new DA_AttrDef(E_DA_AttrType.STRING, 108, "details",
                "details of the goal", "", 2000)),// Lenght 2000
        MEASURE(new DA_AttrDef(E_DA_AttrType.STRING, 109, "measure",
                "details of the goal", "", 80)),// Lenght 80
        FINISHED(new DA_AttrDef(E_DA_AttrType.DATETIME, 110, "finished",
                "datetime when the goal was achieved(null if still open)", "")),
        SUBGOALS(new DA_AttrDef(E_DA_AttrType.RELATED_LIST, 111, "subgoals",
                "virtual list of all the subgaols associated with this goal", "", E_DaishoRelationship.GOAL_SUBGOALS.def)),
        MAINGOAL(new DA_AttrDef(E_DA_AttrType.FOREIGN_KEY, 112, "maingoal",
                "the top goal foreign key of this goal","ON DELETE CASCADE", E_DaishoRelationship.GOAL_MAINGOAL.def)),
        ALL_SUBGOALS(new DA_AttrDef(E_DA_AttrType.RELATED_LIST, 113, "all_subgoals",
                "virtual list of all subgoals (even indirect) associated with this goal", "", E_DaishoRelationship.GOAL_MAINGOAL.def)),
        HISTORY(new DA_AttrDef(E_DA_AttrType.RELATED_LIST, 114, "history",
                "virtual list of all the action history associated with this goal", "", E_DaishoRelationship.GOAL_HISTORY.def));
        public DA_AttrDef def;

        private E_DaishoGoalAttr(DA_AttrDef def) {
            this.def = def;
        }

        /**
         * Builds a new list in enum declaration order on every call.
         */
        public static List<DA_AttrDef> getDefs() {
            List<DA_AttrDef> ret = new LinkedList<DA_AttrDef>();
            for (E_DaishoGoalAttr attr : values()) {
                ret.add(attr.def);
            }
            return ret;
        }
    }

    /**
     * DO_Goal.getSubgoals sorts subgoals ascending by the POSITION orderable.
     */
    public enum E_GoalOrderables {
        CONTEXT(new AttributeOrderableDef(new DA_AttrDef[]{E_DaishoGoalAttr.CONTEXT.def})),
        DESC(new AttributeOrderableDef(new DA_AttrDef[]{E_DaishoGoalAttr.DESC.def})),
        DUE(new AttributeOrderableDef(new DA_AttrDef[]{E_DaishoGoalAttr.DUE.def})),
        FINISHED(new AttributeOrderableDef(new DA_AttrDef[]{E_DaishoGoalAttr.FINISHED.def})),
        WEIGHT(new AttributeOrderableDef(new DA_AttrDef[]{E_DaishoGoalAttr.WEIGHT.def})),
        POSITION(new AttributeOrderableDef(new DA_AttrDef[]{E_DaishoGoalAttr.POSITION.def}));
        
        
        public final IOrderableDef def;

        private E_GoalOrderables(IOrderableDef def) {
            this.def = def;
        }
        
        /**
         * Gives one definition per constant in declaration order, so the array currently has six
         * entries.
         */
        public static IOrderableDef[] getOrderableDefs(){
            E_GoalOrderables[] values = values();
            IOrderableDef[] ret = new IOrderableDef[values.length];
            for(int i = 0; i < values.length; i++){
                ret[i] = values[i].def;
            }
            return ret;
        }
    }
    
    /**
     * Registers under the GOAL type id before the attribute and orderable definitions are set up.
     */
    private DO_Goal_Type() {
        super(E_DaishoObjType.GOAL.id);
        initializeAttributes(E_DaishoGoalAttr.getDefs(), E_GoalOrderables.getOrderableDefs());
    }

    private static DO_Goal_Type instance = null;

    /**
     * The first call builds the instance, and every later call returns that same one.
     */
    public static DO_Goal_Type getInstance() {
        if (instance == null) {
            instance = new DO_Goal_Type();
        }
        return instance;
    }

    @Override
    public DO_DaishoObject createNewObj() {
        // The DO_Goal constructor applies its defaults: FINISHED null and WEIGHT 2, both flagged
        // as default.
        return new DO_Goal(this);
    }

    @Override
    public DH_DaishoObjectHandler getHandler() {
        return DH_Goal_Handler.getInstance();
    }

    @Override
    public Schema getSQLSchema() {
        return Schema.PERS_SCHEMA;
    }

    @Override
    public String getSQLTableName() {    	
        // Locale.ENGLISH keeps the upper-casing the same whatever the default locale is.
        return "CAL_GOALS".toUpperCase(Locale.ENGLISH);
    }

    @Override
    public IOrderableDef getOrderableDef(String id) {
        // Names match ignoring case, so "due" and "DUE" both give DUE. POSITION has no branch
        // here, so "POSITION" goes on to super.getOrderableDef.
        if (id.equalsIgnoreCase("CONTEXT"))
        	return E_GoalOrderables.CONTEXT.def;
        else if (id.equalsIgnoreCase("DESC"))
        	return E_GoalOrderables.DESC.def;
        else if (id.equalsIgnoreCase("DUE"))
        	return E_GoalOrderables.DUE.def;
        else if (id.equalsIgnoreCase("FINISHED"))
        	return E_GoalOrderables.FINISHED.def;
        else if (id.equalsIgnoreCase("WEIGHT"))
        	return E_GoalOrderables.WEIGHT.def;
        else
            return super.getOrderableDef(id);
    }
}

/*
 * Lists every known relationship with a numeric id and a cardinality, and registers each one with
 * the shared relationship registry as the enum constants are built. Code using the registry passes
 * a constant's id to set and look up the object types on each side. This enum must therefore be
 * initialized before any such lookup, or the ids have no entry.
 */
package com.miberex.daisho.core.relations;

public enum E_DaishoRelationship {
	/**
	 * Ids must be unique across all constants: registering an id that is already used throws
	 * IllegalStateException, which makes initialization of this enum fail.
	 */
	CONTEXT_TIMESLOTS(new RelationshipDef(1, E_RelationshipType.ONE_TO_N)),
	CONTACT_DATASETS(new RelationshipDef(101, E_RelationshipType.ONE_TO_N)),
	DAY_PRESENCE(new RelationshipDef(102, E_RelationshipType.ONE_TO_N)),
	DATASET_TELEPHONES(new RelationshipDef(103, E_RelationshipType.ONE_TO_N)),
	DATASET_EMAILS(new RelationshipDef(104, E_RelationshipType.ONE_TO_N)),
	DATASET_WEBSITES(new RelationshipDef(105, E_RelationshipType.ONE_TO_N)),
	/**
	 * One-to-one relationships, here ids 106, 150, 152 and 153, accept only ONE_TO_ONE_LEFT and
	 * ONE_TO_ONE_RIGHT parts in the registry.
	 */
	DBOWNER_CONTACT(new RelationshipDef(106, E_RelationshipType.ONE_TO_ONE)),
	CONTEXT_BUDGETS(new RelationshipDef(107, E_RelationshipType.ONE_TO_N)), 
	REPEAT_SERIES_TO_EXCEPTION(new RelationshipDef(108,	E_RelationshipType.ONE_TO_N)),
	EXTERNALSYSTEM_OBJMAPPINGS(new RelationshipDef(109,	E_RelationshipType.ONE_TO_N)),
	CONTEXT_ACTIONS(new RelationshipDef(110, E_RelationshipType.ONE_TO_N)),
	CONTEXT_GOALS(new RelationshipDef(111, E_RelationshipType.ONE_TO_N)), 
	GOAL_SUBGOALS(new RelationshipDef(112, E_RelationshipType.ONE_TO_N)),
	GOAL_ACTIONS(new RelationshipDef(113,	E_RelationshipType.ONE_TO_N)),
	/**
	 * Many-to-many relationships take LEFT, RIGHT and REL_OBJECT_TYPE parts instead of ONE and N;
	 * the others of this kind are ids 133, 135, 136, 141, 154 and 156.
	 */
	ACTION_CONTACTS_RELATIONSHIP(new RelationshipDef(114,E_RelationshipType.N_TO_M)),
	ALARM_OBJECT(new RelationshipDef(115,	E_RelationshipType.ONE_TO_N)),
	CAREER_CONTACTS_INDUSTRY(new RelationshipDef(116, E_RelationshipType.ONE_TO_N)),
	CAREER_CONTACTS_LEVEL(new RelationshipDef(117,	E_RelationshipType.ONE_TO_N)),
	CAREER_CONTACTS_AREAOFWORK(new RelationshipDef(118,	E_RelationshipType.ONE_TO_N)),
	CONTACT_HISTORY(new RelationshipDef(119, E_RelationshipType.ONE_TO_N)),
	ACTION_HISTORY(new RelationshipDef(120, E_RelationshipType.ONE_TO_N)), 
	CONTACT_ACCESS_RIGHTS(new RelationshipDef(121, E_RelationshipType.ONE_TO_N)),
	CONTEXT_OBJ_ACCESS_RIGHTS(new RelationshipDef(122,	E_RelationshipType.ONE_TO_N)),
	ACTION_OBJ_ACCESS_RIGHTS(new RelationshipDef(123,E_RelationshipType.ONE_TO_N)),
	CONTACT_OBJ_ACCESS_RIGHTS(new RelationshipDef(124,E_RelationshipType.ONE_TO_N)),
	CONTACT_CALACCESS_RIGHTS(new RelationshipDef(125,E_RelationshipType.ONE_TO_N)),
	CONTACT_PEER(new RelationshipDef(126, E_RelationshipType.ONE_TO_N)),
	GOAL_MAINGOAL(new RelationshipDef(127,E_RelationshipType.ONE_TO_N)),
	GOAL_HISTORY(new RelationshipDef(128,E_RelationshipType.ONE_TO_N)),
	CONTEXT_HISTORY(new RelationshipDef(129,E_RelationshipType.ONE_TO_N)),
	CONTEXT_MAIL(new RelationshipDef(130,E_RelationshipType.ONE_TO_N)),
	WORKENV_MAIL(new RelationshipDef(131,E_RelationshipType.ONE_TO_N)),
	ACCOUNT_MAIL(new RelationshipDef(132,E_RelationshipType.ONE_TO_N)),
	TAG_MAIL(new RelationshipDef(133,E_RelationshipType.N_TO_M)),
	MAIL_ATTACHMENT(new RelationshipDef(134,E_RelationshipType.ONE_TO_N)),
	WORKENV_CONTEXT_RELATIONSHIP(new RelationshipDef(135,E_RelationshipType.N_TO_M)),
	WORKENV_MAIL_RELATIONSHIP(new RelationshipDef(136,E_RelationshipType.N_TO_M)),
	CONTEXT_WORKENVS(new RelationshipDef(137,E_RelationshipType.ONE_TO_N)),
	TAGNODE_MAINTAGNODE(new RelationshipDef(138,E_RelationshipType.ONE_TO_N)),
	TAGNODES_SUBTAGNODES(new RelationshipDef(139,E_RelationshipType.ONE_TO_N)),
	TAG_TAGNODES(new RelationshipDef(140,E_RelationshipType.ONE_TO_N)),
	CONTACTGROUP_CONTACT_RELATIONSHIP(new RelationshipDef(141,E_RelationshipType.N_TO_M)),
	DATASET_SKYPE_IDS(new RelationshipDef(142, E_RelationshipType.ONE_TO_N)),
	CONTACTGROUP_CONTACTGROUPNODE(new RelationshipDef(143,E_RelationshipType.ONE_TO_N)),
	CONTACTGROUPNODES_SUBCONTACTGROUPNODES(new RelationshipDef(144,E_RelationshipType.ONE_TO_N)),
	CONTACTGROUPNODE_MAINCONTACTGROUPNODE(new RelationshipDef(145,E_RelationshipType.ONE_TO_N)),
	QUICK_NOTE_TO_CONTEXT(new RelationshipDef(146,E_RelationshipType.ONE_TO_N)),
	CONTACT_GROUP_TO_CONTEXT(new RelationshipDef(147,E_RelationshipType.ONE_TO_N)),
	CONTACTGROUP_FILTER_DEF(new RelationshipDef(148,E_RelationshipType.ONE_TO_N)),
	/**
	 * Ids 149 and 151 are skipped, so the ids are not contiguous; a new constant needs an id not
	 * already listed, such as 158.
	 */
	CONTACT_SYNCMAP_CONTACT(new RelationshipDef(150,E_RelationshipType.ONE_TO_ONE)),
	ACTION_SYNCMAP_ACTION(new RelationshipDef(152,E_RelationshipType.ONE_TO_ONE)),
	NOTE_SYNCMAP_QUICKNOTE(new RelationshipDef(153,E_RelationshipType.ONE_TO_ONE)),
    TAGNODE_MAIL_RELATIONSHIP(new RelationshipDef(154, E_RelationshipType.N_TO_M)),
    ACCOUNT_TAGNODE_RELATIONSHIP(new RelationshipDef(155, E_RelationshipType.ONE_TO_N)),
    TAGNODE_FOLDERATTR_RELATIONSHIP(new RelationshipDef(156, E_RelationshipType.N_TO_M)),
    
    EMAIL_HISTORY(new RelationshipDef(157, E_RelationshipType.ONE_TO_N))
    
	;

	/**
	 * Holds the id and type given to the registry; the registry methods take def.id as their key.
	 */
	public final RelationshipDef def;

	E_DaishoRelationship(RelationshipDef def) {
		this.def = def;
		// Runs once per constant during enum class initialization. Registration only records the
		// type, and the sides stay unset until setPart is called for this id.
		Relationship_Registry.getInstance().registerRelation(def);
	}
	
}

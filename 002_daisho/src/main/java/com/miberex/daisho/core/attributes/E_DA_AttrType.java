package com.miberex.daisho.core.attributes;

/**
 * Column kinds an attribute can have. The ids skip 19, but the constructor discards them, so code
 * relies only on the constant, never on its number.
 */
public enum E_DA_AttrType {

	STRING(0)		,// char column in db
	INT(1)			,// int
	DATE(2)		,// Date column in DB
	DATETIME(3)	,// DateTime
	FLOAT(4)		, // Floating point number
	EMAIL(5)		,
	PHONE(6)		,
	FAX(7)			,
	TIME(8)		,
	CODESTABLEFIX(9), // foreign key customized in tablefile
	LONG(10)		, //long in DB
	TIMESTAMP(11)	, //timestamp in DB
	REPEAT_ENTRY(12), // repeat entry attribute
	BOOLEAN(13)		, // boolean type
	FOREIGN_KEY(14) , // foreign key standard table
	RELATED_LIST(15) ,
	COLOR(16)		,
	KEY(17)			, // the object Id column is explicitly specified
	NM_RELATED_LIST(18), // an n : m cardinality is specified , seems redundant but is a way to show in the front end.
	FOREIGN_KEY_EMPTY(20), // a foreign key that can be empty
	BLOB(21),
	CERTIFICATE(22),
	PERSON_ID(23),
	ACCESS_RIGHTS(24),
	CONTACT_NAME(25),
	CALC(26),
	FILE(27),
	CLOB(28);

	// the numeric id is not stored
	E_DA_AttrType(int id) {
	}
}

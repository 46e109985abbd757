/*
 * Cardinalities a relationship can have; each one decides which parts the registry accepts.
 */
package com.miberex.daisho.core.relations;

public enum E_RelationshipType {
	ONE_TO_N, N_TO_M, ONE_TO_ONE
}

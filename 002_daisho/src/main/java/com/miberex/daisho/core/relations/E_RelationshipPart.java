package com.miberex.daisho.core.relations;

public enum E_RelationshipPart {
	ONE, N, LEFT, RIGHT, REL_OBJECT_TYPE, /**one-to-one relations*/ 
	ONE_TO_ONE_LEFT, ONE_TO_ONE_RIGHT;

	/**
	 * Maps a side to the opposite side of the same relationship type. REL_OBJECT_TYPE has no
	 * opposite and throws IllegalArgumentException, or fails the assertion when assertions are
	 * enabled.
	 */
	public static E_RelationshipPart invert(E_RelationshipPart side) {
		//only sides of ONE_TO_N, ONE_TO_ONE or N_TO_M relationships
		assert side == LEFT || side == RIGHT || side == N || side == ONE
			|| side == ONE_TO_ONE_RIGHT || side == ONE_TO_ONE_LEFT;
		
		switch (side) {
		case ONE:
			return N;
		case N:
			return ONE;
		case RIGHT:
			return LEFT;
		case LEFT:
			return RIGHT;
		/**one-to-one relations*/	
		case ONE_TO_ONE_LEFT:
			return ONE_TO_ONE_RIGHT;
		case ONE_TO_ONE_RIGHT:
			return ONE_TO_ONE_LEFT;
		}
		throw new IllegalArgumentException();//shoudn't happen
	}
}

package com.miberex.daisho.core.business.obj;

import static org.junit.Assert.*;

import com.miberex.daisho.core.TestDB;

import org.junit.Test;

/** Goals: the renumbering that a new thread's goal handler does, as the planning and goal views start it. */
public class GoalHandlerTest {

	@Test
	public void renumberingStoresTheNewPositionOfALeafGoal() throws Exception {
		TestDB.open();
		DH_Goal_Handler goals = DH_Goal_Handler.getInstance();
		DO_Goal main = (DO_Goal) DO_Goal_Type.getInstance().createNewObj();
		main.setDesc("Move to the new office");
		main.setContext(DH_ContextHandler.getInstance().getDefault());
		goals.store(main, null);
		DO_Goal leaf = (DO_Goal) DO_Goal_Type.getInstance().createNewObj();
		leaf.setDesc("Order the boxes");
		leaf.setSuperGoal(main);
		leaf.setPosition(5);
		goals.store(leaf, null);
		main.setPosition(0); // the first main goal, not numbered yet
		try {
			Thread thread = new Thread(DH_Goal_Handler::getInstance);
			thread.start();
			thread.join();
			assertEquals(1, ((DO_Goal) goals.getOne_forced(leaf.getPrimaryKey())).getPosition());
		} finally {
			goals.delete(leaf, null);
			goals.delete(main, null);
		}
	}
}

/*
 * Decides whether a menu item is visible by checking if its sync source config is enabled,
 * ignoring the evaluation context.
 */
package com.miberex.daisho.sync.funambol.menus;

import com.miberex.daisho.sync.funambol.prefs.SyncSourceConfig;

import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.Expression;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.runtime.CoreException;

public class SyncItemExpression extends Expression {

	private final SyncSourceConfig config;
	
	public SyncItemExpression(SyncSourceConfig config) {
		this.config = config;
	}
	
	@Override
	public EvaluationResult evaluate(IEvaluationContext context)
			throws CoreException {
		// Read again on every evaluation, so turning the source on or off changes visibility
		// without rebuilding the item.
		if (config.isEnabled()) {
			return EvaluationResult.TRUE;
		} else {
			return EvaluationResult.FALSE;
		}
	}

	
}

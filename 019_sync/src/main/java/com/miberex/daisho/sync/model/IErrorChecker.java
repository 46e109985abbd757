/*
 * Declares a source of parsing results for a DO_DaishoObject subtype, fetched with or without a
 * progress monitor.
 */
package com.miberex.daisho.sync.model;

import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.sync.util.ParsingResult;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IErrorChecker<T extends DO_DaishoObject> {

	List<ParsingResult<T>> getParsingErrors(IProgressMonitor monitor);
	List<ParsingResult<T>> getParsingErrors();
	
}

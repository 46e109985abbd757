package com.miberex.daisho.email.net.config;

import com.miberex.daisho.core.business.obj.DH_WorkEnvironment_Handler;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_WorkEnvironment;
import com.miberex.daisho.core.business.obj.DO_WorkEnvironment_Type;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * Makes sure a current work environment exists, creating a default one only when the store holds
 * no environments at all.
 */
public class WorkEnvironmentConfigurator {

	/**
	 * DaishoLogger
	 */
	private static final Logger log
        = Logger.getLogger(WorkEnvironmentConfigurator.class);

	private static final DH_WorkEnvironment_Handler envHandler
			= DH_WorkEnvironment_Handler.getInstance();
	private static final DO_WorkEnvironment_Type envType
			= DO_WorkEnvironment_Type.getInstance();

	/**
	 * Returns the current work environment, creating a default one if none
	 * is set.
	 */
	public DO_WorkEnvironment getWorkEnvironment() throws ConfigurationException{
		// A current environment is returned as it is; a new one is created only when none is set.
		DO_WorkEnvironment workEnv = getCurrentWorkEnvironment();
		if(workEnv == null)
			workEnv = createWorkEnvironment();
		return workEnv;
	}

	private DO_WorkEnvironment getCurrentWorkEnvironment() {
		return envHandler.getCurrentWorkEnvironment();
	}

	private DO_WorkEnvironment createWorkEnvironment() throws ConfigurationException {
		try {
			// Throws when environments exist but none is current, so the user picks one instead of
			// a duplicate being created.
			checkExistingWorkEnvironment();
			DO_WorkEnvironment workEnv = envType.createNewObj();
			workEnv.setName(
					Messages.getString("WorkEnvironmentConfigurator.0")); //$NON-NLS-1$
			// The environment is stored before it is made current, so the current one is always a
			// persisted object.
			envHandler.store(workEnv, null);
			envHandler.setAsCurrentWorkEnvironment(workEnv);
			log.info("Created Default Work Environment"); //$NON-NLS-1$
			return workEnv;
		} catch (DaishoDB_Exception e) {
			e.printStackTrace();
			throw new ConfigurationException(
					Messages.getString("WorkEnvironmentConfigurator.1"), e); //$NON-NLS-1$
		} // try/catch
	}

	/**
	 * Verify if we can create a new work environment, or if the user may want
	 * to pick one of the ones already created.
	 */
	private void checkExistingWorkEnvironment() throws ConfigurationException, DaishoDB_Exception {
		List<DO_DaishoObject> objects = envHandler.getAll();
		if(!objects.isEmpty())
			throw new ConfigurationException(Messages.getString("WorkEnvironmentConfigurator.2")); //$NON-NLS-1$
	}

}

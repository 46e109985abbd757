package com.miberex.daisho.email.views.emailDetailView.helpers;

import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.core.interfaces.E_HeaderField;
import com.miberex.daisho.core.interfaces.E_Mail_Sensitivity;

import java.util.Properties;

/**
 * Adds a notice when the Sensitivity header maps to any value other than NONE.
 */
public class SensitivityHandler extends EmailActionHandler {
    private static final String MSG_BODY = Messages.getString("SensitivityHandler.0"); //$NON-NLS-1$
    private static final String KEY = E_HeaderField.SENSITIVITY.toString();

    public SensitivityHandler(final InfoLabel info) {
        super(info);
    }

    @Override
    public void setEmail(final DO_Mail email) {
        if (email != null) {
            final Properties properties = email.getHeaderProperties();
            final String sensitivity = properties.getProperty(KEY);
            // A missing or empty header adds nothing.
            if (sensitivity != null && !sensitivity.isEmpty()) {
                final E_Mail_Sensitivity sensitivityEnum = E_Mail_Sensitivity.getSensitivityByCode(sensitivity);
                if (sensitivityEnum != E_Mail_Sensitivity.NONE) {
                    final String messageType = sensitivityEnum.toString();
                    info.addMessage(MSG_BODY + messageType);
                }
            }
        }
    }
}

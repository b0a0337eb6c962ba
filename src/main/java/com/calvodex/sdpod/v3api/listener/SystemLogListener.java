/*
 * Turns on org-admin mode for the current thread through MDHThreadLocal before the write when the
 * old bean has no "helpdesk" value. It turns that mode off after the write. The same null check
 * runs in both hooks, so each record that enables the mode also disables it.
 */
package com.calvodex.sdpod.v3api.listener;

import com.calvodex.mdh.MDHThreadLocal;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SystemLogListener implements EntityListener{
    private static final Logger LOGGER = Logger.getLogger(SystemLogListener.class.getName());
    @Override
    public void beforeDBEvent(EntityEvent event) {
        LOGGER.log(Level.FINE, "Inside SystemLogListener beforeDBEvent");
        boolean isEsmRecord = event.old_ro_beanobj.isNull("helpdesk");
        if(isEsmRecord){
            MDHThreadLocal.enableOrgAdminOperation();
            LOGGER.log(Level.FINE, "Orgadminoperation Enabled");
        }
    }

    @Override
    public void afterDBEvent(EntityEvent event) {
        LOGGER.log(Level.FINE, "Inside SystemLogListener afterDBEvent");
        boolean isEsmRecord = event.old_ro_beanobj.isNull("helpdesk");
        if(isEsmRecord){
            // The flag is cleared only if it is still set, so a flag already cleared during the
            // write is left alone.
            if(MDHThreadLocal.isOrgAdminOperationEnabled()){
                MDHThreadLocal.disableOrgAdminOperation();
                LOGGER.log(Level.FINE, "Orgadminoperation Disabled");
            }
        }
    }
}

/*
 * Runs a message sync for each selectable subscribed folder of an account, giving each its own
 * SyncMessage and one unit of the monitor. hasNewMessage reports whether any folder's sync stored
 * recent messages.
 */
package com.miberex.daisho.email.imap.functions;

import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_EmailAccount;
import com.miberex.daisho.core.business.obj.DO_TagNode;

import java.util.List;

import javax.mail.Store;

import org.eclipse.core.runtime.SubMonitor;

/**
 * Synchronizes the messages of every selectable subscribed folder of an account.
 */
public class SyncMessageMain {
    private final Store store;
    private final DO_EmailAccount account;
    private boolean hasNewMessage = false;
    
    public SyncMessageMain(Store store, DO_EmailAccount account) {
        this.store = store;
        this.account = account;
    }
    
    public void sync(SubMonitor monitor){
        assert store != null;
        assert account != null;
    
        List<DO_DaishoObject> objList = account.getAllSubscribedTagNodes();
        // One unit is counted per node, noselect nodes included, so skipped folders leave their
        // unit unused.
        monitor.setWorkRemaining(objList.size());
        for(DO_DaishoObject obj: objList){
            // The cast expects every subscribed entry to be a tag node; any other type throws
            // ClassCastException.
            DO_TagNode nodeInProcessing = (DO_TagNode)obj;
            if(nodeInProcessing.isNoSelect())
                continue;
            
            SubMonitor nodeMonitor = monitor.newChild(1);
            
            // A new instance per folder keeps one folder's UID counters and fetch state apart from
            // the next.
            SyncMessage sm = new SyncMessage(store, account, nodeMonitor);
            sm.sync(nodeInProcessing);
            if(sm.hasNewMessage())
                hasNewMessage = true;
        }
    }

    public boolean hasNewMessage(){
        return hasNewMessage;
    }
}

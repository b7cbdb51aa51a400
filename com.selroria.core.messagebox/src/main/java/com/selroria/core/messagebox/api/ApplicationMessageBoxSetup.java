/*
 * Finds the message box labelled "Application messages" in the message box storage and creates it
 * when absent. The method returns the box id. Storage errors are logged rather than thrown, and 0
 * is returned when the box can neither be found nor created.
 */
package com.selroria.core.messagebox.api;

import com.selroria.common.storage.StorageException;
import com.selroria.common.storage.locator.StorageLocator;
import com.selroria.core.messagebox.store.MessageBoxFolder;
import com.selroria.core.messagebox.storage.DefaultMessageBoxStorage;
import com.selroria.core.messagebox.storage.impl.MessageBoxFolderImpl;

import org.apache.log4j.Logger;

/**
 * Check if application messages box is present and add in case if needs to 
 */
public class ApplicationMessageBoxSetup {

    private static final Logger logger = Logger.getLogger( ApplicationMessageBoxSetup.class );
    
    /** Application messages box name (visual) */
    public static final String APPLICATION_MESSAGES_BOX_NAME = "Application messages";
    
    /**
     * Get application message box id
     */
    static int getApplicationBoxId() {
        // 0 is the "no box" value. The code treats a 0 lookup result as "box missing" and returns
        // 0 if the lookup throws.
        int applicationBoxId = 0;
        try {
            // The storage is looked up by name and cast to `DefaultMessageBoxStorage`, whose box
            // lookup and creation methods are used below.
            final DefaultMessageBoxStorage  mbs = (DefaultMessageBoxStorage) StorageLocator.getStorage( 
                    "MessageBoxStorage" );
            applicationBoxId = mbs.getBoxIdByLabel( APPLICATION_MESSAGES_BOX_NAME );
            // create application message box
            if ( applicationBoxId == 0 ) {
                final MessageBoxFolder appMsgBox = new MessageBoxFolderImpl();
                appMsgBox.setLabel( APPLICATION_MESSAGES_BOX_NAME );
                // The box is created as non-permanent.
                appMsgBox.setPermanent( false );
                // Builds the icon name: "Inbox" has no spaces, and lowercasing gives "inbox", so
                // the result is "inbox.png".
                final String iconName = 
                    ( new StringBuilder( "Inbox".replace( " ",
                                                                          "_" ).toLowerCase() ) ).append( 
                        ".png" ).toString();
                appMsgBox.setIconName( iconName );
                mbs.createBox( appMsgBox );
                mbs.flush();
                // The id is read only after `createBox` and `flush` have both run on the new
                // folder.
                applicationBoxId = appMsgBox.getId();
            }
        } catch ( StorageException se ) {
           // The exception is swallowed. A failure during creation returns 0, and a failure during
           // lookup also returns 0.
           logger.error( "Error checking Application Message Box", se );
        }
        return applicationBoxId;
    }
}

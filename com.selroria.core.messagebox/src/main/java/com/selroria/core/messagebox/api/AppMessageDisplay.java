/*
 * Shows an application message. The base `show` reloads the model and flags it. For messages of
 * type "E-mail", the content bytes are then written to a temporary .eml file and opened with the
 * desktop's registered handler. Last, a secure detail view is shown for the model.
 */
package com.selroria.core.messagebox.api;

import com.selroria.common.util.FileUtil;
import com.selroria.core.messagebox.view.AbstractMessageDisplay;
import com.selroria.core.messagebox.view.MessageDetailView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.apache.log4j.Logger;
import org.eclipse.swt.program.Program;

public class AppMessageDisplay extends AbstractMessageDisplay {

    Logger logger = Logger.getLogger( AppMessageDisplay.class );
    
    /**
     * Opens e-mail app messages with the system handler,
     * then shows the message detail view.
     */
    @Override
    public void show() {
        // Runs first. The base `show` replaces `model` with the copy loaded from storage, so the
        // type check below tests the reloaded model.
        super.show();
        FileOutputStream fo = null; 
        File f = null;
        // Models that are not `AppMessageModel` stop here, so they get no detail view.
        if ( !( model instanceof AppMessageModel ) ) {
            return;
        }
        final AppMessage am = ( ( AppMessageModel ) model ).getAppMessage();
        // Only this exact, case-sensitive type string is written out and launched. Other types go
        // straight to the detail view.
        if ( "E-mail".equals( am.getType() ) ) {
            try {
                // The file goes in the application temp directory and is removed when the JVM
                // exits. It stays on disk while the launched handler is running.
                f = File.createTempFile( "mail_", ".eml", FileUtil.getTempDirectory() );
                f.deleteOnExit();
                final ByteArrayInputStream bin = new ByteArrayInputStream( am.getContent() ); 
                int i = 0;
                try {
                fo = new FileOutputStream( f );
                // Copies one byte per call until `read` returns -1 at the end of the array.
                while ( ( i = bin.read() ) != -1 ) {
                    fo.write( i );
                }
                } finally {
                    if ( bin != null ) bin.close();
                    // The file stream is closed before `launch`, so the handler sees the complete
                    // content.
                    if ( fo != null ) fo.close();
                }
                Program.launch( f.getCanonicalPath() );
            } catch ( final Exception e ) {
                // A failed write or launch is only logged. Control still falls through to the
                // detail view.
                logger.error( "Error, unable to launch handler for app message of type '" + 
                        am.getType() + "'.", e );
            }            
        }
        final MessageDetailView view = new SecureMessageDetailView();
        view.setModel( model );
        view.show();
    }
}

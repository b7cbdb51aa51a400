/*
 * Eclipse plug-in activator that publishes itself in a static field while its bundle runs;
 * getInstance returns null before start and after stop.
 */
package com.selroria.core.contact.harvest;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class HarvestPlugin extends Plugin {

	
  public static final String PLUGIN_ID = "com.selroria.core.contact.harvest";

  private static HarvestPlugin instance;


  @Override
  public void start(BundleContext context) throws Exception {
    super.start(context);
    instance = this;
  }// start()

  @Override
  public void stop(BundleContext context) throws Exception {
    // Cleared first, so the instance is no longer handed out while the superclass stops.
    instance = null;
    super.stop(context);
  }// stop()

  public static HarvestPlugin getInstance() {
    return instance;
  }

}

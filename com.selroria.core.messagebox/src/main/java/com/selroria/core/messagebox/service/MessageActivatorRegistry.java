/*
 * Loads message activators and message factories from the Eclipse extension registry and keys each
 * by the schema attribute of its declaring element. The constructor publishes itself as the static
 * instance, creates the classes named in each element and gives each factory its schema and
 * display type. When the scan ends it releases a one-shot latch. getInstance blocks on that latch,
 * so callers wait until a registry has been fully built at least once.
 */
package com.selroria.core.messagebox.service;

import com.selroria.common.MessageActivator;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

/**
 * A registry of all MessageActivator and MessageFactory instances, keyed by schema.
 */
public class MessageActivatorRegistry {
    private static final Logger logger = Logger.getLogger(MessageActivatorRegistry.class);
    /**
     * The count of one means only the first completed constructor releases the latch; once open,
     * it stays open for every later getInstance call.
     */
    private static final CountDownLatch activationLatch = new CountDownLatch(1);
    private HashMap messageFactories;
    private static MessageActivatorRegistry instance;
    private HashMap activators = new HashMap();

    private static final String EXTENSION_POINT_NAME = "activeMessage";

    public static final String NAME_ATTRIBUTE = "name";

    public static final String SCHEMA_ATTRIBUTE = "schema";

    public static final String ACTIVATOR_CLASS_ATTRIBUTE = "activatorClass";
    
    public static final String MESSAGE_FACTORY_CLASS_ATTRIBUTE = "messageFactoryClass";

    public static final String DISPLAY_MESSAGE_TYPE_ATTRIBUTE = "displayMessageType";

    /**
     * Waits until the registry has been loaded and returns it.
     */
    public static synchronized MessageActivatorRegistry getInstance() {
        // An interrupt does not abort the wait. The flag is recorded, await is retried, and the
        // thread's interrupt status is restored once the latch opens. Because this method is
        // synchronized, other callers queue on the monitor while one waits; the constructor is not
        // synchronized, so it can still release the latch.
        boolean interrupted = false;
        while (true) {
            try {
                activationLatch.await();
                break;
            } catch (InterruptedException e) {
                interrupted = true;
                if (logger.isDebugEnabled()) {
                    logger.debug("Error", e);
                }
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }

        return instance;
    }

    /**
     * load the extension points
     */
    public MessageActivatorRegistry(MessageBoxManager messageBoxManager) {
        this.messageFactories = new HashMap();
        // Assigned before loading starts, but getInstance callers only reach it after the
        // countDown at the end of the first construction.
        instance = this;
        if (logger.isDebugEnabled()) {
            logger.debug("Loading message activators");
        }
        // Load all message activators defined in plugins
        IExtensionPoint point = Platform.getExtensionRegistry().getExtensionPoint(
                "com.selroria.core.messagebox", EXTENSION_POINT_NAME);
        // The extension point must be declared, because its extensions are read here without a
        // null check.
        IExtension[] extensions = point.getExtensions();
        // For each extension ...
        for (int i1 = 0; i1 < extensions.length; i1++) {
            // For each of the config elements
            IConfigurationElement[] elements = extensions[i1].getConfigurationElements();
            for (int i2 = 0; i2 < elements.length; i2++) {
                IConfigurationElement element = elements[i2];
                if ("activeMessage".equals(element.getName())) {
                    try {
                        String schema = element.getAttribute(SCHEMA_ATTRIBUTE);
                        String diplayMessageType = element.getAttribute(DISPLAY_MESSAGE_TYPE_ATTRIBUTE);
                        // An element may declare an activator, a factory, or both. A later element
                        // with the same schema overwrites the earlier map entry.
                        if (element.getAttribute(ACTIVATOR_CLASS_ATTRIBUTE) != null) {
                            MessageActivator activator = (MessageActivator) elements[i2]
                                    .createExecutableExtension(ACTIVATOR_CLASS_ATTRIBUTE);
                            activators.put(schema, activator);
                        }
                        if (element.getAttribute(MESSAGE_FACTORY_CLASS_ATTRIBUTE) != null) {
                            MessageFactory msgFactory = (MessageFactory) elements[i2]
                                        .createExecutableExtension(MESSAGE_FACTORY_CLASS_ATTRIBUTE);
                            msgFactory.setDisplayMessageType(diplayMessageType);
                            msgFactory.setSchema(schema);
                            this.messageFactories.put(schema, msgFactory);
                        }
                        if (logger.isDebugEnabled()) {
                            logger.debug("Loaded message activator: " + element.getAttribute("name"));
                        }
                    } catch (Exception e) {
                        logger.error("Error", e);
                    }
                }
            }
        }
        // Reached after the scan even when elements failed, because their exceptions are caught
        // inside the loop.
        activationLatch.countDown();
    }

    /**
     * Returns null when no element registered an activator for this schema; getMessageFactory
     * behaves the same way.
     */
    public MessageActivator getActivator(String schema) {
        return (MessageActivator) this.activators.get(schema);
    }

    public MessageFactory getMessageFactory(String schema) {
       return (MessageFactory) this.messageFactories.get(schema);
    }

}

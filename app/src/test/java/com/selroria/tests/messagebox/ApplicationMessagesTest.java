/*
 * Checks that saving an incoming application message hands it to the handler registered for its
 * type and files it in the "Application messages" box, not the Inbox. Before the save, the test
 * registers three things: a handler for "M5 type", a message box listener and a badge facility.
 * The listener and the badge facility both append to one list, so their relative order can be
 * asserted. They are removed in a finally block, so later tests in the same program run don't
 * write into this test's list.
 */
package com.selroria.tests.messagebox;

import static com.selroria.tests.messagebox.OwnIdentity.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.selroria.common.BadgeFacility;
import com.selroria.common.MessageActivator;
import com.selroria.common.Model;
import com.selroria.common.storage.locator.StorageLocator;
import com.selroria.core.messagebox.IMessageModel.MessageDirection;
import com.selroria.core.messagebox.api.AppMessage;
import com.selroria.core.messagebox.api.AppMessageModel;
import com.selroria.core.messagebox.api.ApplicationMessageDispatcher;
import com.selroria.core.messagebox.service.EventType;
import com.selroria.core.messagebox.service.MessageBoxEventListener;
import com.selroria.core.messagebox.service.impl.MessageBoxManager;
import com.selroria.core.messagebox.storage.DefaultMessageBoxStorage;
import com.selroria.internal.common.ServiceLocator;
import com.selroria.tests.Program;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * An application message that arrives is made by the factory and handed to the activator
 * (ApplicationMessageDispatcher) that the activeMessage extension point names for its schema; the
 * dispatcher files it in the "Application messages" box and hands it to the handler of its type.
 */
public class ApplicationMessagesTest {

    @BeforeClass
    public static void start() throws Exception {
        Program.start();
    }

    @Test
    public void anArrivingApplicationMessageIsFiledInItsBoxAndHandedToTheHandlerOfItsType() throws Exception {
        final List<Model> handled = new ArrayList<Model>();
        // The key "M5 type" must match the type given to the AppMessage below. The assertSame
        // further down holds only if setModel received this message before dispatch ran, because
        // otherwise model would still be null when it is added.
        ApplicationMessageDispatcher.registerHandler("M5 type", new MessageActivator() {
            private Model model;

            public void setModel(Model model) {
                this.model = model;
            }

            public void dispatch() {
                handled.add(model);
            }
        });
        MessageBoxManager manager = MessageBoxManager.getInstance();
        // The cast holds only if the application_message schema yields an AppMessageModel. Sender
        // and destinations are left null for this incoming message.
        AppMessageModel message = (AppMessageModel) manager.createMessageWithContent(
                "selroria-schema://application_message", null, null, MessageDirection.INCOMING);
        message.setSubject("M5 application message");
        // Only the type string is checked later; the UTF-8 content bytes are never read back.
        message.setPayloadObject(new AppMessage("M5 type", "content".getBytes("UTF-8")));
        // the move is told as one from the Inbox, and the user interface's unread badge is refreshed
        final List<String> seen = new ArrayList<String>();
        // Only move events are recorded, as "moved from" plus the event's count. The assertion
        // below expects that count to be the Inbox id.
        MessageBoxEventListener listener = evt -> {
            if (evt.getType() == EventType.MESSAGE_MOVE_EVENT) {
                seen.add("moved from " + evt.getCount());
            }
        };
        manager.addMessageBoxListener(listener);
        ServiceLocator.register(BadgeFacility.class.getName(), new BadgeFacility() {
            public void refreshCount() {
                seen.add("count");
            }

            public void refreshDisplay() {
                seen.add("display");
            }
        });
        // Cleanup runs even if saveMessage throws, so the listener and the facility never leak
        // into other tests.
        try {
            manager.saveMessage(message);
        } finally {
            manager.removeMessageBoxListener(listener);
            ServiceLocator.unregister(BadgeFacility.class.getName());
        }
        // This one string fixes the order: refreshCount, then refreshDisplay, then exactly one
        // move event. If inboxId were 1, it would read "[count, display, moved from 1]".
        assertEquals("[count, display, moved from " + DefaultMessageBoxStorage.inboxId + "]", seen.toString());

        // Exactly one dispatch, so saving doesn't hand the message to the handler twice.
        assertEquals(1, handled.size());
        assertSame(message, handled.get(0));
        // The box is found by its label, which requires the storage registered as
        // "MessageBoxStorage" to be a DefaultMessageBoxStorage.
        int box = ((DefaultMessageBoxStorage) StorageLocator.getStorage("MessageBoxStorage")).getBoxIdByLabel("Application messages");
        AppMessageModel filed = (AppMessageModel) find(manager.getMessagesOfBox(box), "M5 application message");
        assertNotNull(filed);
        assertEquals("M5 type", filed.getAppMessage().getType());
        assertNull(find(manager.getMessagesOfBox(DefaultMessageBoxStorage.inboxId), "M5 application message"));
    }
}

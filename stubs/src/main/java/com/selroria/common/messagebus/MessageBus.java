// Stand-in for the maker's message bus (com.selroria.common.messagebus): in-process JMS-style
// topics. A MessageBus is one client session: the listeners it subscribes get the messages of
// their topics one after the other on the session's own delivery thread. Messages are ActiveMQ
// object messages; a topic nobody subscribes to drops what is published on it.
package com.selroria.common.messagebus;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

import javax.jms.JMSException;
import javax.jms.MessageListener;

import org.apache.activemq.command.ActiveMQObjectMessage;
import org.apache.activemq.command.ActiveMQTopic;
import org.apache.log4j.Logger;

public class MessageBus {

    private static final Logger logger = Logger.getLogger(MessageBus.class);

    /** topic name => subscriptions, shared by every session of the process */
    private static final Map topics = new ConcurrentHashMap();

    private static final AtomicLong messageIds = new AtomicLong();

    private final ExecutorService delivery;

    public MessageBus() {
        delivery = Executors.newSingleThreadExecutor(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "MessageBus session");
                t.setDaemon(true);
                return t;
            }
        });
    }

    /** From now on, every message published on the topic reaches the listener. */
    public void subscribe(String topic, MessageListener listener) throws JMSException {
        List subscriptions = (List) topics.get(topic);
        if (subscriptions == null) {
            ((ConcurrentHashMap) topics).putIfAbsent(topic, new CopyOnWriteArrayList());
            subscriptions = (List) topics.get(topic);
        }
        subscriptions.add(new Subscription(this, listener));
    }

    /** Publishes the object on the topic, as one object message for each subscriber. */
    public static void publish(String topic, Serializable object) throws JMSException {
        List subscriptions = (List) topics.get(topic);
        if (subscriptions == null || subscriptions.isEmpty()) {
            if (logger.isDebugEnabled()) {
                logger.debug("No subscriber on " + topic + ", message dropped");
            }
            return;
        }
        for (Iterator it = subscriptions.iterator(); it.hasNext();) {
            Subscription subscription = (Subscription) it.next();
            ActiveMQObjectMessage message = new ActiveMQObjectMessage();
            message.setObject(object);
            message.setJMSDestination(new ActiveMQTopic(topic));
            message.setJMSMessageID("ID:selroria-bus-" + messageIds.incrementAndGet());
            message.setJMSTimestamp(System.currentTimeMillis());
            subscription.deliver(message);
        }
    }

    private static final class Subscription {
        private final MessageBus session;
        private final MessageListener listener;

        Subscription(MessageBus session, MessageListener listener) {
            this.session = session;
            this.listener = listener;
        }

        void deliver(final javax.jms.Message message) {
            session.delivery.execute(new Runnable() {
                public void run() {
                    try {
                        listener.onMessage(message);
                    } catch (RuntimeException e) {
                        logger.error("Listener " + listener + " failed on a message", e);
                    }
                }
            });
        }
    }
}

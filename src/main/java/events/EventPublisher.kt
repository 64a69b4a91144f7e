package events

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor

/** An event of [type] carrying [payload]. */
class Event<T>(val type: Class<T>, val payload: T)

fun interface EventHandler {
    fun handle(event: Event<*>)
}

/** Hands each published event to the handlers subscribed to its type, on their executors. */
class EventPublisher {
    private class Subscription(val type: Class<*>, val executor: Executor, val handler: EventHandler)

    private val subscriptions = CopyOnWriteArrayList<Subscription>()

    fun <T> subscribe(type: Class<T>, executor: Executor, handler: EventHandler) {
        subscriptions += Subscription(type, executor, handler)
    }

    fun <T> unsubscribe(type: Class<T>, handler: EventHandler) {
        subscriptions.removeAll { it.type == type && it.handler === handler }
    }

    fun publish(event: Event<*>) {
        for (s in subscriptions) {
            if (s.type == event.type) s.executor.execute { s.handler.handle(event) }
        }
    }
}

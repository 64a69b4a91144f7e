package app.work

import app.work.model.WorkSpecKey

/** A [WorkStore] whose every call holds one lock, so the store beneath may be used from any thread. */
internal class SynchronizedWorkStore(private val delegate: WorkStore) : WorkStore {
    private val lock = Any()

    override fun getOrCreate(id: WorkSpecKey): WorkSpecId = synchronized(lock) { delegate.getOrCreate(id) }

    override fun removeAndGet(id: WorkSpecKey): WorkSpecId? = synchronized(lock) { delegate.removeAndGet(id) }

    override fun contains(id: WorkSpecKey): Boolean = synchronized(lock) { delegate.contains(id) }

    override fun remove(workSpecId: String): List<WorkSpecId> = synchronized(lock) { delegate.remove(workSpecId) }
}

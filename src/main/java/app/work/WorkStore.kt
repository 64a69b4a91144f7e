/*
 * Holds WorkSpecId tokens keyed by WorkSpecKey. create() builds an InMemoryWorkStore and, unless
 * synchronized is false, wraps it in a SynchronizedWorkStore, so the default is the wrapped store.
 */
package app.work

import app.work.model.WorkSpec
import app.work.model.WorkSpecKey
import app.work.model.toWorkSpecKey

interface WorkStore {
    /**
     * Turns the spec into its key, so a spec and its key resolve to the same token.
     */
    fun getOrCreateForSpec(spec: WorkSpec): WorkSpecId = getOrCreate(spec.toWorkSpecKey())

    fun getOrCreate(id: WorkSpecKey): WorkSpecId

    fun removeAndGet(id: WorkSpecKey): WorkSpecId?

    fun contains(id: WorkSpecKey): Boolean

    fun remove(workSpecId: String): List<WorkSpecId>

    companion object {
        @JvmStatic
        fun createDefault(): WorkStore = create()

        @JvmStatic
        fun create(synchronized: Boolean = true): WorkStore {
            val inMemory = InMemoryWorkStore()
            return if (synchronized) SynchronizedWorkStore(inMemory) else inMemory
        }
    }
}

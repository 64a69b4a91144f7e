/*
 * Keeps one WorkSpecId per key in an insertion-ordered map.
 */
package app.work

import app.work.model.WorkSpecKey
import java.util.LinkedHashMap

/** In-memory [WorkStore] backed by a LinkedHashMap. */
internal class InMemoryWorkStore : WorkStore {
    private val workSpecs = LinkedHashMap<WorkSpecKey, WorkSpecId>()
    override fun getOrCreate(id: WorkSpecKey): WorkSpecId {
        // Asking again for the same key returns the same token object.
        return workSpecs.getOrPut(id) { WorkSpecId(id) }
    }

    override fun removeAndGet(id: WorkSpecKey): WorkSpecId? {
        return workSpecs.remove(id)
    }

    override fun contains(id: WorkSpecKey): Boolean {
        return id in workSpecs
    }

    override fun remove(workSpecId: String): List<WorkSpecId> {
        // filterKeys makes a separate map, so removing from workSpecs inside the loop is allowed.
        // The result follows insertion order and is empty when nothing matches.
        val ids = workSpecs.filterKeys { it.workSpecId == workSpecId }
        ids.keys.forEach { workSpecs.remove(it) }
        return ids.values.toList()
    }
}

/* The WorkManager model types the work store is keyed by: a spec and its (id, generation) key. */
package app.work.model

import androidx.work.impl.model.generationalId

typealias WorkSpec = androidx.work.impl.model.WorkSpec
typealias WorkSpecKey = androidx.work.impl.model.WorkGenerationalId

fun WorkSpec.toWorkSpecKey(): WorkSpecKey = generationalId()

package app.work

import app.work.model.WorkSpecKey

/** Token handed out by a [WorkStore] for one [WorkSpecKey]. */
class WorkSpecId(val id: WorkSpecKey)

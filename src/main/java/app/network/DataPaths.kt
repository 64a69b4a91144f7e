/*
 * The engine's home: its controller secret and the records it writes (traffic history,
 * logbook). The directory is created when missing.
 */
package app.network

import android.content.Context
import java.io.File

object DataPaths {
    fun dataDir(context: Context): File = File(context.filesDir, "meow").apply { mkdirs() }
}

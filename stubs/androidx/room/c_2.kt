/*
 * Stands in for androidx.room.InvalidationTracker under its minified name c_2: the same tracker,
 * built from the database, its shadow tables, its views and its table names.
 */
package androidx.room

class c_2(
    database: RoomDatabase,
    shadowTablesMap: Map<String, String>,
    viewTables: Map<String, Set<String>>,
    vararg tableNames: String,
) : InvalidationTracker(database, shadowTablesMap, viewTables, *tableNames)

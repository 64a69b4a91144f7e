/*
 * The usage-event sink the YAML editor reports to: the app's AppDataSource.
 */
package app.analytics

typealias Analytics = app.datasource.AppDataSource

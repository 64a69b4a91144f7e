/*
 * The usage-event sink the subscriptions screen reports to: the app's AppDataSource.
 */
package ae

typealias Analytics = app.datasource.AppDataSource

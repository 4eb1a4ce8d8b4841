/*
 * Stored integer version that holders of this interface can read and overwrite.
 */
package app.documents.dao

interface VersionStore {

    var version: Int
}

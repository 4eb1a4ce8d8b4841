/*
 * AppMode variant holding the URLs and group name for an expired edition.
 */
package app.util

data class LimitedCPOEditionExpiredMode(val externalUrl: String,
                  val internalTrackingUrl : String,
                  val groupName: String,
                  ) : AppMode()

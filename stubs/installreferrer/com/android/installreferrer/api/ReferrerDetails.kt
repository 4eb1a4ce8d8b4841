// Stand-in for the Play Install Referrer library's ReferrerDetails (not served here): only the
// member the app reads.
package com.android.installreferrer.api

class ReferrerDetails(val installReferrer: String)

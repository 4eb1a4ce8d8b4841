/*
 * Holds one user's details as non-null strings, for display and change checks.
 */
package app.personaldetails

data class PersonalDetailsViewData(
    val id: Long,
    val email: String,
    val firstName: String,
    val lastName: String,
    val address: String,
    val zip: String,
    val city: String,
    val countryCode: String
)

/*
 * Gson-mapped user account with contact and postal address, profiles, subscription, limited
 * editions, deletion jobs, roles and payment process, all mutable and nullable. Equality and
 * hashing walk all fourteen properties in declaration order, delegating to each nested result
 * class and to List equality for the collections. toString prints every one of them.
 */
package app.dto

import com.google.gson.annotations.SerializedName

class UserResult {
    /**
     * Long? is compared by value through equals, so two separately boxed ids holding the same
     * number are equal.
     */
    @SerializedName("id")
    var id: Long? = null
    @SerializedName("email")
    var email: String? = null
    @SerializedName("firstname")
    var firstName: String? = null
    @SerializedName("lastname")
    var lastName: String? = null
    @SerializedName("address")
    var address: String? = null
    @SerializedName("zip")
    var zip: String? = null
    @SerializedName("city")
    var city: String? = null
    @SerializedName("country")
    var country: String? = null
    /**
     * A null list and an empty list are not equal and hash to 0 versus 1, so JSON with [] and JSON
     * without the key give different users.
     */
    @SerializedName("profiles")
    var profiles: List<ProfileResult>? = null
    @SerializedName("subscription")
    var subscription: SubscriptionResult? = null
    @SerializedName("limited_editions")
    var limitedEditions: List<UserLimitedEditionResult>? = null
    @SerializedName("user_deletion_jobs")
    var deletionJobs: List<UserDeletionJobResult>? = null
    @SerializedName("roles")
    var roles: List<RoleResult>? = null
    @SerializedName("payment_process")
    var paymentProcess: PaymentProcessResult? = null

    /**
     * Returns false at the first differing property; no superclass state takes part.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is UserResult) {
            return false
        }
        if (this.id != other.id) {
            return false
        }
        if (this.email != other.email) {
            return false
        }
        if (this.firstName != other.firstName) {
            return false
        }
        if (this.lastName != other.lastName) {
            return false
        }
        if (this.address != other.address) {
            return false
        }
        if (this.zip != other.zip) {
            return false
        }
        if (this.city != other.city) {
            return false
        }
        if (this.country != other.country) {
            return false
        }
        if (this.profiles != other.profiles) {
            return false
        }
        if (this.subscription != other.subscription) {
            return false
        }
        if (this.limitedEditions != other.limitedEditions) {
            return false
        }
        if (this.deletionJobs != other.deletionJobs) {
            return false
        }
        if (this.roles != other.roles) {
            return false
        }
        if (this.paymentProcess != other.paymentProcess) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        // Each hash, or 0 for null, is added and the sum is multiplied by 31, except after the
        // last field; with only roles set and hashing to 2, the steps end at 2 times 31, which is
        // 62.
        var result = 0
        result = (result + (id?.hashCode() ?: 0)) * 31
        result = (result + (email?.hashCode() ?: 0)) * 31
        result = (result + (firstName?.hashCode() ?: 0)) * 31
        result = (result + (lastName?.hashCode() ?: 0)) * 31
        result = (result + (address?.hashCode() ?: 0)) * 31
        result = (result + (zip?.hashCode() ?: 0)) * 31
        result = (result + (city?.hashCode() ?: 0)) * 31
        result = (result + (country?.hashCode() ?: 0)) * 31
        result = (result + (profiles?.hashCode() ?: 0)) * 31
        result = (result + (subscription?.hashCode() ?: 0)) * 31
        result = (result + (limitedEditions?.hashCode() ?: 0)) * 31
        result = (result + (deletionJobs?.hashCode() ?: 0)) * 31
        result = (result + (roles?.hashCode() ?: 0)) * 31
        result = result + (paymentProcess?.hashCode() ?: 0)
        return result
    }

    /**
     * The output includes email, names and the full address verbatim.
     */
    override fun toString(): String {
        return "UserResult(id=" +
                "$id, email=" +
                "$email, firstName=" +
                "$firstName, lastName=" +
                "$lastName, address=" +
                "$address, zip=" +
                "$zip, city=" +
                "$city, country=" +
                "$country, profiles=" +
                "$profiles, subscription=" +
                "$subscription, limitedEditions=" +
                "$limitedEditions, deletionJobs=" +
                "$deletionJobs, roles=" +
                "$roles, paymentProcess=" +
                "$paymentProcess)"
    }
}

/*
 * Holds one country with Gson keys for its three fields, compares by value over all of them, and
 * is Serializable.
 */
package app.countries

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class CountryItem(

    @SerializedName("iso")
    private val iso: String,

    @SerializedName("name")
    val name: String,

    @SerializedName("default")
    private val isDefault: Boolean
) : Serializable {

    /**
     * Two items match only when iso, name and the default flag all agree, so two entries sharing a
     * name but differing in iso stay distinct.
     */
    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other !is CountryItem -> false
            iso != other.iso -> false
            name != other.name -> false
            isDefault != other.isDefault -> false
            else -> true
        }
    }

    override fun hashCode(): Int {
        var result = iso.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + isDefault.hashCode()
        return result
    }

    /**
     * Returns just the name, so anything rendering the item as text shows the country name.
     */
    override fun toString(): String {
        return name
    }
}

/*
 * Holds one search hit, made of an index, a page and highlighted text, which can be written to a
 * Parcel and rebuilt from it. writeToParcel writes index, page and then text, and the Parcel
 * constructor reads them back in that same order, so the two must always change together. The
 * CREATOR companion is what the platform uses to rebuild single instances and arrays.
 */
package pdf.search

import android.os.Parcel
import android.os.Parcelable
import android.text.Spannable
import android.text.TextUtils

class SearchResultItem(
    val index: Int,
    val page: Int,
    val text: Spannable
) :
    SearchListItem(), Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SearchResultItem) return false
        if (index != other.index) return false
        if (page != other.page) return false
        if (text != other.text) return false

        return true
    }

    override fun hashCode(): Int {
        var result = index
        result = 31 * result + page
        // Uses a multiplier of 31. For example, index 2 and page 5 give 31*2+5 = 67 before the
        // text's hash is mixed in.
        result = 31 * result + text.hashCode()
        return result
    }

    override fun toString(): String {
        return "PdfSearchDataItem(index=$index, page=$page, text=$text)"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(index)
        parcel.writeInt(page)
        // TextUtils writes the characters together with any spans it can parcel, and
        // CHAR_SEQUENCE_CREATOR reads that format back.
        TextUtils.writeToParcel(text, parcel, flags)
    }

    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel) as Spannable
    )

    companion object CREATOR : Parcelable.Creator<SearchResultItem> {
        override fun createFromParcel(parcel: Parcel): SearchResultItem {
            return SearchResultItem(parcel)
        }

        override fun newArray(size: Int): Array<SearchResultItem?> {
            // Fills the new array with nulls, as Parcelable.Creator requires before the elements
            // are read.
            return arrayOfNulls(size)
        }
    }
}

package app.navigation

import androidx.lifecycle.ViewModelStore

/**
 * Stores are looked up by the entry's string id, not by the entry object.
 */
public interface ViewModelStoreProvider {
    /**
     * Returns the [f0_2] for the back stack entry with the given [backStackEntryId].
     *
     * @param backStackEntryId The id of the back stack entry.
     */
    public fun getViewModelStore(backStackEntryId: String): ViewModelStore
}

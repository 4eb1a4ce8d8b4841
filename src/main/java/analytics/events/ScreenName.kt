/*
 * Defines the closed set of screen identifiers used by screen-view events, each exposing through
 * screenName the string it is reported with. Fixed screens are singleton objects that pass their
 * string to the base constructor. PdfViewScreen instead holds a value given at runtime and
 * overrides screenName to return it. Because the objects are singletons, identity comparison is
 * enough for them, while PdfViewScreen defines value-based equality so that ScreenViewEvent
 * equality and hashing also work for it.
 */
package analytics.events

/**
 * screenName is open so that a subclass can take it from its own state instead of the constructor
 * argument.
 */
sealed class ScreenName(open val screenName: String) {

    class PdfViewScreen(private val value: String) : ScreenName(value) {
        override val screenName: String
            get() = value

        override fun toString(): String = "PDF_VIEW(value=$value)"
        /**
         * Two instances with the same value are equal and hash alike, so screen views built from
         * equal values also compare equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is PdfViewScreen) return false

            if (value != other.value) return false

            return true
        }

        override fun hashCode(): Int {
            return value.hashCode()
        }
    }

    /**
     * Each object passes its fixed display string, which screenName returns unchanged.
     */
    object SubscriptionAndPaymentScreen : ScreenName("Subscription And Payment Screen")
    object LimitedEditionTrialExpiredScreen : ScreenName("Limited Edition Trial Expired Screen")
    object AccountScreen : ScreenName("Account Screen")
    object ReactivateSubscriptionScreen : ScreenName("Reactivate Subscription Screen")
    object EditProfileScreen : ScreenName("Edit Profile Screen")
    object SettingsScreen : ScreenName("Settings Screen")
    object RegistrationScreen : ScreenName("Registration Screen")
    object LoginScreen : ScreenName("Login Screen")
    object SplashScreen : ScreenName("Splash Screen")
    object OnBoardingScreen : ScreenName("On Boarding Screen")
    object WelcomeScreen : ScreenName("Welcome Screen")
    object SelectAvatarScreen : ScreenName("Select Avatar Screen")
    object EmailConfirmationScreen : ScreenName("Email Confirmation Screen")
    object PersonalDetailsScreen : ScreenName("Personal Details Screen")
    object EmailScreen : ScreenName("Email Screen")
    object PasswordScreen : ScreenName("Password Screen")
    object LocationScreen : ScreenName("Location Screen")
    object ManageProfilesScreen : ScreenName("Manage Profiles Screen")
    object SelectProfileScreen : ScreenName("Select Profile Screen")
    object NewProfileScreen : ScreenName("New Profile Screen")
    object MyKioskDetailsScreen : ScreenName("MyKiosk Details Screen")
    object MagazineDetailsScreen : ScreenName("Magazine Details Screen")
    object TrialExpiredScreen : ScreenName("Trial Expired Screen")
    object SelectSubscriptionScreen : ScreenName("Select Subscription Screen")
    object CandylandSelectSubscriptionScreen :
        ScreenName("Candyland Select Subscription Screen")

    object RestorePurchaseScreen : ScreenName("Restore Purchase Screen")
    object UpgradeSubscriptionScreen : ScreenName("Upgrade Subscription Screen")
    object NonRenewingSubscriptionScreen : ScreenName("Non Renewing Subscription Screen")
    object MyAccountScreen : ScreenName("My Account Screen")
    object ExploreScreen : ScreenName("Explore Screen")
    object NewspapersScreen : ScreenName("Newspapers Screen")
    object RubricsScreen : ScreenName("Rubrics Screen")
    object SearchResultScreen : ScreenName("Search Result Screen")
    object SearchScreen : ScreenName("Search Screen")
    object MyKioskScreen : ScreenName("MyKiosk Screen")
    object DownloadsScreen : ScreenName("Downloads Screen")
    object HomeScreen : ScreenName("Home Screen")
    object DocumentListScreen : ScreenName("Document List Screen")
    /**
     * Because the class is sealed, adding an entry makes every exhaustive when expression over
     * ScreenName need a matching branch.
     */
    object DocumentPublicationGroupDownloadScreen :
        ScreenName("Document Publication Group Download Screen")
}

/*
 * Checks form input one field at a time. Each method returns normally when the value passes and
 * throws ValidationException carrying a ValidationError on the first rule that fails. Address,
 * city, first and last names and postcode pass when null or empty and are only length-checked
 * otherwise. Email is optional through a flag, and the other fields must be present. The methods
 * keep no state beyond the compiled email pattern, so callers may run them in any order.
 */
package app.validation

import com.fenrivex.model.common.data.Country
import com.fenrivex.model.common.data.Language
import com.fenrivex.presentation.common.validation.ValidationException

class InputValidator {
    companion object

    private val emailPattern =
        "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+"
            .toRegex()

    fun validateAddress(address: String?) {
        if (address.isNullOrEmpty()) {
            return
        }

        if (address.length < 5 || address.length > 60) {
            throw ValidationException(ValidationError.INVALID_ADDRESS_LENGTH)
        }
    }

    fun validateBirthYear(birthYear: String?, availableYears: IntRange) {
        if (birthYear.isNullOrEmpty()) {
            throw ValidationException(ValidationError.BIRTH_YEAR_NOT_SELECTED)
        }

        // toInt throws NumberFormatException for non-numeric text, so that input escapes as
        // NumberFormatException rather than ValidationException.
        val year = birthYear.toInt()
        // Both ends of the range are inclusive: with 1920..2010, the years 1920 and 2010 pass and
        // 2011 throws.
        if (year > availableYears.last || availableYears.first > year) {
            throw ValidationException(ValidationError.BIRTH_YEAR_IS_OUT_OF_RANGE)
        }
    }

    fun validateCity(city: String?) {
        if (city.isNullOrEmpty()) {
            return
        }

        if (city.length > 60) {
            throw ValidationException(ValidationError.INVALID_CITY_LENGTH)
        }
    }

    fun validateCountry(country: Country?) {
        // A null country fails as well, because both safe calls then yield null.
        if (country?.iso.isNullOrEmpty()
            || country?.name.isNullOrEmpty()
        ) {
            throw ValidationException(ValidationError.EMPTY_COUNTRY)
        }
    }

    fun validateEmail(email: String?, isRequired: Boolean = true) {
        // A null or empty email fails only when it is required; otherwise it is accepted without a
        // format check.
        if (email.isNullOrEmpty()) {
            if (isRequired) {
                throw ValidationException(ValidationError.EMPTY_EMAIL)
            }
            return
        }
        if (!emailPattern.matches(email)) {
            throw ValidationException(ValidationError.INVALID_EMAIL_FORMAT)
        }
    }

    fun validateFirstName(name: String?) {
        if (name.isNullOrEmpty()) {
            return
        }

        if (name.length > 100) {
            throw ValidationException(ValidationError.INVALID_FIRST_NAME_LENGTH)
        }
    }

    fun validateGender(gender: String?, availableGenders: List<String>) {
        if (gender.isNullOrEmpty()) {
            throw ValidationException(ValidationError.GENDER_NOT_SELECTED)
        }

        if (!availableGenders.contains(gender)) {
            throw ValidationException(ValidationError.INVALID_GENDER_VALUE)
        }
    }

    fun validateLanguage(language: Language?) {
        if (language == null) {
            throw ValidationException(ValidationError.LANGUAGE_NOT_SELECTED)
        }
    }

    fun validateLastName(name: String?) {
        if (name.isNullOrEmpty()) {
            return
        }

        if (name.length > 100) {
            throw ValidationException(ValidationError.INVALID_LAST_NAME_LENGTH)
        }
    }

    fun validateNewPassword(newPassword: String?) {
        if (newPassword.isNullOrEmpty()) {
            throw ValidationException(ValidationError.EMPTY_NEW_PASSWORD)
        }

        // Accepted lengths run from 6 to 128 inclusive: 5 characters throws the too-short error
        // and 129 throws the too-long error.
        if (newPassword.length < 6) {
            throw ValidationException(ValidationError.NEW_PASSWORD_LENGTH_TOO_SHORT)
        }

        if (newPassword.length > 128) {
            throw ValidationException(ValidationError.NEW_PASSWORD_LENGTH_TOO_LONG)
        }
    }

    fun validatePassword(password: String?) {
        if (password.isNullOrEmpty()) {
            throw ValidationException(ValidationError.EMPTY_PASSWORD)
        }
    }

    fun validatePasswordConfirmation(password: String?, confirmation: String?) {
        if (confirmation.isNullOrEmpty()) {
            throw ValidationException(ValidationError.EMPTY_PASSWORD_CONFIRMATION)
        }

        // This runs only after the confirmation is known to be non-empty, so an empty confirmation
        // always reports the empty error first.
        if (confirmation != password) {
            throw ValidationException(ValidationError.PASSWORD_CONFIRMATION_NOT_EQUAL)
        }
    }

    fun validatePostcode(postcode: String?) {
        if (postcode.isNullOrEmpty()) {
            return
        }

        // Only a lower bound applies here, so any length of 4 or more passes.
        if (postcode.length < 4) {
            throw ValidationException(ValidationError.INVALID_POSTCODE_LENGTH)
        }
    }

    fun validateProfileName(profileName: String?) {
        if (profileName.isNullOrEmpty()) {
            throw ValidationException(ValidationError.EMPTY_PROFILE_NAME)
        }

        // Names that are too short and too long raise the same error, so the accepted lengths are
        // 3 to 50.
        if (profileName.length < 3) {
            throw ValidationException(ValidationError.INVALID_PROFILE_NAME_LENGTH)
        }

        if (profileName.length > 50) {
            throw ValidationException(ValidationError.INVALID_PROFILE_NAME_LENGTH)
        }
    }

    fun validateTerms(termsIsAccepted: Boolean) {
        if (!termsIsAccepted) {
            throw ValidationException(ValidationError.TERMS_NOT_ACCEPTED)
        }
    }
}

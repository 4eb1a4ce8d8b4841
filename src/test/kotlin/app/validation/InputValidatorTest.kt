/*
 * Checks InputValidator's rules by the ValidationError each call throws, with one input per
 * assertion. error runs a single validator call with the shared validator as receiver. It returns
 * the error from the ValidationException that call throws, or null when the call returns normally,
 * so null means the input passed.
 */
package app.validation

import com.fenrivex.presentation.common.validation.ValidationException
import org.junit.Assert.assertEquals
import org.junit.Test

class InputValidatorTest {

    private val validator = InputValidator()

    /**
     * Only ValidationException is caught, so any other exception escapes and fails the test.
     */
    private fun error(check: InputValidator.() -> Unit): ValidationError? =
        try { validator.check(); null } catch (e: ValidationException) { e.error }

    @Test
    fun emailAndPasswordRulesReportTheFirstFailure() {
        assertEquals(ValidationError.EMPTY_EMAIL, error { validateEmail("") })
        // With isRequired = false an empty address passes instead of reporting EMPTY_EMAIL.
        assertEquals(null, error { validateEmail("", isRequired = false) })
        assertEquals(ValidationError.INVALID_EMAIL_FORMAT, error { validateEmail("reader@example") })
        assertEquals(null, error { validateEmail("a.reader+news@example.co.uk") })
        assertEquals(ValidationError.EMPTY_PASSWORD, error { validatePassword(null) })
        assertEquals(ValidationError.NEW_PASSWORD_LENGTH_TOO_SHORT, error { validateNewPassword("12345") })
        assertEquals(ValidationError.NEW_PASSWORD_LENGTH_TOO_LONG, error { validateNewPassword("x".repeat(129)) })
        // Two equal empty strings report emptiness rather than a match, so the empty check comes
        // before the comparison.
        assertEquals(ValidationError.EMPTY_PASSWORD_CONFIRMATION, error { validatePasswordConfirmation("", "") })
        assertEquals(ValidationError.PASSWORD_CONFIRMATION_NOT_EQUAL, error { validatePasswordConfirmation("secret1", "secret2") })
    }

    @Test
    fun profileAndPersonalDetailsRulesKeepTheirBounds() {
        assertEquals(ValidationError.EMPTY_PROFILE_NAME, error { validateProfileName("") })
        assertEquals(ValidationError.INVALID_PROFILE_NAME_LENGTH, error { validateProfileName("ab") })
        assertEquals(ValidationError.INVALID_PROFILE_NAME_LENGTH, error { validateProfileName("x".repeat(51)) })
        assertEquals(null, error { validateBirthYear("2010", 1900..2010) })
        // The year range is inclusive: 2010 passes at its upper end and 2011 is refused.
        assertEquals(ValidationError.BIRTH_YEAR_IS_OUT_OF_RANGE, error { validateBirthYear("2011", 1900..2010) })
        // Gender values match case-sensitively, so "Female" does not match "female".
        assertEquals(ValidationError.INVALID_GENDER_VALUE, error { validateGender("Female", listOf("female", "male")) })
        assertEquals(ValidationError.INVALID_POSTCODE_LENGTH, error { validatePostcode("123") })
        assertEquals(ValidationError.TERMS_NOT_ACCEPTED, error { validateTerms(false) })
    }
}

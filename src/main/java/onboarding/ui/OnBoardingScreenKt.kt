/*
 * Builds the onboarding screen: a swipeable pager with one item per `OnBoardPage` value, a page
 * indicator and a login button, with a header of two text links laid over the top. Each pager item
 * stacks the page image above its translated title and body, using `PairLayoutPolicy`. The header
 * switches between a phone and a tablet layout according to `isPortraitTablet()`. Optional system
 * insets are converted to dp and used as top and bottom padding. Taps go to the nullable
 * callbacks: the button calls `onNext`, the first header link calls `onSkip` and the second calls
 * `onBack`.
 */
package onboarding.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.core.graphics.Insets

import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.HorizontalPagerIndicator
import com.google.accompanist.pager.rememberPagerState

import app.strings.StringKey
import app.strings.getTranslationName

import app.util.AppResources

import theme.AppTextStyles
import theme.AppTheme

import app.util.isPortraitTablet
import com.fenrivex.R

/**
 * Reads `LocalConfiguration`, so the screen recomposes and may switch header variant when the
 * configuration changes, for example on rotation. Both variants get the same modifier and
 * callbacks.
 */
@Composable
private fun headerView(
    localization: AppResources?,
    modifier: Modifier = Modifier,
    onLoginClick: (() -> Unit)? = null,
    onLaterClick: (() -> Unit)? = null
) {
    if (LocalConfiguration.current.isPortraitTablet()) {
        tabletHeaderView(
            localization = localization,
            modifier = modifier,
            onLoginClick = onLoginClick,
            onLaterClick = onLaterClick
        )
    } else {
        phoneHeaderView(
            localization = localization,
            modifier = modifier,
            onLoginClick = onLoginClick,
            onLaterClick = onLaterClick
        )
    }
}


/**
 * The padding comes before `height(55.dp)` in the modifier chain, so the padding sits outside the
 * button and the button itself stays 55dp tall. Elevation is zero in every state, so there is no
 * shadow. `RoundedCornerShape(50)` is a percentage, which gives a pill shape.
 */
@Composable
private fun loginButton(localization: AppResources?, contentPadding: PaddingValues, onClick: () -> Unit) {

    Button(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .padding(contentPadding).height(55.dp),
        elevation = ButtonDefaults.elevation(
            defaultElevation = 0.dp,
            pressedElevation = 0.dp,
            disabledElevation = 0.dp
        ),
        shape = RoundedCornerShape(50),
        colors = ButtonDefaults.buttonColors(
            backgroundColor = colorResource(R.color.colorPrimary)
        )
    ) {
        // When `localization` is null, the label is an empty string rather than a crash.
        Text(
            localization?.getString(getTranslationName(StringKey.on_boarding_login_button)) ?: "",
            color = colorResource(R.color.white),
            style = AppTextStyles.buttonText()
        )
    }

}

/**
 * The page count is the number of `OnBoardPage` values, in their declared order.
 */
@OptIn(ExperimentalPagerApi::class)
@Composable
private fun onBoardPager(localization: AppResources?) {
    // The pager and the indicator share one pager state, so the indicator follows swipes.
    val pagerState = rememberPagerState()
    Column(
        modifier = Modifier.fillMaxSize()
    ) {
        // `weight(1f)` gives the pager all the height the indicator does not need, so the
        // indicator always keeps its natural size at the bottom.
        HorizontalPager(
            count = OnBoardPage.values().size,
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            state = pagerState
        ) { page ->
            onBoardPagerItem(
                localization,
                OnBoardPage.values()[page]
            )

        }
        HorizontalPagerIndicator(
            pagerState = pagerState,
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .padding(16.dp),
            activeColor = colorResource(R.color.colorPrimary),
            inactiveColor = colorResource(R.color.on_board_pager_indicator_inactive)
        )
    }

}

@Composable
private fun onBoardPagerItem(localization: AppResources?, page: OnBoardPage) {
    // `PairLayoutPolicy` checks for exactly two children. The order matters: the header image must
    // come first so it is placed at the top, and the body is placed below it.
    Layout(
        content = {
            onBoardPagerItemHeader(
                page,
            )
            onBoardPagerItemBody(
                localization,
                page,
            )
        },
        measurePolicy = PairLayoutPolicy
    )
}

@Composable
private fun onBoardPagerItemBody(localization: AppResources?, page: OnBoardPage) {
    val configuration = LocalConfiguration.current
    // The title and the body use the same background, horizontal padding and 75dp minimum height,
    // so short texts still fill a steady band. Only the title style depends on the portrait-tablet
    // check.
    Column {
        Text(
            localization?.getString(getTranslationName(page.title)) ?: "",
            modifier = Modifier
                .fillMaxWidth()
                .background(colorResource(2131099705))
                .padding(horizontal = dimensionResource(2131166117))
                .defaultMinSize(minHeight = 75.dp),
            color = colorResource(R.color.splash_text_color),
            textAlign = TextAlign.Center,
            style = if (configuration.isPortraitTablet()) AppTextStyles.title() else AppTextStyles.screenTitle()
        )

        Text(
            localization?.getString(getTranslationName(page.body)) ?: "",
            modifier = Modifier
                .fillMaxWidth()
                .background(colorResource(2131099705))
                .padding(horizontal = dimensionResource(2131166117))
                .defaultMinSize(minHeight = 75.dp),
            color = colorResource(R.color.splash_text_color),
            textAlign = TextAlign.Center,
            style = AppTextStyles.mediumMainText()
        )
    }
}

@Composable
private fun onBoardPagerItemHeader(page: OnBoardPage) {
    // `FillWidth` scales the image to the full width and keeps its aspect ratio. The image is
    // decorative, so it has no content description.
    Image(
        painter = painterResource(page.image),
        contentDescription = null,
        modifier = Modifier.fillMaxWidth(),
        contentScale = ContentScale.FillWidth
    )
}

/**
 * This is the public entry point; it applies `AppTheme` around the content. If the callbacks are
 * null, every tap is a no-op.
 */
@Composable
fun OnBoardingScreen(localization: AppResources?, onBoardingScreenCallbacks: OnBoardingScreenCallbacks?, systemInsets: Insets? = null) {
    AppTheme {
        onBoardingScreenContent(localization, onBoardingScreenCallbacks, systemInsets)
    }
}

@Composable
private fun onBoardingScreenContent(
    localization: AppResources?,
    onBoardingScreenCallbacks: OnBoardingScreenCallbacks?,
    systemInsets: Insets? = null
) {
    // Insets are in pixels, and the density converts them to dp. For example, a 72px top inset at
    // density 3.0 gives 24dp. Null insets count as 0.
    val topPaddingDp = with(LocalDensity.current) { (systemInsets?.top ?: 0).toDp() }
    val bottomPaddingDp = with(LocalDensity.current) { (systemInsets?.bottom ?: 0).toDp() }

    // The Box draws its children in order, so the header, added last, overlays the top of the
    // pager instead of taking space from it.
    Box(
        modifier = Modifier.background(colorResource(2131099705))
    ) {
        Column {
            Box(
                modifier = Modifier.weight(1f)
            ) {
                onBoardPager(
                    localization = localization
                )
            }

            // The bottom padding is `spacing_6xl` plus the bottom inset, which keeps the button
            // above the system navigation area.
            loginButton(
                localization = localization,
                onClick = {
                    onBoardingScreenCallbacks?.onNext()
                },
                contentPadding = PaddingValues(
                    start = dimensionResource(R.dimen.spacing_2xl),
                    end = dimensionResource(R.dimen.spacing_2xl),
                    bottom = dimensionResource(R.dimen.spacing_6xl) + bottomPaddingDp
                )
            )
        }

        // The top inset padding goes to the header only, so the pager content can still extend
        // under the status bar.
        headerView(
            localization = localization,
            modifier = Modifier
                .padding(
                    top = topPaddingDp
                ),
            onLoginClick = {
                onBoardingScreenCallbacks?.onSkip()
            },
            onLaterClick = {
                onBoardingScreenCallbacks?.onBack()
            }
        )
    }

}

@Composable
private fun phoneHeaderView(
    localization: AppResources?,
    modifier: Modifier = Modifier,
    onLoginClick: (() -> Unit)? = null,
    onLaterClick: (() -> Unit)? = null
) {

    // The caller's modifier is appended with `then` after the fixed padding, so the two add up.
    // For example, 6dp plus a 24dp inset puts the row 30dp from the top.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = 16.dp,
                top = 6.dp,
                end = 16.dp
            )
            .then(modifier),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painter = painterResource(R.drawable.ic_hmd),
            contentDescription = null
        )
        // The weighted Spacer pushes both links to the end of the row, after the logo.
        Spacer(
            modifier = Modifier.weight(1f)
        )
        Text(
            localization?.getString(getTranslationName(StringKey.on_boarding_help_title)) ?: "",
            modifier = Modifier.clickable {
                // This is a no-op when no handler was passed.
                onLoginClick?.invoke()
            },
            color = colorResource(R.color.navigation_icons),
            style = AppTextStyles.linkText()
        )
        Spacer(modifier = Modifier.width(30.dp))
        Text(
            localization?.getString(getTranslationName(StringKey.on_boarding_data_privacy_title)) ?: "",
            modifier = Modifier.clickable {
                onLaterClick?.invoke()
            },
            color = colorResource(R.color.navigation_icons),
            style = AppTextStyles.linkText()
        )

    }
}

/**
 * Unlike the phone header, the logo is not part of the row.
 */
@Composable
private fun tabletHeaderView(
    localization: AppResources?,
    modifier: Modifier = Modifier,
    onLoginClick: (() -> Unit)? = null,
    onLaterClick: (() -> Unit)? = null
){
    // The Box lets the logo, drawn after the row, sit in the centre of the full width no matter
    // how wide the links are.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = 16.dp,
                top = 6.dp,
                end = 16.dp
            )
            .then(modifier),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.Top
        ) {
            // With no logo in the row, the Spacer alone pushes both links to the end.
            Spacer(
                modifier = Modifier.weight(1f)
            )
            Text(
                localization?.getString(getTranslationName(StringKey.on_boarding_help_title)) ?: "",
                modifier = Modifier.clickable {
                    onLoginClick?.invoke()
                },
                color = colorResource(R.color.navigation_icons),
                style = AppTextStyles.linkText()
            )
            Spacer(modifier = Modifier.width(30.dp))
            Text(
                localization?.getString(getTranslationName(StringKey.on_boarding_data_privacy_title)) ?: "",
                modifier = Modifier.clickable {
                    onLaterClick?.invoke()
                },
                color = colorResource(R.color.navigation_icons),
                style = AppTextStyles.linkText()
            )
        }
        // The logo is centred within the Box, whose height is set by the row of links plus the
        // padding.
        Image(
            painter = painterResource(R.drawable.on_board_logo),
            contentDescription = null,
            modifier = Modifier.align(Alignment.Center)
        )


    }
}

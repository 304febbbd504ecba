/*
 * Sets up the app's entry activity and its Compose navigation graph, built around one shared
 * AppSession. The activity gets the session from its ViewModelProvider and hands it to
 * ValmedexApp, which watches the login state and franchise id. When the user is logged in, it
 * reloads the profile. Whenever the franchise id changes, it fetches a branding logo URL. It
 * creates every screen's view model once, above the NavHost, and passes the session, the logo and
 * the NavController into each route.
 */
package com.valmedex.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.valmedex.app.api.ApiClient
import com.valmedex.app.session.AppSession
import com.valmedex.app.ui.ValmedexTheme
import com.valmedex.app.ui.auth.AuthViewModel
import com.valmedex.app.ui.business.BusinessSetupViewModel
import com.valmedex.app.ui.chat.DianaChatViewModel
import com.valmedex.app.ui.dashboard.DashboardViewModel
import com.valmedex.app.ui.domain.DomainViewModel
import com.valmedex.app.ui.listing.ListingDetailScreen
import com.valmedex.app.ui.listing.ListingDetailViewModel
import com.valmedex.app.ui.listing.ListingsMapScreen
import com.valmedex.app.ui.listing.ListingsScreen
import com.valmedex.app.ui.listing.ListingsViewModel
import com.valmedex.app.ui.listing.SmartListScreen
import com.valmedex.app.ui.listing.SmartListViewModel
import com.valmedex.app.ui.menu.MenuScreen
import com.valmedex.app.ui.misc.AddFranchiseViewModel
import com.valmedex.app.ui.misc.DeleteAccountViewModel
import com.valmedex.app.ui.verification.EmailVerifyViewModel
import com.valmedex.app.ui.verification.FaceVerifyViewModel
import com.valmedex.app.ui.verification.PhoneVerifyViewModel

/** The app's start: the shared AppSession, then the themed NavHost. */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Because it comes from the activity's ViewModelProvider, the same AppSession instance
        // survives configuration changes such as rotation, rather than being rebuilt in each
        // onCreate.
        val session = ViewModelProvider(this, AppSession.Factory(applicationContext))[AppSession::class.java]
        setContent { ValmedexTheme { ValmedexApp(session) } }
    }
}

@Composable
fun ValmedexApp(session: AppSession) {
    val navController = rememberNavController()
    // Reading the StateFlow as Compose state means a login or logout recomposes this function,
    // which restarts the effect below and changes the start destination.
    val isLoggedIn by session.isLoggedIn.collectAsState()

    // Restore the profile from the server when the session is logged in.
    LaunchedEffect(isLoggedIn) {
        // The effect restarts on every change of isLoggedIn, so the profile loads on each
        // transition to logged in, and nothing happens when the session becomes logged out.
        if (isLoggedIn) {
            session.loadAuthenticatedProfile()
        }
    }

    // Fetch the franchise's branding logo URL for the brand slot.
    // Stays null while loading, when no franchise is set, or when the request fails.
    val currentFranchiseId by session.franchiseId.collectAsState()
    // Keyed on currentFranchiseId, so a new id cancels any running fetch and starts a new one.
    val brandingLogoUrl = produceState<String?>(null, currentFranchiseId) {
        // Resetting first stops the previous franchise's logo from showing while the new request
        // is in flight.
        value = null
        // A null or blank id such as "  " becomes "", so no request is sent and the value stays
        // null.
        val fid = currentFranchiseId?.trim().orEmpty()
        if (fid.isNotEmpty()) {
            value = try {
                val res = ApiClient.apiService.getBranding(
                    body = mapOf("franchise_id" to fid),
                )
                // Both the HTTP status and the body's ok flag must pass; a 200 reply with ok false
                // still gives null.
                if (res.isSuccessful && res.body()?.ok == true) {
                    res.body()?.branding?.resolvedLogoUrl
                } else null
            } catch (e: Exception) {
                null
            }
        }
    }

    // Called outside the NavHost, so these view models belong to the activity and outlive
    // individual destinations: listings and listings_map share one ListingsViewModel, and the
    // three domain routes share one DomainViewModel.
    val authViewModel: AuthViewModel = viewModel()
    val dashboardViewModel: DashboardViewModel = viewModel()
    val smartListViewModel: SmartListViewModel = viewModel()
    val listingsViewModel: ListingsViewModel = viewModel()
    val listingDetailViewModel: ListingDetailViewModel = viewModel()
    val dianaChatViewModel: DianaChatViewModel = viewModel()
    val businessSetupViewModel: BusinessSetupViewModel = viewModel()
    val domainViewModel: DomainViewModel = viewModel()
    val addFranchiseViewModel: AddFranchiseViewModel = viewModel()
    val deleteAccountViewModel: DeleteAccountViewModel = viewModel()
    val emailVerifyViewModel: EmailVerifyViewModel = viewModel()
    val phoneVerifyViewModel: PhoneVerifyViewModel = viewModel()
    val faceVerifyViewModel: FaceVerifyViewModel = viewModel()

    // A logged-in session starts at "desktop" and any other at "welcome".
    val startDestination = if (isLoggedIn) "desktop" else "welcome"

    NavHost(navController = navController, startDestination = startDestination) {
        composable("welcome") {
            // Each route helper returns content that is invoked here with the destination's scope
            // (this) and its back stack entry (it).
            WelcomeRoute(navController)(this, it)
        }
        composable("auth") {
            AuthRouteContent(authViewModel, session, navController)(this, it)
        }
        composable("desktop") {
            // Some routes receive the State object itself and read it themselves, while the screen
            // calls below receive brandingLogoUrl.value, read at this point.
            DashboardRouteContent(session, dashboardViewModel, brandingLogoUrl, navController)(this, it)
        }
        composable("menu") {
            MenuScreen(
                session,
                onNavigate = NavigateRoute(navController),
                onRefresh = LoadProfileAction(session),
                onLogout = LogoutAndNavigateToWelcome(session, navController),
                onDismiss = { navController.popBackStack() },
            )
        }
        composable("smart_list") {
            SmartListScreen(session, smartListViewModel, brandingLogoUrl = brandingLogoUrl.value, NavigateMenuFromDashboard(navController), NavigateListings(navController))
        }
        composable("listings") {
            ListingsScreen(session, listingsViewModel, brandingLogoUrl.value, NavigateMenuFromDashboard(navController), OpenListingDetail(navController))
        }
        composable("listings_map") {
            ListingsMapScreen(session, listingsViewModel, brandingLogoUrl.value, NavigateMenuFromDashboard(navController))
        }
        composable(
            "listing_detail/{listingId}",
            arguments = listOf(navArgument("listingId") { type = NavType.StringType })
        ) {
            // The back stack entry is handed to the screen, so the listing id can be read from its
            // arguments.
            ListingDetailScreen(session, listingDetailViewModel, it, brandingLogoUrl.value, NavigateMenuFromDashboard(navController))
        }
        composable("diana_chat") {
            DianaChatRoute(dianaChatViewModel)(this, it)
        }
        composable("account") {
            AccountRoute(session, brandingLogoUrl, navController)(this, it)
        }
        composable("verify_email") {
            EmailVerifyRoute(emailVerifyViewModel, session, brandingLogoUrl, navController)(this, it)
        }
        composable("verify_phone") {
            PhoneVerifyRoute(phoneVerifyViewModel, session, brandingLogoUrl, navController)(this, it)
        }
        composable("verify_face") {
            FaceVerifyContent(faceVerifyViewModel, session, brandingLogoUrl, navController)(this, it)
        }
        composable("business_setup") {
            BusinessSetupContent(session, businessSetupViewModel, brandingLogoUrl, navController)(this, it)
        }
        composable("list_domains") {
            ListDomainsContent(session, domainViewModel, brandingLogoUrl, navController)(this, it)
        }
        composable("view_domains") {
            ViewDomainsContent(session, domainViewModel, brandingLogoUrl, navController)(this, it)
        }
        composable("view_offers") {
            ViewOffersContent(session, domainViewModel, brandingLogoUrl, navController)(this, it)
        }
        composable("add_franchise") {
            AddFranchiseContent(session, addFranchiseViewModel, brandingLogoUrl, navController)(this, it)
        }
        composable("add_device") {
            // The add-device and share-app routes take no view model of their own, only the
            // session, logo and NavController.
            AddDeviceRouteContent(session, brandingLogoUrl, navController)(this, it)
        }
        composable("share_app") {
            ShareAppRouteContent(session, brandingLogoUrl, navController)(this, it)
        }
        composable("delete_account") {
            // The DeleteAccountViewModel is activity-scoped like the others, so its state is still
            // there if the user leaves this route and returns.
            DeleteAccountRouteContent(session, deleteAccountViewModel, brandingLogoUrl, navController)(this, it)
        }
    }
}

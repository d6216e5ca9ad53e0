/*
 * Builds the app's whole navigation graph, mapping each Screen route to the composable that draws
 * it and declaring the typed arguments those routes carry. Control enters at AppNavGraph, which
 * hosts everything on the NavHostController passed in (MainActivity calls it), so navigate calls made by any screen on
 * that same controller land on a destination registered here. Every destination receives the
 * controller and the route arguments its screen asks for, read from the back-stack entry. Routes with arguments declare each one's type, nullability and default here, which
 * decides what a navigate call must supply for the route to resolve.
 */
package com.velvavio.kkp_system_queue.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument

import com.velvavio.kkp_system_queue.userinterface.splash.SplashScreen
import com.velvavio.kkp_system_queue.userinterface.auth.ForgotPasswordScreen
import com.velvavio.kkp_system_queue.userinterface.auth.LoginScreen
import com.velvavio.kkp_system_queue.userinterface.auth.RegisterScreen
import com.velvavio.kkp_system_queue.userinterface.dashboard.DashboardScreen
import com.velvavio.kkp_system_queue.userinterface.dashboard.LabTariffScreen
import com.velvavio.kkp_system_queue.userinterface.draft.DraftScreen
import com.velvavio.kkp_system_queue.userinterface.profile.ProfileScreen
import com.velvavio.kkp_system_queue.userinterface.questions.AllQuestionsScreen
import com.velvavio.kkp_system_queue.userinterface.questions.QuestionsScreen
import com.velvavio.kkp_system_queue.userinterface.queue.CsRegistrationScreen
import com.velvavio.kkp_system_queue.userinterface.queue.LabNppRegistrationScreen
import com.velvavio.kkp_system_queue.userinterface.queue.LabRegistrationOCScreen
import com.velvavio.kkp_system_queue.userinterface.queue.LabUjiSampelConfirmationScreen
import com.velvavio.kkp_system_queue.userinterface.queue.LabUjiSampelProgressScreen
import com.velvavio.kkp_system_queue.userinterface.queue.LabUjiSampelRegistrationScreen
import com.velvavio.kkp_system_queue.userinterface.queue.LhuPreviewScreen
import com.velvavio.kkp_system_queue.userinterface.queue.OnlineCsScreen
import com.velvavio.kkp_system_queue.userinterface.queue.OnlineProcessScreen
import com.velvavio.kkp_system_queue.userinterface.queue.OnlineSmkhpScreen
import com.velvavio.kkp_system_queue.userinterface.queue.PplWaitingScreen
import com.velvavio.kkp_system_queue.userinterface.queue.QueueConfirmation.QueueConfirmationScreen
import com.velvavio.kkp_system_queue.userinterface.queue.QueueScreen
import com.velvavio.kkp_system_queue.userinterface.queue.QueueWaitingScreen
import com.velvavio.kkp_system_queue.userinterface.queue.RatingScreen
import com.velvavio.kkp_system_queue.userinterface.queue.SmkhpRegistrationScreen
import com.velvavio.kkp_system_queue.userinterface.settings.AccountSettingsScreen
import com.velvavio.kkp_system_queue.userinterface.settings.NotificationSettingsScreen
import com.velvavio.kkp_system_queue.userinterface.settings.QueueHistoryDetailScreen
import com.velvavio.kkp_system_queue.userinterface.settings.QueueHistoryScreen
import com.velvavio.kkp_system_queue.userinterface.settings.SettingsScreen

/**
 * Must be composed with a controller created for this host. Any route a screen navigates to that
 * is not registered below has no destination in this graph.
 */
@Composable
fun AppNavGraph(navController: NavHostController) {

    // The splash route is the start destination, so it is the root of the back stack and the first
    // screen shown on launch.
    NavHost(navController = navController, startDestination = Screen.Splash.route) {

        // Destinations without an arguments list take no typed route arguments. Each lambda just
        // hands the shared controller to its screen.
        composable(Screen.Splash.route) { SplashScreen(navController) }
        composable(Screen.Login.route) { LoginScreen(navController) }
        composable(Screen.Register.route) { RegisterScreen(navController) }
        composable(Screen.ForgotPassword.route) { ForgotPasswordScreen(navController) }
        composable(Screen.Dashboard.route) { DashboardScreen(navController) }
        composable(Screen.Queue.route) { QueueScreen(navController) }

        composable(
            route = Screen.SmkhpRegistration.route,
            arguments = listOf(
                navArgument("draftToken") {
                    // The draft token is declared nullable, so this screen can be reached with or
                    // without a saved draft. The same pattern repeats for the other draft-capable
                    // registration routes.
                    type = NavType.StringType
                    nullable = true
                }
            )
        ) { entry -> SmkhpRegistrationScreen(navController, entry.arguments?.getString("draftToken")) }
        composable(Screen.OnlineSmkhp.route) { OnlineSmkhpScreen(navController) }
        composable(Screen.OnlineCs.route) { OnlineCsScreen(navController) }

        composable(
            route = Screen.OnlineProcess.route,
            arguments = listOf(
                navArgument("noAju") {
                    // Unlike draftToken, noAju is not nullable and has no default, so callers must
                    // always supply it.
                    type = NavType.StringType
                }
            )
        ) { entry -> OnlineProcessScreen(navController, entry.arguments?.getString("noAju") ?: "") }

        composable(
            route = Screen.LabRegistrationOC.route,
            arguments = listOf(
                navArgument("draftToken") {
                    type = NavType.StringType
                    nullable = true
                }
            )
        ) { entry -> LabRegistrationOCScreen(navController, entry.arguments?.getString("draftToken")) }
        composable(Screen.LabNppRegistration.route) { LabNppRegistrationScreen(navController) }

        // --- RUTE UJI SAMPEL ---
        composable(Screen.LabUjiSampelRegistration.route) { LabUjiSampelRegistrationScreen(navController) }

        // The first four sample-test arguments are required strings. Quantities and the selected
        // tests travel as text, so any parsing into numbers or lists happens in the screen, not
        // here.
        composable(
            route = Screen.LabUjiSampelConfirmation.route,
            arguments = listOf(
                navArgument("namaSampel") { type = NavType.StringType },
                navArgument("jumlahKg") { type = NavType.StringType },
                navArgument("selectedTests") { type = NavType.StringType },
                navArgument("tanggalPengujian") { type = NavType.StringType },
                navArgument("nip") {
                    // Only nip is optional here. With nullable true and an explicit null default,
                    // it may be omitted from the route.
                    type = NavType.StringType
                    nullable = true
                    defaultValue = null
                }
            )
        ) { entry ->
            val args = entry.arguments
            LabUjiSampelConfirmationScreen(
                navController,
                namaSampel = args?.getString("namaSampel") ?: "",
                jumlahKg = args?.getString("jumlahKg") ?: "",
                selectedTests = args?.getString("selectedTests") ?: "",
                tanggalPengujian = args?.getString("tanggalPengujian") ?: "",
                nip = args?.getString("nip")
            )
        }

        composable(
            route = Screen.LabUjiSampelProgress.route,
            arguments = listOf(
                navArgument("lpp") { type = NavType.StringType },
                navArgument("isOc") {
                    // With a false default, omitting isOc from the route means the screen sees
                    // false. Because it is typed BoolType, a value that is not a boolean will not
                    // match as this argument.
                    type = NavType.BoolType
                    defaultValue = false
                }
            )
        ) { entry -> LabUjiSampelProgressScreen(navController, entry.arguments?.getString("lpp") ?: "", entry.arguments?.getBoolean("isOc") ?: false) }

        composable(
            route = Screen.PplWaiting.route,
            arguments = listOf(
                navArgument("ticketNumber") {
                    type = NavType.StringType
                }
            )
        ) { entry -> PplWaitingScreen(navController, entry.arguments?.getString("ticketNumber") ?: "") }

        composable(
            route = Screen.CsRegistration.route,
            arguments = listOf(
                navArgument("draftToken") {
                    type = NavType.StringType
                    nullable = true
                }
            )
        ) { entry -> CsRegistrationScreen(navController, entry.arguments?.getString("draftToken")) }

        // Both queue arguments are required non-null strings, so confirmation cannot be opened
        // without a category and a token.
        composable(
            route = Screen.QueueConfirmation.route,
            arguments = listOf(
                navArgument("queueCategory") {
                    type = NavType.StringType
                },
                navArgument("queueToken") {
                    type = NavType.StringType
                }
            )
        ) { entry -> QueueConfirmationScreen(navController, entry.arguments?.getString("queueCategory") ?: "", entry.arguments?.getString("queueToken")) }

        // The waiting and rating routes declare the same two argument names, so any navigation
        // between them must supply both again.
        composable(
            route = Screen.QueueWaiting.route,
            arguments = listOf(
                navArgument("category") { type = NavType.StringType },
                navArgument("queueNumber") { type = NavType.StringType }
            )
        ) { entry -> QueueWaitingScreen(navController, entry.arguments?.getString("category") ?: "", entry.arguments?.getString("queueNumber") ?: "") }

        composable(
            route = Screen.Rating.route,
            arguments = listOf(
                navArgument("category") { type = NavType.StringType },
                navArgument("queueNumber") { type = NavType.StringType }
            )
        ) { entry -> RatingScreen(navController, entry.arguments?.getString("category") ?: "", entry.arguments?.getString("queueNumber") ?: "") }

        composable(Screen.Draft.route) { DraftScreen(navController) }

        composable(Screen.Settings.route) { SettingsScreen(navController) }

        composable(Screen.AccountSettings.route) { AccountSettingsScreen(navController) }

        composable(Screen.NotificationSettings.route) { NotificationSettingsScreen(navController) }

        composable(Screen.QueueHistory.route) { QueueHistoryScreen(navController) }

        // The history detail route is keyed by a token plus a category. Both are required.
        composable(
            route = Screen.QueueHistoryDetail.route,
            arguments = listOf(
                navArgument("token") { type = NavType.StringType },
                navArgument("category") { type = NavType.StringType }
            )
        ) { entry -> QueueHistoryDetailScreen(navController, entry.arguments?.getString("token") ?: "", entry.arguments?.getString("category") ?: "") }

        composable(Screen.Questions.route) { QuestionsScreen(navController) }

        composable(Screen.AllQuestions.route) { AllQuestionsScreen(navController) }

        composable(Screen.Profile.route) { ProfileScreen(navController) }

        composable(Screen.LabTariff.route) { LabTariffScreen(navController) }

        composable(
            route = Screen.LhuPreview.route,
            arguments = listOf(
                navArgument("lpp") { type = NavType.StringType },
                navArgument("isOc") {
                    // Declares the same lpp and isOc pair as the sample progress route, so both
                    // are reached with identical arguments, and isOc again falls back to false
                    // when omitted.
                    type = NavType.BoolType
                    defaultValue = false
                }
            )
        ) { entry -> LhuPreviewScreen(navController, entry.arguments?.getString("lpp") ?: "", entry.arguments?.getBoolean("isOc") ?: false) }
    }
}

/*
 * Defines every navigation destination as a sealed set of singletons, each holding the route
 * pattern that the navigation graph registers. Destinations that take arguments also build
 * concrete routes whose values fill the pattern's brace placeholders in the same order. The
 * pattern and the matching createRoute must change together, or the built string will not match
 * the registered destination.
 */
package com.velvavio.kkp_system_queue.navigation

/**
 * route is the pattern string, where a name in braces marks an argument that the destination reads
 * back by that name.
 */
sealed class Screen(val route: String) {
    object Splash : Screen("splash")
    object Login : Screen("login")
    object Register : Screen("register")
    object Onboarding : Screen("onboarding")
    object ForgotPassword : Screen("forgot_password")
    
    object Dashboard : Screen("dashboard")
    object Profile : Screen("profile")
    object Settings : Screen("settings")
    object AccountSettings : Screen("account_settings")
    object NotificationSettings : Screen("notification_settings")
    
    object OnlineProcess : Screen("online_process/{noAju}") {

        /**
         * Form-encodes noAju with URLEncoder so characters such as "/" cannot split the single
         * path segment; for example "A/B 1" becomes "A%2FB+1".
         */
        fun createRoute(noAju: String): String {
            val encodedNoAju = java.net.URLEncoder.encode(noAju, java.nio.charset.StandardCharsets.UTF_8.toString())
            return "online_process/$encodedNoAju"
        }
    }
    
    object CsRegistration : Screen("cs_registration?draftToken={draftToken}") {
        /**
         * A null draftToken drops the query entirely, so the destination opens without a token; a
         * non-null token is inserted as given, without encoding.
         */
        fun createRoute(draftToken: String? = null) = if (draftToken != null) {
            "cs_registration?draftToken=$draftToken"
        } else {
            "cs_registration"
        }
    }
    
    object SmkhpRegistration : Screen("smkhp_registration?draftToken={draftToken}") {
        fun createRoute(draftToken: String? = null) = if (draftToken != null) {
            "smkhp_registration?draftToken=$draftToken"
        } else {
            "smkhp_registration"
        }
    }
    
    object Draft : Screen("draft")
    
    /**
     * Four required path segments followed by an optional nip query argument, all read by name on
     * the destination side.
     */
    object LabUjiSampelConfirmation : Screen("lab_uji_sampel_confirmation/{namaSampel}/{jumlahKg}/{selectedTests}/{tanggalPengujian}?nip={nip}") {
        /**
         * Each path value is encoded separately so that a value containing "/" or spaces stays
         * within its own segment; for example a selectedTests of "a/b" becomes "a%2Fb".
         */
        fun createRoute(namaSampel: String, jumlahKg: String, selectedTests: String, tanggalPengujian: String, nip: String? = null): String {
            val encodedNamaSampel = java.net.URLEncoder.encode(namaSampel, java.nio.charset.StandardCharsets.UTF_8.toString())
            val encodedJumlahKg = java.net.URLEncoder.encode(jumlahKg, java.nio.charset.StandardCharsets.UTF_8.toString())
            val encodedSelectedTests = java.net.URLEncoder.encode(selectedTests, java.nio.charset.StandardCharsets.UTF_8.toString())
            val encodedTanggalPengujian = java.net.URLEncoder.encode(tanggalPengujian, java.nio.charset.StandardCharsets.UTF_8.toString())
            // nip is appended as a query parameter only when non-null, and is inserted without
            // encoding.
            val nipParam = if (nip != null) "&nip=$nip" else ""
            return "lab_uji_sampel_confirmation/$encodedNamaSampel/$encodedJumlahKg/$encodedSelectedTests/$encodedTanggalPengujian?$nipParam"
        }
    }
    
    object Questions : Screen("questions")
    object About : Screen("about")
    object Rating : Screen("rating/{category}/{queueNumber}") {
        /**
         * Arguments follow the pattern's order, category first and queueNumber second, each
         * encoded on its own.
         */
        fun createRoute(category: String, queueNumber: String): String {
            val encodedCategory = java.net.URLEncoder.encode(category, java.nio.charset.StandardCharsets.UTF_8.toString())
            val encodedNumber = java.net.URLEncoder.encode(queueNumber, java.nio.charset.StandardCharsets.UTF_8.toString())
            return "rating/$encodedCategory/$encodedNumber"
        }
    }
    object OnlineCs : Screen("online_cs")
    object OnlineSmkhp : Screen("online_smkhp")
    object Queue : Screen("queue")
    object QueueHistory : Screen("queue_history")
    /**
     * The path order here is token then category, the reverse of QueueConfirmation.
     */
    object QueueHistoryDetail : Screen("queue_history_detail/{token}/{category}") {
        fun createRoute(token: String, category: String): String {
            val encodedToken = java.net.URLEncoder.encode(token, java.nio.charset.StandardCharsets.UTF_8.toString())
            val encodedCategory = java.net.URLEncoder.encode(category, java.nio.charset.StandardCharsets.UTF_8.toString())
            return "queue_history_detail/$encodedToken/$encodedCategory"
        }
    }
    object QueueConfirmation : Screen("queue_confirmation/{queueCategory}/{queueToken}") {
        /**
         * The parameter order (category, token) matches the pattern's {queueCategory}/{queueToken}
         * order, even though the names differ from the placeholders.
         */
        fun createRoute(category: String, token: String): String {
            val encodedCategory = java.net.URLEncoder.encode(category, java.nio.charset.StandardCharsets.UTF_8.toString())
            val encodedToken = java.net.URLEncoder.encode(token, java.nio.charset.StandardCharsets.UTF_8.toString())
            return "queue_confirmation/$encodedCategory/$encodedToken"
        }
    }
    object QueueWaiting : Screen("queue_waiting/{category}/{queueNumber}") {
        fun createRoute(category: String, queueNumber: String): String {
            val encodedCategory = java.net.URLEncoder.encode(category, java.nio.charset.StandardCharsets.UTF_8.toString())
            val encodedNumber = java.net.URLEncoder.encode(queueNumber, java.nio.charset.StandardCharsets.UTF_8.toString())
            return "queue_waiting/$encodedCategory/$encodedNumber"
        }
    }
    
    object LabNppRegistration : Screen("lab_npp_registration")
    object LabUjiSampelRegistration : Screen("lab_uji_sampel_registration")
    object LabTariff : Screen("dashboardtarif")
    
    object LabUjiSampelProgress : Screen("lab_uji_sampel_progress/{lpp}?isOc={isOc}") {
        /**
         * isOc always appears in the query as the literal "true" or "false", defaulting to false,
         * while lpp is encoded into the path; for example ("12/3", true) gives
         * "lab_uji_sampel_progress/12%2F3?isOc=true".
         */
        fun createRoute(lpp: String, isOc: Boolean = false): String {
            val encodedLpp = java.net.URLEncoder.encode(lpp, java.nio.charset.StandardCharsets.UTF_8.toString())
            return "lab_uji_sampel_progress/$encodedLpp?isOc=$isOc"
        }
    }
    
    object LhuPreview : Screen("lhu_preview/{lpp}?isOc={isOc}") {
        /**
         * Same shape as LabUjiSampelProgress.createRoute, producing for example
         * "lhu_preview/X?isOc=false" when isOc is left at its default.
         */
        fun createRoute(lpp: String, isOc: Boolean = false): String {
            val encodedLpp = java.net.URLEncoder.encode(lpp, java.nio.charset.StandardCharsets.UTF_8.toString())
            return "lhu_preview/$encodedLpp?isOc=$isOc"
        }
    }
    
    object AllQuestions : Screen("all_questions")
    object PplWaiting : Screen("ppl_waiting/{ticketNumber}") {
        /**
         * ticketNumber is placed into the path as given, without encoding.
         */
        fun createRoute(ticketNumber: String): String {
            return "ppl_waiting/$ticketNumber"
        }
    }
    
    object LabRegistrationOC : Screen("lab_registration_oc?draftToken={draftToken}") {
        /**
         * Follows the same optional-draftToken rule as CsRegistration, where a null value yields
         * the bare "lab_registration_oc".
         */
        fun createRoute(draftToken: String? = null) = if (draftToken != null) {
            "lab_registration_oc?draftToken=$draftToken"
        } else {
            "lab_registration_oc"
        }
    }
}

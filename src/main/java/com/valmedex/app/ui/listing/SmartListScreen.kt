/*
 * Builds a new listing from a photo, then lets the user adjust the details. When the screen first
 * appears it asks for location permission, and once either permission is granted it fills the
 * location states through the fused location client and the geocoder. A camera capture or gallery
 * pick sends the bitmap and the current location to the view model for analysis. When the analysis
 * result arrives, it fills only the fields the user has left empty. All form values live in
 * remembered states here and are handed as a group to SmartListLazyContent, which builds the
 * column's items; when the view model reports that the listing was created, the screen calls
 * onListingCreated.
 */
package com.valmedex.app.ui.listing

import android.Manifest
import android.content.Context
import android.graphics.Bitmap
import android.location.Geocoder
import android.location.Location
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.google.android.gms.location.LocationServices
import com.valmedex.app.session.AppSession
import com.valmedex.app.ui.IshBrandedScaffold
import com.valmedex.app.ui.decodePickedImage
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asExecutor
import kotlinx.coroutines.launch

/**
 * The screen keeps all form state itself, while the view model supplies the analysis, submission
 * and message flows. Because each collected flow is read in the body, any new emission recomposes
 * the screen and recomputes the derived flags below.
 */
@Composable
fun SmartListScreen(
        session: AppSession,
        viewModel: SmartListViewModel,
        brandingLogoUrl: String?,
        onMenuClick: () -> Unit,
        onListingCreated: () -> Unit
) {
    // context is captured here so that the gallery decode and fetchLocation can use it later,
    // outside composition.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val currentUser = session.currentUser.collectAsState()
    val franchiseId = session.franchiseId.collectAsState()

    val isAnalyzing = viewModel.isAnalyzing.collectAsState()
    val isSubmitting = viewModel.isSubmitting.collectAsState()
    val errorMsg = viewModel.errorMessage.collectAsState()
    val successMsg = viewModel.successMessage.collectAsState()
    val analysisResult = viewModel.analysisResult.collectAsState()
    val uploadedImagePath = viewModel.uploadedImagePath.collectAsState()
    val listingCreated = viewModel.listingCreated.collectAsState()

    // Photo picked from the camera or the gallery
    val capturedBitmap = remember { mutableStateOf<Bitmap?>(null) }

    // Geolocation parameters
    val latitude = remember { mutableStateOf<Double?>(null) }
    val longitude = remember { mutableStateOf<Double?>(null) }
    val address = remember { mutableStateOf("") }
    val city = remember { mutableStateOf("") }
    val region = remember { mutableStateOf("") }
    val country = remember { mutableStateOf("") }

    // Listing parameters (empty ones are filled from the AI analysis)
    val title = remember { mutableStateOf("") }
    val price = remember { mutableStateOf("") }
    val category = remember { mutableStateOf("") }
    val description = remember { mutableStateOf("") }
    val showLocation = remember { mutableStateOf(false) }

    // Owner defaults taken from the current user
    val ownerEmail = remember { mutableStateOf(currentUser.value?.email ?: "") }
    val ownerPhone = remember { mutableStateOf(currentUser.value?.phone ?: "") }
    val contactName = remember { mutableStateOf(currentUser.value?.fullname ?: "") }
    val contactNumber = remember { mutableStateOf(currentUser.value?.phone ?: "") }

    // Aviation specifics
    val aircraftTail = remember { mutableStateOf("") }
    val aircraftMake = remember { mutableStateOf("") }
    val aircraftModel = remember { mutableStateOf("") }
    val aircraftYear = remember { mutableStateOf("") }
    val aircraftEngine = remember { mutableStateOf("") }
    val aircraftHours = remember { mutableStateOf("") }

    // Vessel specifics
    val marineMake = remember { mutableStateOf("") }
    val marineModel = remember { mutableStateOf("") }
    val marineYear = remember { mutableStateOf("") }
    val marineEngine = remember { mutableStateOf("") }
    val marineLength = remember { mutableStateOf("") }
    val marineMmsi = remember { mutableStateOf("") }

    // Auto-populate fields when AI analysis completes
    LaunchedEffect(analysisResult.value) {
        // Only empty fields are filled, so text the user has typed survives a later analysis. For
        // example, if the title is "Cessna 172" and the price is empty, the title stays and the
        // price becomes ai.suggested_price.
        analysisResult.value?.let { ai ->
            if (title.value.isEmpty()) {
                title.value = ai.title
            }
            if (price.value.isEmpty()) {
                price.value = ai.suggested_price
            }
            if (category.value.isEmpty()) {
                category.value = ai.category
            }
            if (description.value.isEmpty()) {
                description.value = ai.description
            }
        }
    }

    // Keyed on the flag itself, so this runs when the flag changes and again whenever the screen
    // re-enters composition while the flag is still true.
    LaunchedEffect(listingCreated.value) {
        if (listingCreated.value) {
            onListingCreated()
        }
    }

    // Camera capture launcher
    val cameraLauncher =
            rememberLauncherForActivityResult(ActivityResultContracts.TakePicturePreview()) { bitmap
                ->
                if (bitmap != null) {
                    // Location is read at capture time, so a capture taken before the location
                    // lookup finishes sends null coordinates. Empty strings become null through
                    // takeIf.
                    capturedBitmap.value = bitmap
                    viewModel.analyzeImage(
                            bitmap,
                            latitude.value,
                            longitude.value,
                            address.value.takeIf { it.isNotEmpty() },
                            city.value.takeIf { it.isNotEmpty() },
                            region.value.takeIf { it.isNotEmpty() },
                            country.value.takeIf { it.isNotEmpty() }
                    )
                }
            }

    // Gallery capture launcher
    val galleryLauncher =
            rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
                if (uri != null) scope.launch {
                    // The picked image is decoded off the main thread, scaled down, before
                    // analysis; one that cannot be read is dropped. The same location arguments
                    // as the camera path follow.
                    val bitmap = decodePickedImage(context, uri) ?: return@launch
                    // This assignment and the analyze call run after the suspend decode returns,
                    // in the same coroutine.
                    capturedBitmap.value = bitmap
                    viewModel.analyzeImage(
                            bitmap,
                            latitude.value,
                            longitude.value,
                            address.value.takeIf { it.isNotEmpty() },
                            city.value.takeIf { it.isNotEmpty() },
                            region.value.takeIf { it.isNotEmpty() },
                            country.value.takeIf { it.isNotEmpty() }
                    )
                }
            }

    // Permission request launcher for GPS Location
    val locationPermissionLauncher =
            rememberLauncherForActivityResult(
                    ActivityResultContracts.RequestMultiplePermissions()
            ) { permissions ->
                val fineLocationGranted = permissions[Manifest.permission.ACCESS_FINE_LOCATION]
                // A permission missing from the result map gives null, and the == true checks
                // below treat null as not granted.
                val coarseLocationGranted = permissions[Manifest.permission.ACCESS_COARSE_LOCATION]

                // Either grant is enough. With only coarse location granted, the fix is
                // approximate but the same path runs.
                if (fineLocationGranted == true || coarseLocationGranted == true) {
                    // The callback gets the six location states; fetchLocation calls it with two
                    // coordinates and four address strings.
                    fetchLocation(
                            context,
                            onResult = SmartListLocationCallback(latitude, longitude, address, city, region, country)
                    )
                }
            }

    // Permission request launcher for camera
    val cameraPermissionLauncher =
            rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {
                    isGranted ->
                if (isGranted) {
                    // TakePicturePreview takes no input, so null is passed, and it returns a small
                    // preview bitmap or null if the user cancels. The camera opens only after this
                    // permission result, never directly.
                    cameraLauncher.launch(null)
                }
            }

    // Ask for location permissions when the screen appears
    LaunchedEffect(Unit) {
        // The Unit key makes this request run once each time the screen enters composition, not on
        // every recomposition.
        locationPermissionLauncher.launch(
                arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                )
        )
    }

    // Validation verification checks
    val emailVerified = currentUser.value?.email_verified == 1
    val phoneVerified = currentUser.value?.phone_verified == 1
    val faceVerified = currentUser.value?.face_verified == 1
    val hasFranchise = !franchiseId.value.isNullOrEmpty()
    // All four conditions must hold. For example, verified email and phone but face_verified 0
    // give false, and so does an empty franchise id.
    val canPost = emailVerified && phoneVerified && faceVerified && hasFranchise

    // The category is matched by substring, ignoring case, whether it came from the AI or from the
    // user. "Boats & Marine" sets isMarine, and a category containing both "aviation" and "boat"
    // sets both flags.
    val cat = category.value.lowercase()
    val isAircraft = cat.contains("aircraft") || cat.contains("aviation")
    val isMarine = cat.contains("marine") || cat.contains("boat")

    // The lambda passes innerPadding to the column, so the list sits below the scaffold's own
    // bars.
    IshBrandedScaffold(
            logoUrl = brandingLogoUrl,
            franchiseId = franchiseId.value,
            onMenuClick = onMenuClick
    ) { innerPadding ->
        LazyColumn(
                modifier =
                        Modifier.fillMaxSize()
                                .background(Color.White)
                                .padding(innerPadding),
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                content = SmartListLazyContent(
                    canPost = canPost,
                    isAircraft = isAircraft,
                    isMarine = isMarine,
                    emailVerified = emailVerified,
                    phoneVerified = phoneVerified,
                    faceVerified = faceVerified,
                    hasFranchise = hasFranchise,
                    capturedBitmap = capturedBitmap,
                    cameraPermissionLauncher = cameraPermissionLauncher,
                    galleryLauncher = galleryLauncher,
                    isAnalyzing = isAnalyzing,
                    analysisResult = analysisResult,
                    title = title,
                    price = price,
                    category = category,
                    description = description,
                    address = address,
                    showLocation = showLocation,
                    ownerEmail = ownerEmail,
                    ownerPhone = ownerPhone,
                    contactName = contactName,
                    contactNumber = contactNumber,
                    aircraftTail = aircraftTail,
                    aircraftMake = aircraftMake,
                    aircraftModel = aircraftModel,
                    aircraftYear = aircraftYear,
                    aircraftEngine = aircraftEngine,
                    aircraftHours = aircraftHours,
                    marineMake = marineMake,
                    marineModel = marineModel,
                    marineYear = marineYear,
                    marineEngine = marineEngine,
                    marineLength = marineLength,
                    marineMmsi = marineMmsi,
                    errorMessage = errorMsg,
                    successMessage = successMsg,
                    isSubmitting = isSubmitting,
                    viewModel = viewModel,
                    uploadedImagePath = uploadedImagePath,
                    franchiseId = franchiseId,
                    latitude = latitude,
                    longitude = longitude
            )
        )
    }
}

/**
 * The suppression covers the lastLocation call. This function is only reached from the permission
 * callback after a grant, and a SecurityException is still caught below.
 */
@Suppress("MissingPermission")
private fun fetchLocation(
        context: Context,
        onResult: (Double, Double, String, String, String, String) -> Unit
) {
    // The try covers only code that runs synchronously. Exceptions thrown later inside the success
    // listener are not caught here.
    try {
        val fusedLocationClient =
                LocationServices.getFusedLocationProviderClient(context)
        // lastLocation is null when the device has no cached fix. In that case onResult is never
        // called and all location fields stay unset. The listener runs off the main thread, as
        // the geocoder below may wait on the network.
        fusedLocationClient.lastLocation.addOnSuccessListener(Dispatchers.IO.asExecutor()) { location: Location? ->
            if (location != null) {
                // The Geocoder uses the device locale, so the returned place names are in the
                // user's language.
                val geocoder = Geocoder(context, Locale.getDefault())
                try {
                    val addresses =
                            geocoder.getFromLocation(location.latitude, location.longitude, 1)
                    // A null or empty result list leaves addr null, and each address field then
                    // falls back to an empty string.
                    val addr = addresses?.firstOrNull()
                    // onResult runs on the IO executor thread that delivered the location, not on
                    // the main thread.
                    onResult(
                            location.latitude,
                            location.longitude,
                            addr?.getAddressLine(0) ?: "",
                            addr?.locality ?: "",
                            addr?.adminArea ?: "",
                            addr?.countryName ?: ""
                    )
                } catch (e: Exception) {
                    // When geocoding throws, for example because the geocoder service is
                    // unavailable, the coordinates are still delivered with all four address
                    // strings empty.
                    onResult(location.latitude, location.longitude, "", "", "", "")
                }
            }
        }
    } catch (e: SecurityException) {
        // No location permission: the location stays unset
    }
}

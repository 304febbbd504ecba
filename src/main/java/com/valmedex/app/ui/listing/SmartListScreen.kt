package com.valmedex.app.ui.listing

import android.Manifest
import android.content.Context
import android.graphics.Bitmap
import android.location.Geocoder
import android.location.Location
import android.provider.MediaStore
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.google.android.gms.location.LocationServices
import com.valmedex.app.session.AppSession
import com.valmedex.app.ui.IshBrandedScaffold
import java.util.Locale

@Composable
fun SmartListScreen(
        session: AppSession,
        viewModel: SmartListViewModel,
        brandingLogoUrl: String?,
        onMenuClick: () -> Unit,
        onListingCreated: () -> Unit
) {
    val context = LocalContext.current
    val currentUser by session.currentUser.collectAsState()
    val franchiseId by session.franchiseId.collectAsState()

    val isAnalyzing by viewModel.isAnalyzing.collectAsState()
    val isSubmitting by viewModel.isSubmitting.collectAsState()
    val errorMsg by viewModel.errorMessage.collectAsState()
    val successMsg by viewModel.successMessage.collectAsState()
    val analysisResult by viewModel.analysisResult.collectAsState()
    val uploadedImagePath by viewModel.uploadedImagePath.collectAsState()
    val listingCreated by viewModel.listingCreated.collectAsState()

    // Photo picked from the camera or the gallery
    var capturedBitmap by remember { mutableStateOf<Bitmap?>(null) }

    // Geolocation parameters
    var latitude by remember { mutableStateOf<Double?>(null) }
    var longitude by remember { mutableStateOf<Double?>(null) }
    var address by remember { mutableStateOf("") }
    var city by remember { mutableStateOf("") }
    var region by remember { mutableStateOf("") }
    var country by remember { mutableStateOf("") }

    // Listing parameters (empty ones are filled from the AI analysis)
    var title by remember { mutableStateOf("") }
    var price by remember { mutableStateOf("") }
    var category by remember { mutableStateOf("") }
    var description by remember { mutableStateOf("") }
    var showLocation by remember { mutableStateOf(false) }

    // Owner defaults taken from the current user
    var ownerEmail by remember { mutableStateOf(currentUser?.email ?: "") }
    var ownerPhone by remember { mutableStateOf(currentUser?.phone ?: "") }
    var contactName by remember { mutableStateOf(currentUser?.fullname ?: "") }
    var contactNumber by remember { mutableStateOf(currentUser?.phone ?: "") }

    // Aviation specifics
    var aircraftTail by remember { mutableStateOf("") }
    var aircraftMake by remember { mutableStateOf("") }
    var aircraftModel by remember { mutableStateOf("") }
    var aircraftYear by remember { mutableStateOf("") }
    var aircraftEngine by remember { mutableStateOf("") }
    var aircraftHours by remember { mutableStateOf("") }

    // Vessel specifics
    var marineMake by remember { mutableStateOf("") }
    var marineModel by remember { mutableStateOf("") }
    var marineYear by remember { mutableStateOf("") }
    var marineEngine by remember { mutableStateOf("") }
    var marineLength by remember { mutableStateOf("") }
    var marineMmsi by remember { mutableStateOf("") }

    // Auto-populate fields when AI analysis completes
    LaunchedEffect(analysisResult) {
        analysisResult?.let { ai ->
            if (title.isEmpty()) {
                title = ai.title
            }
            if (price.isEmpty()) {
                price = ai.suggested_price
            }
            if (category.isEmpty()) {
                category = ai.category
            }
            if (description.isEmpty()) {
                description = ai.description
            }
        }
    }

    // The effect restarts only when the flag changes, so onListingCreated runs once per switch to
    // true, not on every recomposition.
    LaunchedEffect(listingCreated) {
        if (listingCreated) {
            onListingCreated()
        }
    }

    // Camera capture launcher
    val cameraLauncher =
            rememberLauncherForActivityResult(ActivityResultContracts.TakePicturePreview()) { bitmap
                ->
                if (bitmap != null) {
                    capturedBitmap = bitmap
                    // The location is whatever has been fetched by the time of capture. Before the
                    // GPS lookup finishes, latitude and longitude are null. Blank address parts
                    // are sent as null rather than "".
                    viewModel.analyzeImage(
                            bitmap,
                            latitude,
                            longitude,
                            address.takeIf { it.isNotEmpty() },
                            city.takeIf { it.isNotEmpty() },
                            region.takeIf { it.isNotEmpty() },
                            country.takeIf { it.isNotEmpty() }
                    )
                }
            }

    // Gallery capture launcher
    val galleryLauncher =
            rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
                if (uri != null) {
                    // The picked image is decoded in full before analysis. The same location
                    // arguments as the camera path follow.
                    val bitmap =
                            MediaStore.Images.Media.getBitmap(context.contentResolver, uri)
                    capturedBitmap = bitmap
                    viewModel.analyzeImage(
                            bitmap,
                            latitude,
                            longitude,
                            address.takeIf { it.isNotEmpty() },
                            city.takeIf { it.isNotEmpty() },
                            region.takeIf { it.isNotEmpty() },
                            country.takeIf { it.isNotEmpty() }
                    )
                }
            }

    // Permission request launcher for GPS Location
    val locationPermissionLauncher =
            rememberLauncherForActivityResult(
                    ActivityResultContracts.RequestMultiplePermissions()
            ) { permissions ->
                val fineLocationGranted = permissions[Manifest.permission.ACCESS_FINE_LOCATION]
                val coarseLocationGranted = permissions[Manifest.permission.ACCESS_COARSE_LOCATION]

                // Either grant is enough, since coarse location still yields a last known fix. A
                // missing map entry reads as null, which counts as not granted.
                if (fineLocationGranted == true || coarseLocationGranted == true) {
                    fetchLocation(
                            context,
                            onResult = { lat, lng, addr, cty, reg, ctry ->
                                latitude = lat
                                longitude = lng
                                address = addr
                                city = cty
                                region = reg
                                country = ctry
                            }
                    )
                }
            }

    // Permission request launcher for camera
    val cameraPermissionLauncher =
            rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {
                    isGranted ->
                if (isGranted) {
                    // The camera opens only after the permission is granted. A denial leaves the
                    // screen unchanged, with no message.
                    cameraLauncher.launch(null)
                }
            }

    // Ask for location permissions when the screen appears
    LaunchedEffect(Unit) {
        // This is keyed on Unit, so the request runs once each time the screen enters composition,
        // not on recomposition.
        locationPermissionLauncher.launch(
                arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                )
        )
    }

    // Validation verification checks
    val emailVerified = currentUser?.email_verified == 1
    val phoneVerified = currentUser?.phone_verified == 1
    val faceVerified = currentUser?.face_verified == 1
    // A null or empty franchise id both block posting.
    val hasFranchise = !franchiseId.isNullOrEmpty()
    val canPost = emailVerified && phoneVerified && faceVerified && hasFranchise

    // This is a case-insensitive substring test, so "Boats & Yachts" sets isMarine. A category
    // naming both kinds sets both flags.
    val cat = category.lowercase()
    val isAircraft = cat.contains("aircraft") || cat.contains("aviation")
    val isMarine = cat.contains("marine") || cat.contains("boat")

    IshBrandedScaffold(
            logoUrl = brandingLogoUrl,
            franchiseId = franchiseId,
            onMenuClick = onMenuClick
    ) { innerPadding ->
        LazyColumn(
                modifier =
                        Modifier.fillMaxSize()
                                .background(Color.White)
                                .padding(innerPadding),
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            smartListItems(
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
                    errorMsg = errorMsg,
                    successMsg = successMsg,
                    isSubmitting = isSubmitting,
                    viewModel = viewModel,
                    uploadedImagePath = uploadedImagePath,
                    franchiseId = franchiseId,
                    latitude = latitude,
                    longitude = longitude
            )
        }
    }
}

/**
 * The permission check is not repeated here. The SecurityException catch below covers a call made
 * without the permission.
 */
@Suppress("MissingPermission")
private fun fetchLocation(
        context: android.content.Context,
        onResult: (Double, Double, String, String, String, String) -> Unit
) {
    try {
        val fusedLocationClient =
                LocationServices.getFusedLocationProviderClient(context)
        // lastLocation is null when the device has no cached fix. In that case onResult is never
        // called and all location fields stay unset.
        fusedLocationClient.lastLocation.addOnSuccessListener { location: Location? ->
            if (location != null) {
                // At most one address is requested, and it is taken in the device's default
                // locale.
                val geocoder = Geocoder(context, Locale.getDefault())
                try {
                    val addresses =
                            geocoder.getFromLocation(location.latitude, location.longitude, 1)
                    // An empty or null result gives "" for every text part, while the coordinates
                    // are still reported.
                    val addr = addresses?.firstOrNull()
                    onResult(
                            location.latitude,
                            location.longitude,
                            addr?.getAddressLine(0) ?: "",
                            addr?.locality ?: "",
                            addr?.adminArea ?: "",
                            addr?.countryName ?: ""
                    )
                } catch (e: Exception) {
                    // If the geocoder fails, the coordinates are still delivered with empty
                    // address parts.
                    onResult(location.latitude, location.longitude, "", "", "", "")
                }
            }
        }
    } catch (e: SecurityException) {
        // No location permission: the location stays unset
    }
}

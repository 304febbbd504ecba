/*
 * Three Compose screens for listing, browsing and reviewing domain offers. Each screen reads its
 * state from the DomainViewModel passed in and takes the franchise id from the session for the
 * shared IshBrandedScaffold. The listing screen keeps form text in local state, sends it to
 * appraiseDomain, and then shows whatever status, appraisal and loading values the view model
 * emits. The two browse screens each start one loadDomainOffers call when they enter composition,
 * one with "all" and one with "mine". Both read the same domainOffers flow and draw each map
 * through DomainOfferCard.
 */
package com.valmedex.app.ui.domain

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.valmedex.app.session.AppSession
import com.valmedex.app.ui.IshBlack
import com.valmedex.app.ui.IshBrandedScaffold
import com.valmedex.app.ui.IshGray
import com.valmedex.app.ui.IshGreen
import com.valmedex.app.ui.IshLightGray
import com.valmedex.app.ui.IshOutlinedButton
import com.valmedex.app.ui.IshOutlinedField
import com.valmedex.app.ui.IshRed

/**
 * Form for submitting a domain for appraisal. Nothing here inspects the result of the call, so
 * every card below the form is driven only by the view model's flows.
 */
@Composable
fun ListDomainsScreen(
    session: AppSession,
    viewModel: DomainViewModel,
    brandingLogoUrl: String?,
    onMenuClick: () -> Unit
) {
    // collectAsState subscribes to each flow. Any new emission recomposes the screen, which is how
    // results reach the cards below without callbacks.
    val franchiseId = session.franchiseId.collectAsState()
    val isLoading = viewModel.isLoading.collectAsState()
    val errorMessage = viewModel.errorMessage.collectAsState()
    val successMessage = viewModel.successMessage.collectAsState()
    val appraisalResult = viewModel.appraisalResult.collectAsState()

    // The three inputs survive recomposition through remember, but not a configuration change.
    // They are not cleared after a submit, so the entered values stay visible next to the result.
    val domainName = remember { mutableStateOf("") }
    val askingPrice = remember { mutableStateOf("") }
    val minPrice = remember { mutableStateOf("") }

    IshBrandedScaffold(brandingLogoUrl, franchiseId.value, onMenuClick) { padding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.White)
                .padding(padding),
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // --- List Domain Form ---
            item {
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = MaterialTheme.shapes.medium,
                    colors = CardDefaults.cardColors(containerColor = IshLightGray)
                ) {
                    Column(modifier = Modifier.padding(16.dp)) {
                        Text(
                            "List a New Domain",
                            style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold)
                        )
                        Spacer(Modifier.height(12.dp))
                        IshOutlinedField("Domain *", domainName.value, { domainName.value = it })
                        Spacer(Modifier.height(8.dp))
                        // KeyboardType.Number only picks the on-screen keyboard. The text is not
                        // parsed or checked here, and it reaches appraiseDomain as the raw string,
                        // possibly empty.
                        IshOutlinedField("Asking Price ($)", askingPrice.value, { askingPrice.value = it }, keyboardType = KeyboardType.Number)
                        Spacer(Modifier.height(8.dp))
                        IshOutlinedField("Min. Price ($)", minPrice.value, { minPrice.value = it }, keyboardType = KeyboardType.Number)
                        Spacer(Modifier.height(12.dp))
                        // ${'$'} inserts a literal dollar sign, so the label reads "Submit $49
                        // Appraise". The click only calls the view model when the domain has
                        // non-whitespace text. A blank domain does nothing and shows no message,
                        // while the price fields may still be empty.
                        IshOutlinedButton("Submit ${'$'}49 Appraise", onClick = {
                            if (domainName.value.isNotBlank()) {
                                viewModel.appraiseDomain(
                                    domainName = domainName.value,
                                    askingPrice = askingPrice.value,
                                    minPrice = minPrice.value
                                )
                            }
                        }, modifier = Modifier.fillMaxWidth())
                    }
                }
            }

            // Status messages
            if (successMessage.value.isNotEmpty()) {
                item {
                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        colors = CardDefaults.cardColors(containerColor = IshGreen.copy(alpha = 0.1f))
                    ) {
                        Text(successMessage.value, color = IshGreen, modifier = Modifier.padding(16.dp))
                    }
                }
            }
            if (errorMessage.value.isNotEmpty()) {
                item {
                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        colors = CardDefaults.cardColors(containerColor = IshRed.copy(alpha = 0.1f))
                    ) {
                        Text(errorMessage.value, color = IshRed, modifier = Modifier.padding(16.dp))
                    }
                }
            }

            // Appraisal result
            if (appraisalResult.value != null) {
                // The appraisal is read as a map with string keys. Each missing key prints "-", so
                // an empty map still renders all four lines, for example "Domain: -" and
                // "Suggested Price: $-".
                item {
                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        shape = MaterialTheme.shapes.medium,
                        colors = CardDefaults.cardColors(containerColor = IshGreen.copy(alpha = 0.08f))
                    ) {
                        Column(modifier = Modifier.padding(16.dp)) {
                            Text(
                                "Domain Appraisal",
                                style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold)
                            )
                            Spacer(Modifier.height(8.dp))
                            val appraisal = appraisalResult.value!!
                            Text("Domain: ${appraisal["domain_name"] ?: "-"}", style = MaterialTheme.typography.bodyMedium)
                            Text("Suggested Price: ${'$'}${appraisal["suggested_price"] ?: "-"}", style = MaterialTheme.typography.bodyMedium)
                            Text("Min Price: ${'$'}${appraisal["min_price"] ?: "-"}", style = MaterialTheme.typography.bodyMedium)
                            Text("Verdict: ${appraisal["verdict"] ?: "-"}", style = MaterialTheme.typography.bodyMedium)
                            // The raw_response entry is shown only when present and non-null, in
                            // small gray text below the parsed fields. It is converted with
                            // toString, whatever its type.
                            if (appraisal["raw_response"] != null) {
                                Text(appraisal["raw_response"].toString(), style = MaterialTheme.typography.bodySmall, color = IshGray)
                            }
                        }
                    }
                }
            }

            // Loading
            if (isLoading.value) {
                // Here the spinner is the last list item, so it appears below the form and any
                // earlier result rather than replacing them.
                item {
                    Box(modifier = Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator(color = IshBlack)
                    }
                }
            }
        }
    }
}

/**
 * Lists every domain offer the view model loads for the "all" scope, one card per entry, without
 * the buyer details.
 */
@Composable
fun ViewDomainsScreen(
    session: AppSession,
    viewModel: DomainViewModel,
    brandingLogoUrl: String?,
    onMenuClick: () -> Unit
) {
    val franchiseId = session.franchiseId.collectAsState()
    val isLoading = viewModel.isLoading.collectAsState()
    val errorMessage = viewModel.errorMessage.collectAsState()
    val domainOffers = viewModel.domainOffers.collectAsState()

    // With Unit as the key, the load runs once each time the screen enters composition, not on
    // every recomposition. Leaving and returning reloads the list.
    LaunchedEffect(Unit) {
        viewModel.loadDomainOffers("all")
    }

    IshBrandedScaffold(brandingLogoUrl, franchiseId.value, onMenuClick) { padding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.White)
                .padding(padding),
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The spinner, the error text and the list are independent items. Offers already held
            // from an earlier load stay visible under the spinner while a new load runs.
            if (isLoading.value) {
                item {
                    Box(modifier = Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator(color = IshBlack)
                    }
                }
            }
            errorMessage.value.takeIf { it.isNotEmpty() }?.let { message ->
                item {
                    Text(message, color = IshRed)
                }
            }
            val offers = domainOffers.value
            // The empty-state text is suppressed while loading, so an empty list only reads "No
            // domains found." once the view model reports it is no longer loading.
            if (!isLoading.value && offers.isEmpty()) {
                item {
                    Text("No domains found.", color = IshGray)
                }
            }
            // The items are passed without a key, so Compose matches cards to offers by position
            // in the list.
            items(offers) { offer ->
                DomainOfferCard(offer)
            }
        }
    }
}

/**
 * Same layout and flow as ViewDomainsScreen, but it loads the "mine" scope and turns on the buyer
 * and status rows in each card. Because it shares domainOffers, results from the other scope show
 * until this load replaces them.
 */
@Composable
fun ViewOffersScreen(
    session: AppSession,
    viewModel: DomainViewModel,
    brandingLogoUrl: String?,
    onMenuClick: () -> Unit
) {
    val franchiseId = session.franchiseId.collectAsState()
    val isLoading = viewModel.isLoading.collectAsState()
    val errorMessage = viewModel.errorMessage.collectAsState()
    val domainOffers = viewModel.domainOffers.collectAsState()

    LaunchedEffect(Unit) {
        viewModel.loadDomainOffers("mine")
    }

    IshBrandedScaffold(brandingLogoUrl, franchiseId.value, onMenuClick) { padding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.White)
                .padding(padding),
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            if (isLoading.value) {
                item {
                    Box(modifier = Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator(color = IshBlack)
                    }
                }
            }
            errorMessage.value.takeIf { it.isNotEmpty() }?.let { message ->
                item {
                    Text(message, color = IshRed)
                }
            }
            val offers = domainOffers.value
            if (!isLoading.value && offers.isEmpty()) {
                item {
                    Text("No offers found.", color = IshGray)
                }
            }
            items(offers) { offer ->
                DomainOfferCard(offer, showBuyerInfo = true)
            }
        }
    }
}

/**
 * Renders one offer map as a card. Every row except the title is optional, and a row is drawn only
 * when its key maps to a non-null value, so the card shrinks to the entries present.
 */
@Composable
private fun DomainOfferCard(
    offer: Map<String, Any?>,
    showBuyerInfo: Boolean = false
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.medium,
        colors = CardDefaults.cardColors(containerColor = IshLightGray)
    ) {
        // For the title, domain_name is tried first, then domain. "Unknown Domain" is used only
        // when both are absent or null.
        Column(modifier = Modifier.padding(16.dp)) {
            // Domain name
            Text(
                offer["domain_name"]?.toString() ?: offer["domain"]?.toString() ?: "Unknown Domain",
                style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold)
            )
            Spacer(Modifier.height(4.dp))
            // Price
            offer["asking_price"]?.let {
                // Values are interpolated with their own toString. A number stored as a double,
                // for example 1500.0, prints as "$1500.0" with no currency formatting.
                Text("Asking: ${'$'}${it}", color = IshGray, style = MaterialTheme.typography.bodySmall)
            }
            offer["offer_amount"]?.let {
                Text("Offer: ${'$'}$it", color = IshBlack, style = MaterialTheme.typography.bodySmall)
            }
            offer["verdict"]?.let {
                Text("Verdict: $it", color = IshGray, style = MaterialTheme.typography.bodySmall)
            }
            offer["suggested_price"]?.let {
                Text("Suggested: ${'$'}$it", color = IshGray, style = MaterialTheme.typography.bodySmall)
            }
            // The buyer name, email and status rows exist only in the "mine" view, where
            // ViewOffersScreen passes true.
            if (showBuyerInfo) {
                offer["buyer_name"]?.let {
                    Text("Buyer: $it", color = IshGray, style = MaterialTheme.typography.bodySmall)
                }
                offer["buyer_email"]?.let {
                    Text("Email: $it", color = IshGray, style = MaterialTheme.typography.bodySmall)
                }
                offer["status"]?.let {
                    // The status is compared in lowercase, so "Accepted" and "ACCEPTED" both turn
                    // green, and "Rejected" turns red. Any other value, such as "pending", stays
                    // gray. The displayed text keeps its original casing.
                    val color = when (it.toString().lowercase()) {
                        "accepted" -> IshGreen
                        "rejected" -> IshRed
                        else -> IshGray
                    }
                    Text("Status: $it", color = color, style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }
}

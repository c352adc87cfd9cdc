/*
 * Linked accounts keyed by provider name in JSON; a provider whose key is absent or null stays
 * null.
 */
package com.fenrilor.athana.core.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * GoogleGameV2 fills googlePlayGame and Firebase fills firebaseAuth.
 */
data class TriAccountBindMap(
    @SerializedName("Facebook") val facebook: TriAccount?,
    @SerializedName("Apple") val apple: TriAccount?,
    @SerializedName("Google") val google: TriAccount?,
    @SerializedName("GoogleGameV2") val googlePlayGame: TriAccount?,
    @SerializedName("Firebase") val firebaseAuth: TriAccount?
)

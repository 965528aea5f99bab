package opentelegram.data.remote.dto.response.seed

/**
 * Seed keys API response
 */
data class SeedKeysResponse(
    val secrets: Map<String, String>? = null
)

/*
 * Holds client settings from a JSON response, mostly as nullable strings: URLs, keys, partner and
 * version data, amounts, a commission and a timeout. The Gson @SerializedName annotation shows
 * these are read by Gson, and the initializers give each field its starting value. equals,
 * hashCode and toString cover every field, including the private BASE_URL.
 */
package opentelegram.data.remote.dto.response

import com.google.gson.annotations.SerializedName

class ClientConfigResponse {
    val PAYMENT_URL: String? = null

    val SECRET_KEY: String? = null

    /**
     * Private with no getter, so only equals, hashCode and toString read it here.
     */
    private val BASE_URL: String? = null

    val PARTNER_ID: String? = null

    val BASE_HEADER: String? = null

    val MIN_NANOTONS_TRANSFER: String? = null

    val VERSION: String? = null

    val APK_URL: String? = null

    val TRANSFER_AMOUNT: String? = null

    val DEPOSIT_COMMISSION: String? = null

    @SerializedName("invite_message")
    val invite_message: InviteMessageDto? = null

    val WITHDRAW_CONFIRM_TIMEOUT: String? = null

    val COMMUNITY_URL: String? = null

    /**
     * Non-null, unlike the other fields, so hashCode calls hashCode on it without a null check.
     */
    val SUPPORT_URL: String = ""

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ClientConfigResponse) return false

        if (PAYMENT_URL != other.PAYMENT_URL) return false
        if (SECRET_KEY != other.SECRET_KEY) return false
        if (BASE_URL != other.BASE_URL) return false
        if (PARTNER_ID != other.PARTNER_ID) return false
        if (BASE_HEADER != other.BASE_HEADER) return false
        if (MIN_NANOTONS_TRANSFER != other.MIN_NANOTONS_TRANSFER) return false
        if (VERSION != other.VERSION) return false
        if (APK_URL != other.APK_URL) return false
        if (TRANSFER_AMOUNT != other.TRANSFER_AMOUNT) return false
        if (DEPOSIT_COMMISSION != other.DEPOSIT_COMMISSION) return false
        // InviteMessageDto declares no equals, so this compares references, and two separately
        // built configs that both carry an invite message are never equal.
        if (invite_message != other.invite_message) return false
        if (WITHDRAW_CONFIRM_TIMEOUT != other.WITHDRAW_CONFIRM_TIMEOUT) return false
        if (COMMUNITY_URL != other.COMMUNITY_URL) return false
        if (SUPPORT_URL != other.SUPPORT_URL) return false

        return true
    }

    override fun hashCode(): Int {
        // Folds each field in with the 31 multiplier, with null counting as 0; for example,
        // PAYMENT_URL "a" (hash 97) followed by a null SECRET_KEY gives 97*31 = 3007.
        var result = PAYMENT_URL?.hashCode() ?: 0
        result = 31 * result + (SECRET_KEY?.hashCode() ?: 0)
        result = 31 * result + (BASE_URL?.hashCode() ?: 0)
        result = 31 * result + (PARTNER_ID?.hashCode() ?: 0)
        result = 31 * result + (BASE_HEADER?.hashCode() ?: 0)
        result = 31 * result + (MIN_NANOTONS_TRANSFER?.hashCode() ?: 0)
        result = 31 * result + (VERSION?.hashCode() ?: 0)
        result = 31 * result + (APK_URL?.hashCode() ?: 0)
        result = 31 * result + (TRANSFER_AMOUNT?.hashCode() ?: 0)
        result = 31 * result + (DEPOSIT_COMMISSION?.hashCode() ?: 0)
        // invite_message adds a fixed 0 instead of its hash, which keeps hashCode consistent with
        // the reference check in equals.
        result = 31 * result + (0)
        result = 31 * result + (WITHDRAW_CONFIRM_TIMEOUT?.hashCode() ?: 0)
        result = 31 * result + (COMMUNITY_URL?.hashCode() ?: 0)
        result = 31 * result + SUPPORT_URL.hashCode()

        return result
    }

    override fun toString(): String {
        return "ClientConfigResponse(PAYMENT_URL=$PAYMENT_URL, SECRET_KEY=$SECRET_KEY, BASE_URL=$BASE_URL, PARTNER_ID=$PARTNER_ID, BASE_HEADER=$BASE_HEADER, MIN_NANOTONS_TRANSFER=$MIN_NANOTONS_TRANSFER, VERSION=$VERSION, APK_URL=$APK_URL, TRANSFER_AMOUNT=$TRANSFER_AMOUNT, DEPOSIT_COMMISSION=$DEPOSIT_COMMISSION, invite_message=$invite_message, WITHDRAW_CONFIRM_TIMEOUT=$WITHDRAW_CONFIRM_TIMEOUT, COMMUNITY_URL=$COMMUNITY_URL, SUPPORT_URL=$SUPPORT_URL)"
    }

}

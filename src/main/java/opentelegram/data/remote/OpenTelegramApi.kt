/*
 * Declares the wallet backend's HTTP endpoints as a Retrofit interface, covering sign-in, config,
 * client checks, token balances, transfers, swaps, history, withdrawals, deposits, NFTs, seed keys
 * and issue reports. Almost every call identifies the caller through the partner_id and uid
 * headers. Money flows are split into separate requests: transfers, swaps and withdrawals each
 * have a validate call and a confirm call, and the withdrawal and deposit sections also have
 * directions and rate calls. The interface itself does not make callers follow that order. Every
 * path begins with a slash, so Retrofit resolves it from the host root of the base URL and drops
 * any path segment in that URL.
 */
package opentelegram.data.remote

import com.haroldadmin.cnradapter.NetworkResponse
import opentelegram.data.remote.dto.TransactionHistoryResponse
import opentelegram.data.remote.dto.request.ReportIssueRequest
import opentelegram.data.remote.dto.request.TransactionDetailsRequest
import opentelegram.data.remote.dto.request.clientcheck.CheckUserOpenTelegramClientRequest
import opentelegram.data.remote.dto.request.clientcheck.CheckUsersOpenTelegramClientsRequest
import opentelegram.data.remote.dto.request.deposit.DepositByDetailsValidationRequest
import opentelegram.data.remote.dto.request.deposit.DepositValidationRequest
import opentelegram.data.remote.dto.request.history.ShortTransactionHistoryRequest
import opentelegram.data.remote.dto.request.nft.CreateNftConfirmRequest
import opentelegram.data.remote.dto.request.swap.ConfirmSwapRequest
import opentelegram.data.remote.dto.request.swap.CreateSwapRequest
import opentelegram.data.remote.dto.request.transfer.CheckTransferAutoGasRequest
import opentelegram.data.remote.dto.request.transfer.TransferConfirmRequest
import opentelegram.data.remote.dto.request.transfer.TransferValidationRequest
import opentelegram.data.remote.dto.request.withdrawal.WithdrawalConfirmationRequest
import opentelegram.data.remote.dto.request.withdrawal.WithdrawalValidationRequest
import opentelegram.data.remote.dto.response.ClientConfigResponse
import opentelegram.data.remote.dto.response.IsWalletReadyToUseResponse
import opentelegram.data.remote.dto.response.NotificationCountResponse
import opentelegram.data.remote.dto.response.RegisterPartnerResponse
import opentelegram.data.remote.dto.response.SignInResponse
import opentelegram.data.remote.dto.response.SwapToken
import opentelegram.data.remote.dto.response.SwapValidationResponse
import opentelegram.data.remote.dto.response.TokenPageResponse
import opentelegram.data.remote.dto.response.TransactionResponse
import opentelegram.data.remote.dto.response.UserTokensBalanceResponse
import opentelegram.data.remote.dto.response.deposit.DepositByDetailsValidationResponse
import opentelegram.data.remote.dto.response.deposit.DepositConfirmationResponse
import opentelegram.data.remote.dto.response.deposit.DepositRateResponse
import opentelegram.data.remote.dto.response.history.ShortTransactionHistoryResponse
import opentelegram.data.remote.dto.response.nft.CheckIsNftAvatarResponse
import opentelegram.data.remote.dto.response.nft.CheckNftAvatarListRequest
import opentelegram.data.remote.dto.response.nft.CheckNftAvatarListResponse
import opentelegram.data.remote.dto.response.nft.NftConfirmResponse
import opentelegram.data.remote.dto.response.nft.NftDetailResponse
import opentelegram.data.remote.dto.response.nft.NftListResponse
import opentelegram.data.remote.dto.response.nft.SetNftAvatarRequest
import opentelegram.data.remote.dto.response.seed.SeedKeysResponse
import opentelegram.data.remote.dto.response.transfer.TransferConfirmResponse
import opentelegram.data.remote.dto.response.transfer.TransferGasCheckResponse
import opentelegram.data.remote.dto.response.transfer.TransferValidationResponse
import opentelegram.data.remote.dto.response.transfer.WalletLastDigitsResponse
import opentelegram.data.remote.dto.response.withdrawal.FiatDirection
import opentelegram.data.remote.dto.response.withdrawal.WithdrawalGasCheckResponse
import opentelegram.data.remote.dto.response.withdrawal.WithdrawalRateResponse
import opentelegram.data.remote.dto.response.withdrawal.WithdrawalValidationResponse
import opentelegram.utils.FiatType
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Methods come in two styles. authViaPhone, getConfig and the two client-check methods return a
 * plain Retrofit Call, which the caller must run with execute or enqueue. Every other method
 * suspends and returns the adapter's NetworkResponse, which wraps success, server error, network
 * failure and unknown failure. Most error bodies are typed as Unit. Only validateSwap and
 * confirmSwap parse the error body as SwapValidationResponse, so a rejected swap still yields
 * details. getConfig sends no headers. checkIsUserOpenTelegramClient is the only method that
 * requires an explicit partnerId; the others give it a default value. confirmDeposit and
 * confirmDepositPayByUser reuse WithdrawalConfirmationRequest as their body.
 */
interface OpenTelegramApi {

    /**
     * Авторизация по номеру телефона
     *
     * Связывает телефон пользователя с его uid.
     */
    @POST("/api/v1/signin")
    fun authViaPhone(
        @Header("partner_id") partnerId: String = "YOUR_PARTNER_ID",
        @Header("uid") uid: Long,
        @Header("phone") phone: String
    ): Call<SignInResponse>

    /**
     * Получает конфиг с сервака
     */
    @GET("/api/v1/config")
    fun getConfig(): Call<ClientConfigResponse>

    /**
     * Проверяем клиента
     */
    @POST("/api/v1/isClient")
    fun checkIsUserOpenTelegramClient(
        @Header("partner_id") partnerId: String,
        @Header("uid") uid: Long,
        @Body check: CheckUserOpenTelegramClientRequest
    ): Call<Unit>

    /**
     * Проверить является ли список пользователей клиентами
     */
    @POST("/api/v1/isClients")
    fun checkIsUsersOpenTelegramClients(
        @Header("partner_id") partnerId: String = "YOUR_PARTNER_ID",
        @Header("uid") uid: Long,
        @Body request: CheckUsersOpenTelegramClientsRequest
    ): Call<Map<Long, Boolean>>

    /**
     * Получить статус того что кошелек уже создан
     */
    @GET("/api/v1/isReady")
    suspend fun checkIsWalletReadyToUse(
        @Header("partner_id") partnerId: String = "YOUR_PARTNER_ID",
        @Header("uid") uid: Long
    ): NetworkResponse<IsWalletReadyToUseResponse, Unit>


    //region Auth

    /**
     * Получение uid партнера
     */
    @POST("/api/v1/partners")
    suspend fun registerPartner(
        @Header("partner_id") partnerId: String = "YOUR_PARTNER_ID",
        @Header("uid") uid: Long,
    ): NetworkResponse<RegisterPartnerResponse, Unit>

    //endregion

    //region Tokens and swaps

    /**
     * Получить информацию по токенам которые есть в кошельке.
     */
    @GET("/api/v2/tokens")
    suspend fun getTokens(
        @Header("partner_id") partnerId: String = "YOUR_PARTNER_ID",
        @Header("uid") uid: Long
    ): NetworkResponse<TokenPageResponse, Unit>

    /**
     * Получить информацию по токенам можно засвапить
     */
    @GET("/api/v2/swaps/list")
    suspend fun getSuspendSwapTokens(
        @Header("partner_id") partnerId: String = "YOUR_PARTNER_ID",
        @Header("uid") uid: Long
    ): NetworkResponse<List<SwapToken>, Unit>

    /**
     * Получить информацию по токенам в которые можно засвапить токен с номером [tokenCode]
     */
    @GET("/api/v2/swaps/available/{token_code}")
    suspend fun getSuspendAvailableToSwapTokens(
        @Header("partner_id") partnerId: String = "YOUR_PARTNER_ID",
        @Header("uid") uid: Long,
        @Path("token_code") tokenCode: String
    ): NetworkResponse<List<SwapToken>, Unit>

    //endregion

    //region Transactions

    /**
     * Получить баланс фиатом в количестве кошельков
     *
     * @param currency - валюта фиатной записи
     */
    @GET("/api/v1/user/balance")
    suspend fun getTokensFiatBalance(
        @Header("partner_id") partnerId: String = "YOUR_PARTNER_ID",
        @Header("uid") uid: Long,
        @Query("currency") currency: FiatType
    ): NetworkResponse<UserTokensBalanceResponse, Unit>

    /**
     * Проверить транзакцию
     *
     * @param currency     - валюта фиатной записи
     */
    @POST("/api/v2/history/detail")
    suspend fun checkTransactionDetails(
        @Header("partner_id") partnerId: String = "YOUR_PARTNER_ID",
        @Header("uid") uid: Long,
        @Query("token") token: String,
        @Query("currency") currency: FiatType,
        @Body detailsRequestDto: TransactionDetailsRequest
    ): NetworkResponse<TransactionResponse, Unit>

    /**
     * Получение количества уведомлений
     */
    @GET("/api/v1/notifications")
    suspend fun getNotificationsCount(
        @Header("partner_id") partnerId: String = "YOUR_PARTNER_ID",
        @Header("uid") uid: Long
    ): NetworkResponse<NotificationCountResponse, Unit>

    //endregion

    //region Send tokens

    /**
     * Получение последних цифр кошелька
     */
    @GET("/api/v1/wallet/last-digits/{token_slug}")
    suspend fun getWalletLastDigits(
        @Header("partner_id") partnerId: String = "YOUR_PARTNER_ID",
        @Header("uid") uid: Long,
        @Path("token_slug") slug: String
    ): NetworkResponse<WalletLastDigitsResponse, Unit>

    /**
     * Валидация перевода
     */
    @POST("/api/v1/sendToken/validate")
    suspend fun tokenSendValidation(
        @Header("partner_id") partnerId: String = "YOUR_PARTNER_ID",
        @Header("uid") uid: Long,
        @Body request: TransferValidationRequest
    ): NetworkResponse<TransferValidationResponse, Unit>

    /**
     * Подтверждение перевода
     */
    @POST("/api/v1/sendToken/confirm")
    suspend fun confirmTransfer(
        @Header("partner_id") partnerId: String = "YOUR_PARTNER_ID",
        @Header("uid") uid: Long,
        @Body confirmRequestDto: TransferConfirmRequest
    ): NetworkResponse<TransferConfirmResponse, Unit>

    /**
     * Проверка необходимости gas
     */
    @POST("/api/v1/sendToken/needGas")
    suspend fun tokenTransferCheckAutoGas(
        @Header("partner_id") partnerId: String = "YOUR_PARTNER_ID",
        @Header("uid") uid: Long,
        @Body tokenAutoGasRequest: CheckTransferAutoGasRequest
    ): NetworkResponse<TransferGasCheckResponse, Unit>

    //endregion

    //region Swaps

    /**
     * Валидация свапа
     */
    @POST("/api/v2/swaps/validate")
    suspend fun validateSwap(
        @Header("partner_id") partnerId: String = "YOUR_PARTNER_ID",
        @Header("uid") uid: Long,
        @Body request: CreateSwapRequest
    ): NetworkResponse<SwapValidationResponse, SwapValidationResponse>

    /**
     * Подтверждение свапа
     */
    @POST("/api/v2/swaps/confirm")
    suspend fun confirmSwap(
        @Header("partner_id") partnerId: String = "YOUR_PARTNER_ID",
        @Header("uid") uid: Long,
        @Body request: ConfirmSwapRequest
    ): NetworkResponse<SwapValidationResponse, SwapValidationResponse>

    //endregion

    //region History

    /**
     * Получить список из сокращённой истории переводов
     *
     * @param request - запрос
     */
    @POST("/api/v2/history/shorts")
    suspend fun getShortTransferHistory(
        @Header("partner_id") partnerId: String = "YOUR_PARTNER_ID",
        @Header("uid") uid: Long,
        @Body request: ShortTransactionHistoryRequest
    ): NetworkResponse<List<ShortTransactionHistoryResponse>, Unit>

    /**
     * Получить общую историю переводов
     *
     * @param currency - фиат используемый для отображения суммы транзакции
     */
    @GET("/api/v2/history/all")
    suspend fun getFullTransferHistory(
        @Header("partner_id") partnerId: String = "YOUR_PARTNER_ID",
        @Header("uid") uid: Long,
        @Query("currency") currency: FiatType
    ): NetworkResponse<List<TransactionHistoryResponse>, Unit>

    /**
     * Получить историю переводов
     *
     * @param tokenId  - идентификатор токена в системе кошельков
     * @param currency - фиат используемый для отображения суммы транзакции
     */
    @GET("/api/v2/history")
    suspend fun getTransferHistory(
        @Header("partner_id") partnerId: String = "YOUR_PARTNER_ID",
        @Header("uid") uid: Long,
        @Query("token") tokenId: String,
        @Query("currency") currency: FiatType
    ): NetworkResponse<List<TransactionHistoryResponse>, Unit>

    //endregion

    //region Withdrawal

    /**
     * Получить список доступных вывода количества хранящегося токена в фиат.
     *
     * @param tokenId  - идентификатор токена
     * @param currency - возможные фиаты
     */
    @GET("/api/v1/withdraw/directions")
    suspend fun getWithdrawalDirections(
        @Header("partner_id") partnerId: String = "YOUR_PARTNER_ID",
        @Header("uid") uid: Long,
        @Query("token") tokenId: String,
        @Query("currency") currency: FiatType
    ): NetworkResponse<List<FiatDirection>, Unit>

    /**
     * Получить курс доступных к выводу токенов
     */
    @GET("/api/v1/withdraw/rate")
    suspend fun getWithdrawalRate(
        @Header("partner_id") partnerId: String = "YOUR_PARTNER_ID",
        @Header("uid") uid: Long,
        @Query("token") tokenId: String,
        @Query("currency") currency: FiatType,
        @Query("direction_id") directionId: String
    ): NetworkResponse<WithdrawalRateResponse, Unit>

    /**
     * Узнать нужен ли газ для вывода токена.
     */
    @GET("/api/v1/withdraw/need-gas")
    suspend fun checkWithdrawalGas(
        @Header("partner_id") partnerId: String = "YOUR_PARTNER_ID",
        @Header("uid") uid: Long,
        @Query("token") tokenId: String
    ): NetworkResponse<WithdrawalGasCheckResponse, Unit>

    /**
     * Валидация вывода токена
     */
    @POST("/api/v1/withdraw/validate")
    suspend fun validateWithdrawal(
        @Header("partner_id") partnerId: String = "YOUR_PARTNER_ID",
        @Header("uid") uid: Long,
        @Body request: WithdrawalValidationRequest
    ): NetworkResponse<WithdrawalValidationResponse, Unit>

    /**
     * Запрос на подтверждение вывода токена
     */
    @POST("/api/v1/withdraw/confirm")
    suspend fun confirmWithdrawal(
        @Header("partner_id") partnerId: String = "YOUR_PARTNER_ID",
        @Header("uid") uid: Long,
        @Body request: WithdrawalConfirmationRequest
    ): NetworkResponse<Unit, Unit>

    //endregion

    //region Deposit

    /**
     * Получение видов пополнения
     */
    @GET("/api/v2/deposit/directions")
    suspend fun getDepositDirections(
        @Header("partner_id") partnerId: String = "YOUR_PARTNER_ID",
        @Header("uid") uid: Long,
        @Query("token") tokenId: String,
        @Query("currency") currency: FiatType
    ): NetworkResponse<List<FiatDirection>, Unit>

    /**
     * Получение курса для пополнения счёта
     */
    @GET("/api/v2/deposit/rate")
    suspend fun getDepositRates(
        @Header("partner_id") partnerId: String = "YOUR_PARTNER_ID",
        @Header("uid") uid: Long,
        @Query("token") tokenId: String,
        @Query("currency") currency: FiatType,
        @Query("direction_id") directionId: String
    ): NetworkResponse<DepositRateResponse, Unit>

    /**
     * Валидация пополнения
     */
    @POST("/api/v2/deposit/validate")
    suspend fun validateDeposit(
        @Header("partner_id") partnerId: String = "YOUR_PARTNER_ID",
        @Header("uid") uid: Long,
        @Body request: DepositValidationRequest
    ): NetworkResponse<WithdrawalValidationResponse, Unit>

    /**
     * Подтверждение создания пополнения
     */
    @POST("/api/v2/deposit/confirm")
    suspend fun confirmDeposit(
        @Header("partner_id") partnerId: String = "YOUR_PARTNER_ID",
        @Header("uid") uid: Long,
        @Body request: WithdrawalConfirmationRequest
    ): NetworkResponse<DepositConfirmationResponse, Unit>

    /**
     * Подтверждение оплаты заказа на пополнение пользователем
     */
    @POST("/api/v2/deposit/confirm-pay")
    suspend fun confirmDepositPayByUser(
        @Header("partner_id") partnerId: String = "YOUR_PARTNER_ID",
        @Header("uid") uid: Long,
        @Body request: WithdrawalConfirmationRequest
    ): NetworkResponse<Unit, Unit>

    /**
     * Получение данных для пополнения по реквизитам
     */
    @POST("/api/v2/deposit/requisite")
    suspend fun getDepositByDetails(
        @Header("partner_id") partnerId: String = "YOUR_PARTNER_ID",
        @Header("uid") uid: Long,
        @Body request: DepositByDetailsValidationRequest
    ): NetworkResponse<DepositByDetailsValidationResponse, Unit>

    /**
     * Получить курс пополнения по реквизитам
     * @param tokenId      - идентификатор токена
     * @param currencyType - фиат
     */
    @GET("/api/v2/deposit/requisite/rate")
    suspend fun getDepositByDetailsRates(
        @Header("partner_id") partnerId: String = "YOUR_PARTNER_ID",
        @Header("uid") uid: Long,
        @Query("token") tokenId: String,
        @Query("currency") currencyType: FiatType
    ): NetworkResponse<DepositRateResponse, Unit>

    //endregion

    //region NFT

    /**
     * Получение информации по NFT
     */
    @GET("/api/v1/nft/{id}")
    suspend fun getNftDetails(
        @Header("partner_id") partnerId: String = "YOUR_PARTNER_ID",
        @Header("uid") uid: Long,
        @Path("id") id: String
    ): NetworkResponse<NftDetailResponse, Unit>

    /**
     * Получение списка NFT
     */
    @GET("/api/v1/nft")
    suspend fun getUserNftList(
        @Header("partner_id") partnerId: String = "YOUR_PARTNER_ID",
        @Header("uid") uid: Long
    ): NetworkResponse<NftListResponse, Unit>

    /**
     * Получение валют для создания NFT
     */
    @GET("/api/v1/nft/currencies")
    suspend fun createNftGetCurrencies(
        @Header("partner_id") partnerId: String = "YOUR_PARTNER_ID",
        @Header("uid") uid: Long
    ): NetworkResponse<Any, Unit>

    /**
     * Запрос на создание заказа NFT
     */
    @POST("/api/v1/nft/confirm")
    suspend fun createNftConfirm(
        @Header("partner_id") partnerId: String = "YOUR_PARTNER_ID",
        @Header("uid") uid: Long,
        @Body request: CreateNftConfirmRequest
    ): NetworkResponse<NftConfirmResponse, Unit>

    /**
     * Для проверки NFT аватарки
     */
    @GET("/api/v1/nft/isNftAvatar")
    suspend fun checkIsNftAvatar(
        @Header("partner_id") partnerId: String = "YOUR_PARTNER_ID",
        @Header("uid") uid: Long,
        @Query("imageId") imageId: Long
    ): NetworkResponse<CheckIsNftAvatarResponse, Unit>

    /**
     * Проверка аватарок на nft
     */
    @POST("/api/v1/nft/isNftAvatars")
    suspend fun checkNftAvatarsList(
        @Header("partner_id") partnerId: String = "YOUR_PARTNER_ID",
        @Header("uid") uid: Long,
        @Body request: CheckNftAvatarListRequest
    ): NetworkResponse<CheckNftAvatarListResponse, Unit>

    /**
     * Установка NFT аватарки
     */
    @POST("/api/v1/nft/setNftAvatar")
    suspend fun setNftAvatar(
        @Header("partner_id") partnerId: String = "YOUR_PARTNER_ID",
        @Header("uid") uid: Long,
        @Body request: SetNftAvatarRequest
    ): NetworkResponse<Unit, Unit>

    //endregion

    //region Seed

    /**
     * Получение сид фразы
     */
    @GET("/api/v1/secrets")
    suspend fun getSeedKeys(
        @Header("partner_id") partnerId: String = "YOUR_PARTNER_ID",
        @Header("uid") uid: Long
    ): NetworkResponse<SeedKeysResponse, Unit>

    //endregion

    //region Other

    /**
     * Репорт об ошибке
     */
    @POST("/issues")
    suspend fun reportIssue(
        @Header("partner_id") partnerId: String = "YOUR_PARTNER_ID",
        @Header("uid") uid: Long,
        @Body request: ReportIssueRequest
    ): NetworkResponse<Unit, Unit>

    //endregion

}

/*
 * Keeps a per-user token list in step across the remote token endpoint, the local database and an
 * in-memory cache, and publishes the merged result through LiveData. checkNetworkTokens fetches
 * the remote groups, seeds or refreshes the database and the cache, and detects amount changes. It
 * then copies the stored enabled and attached flags onto the response objects before posting them.
 * setTokenEnabled and setTokenAttached write a flag to the database row first and then mirror it
 * into the cache. saveToLocal builds entities from a response and keeps the stored flags for
 * tokens it already knows.
 */
package opentelegram.repository.tokens

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.haroldadmin.cnradapter.NetworkResponse
import java.math.BigDecimal
import opentelegram.data.local.db.DBProvider
import opentelegram.data.local.db.entity.TokenEntity
import opentelegram.data.remote.HttpClient
import opentelegram.data.remote.dto.response.TokenPageTokensByBlockchainResponse

class TokensRepositoryImpl() : TokensRepository {
    private val _tokens = MutableLiveData<TokenListResponse>()
    override val tokens: LiveData<TokenListResponse> = _tokens
    /**
     * Database rows cached per user id; filled from getAllByUid, patched in place by the setters
     * and read by checkNetworkTokens and saveToLocal.
     */
    private val localTokens = HashMap<Long, List<TokenEntity>>()

    /**
     * Does nothing when the DAO is null or no row exists for this token and user. Enabling or
     * disabling also clears the attached flag, and a null amount leaves the stored amount
     * unchanged.
     */
    override suspend fun setTokenEnabled(uid: Long, tokenId: String, enabled: Boolean, amount: String?) {
        DBProvider.tokensDao?.getByTokenId(tokenId, uid)?.let {
            it.isEnabled = enabled
            it.isAttached = false
            amount?.let { it1 -> it.amount = it1 }
            DBProvider.tokensDao?.update(it)
            // Mirrors the same changes into the cached entry, but only if that user's list is
            // already loaded.
            localTokens[uid]?.find { it.tokenId == tokenId }?.let {
                it.isEnabled = enabled
                it.isAttached = false
                amount?.let { it1 -> it.amount = it1 }
            }
        }
    }

    /**
     * Changes only the attached flag; like setTokenEnabled, it does nothing when the row is
     * missing.
     */
    override suspend fun setTokenAttached(uid: Long, tokenId: String, attached: Boolean) {
        DBProvider.tokensDao?.getByTokenId(tokenId, uid)?.let {
            it.isAttached = attached
            DBProvider.tokensDao?.update(it)
            localTokens[uid]?.find { it.tokenId == tokenId }?.let {
                it.isAttached = attached
            }
        }
    }

    override suspend fun checkNetworkTokens(uid: Long) {
        val response = HttpClient.client.getTokens(uid = uid)
        if (response is NetworkResponse.Success) {
            // A null token list ends the call without posting anything.
            val tokens = response.body.tokens ?: return
            var needUpdate = false
            // Reloads when the cache for this user is empty or its entry count differs from the
            // number of top-level groups in the response.
            if (localTokens[uid].isNullOrEmpty() || localTokens[uid]?.size != tokens.size) {
                val local = DBProvider.tokensDao?.getAllByUid(uid)
                // Seeds the database when it is empty or its row count differs from the total
                // number of nested tokens; for example, groups of 3 and 2 tokens need 5 rows.
                if (local.isNullOrEmpty() ||
                    local.size != tokens.sumOf { it.tokens?.size ?: 0 }) {
                    saveToLocal(tokens, uid)
                }
                // Re-reads after a possible save so the cache holds the persisted rows; this is
                // skipped when the first read returned null.
                if (local != null) {
                    DBProvider.tokensDao?.getAllByUid(uid)?.let { localTokens[uid] = it }
                }
            }
            tokens.forEach { token ->
                token.tokens?.forEach {
                    // Amounts are compared as strings, so "1.0" against "1" counts as a change and
                    // triggers a re-save.
                    localTokens[uid]?.find { te -> te.tokenId == it.id }?.let { tokenEntity ->
                        if (tokenEntity.amount != it.amount) {
                            needUpdate = true
                        }
                        // Null or unparseable amounts count as zero; for example, a stored "0.5"
                        // and a remote "1.2" mark the response token enabled.
                        if ((tokenEntity.amount.toBigDecimalOrNull() ?: BigDecimal.ZERO) <
                            (it.amount?.toBigDecimalOrNull() ?: BigDecimal.ZERO)) {
                            it.isEnabled = true
                        }
                    }
                }
            }
            // saveToLocal re-enables tokens whose amount grew, so after this reload their cached
            // amount equals the response and the loop below takes the stored flags.
            if (needUpdate) {
                saveToLocal(tokens, uid)
                DBProvider.tokensDao?.getAllByUid(uid)?.let { localTokens[uid] = it }
            }
            // Copy the stored flags onto the response, re-enabling tokens whose amount grew
            tokens.forEach { token ->
                token.tokens?.forEach {
                    localTokens[uid]?.find { te -> te.tokenId == it.id }?.let { tokenEntity ->
                        if (!tokenEntity.isEnabled &&
                            tokenEntity.amount != it.amount &&
                            (tokenEntity.amount.toBigDecimalOrNull() ?: BigDecimal.ZERO) <
                            (it.amount?.toBigDecimalOrNull() ?: BigDecimal.ZERO)) {
                            it.isEnabled = true
                            it.isAttached = false
                            // Writes the re-enable and the new amount to both the database and the
                            // cache.
                            setTokenEnabled(uid, tokenEntity.tokenId, true, it.amount)
                        } else {
                            it.isEnabled = tokenEntity.isEnabled
                            it.isAttached = tokenEntity.isAttached
                        }
                    }
                }
            }
            // postValue allows this suspend function to run on any thread.
            _tokens.postValue(TokenList(tokens))
        } else {
            // On failure any earlier list stays visible; the empty marker is posted only when no
            // value has been set yet.
            if (_tokens.value == null) {
                _tokens.postValue(TokenListEmpty)
            }
        }
    }

    /**
     * Builds one entity per response token that has a non-null id and upserts them all in one
     * call; tokens without an id are skipped.
     */
    private suspend fun saveToLocal(list: List<TokenPageTokensByBlockchainResponse>, uid: Long) {
        val locals = mutableListOf<TokenEntity>()
        list.forEach {
            it.tokens?.forEach { response ->
                if (response.id != null) {
                    // Known tokens keep their attached flag and enabled state, except that a
                    // larger amount forces enabled.
                    localTokens[uid]?.find { te -> te.tokenId == response.id }
                        ?.let { tokenEntity ->
                            val attached = tokenEntity.isAttached
                            var enabled = tokenEntity.isEnabled
                            if ((tokenEntity.amount.toBigDecimalOrNull() ?: BigDecimal.ZERO) <
                                (response.amount?.toBigDecimalOrNull() ?: BigDecimal.ZERO)) {
                                enabled = true
                            }
                            // The row id is the token id with the user id appended as text, so
                            // "eth" and 7 give "eth7"; missing fields become empty strings.
                            locals.add(
                                TokenEntity(
                                    id = response.id + uid,
                                    tokenId = response.id,
                                    userId = uid,
                                    blockchain = response.blockchain ?: "",
                                    slug = response.slug ?: "",
                                    amount = response.amount ?: "",
                                    isEnabled = enabled,
                                    isAttached = attached
                                )
                            )
                        } ?: run {
                        // Tokens not in the cache start enabled and not attached.
                        locals.add(
                            TokenEntity(
                                id = response.id + uid,
                                tokenId = response.id,
                                userId = uid,
                                blockchain = response.blockchain ?: "",
                                slug = response.slug ?: "",
                                amount = response.amount ?: "",
                                isEnabled = true,
                                isAttached = false
                            )
                        )
                    }
                }
            }
        }
        // Skips the DAO call when no token qualified.
        if (locals.isNotEmpty()) {
            DBProvider.tokensDao?.upsertList(locals)
        }
    }
}

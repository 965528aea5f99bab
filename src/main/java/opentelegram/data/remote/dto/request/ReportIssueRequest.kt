/*
 * Request body carrying an issue report with system info, username and version.
 */
package opentelegram.data.remote.dto.request

data class ReportIssueRequest(
    private val userMessage: String,
    private val sysInfo: String,
    private val username: String,
    private val version: String,
)

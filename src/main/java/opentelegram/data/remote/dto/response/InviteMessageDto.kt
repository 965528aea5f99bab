/*
 * Declares an empty class with no fields, so its instances compare by reference.
 */
package opentelegram.data.remote.dto.response

class InviteMessageDto

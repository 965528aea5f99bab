/*
 * Declares an empty public class with no fields or methods.
 */
package opentelegram.data.remote.dto.request.swap

public class CreateSwapRequestExternalSyntheticBackport0 {
}

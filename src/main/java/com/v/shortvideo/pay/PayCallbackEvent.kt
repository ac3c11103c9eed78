/*
 * Carries a payment outcome state and message to EventBus subscribers.
 */
package com.v.shortvideo.pay

data class PayCallbackEvent(
    var state: CallbackState,
    var message: String?
)

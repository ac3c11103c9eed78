/*
 * Event carrying the user and room IDs for forbidding that user's speech.
 */
package com.tencent.live.event

class ForbiddenSpeechEvent(var userId: String?,var roomId:String?)

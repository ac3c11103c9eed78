/*
 * Event carrying the user and room IDs for adding an audience member to a blacklist.
 */
package com.tencent.live.event

class AddAudienceToBlackListEvent(var userId: String?, var roomId: String?)

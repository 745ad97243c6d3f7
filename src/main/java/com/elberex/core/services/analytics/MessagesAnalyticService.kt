/*
 * Declares one call per tracked action on the messages screen; each takes no argument and returns
 * nothing.
 */
package com.elberex.core.services.analytics

interface MessagesAnalyticService {
    fun sendTagClickEvent()
    fun sendClearTagClickEvent()
    fun sendTagMoreClickEvent()
    fun sendViewCommentsClickEvent()
    fun sendLikeClickEvent()
    fun sendMessageTagClickEvent()
    fun sendNotificationsViewOpenEvent()
}

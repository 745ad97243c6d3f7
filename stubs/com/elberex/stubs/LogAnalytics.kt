// Stand-in for the analytics service: it logs the name of each event.
package com.elberex.stubs

import android.util.Log
import com.elberex.core.services.analytics.MessagesAnalyticService
import java.lang.reflect.Proxy

fun logAnalyticService() = Proxy.newProxyInstance(
    MessagesAnalyticService::class.java.classLoader, arrayOf(MessagesAnalyticService::class.java)
) { _, method, _ -> Log.i("Analytics", method.name) } as MessagesAnalyticService

package com.unity3d.ads.core.domain

import com.unity3d.ads.core.data.model.Listeners
import kotlinx.coroutines.CoroutineScope

// Forwards the show start of the given placement to the listeners.
suspend fun CoroutineScope.notifyShowStarted(listeners: Listeners, placement: String) {
    // Runs in the caller's coroutine context; nothing is launched on the scope.
    listeners.onStart(placement)
}

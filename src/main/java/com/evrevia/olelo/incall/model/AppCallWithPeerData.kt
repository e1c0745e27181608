/*
 * One call as the in-call screens draw it: the call's own data and the far end's name, number and
 * photo.
 */
package com.evrevia.olelo.incall.model

data class AppCallWithPeerData(
    val appCall: AppCall,
    val peerData: CallPeerData,
)

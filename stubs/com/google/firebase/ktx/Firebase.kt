// Stand-in for Firebase's com.google.firebase.ktx.Firebase (not the real SDK): the receiver of the
// Firebase.auth and Firebase.firestore entry points.
package com.google.firebase.ktx

object Firebase

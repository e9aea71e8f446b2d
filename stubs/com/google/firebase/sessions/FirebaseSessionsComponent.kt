// Stand-in for the sessions component of Firebase, which is not served.
package com.google.firebase.sessions

import session.SessionComponentInput

interface FirebaseSessionsComponent {
    interface MainModule {
        companion object {
            /** What the component provides for [input]. */
            fun c(input: SessionComponentInput) = listOf("MainModule.c", input)
        }
    }
}

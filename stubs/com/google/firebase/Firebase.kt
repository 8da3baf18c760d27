// Stand-in for the Firebase SDK (not served): the entry object that its services extend.
package com.google.firebase

object Firebase

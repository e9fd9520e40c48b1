/*
 * All parameters have defaults, which gives a no-argument constructor, so Gson leaves missing keys
 * at 0 or null.
 */
package com.fenravo.smartfront.api.response

import android.support.annotation.Keep

@Keep
data class PushResponse(
  val no: Int = 0,
  val token: String? = null,
  val appType: Int = 0,
  val appName: String? = null,
  val deviceId: String? = null,
  val memberNo: Int = 0,
  val placeNo: Int = 0,
  val userRegistered: String? = null,
  val userModified: String? = null
)

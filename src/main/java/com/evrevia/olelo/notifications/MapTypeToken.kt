/*
 * Gson type token for parsing JSON into Map<String, String>.
 */
package com.evrevia.olelo.notifications

import com.google.gson.reflect.TypeToken

class MapTypeToken : TypeToken<Map<String, String>>()

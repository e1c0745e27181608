/*
 * The legal and web pages linked from the About screen, each at its address. The addresses are
 * placeholders of the example domain.
 */
package com.evrevia.olelo.about

enum class ComplianceUri(val url: String) {
    EULA("https://legal.olelo.example/eula"),
    OPEN_SOURCE("https://legal.olelo.example/open-source"),
    PRIVACY("https://legal.olelo.example/privacy"),
    PRIVACY_SETTINGS("https://legal.olelo.example/privacy-choices"),
    APP_WEB("https://www.olelo.example/"),
}

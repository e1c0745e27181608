/*
 * Kinds of caption lines, with the number that stands for each on the captions socket and in the
 * caption databases.
 */
package com.evrevia.olelo.captions.domain

enum class CaptionType(val code: Int) {
    HYPOTHESIS(0),
    FINAL_RECEIVED(1),
    SYSTEM_INFO(8);

    companion object {
        fun fromCode(code: Int): CaptionType? = entries.firstOrNull { it.code == code }
    }
}

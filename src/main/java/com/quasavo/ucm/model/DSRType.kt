package com.quasavo.ucm.model

// Data class to represent a full DSR type structure
data class DSRType(
    val dsrId: String,
    val requestDescription: String,
    val fields: List<DSRField>
)

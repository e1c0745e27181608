/*
 * Body of an agreement confirmation during sign-up: its title, document versions and type id.
 */
package common

data class ConfirmRequest(
    val title: String?,
    val pesVersion: String?,
    val desVersion: String?,
    val typeId: String?,
)

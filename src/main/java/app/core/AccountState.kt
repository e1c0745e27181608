package app.core

/** The older account screen's account, once loaded. */
data class AccountState(val account: AccountInfo)

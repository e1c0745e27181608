/*
 * Adapts an AccountState flow into an AccountUiState flow, converting each upstream value with
 * toUiState as it is collected.
 */
package com.evrevia.olelo.myaccount.viewmodel

import o.AccountState
import o.AccountUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AccountUiStateFlow(private val upstream: Flow<AccountState>) : Flow<AccountUiState> {
    override suspend fun collect(collector: FlowCollector<AccountUiState>) {
        upstream.collect {
            collector.emit(it.toUiState())
        }
    }
}

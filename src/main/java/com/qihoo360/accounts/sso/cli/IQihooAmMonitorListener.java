package com.qihoo360.accounts.sso.cli;

/**
 * What QihooAmMonitor hears from the SSO service's broadcasts: a change of the shared accounts
 * (1 added, 2 removed, 3 updated, with the account's hash) or a cancelled add-account request.
 */
public interface IQihooAmMonitorListener {
    void onAccountsChanged(int accountsOp, int hashcodeOfAccount);

    void onOperationCanceled(long reqSN);
}

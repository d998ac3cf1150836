/*
 * Fetches the balance for RemoteBalance as an asynchronous Balance request; onResult receives the
 * outcome. Any result code other than OK changes nothing.
 */
package net.melvono.fusiontel.balance.source;

import net.melvono.fusiontel.request.ActivationResult;
import net.melvono.fusiontel.request.AsyncRequestTask;
import net.melvono.fusiontel.request.AuthRequest;
import net.melvono.fusiontel.request.RequestType;
import net.melvono.fusiontel.request.ResultCode;

class BalanceRequest extends AsyncRequestTask {

    final RemoteBalance manager;

    BalanceRequest(RemoteBalance manager) {
        this.manager = manager;
    }

    @Override
    public AuthRequest createRequest() {
        return RequestType.Balance;
    }

    @Override
    public void onResult(ActivationResult result) {
        if (ResultCode.OK.equals(result.getResultCode())) {
            // Each data entry is formatted and sent to the listeners separately, so when there are
            // several entries the last one becomes the stored balance.
            for (String balanceStr : result.getData()) {
                balanceStr = manager.formatBalance(balanceStr);
                manager.notifyListeners(balanceStr);
            }
        }
    }
}

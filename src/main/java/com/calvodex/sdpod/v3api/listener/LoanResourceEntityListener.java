/*
 * Applies a loaned asset's return or end-date change before the update is saved, then closes or
 * extends the parent loan and sends notices after it. beforeDBEvent decides which case applies and
 * records it as the request transient value "operation". afterDBEvent reads that value back for
 * the same request. The two hooks share no other state. If "operation" was never set, the
 * after-save step does nothing.
 */
package com.calvodex.sdpod.v3api.listener;

import com.adventnet.servicedesk.asset.util.AssetNotificationUtil;
import com.adventnet.servicedesk.asset.util.AssetUtil;
import com.adventnet.servicedesk.common.util.CommonAssetUtil;
import com.calvodex.sdpod.v3api.EntityOperation;
import com.calvodex.sdpod.v3api.SDPAPIException;
import com.calvodex.sdpod.v3api.bean.LoanResourceBean;
import com.calvodex.servicedesk.asset.loan.util.AssetLoanUtil;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoanResourceEntityListener implements EntityListener {

    @Override
    public void beforeDBEvent(EntityEvent event) throws Exception {
        LoanResourceBean newBean = (LoanResourceBean) event.new_beanobj;
        LoanResourceBean oldBean = (LoanResourceBean) event.old_ro_beanobj;
        EntityOperation operation = event.request.operation;

        if (operation == EntityOperation.UPDATE) {
            JSONObject assetJSON = newBean.getAsset();
            Long resourceId = newBean.getAsset().optLong("id");
            String comment = newBean.getComments();
            
            // A change to the returned flag counts as a return. Moving an already returned asset
            // back to not-returned is rejected with code 4001.
            if(newBean.getIsReturned() != oldBean.getIsReturned()) {
                if(oldBean.getIsReturned()) {
                    throw new SDPAPIException("sdp.asset.loan.return.failure", 4001, "loaned_assets");
                }
                // The asset goes to "In Store" unless the incoming asset JSON carries a state
                // whose id is nonzero.
                Long resourceStateId  = CommonAssetUtil.getInstance().getAssetStateId("In Store");
                JSONObject stateJSON = assetJSON.optJSONObject("state");
                if (stateJSON != null && stateJSON.optLong("id")!=0L) {
                    resourceStateId = stateJSON.optLong("id");
                }
                
                // The person returning the asset defaults to the loan's loaned_to user. A
                // "returned_by" object on the new bean overrides it.
                Long returned_by = oldBean.getLoan().optJSONObject("loaned_to").optLong("id");
                if ( newBean.optJSONObject("returned_by") != null) {
                    returned_by = newBean.optJSONObject("returned_by").optLong("id");
                }
                Date loanStartDate = new Date(newBean.getLoanStartDateValue());
                Date loanEndDate = new Date(newBean.getLoanEndDateValue());
                // A zero day count from printDiff leaves the loan frequency unchanged.
                int loanedDays = AssetUtil.getInstance().printDiff(loanStartDate, loanEndDate,null,null);
                if ( loanedDays != 0 ) {
                    AssetLoanUtil.getInstance().addLoanFrequency(resourceId,loanedDays);
                }
                // When this update comes from deleting a user, the asset state is not changed.
                // "operation" is still set to "return", so the loan is still closed and notified
                // after the save.
                boolean isDuringUserDeletion = event.request.getTransientValue("isDuringUserDeletion") != null && (Boolean) event.request.getTransientValue("isDuringUserDeletion");
                
                if (!isDuringUserDeletion) {
                    AssetUtil.getInstance().handleState( true, resourceId, resourceStateId,returned_by,true,comment);
                }                
                event.request.setTransientValue("operation", "return");
            }
            
            else if(!newBean.getLoanEndDateValue().equals(oldBean.getLoanEndDateValue())){
                // This branch is reached only when the returned flag is unchanged and the end date
                // differs. The new end is compared against the stored start, not the incoming one.
                Long startTime = oldBean.getLoanStartDateValue();
                Long endTime = newBean.getLoanEndDateValue();
                // An end equal to the start is allowed; only an end strictly before the start
                // fails.
                if(endTime < startTime){
                    throw new SDPAPIException("sdp.inventory.assignownertoWS.leaseend.error", 4001, "end_time");
                }
                else if(!oldBean.getIsReturned() && endTime >= startTime) {
                    AssetUtil.getInstance().changeLoanEnd(resourceId,endTime);
                    event.request.setTransientValue("operation", "extend");
                }
            }
        }
    }

    
    @Override
    public void afterDBEvent(EntityEvent event) throws Exception {

        EntityOperation operation = event.request.operation;

        // Sub-requests never close or extend loans; only the top-level update does.
        if (!event.request.isSubRequest() && operation == EntityOperation.UPDATE) {
            LoanResourceBean oldBean = (LoanResourceBean) event.old_ro_beanobj;
            // getLong throws if the old loan JSON has no "id". The loan is taken from the
            // pre-update bean.
            Long loanId = oldBean.getLoan().getLong("id");
            String internal_operation = (String) event.request.getTransientValue("operation");
            // "skipNotification" suppresses only the notice; the loan is still extended or closed.
            boolean skipNotification = event.request.getTransientValue("skipNotification") != null && (Boolean) event.request.getTransientValue("skipNotification");
            
            LoanResourceBean beanJSON = (LoanResourceBean) event.new_beanobj;
            if ("extend".equals(internal_operation)) {
                AssetLoanUtil.getInstance().checkAndExtendLoan(loanId);
                if (!skipNotification) {
                    JSONArray assetLoanArr = new JSONArray();
                    assetLoanArr.put(beanJSON);
                    AssetNotificationUtil.getInstance().notifyAssetLoanExtendInfo(assetLoanArr);
                }
            } else if ("return".equals(internal_operation)) {
                AssetLoanUtil.getInstance().checkAndCloseLoan(loanId);
                if (!skipNotification) {
                    JSONArray assetLoanArr = new JSONArray();
                    assetLoanArr.put(beanJSON);
                    AssetNotificationUtil.getInstance().notifyReturnAssets(assetLoanArr);
                }
            }
        }
    }

    /**
     * Always false, so a failed delete of a loan resource raises no notification.
     */
    public boolean isNotificationNeededForDeleteFailure() {
        return false;
    }

}

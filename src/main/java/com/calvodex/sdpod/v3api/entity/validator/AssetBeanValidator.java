package com.calvodex.sdpod.v3api.entity.validator;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.servicedesk.asset.util.AssetUtil;
import com.adventnet.servicedesk.asset.util.DepreciationUtil;
import com.adventnet.servicedesk.cmdb.util.CMDBUtil;
import com.adventnet.servicedesk.common.util.CommonAssetUtil;
import com.adventnet.servicedesk.setup.util.ResourceStateInfoUtil;
import com.adventnet.servicedesk.util.AeSdpBridgeInterface;
import com.adventnet.servicedesk.utils.CurrencyUtil;
import com.adventnet.servicedesk.utils.MSPFactory;
import com.adventnet.servicedesk.utils.SDResourceBundle;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;
import com.calvodex.mdh.MDHSettings;
import com.calvodex.sdpod.v3api.APIContext;
import com.calvodex.sdpod.v3api.APIRequest;
import com.calvodex.sdpod.v3api.EntityOperation;
import com.calvodex.sdpod.v3api.FieldDiff;
import com.calvodex.sdpod.v3api.SDPAPIException;
import com.calvodex.sdpod.v3api.bean.AssetBean;
import com.calvodex.sdpod.v3api.bean.EntityBeanObject;
import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.sdpod.v3api.entity.Field;
import com.calvodex.sdpod.v3api.utils.AssetApiUtil;
import com.calvodex.servicedesk.asset.util.BarcodeUtil;
import com.calvodex.servicedesk.security.XSSEncoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Validator for asset beans. preProcess runs first and reshapes the ownership fields (user,
 * department, used_by_asset, loan dates) to fit the asset state. validate then rejects
 * combinations that are still invalid. Most checks look at the diff on UPDATE, so a field that is
 * present but unchanged is not checked again.
 */
public class AssetBeanValidator extends DefaultEntityValidator {

	public AssetBeanValidator(Entity entity) {
		super(entity);
	}

	/**
	 *
	 * Remove the given fields from the EntityBeanObject
	 *
	 * @param currentBean
	 *            It represent the EntityBeanObject
	 * @param fields
	 *            Fields to remove
	 */

	protected void removeFields(EntityBeanObject currentBean,
			String... fields) {
		// A removed field counts as not given at all.
		for (String field : fields) {
			currentBean.remove(field);
		}
	}

	/**
	 * Writes the value as given. JSONObject.NULL keeps the key present as an explicit null.
	 */
	public void set(EntityBeanObject currentBean, String field, Object value) {
		currentBean.put(field, value);
	}

	/**
	 *
	 * Update the null values for fields
	 *
	 * @param currentBean
	 *            It represent the EntityBeanObject
	 * @param fields
	 *            Fields which likely update with null
	 */

	protected void updateNull(EntityBeanObject currentBean, String... fields) {
		// Sets each field to JSONObject.NULL rather than removing it. On UPDATE this marks the
		// field as given with null, so the stored value is cleared instead of left alone.
		for (String field : fields) {
			set(currentBean, field, JSONObject.NULL);
		}
	}

	@Override
	protected boolean doIndividualUniqueCheck(Field field, EntityOperation oper,
			Map<String, FieldDiff> diff, EntityBeanObject currentBean) throws DataAccessException, Exception {
		// For the barcode, the lookup runs only on UPDATE when the barcode is non-empty, not "-"
		// and changed. It always runs on ADD. Returning true skips the inherited unique check. An
		// empty or "-" barcode on UPDATE falls through to it.
		if (field.isUnique() && field.getName().equals("barcode")) {
			if (oper == EntityOperation.UPDATE) {
				String barcode = ((AssetBean) currentBean).getBarCode();
				if (barcode != null && !"".equals(barcode) && !"-".equals(barcode)) {
					if (diff.containsKey("barcode")) {
						if (BarcodeUtil.getInstance().isBarcodeAvail(barcode)) {
							throw new SDPAPIException("Given field is not unique : " + barcode, 4008, "barcode", true);
						}
					}
					return true;
				}
			} else if (oper.equals(EntityOperation.ADD)) {
				String barcode = ((AssetBean) currentBean).getBarCode();
				if (BarcodeUtil.getInstance().isBarcodeAvail(barcode)) {
					throw new SDPAPIException("Given field is not unique : " + barcode, 4008, "barcode", true);
				}
				return true;
			}
		} else if (field.isUnique() && field.getName().equals("name")) {
			AssetApiUtil assetUtil = AssetApiUtil.getInstance();
			if (oper.equals(EntityOperation.ADD)) {
				String assetName = ((AssetBean) currentBean).getAssetName();
				if (assetUtil.isAssetExist(assetName)) {
					throw new SDPAPIException("Given field is not unique : " + assetName, 4008, "name", true);
				}
				return true;
			} else if (oper.equals(EntityOperation.UPDATE)) {
				String assetName = ((AssetBean) currentBean).getAssetName();
				if (assetName != null && !"".equals(assetName) && !"-".equals(assetName)) {
					if (diff.containsKey("name")) {
						// The name is compared case-insensitively with the old value. Changing
						// only its case, such as "pc-01" to "PC-01", does not run the existence
						// lookup.
						if (!assetName.equalsIgnoreCase(diff.get("name").getOldValue().toString())) {
							if (assetUtil.isAssetExist(assetName)) {
								throw new SDPAPIException("Given field is not unique : " + assetName, 4008, "name", true);
							}
						}
					}
					return true;
				}
			}
		}
		// Other fields, and the cases not handled above, use the default unique check.
		return super.doIndividualUniqueCheck(field, oper, diff, currentBean);
	}

	/**
	 *
	 * Validate the Selected fields If validation fails then throw
	 * SDPAPIException
	 *
	 * @param diff
	 *            Diff field with old and new values
	 * @param currentBean
	 *            The EntityBeanObject values
	 * @param req
	 *            APIRequest object either ADD/UPDATE/DELETE
	 * @return true or false
	 * @throws Exception
	 *             If false values throw the SDPAPIException
	 */

	@Override
	public boolean validate(Map<String, FieldDiff> diff,
			EntityBeanObject currentBean, APIRequest req) throws Exception {
		AssetBean bean = (AssetBean) currentBean;

		// Returns before the inherited validation, so with this policy nothing is checked.
		if (req.requestPolicy.skipBasicValidation) {//No I18N
			// basic validation may be we can skip all
			return true;
		}
		boolean valid = super.validate(diff, currentBean, req);
		EntityBeanObject inputJSON =req.inputData.getCurrentBeanObject();
        
        EntityOperation op = req.operation;
        SDResourceBundle bnd = new SDResourceBundle(ServiceDeskUtil.getInstance().getUserId());
        
        if (op.equals(EntityOperation.ADD)) {
        	// On ADD, an account given without a site gets the account's default site, before the
        	// site and account are compared below.
        	if (bean.isUserGivenField("account") && !bean.isUserGivenField("site")){
        		Long accId = bean.getAccountID();
        		Long siteId = MSPFactory.getAccountUtil().getDefaultSiteForAccount(accId);
        		bean.setSite(siteId);
        	}
        }
        
        // The site must belong to the given account.
        if (bean.isUserGivenField("account") && bean.getSiteID() != null && bean.getAccountID() != null){
        	Long siteAccId = MSPFactory.getAccountUtil().getAccountForSite(bean.getSiteID());
        	if (!siteAccId.equals(bean.getAccountID())){
        	throw new SDPAPIException("The account site mismatch, Provide valid account site.", 4001);
        	}
        }
        
        // The default state on ADD is "In Store" for an unowned asset and "In Use" when a user or
        // department is given.
        if (op.equals(EntityOperation.ADD)) {	 				
			if (bean.optJSONObject("state") == null){
				if (bean.getDepartment() == null && bean.getUser() == null ){
					bean.setState(AssetApiUtil.getAssetStateId("In Store"));	// set default state as 'In Store'
				
				}else {
					bean.setState(AssetApiUtil.getAssetStateId("In Use"));
				}
			}	
        }
        if (op.equals(EntityOperation.UPDATE)){
        	// An explicit null state on UPDATE is rejected; on ADD a state is always filled in
        	// above.
        	if (diff.containsKey("state") && bean.optJSONObject("state") == null){
        		throw new SDPAPIException("The asset state cannot be assigned a null value.", 4001);
        	}
        	// The user or department changed but the state did not. If the current state neither
        	// requires nor keeps ownership, the state is moved to "In Use" and the change is
        	// written into the diff. The later checks, such as the license check on a state change
        	// and the state-specific ownership rules, then treat it as an explicit state change.
        	if ((diff.containsKey("user") || diff.containsKey("department")) && !diff.containsKey("state")){	// set default statefor user or department
	    		JSONObject stateObj = bean.getAssetState();
				Long stateId = Long.valueOf(stateObj.get("id").toString());
    			ArrayList<Long> mandateOwnershipStates = AssetApiUtil.getOwnerMandatoryStates(false);
    			ArrayList<Long> justOwnershipIDs = AssetApiUtil.getOwnerMandatoryStates(true);
    			if (!mandateOwnershipStates.contains(stateId) && !justOwnershipIDs.contains(stateId)) {
    				bean.setState(AssetApiUtil.getAssetStateId("In Use"));
    				FieldDiff stateDiff = new FieldDiff("state", stateId, AssetApiUtil.getAssetStateId("In Use"));
    				diff.put("state", stateDiff);
    			}
	    	 }	
        }	
    
		if (op.equals(EntityOperation.ADD)) {
			List<Field> entityFields = req.entity.getFields();
			for (int ind = 0; ind < entityFields.size(); ind++) {
				Field field = entityFields.get(ind);
				// On ADD, entries of collection fields that add referenced entities must be new,
				// so any entry with an "id" is rejected.
				if (field.isAddRefEntityEnabled() && field.isCollection() && bean.has(field)) {
					JSONArray refEntity = bean.optJSONArray(field);
					for (int index = 0; index < refEntity.length(); index++) {
						JSONObject refObject = refEntity.optJSONObject(index);
						if (refObject != null && refObject.has("id")) {
							throw new SDPAPIException(4001, field.getName());
						}
					}
				}
			}
			// check entered asset type. if it is component type asset then throw an exception.
			if (!bean.isNull("device_type")) {													//No I18n
				// A component product cannot be added as a standalone asset through device_type.
				Long productId = bean.getProductId();
				if (AssetUtil.getInstance().isComponent(productId)) {							//No I18n	
					throw new SDPAPIException(4001, "device_type"); 							//No I18N
				}
			}
		}
		// On a department-only change the department must not be null. Under an MSP license it
		// must also belong to the site's account, unless that account is the MSP organization.
		if (op.equals(EntityOperation.UPDATE) && !diff.containsKey("user") && diff.containsKey("department")) {
			Long deptId = bean.getDepartmentID();
			if (deptId == null) {
				throw new SDPAPIException(4001, "department");
			}
			if (ServiceDeskUtil.isMSPLicense()) {
				Long siteId = bean.getSiteID();
				Long accID = MSPFactory.getAccountUtil().getAccountForSite(siteId);
				if (!MSPFactory.getAccountUtil().isMSPOrganization(accID)) {  //For Service Provider
					List accountDeptList = MSPFactory.getMSPDeskUtil().getDepartmentIDsForAccounts(new Long[]{accID});
					if (!accountDeptList.contains(deptId))
						throw new SDPAPIException(4001, "department");
				}
			}
		}
		// Under an MSP license a new user must be in the same account as the asset's site, unless
		// that account is the MSP organization.
		if(ServiceDeskUtil.isMSPLicense() && op.equals(EntityOperation.UPDATE) && diff.containsKey("user")){
			Long userId=bean.getUserID();
			if(userId!=null){
				Long siteId = bean.getSiteID();
				Long accID = MSPFactory.getAccountUtil().getAccountForSite(siteId);
				if (!MSPFactory.getAccountUtil().isMSPOrganization(accID) && !accID.equals(MSPFactory.getAccountUtil().getAccountForSite(ServiceDeskUtil.getInstance().getUserSite(userId)))){
					throw new SDPAPIException(4001, "user");
				}
			}	
		}
		// On ADD, loan_start or loan_end given as an explicit null is rejected. A missing field is
		// accepted.
		if (op.equals(EntityOperation.ADD) && (bean.has("loan_start") && bean.isNull("loan_start") || bean.has("loan_end") && bean.isNull("loan_end"))) {
			throw new SDPAPIException(4001, "loan_start/loan_end");
		}
		if (op.equals(EntityOperation.UPDATE)) {
			// Changing the cost or the acquisition date flags the request so that depreciation is
			// recalculated.
			if (diff.containsKey("purchase_cost") || diff.containsKey("acquisition_date")) {
				req.setTransientValue("depreciationConfigChange", true);
			}
		}
		if (op.equals(EntityOperation.UPDATE)) {
			// The purchase cost can change through "purchase_cost" or through the "Purchase Cost"
			// entry in "costs". Changing it both ways at once is rejected. A non-zero new cost
			// must be greater than the salvage value. For example, with a salvage value of 200, a
			// cost of 200 is rejected and 200.01 passes.
			if (diff.containsKey("purchase_cost") || diff.containsKey("costs")) {
				Long resourceId = bean.getLong("id");
				boolean poFieldCheck = false;				//purchase_cost is changed to a non-zero value
				boolean poCostFieldCheck = false;			//purchase cost entry in costs is changed to a non-zero amount
				boolean poFieldPresent = false;				//purchase_cost is modified
				boolean poCostFieldPresent = false;			//purchase cost entry in costs is modified
				Double poCost = 0d;
				// For cmdb entities the bean id is a CI id. Depreciation is looked up by resource
				// id, so the id is translated first.
				if ("cmdb".equals(req.entity.getGroup())) {
					resourceId = CMDBUtil.getInstance().getResourceID(resourceId);
				}
				if (diff.containsKey("purchase_cost")) {
					poFieldPresent = true;
				}
				if (diff.containsKey("purchase_cost") && !bean.isNull("purchase_cost") && bean.getPurchaseCost() != 0) {
					poFieldCheck = true;
					poCost = bean.getPurchaseCost();
				}
				if (diff.containsKey("costs")) {
					JSONArray costsArr = bean.optJSONArray("costs");
					// Only the first "Purchase Cost" entry counts, because of the break. The cost
					// factor is taken by name if given, otherwise by id. An entry with no
					// cost_factor at all is resolved through its existing cost id.
					for (int ind = 0; ind < costsArr.length(); ind++) {
						JSONObject costObj = costsArr.optJSONObject(ind);
						if (!costObj.isNull("cost_factor")) {
							String costFactor = costObj.getJSONObject("cost_factor").optString("name");
							if (costFactor == null || "".equals(costFactor)) {
								Long costFactorId = costObj.getJSONObject("cost_factor").optLong("id");
								costFactor = CommonAssetUtil.getInstance().getCostFactor(costFactorId);
							}
							if ("Purchase Cost".equals(costFactor)) {
								poCostFieldPresent = true;
								Double amt = costObj.optDouble("amount");
								if (amt != null && amt != 0) {
									poCostFieldCheck = true;
									poCost = amt;
								}
								break;
							}
						} else { // no cost_factor given, resolve it from the existing cost entry
							Long costId = costObj.optLong("id");
							if (costId != null) {
								Long costFactorId = AssetApiUtil.getCostFactorIdForResourceCostId(costId);
								String costFactor = CommonAssetUtil.getInstance().getCostFactor(costFactorId);
								if ("Purchase Cost".equals(costFactor)) {
									poCostFieldPresent = true;
									Double amt = costObj.optDouble("amount");
									if (amt != null && amt != 0) {
										poCostFieldCheck = true;
										poCost = amt;
									}
									break;
								}
							}
						}
					}
				}
				if (poCostFieldPresent && poFieldPresent) {
					throw new SDPAPIException("Please do not modify the purchase cost using both \"purchase_cost\" and the sub entity costs in the same operation.", 4001);
				} else if (poFieldCheck || poCostFieldCheck) {
					Long productId = bean.getProductId();
					// The asset's own depreciation settings are checked first. The product's
					// settings are used only when the asset has no SalvageValue. A SalvageValue of
					// "" or "-" means none is set.
					TreeMap depreciationMap = new DepreciationUtil().getResourceDepreciationInfoAsTreeMap(resourceId);
					if(depreciationMap !=null && depreciationMap.containsKey("SalvageValue")){
						String salvageValueStr = (String)depreciationMap.get("SalvageValue");
						if(salvageValueStr!=null && !"".equals(salvageValueStr) && !"-".equals(salvageValueStr)){
							Double salvageValue = new Double(salvageValueStr);
							if(poCost <= salvageValue){
								throw new SDPAPIException(bnd.getString("sdp.assetAddForm.compare.salvageAndcost"), 4001);
							}
						}
					}else{
						TreeMap productMap = new DepreciationUtil().getComponentDepreciationInfoAsTreeMap(productId);
						if(productMap!=null && productMap.containsKey("SalvageValue")){
							String salvageValueStr = (String)productMap.get("SalvageValue");
							if(salvageValueStr!=null && !"".equals(salvageValueStr) && !"-".equals(salvageValueStr)){
								Double salvageValue = new Double(salvageValueStr);
								if(poCost <= salvageValue){
									throw new SDPAPIException(bnd.getString("sdp.assetAddForm.compare.salvageAndcost"), 4001);
								}
							}
						}
					}
				}
			}
		}
		String barcode = bean.getBarCode();
		if(barcode != null && !"".equals(barcode) && op.equals(EntityOperation.ADD)){
			if(BarcodeUtil.getInstance().isBarcodeAvail(barcode))
				throw new SDPAPIException(bnd.getString("ae.barcode.assetDefAction.barcodeAlreadyExist"),4001);
		}
		// validate the barcode
		if ((barcode != null && ("".equals(barcode) || barcode.equalsIgnoreCase("null")) && op.equals(EntityOperation.ADD) && bean.has("barcode"))		//No I18N
				|| (EntityOperation.UPDATE.equals(op) && diff.containsKey("barcode")		//No I18N
				&& (inputJSON.opt("barcode").equals("") || inputJSON.opt("barcode").equals("null")))) {			//No I18N
			throw new SDPAPIException(4001, "barcode"); 								//No I18N
		}
		// Only smart phones and tablets in IT Helpdesk can stay personal assets
		JSONObject product = bean.getProduct();
		if (product != null) {
			Long prodTypeId = AssetUtil.getInstance().getComponentTypeId(product.optLong("id"));
			if (prodTypeId != null) {
				if ((!MDHSettings.getInstance().isITHelpdesk() || (!prodTypeId.equals(AssetUtil.getInstance().getComponentTypeId(AssetUtil.getInstance().getEditedProductType("Smart Phone"))) //NO I18N
					&& !prodTypeId.equals(AssetUtil.getInstance().getComponentTypeId(AssetUtil.getInstance().getEditedProductType("Tablet")))))// NO I18N
					&& bean.getIsPersonal()) {
						bean.setIsPersonal(false);
				}
			}
			boolean isITResource = AssetUtil.getInstance().isITResource(product.getLong("id"));
			Long resourceStateId = bean.getAssetStateId();
			// checking license
			if (op.equals(EntityOperation.ADD) && isITResource && !resourceStateId.equals(CommonAssetUtil.getInstance().getAssetStateId("Expired")) && !AssetUtil.getInstance().isLicenseCountAvailable()) {
				throw new SDPAPIException("Your license type does not allow you to add or discover more than " + AssetUtil.getInstance().getWorkstationCount() + " IT assets.", 7001);
			}
			if (op.equals(EntityOperation.UPDATE)) {
				if (diff.containsKey("state")) {
					req.setTransientValue("isStateChange", true);
					Long prevStateId = (Long) diff.get("state").getOldValue();
					Long newStateId = (Long) diff.get("state").getNewValue();
					// Moving an IT asset out of "Expired" or "Disposed" into any other state uses
					// up a license again.
					if ((prevStateId.equals(CommonAssetUtil.getInstance().getAssetStateId("Expired"))
							|| prevStateId.equals(CommonAssetUtil.getInstance().getAssetStateId("Disposed")))
							&& !newStateId.equals(CommonAssetUtil.getInstance().getAssetStateId("Disposed"))
							&& !newStateId.equals(CommonAssetUtil.getInstance().getAssetStateId("Expired"))
							&& isITResource && !AssetUtil.getInstance().isLicenseCountAvailable()) {
						throw new SDPAPIException("Your license type does not allow you to add or discover more than " + AssetUtil.getInstance().getWorkstationCount() + " IT assets.", 7001);
					}
				} else if (diff.containsKey("product")) {
					Long oldProductId = (Long) diff.get("product").getOldValue();
					Long newProductId = (Long) diff.get("product").getNewValue();
					Long assetStateId = bean.getAssetStateId();
					ArrayList disposedAndExpiredStateIds = ResourceStateInfoUtil.getInstance().getDisposedAndExpiredStates();
					if (AssetUtil.getInstance().isITAsset(newProductId) && !AssetUtil.getInstance().isITAsset(oldProductId) && !AssetUtil.getInstance().isLicenseCountAvailable() && !disposedAndExpiredStateIds.contains(assetStateId)) {
						throw new SDPAPIException("Your license type does not allow you to add or discover more than " + AssetUtil.getInstance().getWorkstationCount() + " IT assets.", 7001);
					}
				}
			}
		}
		// On UPDATE, making a component or a disposed asset loanable is an error. On ADD it is
		// silently reset below.
		if (op.equals(EntityOperation.UPDATE) && diff.containsKey("is_loanable")) {
			Long resStateId = bean.getAssetStateId();
			if (bean.isLoanable() && (AssetUtil.getInstance().isComponent(product.optLong("id")) || resStateId!=null && resStateId.equals(CommonAssetUtil.getInstance().getAssetStateId("Disposed")))) {
				throw new SDPAPIException(bnd.getString("sdp.assets.ownership.loanable.check"), 4001, "is_loanable");
			}
		}
		// Make sure component/Asset with Resource state Disposed cannot be made loanable, if made so set it to false
		if (op.equals(EntityOperation.ADD) && bean.isLoanable()) {
			Long resStateId = bean.getAssetStateId();
			if (AssetUtil.getInstance().isComponent(product.optLong("id")) || resStateId!=null && resStateId.equals(CommonAssetUtil.getInstance().getAssetStateId("Disposed"))) {
				bean.setLoanable(false);
			} 
		}		
		// The ownership, loan and network adapter checks below run only when the inherited
		// validation passed. A failed base validation still goes through the checks before and
		// after this block.
		if (valid) {
			JSONObject resourceState = bean.getAssetState();
			if (resourceState != null) {
				// There are three kinds of state. States in activeStateIDs require an owner.
				// States in justOwnershipIDs allow an owner but do not require one. All other
				// states allow none. "In Repair" is handled on its own and keeps its loan dates.
				ArrayList<Long> activeStateIDs = AssetApiUtil.getOwnerMandatoryStates(false);
				ArrayList<Long> justOwnershipIDs = AssetApiUtil.getOwnerMandatoryStates(true);
				Long resourceStateId = resourceState.getLong("id");
				// On ADD, an asset in "To Be Returned" may have neither loan dates nor a parent
				// asset.
				if (op.equals(EntityOperation.ADD) && resourceStateId.equals(AssetApiUtil.getAssetStateId("To Be Returned"))) {	
					if (!bean.isNull("loan_start") || !bean.isNull("loan_end")) {
						throw new SDPAPIException(bnd.getString("sdp.asset.loan.to.be.returned.error"), 4001, "loan_start/loan_end");
					} else if (!bean.isNull("used_by_asset")) {
						throw new SDPAPIException(bnd.getString("sdp.asset.assoc.to.be.returned.error"), 4001, "used_by_asset");
					}
				}	
				// States without ownership, other than "In Repair", drop any loan dates.
				if (!activeStateIDs.contains(resourceStateId) && justOwnershipIDs!=null && !justOwnershipIDs.contains(resourceStateId) && !resourceStateId.equals(CommonAssetUtil.getInstance().getAssetStateId("In Repair"))) {
					if (!bean.isNull("loan_start") || !bean.isNull("loan_end")) {
						bean.remove("loan_start");
						bean.remove("loan_end");
					}
				}					
				
				if (activeStateIDs.contains(resourceStateId)) {
					// A component in an active state has to be associated with a parent asset
					if (AssetUtil.getInstance().isComponent(bean.getProductId())) {
						if (bean.isNull("used_by_asset") && op.equals(EntityOperation.UPDATE) && !diff.containsKey("state") && !diff.containsKey("used_by_asset")) {
							bean.setProductChange(true);
						} else {
							if (bean.isNull("used_by_asset")) {
								throw new SDPAPIException(bnd.getString("sdp.assets.component.ownership.error"), 4001, "used_by_asset");
							} else {
								//assigning one component as child of another component 
								bean.remove("user");
			                    bean.remove("department");
							}
							
						}
					}

					
					JSONObject usedByAsset = bean.getUsedByAsset(); 	
					if (usedByAsset != null) {
						Long assetId = null;
						// For the "assetci" and "workstationci" entities the asset id comes from
						// the asset_id field, not from the bean id. The self-association and child
						// checks need the asset's own id.
						if(!"assetci".equals(req.entity.getName()) && !"workstationci".equals(req.entity.getName())){
							assetId = bean.getId();
						}
						else{
							assetId = bean.optLong("asset_id");
						}
						// check self association
						if (op.equals(EntityOperation.UPDATE) && assetId !=null && assetId.equals(bean.getUsedByAssetID())) { //prevent self association case
							throw new SDPAPIException(bnd.getString("sdp.resource.self.association.error"), 4001); // validation check to prevent self association. If an asset is selected as associated asset for itself then an exception will be thrown.
						}
						JSONObject usedBy = bean.getUser();
						JSONObject department = bean.getDepartment();
						// On ADD, an asset with a parent may not also have a user or department.
						if (EntityOperation.ADD.equals(op)) {
							if (usedBy != JSONObject.NULL && usedBy != null) {
								throw new SDPAPIException(bnd.getString("sdp.assets.ownership.user.constraint"), 4001, "user");
							}
							if (department != JSONObject.NULL && department != null) {
								throw new SDPAPIException(bnd.getString("sdp.assets.ownership.department.constraint"), 4001, "department");
							}
						} else if (EntityOperation.UPDATE.equals(op)) {
							if (diff != null && diff.containsKey("used_by_asset") //No I18N
									&& ((diff.containsKey("department") && bean.getDepartment() != null) //No I18N
											|| (diff.containsKey("user") && bean.getUser() != null))) { //No I18N
								throw new SDPAPIException(bnd.getString("sdp.assets.ownership.user.dept.check"), 4001, "user");
							}
						}
						Long id = bean.getUsedByAssetID();
						// The parent must be an asset. Loan dates are dropped because an
						// associated asset carries no loan.
						if (!AssetUtil.getInstance().isAsset(id)) {
							throw new SDPAPIException(bnd.getString("sdp.assets.ownership.association"), 4001, "used_by_asset");
						} else {
							if (bean.isNull("loan_start") || bean.isNull("loan_end") || bean.getLoanStart() != null || bean.getLoanEnd() != null) {
								bean.remove("loan_start");
								bean.remove("loan_end");
							}
							// Make sure we do not allow an asset to be assoicated to an asset which is already associated to another asset
							if (op.equals(EntityOperation.UPDATE)) {	 			
								// An asset that already has resources associated to it cannot
								// itself be associated to a parent. This keeps associations one
								// level deep.
								List<Long> associatedResources = AssetApiUtil.getImmediateAssociatedResources(assetId, true);
								if (associatedResources.size() != 0) {
									throw new SDPAPIException(bnd.getString("sdp.assets.parent.association.check"), 4001);
								}
							}

							Long associatedAssetId = bean.getUsedByAssetID();
							
							// The site check applies only to assets that are not components.
							// siteId stays null unless an MSP license is active, and then it holds
							// all sites of the bean's account.
							if (!AssetApiUtil.getInstance().isComponentByResourceId(assetId)) {
								Object[] siteId = null;
								if (ServiceDeskUtil.isMSPLicense()) {
									Map siteList = MSPFactory.getAccountUtil().getSitesForAccount(bean.getAccountID());
									siteId = siteList.keySet().toArray();
								}
								if (EntityOperation.ADD.equals(op) || (EntityOperation.UPDATE.equals(op) && diff != null && diff.containsKey("used_by_asset"))) { //No I18N
									// the parent asset has to be one of the assets of the account's sites
									Map allowedAssets = AssetUtil.getInstance().getSiteAssetListToSelect(siteId, null, null, null, null);
									if (!allowedAssets.containsKey(associatedAssetId)) {
										throw new SDPAPIException(bnd.getString("sdp.assets.association.error", new Long[] { associatedAssetId }), 4001, "used_by_asset");
									}
								}
							}
							// Handle if parent asset is in inactive user state
							if (EntityOperation.ADD.equals(op) || (EntityOperation.UPDATE.equals(op) && diff != null && diff.containsKey("used_by_asset"))) { //No I18N
								// A parent whose own parent is owned by an inactive user is
								// rejected.
								Long parentAssetId = AssetUtil.getInstance().getParentResourceID(associatedAssetId);
								if (parentAssetId != null) {
									if (AssetUtil.getInstance().isAssetOwnedByInactiveUser(parentAssetId)) {
										throw new SDPAPIException(bnd.getString("sdp.asset.associate.inactive.user"), 4001);
									}
								}
							}
						}
					}
					else {
						JSONObject user = bean.getUser();
						JSONObject department = bean.getDepartment();

						// if given department not exist in Department list to select menu then throw 4001 error
						if (department!=null) {
							Long deptId = null;
							if(department.has("id")){
								deptId = department.optLong("id");
							}
							Map departmentMap = ServiceDeskUtil.getInstance().getAllDepartmentsToSelect(ServiceDeskUtil.getInstance().getAssociatedSites(APIContext.getLoggedInUserId()).toArray(), null, null, null,true,0);
							if (deptId == null || !departmentMap.containsKey(deptId)) {
								throw new SDPAPIException(4001, bnd.getString("sdp.users.department.access.error"));
							}
						}

						// An active state without a parent needs a user or a department.
						if (bean.isNull("user") && bean.isNull("department")) {
							throw new SDPAPIException(bnd.getString("sdp.assets.ownership.user.dept.check"), 4012, "used_by_asset");
						}
						JSONObject lease_startdate = bean.getLoanStart();
						JSONObject lease_enddate = bean.getLoanEnd();
						// Loan dates come in pairs: one without the other is rejected.
						if ((lease_startdate != null) || (lease_enddate != null)) {
							if (lease_startdate == null) {
								throw new SDPAPIException(bnd.getString("sdp.inventory.assignownertoWS.jserror1"), 4001, "loan_start");
							} else if (lease_enddate == null) {
								throw new SDPAPIException(bnd.getString("sdp.inventory.assignownertoWS.jserror2"), 4001, "loan_end");
							}
						}
						// A loan needs a user. A parent asset, or a department without a user, is
						// not enough.
						if (!bean.isNull("loan_start")) {
							if (!bean.isNull("used_by_asset")) {
								throw new SDPAPIException(bnd.getString("sdp.assets.loan.user.error"), 4001);
							} else if (!bean.isNull("department") && bean.isNull("user")) {
								throw new SDPAPIException(bnd.getString("sdp.assets.loan.department.error"), 4001);
							} else {
								if(bean.isNull("user")){
									throw new SDPAPIException(bnd.getString("sdp.assets.loan.user.nousererror"), 4001, "user");
								}
							}
						}
					}
				
				} else if (justOwnershipIDs!=null && justOwnershipIDs.contains(resourceStateId)) {
					JSONObject department = bean.getDepartment();
					JSONObject usedByAsset = bean.getUsedByAsset();
					JSONObject usedBy = bean.getUser();
					Long assetId = bean.optLong("asset_id");
					if (op != null && op.equals(EntityOperation.ADD)) {
						if (usedByAsset != null && usedBy != null) {
							throw new SDPAPIException(bnd.getString("sdp.assets.ownership.combination.error"), 4001, "state"); // as operations are combined, we have no way to show which field has error and hence we keep it at state
						} else if (usedByAsset != null && department != null) {
							throw new SDPAPIException(bnd.getString("sdp.assets.ownership.combination.error"), 4001, "state");
						}
					} else if (op != null && op.equals(EntityOperation.UPDATE)) {
						if (diff.containsKey("used_by_asset") && diff.containsKey("user") && usedByAsset != null && usedBy != null) {
							throw new SDPAPIException(bnd.getString("sdp.assets.ownership.combination.error"), 4001, "state");
						} else if (diff.containsKey("used_by_asset") && diff.containsKey("department") && usedByAsset != null && department != null) {
							throw new SDPAPIException(bnd.getString("sdp.assets.ownership.combination.error"), 4001, "state");
						}
					}
					// An asset cannot be its own parent.
					if (op.equals(EntityOperation.UPDATE) && assetId !=null && assetId.equals(bean.getUsedByAssetID())) {
						throw new SDPAPIException(bnd.getString("sdp.resource.self.association.error"), 4001);
					}
				} else {
					JSONObject department = bean.getDepartment();
					JSONObject usedByAsset = bean.getUsedByAsset();
					JSONObject usedBy = bean.getUser();	
					// States without ownership reject any owner. On UPDATE only the owner fields
					// that changed are checked.
					if (op != null && (op.equals(EntityOperation.ADD) || (op.equals(EntityOperation.UPDATE) && diff != null && (diff.containsKey("department") || diff.containsKey("used_by_asset") || diff.containsKey("user"))))) {
						if (op.equals(EntityOperation.UPDATE)) {
							if (diff.containsKey("used_by_asset") && usedByAsset !=null) {
								throw new SDPAPIException(bnd.getString("sdp.assets.state.parentasset.error"), 4001, "state");
							} else if (diff.containsKey("user") && usedBy !=null) {
								throw new SDPAPIException(bnd.getString("sdp.assets.state.user.error"), 4001, "state");
							} else if (diff.containsKey("department") && department != null) {
								throw new SDPAPIException(bnd.getString("sdp.assets.state.department.error"), 4001, "state");
							} 
						} else {
							if (usedByAsset !=null) {
								throw new SDPAPIException(bnd.getString("sdp.assets.state.parentasset.error"), 4001, "state");
							} else if (usedBy !=null) {
								throw new SDPAPIException(bnd.getString("sdp.assets.state.user.error"), 4001, "state");
							} else if (department != null) {
								throw new SDPAPIException(bnd.getString("sdp.assets.state.department.error"), 4001, "state");
							} 
						}
					}
				}
			}
			// A loanable asset added in an ownership state needs a user with both loan dates. It
			// must have no department and no parent.
			if (op.equals(EntityOperation.ADD) &&  bean.isLoanable() && ResourceStateInfoUtil.getInstance().isOwnershipEnabled(bean.getAssetStateId())) {
				if (bean.getLoanStart() == null || bean.getLoanEnd() == null) { 	// Check for loan start and loan end date when product is loanable
					if (bean.getUserID() == null || bean.getDepartmentID() != null) { //STOP, when there is no user given or department is given for a loanable asset  
						throw new SDPAPIException(bnd.getString("loanable.asset.cannot.be.owned"), 4001);
					}
				}
				if (bean.getUsedByAssetID() != null) { // stop loanable assets to be added with associated asset
					throw new SDPAPIException(bnd.getString("loanable.asset.cannot.be.owned"), 4001);
				}
				if (bean.isNull("user") && bean.isNull("department") && bean.isNull("used_by_asset")) { // Make sure to send at lease one ownership parameter along with request for loanable assets
					throw new SDPAPIException(bnd.getString("loanable.asset.cannot.be.owned"), 4001);
				}	
			}
			// On UPDATE of a loanable asset in an ownership state, every change must end with a
			// user who has both loan dates. A department, a parent or "To Be Returned" is
			// rejected.
			if (op.equals(EntityOperation.UPDATE) && ResourceStateInfoUtil.getInstance().isOwnershipEnabled(bean.getAssetStateId()) && bean.isLoanable()) {
				if (diff.containsKey("used_by_asset") && (bean.getUsedByAssetID() != null) && !(diff.containsKey("user") && bean.getUserID()!=null) && !(diff.containsKey("department") && bean.getDepartmentID()!=null)) {
					throw new SDPAPIException(bnd.getString("loanable.asset.cannot.be.owned"), 4001);
				}
				if (diff.containsKey("department") && bean.getDepartmentID() != null && !(diff.containsKey("user") && bean.getUserID() !=null)) { //Case where null is sent along with department to preserve the department
					throw new SDPAPIException(bnd.getString("loanable.asset.cannot.be.owned"), 4001);
				}
				if (diff.containsKey("user") && bean.getUserID() != null && (bean.getLoanStart() == null || bean.getLoanEnd() == null)) { // Verify that user is being added after loan rules are applied
					throw new SDPAPIException(bnd.getString("loanable.asset.cannot.be.owned"), 4001);
				}
				if (bean.isNull("user") && bean.isNull("department") && bean.isNull("used_by_asset")) { // Make sure to send at lease one ownership parameter along with request for loanable assets
					throw new SDPAPIException(bnd.getString("loanable.asset.cannot.be.owned"), 4001);
				}
				if (diff.containsKey("is_loanable")) { // verify ownership info send along with loanable when loanable is set. 
					// && binds tighter than ||, so this reads as (no user and a department kept
					// without a change) OR (a parent kept without a change).
					if ((!diff.containsKey("user") && bean.getUserID()==null) && (!diff.containsKey("department") && bean.getDepartmentID() !=null) || (!diff.containsKey("used_by_asset") && bean.getUsedByAssetID() !=null)) {
						throw new SDPAPIException(bnd.getString("loanable.asset.cannot.be.owned"), 4001);
					} else if (bean.getUserID() != null && (bean.getLoanStart() == null || bean.getLoanEnd() == null)) {
						throw new SDPAPIException(bnd.getString("loanable.asset.cannot.be.owned"), 4001);
					}
				}
				if(diff.containsKey("state")){
					if (bean.getAssetStateId().equals(AssetApiUtil.getAssetStateId("To Be Returned"))) {
						throw new SDPAPIException(bnd.getString("loanable.asset.cannot.be.owned"), 4001,"state");
					}
				}

				// We do not check for owner null case, because we anyways empty that in preprocess, if we have reduntant owners.
			}	
			// Case where Asset is in inactive user and we change the state of the asset without updating the associated asset. Here we will throw validation error.
			if (diff != null && ResourceStateInfoUtil.getInstance().isOwnershipEnabled(bean.getAssetStateId())) {
				if (!diff.containsKey("used_by_asset") && bean.getUsedByAssetID() != null && !diff.containsKey("user") && !diff.containsKey("department") && diff.containsKey("state")) {
					if (AssetUtil.getInstance().isAssetOwnedByInactiveUser(bean.getUsedByAssetID())) {
						throw new SDPAPIException(bnd.getString("sdp.asset.associate.inactive.user"), 4001, "used_by_asset");
					}
				}
				// User chk during fields that is getting diffed. It is already part of does it exists check for operations with no diff. For instance, activation and deactivation.
				if (!diff.containsKey("user") && bean.getUserID() != null && !diff.containsKey("department") && !AssetUtil.getInstance().isActiveUser(bean.getUserID())) {
					// we throw below exception only if user has not initiated asset states explicitly, during update (Other bean field updates should not cause below validation error)
					if (!diff.containsKey("used_by_asset") && diff.containsKey("state")) {
						throw new SDPAPIException(bnd.getString("sdp.asset.assign.inactive.user"), 4001, "user");
					} else {
						if (diff.containsKey("loan_start") || diff.containsKey("loan_end")) {
							throw new SDPAPIException(bnd.getString("sdp.asset.assign.inactive.user"), 4001, "user");
						} else if (diff.containsKey("used_by_asset") && bean.getUsedByAsset() == null) {
							throw new SDPAPIException(bnd.getString("sdp.asset.assign.inactive.user"), 4001, "user");
						}
					}
				}
			}
			// While "To Be Returned", new loan dates or a new parent are rejected.
			if (bean.getAssetStateId().equals(AssetApiUtil.getAssetStateId("To Be Returned")) && diff != null) {
				 
				if ((diff.containsKey("loan_start") && bean.getLoanStart() != null) || (diff.containsKey("loan_end") && bean.getLoanEnd() != null)) {
					throw new SDPAPIException(bnd.getString("sdp.asset.loan.to.be.returned.error"), 4001, "loan_start/loan_end");
				} else if (diff.containsKey("used_by_asset") && bean.getUsedByAssetID() != null) {  
					throw new SDPAPIException(bnd.getString("sdp.asset.assoc.to.be.returned.error"), 4001, "used_by_asset");
				}
			} 
			if ((bean.has("network_adapters") && op.equals(EntityOperation.ADD)) || (op.equals(EntityOperation.UPDATE) && diff.containsKey("network_adapters"))) {
				JSONObject productJSON = bean.optJSONObject("product");
				Long prodId = productJSON.optLong("id");
				Long comTypeId =AssetUtil.getInstance().getComponentTypeId(prodId);
				if (!AssetApiUtil.isNWAdapterAllowed(comTypeId)) {
					throw new SDPAPIException(bnd.getString("sdp.asset.network.adapters.error"), 4001, "network_adapters");
				} else {
					JSONArray networkInfo = bean.getNetworkInfo();
					ArrayList<String> networkInfoList = new ArrayList<String>();
					for (int ind = 0; ind < networkInfo.length(); ind++) {
						JSONObject networkAdapter = networkInfo.optJSONObject(ind);
						String ip_address = networkAdapter.optString("ip_address");
						boolean validIP = false;
						if (ip_address.contains(",")) {		//IPv4 and IPv6 address //No I18N
						    String ipv4 = ip_address.split(",")[0]; //No I18N
						    String ipv6 = ip_address.split(",")[1]; //No I18N
						    validIP = AssetUtil.getInstance().isValidIp(ipv4) && AssetApiUtil.isIpv6Address(ipv6);
						} else {
						    validIP = AssetUtil.getInstance().isValidIp(ip_address) || AssetApiUtil.isIpv6Address(ip_address);
						}
						if (networkAdapter.isNull("ip_address") || !validIP) {
							throw new SDPAPIException(bnd.getString("sdp.asset.invalid.ip.address", new String[] { XSSEncoder.getInstance().encodeHTML(ip_address) }), 4001, "ip_address");
						}
						if (!networkAdapter.isNull("dhcp")) {
							String isDHCP = networkAdapter.optString("dhcp");
							// dhcp accepts the localized yes/no values, or Yes/No/true/false in
							// any case.
							if (!(isDHCP.equals(bnd.getString("sdp.common.picklistvalues.yes")) || isDHCP.equals(bnd.getString("sdp.common.picklistvalues.no")) || isDHCP.equalsIgnoreCase("Yes") || isDHCP.equalsIgnoreCase("No") || isDHCP.equalsIgnoreCase("true") || isDHCP.equalsIgnoreCase("false"))) {
								throw new SDPAPIException(bnd.getString("sdp.asset.network.adapter.dhcp.restriction"), 4001, "dhcp");
							}
						}
						networkInfoList.add(ip_address);
					}
					// ip_addresses is rebuilt from every adapter, so it always matches the adapter
					// list.
					bean.setIPAddresses(AssetApiUtil.getInstance().getCombinedIPAddress(networkInfoList));		//generating ip_addresses and mac_address from network_adapter array
				}
			}
		}
		// A component cannot be moved to "To Be Returned".
		if (diff != null && diff.containsKey("state") && bean.getAssetStateId().equals(AssetApiUtil.getAssetStateId("To Be Returned")) && AssetUtil.getInstance().isComponent(bean.getProductId())) {
			throw new SDPAPIException(bnd.getString("sdp.component.associate.to.be.returned"), 4001, "state");
		}
		// Spaces handling.
		if (!currentBean.isNull("space")) {
			// The bridge is loaded by class name at runtime.
			AeSdpBridgeInterface sdpBridge = (AeSdpBridgeInterface) Class.forName("com.adventnet.servicedesk.utils.AeSdpBridgeImpl").newInstance(); // No I18N
			JSONObject spaceLocation = sdpBridge.getLocationObject(currentBean.getEntityBeanObject("space").getId().toString()); //It may be null for Deleted Space
			// The space's site must equal the asset's site. A space without a site accepts only
			// assets without a site.
			if (!spaceLocation.isNull("site")) { //When it is Deleted Space, need not check for site.
				if (currentBean.isNull("site")) { //When Assets need to add to case
					throw new SDPAPIException("Cannot add Asset from this Site to Space in another Site.", 4001, "space");
				} else {
					if (!(currentBean.getEntityBeanObject("site").getId().toString()).equals(spaceLocation.getJSONObject("site").get("id").toString())) { //No I18N
						throw new SDPAPIException("Cannot add Asset from this Site to Space in another Site.", 4001, "space");
					}
				}
			} else if (!currentBean.isNull("site")) {
				throw new SDPAPIException("Cannot add Asset from this Site to Space in another Site.", 4001, "space");
			}
		}
		// When the parent is cleared on UPDATE, a restricted user may keep only a user or
		// department they are allowed to see.
		if (op.equals(EntityOperation.UPDATE) && ResourceStateInfoUtil.getInstance().isOwnershipEnabled(bean.getAssetStateId()) && diff !=null && diff.containsKey("used_by_asset") && bean.getUsedByAsset() == null) { // operations for owning state when corresponding used_by_asset is null//No I18N
			if (ServiceDeskUtil.getInstance().isRestrictedAccess()) { // it is restricted to users who are restricted to one or more sites
				if ( bean.getUserID() != null) {
					if (!(AssetApiUtil.getInstance().isLoggedUserAllowedForUser(bean.getUserID()))) { // To throw err when USER is restricted to logged user when owner is another user
						throw new SDPAPIException(bnd.getString("sdp.users.asset.user.access.error"), 4001, "user");
					}
				}
				if ( bean.getDepartmentID() != null) {
					if (!(AssetApiUtil.getInstance().isUserAllowedForDepartment(ServiceDeskUtil.getInstance().getUserId(), bean.getDepartmentID()))) { // To throw err when DEPARTMENT is restricted to restricted user's associated site
						throw new SDPAPIException(bnd.getString("sdp.users.department.access.error"), 4001, "department");
					}
				}
			}
		}
		return valid;
	}

	/**
	 * 
	 * The prerequisite checking steps were taken before validation process.
	 * 
	 * @param diff
	 *            Diff the object
	 * @param currentBean
	 *            The EnityBeanObject where contain the current values
	 * @throws Exception
	 *             If a check fails
	 */
	@Override
	public void preProcess(Map<String, FieldDiff> diff, EntityBeanObject currentBean) throws Exception {
		// Runs before validate. It normalizes ownership, site and cost fields, so validate sees
		// one consistent owner.
		AssetBean bean = (AssetBean) currentBean;
		EntityOperation op = APIContext.getAPIRequest().operation;
		APIRequest apiReq = APIContext.getAPIRequest();
		if (apiReq.requestPolicy.skipBasicValidation) {//No I18N
			// basic validation may be we can skip all
			return;
		}
		SDResourceBundle bnd = new SDResourceBundle(ServiceDeskUtil.getInstance().getUserId());
		ArrayList<Long> activeStateIDs = AssetApiUtil.getOwnerMandatoryStates(false);
		ArrayList<Long> maintainOwnershipIDs = AssetApiUtil.getOwnerMandatoryStates(true);
		JSONObject resourceState = bean.getAssetState();
		Long resourceStateId = bean.getAssetStateId();
		// during component type change, mark the product as changed
		if(op.equals(EntityOperation.UPDATE) && diff.containsKey("product")) { 	// modified//No I18N
			Long oldProductId = (Long) diff.get("product").getOldValue();		//No I18N
			Long newProductId = (Long) diff.get("product").getNewValue();		//No I18N
			String oldProductType = AssetUtil.getInstance().getComponentType(oldProductId);
			String newProductType = AssetUtil.getInstance().getComponentType(newProductId);
			if (oldProductType !=null && !oldProductType.equals(newProductType)) {
				bean.setProductChange(Boolean.TRUE);
			}
		}
		/*
		 * In this case at least one field "used_by_asset","user" or "department " is mandatory, if either of one field is given, remove others.
		 * we check the diff for other than "used_by_asset" here
		 */ 
		if (EntityOperation.UPDATE.equals(op) && ResourceStateInfoUtil.getInstance().isOwnershipEnabled(bean.getAssetStateId()) && diff !=null && !diff.containsKey("used_by_asset") && bean.getUsedByAssetID() != null) { // operations for non diffable user or department //No I18N
			if (diff.containsKey("user") && bean.getUserID() == null || diff.containsKey("department") && bean.getDepartmentID() == null) {
				bean.remove("user");
				bean.remove("department");
				diff.remove("user");
				diff.remove("department");		// case where user or department is null in diff
			}
		}
		// The product-change flag defaults to false when not set above.
		if (bean.isNull("is_product_modified")) {
			bean.setProductChange(Boolean.FALSE);
		}
		// In a state without ownership, UPDATE writes explicit nulls so the stored owner and loan
		// values are cleared. ADD removes the fields, since there is nothing stored to clear. For
		// "In Repair", the owners are nulled when a user has loan dates, or when the user or the
		// parent's owner is inactive. Otherwise the fields are removed.
		if (resourceStateId != null) {
			Long inRepairStateId = CommonAssetUtil.getInstance().getAssetStateId("In Repair");
			if (!activeStateIDs.contains(resourceStateId) && !maintainOwnershipIDs.contains(resourceStateId) && !resourceStateId.equals(inRepairStateId)) { 
				if (op.equals(EntityOperation.UPDATE)) {
					/*
					 * To avoid the errors when null is given
					 */
					updateNull(currentBean, "user", "department", "used_by_asset", "loan_start", "loan_end");
				} else {
					removeFields(currentBean, "user", "department", "used_by_asset", "loan_start", "loan_end");
				}
			} else if (resourceStateId.equals(inRepairStateId) && bean.getUser() != null &&
					(bean.getLoanEnd() != null || bean.getLoanStart() != null )) {								
				updateNull(currentBean, "user", "department", "used_by_asset", "loan_start", "loan_end");
			} else if (resourceStateId.equals(inRepairStateId) && ((bean.getUserID() != null && !AssetUtil.getInstance().isActiveUser(bean.getUserID()))
					|| (bean.getUsedByAssetID()!=null && AssetUtil.getInstance().isAssetOwnedByInactiveUser(bean.getUsedByAssetID())))) {
				updateNull(currentBean, "user", "department", "used_by_asset", "loan_start", "loan_end");
			} else if(resourceStateId.equals(inRepairStateId)) {
				removeFields(currentBean, "user", "department", "used_by_asset", "loan_start", "loan_end");
			}
		}
		// In an ownership state, when the state itself is unchanged, a new parent clears user and
		// department. A new user or department clears the parent, so only one kind of owner
		// remains.
		if(diff != null && !diff.containsKey("state") && (activeStateIDs.contains(resourceState.optLong("id")) || 	//No I18N
				(maintainOwnershipIDs !=null && maintainOwnershipIDs.contains(resourceState.optLong("id"))))){  			//Keep it like this since it covers two cases for checking User or Department.
			if (diff.containsKey("used_by_asset") && !bean.isNull("used_by_asset")){  			//A Parent Asset is selected for this Asset, so clear User and Department //No I18N
				bean.setUser(null);
				bean.setDepartmentId(null);
			}
			else if((diff.containsKey("user") && !bean.isNull("user")) || (diff.containsKey("department") && !bean.isNull("department"))){ 		//changing used_by_asset to null as either User or Department is associated with this Asset  //No I18N
				bean.setUsedByAssetID(null);
			}
		}
		/*
		 * For the update if only department is present in diff set user to null
		 */
		if (op.equals(EntityOperation.UPDATE) && diff != null && diff.containsKey("department") && !diff.containsKey("user")) { //No I18N
			Long currentDeptId = bean.getDepartmentID();
			if (currentDeptId != null) {
				bean.setUser(null);
			}
		}
		/**
		 *  If user dept mismatches, then null the dept value and save user will change the dept automatically to the concerned user dept
		 */
		if(op.equals(EntityOperation.UPDATE) && (diff != null) && diff.containsKey("user") && (!diff.containsKey("department")) && (!bean.isNull("department"))){
			Long userid = bean.getUserID();
			Long currentDeptId = bean.getDepartmentID();
			if(userid != null){
				Long deptId = AssetUtil.getInstance().getDepartmentIdForUser(userid);
				if(currentDeptId != null && !currentDeptId.equals(deptId)){
					bean.setDepartmentId(null);
				}
			}
		}
		/**
		 * When user and department is passed in diff, then to not problem arise is user-dept mismatch passed, validation error message will be thrown
		 */
		if(op.equals(EntityOperation.UPDATE) && (diff != null) && diff.containsKey("user") && diff.containsKey("department") && (!bean.isNull("department"))){
			Long userid = bean.getUserID();
			Long currentDeptId = bean.getDepartmentID();
			if(userid != null){
				Long deptId = AssetUtil.getInstance().getDepartmentIdForUser(userid);
				if(currentDeptId != null && !currentDeptId.equals(deptId)){
					throw new SDPAPIException(4001, "department");
				}
			} else if(userid == null && currentDeptId != null){
				bean.setDepartmentId(currentDeptId);
			}
		}
		if(op.equals(EntityOperation.UPDATE) && (diff != null) && diff.containsKey("used_by_asset") && bean.getUsedByAsset() != null){
			/**
			 * A parent asset given in the update takes precedence over user and department
			 */
			bean.setUser(null);
			bean.setDepartmentId(null);
		}
		// When a user is given on ADD, or set without a department on UPDATE, a department not
		// given is taken from the user's own department when one exists. used_by_asset is removed
		// because a user-owned asset has no parent.
		if ((op.equals(EntityOperation.ADD) && !bean.isNull("user")) || (op.equals(EntityOperation.UPDATE) && diff != null && diff.containsKey("user") && !bean.isNull("user") && (bean.isNull("department")))){ //No I18N
			Long userid = bean.getUserID();
			Long deptId = AssetUtil.getInstance().getDepartmentIdForUser(userid);
			if(deptId != null && bean.isNull("department")){
				bean.setDepartmentId(deptId);
			}
			bean.remove("used_by_asset");	//setting empty and removing user cause some issues as ownership of this asset will be assigned to us
		}
		// Restricted users without the "Resources not in any site" role must give a site.
		if(bean.isNull("site") && ServiceDeskUtil.getInstance().isRestrictedAccess() && !ServiceDeskUtil.getInstance().isUserContainsRole("Resources not in any site")){
			throw new SDPAPIException(4001, "site");
		}
		if(!bean.isNull("department") && bean.isNull("site") && ServiceDeskUtil.getInstance().isRestrictedAccess() && !ServiceDeskUtil.getInstance().isUserContainsRole("Resources not in any site")){
			throw new SDPAPIException(4001, "site");
		}
		// This runs unless the site was changed explicitly or the user's site is to be retained.
		if (!bean.isNull("used_by_asset") && op.equals(EntityOperation.UPDATE) && !diff.containsKey("site") && !bean.getRetainUserSite()) {		    	// Keeping the component site and parent site always same.
			Long siteId = CommonAssetUtil.getInstance().getAssetSiteId(bean.getUsedByAssetID());
			bean.setSite(siteId);
		}
		// An empty purchase_cost string is treated as not given.
		if(!bean.isNull("purchase_cost") && bean.get("purchase_cost").equals("")) { 		//No I18N
			bean.remove("purchase_cost");
		}

		// On ADD, explicit null loan dates are removed, and a user whose department differs from
		// the given one is rejected.
		if(op.equals(EntityOperation.ADD)){
			if(bean.isNull("loan_start")){
				bean.remove("loan_start");
			}
			if(bean.isNull("loan_end")){
				bean.remove("loan_end");
			}

			if( (!bean.isNull("user")) && (!bean.isNull("department")) ){
				Long userId = bean.getUserID();
				Long currentDeptId = bean.getDepartmentID();
				Long deptId = AssetUtil.getInstance().getDepartmentIdForUser(userId);
				if(currentDeptId != null && !currentDeptId.equals(deptId)){
					throw new SDPAPIException(4001, "department");
				}
			}
		}

		// Setting purchase cost found in the costs entity supplied , if costs entity has it and purchase_cost is not provided during ADD.
		// If purchase price is provided make sure it takes precedence over costs entity field.
		boolean isPurchaseCostPresent = false;
		// On ADD, a non-zero purchase_cost, or any "Purchase Cost" entry in costs (by id or by
		// name), counts as a given purchase cost. Only when none is given is the vendor price used
		// below.
		if (op.equals(EntityOperation.ADD)) {
			if (!bean.isNull("purchase_cost") && bean.getDouble("purchase_cost")!=0) {
				isPurchaseCostPresent = true;
			} else  {
				JSONArray costs = bean.optJSONArray("costs");
				if (costs!=null) {
					for (int index=0; index < costs.length(); index++) {
						JSONObject costObj = costs.optJSONObject(index);
						JSONObject cost_factor = costObj.optJSONObject("cost_factor");
						Long purchaseCostFactorId = CommonAssetUtil.getInstance().getCostFactorId("Purchase Cost");
						if (!cost_factor.isNull("id")) { //No I18N
							// The Long on the left is unboxed here, so this compares values, not
							// references.
							if (purchaseCostFactorId != null && purchaseCostFactorId == cost_factor.optLong("id")) {
								isPurchaseCostPresent = true;
							}
						} else {
							String costFactor = cost_factor.optString("name");
							if ("Purchase Cost".equals(costFactor)) {
									isPurchaseCostPresent = true;
							}
						}
					}
				}
			}
		}
		
		// The vendor price is used on ADD when no purchase cost is given. On UPDATE it is used
		// when the vendor changed and purchase_cost is null or 0. The price is divided by the
		// vendor's exchange rate; for example, 1000 at a rate of 2 gives 500. A rate of 0 leaves
		// the price unconverted.
		if ((op.equals(EntityOperation.UPDATE) && diff.containsKey("vendor") && (bean.isNull("purchase_cost") || bean.optDouble("purchase_cost") == 0)) || (op.equals(EntityOperation.ADD)  //NO I18N 	// Always use the purchase cost from vendors if purchase_cost column is absent (or 0) for newly created assets.
				&& !bean.isNull("vendor") && !isPurchaseCostPresent)) {  //No I18N
			JSONObject vendor = bean.optJSONObject("vendor");
			JSONObject product = bean.optJSONObject("product");
			if (vendor != null && vendor.has("id")) {
				Long vendorId = vendor.optLong("id");
				Long productId = product.optLong("id");
				Double price = AssetApiUtil.getPriceForVendor(vendorId, productId);
				JSONObject currencyDetails = new CurrencyUtil().getVendorCurrencyInfo(vendorId);
				Double exchangeRate = currencyDetails.optDouble("currencyExchangeRate");
				if (exchangeRate != null && exchangeRate != 0 && price != null) {
					price = (price/exchangeRate);
				}
				if(price != null){
					bean.setPurchaseCost(price.toString());
					if (op.equals(EntityOperation.UPDATE)) {
						apiReq.setTransientValue("depreciationConfigChange", true);
					}
				}
			}	
		}
		// Moving to "To Be Returned" clears the loan dates and the parent. A user or department
		// must remain to return the asset to. Under restricted access, that owner must be visible
		// to the logged-in user.
		if (op.equals(EntityOperation.UPDATE) && diff != null && diff.containsKey("state") && bean.getAssetStateId().equals(AssetApiUtil.getAssetStateId("To Be Returned"))) {		//No I18N
			updateNull(currentBean, "loan_start", "loan_end", "used_by_asset");
			if (bean.isNull("user") && bean.isNull("department")) {
				throw new SDPAPIException(bnd.getString("sdp.asset.assoc.to.be.returned.error"), 4001, "used_by_asset");
			} else if (ServiceDeskUtil.getInstance().isRestrictedAccess()) {
				if ( bean.getUserID() != null) {
					if (!(AssetApiUtil.getInstance().isLoggedUserAllowedForUser(bean.getUserID()))) { // To throw err when USER is restricted to logged user when owner is another user
						throw new SDPAPIException(bnd.getString("sdp.users.asset.user.access.error"), 4001, "user");
					}
				}
				if ( bean.getDepartmentID() != null) {
					if (!(AssetApiUtil.getInstance().isUserAllowedForDepartment(ServiceDeskUtil.getInstance().getUserId(), bean.getDepartmentID()))) { // To throw err when DEPARTMENT is restricted to restricted user's associated site
						throw new SDPAPIException(bnd.getString("sdp.users.department.access.error"), 4001, "department");
					}
				}
			}
		}
	}
}

/*
 * Renders the cells of a queue list view and decides which of its columns appear. The name column
 * shows the queue name as a link, and the edit column shows only an opening anchor tag. Rows with
 * a configuration item id link to the item's edit page, and all other rows call an inline edit
 * handler with the queue id. The tab to return to is taken from the request attribute, then the
 * request parameter, then the view state, and is saved back into the view state. The name column
 * is shown only when CMDB is disabled, and the edit column only to admin or site-admin users.
 */
package com.adventnet.servicedesk.setup.action;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.servicedesk.cmdb.util.CMDBUtil;
import com.adventnet.servicedesk.common.listview.SDDefaultTransformer;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;
import com.calvodex.servicedesk.security.SecurityUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class GroupEditTransformer extends SDDefaultTransformer {
	private static Logger logger = Logger.getLogger(GroupEditTransformer.class.getName());
	@Override
	public void renderCell(TransformerContext tableContext)throws Exception {

		super.renderCell(tableContext);
		String propName = tableContext.getPropertyName();
		HashMap columnProperties = tableContext.getRenderedAttributes();
		Object id = tableContext.getAssociatedPropertyValue("QUEUEID");
		// Resolving the tab also saves it into the view state, so later requests in this view keep
		// it.
		Object tabName = setFromTabInStateParam(tableContext);
		HttpServletRequest request = tableContext.getRequest();	
		String sdpNonce = SecurityUtil.getInstance().getCSPNonce(request);
		
		// Falls back to the column alias when the context has no property name, the same as in
		// checkIfColumnRendererable.
		if(propName == null){
			propName = (String)tableContext.getColumnConfiguration().getFirstValue("ACColumnConfiguration","COLUMNALIAS");
		}
		if("QUEUENAME".equals(propName))
		{
			// The name is escaped because it is placed as the anchor's text.
			String queueName = escapeHtml(tableContext.getAssociatedPropertyValue("QUEUENAME"));
			String linkStr="<a href='/' data-event='click' nonce='"+sdpNonce+"' data-handler=callQueueAjax('Edit',"+id+") >"+queueName+"</a>";
			// With a configuration item id, the link goes to the item edit page, and the tab is
			// URL-encoded, so "My Tab" becomes "My+Tab".
			if(tableContext.getAssociatedPropertyValue("CI_CIID") != null){
				linkStr="<a href= AddCI.do?ciId="+tableContext.getAssociatedPropertyValue("CI_CIID")+"&mode=edit&fromTab="+URLEncoder.encode(String.valueOf(tabName), "UTF-8")+">"+queueName+"</a>";
			}
			// Deleted rows keep their link and are only greyed out through the CSS class.
			if((Boolean) tableContext.getAssociatedPropertyValue("ISDELETED")){
				tableContext.getRenderedAttributes().put("CSSCLASS", "fontgray");
			}
			tableContext.getRenderedAttributes().put("VALUE", linkStr);
		}
		else if("Edit".equals(propName)){
				// Chooses the link target the same way as the name column, but the value holds
				// only the opening tag.
				String linkStr="<a href='/' data-event='click' nonce='"+sdpNonce+"' data-handler=callQueueAjax('Edit',"+id+") >";
				if(tableContext.getAssociatedPropertyValue("CI_CIID") != null){
					linkStr="<a href=AddCI.do?ciId="+tableContext.getAssociatedPropertyValue("CI_CIID")+"&mode=edit&fromTab="+URLEncoder.encode(String.valueOf(tabName), "UTF-8")+">";
				}
			columnProperties.put("VALUE", linkStr);
		}
	}
	
	@Override
	protected boolean checkIfColumnRendererable(TransformerContext tableContext)
	{
		// Column 3 of the configuration row is read as the property name.
		String propName = (String)tableContext.getColumnConfigRow().get(3);
		HttpServletRequest request = tableContext.getViewContext().getRequest();
		boolean cmdbEnabled;
		try {
			cmdbEnabled = CMDBUtil.getInstance().isCMDBEnabled(request);
			if(propName == null){
				propName = (String)tableContext.getColumnConfiguration().getFirstValue("ACColumnConfiguration","COLUMNALIAS");
			}
			logger.log(Level.INFO,"Prop name : {0}",propName);
			if(propName.equals("QUEUENAME")){
				return !cmdbEnabled;
			}
			else if("Edit".equalsIgnoreCase(propName)){
				// Called for its side effect of storing fromTab in the view state.
				setFromTabInStateParam(tableContext);
				return ServiceDeskUtil.getSDAuthorizationUtil().isUserPermitted(tableContext.getRequest(), "SDAdmin") || ServiceDeskUtil.getSDAuthorizationUtil().isUserPermitted(tableContext.getRequest(), "SDSiteAdmin");
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
	
	/**
	 * Replaces five characters, for example "R&D <x>" becomes "R&amp;D &lt;x&gt;", and a null
	 * value becomes the text "null".
	 */
	private static String escapeHtml(Object value) {
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	private Object setFromTabInStateParam(TransformerContext tableContext) {
		Object tabName = tableContext.getViewContext().getRequest().getAttribute("tabName");
		if(tabName == null) {
			tabName = tableContext.getViewContext().getRequest().getParameter("fromTab");
		}
		if(tabName == null) {
			tabName = tableContext.getViewContext().getStateParameter("fromTab");
		}
		if(tabName != null) {
			logger.log(Level.INFO,"setFromTabInStateParam: fromTab={0}", tabName);
			tableContext.getViewContext().setStateParameter("fromTab", tabName);
		}
		// If CMDB is off, "cmdb" is returned as "Admin", but the view state keeps the value
		// already stored above.
		if(tabName != null && "CMDB".equalsIgnoreCase(tabName.toString())) {
			HttpServletRequest request = tableContext.getViewContext().getRequest();
			try {
				if(!CMDBUtil.getInstance().isCMDBEnabled(request)) {
					tabName = "Admin";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return tabName;
	}

}

/*
 * A plain holder whose public fields the listener methods read. The constructor only stores the
 * three references and copies nothing.
 */
package com.calvodex.sdpod.v3api.listener;

import com.calvodex.sdpod.v3api.APIRequest;
import com.calvodex.sdpod.v3api.bean.EntityBeanObject;

/**
 * The write that listeners are told of: the request, the bean to be written and the stored bean
 * before the write (null on ADD).
 */
public class EntityEvent {
	public APIRequest request;
	public EntityBeanObject new_beanobj;
	public EntityBeanObject old_ro_beanobj;

	public EntityEvent(APIRequest request, EntityBeanObject newBean, EntityBeanObject oldBean) {
		this.request = request;
		this.new_beanobj = newBean;
		this.old_ro_beanobj = oldBean;
	}
}

/*
 * Implementations need a public no-argument constructor, because Entity.newListeners builds them
 * by reflection.
 */
package com.calvodex.sdpod.v3api.listener;

/**
 * Called by the API around the write of an entity's record.
 */
public interface EntityListener {

	void beforeDBEvent(EntityEvent event) throws Exception;

	void afterDBEvent(EntityEvent event) throws Exception;
}

/*
 * Names the two kinds of write a request can make: adding a record or updating one.
 */
package com.calvodex.sdpod.v3api;

/**
 * The write operations of the v3 API: POST adds, PUT updates.
 */
public enum EntityOperation {
	ADD, UPDATE
}

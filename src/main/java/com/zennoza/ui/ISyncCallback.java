/*
 * Callback reporting the outcome of a sync as a byte status.
 */
package com.zennoza.ui;

public interface ISyncCallback {

	void onSyncDone(byte byStatus);
}

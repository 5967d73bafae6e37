/*
 * Empty marker interface for workflow dashlets; it declares no methods.
 */
package com.zennoza.ui;

public interface IWorkflowDashlet {
}

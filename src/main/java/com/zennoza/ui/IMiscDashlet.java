/*
 * Empty marker interface; implementers gain no methods from it.
 */
package com.zennoza.ui;

public interface IMiscDashlet {
}

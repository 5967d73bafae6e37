/*
 * Marker type for list row data; it only extends Serializable.
 */
package com.zennoza.ui;

import java.io.Serializable;

public interface IListViewDTO extends Serializable {

	
}

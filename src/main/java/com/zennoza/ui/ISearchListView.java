/*
 * Called with the view holding the search text, such as an EditText.
 */
package com.zennoza.ui;

import android.view.View;

public interface ISearchListView {

	void onSearch(View searchView);
}

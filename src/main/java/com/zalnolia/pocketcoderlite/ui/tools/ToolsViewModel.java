/*
 * Holds the tools screen's text as observable data. The constructor seeds it with a fixed
 * placeholder, and getText hands observers a read-only view.
 */
package com.zalnolia.pocketcoderlite.ui.tools;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class ToolsViewModel extends ViewModel {

    private MutableLiveData<String> mText;

    public ToolsViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("This is tools fragment");
    }

    public LiveData<String> getText() {
        return mText;
    }
}

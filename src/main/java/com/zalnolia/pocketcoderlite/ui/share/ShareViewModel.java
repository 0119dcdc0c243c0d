/*
 * Holds the share screen's text as observable data. The constructor seeds it with a fixed
 * placeholder, and getText hands observers a read-only view.
 */
package com.zalnolia.pocketcoderlite.ui.share;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class ShareViewModel extends ViewModel {

    private MutableLiveData<String> mText;

    public ShareViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("This is share fragment");
    }

    public LiveData<String> getText() {
        return mText;
    }
}

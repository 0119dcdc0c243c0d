/*
 * Holds the send screen's text as observable data. The constructor seeds it with a fixed
 * placeholder, and getText exposes it read-only, with no setter.
 */
package com.zalnolia.pocketcoderlite.ui.send;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class SendViewModel extends ViewModel {

    private MutableLiveData<String> mText;

    public SendViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("This is send fragment");
    }

    public LiveData<String> getText() {
        return mText;
    }
}

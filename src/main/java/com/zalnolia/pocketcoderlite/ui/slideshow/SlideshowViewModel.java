/*
 * Holds the slideshow screen's text as observable data. The constructor seeds it with a fixed
 * placeholder, and getText hands observers a read-only view.
 */
package com.zalnolia.pocketcoderlite.ui.slideshow;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class SlideshowViewModel extends ViewModel {

    private MutableLiveData<String> mText;

    public SlideshowViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("This is slideshow fragment");
    }

    public LiveData<String> getText() {
        return mText;
    }
}

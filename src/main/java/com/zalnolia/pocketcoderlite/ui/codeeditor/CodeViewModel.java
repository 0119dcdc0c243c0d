package com.zalnolia.pocketcoderlite.ui.codeeditor;

import androidx.lifecycle.ViewModel;

/**
 * The editor screen's ViewModel; it holds nothing yet.
 */
public class CodeViewModel extends ViewModel {
}

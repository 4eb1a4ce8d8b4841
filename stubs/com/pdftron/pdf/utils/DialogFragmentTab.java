// Stand-in for PDFTron's SDK (com.pdftron.pdf.utils.DialogFragmentTab): PDFTron's SDK is not
// served. One tab of a dialog: the fragment class shown in it, with its tag, titles and arguments.
package com.pdftron.pdf.utils;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

public class DialogFragmentTab {
    public final Class<?> _class;
    public final String tabTag;
    public final Drawable tabIcon;
    public final String tabText;
    public final String toolbarTitle;
    public final Bundle bundle;

    public DialogFragmentTab(Class<?> _class, String tabTag, Drawable tabIcon, String tabText,
                             String toolbarTitle, Bundle bundle) {
        this._class = _class;
        this.tabTag = tabTag;
        this.tabIcon = tabIcon;
        this.tabText = tabText;
        this.toolbarTitle = toolbarTitle;
        this.bundle = bundle;
    }
}

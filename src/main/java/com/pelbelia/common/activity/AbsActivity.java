/*
 * Base screen whose onCreate sets mContext, inflates the subclass's layout and then calls main()
 * once, so main can rely on both the views and mContext.
 */
package com.pelbelia.common.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public abstract class AbsActivity extends Activity {

    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(getLayoutId());
        main();
    }

    protected abstract int getLayoutId();

    protected abstract void main();
}

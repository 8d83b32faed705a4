/*
 * Base activity that inflates the layout returned by getLayoutId, which subclasses may override,
 * and finds the toolbar header that setToolbarTitle writes to.
 */
package co.welmevia.app;

import android.os.Bundle;

import app.ui.base.BaseActivity;

import co.welmevia.customviews.header.WAToolbarHeader;

public abstract class TimelineBaseActivity extends BaseActivity{

    //header
    private WAToolbarHeader toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        toolbar = findViewById(R.id.waToolbarHeader);
    }


    /**
     * Works only after onCreate, where toolbar is assigned.
     */
    public void setToolbarTitle(String title){
        toolbar.setTitle(title);
    }

    public int getLayoutId() {
        return R.layout.activity_timeline_of_base;
    }
}

package org.cocos2dx.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;

/**
 * Stand-in for cocos2d-x's activity: shows the view that onCreateView returns, and the engine's
 * dialog. The engine itself is not rebuilt.
 */
public class Cocos2dxActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // View only; cocos2d-x also sets up its engine here.
        setContentView(onCreateView());
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }

    public void showDialog(final String pTitle, final String pMessage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(Cocos2dxActivity.this).setTitle(pTitle)
                        .setMessage(pMessage).setPositiveButton("OK", null).show();
            }
        });
    }
}

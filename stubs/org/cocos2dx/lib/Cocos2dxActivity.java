package org.cocos2dx.lib;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

/**
 * Stand-in for the Cocos2d-x engine's host activity: a plain full-screen view stands for the
 * game's view, which the engine would render. Nothing of the engine is rebuilt.
 */
public class Cocos2dxActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View gameView = new View(this);
        gameView.setBackgroundColor(Color.rgb(90, 30, 120));
        setContentView(gameView);
    }
}

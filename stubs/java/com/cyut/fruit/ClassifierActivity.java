// Stand-in for com.cyut.fruit.ClassifierActivity, the image classifier of another module that no
// served package provides. A plain stand-in: the screen opens and says the classifier is not part
// of this build.
package com.cyut.fruit;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class ClassifierActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView message = new TextView(this);
        message.setGravity(Gravity.CENTER);
        message.setText("The image classifier is not part of this build.");
        setContentView(message);
    }
}

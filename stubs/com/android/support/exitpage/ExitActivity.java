/*
 * Shows a question and two buttons; a tap sets that button's code as the result and finishes.
 */
package com.android.support.exitpage;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the exit-page library's screen: a question and two buttons, answering 29999 (exit)
 * or 39999 (rate) and finishing; back leaves with no answer.
 */
public class ExitActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView question = new TextView(this);
        question.setText("Leave the game?");
        layout.addView(question);
        layout.addView(answerButton("Exit", 29999));
        layout.addView(answerButton("Rate us", 39999));
        setContentView(layout);
    }

    private Button answerButton(String label, final int answer) {
        Button button = new Button(this);
        button.setText(label);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(answer);
                finish();
            }
        });
        return button;
    }
}

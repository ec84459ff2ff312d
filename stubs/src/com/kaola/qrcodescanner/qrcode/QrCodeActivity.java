// Stand-in for the kaola QR code scanner (a camera; not served here). Instead of the camera it
// shows a text field and a button: the typed text is returned as the scanned code, RESULT_OK
// with the text under the extra "url". Back returns RESULT_CANCELED. Views are built in code.
package com.kaola.qrcodescanner.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class QrCodeActivity extends Activity {
    public static final String EXTRA_RESULT = "url";

    private EditText codeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(32, 32, 32, 32);
        codeText = new EditText(this);
        codeText.setId(android.R.id.edit);
        codeText.setHint("QR");
        Button done = new Button(this);
        done.setId(android.R.id.button1);
        done.setText("OK");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT, codeText.getText().toString()));
                finish();
            }
        });
        layout.addView(codeText);
        layout.addView(done);
        setContentView(layout);
    }
}

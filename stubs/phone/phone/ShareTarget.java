// The stand-in phone's share target: it stands in for the system's chooser and for a sharing app, the one
// app on the phone that takes a shared text (ACTION_SEND, text/plain). It shows the text it was handed;
// Back leaves it, as a sharing app is left.
package phone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class ShareTarget extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setId(android.R.id.text1);
        text.setText(getIntent().getStringExtra(Intent.EXTRA_TEXT));
        setContentView(text);
    }
}

/*
 * A layout that stays hidden until a connection check reports a hint. Once inflated, it finds its
 * label, hides itself and starts a ConnectionCheck with itself as the listener. returnPing then
 * shows non-empty text or hides the view. Detaching from the window cleans up the check and drops
 * it.
 */
package ch.sbb.oevnavi.general;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.sbb.oevnavi.R;

public class HintController extends  LinearLayout implements IConnectionCheck {

    private ConnectionCheck connectionCheck;

    private TextView labelHint;

    public HintController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HintController(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.labelHint = (TextView) findViewById(R.id.labelHint);

        // Starts hidden, so only a later returnPing call can make it visible.
        this.setVisibility(GONE);

        // start connection check
        connectionCheck = new ConnectionCheck(this.getContext(), this);
        this.connectionCheck.checkOnSite = true;
        connectionCheck.start();

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (connectionCheck != null) {
            // close connection check here
            connectionCheck.cleanUp();
            connectionCheck = null;
        }
    }


    @Override
    public void returnPing(String text) {
        // Empty text means there is no hint, so the whole layout is hidden rather than showing a
        // blank label.
        if (text.length() == 0) {
            this.setVisibility(GONE);
        } else {
            this.labelHint.setText(text);
            this.setVisibility(VISIBLE);
        }
    }
}

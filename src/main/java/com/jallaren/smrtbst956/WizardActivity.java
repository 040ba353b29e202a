/*
 * First-run wizard: the assistant image slides in, then the message bubble grows into view. Once
 * both animations have ended, tapping the image or the message finishes the wizard, while back
 * finishes it at any time. finishWizard marks the first run as done, opens SlidePanel, starts
 * DeskBoosterService and closes this activity.
 */
package com.jallaren.smrtbst956;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.jallaren.smrtbst956.slidepanel.SlidePanel;
import com.jallaren.smrtbst956.utils.CircInterpolator;

public class WizardActivity extends Activity implements Animation.AnimationListener {
    
    View mAnimView;
    TextView mMsg;
    /**
     * Stays true until the bubble's scale animation ends, so taps during the intro are ignored.
     */
    boolean mLocked = true;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.wizard_layout);
        
        View assistant = findViewById(R.id.assistant_img);
        // Starts 300 pixels to the right of the image's place and slides in over 300 ms.
        TranslateAnimation anim = new TranslateAnimation(300, 0, 0, 0);
        anim.setDuration(300);
        CircInterpolator inter = new CircInterpolator(1);
        anim.setInterpolator(inter);
        // The activity listens to both animations, and onAnimationEnd tells them apart by type.
        anim.setAnimationListener(this);
        assistant.setAnimation(anim);
        assistant.startAnimation(anim);
        
        mAnimView = findViewById(R.id.anim_view);
        mMsg = (TextView)findViewById(R.id.assistant_msg);
        View.OnClickListener listener = new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (!mLocked) {
                    finishWizard();
                }
            }
        };
        findViewById(R.id.assistant_img).setOnClickListener(listener);
        findViewById(R.id.assistant_msg).setOnClickListener(listener);
        
    }
    
    @Override
    public void onAnimationEnd(Animation animation) {
        // The end of the slide shows the bubble and starts its scale; the end of any other
        // animation unlocks taps.
        if (animation != null && animation instanceof TranslateAnimation) {
            View dialog = findViewById(R.id.assistant_msg);
            dialog.setVisibility(View.VISIBLE);
            
            // Pivot values of 1 relative to the view put the pivot at the bubble's bottom-right
            // corner, so it grows out from that corner.
            ScaleAnimation anim = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 1,
                    Animation.RELATIVE_TO_SELF, 1);
            anim.setDuration(300);
            anim.setAnimationListener(this);
            dialog.startAnimation(anim);
        } else {
            mLocked = false;
        }
    }
    
    @Override
    public void onAnimationRepeat(Animation animation) {
    }
    
    @Override
    public void onAnimationStart(Animation animation) {
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back bypasses mLocked and finishes the wizard even mid-animation before default handling
        // runs.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finishWizard();
        }
        return super.onKeyDown(keyCode, event);
    }
    
    private void finishWizard() {
        // Shows loading text while the next activity starts.
        mMsg.setText(R.string.loading_text);
        DeskBoosterSettings.setFirstRun(this, false);
        startActivity(new Intent(this, SlidePanel.class));
        Intent intent = new Intent(this, DeskBoosterService.class);
        startService(intent);
        finish();
    }
    
    @Override
    protected void onDestroy() {
        
        mAnimView = null;
        mMsg = null;
        
        super.onDestroy();
    }
}

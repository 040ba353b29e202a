/*
 * Plays a 3D car animation while a background TriggermanTask kills the apps returned by
 * SystemUtils.getOneKeyKillApps, then reports the freed memory in a toast and closes. onCreate
 * attaches the GL view and starts the task. The renderer calls initScene once and updateScene on
 * each frame. updateScene pans the camera until the camera passes a set point or KillFinished sets
 * mOptimizeFinished. After that it drives the car away and finishes about two seconds after the
 * toast. The Cancel row finishes the activity at once.
 */
package com.jallaren.smrtbst956;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.jallaren.min3d.core.Context3D;
import com.jallaren.min3d.core.Object3d;
import com.jallaren.min3d.core.Object3dGroup;
import com.jallaren.min3d.core.RendererActivity;
import com.jallaren.min3d.parser.IParser;
import com.jallaren.min3d.parser.Parser;
import com.jallaren.min3d.vos.Light;
import com.jallaren.smrtbst956.data.Application;
import com.jallaren.smrtbst956.data.SystemUtils;
import com.jallaren.smrtbst956.data.TaskKillCallback;
import com.jallaren.smrtbst956.data.TriggermanTask;

import java.util.ArrayList;

public class ShakeBoostActivity extends RendererActivity implements View.OnClickListener,
        TaskKillCallback {


    private final float MAX_ROTATION = 40f;
    private final float MAX_CAM_X = 6f;
    private Object3dGroup car;
    /**
     * Degrees added to each tire's x rotation per frame; starts at -5 and grows more negative, so
     * the wheels spin faster.
     */
    private int rotationDirection;
    /**
     * Amount added to the camera's x position on each frame while it pans.
     */
    private float camDirection;

    private Object3d tireLF;
    private Object3d tireLR;
    private Object3d tireRF;
    private Object3d tireRR;

    /**
     * Set by KillFinished; once true, updateScene stops panning and drives the car off.
     */
    boolean mOptimizeFinished = false;
    boolean mCanceled = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tosser_layout);
        ((ViewGroup) findViewById(R.id.scene1Holder)).addView(getGlSurfaceView());
        findViewById(R.id.layoutCancel).setOnClickListener(this);
        mOptimizeFinished = false;
        mCanceled = false;
        startOnekeyTask();
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            switch (id) {
                case R.id.layoutCancel:
                    mCanceled = true;
                    finish();
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void initScene(Context3D context3d) {
        mScene.getLights().add(new Light());
        mScene.getBackgroundColor().setAll(0x00000000);

        // Loads the car model from a raw OBJ resource; the result must be an Object3dGroup with
        // children named tire_rr, tire_rf, tire_lr and tire_lf, because those are looked up next
        // and used on every frame.
        IParser objParser = Parser.createParser(getContext3D(), Parser.Type.OBJ, getResources(),
                "com.jallaren.smrtbst956:raw/camaro2_obj", true);
        objParser.parse();
        car = (Object3dGroup) objParser.getParsedObject();
        mScene.addChild(car);

        tireRR = car.getChildByName("tire_rr");
        tireRF = car.getChildByName("tire_rf");
        tireLR = car.getChildByName("tire_lr");
        tireLF = car.getChildByName("tire_lf");

        // Places each tire at its wheel in model coordinates: left tires at x -0.6, right tires at
        // 0.6, front tires at y 1.11, rear tires at y -1.05.
        tireLF.getPosition().x = -.6f;
        tireLF.getPosition().y = +1.11f;
        tireLF.getPosition().z = .3f;

        tireRF.getPosition().x = .6f;
        tireRF.getPosition().y = 1.11f;
        tireRF.getPosition().z = 0.3f;

        tireRR.getPosition().x = .6f;
        tireRR.getPosition().y = -1.05f;
        tireRR.getPosition().z = 0.3f;

        tireLR.getPosition().x = -0.6f;
        tireLR.getPosition().y = -1.05f;
        tireLR.getPosition().z = 0.3f;

        car.getRotation().x = -90;
        car.getRotation().z = 180;

        mScene.getCamera().setPosition(6.0f, 3.5f, 5.0f);

        Light newLight = new Light();
        // A second light starts at the camera position; updateScene keeps the light at index 0 on
        // the camera while it pans.
        newLight.position.setAllFrom(mScene.getCamera().getPosition());
        mScene.getLights().add(newLight);

        rotationDirection = -5;
        camDirection = -0.01f;
    }

    @Override
    public void updateScene(Context3D context3d) {
        tireRF.getRotation().x += rotationDirection;
        tireLF.getRotation().x += rotationDirection;
        tireRR.getRotation().x += rotationDirection;
        tireLR.getRotation().x += rotationDirection;

        // Speeds the wheels up by one degree per frame until the step reaches -30: from -5 this
        // takes 25 frames, after which it stays at -30.
        if (rotationDirection > -30) {
            rotationDirection--;
        }

        // The camera starts at x 6.0 and moves by -0.01 per frame, so without an early finish the
        // pan ends after about 480 frames, when x drops below 1.2.
        if (mScene.getCamera().getPosition().x < 1.2f || mOptimizeFinished) {
            car.getPosition().z += .2f;
            if (car.getPosition().z > 8) {
                // Once the car is past z 8, the activity finishes if more than 2000 ms have passed
                // since the toast or the clock has gone backwards; if KillFinished has not run,
                // mToastStartTime is still 0, so the first test holds at once.
                long currentTime = System.currentTimeMillis();
                boolean condition = currentTime - mToastStartTime > 2000;
                if (condition || currentTime - mToastStartTime < 0) {
                    finish();
                }
            }
        } else {
            mScene.getCamera().getPosition().x += camDirection;
            mScene.getLights().get(0).position.setAllFrom(mScene.getCamera().getPosition());
        }
    }

    @Override
    protected void configGlSurfaceView() {
        // Asks for an 8-bit RGBA surface with a 16-bit depth buffer and a translucent format, so
        // the zero-alpha background color set in initScene can be transparent.
        getGlSurfaceView().setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        getGlSurfaceView().getHolder().setFormat(PixelFormat.TRANSLUCENT);
    }


    /**
     * Start onekey kill task.
     */
    private void startOnekeyTask() {
        // Memory must be sampled before the task runs, since KillFinished subtracts this reading
        // from a later one; mKilledCount is the number of apps handed to the task, not a count of
        // confirmed kills.
        ArrayList<Application> oneKeyKillApps = SystemUtils.getOneKeyKillApps(this);
        // get available memories.
        mAvailMem1 = SystemUtils.getAvailMem(this);
        mKilledCount = oneKeyKillApps.size();
        TriggermanTask task = new TriggermanTask(this, oneKeyKillApps, this);
        task.execute();
    }

    String mText;
    long mToastStartTime;

    int mKilledCount = 0;
    long mAvailMem1 = 0;

    /**
     * Callback to notify that a task is killed, not used in this activity.
     *
     * @param otherTaskData -- killed task.
     */
    @Override
    public void TaskKilled(Application otherTaskData) {

    }

    /**
     * Callback to notify that kill tasks over.
     * Shows the result message to the user.
     */
    @Override
    public void KillFinished() {
        // Each reading is divided by 1,048,576 and truncated before subtracting: readings of
        // 2,097,152 and 5,767,168 give 2 and 5, so 3 is reported; a drop in free memory is shown
        // as 0.
        long releasedMemory = 0;
        // get available memories.
        long availMem2 = SystemUtils.getAvailMem(this);
        // measure released memory in MB.
        releasedMemory = (availMem2 / 1048576L) - (mAvailMem1 / 1048576L);
        if (releasedMemory < 0) {
            releasedMemory = 0;
        }
        String infoText = getString(R.string.one_kill_result, mKilledCount,
                releasedMemory);
        mText = infoText;

        if (mText != null) {
            Toast.makeText(this, mText, Toast.LENGTH_SHORT).show();
        }

        // Starts the two-second wait that updateScene checks before finishing, and switches the
        // animation to the drive-off phase.
        mToastStartTime = System.currentTimeMillis();
        mOptimizeFinished = true;
    }


}

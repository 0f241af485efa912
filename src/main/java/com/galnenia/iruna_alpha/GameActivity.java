package com.galnenia.iruna_alpha;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.galnenia.iruna_alpha.Menu.MenuManager;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.battle.ActionNotifier;
import com.galnenia.iruna_alpha.battle.UiResourceCache;
import com.galnenia.iruna_alpha.display.ActionDispatcher;
import com.galnenia.iruna_alpha.display.EffectPlayer;
import com.galnenia.iruna_alpha.display.MessageManager;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.graphics.DrawHelper;
import com.galnenia.iruna_alpha.input.TouchInput;
import com.galnenia.iruna_alpha.wait.WaitIndicator;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/** The start: shows the GL surface, runs the frame loop on it and hands its touches on. */
public class GameActivity extends Activity implements GLSurfaceView.Renderer, View.OnTouchListener {
    private GLSurfaceView view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ISFramework.setActivity(this);
        AppContext.context = this;
        AppContext.storagePath = getFilesDir().getPath();
        UiResourceCache.getInstance().preload();
        super.onCreate(savedInstanceState);
        view = new GLSurfaceView(this);
        view.setRenderer(this);
        view.setOnTouchListener(this);
        setContentView(view);
        MenuManager.start(MenuManager.MAIN_MENU);
    }

    @Override
    protected void onDestroy() {
        UiResourceCache.getInstance().clearCache();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        view.onPause();
        if (MenuManager.getScreen() != null) {
            MenuManager.getScreen().onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        view.onResume();
    }

    /** Back leaves the open screen for menu 4. */
    @Override
    public void onBackPressed() {
        MenuManager.changeMenu(MenuManager.MAIN_MENU);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int index = event.getActionIndex();
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_POINTER_DOWN) {
            action = MotionEvent.ACTION_DOWN;
        } else if (action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_CANCEL) {
            action = MotionEvent.ACTION_UP;
        }
        NativeUImanager.addTouch(action, (int) event.getX(index), (int) event.getY(index));
        TouchInput.onTouchEvent(event);
        return true;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        gl.glViewport(0, 0, width, height);
        DrawHelper.setScreenSize(width, height);
    }

    /**
     * One frame: the time step, this frame's touches, what the server sent (its records and chat),
     * the timers of the log, the battle notices and the effects, the open menu, then the 2D layer.
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        FrameTimer.tick();
        int ms = (int) FrameTimer.getDelta();
        NativeUImanager.nextFrame();
        TouchInput.nextFrame();
        // The server's monster changes of this frame and where the monsters stand, before what
        // is done to them.
        NativeConnection.applyMonsterData();
        NativeConnection.loadMonsterPositions();
        NativeConnection.processServerMessages();
        NativeConnection.loadChatMessages();
        NativeConnection.loadBuffList();
        // The player's chat group: its master, the members who came and went, and, when channel 2
        // says so, the group the player is in and its settings (after the master, which they keep).
        NativeConnection.changeGroupMaster();
        NativeConnection.addGroupMembers();
        NativeConnection.removeGroupMembers();
        if (NativeConnection.getGroupChatState(2) == 2) {
            NativeConnection.loadGroupInfo();
            NativeConnection.setGroupChatState(2, 3);
        }
        // The server's change flags: 1 the party, 2 the friends, 4 the guild, 8 the players nearby
        // and their figures, 16 the player's equipment.
        int changed = NativeConnection.getChangeFlag();
        if ((changed & 1) != 0) {
            NativeConnection.loadPartyList();
        }
        if ((changed & 2) != 0) {
            NativeConnection.loadFriendList();
        }
        if ((changed & 4) != 0) {
            NativeConnection.loadGuildInfo();
            NativeConnection.updateGuildMembers();
        }
        if ((changed & 8) != 0) {
            NativeConnection.updateVicinagePositions();
            NativeConnection.loadPlayerFigure();
        }
        if ((changed & 16) != 0) {
            NativeConnection.loadEquipList();
        }
        MessageManager.getInstance().update(ms);
        ActionNotifier.getInstance().update(ms);
        ActionDispatcher.getInstance().update(ms);
        EffectPlayer.update(ms);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        DrawHelper.beginFrame(gl);
        MenuManager.run();
        EffectPlayer.draw();
        WaitIndicator.draw(ms);
        DrawHelper.endFrame();
    }
}

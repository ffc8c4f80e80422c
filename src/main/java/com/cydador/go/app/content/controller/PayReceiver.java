/*
 * Handles broadcasts carrying the action that SectionFragment passes as the Action extra with its
 * "q用户登录IA" request. The "Msg" extra is parsed with XmlParser. On the success status, the shared
 * stage lock preferences are rewritten so that exactly the listed courses are marked unlocked. On
 * the failure status, the server's Error text is toasted.
 */
package com.cydador.go.app.content.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import java.util.List;
import java.util.Map;

import unnamed.ResultHolder;
import unnamed.UserStore;
import unnamed.XmlParser;

public class PayReceiver extends BroadcastReceiver {

    public static final String actionIaLogin = "com.cydador.go.msg.ia";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Assumes the broadcast has an action; a null action would throw here.
        if (intent.getAction().equals(actionIaLogin)) {
            String msg = intent.getStringExtra("Msg");
            ResultHolder resultHolder = XmlParser.getInstance().parsePacket(msg);
            if (resultHolder.status.equals("q用户登录IA成功")) {
                UserStore.UserPrefs userPrefs = new UserStore.UserPrefs(context);
                //更新已购课程的解锁状态
                List<Map> boughtCourses = (List<Map>) resultHolder.getList("l课程");
                SharedPreferences courseListPrefs =
                        userPrefs.getStageLockPrefs("");
                SharedPreferences.Editor editor = courseListPrefs.edit();
                // Clearing first means a course missing from this reply loses any unlock flag it
                // had before.
                editor.clear();
                for (Map boughtCourse : boughtCourses) {
                    // Each course's Name becomes a preference key with value true.
                    editor.putBoolean((String) boughtCourse.get("Name"), true);
                }
                // SectionFragment listens on these same stage lock preferences, so this write
                // makes its grid redraw.
                editor.apply();
            } else if (resultHolder.status.equals("q用户登录IA失败")) {
                Toast.makeText(context, resultHolder.getString("Error"), Toast.LENGTH_LONG).show();
            }
        }
    }
}

/*
 * Fills the debug action map for CourseActivity with named actions. They toggle drawing switches,
 * replay recorded pen events into the current course ware, log out, or open the about page. The
 * DebugCall entries take no arguments, while the DebugHandler entry receives a map whose "target"
 * entry it treats as a Context.
 */
package com.jalnelia.aclass.debug;

import android.content.Context;
import android.os.Environment;
import android.view.Gravity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.base.activity.SingleFragmentActivity;
import com.base.utils.JsonUtils;
import com.base.utils.ToastUtil;
import com.lei.core.annotation.DebugTarget;
import com.lei.core.DebugAction;
import com.lei.core.DebugCall;
import com.lei.core.DebugHandler;
import com.lei.core.DebugRegister;
import com.velnovio.proxy.AppServices;
import com.velnovio.proxy.PenDebugSwitches;
import com.velnovio.utils.ThreadUtils;
import com.jalnelia.aclass.CourseSession;
import com.jalnelia.aclass.YKApplication;
import com.jalnelia.aclass.activity.CourseActivity;
import com.board.aclass.pen.WritingPenEvent;
import com.jalnelia.aclass.view.GridRulerView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@DebugTarget(target= CourseActivity.class)
public class CourseActivityRegisterDebug implements DebugRegister {
    @Override
    public void registerDebug(Map<String, DebugAction> debugDefine) {
        debugDefine.put("网格线开关", new DebugCall() {
            @Override
            public void call() {
                // Toggles a static flag, so the change reaches everything that reads
                // GridRulerView.debugEnabled, not one instance.
                GridRulerView.debugEnabled = !GridRulerView.debugEnabled;
            }
        });
        // Flips the skipClosePoints switch of PenDebugSwitches and toasts the new value.
        debugDefine.put("笔锋锯齿优化", (DebugCall)()->{
            AppServices.getService(PenDebugSwitches.class).setSkipClosePoints(!AppServices.getService(PenDebugSwitches.class).isSkipClosePoints());
            ToastUtil.Companion.showWithGravity(YKApplication.getInstance().getTopActivity(), "bifeng 锯齿 " + AppServices.getService(PenDebugSwitches.class).isSkipClosePoints(), 0, Gravity.CENTER);
        });
        debugDefine.put("笔锋测试", (DebugCall)()->{
            // Same pattern for the drawLineBounds switch: read, negate, write, then read again for
            // the toast text.
            AppServices.getService(PenDebugSwitches.class).setDrawLineBounds(!AppServices.getService(PenDebugSwitches.class).isDrawLineBounds());
            ToastUtil.Companion.showWithGravity(YKApplication.getInstance().getTopActivity(), "bifeng 测试 " + AppServices.getService(PenDebugSwitches.class).isDrawLineBounds(), 0, Gravity.CENTER);
        });


        debugDefine.put("板书笔记测试", (DebugCall)()->{
            // File reading runs on a new plain thread, so it stays off the UI thread, and the pen
            // events are handed to the course ware from that thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    File file = new File(Environment.getExternalStorageDirectory(), "bifeng_test1.txt");
                    if (file.exists()) {
                        // A read or parse error adds nothing, because events are only added after
                        // the whole file has been read; a failure while adding stops at that event.
                        // Either error is printed, and the file is closed.
                        try (FileReader fr = new FileReader(file);
                             BufferedReader br = new BufferedReader(fr)) {
                            String line;
                            Map<Long, List<WritingPenEvent>> map = new HashMap<>();
                            while ((line = br.readLine()) != null) {
                                // Only lines starting with "{" are parsed as JSON events; every
                                // other line is skipped.
                                if (line.startsWith("{")) {
                                    WritingPenEvent event = JsonUtils.fromJson(line, WritingPenEvent.class);
                                    // Events are grouped by their unique key, and each group keeps
                                    // the order of the file.
                                    List<WritingPenEvent> events = map.get(event.getUniqueKey());
                                    if (events == null) {
                                        events = new ArrayList<>();
                                        map.put(event.getUniqueKey(), events);
                                    }
                                    // Events of board 12 are moved forward five pages before
                                    // replay; for example, page 3 becomes page 8.
                                    if (event.boardId == 12) {
                                        event.page += 5;
                                    }
                                    // Every event is first given action 2; the loop below then
                                    // sets the first event of each group to 1 and the last to 3.
                                    event.action = 2;
                                    events.add(event);
                                }
                            }
                            Collection<List<WritingPenEvent>> values = map.values();
                            for (List<WritingPenEvent> value : values) {
                                // Groups are never empty, because a list is only created when an
                                // event is about to be added. A group with one event ends with
                                // action 3, since setting last overwrites what was set on first.
                                WritingPenEvent first = value.get(0);
                                first.action = 1;
                                WritingPenEvent last = value.get(value.size() - 1);
                                last.action = 3;
                            }
                            values = map.values();
                            // The order across groups follows HashMap iteration, not file order,
                            // while each group keeps its file order. Each event is passed with its
                            // own page, including any shift applied above.
                            for (List<WritingPenEvent> value : values) {
                                for (WritingPenEvent event : value) {
                                    CourseSession.getInstance().getCourseWare().handleLocalPen(CourseSession.getSelfUid(), event, event.page);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        });

        //退出登录
        debugDefine.put("logout", (DebugCall)()->{
            // The session is quit first. After 100 ms the SMS login route opens, and whichever
            // activity is on top at that moment is finished.
            CourseSession.quitSession();
            ThreadUtils.runDelayed(new Runnable() {
                @Override
                public void run() {
                    ARouter.getInstance().build("/login/activity/SmsLoginActivity").navigation();
                    YKApplication.getInstance().getTopActivity().finish();
                }
            }, 100);
        });

        //关于我们
        debugDefine.put("about us", new DebugHandler() {
            @Override
            public void handler(Map<String, Object> map) {
                // The context comes from the handler map's "target" entry, and the session is quit
                // after the about page has been opened.
                SingleFragmentActivity.open((Context) map.get("target"), "/pxx/ABOUT_US");
                CourseSession.quitSession();
            }
        });
    }
}
